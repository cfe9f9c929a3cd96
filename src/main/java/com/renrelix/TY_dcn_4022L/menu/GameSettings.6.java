package com.renrelix.TY_dcn_4022L.menu;

import app.ui.BitmapImage;
import app.ui.Graphics;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 游戏主状态：地图视口与绘制、场景实体、物品列表和消息列表菜单。
 */
public class GameLogic {

    static boolean autoMode;
    static boolean busy;
    static boolean list17Requested;
    static short scrollX;
    static short mapSeed;
    static String[] menuLabels;
    static String[] giftMenuLabels;
    static int screenWidth;
    static int screenHeight;
    static int savedTab;
    static int savedOffset;
    static byte mode;
    static Hashtable[] itemTables;
    static Hashtable[] itemLists;
    static boolean cameraInitialized;
    static boolean autoAttack;
    static String infoText;
    static int infoValue;
    static int lastAttackTime;
    static int mapTopOffset;
    static int idleSince;
    static boolean active;
    static byte tileRows;
    static byte tileWidth;
    static byte tileHeight;
    static short mapHeight;
    static int mapPixelWidth;
    static MapBlock[] tileTypes;
    static int[] tileData;
    static int animTick;
    static int viewLeft;
    static int viewRight;
    static int viewTop;
    static int viewBottom;
    static long lastSyncTime;
    static byte pageMode;
    static byte scoreOnes;
    static boolean hasEffects;
    static String[] destNames;
    static short[] effectX;
    static short[] effectY;
    static String currentMapKey;
    static byte messageMode;
    static GameMenuPanel panel;
    private static int bottomBarHeight;
    private static int mapBottomInset;
    static byte state;
    static short cameraX;
    static short cameraY;
    static Actor[] npcs;
    static Chaser[] monsters;
    static Creature[] creatures;
    static BalloonSprite[] balloonSprites;
    static boolean[] npcActive;
    static String[] achieveIds;
    static String[] partyLevels;
    static String[] friendNames;
    static String[] friendLevels;
    static String[] guildNames;
    static String[] guildLevels;
    static String[] rankNames;
    static String[] rankLevels;

    /** 基于 1 的目标编号；0 = 无，大于 99 时指向 creatures[n - 100]。 */
    private static byte selectedIndex;
    private static int mapKeyHash;
    private static short messageScroll;
    private static int tileOffsetX;
    private static int firstTileX;
    private static int mapOffsetY;
    private static int firstTileRowIndex;
    private static int firstRow;

    /** 屏幕列 → 地图列映射表。 */
    private static int[] columnTileIndex;

    private static byte mapCols;
    private static short mapTileWidth;
    private static boolean battleStarted;
    private static int menuIndex;
    static byte cooldown;
    static int frameIndex;
    static boolean characterLoaded;
    static int layer;
    static boolean flashing;
    public static boolean visible;
    static boolean downListRequested;
    static int counter = 0;
    static int baseY = 0;
    static boolean requestPending = false;
    static int highlightIndex = -1;
    static boolean requestLocked = false;
    static Hashtable cache = new Hashtable(6);
    static boolean showCursor = true;
    static byte actionType = 0;
    private static Hashtable idToLabel = new Hashtable(19);

    /** 技能槽位表，每行 4 个值。 */
    static int[][] slotTable;

    /** 菜单操作代码。 */
    static byte menuCode;

    static Hashtable imageCache;
    static short[] itemFlags;
    static Hashtable tooltipTexts;
    static Hashtable profileCache;
    static Hashtable messageHistory;
    private static BitmapImage cursorImage;
    private static boolean showErrors;

    /** 精灵叠加层绘制模式：1 或 2 选择对应的叠加层，其他值不绘制。 */
    static byte drawLayerMode;

    /** 延迟绘制的物件瓦片（打包的类型、坐标与镜像位）。 */
    private static int[] drawQueue;

    static byte subState;
    static Actor player;
    static byte effectCount;
    static byte npcCount;
    static byte monsterCount;
    static byte actorCount;
    static byte entityCount;
    private static int currentNpc;

    /**
     * 切换到状态 3 并按 gift 显示对应的菜单；
     * 若玩家当前动画为 18，则恢复姿势 0。
     */
    public static void showTradeMenu(boolean gift) {
        battleStarted = false;
        state = 3;
        currentNpc = -1;
        if (gift) {
            subState = 2;
            panel.initLayout(4, null, giftMenuLabels);
        } else {
            subState = 1;
            panel.initLayout(4, null, menuLabels);
        }
        if (player.animation.getId() == 18) {
            player.setPose(0);
        }
    }

