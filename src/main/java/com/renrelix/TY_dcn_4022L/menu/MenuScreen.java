package com.renrelix.TY_dcn_4022L.menu;

import app.ui.BitmapImage;
import app.ui.Graphics;

/**
 * Touch handling and drawing for the in-game menus. menuType chooses the layout and state the
 * level being browsed. cursor and scrollOffset keep one slot per state, so state must stay within
 * 0..3.
 */
public class GameMenuPanel {
    static boolean isActive = true;
    private static BitmapImage borderImage = UiHelper.loadImage("/cheng1.png");

    private short[] gridItemIds;
    private String[] titles;
    private String[] descriptions;
    private String[] commands;
    private String[] gridLabels;
    private String[] details;
    private String[] destinations;
    private String[] footers;
    private int visibleRows;

    protected int menuType;
    protected int state;
    protected int[] cursor = new int[4];
    private int[] scrollOffset = new int[4];

    private static int panelX;
    private static int panelY;
    private static int gridX;
    private static int gridY;
    private static int itemX;
    private static int itemY;
    private static int lineHeight;
    private static int scrollIndex;
    public static int contentBottom;
    static int margin;
    protected static MapLoader[] buttons;
    static boolean active;
    protected static int[] itemCounts;
    protected static boolean confirmed;
    private static int animOffset;

