package com.renrelix.TY_dcn_4022L.menu;

import app.ui.BitmapImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Shared game state: loaded images, the menu panel, world data and the helpers
 * that work on them.
 */
public class GameLogic {
    static boolean redrawPending;
    static boolean inputLocked;
    static boolean dialogOpen;
    static short scrollX;
    static short scrollY;
    static String[] menuLabels;
    static String[] giftMenuLabels;
    static String[] helpTexts;
    static boolean paused;
    static int viewLeft;
    static int viewTop;
    static int viewRight;
    static int viewBottom;
    static int mapOffsetX;
    static int mapOffsetY;
    static int targetX;
    static int targetY;
    static int frameCount;
    static byte gameState;
    static Hashtable[] attrTables;
    static Hashtable[] attrTablesAlt;
    static boolean chatOpen;
    static String[] chatLines;
    static String[] chatSenders;
    static byte[] chatChannels;
    static byte[] chatColors;
    static String[] noticeLines;
    static boolean noticeVisible;
    static boolean noticeScrolling;
    static short cameraLimit;
    static short cameraLimitY;
    static int expCurrent;
    static int expNeeded;
    static boolean autoPickup;
    static boolean autoAttack;
    static String playerName;
    static int gold;
    static int coins;
    static int score;
    static int mapId;
    static boolean mapLoaded;
    static int spawnX;
    static int spawnY;
    static boolean mapDirty;
    static byte tileLayer;
    static byte tileWidth;
    static byte tileHeight;
    static short mapHeight;
    static int mapPixelWidth;
    static String mapName;
    static String mapTitle;
    static byte mapType;
    static short[] tileData;
    static MapBlock[] tileTypes;
    static int[] tileFrames;
    static int viewOriginX;
    static int viewOriginY;
    static int viewWidth;
    static int viewHeight;
    static int scrollTargetX;
    static int scrollTargetY;
    static long lastTickTime;
    static byte hintStep;
    static byte hintPage;
    static byte tabIndex;
    static byte tabCount;
    static boolean listScrolling;
    static String[] skillNames;
    static short[] skillLevels;
    static short[] skillMaxLevels;
    static short[] skillIcons;
    static int[] skillExp;
    static String statusText;
    static int statusTimer;
    static boolean statusVisible;
    static byte statusType;
    static String[] rewardNames;
    static String[] rewardCounts;
    static String[] rewardIcons;
    static String[] rewardDescs;
    static boolean rewardShown;
    static boolean rewardClaimed;
    static byte rewardIndex;
    static GameMenuPanel panel;
    static String lastMessage;
    static int lastKilledIndex;
    private static int touchX;
    private static int touchY;
    private static boolean touchDown;
    private static boolean touchMoved;
    private static boolean touchReleased;
    private static int[] touchHistory;
    private static byte touchTarget;
    private static int dragX;
    private static int dragY;
    static byte dragMode;
    static short cursorX;
    static short cursorY;
    static Actor[] npcs;
    static Chaser[] monsters;
    static Creature[] monsters2;
    static MapObject[] objects;
    static boolean[] objectVisible;
    static String[] taskNames;
    static String[] hintTexts;
    static String[] entryIds;
    static String[] achieveIds;
    static String[] partyLevels;
    static String[] friendNames;
    static String[] friendLevels;
    static String[] guildNames;
    static String[] guildLevels;
    static String[] rankNames;
    static String[] rankLevels;
    private static String[] helpLines;
    private static String[] menuTexts2;
    private static byte selectedIndex;
    private static int pathLength;
    private static int pathStep;
    private static int pathTimer;
    private static int moveTimer;
    private static String[] dialogLines;
    private static String[] dialogNames;
    private static int dialogScroll;
    private static int dialogPage;
    private static String[] tipLines;
    private static short tipX;
    private static short tipY;
    private static int fadeAlpha;
    private static int fadeStep;
    private static int fadeTimer;
    private static int shakeOffset;
    private static int shakeTimer;
    private static int[] shakePattern;
    private static int tileCount;
    private static byte mapCols;
    private static byte mapRows;
    private static short mapTileWidth;
    private static byte pendingMode;
    private static boolean loadingDone;
    private static int loadProgress;
    private static int loadTotal;
    private static MapLoader animation;
    static byte screenMode;
    static int screenTimer;
    static String inputText;
    static boolean inputActive;
    static boolean inputNumeric;
    static int inputLength;
    protected static boolean confirmShown;
    protected static boolean confirmPending;
    protected static int pointerX;
    protected static int menuSelection;
    static boolean soundOn;
    static boolean musicOn;
    static boolean vibrateOn;
    static int tickCount;
    public static boolean running;
    static boolean waitingReply;
    static boolean connected;
    protected static String[] serverMessages;
    static boolean reconnecting;
    private static byte inputMode = 0;
    static int counter = 0;
    static int menuOffset = 0;
    static boolean menuOpen = false;
    static int focusIndex = -1;
    private static int lastFocusIndex = -1;
    static boolean menuAnimating = false;
    private static StringBuffer textBuffer = new StringBuffer();
    private static int textCursor = 0;
    static String[] recentMessages = new String[10];
    static boolean canMove = true;
    static boolean showCursor = true;
    static Hashtable cache = new Hashtable(6);
    static boolean cursorVisible = true;
    static boolean hudVisible = true;
    static Vector addQueue = new Vector();
    static Vector messageQueue = new Vector(8);
    /**
     * The length of this array sets how many stats applyStats compares.
     */
    static int[] bestCost = {32767, 32767, 32767, 32767};
    static short playerLevel = 1;
    static short dialHeight = 1;
    private static int barLength = 10;
    private static int lastRecordedDelta = 10;
    private static int barFill = 10;
    private static byte[] pathSlots = new byte[9];
    static byte leftBarValue = 50;
    static byte maxMp = 50;
    static byte actionType = 0;
    static short castDelay = 1600;
    static boolean autoCastEnabled = true;
    private static Hashtable idToLabel = new Hashtable(19);
    /**
     * Each row is {type, index, action, value}, as filled by setEntry and read by saveKeys. Row 1
     * indexes skillIds.
     */
    static int[][] slotTable;
    static byte[] learnedFlags;
    static short[] skillIds;
    static short[] skillFlags;
    static String[] skillDescs;
    static short[] skillCost;
    static int[] skillCooldowns;
    static short[] skillCastTimes;
    static short[] skillRange;
    static short[] skillBonusDamage;
    static byte[] itemKinds;
    private static int[] skillLastUse;
    static byte menuCode;
    static Hashtable itemTables;
    static Hashtable messageHistory;
    static short[] comparableIndex;
    static Hashtable imageCache;
    static Hashtable itemIndex;
    private static short dialLeftWidth;
    private static short dialRightWidth;
    static Hashtable profileCache;
    static Hashtable effectCache;
    private static boolean needRedraw;
    private static BitmapImage guangGaoImage;
    private static BitmapImage spriteA;
    private static BitmapImage spriteB;
    private static BitmapImage spriteC;
    private static BitmapImage spriteD;
    private static BitmapImage slashEffect;
    private static BitmapImage thrustEffect;
    private static BitmapImage pierceEffect;
    private static BitmapImage guardEffect;
    private static BitmapImage spinEffect;
    private static BitmapImage ultraEffect;
    private static BitmapImage selectIcon;
    private static BitmapImage labelIcon;
    private static BitmapImage gaugeImage;
    private static BitmapImage arrowImage;
    static BitmapImage itemImageA;
    static BitmapImage menuImage21;
    static BitmapImage itemImageB;
    private static BitmapImage itemImageC;
    static BitmapImage menuImage22;
    private static BitmapImage tileSheet;
    static BitmapImage menuImage14;
    static BitmapImage menuImage15;
    static BitmapImage menuImage17;
    private static BitmapImage npcIconThree;
    private static BitmapImage npcIconOne;
    private static BitmapImage npcIconTwo;
    static BitmapImage numberImage1;
    static BitmapImage numberImage2;
    static BitmapImage numberImage3;
    private static BitmapImage iconSheet;
    private static BitmapImage panelImage;
    static BitmapImage greyImage;
    private static BitmapImage adImage1;
    static BitmapImage adImage2;
    static BitmapImage adImage3;
    private static BitmapImage iconSheet2;
    private static BitmapImage cursorImage;
    private static BitmapImage coinFrame1;
    private static BitmapImage coinFrame2;
    private static BitmapImage coinFrame3;
    private static BitmapImage coinFrame4;
    private static BitmapImage moonEffect;
    private static BitmapImage starEffect;
    private static BitmapImage leafEffect;
    static byte partySlots;
    private static boolean firstLoad;
    static byte bagPage;
    static byte bagColumns;
    static byte bagIndex;
    static boolean bagSorted;
    static byte speedLevel;
    static byte powerLevel;
    static byte defenseLevel;
    private static int battleTimer;
    private static int[] drawQueue;
    static byte subState;
    static Actor player;
    static byte effectCount;
    static byte npcCount;
    static byte monsterCount;
    static byte npcCount2;
    static byte entityCount;
    private static int currentNpc;
    static byte page;
    static boolean showExtras;
    static BitmapImage expImage;
    private static Command gameCore;

