package com.renrelix.TY_dcn_4022L.menu;

import app.ui.BitmapImage;
import app.ui.Graphics;
import java.util.Hashtable;

public class GameLogic {
    static boolean ready;
    static byte mode;
    static Hashtable[] itemTables;
    static Hashtable[] itemLists;
    static String[] memberValues;
    static String[] memberLabels;
    static byte[] menuLeftBars;
    static byte[] menuRightBars;
    static boolean autoAttack;
    static int lastAttackTime;
    static int castDelay;
    static int baseOffsetY;
    static boolean moving;
    static byte tileWidth;
    static byte tileHeight;
    static MapBlock[] tileTypes;
    static int[] tileData;
    static int animTick;
    static int viewLeft;
    static int viewRight;
    static int viewTop;
    static int viewBottom;
    static boolean hasEffects;
    static short[] effectX;
    static short[] effectY;
    static int[] effectType;
    static GameMenuPanel panel;
    private static int bottomBarHeight;
    static byte state;
    static Actor[] npcs;
    static boolean[] npcActive;
    static String[] entryIds;
    static String[] hintTexts;
    private static int lastTime;
    private static int cooldownTime;
    private static String[] menuLines;
    private static String[] pendingExtras;
    private static int firstTileX;
    private static int mapOffsetY;
    private static int firstTileRowIndex;
    private static int[] columnTileIndex;
    private static int mapDataOffset;
    private static byte mapCols;
    private static byte moveMode;
    static byte expectedItemCount;
    static int frameCount;
    public static boolean visible;
    static boolean musicOn;
    protected static String[] messages;
    static boolean downListRequested;
    static int sideMargin = 0;
    static int baseY = 0;
    static boolean loading = false;
    static int selectedSlot = -1;
    static boolean waiting = false;
    static boolean enabled = true;
    static boolean canMove = true;
    static boolean showHud = true;
    static short attackCooldown = 1600;
    static boolean autoCastEnabled = true;
    private static Hashtable idToLabel = new Hashtable<>(19);
    static int[][] slotTable;
    static short[] skillIds;
    static short[] skillFlags;
    static short[] skillCost;
    static int[] skillCooldowns;
    static short[] skillCastTimes;
    static short[] skillRange;
    static short[] skillBonusDamage;
    static byte[] skillAnimIds;
    private static int[] skillLastUse;
    static byte menuCode;
    static Hashtable detailTexts;
    private static BitmapImage statusIcon1;
    private static BitmapImage statusIcon2;
    private static BitmapImage statusIcon3;
    private static BitmapImage statusIcon4;
    private static BitmapImage statusIcon5;
    private static BitmapImage statusIcon6;
    private static BitmapImage coinFrame1;
    private static BitmapImage coinFrame2;
    private static BitmapImage coinFrame3;
    private static BitmapImage coinFrame4;
    private static BitmapImage moonEffect;
    private static BitmapImage starEffect;
    private static BitmapImage leafEffect;
    private static boolean showErrors;
    static Actor player;
    static byte npcCount2;

