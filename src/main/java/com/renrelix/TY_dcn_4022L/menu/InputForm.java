/*
 * Builds one input form whose items and commands are chosen by the screen type passed to the
 * constructor, and handles its commands in onEvent, which switches on the same type. Screens 3 and
 * 15 are chat forms with a channel choice, screens 5, 11, 12 and 13 are prompts built from a
 * caller's label array, and screens 1, 2, 14 and 16 are fixed forms. The static labels array must
 * be filled by loadLabels before any form is built or handled, and the static chatType keeps the
 * last chosen chat channel between instances. Input leaves through GameLogic.sendMessage or
 * GameCanvas fields, and most successful commands end with PacketSender.goBack.
 */
package com.renrelix.TY_dcn_4022L.menu;

import app.ui.ChoiceGroup;
import app.ui.CommandButton;
import app.ui.Form;
import app.ui.ItemForm;
import app.ui.Listener;
import app.ui.TextField;

public class InputForm extends ItemForm implements Listener
{

    /**
     * Fixed at construction; it picks both the layout built in the constructor and the branch of
     * onEvent that handles commands.
     */
    private byte screenId = 0;
    private ChoiceGroup choiceGroup1 = null;
    private ChoiceGroup genderChoice = null;
    private TextField field1;
    private TextField field2;
    private CommandButton button1;
    private CommandButton backButton;
    private TextField field3;
    private CommandButton okButton;
    private CommandButton button4;
    private CommandButton emoticonButton;
    /**
     * Index of a chat choice, 0 to 7, not a server channel code; mapChatType converts it. Being
     * static, it preselects the same channel the next time a chat form opens.
     */
    static int chatType;
    /**
     * Filled by loadLabels; every label lookup in this class indexes it directly, up to index 30.
     */
    private static String[] labels;