    static {
        slotTable = new int[19][4];
        learnedFlags = new byte[28];
        skillIds = new short[28];
        skillFlags = new short[28];
        skillDescs = new String[28];
        skillCost = new short[28];
        skillCooldowns = new int[29];
        skillCastTimes = new short[29];
        skillRange = new short[28];
        skillBonusDamage = new short[28];
        itemKinds = new byte[28];
        skillLastUse = new int[28];
        menuCode = -1;
        itemTables = new Hashtable(32);
        messageHistory = new Hashtable(10);
        comparableIndex = new short[10];
        imageCache = new Hashtable(16);
        itemIndex = new Hashtable(16);
        dialLeftWidth = 10;
        dialRightWidth = 10;
        profileCache = new Hashtable(8);
        effectCache = new Hashtable(10);
        needRedraw = true;

        // Class initialization runs this block, so the first use of GameLogic loads every image
        // listed here.
        guangGaoImage = UiHelper.loadImage("/guanggao.png");

        spriteA = UiHelper.loadImage("/d1.png");
        spriteB = UiHelper.loadImage("/d2.png");
        spriteC = UiHelper.loadImage("/d3.png");
        spriteD = UiHelper.loadImage("/d4.png");
        slashEffect = UiHelper.loadImage("/map/17.png");
        thrustEffect = UiHelper.loadImage("/map/18.png");
        pierceEffect = UiHelper.loadImage("/map/15.png");
        guardEffect = UiHelper.loadImage("/map/16.png");
        spinEffect = UiHelper.loadImage("/map/23.png");
        ultraEffect = UiHelper.loadImage("/map/24.png");
        selectIcon = UiHelper.loadImage("/suoding.png");

        labelIcon = UiHelper.loadImage("/menu13.png");
        gaugeImage = UiHelper.loadImage("/jingyan.png");
        arrowImage = UiHelper.loadImage("/menu19.png");
        itemImageA = UiHelper.loadImage("/menu20.png");
        menuImage21 = UiHelper.loadImage("/menu21.png");
        itemImageB = UiHelper.loadImage("/menu23.png");
        itemImageC = UiHelper.loadImage("/menu24.png");
        menuImage22 = UiHelper.loadImage("/menu22.png");
        tileSheet = UiHelper.loadImage("/menu30.png");

        menuImage14 = UiHelper.loadImage("/menu14.png");
        menuImage15 = UiHelper.loadImage("/menu15.png");
        menuImage17 = UiHelper.loadImage("/menu17.png");
        npcIconThree = UiHelper.loadImage("/menu16.png");
        npcIconOne = UiHelper.loadImage("/menu28.png");
        npcIconTwo = UiHelper.loadImage("/menu29.png");

        numberImage1 = UiHelper.loadImage("/nu1.png");
        numberImage2 = UiHelper.loadImage("/nu2.png");
        numberImage3 = UiHelper.loadImage("/nu3.png");
        iconSheet = UiHelper.loadImage("/shijian.png");

        panelImage = UiHelper.loadImage("/ui.png");
        greyImage = UiHelper.loadImage("/huise.png");
        adImage1 = UiHelper.loadImage("/ad1.png");
        adImage2 = UiHelper.loadImage("/ad2.png");
        adImage3 = UiHelper.loadImage("/ad3.png");
        iconSheet2 = UiHelper.loadImage("/ad.png");
        cursorImage = UiHelper.loadImage("/room.png");

        coinFrame1 = UiHelper.loadImage("/men1.png");
        coinFrame2 = UiHelper.loadImage("/men2.png");
        coinFrame3 = UiHelper.loadImage("/men3.png");
        coinFrame4 = UiHelper.loadImage("/men4.png");
        moonEffect = UiHelper.loadImage("/jian1.png");
        starEffect = UiHelper.loadImage("/jian2.png");
        leafEffect = UiHelper.loadImage("/jian3.png");

        partySlots = 4;
        firstLoad = true;
        bagPage = 0;
        bagColumns = 2;
        bagIndex = 0;
        bagSorted = true;
        speedLevel = 1;
        powerLevel = 1;
        defenseLevel = 1;
        battleTimer = -1;
        drawQueue = new int[30];
        subState = 0;
        player = new Actor(-126);
        effectCount = 0;
        npcCount = 0;
        monsterCount = 0;
        npcCount2 = 10;
        entityCount = 10;

        currentNpc = -1;
        page = 0;
        showExtras = true;

        expImage = UiHelper.loadImage("/exp.png");
        gameCore = new Command();
    }