    /**
     * 根据当前玩家位置计算可视区域边界与瓦片绘制偏移量，
     * 并填入当前帧屏幕列 → 地图列的映射。
     */
    public static void computeViewBounds() {
        int visibleH = GameCanvas.screenHeight - bottomBarHeight;
        // Centres the view on the player, raised by 20 px. visibleH leaves room for the bottom
        // bar.
        viewTop = player.posY - 20 - (visibleH >> 1);
        viewLeft = player.posX - (GameCanvas.screenWidth >> 1);

        // The bottom and right clamps run first and the snap to 0 runs after them. A map smaller
        // than the view ends up with a negative edge, which the snap turns into 0. Any offset
        // below 8 also snaps to 0.
        if (viewTop + visibleH >= mapHeight) {
            viewTop = mapHeight - visibleH - 2;
        }
        if (viewLeft + GameCanvas.screenWidth > mapPixelWidth) {
            viewLeft = mapPixelWidth - GameCanvas.screenWidth;
        }
        if (viewTop < 8) {
            viewTop = 0;
        }
        if (viewLeft < 8) {
            viewLeft = 0;
        }

        viewBottom = visibleH + viewTop;
        viewRight = viewLeft + GameCanvas.screenWidth;

        // Java's remainder keeps the sign of the dividend, so the offset lies in (-tileHeight, 0].
        // Example: viewTop 50 with tileHeight 16 gives -2, and firstRow becomes 3.
        mapOffsetY = -viewTop % tileHeight;

        tileOffsetX = -viewLeft % tileWidth;
        firstTileX = tileOffsetX;

        firstRow = viewTop / tileHeight;
        // This index points one row before firstRow. drawMap adds mapCols before first use, so
        // drawing starts at firstRow itself.
        firstTileRowIndex = (firstRow - 1) * mapCols;

        // When there is room, scanning starts one tile further left, so tiles drawn left of their
        // anchor still reach the screen edge. Example: viewLeft 50 with tileWidth 16 gives
        // tileOffsetX -18 and a first column index of 2.
        int col = viewLeft;
        if (viewLeft >= tileWidth) {
            col = viewLeft - tileWidth;
            tileOffsetX -= tileWidth;
            firstTileX = tileOffsetX;
        }
        int idx = 0;
        // Fills one entry per tile column, up to one tile past viewRight. columnTileIndex must
        // hold at least screenWidth / tileWidth + 3 entries. The modulo wraps columns at
        // mapTileWidth.
        while (col < viewRight + tileWidth) {
            columnTileIndex[idx++] = (col % mapTileWidth) / tileWidth;
            col += tileWidth;
        }

        // The bottom inset is never less than bottomBarHeight. A map shorter than the screen
        // widens it to cover everything below the map.
        if (mapHeight < GameCanvas.screenHeight) {
            if (GameCanvas.screenHeight - mapHeight > bottomBarHeight) {
                mapBottomInset = GameCanvas.screenHeight - mapHeight;
            } else {
                mapBottomInset = bottomBarHeight;
            }
        } else {
            mapBottomInset = bottomBarHeight;
        }
    }

    /**
     * 重置指定实体的显示状态：恢复可见、重置 HP 和动画，
     * 并在玩家当前位置重新生成该实体。
     */
    public static void resetEffect(int index) {
        monsters[index].visible = true;
        // Refills HP to healthBarScale and clears the flash before respawning the entity at the
        // player's position.
        monsters[index].hp = monsters[index].healthBarScale;
        monsters[index].flashTimer = 0;
        monsters[index].damageTexts = new short[]{-1, -1, -1};
        monsters[index].animation.setFrame(0);
        monsters[index].spawnAt(player.posX, player.posY);
    }