    private void handleInput2() {
        int panelLeft;
        // Type 1 has six 94x30 rows centred across the screen, starting 200 px above the bottom. A
        // first tap only moves cursor[0]. A tap on the row already selected also sets keyAction to
        // 8. The touch is consumed even when no row is hit.
        if (menuType == 1) {
            panelLeft = GameCanvas.screenHeight - 200;
            for (int i = 0; i < 6; ++i) {
                if (GameCanvas.isInRect(GameCanvas.screenWidth - 94 >> 1, panelLeft, 94, 30)) {
                    if (cursor[0] == i) {
                        GameCanvas.keyAction = 8;
                    }
                    cursor[0] = i;
                    break;
                }
                panelLeft += 30;
            }
            GameCanvas.pointerActive = 0;
            return;
        }
        // Outside state 1, type 10 has three 47x55 buttons in one row at screenHeight-75, starting
        // 65 and 66 px apart. Tapping the button that is already selected also sets keyAction to
        // -6.
        if (menuType == 10 && state != 1) {
            panelLeft = GameCanvas.screenHeight - 220;
            int secondPanel = itemX;
            int thirdPanel = itemX + 65;
            int fourthPanel = itemX + 131;
            int buttonY = panelLeft + 145;
            if (GameCanvas.isInRect(secondPanel, buttonY, 47, 55)) {
                if (cursor[0] == 0) {
                    GameCanvas.keyAction = -6;
                }
                cursor[0] = 0;
            } else if (GameCanvas.isInRect(thirdPanel, buttonY, 47, 55)) {
                if (cursor[0] == 1) {
                    GameCanvas.keyAction = -6;
                }
                cursor[0] = 1;
            } else if (GameCanvas.isInRect(fourthPanel, buttonY, 47, 55)) {
                if (cursor[0] == 2) {
                    GameCanvas.keyAction = -6;
                }
                cursor[0] = 2;
            }
            // In state 0 the touch is left active on return. In later states it is cleared and the
            // corner buttons are still checked.
            if (state == 0) {
                return;
            }
            GameCanvas.pointerActive = 0;
        } else {
            int index;
            // This is the grid test. Types 10, 5, 0, 6, 13, 7, 11, 15, 24, 8 and 18, and type 2
            // while confirmed is false, use the three-column grid below, but only in state 1.
            // Every other combination takes this branch and may go on to the corner buttons. The
            // same expression guards both corner buttons, so a type added here must be added there
            // as well.
            if ((menuType != 10 && menuType != 5 && menuType != 0 && menuType != 6 
                    && menuType != 13 && menuType != 7 && (menuType != 2 || confirmed) 
                    && menuType != 11 && menuType != 15 && menuType != 24 
                    && menuType != 8 && menuType != 18) 
                    || state != 1) {
                // Types 9 and 12 show at most visibleRows rows of details. The scroll arrows
                // respond only when the list is longer than that. A row tap switches to state 2,
                // stores the full-list index (row plus scrollOffset[2]) and returns before the
                // corner buttons.
                if (menuType == 9 || menuType == 12) {
                    index = details.length;
                    if (visibleRows < index) {
                        if (GameCanvas.isInRect(panelX + 160, panelY + 18 + lineHeight, 25, 25)) {
                            scrollList(-1);
                            GameCanvas.loadSubMenuItems();
                        }
                        if (GameCanvas.isInRect(panelX + 160, panelY + 5 + lineHeight * 6, 25, 25)) {
                            scrollList(1);
                            GameCanvas.loadSubMenuItems();
                        }
                    }
                    if (index > visibleRows) {
                        index = visibleRows;
                    }
                    int i = panelY + lineHeight + 17;
                    for (int j = 0; j < index; ++j) {
                        if (GameCanvas.isInRect(panelX, i, 110, lineHeight)) {
                            state = 2;
                            if (cursor[state] == j + scrollOffset[state]) {
                                GameCanvas.keyAction = 8;
                            }
                            cursor[state] = j + scrollOffset[state];
                            GameCanvas.loadSubMenuItems();
                            GameCanvas.pointerActive = 0;
                            return;
                        }
                        i += lineHeight;
                    }
                    return;
                }
                if (menuType == 4) {
                    index = gridLabels.length;
                    // The grid takes taps only once animOffset reaches 30. Only index / 3 full
                    // rows are tested, so with 7 labels only cells 0 to 5 are tested.
                    if (animOffset >= 30) {
                        int startX = 0;
                        for (int snowX = 0; snowX < 3; ++snowX) {
                            int startY = 0;
                            for (int row = 0; row < index / 3; ++row) {
                                if (GameCanvas.isInRect(gridX + startX - animOffset, gridY + startY - animOffset - 5, 72, 40)) {
                                    cursor[1] = row * 3 + snowX;
                                    GameCanvas.keyAction = 8;
                                    GameCanvas.pointerActive = 0;
                                    // This leaves only the row loop, so the remaining columns are
                                    // still tested.
                                    break;
                                }
                                startY += animOffset + 32;
                            }
                            startX += animOffset + 72;
                        }
                        // A 200 px button centred in the bottom 40 px of the menu area. With
                        // screenWidth 480 and counter 0 it starts at x 50.
                        if (GameCanvas.isInRect(GameCanvas.screenWidth - 180 - 200 - GameLogic.counter * 2 >> 1, GameCanvas.screenHeight - 40, 200, 40)) {
                            if (GameLogic.subState == 1) {
                                GameLogic.showTradeMenu(true);
                            } else if (GameLogic.subState == 2) {
                                GameLogic.showTradeMenu(false);
                            }
                        }
                    }
                } else if (menuType == 22 || menuType == 23) {
                    // The arrows keep cursor[2] within 0..6. scrollOffset[2] grows when the cursor
                    // moves above 2 and shrinks when the cursor, after moving up, is still above
                    // 1.
                    if (GameCanvas.isInRect(itemX + 175, (GameCanvas.screenHeight - 250 + (UiHelper.lineHeight << 1) + 10 >> 1) - 5, 60, 60)) {
                        if (cursor[2] != 0) {
                            --cursor[2];
                            if (cursor[2] > 1) {
                                --scrollOffset[2];
                            }
                        }
                    } else if (GameCanvas.isInRect(itemX + 175, (GameCanvas.screenHeight - 250 + (UiHelper.lineHeight << 1) + 10 >> 1) + 200 - 5, 60, 60) && cursor[2] != 6) {
                        ++cursor[2];
                        if (cursor[2] > 2) {
                            ++scrollOffset[2];
                        }
                    }
                    // The shift applies after the sums, so y is (screenHeight - 55 + 2*lineHeight
                    // + 10) / 2. screenHeight 320 and lineHeight 20 give 157.
                    if (GameCanvas.isInRect(itemX + 100, GameCanvas.screenHeight - 55 + (UiHelper.lineHeight << 1) + 10 >> 1, 57, 55) 
                            || GameCanvas.isInRect(itemX + 210, GameCanvas.screenHeight - 55 + (UiHelper.lineHeight << 1) + 10 >> 1, 57, 55)) {
                        GameCanvas.keyAction = 4;
                    }
                    GameCanvas.pointerActive = 0;
                    return;
                }
            } else {
                index = gridLabels.length;
                int startX = 0;
                int startY = 0;
                // Cells are 72x42, three to a row, stepping animOffset+72 across and animOffset+32
                // down, and the whole grid is shifted up and left by animOffset. With animOffset
                // 0, item 4 is at column 1, row 1, so x is gridX+67 and y is gridY+32.
                for (int i = 0; i < index; ++i) {
                    if (i % 3 == 0 && i != 0) {
                        startY += animOffset + 32;
                        startX = 0;
                    }
                    if (GameCanvas.isInRect(gridX + startX - animOffset - 5, gridY + startY - animOffset, 72, 42)) {
                        cursor[state] = i;
                        GameCanvas.keyAction = 8;
                        GameCanvas.pointerActive = 0;
                        return;
                    }
                    startX += animOffset + 72;
                }
                return;
            }
        }
        // Corner buttons at the top left and top right of the panel
        if (GameCanvas.isInRect(0, GameLogic.baseY, 60, 60) 
                && menuType != 4 
                && ((menuType != 10 && menuType != 5 && menuType != 0 && menuType != 6 
                && menuType != 13 && menuType != 7 && (menuType != 2 || confirmed) 
                && menuType != 11 && menuType != 15 && menuType != 24 
                && menuType != 8 && menuType != 18) 
                || state != 1)) {
            // Each type maps to a fixed subState and onMenuSelect index. The right-hand button
            // below uses a separate table, so keep the two in step when adding a type.
            if (menuType == 14) {
                GameLogic.subState = 2;
                GameLogic.onMenuSelect(7);
            } else if (menuType == 6) {
                GameLogic.subState = 1;
                GameLogic.onMenuSelect(0);
            } else if (menuType == 5) {
                GameLogic.subState = 1;
                GameLogic.onMenuSelect(1);
            } else if (menuType == 13) {
                GameLogic.subState = 1;
                GameLogic.onMenuSelect(2);
            } else if (menuType == 20 && state == 2) {
                GameLogic.subState = 1;
                GameLogic.onMenuSelect(3);
            } else if (menuType == 21) {
                GameLogic.subState = 1;
                GameLogic.onMenuSelect(4);
            } else if (menuType == 15) {
                GameLogic.subState = 1;
                GameLogic.onMenuSelect(5);
            } else if (menuType == 18) {
                GameLogic.subState = 1;
                GameLogic.onMenuSelect(6);
            } else if (menuType == 8) {
                GameLogic.subState = 1;
                GameLogic.onMenuSelect(8);
            } else if (menuType == 25) {
                GameLogic.subState = 2;
                GameLogic.onMenuSelect(3);
            } else if (menuType == 24) {
                GameLogic.subState = 1;
                GameLogic.onMenuSelect(10);
            }
            GameCanvas.pointerActive = 0;
        } else if (GameCanvas.isInRect(GameCanvas.screenWidth - 180 - 60 - GameLogic.counter * 2, GameLogic.baseY, 60, 60) 
                && menuType != 4 
                && ((menuType != 10 && menuType != 5 && menuType != 0 && menuType != 6 
                && menuType != 13 && menuType != 7 && (menuType != 2 || confirmed) 
                && menuType != 11 && menuType != 15 && menuType != 24 
                && menuType != 8 && menuType != 18) 
                || state != 1)) {
            if (menuType == 14) {
                GameLogic.subState = 1;
                GameLogic.onMenuSelect(1);
            } else if (menuType == 6) {
                GameLogic.subState = 1;
                GameLogic.onMenuSelect(2);
            } else if (menuType == 5) {
                GameLogic.subState = 1;
                GameLogic.onMenuSelect(3);
            } else if (menuType == 13) {
                GameLogic.subState = 1;
                GameLogic.onMenuSelect(4);
            } else if (menuType == 20 && state == 2) {
                GameLogic.subState = 1;
                GameLogic.onMenuSelect(5);
            } else if (menuType == 21) {
                GameLogic.subState = 1;
                GameLogic.onMenuSelect(6);
            } else if (menuType == 15) {
                GameLogic.subState = 1;
                GameLogic.onMenuSelect(8);
            } else if (menuType == 18) {
                GameLogic.subState = 1;
                GameLogic.onMenuSelect(10);
            } else if (menuType == 8) {
                GameLogic.subState = 2;
                GameLogic.onMenuSelect(3);
            } else if (menuType == 24) {
                GameLogic.subState = 2;
                GameLogic.onMenuSelect(7);
            } else if (menuType == 25) {
                GameLogic.subState = 1;
                GameLogic.onMenuSelect(0);
            }
            GameCanvas.pointerActive = 0;
        }
    }

