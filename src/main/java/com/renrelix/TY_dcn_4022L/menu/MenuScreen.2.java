package com.renrelix.TY_dcn_4022L.menu;

import app.ui.BitmapImage;
import app.ui.Graphics;

public class GameMenuPanel {
    /**
     * The layout fields are static, so every GameMenuPanel instance shares and overwrites them.
     */
    private static int panelX;
    private static int panelY;
    private static int contentWidth;
    private static int contentHeight;
    private static int itemX;
    private static int itemY;
    private static int lineHeight;
    private static int scrollIndex;
    public  static int contentBottom;
    static         int paddingTop;
    protected static int[] itemStats;
    protected static BitmapImage image;
    private static int skillPreview;
    public  static short[] TOOL_PRICES          = { 499, 999, 1599, 99 };
    static         int[] actionFlags            = { 0,1,0,0,0,0,0,0,2,2,0,0,0,1,0,0,1 };
    static         boolean isActive             = true;
    private static BitmapImage DETAIL_PANEL_IMAGE = UiHelper.loadImage("/cheng1.png");
    private static BitmapImage SLOT_FRAME_IMAGE   = UiHelper.loadImage("/cheng2.png");

    private String[] titles;
    private String[] descriptions;
    private String[] commands;
    private String[] gridLabels;
    private String[] details;
    private String[] destinations;
    private int      visibleRows;
    protected int    menuType;
    protected int    state;
    private   int[][]   grid;
    private   String[][] gridNames;
    /**
     * Both arrays hold 4 slots. The draw methods here use slot 2.
     */
    protected int[]  cursor       = new int[4];
    private   int[]  scrollOffset = new int[4];

