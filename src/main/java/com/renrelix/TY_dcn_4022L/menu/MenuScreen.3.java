package com.renrelix.TY_dcn_4022L.menu;

public class GameMenuPanel {

    /**
     * Menu 2 uses the choice list only while this is set.
     */
    protected static boolean confirmed;
    protected static boolean actionPending;

    /**
     * Menu 6 keeps stat points in entries 0 to 2 and the free pool in entry 3. Menus 7 and 11
     * index it by cursor[0].
     */
    protected static int[] itemCounts;
    protected static boolean dirty;

    /**
     * Runs 0 to 31, skipping 14 and 30; 0 means the preview uses frameIndex instead of an effect.
     */
    private static int animOffset;
    /**
     * True when menu 7 state 1 was opened from the item list, false when opened from the
     * destination list.
     */
    private static boolean reverseDir;

    public static int baseIndex;

    /**
     * Appearance ids for parts 0, 1, 2 and 3. Each stays inside the ranges enforced by the
     * character-creation steps, and the defaults lie in those ranges.
     */
    public static short[] statValues = {499, 999, 1599, 99};

    /**
     * Preview action index, cycling 0 to 7.
     */
    static int frameIndex;
    static boolean menuOpen;
    static boolean enabled;

    protected static MapLoader[] sprites;

    /**
     * One value per menu 21 option, indexed by cursor[2]. The starting values set the initial
     * state of each option.
     */
    static int[] toggleStates = {0, 1, 0, 0, 0, 0, 0, 0, 2, 2, 0, 0, 0, 1, 0, 0, 1};
    private static a.a.b.v borderImage = UiHelper.loadImage("/cheng1.png");
    private short[] gridItemIds;

    private String[] itemNames;
    private String[] secondaryNames;
    private String[] commands;
    private String[] gridLabels;
    private String[] choiceLabels;
    private String[] destinations;

    private int visibleRows;

    protected int menuType;

    protected int state;
    /**
     * One cursor per state 0 to 3; cursor[state] is the active one, while some menus read
     * cursor[0] to cursor[2] directly.
     */
    protected int[] cursor = new int[4];

    /**
     * Window start per state, indexed the same way as cursor.
     */
    private int[] scrollOffset = new int[4];

    static {
        // Input is handled from class load onward.
        enabled = true;
    }