    /**
     * 显示指定类别的物品列表。类别 1、2 及其余类别首次打开时
     * 发送 "downitemlist" 请求；类别 3 使用技能 ID 数组初始化面板。
     */
    private static void showItemList(int category, boolean isGift) {
        if (!itemTables[category].isEmpty()) {
            Enumeration keys = itemTables[category].keys();
            Enumeration values = itemTables[category].elements();
            int size = itemTables[category].size();
            String[] labels = new String[size];
            if (category == 3) {
                GameMenuPanel.setSkillIds(new int[]{savedTab, screenHeight, screenWidth, savedOffset}, true);
                panel.setValues(itemFlags);
                // A "0" key jumps straight to menu action 2 instead of placing the cursor at 0.
                if (itemTables[3].containsKey("0")) {
                    panel.state = 2;
                    handleMenuAction(2, true);
                } else {
                    panel.cursor[0] = 0;
                }
            } else {
                short[] amounts = new short[size];
                for (int i = 0; i < size; i++) {
                    // labels and amounts are paired by position, so keys() and elements() must
                    // yield the table in the same order. The table must not change between the two
                    // calls.
                    labels[i] = (String) keys.nextElement();
                    amounts[i] = ((Short) values.nextElement()).shortValue();
                }
                panel.setLabels(null, labels);
                panel.cursor[0] = category;
                if (category == 0) {
                    if (isGift) {
                        panel.setNumberedItems(new String[]{"\u8d60\u9001"});
                    } else if (menuCode == 92) {
                        panel.setNumberedItems(new String[]{"\u8bf4\u660e", "\u88c5\u5907\u964d\u7ea7"});
                    } else {
                        panel.setNumberedItems(new String[]{"\u4f7f\u7528", "\u8bf4\u660e",
                                "\u6362\u5305", "\u9576\u5d4c", "\u5f3a\u5316", "\u6446\u644a",
                                "\u62c6\u89e3", "\u4e22\u5f03", "\u5c55\u793a"});
                    }
                } else if (category == 1) {
                    // Each download flag sends its request once. Category 1 uses list17Requested,
                    // category 2 uses autoMode, and the remaining categories use busy. resetGame
                    // clears all three, so the lists are fetched again.
                    if (!list17Requested) {
                        list17Requested = true;
                        sendMessage("downitemlist", "0", "17", null, null, true);
                    }
                    panel.setNumberedItems(new String[]{"\u4f7f\u7528", "\u8bf4\u660e"});
                } else if (category == 2) {
                    if (!autoMode) {
                        autoMode = true;
                        sendMessage("downitemlist", "0", "18", null, null, true);
                    }
                    panel.setNumberedItems(new String[]{"\u8bf4\u660e", "\u6362\u5305", "\u4e22\u5f03"});
                } else {
                    if (!busy) {
                        busy = true;
                        sendMessage("downitemlist", "0", "20", null, null, true);
                    }
                    panel.setNumberedItems(new String[]{"\u8bf4\u660e", "\u6536\u56de", "\u5168\u6536"});
                }
                panel.setValues(amounts);
                if (itemTables[category] != null) {
                    // Reads the value stored for the first label through its string form. A value
                    // of zero leaves the command text unchanged.
                    int itemCode = Integer.parseInt(itemTables[category].get(labels[0]) + "");
                    if (itemCode != 0) {
                        // Only the low 7 bits choose the layout. The listed codes split the text
                        // on '*', and all other codes wrap it to the panel width.
                        if (((itemCode & 0x7f) <= 16 || (itemCode & 0x7f) >= 31) &&
                                (itemCode & 0x7f) != 59 && (itemCode & 0x7f) != 34 &&
                                (itemCode & 0x7f) != 82) {
                            panel.setCommands(UiHelper.wrapText(
                                    (String) itemLists[category].get(labels[0]),
                                    GameCanvas.screenWidth - 180 - counter * 2 - 30));
                        } else {
                            panel.setCommands(UiHelper.splitStrings(
                                    (String) itemLists[category].get(labels[0]), '*'));
                            GameMenuPanel.locked = false;
                        }
                    }
                }
                // A list with 32 or more entries adds a notice to the map key.
                if (size >= 32) {
                    setMapKey(panel.getLabelText(0) + "-\u7269\u54c1\u5df2\u6ee1");
                }
            }
        } else {
            panel.setLabels(null, null);
            // Category 3 gets ten zero values even when empty, so the skill panel still has
            // entries.
            if (category == 3) {
                panel.setValues(new short[10]);
                GameMenuPanel.setSkillIds(new int[]{savedTab, screenHeight, screenWidth, savedOffset}, true);
            } else {
                panel.cursor[0] = category;
                if (category == 1) {
                    panel.setValues((short[]) null);
                    if (!list17Requested) {
                        list17Requested = true;
                        sendMessage("downitemlist", "0", "17", null, null, true);
                    }
                } else if (category == 2) {
                    panel.setValues((short[]) null);
                    if (!autoMode) {
                        autoMode = true;
                        sendMessage("downitemlist", "0", "18", null, null, true);
                    }
                } else if (category == 4) {
                    panel.setValues((short[]) null);
                    if (!busy) {
                        busy = true;
                        sendMessage("downitemlist", "0", "20", null, null, true);
                    }
                } else {
                    panel.setValues((short[]) null);
                }
            }
            panel.setCommands(null);
        }
    }