    /**
     * All state is static, and no instance is ever created.
     */
    private GameLogic() {
    }

    private static int randomAboveMin() {
        // For example, with cameraLimit 2000 this passes 10000 to nextRandom and adds 2000 to the
        // result.
        return cameraLimit + UiHelper.nextRandom(12000 - cameraLimit);
    }

    private static void resetFlags() {
        // With autoAttack on, the current selection survives the reset.
        if (!autoAttack) {
            selectedIndex = -1;
        }

        // The start index is taken from pathSlots.length, so all 9 slots are zeroed whatever their
        // size.
        byte i = (byte) (pathSlots.length - 1);

        for (int j = 0; j < monsterCount; j++) {
            if (monsters2[j] != null) {
                monsters2[j].labelId = 0;
            }
        }

        for (int k = 0; k < npcCount2; k++) {
            if (npcs[k] != null) {
                npcs[k].healValue = 0;
            }
        }

        pathLength = 0;

        for (; i >= 0; i--) {
            pathSlots[i] = 0;
        }
    }

    private static void saveKeys() {
        int i = slotTable.length;
        StringBuffer buffer = new StringBuffer();

        for (int index = 0; index < i; index++) {
            if (slotTable[index][0] != 0 && slotTable[index][2] == 0) {
                // Each kept slot is written as "index|action|value|". Action 0 writes the low byte
                // of the skill id, action 2 writes the slot type, and other actions are skipped.
                // For example, slot 3 with action 0 and skill id 0x0105 gives "3|0|5".
                buffer.append(index).append('|').append(slotTable[index][2]).append('|').append(skillIds[slotTable[index][1]] & 0xff).append('|');
            } else if (slotTable[index][0] != 0 && slotTable[index][2] == 2) {
                buffer.append(index).append('|').append(slotTable[index][2]).append('|').append(slotTable[index][0]).append('|');
            }
        }

        int length = buffer.length();
        // This drops the trailing separator. When no slot qualifies, nothing is sent at all.
        if (length > 0) {
            buffer.deleteCharAt(length - 1);
            sendMessage("savekey", "0", buffer.toString(), null, null, false);
        }
    }