    // Handles the pending key action for the current menu type and state.
    protected final void handleInput2() {
        beginInput();
        // Both flags describe only the current key. They are cleared on every call, even when
        // enabled is false.
        dirty = false;
        actionPending = false;
        if (enabled) {
            // Every handled key resets menuFlag and menuTick before it is dispatched.
            GameLogic.menuFlag = false;
            GameLogic.menuTick = 0;
            // Any exception below ends handling of this key. Changes already made before the throw
            // stay in place.
            try {
                // These menus are pinned to one state before any key is handled: menu 1 to 0,
                // menus 3, 9 and 12 to 2, and menu 16 to 1. State changes made for them below last
                // only until the next call.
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
                            // In menu 2 state 1, -7 returns to the list and sets menuType to 0.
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
                                // Menus 6, 11, 24 and 15 step back from state 1 to state 2. From
                                // any other state they raise actionPending.
                                if (menuType != 6 && menuType != 11 && menuType != 24 && menuType != 15) {
                                    // Menu 7 returns from state 1 to whichever list opened it.
                                    // reverseDir is set true when the item list (state 0) opened
                                    // it and false for the destination list (state 2).
                                    if (menuType == 7 && state == 1) {
                                        if (reverseDir) {
                                            state = 0;
                                            return;
                                        }
                                        state = 2;
                                        return;
                                    }
                                    // Menus 5, 13 and 18 step back from state 1 to state 2. Any
                                    // other state raises actionPending.
                                    if (menuType == 5 || menuType == 13 || menuType == 18) {
                                        if (state == 1) {
                                            state = 2;
                                            return;
                                        }
                                        actionPending = true;
                                        return;
                                    }
                                    // Menu 8 steps back from state 1 or state 3 to state 2. States
                                    // 0 and 2 raise actionPending.
                                    if (menuType == 8) {
                                        if (state != 1 && state != 3) {
                                            actionPending = true;
                                            return;
                                        }
                                        state = 2;
                                        return;
                                    }
                                    // In menu 2 state 2, -7 pages forward while rows remain below
                                    // the window. It raises actionPending only once the end of the
                                    // list is visible.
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
                            // A -7 that reaches this point raises actionPending and continues to
                            // the digit handling after the switch.
                            break;
                        }
                        // Menu 10 ignores -7 and skips the digit handling.
                        return;
                    case -6:
                    case 8:
                        // In menu 12, confirm with cursor[2] equal to cursor[0] rewrites keyAction
                        // to -7 and returns. The rewrite is the only effect of this call.
                        if (menuType == 12 && cursor[2] == cursor[0]) {
                            GameCanvas.keyAction = -7;
                            return;
                        }
                        if (menuType == 6) {
                            // gridItemIds[cursor[2]] is read before state is tested, so it must be
                            // indexable even in state 0. A non-zero id in state 2 opens state 1.
                            // State 0 calls sendSetpoint, and other cases fall through to dirty =
                            // true.
                            if (gridItemIds[cursor[2]] != 0 && state == 2) {
                                state = 1;
                                return;
                            } else if (state == 0) {
                                sendSetpoint();
                                return;
                            }
                        } else if (menuType == 7) {
                            // State 0 opens an item only if it exists and its itemCounts entry is
                            // non-zero. reverseDir records which list -7 should return to.
                            if (state == 0 && itemNames != null && cursor[0] < itemNames.length && itemCounts[cursor[0]] != 0) {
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
                                // The teleport checks run in this order. The hasInput block comes
                                // first. In state 2, the nine allowed indexes open state 1 and
                                // every other index shows a refusal. Outside state 2, map id 99 is
                                // refused, and only then is changeroom sent.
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
                                // The target sent is destinations[cursor[2]], so every index the
                                // menu 20 moves can reach must exist in destinations.
                                GameLogic.sendMessage("changeroom", "0", destinations[cursor[2]], null, null, true);
                                return;
                            }
                            if (menuType == 17) {
                                // Confirm in menu 17 sends intensify with the first two
                                // gridLabels. It then leaves the same way -7 does, with subState 1
                                // and onMenuSelect(2).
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
                                // Confirm in menu 19 clears pendingParts and opens screen state 4
                                // with account 1. -7 instead goes back with backTarget 1.
                                CommandHandler.pendingParts = null;
                                GameCanvas.guestAllowed = true;
                                GameCanvas.ready = false;
                                GameCanvas.setScreenState((byte) 4);
                                GameCanvas.loadAccount(1);
                                return;
                            }
                            // Menus 22 and 23 only mark the menu dirty on confirm and skip the
                            // digit handling.
                            if (menuType == 22 || menuType == 23) {
                                dirty = true;
                                return;
                            }
                            if (state == 2) {
                                // This reads as (menu 5 with no destinations) or (menu 11 with a
                                // zero count at cursor[0]); either one makes confirm do nothing.
                                // itemCounts is only indexed when the menu is 11.
                                if (menuType == 5 && destinations == null || menuType == 11 && itemCounts[cursor[0]] == 0) {
                                    return;
                                }
                                // Confirm pages forward first too, using the same test as -7.
                                if (menuType == 2 && commands != null && scrollOffset[2] + visibleRows < commands.length) {
                                    scrollList(1);
                                    return;
                                }
                                // These menus open state 1 only when destinations has an entry at
                                // cursor[2].
                                if ((menuType == 5 || menuType == 11 || menuType == 24 || menuType == 15) && destinations != null && cursor[2] < destinations.length) {
                                    state = 1;
                                    return;
                                }
                                // && binds tighter than ||, so this passes for menu 8 with
                                // cursor[0] below 2, for menu 13 whether or not destinations is
                                // set, and for menu 18 only when destinations is set.
                                if (menuType == 8 && cursor[0] < 2 || menuType == 13 || menuType == 18 && destinations != null) {
                                    // With menuCode 13, confirm on the first entry is ignored.
                                    if (GameLogic.menuCode == 13 && cursor[2] == 0) {
                                        return;
                                    }
                                    // An entry whose detail starts with "page_" marks the menu
                                    // dirty instead of opening state 1.
                                    if (menuType == 18 && getDetail().startsWith("page_")) {
                                        dirty = true;
                                        return;
                                    }
                                    state = 1;
                                    return;
                                }
                                if (menuType == 2 && gridLabels != null) {
                                    // In menu 2, a "page_" entry skips state 1 and ends at dirty =
                                    // true below.
                                    if (!getDetail().startsWith("page_")) {
                                        state = 1;
                                        return;
                                    }
                                } else if (menuType == 14) {
                                    // For menu 14, enterGameMode runs before lookme is sent.
                                    GameLogic.enterGameMode();
                                    GameLogic.sendMessage("lookme", "0", null, null, null, true);
                                    return;
                                }
                            }
                        }
                        // Any confirm not handled above ends here. The menu is marked dirty, and
                        // the digit handling after the switch still runs.
                        dirty = true;
                        break;
                    case 1:
                        // Menu 17 ignores key action 1 and skips the digit handling.
                        if (menuType == 17) {
                            return;
                        }
                        // Menu 5 state 2 moves up a row of 8. On the top row, menuCode 16, 17, 18
                        // or 20 lifts the cursor into state 0; other codes leave it in place.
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
                                // Menu 4 is three columns wide, so moving up takes 3 off the
                                // index. Indexes 0 to 2 form the top row and do not move.
                                if (cursor[1] > 2) {
                                    cursor[1] -= 3;
                                }
                            } else if (menuType == 6) {
                                // Moving up from the first state 0 entry wraps to entry 9 of state
                                // 2.
                                if (state == 0 && cursor[0] == 0) {
                                    state = 2;
                                    cursor[2] = 9;
                                    GameLogic.handleMenuAction(2, false);
                                } else if (state == 0 && cursor[0] > 0) {
                                    cursor[0]--;
                                } else if (state == 2) {
                                    // These step sizes pair with key action 3, where entries below
                                    // 5 step by 2 and entry 5 steps by 4. From 9 the step is 4,
                                    // and from 8 it is 3.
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
                                // Menu 7 lists are 8 wide. From the top row of state 2, the cursor
                                // moves up into state 0; elsewhere it steps a whole row.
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
                                    // On the first tab, entries above 6 step up by 5, so 12 goes
                                    // to 7 and 7 goes to 2. Any other entry returns to the tab
                                    // row.
                                    if (cursor[0] == 0 && cursor[2] > 6) {
                                        scrollList(-5);
                                    } else {
                                        state = 0;
                                    }
                                    GameLogic.handleMenuAction(1, false);
                                }
                            } else if (menuType == 15) {
                                // Menus 15 and 24 step by one in states 1 and 2, and refresh
                                // through handleMenuAction only in state 2.
                                if (state != 0) {
                                    scrollList(-1);
                                }
                                if (state == 2) {
                                    GameLogic.handleMenuAction(6, false);
                                }
                            } else if (menuType == 24) {
                                // Menu 24 first leaves state 0 for state 2, so this key never
                                // leaves it on the tab row.
                                if (state == 0) {
                                    state = 2;
                                }
                                if (state != 0) {
                                    scrollList(-1);
                                }
                                if (state == 2) {
                                    GameLogic.handleMenuAction(7, false);
                                }
                            } else if (menuType == 2 && confirmed && choiceLabels != null) {
                                // Wrapping up from the first choice lands on choiceLabels.length -
                                // 2, and these steps never go past that index. With 6 or more
                                // labels, the window starts 3 above it. Example: 8 labels put
                                // cursor[2] at 6 and scrollOffset[2] at 3.
                                if (cursor[2] == 0) {
                                    cursor[2] = choiceLabels.length - 2;
                                    if (choiceLabels.length >= 6) {
                                        scrollOffset[2] = cursor[2] - 3;
                                    }
                                } else {
                                    cursor[2]--;
                                    // The window scrolls back by one once the cursor moves above
                                    // length - 5. Example with 8 labels and the window at 3:
                                    // moving from 3 to 2 sets the window to 2.
                                    if (cursor[2] < choiceLabels.length - 5 && scrollOffset[2] > 0) {
                                        scrollOffset[2]--;
                                    }
                                }
                            } else if (menuType == 20) {
                                // Menu 20 is a hand-placed map. Each listed index moves to a fixed
                                // neighbour, and unlisted indexes stay put. Key action 3 holds the
                                // reverse moves; for example, 9 goes to 8 here and 8 goes back to
                                // 9 there.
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
                                // Menu 21 has options 0 to 15, which wrap. The window jumps to the
                                // page holding the cursor. Examples with visibleRows 5: cursor 15
                                // gives scrollOffset 15, and cursor 12 gives 10. A visibleRows of
                                // 0 throws, and the catch ends the call.
                                if (cursor[2] == 0) {
                                    cursor[2] = 15;
                                } else {
                                    cursor[2]--;
                                }
                                scrollOffset[2] = cursor[2] / visibleRows * visibleRows;
                            } else if (menuType == 16) {
                                // Menu 16 moves cursor[1] only among 0, 4 and 5. Key actions 1 and
                                // 4 step down this chain (5 to 4 to 0), and key actions 2 and 3
                                // step up it.
                                if (cursor[1] == 5) {
                                    cursor[1] = 4;
                                } else if (cursor[1] == 4) {
                                    cursor[1] = 0;
                                }
                            } else {
                                if (menuType == 8 && state == 3) {
                                    return;
                                }
                                // Other menus move only in a non-zero state, except menu 1. Menus
                                // 9 and 12 reload their sub items after every move.
                                if (state != 0 || menuType == 1) {
                                    scrollList(-1);
                                    if (menuType == 9 || menuType == 12) {
                                        GameCanvas.loadSubMenuItems();
                                    }
                                }
                            }
                        } else if (cursor[2] != 0) {
                            // Menus 22 and 23 list entries 0 to 6. Going up, the window scrolls
                            // back while the cursor stays above 1.
                            cursor[2]--;
                            if (cursor[2] > 1) {
                                scrollOffset[2]--;
                            }
                        }
                        break;
                    case 2:
                        // Menus 2, 3, 9, 12 and 17 ignore key action 2 and return without the
                        // digit handling. For other menus, only 22 and 23 reach the
                        // character-creation steps below.
                        if (menuType != 2 && menuType != 3 && menuType != 9 && menuType != 12 && menuType != 17) {
                            if (menuType == 6) {
                                if (state == 0) {
                                    // Menu 6 state 0 moves a point from the pool in itemCounts[3]
                                    // to the stat at cursor[0], which is 0 to 2. The sum of
                                    // itemCounts[0] to [3] stays fixed. With an empty pool, the
                                    // cursor jumps to the pool entry 3.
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
                                        // Entry 9 of state 2 switches to state 0 and shows the
                                        // allocation hint. Wrap width example: screenWidth 240 and
                                        // counter 5 give 240 - 30 - 180 - 10 = 20.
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
                                    // A 12-entry grid allows indexes up to 11; any other size
                                    // stops at 8.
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
                                    // The menu 13 tab row cycles 0 to 2. In state 2 the list
                                    // splits into sections 0-16, 17-21 and 22-27, and stepping
                                    // wraps inside the current section: 16 goes to 0, 21 goes to
                                    // 17, and 27 goes to 22.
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
                                        // On the menu 5 tab row, 2 jumps straight to 4 and 4 wraps
                                        // to 0. Key action 4 mirrors this, sending 4 to 2 and 0 to
                                        // 4.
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
                                        // Menu 15 has tabs 0 and 1, and menu 24 has tabs 0 to 3.
                                        // Tab changes call handleMenuAction with true, while list
                                        // moves pass false.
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
                                        // In the menu 20 map under this key, 0, 1 and 2 form a
                                        // row. Key action 4 walks it back from 2 to 0.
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
                                            // In toggleStates, 0 often means on. Here 0 sets
                                            // showExtras, and options 4, 6, 10, 11, 14 and 16
                                            // follow the same inverted rule.
                                            toggleStates[0] = toggleStates[0] == 0 ? 1 : 0;
                                            if (toggleStates[0] == 0) {
                                                GameLogic.showExtras = true;
                                            } else {
                                                GameLogic.showExtras = false;
                                            }
                                        } else if (cursor[2] == 1) {
                                            // Option 1 cycles 0 to 2 and sets helpPageA to 2, 4 or
                                            // 6, which is twice the state plus 2.
                                            if (toggleStates[1] == 2) {
                                                toggleStates[1] = 0;
                                            } else {
                                                toggleStates[1]++;
                                            }
                                            if (toggleStates[1] == 0) {
                                                GameLogic.helpPageA = 2;
                                            } else if (toggleStates[1] == 1) {
                                                GameLogic.helpPageA = 4;
                                            } else {
                                                GameLogic.helpPageA = 6;
                                            }
                                        } else if (cursor[2] == 2) {
                                            // Option 2 cycles the volume from 0 to 5. At 0, sound
                                            // is turned off and all nine sound players are
                                            // released and nulled. Key action 4 repeats this list,
                                            // so both places must name the same players.
                                            if (toggleStates[2] == 5) {
                                                toggleStates[2] = 0;
                                            } else {
                                                toggleStates[2]++;
                                            }
                                            if (toggleStates[2] == 0) {
                                                GameLogic.visible = false;
                                                if (GameCanvas.buttonSound != null) {
                                                    GameCanvas.buttonSound.release();
                                                    GameCanvas.buttonSound = null;
                                                }
                                                if (GameCanvas.loseSound != null) {
                                                    GameCanvas.loseSound.release();
                                                    GameCanvas.loseSound = null;
                                                }
                                                if (GameCanvas.clickSound != null) {
                                                    GameCanvas.clickSound.release();
                                                    GameCanvas.clickSound = null;
                                                }
                                                if (GameCanvas.errorSound != null) {
                                                    GameCanvas.errorSound.release();
                                                    GameCanvas.errorSound = null;
                                                }
                                                if (GameCanvas.alertSound != null) {
                                                    GameCanvas.alertSound.release();
                                                    GameCanvas.alertSound = null;
                                                }
                                                if (GameCanvas.winSound != null) {
                                                    GameCanvas.winSound.release();
                                                    GameCanvas.winSound = null;
                                                }
                                                if (GameCanvas.menuMusic != null) {
                                                    GameCanvas.menuMusic.release();
                                                    GameCanvas.menuMusic = null;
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
                                                GameLogic.visible = true;
                                                // Volumes 1 to 5 are passed through unchanged as the
                                                // byte value.
                                                GameLogic.soundVolume = (byte) toggleStates[2];
                                            }
                                        } else if (cursor[2] == 3) {
                                            // Options 3 and 12 flip the local value and send a
                                            // request that carries only "0", not the new value.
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
                                            // Option 5 cycles 0 to 2 and sends the new value with
                                            // the ai request.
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
                                                GameLogic.optionMode = 1;
                                            } else {
                                                GameLogic.optionMode = 0;
                                            }
                                        } else if (cursor[2] == 7) {
                                            // Option 7 cycles 0 to 3 into frameStyle.
                                            if (toggleStates[7] == 3) {
                                                toggleStates[7] = 0;
                                            } else {
                                                toggleStates[7]++;
                                            }
                                            GameLogic.frameStyle = (byte) toggleStates[7];
                                        } else if (cursor[2] == 8) {
                                            // Option 8 cycles 0 to 2 into drawLayerMode.
                                            if (toggleStates[8] == 2) {
                                                toggleStates[8] = 0;
                                            } else {
                                                toggleStates[8]++;
                                            }
                                            GameLogic.drawLayerMode = (byte) toggleStates[8];
                                        } else if (cursor[2] == 9) {
                                            // Option 9 cycles 0 to 2 and has no other effect in
                                            // this method.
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
                                            // Option 13 counts down here and up under key action
                                            // 4, over 0 to 3. This is the reverse of the other
                                            // cyclic options.
                                            toggleStates[13]--;
                                            if (toggleStates[13] < 0) {
                                                toggleStates[13] = 3;
                                            }
                                            Settings.applyLevel(toggleStates[13]);
                                        } else if (cursor[2] == 14) {
                                            toggleStates[14] = toggleStates[14] == 0 ? 1 : 0;
                                            if (toggleStates[14] == 0) {
                                                GameLogic.optionSwitch = true;
                                            } else {
                                                GameLogic.optionSwitch = false;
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
                                                UiHelper.font = a.a.b.a_2.a(0, 0, 8);
                                            } else if (toggleStates[15] == 1) {
                                                UiHelper.font = a.a.b.a_2.a(0, 0, 0);
                                            } else if (toggleStates[15] == 2) {
                                                UiHelper.font = a.a.b.a_2.a(0, 0, 16);
                                            }
                                            UiHelper.lineHeight = (byte) UiHelper.font.a();
                                            UiHelper.slot = (byte) UiHelper.font.a("时");
                                            GameCanvas.backBuffer.a(UiHelper.font);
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
                                    // Menus 8 and 18 keep cursor[0] inside itemNames and do not
                                    // move it in states 1 and 3. Menu 18 refreshes in state 2.
                                    if (state == 3) {
                                        return;
                                    }
                                    if (state != 1 && cursor[0] < itemNames.length - 1) {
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
                                // Switching gender resets statValues[3] to 99 for 男性 and 98 for
                                // 女性. Because the steps below move by 2, the parity of the id then
                                // stays tied to the gender.
                                if (GameCanvas.gender.endsWith("女性")) {
                                    GameCanvas.gender = "男性";
                                    statValues[3] = 99;
                                } else {
                                    GameCanvas.gender = "女性";
                                    statValues[3] = 98;
                                }
                            } else if (cursor[2] == 1) {
                                // statValues[3] steps by 2 through odd ids 1 to 63 plus 99, or
                                // even ids 2 to 64 plus 98. Examples: 99 + 2 = 101 wraps to 1, 63
                                // + 2 = 65 jumps to 99, and 98 + 2 = 100 wraps to 2.
                                statValues[3] = (short) (statValues[3] + 2);
                                if (statValues[3] == 100) {
                                    statValues[3] = 2;
                                } else if (statValues[3] == 101) {
                                    statValues[3] = 1;
                                } else if (statValues[3] == 65) {
                                    statValues[3] = 99;
                                } else if (statValues[3] == 66) {
                                    statValues[3] = 98;
                                }
                            } else if (cursor[2] == 2) {
                                // statValues[0] runs from 391 to 422 and then 499. Example: 422 +
                                // 1 = 423 jumps to 499, and 499 + 1 = 500 wraps to 391.
                                statValues[0] = (short) (statValues[0] + 1);
                                if (statValues[0] == 423) {
                                    statValues[0] = 499;
                                } else if (statValues[0] == 500) {
                                    statValues[0] = 391;
                                }
                            } else if (cursor[2] == 3) {
                                // statValues[1] runs from 901 to 931 and then 999. The jumps
                                // mirror those for statValues[0].
                                statValues[1] = (short) (statValues[1] + 1);
                                if (statValues[1] == 932) {
                                    statValues[1] = 999;
                                } else if (statValues[1] == 1000) {
                                    statValues[1] = 901;
                                }
                            } else if (cursor[2] == 4) {
                                // statValues[2] covers 1501-1532, 1599, 1601, 1603-1632, 1701-1716
                                // and 1751-1766 in that order, wrapping after 1766. Each jump here
                                // has its reverse under key action 4; for example, 1532 goes to
                                // 1599 here and 1599 goes back to 1532 there.
                                statValues[2] = (short) (statValues[2] + 1);
                                if (statValues[2] == 1767) {
                                    statValues[2] = 1501;
                                } else if (statValues[2] == 1717) {
                                    statValues[2] = 1751;
                                } else if (statValues[2] == 1533) {
                                    statValues[2] = 1599;
                                } else if (statValues[2] == 1600) {
                                    statValues[2] = 1601;
                                } else if (statValues[2] == 1602) {
                                    statValues[2] = 1603;
                                } else if (statValues[2] == 1633) {
                                    statValues[2] = 1701;
                                }
                            } else if (cursor[2] == 5) {
                                // frameIndex cycles 0 to 7 and is shown at once. Entries 5 and 6
                                // return before the part update below.
                                ++frameIndex;
                                if (frameIndex == 8) {
                                    frameIndex = 0;
                                }
                                GameLogic.player.animation.setAction(frameIndex);
                                return;
                            } else if (cursor[2] == 6) {
                                // animOffset runs 0 to 31, skipping 14 and 30. Values 1-9 use
                                // action 5, 10-19 action 6, and 20-31 action 7. The value 0 goes
                                // back to the frameIndex action.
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
                                        GameLogic.player.animation.setAction(5);
                                    } else if (animOffset < 20) {
                                        GameLogic.player.animation.setAction(6);
                                    } else {
                                        GameLogic.player.animation.setAction(7);
                                    }
                                    GameLogic.player.effect = new MapLoader("sk30", 0);
                                    return;
                                } else {
                                    GameLogic.player.animation.setAction(frameIndex);
                                    return;
                                }
                            }
                            // The same id goes to both animation and shadowAnimation so the two
                            // stay matched. statValues[3] drives part 3, and statValues[0] to [2]
                            // drive parts 0 to 2.
                            if (cursor[2] == 0 || cursor[2] == 1) {
                                GameLogic.player.animation.setPart(3, statValues[3], 0);
                                GameLogic.player.shadowAnimation.setPart(3, statValues[3], 0);
                            } else if (cursor[2] == 2) {
                                GameLogic.player.animation.setPart(0, statValues[0], 0);
                                GameLogic.player.shadowAnimation.setPart(0, statValues[0], 0);
                            } else if (cursor[2] == 3) {
                                GameLogic.player.animation.setPart(1, statValues[1], 0);
                                GameLogic.player.shadowAnimation.setPart(1, statValues[1], 0);
                            } else if (cursor[2] == 4) {
                                GameLogic.player.animation.setPart(2, statValues[2], 0);
                                GameLogic.player.shadowAnimation.setPart(2, statValues[2], 0);
                            }
                        }
                        return;
                    case 3:
                        // In menu 6 state 2, entries below 5 step by 2 and entry 5 steps by 4.
                        // Entries above 5 switch to state 0 with the allocation hint.
                        if (menuType == 6) {
                            if (state == 0) {
                                // State 0 moves the cursor among entries 0 to 3, where 3 is the
                                // pool.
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
                                // The cursor moves down a row only when a row remains below: under
                                // 9 in a 12-entry grid, under 6 otherwise.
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
                                // Menu 7 state 0 moves to the destination list when cursor[0] is 8
                                // or more, or when no item lies 8 further on.
                                if (state == 0 && (cursor[0] >= 8 || itemNames == null || itemNames != null && cursor[0] + 8 >= itemNames.length)) {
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
                                        // On the first tab, 12 or more wraps to 0, entries 0 and 1
                                        // step by one, and others step by 5. Example path: 2, 7,
                                        // 12, then back to 0.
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
                                    // Entering the list from the tab row puts the cursor on that
                                    // tab's first entry: 0, 17 or 22. These values must match the
                                    // section bounds used by key actions 2 and 4.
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
                                // Menu 5 leaves the tab row for the list. In the list, it steps a
                                // row of 8 only while the cursor is below 24.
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
                            } else if (menuType == 2 && confirmed && choiceLabels != null) {
                                // After length - 2 the cursor wraps to the first choice and the
                                // window resets. Otherwise the window follows once the cursor is 4
                                // rows below its start. Example: with scrollOffset 0, moving the
                                // cursor to 4 sets the window to 1.
                                if (cursor[2] == choiceLabels.length - 2) {
                                    cursor[2] = 0;
                                    scrollOffset[2] = 0;
                                } else {
                                    cursor[2]++;
                                    if (cursor[2] > 3 && cursor[2] - scrollOffset[2] == 4) {
                                        scrollOffset[2]++;
                                    }
                                }
                            } else if (menuType == 20) {
                                // These are the reverse moves of the menu 20 map under key action
                                // 1.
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
                                // Options 0 to 15 wrap forward, and the window is recomputed the
                                // same way as under key action 1.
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
                        // Going down stops at entry 6, and the window scrolls once the cursor
                        // passes 2. Example: moving from 2 to 3 scrolls by one.
                        if (cursor[2] != 6) {
                            cursor[2]++;
                            if (cursor[2] > 2) {
                                scrollOffset[2]++;
                            }
                        }
                        break;
                    case 4:
                        // Menus 2, 9, 12 and 17 ignore key action 4 and skip the digit handling.
                        // Menu 3 is not in this list, so it reaches the general step at the end.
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
                                            // A point goes back to the pool only while the stat
                                            // stays at or above its minimum. Example: with
                                            // minStatFirst 5, a stat of 6 can drop to 5 but not to
                                            // 4.
                                            if (itemCounts[cursor[0]] > GameLogic.minStatFirst) {
                                                itemCounts[cursor[0]]--;
                                                itemCounts[3]++;
                                            }
                                        } else if (cursor[0] == 1) {
                                            if (itemCounts[cursor[0]] > GameLogic.minStatSecond) {
                                                itemCounts[cursor[0]]--;
                                                itemCounts[3]++;
                                            }
                                        } else if (cursor[0] == 2) {
                                            if (itemCounts[cursor[0]] > GameLogic.minStatThird) {
                                                itemCounts[cursor[0]]--;
                                                itemCounts[3]++;
                                            }
                                        } else if (cursor[0] == 3) {
                                            // On the pool entry, this key moves the cursor back to
                                            // stat 2.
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
                                        // This mirrors key action 2. Here -1 wraps to 16, 16 goes
                                        // to 21 and 21 goes to 27, which keeps the cursor inside
                                        // its section.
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
                                            // These are the reverse moves of the menu 20 map under
                                            // key action 2; for example, 9 goes to 6 here and 6
                                            // goes to 9 there.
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
                                        // These are the same options as under key action 2,
                                        // cycling the other way.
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
                                                GameLogic.helpPageA = 2;
                                            } else if (toggleStates[1] == 1) {
                                                GameLogic.helpPageA = 4;
                                            } else {
                                                GameLogic.helpPageA = 6;
                                            }
                                        } else if (cursor[2] == 2) {
                                            if (toggleStates[2] == 0) {
                                                toggleStates[2] = 5;
                                            } else {
                                                toggleStates[2]--;
                                            }
                                            if (toggleStates[2] == 0) {
                                                GameLogic.visible = false;
                                                if (GameCanvas.buttonSound != null) {
                                                    GameCanvas.buttonSound.release();
                                                    GameCanvas.buttonSound = null;
                                                }
                                                if (GameCanvas.loseSound != null) {
                                                    GameCanvas.loseSound.release();
                                                    GameCanvas.loseSound = null;
                                                }
                                                if (GameCanvas.clickSound != null) {
                                                    GameCanvas.clickSound.release();
                                                    GameCanvas.clickSound = null;
                                                }
                                                if (GameCanvas.errorSound != null) {
                                                    GameCanvas.errorSound.release();
                                                    GameCanvas.errorSound = null;
                                                }
                                                if (GameCanvas.alertSound != null) {
                                                    GameCanvas.alertSound.release();
                                                    GameCanvas.alertSound = null;
                                                }
                                                if (GameCanvas.winSound != null) {
                                                    GameCanvas.winSound.release();
                                                    GameCanvas.winSound = null;
                                                }
                                                if (GameCanvas.menuMusic != null) {
                                                    GameCanvas.menuMusic.release();
                                                    GameCanvas.menuMusic = null;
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
                                                GameLogic.visible = true;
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
                                                GameLogic.optionMode = 1;
                                            } else {
                                                GameLogic.optionMode = 0;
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
                                            Settings.applyLevel(toggleStates[13]);
                                        } else if (cursor[2] == 14) {
                                            toggleStates[14] = toggleStates[14] == 0 ? 1 : 0;
                                            if (toggleStates[14] == 0) {
                                                GameLogic.optionSwitch = true;
                                            } else {
                                                GameLogic.optionSwitch = false;
                                            }
                                        } else if (cursor[2] == 15) {
                                            if (toggleStates[15] == 0) {
                                                toggleStates[15] = 2;
                                            } else {
                                                toggleStates[15]--;
                                            }
                                            if (toggleStates[15] == 0) {
                                                UiHelper.font = a.a.b.a_2.a(0, 0, 8);
                                            } else if (toggleStates[15] == 1) {
                                                UiHelper.font = a.a.b.a_2.a(0, 0, 0);
                                            } else if (toggleStates[15] == 2) {
                                                UiHelper.font = a.a.b.a_2.a(0, 0, 16);
                                            }
                                            UiHelper.lineHeight = (byte) UiHelper.font.a();
                                            UiHelper.slot = (byte) UiHelper.font.a("时");
                                            GameCanvas.backBuffer.a(UiHelper.font);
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
                                    statValues[3] = 99;
                                } else {
                                    GameCanvas.gender = "女性";
                                    statValues[3] = 98;
                                }
                            } else if (cursor[2] == 1) {
                                // This is the reverse of the step under key action 2. Examples: 1
                                // - 2 = -1 wraps to 99, 2 - 2 = 0 wraps to 98, and 99 - 2 = 97
                                // jumps to 63.
                                statValues[3] = (short) (statValues[3] - 2);
                                if (statValues[3] == 0) {
                                    statValues[3] = 98;
                                } else if (statValues[3] == -1) {
                                    statValues[3] = 99;
                                } else if (statValues[3] == 97) {
                                    statValues[3] = 63;
                                } else if (statValues[3] == 96) {
                                    statValues[3] = 64;
                                }
                            } else if (cursor[2] == 2) {
                                statValues[0] = (short) (statValues[0] - 1);
                                // Anything below 391 wraps to 499. The value 498, one below 499,
                                // jumps to 422 so the gap is skipped going down.
                                if (statValues[0] < 391) {
                                    statValues[0] = 499;
                                } else if (statValues[0] == 498) {
                                    statValues[0] = 422;
                                }
                            } else if (cursor[2] == 3) {
                                statValues[1] = (short) (statValues[1] - 1);
                                // Anything below 901 wraps to 999, and 998 jumps to 931's
                                // neighbour 932 before settling; this matches the forward range
                                // 901 to 931 plus 999.
                                if (statValues[1] < 901) {
                                    statValues[1] = 999;
                                } else if (statValues[1] == 998) {
                                    statValues[1] = 932;
                                }
                            } else if (cursor[2] == 4) {
                                // These are the reverse jumps of key action 2. For example, 1500
                                // wraps to 1766, 1700 drops to 1632, and 1602 drops to 1601.
                                statValues[2] = (short) (statValues[2] - 1);
                                if (statValues[2] == 1500) {
                                    statValues[2] = 1766;
                                } else if (statValues[2] == 1750) {
                                    statValues[2] = 1716;
                                } else if (statValues[2] == 1700) {
                                    statValues[2] = 1632;
                                } else if (statValues[2] == 1598) {
                                    statValues[2] = 1532;
                                } else if (statValues[2] == 1602) {
                                    statValues[2] = 1601;
                                } else if (statValues[2] == 1600) {
                                    statValues[2] = 1599;
                                }
                            } else if (cursor[2] == 5) {
                                // Key action 4 also steps frameIndex and animOffset forward, the
                                // same way key action 2 does.
                                ++frameIndex;
                                if (frameIndex == 8) {
                                    frameIndex = 0;
                                }
                                GameLogic.player.animation.setAction(frameIndex);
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
                                        GameLogic.player.animation.setAction(5);
                                    } else if (animOffset < 20) {
                                        GameLogic.player.animation.setAction(6);
                                    } else {
                                        GameLogic.player.animation.setAction(7);
                                    }
                                    // The effect name is built from animOffset; for example, 15
                                    // gives sk15.
                                    GameLogic.player.effect = new MapLoader(new StringBuffer().append("sk").append(animOffset).toString(), 0);
                                    return;
                                } else {
                                    GameLogic.player.animation.setAction(frameIndex);
                                    return;
                                }
                            }
                            if (cursor[2] == 0 || cursor[2] == 1) {
                                GameLogic.player.animation.setPart(3, statValues[3], 0);
                                GameLogic.player.shadowAnimation.setPart(3, statValues[3], 0);
                            } else if (cursor[2] == 2) {
                                GameLogic.player.animation.setPart(0, statValues[0], 0);
                                GameLogic.player.shadowAnimation.setPart(0, statValues[0], 0);
                            } else if (cursor[2] == 3) {
                                GameLogic.player.animation.setPart(1, statValues[1], 0);
                                GameLogic.player.shadowAnimation.setPart(1, statValues[1], 0);
                            } else if (cursor[2] == 4) {
                                GameLogic.player.animation.setPart(2, statValues[2], 0);
                                GameLogic.player.shadowAnimation.setPart(2, statValues[2], 0);
                            }
                        }
                        return;
                    default:
                        break;
                }
                // Number keys pick list entries directly
                if (state == 1 && gridLabels != null) {
                    // Code 0 maps to index 10, and codes 1 to 10 map to 0 to 9. Codes above 10
                    // pass through unchanged, and negative codes fail the num >= 0 test.
                    int num = GameCanvas.mapKeyCode();
                    if (num == 0) {
                        num = 10;
                    } else if (num <= 10) {
                        --num;
                    }
                    // Outside menu 0, a digit selects only a row below scrollOffset[1] +
                    // visibleRows. Menu 0 accepts any index inside gridLabels, and menus 16 and 17
                    // ignore digits here. Example: with scrollOffset[1] 0 and visibleRows 6, code
                    // 7 gives num 6 and is refused.
                    if (menuType != 16 && menuType != 17 && num >= 0 && gridLabels.length > num && (scrollOffset[1] + visibleRows > num || menuType == 0 && gridLabels.length > num)) {
                        cursor[1] = num;
                        dirty = true;
                    }
                } else if (menuType == 2 && choiceLabels != null) {
                    int num = GameCanvas.mapKeyCode();
                    if (num == 0) {
                        num = 10;
                    } else if (num <= 10) {
                        --num;
                    }
                    // A digit selects a choice only when it is visible: scrollOffset[2] <= num <
                    // scrollOffset[2] + visibleRows, with num at most 11. Example: with
                    // scrollOffset[2] 3 and visibleRows 4, code 5 gives 4 and is accepted, while
                    // code 2 gives 1 and is refused.
                    if (num >= 0 && num <= 11 && choiceLabels.length > num && num >= scrollOffset[2] && scrollOffset[2] + visibleRows > num) {
                        cursor[2] = num;
                        dirty = true;
                    }
                } else if (menuType == 25) {
                    int num = GameCanvas.mapKeyCode();
                    // Raw code 10 flips between page 0 and page 1 before any slot is chosen. It
                    // matches no slot key 1 to 9, so it changes no row.
                    if (num == 10) {
                        GameLogic.page++;
                        if (GameLogic.page == 2) {
                            GameLogic.page = 0;
                        }
                    }
                    // With cursor[2] at 2, a digit removes that slot. Later rows on the page move
                    // up one, and the page's last row becomes {0, 0, 0, 1}. Example on page 0 with
                    // key 3: rows 2 to 7 take the contents of rows 3 to 8, and row 8 is cleared.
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
                            // Page 1 uses rows 9 to 17, so slotTable needs at least 18 rows. Key 1
                            // here shifts rows 10 to 17 into rows 9 to 16 and clears row 17.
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
                        // Otherwise a digit 1 to 9 stores the selected destination in that slot.
                        // The row gets its parsed id, the cursor index, the value 2 and the value
                        // 1.
                        for (int idx = 0; idx < 9; ++idx) {
                            if (num == idx + 1) {
                                // parseInt runs before any field of the row is written. A
                                // non-numeric destination therefore throws to the catch and leaves
                                // the row unchanged.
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
                        // against secondaryNames.
                        if (scrollOffset[state] >= commands.length) {
                            scrollOffset[state] = 0;
                        }
                    } else if (menuType == 8 && state == 3) {
                        scrollOffset[state] += 7;
                        if (scrollOffset[state] >= secondaryNames.length) {
                            scrollOffset[state] = 0;
                        }
                    }
                }
            } catch (Exception mhEx) {
                // Any exception thrown above ends up here. No state is rolled back and no flag is
                // set.
                new StringBuffer().append("mhEx:menuType==").append(menuType).append(mhEx.toString()).toString();
            }
        }
    }

}