    /**
     * 绘制地图：逐行先绘制瓦片，再按行绘制该行上的实体以实现遮挡，
     * 最后绘制延迟的物件瓦片、地点名称和底部遮挡条。
     */
    private static final void drawMap(Graphics g) {
        int tileIndex = firstTileRowIndex;
        int iso_rectY = mapOffsetY + mapTopOffset + baseY;
        int maxRow = firstRow * tileRows + tileRows;
        int screenBottomY = GameCanvas.screenHeight;
        int bottomBarY = bottomBarHeight;

        try {
            int visibleBottom = screenBottomY - bottomBarY;
            int rowTileIndex = tileIndex + mapCols;
            int poolCounter = 0;
            // Drawing stops at the bottom bar or when the next row would run past the end of
            // tileData.
            while (iso_rectY < visibleBottom && rowTileIndex < tileData.length) {
                // ======== 地图块绘制 ========
                int colIdx = 0;
                int tileID = firstTileX;
                while (tileID < GameCanvas.screenWidth + tileWidth) {
                    int k = columnTileIndex[colIdx] + rowTileIndex;
                    // The tile type is stored in bits 10-16 plus one, and a zero field means no
                    // tile. The mirror flag is bit 17, the variant is bits 18-19, and the name
                    // index is bits 20-26 plus one.
                    int photoIndex = (tileData[k] >> 10 & 0x7f) - 1;
                    if (!flashing && photoIndex != -1) {
                        int mirror = tileData[k] >> 17 & 1;
                        if (tileTypes[photoIndex].row != 1 && tileTypes[photoIndex].row != 6) {
                            if (tileTypes[photoIndex].row == 2) {
                                // 按瓦片数据中的变体编号选择图片
                                int variant = tileData[k] >> 18 & 3;
                                drawIconAt(g,
                                        tileID - tileTypes[photoIndex].width,
                                        iso_rectY - tileTypes[photoIndex].height,
                                        mirror,
                                        tileTypes[photoIndex].tiles[variant]);
                            } else if (tileTypes[photoIndex].row == 3) {
                                // 动画瓦片：随 animTick 循环使用 col 张图片
                                drawIconAt(g,
                                        tileID - tileTypes[photoIndex].width,
                                        iso_rectY - tileTypes[photoIndex].height,
                                        mirror,
                                        tileTypes[photoIndex].tiles[(animTick >> 2) % tileTypes[photoIndex].col]);
                            } else if (tileTypes[photoIndex].row == 5) {
                                // 带名称的瓦片：绘制图片及 destNames 中的描边文字
                                drawIconAt(g,
                                        tileID - tileTypes[photoIndex].width,
                                        iso_rectY - tileTypes[photoIndex].height,
                                        mirror,
                                        tileTypes[photoIndex].tiles[0]);
                                int s = (tileData[k] >> 20 & 0x7f) - 1;
                                if (destNames != null && destNames[s] != null) {
                                    g.setColor(0);
                                    g.drawString(destNames[s], tileID, iso_rectY - tileTypes[photoIndex].height - UiHelper.lineHeight, 17);
                                    g.setColor(16776960);
                                    g.drawString(destNames[s], tileID - 1, iso_rectY - tileTypes[photoIndex].height - UiHelper.lineHeight, 17);
                                }
                            } else if (tileTypes[photoIndex].row == 4 && poolCounter < 30) {
                                // 物件瓦片：打包类型、坐标符号与绝对值及镜像位，延迟到实体之后绘制
                                int posXIdx = iso_rectY;
                                // Packs one deferred object tile into an int: bits 0-5 hold the
                                // tile type, bit 6 is set when x is positive, bits 7-16 hold the x
                                // magnitude, bit 18 is set when y is positive, bits 19-28 hold the
                                // y magnitude, and bit 29 holds the mirror flag. The type must be
                                // below 64 and each magnitude below 1024, or the fields overlap.
                                // Example: type 5 at x 40, y -8 packs as 5 | 0x40 | 40<<7 | 8<<19.
                                drawQueue[poolCounter] = photoIndex;
                                if (tileID > 0) {
                                    drawQueue[poolCounter] |= 0x40;
                                    drawQueue[poolCounter] |= tileID << 7;
                                } else {
                                    drawQueue[poolCounter] |= -tileID << 7;
                                }
                                if (posXIdx > 0) {
                                    drawQueue[poolCounter] |= 0x40000;
                                    drawQueue[poolCounter] |= posXIdx << 19;
                                } else {
                                    drawQueue[poolCounter] |= -posXIdx << 19;
                                }
                                drawQueue[poolCounter] |= mirror << 29;
                                poolCounter++;
                            }
                        } else {
                            // 普通瓦片 (row=1或6)
                            drawIconAt(g,
                                    tileID - tileTypes[photoIndex].width,
                                    iso_rectY - tileTypes[photoIndex].height,
                                    mirror,
                                    tileTypes[photoIndex].tiles[0]);
                        }
                    }
                    tileID += tileWidth;
                    colIdx++;
                }

                // ======== 实体绘制 ========
                // 逐行绘制位于该行的精灵、实体和玩家
                for (int row = maxRow - tileRows; row < maxRow; row++) {
                    // One loop over entityCount serves every array, and each array is guarded by
                    // its own count. entityCount must be at least the largest of those counts, or
                    // trailing entries are skipped.
                    for (int i = 0; i < entityCount; i++) {
                        if (i < npcCount && balloonSprites[i].row == row &&
                                balloonSprites[i].posX > viewLeft && balloonSprites[i].posX < viewRight) {
                            balloonSprites[i].draw(g);
                        }
                        if (i < effectCount && monsters[i].spawned && monsters[i].row == row) {
                            monsters[i].drawBack(g);
                        }
                        if (i < monsterCount && creatures[i].row == row &&
                                creatures[i].posX > viewLeft && creatures[i].posX < viewRight) {
                            if (autoAttack) {
                                drawTargetIcon(g);
                            }
                            creatures[i].draw(g);
                        }
                        if (i < actorCount && npcActive[i]) {
                            if (npcs[i].row == row) {
                                if (autoAttack) {
                                    drawTargetIcon(g);
                                }
                                npcs[i].draw(g);
                            }
                            if (npcs[i].follower != null && npcs[i].follower.spawned &&
                                    npcs[i].follower.row == row) {
                                npcs[i].follower.drawBack(g);
                            }
                        }
                    }
                    if (player.follower != null && player.follower.spawned && player.follower.row == row) {
                        player.follower.drawBack(g);
                    }
                    // 玩家
                    if (player.row == row) {
                        if (showCursor) {
                            // 指向 (scrollX, mapSeed) 的方向箭头
                            int diff = mapSeed - player.posY;
                            int relX = scrollX - player.posX;
                            // The arrow shows only when the target is more than 32 px away on
                            // either axis and at least one target coordinate is positive.
                            if ((relX < -32 || relX > 32 || diff < -32 || diff > 32) && (mapSeed >= 1 || scrollX >= 1)) {
                                int indicatorLen = 20;
                                // Scales the arrow so its longer axis stays within 30 px. With
                                // relX 100 and diff 50, speedX is 40, which exceeds 30, so it
                                // becomes 30 and speedY becomes 50*30/100 = 15. A zero divisor is
                                // replaced by 1.
                                int speedX = relX * indicatorLen / (diff == 0 ? 1 : diff);
                                int speedY;
                                if (speedX > 30 || speedX < -30) {
                                    speedX = relX < 0 ? -30 : 30;
                                    speedY = (diff * 30) / (relX == 0 ? 1 : relX);
                                } else {
                                    speedY = indicatorLen;
                                    // Integer division loses the sign pairing, so the signs are
                                    // forced to match relX and diff. Example: relX 10 and diff
                                    // -100 give speedX -2, which is flipped to 2, and speedY 20,
                                    // which is flipped to -20.
                                    if ((relX < 0 && speedX > 0) || (relX > 0 && speedX < 0)) {
                                        speedX = -speedX;
                                    }
                                }
                                if ((diff < 0 && speedY > 0) || (diff > 0 && speedY < 0)) {
                                    speedY = -speedY;
                                }
                                g.setColor(16711680);
                                int startX = player.posX - viewLeft;
                                int startY = player.posY - viewTop;
                                g.fillTriangle(startX - 5, startY - 5, startX + 5, startY - 5, startX + speedX, startY + speedY);
                                g.fillTriangle(startX, startY - 5, startX, startY, startX + speedX, startY + speedY);
                            }
                        }
                        player.draw(g);
                        if (player.statusFlags != 0) {
                            // statusFlags holds three 7-bit icon ids at bits 0, 8 and 16, drawn 30
                            // px apart along the bottom edge. When both the middle and high fields
                            // are set, the buff effect is drawn and advanced twice in one frame.
                            int lowFlag = player.statusFlags & 0x7f;
                            if (lowFlag != 0) {
                                UiHelper.drawTileAt(g, 0, GameCanvas.screenHeight - 30, lowFlag);
                            }
                            int midFlag = player.statusFlags >> 8 & 0x7f;
                            if (midFlag != 0) {
                                UiHelper.drawTileAt(g, 30, GameCanvas.screenHeight - 30, midFlag);
                                if (player.buffEffect != null) {
                                    player.buffEffect.draw(g, player.posX - viewLeft, player.posY - viewTop, true);
                                    player.buffEffect.advance();
                                }
                            }
                            int highFlag = player.statusFlags >> 16 & 0x7f;
                            if (highFlag != 0 && player.buffEffect != null) {
                                UiHelper.drawTileAt(g, 60, GameCanvas.screenHeight - 30, highFlag);
                                player.buffEffect.draw(g, player.posX - viewLeft, player.posY - viewTop, true);
                                player.buffEffect.advance();
                            }
                        }
                    }
                    // The front parts of monsters come after the player and every other entity in
                    // the same row, so they appear on top of them.
                    for (int i = 0; i < entityCount; i++) {
                        if (i < effectCount && monsters[i].spawned && monsters[i].row == row) {
                            monsters[i].drawFront(g);
                        }
                    }
                }
                iso_rectY = tileHeight + iso_rectY;
                rowTileIndex = mapCols + rowTileIndex;
                maxRow = tileRows + maxRow;
            }

            if (!flashing) {
                // ======== 物件绘制 ========
                for (int i = 0; i < poolCounter && i < 30; i++) {
                    // Reverses the packing from the tile pass. A clear sign bit negates the
                    // magnitude, so the example above decodes back to x 40, y -8. Zero is stored
                    // without the sign bit and decodes as 0.
                    int photoIndex = drawQueue[i] & 0x3f;
                    int object_x = (drawQueue[i] >> 6 & 1) == 1 ? drawQueue[i] >> 7 & 0x3ff : -(drawQueue[i] >> 7 & 0x3ff);
                    int object_y = (drawQueue[i] >> 18 & 1) == 1 ? drawQueue[i] >> 19 & 0x3ff : -(drawQueue[i] >> 19 & 0x3ff);
                    int isMirror = drawQueue[i] >> 29 & 1;
                    drawIconAt(g,
                            object_x - tileTypes[photoIndex].width,
                            object_y - tileTypes[photoIndex].height,
                            isMirror,
                            tileTypes[photoIndex].tiles[0]);
                }

                // Effect labels run from the last point to the first, with a shadow pass one pixel
                // apart. destNames must be at least as long as effectX.
                if (hasEffects) {
                    for (int m = effectX.length - 1; m >= 0; m--) {
                        if (effectX[m] > viewLeft && effectX[m] < viewRight && effectY[m] > viewTop && effectY[m] < viewBottom) {
                            g.setColor(0);
                            int textX = effectX[m] - viewLeft + 11;
                            int textY = effectY[m] - viewTop - 18;
                            g.drawString(destNames[m], textX, textY, 17);
                            g.setColor(16776960);
                            g.drawString(destNames[m], textX - 1, textY - 1, 17);
                        }
                    }
                }
                // The inset is filled after the map and labels, so nothing drawn below the map
                // shows through.
                if (mapBottomInset > 0) {
                    g.setColor(0);
                    g.fillRect(0, GameCanvas.screenHeight - mapBottomInset, GameCanvas.screenWidth, mapBottomInset);
                }
            }
        } catch (Exception e) {
        }
        // Any exception in the map pass ends it silently and leaves the rest of the map undrawn.
        // These overlays still run because they sit outside the try.
        if (drawLayerMode == 1) {
            for (int i = npcCount - 1; i >= 0; i--) {
                if (balloonSprites[i].hasOverlay) {
                    balloonSprites[i].drawOverlay(g);
                }
            }
        } else if (drawLayerMode == 2) {
            for (int i = npcCount - 1; i >= 0; i--) {
                if (balloonSprites[i].hasOverlay) {
                    balloonSprites[i].drawAltOverlay(g);
                }
            }
        }
    }

