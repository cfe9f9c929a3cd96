/*
 * Runs the numbered menu screens. initLayout picks menuType and sets the shared layout fields, the
 * setters load parallel row arrays, render draws the page for that type, and handleInput applies
 * GameCanvas.keyAction. handleInput first calls beginInput, which turns a touch into a cursor move
 * or a synthetic keyAction, so touches follow the same path as keys. The state field picks the
 * active level (in most menus 0 is the tab row, 1 the popup grid, 2 the list and 3 a description
 * popup) and indexes the per-instance cursor and scrollOffset arrays. Positions, counters and the
 * stat array are static. Because initLayout calls reset for every type but 17, the setters must
 * run after it.
 */
package com.renrelix.TY_dcn_4022L.menu;

import app.ui.BitmapImage;
import app.ui.Graphics;
import app.ui.TextStyle;

public class GameMenuPanel {
    /**
     * handleInput acts on keys only while this is true. reset sets it back to true whenever
     * GameLogic.dataLoaded is false.
     */
    static boolean isActive = true;
    /**
     * Loaded once when the class initialises. drawSkillMenu uses it to mark the nine nodes the
     * player may travel to, and drawAppearanceMenu frames its option list with it.
     */
    private static BitmapImage borderImage = UiHelper.loadImage("/cheng1.png");

    /**
     * Per-slot values, each packing a tile id in the low 7 bits and a count in the next 7 (see
     * drawSkillGrid). Menu 6 reads entries 0 to 9 as its slots, and applyUpgrade copies the
     * selected entry into itemCounts[0].
     */
    private short[] gridItemIds;
    /**
     * Captions for the tab row or header. drawTabButtons draws one tab per entry, getLabel(0)
     * returns the one under cursor[0], and menu 16 reads entries 1 to 8 as its field labels.
     */
    private String[] titles;
    /**
     * Extra text lines. Menu 8 shows them in its state 3 popup, menu 17 draws entries 0 to 4 as
     * its dialog, and applyUpgrade parses entries of the form number_number.
     */
    private String[] descriptions;
    /**
     * Free text lines. drawScrollList draws them as a sliding description, and some renderers draw
     * them as a paged list. scrollList clears the array on most list-level moves, except in menus
     * 9 and 12 and the paged types.
     */
    private String[] commands;
    /**
     * Choices for the popup name grid shown in state 1. drawNameGrid draws them three per row, and
     * beginInput hit-tests them the same way. setNumberedItems stores the array after adding
     * keypad prefixes.
     */
    private String[] gridLabels;
    /**
     * Rows of the main list, selected by cursor[2]. destinations, rowNotes, descriptions and
     * commands are read at the same index by several menus, so those arrays must stay parallel to
     * this one.
     */
    private String[] details;
    /**
     * Per-row target strings returned by getDetail. Menu 20 sends one as the changeroom target,
     * menu 25 parses them as item ids, and entries starting with page_ mark paging rows.
     */
    private String[] destinations;
    /**
     * Per-row note strings, returned by getNote and parsed as a number by applyUpgrade.
     */
    private String[] rowNotes;
    /**
     * Number of list rows that fit on screen, set per type by initLayout. scrollList and the row
     * loops use it as the window size, and scrollList pages by it for menus 3 and 14, and for menu
     * 2 when commands is set.
     */
    private int visibleRows;

    /**
     * Selects the layout in initLayout, the branch in render and most branches in beginInput and
     * handleInput. The code here handles values 0 to 25.
     */
    protected int menuType;
    /**
     * The active level, also used as the index into cursor and scrollOffset. At the start of every
     * handleInput call, menu 1 is pinned to 0, menus 3, 9 and 12 to 2, and menu 16 to 1.
     */
    protected int state;
    /**
     * Index 0 is the selected tab, 1 the highlighted field box, and 2 the selected list row or
     * skill slot. drawSkillGrid reads whichever index it is given.
     * cursor and scrollOffset hold one slot per sub-list. Index 2 is the main list, index 3 is the
     * description popup, and cursor[0] uses 3 for the confirm button.
     * Both arrays hold 4 slots. The draw methods here use slot 2.
     * One cursor per state 0 to 3; cursor[state] is the active one, while some menus read
     * cursor[0] to cursor[2] directly.
     */
    protected int[] cursor = new int[4];
    /**
     * scrollList moves scrollOffset[state] so that cursor[state] stays inside the visibleRows-row
     * window that the renderers draw, starting at scrollOffset[2].
     */
    private int[] scrollOffset = new int[4];

    /**
     * The layout fields are static, so every GameMenuPanel instance shares and overwrites them.
     */
    private static int panelX;
    private static int panelY;
    /**
     * Top-left corner of the popup name grid. drawNameGrid and the touch check in beginInput both
     * place cells relative to it, and menu 2 also uses gridX as the x of its caption.
     */
    private static int gridX;
    private static int gridY;
    /**
     * Left edge and top of the list or slot area for the current type. The renderers and touch
     * boxes are offset from these values.
     */
    private static int itemX;
    private static int itemY;
    /**
     * Row height for lists. Only the constructor sets it, to UiHelper.lineHeight with a floor of
     * 24, so a font change in menu 21 does not reach it until a new panel is built.
     */
    private static int lineHeight;
    /**
     * Shared frame counter. It is drawScrollList's slide tick, drawListPanel's marquee step count
     * and drawItemDetail's scroll position. initLayout and setCommands reset it to 0, and
     * scrollList sets it to 4 in state 2.
     */
    private static int scrollIndex;
    /**
     * Height of menu 2's confirmed dialog, measured up from the screen bottom. render sets it each
     * time it draws that dialog.
     */
    public static int contentBottom;
    static int margin;
    /**
     * Animated sprites for menu 10's three buttons. drawTabScreen picks each sprite's animation
     * group from cursor[0] and draws it under the matching label.
     */
    protected static MapLoader[] buttons;
    static boolean active;
    /**
     * Shared int array installed by setStatPoints. Menu 6 keeps pending strength, agility and
     * wisdom in entries 0 to 2 and free points in entry 3. Menus 7 and 11 test the entry at
     * cursor[0], and menu 16 keeps its field values in entries 0 to 10.
     */
    protected static int[] itemCounts;
    /**
     * When set, menu 2 runs as a compact dialog at the bottom of the screen with four visible
     * rows. details[0] is then a header, and the choices start at details[1].
     */
    protected static boolean confirmed;
    /**
     * Slide-in amount for the name grid and for menu 4's grid. It grows by 3 per frame up to 30,
     * so the cells spread from packed to spaced over ten frames, and taps on menu 4 count only
     * once it reaches 30. Menus 22 and 23 reuse it as the selected skill effect number.
     */
    private static int animOffset;