    /**
     * values is read only by screens 5, 11, 12 and 13; for those each entry read must be
     * non-empty, because its first character is checked for the 'N' marker.
     */
    public InputForm(byte type, String[] values) {
        super("");
        screenId = type;
        switch (screenId) {
            case 1:
                field1 = new TextField(new StringBuffer().append(labels[15]).append(labels[3]).toString(), null, 8, 0);
                choiceGroup1 = new ChoiceGroup("\u804c\u4e1a", 1);
                choiceGroup1.addChoice("\u6218\u58eb", null);
                choiceGroup1.addChoice("\u4fa0\u5ba2", null);
                choiceGroup1.addChoice("\u8c0b\u58eb", null);
                addItem(field1);
                addItem(choiceGroup1);
                // The extra choice group exists only when systemVersion contains "X."; onEvent
                // repeats this exact test before reading genderChoice.
                if (PacketSender.systemVersion.indexOf("X.") != -1) {
                    genderChoice = new ChoiceGroup("\u6027\u522b", 1);
                    genderChoice.addChoice("\u7f8e\u5973", null);
                    genderChoice.addChoice("\u5e05\u54e5", null);
                    addItem(genderChoice);
                }
                // field2 is created only when loadingDone is set, and onEvent checks the same flag
                // before reading it, otherwise storing "0".
                if (GameCanvas.loadingDone) {
                    field2 = new TextField("\u63a8\u8350\u7801-\u53ef\u4e0d\u586b", null, 20, 0);
                    addItem(field2);
                }
                // Screen 1 treats any command other than backButton as confirm, so button1 needs
                // no separate check in onEvent.
                button1 = new CommandButton(labels[7], 1, 1);
                backButton = new CommandButton(labels[8], 1, 2);
                addCommand(button1);
                addCommand(backButton);
                break;

            case 2:
                field1 = new TextField("\u5e10\u53f73-11\u4e2a\u5c0f\u5199\u5b57\u6bcd\u6216\u6570\u5b57", null, 11, 0);
                field3 = new TextField("\u5bc6\u78015-20\u4e2a\u5c0f\u5199\u5b57\u6bcd\u6216\u6570\u5b57", null, 20, 65536);
                addItem(field1);
                addItem(field3);
                okButton = new CommandButton("\u6ce8\u518c", 1, 1);
                addCommand(okButton);
                backButton = new CommandButton(labels[8], 1, 1);
                addCommand(backButton);
                break;

            case 3:
                choiceGroup1 = new ChoiceGroup(labels[8], 1);
                // Each suffix is labels[0] or labels[1], picked by one bit of channelFlags. The
                // bit number equals the channel code that mapChatType gives for the same choice.
                // For example, choice 0 reads bit 2 and sends code 2, and choice 1 reads bit 6 and
                // sends code 6.
                choiceGroup1.addChoice(new StringBuffer().append(labels[2]).append(labels[1 & CommandHandler.channelFlags >> 2]).toString(), null);
                choiceGroup1.addChoice(new StringBuffer().append(labels[3]).append(labels[1 & CommandHandler.channelFlags >> 6]).toString(), null);
                choiceGroup1.addChoice(new StringBuffer().append(labels[4]).append(labels[1 & CommandHandler.channelFlags >> 3]).toString(), null);
                choiceGroup1.addChoice(new StringBuffer().append(labels[5]).append(labels[1 & CommandHandler.channelFlags >> 5]).toString(), null);
                choiceGroup1.addChoice(new StringBuffer().append(labels[6]).append(labels[1 & CommandHandler.channelFlags]).toString(), null);
                choiceGroup1.addChoice(new StringBuffer().append(labels[7]).append(labels[1 & CommandHandler.channelFlags >> 1]).toString(), null);
                // Choices 6 and 7 have no flag suffix, so screen 3's onEvent skips selectChannel
                // for them.
                choiceGroup1.addChoice(labels[30], null);
                choiceGroup1.addChoice("GM\u9891\u9053", null);
                // chatType ranges 0 to 7 when set by onEvent or detectChatType, matching the eight
                // choices added here.
                choiceGroup1.setSelected(chatType, true);
                // The recipient field is prefilled with lastMessage unless it is null or equals
                // the player's own displayName.
                if (GameLogic.lastMessage == null || GameLogic.lastMessage.equals(GameLogic.player.displayName)) {
                    field1 = new TextField(labels[29], null, 12, 0);
                } else {
                    field1 = new TextField(labels[29], GameLogic.lastMessage, 12, 0);
                }
                // field2 holds the message and field1 the recipient; field2 is added first so the
                // message appears above the recipient.
                field2 = new TextField(labels[11], null, 40, 0);
                addItem(field2);
                addItem(field1);
                addItem(choiceGroup1);
                okButton = new CommandButton(labels[12], 8, 1);
                addCommand(okButton);
                button1 = new CommandButton(labels[14], 1, 2);
                addCommand(button1);
                button4 = new CommandButton(labels[15], 1, 2);
                addCommand(button4);
                backButton = new CommandButton(labels[13], 1, 2);
                addCommand(backButton);
                // emoticonButton is created only when the address lacks "X.", which is why onEvent
                // repeats this test before comparing against it.
                if (PacketSender.systemVersion.indexOf("X.") == -1) {
                    emoticonButton = new CommandButton(labels[16], 1, 2);
                    addCommand(emoticonButton);
                }
                break;

            case 15:
                choiceGroup1 = new ChoiceGroup(labels[8], 1);
                // Screen 15 has seven choices; the seventh takes its suffix from bit 8, so unlike
                // screen 3 it can be toggled.
                choiceGroup1.addChoice(new StringBuffer().append(labels[2]).append(labels[1 & CommandHandler.channelFlags >> 2]).toString(), null);
                choiceGroup1.addChoice(new StringBuffer().append(labels[3]).append(labels[1 & CommandHandler.channelFlags >> 6]).toString(), null);
                choiceGroup1.addChoice(new StringBuffer().append(labels[4]).append(labels[1 & CommandHandler.channelFlags >> 3]).toString(), null);
                choiceGroup1.addChoice(new StringBuffer().append(labels[5]).append(labels[1 & CommandHandler.channelFlags >> 5]).toString(), null);
                choiceGroup1.addChoice(new StringBuffer().append(labels[6]).append(labels[1 & CommandHandler.channelFlags]).toString(), null);
                choiceGroup1.addChoice(new StringBuffer().append(labels[7]).append(labels[1 & CommandHandler.channelFlags >> 1]).toString(), null);
                choiceGroup1.addChoice(new StringBuffer().append(labels[30]).append(labels[1 & CommandHandler.channelFlags >> 8]).toString(), null);
                // The GM channel (7) of screen 3 has no choice here, so the first one is preselected.
                choiceGroup1.setSelected(chatType == 7 ? 0 : chatType, true);
                field2 = new TextField(labels[11], null, 40, 0);
                field1 = new TextField(labels[29], null, 12, 0);
                // The item name is the entry text before the first '@', minus its first character,
                // cut at the first '*'. For example "#Sword*2@x" splits to "#Sword*2", becomes
                // "Sword*2", then gives "Sword".
                String str = String.valueOf(GameLogic.itemLists[GameLogic.panel.getSelection(0)].get(GameLogic.panel.getDetail()));
                String[] strArr = UiHelper.splitStrings(str, '@');
                strArr = UiHelper.splitStrings(strArr[0].substring(1), '*');
                str = new StringBuffer().append("\u5c55\u793a:").append(strArr[0]).toString();
                addItem(field2);
                addItem(field1);
                addTextItem(str);
                addItem(choiceGroup1);
                okButton = new CommandButton(labels[12], 8, 1);
                addCommand(okButton);
                button1 = new CommandButton(labels[14], 1, 2);
                addCommand(button1);
                button4 = new CommandButton(labels[15], 1, 2);
                addCommand(button4);
                backButton = new CommandButton(labels[13], 1, 2);
                addCommand(backButton);
                if (PacketSender.systemVersion.indexOf("X.") == -1) {
                    emoticonButton = new CommandButton(labels[16], 1, 2);
                    addCommand(emoticonButton);
                }
                break;

            case 5:
            case 11:
            case 12:
                // Between one and three fields are built from values: values[0] becomes field2,
                // values[1] field1 and values[2] field3. For example {"NAmount", "Code"} gives
                // field2 labelled "Amount" with flags 2, field1 labelled "Code" with flags 0, and
                // leaves field3 null.
                int length = values.length;
                // A leading 'N' marks a field with input flags 2
                int field2Flags = 0;
                if (values[0].charAt(0) == 'N') {
                    values[0] = values[0].substring(1);
                    field2Flags = 2;
                }
                field2 = new TextField(values[0], null, 24, field2Flags);
                addItem(field2);
                if (length > 1) {
                    int field1Flags = 0;
                    if (values[1].charAt(0) == 'N') {
                        values[1] = values[1].substring(1);
                        field1Flags = 2;
                    }
                    // A label containing this phrase gets fixed default text instead of an empty
                    // field.
                    if (values[1].indexOf("输入推荐信息") == -1) {
                        field1 = new TextField(values[1], null, 24, field1Flags);
                    } else {
                        field1 = new TextField(values[1], "兄弟是我啊，赶紧来玩新版统一ol", 24, field1Flags);
                    }
                    addItem(field1);
                    if (length > 2) {
                        int field3Flags = 0;
                        if (values[2].charAt(0) == 'N') {
                            values[2] = values[2].substring(1);
                            field3Flags = 2;
                        }
                        field3 = new TextField(values[2], null, 24, field3Flags);
                        addItem(field3);
                    }
                }
                // Only screen 12 gets the emoticon command, which onEvent handles with showCharSelector (the emoticon picker).
                if (screenId == 12) {
                    emoticonButton = new CommandButton(labels[16], 1, 1);
                    addCommand(emoticonButton);
                }
                okButton = new CommandButton(labels[28], 1, 1);
                backButton = new CommandButton(labels[13], 1, 2);
                addCommand(okButton);
                addCommand(backButton);
                break;

            // Screen 13 adds no back command, so every command it raises is handled as a submit
            // with the selected index of the two choices.
            case 13:
                int flags2 = 0;
                if (values[0].charAt(0) == 'N') {
                    values[0] = values[0].substring(1);
                    flags2 = 2;
                }
                field2 = new TextField(values[0], null, 30, flags2);
                addItem(field2);
                okButton = new CommandButton(labels[28], 1, 1);
                addCommand(okButton);
                choiceGroup1 = new ChoiceGroup(labels[25], 1);
                choiceGroup1.addChoice(labels[27], null);
                choiceGroup1.addChoice(labels[26], null);
                addItem(choiceGroup1);
                break;

            case 14:
                // Both fields open prefilled with the stored account and password, so confirming
                // unchanged keeps the current values.
                field1 = new TextField(labels[16], GameCanvas.account, 15, 1);
                field2 = new TextField(labels[17], GameCanvas.password, 20, 1);
                addItem(field1);
                addItem(field2);
                okButton = new CommandButton(labels[1], 1, 1);
                backButton = new CommandButton(labels[8], 1, 2);
                addCommand(okButton);
                addCommand(backButton);
                break;

            case 16:
                field2 = new TextField("请描述你问题（限6-40字），本界面发送问题10分钟内限3条", null, 40, 0);
                addItem(field2);
                okButton = new CommandButton(labels[12], 8, 1);
                addCommand(okButton);
                backButton = new CommandButton(labels[13], 1, 2);
                addCommand(backButton);
                break;
        }

        // Registered after every item and command exists, so every command raised by this form
        // reaches onEvent.
        setCommandListener(this);
    }