    private void drawItemDetail(Graphics g) {
        g.setColor(0);
        // The left pane is the screen width minus a 180-pixel right column minus GameLogic.counter * 2.
        // Every method repeats this expression, so a change must be made everywhere. Example: 640
        // - 180 - 2 * 10 = 440.
        g.setClip(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);
        g.fillRect(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);

        // Subtraction binds tighter than >>, so the whole difference is halved. This centres a
        // 140-wide panel: (440 - 140) >> 1 = 150.
        drawFramedPanel(GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - 140 >> 1, panelY, 140, UiHelper.lineHeight + 5, g);
        drawFramedPanel(0, itemY - 15, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight - itemY + 15, g);

        g.setColor(0xffffff);
        UiHelper.drawShadowedText(g, 0xffffff, titles[1], panelX, panelY + 2);

        // Both values are halved the same way. textY centres a text line in a 32-pixel row, and
        // cursorY centres an 8-pixel-high run within a line. With lineHeight 20 both are 6.
        int textY    = 32 - UiHelper.lineHeight >> 1;
        int cursorY  = UiHelper.lineHeight - 8 >> 1;

        g.drawString(titles[2], itemX + 3, itemY + textY, 0);
        g.drawString(titles[3], itemX + 98, itemY + textY, 0);

        g.setColor(0x0d1d1c);
        g.drawLine(25, itemY + textY + UiHelper.lineHeight + 4,
                   GameCanvas.screenWidth - 25 - 180 - GameLogic.counter * 2,
                   itemY + textY + UiHelper.lineHeight + 4);

        g.setColor(0xffffff);
        int iconOffset = UiHelper.font.stringWidth(titles[2]);

        UiHelper.drawNumber(g, itemStats[0], itemX + 104 + iconOffset, itemY + textY + cursorY, 0);

        // The name box is sized as character count times UiHelper.slot. It is clamped when it would
        // run past the titles[3] column at itemX + 98. Example: iconOffset 30, slot 12, 6
        // characters gives 72; 30 + 5 + 72 = 107 > 98, so the width becomes 88 - 30 = 58.
        int panelWidth = UiHelper.slot * details[cursor[2]].length();
        boolean overflow = iconOffset + 5 + panelWidth > 98;
        if (overflow) {
            panelWidth = 88 - iconOffset;
        }

        drawTabButton(g, itemX + 5 + iconOffset, itemY + textY, panelWidth, 0);
        g.setColor(0xffffff);

        if (overflow) {
            // Long names scroll inside the clipped box
            g.setClip(itemX + 5 + iconOffset, itemY + textY, panelWidth, 20);
            // Inside the clip the text moves left by tick & 0x3f, which is 0 to 63 pixels, then
            // snaps back every 64 ticks.
            g.drawString(details[cursor[2]],
                         itemX + 16 + iconOffset - (GameLogic.tick & 0x3f),
                         itemY + textY, 0);
        } else {
            g.drawString(details[cursor[2]], itemX + 6 + iconOffset, itemY + textY, 0);
        }

        g.setColor(0xffffff);
        g.setClip(GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - 176 >> 1, panelY - 8, contentWidth, contentHeight + 8);

        int rowY;
        // Type 0x10 shows a level row plus two extra stat rows. Every other type gets a single
        // horizontally scrolling attribute row instead.
        if (menuType == 0x10) {
            rowY = textY + 32;
            g.drawString(titles[4], itemX + 3, itemY + rowY, 0);

            // A zero level prints the 无 text in place of a number, level suffix and command.
            if (itemStats[0] != 0) {
                UiHelper.drawNumber(g, itemStats[0], itemX + 3 + iconOffset, itemY + rowY + cursorY, 0);
                g.drawString("\u7ea7", itemX + 10 + iconOffset, itemY + rowY, 0); // 级
                g.drawString(commands[cursor[2]], itemX + iconOffset + 10 + UiHelper.slot, itemY + rowY, 0);
            } else {
                g.drawString("\u65e0", itemX + 3 + iconOffset, itemY + rowY, 0); // 无
            }
        } else {
            // Scrolling attribute row
            int textWidth = UiHelper.font.stringWidth(commands[cursor[2]]);
            // scrollIndex is static, so the scroll position carries over between frames and
            // between instances. It advances 2 pixels per frame only while the label plus value
            // are wider than 138 pixels.
            if (UiHelper.font.stringWidth(titles[4]) + textWidth > 138) {
                scrollIndex += 2;
            }
            // When the value's right end has moved past itemX, the offset jumps to -138. The row
            // then slides back in from the right.
            if (textWidth + (itemX + iconOffset + 3 - scrollIndex) <= itemX) {
                scrollIndex = -138;
            }
            rowY = textY + 32;
            g.drawString(titles[4],    itemX + 3 - scrollIndex, itemY + rowY, 0);
            g.drawString(commands[cursor[2]],
                         itemX + iconOffset + 3 - scrollIndex, itemY + rowY, 0);
        }

        g.setColor(0x0d1d1c);
        g.drawLine(25, itemY + rowY + UiHelper.lineHeight + 4,
                   GameCanvas.screenWidth - 25 - 180 - GameLogic.counter * 2,
                   itemY + rowY + UiHelper.lineHeight + 4);

        g.setColor(0xffffff);

        if (menuType == 0x10) {
            rowY += 32;
            g.drawString(titles[5] + ":+" + itemStats[1], itemX + 3, itemY + rowY, 0);
            g.setColor(0x0d1d1c);
            g.drawLine(25, itemY + rowY + UiHelper.lineHeight + 4,
                       GameCanvas.screenWidth - 25 - 180 - GameLogic.counter * 2,
                       itemY + rowY + UiHelper.lineHeight + 4);

            g.setColor(0xffffff);
            rowY += 32;
            g.drawString(titles[7] + ":+" + itemStats[2] + "~" + itemStats[10], itemX + 3, itemY + rowY, 0);
            g.setColor(0x0d1d1c);
            g.drawLine(25, itemY + rowY + UiHelper.lineHeight + 4,
                       GameCanvas.screenWidth - 25 - 180 - GameLogic.counter * 2,
                       itemY + rowY + UiHelper.lineHeight + 4);
        }

        g.setClip(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);
        g.setColor(0xffffff);

        // rowY keeps accumulating. Here it is textY + 128 for type 0x10, otherwise textY + 64.
        rowY += 32;
        g.drawString(titles[8] + ":+" + itemStats[7], itemX + 3, itemY + rowY, 0);
        // Character counts are multiplied by UiHelper.slot. The extra slot covers the ':+' separator.
        UiHelper.drawTileAt(g,
                         itemX + 10 + (titles[8].length() + String.valueOf(itemStats[7]).length() + 1) * UiHelper.slot,
                         itemY + rowY + 2, 0x1f);

        g.setColor(0x0d1d1c);
        g.drawLine(25, itemY + rowY + UiHelper.lineHeight + 4,
                   GameCanvas.screenWidth - 25 - 180 - GameLogic.counter * 2,
                   itemY + rowY + UiHelper.lineHeight + 4);

        int barX = itemX + 10 + iconOffset + UiHelper.slot + UiHelper.slot;
        int innerY = rowY + 32;
        g.setClip(itemX, itemY + innerY, contentWidth, 20);

        // When itemStats[5] equals itemStats[4], a static line ending in 0 is drawn. Otherwise the
        // strip animates.
        if (itemStats[5] == itemStats[4]) {
            UiHelper.drawTileAt(g, barX, itemY + innerY, 0x21);
            barX += 14;
            g.drawChar('\u6216', barX, itemY + innerY, 0); // 或
            int defTileX = UiHelper.slot + barX;
            UiHelper.drawTileAt(g, defTileX, itemY + innerY, 0x20);
            UiHelper.drawNumber(g, 0, defTileX + 14, itemY + innerY + cursorY, 0);
        } else {
            int clipRight = 120 - UiHelper.slot - UiHelper.slot - itemX;
            g.setClip(itemX + 10 + iconOffset + UiHelper.slot + UiHelper.slot, itemY + innerY, clipRight, 20);

            // The strip moves 2 pixels per tick and wraps every 64 ticks. With tick & 0x3f at 0 it
            // sits at barX + 40, and at 63 it sits at barX - 86.
            int animOffX = barX - (((GameLogic.tick & 0x3f) << 1) - 40);
            UiHelper.drawTileAt(g, animOffX, itemY + innerY, 0x21);

            int textOffX = animOffX + 14;
            UiHelper.drawNumber(g, itemStats[6] >> 1, textOffX, itemY + innerY + cursorY, 0);

            // Digits from drawNumber are advanced 6 pixels each, so a 3-digit value moves the 或
            // mark 18 pixels.
            int orX = textOffX + String.valueOf(itemStats[6] >> 1).length() * 6;
            g.drawChar('\u6216', orX, itemY + innerY, 0); // 或

            int defTileX = orX + UiHelper.slot;
            UiHelper.drawTileAt(g, defTileX, itemY + innerY, 0x20);

            // buttonX below uses the same expression. The second number is drawn only if it starts
            // left of the button, so it never overdraws it.
            if (defTileX + 14 < itemX + 140 + 31 - UiHelper.slot - UiHelper.slot) {
                UiHelper.drawNumber(g, itemStats[6], defTileX + 14, itemY + innerY + cursorY, 0);
            }
        }

        g.setClip(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);

        // This runs after the sliding content on purpose. The black box covers the label area, so
        // the animated tiles look like they slide out from behind it.
        g.setColor(0);
        g.fillRect(itemX, itemY + innerY, iconOffset + 18 + UiHelper.slot, 20);

        if (menuType == 0x10) {
            g.setColor(0xffffff);
        } else {
            // Non-0x10 types draw this row greyed out.
            g.setColor(0x706969);
        }

        g.drawString(titles[6], itemX + 3, itemY + innerY, 0);
        UiHelper.drawNumber(g, itemStats[4], itemX + 4 + iconOffset, itemY + innerY + cursorY, 0);

        drawTabButton(g, itemX + 12 + iconOffset, itemY + innerY, 10, 4);
        g.drawChar('\u2191', itemX + 12 + iconOffset + UiHelper.slot,
                   itemY + innerY + cursorY - 7, 0);
        UiHelper.drawNumber(g, itemStats[5], itemX + 14 + iconOffset,
                         itemY + innerY + cursorY, 0);

        int buttonX = itemX + 140 + 31 - UiHelper.slot - UiHelper.slot;
        drawTabButton(g, buttonX, itemY + innerY, UiHelper.slot << 1, 5);
        g.setColor(0xffffff);
        g.drawString(gridLabels[5], buttonX + 1, itemY + innerY, 0);
    }