    private static void setMapKey(String label) {
        // Keeps mapKeyHash matched to currentMapKey and restarts its scroll at 0.
        currentMapKey = label;
        mapKeyHash = UiHelper.font.hash(currentMapKey);
        showErrors = false;
        messageScroll = 0;
    }

    public static final void showMessageList(boolean isGiftMode) {
        battleStarted = false;
        messageMode = 0;
        int totalMessages = CommandHandler.messageText[CommandHandler.currentChannel].length;
        int maxPerPage = 0;
        // Counts the non-null entries and then reads indices count-1 down to 0. Messages must
        // therefore fill each channel from index 0 with no gaps.
        for (int i = 0; i < totalMessages; i++) {
            if (CommandHandler.messageText[CommandHandler.currentChannel][i] != null) {
                maxPerPage++;
            }
        }
        int line = menuIndex & 127;
        int scroll = menuIndex >> 7 & 127;
        int info = menuIndex >> 17 & 127;
        if (!isGiftMode) {
            panel.initLayout(8, new String[]{"公共", "私人", "系统", "任务"}, new String[]{"对话", "档案", "结交", "组队", "赠物", "赠钱", "招募", "看展示"});
            panel.cursor[0] = CommandHandler.currentChannel;
        }
        menuCode = 30;
        state = 11;
        subState = 15;
        if (maxPerPage > 0) {
            String[] msgTexts = new String[maxPerPage];
            String[] msgSources = new String[maxPerPage];
            String[] msgTags = new String[maxPerPage];
            // 由新到旧排列
            int messageQueueIdx = maxPerPage - 1;
            for (int i = 0; i < maxPerPage; i++) {
                msgTexts[i] = CommandHandler.messageText[CommandHandler.currentChannel][messageQueueIdx];
                msgSources[i] = CommandHandler.messageSource[CommandHandler.currentChannel][messageQueueIdx];
                msgTags[i] = CommandHandler.messageTag[CommandHandler.currentChannel][messageQueueIdx];
                messageQueueIdx--;
            }
            panel.setLabels(msgTexts, msgSources);
            panel.setNotes(msgTags);
            if (scroll != 0) {
                panel.cursor[2] = (line + maxPerPage) - scroll;
                panel.updateCursor(info, maxPerPage - scroll);
                // In gift mode, a scroll equal to the channel capacity moves the cursor down one
                // more entry when one exists below it.
                if (isGiftMode && scroll == totalMessages && panel.cursor[2] < totalMessages - 1) {
                    panel.cursor[2]++;
                    panel.updateCursor(info, 1);
                }
            }
        } else {
            panel.setLabels(new String[]{"没有消息"}, null);
        }
    }