    // Maps the selected chat choice index to the server's channel code
    private static int mapChatType(int index) {
        // For example choice 4 sends code 0 and choice 7 sends code 8; any index outside 0 to 7
        // falls back to code 7.
        switch (index) {
            case 0:
                return 2;
            case 1:
                return 6;
            case 2:
                return 3;
            case 3:
                return 5;
            case 4:
                return 0;
            case 5:
                return 1;
            case 6:
                return 7;
            case 7:
                return 8;
            default:
                return 7;
        }
    }

    /**
     * toggleIndex is 0 or 1; it picks labels[0] or labels[1] as the new suffix of the choice text
     * and is sent as "0" or "1" in the "channel" message. Choices 0 to 5 map to the same codes as
     * mapChatType, but every other index, including 6, maps to 8.
     */
    private void selectChannel(int toggleIndex, int choiceIndex) {
        int channelId = 1;
        if (choiceIndex == 0) {
            channelId = 2;
        } else if (choiceIndex == 1) {
            channelId = 6;
        } else if (choiceIndex == 2) {
            channelId = 3;
        } else if (choiceIndex == 3) {
            channelId = 5;
        } else if (choiceIndex == 4) {
            channelId = 0;
        } else if (choiceIndex == 5) {
            channelId = 1;
        } else {
            channelId = 8;
        }

        // Keeps the first two characters of the current choice text and swaps the suffix; this
        // rebuilds the constructor's text only when the prefix label is two characters long.
        String newLabel = new StringBuffer().append(choiceGroup1.getChoiceText(choiceIndex).substring(0, 2)).append(labels[toggleIndex]).toString();
        choiceGroup1.setChoiceText(choiceIndex, newLabel, null);

        if (toggleIndex == 0) {
            // Both branches send the same "channel" message and differ only in the fourth
            // argument, which equals toggleIndex.
            GameLogic.sendMessage("channel", "0", String.valueOf(channelId), "0", null, false);
        } else {
            GameLogic.sendMessage("channel", "0", String.valueOf(channelId), "1", null, false);
        }
    }