    private static void showTaskMenu() {
        // Labels are cleared first, so a branch that shows only an empty notice does not keep a
        // list left over from earlier.
        panel.setLabels(null, null);

        if (menuCode == 40) {
            int count = profileCache.size();

            if (count > 0) {
                panel.cursor[0] = 0;
                panel.setNumberedItems(new String[]{"\u67e5\u770b", "\u4f20\u9001"});

                // Names and details are paired by walking keys() and elements() side by side.
                // profileCache must not change between these two calls, or the pairs would not
                // line up.
                Enumeration keys = profileCache.keys();
                Enumeration elements = profileCache.elements();
                String[] details = new String[count];
                String[] names = new String[count];
                int k = 0;

                while (keys.hasMoreElements()) {
                    names[k] = (String) keys.nextElement();
                    details[k] = (String) elements.nextElement();
                    k++;
                }

                panel.setLabels(details, names);

                // The command list is looked up by the panel's current detail, so it follows the
                // selected entry.
                String[] list = (String[]) effectCache.get(panel.getDetail());
                panel.setCommands(list);
            } else {
                panel.setCommands(new String[]{"\u4f60\u6ca1\u6709\u9886\u53d6\u4efb\u52a1"});
            }
        } else if (menuCode == 50) {
            panel.cursor[0] = 1;

            // On the first open, the -1 sentinel is stored and the request is sent. Until the
            // array holds real entries, later opens show the empty text without asking the server
            // again. Codes 51 to 54 follow the same pattern.
            if (hintTexts == null) {
                hintTexts = new String[]{"-1"};
                panel.setLabels(null, null);
                GameLogic.enterGameMode();
                sendMessage("taskHelp", "1", null, null, null, true);
                panel.setCommands(new String[]{"\u65e0\u53ef\u63a5\u4efb\u52a1"});
            } else if (hintTexts[0].equals("-1")) {
                panel.setCommands(new String[]{"\u65e0\u53ef\u63a5\u4efb\u52a1"});
            } else {
                panel.setNumberedItems(new String[]{"\u67e5\u770b", "\u4f20\u9001"});
                panel.setLabels(hintTexts, entryIds);

                String[] commands = (String[]) effectCache.get(panel.getDetail());
                panel.setCommands(commands);
            }
        } else if (menuCode == 51) {
            panel.cursor[0] = 0;

            if (achieveIds == null) {
                achieveIds = new String[]{"-1"};
                panel.setLabels(null, null);
                GameLogic.enterGameMode();
                sendMessage("achievements", "0", null, null, null, true);
                panel.setCommands(new String[]{"\u65e0\u6210\u5c31"});
            } else if (achieveIds[0].equals("-1")) {
                panel.setCommands(new String[]{"\u65e0\u6210\u5c31"});
            } else {
                panel.setNumberedItems(new String[]{"\u67e5\u770b"});
                panel.setLabels(achieveIds, partyLevels);

                String[] cmds = (String[]) effectCache.get(panel.getDetail());
                panel.setCommands(cmds);
            }
        } else if (menuCode == 52) {
            // For codes 51 to 54, the cursor tab matches the argument sent with the achievements
            // request, from 0 to 3.
            panel.cursor[0] = 1;

            if (friendNames == null) {
                friendNames = new String[]{"-1"};
                panel.setLabels(null, null);
                GameLogic.enterGameMode();
                sendMessage("achievements", "1", null, null, null, true);
                panel.setCommands(new String[]{"\u65e0\u6210\u5c31"});
            } else if (friendNames[0].equals("-1")) {
                panel.setCommands(new String[]{"\u65e0\u6210\u5c31"});
            } else {
                panel.setNumberedItems(new String[]{"\u67e5\u770b"});
                panel.setLabels(friendNames, friendLevels);

                String[] cmds = (String[]) effectCache.get(panel.getDetail());
                panel.setCommands(cmds);
            }
        } else if (menuCode == 53) {
            panel.cursor[0] = 2;

            if (guildNames == null) {
                guildNames = new String[]{"-1"};
                panel.setLabels(null, null);
                GameLogic.enterGameMode();
                sendMessage("achievements", "2", null, null, null, true);
                panel.setCommands(new String[]{"\u65e0\u6210\u5c31"});
            } else if (guildNames[0].equals("-1")) {
                panel.setCommands(new String[]{"\u65e0\u6210\u5c31"});
            } else {
                panel.setNumberedItems(new String[]{"\u67e5\u770b"});
                panel.setLabels(guildNames, guildLevels);

                String[] cmds = (String[]) effectCache.get(panel.getDetail());
                panel.setCommands(cmds);
            }
        } else if (menuCode == 54) {
            panel.cursor[0] = 3;

            if (rankNames == null) {
                rankNames = new String[]{"-1"};
                panel.setLabels(null, null);
                GameLogic.enterGameMode();
                sendMessage("achievements", "3", null, null, null, true);
                panel.setCommands(new String[]{"\u65e0\u6210\u5c31"});
            } else if (rankNames[0].equals("-1")) {
                panel.setCommands(new String[]{"\u65e0\u6210\u5c31"});
            } else {
                panel.setNumberedItems(new String[]{"\u67e5\u770b"});
                panel.setLabels(rankNames, rankLevels);

                String[] cmds = (String[]) effectCache.get(panel.getDetail());
                panel.setCommands(cmds);
            }
        }
    }

