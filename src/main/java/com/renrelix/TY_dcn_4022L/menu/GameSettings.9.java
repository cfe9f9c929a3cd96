package com.renrelix.TY_dcn_4022L.menu;

import app.ui.Graphics;
import java.util.Hashtable;

public class GameLogic {
    static byte mode;
    static Hashtable[] itemTables;
    static String currentMapKey;
    static int messageTime;
    static boolean errorShown;
    static byte listPage = 0;
    static GameMenuPanel script;
    private static String[] taskNames;
    private static int mapKeyHash;
    private static String[] warningLines;
    private static short tipScroll;
    private static short messageScroll;
    private static boolean battleStarted;
    private static int menuIndex;
    static boolean characterLoaded;
    static int layer = 0;
    public static boolean visible;
    static int baseY = 0;
    static int counter = 0;
    static int selectedIndex2 = -1;
    private static Hashtable idToLabel = new Hashtable<>(19);
    static int[][] slotTable;
    static byte[] skillLevels;
    static short[] skillIds;
    static short[] skillFlags;
    static byte scrollStep;
    private static boolean showErrors;
    static byte page = 0;

    private static void draw(Graphics graphics) {
        if (taskNames == null) {
            if (listPage == 1) {
                // Taking parsedArgs and nulling it ensures each hand-off is shown once. listPage 1
                // feeds the tip panel and 2 feeds the warning box.
                taskNames = CommandHandler.parsedArgs;
                CommandHandler.parsedArgs = null;
                listPage = 0;
            }
        } else {
            int lineCount = taskNames.length;
            // Shift binds looser than addition, so the limit is (lineCount + scrollStep) << 5.
            // With 3 lines and scrollStep 2 that is 160, so the panel stays up until tipScroll,
            // which grows by scrollStep each frame, reaches 160.
            if (tipScroll < lineCount + scrollStep << 5) {
                int height = lineCount * UiHelper.lineHeight;
                // While tipScroll is below the full text height, the visible height is tipScroll +
                // 1, so the panel grows upward from the bottom edge.
                if (tipScroll <= height) {
                    height = tipScroll + 1;
                }

                int top = GameCanvas.screenHeight - height;
                int y;
                // The tip sits above contentBottom only while a confirmed type-2 panel is open.
                // Otherwise contentBottom is reset to 0 for later readers.
                if (GameMenuPanel.confirmed && script.menuType == 2) {
                    y = top - GameMenuPanel.contentBottom;
                } else {
                    GameMenuPanel.contentBottom = 0;
                    y = GameCanvas.screenHeight - height;
                }

                graphics.setClip(0, y, GameCanvas.screenWidth - 180 - baseY * 2, height);
                int width = GameCanvas.screenWidth - 180 - baseY * 2;
                height += 3;
                UiHelper.drawPanel(0, y, width, height, graphics);
                graphics.setColor(16777215);

                for (int line = 0; line < lineCount; ++line) {
                    UiHelper.drawRichText(graphics, 16777215, taskNames[line], 10, y);
                    y += UiHelper.lineHeight;
                }

                tipScroll += scrollStep;
            } else {
                tipScroll = 0;
                taskNames = null;
            }
        }

        if (listPage == 2) {
            warningLines = CommandHandler.parsedArgs;
            CommandHandler.parsedArgs = null;
            listPage = 0;
        }

        if (warningLines != null) {
            // warnings disappear after 30 seconds
            if (GameCanvas.clockMillis - messageTime >= 30000L) {
                warningLines = null;
                messageTime = 0;
            }
        }

        if (warningLines != null) {
            int lineCount = warningLines.length;
            // Only three lines fit. The third entry of the shared array is overwritten in place
            // with the ellipsis.
            if (lineCount > 3) {
                lineCount = 3;
                warningLines[2] = "......";
            }

            int panelHeight = UiHelper.lineHeight * 3;
            // This equals 6 * slot + 3. For example, slot 20 gives 123.
            int panelWidth = (UiHelper.slot << 2) + (UiHelper.slot << 1) + 3;
            UiHelper.drawDialogAlt(GameCanvas.screenWidth - 180 - baseY * 2 - panelWidth - 6, UiHelper.lineHeight + 20, panelWidth + 6, panelHeight + 6, graphics);
            graphics.setColor(0);
            graphics.setClip(GameCanvas.screenWidth - 180 - baseY * 2 - panelWidth - 6, UiHelper.lineHeight + 20, panelWidth + 6, panelHeight + 6);

            for (int line = 0; line < lineCount; ++line) {
                UiHelper.drawRichText(graphics, 0, warningLines[line], GameCanvas.screenWidth - 180 - baseY * 2 - panelWidth - 3, (line + 1) * UiHelper.lineHeight + 23);
            }

            // Tapping the warning box dismisses it, resets the scrolling line and menu state, and
            // opens the message list on channel 1.
            if (GameCanvas.isInRect(GameCanvas.screenWidth - 180 - baseY * 2 - panelWidth - 6, UiHelper.lineHeight + 20, panelWidth + 6, panelHeight + 6)) {
                showErrors = true;
                warningLines = null;
                currentMapKey = null;
                messageScroll = 0;
                GameCanvas.selectedRow = 0;
                menuIndex = 0;
                battleStarted = false;
                GameMenuPanel.expanded = false;
                CommandHandler.currentChannel = 1;
                showMessageList(false);
            }
        }

        if (currentMapKey == null) {
            if (errorShown) {
                errorShown = false;
                // The buffered chat text becomes the new scrolling line. The buffer is then
                // emptied so it is not shown again.
                setMapKey(CommandHandler.chatLog.toString());
                CommandHandler.chatLog.delete(0, CommandHandler.chatLog.length());
            }
        } else {
            // scrolling message line at the top
            int left = GameCanvas.screenWidth - 180 - baseY * 2 + messageScroll - 30;
            // The line keeps scrolling until left falls to -mapKeyHash. Then it is cleared and
            // showErrors is set again.
            if (left > -mapKeyHash) {
                graphics.setClip(0, counter + 20, GameCanvas.screenWidth - 180 - baseY * 2, UiHelper.lineHeight);
                UiHelper.drawPanel(0, counter + 20, GameCanvas.screenWidth - 180 - baseY * 2, UiHelper.lineHeight, graphics);
                graphics.setColor(16777215);
                UiHelper.drawRichText(graphics, 16777215, currentMapKey, left, counter + 20);
                // Parsed as (scrollStep + 3) << 1. With scrollStep 2 the line moves 10 pixels left
                // per frame.
                messageScroll -= scrollStep + 3 << 1;
            } else {
                showErrors = true;
                currentMapKey = null;
                messageScroll = 0;
            }
        }
    }