    protected static void detectChatType(String msg) {
        // Tests labels[2] to labels[9] at character offset 3 of msg; the first match sets chatType
        // to i - 2, giving 0 to 7. For example a match on labels[4] sets chatType to 2. With no
        // match, or when msg is shorter than offset 3 plus the label, chatType is left unchanged.
        for (int i = 2; i < 10; i++) {
            if (msg.startsWith(labels[i], 3)) {
                chatType = i - 2;
                return;
            }
        }
    }

    protected static void loadLabels(String data) {
        // Splits on '|'; since indices up to 30 are read elsewhere, data must yield at least 31
        // entries.
        labels = null;
        labels = UiHelper.splitStrings(data, '|');
    }

    // Rejects backslash, space, '|', '@' and '&'
    private static boolean isValidText(String text) {
        return ((text.indexOf(92) == -1)
                && (text.indexOf(" ") == -1)
                && (text.indexOf(124) == -1)
                && (text.indexOf(64) == -1)
                && (text.indexOf(38) == -1));
    }

    /**
     * Accepts only ASCII letters and digits; an empty string returns true because the loop never
     * runs.
     */
    private static boolean isAlphanumeric(String text) {
        for (int i = text.length() - 1; i >= 0; i--) {
            char c = text.charAt(i);
            if (((c >= 'a') && (c <= 'z'))
                    || ((c >= 'A') && (c <= 'Z'))
                    || ((c >= '0') && (c <= '9'))) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * 92 is the char code of backslash.
     */
    private static boolean hasBackslash(String text) {
        return (text.indexOf(92) != -1);
    }

    protected final void appendTag(char tagChar) {
        String tagText = new StringBuffer().append("@").append(tagChar).toString();
        field2.insertText(tagText, field2.getCaret());
    }

    @Override
    public final void onEvent(CommandButton cmd, Form form) {
        // backButton is the back command on every screen that has one, so it is checked before the
        // per-screen handling.
        if (cmd == backButton) {
            PacketSender.goBack();
        } else {
            switch (screenId) {
                case 1:
                    // Checks run in order: forbidden characters, a reserved name or one containing
                    // the given word, empty after trimming, then more than 10 bytes. The first
                    // failure shows its message and leaves the form open.
                    GameCanvas.nickName = this.field1.getString();
                    if (GameCanvas.loadingDone) {
                        GameCanvas.pendingCode = this.field2.getString();
                    } else {
                        GameCanvas.pendingCode = "0";
                    }
                    if (GameCanvas.pendingCode.equals("") || (GameCanvas.pendingCode == null)) {
                        GameCanvas.pendingCode = "0";
                    }
                    if (!isValidText(GameCanvas.nickName)) {
                        PacketSender.showMessage(labels[10], 1000);
                        break;
                    }
                    if (GameCanvas.nickName.equals(labels[11]) || (GameCanvas.nickName.indexOf("游客") != -1)) {
                        PacketSender.showMessage(labels[12], 1000);
                        break;
                    }
                    if (GameCanvas.nickName.trim().length() < 1) {
                        PacketSender.showMessage(labels[13], 1000);
                        break;
                    }
                    // Counts bytes in the platform default encoding, not characters: ten ASCII
                    // letters pass, eleven fail, and non-ASCII characters may count as several
                    // bytes.
                    if (GameCanvas.nickName.getBytes().length > 10) {
                        PacketSender.showMessage(labels[14], 1000);
                        break;
                    }
                    // Choice 0 stores "shen", choice 1 "wu", and any other selection "xian".
                    if (choiceGroup1.isSelected(0)) {
                        GameCanvas.channelId = "shen";
                    } else if (choiceGroup1.isSelected(1)) {
                        GameCanvas.channelId = "wu";
                    } else {
                        GameCanvas.channelId = "xian";
                    }
                    // genderChoice exists only under this same address test, so it must not be
                    // read otherwise.
                    if (PacketSender.systemVersion.indexOf("X.") != -1) {
                        if (genderChoice.isSelected(0)) {
                            GameCanvas.gender = "女性";
                        } else {
                            GameCanvas.gender = "男性";
                        }
                    }
                    // The form stores its values, sets loginMode 2 and screen state 4, then
                    // closes; sending is left to whatever reads these GameCanvas fields.
                    GameCanvas.loginMode = 2;
                    GameCanvas.ready = false;
                    GameCanvas.setScreenState((byte) 4);
                    GameLogic.flashing = false;
                    PacketSender.goBack();
                    break;

                case 2:
                    // Only trimming happens here; the values are stored with loginMode 15 and the
                    // form closes without any character check.
                    GameCanvas.account = this.field1.getString().trim();
                    GameCanvas.password = this.field3.getString().trim();
                    GameCanvas.loginMode = 15;
                    GameCanvas.ready = false;
                    GameCanvas.setScreenState((byte) 4);
                    PacketSender.goBack();
                    break;

                case 3:
                    if (PacketSender.systemVersion.indexOf("X.") == -1 && cmd == this.emoticonButton) {
                        PacketSender.showCharSelector();
                        break;
                    }
                    // Both fields are checked before any command is dispatched, so a backslash
                    // also blocks the two toggle commands.
                    if (hasBackslash(this.field1.getString()) || hasBackslash(this.field2.getString())) {
                        PacketSender.showMessage(labels[17], 1000);
                        break;
                    }
                    // Stored before the command is identified, so even a toggle remembers the
                    // channel for the next form.
                    chatType = this.choiceGroup1.getSelectedIndex();
                    // button1 and button4 differ only in the toggleIndex passed to selectChannel;
                    // choices 6 and 7 have no flag to toggle and are skipped.
                    if (cmd == this.button1) {
                        if ((chatType != 7) && (chatType != 6)) {
                            selectChannel(0, chatType);
                        }
                        break;
                    }
                    if (cmd == this.button4) {
                        if ((chatType != 7) && (chatType != 6)) {
                            selectChannel(1, chatType);
                        }
                        break;
                    }
                    if (cmd == this.okButton) {
                        if (this.field2.getString().trim().equals("")) {
                            PacketSender.showMessage(labels[19], 2000);
                            break;
                        }
                        // An empty recipient is sent as "-1". For GM choice 7, the message is
                        // prefixed with "/gm " and sent with type "2" whether or not a recipient
                        // is given, so "hi" becomes "/gm hi".
                        if (this.field1.getString().trim().length() < 1) {
                            if (chatType == 7) {
                                GameLogic.sendMessage("chat", "0", "-1", "2", new StringBuffer().append("/gm ").append(this.field2.getString().trim()).toString(), false);
                            } else {
                                GameLogic.sendMessage("chat", "0", "-1", String.valueOf(mapChatType(chatType)), this.field2.getString().trim(), false);
                            }
                        } else if (chatType == 7) {
                            GameLogic.sendMessage("chat", "0", "-1", "2", new StringBuffer().append("/gm ").append(this.field2.getString().trim()).toString(), false);
                        } else {
                            GameLogic.sendMessage("chat", "0", this.field1.getString(), String.valueOf(mapChatType(chatType)), this.field2.getString().trim(), false);
                        }
                        // The local echo starts "@7[" plus the channel label and "]":
                        // labels[chatType + 2] for choices 0 to 5 and labels[30] for choice 6, the
                        // same labels used for those choices' text. For example chatType 3 uses
                        // labels[5].
                        StringBuffer msgBuf = new StringBuffer("@7[");
                        if (chatType == 7) {
                            msgBuf.append("gm频道]");
                        } else if (chatType == 6) {
                            msgBuf.append(labels[chatType + 24]).append(']');
                        } else {
                            msgBuf.append(labels[chatType + 2]).append(']');
                        }
                        // Choices 1 and 6 show the recipient and message, choice 5 only the
                        // message, choice 7 a fixed "gm" recipient, and the rest the sender's
                        // displayName and message.
                        switch (chatType) {
                            case 1:
                            case 6:
                                msgBuf.append(" 对").append(this.field1.getString()).append("说:").append(this.field2.getString());
                                break;

                            case 5:
                                msgBuf.append(this.field2.getString());
                                break;

                            case 7:
                                msgBuf.append(" 对").append("gm").append("说:").append(this.field2.getString());
                                break;

                            default:
                                msgBuf.append(GameLogic.player.displayName).append(':').append(this.field2.getString());
                                break;
                        }
                        // Only choices 0 and 4 are queued with flag 0 and also shown as the
                        // player's own speech; all others are queued with flag 1.
                        if ((chatType == 0) || (chatType == 4)) {
                            CommandHandler.queueMessage("-1", msgBuf.toString(), 0, "0");
                            // Skips "@7[" (3 chars), a two-character label, "]", the name and ":",
                            // which is name length plus 7, leaving only the message text when the
                            // label has two characters.
                            String chatText = msgBuf.toString().substring(GameLogic.player.displayName.length() + 7);
                            GameLogic.player.chatLines = UiHelper.wrapText(chatText, UiHelper.slot * 6);
                            GameLogic.player.lastChatTick = GameCanvas.clockMillis;
                        } else {
                            CommandHandler.queueMessage("-1", msgBuf.toString(), 1, "0");
                        }
                        PacketSender.goBack();
                    }
                    break;

                case 5:
                    String content = this.field2.getString().trim();
                    String sender = this.field1.getString().trim();
                    if (cmd == this.okButton) {
                        // Both trimmed values must be ASCII letters or digits, empty included;
                        // then "pay_cz" is sent with lastMessage, and any other value shows
                        // labels[17] and keeps the form open.
                        if (isAlphanumeric(content) && isAlphanumeric(sender)) {
                            GameLogic.sendMessage("pay_cz", "0", GameLogic.lastMessage, content, sender, false);
                            PacketSender.goBack();
                        } else {
                            PacketSender.showMessage(labels[17], 1000);
                        }
                    }
                    break;

                case 11:
                case 12:
                    if (cmd == emoticonButton) {
                        PacketSender.showCharSelector();
                    } else {
                        String text = this.field2.getString().trim();
                        // Screen 12 checks field2 only for backslashes and emptiness, while screen
                        // 11 also applies isValidText, so spaces, '|', '@' and '&' pass only on
                        // screen 12.
                        if (hasBackslash(text) || (!isValidText(text) && (screenId != 12)) || (text.length() < 1)) {
                            PacketSender.showMessage(labels[17], 1000);
                        } else {
                            // The optional fields are joined with single spaces, and each must
                            // pass isValidText and be non-empty on both screens. For example "abc"
                            // and "12" are sent as "abc 12".
                            StringBuffer sb = new StringBuffer(text);
                            if (this.field1 != null) {
                                String sub = this.field1.getString().trim();
                                if (!isValidText(sub) || (sub.length() < 1)) {
                                    PacketSender.showMessage(labels[17], 1000);
                                    break;
                                }
                                sb.append(' ').append(sub);
                            }
                            if (this.field3 != null) {
                                String sub = this.field3.getString().trim();
                                if (!isValidText(sub) || (sub.length() < 1)) {
                                    PacketSender.showMessage(labels[17], 1000);
                                    break;
                                }
                                sb.append(' ').append(sub);
                            }
                            GameLogic.sendMessage("ack", "0", GameLogic.lastMessage, sb.toString(), null, false);
                            PacketSender.goBack();
                        }
                    }
                    break;

                case 13:
                    // Sends field2 untrimmed together with the selected index, 0 or 1, as a
                    // string.
                    GameLogic.sendMessage("ack", "0", GameLogic.lastMessage, field2.getString(), String.valueOf(choiceGroup1.getSelectedIndex()), false);
                    PacketSender.goBack();
                    break;

                case 14:
                    GameCanvas.account = this.field1.getString().trim();
                    GameCanvas.password = this.field2.getString().trim();
                    // Each box's buffer is cleared and then refilled, so its text and buffer hold
                    // the same new value.
                    GameCanvas.textEntry.textBox.text = GameCanvas.account;
                    GameCanvas.textEntry.textBox.buffer.setLength(0);
                    GameCanvas.textEntry.secondBox.buffer.setLength(0);
                    GameCanvas.textEntry.secondBox.text = GameCanvas.password;
                    GameCanvas.textEntry.textBox.buffer.append(GameCanvas.account);
                    GameCanvas.textEntry.secondBox.buffer.append(GameCanvas.password);
                    PacketSender.goBack();
                    break;

                case 15:
                    if (PacketSender.systemVersion.indexOf("X.") == -1 && cmd == this.emoticonButton) {
                        PacketSender.showCharSelector();
                        break;
                    }
                    if (hasBackslash(this.field1.getString()) || hasBackslash(this.field2.getString())) {
                        PacketSender.showMessage(labels[17], 1000);
                        break;
                    }
                    // Unlike screen 3, both toggle commands act on every choice here, including
                    // choice 6, for which selectChannel sends code 8.
                    chatType = this.choiceGroup1.getSelectedIndex();
                    if (cmd == this.button1) {
                        selectChannel(0, chatType);
                    } else if (cmd == this.button4) {
                        selectChannel(1, chatType);
                    } else if (cmd == this.okButton) {
                        if (this.field2.getString().trim().equals("")) {
                            PacketSender.showMessage(labels[19], 2000);
                            break;
                        }
                        String itemName = String.valueOf(GameLogic.itemLists[GameLogic.panel.getSelection(0)].get(GameLogic.panel.getDetail()));
                        // The name is rebuilt with ' ' as the first separator and without dropping
                        // the first character, then cut at the first '*'.
                        String[] parts = UiHelper.splitStrings(itemName, ' ');
                        parts = UiHelper.splitStrings(parts[0], '*');
                        if (this.field1.getString().trim().length() < 1) {
                            // The payload is the message, "@0[", the fixed prefix, the item name
                            // and "@0]", followed by the panel detail between two '|' marks. For
                            // example message "hi", item "Sword" and detail d give "hi@0[" +
                            // prefix + "Sword@0]|d|".
                            GameLogic.sendMessage("chat1", "0", "-1", String.valueOf(mapChatType(chatType)), new StringBuffer().append(this.field2.getString().trim()).append("@0[展示:").append(parts[0]).append("@0]").append('|').append(GameLogic.panel.getDetail()).append('|').toString(), false);
                        } else {
                            GameLogic.sendMessage("chat1", "0", this.field1.getString(), String.valueOf(mapChatType(chatType)), new StringBuffer().append(this.field2.getString().trim()).append("@0[展示:").append(parts[0]).append("@0]").append('|').append(GameLogic.panel.getDetail()).append('|').toString(), false);
                        }
                        // Built like screen 3's echo, minus the GM case, since screen 15 offers no
                        // choice 7.
                        StringBuffer chatBuf = new StringBuffer("@7[");
                        if (chatType == 6) {
                            chatBuf.append(labels[chatType + 24]).append(']');
                        } else {
                            chatBuf.append(labels[chatType + 2]).append(']');
                        }
                        switch (chatType) {
                            case 1:
                            case 6:
                                chatBuf.append(" 对").append(this.field1.getString()).append("说:").append(new StringBuffer().append(this.field2.getString()).append("@0[展示:").append(parts[0]).append("@0]").toString());
                                break;

                            case 5:
                                chatBuf.append(new StringBuffer().append(this.field2.getString()).append("@0[展示:").append(parts[0]).append("@0]").toString());
                                break;

                            default:
                                chatBuf.append(GameLogic.player.displayName).append(':').append(new StringBuffer().append(this.field2.getString()).append("@0[展示:").append(parts[0]).append("@0]").toString());
                                break;
                        }
                        // Same split as screen 3, but both calls pass the panel detail where
                        // screen 3 passes "0", and every echoed body carries the item tag.
                        if ((chatType == 0) || (chatType == 4)) {
                            CommandHandler.queueMessage("-1", chatBuf.toString(), 0, GameLogic.panel.getDetail());
                            String cleaned = chatBuf.toString().substring(GameLogic.player.displayName.length() + 7);
                            GameLogic.player.chatLines = UiHelper.wrapText(cleaned, UiHelper.slot * 6);
                            GameLogic.player.lastChatTick = GameCanvas.clockMillis;
                        } else {
                            CommandHandler.queueMessage("-1", chatBuf.toString(), 1, GameLogic.panel.getDetail());
                        }
                        PacketSender.goBack();
                    }
                    break;

                case 16:
                    // A backslash shows labels[17]; otherwise only okButton acts, and any other
                    // non-back command does nothing.
                    if (!hasBackslash(this.field2.getString())) {
                        if (cmd == this.okButton) {
                            if (this.field2.getString().trim().equals("")) {
                                PacketSender.showMessage(labels[19], 2000);
                                break;
                            }
                            // Sent like screen 3's GM choice, with type "2" and a "/gm " prefix,
                            // then echoed locally with flag 1.
                            GameLogic.sendMessage("chat", "0", "-1", "2", new StringBuffer().append("/gm ").append(this.field2.getString().trim()).toString(), false);
                            StringBuffer chatBuf = new StringBuffer("@7[");
                            chatBuf.append("gm频道]");
                            chatBuf.append(" 对").append("gm").append("说:").append(this.field2.getString());
                            CommandHandler.queueMessage("-1", chatBuf.toString(), 1, "0");
                            PacketSender.goBack();
                        }
                        break;
                    }
                    PacketSender.showMessage(labels[17], 1000);
                    break;
            }
        }
    }
}