    private static void resetCursor() {
        player.frameTicks = 0;
        player.stepCounter = 0;

        // While a confirmation is pending, pointer and selection are kept so the answer still
        // refers to them.
        if (!confirmPending) {
            pointerX = -1;
            menuSelection = -1;
        }
    }

    // Returns the 1-based position of the first tile of the given type, or -1.
    private static int findIndexByType(byte type) {
        // Every tileTypes entry must be non-null. Because the result is 1-based, 0 is never
        // returned.
        for (int i = 0; i < tileTypes.length; i++) {
            if (tileTypes[i].type == type) {
                return i + 1;
            }
        }

        return -1;
    }

    public static final int low7Bits(int value) {
        // For example, 200 becomes 72, and 0x1FF becomes 0x7F.
        return value & 0x7f;
    }

    public static int toTileIndex(int col, int row) {
        if (col >= 1 || col <= mapPixelWidth || row >= 1 || row <= mapHeight) {
            // tileWidth, tileHeight and mapTileWidth must be non-zero, or this divides by zero.
            // The column wraps at mapTileWidth before it is scaled. For example, with mapTileWidth
            // 240, tile size 16 and mapCols 15, col 100 and row 40 give 6 + 2*15 = 36.
            return (col % mapTileWidth / tileWidth) + (row / tileHeight * mapCols);
        }

        return -1;
    }