    private void drawListWithWarning(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int totalItems = commands.length;
        if (commands != null) {
            drawFramedPanel(90, panelY + 1,
                            GameCanvas.screenWidth - 180 - GameLogic.counter * 2,
                            lineHeight + 4, g);
            drawFramedPanel(90, panelY - 12 + (lineHeight << 1),
                            GameCanvas.screenWidth - 180 - GameLogic.counter * 2,
                            lineHeight * (totalItems + 1), g);

            int headerWidth = UiHelper.font.stringWidth(titles[0]);
            UiHelper.drawTitleText(g, 0x0ffaf884, 0, titles[0],
                                (GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - headerWidth >> 1) + 90,
                                panelY + 3);

            int contentY = panelY - 4;
            int rowIndex = 2;
            // List rows start at row slot 2, below the header panel. Every item from
            // scrollOffset[2] to the end is drawn. The panel height above is sized for totalItems
            // + 1 lines.
            for (int i = scrollOffset[2]; i < totalItems; i++, rowIndex++) {
                UiHelper.drawShadowedText(g, 0x0ffaf884, commands[i],
                                       panelX + 90,
                                       rowIndex * lineHeight + contentY);
            }

            // The warning appears only while Connection.linkQuality is below 2. It blinks, showing
            // on 5 of every 8 ticks (tick & 7 is 3 to 7).
            if (Connection.linkQuality < 2 && (GameLogic.tick & 7) > 2) {
                drawFramedPanel((GameCanvas.screenWidth >> 1) - 150, 0,
                                300, lineHeight * 3 + 4, g);
                g.setColor(0xffffff);
                g.drawString("\u8b66\u544a\uff1a\u6b63\u5728\u4f7f\u7528\u4f4e\u901f\u94fe\u63a5",
                             GameCanvas.screenWidth >> 1, 5, 17);
                g.drawString("\u53ef\u80fd\u9020\u6210\u6e38\u620f\u8f83\u5361\u65ad\u7ebf\u7b49\u60c5\u51b5",
                             GameCanvas.screenWidth >> 1,
                             lineHeight + 7, 17);
            }

            // Toggles sit in the 60x60 bottom corners of the full screen.
            drawToggle(0, GameCanvas.screenHeight - 60, true, g);
            drawToggle(GameCanvas.screenWidth - 60,
                       GameCanvas.screenHeight - 60, false, g);
        }
    }