    /**
     * event selects the panel action (0 to 7). refresh says whether commands or the menu code are
     * rebuilt as well as the description.
     */
    public static void onPanelSelect(int event, boolean refresh) {
        if (event == 0) {
            // Menu codes 80, 82, 83 and 85 show a tooltip and lock the panel instead of browsing
            // categories.
            if (menuCode != 80 && menuCode != 82 && menuCode != 83 && menuCode != 85) {
                if (panel.focusIndex == 0) {
                    // menuCode becomes the category index plus 16. For example, category 2 gives
                    // menuCode 18, and showCategory still receives 2.
                    showCategory((menuCode = (byte) (panel.getSelectedIndex(0) + 16)) - 16, false);
                    panel.focusIndex = 0;
                } else if (panel.focusIndex == 2 && !panel.getDetail().equals("-1")) {
                    int itemType;
                    if (itemTables[panel.getSelectedIndex(0)] != null) {
                        // The stored value must print as a decimal integer, because it goes
                        // through Integer.parseInt.
                        itemType = Integer.parseInt(new StringBuffer()
                                .append(itemTables[panel.getSelectedIndex(0)].get(panel.getDetail())).append("")
                                .toString());
                    } else {
                        itemType = 0;
                    }
                    if (itemType != 0) {
                        // Only the low 7 bits give the item type. Types 17 to 30, 34, 59 and 82
                        // use a '*'-separated description and unlock the panel. Other types are
                        // word-wrapped.
                        if ((itemType & 0x7f) > 16 && (itemType & 0x7f) < 31 || (itemType & 0x7f) == 59
                                || (itemType & 0x7f) == 34 || (itemType & 0x7f) == 82) {
                            panel.setDescription(UiHelper.splitStrings(
                                    (String) itemLists[panel.getSelectedIndex(0)].get(panel.getDetail()), '*'));
                            GameMenuPanel.locked = false;
                        } else {
                            // The wrap width is the space left of the 180 px side panel. For
                            // example, with screenWidth 480 and sideMargin 10 it is 480-180-20-30
                            // = 250.
                            panel.setDescription(UiHelper.wrapText(
                                    (String) itemLists[panel.getSelectedIndex(0)].get(panel.getDetail()),
                                    GameCanvas.screenWidth - 180 - sideMargin * 2 - 30));
                        }
                    }
                }
            } else {
                showItemTooltip(panel.getDetail());
                GameMenuPanel.locked = true;
            }
        } else if (event == 1) {
            showEquipment();
        } else if (event == 2) {
            int slot = panel.getSelectedIndex(2);
            String text = (String) itemLists[3].get(String.valueOf(slot));
            if (text != null) {
                panel.setDescription(UiHelper.wrapText(text, GameCanvas.screenWidth - 180 - sideMargin * 2 - 30));
            } else {
                // The fallback names cover slots 0 to 9 only, so the selected slot must stay in
                // that range.
                String[] slotNames = {"右手(刀、剑、笔)", "左手(盾、匕首、书)", "头盔",
                        "上身(衣服)", "下身(裤)", "鞋子", "坐骑",
                        "饰品(耳环)", "饰品(项链)", "宠物"};
                panel.setDescription(UiHelper.wrapText(
                        new StringBuffer().append(slotNames[slot]).append("装备位").toString(),
                        GameCanvas.screenWidth - 180 - sideMargin * 2 - 30));
            }
        } else if (event == 3) {
            if (panel.focusIndex == 0) {
                if (refresh) {
                    if (menuCode != 2 && menuCode != 89 && menuCode != 90 && menuCode != 91) {
                        if (menuCode == 3) {
                            panel.setCommands(new String[]{"说明"});
                        } else if (menuCode == 88) {
                            panel.setCommands(new String[]{"回收", "说明"});
                        } else if (menuCode == 93) {
                            panel.setCommands(new String[]{"回收"});
                        } else {
                            panel.setCommands(new String[]{"购买", "说明"});
                        }
                    } else {
                        panel.setCommands(new String[]{"取出", "取一个", "说明"});
                    }
                }
                showItemTooltip(panel.getEntryKey(0));
            } else {
                if (refresh) {
                    if (menuCode == 88) {
                        panel.setCommands(new String[]{"寄卖"});
                    } else if (menuCode == 93) {
                        panel.setCommands(new String[]{"说明"});
                    } else if (menuCode != 1 && menuCode != 81 && menuCode != 85) {
                        if (menuCode == 92) {
                            panel.setCommands(new String[]{"说明", "装备降级"});
                        } else {
                            panel.setCommands(new String[]{"存储"});
                        }
                    } else {
                        panel.setCommands(new String[]{"出售"});
                    }
                }
                String key = panel.getDetail();
                // With focus outside column 0 the description wraps at nearly the full screen
                // width.
                panel.setDescription(UiHelper.wrapText((String) itemLists[0].get(key), GameCanvas.screenWidth - 30));
            }
        } else if (event == 4) {
            panel.setLabels(new String[]{"按确定键查看"}, null);
        } else if (event == 5) {
            showItemTooltip(panel.getDetail());
        } else if (event == 6) {
            if (refresh) {
                if (panel.getSelectedIndex(0) == 0) {
                    menuCode = 40;
                } else {
                    menuCode = 50;
                }
                reloadMenu();
            } else if (!panel.getDetail().equals("-1")) {
                panel.setDescription((String[]) detailTexts.get(panel.getDetail()));
            }
        } else if (event == 7) {
            if (refresh) {
                if (panel.getSelectedIndex(0) == 0) {
                    menuCode = 51;
                } else if (panel.getSelectedIndex(0) == 1) {
                    menuCode = 52;
                } else if (panel.getSelectedIndex(0) == 2) {
                    menuCode = 53;
                } else if (panel.getSelectedIndex(0) == 3) {
                    menuCode = 54;
                }
                // Indices other than 0 to 3 keep the current menuCode but still reload the menu.
                reloadMenu();
            } else if (!panel.getDetail().equals("-1")) {
                panel.setDescription((String[]) detailTexts.get(panel.getDetail()));
            }
        }
    }

