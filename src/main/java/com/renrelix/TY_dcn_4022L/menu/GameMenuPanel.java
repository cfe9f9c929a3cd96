package com.renrelix.TY_dcn_4022L.menu;

import app.ui.BitmapImage;
import app.ui.Graphics;

public class GameMenuPanel {
    static boolean isActive = true;
    static boolean justRegistered;
    protected int state;
    protected int menuType;
    /**
     * Index 0 is the selected tab, 1 the highlighted field box, and 2 the selected list row or
     * skill slot. drawSkillGrid reads whichever index it is given.
     */
    protected int[] cursor = new int[4];
    private int[] scrollOffset = new int[4];
    protected static boolean confirmed;
    protected static boolean showTitleImage;
    protected static BitmapImage frameImage;
    protected static int[] itemCounts;
    public static short[] prices = {499, 999, 1599, 99};
    static int[] flags = {0, 1, 0, 0, 0, 0, 0, 0, 2, 2, 0, 0, 0, 1, 0, 0, 1};
    private static int panelX;
    private static int panelY;
    private static int contentWidth;
    private static int contentHeight;
    private static int gridX;
    private static int gridY;
    private static int itemX;
    private static int itemY;
    private static boolean reverseDir;
    private static int lineHeight;
    private static int scrollTick;
    static int margin;
    private static int blinkTimer;
    public static int contentBottom;
    private static int animOffset;
    private short[] gridItemIds;
    private String[] gridLabels;
    private String[] tabLabels;
    private String[] commands;
    private String[] descriptions;
    private String[] details;
    private String[] destinations;
    private String[] footers;
    private int offset;
    private int visibleRows;
    private int[][] grid;
    private String[][] gridNames;
    private static BitmapImage borderImage = UiHelper.loadImage("/cheng1.png");
    private static BitmapImage chengBottomImage = UiHelper.loadImage("/cheng2.png");
    static boolean locked = false;
    private static BitmapImage menuBorderImage = UiHelper.loadImage("/menu1.png");
    private static BitmapImage menuTitleImage = UiHelper.loadImage("/menu71.png");
    private static BitmapImage menuCornerImage = UiHelper.loadImage("/menu2.png");
    private static BitmapImage menuFrameImage = UiHelper.loadImage("/menu4.png");
    protected static MapLoader[] buttons;
    protected static boolean actionPending;
    private static BitmapImage bagImage = UiHelper.loadImage("/menu34.png");
    private static BitmapImage confirmImage = UiHelper.loadImage("/menu35.png");
    private static BitmapImage slotFrameSmallImage = UiHelper.loadImage("/menu43.png");
    private static BitmapImage slotFrameImage = UiHelper.loadImage("/menu44.png");
    protected static String title;
    protected static boolean dirty;

    public GameMenuPanel() {
        try {
            // Rows are never shorter than 24 pixels, whatever the font reports. lineHeight is
            // static, so every new panel resets it for all instances.
            lineHeight = UiHelper.lineHeight > 24 ? UiHelper.lineHeight : 24;
        } catch (Exception ignored) {
        }
    }