    private void drawSkillMenu(Graphics g) {
        String selectedName = null;
        g.setClip(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);

        if (titles != null) {
            drawFramedPanel(-10, GameLogic.baseY, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
            drawFramedPanel((UiHelper.slot << 1) + 30, GameLogic.baseY,
                            GameCanvas.screenWidth - 180 - GameLogic.counter * 2
                            - ((UiHelper.slot << 1) + 30 << 1), UiHelper.lineHeight + 5, g);
            drawFramedPanel(GameCanvas.screenWidth - 180 - GameLogic.counter * 2
                            - ((UiHelper.slot << 1) + 30), GameLogic.baseY,
                            (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
            g.setColor(0xffff00);
            g.drawString("\u6280\u80fd", 4, GameLogic.baseY + 2, 0); // 技能
            g.drawString(titles[0],
                         GameCanvas.screenWidth - 180 - GameLogic.counter * 2 >> 1,
                         GameLogic.baseY + 2, 17);
            g.drawString("\u8bbe\u7f6e",
                         GameCanvas.screenWidth - 180 - GameLogic.counter * 2
                         - ((UiHelper.slot << 1) + 11), GameLogic.baseY + 2, 0); // 设置
        }

        if (details != null) {
            for (int i = 0; i < details.length; i++) {
                // These fixed indices use the alternate frame image. They must stay in step with
                // the grid layout.
                boolean isSpecial = i == 0 || i == 10 || i == 12 || i == 13
                                    || i == 20 || i == 23 || i == 32 || i == 37 || i == 46;
                if (isSpecial) {
                    g.drawImage(DETAIL_PANEL_IMAGE,
                                grid[i][0] + panelX + 10,
                                grid[i][1] + panelY + 30, 17);
                } else {
                    g.drawImage(SLOT_FRAME_IMAGE,
                                grid[i][0] + panelX + 10,
                                grid[i][1] + panelY + 30, 17);
                }
            }

            // selectedName is filled from the highlighted entry and is read by the state 1 prompt
            // below.
            selectedName = null;
            for (int i = 0; i < details.length; i++) {
                if (i == cursor[2]) {
                    // The label box is centred on the grid x by shifting left half the text width.
                    // Example: 4 characters at slot 12 shifts by 24.
                    int textPanelX = grid[i][0]
                                     - (details[i].length() * UiHelper.slot >> 1)
                                     + panelX;
                    drawFramedPanel(textPanelX, grid[i][1] - 10 + panelY,
                                    details[i].length() * UiHelper.slot + 20,
                                    lineHeight, g);
                    GameLogic.drawFrame(g, GameLogic.itemPanelData, grid[i][0] + 5 + panelX,
                                   grid[i][1] + 10 + panelY, 1);
                    g.setColor(0xffff00);
                    g.drawString(details[i], grid[i][0] + 10 + panelX,
                                 grid[i][1] - 10 + panelY, 17);
                    selectedName = details[i];
                }
            }
        }
        // Touches are handled inside paint here. A touch in either 60x60 bottom corner becomes
        // keyAction -6 (left) or -7 (right), and touchState is reset so the touch is used once.
        // The right hit rectangle must keep matching the right toggle's position.
        if (state == 1) {
            drawFramedPanel((GameCanvas.screenWidth - 180 - GameLogic.counter * 2
                            - UiHelper.slot * 10 >> 1) - 5, 50,
                            UiHelper.slot * 10 + 20, lineHeight + 10, g);
            drawToggle(0, GameCanvas.screenHeight - 60, true, g);
            drawToggle(GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - 60,
                       GameCanvas.screenHeight - 60, false, g);
            if (GameCanvas.isInRect(0, GameCanvas.screenHeight - 60, 60, 60)) {
                GameCanvas.keyAction  = -6;
                GameCanvas.touchState = 0;
            } else if (GameCanvas.isInRect(GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - 60,
                                           GameCanvas.screenHeight - 60,
                                           60, 60)) {
                GameCanvas.keyAction  = -7;
                GameCanvas.touchState = 0;
            }
            g.setColor(0xffffff);
            g.drawString("\u662f\u5426\u79fb\u52a8\u5230"
                         + selectedName,
                         GameCanvas.screenWidth - 180 - GameLogic.counter * 2 >> 1,
                         55, 17);
        }
    }

    private void drawTaskMenu(Graphics g) {
        int visibleRows = this.visibleRows;
        g.setClip(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2,
                  GameCanvas.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2,
                   GameCanvas.screenHeight);

        drawFramedPanel(0, UiHelper.lineHeight + 7 + GameLogic.baseY,
                        GameCanvas.screenWidth - 180 - GameLogic.counter * 2,
                        GameCanvas.screenHeight - UiHelper.lineHeight - 9 - GameLogic.baseY, g);

        if (titles != null) {
            drawFramedPanel(-10, GameLogic.baseY + 2, (UiHelper.slot << 1) + 40,
                            UiHelper.lineHeight + 5, g);
            drawFramedPanel((UiHelper.slot << 1) + 30, GameLogic.baseY + 2,
                            GameCanvas.screenWidth - 180 - GameLogic.counter * 2
                            - ((UiHelper.slot << 1) + 30 << 1), UiHelper.lineHeight + 5, g);
            drawFramedPanel(GameCanvas.screenWidth - 180 - GameLogic.counter * 2
                            - ((UiHelper.slot << 1) + 30), GameLogic.baseY + 2,
                            (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
            g.setColor(0xffff00);
            g.drawString("\u4e16\u754c", 4, GameLogic.baseY + 4, 0); // 世界
            g.drawString(titles[0],
                         GameCanvas.screenWidth - 180 - GameLogic.counter * 2 >> 1,
                         GameLogic.baseY + 4, 17);
            g.drawString("\u4efb\u52a1",
                         GameCanvas.screenWidth - 180 - GameLogic.counter * 2
                         - ((UiHelper.slot << 1) + 11), GameLogic.baseY + 4, 0); // 任务
        }

        if (details != null) {
            // At most visibleRows rows are drawn, starting at scrollOffset[2], and drawing stops
            // early at the end of details.
            for (int i = scrollOffset[2], lineY = lineHeight + 17 + GameLogic.baseY;
                     i < details.length && i < scrollOffset[2] + visibleRows;
                     i++, lineY += lineHeight) {
                if (i == cursor[2]) {
                    drawHighlightBar(g, 5, lineY,
                                     GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - 10);
                }
                g.setColor(0xff00);
                // actionFlags picks the gridNames column for each row. It has 17 entries, so
                // details may hold at most 17 rows, and gridNames[i] needs at least actionFlags[i]
                // + 1 columns (up to 3).
                g.drawString(details[i] + gridNames[i][actionFlags[i]],
                             20, lineY, 0);
            }
        }
    }

    private void drawAppearanceMenu(Graphics g) {
        // These centre blocks below a header of lineHeight * 2 + 10. Example: screenHeight 360,
        // lineHeight 20 gives previewTop 135, listTop 80, arrowTop 177 and labelY 145.
        int previewTop = GameCanvas.screenHeight + (UiHelper.lineHeight << 1) + 10 - 140 >> 1;
        int listTop    = GameCanvas.screenHeight - 250 + (UiHelper.lineHeight << 1) + 10 >> 1;
        int arrowTop   = GameCanvas.screenHeight - 55 + (UiHelper.lineHeight << 1) + 10 >> 1;
        int labelY     = listTop + 50 + (50 - UiHelper.lineHeight >> 1);

        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        UiHelper.fillBackground(panelX, 0, GameCanvas.screenWidth - 180, GameCanvas.screenHeight, g);
        drawFramedPanel(panelX, 2, GameCanvas.screenWidth - 180, (UiHelper.lineHeight << 1) + 10, g);
        g.setColor(0xffff00);
        g.drawString("\u4e0a\u4e0b\u65b9\u5411\u952e\u5207\u6362\u9009\u9879",
                     GameCanvas.screenWidth >> 1, 7, 17); // 上下方向键切换选项
        g.drawString("\u4e0a\u4e0b\u65b9\u5411\u952e\u5207\u6362\u9009\u9879",
                     GameCanvas.screenWidth >> 1, UiHelper.lineHeight + 7, 17);

        // Character preview
        drawFramedPanel(panelX + 20, previewTop, 100, 140, g);
        // The avatar advances one frame per paint, so its animation speed follows the repaint
        // rate.
        GameLogic.player.avatar.paint(g, panelX + 70 + 20, previewTop + 100, true);
        GameLogic.player.avatar.nextFrame();
        // Entry 6 with a nonzero skillPreview plays the skill effect. Entry 5 leaves the avatar's
        // action alone. Any other entry forces action 0 every frame.
        if (cursor[2] == 6 && skillPreview != 0) {
            GameLogic.player.skillEffect.paint(g, panelX + 70 + 20, previewTop + 100, true);
            GameLogic.player.skillEffect.nextFrame();
        } else if (cursor[2] != 5) {
            GameLogic.player.avatar.setAction(0);
        }

        g.setColor(0xfff6);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(GameLogic.borderImage, itemX + 180, listTop, 17);
        g.drawImage(GameLogic.borderImage, itemX + 180, listTop + 200, 17);
        g.drawImage(GameLogic.ornamentImage, itemX + 180, listTop + 10, 17);
        GameLogic.drawFrame(g, GameLogic.ornamentImage, itemX + 165, listTop + 15 + 200, 2);

        // Left and right arrows, cut out of one sheet
        g.setClip(itemX + 101, arrowTop, 57, 55);
        GameLogic.drawFrame(g, GameCanvas.arrowsImage, itemX + 85, arrowTop, 4);
        g.setClip(itemX + 210, arrowTop, 57, 55);
        g.drawImage(GameCanvas.arrowsImage, itemX + 210, arrowTop, 0);
        g.setClip(itemX + 210 + 31, arrowTop + 18, 15, 17);
        g.drawImage(GameCanvas.arrowsImage, itemX + 210 - 26, arrowTop + 25 - 20, 0);
        g.setClip(itemX + 109, arrowTop + 20, 16, 10);
        g.drawImage(GameCanvas.arrowsImage, itemX + 105 - 51, arrowTop + 22, 0);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // Three visible option labels, starting at the scroll offset
        if (scrollOffset[2] == 0) {
            g.drawString(GameCanvas.firstOptionLabel, itemX + 180, labelY, 17);
            g.drawString("\u5934\u90e8", itemX + 180, labelY + 50, 17);  // 头部
            g.drawString("\u4e0a\u8eab", itemX + 180, labelY + 100, 17); // 上身
        } else if (scrollOffset[2] == 1) {
            g.drawString("\u5934\u90e8", itemX + 180, labelY, 17);
            g.drawString("\u4e0a\u8eab", itemX + 180, labelY + 50, 17);
            g.drawString("\u4e0b\u8eab", itemX + 180, labelY + 100, 17); // 下身
        } else if (scrollOffset[2] == 2) {
            g.drawString("\u4e0a\u8eab", itemX + 180, labelY, 17);
            g.drawString("\u4e0b\u8eab", itemX + 180, labelY + 50, 17);
            g.drawString("\u6b66\u5668", itemX + 180, labelY + 100, 17); // 武器
        } else if (scrollOffset[2] == 3) {
            g.drawString("\u4e0b\u8eab", itemX + 180, labelY, 17);
            g.drawString("\u6b66\u5668", itemX + 180, labelY + 50, 17);
            g.drawString("\u52a8\u4f5c", itemX + 180, labelY + 100, 17); // 动作
        } else if (scrollOffset[2] == 4) {
            g.drawString("\u6b66\u5668", itemX + 180, labelY, 17);
            g.drawString("\u52a8\u4f5c", itemX + 180, labelY + 50, 17);
            g.drawString("\u6280\u80fd", itemX + 180, labelY + 100, 17); // 技能
        }

        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xffff00);
        // The box lands on a label only when cursor[2] - scrollOffset[2] is between 0 and 2, at 50
        // pixels per label.
        g.drawRect(itemX + 180 - UiHelper.slot - 5,
                   labelY + (cursor[2] - scrollOffset[2]) * 50 - 5,
                   UiHelper.slot + 5 << 1, lineHeight + 10);
        drawToggle(0, GameCanvas.screenHeight - 60, true, g);
        drawToggle(GameCanvas.screenWidth - 60, GameCanvas.screenHeight - 60, false, g);
    }

    private void drawArchiveMenu(Graphics g) {
        int visibleRows = this.visibleRows;
        int[] itemIds = new int[destinations.length];

        g.setClip(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2,
                  GameCanvas.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2,
                   GameCanvas.screenHeight);

        drawFramedPanel(0, UiHelper.lineHeight + GameLogic.baseY + 7,
                        GameCanvas.screenWidth - 180 - GameLogic.counter * 2,
                        GameCanvas.screenHeight - UiHelper.lineHeight - GameLogic.baseY - 9, g);

        if (titles != null) {
            drawFramedPanel(-10, GameLogic.baseY + 2, (UiHelper.slot << 1) + 40,
                            UiHelper.lineHeight + 5, g);
            drawFramedPanel((UiHelper.slot << 1) + 30, GameLogic.baseY + 2,
                            GameCanvas.screenWidth - 180 - GameLogic.counter * 2
                            - ((UiHelper.slot << 1) + 30 << 1), UiHelper.lineHeight + 5, g);
            drawFramedPanel(GameCanvas.screenWidth - 180 - GameLogic.counter * 2
                            - ((UiHelper.slot << 1) + 30), GameLogic.baseY + 2,
                            (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
            g.setColor(0xffff00);
            g.drawString("\u6210\u5c31", 4, GameLogic.baseY + 4, 0); // 成就
            g.drawString(titles[0],
                         GameCanvas.screenWidth - 180 - GameLogic.counter * 2 >> 1,
                         GameLogic.baseY + 4, 17);
            g.drawString("\u6863\u6848",
                         GameCanvas.screenWidth - 180 - GameLogic.counter * 2
                         - ((UiHelper.slot << 1) + 11), GameLogic.baseY + 4, 0); // 档案
            g.setColor(0xffffff);
            g.drawString(titles[1], 20, lineHeight + 17 + GameLogic.baseY + 2, 0);
            g.drawString(titles[2], 20, lineHeight * 2 + 17 + GameLogic.baseY + 2, 0);
        }

        if (details != null) {
            for (int i = scrollOffset[2], lineY = lineHeight * 3 + 17 + GameLogic.baseY;
                     i < details.length && i < scrollOffset[2] + visibleRows;
                     i++, lineY += 28) {
                if (i == cursor[2]) {
                    drawHighlightBar(g, 5, lineY,
                                     GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - 10);
                }
                // Every destinations entry shown must parse as a decimal integer. Integer.parseInt
                // throws NumberFormatException otherwise, which ends this paint. destinations must
                // also be at least as long as details.
                itemIds[i] = Integer.parseInt(destinations[i]);
                g.setColor(0xff00);
                g.drawString(details[i], 20, lineY, 0);
                g.drawString(details[i], 20, lineY, 0);
                // Ids 0x62 and 0x63 have their own images. Any other id is drawn as a tile with
                // that number.
                if (itemIds[i] == 0x62) {
                    g.drawImage(GameLogic.itemImageA,
                                details[i].length() * UiHelper.slot + 35,
                                lineY + 2, 0);
                } else if (itemIds[i] == 0x63) {
                    g.drawImage(GameLogic.itemImageB,
                                details[i].length() * UiHelper.slot + 35,
                                lineY + 2, 0);
                } else {
                    UiHelper.drawTileAt(g, details[i].length() * UiHelper.slot + 35,
                                     lineY + 2, itemIds[i]);
                }
            }
        }
    }

    /**
     * index must be 0 to 3.
     */
    protected final int getSelection(int index) { return cursor[index]; }
}