    public static void drawMenuPanel(Graphics g) {
        byte lineHeight = UiHelper.lineHeight;
        // pendingExtras take precedence over menuLines, and only one of the two boxes is drawn.
        if (pendingExtras != null) {
            int count = pendingExtras.length;
            // The box width is charsPerLine * 8 and is centred. For example, 20 chars is 160 px,
            // and on a 240 px screen x = 40.
            int dw = UiHelper.charsPerLine << 3;
            int x = GameCanvas.screenWidth - dw >> 1;
            int h = lineHeight * count + 6;
            g.setClip(x - 20, 30, dw + 40, h + 70);
            GameMenuPanel.drawFramedPanel(x - 20, 30, dw + 40, h + 20, g);
            g.setColor(0xffffff);
            int textY = 42;
            // a single line is centred, several lines are left-aligned
            int textX = count == 1 ? (dw - UiHelper.font.stringWidth(pendingExtras[0]) >> 1) + x : x;
            for (int i = 0; i < count; i++) {
                UiHelper.drawRichText(g, 0xffffff, pendingExtras[i], textX, textY);
                textY += lineHeight;
            }
            // The clip is reset before the toggles because they sit at the bottom corners, outside
            // the box clip.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // In screen state 3 the right toggle moves left of the 180 px side panel.
            if (GameCanvas.screenState != 3) {
                GameMenuPanel.drawToggle(0, GameCanvas.screenHeight - 60, true, g);
                GameMenuPanel.drawToggle(GameCanvas.screenWidth - 60, GameCanvas.screenHeight - 60, false, g);
            } else {
                GameMenuPanel.drawToggle(0, GameCanvas.screenHeight - 60, true, g);
                GameMenuPanel.drawToggle(GameCanvas.screenWidth - 180 - 60 - sideMargin * 2,
                        GameCanvas.screenHeight - 60, false, g);
            }
        } else if (menuLines != null) {
            int count = menuLines.length;
            int h = lineHeight * count + 6;
            // The 102 px box is centred in the area left of the side panel. Vertically 25 px is
            // reserved at the bottom.
            int x = GameCanvas.screenWidth - 180 - sideMargin * 2 - 100 >> 1;
            int y = GameCanvas.screenHeight - h - 25 >> 1;
            g.setClip(x, y, 110, h + 10);
            UiHelper.drawPanel(x, y, 102, h, g);
            int textX = x + 2;
            g.setColor(0xffffff);
            int textY = y + 2;
            for (int i = 0; i < count; i++) {
                UiHelper.drawRichText(g, 0xffffff, menuLines[i], textX, textY);
                textY += lineHeight;
            }
        }
    }