    /**
     * Moves cursor[state] by delta, wrapping or clamping it, and sets scrollOffset[state] to keep
     * the cursor in view. The list length depends on state and menu type. A missing gridLabels in
     * state 1 calls resetBattle(true) and counts as an empty list.
     */
    private void scrollList(int delta) {
        int length;
        if (menuType == 11) {
            scrollIndex = 0;
        }
        // When both apply, state 2 wins and scrollIndex ends as 4.
        if (state == 2) {
            scrollIndex = 4;
        }

        if (state == 0) {
            length = titles.length;
        } else if (state == 1) {
            if (gridLabels == null) {
                GameLogic.resetBattle(true);
                length = 0;
            } else {
                length = gridLabels.length;
            }
        } else {
            if (menuType == 3 || menuType == 14 || (menuType == 2 && state == 2 && commands != null)) {
                length = commands.length;
            } else {
                // Outside types 9 and 12 this clears commands, which changes the type 2 paging
                // test below on later calls.
                if (menuType != 9 && menuType != 12) {
                    commands = null;
                }
                if (details != null) {
                    if (menuType == 2 && state == 2 && confirmed) {
                        length = 0;
                    } else {
                        length = details.length;
                    }
                } else if (destinations != null) {
                    length = destinations.length;
                } else if (gridItemIds != null) {
                    length = gridItemIds.length;
                } else {
                    length = 0;
                }
            }
        }

        // Paged lists move a full page per step when they are longer than one page: with
        // visibleRows 5, delta -1 becomes -5.
        if ((menuType == 3 || menuType == 14 || (menuType == 2 && commands != null)) && length > visibleRows) {
            delta = visibleRows * delta;
        }

        int target = cursor[state] + delta;
        if (target < 0) {
            cursor[state] = 0;
            if (menuType == 14) {
                // Type 14 wraps from the top to the start of the last page: length 12 with
                // visibleRows 5 gives 10. visibleRows must not be 0 here, or the division throws.
                cursor[state] = scrollOffset[state] = length / visibleRows * visibleRows;
            } else {
                // Other lists wrap only for type 1 or for states past 0. A single step goes to the
                // last item. A page step goes to length - visibleRows, floored at 0. State 0 of
                // other types stays at 0.
                if (length > 0 && (menuType == 1 || state != 0)) {
                    if (delta != -1) {
                        cursor[state] = length - visibleRows;
                        if (cursor[state] < 1) {
                            cursor[state] = 0;
                        }
                    } else if (length > 0) {
                        cursor[state] = length - 1;
                    }
                }
                // After wrapping past the first page, the view is scrolled so the last page fills
                // it.
                if (cursor[state] >= visibleRows) {
                    scrollOffset[state] = length - visibleRows;
                }
            }
        } else if (target >= length) {
            // In state 0 of menus other than type 1 the cursor stops at the end and is pulled back
            // only if it already lies beyond length. Every other list wraps to the top.
            if (menuType != 1 && state == 0) {
                if (cursor[state] > length) {
                    cursor[state] = length - visibleRows;
                }
            } else {
                scrollOffset[state] = 0;
                cursor[state] = 0;
            }
        } else {
            cursor[state] = target;
            // scrollOffset moves with the cursor once the cursor leaves the first page and resets
            // to 0 while it is on the first page.
            if (cursor[state] >= visibleRows) {
                scrollOffset[state] += delta;
            } else {
                scrollOffset[state] = 0;
            }
        }
    }