    /**
     * Turns a touch into the same effect as a key. A tap moves the cursor; a tap on the entry
     * already selected sets GameCanvas.keyAction to 8 or -6, so the switch in handleInput confirms
     * it in the same call. Each branch tests GameCanvas.isInRect against boxes that follow what
     * render draws for that type, and a hit zeroes GameCanvas.x. Types whose branch does not
     * return fall through to the two 60 by 60 corner boxes at the top, which jump to another menu.
     */
    private void beginInput() {
        // Despite its name, this holds a y coordinate: the top of menu 1's button column, or the
        // base of menu 10's panel.
        int panelLeft;
        // Menu 1: six 94 by 30 boxes, centred on the full screen and stacked 30 pixels apart,
        // starting 200 above the bottom. With screenHeight 320 the rows start at y 120, 150 and so
        // on up to 270. The loop stops at the first hit.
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
            // Menu 1 always ends here, hit or not, so it never reaches the corner boxes.
            GameCanvas.x = 0;
            return;
        }
        // Menu 10 outside state 1: three 47 by 55 boxes at itemX, itemX + 65 and itemX + 131,
        // placed 145 below the panel base. A second tap on the selected box becomes keyAction -6.
        if (menuType == 10 && state != 1) {
            panelLeft = GameCanvas.screenHeight - 220;
            int iconX1 = itemX;
            int iconX2 = itemX + 65;
            int iconX3 = itemX + 131;
            int buttonY = panelLeft + 145;
            if (GameCanvas.isInRect(iconX1, buttonY, 47, 55)) {
                if (cursor[0] == 0) {
                    GameCanvas.keyAction = -6;
                }
                cursor[0] = 0;
            } else if (GameCanvas.isInRect(iconX2, buttonY, 47, 55)) {
                if (cursor[0] == 1) {
                    GameCanvas.keyAction = -6;
                }
                cursor[0] = 1;
            } else if (GameCanvas.isInRect(iconX3, buttonY, 47, 55)) {
                if (cursor[0] == 2) {
                    GameCanvas.keyAction = -6;
                }
                cursor[0] = 2;
            }
            // In state 0, menu 10 returns without zeroing GameCanvas.x. Other states go on to the
            // corner boxes.
            if (state == 0) {
                return;
            }
            GameCanvas.x = 0;
        } else {
            int index;
            // True unless the type shows its popup name grid in state 1; menu 2 counts as such a
            // type only when not confirmed. This branch handles the main layout, and the else
            // branch handles a tap on the popup grid.
            if ((menuType != 10 && menuType != 5 && menuType != 0 && menuType != 6 
                    && menuType != 13 && menuType != 7 && (menuType != 2 || confirmed) 
                    && menuType != 11 && menuType != 15 && menuType != 24 
                    && menuType != 8 && menuType != 18) 
                    || state != 1) {
                // Menus 9 and 12: two 25 by 25 arrow boxes at panelX + 160 scroll by one row, and
                // the rows are 110 wide and lineHeight tall, starting at panelY + lineHeight + 17.
                // Example: panelY 66 and lineHeight 24 put the arrows at y 108 and 215 and the
                // first row at 107.
                if (menuType == 9 || menuType == 12) {
                    index = details.length;
                    // The arrows respond only when details holds more rows than fit.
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
                    // Only visible rows are tested. Row j maps to entry j + scrollOffset[2], and
                    // this branch always returns before the corner boxes.
                    if (index > visibleRows) {
                        index = visibleRows;
                    }
                    int i = panelY + lineHeight + 17;
                    for (int j = 0; j < index; ++j) {
                        if (GameCanvas.isInRect(panelX, i, 110, lineHeight)) {
                            // Forcing state 2 makes the cursor and offset indexes below refer to
                            // the main list.
                            state = 2;
                            if (cursor[state] == j + scrollOffset[state]) {
                                GameCanvas.keyAction = 8;
                            }
                            cursor[state] = j + scrollOffset[state];
                            GameCanvas.loadSubMenuItems();
                            GameCanvas.x = 0;
                            return;
                        }
                        i += lineHeight;
                    }
                    return;
                }
                // Menu 4 grid: cells are 72 wide and spaced 72 + animOffset across and 32 +
                // animOffset down, so once animOffset is 30, column c starts at gridX + 102c - 30.
                // A hit sets cursor[1] to row * 3 + column and confirms at once; for example,
                // column 1 in row 2 gives 7.
                if (menuType == 4) {
                    index = gridLabels.length;
                    if (animOffset >= 30) {
                        int startX = 0;
                        for (int gridColumn = 0; gridColumn < 3; ++gridColumn) {
                            int startY = 0;
                            for (int row = 0; row < index / 3; ++row) {
                                if (GameCanvas.isInRect(gridX + startX - animOffset, gridY + startY - animOffset - 5, 72, 40)) {
                                    cursor[1] = row * 3 + gridColumn;
                                    GameCanvas.keyAction = 8;
                                    GameCanvas.x = 0;
                                    break;
                                }
                                startY += animOffset + 32;
                            }
                            startX += animOffset + 72;
                        }
                        // The 200 by 40 bar centred at the bottom of the left pane, which render
                        // draws when menu 4 has no titles. Its action depends on
                        // GameLogic.subState, the same value that picks the bar's caption.
                        if (GameCanvas.isInRect(GameCanvas.screenWidth - 180 - 200 - GameLogic.counter * 2 >> 1, GameCanvas.screenHeight - 40, 200, 40)) {
                            if (GameLogic.subState == 1) {
                                GameLogic.showTradeMenu(true);
                            } else if (GameLogic.subState == 2) {
                                GameLogic.showTradeMenu(false);
                            }
                        }
                    }
                } else if (menuType == 22 || menuType == 23) {
                    // Menus 22 and 23: the 60 by 60 boxes at itemX + 175 sit on the two
                    // borderImage frames that drawAppearanceMenu draws at listTop and listTop +
                    // 200. They step cursor[2] through options 0 to 6 the same way keys 1 and 3
                    // do.
                    if (GameCanvas.isInRect(itemX + 175, (GameCanvas.screenHeight - 250 + (UiHelper.lineHeight << 1) + 10 >> 1) - 5, 60, 60)) {
                        // Moving up from 6 keeps the selection on the window's bottom row until
                        // the cursor reaches 2. Cursor 5 gives offset 3, cursor 2 gives offset 0,
                        // and cursor 1 leaves the offset at 0.
                        if (cursor[2] != 0) {
                            --cursor[2];
                            if (cursor[2] > 1) {
                                --scrollOffset[2];
                            }
                        }
                    } else if (GameCanvas.isInRect(itemX + 175, (GameCanvas.screenHeight - 250 + (UiHelper.lineHeight << 1) + 10 >> 1) + 200 - 5, 60, 60) && cursor[2] != 6) {
                        // Moving down, the offset follows the cursor from 3 on. Cursor 3 gives
                        // offset 1, and cursor 6 gives offset 4, the last window that
                        // drawAppearanceMenu labels.
                        ++cursor[2];
                        if (cursor[2] > 2) {
                            ++scrollOffset[2];
                        }
                    }
                    // These boxes match the arrow cut-outs that drawAppearanceMenu draws at
                    // arrowTop. A hit sets keyAction 4, which handleInput treats as the backward
                    // step for the selected option.
                    if (GameCanvas.isInRect(itemX + 100, GameCanvas.screenHeight - 55 + (UiHelper.lineHeight << 1) + 10 >> 1, 57, 55) 
                            || GameCanvas.isInRect(itemX + 210, GameCanvas.screenHeight - 55 + (UiHelper.lineHeight << 1) + 10 >> 1, 57, 55)) {
                        GameCanvas.keyAction = 4;
                    }
                    GameCanvas.x = 0;
                    return;
                }
            } else {
                // Popup name grid in state 1. It uses the same three-per-row geometry as
                // drawNameGrid, with the box shifted 5 left and made 42 tall instead of 32. One
                // tap selects and confirms; for example, index 4 is row 1, column 1, at offset (72
                // + animOffset, 32 + animOffset).
                index = gridLabels.length;
                int startX = 0;
                int startY = 0;
                for (int i = 0; i < index; ++i) {
                    if (i % 3 == 0 && i != 0) {
                        startY += animOffset + 32;
                        startX = 0;
                    }
                    if (GameCanvas.isInRect(gridX + startX - animOffset - 5, gridY + startY - animOffset, 72, 42)) {
                        cursor[state] = i;
                        GameCanvas.keyAction = 8;
                        GameCanvas.x = 0;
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
                // Menu 20 answers only in state 2, so the top corners do nothing while its
                // confirmation box is shown.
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
            GameCanvas.x = 0;
        } else if (GameCanvas.isInRect(GameCanvas.screenWidth - 180 - 60 - GameLogic.counter * 2, GameLogic.baseY, 60, 60) 
                && menuType != 4 
                && ((menuType != 10 && menuType != 5 && menuType != 0 && menuType != 6 
                && menuType != 13 && menuType != 7 && (menuType != 2 || confirmed) 
                && menuType != 11 && menuType != 15 && menuType != 24 
                && menuType != 8 && menuType != 18) 
                || state != 1)) {
            // Right-hand box: the same types as the left box, with a different onMenuSelect index
            // and subState for each.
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
            GameCanvas.x = 0;
        }
    }

    /**
     * Moves cursor[state] by delta through the list chosen by the current state and type, wrapping
     * at both ends, and keeps scrollOffset[state] so the cursor stays in view. Menus 3 and 14, and
     * menu 2 with commands, turn a step into a whole page. Example: with visibleRows 5 and 12
     * rows, cursor 4 and delta 1 give cursor 5 and offset 1, while delta -1 from cursor 0 wraps to
     * cursor 11 and offset 7.
     */
    private void scrollList(int delta) {
        int length;
        // Restarts the shared scrollIndex so the marquee and slide animations begin fresh after a
        // move. Menu 11 resets it to 0, and state 2 then sets it to 4, so the later assignment
        // wins.
        if (menuType == 11) {
            scrollIndex = 0;
        }
        if (state == 2) {
            scrollIndex = 4;
        }

        // The length comes from the array the current level shows: titles for the tab row,
        // gridLabels for the popup, and for the list level commands (paged types) or else the
        // first non-null of details, destinations and gridItemIds.
        if (state == 0) {
            length = titles.length;
        } else if (state == 1) {
            // With no popup labels this calls GameLogic.resetBattle(true) and treats the list as
            // empty.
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
                // Every other type except 9 and 12 clears commands here, so drawScrollList shows
                // nothing until text for the new row is loaded.
                if (menuType != 9 && menuType != 12) {
                    commands = null;
                }
                if (details != null) {
                    // Confirmed menu 2 without commands counts as empty, so any call lands on
                    // cursor 0. handleInput moves that dialog's cursor directly instead.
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

        // Paged types move by whole windows once the list overflows. For example, visibleRows 8
        // and delta 1 move the cursor by 8, and the branch below then adds 8 to the offset once
        // the cursor is past the first page.
        if ((menuType == 3 || menuType == 14 || (menuType == 2 && commands != null)) && length > visibleRows) {
            delta = visibleRows * delta;
        }

        int target = cursor[state] + delta;
        if (target < 0) {
            cursor[state] = 0;
            // Menu 14 wrapping upward jumps to the start of the last page. With 20 rows and
            // visibleRows 8, cursor and offset both become (19 / 8) * 8 = 16.
            if (menuType == 14) {
                cursor[state] = scrollOffset[state] = (length - 1) / visibleRows * visibleRows;
            } else {
                // The tab row (state 0) does not wrap, except in menu 1. A single step up wraps to
                // the last row, and a bigger jump such as -8 lands on length - visibleRows,
                // floored at 0. Example: 12 rows and visibleRows 5 give 11 for -1 and 7 for -8.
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
                // A landing point past the first window shows the last page. With 12 rows and
                // visibleRows 5 the offset becomes 7, showing rows 7 to 11.
                if (cursor[state] >= visibleRows) {
                    scrollOffset[state] = length - visibleRows;
                }
            }
        } else if (target >= length) {
            // At the end of the tab row the cursor stays put, moving back only if it is already
            // beyond the list. Every other list wraps to its top with offset 0.
            if (menuType != 1 && state == 0) {
                if (cursor[state] > length) {
                    cursor[state] = length - visibleRows;
                }
            } else {
                scrollOffset[state] = 0;
                cursor[state] = 0;
            }
        } else {
            // Once the cursor is past the first window, the offset moves by the same delta, so the
            // cursor keeps its screen row; back inside the first window, the offset snaps to 0.
            // Example: with visibleRows 5 and offset 2, cursor 6 to 5 gives offset 1, and cursor 5
            // to 4 gives offset 0.
            cursor[state] = target;
            if (cursor[state] >= visibleRows) {
                scrollOffset[state] += delta;
            } else {
                scrollOffset[state] = 0;
            }
        }
    }

    /**
     * Draws menu 14's page inside the left pane: a three-part header, ruled lines, a window of
     * commands text and a refresh button. The touch check for the button runs here each time the
     * page is drawn, not in beginInput.
     */
    private void drawInventoryPage(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);
        // The header starts 2 pixels below GameLogic.baseY. The same three header boxes recur on
        // most pages in this class.
        int y = GameLogic.baseY + 2;
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);
        
        // The left box starts at x -10, so its left border is off screen; the right box mirrors
        // it, and the middle box fills the gap. Example: slot 12 makes the side boxes 64 wide, and
        // the middle box spans x 54 to the pane width minus 54.
        drawFramedPanel(-10, y, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
        drawFramedPanel((UiHelper.slot << 1) + 30, y, GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - ((UiHelper.slot << 1) + 30 << 1), UiHelper.lineHeight + 5, g);
        drawFramedPanel(GameCanvas.screenWidth - ((UiHelper.slot << 1) + 30) - 180 - GameLogic.counter * 2, y, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
        
        g.setColor(16776960);
        g.drawString("快捷", 4, y + 2, 0);
        g.drawString("我的档案", GameCanvas.screenWidth - 180 - GameLogic.counter * 2 >> 1, y + 2, 17);
        g.drawString("装备", GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - ((UiHelper.slot << 1) + 11), y + 2, 0);
        
        y += UiHelper.lineHeight + 5;
        drawFramedPanel(0, y, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight - y, g);
        
        int listYStart = y;
        int endY = y;
        // Whole text rows that fit between the header and the bottom. The commands loop draws at
        // most this many.
        int visibleItems = (GameCanvas.screenHeight - y) / UiHelper.lineHeight;
        
        g.setColor(859420);
        y = endY + UiHelper.lineHeight + 5;
        // Ruled lines one row apart, starting a row plus 5 pixels below the list top and stopping
        // a row above the bottom.
        for (int i = y; i < GameCanvas.screenHeight - UiHelper.lineHeight; i += UiHelper.lineHeight) {
            g.drawLine(5, i, GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - 5, i);
        }

        g.setColor(10198428);
        // Shows commands from scrollOffset[2], which scrollList moves by whole pages for menu 14.
        // commands must be set before this page draws.
        int start = scrollOffset[2];
        int limit = scrollOffset[2] + visibleItems;
        int currentY = listYStart + 5;

        for (int i = start; i < commands.length && i < limit; ++i) {
            UiHelper.drawRichText(g, 10198428, commands[i], panelX, currentY);
            currentY += UiHelper.lineHeight;
        }

        // Refresh button at y 120. Its frame is white when cursor[1] is 1, and the rectangle drawn
        // after it adds a one-pixel outer border.
        drawTabButton(g, GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - (UiHelper.slot << 1) - 30, 120, (UiHelper.slot << 1) + 20, 1);
        g.setColor(16776960);
        g.drawString("刷新", GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - (UiHelper.slot << 1) - 20, 120, 0);
        g.drawRect(GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - (UiHelper.slot << 1) - 31, 119, (UiHelper.slot << 1) + 22, UiHelper.lineHeight + 2);

        // The touch box reaches about 10 pixels beyond the drawn button on every side. A hit
        // confirms with keyAction 8.
        if (GameCanvas.isInRect(GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - (UiHelper.slot << 1) - 40, 109, (UiHelper.slot << 1) + 42, UiHelper.lineHeight + 22)) {
            GameCanvas.keyAction = 8;
            GameCanvas.x = 0;
        }
    }

    /**
     * Sends only when cursor[0] is 3 and at least one of the three values changed. Each field is
     * the difference from GameLogic's value, so itemCounts[0] of 12 against strengthPoints 10 sends "2".
     */
    private void sendSetpoint() {
        if (cursor[0] == 3 && (itemCounts[0] != GameLogic.strengthPoints || itemCounts[1] != GameLogic.agilityPoints || itemCounts[2] != GameLogic.wisdomPoints)) {
            GameLogic.enterGameMode();
            
            // The first field is always "0", and each stat field is the signed change. Menu 6's
            // left key never drops a pending stat below GameLogic's value, so the changes sent are
            // never negative.
            GameLogic.sendMessage("setpoint", "0", 
                    String.valueOf(itemCounts[0] - GameLogic.strengthPoints), 
                    String.valueOf(itemCounts[1] - GameLogic.agilityPoints), 
                    String.valueOf(itemCounts[2] - GameLogic.wisdomPoints), true);
        }
    }

    /**
     * Draws menu 11: a title strip, two rows of eight slots from itemCounts with the cursor[2]
     * highlight, the three currency amounts in thirds of the pane, a description box, and the
     * popup grid in state 1.
     */
    private void drawShopPanel(Graphics g) {
        g.setColor(0);
        g.fillRect(0, panelY + 65 + UiHelper.lineHeight, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, UiHelper.lineHeight + 10);
        
        drawFramedPanel(0, panelY - 10, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, UiHelper.lineHeight + 5, g);
        g.setColor(16776960);
        // Centres titles[0] on the assumption that each character is slot wide. A 4-character
        // title at slot 12 in a 440-pixel pane starts at (440 - 48) / 2 = 196.
        g.drawString(titles[0], GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - titles[0].length() * UiHelper.slot >> 1, panelY - 9, 0);
        
        drawFramedPanel(0, panelY + UiHelper.lineHeight, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, 74, g);
        
        g.setColor(12763071);
        // fromInventory true draws itemCounts rather than gridItemIds, and the highlight follows
        // cursor[2] while state is 2.
        drawSkillGrid(g, itemX, itemY, 2, 2, true);
        
        g.setColor(16777215);
        // Each currency gets a third of the pane, with its label 10 pixels and its amount 2 * slot
        // + 17 pixels from the start of that third. (lineHeight - 12) / 2 centres a 12-pixel band
        // inside the text row.
        g.drawString("铜币:", 10, panelY + 76 + UiHelper.lineHeight, 0);
        g.drawString("元宝:", (GameCanvas.screenWidth - 180 - GameLogic.counter * 2) / 3 + 10, panelY + 76 + UiHelper.lineHeight, 0);
        g.drawString("金币:", ((GameCanvas.screenWidth - 180 - GameLogic.counter * 2) / 3 << 1) + 10, panelY + 76 + UiHelper.lineHeight, 0);
        
        int startX = (UiHelper.slot << 1) + 10;
        UiHelper.drawNumber(g, GameLogic.copperCoins, startX + 7, panelY + 76 + UiHelper.lineHeight + (UiHelper.lineHeight - 12 >> 1), 1);
        startX += (GameCanvas.screenWidth - 180 - GameLogic.counter * 2) / 3;
        UiHelper.drawNumber(g, GameLogic.ingotCount, startX + 7, panelY + 76 + UiHelper.lineHeight + (UiHelper.lineHeight - 12 >> 1), 1);
        startX += (GameCanvas.screenWidth - 180 - GameLogic.counter * 2) / 3;
        UiHelper.drawNumber(g, GameLogic.goldCoins, startX + 7, panelY + 76 + UiHelper.lineHeight + (UiHelper.lineHeight - 12 >> 1), 1);
        
        drawFramedPanel(0, panelY + 78 + (UiHelper.lineHeight << 1), GameCanvas.screenWidth - 180 - GameLogic.counter * 2, 100, g);
        
        g.setColor(859420);
        drawScrollList(g, 10, panelY + 82 + (UiHelper.lineHeight << 1), GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - 20, 90);
        
        if (state == 1) {
            drawNameGrid(g);
        }
    }
				
    /**
     * When cursor[1] is 0, this cycles cursor[2] through details and loads that entry.
     * gridItemIds, destinations, descriptions and rowNotes run parallel to details and must be at
     * least as long. A value that does not parse throws NumberFormatException.
     */
    private void applyUpgrade() {
        if (cursor[1] == 0) {
            // Wraps to the first row after the last one; with 3 details, cursor 2 goes to 0.
            if (cursor[2] < details.length - 1) {
                ++cursor[2];
            } else {
                cursor[2] = 0;
            }
            // Loads the row's values into the slots drawItemDetail shows: [0] the level, [1] the
            // titles[5] bonus, [2] and [10] the titles[7] range, and [7] the titles[8] value. A
            // description of "12_30" gives 12 and 30.
            itemCounts[0] = gridItemIds[cursor[2]];
            itemCounts[1] = Integer.parseInt(destinations[cursor[2]]);
            
            String[] stats = UiHelper.splitStrings(descriptions[cursor[2]], '_');
            itemCounts[2] = Integer.parseInt(stats[0]);
            itemCounts[10] = Integer.parseInt(stats[1]);
            
            itemCounts[7] = Integer.parseInt(rowNotes[cursor[2]]);
            
        } else if (cursor[1] == 4) {
            // On the count box, menus other than 17 alternate itemCounts[5] between itemCounts[4]
            // and one more; with [4] at 3 it goes 3, 4, 3. drawItemDetail shows the static cost
            // line while the two are equal.
            if (menuType != 17) {
                if (itemCounts[5] == itemCounts[4]) {
                    ++itemCounts[5];
                } else {
                    itemCounts[5] = itemCounts[4];
                }
            }
        } else {
            GameLogic.enterGameMode();
            
            // Any other box sends the request with titles[0], the selected details entry, the
            // level as text, and the count followed by " OK" (for example "4 OK" when
            // itemCounts[5] is 4).
            String commandType = menuType == 16 ? "inlay" : "upgrade";
            String param1 = titles[0];
            String param2 = details[cursor[2]];
            String param3 = String.valueOf(itemCounts[0]);
            String param4 = new StringBuffer().append(itemCounts[5]).append(" OK").toString();
            
            GameLogic.sendMessage(commandType, param1, param2, param3, param4, true);
        }
    }

    /**
     * Draws menus 15 and 24: the type's header captions, the tab row, a six-row list from
     * drawListPanel, a description box that fills the rest of the pane, and the popup grid in
     * state 1. Six rows matches the visibleRows that initLayout sets for both types.
     */
    private void drawMainTabs(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);
        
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
        
        // listHeight uses the static lineHeight, so the list box and the description box below
        // both follow it.
        int listHeight = lineHeight * 6;

        drawTabButtons(g);
        drawFramedPanel(0, itemY, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, listHeight + 2, g);
        // The list is itemX narrower than the pane on each side.
        drawListPanel(g, GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - (itemX << 1), listHeight);
        
        // The description box starts 7 pixels below the bottom of the list box.
        int contentRegionY = listHeight + itemY + 7;
        drawFramedPanel(0, contentRegionY, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight - contentRegionY, g);
        
        drawScrollList(g, 15, contentRegionY + 5, GameCanvas.screenWidth - 30 - 180 - GameLogic.counter * 2, GameCanvas.screenHeight - contentRegionY - 10);
        
        if (state == 1) {
            drawNameGrid(g);
        }
    }

    /**
     * When set, drawTabScreen shows a banner above menu 10's buttons.
     */
    static boolean justRegistered;
    /**
     * Optional picture that drawListPanel draws above the rows when expanded is set.
     */
    protected static BitmapImage frameImage;
    /**
     * This array is static, so every menu instance shares it and type 21 overwrites several of its
     * entries.
     * One value per menu 21 option, indexed by cursor[2]. The starting values set the initial
     * state of each option.
     */
    static int[] toggleStates = {0, 1, 0, 0, 0, 0, 0, 0, 2, 2, 0, 0, 0, 1, 0, 0, 1};
    /**
     * Set to 176 by 180 in initLayout. menuBoxPosX and menuBoxPosY centre a box of this size, and
     * drawItemDetail clips to it.
     */
    private static int contentWidth;
    private static int contentHeight;
    /**
     * Records which menu 7 grid opened the popup: true for the upper grid (state 0), false for the
     * lower one (state 2). Cancel in state 1 returns to the matching state. setStatPoints also
     * sets it when free points are positive.
     */
    private static boolean reverseDir;
    /**
     * Index of the slot whose commands popup menus 5 and 17 show. A value of -1 shows the
     * scrolling text instead. drawSkillGrid updates it while it draws the highlighted slot.
     */
    private static int popupSlot;
    /**
     * First line of drawScrollList's rotating window. setCommands resets it to 0.
     */
    private int offset;
    /**
     * Per-node x in [i][0] and y in [i][1] for menu 20's map, relative to panelX and panelY. There
     * must be one row for each details entry.
     */
    private int[][] grid;
    /**
     * Per-row option names for menu 21. drawTaskMenu picks the column from toggleStates.
     */
    private String[][] gridNames;
    private static BitmapImage chengBottomImage = UiHelper.loadImage("/cheng2.png");
    /**
     * While true, drawSkillGrid sets popupSlot to -1, which hides the slot popup.
     */
    static boolean locked = false;
    private static BitmapImage menuBorderImage = UiHelper.loadImage("/menu1.png");
    private static BitmapImage menuTitleImage = UiHelper.loadImage("/menu71.png");
    private static BitmapImage menuCornerImage = UiHelper.loadImage("/menu2.png");
    private static BitmapImage menuFrameImage = UiHelper.loadImage("/menu4.png");
    /**
     * Set by handleInput when a cancel key should leave the menu rather than step back inside it.
     * It is cleared at the start of every call.
     */
    protected static boolean actionPending;
    private static BitmapImage bagImage = UiHelper.loadImage("/menu34.png");
    private static BitmapImage confirmImage = UiHelper.loadImage("/menu35.png");
    private static BitmapImage slotFrameSmallImage = UiHelper.loadImage("/menu43.png");
    private static BitmapImage slotFrameImage = UiHelper.loadImage("/menu44.png");
    protected static String title;
    /**
     * Set by handleInput when the current key confirms a selection. It is cleared at the start of
     * every call.
     */
    protected static boolean dirty;

    /**
     * If reading UiHelper throws, the try leaves lineHeight unchanged. Examples: a 16-pixel font
     * line gives 24, and a 28-pixel one gives 28.
     */
    public GameMenuPanel() {
        try {
            lineHeight = UiHelper.lineHeight > 24 ? UiHelper.lineHeight : 24;
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills the inside black, 3 pixels in from each edge, then tiles menuBorderImage every 15
     * pixels along all four sides and adds corners. Boxes under 50 tall get menuCornerImage
     * corners; taller boxes get the menuFrameImage pieces, offset by 16 and 17 pixels. Example:
     * width 100 at x 0 puts the top tiles at 10, 25, 40, 55, 70 and 85. Callers pass a negative x
     * or an overhanging width to push a border off screen.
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

    /**
     * Draws icon 0, then icon 17 or 21 inset by 6 and 22 depending on selected. Callers put the
     * true variant at the bottom left and the false one at the bottom right, and drawSkillMenu
     * maps those 60 by 60 corners to keyAction -6 and -7. The clip is reset to the full screen
     * afterwards.
     */
    protected static void drawToggle(int x, int y, boolean selected, Graphics g) {
        GameLogic.drawIcon(g, x, y, 0);
        if (selected) {
            GameLogic.drawIcon(g, x + 6, y + 22, 17);
        } else {
            GameLogic.drawIcon(g, x + 6, y + 22, 21);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Draws the main list in a box at itemX, itemY, with the clip 15 pixels wider on each side so
     * the highlight bar fits. commands take priority over details except in menus 15 and 24; menus
     * 2 and 14 page through commands, and other types hand them to drawScrollList. For details,
     * the selected row is highlighted and is wrapped in menu 8 or shown as a marquee elsewhere,
     * then arrow icons mark hidden rows.
     */
    private void drawListPanel(Graphics g, int width, int height) {
        int itemCount;
        int bottomY;
        int visibleEnd;
        int currentY = itemY + 2;
        int imageHeight = 0;
        // With expanded set, frameImage sits centred above the rows with a divider under it, and
        // its height is taken off the box given to drawScrollList.
        if (expanded && frameImage != null) {
            imageHeight = frameImage.getHeight();
            bottomY = currentY + imageHeight;
            g.drawImage(frameImage, itemX + (width - frameImage.getWidth() >> 1), itemY + (37 - imageHeight >> 1), 0);
            int dividerY = bottomY + 3;
            g.setColor(13211748);
            g.drawLine(itemX, dividerY, itemX + width, dividerY);
            currentY = dividerY + 3;
        }
        // A wrapped menu 2 caption takes extra title lines. The rows move down one lineHeight for
        // each line beyond the first, so three lines at 24 pixels move them 48 pixels.
        if (menuType == 2 && titles.length > 1) {
            currentY += lineHeight * (titles.length - 1);
        }
        g.setClip(itemX - 15, itemY, width + 30, height);
        int i;
        if (commands != null && menuType != 15 && menuType != 24) {
            visibleEnd = visibleRows + scrollOffset[2];
            if (menuType != 2 && menuType != 14) {
                drawScrollList(g, itemX, currentY, width, height - imageHeight);
                // The auto-scrolling text keeps its own window, so an itemCount of 0 keeps the
                // arrows off.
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
                // A null row stops drawing at once and returns, skipping the arrows and the final
                // clip reset.
                if (details[i] == null) {
                    return;
                }
                int hintWidth;
                int hintShift;
                if (cursor[2] == i) {
                    if (menuType == 8) {
                        // Menu 8 wraps the selected row to the pane width minus 40 and highlights
                        // all of its lines.
                        String[] hintLines = UiHelper.wrapText(details[i], GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - 40);
                        // When at least three rows of space remain below, the block grows downward
                        // and later rows move down by the extra lines; three lines push them 2 *
                        // lineHeight lower.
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
                            g.setClip(itemX - 15, currentY, width + 30, height);
                        }
                    } else {
                        // Only the selected row scrolls; other rows are drawn at itemX and
                        // clipped.
                        hintWidth = UiHelper.font.measureText(details[i]);
                        hintShift = 0;
                        // text wider than the row scrolls sideways
                        if (hintWidth > width) {
                            // The marquee shift is scrollIndex times a step of 2*scrollSpeed+1
                            // pixels. Once the shift passes the text width, scrollIndex goes
                            // negative so the text re-enters from the right. For example, a step
                            // of 3 and a width of 150 give scrollIndex -50, and the next frame
                            // draws at itemX+147. scrollIndex is static and also drives
                            // drawScrollList's slide.
                            hintShift = ++scrollIndex * ((GameLogic.scrollSpeed << 1) + 1);
                            if (hintWidth < hintShift) {
                                scrollIndex = -(width / ((GameLogic.scrollSpeed << 1) + 1));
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
        // Arrow icons: icon 2 at the bottom right while rows remain below the window, and icon 3
        // at the top right once the window has scrolled past the first row.
        if (itemCount > visibleRows) {
            if (scrollOffset[2] + visibleRows < itemCount) {
                UiHelper.drawIcon(g, 2, itemX + width - 8, itemY + height - 10);
            }
            if (scrollOffset[2] > 0) {
                UiHelper.drawIcon(g, 3, itemX + width - 8, itemY);
            }
        }
        // Restores the left-pane clip for the next drawing step.
        g.setClip(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);
    }

    /**
     * A selection bar one row tall minus 2 pixels, sized from the static lineHeight.
     */
    private static void drawHighlightBar(Graphics g, int x, int y, int width) {
        g.setColor(208452);
        g.fillRect(x, y + 1, width, lineHeight - 2);
    }

    /**
     * Same colour as drawHighlightBar but with a height the caller gives, used for menu 8's
     * wrapped rows.
     */
    private static void drawHighlightRect(Graphics g, int x, int y, int width, int height) {
        g.setColor(208452);
        g.fillRect(x, y + 1, width, height);
    }

    /**
     * Draws rows of eight 32-pixel slots, 34 pixels apart, filled in order from itemCounts
     * (fromInventory) or gridItemIds, so row r, column c shows entry 8r + c. The highlight frame
     * follows cursor[cursorLevel] only while state equals cursorLevel. This lets menu 7 draw its
     * upper grid at level 0 and its lower grid at level 2.
     */
    private void drawSkillGrid(Graphics g, int startX, int startY, int rows, int cursorLevel, boolean fromInventory) {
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
                skillId = 0;
                // Slots past the end of the array, or holding 0, show only the empty frame.
                if (total > 0 && idx < total) {
                    skillId = fromInventory ? itemCounts[idx] : gridItemIds[idx];
                    if (skillId != 0) {
                        // low 7 bits: tile id, next 7 bits: count
                        UiHelper.drawTileAt(g, x + 4, startY + 4, skillId & 127);
                        // Example: 1300 is 10 * 128 + 20, giving tile 20 with count 10. A count of
                        // 0 draws no number.
                        int auxValue = skillId >> 7 & 127;
                        if (auxValue > 0) {
                            UiHelper.drawNumber(g, auxValue, x + 4, startY + 4, 1);
                        }
                    }
                }
                if (cursor[cursorLevel] == idx && state == cursorLevel) {
                    // Only for menu types 5 and 17: while unlocked and on a slot with tile 17-30,
                    // 34, 59 or 82, popupSlot holds the slot index. Any other tile there, or
                    // locked, sets it to -1. Other menu types leave it unchanged.
                    if (idx != popupSlot && !locked && (menuType == 5 || menuType == 17) && ((skillId & 127) > 16 && (skillId & 127) < 31 || (skillId & 127) == 59 || (skillId & 127) == 34 || (skillId & 127) == 82)) {
                        popupSlot = idx;
                    } else if ((menuType == 5 || menuType == 17) && ((skillId & 127) < 17 || (skillId & 127) > 30) && (skillId & 127) != 59 && (skillId & 127) != 34 && (skillId & 127) != 82 || locked) {
                        popupSlot = -1;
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
     * Installs the caller's array itself as the shared itemCounts, so later edits in menu 6 change
     * that same array. reverseDir becomes true when entry 3 is positive and is not cleared here.
     */
    protected static void setStatPoints(int[] statPoints, boolean refresh) {
        itemCounts = statPoints;
        if (statPoints[3] > 0) {
            reverseDir = true;
        }
    }

    /**
     * The three buttons sit at itemX, +65 and +131, with labels centred 23 pixels right of each.
     * titles needs at least three entries.
     */
    private void drawTabScreen(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int baseY = GameCanvas.screenHeight - 220;
        // A banner near the top, shown while justRegistered is set.
        if (justRegistered) {
            drawFramedPanel((GameCanvas.screenWidth >> 1) - (UiHelper.slot << 2) - 10, 40, (UiHelper.slot << 3) + UiHelper.slot + 20, UiHelper.lineHeight + 10, g);
            g.setColor(16776960);
            g.drawString("\u606d\u559c\u4f60\u6210\u529f\u6ce8\u518c\u5e10\u53f7", GameCanvas.screenWidth >> 1, 45, 17);
        }
        UiHelper.drawPanel(0, baseY + 121, GameCanvas.screenWidth, 83, g);
        g.setColor(16776960);
        int buttonY = baseY + 180;
        int iconX1 = itemX;
        int iconX2 = itemX + 65;
        int iconX3 = itemX + 131;
        UiHelper.drawIcon(g, 19, iconX1, buttonY);
        UiHelper.drawIcon(g, 19, iconX2, buttonY);
        UiHelper.drawIcon(g, 19, iconX3, buttonY);
        int labelCenterX1 = iconX1 + 23;
        int labelCenterX2 = iconX2 + 23;
        int labelCenterX3 = iconX3 + 23;
        int i;
        // For each button sprite: a finished animation falls back to group 1; the selected button
        // switches to group 3 while GameCanvas.pendingAction is 6 and advances one frame; the
        // others are held in group 4.
        if (buttons != null) {
            for (i = 0; i < buttons.length; ++i) {
                if (buttons[i] != null) {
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
                        buttons[i].draw(g, labelCenterX1, baseY + 194, true);
                    } else if (i == 1) {
                        buttons[i].draw(g, labelCenterX2, baseY + 194, true);
                    } else {
                        buttons[i].draw(g, labelCenterX3, baseY + 194, true);
                    }
                }
            }
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(11190784);
        // Each label is centred on its button by subtracting half its measured width. All three
        // labels are drawn in one colour, then the selected one is drawn again in yellow. i is
        // reused here as the first label's x.
        i = labelCenterX1 - (UiHelper.font.measureText(titles[0]) >> 1);
        int labelX2 = labelCenterX2 - (UiHelper.font.measureText(titles[1]) >> 1);
        int labelX3 = labelCenterX3 - (UiHelper.font.measureText(titles[2]) >> 1);
        g.drawString(titles[0], i, baseY + 131, 0);
        g.drawString(titles[1], labelX2, baseY + 131, 0);
        g.drawString(titles[2], labelX3, baseY + 131, 0);
        g.setColor(16776960);
        if (cursor[0] == 0) {
            g.drawString(titles[0], i, baseY + 131, 0);
        } else if (cursor[0] == 1) {
            g.drawString(titles[1], labelX2, baseY + 131, 0);
        } else {
            g.drawString(titles[2], labelX3, baseY + 131, 0);
        }
        if (state == 1) {
            this.drawNameGrid(g);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        drawToggle(0, GameCanvas.screenHeight - 60, true, g);
        drawToggle(GameCanvas.screenWidth - 60, GameCanvas.screenHeight - 60, false, g);
        // Pauses the calling thread for 30 ms each time this screen is drawn, which limits how
        // often it can redraw.
        try {
            Thread.sleep(30L);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * size 0 draws the 32 by 32 slot frame, and any other value draws the 28 by 28 inner
     * highlight. Each is clipped to its own size, and the clip is then reset to the full screen.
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

    /**
     * Splits the pane width minus 40 into equal tabs: four for menus 5, 24 and 8, two for 15,
     * three for 13 and 17, and six otherwise. Example: screenWidth 640 and GameLogic.counter 10
     * give tabs 400 / 4 = 100 wide. Inactive tabs are drawn first and the selected one last, so it
     * sits on top.
     */
    private void drawTabButtons(Graphics g) {
        int tabX = panelX;
        int tabWidth;
        if (this.menuType != 5 && this.menuType != 24 && this.menuType != 8) {
            if (this.menuType == 15) {
                tabWidth = (GameCanvas.screenWidth - 40 - 180 - GameLogic.counter * 2) / 2;
            } else if (this.menuType == 13 || this.menuType == 17) {
                tabWidth = (GameCanvas.screenWidth - 40 - 180 - GameLogic.counter * 2) / 3;
            } else {
                tabWidth = (GameCanvas.screenWidth - 40 - 180 - GameLogic.counter * 2) / 6;
            }
        } else {
            tabWidth = (GameCanvas.screenWidth - 40 - 180 - GameLogic.counter * 2) / 4;
        }

        // Captions are drawn half a tab plus 5 pixels from each tab's left edge.
        int labelOffset = 0 + (tabWidth >> 1) + 5;
        int count = titles.length;

        for (int i = 0; i < count; ++i) {
            if (i != cursor[0]) {
                UiHelper.drawToggleTab(g, tabWidth, tabX, panelY, true);
                g.setColor(8545579);
                g.drawString(titles[i], labelOffset + tabX, panelY + 1, 17);
            }
            tabX += tabWidth;
        }
        int activeTabId;
        // Menu 5's arrow keys move from tab 2 straight to 4, and cursor[0] 4 is drawn as the tab
        // at position 3 with titles[3].
        if (this.menuType == 5 && cursor[0] == 4) {
            activeTabId = panelX + (cursor[0] - 1) * tabWidth;
            UiHelper.drawToggleTab(g, tabWidth, activeTabId, panelY, false);
            g.setColor(16776960);
            g.drawString(titles[cursor[0] - 1], labelOffset + activeTabId, panelY + 1, 17);
        } else {
            activeTabId = panelX + cursor[0] * tabWidth;
            UiHelper.drawToggleTab(g, tabWidth, activeTabId, panelY, false);
            g.setColor(16776960);
            g.drawString(titles[cursor[0]], labelOffset + activeTabId, panelY + 1, 17);
        }
    }

    private void drawScrollList(Graphics g, int x, int y, int width, int height) {
        if (commands != null) {
            x += 3;
            int itemCount = commands.length;
            g.setClip(x, y, width, height);
            int displayRows = visibleRows;
            if (menuType == 5 || menuType == 6 || menuType == 7 || menuType == 9 || menuType == 11 || menuType == 12 || menuType == 13 || menuType == 15 || menuType == 24) {
                displayRows = height / lineHeight;
            }
            int scrollOffsetPx = 0;
            // an overflowing list slides up by one line every 32 frames and wraps to the top
            if (itemCount > displayRows) {
                // scrollIndex cycles 0..31. Ticks 21-30 lift the list 3 to 12 pixels. At 31 the
                // first row advances by one, or wraps to 0 at the end, and the lift resets, so the
                // list jumps a row rather than sliding the full lineHeight (at least 24).
                scrollIndex = 31 & ++scrollIndex;
                if (scrollIndex > 20) {
                    scrollOffsetPx = scrollIndex - 18;
                }
                if (scrollIndex == 31) {
                    if (offset + displayRows < itemCount) {
                        ++offset;
                    } else {
                        offset = 0;
                    }
                    scrollIndex = 0;
                    scrollOffsetPx = 0;
                }
                y -= scrollOffsetPx;
            } else {
                offset = 0;
            }
            g.setColor(16777215);
            int endIdx = displayRows + offset;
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
                UiHelper.drawShadowedText(g, 16777215, 0, gridLabels[i], gridX + colStart - animOffset + (72 - UiHelper.font.measureText(gridLabels[i]) >> 1), gridY + rowStart - animOffset + (32 - UiHelper.lineHeight >> 1));
                colStart += 72 + animOffset;
            }
        }
    }

    private void drawTabButton(Graphics g, int x, int y, int width, int index) {
        g.setColor(4539717);
        int boxWidth = width + 2;
        g.fillRect(x, y, boxWidth, UiHelper.lineHeight);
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
        if (GameLogic.roleType == 0 || GameLogic.roleType == 3) {
            g.drawString("\u6218\u58eb--", panelX + 24, panelY + UiHelper.lineHeight + 7, 0);
        } else if (GameLogic.roleType == 1 || GameLogic.roleType == 4) {
            g.drawString("\u4fa0\u5ba2--", panelX + 24, panelY + UiHelper.lineHeight + 7, 0);
        } else if (GameLogic.roleType != 2 && GameLogic.roleType != 5) {
            g.drawString("\u65e0\u804c\u4e1a-", panelX + 24, panelY + UiHelper.lineHeight + 7, 0);
        } else {
            g.drawString("\u8c0b\u58eb--", panelX + 24, panelY + UiHelper.lineHeight + 7, 0);
        }
        g.drawString(GameLogic.player.displayName, panelX + 30 + UiHelper.slot + UiHelper.slot + UiHelper.slot, panelY + UiHelper.lineHeight + 10, 0);
        this.drawTabButtons(g);

        int col;
        for (int i = 0; i < 28; ++i) {
            int id = GameLogic.getSkillId(i);
            int typeId = GameLogic.getSkillType(i);
            if (cursor[0] == 0) {
                if (id < 17) {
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
                        g.drawImage(GameLogic.timerIcon, col + 4, dividerY + 4, 0);
                        if (id != 6 && id != 11 && id != 16) {
                            g.setClip(col + 32, dividerY + 11, 8, 10);
                            GameLogic.drawFrame(g, GameLogic.expImage, col + 30, dividerY + 10, 1);
                        }
                        if (id == 2 || id == 7) {
                            g.setClip(col + 11, dividerY + 32, 10, 8);
                            GameLogic.drawFrame(g, GameLogic.expImage, col + 10, dividerY + 30, 2);
                        }
                    } else {
                        UiHelper.drawNumber(g, GameLogic.skillGrades[i], col + 4, dividerY + 4, 1);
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
                    col += (id - 17) * 35;
                    drawSlotFrame(g, col, dividerY, 3, 0);
                    UiHelper.drawTileAt(g, col + 4, dividerY + 4, typeId);
                    UiHelper.drawNumber(g, GameLogic.skillGrades[i], col + 4, dividerY + 4, 1);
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
                UiHelper.drawNumber(g, GameLogic.skillGrades[i], col + 4, dividerY + 4, 1);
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
        this.drawScrollList(g, 15, dividerY, col, GameCanvas.screenHeight - (panelY + (UiHelper.lineHeight << 1) + 185));
        if (state == 1) {
            this.drawNameGrid(g);
        }

    }


    // Prefixes entries with their keypad shortcut: 1-9, then *, 0 and #.
    protected final void setNumberedItems(String[] labels) {
        if (labels != null && this.menuType != 16 && this.menuType != 17) {
            int length = labels.length;
            if (labels[0].charAt(0) != '1') {
                for(int i = 0; i < length && i < 9; ++i) {
                    labels[i] = String.valueOf(i + 1) + labels[i];
                }

                if (length >= 10) {
                    labels[9] = '*' + labels[9];
                }

                if (length >= 11) {
                    labels[10] = "" + 0 + labels[10];
                }

                if (length >= 12) {
                    labels[11] = '#' + labels[11];
                }
            }
        }

        this.scrollOffset[1] = 0;
        this.cursor[1] = 0;
        this.gridLabels = labels;
    }

    // Prefixes entries with a bracketed keypad shortcut, skipping the first entry when confirmed.
    protected final void setLabels(String[] labels, String[] targets) {
        if (this.menuType != 8) {
            this.state = 2;
        }

        if (this.menuType == 2 && labels != null) {
            int length = labels.length;
            if (confirmed) {
                if (labels[1].charAt(0) != '[') {
                    for(int i = 1; i < length && i < 9; ++i) {
                        labels[i] = "[" + i + "] " + labels[i];
                    }
                }
            } else if (labels[0].charAt(0) != '[') {
                for(int i = 0; i < length && i < 9; ++i) {
                    labels[i] = "[" + (i + 1) + "] " + labels[i];
                }

                if (length >= 10) {
                    labels[9] = "[*] " + labels[9];
                }

                if (length >= 11) {
                    labels[10] = "[0] " + labels[10];
                }

                if (length >= 12) {
                    labels[11] = "[#] " + labels[11];
                }
            }
        }

        this.details = labels;
        this.destinations = targets;
        if (this.menuType != 20) {
            this.cursor[2] = 0;
        }

    }

    protected final void setValues(short[] values) {
        this.gridItemIds = values;
    }

    protected final void setGrid(int[][] cells) {
        this.grid = cells;
    }

    protected final void setTableText(String[][] texts) {
        this.gridNames = texts;
    }

    protected final int getScroll(int level) {
        return this.scrollOffset[2];
    }

    protected final void reset() {
        if (!GameLogic.dataLoaded) {
            isActive = true;
        }

        this.scrollOffset[2] = 0;
        this.cursor[2] = 0;
        this.gridItemIds = null;
        this.gridLabels = null;
        this.commands = null;
        this.details = null;
        this.destinations = null;
        this.rowNotes = null;
        this.descriptions = null;
        this.scrollOffset[1] = 0;
        this.cursor[0] = 0;
        this.cursor[1] = 0;
        this.titles = null;
        this.grid = null;
        this.gridNames = null;
    }

    protected final void setDescriptions(String[] texts) {
        this.descriptions = texts;
    }

    protected final int getCount(int level) {
        return this.destinations != null ? this.destinations.length : (this.gridItemIds != null ? this.gridItemIds.length : 0);
    }

    protected final String getDetail() {
        return this.destinations != null && this.cursor[2] < this.destinations.length && this.cursor[2] >= 0 && this.destinations[this.cursor[2]] != null ? this.destinations[this.cursor[2]] : "-1";
    }

    protected final void setNotes(String[] notes) {
        this.rowNotes = notes;
        if (this.menuType != 20 && this.menuType != 16 && this.menuType != 17) {
            this.cursor[2] = 0;
        }

    }

    protected final String getNote() {
        return this.rowNotes != null && this.cursor[2] < this.rowNotes.length && this.cursor[2] >= 0 && this.rowNotes[this.cursor[2]] != null ? this.rowNotes[this.cursor[2]] : "-1";
    }

    protected final String getLabel(int level) {
        if (this.cursor[level] >= 0) {
            if (level == 0 && this.titles != null && this.cursor[level] < this.titles.length) {
                return this.titles[this.cursor[level]];
            }

            if (level == 1 && this.gridLabels != null) {
                if (this.cursor[level] >= 0 && this.cursor[level] < this.gridLabels.length) {
                    return this.gridLabels[this.cursor[level]];
                }
            } else if (level == 2 && this.details != null && this.cursor[level] < this.details.length) {
                return this.details[this.cursor[level]];
            }
        }

        return "";
    }

    protected final void setCommands(String[] texts) {
        this.commands = texts;
        if (this.menuType != 24 && this.menuType != 15 && this.menuType != 9 && this.menuType != 12) {
            this.scrollOffset[2] = 0;
        }

        this.offset = 0;
        scrollIndex = 0;
    }

    protected final String getNextDetail() {
        return this.destinations != null && this.cursor[2] + 1 < this.destinations.length && this.cursor[2] >= 0 && this.destinations[this.cursor[2]] != null ? this.destinations[this.cursor[2] + 1] : "-1";
    }

    // Returns the label without any trailing "(...)" part.
    protected final String getLabelText(int level) {
        String label = getLabel(level);
        int index = label.indexOf('(');
        return index != -1 ? label.substring(0, index) : label;
    }

	protected static boolean expanded;

	protected final void setScroll(int key, int offset) {
		if (cursor[2] < visibleRows || offset + key < 0) {
			return;
		}

		scrollOffset[2] = offset + key;
	}

	/**
	 * Sets the menu state and the cursor origin, clearing the scroll offsets.
	 */
	protected final void setOrigin(int menuState, int x, int y) {
		this.state = menuState;

		this.cursor[0] = x;
		this.cursor[1] = y;

		this.scrollOffset[0] = 0;
		this.scrollOffset[1] = 0;
		this.scrollOffset[2] = 0;
	}

	/**
	 * Sets up the layout fields for the given menu type.
	 */
	protected final void initLayout(int layoutType, String[] captions, String[] textStrings) {
		this.state = 0;
		scrollIndex = 0;
		this.menuType = layoutType;

		if (menuType != 17) {
			reset();
		}

		titles = captions;
		setNumberedItems(textStrings);
		panelX = 0;
		panelY = 0;
		contentWidth = 176;
		contentHeight = 180;
		animOffset = 0;

		int menuBoxPosX = (GameCanvas.screenWidth - 180 - contentWidth) >> 1;
		int menuBoxPosY = (GameCanvas.screenHeight - contentHeight) >> 1;

		if (menuBoxPosY <= 0) {
			menuBoxPosY = -3;
		}

		if (menuType == 0) {
			this.state = 1;
			this.visibleRows = GameCanvas.screenHeight / lineHeight - 1;
			gridX = ((GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 201) >> 1);
			gridY = ((GameCanvas.screenHeight - 320) >> 1) + 70 + GameLogic.baseY;
		} else if (menuType == 1) {
			panelX = GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 45 - (UiHelper.slot << 1);
			panelY = GameCanvas.screenHeight - 10;

			this.visibleRows = 5;
			this.scrollOffset[0] = 1;
			this.cursor[0] = 1;
		} else if (menuType == 2) {
			panelX = 32;
			panelY = menuBoxPosY + 10;
			itemX = 20;
			gridX = 20;

			this.visibleRows = (GameCanvas.screenHeight - panelY - 6 - lineHeight) / lineHeight;
			this.visibleRows = visibleRows < 9 ? visibleRows : 9;

			if (captions != null && captions[0] != null && captions.length == 1) {
				int captionWidth = UiHelper.font.measureText(captions[0]);

				if (captionWidth > GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - panelX
						- panelX) {
					titles = UiHelper.wrapText(captions[0],
							GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - panelX - panelX - 4);
					this.visibleRows -= titles.length - 1;
				} else {
					gridX = (GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - captionWidth) >> 1;
				}
			}

			itemY = panelY + lineHeight;

			if (expanded) {
				this.visibleRows -= 2;
			}

			if (confirmed) {
				this.visibleRows = 4;
			}
			this.state = 2;
		} else if (menuType == 3) {
			this.cursor[2] = 0;
			this.visibleRows = (GameCanvas.screenHeight - 30) / UiHelper.lineHeight;
			panelX = ((GameCanvas.screenWidth - 240) >> 1) + 5;
		} else if (menuType == 4) {
			this.state = 1;
			gridX = (GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 201) >> 1;

			if (captions != null) {
				gridY = ((GameCanvas.screenHeight - 320) >> 1) + 70 + GameLogic.baseY;
			} else {
				gridY = ((GameCanvas.screenHeight - 320) >> 1) + 40 + GameLogic.baseY;
			}

			this.visibleRows = textStrings.length;
		} else if (menuType == 5 || menuType == 17) {
			this.visibleRows = this.visibleRows > 6 ? 6 : this.visibleRows;
			itemX = (GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 272) >> 1;
			panelX = 10;
			panelY = UiHelper.lineHeight + GameLogic.baseY + 5;
		} else if (menuType == 6) {
			menuBoxPosX += 4;

			panelX = menuBoxPosX;
			panelY = UiHelper.lineHeight + 3 + GameLogic.baseY;

			gridX = (GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 201) >> 1;
			gridY = ((GameCanvas.screenHeight - 320) >> 1) + 70 + GameLogic.baseY;
			itemX = 10;
			itemY = panelY + 10;
			this.visibleRows = 10;
		} else if (menuType == 7) {
			menuBoxPosX += 1;

			// itemX is replaced on the next line, so only panelX keeps
			// menuBoxPosX.
			panelX = itemX = menuBoxPosX;

			itemX = (GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 262) >> 1;

			gridX = (GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 201) >> 1;
			gridY = ((GameCanvas.screenHeight - 320) >> 1) + 70 + GameLogic.baseY;

			if (GameCanvas.screenHeight <= 320 && GameLogic.baseY != 0) {
				panelY = 2;
				itemY = menuBoxPosY + 60 - 40;
			} else {
				panelY = GameLogic.baseY + 2;
				itemY = menuBoxPosY + 60;
			}

			this.visibleRows = 32;
		} else if (menuType == 8 || menuType == 18) {
			panelX = 10;
			panelY = UiHelper.lineHeight + 7 + GameLogic.baseY;

			gridX = ((GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 201) >> 1);
			gridY = ((GameCanvas.screenHeight - 320) >> 1) + 70 + GameLogic.baseY;

			itemX = 20;
			itemY = 12 + (UiHelper.lineHeight << 1) + GameLogic.baseY;

			this.state = 2;

			this.visibleRows = (GameCanvas.screenHeight - itemY - GameLogic.baseY) / lineHeight;
		} else if (menuType == 10) {
			itemX = (GameCanvas.screenWidth - 195) >> 1;
			gridX = (GameCanvas.screenWidth - 195) >> 1;

			gridY = GameCanvas.screenHeight - (lineHeight * textStrings.length) - 100;
		} else if (menuType == 11) {
			this.state = 2;
			gridX = (GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 201) >> 1;
			gridY = ((GameCanvas.screenHeight - 320) >> 1) + 70 + GameLogic.baseY;

			menuBoxPosX += 6;

			panelX = menuBoxPosX;
			panelY = menuBoxPosY;

			itemX = (GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 262) >> 1;
		} else if (menuType == 9 || menuType == 12) {
			this.visibleRows = 5;
			this.state = 2;
			panelX = ((GameCanvas.screenWidth - 240) >> 1) + 5;
			panelY = ((GameCanvas.screenHeight - 208) >> 1) + 10;
			itemX = panelX + 15;
		} else if (menuType == 13) {
			panelX = 20;
			panelY = UiHelper.lineHeight + 7 + GameLogic.baseY;

			gridX = ((GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 201) >> 1);
			gridY = ((GameCanvas.screenHeight - 320) >> 1) + 70 + GameLogic.baseY;

			menuBoxPosX += 6;
			itemX = menuBoxPosX;
			itemY = menuBoxPosY + 61;

			this.visibleRows = 12;
		} else if (menuType == 14) {
			panelX = 20;
			menuBoxPosX += 6;
			itemX = menuBoxPosX;
			itemY = menuBoxPosY + (UiHelper.lineHeight << 1) + 5;

			this.visibleRows = (GameCanvas.screenHeight - UiHelper.lineHeight - 45) / UiHelper.lineHeight;
			this.state = 2;
		} else if (menuType == 15 || menuType == 24) {
			gridX = ((GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 201) >> 1);
			gridY = ((GameCanvas.screenHeight - 320) >> 1) + 70 + GameLogic.baseY;

			menuBoxPosX += 12;
			itemX = menuBoxPosX;

			panelY = UiHelper.lineHeight + 5 + GameLogic.baseY;
			itemY = panelY + UiHelper.lineHeight + 7;
			panelX = 15;

			this.visibleRows = 6;
		} else if (menuType == 16) {
			panelX = ((GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - UiHelper.font.measureText(captions[1])) >> 1);
			panelY = 3;

			menuBoxPosX += 3;
			itemX = menuBoxPosX;
			itemY = panelY + UiHelper.lineHeight + 25;
		} else if (menuType == 19) {
			panelX = 20;
			panelY = ((GameCanvas.screenHeight - 208) >> 1) + 20;
		} else if (menuType == 22 || menuType == 23) {
			this.state = 2;
			panelX = 90;

			itemX = (GameCanvas.screenWidth - 240) >> 1;

			this.cursor[2] = 0;
			this.scrollOffset[2] = 0;

			GameLogic.player.effect = new MapLoader("sk1", 0);
			margin = 0;
		} else if (menuType == 20) {
			panelX = (GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 240) >> 1;
			if (GameCanvas.screenHeight < 320) {
				panelY = GameCanvas.screenHeight - 320;
			} else {
				panelY = GameLogic.baseY;
			}
			this.state = 2;

			// 99 marks an unset value
			if (Integer.parseInt(GameLogic.mapInfo[0]) == 99) {
				this.cursor[2] = 0;
			} else {
				this.cursor[2] = Integer.parseInt(GameLogic.mapInfo[0]);
			}
		} else if (menuType == 21) {
			this.visibleRows = (GameCanvas.screenHeight - lineHeight - 22 - GameLogic.baseY) / (lineHeight);
			this.scrollOffset[2] = 0;
			this.state = 0;
			this.cursor[2] = 0;

			if (GameLogic.showExtras) {
				toggleStates[0] = 0;
			} else {
				toggleStates[0] = 1;
			}

			if (GameLogic.musicOn) {
				toggleStates[2] = GameLogic.soundVolume;
			} else {
				toggleStates[2] = 0;
			}

			// Only the scrollSpeed values 2 and 4 get their own index. Every other value maps to 2.
			if (GameLogic.scrollSpeed == 2) {
				toggleStates[1] = 0;
			} else if (GameLogic.scrollSpeed == 4) {
				toggleStates[1] = 1;
			} else {
				toggleStates[1] = 2;
			}

			if (GameLogic.hasMenuItems == 1) {
				toggleStates[4] = 0;
			} else {
				toggleStates[4] = 1;
			}

			if (GameLogic.chatBubbles == 1) {
				toggleStates[6] = 0;
			} else {
				toggleStates[6] = 1;
			}

			toggleStates[7] = GameLogic.frameStyle;
			toggleStates[8] = GameLogic.drawLayerMode;

			if (GameLogic.autoCastEnabled) {
				toggleStates[10] = 0;
			} else {
				toggleStates[10] = 1;
			}

			if (GameLogic.cursorVisible) {
				toggleStates[11] = 0;
			} else {
				toggleStates[11] = 1;
			}

			if (GameLogic.showMonsterNames) {
				toggleStates[14] = 0;
			} else {
				toggleStates[14] = 1;
			}

		} else if (menuType == 25) {
			this.visibleRows = (GameCanvas.screenHeight - lineHeight * 3 - 22 + GameLogic.baseY) / 28;
			this.scrollOffset[2] = 0;
			this.state = 0;
			this.cursor[2] = 0;
		} else {
			this.state = 2;
			this.visibleRows = GameCanvas.screenHeight / lineHeight - 2;
		}
	}

// Menu screen state and the renderer that draws whichever menu page is active.
	static int menuValue;
	protected final void render(Graphics g)
	{
		g.setClip(0, 0, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
		try{
		if(this.menuType == 0)
		{
			drawNameGrid(g);
		}
		else if(this.menuType == 1)
		{
			
		}
		else if(this.menuType == 2)
		{
			if(confirmed)
			{
				int vy = GameCanvas.screenHeight;
				int panelHeight = lineHeight << 2;
				int endIndex = this.scrollOffset[2] + this.visibleRows;
				if(this.commands != null)
				{
					g.setClip(0, vy - panelHeight-14, GameCanvas.screenWidth-180-GameLogic.counter*2, panelHeight+14);
					drawFramedPanel(0, vy - panelHeight-14, GameCanvas.screenWidth-180-GameLogic.counter*2,  panelHeight+14, g);
					g.setColor(0xd1f6ff);
					int totalRows = this.commands.length;
					for(int row = this.scrollOffset[2]; row < endIndex && row < totalRows; row++)
					{
						UiHelper.drawRichText(g, 0xd1f6ff, this.commands[row], 20, vy - panelHeight-10);
						vy += lineHeight;
					}
					contentBottom = panelHeight+14;
					if (GameCanvas.isInRect(0, 50, GameCanvas.screenWidth, GameCanvas.screenHeight - 50))
					{
						GameCanvas.keyAction = 8;
						GameCanvas.x = 0;
					}
				}
				else if(this.details != null)
				{
					endIndex = this.scrollOffset[2] + this.visibleRows;
					int itemCount = this.details.length;
					String[] wrappedLines = UiHelper.wrapText(this.details[0], (GameCanvas.screenWidth-180-GameLogic.counter*2) - 40);
					int headerHeight = wrappedLines.length * lineHeight+6;
					vy = itemCount > 4 ? vy - headerHeight - lineHeight * 4 - 10 : vy - headerHeight - (itemCount - 1) * lineHeight - 10;
					g.setClip(0, vy, GameCanvas.screenWidth-180-GameLogic.counter*2, headerHeight + 18 + itemCount * lineHeight);
					drawFramedPanel(0, vy, GameCanvas.screenWidth-180-GameLogic.counter*2, headerHeight, g);
					contentBottom = GameCanvas.screenHeight - vy;
					for(int listIndex = 0; listIndex < wrappedLines.length; listIndex++)
					{
						g.setColor(0xd1f6ff);
						UiHelper.drawRichText(g, 0xd1f6ff, wrappedLines[listIndex], 20, vy + 4);
						vy += lineHeight;
					}
					vy += 8;
					if(itemCount > 4)
					{
						drawFramedPanel(0, vy - 1, GameCanvas.screenWidth-180-GameLogic.counter*2, 4 * lineHeight+6, g);
						UiHelper.drawIcon(g, 2, (GameCanvas.screenWidth-180-GameLogic.counter*2) - 15, 4 * lineHeight + vy - 8);
						UiHelper.drawIcon(g, 3, (GameCanvas.screenWidth-180-GameLogic.counter*2) - 15, vy + 4);
					}
					else
					{
						drawFramedPanel(0, vy - 1, GameCanvas.screenWidth-180-GameLogic.counter*2, (itemCount - 1) * lineHeight+6, g);
					}
					for(int listIndex = this.scrollOffset[2]; listIndex < endIndex && listIndex < itemCount - 1; listIndex++)
					{
						if(this.cursor[2] == listIndex)
						{
							drawHighlightBar(g, 5, vy + 2, (GameCanvas.screenWidth-180-GameLogic.counter*2) - 10);
							g.setColor(0xd1f6ff);
							UiHelper.drawRichText(g, 0xd1f6ff, this.details[listIndex+ 1], 20, vy + 2);
							GameLogic.drawFrame(g, GameLogic.arrowImage, (GameCanvas.screenWidth-180-GameLogic.counter*2) - 25, vy + 2, 5);
						}
						else
						{
							g.setColor(0xd1f6ff);
							UiHelper.drawRichText(g, 0xffffff, this.details[listIndex + 1], 20, vy + 2);
						}
						vy += lineHeight;
					}
				}
			}
			else
			{
				int listHeight = lineHeight * (this.visibleRows + this.titles.length) + 6;
				drawFramedPanel(0, panelY - 14, GameCanvas.screenWidth-180-GameLogic.counter*2, this.titles.length * lineHeight + 10, g);
				if(expanded)
				{
					listHeight += lineHeight + lineHeight;
				}
				drawFramedPanel(0, panelY + this.titles.length * lineHeight - 4, GameCanvas.screenWidth-180-GameLogic.counter*2, listHeight - this.titles.length * lineHeight + 4, g);
				int textY = panelY - 10;
				for(int titleIndex = 0; titleIndex < this.titles.length; titleIndex++)
				{
					UiHelper.drawShadowedText(g, 0x0ffaf884, 0, this.titles[titleIndex], gridX, textY);
					textY += lineHeight;
				}
				drawListPanel(g, (GameCanvas.screenWidth-180-GameLogic.counter*2) - (itemX<<1), listHeight - lineHeight - 2);
				if(this.state == 1)
				{
					drawNameGrid(g);
				}
			}
		}
		else if(this.menuType == 3)
		{
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			int endIndex = this.scrollOffset[2] + this.visibleRows;
			UiHelper.drawPanel(panelX,panelY+3, 238, GameCanvas.screenHeight-6,g);
			if(this.commands != null)
			{
				int totalRows = this.commands.length;
				int vx = (230 - UiHelper.font.measureText(this.titles[0])) >> 1;
				UiHelper.drawShadowedText(g, 0x0ffaf884, 0, this.titles[0], panelX + vx, panelY +8);
				int lineIndex = 2;
				for(int row = this.scrollOffset[2]; row < endIndex && row < totalRows; row++)
				{
					String line = this.commands[row];
					vx = panelX+6;
					int vy = panelY-2;
					UiHelper.drawRichText(g, 0x0ffaf884, line, vx, lineIndex * lineHeight + vy);
					lineIndex++;
				}
				if(totalRows > this.visibleRows)
				{
					if(this.scrollOffset[2] + this.visibleRows < totalRows)
					{
						UiHelper.drawIcon(g, 2, panelX + 230, GameCanvas.screenHeight - 15);
					}
					if(this.scrollOffset[2] > 0)
					{
						UiHelper.drawIcon(g, 3, panelX + 230, 20);
					}
				}
				drawToggle(0, GameCanvas.screenHeight - 60, true, g);
				drawToggle(GameCanvas.screenWidth - 60, GameCanvas.screenHeight - 60, false, g);
			}
		}
		else if(this.menuType == 4)
		{
			g.setColor(0xffffff);
			int totalItems = this.gridLabels.length;
			if(animOffset < 30)
			{
				animOffset += 3;
			}
			if(this.titles != null)
			{
				UiHelper.drawPanel(gridX, gridY - lineHeight - 4 - animOffset, 201, lineHeight + 4,g);
				g.setClip(0,0, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
				g.setColor(0xd1f6ff);
				g.drawString(this.titles[0], (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, gridY - lineHeight - 2 - animOffset, 17);
			}
			else
			{
				g.setClip(((GameCanvas.screenWidth-180-GameLogic.counter*2) - 200) >> 1, GameCanvas.screenHeight - 40, 32, 35);
				g.drawImage(menuTitleImage, ((GameCanvas.screenWidth-180-GameLogic.counter*2) - 200) >> 1, GameCanvas.screenHeight - 40, 0);
				for(int j = 0; j < 6; j++)
				{
					g.setClip((((GameCanvas.screenWidth-180-GameLogic.counter*2) - 200) >> 1) + 32 + j * 25, GameCanvas.screenHeight - 40, 25, 35);
					g.drawImage( menuTitleImage, (((GameCanvas.screenWidth-180-GameLogic.counter*2) - 200) >> 1) + 12 + j * 25, GameCanvas.screenHeight - 40, 0);
				}
				g.setClip((((GameCanvas.screenWidth-180-GameLogic.counter*2) - 200) >> 1) + 182, GameCanvas.screenHeight - 40, 29, 35);
				g.drawImage( menuTitleImage, (((GameCanvas.screenWidth-180-GameLogic.counter*2) - 200) >> 1) + 139, GameCanvas.screenHeight - 40, 0);
				g.setClip((GameCanvas.screenWidth-180-GameLogic.counter*2) - 200 >> 1, GameCanvas.screenHeight - 40, 200, 35);
				g.setColor(0xffffff);
				if(GameLogic.subState == 2)
				{
					g.drawString("点此转到游戏主菜单", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, GameCanvas.screenHeight - 40 + ((35 - UiHelper.lineHeight) >> 1), 17);
					GameLogic.drawFrame(g, GameLogic.arrowImage, (((GameCanvas.screenWidth-180-GameLogic.counter*2) - 200) >> 1) + 5, GameCanvas.screenHeight - 38, 5);
				}
				else if(GameLogic.subState == 1)
				{
					g.drawString("点此转到系统菜单", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, GameCanvas.screenHeight - 40 + ((35 - UiHelper.lineHeight) >> 1), 17);
					GameLogic.drawFrame(g, GameLogic.arrowImage, ((GameCanvas.screenWidth-180+200-GameLogic.counter*2) >> 1) - 32, GameCanvas.screenHeight - 38, 3);
				}
			}
			g.setClip(0,40,GameCanvas.screenWidth,GameCanvas.screenHeight- 40);
			int colX = 0;
			for(int row = 0; row < 3; row++)
			{
				int rowY = 0;
				for(int col = 0; col < totalItems / 3; col++)
				{
					g.setClip(gridX + colX - animOffset, gridY + rowY - animOffset, 72, 32);
					g.drawImage(menuTitleImage, gridX + colX - animOffset, gridY + rowY - animOffset, 0);
					rowY += 32 + animOffset;
				}
				colX += 72 + animOffset;
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			int vy = gridY + 2;
			for(int row = 0; row < totalItems; )
			{
				int vx = gridX + ((72 - UiHelper.slot * 3) >> 1) - animOffset;
				for(int col = 0; col < 3 && row < totalItems; col++)
				{
					UiHelper.drawRichText(g, 0xffffff, this.gridLabels[row], vx, ((32 - UiHelper.lineHeight) >> 1) + vy - animOffset);
					vx += (72 + animOffset);
					row++;
				}
				vy += 32 + animOffset;
			}
		}
		else if(this.menuType == 5 || this.menuType == 17)
		{
			int vy = GameLogic.baseY;
			vy += 2;
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
			drawFramedPanel(-10, vy, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
			drawFramedPanel((UiHelper.slot << 1) + 30, vy, (GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 30 << 1), UiHelper.lineHeight + 5,
				g);
			drawFramedPanel((GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 30), vy, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5,
				g);
			g.setColor(0xffff00);
			g.drawString("装备", 4, vy + 2, 0);
			g.drawString("我的背包", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, vy + 2, 17);
			g.drawString("技能", (GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 11), vy + 2, 0);
			drawTabButtons(g);
			drawFramedPanel(0, panelY + UiHelper.lineHeight + 5, GameCanvas.screenWidth-180-GameLogic.counter*2, 146, g);
			drawSkillGrid(g, itemX, panelY + UiHelper.lineHeight + 10, 4, 2, false);
			g.setColor(0xffffff);
			g.drawString("铜币:", panelX, panelY + UiHelper.lineHeight + 152, 0);
			UiHelper.drawNumber(g, GameLogic.copperCoins, panelX + (UiHelper.slot << 1) + 7, panelY + UiHelper.lineHeight + 152 + (UiHelper.lineHeight - 12 >> 1), 1);
			g.drawString("元宝:", panelX + ((GameCanvas.screenWidth-180-GameLogic.counter*2) - panelX) / 3, panelY + UiHelper.lineHeight + 152, 0);
			UiHelper.drawNumber(g, GameLogic.ingotCount, panelX + (UiHelper.slot << 1) + 7 + ((GameCanvas.screenWidth-180-GameLogic.counter*2) - panelX) / 3, panelY + UiHelper.lineHeight + 152 + (UiHelper.lineHeight - 12 >> 1),
				1);
			g.drawString("金币:", panelX + (((GameCanvas.screenWidth-180-GameLogic.counter*2) - panelX) / 3 << 1), panelY + UiHelper.lineHeight + 152, 0);
			UiHelper.drawNumber(g, GameLogic.goldCoins, panelX + (UiHelper.slot << 1) + (((GameCanvas.screenWidth-180-GameLogic.counter*2) - panelX) / 3 << 1) + 7,
				panelY + UiHelper.lineHeight + 152 + (UiHelper.lineHeight - 12 >> 1), 1);
			drawFramedPanel(0, panelY + (UiHelper.lineHeight << 1) + 157, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight - (panelY + (UiHelper.lineHeight << 1) + 157), g);
			g.setColor(0x0d1d1c);
			g.setColor(0xfff000);
			if(this.commands != null)
			{
				// A popupSlot of -1 or less shows the scrolling list instead of the popup.
				if(popupSlot > -1)
				{
					int popupX;
					// The popup swaps between two x positions every four ticks of popupSlot.
					if(popupSlot % 8 < 4)
					{
						popupX = ((GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1) - 20;
					}
					else
					{
						popupX = 10;
					}
					UiHelper.drawPanel(popupX, 80, UiHelper.slot * (this.commands.length > 1 ? 11 : 7), (this.commands.length < 8 ? this.commands.length : 9) * UiHelper.lineHeight, g);
					int idx = this.scrollOffset[2];
					int textY = 80;
					for(; idx < this.commands.length && idx < this.scrollOffset[2] + 7; textY += UiHelper.lineHeight)
					{
						g.setColor(0xffffff);
						UiHelper.drawRichText(g, 0xffffff, this.commands[idx], popupX + 4, textY - 2);
						idx++;
					}
					if(this.commands.length > 7)
					{
						popupX += 5;
						g.drawString("请按翻页键", popupX, UiHelper.lineHeight * 8 + 75, 0);
					}
				}
				else
				{
					drawScrollList(g, 10, panelY + (UiHelper.lineHeight << 1) + 162, (GameCanvas.screenWidth-180-GameLogic.counter*2) - 20, GameCanvas.screenHeight - (panelY + (UiHelper.lineHeight << 1) + 162) - 10);
				}
			}
			if(this.state == 1)
			{
				drawNameGrid(g);
			}
			if(this.menuType == 17)
			{
				g.setColor(0);
				g.setClip(0, 0, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
				drawFramedPanel((GameCanvas.screenWidth-180-GameLogic.counter*2) - 176 >> 1, GameCanvas.screenHeight - 130 >> 1, 176, 130, g);
				drawToggle(0, GameCanvas.screenHeight - 60, true, g);
				drawToggle(GameCanvas.screenWidth - 60, GameCanvas.screenHeight - 60, false, g);
				g.setColor(0xffffff);
				g.drawString(this.descriptions[0], (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, (GameCanvas.screenHeight - 130 >> 1) + 5, 17);
				g.drawString(this.descriptions[1], ((GameCanvas.screenWidth-180-GameLogic.counter*2) - 150 >> 1) + 5, (GameCanvas.screenHeight - 130 >> 1) + UiHelper.lineHeight + 10, 0);
				g.drawString(this.descriptions[2], ((GameCanvas.screenWidth-180-GameLogic.counter*2) - 150 >> 1) + 5, (GameCanvas.screenHeight - 130 >> 1) + 10 + UiHelper.lineHeight * 2, 0);
				g.drawString(this.descriptions[3], ((GameCanvas.screenWidth-180-GameLogic.counter*2) - 150 >> 1) + 5, (GameCanvas.screenHeight - 130 >> 1) + 10 + UiHelper.lineHeight * 3, 0);
				g.drawString(this.descriptions[4], ((GameCanvas.screenWidth-180-GameLogic.counter*2) - 150 >> 1) + 5, (GameCanvas.screenHeight - 130 >> 1) + 10 + UiHelper.lineHeight * 4, 0);
			}
		}
		else if(this.menuType == 6)
		{
			g.setClip(0, 0, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
			int vy = GameLogic.baseY;
			vy += 2;
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
			drawFramedPanel(-10, vy, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
			drawFramedPanel((UiHelper.slot << 1) + 30, vy, (GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 30 << 1), UiHelper.lineHeight + 5,
				g);
			drawFramedPanel((GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 30), vy, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5,
				g);
			g.setColor(0xffff00);
			g.drawString("档案", 4, vy + 2, 0);
			g.drawString("我的装备", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, vy + 2, 17);
			g.drawString("背包", (GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 11), vy + 2, 0);
			drawFramedPanel(0, vy += UiHelper.lineHeight + 2, GameCanvas.screenWidth-180-GameLogic.counter*2, 205, g);
			if(GameLogic.player.roleType == 0 || GameLogic.player.roleType == 1 || GameLogic.player.roleType == 5 || GameLogic.player.roleType == 6 || GameLogic.player.roleType == 7)
			{
				GameLogic.player.animation.draw(g, 83, panelY + 110, true);
				if((GameLogic.animTick & 0x7) < 4)
				{
					GameLogic.player.animation.nextFrame();
				}
			}
			else
			{
				GameLogic.player.ridingAnimation.draw(g, 83, panelY + 110, true);
				if((GameLogic.animTick & 0x7) < 4)
				{
					GameLogic.player.ridingAnimation.nextFrame();
				}
			}
			g.setColor(0xffffff);
			for(int idx = 0; idx < 10; idx++)
			{
				int itemX = 0;
				int itemY = 0;
				if(idx <= 1)
				{
					itemX = GameMenuPanel.itemX + idx * 102;
					itemY = GameMenuPanel.itemY;
				}
				else if(idx <= 3)
				{
					itemX = GameMenuPanel.itemX + (idx - 2) * 102;
					itemY = GameMenuPanel.itemY + 34;
				}
				else if(idx <= 5)
				{
					itemX = GameMenuPanel.itemX + (idx - 4) * 102;
					itemY = GameMenuPanel.itemY + 68;
				}
				else
				{
					itemX = GameMenuPanel.itemX + (idx - 6) * 34;
					itemY = GameMenuPanel.itemY + 102;
				}
				drawSlotFrame(g, itemX, itemY, 3, 0);
				UiHelper.drawTileAt(g, itemX + 4, itemY + 4, this.gridItemIds[idx]);
				if(this.state == 2 && this.cursor[2] == idx)
				{
					itemX += 2;
					itemY += 2;
					drawSlotFrame(g, itemX, itemY, 3, 1);
				}
			}
			g.drawImage(bagImage, itemX + 95 + 55, itemY, 0);
			if(itemCounts[0] == GameLogic.strengthPoints && itemCounts[1] == GameLogic.agilityPoints && itemCounts[2] == GameLogic.wisdomPoints)
			{
				g.setColor(0x706969);
			}
			else
			{
				g.setColor(0xffffff);
			}
			// GameLogic.hitRating, GameLogic.player.hp and GameLogic.player.maxHp are all shown
			// one higher than stored.
			UiHelper.drawNumber(g, GameLogic.hitRating + 1, itemX + 138 + 55, itemY + 3, 0);
			UiHelper.drawNumber(g, GameLogic.dodgeRating, itemX + 138 + 55, itemY + 3 + 16, 0);
			UiHelper.drawNumber(g, GameLogic.player.hp + 1, itemX + 138 + 55, itemY + 3 + 32, 0);
			g.drawString("/", itemX + 155 + 55, itemY + 3 + 32 - (UiHelper.lineHeight >> 1), 0);
			UiHelper.drawNumber(g, Actor.baseHp, itemX + 155 + UiHelper.slot + 55, itemY + 3 + 32, 0);
			UiHelper.drawNumber(g, GameLogic.player.maxHp + 1, itemX + 138 + 55, itemY + 3 + 48, 0);
			g.drawString("/", itemX + 155 + 55, itemY + 3 + 48 - (UiHelper.lineHeight >> 1), 0);
			UiHelper.drawNumber(g, Actor.baseMp, itemX + 155 + UiHelper.slot + 55, itemY + 3 + 48, 0);
			UiHelper.drawNumber(g, Actor.getAttack(), itemX + 138 + 55, itemY + 3 + 48 + 16, 0);
			UiHelper.drawNumber(g, Actor.getDefence(), itemX + 138 + 55, itemY + 3 + 48 + 32, 0);
			UiHelper.drawNumber(g, itemCounts[3], itemX + 138 + 55, itemY + 3 + 48 + 48, 0);
			int iconY = itemY + 3 + 48 + 48 + 13;
			g.drawImage(confirmImage, itemX + 95 + 55, iconY, 0);
			int rowY = iconY + 2;
			for(int idx = 0; idx < 3; idx++)
			{
				UiHelper.drawNumber(g, itemCounts[idx], itemX + 50 + 95 + 55, rowY, 0);
				g.setClip(itemX + 35 + 95 + 55, rowY - 6, 10, 16);
				GameLogic.drawSelectionIcon(g, 4, itemX + 35 + 95 + 55, rowY - 6);
				g.setClip(itemX + 65 + 95 + 55, rowY - 6, 10, 16);
				GameLogic.drawSelectionIcon(g, 5, itemX + 65 + 95 + 55, rowY - 6);
				g.setClip(0, 0, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
				if(this.state == 0 && this.cursor[0] == idx)
				{
					g.setColor(0xffff00);
					g.drawRect(itemX + 34 + 95 + 55, rowY - 5, 40, 14);
				}
				rowY += 16;
			}
			g.setColor(0x454545);
			iconY += 45;
			g.fillRect(itemX + 91 + 55, iconY, UiHelper.slot + 4 << 1, UiHelper.lineHeight + 2);
			g.setColor(0x706969);
			g.drawRect(itemX + 91 + 55, iconY, UiHelper.slot + 4 << 1, UiHelper.lineHeight + 2);
			if(this.state == 0 && this.cursor[0] == 3)
			{
				g.setColor(0xffff00);
			}
			else
			{
				g.setColor(0x706969);
			}
			g.drawRect(itemX + 90 + 55, iconY - 1, UiHelper.slot + 5 << 1, UiHelper.lineHeight + 3);
			if((GameCanvas.isInRect(itemX + 90 + 55, iconY - 1, UiHelper.slot + 5 << 1, UiHelper.lineHeight + 3)) && this.state != 1)
			{
				if(this.cursor[0] == 3)
				{
					GameCanvas.keyAction = 8;
				}
				else
				{
					this.cursor[0] = 3;
					this.state = 0;
					this.setCommands(UiHelper.wrapText("按右方向键加点，加完请按确定按钮", GameCanvas.screenWidth - 30));
				}
				GameCanvas.x = 0;
			}
			if( (this.state != 0 || this.cursor[0] != 3) && (itemCounts[0] == GameLogic.strengthPoints && itemCounts[1] == GameLogic.agilityPoints && itemCounts[2] == GameLogic.wisdomPoints))
			{
				g.setColor(0x706969);
			}
			else
			{
				g.setColor(0xffff00);
			}
			g.drawString("确定", itemX + 95 + 55, iconY, 0);
			g.setColor(0x0d1d1c);
			for(int idx = 0; idx < 9; idx++)
			{
				g.drawLine(itemX + 90 + 55, itemY + (idx + 1 << 4) - 4, (GameCanvas.screenWidth-180-GameLogic.counter*2) - 10, itemY + (idx + 1 << 4) - 4);
			}
			g.drawLine(itemX + 90 + 55, itemY - 2, itemX + 90 + 55, iconY - 2);
			g.drawLine(itemX + 128 + 55, itemY - 2, itemX + 128 + 55, iconY - 2);
			drawFramedPanel(0, vy + 210, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight - (vy + 212), g);
			drawScrollList(g, 15, vy + 213, (GameCanvas.screenWidth-180-GameLogic.counter*2) - 30, GameCanvas.screenHeight - (vy + 216));
			if(this.state == 1)
			{
				drawNameGrid(g);
			}
		}
		else if(this.menuType == 7)
		{
			g.setClip(0,0,GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
			g.setColor(0);
			g.fillRect(0,0,GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
			drawFramedPanel(panelX, panelY, 174,  UiHelper.lineHeight + 10,g);
			g.setColor(0xc99864);
			if(GameLogic.menuCode == 2 || GameLogic.menuCode == 89 || GameLogic.menuCode == 90 || GameLogic.menuCode == 91)
			{
				g.drawString("仓库", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, panelY + 5, 17);
			}
			else if(GameLogic.menuCode == 88)
			{
				g.drawString("寄卖", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, panelY + 5, 17);
			}
			else if(GameLogic.menuCode == 93)
			{
				g.drawString("寄卖回收", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, panelY + 5, 17);
			}
			else if(GameLogic.menuCode == 81)
			{
				g.drawString("积分商城", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, panelY + 5, 17);
			}
			else if(GameLogic.menuCode == 85)
			{
				g.drawString("VIP商店", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, panelY + 5, 17);
			}
			else
			{
				g.drawString("商店", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, panelY + 5, 17);
			}
			drawFramedPanel(0, panelY+13 + UiHelper.lineHeight, GameCanvas.screenWidth-180-GameLogic.counter*2, UiHelper.lineHeight + 207, g);
			drawSkillGrid(g, itemX, panelY + 18 + UiHelper.lineHeight, 2, 0, true);
			drawSkillGrid(g, itemX, panelY + 82 + (UiHelper.lineHeight << 1), 4, 2, false);
			g.setColor(0xffffff);
			g.drawString("铜币:", 10, panelY + 82 + UiHelper.lineHeight, 0);
			g.drawString("元宝:", ((GameCanvas.screenWidth-180-GameLogic.counter*2) / 3) + 10, panelY + 82 + UiHelper.lineHeight, 0);
			g.drawString("金币:", ((GameCanvas.screenWidth-180-GameLogic.counter*2) / 3 << 1) + 10, panelY + 82 + UiHelper.lineHeight, 0);

			UiHelper.drawNumber(g, GameLogic.copperCoins, (UiHelper.slot << 1) + 10+7, panelY + 82 + UiHelper.lineHeight + (UiHelper.lineHeight - 12 >> 1), 1);
			UiHelper.drawNumber(g, GameLogic.ingotCount, (UiHelper.slot << 1) + 10+7 + ((GameCanvas.screenWidth-180-GameLogic.counter*2) / 3), panelY + 82 + UiHelper.lineHeight + (UiHelper.lineHeight - 12 >> 1), 1);
			UiHelper.drawNumber(g, GameLogic.goldCoins, (UiHelper.slot << 1) + 10+ ((GameCanvas.screenWidth-180-GameLogic.counter*2) / 3) * 2 +7, panelY + 82 + UiHelper.lineHeight + (UiHelper.lineHeight - 12 >> 1), 1);
			drawFramedPanel(0, panelY+222 + (UiHelper.lineHeight << 1), GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight - (panelY +224 + (UiHelper.lineHeight << 1)), g);
			g.setColor(0x0d1d1c);
			drawScrollList(g, 15, panelY+227 + (UiHelper.lineHeight << 1), GameCanvas.screenWidth - 180 - 30, panelY +232 + (UiHelper.lineHeight << 1));
			if(this.state == 1)
			{
				drawNameGrid(g);
			}
		}
		else if(this.menuType == 8 || this.menuType == 18)
		{
			int vy = GameLogic.baseY;
			vy += 2;
			g.setClip(0,0,GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
			drawFramedPanel(-10, vy, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
			drawFramedPanel((UiHelper.slot << 1) + 30, vy, (GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 30 << 1), UiHelper.lineHeight + 5,
				g);
			drawFramedPanel((GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 30), vy, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5,
				g);
			g.setColor(0xffff00);
			if(this.menuType == 8)
			{
				g.drawString("关系", 4, vy + 2, 0);
				g.drawString("聊天室", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, vy + 2, 17);
				g.drawString("成就", (GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 11), vy + 2, 0);
			}
			else
			{
				g.drawString("任务", 4, vy + 2, 0);
				g.drawString("我的社交", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, vy + 2, 17);
				g.drawString("聊天", (GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 11), vy + 2, 0);
			}
			drawTabButtons(g);
			drawFramedPanel(0, itemY, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight - itemY, g);
			drawListPanel(g, (GameCanvas.screenWidth-180-GameLogic.counter*2) - (itemX << 1), GameCanvas.screenHeight - itemY);
			if(this.state == 1)
			{
				drawNameGrid(g);
			}
			if(this.state == 3 && this.descriptions != null)
			{
				UiHelper.drawPanel(50, 90, UiHelper.slot * 10, (this.descriptions.length < 7 ? this.descriptions.length : 9) * UiHelper.lineHeight,g);
				g.setColor(0xffffff);
				int idx = this.scrollOffset[3];
				vy = 90;
				for(; idx < this.descriptions.length && idx < this.scrollOffset[3] + 7;  vy += UiHelper.lineHeight)
				{
					UiHelper.drawRichText(g, 0xffffff, this.descriptions[idx], 53, vy + 3);
					idx++;
				}
				if(this.descriptions.length > 7)
				{
					g.drawString("请按5键翻页", 53, 47 + (UiHelper.lineHeight << 3), 0);
				}
			}
		}
		else if(this.menuType == 9 || this.menuType == 12)
		{
			if(this.details!=null){
				if(panelX != (GameCanvas.screenWidth - 240 >> 1) + 5 )
				{
					panelX = (GameCanvas.screenWidth - 240 >> 1) + 5 ;
				}
				if(panelY != (GameCanvas.screenHeight - 208 >> 1) + 10 )
				{
					panelY = (GameCanvas.screenHeight - 208 >> 1) + 10;
				}
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				drawFramedPanel(panelX, panelY, 240, lineHeight + 10,g);
				drawFramedPanel(panelX, panelY + 12 + lineHeight, 240, (lineHeight * 5) + 15, g);
				drawFramedPanel(panelX, panelY + 28 + lineHeight * 6, 240, (lineHeight * 3) + 10, g);
				int rows = this.details.length;
				int endIndex = this.scrollOffset[2] + this.visibleRows;
				drawToggle(0, GameCanvas.screenHeight - 60, true, g);
				drawToggle(GameCanvas.screenWidth - 60, GameCanvas.screenHeight - 60, false, g);
				if(this.titles != null)
				{
					g.setColor(0xffff00);
					g.drawString(this.titles[0], GameCanvas.screenWidth >> 1, panelY + 5, 17);
				}
				int rowIdx = this.scrollOffset[2];
				int rowY = panelY + lineHeight + 17;
				for(; rowIdx < endIndex && rowIdx < rows; rowY += lineHeight)
				{
					g.setClip(panelX, rowY, 230, GameCanvas.screenHeight-rowY);
					if(this.cursor[2] == rowIdx)
					{
						int textOffset = 0;
						// long entries scroll sideways while selected
						if(UiHelper.font.measureText(this.details[rowIdx]) >= 167)
						{
							textOffset = ((GameLogic.animTick & 127) << 1) - 170;
						}
						drawHighlightBar(g, panelX + 20, rowY + 3, 200);
						g.setColor(0xffffff);
						UiHelper.drawRichText(g, 0xffffff, this.details[rowIdx], itemX - textOffset + 35, rowY + 4);
						g.setColor(0xffff00);
						drawScrollList(g, panelX + 15, panelY + 33 + lineHeight * 6, 200, lineHeight * 3);
						g.setClip(panelX + 10, rowY + 4, 24, 24);
						GameLogic.drawFrame(g, GameLogic.arrowImage, panelX + 10, rowY + 6, 3);
					}
					else
					{
						g.setColor(0xffffff);
						UiHelper.drawRichText(g, 0xffffff, this.details[rowIdx], itemX + 35, rowY + 4);
					}
					if(this.menuType == 12)
					{
						g.setClip(panelX + 35, rowY + 6, 12, 12);
						g.setColor(0xffffff);
						g.fillArc(panelX + 35, rowY + 6, 12, 12, 0, 360);
						if(this.cursor[0] == rowIdx)
						{
							g.setColor(0);
							g.fillArc(panelX + 38, rowY + 9, 6, 6, 0, 360);
						}
						itemX = panelX + 30;
					}
					rowIdx++;
				}
				if(this.visibleRows < rows)
				{
					g.setClip(panelX + 165, panelY + 23 + lineHeight, 15, 15);
					UiHelper.drawIcon(g, 3, panelX + 165, panelY + 23 + lineHeight);
					g.setClip(panelX + 165, panelY + 10 + lineHeight * 6, 15, 15);
					UiHelper.drawIcon(g, 2, panelX + 165, panelY + 10 + lineHeight * 6);
				}
	
				g.setClip(0,0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				g.drawImage(GameLogic.backImage, 80, GameCanvas.screenHeight - 144,0);
				g.drawImage(GameLogic.backImage, 80, GameCanvas.screenHeight - 57,0);
				g.drawImage(GameLogic.backImage, 80, GameCanvas.screenHeight - 144,0);
				g.drawImage(GameLogic.backImage, 80, GameCanvas.screenHeight - 57,0);
				g.drawImage(GameLogic.buttonImage, 80 + 8, GameCanvas.screenHeight - 144 + 8,0);
				GameLogic.drawFrame(g, GameLogic.buttonImage, 80 + 9, GameCanvas.screenHeight - 57 + 15, 2);
				g.drawImage(GameLogic.buttonImage, 80 + 8, GameCanvas.screenHeight - 144 + 8,0);
				GameLogic.drawFrame(g, GameLogic.buttonImage, 80 + 9, GameCanvas.screenHeight - 57 + 15, 2);
	
				g.setClip(0,0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				drawFramedPanel((GameCanvas.screenWidth >> 1) - (UiHelper.slot * 5), 10, UiHelper.slot * 10, (UiHelper.lineHeight << 1) + 10, g);
				g.setColor(0xffffff);
				g.drawString("如果按不到取消键", (GameCanvas.screenWidth >> 1) - (UiHelper.slot << 2), 10 + 5, 0);
				g.drawString("请按这里返回", (GameCanvas.screenWidth >> 1) - (UiHelper.slot << 2), 10 + UiHelper.lineHeight + 5, 0);
				if(GameCanvas.isInRect((GameCanvas.screenWidth >> 1) - (UiHelper.slot * 5), 10, UiHelper.slot * 10, (UiHelper.lineHeight << 1) + 10))
				{
					GameCanvas.keyAction = -7;
					GameCanvas.x = 0;
				}
			}
		}
		else if(this.menuType == 10)
		{
			drawTabScreen(g);
		}
		else if(this.menuType == 11)
		{
			drawShopPanel(g);
		}
		else if(this.menuType == 13)
		{
			drawInventoryScreen(g);
		}
		else if(this.menuType == 14)
		{
			drawInventoryPage(g);
		}
		else if(this.menuType == 15 || this.menuType == 24)
		{
			drawMainTabs(g);
		}
		else if(this.menuType == 16)
		{
			drawItemDetail(g);
		}
		else if(this.menuType == 19)
		{
			drawListWithWarning(g);
		}
		else if(this.menuType == 20)
		{
			drawSkillMenu(g);
		}
		else if(this.menuType == 21)
		{
			drawTaskMenu(g);
		}
		else if(this.menuType == 22 || this.menuType == 23)
		{
			drawAppearanceMenu(g);
		}
		else if(this.menuType == 25)
		{
			drawArchiveMenu(g);
		}
		}catch(Exception ex){
			new StringBuffer().append(" pex=").append(ex.toString()).append("menuType==").append(this.menuType).toString();
		}
	}

    protected static BitmapImage image;

    private void drawItemDetail(Graphics g) {
        g.setColor(0);
        // The left pane is the screen width minus a 180-pixel right column minus GameLogic.counter * 2.
        // Every method repeats this expression, so a change must be made everywhere. Example: 640
        // - 180 - 2 * 10 = 440.
        g.setClip(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);
        g.fillRect(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);

        drawFramedPanel(GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - 140 >> 1, panelY, 140, UiHelper.lineHeight + 5, g);
        drawFramedPanel(0, itemY - 15, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight - itemY + 15, g);

        g.setColor(0xffffff);
        UiHelper.drawRichText(g, 0xffffff, titles[1], panelX, panelY + 2);

        int textY    = 32 - UiHelper.lineHeight >> 1;
        int cursorY  = UiHelper.lineHeight - 8 >> 1;

        g.drawString(titles[2], itemX + 3, itemY + textY, 0);
        g.drawString(titles[3], itemX + 98, itemY + textY, 0);

        g.setColor(0x0d1d1c);
        g.drawLine(25, itemY + textY + UiHelper.lineHeight + 4,
                   GameCanvas.screenWidth - 25 - 180 - GameLogic.counter * 2,
                   itemY + textY + UiHelper.lineHeight + 4);

        g.setColor(0xffffff);
        int iconOffset = UiHelper.font.measureText(titles[2]);

        UiHelper.drawNumber(g, itemCounts[0], itemX + 104 + iconOffset, itemY + textY + cursorY, 0);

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
            g.drawString(details[cursor[2]],
                         itemX + 16 + iconOffset - (GameLogic.animTick & 0x3f),
                         itemY + textY, 0);
        } else {
            g.drawString(details[cursor[2]], itemX + 6 + iconOffset, itemY + textY, 0);
        }

        g.setColor(0xffffff);
        g.setClip(GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - 176 >> 1, panelY - 8, contentWidth, contentHeight + 8);

        int rowY;
        if (menuType == 0x10) {
            rowY = textY + 32;
            g.drawString(titles[4], itemX + 3, itemY + rowY, 0);

            if (itemCounts[0] != 0) {
                UiHelper.drawNumber(g, itemCounts[0], itemX + 3 + iconOffset, itemY + rowY + cursorY, 0);
                g.drawString("\u7ea7", itemX + 10 + iconOffset, itemY + rowY, 0); // 级
                g.drawString(commands[cursor[2]], itemX + iconOffset + 10 + UiHelper.slot, itemY + rowY, 0);
            } else {
                g.drawString("\u65e0", itemX + 3 + iconOffset, itemY + rowY, 0); // 无
            }
        } else {
            // Scrolling attribute row
            int textWidth = UiHelper.font.measureText(commands[cursor[2]]);
            if (UiHelper.font.measureText(titles[4]) + textWidth > 138) {
                scrollIndex += 2;
            }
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
            g.drawString(titles[5] + ":+" + itemCounts[1], itemX + 3, itemY + rowY, 0);
            g.setColor(0x0d1d1c);
            g.drawLine(25, itemY + rowY + UiHelper.lineHeight + 4,
                       GameCanvas.screenWidth - 25 - 180 - GameLogic.counter * 2,
                       itemY + rowY + UiHelper.lineHeight + 4);

            g.setColor(0xffffff);
            rowY += 32;
            g.drawString(titles[7] + ":+" + itemCounts[2] + "~" + itemCounts[10], itemX + 3, itemY + rowY, 0);
            g.setColor(0x0d1d1c);
            g.drawLine(25, itemY + rowY + UiHelper.lineHeight + 4,
                       GameCanvas.screenWidth - 25 - 180 - GameLogic.counter * 2,
                       itemY + rowY + UiHelper.lineHeight + 4);
        }

        g.setClip(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);
        g.setColor(0xffffff);

        rowY += 32;
        g.drawString(titles[8] + ":+" + itemCounts[7], itemX + 3, itemY + rowY, 0);
        // Character counts are multiplied by UiHelper.slot. The extra slot covers the ':+' separator.
        UiHelper.drawTileAt(g,
                         itemX + 10 + (titles[8].length() + String.valueOf(itemCounts[7]).length() + 1) * UiHelper.slot,
                         itemY + rowY + 2, 0x1f);

        g.setColor(0x0d1d1c);
        g.drawLine(25, itemY + rowY + UiHelper.lineHeight + 4,
                   GameCanvas.screenWidth - 25 - 180 - GameLogic.counter * 2,
                   itemY + rowY + UiHelper.lineHeight + 4);

        int barX = itemX + 10 + iconOffset + UiHelper.slot + UiHelper.slot;
        int innerY = rowY + 32;
        g.setClip(itemX, itemY + innerY, contentWidth, 20);

        // When itemCounts[5] equals itemCounts[4], a static line ending in 0 is drawn. Otherwise the
        // strip animates.
        if (itemCounts[5] == itemCounts[4]) {
            UiHelper.drawTileAt(g, barX, itemY + innerY, 0x21);
            barX += 14;
            g.drawChar('\u6216', barX, itemY + innerY, 0); // 或
            int defTileX = UiHelper.slot + barX;
            UiHelper.drawTileAt(g, defTileX, itemY + innerY, 0x20);
            UiHelper.drawNumber(g, 0, defTileX + 14, itemY + innerY + cursorY, 0);
        } else {
            g.setClip(itemX + 10 + iconOffset + UiHelper.slot + UiHelper.slot, itemY + innerY, 120 - UiHelper.slot - UiHelper.slot - itemX, 20);

            int animOffX = barX - (((GameLogic.animTick & 0x3f) << 1) - 40);
            UiHelper.drawTileAt(g, animOffX, itemY + innerY, 0x21);

            int textOffX = animOffX + 14;
            UiHelper.drawNumber(g, itemCounts[6] >> 1, textOffX, itemY + innerY + cursorY, 0);

            int orX = textOffX + String.valueOf(itemCounts[6] >> 1).length() * 6;
            g.drawChar('\u6216', orX, itemY + innerY, 0); // 或

            int defTileX = orX + UiHelper.slot;
            UiHelper.drawTileAt(g, defTileX, itemY + innerY, 0x20);

            if (defTileX + 14 < itemX + 140 + 31 - UiHelper.slot - UiHelper.slot) {
                UiHelper.drawNumber(g, itemCounts[6], defTileX + 14, itemY + innerY + cursorY, 0);
            }
        }

        g.setClip(0, 0, GameCanvas.screenWidth - 180 - GameLogic.counter * 2, GameCanvas.screenHeight);

        g.setColor(0);
        g.fillRect(itemX, itemY + innerY, iconOffset + 18 + UiHelper.slot, 20);

        if (menuType == 0x10) {
            g.setColor(0xffffff);
        } else {
            g.setColor(0x706969);
        }

        g.drawString(titles[6], itemX + 3, itemY + innerY, 0);
        UiHelper.drawNumber(g, itemCounts[4], itemX + 4 + iconOffset, itemY + innerY + cursorY, 0);

        drawTabButton(g, itemX + 12 + iconOffset, itemY + innerY, 10, 4);
        g.drawChar('\u2191', itemX + 12 + iconOffset + UiHelper.slot,
                   itemY + innerY + cursorY - 7, 0);
        UiHelper.drawNumber(g, itemCounts[5], itemX + 14 + iconOffset,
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

            int headerWidth = UiHelper.font.measureText(titles[0]);
            UiHelper.drawShadowedText(g, 0x0ffaf884, 0, titles[0],
                                (GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - headerWidth >> 1) + 90,
                                panelY + 3);

            int contentY = panelY - 4;
            int rowIndex = 2;
            for (int i = scrollOffset[2]; i < totalItems; i++, rowIndex++) {
                UiHelper.drawRichText(g, 0x0ffaf884, commands[i],
                                       panelX + 90,
                                       rowIndex * lineHeight + contentY);
            }

            // The warning appears only on the HTTP transports (modes 0 and 1). It blinks, showing
            // on 5 of every 8 ticks (tick & 7 is 3 to 7).
            if (PollConnection.transportMode < 2 && (GameLogic.animTick & 7) > 2) {
                drawFramedPanel((GameCanvas.screenWidth >> 1) - 150, 0,
                                300, lineHeight * 3 + 4, g);
                g.setColor(0xffffff);
                g.drawString("\u8b66\u544a\uff1a\u6b63\u5728\u4f7f\u7528\u4f4e\u901f\u94fe\u63a5",
                             GameCanvas.screenWidth >> 1, 5, 17);
                g.drawString("\u53ef\u80fd\u9020\u6210\u6e38\u620f\u8f83\u5361\u65ad\u7ebf\u7b49\u60c5\u51b5",
                             GameCanvas.screenWidth >> 1,
                             lineHeight + 7, 17);
            }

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
                boolean isSpecial = i == 0 || i == 10 || i == 12 || i == 13
                                    || i == 20 || i == 23 || i == 32 || i == 37 || i == 46;
                if (isSpecial) {
                    g.drawImage(borderImage,
                                grid[i][0] + panelX + 10,
                                grid[i][1] + panelY + 30, 17);
                } else {
                    g.drawImage(chengBottomImage,
                                grid[i][0] + panelX + 10,
                                grid[i][1] + panelY + 30, 17);
                }
            }

            selectedName = null;
            for (int i = 0; i < details.length; i++) {
                if (i == cursor[2]) {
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
        if (state == 1) {
            drawFramedPanel((GameCanvas.screenWidth - 180 - GameLogic.counter * 2
                            - UiHelper.slot * 10 >> 1) - 5, 50,
                            UiHelper.slot * 10 + 20, lineHeight + 10, g);
            drawToggle(0, GameCanvas.screenHeight - 60, true, g);
            drawToggle(GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - 60,
                       GameCanvas.screenHeight - 60, false, g);
            if (GameCanvas.isInRect(0, GameCanvas.screenHeight - 60, 60, 60)) {
                GameCanvas.keyAction  = -6;
                GameCanvas.x = 0;
            } else if (GameCanvas.isInRect(GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - 60,
                                           GameCanvas.screenHeight - 60,
                                           60, 60)) {
                GameCanvas.keyAction  = -7;
                GameCanvas.x = 0;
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
            for (int i = scrollOffset[2], lineY = lineHeight + 17 + GameLogic.baseY;
                     i < details.length && i < scrollOffset[2] + visibleRows;
                     i++, lineY += lineHeight) {
                if (i == cursor[2]) {
                    drawHighlightBar(g, 5, lineY,
                                     GameCanvas.screenWidth - 180 - GameLogic.counter * 2 - 10);
                }
                g.setColor(0xff00);
                // toggleStates picks the gridNames column for each row. It has 17 entries, so
                // details may hold at most 17 rows, and gridNames[i] needs at least toggleStates[i]
                // + 1 columns (up to 3).
                g.drawString(details[i] + gridNames[i][toggleStates[i]],
                             20, lineY, 0);
            }
        }
    }

    private void drawAppearanceMenu(Graphics g) {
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
        GameLogic.player.animation.draw(g, panelX + 70 + 20, previewTop + 100, true);
        GameLogic.player.animation.nextFrame();
        // Entry 6 with a nonzero animOffset plays the skill effect. Entry 5 leaves the avatar's
        // action alone. Any other entry forces action 0 every frame.
        if (cursor[2] == 6 && animOffset != 0) {
            GameLogic.player.effect.draw(g, panelX + 70 + 20, previewTop + 100, true);
            GameLogic.player.effect.nextFrame();
        } else if (cursor[2] != 5) {
            GameLogic.player.animation.setGroup(0);
        }

        g.setColor(0xfff6);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(borderImage, itemX + 180, listTop, 17);
        g.drawImage(borderImage, itemX + 180, listTop + 200, 17);
        g.drawImage(GameLogic.ornamentImage, itemX + 180, listTop + 10, 17);
        GameLogic.drawFrame(g, GameLogic.ornamentImage, itemX + 165, listTop + 15 + 200, 2);

        // Left and right arrows, cut out of one sheet
        g.setClip(itemX + 101, arrowTop, 57, 55);
        GameLogic.drawFrame(g, GameCanvas.arrowImage, itemX + 85, arrowTop, 4);
        g.setClip(itemX + 210, arrowTop, 57, 55);
        g.drawImage(GameCanvas.arrowImage, itemX + 210, arrowTop, 0);
        g.setClip(itemX + 210 + 31, arrowTop + 18, 15, 17);
        g.drawImage(GameCanvas.arrowImage, itemX + 210 - 26, arrowTop + 25 - 20, 0);
        g.setClip(itemX + 109, arrowTop + 20, 16, 10);
        g.drawImage(GameCanvas.arrowImage, itemX + 105 - 51, arrowTop + 22, 0);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // Three visible option labels, starting at the scroll offset
        if (scrollOffset[2] == 0) {
            g.drawString(GameCanvas.gender, itemX + 180, labelY, 17);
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
                itemIds[i] = Integer.parseInt(destinations[i]);
                g.setColor(0xff00);
                g.drawString(details[i], 20, lineY, 0);
                g.drawString(details[i], 20, lineY, 0);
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

    protected final int getSelection(int index) { return cursor[index]; }


    public static int baseIndex;

    public static short[] appearanceIds = {499, 999, 1599, 99};

    static int frameIndex;
    static boolean menuOpen;
    /** Cleared by the path menu for a single selection; never read. */
    static boolean multiSelect;

    static {
        isActive = true;
    }

    // Handles the pending key action for the current menu type and state.
    protected final void handleInput() {
        beginInput();
        // Both flags describe only the current key. They are cleared on every call, even when
        // isActive is false.
        dirty = false;
        actionPending = false;
        if (isActive) {
            GameLogic.menuFlag = false;
            GameLogic.menuTick = 0;
            try {
                if (menuType == 1) {
                    state = 0;
                }
                if (menuType == 3 || menuType == 9 || menuType == 12) {
                    state = 2;
                }
                if (menuType == 16) {
                    state = 1;
                }

                switch (GameCanvas.keyAction) {
                    case -7:
                        if (menuType != 10) {
                            if (menuType == 17) {
                                GameLogic.subState = 1;
                                GameLogic.onMenuSelect(2);
                                return;
                            }
                            if (menuType == 2 && state == 1) {
                                state = 2;
                                menuType = 0;
                                return;
                            }
                            if (menuType == 19) {
                                GameCanvas.backTarget = 1;
                                GameCanvas.goBack();
                            } else {
                                if (menuType == 20) {
                                    if (state == 1) {
                                        state = 2;
                                        return;
                                    }
                                    actionPending = true;
                                    return;
                                }
                                if (menuType != 6 && menuType != 11 && menuType != 24 && menuType != 15) {
                                    if (menuType == 7 && state == 1) {
                                        if (reverseDir) {
                                            state = 0;
                                            return;
                                        }
                                        state = 2;
                                        return;
                                    }
                                    if (menuType == 5 || menuType == 13 || menuType == 18) {
                                        if (state == 1) {
                                            state = 2;
                                            return;
                                        }
                                        actionPending = true;
                                        return;
                                    }
                                    if (menuType == 8) {
                                        if (state != 1 && state != 3) {
                                            actionPending = true;
                                            return;
                                        }
                                        state = 2;
                                        return;
                                    }
                                    if (menuType == 2 && state == 2 && commands != null && scrollOffset[2] + visibleRows < commands.length) {
                                        scrollList(1);
                                        return;
                                    }
                                } else if (state == 1) {
                                    state = 2;
                                    return;
                                }
                            }
                            actionPending = true;
                            break;
                        }
                        return;
                    case -6:
                    case 8:
                        if (menuType == 12 && cursor[2] == cursor[0]) {
                            GameCanvas.keyAction = -7;
                            return;
                        }
                        if (menuType == 6) {
                            if (gridItemIds[cursor[2]] != 0 && state == 2) {
                                state = 1;
                                return;
                            } else if (state == 0) {
                                sendSetpoint();
                                return;
                            }
                        } else if (menuType == 7) {
                            if (state == 0 && titles != null && cursor[0] < titles.length && itemCounts[cursor[0]] != 0) {
                                state = 1;
                                reverseDir = true;
                                return;
                            } else if (state == 2 && destinations != null && cursor[2] < destinations.length) {
                                state = 1;
                                reverseDir = false;
                                return;
                            }
                        } else {
                            if (menuType == 8 && state == 3) {
                                state = 2;
                                return;
                            }
                            if (menuType == 20) {
                                if (GameLogic.hasInput) {
                                    GameLogic.startTextDialog("跑商状态不能使用世界传送");
                                    return;
                                } else if (state == 2 && (cursor[2] == 0 || cursor[2] == 10 || cursor[2] == 12 || cursor[2] == 13 || cursor[2] == 20 || cursor[2] == 23 || cursor[2] == 32 || cursor[2] == 37 || cursor[2] == 46)) {
                                    state = 1;
                                    return;
                                } else if (state == 2 && (cursor[2] != 0 && cursor[2] != 10 && cursor[2] != 12 && cursor[2] != 13 && cursor[2] != 20 && cursor[2] != 23 && cursor[2] != 32 && cursor[2] != 37 && cursor[2] != 46)) {
                                    GameLogic.startTextDialog("不能传送到非主城地图");
                                    return;
                                } else if (Integer.parseInt(GameLogic.mapInfo[0]) == 99) {
                                    GameLogic.startTextDialog("本地图不能使用世界传送");
                                    return;
                                }
                                GameLogic.sendMessage("changeroom", "0", destinations[cursor[2]], null, null, true);
                                return;
                            }
                            if (menuType == 17) {
                                GameLogic.sendMessage("intensify", gridLabels[0], gridLabels[1], null, null, true);
                                GameLogic.subState = 1;
                                GameLogic.onMenuSelect(2);
                                return;
                            }
                            if (menuType == 16) {
                                applyUpgrade();
                                return;
                            }
                            if (menuType == 19) {
                                CommandHandler.pendingParts = null;
                                GameCanvas.guestAllowed = true;
                                GameCanvas.ready = false;
                                GameCanvas.setScreenState((byte) 4);
                                GameCanvas.loadAccount(1);
                                return;
                            }
                            if (menuType == 22 || menuType == 23) {
                                dirty = true;
                                return;
                            }
                            if (state == 2) {
                                if (menuType == 5 && destinations == null || menuType == 11 && itemCounts[cursor[0]] == 0) {
                                    return;
                                }
                                if (menuType == 2 && commands != null && scrollOffset[2] + visibleRows < commands.length) {
                                    scrollList(1);
                                    return;
                                }
                                if ((menuType == 5 || menuType == 11 || menuType == 24 || menuType == 15) && destinations != null && cursor[2] < destinations.length) {
                                    state = 1;
                                    return;
                                }
                                if (menuType == 8 && cursor[0] < 2 || menuType == 13 || menuType == 18 && destinations != null) {
                                    if (GameLogic.menuCode == 13 && cursor[2] == 0) {
                                        return;
                                    }
                                    if (menuType == 18 && getDetail().startsWith("page_")) {
                                        dirty = true;
                                        return;
                                    }
                                    state = 1;
                                    return;
                                }
                                if (menuType == 2 && gridLabels != null) {
                                    if (!getDetail().startsWith("page_")) {
                                        state = 1;
                                        return;
                                    }
                                } else if (menuType == 14) {
                                    GameLogic.enterGameMode();
                                    GameLogic.sendMessage("lookme", "0", null, null, null, true);
                                    return;
                                }
                            }
                        }
                        dirty = true;
                        break;
                    case 1:
                        if (menuType == 17) {
                            return;
                        }
                        if (menuType == 5) {
                            if (state == 2) {
                                if (cursor[state] >= 8) {
                                    scrollList(-8);
                                    GameLogic.handleMenuAction(0, false);
                                } else if (GameLogic.menuCode == 16 || GameLogic.menuCode == 17 || GameLogic.menuCode == 18 || GameLogic.menuCode == 20) {
                                    state = 0;
                                }
                            } else if (state == 1) {
                                scrollList(-1);
                            }
                        } else if (menuType != 22 && menuType != 23) {
                            if (menuType == 4) {
                                if (cursor[1] > 2) {
                                    cursor[1] -= 3;
                                }
                            } else if (menuType == 6) {
                                if (state == 0 && cursor[0] == 0) {
                                    state = 2;
                                    cursor[2] = 9;
                                    GameLogic.handleMenuAction(2, false);
                                } else if (state == 0 && cursor[0] > 0) {
                                    cursor[0]--;
                                } else if (state == 2) {
                                    if (cursor[2] == 9) {
                                        scrollList(-4);
                                    } else if (cursor[2] == 8) {
                                        scrollList(-3);
                                    } else {
                                        scrollList(-2);
                                    }
                                    GameLogic.handleMenuAction(2, false);
                                } else if (state == 1) {
                                    scrollList(-1);
                                }
                            } else if (menuType == 7) {
                                if (state == 2 && cursor[state] < 8) {
                                    state = 0;
                                    GameLogic.handleMenuAction(3, true);
                                } else if (state != 1) {
                                    scrollList(-8);
                                    GameLogic.handleMenuAction(3, false);
                                } else {
                                    scrollList(-1);
                                }
                            } else if (menuType == 11 && state == 2) {
                                scrollList(-8);
                                GameLogic.handleMenuAction(5, false);
                            } else if (menuType == 13) {
                                if (state == 1) {
                                    scrollList(-1);
                                } else if (state == 2) {
                                    if (cursor[0] == 0 && cursor[2] > 6) {
                                        scrollList(-5);
                                    } else {
                                        state = 0;
                                    }
                                    GameLogic.handleMenuAction(1, false);
                                }
                            } else if (menuType == 15) {
                                if (state != 0) {
                                    scrollList(-1);
                                }
                                if (state == 2) {
                                    GameLogic.handleMenuAction(6, false);
                                }
                            } else if (menuType == 24) {
                                if (state == 0) {
                                    state = 2;
                                }
                                if (state != 0) {
                                    scrollList(-1);
                                }
                                if (state == 2) {
                                    GameLogic.handleMenuAction(7, false);
                                }
                            } else if (menuType == 2 && confirmed && details != null) {
                                // Wrapping up from the first choice lands on details.length -
                                // 2, and these steps never go past that index. With 6 or more
                                // labels, the window starts 3 above it. Example: 8 labels put
                                // cursor[2] at 6 and scrollOffset[2] at 3.
                                if (cursor[2] == 0) {
                                    cursor[2] = details.length - 2;
                                    if (details.length >= 6) {
                                        scrollOffset[2] = cursor[2] - 3;
                                    }
                                } else {
                                    cursor[2]--;
                                    if (cursor[2] < details.length - 5 && scrollOffset[2] > 0) {
                                        scrollOffset[2]--;
                                    }
                                }
                            } else if (menuType == 20) {
                                if (state == 2) {
                                    if (cursor[2] == 9) {
                                        cursor[2] = 8;
                                    } else if (cursor[2] == 6) {
                                        cursor[2] = 7;
                                    } else if (cursor[2] == 2) {
                                        cursor[2] = 3;
                                    } else if (cursor[2] == 3) {
                                        cursor[2] = 4;
                                    } else if (cursor[2] == 4) {
                                        cursor[2] = 10;
                                    } else if (cursor[2] == 10) {
                                        cursor[2] = 11;
                                    } else if (cursor[2] == 35) {
                                        cursor[2] = 34;
                                    } else if (cursor[2] == 14) {
                                        cursor[2] = 12;
                                    } else if (cursor[2] == 32) {
                                        cursor[2] = 33;
                                    } else if (cursor[2] == 30) {
                                        cursor[2] = 29;
                                    } else if (cursor[2] == 18) {
                                        cursor[2] = 17;
                                    } else if (cursor[2] == 17) {
                                        cursor[2] = 19;
                                    } else if (cursor[2] == 19) {
                                        cursor[2] = 20;
                                    } else if (cursor[2] == 20) {
                                        cursor[2] = 26;
                                    } else if (cursor[2] == 26) {
                                        cursor[2] = 27;
                                    } else if (cursor[2] == 27) {
                                        cursor[2] = 36;
                                    } else if (cursor[2] == 36) {
                                        cursor[2] = 37;
                                    } else if (cursor[2] == 37) {
                                        cursor[2] = 41;
                                    } else if (cursor[2] == 44) {
                                        cursor[2] = 42;
                                    } else if (cursor[2] == 23) {
                                        cursor[2] = 24;
                                    } else if (cursor[2] == 24) {
                                        cursor[2] = 25;
                                    } else if (cursor[2] == 46) {
                                        cursor[2] = 47;
                                    } else if (cursor[2] == 47) {
                                        cursor[2] = 48;
                                    } else if (cursor[2] == 39) {
                                        cursor[2] = 40;
                                    } else if (cursor[2] == 29) {
                                        cursor[2] = 28;
                                    } else if (cursor[2] == 37) {
                                        cursor[2] = 41;
                                    } else if (cursor[2] == 42) {
                                        cursor[2] = 43;
                                    }
                                }
                            } else if (menuType == 21) {
                                if (cursor[2] == 0) {
                                    cursor[2] = 15;
                                } else {
                                    cursor[2]--;
                                }
                                scrollOffset[2] = cursor[2] / visibleRows * visibleRows;
                            } else if (menuType == 16) {
                                if (cursor[1] == 5) {
                                    cursor[1] = 4;
                                } else if (cursor[1] == 4) {
                                    cursor[1] = 0;
                                }
                            } else {
                                if (menuType == 8 && state == 3) {
                                    return;
                                }
                                if (state != 0 || menuType == 1) {
                                    scrollList(-1);
                                    if (menuType == 9 || menuType == 12) {
                                        GameCanvas.loadSubMenuItems();
                                    }
                                }
                            }
                        } else if (cursor[2] != 0) {
                            cursor[2]--;
                            if (cursor[2] > 1) {
                                scrollOffset[2]--;
                            }
                        }
                        break;
                    case 2:
                        if (menuType != 2 && menuType != 3 && menuType != 9 && menuType != 12 && menuType != 17) {
                            if (menuType == 6) {
                                if (state == 0) {
                                    if (cursor[0] < 3) {
                                        if (itemCounts[3] > 0) {
                                            itemCounts[cursor[0]]++;
                                            itemCounts[3]--;
                                        } else {
                                            cursor[0] = 3;
                                        }
                                    }
                                } else if (state == 2) {
                                    if (cursor[2] == 9) {
                                        state = 0;
                                        cursor[1] = 0;
                                        setCommands(UiHelper.wrapText("按右方向键加点，加完请按确定按钮", GameCanvas.screenWidth - 30 - 180 - GameLogic.counter * 2));
                                    } else {
                                        scrollList(1);
                                        GameLogic.handleMenuAction(2, false);
                                    }
                                }
                                break;
                            }
                            if (menuType != 22 && menuType != 23) {
                                if (menuType == 4) {
                                    if (gridLabels.length == 12) {
                                        if (cursor[1] < 11) {
                                            cursor[1]++;
                                        }
                                    } else if (cursor[1] < 8) {
                                        cursor[1]++;
                                    }
                                } else if (menuType == 11) {
                                    if (state == 2) {
                                        scrollList(1);
                                        GameLogic.handleMenuAction(5, false);
                                    }
                                } else if (menuType == 13) {
                                    if (state == 0) {
                                        cursor[state]++;
                                        if (cursor[state] == 3) {
                                            cursor[state] = 0;
                                        }
                                    } else if (state == 2) {
                                        cursor[state]++;
                                        if (cursor[state] == 17) {
                                            cursor[state] = 0;
                                        } else if (cursor[state] == 22) {
                                            cursor[state] = 17;
                                        } else if (cursor[state] == 28) {
                                            cursor[state] = 22;
                                        }
                                        GameLogic.handleMenuAction(1, false);
                                    }
                                } else if (menuType == 5) {
                                    if (state != 1) {
                                        if (state == 0 && cursor[0] == 4) {
                                            cursor[0] = 0;
                                        } else if (state == 0 && cursor[0] == 2) {
                                            cursor[0] += 2;
                                        } else {
                                            scrollList(1);
                                        }
                                        GameLogic.handleMenuAction(0, false);
                                    }
                                } else if (menuType != 8 && menuType != 18) {
                                    if (menuType == 15) {
                                        if (cursor[0] < 1) {
                                            cursor[0]++;
                                            GameLogic.handleMenuAction(6, true);
                                        }
                                    } else if (menuType == 24) {
                                        if (cursor[0] < 3) {
                                            cursor[0]++;
                                            GameLogic.handleMenuAction(7, true);
                                        }
                                    } else if (menuType == 20) {
                                        if (state == 2) {
                                            if (cursor[2] == 0) {
                                                cursor[2] = 1;
                                            } else if (cursor[2] == 1) {
                                                cursor[2] = 2;
                                            } else if (cursor[2] == 4) {
                                                cursor[2] = 5;
                                            } else if (cursor[2] == 5) {
                                                cursor[2] = 6;
                                            } else if (cursor[2] == 6) {
                                                cursor[2] = 9;
                                            } else if (cursor[2] == 17) {
                                                cursor[2] = 16;
                                            } else if (cursor[2] == 16) {
                                                cursor[2] = 15;
                                            } else if (cursor[2] == 15) {
                                                cursor[2] = 14;
                                            } else if (cursor[2] == 14) {
                                                cursor[2] = 10;
                                            } else if (cursor[2] == 7) {
                                                cursor[2] = 8;
                                            } else if (cursor[2] == 12) {
                                                cursor[2] = 11;
                                            } else if (cursor[2] == 11) {
                                                cursor[2] = 13;
                                            } else if (cursor[2] == 23) {
                                                cursor[2] = 22;
                                            } else if (cursor[2] == 22) {
                                                cursor[2] = 21;
                                            } else if (cursor[2] == 21) {
                                                cursor[2] = 20;
                                            } else if (cursor[2] == 26) {
                                                cursor[2] = 29;
                                            } else if (cursor[2] == 27) {
                                                cursor[2] = 28;
                                            } else if (cursor[2] == 28) {
                                                cursor[2] = 31;
                                            } else if (cursor[2] == 31) {
                                                cursor[2] = 32;
                                            } else if (cursor[2] == 32) {
                                                cursor[2] = 35;
                                            } else if (cursor[2] == 33) {
                                                cursor[2] = 34;
                                            } else if (cursor[2] == 46) {
                                                cursor[2] = 45;
                                            } else if (cursor[2] == 45) {
                                                cursor[2] = 44;
                                            } else if (cursor[2] == 44) {
                                                cursor[2] = 37;
                                            } else if (cursor[2] == 37) {
                                                cursor[2] = 38;
                                            } else if (cursor[2] == 38) {
                                                cursor[2] = 39;
                                            } else if (cursor[2] == 42) {
                                                cursor[2] = 41;
                                            } else if (cursor[2] == 20) {
                                                cursor[2] = 30;
                                            }
                                        }
                                    } else if (menuType == 21) {
                                        if (cursor[2] == 0) {
                                            toggleStates[0] = toggleStates[0] == 0 ? 1 : 0;
                                            if (toggleStates[0] == 0) {
                                                GameLogic.showExtras = true;
                                            } else {
                                                GameLogic.showExtras = false;
                                            }
                                        } else if (cursor[2] == 1) {
                                            // Option 1 cycles 0 to 2 and sets scrollSpeed to 2, 4 or
                                            // 6, which is twice the state plus 2.
                                            if (toggleStates[1] == 2) {
                                                toggleStates[1] = 0;
                                            } else {
                                                toggleStates[1]++;
                                            }
                                            if (toggleStates[1] == 0) {
                                                GameLogic.scrollSpeed = 2;
                                            } else if (toggleStates[1] == 1) {
                                                GameLogic.scrollSpeed = 4;
                                            } else {
                                                GameLogic.scrollSpeed = 6;
                                            }
                                        } else if (cursor[2] == 2) {
                                            if (toggleStates[2] == 5) {
                                                toggleStates[2] = 0;
                                            } else {
                                                toggleStates[2]++;
                                            }
                                            if (toggleStates[2] == 0) {
                                                GameLogic.musicOn = false;
                                                if (GameCanvas.castSound != null) {
                                                    GameCanvas.castSound.release();
                                                    GameCanvas.castSound = null;
                                                }
                                                if (GameCanvas.hitSound != null) {
                                                    GameCanvas.hitSound.release();
                                                    GameCanvas.hitSound = null;
                                                }
                                                if (GameCanvas.attackSound != null) {
                                                    GameCanvas.attackSound.release();
                                                    GameCanvas.attackSound = null;
                                                }
                                                if (GameCanvas.deathSound != null) {
                                                    GameCanvas.deathSound.release();
                                                    GameCanvas.deathSound = null;
                                                }
                                                if (GameCanvas.coinSound != null) {
                                                    GameCanvas.coinSound.release();
                                                    GameCanvas.coinSound = null;
                                                }
                                                if (GameCanvas.winSound != null) {
                                                    GameCanvas.winSound.release();
                                                    GameCanvas.winSound = null;
                                                }
                                                if (GameCanvas.monsterFightMusic != null) {
                                                    GameCanvas.monsterFightMusic.release();
                                                    GameCanvas.monsterFightMusic = null;
                                                }
                                                if (GameCanvas.battleMusic != null) {
                                                    GameCanvas.battleMusic.release();
                                                    GameCanvas.battleMusic = null;
                                                }
                                                if (GameCanvas.bgMusic != null) {
                                                    GameCanvas.bgMusic.release();
                                                    GameCanvas.bgMusic = null;
                                                }
                                            } else {
                                                GameLogic.musicOn = true;
                                                GameLogic.soundVolume = (byte) toggleStates[2];
                                            }
                                        } else if (cursor[2] == 3) {
                                            toggleStates[3] = toggleStates[3] == 0 ? 1 : 0;
                                            GameLogic.enterGameMode();
                                            GameLogic.sendMessage("switchTeam", "0", null, null, null, true);
                                        } else if (cursor[2] == 4) {
                                            toggleStates[4] = toggleStates[4] == 0 ? 1 : 0;
                                            if (toggleStates[4] == 0) {
                                                GameLogic.hasMenuItems = 1;
                                            } else {
                                                GameLogic.hasMenuItems = 0;
                                            }
                                        } else if (cursor[2] == 5) {
                                            if (toggleStates[5] == 2) {
                                                toggleStates[5] = 0;
                                            } else {
                                                toggleStates[5]++;
                                            }
                                            GameLogic.enterGameMode();
                                            GameLogic.sendMessage("ai", String.valueOf(toggleStates[5]), null, null, null, true);
                                        } else if (cursor[2] == 6) {
                                            toggleStates[6] = toggleStates[6] == 0 ? 1 : 0;
                                            if (toggleStates[6] == 0) {
                                                GameLogic.chatBubbles = 1;
                                            } else {
                                                GameLogic.chatBubbles = 0;
                                            }
                                        } else if (cursor[2] == 7) {
                                            if (toggleStates[7] == 3) {
                                                toggleStates[7] = 0;
                                            } else {
                                                toggleStates[7]++;
                                            }
                                            GameLogic.frameStyle = (byte) toggleStates[7];
                                        } else if (cursor[2] == 8) {
                                            if (toggleStates[8] == 2) {
                                                toggleStates[8] = 0;
                                            } else {
                                                toggleStates[8]++;
                                            }
                                            GameLogic.drawLayerMode = (byte) toggleStates[8];
                                        } else if (cursor[2] == 9) {
                                            toggleStates[9]++;
                                            if (toggleStates[9] > 2) {
                                                toggleStates[9] = 0;
                                            }
                                        } else if (cursor[2] == 10) {
                                            toggleStates[10] = toggleStates[10] == 0 ? 1 : 0;
                                            if (toggleStates[10] == 0) {
                                                GameLogic.autoCastEnabled = true;
                                            } else {
                                                GameLogic.autoCastEnabled = false;
                                            }
                                        } else if (cursor[2] == 11) {
                                            toggleStates[11] = toggleStates[11] == 0 ? 1 : 0;
                                            if (toggleStates[11] == 0) {
                                                GameLogic.cursorVisible = true;
                                            } else {
                                                GameLogic.cursorVisible = false;
                                            }
                                        } else if (cursor[2] == 12) {
                                            toggleStates[12] = toggleStates[12] == 0 ? 1 : 0;
                                            GameLogic.enterGameMode();
                                            GameLogic.sendMessage("switchFriends", "0", null, null, null, true);
                                        } else if (cursor[2] == 13) {
                                            toggleStates[13]--;
                                            if (toggleStates[13] < 0) {
                                                toggleStates[13] = 3;
                                            }
                                            PollConnection.setTimeout(toggleStates[13]);
                                        } else if (cursor[2] == 14) {
                                            toggleStates[14] = toggleStates[14] == 0 ? 1 : 0;
                                            if (toggleStates[14] == 0) {
                                                GameLogic.showMonsterNames = true;
                                            } else {
                                                GameLogic.showMonsterNames = false;
                                            }
                                        } else if (cursor[2] == 15) {
                                            // Option 15 picks one of three fonts. lineHeight and
                                            // slot are measured from UiHelper.font, so they must
                                            // run after the new font is assigned; the font is then
                                            // passed to backBuffer.
                                            if (toggleStates[15] == 2) {
                                                toggleStates[15] = 0;
                                            } else {
                                                toggleStates[15]++;
                                            }
                                            if (toggleStates[15] == 0) {
                                                UiHelper.font = TextStyle.create(0, 0, TextStyle.SIZE_SMALL);
                                            } else if (toggleStates[15] == 1) {
                                                UiHelper.font = TextStyle.create(0, 0, TextStyle.SIZE_MEDIUM);
                                            } else if (toggleStates[15] == 2) {
                                                UiHelper.font = TextStyle.create(0, 0, TextStyle.SIZE_LARGE);
                                            }
                                            UiHelper.lineHeight = (byte) UiHelper.font.getLineHeight();
                                            UiHelper.slot = (byte) UiHelper.font.measureText("时");
                                            GameCanvas.backBuffer.setStyle(UiHelper.font);
                                        } else if (cursor[2] == 16) {
                                            toggleStates[16] = toggleStates[16] == 0 ? 1 : 0;
                                            if (toggleStates[16] == 0) {
                                                GameLogic.autoCastEnabled = true;
                                            } else {
                                                GameLogic.autoCastEnabled = false;
                                            }
                                        }
                                    } else if (menuType == 16) {
                                        if (cursor[1] == 0) {
                                            cursor[1] = 4;
                                        } else if (cursor[1] == 4) {
                                            cursor[1] = 5;
                                        }
                                    } else {
                                        scrollList(1);
                                        if (menuType == 7) {
                                            GameLogic.handleMenuAction(3, false);
                                        }
                                    }
                                } else {
                                    // Menus 8 and 18 keep cursor[0] inside titles and do not
                                    // move it in states 1 and 3. Menu 18 refreshes in state 2.
                                    if (state == 3) {
                                        return;
                                    }
                                    if (state != 1 && cursor[0] < titles.length - 1) {
                                        cursor[0]++;
                                    }
                                    if (menuType == 18 && state == 2) {
                                        GameLogic.handleMenuAction(4, false);
                                    }
                                }
                                break;
                            }
                            // Character creation: cycle appearance options forward
                            if (cursor[2] == 0) {
                                // Switching gender resets appearanceIds[3] to 99 for 男性 and 98 for
                                // 女性. Because the steps below move by 2, the parity of the id then
                                // stays tied to the gender.
                                if (GameCanvas.gender.endsWith("女性")) {
                                    GameCanvas.gender = "男性";
                                    appearanceIds[3] = 99;
                                } else {
                                    GameCanvas.gender = "女性";
                                    appearanceIds[3] = 98;
                                }
                            } else if (cursor[2] == 1) {
                                // appearanceIds[3] steps by 2 through odd ids 1 to 63 plus 99, or
                                // even ids 2 to 64 plus 98. Examples: 99 + 2 = 101 wraps to 1, 63
                                // + 2 = 65 jumps to 99, and 98 + 2 = 100 wraps to 2.
                                appearanceIds[3] = (short) (appearanceIds[3] + 2);
                                if (appearanceIds[3] == 100) {
                                    appearanceIds[3] = 2;
                                } else if (appearanceIds[3] == 101) {
                                    appearanceIds[3] = 1;
                                } else if (appearanceIds[3] == 65) {
                                    appearanceIds[3] = 99;
                                } else if (appearanceIds[3] == 66) {
                                    appearanceIds[3] = 98;
                                }
                            } else if (cursor[2] == 2) {
                                // appearanceIds[0] runs from 391 to 422 and then 499. Example: 422 +
                                // 1 = 423 jumps to 499, and 499 + 1 = 500 wraps to 391.
                                appearanceIds[0] = (short) (appearanceIds[0] + 1);
                                if (appearanceIds[0] == 423) {
                                    appearanceIds[0] = 499;
                                } else if (appearanceIds[0] == 500) {
                                    appearanceIds[0] = 391;
                                }
                            } else if (cursor[2] == 3) {
                                // appearanceIds[1] runs from 901 to 931 and then 999. The jumps
                                // mirror those for appearanceIds[0].
                                appearanceIds[1] = (short) (appearanceIds[1] + 1);
                                if (appearanceIds[1] == 932) {
                                    appearanceIds[1] = 999;
                                } else if (appearanceIds[1] == 1000) {
                                    appearanceIds[1] = 901;
                                }
                            } else if (cursor[2] == 4) {
                                // appearanceIds[2] covers 1501-1532, 1599, 1601, 1603-1632, 1701-1716
                                // and 1751-1766 in that order, wrapping after 1766. Each jump here
                                // has its reverse under key action 4; for example, 1532 goes to
                                // 1599 here and 1599 goes back to 1532 there.
                                appearanceIds[2] = (short) (appearanceIds[2] + 1);
                                if (appearanceIds[2] == 1767) {
                                    appearanceIds[2] = 1501;
                                } else if (appearanceIds[2] == 1717) {
                                    appearanceIds[2] = 1751;
                                } else if (appearanceIds[2] == 1533) {
                                    appearanceIds[2] = 1599;
                                } else if (appearanceIds[2] == 1600) {
                                    appearanceIds[2] = 1601;
                                } else if (appearanceIds[2] == 1602) {
                                    appearanceIds[2] = 1603;
                                } else if (appearanceIds[2] == 1633) {
                                    appearanceIds[2] = 1701;
                                }
                            } else if (cursor[2] == 5) {
                                ++frameIndex;
                                if (frameIndex == 8) {
                                    frameIndex = 0;
                                }
                                GameLogic.player.animation.setGroup(frameIndex);
                                return;
                            } else if (cursor[2] == 6) {
                                ++animOffset;
                                if (animOffset == 32) {
                                    animOffset = 0;
                                } else if (animOffset == 14) {
                                    animOffset = 15;
                                } else if (animOffset == 30) {
                                    animOffset = 31;
                                }
                                if (animOffset != 0) {
                                    if (animOffset < 10) {
                                        GameLogic.player.animation.setGroup(5);
                                    } else if (animOffset < 20) {
                                        GameLogic.player.animation.setGroup(6);
                                    } else {
                                        GameLogic.player.animation.setGroup(7);
                                    }
                                    GameLogic.player.effect = new MapLoader(new StringBuffer().append("sk").append(animOffset).toString(), 0);
                                    return;
                                } else {
                                    GameLogic.player.animation.setGroup(frameIndex);
                                    return;
                                }
                            }
                            // The same id goes to both animation and ridingAnimation so the two
                            // stay matched. appearanceIds[3] drives part 3, and appearanceIds[0] to [2]
                            // drive parts 0 to 2.
                            if (cursor[2] == 0 || cursor[2] == 1) {
                                GameLogic.player.animation.setPart(3, appearanceIds[3], 0);
                                GameLogic.player.ridingAnimation.setPart(3, appearanceIds[3], 0);
                            } else if (cursor[2] == 2) {
                                GameLogic.player.animation.setPart(0, appearanceIds[0], 0);
                                GameLogic.player.ridingAnimation.setPart(0, appearanceIds[0], 0);
                            } else if (cursor[2] == 3) {
                                GameLogic.player.animation.setPart(1, appearanceIds[1], 0);
                                GameLogic.player.ridingAnimation.setPart(1, appearanceIds[1], 0);
                            } else if (cursor[2] == 4) {
                                GameLogic.player.animation.setPart(2, appearanceIds[2], 0);
                                GameLogic.player.ridingAnimation.setPart(2, appearanceIds[2], 0);
                            }
                        }
                        return;
                    case 3:
                        if (menuType == 6) {
                            if (state == 0) {
                                if (cursor[0] < 3) {
                                    cursor[0]++;
                                }
                            } else if (state == 2 && cursor[2] < 5) {
                                scrollList(2);
                                GameLogic.handleMenuAction(2, false);
                            } else if (state == 2 && cursor[2] == 5) {
                                scrollList(4);
                                GameLogic.handleMenuAction(2, false);
                            } else if (state == 2 && cursor[2] > 5) {
                                state = 0;
                                cursor[1] = 0;
                                setCommands(UiHelper.wrapText("按右方向键加点，加完请按确定按钮", GameCanvas.screenWidth - 30 - 180 - GameLogic.counter * 2));
                            } else if (state == 1) {
                                scrollList(1);
                            }
                            break;
                        }
                        if (menuType != 22 && menuType != 23) {
                            if (menuType == 4) {
                                if (gridLabels.length == 12) {
                                    if (cursor[1] < 9) {
                                        cursor[1] += 3;
                                    }
                                } else if (cursor[1] < 6) {
                                    cursor[1] += 3;
                                }
                                break;
                            }
                            if (menuType == 8 && state == 3) {
                                return;
                            }
                            if (menuType == 7) {
                                if (state == 0 && (cursor[0] >= 8 || titles == null || titles != null && cursor[0] + 8 >= titles.length)) {
                                    state = 2;
                                    GameLogic.handleMenuAction(3, true);
                                } else if (state != 1) {
                                    scrollList(8);
                                    GameLogic.handleMenuAction(3, false);
                                } else {
                                    scrollList(1);
                                }
                            } else if (menuType == 10) {
                                if (state == 1) {
                                    scrollList(1);
                                }
                            } else if (menuType == 11 && state == 2) {
                                scrollList(8);
                                GameLogic.handleMenuAction(5, false);
                            } else if (menuType == 13) {
                                if (state == 1) {
                                    scrollList(1);
                                } else if (state == 2) {
                                    if (cursor[0] == 0) {
                                        if (cursor[2] >= 12) {
                                            cursor[2] = 0;
                                        } else if (cursor[2] == 0) {
                                            cursor[2] = 1;
                                        } else if (cursor[2] == 1) {
                                            cursor[2] = 2;
                                        } else {
                                            scrollList(5);
                                        }
                                    }
                                } else if (state == 0) {
                                    state = 2;
                                    if (cursor[0] == 0) {
                                        cursor[2] = 0;
                                    } else if (cursor[0] == 1) {
                                        cursor[2] = 17;
                                    } else if (cursor[0] == 2) {
                                        cursor[2] = 22;
                                    }
                                }
                                GameLogic.handleMenuAction(1, false);
                            } else if (menuType == 5) {
                                if (state == 0) {
                                    state = 2;
                                } else if (state == 1) {
                                    scrollList(1);
                                } else if (cursor[2] < 24) {
                                    scrollList(8);
                                    GameLogic.handleMenuAction(0, false);
                                }
                            } else if (menuType == 15) {
                                if (state != 0) {
                                    scrollList(1);
                                }
                                if (state == 2) {
                                    GameLogic.handleMenuAction(6, false);
                                }
                            } else if (menuType == 24) {
                                if (state == 0) {
                                    state = 2;
                                }
                                if (state != 0) {
                                    scrollList(1);
                                }
                                if (state == 2) {
                                    GameLogic.handleMenuAction(7, false);
                                }
                            } else if (menuType == 16) {
                                if (cursor[1] == 0) {
                                    cursor[1] = 4;
                                } else if (cursor[1] == 4) {
                                    cursor[1] = 5;
                                }
                            } else if (menuType == 2 && confirmed && details != null) {
                                if (cursor[2] == details.length - 2) {
                                    cursor[2] = 0;
                                    scrollOffset[2] = 0;
                                } else {
                                    cursor[2]++;
                                    if (cursor[2] > 3 && cursor[2] - scrollOffset[2] == 4) {
                                        scrollOffset[2]++;
                                    }
                                }
                            } else if (menuType == 20) {
                                if (state == 2) {
                                    if (cursor[2] == 48) {
                                        cursor[2] = 47;
                                    } else if (cursor[2] == 47) {
                                        cursor[2] = 46;
                                    } else if (cursor[2] == 25) {
                                        cursor[2] = 24;
                                    } else if (cursor[2] == 24) {
                                        cursor[2] = 23;
                                    } else if (cursor[2] == 43) {
                                        cursor[2] = 42;
                                    } else if (cursor[2] == 42) {
                                        cursor[2] = 44;
                                    } else if (cursor[2] == 41) {
                                        cursor[2] = 37;
                                    } else if (cursor[2] == 37) {
                                        cursor[2] = 36;
                                    } else if (cursor[2] == 36) {
                                        cursor[2] = 27;
                                    } else if (cursor[2] == 27) {
                                        cursor[2] = 26;
                                    } else if (cursor[2] == 26) {
                                        cursor[2] = 20;
                                    } else if (cursor[2] == 20) {
                                        cursor[2] = 19;
                                    } else if (cursor[2] == 19) {
                                        cursor[2] = 17;
                                    } else if (cursor[2] == 17) {
                                        cursor[2] = 18;
                                    } else if (cursor[2] == 28) {
                                        cursor[2] = 29;
                                    } else if (cursor[2] == 29) {
                                        cursor[2] = 30;
                                    } else if (cursor[2] == 40) {
                                        cursor[2] = 39;
                                    } else if (cursor[2] == 33) {
                                        cursor[2] = 32;
                                    } else if (cursor[2] == 12) {
                                        cursor[2] = 14;
                                    } else if (cursor[2] == 34) {
                                        cursor[2] = 35;
                                    } else if (cursor[2] == 11) {
                                        cursor[2] = 10;
                                    } else if (cursor[2] == 10) {
                                        cursor[2] = 4;
                                    } else if (cursor[2] == 4) {
                                        cursor[2] = 3;
                                    } else if (cursor[2] == 3) {
                                        cursor[2] = 2;
                                    } else if (cursor[2] == 7) {
                                        cursor[2] = 6;
                                    } else if (cursor[2] == 8) {
                                        cursor[2] = 9;
                                    }
                                }
                            } else if (menuType == 21) {
                                if (cursor[2] == 15) {
                                    cursor[2] = 0;
                                } else {
                                    cursor[2]++;
                                }
                                scrollOffset[2] = cursor[2] / visibleRows * visibleRows;
                            } else {
                                scrollList(1);
                                if (menuType == 9 || menuType == 12) {
                                    GameCanvas.loadSubMenuItems();
                                }
                            }
                            break;
                        }
                        if (cursor[2] != 6) {
                            cursor[2]++;
                            if (cursor[2] > 2) {
                                scrollOffset[2]++;
                            }
                        }
                        break;
                    case 4:
                        if (menuType != 2 && menuType != 9 && menuType != 12 && menuType != 17) {
                            if (menuType != 22 && menuType != 23) {
                                if (menuType == 16) {
                                    if (cursor[1] == 5) {
                                        cursor[1] = 4;
                                    } else if (cursor[1] == 4) {
                                        cursor[1] = 0;
                                    }
                                } else if (menuType == 5) {
                                    if (state != 1) {
                                        if (state == 0 && cursor[0] == 4) {
                                            cursor[0] -= 2;
                                        } else if (state == 0 && cursor[0] == 0) {
                                            cursor[0] = 4;
                                        } else {
                                            scrollList(-1);
                                        }
                                        GameLogic.handleMenuAction(0, false);
                                    }
                                } else if (menuType == 6) {
                                    if (state == 0) {
                                        if (cursor[0] == 0) {
                                            if (itemCounts[cursor[0]] > GameLogic.strengthPoints) {
                                                itemCounts[cursor[0]]--;
                                                itemCounts[3]++;
                                            }
                                        } else if (cursor[0] == 1) {
                                            if (itemCounts[cursor[0]] > GameLogic.agilityPoints) {
                                                itemCounts[cursor[0]]--;
                                                itemCounts[3]++;
                                            }
                                        } else if (cursor[0] == 2) {
                                            if (itemCounts[cursor[0]] > GameLogic.wisdomPoints) {
                                                itemCounts[cursor[0]]--;
                                                itemCounts[3]++;
                                            }
                                        } else if (cursor[0] == 3) {
                                            cursor[0]--;
                                        }
                                    } else if (state == 2) {
                                        scrollList(-1);
                                        GameLogic.handleMenuAction(2, false);
                                    }
                                } else if (menuType == 11) {
                                    if (state == 2) {
                                        scrollList(-1);
                                        GameLogic.handleMenuAction(5, false);
                                    }
                                } else if (menuType == 13) {
                                    if (state == 0) {
                                        cursor[state]--;
                                        if (cursor[state] == -1) {
                                            cursor[state] = 2;
                                        }
                                    } else if (state == 2) {
                                        cursor[state]--;
                                        if (cursor[state] == -1) {
                                            cursor[state] = 16;
                                        } else if (cursor[state] == 16) {
                                            cursor[state] = 21;
                                        } else if (cursor[state] == 21) {
                                            cursor[state] = 27;
                                        }
                                        GameLogic.handleMenuAction(1, false);
                                    }
                                } else if (menuType == 15) {
                                    if (cursor[0] > 0) {
                                        cursor[0]--;
                                        GameLogic.handleMenuAction(6, true);
                                    }
                                } else if (menuType == 24) {
                                    if (cursor[0] > 0) {
                                        cursor[0]--;
                                        GameLogic.handleMenuAction(7, true);
                                    }
                                } else if (menuType != 8 && menuType != 18) {
                                    if (menuType == 20) {
                                        if (state == 2) {
                                            if (cursor[2] == 2) {
                                                cursor[2] = 1;
                                            } else if (cursor[2] == 1) {
                                                cursor[2] = 0;
                                            } else if (cursor[2] == 9) {
                                                cursor[2] = 6;
                                            } else if (cursor[2] == 6) {
                                                cursor[2] = 5;
                                            } else if (cursor[2] == 5) {
                                                cursor[2] = 4;
                                            } else if (cursor[2] == 8) {
                                                cursor[2] = 7;
                                            } else if (cursor[2] == 10) {
                                                cursor[2] = 14;
                                            } else if (cursor[2] == 14) {
                                                cursor[2] = 15;
                                            } else if (cursor[2] == 15) {
                                                cursor[2] = 16;
                                            } else if (cursor[2] == 16) {
                                                cursor[2] = 17;
                                            } else if (cursor[2] == 13) {
                                                cursor[2] = 11;
                                            } else if (cursor[2] == 11) {
                                                cursor[2] = 12;
                                            } else if (cursor[2] == 30) {
                                                cursor[2] = 20;
                                            } else if (cursor[2] == 20) {
                                                cursor[2] = 21;
                                            } else if (cursor[2] == 21) {
                                                cursor[2] = 22;
                                            } else if (cursor[2] == 22) {
                                                cursor[2] = 23;
                                            } else if (cursor[2] == 29) {
                                                cursor[2] = 26;
                                            } else if (cursor[2] == 35) {
                                                cursor[2] = 32;
                                            } else if (cursor[2] == 32) {
                                                cursor[2] = 31;
                                            } else if (cursor[2] == 31) {
                                                cursor[2] = 28;
                                            } else if (cursor[2] == 28) {
                                                cursor[2] = 27;
                                            } else if (cursor[2] == 34) {
                                                cursor[2] = 33;
                                            } else if (cursor[2] == 39) {
                                                cursor[2] = 38;
                                            } else if (cursor[2] == 38) {
                                                cursor[2] = 37;
                                            } else if (cursor[2] == 37) {
                                                cursor[2] = 44;
                                            } else if (cursor[2] == 44) {
                                                cursor[2] = 45;
                                            } else if (cursor[2] == 45) {
                                                cursor[2] = 46;
                                            } else if (cursor[2] == 41) {
                                                cursor[2] = 42;
                                            }
                                        }
                                    } else if (menuType == 4) {
                                        if (cursor[1] > 0) {
                                            cursor[1]--;
                                        }
                                    } else if (menuType == 21) {
                                        if (cursor[2] == 0) {
                                            toggleStates[0] = toggleStates[0] == 0 ? 1 : 0;
                                            if (toggleStates[0] == 0) {
                                                GameLogic.showExtras = true;
                                            } else {
                                                GameLogic.showExtras = false;
                                            }
                                        } else if (cursor[2] == 1) {
                                            if (toggleStates[1] == 0) {
                                                toggleStates[1] = 2;
                                            } else {
                                                toggleStates[1]--;
                                            }
                                            if (toggleStates[1] == 0) {
                                                GameLogic.scrollSpeed = 2;
                                            } else if (toggleStates[1] == 1) {
                                                GameLogic.scrollSpeed = 4;
                                            } else {
                                                GameLogic.scrollSpeed = 6;
                                            }
                                        } else if (cursor[2] == 2) {
                                            if (toggleStates[2] == 0) {
                                                toggleStates[2] = 5;
                                            } else {
                                                toggleStates[2]--;
                                            }
                                            if (toggleStates[2] == 0) {
                                                GameLogic.musicOn = false;
                                                if (GameCanvas.castSound != null) {
                                                    GameCanvas.castSound.release();
                                                    GameCanvas.castSound = null;
                                                }
                                                if (GameCanvas.hitSound != null) {
                                                    GameCanvas.hitSound.release();
                                                    GameCanvas.hitSound = null;
                                                }
                                                if (GameCanvas.attackSound != null) {
                                                    GameCanvas.attackSound.release();
                                                    GameCanvas.attackSound = null;
                                                }
                                                if (GameCanvas.deathSound != null) {
                                                    GameCanvas.deathSound.release();
                                                    GameCanvas.deathSound = null;
                                                }
                                                if (GameCanvas.coinSound != null) {
                                                    GameCanvas.coinSound.release();
                                                    GameCanvas.coinSound = null;
                                                }
                                                if (GameCanvas.winSound != null) {
                                                    GameCanvas.winSound.release();
                                                    GameCanvas.winSound = null;
                                                }
                                                if (GameCanvas.monsterFightMusic != null) {
                                                    GameCanvas.monsterFightMusic.release();
                                                    GameCanvas.monsterFightMusic = null;
                                                }
                                                if (GameCanvas.battleMusic != null) {
                                                    GameCanvas.battleMusic.release();
                                                    GameCanvas.battleMusic = null;
                                                }
                                                if (GameCanvas.bgMusic != null) {
                                                    GameCanvas.bgMusic.release();
                                                    GameCanvas.bgMusic = null;
                                                }
                                            } else {
                                                GameLogic.musicOn = true;
                                                GameLogic.soundVolume = (byte) toggleStates[2];
                                            }
                                        } else if (cursor[2] == 3) {
                                            toggleStates[3] = toggleStates[3] == 0 ? 1 : 0;
                                            GameLogic.enterGameMode();
                                            GameLogic.sendMessage("switchTeam", "0", null, null, null, true);
                                        } else if (cursor[2] == 4) {
                                            toggleStates[4] = toggleStates[4] == 0 ? 1 : 0;
                                            if (toggleStates[4] == 0) {
                                                GameLogic.hasMenuItems = 1;
                                            } else {
                                                GameLogic.hasMenuItems = 0;
                                            }
                                        } else if (cursor[2] == 5) {
                                            if (toggleStates[5] == 0) {
                                                toggleStates[5] = 2;
                                            } else {
                                                toggleStates[5]--;
                                            }
                                            GameLogic.enterGameMode();
                                            GameLogic.sendMessage("ai", String.valueOf(toggleStates[5]), null, null, null, true);
                                        } else if (cursor[2] == 6) {
                                            toggleStates[6] = toggleStates[6] == 0 ? 1 : 0;
                                            if (toggleStates[6] == 0) {
                                                GameLogic.chatBubbles = 1;
                                            } else {
                                                GameLogic.chatBubbles = 0;
                                            }
                                        } else if (cursor[2] == 7) {
                                            if (toggleStates[7] == 0) {
                                                toggleStates[7] = 3;
                                            } else {
                                                toggleStates[7]--;
                                            }
                                            GameLogic.frameStyle = (byte) toggleStates[7];
                                        } else if (cursor[2] == 8) {
                                            if (toggleStates[8] == 0) {
                                                toggleStates[8] = 2;
                                            } else {
                                                toggleStates[8]--;
                                            }
                                            GameLogic.drawLayerMode = (byte) toggleStates[8];
                                        } else if (cursor[2] == 9) {
                                            toggleStates[9]--;
                                            if (toggleStates[9] < 0) {
                                                toggleStates[9] = 2;
                                            }
                                        } else if (cursor[2] == 10) {
                                            toggleStates[10] = toggleStates[10] == 0 ? 1 : 0;
                                            if (toggleStates[10] == 0) {
                                                GameLogic.autoCastEnabled = true;
                                            } else {
                                                GameLogic.autoCastEnabled = false;
                                            }
                                        } else if (cursor[2] == 11) {
                                            toggleStates[11] = toggleStates[11] == 0 ? 1 : 0;
                                            if (toggleStates[11] == 0) {
                                                GameLogic.cursorVisible = true;
                                            } else {
                                                GameLogic.cursorVisible = false;
                                            }
                                        } else if (cursor[2] == 12) {
                                            toggleStates[12] = toggleStates[12] == 0 ? 1 : 0;
                                            GameLogic.enterGameMode();
                                            GameLogic.sendMessage("switchFriends", "0", null, null, null, true);
                                        } else if (cursor[2] == 13) {
                                            toggleStates[13]++;
                                            if (toggleStates[13] > 3) {
                                                toggleStates[13] = 0;
                                            }
                                            PollConnection.setTimeout(toggleStates[13]);
                                        } else if (cursor[2] == 14) {
                                            toggleStates[14] = toggleStates[14] == 0 ? 1 : 0;
                                            if (toggleStates[14] == 0) {
                                                GameLogic.showMonsterNames = true;
                                            } else {
                                                GameLogic.showMonsterNames = false;
                                            }
                                        } else if (cursor[2] == 15) {
                                            if (toggleStates[15] == 0) {
                                                toggleStates[15] = 2;
                                            } else {
                                                toggleStates[15]--;
                                            }
                                            if (toggleStates[15] == 0) {
                                                UiHelper.font = TextStyle.create(0, 0, TextStyle.SIZE_SMALL);
                                            } else if (toggleStates[15] == 1) {
                                                UiHelper.font = TextStyle.create(0, 0, TextStyle.SIZE_MEDIUM);
                                            } else if (toggleStates[15] == 2) {
                                                UiHelper.font = TextStyle.create(0, 0, TextStyle.SIZE_LARGE);
                                            }
                                            UiHelper.lineHeight = (byte) UiHelper.font.getLineHeight();
                                            UiHelper.slot = (byte) UiHelper.font.measureText("时");
                                            GameCanvas.backBuffer.setStyle(UiHelper.font);
                                        }
                                    } else {
                                        scrollList(-1);
                                        if (menuType == 7) {
                                            GameLogic.handleMenuAction(3, false);
                                        }
                                    }
                                } else {
                                    if (state == 3) {
                                        return;
                                    }
                                    if (state != 1 && cursor[0] > 0) {
                                        cursor[0]--;
                                    }
                                    if (menuType == 18 && state == 2) {
                                        GameLogic.handleMenuAction(4, false);
                                    }
                                }
                                break;
                            }
                            // Character creation: cycle appearance options backward
                            if (cursor[2] == 0) {
                                if (GameCanvas.gender.endsWith("女性")) {
                                    GameCanvas.gender = "男性";
                                    appearanceIds[3] = 99;
                                } else {
                                    GameCanvas.gender = "女性";
                                    appearanceIds[3] = 98;
                                }
                            } else if (cursor[2] == 1) {
                                appearanceIds[3] = (short) (appearanceIds[3] - 2);
                                if (appearanceIds[3] == 0) {
                                    appearanceIds[3] = 98;
                                } else if (appearanceIds[3] == -1) {
                                    appearanceIds[3] = 99;
                                } else if (appearanceIds[3] == 97) {
                                    appearanceIds[3] = 63;
                                } else if (appearanceIds[3] == 96) {
                                    appearanceIds[3] = 64;
                                }
                            } else if (cursor[2] == 2) {
                                appearanceIds[0] = (short) (appearanceIds[0] - 1);
                                if (appearanceIds[0] < 391) {
                                    appearanceIds[0] = 499;
                                } else if (appearanceIds[0] == 498) {
                                    appearanceIds[0] = 422;
                                }
                            } else if (cursor[2] == 3) {
                                appearanceIds[1] = (short) (appearanceIds[1] - 1);
                                // Anything below 901 wraps to 999, and 998 jumps to 931 so the
                                // gap is skipped going down; this matches the forward range
                                // 901 to 931 plus 999.
                                if (appearanceIds[1] < 901) {
                                    appearanceIds[1] = 999;
                                } else if (appearanceIds[1] == 998) {
                                    appearanceIds[1] = 931;
                                }
                            } else if (cursor[2] == 4) {
                                appearanceIds[2] = (short) (appearanceIds[2] - 1);
                                if (appearanceIds[2] == 1500) {
                                    appearanceIds[2] = 1766;
                                } else if (appearanceIds[2] == 1750) {
                                    appearanceIds[2] = 1716;
                                } else if (appearanceIds[2] == 1700) {
                                    appearanceIds[2] = 1632;
                                } else if (appearanceIds[2] == 1598) {
                                    appearanceIds[2] = 1532;
                                } else if (appearanceIds[2] == 1602) {
                                    appearanceIds[2] = 1601;
                                } else if (appearanceIds[2] == 1600) {
                                    appearanceIds[2] = 1599;
                                }
                            } else if (cursor[2] == 5) {
                                ++frameIndex;
                                if (frameIndex == 8) {
                                    frameIndex = 0;
                                }
                                GameLogic.player.animation.setGroup(frameIndex);
                                return;
                            } else if (cursor[2] == 6) {
                                ++animOffset;
                                if (animOffset == 32) {
                                    animOffset = 0;
                                } else if (animOffset == 14) {
                                    animOffset = 15;
                                } else if (animOffset == 30) {
                                    animOffset = 31;
                                }
                                if (animOffset != 0) {
                                    if (animOffset < 10) {
                                        GameLogic.player.animation.setGroup(5);
                                    } else if (animOffset < 20) {
                                        GameLogic.player.animation.setGroup(6);
                                    } else {
                                        GameLogic.player.animation.setGroup(7);
                                    }
                                    GameLogic.player.effect = new MapLoader(new StringBuffer().append("sk").append(animOffset).toString(), 0);
                                    return;
                                } else {
                                    GameLogic.player.animation.setGroup(frameIndex);
                                    return;
                                }
                            }
                            if (cursor[2] == 0 || cursor[2] == 1) {
                                GameLogic.player.animation.setPart(3, appearanceIds[3], 0);
                                GameLogic.player.ridingAnimation.setPart(3, appearanceIds[3], 0);
                            } else if (cursor[2] == 2) {
                                GameLogic.player.animation.setPart(0, appearanceIds[0], 0);
                                GameLogic.player.ridingAnimation.setPart(0, appearanceIds[0], 0);
                            } else if (cursor[2] == 3) {
                                GameLogic.player.animation.setPart(1, appearanceIds[1], 0);
                                GameLogic.player.ridingAnimation.setPart(1, appearanceIds[1], 0);
                            } else if (cursor[2] == 4) {
                                GameLogic.player.animation.setPart(2, appearanceIds[2], 0);
                                GameLogic.player.ridingAnimation.setPart(2, appearanceIds[2], 0);
                            }
                        }
                        return;
                    default:
                        break;
                }
                // Number keys pick list entries directly
                if (state == 1 && gridLabels != null) {
                    int num = GameCanvas.mapKeyCode();
                    if (num == 0) {
                        num = 10;
                    } else if (num <= 10) {
                        --num;
                    }
                    if (menuType != 16 && menuType != 17 && num >= 0 && gridLabels.length > num && (scrollOffset[1] + visibleRows > num || menuType == 0 && gridLabels.length > num)) {
                        cursor[1] = num;
                        dirty = true;
                    }
                } else if (menuType == 2 && details != null) {
                    int num = GameCanvas.mapKeyCode();
                    if (num == 0) {
                        num = 10;
                    } else if (num <= 10) {
                        --num;
                    }
                    if (num >= 0 && num <= 11 && details.length > num && num >= scrollOffset[2] && scrollOffset[2] + visibleRows > num) {
                        cursor[2] = num;
                        dirty = true;
                    }
                } else if (menuType == 25) {
                    int num = GameCanvas.mapKeyCode();
                    if (num == 10) {
                        GameLogic.page++;
                        if (GameLogic.page == 2) {
                            GameLogic.page = 0;
                        }
                    }
                    if (cursor[2] == 2) {
                        if (GameLogic.page == 0) {
                            for (int idx = 0; idx < 9; ++idx) {
                                if (num == idx + 1) {
                                    for (int tbl = idx; tbl < 9; ++tbl) {
                                        if (tbl == 8) {
                                            GameLogic.slotTable[tbl][0] = 0;
                                            GameLogic.slotTable[tbl][1] = 0;
                                            GameLogic.slotTable[tbl][2] = 0;
                                            GameLogic.slotTable[tbl][3] = 1;
                                        } else {
                                            GameLogic.slotTable[tbl][0] = GameLogic.slotTable[tbl + 1][0];
                                            GameLogic.slotTable[tbl][1] = GameLogic.slotTable[tbl + 1][1];
                                            GameLogic.slotTable[tbl][2] = GameLogic.slotTable[tbl + 1][2];
                                            GameLogic.slotTable[tbl][3] = GameLogic.slotTable[tbl + 1][3];
                                        }
                                    }
                                }
                            }
                        } else if (GameLogic.page == 1) {
                            for (int idx = 0; idx < 9; ++idx) {
                                if (num == idx + 1) {
                                    for (int tbl = idx; tbl < 9; ++tbl) {
                                        if (tbl == 8) {
                                            GameLogic.slotTable[tbl + 9][0] = 0;
                                            GameLogic.slotTable[tbl + 9][1] = 0;
                                            GameLogic.slotTable[tbl + 9][2] = 0;
                                            GameLogic.slotTable[tbl + 9][3] = 1;
                                        } else {
                                            GameLogic.slotTable[tbl + 9][0] = GameLogic.slotTable[tbl + 10][0];
                                            GameLogic.slotTable[tbl + 9][1] = GameLogic.slotTable[tbl + 10][1];
                                            GameLogic.slotTable[tbl + 9][2] = GameLogic.slotTable[tbl + 10][2];
                                            GameLogic.slotTable[tbl + 9][3] = GameLogic.slotTable[tbl + 10][3];
                                        }
                                    }
                                }
                            }
                        }
                    } else if (GameLogic.page == 0) {
                        for (int idx = 0; idx < 9; ++idx) {
                            if (num == idx + 1) {
                                GameLogic.slotTable[idx][0] = Integer.parseInt(destinations[cursor[2]]);
                                GameLogic.slotTable[idx][1] = cursor[2];
                                GameLogic.slotTable[idx][2] = 2;
                                GameLogic.slotTable[idx][3] = 1;
                            }
                        }
                    } else if (GameLogic.page == 1) {
                        for (int idx = 0; idx < 9; ++idx) {
                            if (num == idx + 1) {
                                GameLogic.slotTable[idx + 9][0] = Integer.parseInt(destinations[cursor[2]]);
                                GameLogic.slotTable[idx + 9][1] = cursor[2];
                                GameLogic.slotTable[idx + 9][2] = 2;
                                GameLogic.slotTable[idx + 9][3] = 1;
                            }
                        }
                    }
                } else if (GameCanvas.mapKeyCode() == 11) {
                    if (menuType == 5) {
                        scrollOffset[state] += 7;
                        // Menu 5 measures against commands in every state, while menu 8 measures
                        // against descriptions.
                        if (scrollOffset[state] >= commands.length) {
                            scrollOffset[state] = 0;
                        }
                    } else if (menuType == 8 && state == 3) {
                        scrollOffset[state] += 7;
                        if (scrollOffset[state] >= descriptions.length) {
                            scrollOffset[state] = 0;
                        }
                    }
                }
            } catch (Exception mhEx) {
                new StringBuffer().append("mhEx:menuType==").append(menuType).append(mhEx.toString()).toString();
            }
        }
    }
}