    /**
     * Types 0 to 5, 7 and 8 draw mirrored through drawFrame with 4, the call paintMap uses for
     * mirrored tiles. Types 10 to 15 and 18 draw unmirrored. Any other type draws nothing.
     */
    private static void drawStatusIcon(Graphics g, int type, int x, int y) {
        if (type == 0) {
            drawFrame(g, statusIcon1, x, y, 4);
        } else if (type == 1) {
            drawFrame(g, statusIcon3, x, y, 4);
        } else if (type == 2) {
            drawFrame(g, statusIcon5, x, y, 4);
        } else if (type == 3) {
            drawFrame(g, statusIcon2, x, y, 4);
        } else if (type == 4) {
            drawFrame(g, statusIcon4, x, y, 4);
        } else if (type == 5) {
            drawFrame(g, statusIcon6, x, y, 4);
        } else if (type == 7) {
            drawFrame(g, statusIcon1, x, y, 4);
        } else if (type == 8) {
            drawFrame(g, statusIcon1, x, y, 4);
        } else if (type == 10) {
            g.drawImage(statusIcon1, x, y, 0);
        } else if (type == 11) {
            g.drawImage(statusIcon3, x, y, 0);
        } else if (type == 12) {
            g.drawImage(statusIcon5, x, y, 0);
        } else if (type == 13) {
            g.drawImage(statusIcon2, x, y, 0);
        } else if (type == 14) {
            g.drawImage(statusIcon4, x, y, 0);
        } else if (type == 15) {
            g.drawImage(statusIcon6, x, y, 0);
        } else if (type == 18) {
            g.drawImage(statusIcon1, x, y, 0);
        }
    }

    public static void clearMenuData(boolean b) {
        // The battle is reset before the menu arrays are cleared.
        if(state == 11 && menuCode == 10) {
            resetBattle(true);
        }

        memberValues = null;
        memberLabels = null;
        menuLeftBars = null;
        menuRightBars = null;
        if(b) {
            player.selected = false;

            // npcCount2 must not exceed npcs.length.
            for(int i = 0; i < npcCount2; ++i) {
                if(npcs[i] != null) {
                    npcs[i].highlightTime = 0;
                    npcs[i].selected = false;
                }
            }
        }

    }

    public static void resetActors() {
        npcs = null;
        npcActive = null;
        tileTypes = null;
        // A count of zero or less leaves npcs and npcActive null. tileTypes is always dropped
        // here.
        if(npcCount2 > 0) {
            npcs = new Actor[npcCount2];
            npcActive = new boolean[npcCount2];
        }

    }

    public static void handleKeyAction(int keyCode) {
        boolean restricted;
        // restricted is set when state is 16, or when moveMode is 4 outside state 8.
        if (state != 16 && (moveMode != 4 || state == 8)) {
            restricted = false;
        } else {
            restricted = true;
        }

        if((state == 1 || restricted && !moving) && enabled && state != 16 && state != 27) {
            if(visible) {
                // While visible is set, direction keys are ignored and only key -7 clears it.
                if(showErrors) {
                    setMapKey("@1自动寻路是不能移动，按取消键可以取消自动寻路");
                }

                if(keyCode == -7) {
                    visible = false;
                }
            } else {
                switch(keyCode) {
                    case 1:
                        // In restricted mode keys 1 and 6 (directions 1 and 3, the vertical ones
                        // in moveToward) are ignored.
                        if(!restricted) {
                            player.direction = 1;
                            player.waitTicks = 2;
                        }
                        break;
                    case 2:
                        player.direction = 4;
                        player.waitTicks = 2;
                        break;
                    case 5:
                        player.direction = 2;
                        player.waitTicks = 2;
                        break;
                    case 6:
                        if(!restricted) {
                            player.direction = 3;
                            player.waitTicks = 2;
                        }
                        break;
                    default:
                        // Any other key stops the player.
                        player.direction = 0;
                }
            }

        }
    }

    private static void moveToward(int targetX, int targetY) {
        int distX = targetX > player.posX ? targetX - player.posX : player.posX - targetX;
        int distY = targetY > player.posY ? targetY - player.posY : player.posY - targetY;
        // The larger distance decides the axis, and ties go vertical. For example, distX 45 at
        // speed 4 gives waitTicks 11. speed must not be 0.
        if(distX > distY) {
            player.waitTicks = distX / player.speed;
            if(targetX > player.posX) {
                player.direction = 2;
                player.animation.active = false;
            } else if(targetX < player.posX) {
                player.direction = 4;
                // animation.active is set only when moving left and cleared when moving right.
                player.animation.active = true;
            }
        } else {
            player.waitTicks = distY / player.speed;
            if(targetY > player.posY) {
                player.direction = 3;
            } else if(targetY < player.posY) {
                player.direction = 1;
            }
        }

        player.facing = player.direction;
        player.actionState = 2;
        player.setPose(1);
    }