    public static void exitGameMode() {
        mode = 0;
        active = false;
        GameMenuPanel.isActive = true;
    }

    public static void resetGame(int resetMode) {
        // Clears the per-session download flags, so item lists are requested again after a reset.
        PollConnection.transportMode = GameCanvas.savedMode;
        autoMode = false;
        downListRequested = false;
        busy = false;
        list17Requested = false;
        characterLoaded = false;
        lastSyncTime = 0L;
        pageMode = 0;
        scoreOnes = 0;
        lastAttackTime = 0;
        achieveIds = null;
        friendNames = null;
        guildNames = null;
        rankNames = null;
        partyLevels = null;
        friendLevels = null;
        guildLevels = null;
        rankLevels = null;
        Actor.spriteCache = null;
        Actor.frameCache = null;
        Actor.paletteCache = null;
        // Each sheet is released before its reference is cleared. The null checks make repeated
        // resets harmless.
        if (GameCanvas.uiSheet != null) {
            GameCanvas.uiSheet.release();
            GameCanvas.uiSheet = null;
        }
        if (GameCanvas.iconSheet != null) {
            GameCanvas.iconSheet.release();
            GameCanvas.iconSheet = null;
        }
        if (GameCanvas.faceSheet != null) {
            GameCanvas.faceSheet.release();
            GameCanvas.faceSheet = null;
        }
        if (GameCanvas.effectSheet != null) {
            GameCanvas.effectSheet.release();
            GameCanvas.effectSheet = null;
        }
        if (GameCanvas.itemSheet != null) {
            GameCanvas.itemSheet.release();
            GameCanvas.itemSheet = null;
        }
        if (GameCanvas.skillSheet != null) {
            GameCanvas.skillSheet.release();
            GameCanvas.skillSheet = null;
        }
        if (GameCanvas.npcSheet != null) {
            GameCanvas.npcSheet.release();
            GameCanvas.npcSheet = null;
        }
        if (GameCanvas.monsterSheet != null) {
            GameCanvas.monsterSheet.release();
            GameCanvas.monsterSheet = null;
        }
        if (GameCanvas.mapSheet != null) {
            GameCanvas.mapSheet.release();
            GameCanvas.mapSheet = null;
        }
        infoText = null;
        autoAttack = false;
        actionType = 0;
        infoValue = 0;
        messageHistory.clear();
        imageCache.clear();
        state = -11;
        PollConnection.clearAll();
        clearSkills();
        CommandHandler.cacheTable.clear();
        UiHelper.imageCache.clear();
        cache.clear();
        GameCanvas.setTimeoutPlaceholder(2);
        profileCache.clear();
        clearMenuData(true);
        clearMapCaches();
        clearShortcuts();
        // Every slot row is expected to have at least 4 entries.
        for (int i = 0; i < slotTable.length; i++) {
            slotTable[i][0] = slotTable[i][1] = slotTable[i][2] = slotTable[i][3] = 0;
        }
        idToLabel.clear();
        // Mode 0 also wipes messages, the scene, menus and all entities, and then creates a new
        // player. Other modes keep these and reset PacketSender instead.
        if (resetMode == 0) {
            panel.reset();
            for (int i = CommandHandler.messageText.length - 1; i >= 0; i--) {
                for (int j = CommandHandler.messageText[i].length - 1; j >= 0; j--) {
                    CommandHandler.messageText[i][j] = null;
                    CommandHandler.messageSource[i][j] = null;
                    CommandHandler.messageTag[i][j] = null;
                }
            }
            GameCanvas.resetScene();
            GameCanvas.resetMenus();
            player = null;
            effectCount = 0;
            npcCount = 0;
            monsterCount = 0;
            creatures = null;
            monsters = null;
            balloonSprites = null;
            clearEntityState();
            int i;
            // The counter is cast to byte on each step, so this loop needs npcs.length to be at
            // most 127.
            for (i = 0; i < npcs.length; i = (byte) (i + 1)) {
                npcs[i] = null;
                npcActive[i] = false;
            }
            player = new Actor(-126);
        } else {
            PacketSender.reset();
        }
    }

