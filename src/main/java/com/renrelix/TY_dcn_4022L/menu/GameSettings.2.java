package com.renrelix.TY_dcn_4022L.menu;

import app.ui.BitmapImage;
import app.ui.Graphics;

/**
 * All HUD and menu state is static, so every caller shares one copy.
 */
public class GameLogic {
    static int levelNumber;
    static byte mode;
    static String[] memberLabels;
    static byte[] menuLeftBars;
    static byte[] menuRightBars;
    static boolean alwaysMove;
    static boolean autoAttack;
    static String targetName;
    static int infoValue;
    static int lastAttackTime;
    static int limitTime;
    static boolean active;
    static String titleText;
    static byte roomLoadState;
    static int animTick;
    static int viewLeft;
    static int viewTop;
    static byte pageMode;
    static byte scoreOnes;
    static GameMenuPanel panel;
    private static int elapsedMagnitude;
    private static int elapsedWidth;
    private static int bottomBarHeight;
    static byte state;
    static Actor[] npcs;
    static Creature[] monsters2;
    private static String[] menuTexts2;
    private static int pathLength;
    private static int lastTime;
    private static int cooldownTime;
    private static int choiceBits;
    private static TextEntryScreen activeDialog;
    static byte cooldown;
    static int frameIndex;
    protected static boolean hasTarget;
    protected static int pointerX;
    protected static int menuSelection;
    static boolean eventPending;
    static boolean flashing;
    public static boolean visible;
    protected static String[] labels;
    static int counter = 0;
    static int baseY = 0;
    static boolean busy2 = false;
    static int selectedIndex2 = -1;
    private static int scrollPos = -1;
    static short playerLevel = 1;
    static short dialHeight = 1;
    private static int barLength = 10;
    private static int barFill = 10;
    private static byte[] pathSlots = new byte[9];
    static byte leftBarValue = 50;
    static byte maxMp = 50;
    static byte actionType = 0;
    /**
     * Each row is one shortcut slot, and page p uses rows p*9 to p*9+8. Column 0 is the item id,
     * where 0 means empty and 98 and 99 get fixed images. Column 1 indexes skillCooldowns. Column
     * 2 is the kind. Column 3 is the start time in clockMillis.
     */
    static int[][] slotTable;
    static int[] skillCooldowns;
    private static short dialLeftWidth;
    private static short dialRightWidth;
    private static BitmapImage guangGaoImage;
    private static BitmapImage spriteA;
    private static BitmapImage spriteB;
    private static BitmapImage spriteC;
    private static BitmapImage spriteD;
    private static BitmapImage selectIcon;
    private static BitmapImage labelIcon;
    private static BitmapImage gaugeImage;
    private static BitmapImage arrowImage;
    static BitmapImage itemImageA;
    static BitmapImage itemImageB;
    private static BitmapImage itemImageC;
    private static BitmapImage warningImage;
    static BitmapImage timerIcon;
    private static BitmapImage panelImage;
    static BitmapImage buttonImage;
    static BitmapImage backImage;
    private static BitmapImage cursorImage;
    static byte helpPageA;
    static byte aiMode;
    static byte frameStyle;
    static byte hasMenuItems;
    static byte subState;
    static Actor player;
    static byte page;
    static boolean showExtras;
    