    private static void castSkill(int skillIndex, boolean isAutoCast) {
        boolean isAutoCasting = autoCastEnabled && skillIndex != 20;
        // A cast goes ahead if both the attack cooldown and the last cast delay have run out since
        // lastAttackTime. Slots of kind 1 or 2 skip that wait, and so does any slot other than 20
        // while autoCastEnabled is set.
        if (GameCanvas.currentTime - lastAttackTime >= cooldownTime && GameCanvas.currentTime - lastAttackTime >= castDelay
                || slotTable[skillIndex][2] == 1 || slotTable[skillIndex][2] == 2 || isAutoCasting) {
            // Slot 20 always takes the plain attack branch below. So does a kind 2 slot with id 3
            // when the role is not 2, 3 or 4.
            if (skillIndex != 20 && (slotTable[skillIndex][2] != 2 || slotTable[skillIndex][1] != 3
                    || player.roleType == 2 || player.roleType == 3 || player.roleType == 4)) {
                // Kind 0 skills only run for roles other than 2, 3 and 4. For those roles a kind 0
                // slot matches none of the branches below and does nothing.
                if (slotTable[skillIndex][2] == 0 && player.roleType != 2 && player.roleType != 3 && player.roleType != 4) {
                    if (!canMove) {
                        if (showErrors) {
                            setMapKey("被点穴无法使用技能");
                        }
                    } else if (GameCanvas.currentTime - slotTable[skillIndex][3] >= skillCooldowns[slotTable[skillIndex][1]]) {
                        byte type = (byte) slotTable[skillIndex][1];
                        // The cost is paid out of player.maxHp and deducted at the subtraction
                        // below. A pool exactly equal to the cost is enough and leaves 0.
                        if (player.maxHp >= skillCost[type]) {
                            boolean isFrontal;
                            if ((skillFlags[type] & 1) == 0) {
                                isFrontal = true;
                            } else {
                                isFrontal = false;
                            }

                            // A manual cast is paid for even when no target is found. An auto-cast
                            // only proceeds when chooseAttackTargets reports a hit. The search
                            // range is the skill range plus 10.
                            if (chooseAttackTargets(skillRange[type] + 10, Actor.getPackedIdA(), skillBonusDamage[type],
                                    randomAboveMin(), true, isAutoCast, isFrontal, 1) || !isAutoCast) {
                                if (isFrontal) {
                                    // Frontal skills aim at the player's own screen position,
                                    // which is world position minus the view origin.
                                    player.targetX[0] = (short) (player.posX - viewLeft);
                                    player.targetY[0] = (short) (player.posY - viewTop);
                                }

                                player.maxHp -= skillCost[type];
                                updatePan();
                                byte skillAnimId = skillAnimIds[type];
                                int poseId;
                                // a negative animation id means the skill has no effect overlay
                                if (skillAnimId < 0) {
                                    poseId = -skillAnimId;
                                    player.effect = null;
                                } else {
                                    // The effect is looked up by the formatted skill id and may be
                                    // absent. In that case only the pose plays.
                                    player.effect = (MapLoader) idToLabel.get(formatLevelText(skillIds[type]));
                                    if (player.effect != null) {
                                        player.effect.resetFrame(0);
                                    }
                                    poseId = skillAnimId;
                                }

                                // Pose changes and the cast sound are skipped while animation
                                // group 20 is active. Only roles 0, 1, 5, 6 and 7 change pose, and
                                // pose 19 is applied as an animation group instead.
                                if (player.animation.getGroup() != 20) {
                                    if (player.roleType == 0 || player.roleType == 1 || player.roleType == 5 || player.roleType == 6 || player.roleType == 7) {
                                        if (poseId == 19) {
                                            player.animation.setGroup(poseId);
                                        } else {
                                            player.setPose(poseId);
                                        }
                                    }

                                    if (musicOn) {
                                        // Any previous sound is released before the new one is
                                        // created, so only one is held at a time.
                                        if (GameCanvas.buttonSound != null) {
                                            GameCanvas.buttonSound.release();
                                            GameCanvas.buttonSound = null;
                                        }

                                        GameCanvas.buttonSound = new SoundPlayer("/music/jineng.wav", 0);
                                        GameCanvas.applySound(musicOn, GameCanvas.buttonSound);
                                    }
                                }

                                castDelay = skillCastTimes[slotTable[skillIndex][1]];
                                // The skill's last use, the global attack time and this slot's
                                // time all get the same timestamp.
                                skillLastUse[type] = lastAttackTime = slotTable[skillIndex][3] = GameCanvas.currentTime;
                                // Every slot bound to the same skill that has been used before
                                // (nonzero time) shares the new cooldown start. Slots with time 0
                                // stay ready.
                                for (int i = slotTable.length - 1; i >= 0; --i) {
                                    if (slotTable[i][1] == slotTable[skillIndex][1] && slotTable[i][3] != 0) {
                                        slotTable[i][3] = lastAttackTime;
                                    }
                                }

                                // The target name goes out only in autoAttack mode, otherwise "0".
                                // The skill id is sent as its low 8 bits, and y is sent relative
                                // to baseY.
                                sendMessage("cast", autoAttack ? getSelectedName() : "0",
                                        String.valueOf(skillIds[slotTable[skillIndex][1]] & 255),
                                        String.valueOf(player.posX), String.valueOf(player.posY - baseY), false);
                            }
                        } else if (showErrors) {
                            setMapKey("MP不足");
                        }
                    }
                } else if (slotTable[skillIndex][2] == 1) {
                    // Item use and both usecy actions share one 6000 ms wait through lastTime.
                    if (GameCanvas.currentTime - lastTime >= 6000) {
                        String usableItemId = String.valueOf(slotTable[skillIndex][1]);
                        if (itemTables[0].containsKey(usableItemId)) {
                            lastTime = slotTable[skillIndex][3] = GameCanvas.currentTime;
                            String nameLabel = autoAttack ? getSelectedName() : player.nameLabel;
                            sendMessage("use", String.valueOf(slotTable[skillIndex][1]), nameLabel,
                                    String.valueOf(player.posX), String.valueOf(player.posY - baseY), true);
                        }
                    }
                } else if (slotTable[skillIndex][2] == 2 && slotTable[skillIndex][1] != 3) {
                    if (slotTable[skillIndex][1] == 0) {
                        if (GameCanvas.currentTime - lastTime >= 6000) {
                            lastTime = slotTable[skillIndex][3] = GameCanvas.currentTime;
                            sendMessage("usecy", "0", "0", null, null, true);
                        }
                    } else if (slotTable[skillIndex][1] == 1) {
                        if (GameCanvas.currentTime - lastTime >= 6000) {
                            lastTime = slotTable[skillIndex][3] = GameCanvas.currentTime;
                            sendMessage("usecy", "0", "1", null, null, true);
                        }
                    } else if (slotTable[skillIndex][1] == 5) {
                        enterGameMode();
                        sendMessage("rwwnj", "0", "0", null, null, true);
                    } else if (slotTable[skillIndex][1] == 4) {
                        if (player.roleType != 2 && player.roleType != 3 && player.roleType != 4) {
                            // Mounting needs an entry under key "6" in itemTables[3], the same
                            // slot number event 2 describes from slotNames[6].
                            if (!itemTables[3].containsKey("6")) {
                                if (showErrors) {
                                    setMapKey("@1您没有装备坐骑");
                                }
                            } else {
                                // Auto-cast is switched off while mounting. Dismounting restores
                                // it from GameMenuPanel.flags[16] being 0.
                                autoCastEnabled = false;
                                enterGameMode();
                                sendMessage("riding", "0", null, null, null, true);
                            }
                        } else {
                            autoCastEnabled = GameMenuPanel.flags[16] == 0;
                            enterGameMode();
                            sendMessage("riding", "1", null, null, null, true);
                        }
                    } else if (slotTable[skillIndex][1] == 6) {
                        state = 3;
                        showCharacterInfo();
                    } else if (slotTable[skillIndex][1] == 7) {
                        menuCode = 12;
                        openMenu();
                    } else if (slotTable[skillIndex][1] == 8) {
                        menuCode = 16;
                        // The item list is requested again only on first use or when fewer than
                        // expectedItemCount items have arrived. The panel values are cleared
                        // before the request.
                        if (!downListRequested || itemLists[0].size() < expectedItemCount) {
                            panel.setValues((short[]) null);
                            sendMessage("downitemlist", "0", "16", null, null, true);
                            downListRequested = true;
                        }

                        openMenu();
                    } else if (slotTable[skillIndex][1] == 9) {
                        menuCode = 8;
                        openMenu();
                    } else if (slotTable[skillIndex][1] == 10) {
                        menuCode = 99;
                        openMenu();
                    } else if (slotTable[skillIndex][1] == 11) {
                        menuCode = 98;
                        openMenu();
                    } else if (slotTable[skillIndex][1] == 12) {
                        menuCode = 40;
                        entryIds = null;
                        hintTexts = null;
                        openMenu();
                    }
                }
            } else {
                // plain attack; a roll above 11500 is a critical hit
                int roll = randomAboveMin();
                // The plain attack range is Actor.frameLimit + 20, and the last argument is 3 on a
                // critical roll instead of 1.
                boolean hasTarget = chooseAttackTargets(Actor.frameLimit + 20, Actor.getPackedIdA(), 0, roll, false,
                        isAutoCast, false, roll > 11500 ? 3 : 1);
                if (!isAutoCast || hasTarget) {
                    lastAttackTime = GameCanvas.currentTime;
                    // After a plain attack the next one waits attackCooldown, 1600 ms by default,
                    // with no extra cast delay.
                    cooldownTime = attackCooldown;
                    castDelay = 0;
                    if (player.animation.getGroup() != 20 && (player.roleType == 0 || player.roleType == 1
                            || player.roleType == 5 || player.roleType == 6 || player.roleType == 7)) {
                        if (roll > 11500) {
                            // A critical hit picks one of two poses and sounds with equal chance.
                            if (UiHelper.nextRandom(2) == 0) {
                                player.setPose(3);
                                if (musicOn) {
                                    if (GameCanvas.clickSound != null) {
                                        GameCanvas.clickSound.release();
                                        GameCanvas.clickSound = null;
                                    }

                                    GameCanvas.clickSound = new SoundPlayer("/music/baoji.wav", 0);
                                    GameCanvas.applySound(musicOn, GameCanvas.clickSound);
                                }
                            } else {
                                player.setPose(4);
                                if (musicOn) {
                                    if (GameCanvas.clickSound != null) {
                                        GameCanvas.clickSound.release();
                                        GameCanvas.clickSound = null;
                                    }

                                    GameCanvas.clickSound = new SoundPlayer("/music/baoji2.wav", 0);
                                    GameCanvas.applySound(musicOn, GameCanvas.clickSound);
                                }
                            }
                        } else {
                            player.setPose(2);
                            if (musicOn) {
                                if (GameCanvas.clickSound != null) {
                                    GameCanvas.clickSound.release();
                                    GameCanvas.clickSound = null;
                                }

                                GameCanvas.clickSound = new SoundPlayer("/music/lianji.wav", 0);
                                GameCanvas.applySound(musicOn, GameCanvas.clickSound);
                            }
                        }
                    }
                }
            }
        }

    }