    private static void drawTargetIcon(Graphics g) {
        // The marker blinks, showing on 2 of every 8 ticks. Values above 99 select creatures[n -
        // 100], and others select npcs[n - 1].
        if (selectedIndex >= 1 && (animTick & 0x7) < 2) {
            if (selectedIndex > 99) {
                drawFrame(g, cursorImage,
                        creatures[selectedIndex - 100].posX - viewLeft - 12,
                        (creatures[selectedIndex - 100].posY - creatures[selectedIndex - 100].height) - viewTop,
                        2);
            } else {
                drawFrame(g, cursorImage,
                        npcs[selectedIndex - 1].posX - viewLeft - 12,
                        (npcs[selectedIndex - 1].posY - 65) - viewTop,
                        2);
            }
        }
    }

    private static void showItemTooltip(String key) {
        panel.setCommands(UiHelper.wrapText((String) tooltipTexts.get(key), GameCanvas.screenWidth - 180 - counter * 2 - 25));
    }

    private static void updateCamera(boolean force) {
        // Moves the player only when forced or standing still. The view bounds must be recomputed
        // after setPosition because they derive from the player position.
        if (force || !player.isMoving()) {
            // The first effect point serves as the spawn point. Without one, the player goes to
            // (100, 100).
            if (effectX != null) {
                cameraX = effectX[0];
                cameraY = effectY[0];
            } else {
                cameraY = 100;
                cameraX = 100;
            }
            player.setPosition(cameraX, cameraY);
            computeViewBounds();
            cameraInitialized = true;
        }
    }

    public static void enterGameMode() {
        // Idle timing starts from now. animTick restarts, so animations and the target blink begin
        // from phase 0.
        idleSince = GameCanvas.tickCount;
        GameMenuPanel.isActive = false;
        active = true;
        mode = 0;
        GameMenuPanel.actionPending = false;
        GameMenuPanel.dirty = false;
        animTick = 0;
    }
}