    private void drawInventoryPage(Graphics g) {
        // Menus use the width left of a 180 px strip plus twice counter: screenWidth 480 with
        // counter 10 leaves 280.
        g.setClip(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);
        int y = GameLogic.baseY + 2;
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);
        
        drawFramedPanel(-10, y, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
        drawFramedPanel((UiHelper.slot << 1) + 30, y, GameCanvas.screenWidth - ((UiHelper.slot << 1) - 180 - GameLogic.counter * 2 + 30 << 1), UiHelper.lineHeight + 5, g);
        drawFramedPanel(GameCanvas.screenWidth - ((UiHelper.slot << 1) + 30) - 180 - GameLogic.counter * 2, y, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
        
        g.setColor(16776960);
        g.drawString("快捷", 4, y + 2, 0);
        g.drawString("我的档案", GameCanvas.screenWidth - 180 - GameLogic.counter * 2 >> 1, y + 2, 17);
        g.drawString("装备", GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - ((UiHelper.slot << 1) + 11), y + 2, 0);
        
        y += UiHelper.lineHeight + 5;
        drawFramedPanel(0, y, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight - y, g);
        
        int listYStart = y;
        int endY = y;
        // This is the number of rows that fit below the header: screen height 320, y 50 and
        // lineHeight 20 give 13. commands must be non-null for the loop below.
        int visibleItems = (GameCanvas.screenHeight - y) / UiHelper.lineHeight;
        
        g.setColor(859420);
        y = endY + UiHelper.lineHeight + 5;
        for (int i = y; i < GameCanvas.screenHeight - UiHelper.lineHeight; i += UiHelper.lineHeight) {
            g.drawLine(5, i, GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - 5, i);
        }

        g.setColor(10198428);
        int start = scrollOffset[2];
        int limit = scrollOffset[2] + visibleItems;
        int currentY = listYStart + 5;

        for (int i = start; i < commands.length && i < limit; ++i) {
            UiHelper.drawRichText(g, 10198428, commands[i], panelX, currentY);
            currentY += UiHelper.lineHeight;
        }

        drawTabButton(g, GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - (UiHelper.slot << 1) - 30, 120, (UiHelper.slot << 1) + 20, 1);
        g.setColor(16776960);
        g.drawString("刷新", GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - (UiHelper.slot << 1) - 20, 120, 0);
        g.drawRect(GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - (UiHelper.slot << 1) - 31, 119, (UiHelper.slot << 1) + 22, UiHelper.lineHeight + 2);

        // This draw pass also handles the refresh tap. The hit area reaches roughly 10 px beyond
        // the drawn button on each side.
        if (GameCanvas.isInRect(GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - (UiHelper.slot << 1) - 40, 109, (UiHelper.slot << 1) + 42, UiHelper.lineHeight + 22)) {
            GameCanvas.keyAction = 8;
            GameCanvas.pointerActive = 0;
        }
    }

    /**
     * Sends only when cursor[0] is 3 and at least one of the three values changed. Each field is
     * the difference from GameLogic's value, so itemCounts[0] of 12 against savedTab 10 sends "2".
     */
    private void sendSetpoint() {
        if (cursor[0] == 3 && (itemCounts[0] != GameLogic.savedTab || itemCounts[1] != GameLogic.screenHeight || itemCounts[2] != GameLogic.screenWidth)) {
            GameLogic.enterGameMode();
            
            GameLogic.sendMessage("setpoint", "0", 
                    String.valueOf(itemCounts[0] - GameLogic.savedTab), 
                    String.valueOf(itemCounts[1] - GameLogic.screenHeight), 
                    String.valueOf(itemCounts[2] - GameLogic.screenWidth), true);
        }
    }

    private void drawShopPanel(Graphics g) {
        g.setColor(0);
        g.fillRect(0, panelY + 65 + UiHelper.lineHeight, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, UiHelper.lineHeight + 10);
        
        drawFramedPanel(0, panelY - 10, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, UiHelper.lineHeight + 5, g);
        g.setColor(16776960);
        // Centres the title on the assumption that every character is slot pixels wide: width 300,
        // slot 12 and four characters give x 126.
        g.drawString(titles[0], GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - titles[0].length() * UiHelper.slot >> 1, panelY - 9, 0);
        
        drawFramedPanel(0, panelY + UiHelper.lineHeight, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, 74, g);
        
        g.setColor(12763071);
        drawSkillGrid(g, itemX, itemY, 2, 2, true);
        
        g.setColor(16777215);
        g.drawString("铜币:", 10, panelY + 76 + UiHelper.lineHeight, 0);
        g.drawString("元宝:", (GameCanvas.screenWidth - 180 - GameLogic.counter * 2) / 3 + 10, panelY + 76 + UiHelper.lineHeight, 0);
        g.drawString("金币:", ((GameCanvas.screenWidth - 180 - GameLogic.counter * 2) / 3 << 1) + 10, panelY + 76 + UiHelper.lineHeight, 0);
        
        int startX = (UiHelper.slot << 1) + 10;
        // Digits are taken as 12 px high and centred in the line: lineHeight 20 gives a 4 px drop.
        UiHelper.drawNumber(g, GameLogic.copperCoins, startX + 7, panelY + 76 + UiHelper.lineHeight + (UiHelper.lineHeight - 12 >> 1), 1);
        startX += (GameCanvas.screenWidth - 180 - GameLogic.counter * 2) / 3;
        UiHelper.drawNumber(g, GameLogic.scrollY, startX + 7, panelY + 76 + UiHelper.lineHeight + (UiHelper.lineHeight - 12 >> 1), 1);
        startX += (GameCanvas.screenWidth - 180 - GameLogic.counter * 2) / 3;
        UiHelper.drawNumber(g, GameLogic.goldCoins, startX + 7, panelY + 76 + UiHelper.lineHeight + (UiHelper.lineHeight - 12 >> 1), 1);
        
        drawFramedPanel(0, panelY + 78 + (UiHelper.lineHeight << 1), GameCanvas.screenWidth - 180 - GameLogic.counter * 2, 100, g);
        
        g.setColor(859420);
        drawScrollList(g, 10, panelY + 82 + (UiHelper.lineHeight << 1), GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - 20, 90);
        
        // The grid is drawn last so that it overlays the panel.
        if (state == 1) {
            drawNameGrid(g);
        }
    }
				
    /**
     * When cursor[1] is 0, this cycles cursor[2] through details and loads that entry.
     * gridItemIds, destinations, descriptions and footers run parallel to details and must be at
     * least as long. A value that does not parse throws NumberFormatException.
     */
    private void applyUpgrade() {
        if (cursor[1] == 0) {
            if (cursor[2] < details.length - 1) {
                ++cursor[2];
            } else {
                cursor[2] = 0;
            }
            itemCounts[0] = gridItemIds[cursor[2]];
            itemCounts[1] = Integer.parseInt(destinations[cursor[2]]);
            
            // Each description holds two integers joined by '_', so "5_8" sets itemCounts[2] to 5
            // and itemCounts[10] to 8. itemCounts needs at least 11 slots.
            String[] stats = UiHelper.splitStrings(descriptions[cursor[2]], '_');
            itemCounts[2] = Integer.parseInt(stats[0]);
            itemCounts[10] = Integer.parseInt(stats[1]);
            
            itemCounts[7] = Integer.parseInt(footers[cursor[2]]);
            
        } else if (cursor[1] == 4) {
            if (menuType != 17) {
                // Alternates itemCounts[5] between itemCounts[4] and one more than it. Any other
                // value resets it to itemCounts[4].
                if (itemCounts[5] == itemCounts[4]) {
                    ++itemCounts[5];
                } else {
                    itemCounts[5] = itemCounts[4];
                }
            }
        } else {
            GameLogic.enterGameMode();
            
            String commandType = menuType == 16 ? "inlay" : "upgrade";
            String param1 = titles[0];
            String param2 = details[cursor[2]];
            String param3 = String.valueOf(itemCounts[0]);
            // The count is sent with " OK" appended, for example "3 OK".
            String param4 = new StringBuffer().append(itemCounts[5]).append(" OK").toString();
            
            GameLogic.sendMessage(commandType, param1, param2, param3, param4, true);
        }
    }

    private void drawMainTabs(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);
        
        // Both branches use the same header panel layout; only the three labels differ.
        if (menuType == 15) {
            drawFramedPanel(-10, GameLogic.baseY + 2, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
            drawFramedPanel((UiHelper.slot << 1) + 30, GameLogic.baseY + 2, GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - ((UiHelper.slot << 1) + 30 << 1), UiHelper.lineHeight + 5, g);
            drawFramedPanel(GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - ((UiHelper.slot << 1) + 30), GameLogic.baseY + 2, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
            
            g.setColor(16776960);
            g.drawString("设置", 4, GameLogic.baseY + 4, 0);
            g.drawString("我的任务", GameCanvas.screenWidth - 180 - GameLogic.counter * 2 >> 1, GameLogic.baseY + 4, 17);
            g.drawString("关系", GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - ((UiHelper.slot << 1) + 11), GameLogic.baseY + 4, 0);
        } else {
            drawFramedPanel(-10, GameLogic.baseY + 2, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
            drawFramedPanel((UiHelper.slot << 1) + 30, GameLogic.baseY + 2, GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - ((UiHelper.slot << 1) + 30 << 1), UiHelper.lineHeight + 5, g);
            drawFramedPanel(GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - ((UiHelper.slot << 1) + 30), GameLogic.baseY + 2, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
            
            g.setColor(16776960);
            g.drawString("聊天", 4, GameLogic.baseY + 4, 0);
            g.drawString("快捷", GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - ((UiHelper.slot << 1) + 11), GameLogic.baseY + 4, 0);
            g.drawString("我的成就", GameCanvas.screenWidth - 180 - GameLogic.counter * 2 >> 1, GameLogic.baseY + 4, 17);
        }
        
        // The list is six rows tall. The content panel starts 7 px below it, so itemY 60 and
        // lineHeight 20 put it at 187.
        int listHeight = lineHeight * 6;

        drawTabButtons(g);
        drawFramedPanel(0, itemY, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, listHeight + 2, g);
        drawListPanel(g, GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - (itemX << 1), listHeight);
        
        int contentRegionY = listHeight + itemY + 7;
        drawFramedPanel(0, contentRegionY, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight - contentRegionY, g);
        
        drawScrollList(g, 15, contentRegionY + 5, GameCanvas.screenWidth - 30 - 180 - GameLogic.counter * 2, GameCanvas.screenHeight - contentRegionY - 10);
        
        if (state == 1) {
            drawNameGrid(g);
        }
    }
}