    /**
     * The interior is filled 3 pixels inside the frame. Edges are tiled every 15 pixels, leaving
     * 10 at each end for the corners; for example, x 0 and width 100 put top tiles at 10, 25, 40,
     * 55, 70 and 85. Edges are 5 pixels thick. Panels under 50 pixels high use the small corner
     * image, taller ones the 16x17 one.
     */
    protected static void drawFramedPanel(int x, int y, int width, int height, Graphics g) {
        g.setColor(0);
        g.fillRect(x + 3, y + 3, width - 6, height - 6);
        int i;
        if (height < 50) {
            for (i = x + 10; i < width + x - 10; i += 15) {
                g.drawImage(menuBorderImage, i, y, 0);
                GameLogic.drawFrame(g, menuBorderImage, i, y + height - 5, 2);
            }
            for (i = y + 10; i < height + y - 10; i += 15) {
                GameLogic.drawFrame(g, menuBorderImage, x, i, 3);
                GameLogic.drawFrame(g, menuBorderImage, x + width - 5, i, 1);
            }
            g.drawImage(menuCornerImage, x + width - 10, y, 0);
            GameLogic.drawFrame(g, menuCornerImage, x, y + height - 10, 2);
            GameLogic.drawFrame(g, menuCornerImage, x, y, 3);
            GameLogic.drawFrame(g, menuCornerImage, x + width - 10, y + height - 10, 1);
        } else {
            for (i = x + 10; i < width + x - 10; i += 15) {
                g.drawImage(menuBorderImage, i, y, 0);
                GameLogic.drawFrame(g, menuBorderImage, i, y + height - 5, 2);
            }
            for (i = y + 10; i < height + y - 10; i += 15) {
                GameLogic.drawFrame(g, menuBorderImage, x, i, 3);
                GameLogic.drawFrame(g, menuBorderImage, x + width - 5, i, 1);
            }
            GameLogic.drawFrame(g, menuFrameImage, x + width - 16, y, 3);
            GameLogic.drawFrame(g, menuFrameImage, x, y, 2);
            g.drawImage(menuFrameImage, x + width - 16, y + height - 17, 0);
            GameLogic.drawFrame(g, menuFrameImage, x, y + height - 17, 4);
        }
    }