    protected static int findSlotIndex(int id, boolean byName) {
        int i = 0;

        if (byName) {
            // The id is compared in its decimal text form against nameLabel. The first match wins.
            String s = String.valueOf(id);

            for (; i < npcCount2; i++) {
                if (npcs[i] != null && s.equals(npcs[i].nameLabel)) {
                    return i;
                }
            }
        } else {
            // Entries below monsterCount are used without a null check here, unlike the byName
            // branch, so they must be filled.
            for (i = 0; i < monsterCount; i++) {
                if (monsters2[i].monsterId == id) {
                    return i;
                }
            }
        }

        return -1;
    }

    // Reads bits 7..13 of the packed value stored under the key.
    private static int getPackedValue(String key, int category) {
        // category must be 0..4, and loadMenuData must already have built attrTables. The stored
        // value must be a Short.
        if (attrTables[category].containsKey(key)) {
            int v = ((Short) attrTables[category].get(key)).shortValue();
            // For example, a stored 0x1234 (4660) gives 36. The mask also keeps this within 0..127
            // when the stored short is negative. A missing key returns 0, the same as a stored 0
            // in these bits.
            return v >> 7 & 0x7f;
        }

        return 0;
    }

    public static void loadMenuData() {
        try {
            // Both table arrays are built only once, with five tables each. Later calls keep their
            // contents.
            if (attrTables == null) {
                attrTables = new Hashtable[5];
                attrTablesAlt = new Hashtable[5];

                for (int i = 4; i >= 0; i--) {
                    attrTables[i] = new Hashtable();
                    attrTablesAlt[i] = new Hashtable();
                }
            }

            GameCanvas.gameRes = StringTable.open("menu");
            // The resource is reopened on every call, but the labels are parsed only while
            // menuLabels is still null. If an exception occurs after menuLabels is set, the rest
            // of this block is not run again on later calls.
            if (menuLabels == null) {
                menuLabels = UiHelper.splitStrings(GameCanvas.gameRes.lookup(4), '|');
                giftMenuLabels = UiHelper.splitStrings(GameCanvas.gameRes.lookup(5), '|');
                InputForm.loadLabels(GameCanvas.gameRes.lookup(7));
                UiHelper.splitStrings(GameCanvas.gameRes.lookup(6), '|');
                // The wrap width is the screen width minus 240 minus twice counter. For example,
                // screen 480 with counter 0 wraps at 240.
                menuTexts2 = UiHelper.wrapText(GameCanvas.gameRes.lookup(8), GameCanvas.screenWidth - 180 - 60 - counter * 2);
            }
        } catch (Exception ex) {
        }
    }

