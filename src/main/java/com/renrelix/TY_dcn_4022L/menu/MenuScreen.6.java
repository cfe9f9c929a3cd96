package com.renrelix.TY_dcn_4022L.menu;

import app.ui.BitmapImage;

public class GameMenuPanel {
    private static BitmapImage borderImage = UiHelper.loadImage("/cheng1.png");
    public static int contentBottom;
    private static int scrollIndex;
    protected static boolean confirmed;
    static int margin;
    public static short[] prices = new short[]{499, 999, 1599, 99};
    protected int menuType;
    protected int state;
    private String[] items;
    private short[] gridItemIds;
    private String[] gridLabels;
    private String[] details;
    private String[] commands;
    private String[] footers;
    private String[] destinations;
    private String[] descriptions;
    private int offset;
    private int[][] grid;
    private String[][] gridNames;
    protected int[] cursor = new int[4];
    private int[] scrollOffset = new int[4];


    static int[] flags = new int[]{0, 1, 0, 0, 0, 0, 0, 0, 2, 2, 0, 0, 0, 1, 0, 0, 1};
    static boolean isActive = true;

    // Prefixes entries with their keypad shortcut: 1-9, then *, 0 and #.
    protected final void setNumberedItems(String[] labels) {
        // Menu types 16 and 17 keep their labels unprefixed, but the list and its cursor are still
        // reset.
        if (labels != null && this.menuType != 16 && this.menuType != 17) {
            int length = labels.length;
            // A first label already starting with '1' marks the array as prefixed, so repeated
            // calls leave it unchanged. An empty array or an empty first label throws here.
            // Entries past the twelfth get no shortcut.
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
                // In confirmed mode entry 0 stays unnumbered and entries 1-8 get [1]-[8], so the
                // array needs at least two entries. The *, 0 and # shortcuts are only added in the
                // other branch.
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
        // isActive is restored only while game data is not yet loaded.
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
        this.footers = null;
        this.descriptions = null;
        this.scrollOffset[1] = 0;
        // Only the cursors for levels 0-2 are cleared here.
        this.cursor[0] = 0;
        this.cursor[1] = 0;
        this.items = null;
        this.grid = null;
        this.gridNames = null;
    }

    protected final void setDescriptions(String[] texts) {
        this.descriptions = texts;
    }

    protected final int getCount(int level) {
        // Targets take precedence over item ids, and the count is 0 when neither is set.
        return this.destinations != null ? this.destinations.length : (this.gridItemIds != null ? this.gridItemIds.length : 0);
    }

    protected final String getDetail() {
        // "-1" is returned when there are no targets, the cursor is out of range or the target is
        // null.
        return this.destinations != null && this.cursor[2] < this.destinations.length && this.cursor[2] >= 0 && this.destinations[this.cursor[2]] != null ? this.destinations[this.cursor[2]] : "-1";
    }

    protected final void setNotes(String[] notes) {
        this.footers = notes;
        if (this.menuType != 20 && this.menuType != 16 && this.menuType != 17) {
            this.cursor[2] = 0;
        }

    }

    protected final String getNote() {
        return this.footers != null && this.cursor[2] < this.footers.length && this.cursor[2] >= 0 && this.footers[this.cursor[2]] != null ? this.footers[this.cursor[2]] : "-1";
    }

    protected final String getLabel(int level) {
        if (this.cursor[level] >= 0) {
            if (level == 0 && this.items != null && this.cursor[level] < this.items.length) {
                return this.items[this.cursor[level]];
            }

            if (level == 1 && this.gridLabels != null) {
                if (this.cursor[level] >= 0 && this.cursor[level] < this.gridLabels.length) {
                    return this.gridLabels[this.cursor[level]];
                }
            } else if (level == 2 && this.details != null && this.cursor[level] < this.details.length) {
                return this.details[this.cursor[level]];
            }
        }

        // An empty string is returned when the cursor is negative or out of range, the list is
        // unset, or the level is not 0-2.
        return "";
    }

    protected final void setCommands(String[] texts) {
        this.commands = texts;
        // Menu types 24, 15, 9 and 12 keep their scroll position when the commands change.
        if (this.menuType != 24 && this.menuType != 15 && this.menuType != 9 && this.menuType != 12) {
            this.scrollOffset[2] = 0;
        }

        this.offset = 0;
        // scrollIndex is static, so this resets it for every menu instance.
        scrollIndex = 0;
    }

    protected final String getNextDetail() {
        return this.destinations != null && this.cursor[2] < this.destinations.length && this.cursor[2] >= 0 && this.destinations[this.cursor[2]] != null ? this.destinations[this.cursor[2] + 1] : "-1";
    }

    // Returns the label without any trailing "(...)" part.
    protected final String getLabelText(int level) {
        String label = getLabel(level);
        int index = label.indexOf('(');
        // For example, "Potion(3)" gives "Potion", and a label with no '(' is returned whole.
        return index != -1 ? label.substring(0, index) : label;
    }
}