    private static void handleKey(boolean fromSkillList) {
        int action = GameCanvas.getGameAction();
        int slot = 0;
        int slotPressed;
        // Actions 1 to 9 select slot page * 9 + (action - 1). With pages 0 and 1 this gives slots
        // 0 to 17.
        if (action == 1) {
            slot = page * 9 + 0;
            slotPressed = 1;
        } else if (action == 2) {
            slot = page * 9 + 1;
            slotPressed = 1;
        } else if (action == 3) {
            slot = page * 9 + 2;
            slotPressed = 1;
        } else if (action == 4) {
            slot = page * 9 + 3;
            slotPressed = 1;
        } else if (action == 5) {
            slot = page * 9 + 4;
            slotPressed = 1;
        } else if (action == 6) {
            slot = page * 9 + 5;
            slotPressed = 1;
        } else if (action == 7) {
            slot = page * 9 + 6;
            slotPressed = 1;
        } else if (action == 8) {
            slot = page * 9 + 7;
            slotPressed = 1;
        } else if (action == 9) {
            slot = page * 9 + 8;
            slotPressed = 1;
        } else {
            slotPressed = 0;
        }

        if (action == 10) {
            // Action 10 toggles between page 0 and page 1.
            ++page;
            if (page == 2) {
                page = 0;
            }
        } else if (slotPressed != 0) {
            if (fromSkillList) {
                int selectedId = script.getSelection(2);

                // find the index of the selected skill, 0 if none matches
                int skill;
                for (skill = 0; skill < skillFlags.length && selectedId != getSkillId(skill); ++skill) {
                }
                if (skill >= skillFlags.length) {
                    skill = 0;
                }

                if (skillLevels[skill] <= 0) {
                    if (showErrors) {
                        setMapKey("\u4f60\u6ca1\u6709\u5b66\u4e60\u6b64\u6280\u80fd");
                    }

                    return;
                }

                // A slot already holding this labelled skill is left alone. Skill 0 is always
                // rewritten.
                if (slotTable[slot][1] != skill || skill == 0 || !idToLabel.containsKey(formatLevelText(skillIds[skill]))) {
                    setEntry(slot, getSkillType(skill), skill, 0, 1);
                }
            } else if (slotPressed != 0 && !itemTables[0].isEmpty()) {
                String itemKey = script.getDetail();
                // The key must be present in the table, or unboxing the null result throws. Only
                // the low 7 bits give the type.
                int itemType = ((Short) itemTables[0].get(itemKey)).shortValue() & 127;
                if (itemType > 35) {
                    // Throws NumberFormatException if the detail key is not numeric.
                    setEntry(slot, itemType, Integer.parseInt(itemKey), 1, 1);
                } else if (showErrors) {
                    setMapKey("\u6b64\u7269\u54c1\u4e0d\u80fd\u8bbe\u7f6e\u5feb\u6377");
                }
            }
        }

    }
}