    /**
     * This paints one frame. It first draws the state-specific content, then the shared HUD over
     * it. "screenWidth - 180 - counter * 2" is the width of the play area left of the side panel;
     * for example, screenWidth 480 and counter 10 give 280.
     */
    public static final void paint(Graphics g) {
        // The strip above baseY is kept out of the play-area clip so the title bar drawn last is
        // not covered.
        g.setClip(0, baseY, GameCanvas.screenWidth, GameCanvas.screenHeight - baseY);
        switch (state) {
            case 0:
                GameCanvas.drawNetworkNotice(g, 1);
                break;
            case 1:
                paintMap(g);
                if (hasTarget && pointerX > 0 && menuSelection > 0) {
                    // four-frame target marker animation
                    if (animTick % 12 < 3) {
                        // Each sprite is held for three ticks. For example, animTick 7 gives 7 %
                        // 12 = 7 and selects spriteC.
                        g.drawImage(spriteA, pointerX - viewLeft, menuSelection - viewTop, 17);
                    } else if (animTick % 12 < 6) {
                        g.drawImage(spriteB, pointerX - viewLeft, menuSelection - viewTop, 17);
                    } else if (animTick % 12 < 9) {
                        g.drawImage(spriteC, pointerX - viewLeft, menuSelection - viewTop, 17);
                    } else if (animTick % 12 < 12) {
                        g.drawImage(spriteD, pointerX - viewLeft, menuSelection - viewTop, 17);
                    }
                }
                if (flashing) {
                    // Blacking out happens after paintMap but before drawMap, so whatever drawMap
                    // paints stays visible.
                    g.setClip(0, baseY, GameCanvas.screenWidth, GameCanvas.screenHeight - baseY);
                    g.setColor(0);
                    g.fillRect(0, baseY, GameCanvas.screenWidth, GameCanvas.screenHeight - baseY);
                }
                drawMap(g);
                if (hasMenuItems != 0) {
                    if (memberLabels != null) {
                        // If no entry is flagged, the arrow lands at baseY + 22.
                        int selectedY = baseY;
                        // Entries are drawn from the last one down to the first, 60 px apart, so
                        // the last entry is on top. menuLeftBars and menuRightBars must have at
                        // least as many entries as memberLabels.
                        int index = memberLabels.length - 1;
                        int rowY = baseY + 70;
                        while (index >= 0) {
                            g.setClip(0, rowY - UiHelper.lineHeight - 2, 108, UiHelper.lineHeight + 48);
                            g.setColor(16776960);
                            // Each entry is split on '/' and needs at least four fields. Field 0
                            // is drawn as text, field 1 is the level number, field 2 equal to "1"
                            // marks the row for the arrow, and field 3 is the portrait id. A
                            // non-numeric field 1 or 3 makes parseInt throw.
                            String[] parts = UiHelper.splitStrings(memberLabels[index], '/');
                            g.drawImage(panelImage, 0, rowY, 0);
                            g.drawString(parts[0], 0, rowY - UiHelper.lineHeight + 2, 0);
                            g.setColor(0);
                            // The bar values run from 0 to 50. Black covers the empty end of a 50
                            // px bar starting at x 50, so a value of 30 blacks out x 80 to 100.
                            g.fillRect(menuLeftBars[index] + 50, rowY + 2, 50 - menuLeftBars[index], 6);
                            g.fillRect(menuRightBars[index] + 50 + 2, rowY + 8, 50 - menuRightBars[index], 6);
                            g.drawImage(labelIcon, 45, rowY + 20, 0);
                            // Two-digit levels start 4 px further left to stay centred.
                            if (Integer.parseInt(parts[1]) > 9) {
                                UiHelper.drawNumber(g, Integer.parseInt(parts[1]), 51, rowY + 23, 0);
                            } else {
                                UiHelper.drawNumber(g, Integer.parseInt(parts[1]), 55, rowY + 23, 0);
                            }
                            if (parts[2].equals("1")) {
                                selectedY = rowY;
                            }
                            g.setClip(0, rowY + 3, 41, 45);
                            drawPortrait(g, Integer.parseInt(parts[3]), 0, rowY - 2);
                            // The clip is reset to the play area after each row, because the
                            // portrait clip would otherwise limit the next row.
                            g.setClip(0, 0, GameCanvas.screenWidth - 180 - counter * 2, GameCanvas.screenHeight);
                            index--;
                            rowY += 60;
                        }
                        BitmapImage arrow = arrowImage;
                        selectedY += 22;
                        g.drawImage(arrow, 65, selectedY, 0);
                    }
                } else if (memberLabels != null) {
                    int index = memberLabels.length - 1;
                    int rowY = baseY + 50;
                    while (index >= 0) {
                        g.setClip(0, rowY, 10, 200);
                        g.drawImage(panelImage, 10 - panelImage.getWidth(), rowY, 0);
                        index--;
                        rowY += 38;
                    }
                    g.setClip(0, baseY, GameCanvas.screenWidth - 180 - counter * 2, GameCanvas.screenHeight - baseY);
                }
                // A slot value of 0 means no target. The marker blinks and is shown when animTick
                // % 7 is 3 to 6. Values 1 to 99 address npcs[value-1] and 100 or more address
                // monsters2[value-100]. Because the value is a byte, only monster indices 0 to 27
                // can be reached.
                if (alwaysMove && pathSlots[pathLength] != 0 && animTick % 7 > 2) {
                    // slot values above 99 refer to monsters, the others to npcs
                    if (pathSlots[pathLength] > 99) {
                        if (monsters2[pathSlots[pathLength] - 100] != null) {
                            drawFrame(g, cursorImage, monsters2[pathSlots[pathLength] - 100].posX - viewLeft - 12, monsters2[pathSlots[pathLength] - 100].posY - monsters2[pathSlots[pathLength] - 100].offsetY - viewTop, 2);
                            g.setColor(16711680);
                            g.drawImage(selectIcon, monsters2[pathSlots[pathLength] - 100].posX - viewLeft + 5, monsters2[pathSlots[pathLength] - 100].posY - monsters2[pathSlots[pathLength] - 100].offsetY - viewTop + 3, 0);
                        }
                    } else if (npcs[pathSlots[pathLength] - 1] != null) {
                        // Npcs use a fixed 65 px lift above posY, while monsters use their own
                        // offsetY.
                        drawFrame(g, cursorImage, npcs[pathSlots[pathLength] - 1].posX - viewLeft - 12, npcs[pathSlots[pathLength] - 1].posY - 65 - viewTop, 2);
                        g.setColor(16711680);
                        g.drawImage(selectIcon, npcs[pathSlots[pathLength] - 1].posX - viewLeft + 5, npcs[pathSlots[pathLength] - 1].posY - 62 - viewTop, 0);
                    }
                }
                if (autoAttack) {
                    g.setColor(16776960);
                    g.drawString(targetName, GameCanvas.screenWidth - 180 - counter * 2 - UiHelper.font.stringWidth(targetName) - 48, baseY + 27, 0);
                    g.setColor(0);
                    g.fillRect(GameCanvas.screenWidth - 180 - counter * 2 - 42, baseY + 1, 41, 45);
                    drawFrame(g, panelImage, GameCanvas.screenWidth - 180 - counter * 2 - 108, baseY + 0, 4);
                    g.setColor(0);
                    g.fillRect(GameCanvas.screenWidth - 180 - counter * 2 - 99, baseY + 2, 50 - leftBarValue, 6);
                    g.fillRect(GameCanvas.screenWidth - 180 - counter * 2 - 99, baseY + 8, 50 - maxMp, 6);
                    g.drawImage(labelIcon, GameCanvas.screenWidth - 180 - counter * 2 - 65, baseY + 20, 0);
                    if (actionType != 0) {
                        if (actionType > 9) {
                            UiHelper.drawNumber(g, actionType, GameCanvas.screenWidth - 180 - counter * 2 - 59, baseY + 23, 0);
                        } else {
                            UiHelper.drawNumber(g, actionType, GameCanvas.screenWidth - 180 - counter * 2 - 55, baseY + 23, 0);
                        }
                    }
                    g.setClip(GameCanvas.screenWidth - 180 - counter * 2 - 42, baseY + 3, 41, 45);
                    drawPortrait(g, infoValue + 10, GameCanvas.screenWidth - 180 - counter * 2 - 42, baseY - 2);
                }
                if (busy2 && selectedIndex2 != -1) {
                    UiHelper.drawTileAt(g, player.posX - viewLeft - 7, scrollPos, selectedIndex2);
                }
                // The warning blinks, showing for 4 of every 8 ticks.
                if (eventPending && (animTick & 7) < 4) {
                    g.setClip(GameCanvas.screenWidth - 180 - counter * 2 - 40, GameCanvas.screenHeight - 80, 40, 50);
                    g.drawImage(warningImage, GameCanvas.screenWidth - 180 - counter * 2 - 40, GameCanvas.screenHeight - 80, 0);
                }
                break;
            case 2:
                if (roomLoadState == 0) {
                    if (labels != null) {
                        // The panel is placed 80 px left of the horizontal centre of the play
                        // area.
                        UiHelper.drawPanel((GameCanvas.screenWidth - 180 - counter * 2 >> 1) - 80, 50, 159, 199, g);
                        g.setColor(16777215);
                        int index = 0;
                        int rowY = 0;
                        while (index < labels.length) {
                            g.drawString(labels[index], (GameCanvas.screenWidth - 180 - counter * 2 >> 1) - 76, rowY + 52, 0);
                            index++;
                            rowY += UiHelper.lineHeight;
                        }
                    }
                    drawProgressBar(g);
                    break;
                }
                if (roomLoadState == 1) {
                    g.setColor(0);
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    drawProgressBar(g);
                    g.setColor(16777215);
                    if (LoadState.message != null) {
                        // Subtraction binds tighter than >>, so the whole difference is halved.
                        // For example, a play width of 300 and charWidth 12 give (300-72)>>1 =
                        // 114, which centres a six-character message.
                        g.drawString(LoadState.message, GameCanvas.screenWidth - 180 - counter * 2 - UiHelper.charWidth * 6 >> 1, (GameCanvas.screenHeight >> 1) - UiHelper.lineHeight - 18, 0);
                    }
                    drawProgressBar(g);
                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 18:
                paintMap(g);
                drawMap(g);
                panel.render(g);
                if (active) {
                    handleClick(g);
                }
                break;
            case 8:
                paintMap(g);
                drawMap(g);
                if (activeDialog != null) {
                    activeDialog.paint(g);
                }
                break;
            case 11:
            case 12:
            case 13:
            case 16:
            case 27:
            case 28:
                // State 11 with subState 15, and state 12, draw only the panel, with no map
                // beneath it.
                if (state == 11 && subState == 15 || state == 12) {
                    panel.render(g);
                    break;
                }
                paintMap(g);
                drawMap(g);
                panel.render(g);
                break;
            case 14:
                // Any subState other than 61, 63, 64 and 68 paints the map and panel with no
                // dialog box.
                if (subState != 65 && subState != 66) {
                    paintMap(g);
                    drawMap(g);
                    panel.render(g);
                    if (subState != 61) {
                        int boxX = GameCanvas.screenWidth - 180 - counter * 2 - 90 >> 1;
                        int boxY = GameCanvas.screenHeight - 40 >> 1;
                        if (subState == 63) {
                            UiHelper.drawLogo(g, boxX, boxY, helpPageA - 1, 7);
                            break;
                        }
                        if (subState == 68) {
                            // bottomBarHeight is turned into a frame index in steps of 32. For
                            // example, 0..31 gives 2, 32..63 gives 1, and 64..95 gives 0.
                            UiHelper.drawLogo(g, boxX, boxY, 2 - (bottomBarHeight >> 5), 3);
                            break;
                        }
                        if (subState == 64) {
                            g.setColor(7303023);
                            g.fillRect(boxX + 1, boxY + 1, 90, 38);
                            g.setColor(4473664);
                            g.drawRect(boxX, boxY, 91, 39);
                            UiHelper.drawIcon(g, 4, boxX + 12, boxY + 2);
                            UiHelper.drawIcon(g, 4, boxX + 38, boxY + 2);
                            UiHelper.drawIcon(g, 4, boxX + 64, boxY + 2);
                            int cellX = boxX + 12 + aiMode * 26;
                            g.setColor(3188528);
                            g.fillRect(cellX + 4, boxY + 6, 6, 6);
                            g.setColor(4385090);
                            g.fillRect(cellX + 4, boxY + 6, 4, 4);
                            // The pending choice gets its own marker only when it differs from the
                            // applied aiMode. Cells are 26 px apart, so values 0 to 2 fill the
                            // three icons.
                            if (aiMode != choiceBits) {
                                int tabX = boxX + 12 + choiceBits * 26;
                                g.setColor(4385090);
                                g.fillRect(tabX + 5, boxY + 6, 6, 6);
                                g.setColor(3188528);
                                g.fillRect(tabX + 5, boxY + 6, 4, 4);
                            }
                            g.setColor(0);
                            byte charWidth = UiHelper.charWidth;
                            // This centres a three-character label in the 90 px box. For example,
                            // charWidth 12 gives (90-36)>>1 = 27.
                            int textOffset = 90 - (charWidth + (charWidth + charWidth)) >> 1;
                            // choiceBits 0 and 1 pick the first two labels, and any other value
                            // shows the third.
                            if (choiceBits == 0) {
                                boxY += 22;
                                g.drawString("全接受", boxX + textOffset, boxY, 0);
                            } else if (choiceBits == 1) {
                                boxY += 22;
                                g.drawString("仅好友", boxX + textOffset, boxY, 0);
                            } else {
                                boxY += 22;
                                g.drawString("全不接", boxX + textOffset, boxY, 0);
                            }
                            if (active) {
                                handleClick(g);
                            }
                        }
                    }
                    break;
                }
                drawProgressBar(g);
                // Returning here skips the whole shared HUD below the switch, so subStates 65 and
                // 66 show only the progress bar.
                return;
            case 17:
                paintMap(g);
                drawMap(g);
                panel.render(g);
                break;
            case 19:
            case 22:
            case 30:
                panel.render(g);
                break;
            case 122:
                paintMap(g);
                drawMap(g);
                GameMenuPanel.drawFramedPanel(20, 40, GameCanvas.screenWidth - 180 - counter * 2 - 40, 150, g);
                g.setColor(16777215);
                for (int line = 0; line < menuTexts2.length; line++) {
                    g.drawString(menuTexts2[line], 30, UiHelper.lineHeight * line + 50, 0);
                }
                GameMenuPanel.drawToggle(0, GameCanvas.screenHeight - 60, true, g);
                GameMenuPanel.drawToggle(GameCanvas.screenWidth - 180 - counter * 2 - 60, GameCanvas.screenHeight - 60, false, g);
                // A tap in the bottom-left 60x60 corner becomes keyAction -6 and one in the
                // bottom-right becomes -7. touchState is cleared so the tap is acted on once.
                if (GameCanvas.isInRect(0, GameCanvas.screenHeight - 60, 60, 60)) {
                    GameCanvas.keyAction = -6;
                    GameCanvas.touchState = 0;
                    break;
                }
                if (GameCanvas.isInRect(GameCanvas.screenWidth - 180 - counter * 2 - 60, GameCanvas.screenHeight - 60, 60, 60)) {
                    GameCanvas.keyAction = -7;
                    GameCanvas.touchState = 0;
                    break;
                }
                break;
            case 126:
                drawProgressBar(g);
                break;
        }
        if (state == 1) {
            g.setClip(0, baseY + 0, 108, 45);
            g.drawImage(panelImage, 0, baseY + 0, 0);
            g.setColor(0);
            // These cover w pixels ending at x 97, so larger widths hide more of the bar.
            g.fillRect(97 - dialRightWidth, 2, dialRightWidth, baseY + 6);
            g.fillRect(97 - dialLeftWidth, 8, dialLeftWidth, baseY + 6);
            UiHelper.drawNumber(g, player.hp, 49, baseY + 1, 0);
            UiHelper.drawNumber(g, player.maxHp, 49, baseY + 7, 0);
            g.setClip(45, baseY + 20, 20, 12);
            g.drawImage(labelIcon, 45, baseY + 20, 0);
            // Two-digit levels start 3 px further left to stay centred.
            if (playerLevel > 9) {
                UiHelper.drawNumber(g, playerLevel, 49, baseY + 23, 0);
            } else {
                UiHelper.drawNumber(g, playerLevel, 52, baseY + 23, 0);
            }
            g.setClip(0, baseY + 3, 41, 45);
            drawPortrait(g, levelNumber, 0, baseY - 2);
            g.setClip(GameCanvas.screenWidth - 180 - 35 - counter * 2, GameCanvas.screenHeight - 7 - 30, 29, 29);
            drawDialPart(g, 3, GameCanvas.screenWidth - 180 - 35 - counter * 2, GameCanvas.screenHeight - 7 - 30);
            // Part 2 is revealed upward from the bottom of the 29 px dial by dialHeight pixels.
            g.setClip(GameCanvas.screenWidth - 180 - 35 - counter * 2, GameCanvas.screenHeight + 22 - dialHeight - 30, 29, dialHeight);
            drawDialPart(g, 2, GameCanvas.screenWidth - 180 - 35 - counter * 2, GameCanvas.screenHeight - 7 - 30);
            g.setClip(GameCanvas.screenWidth - 180 - 40 - counter * 2, GameCanvas.screenHeight + 10 - 30, 20, 18);
            drawDialPart(g, 6, GameCanvas.screenWidth - 180 - 40 - counter * 2, GameCanvas.screenHeight + 10 - 30);
            g.setClip(GameCanvas.screenWidth - 180 - 20 - counter * 2, GameCanvas.screenHeight + 10 - 30, 20, 18);
            drawDialPart(g, 8, GameCanvas.screenWidth - 180 - 20 - counter * 2, GameCanvas.screenHeight + 10 - 30);
        }
        // This is the vertical gap of the 3x3 slot grid, whose rows start rowHeight + 60 apart.
        // For example, screenHeight 480 gives 45, which puts the rows at y 105, 210 and 315.
        int rowHeight = (GameCanvas.screenHeight - 300) / 4;
        g.setClip(0, 0, GameCanvas.screenWidth - 180 - counter * 2, GameCanvas.screenHeight);
        // The pad is always drawn in state 1. Outside state 1, menuType 4 always hides it.
        // Otherwise it is hidden only while panel.state is 1 and menuType is one of the listed
        // types, where type 2 counts only until GameMenuPanel.confirmed is set.
        if (panel.menuType != 4 && (panel.menuType != 10 && panel.menuType != 5 && panel.menuType != 0 && panel.menuType != 6 && panel.menuType != 13 && panel.menuType != 7
                && (panel.menuType != 2 || GameMenuPanel.confirmed) && panel.menuType != 11 && panel.menuType != 15 && panel.menuType != 24 && panel.menuType != 8 && panel.menuType != 18
                || panel.state != 1) || state == 1) {
            g.drawImage(backImage, 10, GameCanvas.screenHeight - 129, 0);
            g.drawImage(backImage, 71, GameCanvas.screenHeight - 199, 0);
            g.drawImage(backImage, 132, GameCanvas.screenHeight - 129, 0);
            g.drawImage(backImage, 71, GameCanvas.screenHeight - 59, 0);
            // Only the first matching direction is drawn again on top: pendingAction 1 or
            // keyAction 1 gives the top button, 2 or 4 the left, 5 or 2 the right, and 6 or 3 the
            // bottom. Key 2 is checked only after key 4, so a single button is doubled.
            if (GameCanvas.pendingAction != 1 && GameCanvas.keyAction != 1) {
                if (GameCanvas.pendingAction != 2 && GameCanvas.keyAction != 4) {
                    if (GameCanvas.pendingAction != 5 && GameCanvas.keyAction != 2) {
                        if (GameCanvas.pendingAction == 6 || GameCanvas.keyAction == 3) {
                            g.drawImage(backImage, 71, GameCanvas.screenHeight - 59, 0);
                        }
                    } else {
                        g.drawImage(backImage, 132, GameCanvas.screenHeight - 129, 0);
                    }
                } else {
                    g.drawImage(backImage, 10, GameCanvas.screenHeight - 129, 0);
                }
            } else {
                g.drawImage(backImage, 71, GameCanvas.screenHeight - 199, 0);
            }
            drawFrame(g, buttonImage, 20, GameCanvas.screenHeight - 129 + 10, 3);
            g.drawImage(buttonImage, 79, GameCanvas.screenHeight - 199 + 8, 0);
            drawFrame(g, buttonImage, 147, GameCanvas.screenHeight - 129 + 8, 1);
            drawFrame(g, buttonImage, 80, GameCanvas.screenHeight - 59 + 15, 2);
            if (GameCanvas.pendingAction != 1 && GameCanvas.keyAction != 1) {
                if (GameCanvas.pendingAction != 2 && GameCanvas.keyAction != 4) {
                    if (GameCanvas.pendingAction != 5 && GameCanvas.keyAction != 2) {
                        if (GameCanvas.pendingAction == 6 || GameCanvas.keyAction == 3) {
                            drawFrame(g, buttonImage, 80, GameCanvas.screenHeight - 59 + 15, 2);
                        }
                    } else {
                        drawFrame(g, buttonImage, 147, GameCanvas.screenHeight - 129 + 8, 1);
                    }
                } else {
                    drawFrame(g, buttonImage, 20, GameCanvas.screenHeight - 129 + 10, 3);
                }
            } else {
                g.drawImage(buttonImage, 79, GameCanvas.screenHeight - 199 + 8, 0);
            }
        }
        // The side panel background is tiled in 80 px columns only when a title strip is shown,
        // that is when baseY is non-zero.
        g.setClip(GameCanvas.screenWidth - 180 - counter * 2, 0, counter * 2 + 180, GameCanvas.screenHeight);
        if (baseY != 0) {
            for (int col = GameCanvas.screenWidth - 180 - counter * 2; col < GameCanvas.screenWidth + 80; col += 80) {
                g.drawImage(guangGaoImage, col, 0, 0);
            }
        }
        for (int col = 0; col < 3; col++) {
            drawIcon(g, GameCanvas.screenWidth - 180 + (counter + 60) * col - counter * 2, 0, 0);
            drawIcon(g, GameCanvas.screenWidth - 180 + (counter + 60) * col - counter * 2, GameCanvas.screenHeight - 60, 0);
        }
        int panelX = GameCanvas.screenWidth - 180 - counter * 2;
        int bottomY = rowHeight + 60;
        g.setClip(panelX, 0, (counter << 1) + 180, GameCanvas.screenHeight);
        if (state != 8 && !alwaysMove) {
            drawIcon(g, GameCanvas.screenWidth - 180 + 68 - counter, 20, 32);
            int slotRowHeight = (GameCanvas.screenHeight - 300) / 4;
            int slotExtra = 0;
            if (GameCanvas.screenWidth > 480) {
                slotExtra = 20;
            } else if (GameCanvas.screenWidth > 780) {
                slotExtra = 40;
            }
            int slotX = GameCanvas.screenWidth - 60;
            int slotY = slotRowHeight + 60;
            int slot = 0;
            // Slots fill the right column from top to bottom, then move one column left after
            // slots 2 and 5. The loop stops at the first empty slot.
            while (slot < 9) {
                if (slot == 3 || slot == 6) {
                    slotX -= slotExtra + 60;
                    slotY = slotRowHeight + 60;
                }
                if (slotTable[page * 9 + slot][0] != 0) {
                    drawIcon(g, slotX, slotY, 0);
                    if (slotTable[page * 9 + slot][0] == 98) {
                        g.drawImage(itemImageA, slotX + 18, slotY + 18, 0);
                    } else if (slotTable[page * 9 + slot][0] == 99) {
                        // Item 99 uses itemImageC for roleType 2, 3 or 4, and itemImageB for every
                        // other role.
                        if (player.roleType != 2 && player.roleType != 3 && player.roleType != 4) {
                            g.drawImage(itemImageB, slotX + 18, slotY + 18, 0);
                        } else {
                            g.drawImage(itemImageC, slotX + 18, slotY + 18, 0);
                        }
                    } else {
                        UiHelper.drawTileAt(g, slotX + 18, slotY + 18, slotTable[page * 9 + slot][0]);
                    }
                    slot++;
                    slotY += slotRowHeight + 60;
                    continue;
                }
                // In menu types 5, 13 and 25, outside state 1, the first empty slot shows a
                // blinking hint, on for 4 of every 7 ticks.
                if ((panel.menuType == 5 || panel.menuType == 13 || panel.menuType == 25) && state != 1) {
                    drawIcon(g, slotX, slotY, 0);
                    if (animTick % 7 < 4) {
                        drawIcon(g, slotX + 17, slotY + 15, 42);
                        drawIcon(g, slotX + 11, slotY + 30, 43);
                    }
                }
                break;
            }
            drawIcon(g, GameCanvas.screenWidth - 180 + 130, 12, 29);
            // The page icon is page + 4, so pages 0 and 1 show icons 4 and 5.
            drawIcon(g, GameCanvas.screenWidth - 180 + 155, 12, page + 4);
            drawIcon(g, GameCanvas.screenWidth - 180 + 133, 34, 30);
            drawIcon(g, GameCanvas.screenWidth - 180 + 122, 2, 14);
        } else {
            // In state 8, or while alwaysMove is set, the side panel shows a fixed 3x3 grid of
            // icons 4 to 12 instead of the shortcut slots.
            drawIcon(g, GameCanvas.screenWidth - 180 + 22 + 60 - counter, 22, 13);
            drawIcon(g, GameCanvas.screenWidth - 60 + 6, 22, 38);
            int cell = 0;
            while (cell < 9) {
                if (cell == 3 || cell == 6) {
                    panelX = GameCanvas.screenWidth - 180 - counter * 2;
                    bottomY += rowHeight + 60;
                }
                drawIcon(g, panelX, bottomY, 0);
                drawIcon(g, panelX + 22, bottomY + 22, cell + 4);
                cell++;
                panelX += counter + 60;
            }
        }
        // In state 1, icons 17 and 21 sit higher to make room for icons 40 and 41 below them.
        if (state == 1) {
            drawIcon(g, GameCanvas.screenWidth - 180 + 6 - counter * 2, GameCanvas.screenHeight - 51, 17);
            drawIcon(g, GameCanvas.screenWidth - 180 + 120 + 6, GameCanvas.screenHeight - 51, 21);
            drawIcon(g, GameCanvas.screenWidth - 180 + 12 - counter * 2, GameCanvas.screenHeight - 24, 40);
            drawIcon(g, GameCanvas.screenWidth - 180 + 120 + 6, GameCanvas.screenHeight - 24, 41);
        } else {
            drawIcon(g, GameCanvas.screenWidth - 180 + 6 - counter * 2, GameCanvas.screenHeight - 42, 17);
            drawIcon(g, GameCanvas.screenWidth - 180 + 120 + 6, GameCanvas.screenHeight - 42, 21);
        }
        // Menu type 5, and type 8 in panel.state 3, replace the three icons with icon 39.
        if (panel.menuType != 5 && (panel.menuType != 8 || panel.state != 3)) {
            drawIcon(g, GameCanvas.screenWidth - 180 + 62 - counter, GameCanvas.screenHeight - 58, 16);
            drawIcon(g, GameCanvas.screenWidth - 180 + 80 - counter, GameCanvas.screenHeight - 50, 15);
            drawIcon(g, GameCanvas.screenWidth - 180 + 72 - counter, GameCanvas.screenHeight - 28, 31);
        } else {
            drawIcon(g, GameCanvas.screenWidth - 180 + 60 - counter + 6, GameCanvas.screenHeight - 60 + 18, 39);
        }
        // The minimap is clipped to the 60x60 top-left corner of the side panel.
        g.setClip(GameCanvas.screenWidth - 180 - counter * 2, 0, 60, 60);
        if (showExtras) {
            drawMinimap(g);
        }
        if (state == 1) {
            int barX = GameCanvas.screenWidth - 180 - counter * 2 - 220 >> 1;
            g.setClip(barX, GameCanvas.screenHeight - 10, 10, 10);
            g.drawImage(gaugeImage, barX, GameCanvas.screenHeight - 26, 0);
            g.setClip(barX + 210, GameCanvas.screenHeight - 10, 10, 10);
            g.drawImage(gaugeImage, barX + 200, GameCanvas.screenHeight - 26, 0);
            // The 200 px gauge is drawn as ten 20 px segments between 10 px end caps. Its filled
            // part comes from the image row 8 px higher, clipped to barFill pixels, so barFill
            // runs from 0 to 200. barX centres the 220 px total in the play area.
            for (int step = 0; step < 200; step += 20) {
                g.setClip(barX + 10, GameCanvas.screenHeight - 9, 200, 8);
                g.drawImage(gaugeImage, barX + 10 + step, GameCanvas.screenHeight - 9, 0);
                if (barFill > step) {
                    g.setClip(barX + 10, GameCanvas.screenHeight - 9, barFill, 8);
                    g.drawImage(gaugeImage, barX + 10 + step, GameCanvas.screenHeight - 17, 0);
                }
            }
            // elapsedWidth counts paints while elapsedMagnitude is positive. After 30 of them the
            // magnitude is cleared, and the plain score is drawn from the next frame on.
            if (elapsedMagnitude > 0) {
                elapsedWidth++;
                UiHelper.drawScore(g, barLength, GameCanvas.screenWidth - 180 - counter * 2 >> 1, GameCanvas.screenHeight - 24, elapsedMagnitude, elapsedWidth);
                if (elapsedWidth >= 30) {
                    elapsedMagnitude = 0;
                }
            } else {
                UiHelper.drawScore(g, barLength, GameCanvas.screenWidth - 180 - counter * 2 >> 1, GameCanvas.screenHeight - 24, 0, 0);
            }
        }
        // cooldown overlays over the shortcut slots of the current page
        if (page == 0) {
            int cardX = GameCanvas.screenWidth - 60 + 18;
            int cardY = rowHeight + 60 + 18;
            int digitOffset = 0;
            int card = 0;
            while (card < 9 && slotTable[card][0] != 0) {
                if (card == 3 || card == 6) {
                    cardX -= counter + 60;
                    cardY = rowHeight + 60 + 18;
                }
                int duration;
                if (slotTable[card][2] == 0) {
                    duration = skillCooldowns[slotTable[card][1]];
                } else {
                    duration = 0;
                }
                // The guard keeps the elapsed time at or below duration, so fill stays within 0 to
                // 24 once the start time has passed. For duration 5000 and 2000 ms elapsed, fill
                // is 2000*24/5000 = 9, the lower 15 px of timerIcon show, and (5000-2000)/1000 = 3
                // is drawn.
                if (duration > 0 && GameCanvas.clockMillis <= slotTable[card][3] + duration) {
                    int fill = (GameCanvas.clockMillis - slotTable[card][3]) * 24 / duration;
                    g.setClip(cardX, cardY + fill, 24, 24 - fill);
                    g.drawImage(timerIcon, cardX, cardY, 0);
                    // The count is shifted 2 px left per extra digit to keep it centred. For
                    // example, 25 seconds gives an offset of 2.
                    if ((duration - (GameCanvas.clockMillis - slotTable[card][3])) / 1000 < 10) {
                        digitOffset = 0;
                    } else if ((duration - (GameCanvas.clockMillis - slotTable[card][3])) / 1000 < 100) {
                        digitOffset = 2;
                    } else if ((duration - (GameCanvas.clockMillis - slotTable[card][3])) / 1000 < 1000) {
                        digitOffset = 4;
                    } else if ((duration - (GameCanvas.clockMillis - slotTable[card][3])) / 1000 < 10000) {
                        digitOffset = 6;
                    }
                    UiHelper.drawNumber(g, (duration - (GameCanvas.clockMillis - slotTable[card][3])) / 1000, cardX + 10 - digitOffset, cardY + 9, 0);
                } else if (slotTable[card][2] == 2 && slotTable[card][1] == 3 && GameCanvas.clockMillis <= lastAttackTime + cooldownTime) {
                    int fill = (GameCanvas.clockMillis - lastAttackTime) * 24 / cooldownTime;
                    g.setClip(cardX, cardY + fill, 24, 24 - fill);
                    g.drawImage(timerIcon, cardX, cardY, 0);
                    UiHelper.drawNumber(g, (cooldownTime - (GameCanvas.clockMillis - lastAttackTime)) / 1000, cardX + 10, cardY + 9, 0);
                } else if (slotTable[card][2] != 1 && (slotTable[card][2] != 2 || slotTable[card][1] == 3) || GameCanvas.clockMillis > lastTime + 6000) {
                    if (slotTable[card][2] == 0 && limitTime > 0 && GameCanvas.clockMillis <= lastAttackTime + limitTime) {
                        int fill = (GameCanvas.clockMillis - lastAttackTime) * 24 / limitTime;
                        g.setClip(cardX, cardY + fill, 24, 24 - fill);
                        g.drawImage(timerIcon, cardX, cardY, 0);
                        UiHelper.drawNumber(g, (limitTime - (GameCanvas.clockMillis - lastAttackTime)) / 1000, cardX + 10, cardY + 9, 0);
                    }
                } else {
                    int fill = (GameCanvas.clockMillis - lastTime) * 24 / 6000;
                    g.setClip(cardX, cardY + fill, 24, 24 - fill);
                    g.drawImage(timerIcon, cardX, cardY, 0);
                    UiHelper.drawNumber(g, (6000 - (GameCanvas.clockMillis - lastTime)) / 1000, cardX + 10, cardY + 9, 0);
                }
                card++;
                cardY += rowHeight + 60;
            }
        } else if (page == 1) {
            int cardX = GameCanvas.screenWidth - 60 + 18;
            int cardY = rowHeight + 60 + 18;
            int digitOffset = 0;
            int card = 0;
            while (card < 9 && slotTable[card + 9][0] != 0) {
                if (card == 3 || card == 6) {
                    cardX -= counter + 60;
                    cardY = rowHeight + 60 + 18;
                }
                int duration;
                if (slotTable[card + 9][2] == 0) {
                    duration = skillCooldowns[slotTable[card + 9][1]];
                } else {
                    duration = 0;
                }
                if (duration > 0 && GameCanvas.clockMillis <= slotTable[card + 9][3] + duration) {
                    int fill = (GameCanvas.clockMillis - slotTable[card + 9][3]) * 24 / duration;
                    g.setClip(cardX, cardY + fill, 24, 24 - fill);
                    g.drawImage(timerIcon, cardX, cardY, 0);
                    if ((duration - (GameCanvas.clockMillis - slotTable[card + 9][3])) / 1000 < 10) {
                        digitOffset = 0;
                    } else if ((duration - (GameCanvas.clockMillis - slotTable[card + 9][3])) / 1000 < 100) {
                        digitOffset = 2;
                    } else if ((duration - (GameCanvas.clockMillis - slotTable[card + 9][3])) / 1000 < 1000) {
                        digitOffset = 4;
                    } else if ((duration - (GameCanvas.clockMillis - slotTable[card + 9][3])) / 1000 < 10000) {
                        digitOffset = 6;
                    }
                    UiHelper.drawNumber(g, (duration - (GameCanvas.clockMillis - slotTable[card + 9][3])) / 1000, cardX + 10 - digitOffset, cardY + 9, 0);
                } else if (slotTable[card + 9][2] == 2 && slotTable[card + 9][1] == 3 && GameCanvas.clockMillis <= lastAttackTime + cooldownTime) {
                    int fill = (GameCanvas.clockMillis - lastAttackTime) * 24 / cooldownTime;
                    g.setClip(cardX, cardY + fill, 24, 24 - fill);
                    g.drawImage(timerIcon, cardX, cardY, 0);
                    UiHelper.drawNumber(g, (cooldownTime - (GameCanvas.clockMillis - lastAttackTime)) / 1000, cardX + 10, cardY + 9, 0);
                } else if (slotTable[card + 9][2] != 1 && (slotTable[card + 9][2] != 2 || slotTable[card + 9][1] == 3) || GameCanvas.clockMillis > lastTime + 6000) {
                    if (slotTable[card + 9][2] == 0 && limitTime > 0 && GameCanvas.clockMillis <= lastAttackTime + limitTime) {
                        int fill = (GameCanvas.clockMillis - lastAttackTime) * 24 / limitTime;
                        g.setClip(cardX, cardY + fill, 24, 24 - fill);
                        g.drawImage(timerIcon, cardX, cardY, 0);
                        UiHelper.drawNumber(g, (limitTime - (GameCanvas.clockMillis - lastAttackTime)) / 1000, cardX + 10, cardY + 9, 0);
                    }
                } else {
                    int fill = (GameCanvas.clockMillis - lastTime) * 24 / 6000;
                    g.setClip(cardX, cardY + fill, 24, 24 - fill);
                    g.drawImage(timerIcon, cardX, cardY, 0);
                    UiHelper.drawNumber(g, (6000 - (GameCanvas.clockMillis - lastTime)) / 1000, cardX + 10, cardY + 9, 0);
                }
                card++;
                cardY += rowHeight + 60;
            }
        }
        // The loading state 2 skips draw.
        if (state != 2) {
            draw(g);
        }
        // These states run handleClick after the HUD so that its output lies on top. State 28 is
        // not included here.
        if ((state == 11 || state == 12 || state == 13 || state == 16 || state == 27) && active) {
            handleClick(g);
        }
        // The flash timer counts down once per painted frame while menuType is 8.
        if (panel.menuType == 8 && player.flashTimer > 1) {
            player.flashTimer--;
        }
        // Odd timer values above 1 draw a two-pixel red border, so it blinks every other frame
        // outside state 1.
        if (player.flashTimer % 2 == 1 && player.flashTimer > 1 && state != 1) {
            g.setClip(0, 0, GameCanvas.screenWidth - 180 - counter * 2, GameCanvas.screenHeight);
            g.setColor(16711680);
            g.drawRect(0, baseY, GameCanvas.screenWidth - 180 - counter * 2 - 1, GameCanvas.screenHeight - 2 - baseY);
            g.drawRect(1, baseY + 1, GameCanvas.screenWidth - 180 - counter * 2 - 3, GameCanvas.screenHeight - 4 - baseY);
        }
        g.setClip(0, 0, GameCanvas.screenWidth - 180 - counter * 2, 40);
        if (baseY != 0) {
            for (int tile = 0; tile < GameCanvas.screenWidth - 180 + 80 - counter * 2; tile += 80) {
                g.drawImage(guangGaoImage, tile, 0, 0);
            }
        }
        if (baseY != 0 || state == 1) {
            if (frameStyle != 3) {
                g.setColor(0);
                // The title is drawn in black one pixel right and down, then in white, giving a
                // shadow.
                g.drawString(titleText, GameCanvas.screenWidth - 180 - counter * 2 - titleText.length() * UiHelper.charWidth, 1, 20);
                g.setColor(16777215);
                g.drawString(titleText, GameCanvas.screenWidth - 180 - counter * 2 - titleText.length() * UiHelper.charWidth - 1, 0, 20);
                UiHelper.drawNumber(g, player.posX, GameCanvas.screenWidth - 45 - 180 - counter * 2, UiHelper.lineHeight, 0);
                UiHelper.drawNumber(g, player.posY - baseY, GameCanvas.screenWidth - 20 - 180 - counter * 2, UiHelper.lineHeight, 0);
            }
            if (GameMenuPanel.flags[9] > 0) {
                g.setClip(GameCanvas.screenWidth - 180 - 160, 5, 50, UiHelper.lineHeight);
                g.setClip(GameCanvas.screenWidth - 180 - counter * 2 - titleText.length() * UiHelper.charWidth - 70, 5, 50, UiHelper.lineHeight);
                if (scoreOnes < 10) {
                    UiHelper.drawNumber(g, scoreOnes, GameCanvas.screenWidth - 180 - counter * 2 - titleText.length() * UiHelper.charWidth - 61, UiHelper.lineHeight - 12 >> 1, 1);
                } else {
                    UiHelper.drawNumber(g, scoreOnes, GameCanvas.screenWidth - 180 - counter * 2 - titleText.length() * UiHelper.charWidth - 70, UiHelper.lineHeight - 12 >> 1, 1);
                }
                g.setColor(16776960);
                g.drawChar('：', GameCanvas.screenWidth - 180 - counter * 2 - titleText.length() * UiHelper.charWidth - 52, 0, 0);
                // pageMode is padded with a leading zero to two digits. Single-digit scoreOnes is
                // shifted 9 px right.
                if (pageMode < 10) {
                    UiHelper.drawNumber(g, 0, GameCanvas.screenWidth - 180 - counter * 2 - titleText.length() * UiHelper.charWidth - 52 + 7, UiHelper.lineHeight - 12 >> 1, 1);
                    UiHelper.drawNumber(g, pageMode, GameCanvas.screenWidth - 180 - counter * 2 - titleText.length() * UiHelper.charWidth - 43 + 7, UiHelper.lineHeight - 12 >> 1, 1);
                } else {
                    UiHelper.drawNumber(g, pageMode, GameCanvas.screenWidth - 180 - counter * 2 - titleText.length() * UiHelper.charWidth - 52 + 7, UiHelper.lineHeight - 12 >> 1, 1);
                }
            }
        }
    }
}