    private static void setEntry(int target, int type, int index, int action, int id) {
        slotTable[target][0] = type;
        slotTable[target][1] = index;
        slotTable[target][2] = action;

        // For action 0, the stored value is skillLastUse[index] plus id. For example, 1000 + 300
        // gives 1300. In that case index must be below 28.
        if (action == 0) {
            slotTable[target][3] = skillLastUse[index] + id;
        } else {
            slotTable[target][3] = id;
        }
    }

    private static void applyDamage(int targetIdx, int[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] > 0 && monsters[targetIdx].hp > 0) {
                // Each positive hit is capped to the remaining hp, both in the caller's array and
                // in damageTexts. For example, hp 50 with values {30, 40, 10} records 30, then 20,
                // and leaves the third entry unchanged. damageTexts needs at least values.length
                // entries.
                values[i] = monsters[targetIdx].hp > values[i] ? values[i] : monsters[targetIdx].hp;
                monsters[targetIdx].damageTexts[i] = (short) values[i];
                monsters[targetIdx].hp -= values[i];
            }
        }

        // These two are set even when no value dealt damage.
        monsters[targetIdx].attacking = true;
        monsters[targetIdx].flashTimer = 24;
        if (monsters[targetIdx].hp <= 0) {
            GameMenuPanel.margin = 0;
            // The kill position is read before reset() runs on the monster.
            lastKilledIndex = monsters[targetIdx].targetPos;
            monsters[targetIdx].reset();
            player.engaged = false;
            // The partner's target is cleared only when the partner was aiming at this same
            // monster.
            if (player.partner != null && player.partner.visible && player.partner.targetIndex == targetIdx) {
                player.partner.setTarget((byte) -1);
            }

            sendMessage("kill_monster", String.valueOf(monsters[targetIdx].mode), String.valueOf(targetIdx), null, null, false);
        }
    }

    protected static void showItemDialog(int category, String[] values, String[] prefix, short[] amounts, String[] statNames, String[] rightColumn, String[] leftColumn,
                                         String[] formatSpecs, String[] tipTexts) {
        if (values != null) {
            // When values is given, values and prefix each need at least two entries.
            panel.initLayout(category, new String[]{values[0], new StringBuffer().append(prefix[1]).append("-").append(values[1]).toString(), prefix[0],
                    "等级:", "材料:", "现有属性：",
                    new StringBuffer().append(prefix[1]).append("槽").toString(),
                    "升级后属性：", "消耗铜币："},
                    new String[]{"0", "1", "2", "确认", "4", prefix[1]});
        }

        // Every later argument is applied only when it is non-null, so a call can refresh some
        // parts and leave the rest as they are.
        if (amounts != null) {
            panel.setValues(amounts);
            // Slot 8 of itemCounts is set to 1 whenever amounts are supplied.
            GameMenuPanel.itemCounts[8] = 1;
        }

        if (statNames != null) {
            panel.setCommands(statNames);
        }

        if (rightColumn != null) {
            // leftColumn is used only together with rightColumn.
            panel.setLabels(rightColumn, leftColumn);
        }

        if (formatSpecs != null) {
            panel.setDescriptions(formatSpecs);
        }

        if (tipTexts != null) {
            panel.setNotes(tipTexts);
        }
    }

    public static void applyStats(int index, short[] newStats) {
        for (int i = bestCost.length - 1; i >= 0; i--) {
            int stat = npcs[index].primaryStats.getStat(i);
            // The update runs only when the magnitude differs or isChanged reports the stat. A
            // sign-only change, such as stored 30 and new -30, is skipped unless isChanged is set.
            // The loop covers bestCost.length (4) stats, so newStats needs at least 4 entries.
            if (stat != newStats[i] && stat != -newStats[i] || npcs[index].primaryStats.isChanged(i)) {
                int b;

                // A negative value is stored as its magnitude with flag 1.
                if (newStats[i] > 0) {
                    b = 0;
                } else {
                    // This negates the caller's array in place. After the call, every updated
                    // entry in newStats is non-negative. Zero also takes this branch and is stored
                    // as 0 with flag 1.
                    newStats[i] = (short) -newStats[i];
                    b = 1;
                }

                npcs[index].primaryStats.setStat(i, newStats[i], b);
                npcs[index].secondaryStats.setStat(i, newStats[i], b);
            }
        }
    }
}