    protected static void drawToggle(int x, int y, boolean selected, Graphics g) {
        GameLogic.drawIcon(g, x, y, 0);
        if (selected) {
            GameLogic.drawIcon(g, x + 6, y + 22, 17);
        } else {
            GameLogic.drawIcon(g, x + 6, y + 22, 21);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    private void drawListPanel(Graphics g, int width, int height) {
        int itemCount;
        int bottomY;
        int visibleEnd;
        int currentY = itemY + 2;
        int imageHeight = 0;
        if (showTitleImage && frameImage != null) {
            imageHeight = frameImage.getHeight();
            bottomY = currentY + imageHeight;
            // Shift binds looser than minus, so this is (width - w)/2 and (37 - h)/2. The image is
            // centred across the row and inside a 37-pixel band. For example, width 200 and image
            // width 120 give an offset of 40.
            g.drawImage(frameImage, itemX + (width - frameImage.getWidth() >> 1), itemY + (37 - imageHeight >> 1), 0);
            int dividerY = bottomY + 3;
            g.setColor(13211748);
            g.drawLine(itemX, dividerY, itemX + width, dividerY);
            currentY = dividerY + 3;
        }
        if (menuType == 2 && tabLabels.length > 1) {
            // In menu type 2, each tab label beyond the first pushes the content down one row.
            int extraHeight = lineHeight * (tabLabels.length - 1);
            currentY += extraHeight;
        }
        g.setClip(itemX - 15, itemY, width + 30, height);
        int i;
        // Types 15 and 24 skip the command list even when commands exist, and fall through to
        // details.
        if (commands != null && menuType != 15 && menuType != 24) {
            visibleEnd = visibleRows + scrollOffset[2];
            if (menuType != 2 && menuType != 14) {
                drawScrollList(g, itemX, currentY, width, height - imageHeight);
                // Lists drawn by drawScrollList report no count, so no scroll arrows are drawn for
                // them.
                itemCount = 0;
            } else {
                itemCount = commands.length;
                g.setColor(16777215);
                i = scrollOffset[2];
                while (i < visibleEnd && i < itemCount) {
                    UiHelper.drawRichText(g, 16777215, commands[i], itemX, currentY);
                    ++i;
                    currentY += lineHeight;
                }
            }
        } else if (details != null) {
            itemCount = details.length;
            visibleEnd = visibleRows + scrollOffset[2];
            i = scrollOffset[2];
            while (i < visibleEnd && i < itemCount) {
                // A null entry ends the list. The method returns here, before the scroll arrows
                // and the closing setClip.
                if (details[i] == null) {
                    return;
                }
                int hintWidth;
                int hintShift;
                if (cursor[2] == i) {
                    if (menuType == 8) {
                        String[] hintLines = UiHelper.wrapText(details[i], GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - 40);
                        // The wrapped block draws downward only when at least three lines remain
                        // below the row. currentY then advances past the extra lines so later rows
                        // follow the block.
                        if (currentY < GameCanvas.screenHeight - lineHeight * 3) {
                            drawHighlightRect(g, itemX - 15, currentY, width + 30, lineHeight * hintLines.length);
                            g.setColor(13760255);
                            for (hintShift = 0; hintShift < hintLines.length; ++hintShift) {
                                UiHelper.drawRichText(g, 13760255, hintLines[hintShift], itemX, lineHeight * hintShift + currentY);
                            }
                            currentY += lineHeight * (hintLines.length - 1);
                        } else {
                            // not enough room below: draw the wrapped text upwards from the current row
                            g.setClip(itemX - 15, currentY - lineHeight * (hintLines.length - 1), width + 30, lineHeight * hintLines.length);
                            drawHighlightRect(g, itemX - 15, currentY - lineHeight * (hintLines.length - 1), width + 30, lineHeight * hintLines.length);
                            g.setColor(13760255);
                            for (hintShift = 0; hintShift < hintLines.length; ++hintShift) {
                                UiHelper.drawRichText(g, 13760255, hintLines[hintShift], itemX, currentY + lineHeight * (hintShift - hintLines.length + 1));
                            }
                            // The clip is restored from the current row down, not from itemY.
                            g.setClip(itemX - 15, currentY, width + 30, height);
                        }
                    } else {
                        hintWidth = UiHelper.font.stringWidth(details[i]);
                        hintShift = 0;
                        // text wider than the row scrolls sideways
                        if (hintWidth > width) {
                            // The marquee shift is scrollTick times a step of 2*helpPageA+1
                            // pixels. Once the shift passes the text width, scrollTick goes
                            // negative so the text re-enters from the right. For example, a step
                            // of 3 and a width of 150 give scrollTick -50, and the next frame
                            // draws at itemX+147. scrollTick is static and also drives
                            // drawScrollList's slide.
                            hintShift = ++scrollTick * ((GameLogic.helpPageA << 1) + 1);
                            if (hintWidth < hintShift) {
                                scrollTick = -(width / ((GameLogic.helpPageA << 1) + 1));
                            }
                        }
                        drawHighlightBar(g, itemX - 15, currentY, width + 30);
                        g.setColor(13760255);
                        UiHelper.drawRichText(g, 13760255, details[i], itemX - hintShift, currentY);
                    }
                } else {
                    g.setColor(16777215);
                    UiHelper.drawRichText(g, 16777215, details[i], itemX, currentY);
                }
                ++i;
                currentY += lineHeight;
            }
        } else {
            itemCount = 0;
        }
        // Arrows appear only when rows overflow: the down arrow while rows remain below the
        // window, the up arrow once scrolled past the top.
        if (itemCount > visibleRows) {
            if (scrollOffset[2] + visibleRows < itemCount) {
                UiHelper.drawIcon(g, 2, itemX + width - 8, itemY + height - 10);
            }
            if (scrollOffset[2] > 0) {
                UiHelper.drawIcon(g, 3, itemX + width - 8, itemY);
            }
        }
        g.setClip(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);
    }

    private static void drawHighlightBar(Graphics g, int x, int y, int width) {
        g.setColor(208452);
        // The bar is inset 1 pixel top and bottom so bars on adjacent rows never touch.
        g.fillRect(x, y + 1, width, lineHeight - 2);
    }

    private static void drawHighlightRect(Graphics g, int x, int y, int width, int height) {
        g.setColor(208452);
        g.fillRect(x, y + 1, width, height);
    }

    /**
     * Draws rows of 8 slots at a 34-pixel pitch, filled row-major from itemCounts or gridItemIds.
     * Slots past the end of the source stay empty frames. The cursor frame shows only when this
     * grid is the active state.
     */
    private void drawSkillGrid(Graphics g, int startX, int startY, int rows, int initialCursorId, boolean fromInventory) {
        int total = 0;
        if (fromInventory) {
            if (itemCounts != null) {
                total = itemCounts.length;
            }
        } else if (gridItemIds != null) {
            total = gridItemIds.length;
        }
        int idx = 0;
        int skillId = 0;
        for (int r = 0; r < rows; ++r) {
            int x = startX + 2;
            for (int c = 0; c < 8; ++c) {
                drawSlotFrame(g, x, startY, 3, 0);
                if (total > 0 && idx < total) {
                    skillId = fromInventory ? itemCounts[idx] : gridItemIds[idx];
                    if (skillId != 0) {
                        // low 7 bits: tile id, next 7 bits: count
                        UiHelper.drawTileAt(g, x + 4, startY + 4, skillId & 127);
                        int auxValue = skillId >> 7 & 127;
                        if (auxValue > 0) {
                            UiHelper.drawNumber(g, auxValue, x + 4, startY + 4, 1);
                        }
                    }
                }
                if (cursor[initialCursorId] == idx && state == initialCursorId) {
                    // Only for menu types 5 and 17: while unlocked and on a slot with tile 17-30,
                    // 34, 59 or 82, blinkTimer holds the slot index. Any other tile there, or
                    // locked, sets it to -1. Other menu types leave it unchanged.
                    if (idx != blinkTimer && !locked && (menuType == 5 || menuType == 17) && ((skillId & 127) > 16 && (skillId & 127) < 31 || (skillId & 127) == 59 || (skillId & 127) == 34 || (skillId & 127) == 82)) {
                        blinkTimer = idx;
                    } else if ((menuType == 5 || menuType == 17) && ((skillId & 127) < 17 || (skillId & 127) > 30) && (skillId & 127) != 59 && (skillId & 127) != 34 && (skillId & 127) != 82 || locked) {
                        blinkTimer = -1;
                    }
                    drawSlotFrame(g, x + 2, startY + 2, 3, 1);
                }
                x += 34;
                ++idx;
            }
            startY += 34;
        }
    }

    /**
     * Keeps a reference to the given array, not a copy. The array needs at least 4 entries. A
     * positive fourth entry sets reverseDir, and nothing here clears it.
     */
    protected static void setSkillIds(int[] skillIds, boolean refresh) {
        itemCounts = null;
        itemCounts = skillIds;
        if (skillIds[3] > 0) {
            reverseDir = true;
        }
    }

    /**
     * The three buttons sit at itemX, +65 and +131, with labels centred 23 pixels right of each.
     * tabLabels needs at least three entries.
     */
    private void drawTabScreen(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int baseY = GameCanvas.screenHeight - 220;
        if (justRegistered) {
            drawFramedPanel((GameCanvas.screenWidth >> 1) - (UiHelper.slot << 2) - 10, 40, (UiHelper.slot << 3) + UiHelper.slot + 20, UiHelper.lineHeight + 10, g);
            g.setColor(16776960);
            g.drawString("\u606d\u559c\u4f60\u6210\u529f\u6ce8\u518c\u5e10\u53f7", GameCanvas.screenWidth >> 1, 45, 17);
        }
        UiHelper.drawPanel(0, baseY + 121, GameCanvas.screenWidth, 83, g);
        g.setColor(16776960);
        int buttonY = baseY + 180;
        int centerX1 = itemX;
        int centerX2 = itemX + 65;
        int centerX3 = itemX + 131;
        UiHelper.drawIcon(g, 19, centerX1, buttonY);
        UiHelper.drawIcon(g, 19, centerX2, buttonY);
        UiHelper.drawIcon(g, 19, centerX3, buttonY);
        int textLeft1 = centerX1 + 23;
        int textLeft2 = centerX2 + 23;
        int textLeft3 = centerX3 + 23;
        int i;
        if (buttons != null) {
            for (i = 0; i < buttons.length; ++i) {
                if (buttons[i] != null) {
                    // A finished animation falls back to group 1. The selected button takes group
                    // 3 while pendingAction is 6 and keeps animating; the others show group 4.
                    if (buttons[i].isLastFrame()) {
                        buttons[i].setGroup(1);
                    }
                    if (cursor[0] == i) {
                        if (GameCanvas.pendingAction == 6) {
                            buttons[i].setGroup(3);
                        }
                        buttons[i].nextFrame();
                    } else {
                        buttons[i].setGroup(4);
                    }
                    if (i == 0) {
                        buttons[i].draw(g, textLeft1, baseY + 194, true);
                    } else if (i == 1) {
                        buttons[i].draw(g, textLeft2, baseY + 194, true);
                    } else {
                        buttons[i].draw(g, textLeft3, baseY + 194, true);
                    }
                }
            }
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(11190784);
        // Every label is drawn in the dim colour first, then the selected one is drawn again on
        // top in yellow. i holds the first label's x here.
        i = textLeft1 - (UiHelper.font.stringWidth(tabLabels[0]) >> 1);
        int textWidth2 = textLeft2 - (UiHelper.font.stringWidth(tabLabels[1]) >> 1);
        int textWidth3 = textLeft3 - (UiHelper.font.stringWidth(tabLabels[2]) >> 1);
        g.drawString(tabLabels[0], i, baseY + 131, 0);
        g.drawString(tabLabels[1], textWidth2, baseY + 131, 0);
        g.drawString(tabLabels[2], textWidth3, baseY + 131, 0);
        g.setColor(16776960);
        if (cursor[0] == 0) {
            g.drawString(tabLabels[0], i, baseY + 131, 0);
        } else if (cursor[0] == 1) {
            g.drawString(tabLabels[1], textWidth2, baseY + 131, 0);
        } else {
            g.drawString(tabLabels[2], textWidth3, baseY + 131, 0);
        }
        if (state == 1) {
            this.drawNameGrid(g);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        drawToggle(0, GameCanvas.screenHeight - 60, true, g);
        drawToggle(GameCanvas.screenWidth - 60, GameCanvas.screenHeight - 60, false, g);
        try {
            // Each draw blocks the calling thread about 30 ms. An interrupt is swallowed, which
            // clears the thread's interrupt flag.
            Thread.sleep(30L);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Size 0 draws the 32-pixel frame, any other size the 28-pixel one. The clip is always
     * restored to the full screen.
     */
    private static void drawSlotFrame(Graphics g, int x, int y, int padding, int size) {
        if (size == 0) {
            g.setClip(x, y, 32, 32);
            g.drawImage(slotFrameImage, x, y, 0);
        } else {
            g.setClip(x, y, 28, 28);
            g.drawImage(slotFrameSmallImage, x, y, 0);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    private void drawTabButtons(Graphics g) {
        int tabX = panelX;
        int tabWidth;
        if (this.menuType != 5 && this.menuType != 24 && this.menuType != 8) {
            if (this.menuType == 15) {
                // The content width is split into 2, 3, 4 or 6 tabs by menu type. For example,
                // screenWidth 640 and counter 0 give 420, so tabs are 70 wide for six and 105 for
                // four. All labels are laid out at this width whatever their number.
                tabWidth = (GameCanvas.screenWidth - 40 - 180 - GameLogic.counter * 2) / 2;
            } else if (this.menuType == 13 || this.menuType == 17) {
                tabWidth = (GameCanvas.screenWidth - 40 - 180 - GameLogic.counter * 2) / 3;
            } else {
                tabWidth = (GameCanvas.screenWidth - 40 - 180 - GameLogic.counter * 2) / 6;
            }
        } else {
            tabWidth = (GameCanvas.screenWidth - 40 - 180 - GameLogic.counter * 2) / 4;
        }

        int labelOffset = 0 + (tabWidth >> 1) + 5;
        int count = tabLabels.length;

        // Inactive tabs are drawn first so the active tab, drawn last, overlaps its neighbours.
        for (int i = 0; i < count; ++i) {
            if (i != cursor[0]) {
                UiHelper.drawTab(g, tabWidth, tabX, panelY, true);
                g.setColor(8545579);
                g.drawString(tabLabels[i], labelOffset + tabX, panelY + 1, 17);
            }
            tabX += tabWidth;
        }
        int activeTabId;
        // In menu type 5, tab index 4 is drawn on tab 3's position and label.
        if (this.menuType == 5 && cursor[0] == 4) {
            activeTabId = panelX + (cursor[0] - 1) * tabWidth;
            UiHelper.drawTab(g, tabWidth, activeTabId, panelY, false);
            g.setColor(16776960);
            g.drawString(tabLabels[cursor[0] - 1], labelOffset + activeTabId, panelY + 1, 17);
        } else {
            activeTabId = panelX + cursor[0] * tabWidth;
            UiHelper.drawTab(g, tabWidth, activeTabId, panelY, false);
            g.setColor(16776960);
            g.drawString(tabLabels[cursor[0]], labelOffset + activeTabId, panelY + 1, 17);
        }
    }

    private void drawScrollList(Graphics g, int x, int y, int width, int height) {
        if (commands != null) {
            x += 3;
            int itemCount = commands.length;
            g.setClip(x, y, width, height);
            int displayRows = visibleRows;
            // These types fit as many rows as the given height allows instead of visibleRows.
            if (menuType == 5 || menuType == 6 || menuType == 7 || menuType == 9 || menuType == 11 || menuType == 12 || menuType == 13 || menuType == 15 || menuType == 24) {
                displayRows = height / lineHeight;
            }
            int scrollOffsetPx = 0;
            // an overflowing list slides up by one line every 32 frames and wraps to the top
            if (itemCount > displayRows) {
                // scrollTick cycles 0..31. Ticks 21-30 lift the list 3 to 12 pixels. At 31 the
                // first row advances by one, or wraps to 0 at the end, and the lift resets, so the
                // list jumps a row rather than sliding the full lineHeight (at least 24).
                scrollTick = 31 & ++scrollTick;
                if (scrollTick > 20) {
                    scrollOffsetPx = scrollTick - 18;
                }
                if (scrollTick == 31) {
                    if (offset + displayRows < itemCount) {
                        ++offset;
                    } else {
                        offset = 0;
                    }
                    scrollTick = 0;
                    scrollOffsetPx = 0;
                }
                y -= scrollOffsetPx;
            } else {
                offset = 0;
            }
            g.setColor(16777215);
            int endIdx = displayRows + offset;
            // This draws displayRows+1 rows, so the row entering from below shows while the list
            // is lifted; the clip set above hides whatever overflows.
            for (int i = offset; i < endIdx + 1 && i < itemCount; ++i) {
                UiHelper.drawRichText(g, 16777215, commands[i], x, y);
                y += lineHeight;
            }
        }
    }

    private void drawNameGrid(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);
        if (gridLabels != null) {
            int len = gridLabels.length;
            // animOffset grows by 3 per frame up to 30 and is not reset here. The three-column
            // grid spreads apart over ten frames while shifting up-left by the same amount. At 30,
            // cell 4 lands at gridX+72, gridY+32.
            if (animOffset < 30) {
                animOffset += 3;
            }
            int colStart = 0;
            int rowStart = 0;
            for (int i = 0; i < len; ++i) {
                if (i % 3 == 0 && i != 0) {
                    colStart = 0;
                    rowStart += 32 + animOffset;
                }
                g.setClip(gridX + colStart - animOffset, gridY + rowStart - animOffset, 72, 32);
                g.drawImage(menuTitleImage, gridX + colStart - animOffset, gridY + rowStart - animOffset, 0);
                // The label is centred inside its 72x32 cell.
                UiHelper.drawShadowedText(g, 16777215, 0, gridLabels[i], gridX + colStart - animOffset + (72 - UiHelper.font.stringWidth(gridLabels[i]) >> 1), gridY + rowStart - animOffset + (32 - UiHelper.lineHeight >> 1));
                colStart += 72 + animOffset;
            }
        }
    }

    private void drawFieldBox(Graphics g, int x, int y, int width, int index) {
        g.setColor(4539717);
        int boxWidth = width + 2;
        g.fillRect(x, y, boxWidth, UiHelper.lineHeight);
        // Only the field matching cursor[1] gets the bright border.
        if (cursor[1] == index) {
            g.setColor(16777215);
        } else {
            g.setColor(7367017);
        }
        g.drawRect(x, y, boxWidth, UiHelper.lineHeight);
    }

    private void drawInventoryScreen(Graphics g) {
        int dividerY;
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);
        drawFramedPanel(-10, GameLogic.baseY, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
        drawFramedPanel((UiHelper.slot << 1) + 30, GameLogic.baseY, GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - ((UiHelper.slot << 1) + 30 << 1), UiHelper.lineHeight + 5, g);
        drawFramedPanel(GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - ((UiHelper.slot << 1) + 30), GameLogic.baseY, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
        g.setColor(16776960);
        g.drawString("\u80cc\u5305", 4, GameLogic.baseY + 2, 0);
        g.drawString("\u6211\u7684\u6280\u80fd", GameCanvas.screenWidth - 180 - GameLogic.counter * 2 >> 1, GameLogic.baseY + 2, 17);
        g.drawString("\u4e16\u754c", GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - ((UiHelper.slot << 1) + 11), GameLogic.baseY + 2, 0);
        drawFramedPanel(0, panelY + UiHelper.lineHeight + 4, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, 156, g);
        g.setColor(14856524);
        // Races pair as 0/3, 1/4 and 2/5. Any other value gets the fallback label.
        if (GameLogic.race == 0 || GameLogic.race == 3) {
            g.drawString("\u6218\u58eb--", panelX + 24, panelY + UiHelper.lineHeight + 7, 0);
        } else if (GameLogic.race == 1 || GameLogic.race == 4) {
            g.drawString("\u4fa0\u5ba2--", panelX + 24, panelY + UiHelper.lineHeight + 7, 0);
        } else if (GameLogic.race != 2 && GameLogic.race != 5) {
            g.drawString("\u65e0\u804c\u4e1a-", panelX + 24, panelY + UiHelper.lineHeight + 7, 0);
        } else {
            g.drawString("\u8c0b\u58eb--", panelX + 24, panelY + UiHelper.lineHeight + 7, 0);
        }
        g.drawString(GameLogic.player.imageName, panelX + 30 + UiHelper.slot + UiHelper.slot + UiHelper.slot, panelY + UiHelper.lineHeight + 10, 0);
        this.drawTabButtons(g);

        int col;
        // All 28 skills are scanned. Each one's id picks its tab and slot, and the cursor is
        // matched against the id, not against i.
        for (int i = 0; i < 28; ++i) {
            int id = GameLogic.getSkillId(i);
            int typeId = GameLogic.getSkillType(i);
            if (cursor[0] == 0) {
                if (id < 17) {
                    // Tab 0 rows: ids 0-6 from column 0, ids 7-11 from column 2 (id-5), and ids
                    // 12-16 from column 2 (id-10), at a 40-pixel pitch. For example, id 7 sits at
                    // panelX+82.
                    if (id < 7) {
                        col = panelX + 2;
                        dividerY = panelY + (UiHelper.lineHeight << 1) + 10;
                        col += id * 40;
                    } else if (id < 12) {
                        col = panelX + 2;
                        dividerY = panelY + (UiHelper.lineHeight << 1) + 50;
                        col += (id - 5) * 40;
                    } else {
                        col = panelX + 2;
                        dividerY = panelY + (UiHelper.lineHeight << 1) + 90;
                        col += (id - 10) * 40;
                    }
                    drawSlotFrame(g, col, dividerY, 3, 0);
                    UiHelper.drawTileAt(g, col + 4, dividerY + 4, typeId);
                    if (!GameLogic.isSkillUnlocked(i)) {
                        // Skills not yet unlocked show the timer icon instead of their learned
                        // number.
                        g.drawImage(GameLogic.timerIcon, col + 4, dividerY + 4, 0);
                        // Connectors fill the 8-pixel gap between 32-pixel slots. Ids 6, 11 and 16
                        // end their rows and get no right connector. Ids 2 and 7 also get a
                        // downward one.
                        if (id != 6 && id != 11 && id != 16) {
                            g.setClip(col + 32, dividerY + 11, 8, 10);
                            GameLogic.drawFrame(g, GameLogic.expImage, col + 30, dividerY + 10, 1);
                        }
                        if (id == 2 || id == 7) {
                            g.setClip(col + 11, dividerY + 32, 10, 8);
                            GameLogic.drawFrame(g, GameLogic.expImage, col + 10, dividerY + 30, 2);
                        }
                    } else {
                        UiHelper.drawNumber(g, GameLogic.learnedFlags[i], col + 4, dividerY + 4, 1);
                        if (id != 6 && id != 11 && id != 16) {
                            g.setClip(col + 32, dividerY + 11, 8, 10);
                            GameLogic.drawFrame(g, GameLogic.expImage, col + 30, dividerY + 10, 1);
                        }
                        if (id == 2 || id == 7) {
                            g.setClip(col + 11, dividerY + 32, 10, 8);
                            GameLogic.drawFrame(g, GameLogic.expImage, col + 10, dividerY + 30, 2);
                        }
                    }
                    if (cursor[2] == id && state == 2) {
                        drawSlotFrame(g, col + 2, dividerY + 2, 3, 1);
                    }
                }
            } else if (cursor[0] == 1) {
                if (id > 16 && id < 22) {
                    col = panelX + 2;
                    dividerY = panelY + (UiHelper.lineHeight << 1) + 10;
                    // Tabs 1 and 2 use a single row at a 35-pixel pitch: ids 17-21 and ids 22 and
                    // up.
                    col += (id - 17) * 35;
                    drawSlotFrame(g, col, dividerY, 3, 0);
                    UiHelper.drawTileAt(g, col + 4, dividerY + 4, typeId);
                    UiHelper.drawNumber(g, GameLogic.learnedFlags[i], col + 4, dividerY + 4, 1);
                    if (cursor[2] == id && state == 2) {
                        drawSlotFrame(g, col + 2, dividerY + 2, 3, 1);
                    }
                }
            } else if (cursor[0] == 2 && id > 21) {
                col = panelX + 2;
                dividerY = panelY + (UiHelper.lineHeight << 1) + 10;
                col += (id - 22) * 35;
                drawSlotFrame(g, col, dividerY, 3, 0);
                UiHelper.drawTileAt(g, col + 4, dividerY + 4, typeId);
                UiHelper.drawNumber(g, GameLogic.learnedFlags[i], col + 4, dividerY + 4, 1);
                if (cursor[2] == id && state == 2) {
                    drawSlotFrame(g, col + 2, dividerY + 2, 3, 1);
                }
            }
        }

        g.setClip(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);
        g.setColor(15198435);
        g.drawString("\u5269\u4f59\u6280\u80fd\u70b9:", panelX + 6, panelY + UiHelper.lineHeight + 162, 0);
        UiHelper.drawNumber(g, GameLogic.skillPoints, panelX + 110, panelY + UiHelper.lineHeight + 162 + (UiHelper.lineHeight - 12 >> 1), 1);
        drawFramedPanel(0, panelY + (UiHelper.lineHeight << 1) + 166, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight - (panelY + (UiHelper.lineHeight << 1) + 168), g);
        dividerY = panelY + (UiHelper.lineHeight << 1) + 175;
        col = GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - 30;
        int listHeight = GameCanvas.screenHeight - (panelY + (UiHelper.lineHeight << 1) + 185);
        this.drawScrollList(g, 15, dividerY, col, listHeight);
        if (state == 1) {
            this.drawNameGrid(g);
        }

    }

}