    private static final void paintMap(Graphics g) {
        // Rows are mapCols cells apart in tileData, and drawing starts one row below
        // firstTileRowIndex.
        int rowStart = firstTileRowIndex;
        int tileY = mapOffsetY + baseOffsetY + baseY;
        // The background colour comes from mapDataOffset.
        g.setColor(mapDataOffset);
        int visibleHeight = GameCanvas.screenHeight - bottomBarHeight;
        g.fillRect(0, 0, GameCanvas.screenWidth, visibleHeight);

        // Rows stop once a tile's top would reach the bottom bar or the data runs out.
        for (int row = rowStart + mapCols; tileY - tileHeight < visibleHeight && row < tileData.length; row += mapCols, tileY += tileHeight) {
            int column = 0;
            int tileX = firstTileX;

            // One extra column is drawn past the right edge because tiles are anchored at their
            // bottom-right corner.
            while (tileX < GameCanvas.screenWidth + tileWidth) {
                int cellIndex = columnTileIndex[column] + row;
                int cell = tileData[cellIndex];
                // low 7 bits: tile type + 1, bit 7: mirrored, bits 8-9: variant
                int type = (cell & 127) - 1;
                // A cell value of 0 means an empty cell.
                if (type != -1) {
                    int mirrored = cell >> 7 & 1;
                    // Kinds 1 and 4 always draw tile 0, kind 2 uses the variant bits, and kind 3
                    // animates. Other kinds are not drawn.
                    if (tileTypes[type].row != 1 && tileTypes[type].row != 4) {
                        if (tileTypes[type].row == 2) {
                            int variant = cell >> 8 & 3;
                            if (mirrored == 0) {
                                g.drawImage(tileTypes[type].tiles[variant], tileX - tileTypes[type].width, tileY - tileTypes[type].height, 0);
                            } else {
                                drawFrame(g, tileTypes[type].tiles[variant], tileX - tileTypes[type].width, tileY - tileTypes[type].height, 4);
                            }
                        } else if (tileTypes[type].row == 3) {
                            if (mirrored == 0) {
                                // Each animation frame lasts 4 ticks. For example, animTick 13
                                // with col 3 gives (13>>2)%3 = 0.
                                g.drawImage(tileTypes[type].tiles[(animTick >> 2) % tileTypes[type].col], tileX - tileTypes[type].width, tileY - tileTypes[type].height, 0);
                            } else {
                                drawFrame(g, tileTypes[type].tiles[(animTick >> 2) % tileTypes[type].col], tileX - tileTypes[type].width, tileY - tileTypes[type].height, 4);
                            }
                        }
                    } else if (mirrored == 0) {
                        g.drawImage(tileTypes[type].tiles[0], tileX - tileTypes[type].width, tileY - tileTypes[type].height, 0);
                    } else {
                        drawFrame(g, tileTypes[type].tiles[0], tileX - tileTypes[type].width, tileY - tileTypes[type].height, 4);
                    }
                }

                tileX += tileWidth;
                ++column;
            }
        }

        if (hasEffects) {
            for (int i = effectX.length - 1; i >= 0; --i) {
                // Effects are drawn only strictly inside the view bounds.
                if (effectX[i] > viewLeft && effectX[i] < viewRight && effectY[i] > viewTop && effectY[i] < viewBottom) {
                    // The coin cycles through 4 frames, 2 ticks each, in an 8-tick loop.
                    if ((animTick & 7) < 2) {
                        g.drawImage(coinFrame1, effectX[i] - viewLeft - 48, effectY[i] - viewTop - 103, 0);
                    } else if ((animTick & 7) < 4) {
                        g.drawImage(coinFrame2, effectX[i] - viewLeft - 48, effectY[i] - viewTop - 103, 0);
                    } else if ((animTick & 7) < 6) {
                        g.drawImage(coinFrame3, effectX[i] - viewLeft - 48, effectY[i] - viewTop - 103, 0);
                    } else {
                        g.drawImage(coinFrame4, effectX[i] - viewLeft - 48, effectY[i] - viewTop - 103, 0);
                    }

                    // Types 1 and 3 draw the moon mirrored, drifting 4 px per tick in opposite
                    // directions. Type 2 drifts down and type 0 drifts up, 3 px per tick.
                    if (effectType[i] == 1) {
                        g.drawImage(moonEffect, effectX[i] - viewLeft + ((animTick % 4) << 2) - 10, effectY[i] - viewTop - 5, 0);
                    } else if (effectType[i] == 2) {
                        g.drawImage(starEffect, effectX[i] - viewLeft - 15, effectY[i] - viewTop + (animTick % 4) * 3 - 5, 0);
                    } else if (effectType[i] == 3) {
                        drawFrame(g, moonEffect, effectX[i] - viewLeft - ((animTick % 4) << 2) - 10, effectY[i] - viewTop - 5, 4);
                    } else if (effectType[i] == 0) {
                        g.drawImage(leafEffect, effectX[i] - viewLeft - 15, effectY[i] - viewTop - (animTick % 4) * 3 - 5, 0);
                    }
                }
            }
        }

    }
}
