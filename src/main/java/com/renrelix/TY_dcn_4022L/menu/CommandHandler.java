package com.renrelix.TY_dcn_4022L.menu;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles every command the server sends, and the area list the client builds itself (C=63,
 * GameCanvas.showServerList). Command.parseCommands splits each "C=<tag>=<key>=<value>=..." entry
 * on '=' into tokenReader and calls handleCommand. A key may repeat; repeated keys are read in
 * order. Inside a value, '|' separates sub-fields. A frame's text joins commands with '&'.
 *
 * tag 63 area list   T=<menuMode> then per area I=<area no> N=<name> P=<serverId> M=<notice>,
 *                    E=1 last. Shows the line menu; picking area I replays "C=63=P=<serverId>"
 *                    (cached under I), which selects that server and sends the login.
 * tag 1  role list   R=<role name, or the empty-slot label of game.res id 5> (at least two), or
 *                    E=<error text> for a refused login.
 * tag 2  logged in   K=<poll session key> A=<sessionA> B=<sessionB> I=<player id>
 *                    F=<chat channel off-bits, bit k = channel id k>.
 * tag 3  enter game  N=<role name> L=<level> J=<profession 0-2> H=<hp> M=<mp> U=<max hp>
 *                    V=<max mp> G=<attack> D=<defence> S=<skill id> (repeated)
 *                    K=<slot_kind_id triples, '_'-joined> X=<exp_toNext>. Send it with a tag 4.
 * tag 4  room        R=<room name> F=<mapFlags> X=<spawn x> Y=<spawn y> G=<bundled tile ids,
 *                    '|'-joined> E=<x|y|direction 0-3|target room id|name> (repeated)
 *                    W=<the room's row on the world map, 99: no world teleport there>; R drops the
 *                    last room's local monsters (tag 18). Without R it only ends a room switch
 *                    (answer to cl_changeroom). Map and tile parts
 *                    come in the same frame ahead of this text, after a 5-8 character text.
 * tag 17 entities    N=<npc id|x|y|name[|local dialog: greeting*line*line..|0*value*value..]> M=<monster id|x|y|name|hp> P=<player id|x|y|name[|mount: 0 on foot, 2-4 riding (Actor.roleType)]>
 *                    (each repeated). Dropped during a room switch; send it after the client's loc.
 *                    A monster or player already there (same id, same place in the list) walks to its new x|y.
 * tag 18 local       L=<sprite id, also sent by kill_monster|home x|home y|name|way: 0 wanders, 1 flies
 *   monsters         off and home, 2 fights|hp|attack|reach|cool-down ms|speed|sight px (< 0: keeps
 *                    away)|effect of a strike: 0 none, 1 thrown, 2 on the player|effect sprite id|
 *                    experience for a kill> (repeated): the client's own monsters (Chaser), spawned
 *                    around the player; send it once the player stands in the room (the client places
 *                    the player after sending loc). I=<index|sprite id> (as kill_monster sends them)
 *                    brings back the killed one.
 * tag 5  npc dialog  T=<title> (repeated) G=<page, '*' splits lines> (repeated)
 *                    O=<label|value sent back> (repeated) Q=1 when the values are x_y targets.
 * tag 6  item list   L=<list 0-4> then per item K=<key> V=<type | count << 7> T=<text>;
 *                    H=<panel title> (repeated) with D=<its tooltip>, G=<the titles' types '_'-joined
 *                    (a shop's goods)>, O=<menuCode> opens that menu. List 3 (equipment): K=<slot 0-9> V=<type> T=<text> I=<worn item's key>.
 *                    Goods menus: 1 a shop, 2 the warehouse, 80/83 the mall and 82 the consignment market (a
 *                    page each, 上页/下页 ask for the next), 88 the consignment counter (the role's lots).
 *                    Or rows: N=<row label> with I=<row value> (repeated), E=<row value|line*line..>
 *                    (repeated), W=<title>, O=<menuCode> (U=<menuCode>: filled, not opened): 40 current
 *                    tasks, 50 tasks to take, 51-54
 *                    achievements by category, 6/7/11/13/14/60-62 the social lists.
 * tag 7  chat        S=<speaker id, -1 none> T=<text> H=<channel 0-3> G=<tag>.
 * tag 8  notice      Y=<0 scrolling line, 1 tip, 2 warning box, 3 queued box, 4 text box,
 *                    5 info box> T=<text>; for 3 also A=<0 timed, 1 waits for a key> and
 *                    K=<menu key> (repeated).
 * tag 9  link        S=<poll speed 0-3> and/or W=<comm_wait seq answered>.
 * tag 11 team        P=<name/level/leader 1|0/portrait|member id|hp bar 0-50|mp bar 0-50> (repeated);
 *                    none (C=11=T=<text>): no team. F=<the member the player follows (Actor.chasing,
 *                    walking to his place), 0 none>; without F following ends only with the team.
 * tag 10 combat      A=<caster id|isPlayer|action|effect[|aoe]> T=<target id|isPlayer|d1_d2_d3|hp|
 *                    buffFlags|buffValue|mp> D=<damage_damage..> R=1 revive X=<exp_toNext>
 *                    E=<experience a kill gave: its popup over the player>; a blow to the player (D,
 *                    or T on the player) plays its sound;
 *                    tags 3 and 10 also C=<copper> O=<gold> B=<ingots> W=<money in the bank> P=<skill points>
 *                    Q=<strength_agility_wisdom_potential> F=<attack_defence_hit_dodge_pk>: attack and
 *                    defence with the worn items, hit (the floor of the attack roll, of 12000) and
 *                    dodge (the equipment screen's first two rows), the PK value (exits' PK minimum);
 *                    S=<skill, as tag 3's> (repeated: all of them, in order);
 *                    H M U V L as in tag 3 set the player's own (a revival, a level gained) and
 *                    close the death menu; the character info, open (its 刷新), is drawn again.
 *                    Tag 3's S may be <id|cost|cool-down ms|cast ms|range|
 *                    bonus damage|flags|animation[|level, 0 not learned (1 if left out)[|description]]>.
 *                    A monster's target bar is 0-50: hp*2 = 100 full.
 *                    Y=<0 on foot, 2-4 riding that kind of mount: the answer to riding>;
 *                    I=<attacker id|1 a player, 0 a monster>: the player is attacked, the attacker
 *                    becomes the locked target (GameLogic.selectTarget).
 * tag 16 item panels B=<item name|key|level to|base stats +%|success %>: the 强化 panel (menu 17 over the
 *                    bag; its confirm sends "intensify <key> <level>"). Or the 镶嵌 panel (menu 16):
 *                    I=<key|item name|choice label|action>, R=<choice|its level, 0 none|material|stat now|
 *                    stat after a_b|copper> (repeated), N=<the panel's figures '_'-joined, at least 11: the
 *                    first row's 0 level 1 now 2 after-a 7 copper 10 after-b, 4 and 5 the slots, 6 a new
 *                    slot's gold>; its confirm sends "inlay <key> <choice> <level> <slots> OK".
 */
public class CommandHandler {
    static Command tokenReader = new Command();
    static String[] pendingParts;
    static String[] parsedArgs;
    static StringBuffer chatLog = new StringBuffer();
    static String[][] messageText;
    static String[][] messageSource;
    static String[][] messageTag;
    static int currentChannel;
    static int channelFlags;
    static byte sequence;
    static Hashtable cacheTable = new Hashtable();
    /** The member followed (tag 11's F), "0" none. */
    static String leader = "0";

    /**
     * Four channels (public, private, system, task) of 20 messages each, filled from index 0.
     */
    static void initBuffers() {
        messageText = new String[4][20];
        messageSource = new String[4][20];
        messageTag = new String[4][20];
    }

    /**
     * Drops what a login left behind before the menus take over again.
     */
    static void handleSetup() {
        pendingParts = null;
        parsedArgs = null;
        chatLog.setLength(0);
        cacheTable.clear();
        sequence = 0;
    }

    /**
     * Appends to a channel. A full channel drops its oldest message.
     */
    static void queueMessage(String source, String text, int channel, String tag) {
        String[] texts = messageText[channel];
        int i = 0;
        while (i < texts.length - 1 && texts[i] != null) {
            i++;
        }
        if (texts[i] != null) {
            System.arraycopy(texts, 1, texts, 0, i);
            System.arraycopy(messageSource[channel], 1, messageSource[channel], 0, i);
            System.arraycopy(messageTag[channel], 1, messageTag[channel], 0, i);
        }
        texts[i] = text;
        messageSource[channel][i] = source;
        messageTag[channel][i] = tag;
    }

    private static String[] values(String key) {
        Vector found = new Vector();
        for (int i = 2; i + 1 < tokenReader.partCount(); i += 2) {
            if (tokenReader.getPart(i).equals(key)) {
                found.addElement(tokenReader.getPart(i + 1));
            }
        }
        String[] out = new String[found.size()];
        found.copyInto(out);
        return out;
    }

    private static String value(String key, String none) {
        String[] found = values(key);
        return found.length > 0 ? found[0] : none;
    }

    private static int number(String key, int none) {
        String found = value(key, null);
        return found == null ? none : Integer.parseInt(found);
    }

    static void handleCommand() {
        String text = value("T", null);
        String[] list;
        int i;
        switch (Integer.parseInt(tokenReader.getPart(1))) {
            case 63:
                if (text == null) {
                    // A picked area: the same account test as the uncached row in GameCanvas.
                    PollConnection.selectServer(number("P", -1));
                    if (!GameCanvas.account.equals("*") && !GameCanvas.account.equals("") || GameMenuPanel.active) {
                        GameCanvas.scene = 3;
                    } else {
                        PacketSender.showInputForm((byte) 2, null);
                    }
                    break;
                }
                GameCanvas.menuMode = Integer.parseInt(text);
                GameLogic.entryIds = values("I");
                GameLogic.hintTexts = values("N");
                list = values("P");
                String[] notes = values("M");
                for (i = 0; i < list.length; i++) {
                    GameLogic.entryNotes.put(GameLogic.entryIds[i], UiHelper.wrapText(notes[i], 200));
                    UiHelper.imageCache.put(GameLogic.entryIds[i], "C=63=P=" + list[i]);
                }
                GameCanvas.showLineMenu();
                break;
            case 1:
                text = value("E", null);
                if (text != null) {
                    PacketSender.showMessage(text, 3000);
                    if (GameLogic.hintTexts == null && GameLogic.entryIds == null) {
                        PollConnection.closeAll();
                        GameCanvas.showMainMenu();
                    } else {
                        GameCanvas.showLineMenu();
                    }
                    break;
                }
                // menuMode 2 lets "enter" take the role name, and the line menu re-show this list.
                GameLogic.menuTexts = values("R");
                GameCanvas.menuMode = 2;
                if (GameCanvas.screenState == 3) {
                    GameCanvas.loadResources(); // back from the world (quit): the list images initCanvas dropped
                }
                GameCanvas.setScreenState((byte) 7);
                GameCanvas.showServerPrompt(0, 0, 0);
                break;
            case 2:
                GameLogic.account.sessionKey = value("K", "0");
                GameLogic.account.sessionA = value("A", "0");
                GameLogic.account.sessionB = value("B", "0");
                GameLogic.player.id = value("I", "0");
                channelFlags = number("F", 0);
                GameCanvas.saveAccount(1);
                GameCanvas.saveAccount(0);
                break;
            case 3:
                // initCanvas drops the menu images that the canvas thread paints in states 4 and 7;
                // state 3 paints none of them (and catches what its paint throws).
                GameCanvas.screenState = 3;
                GameCanvas.initCanvas();
                GameLogic.player.displayName = GameLogic.playerName = value("N", GameCanvas.nickName);
                GameLogic.playerLevel = (short) number("L", 1);
                GameLogic.roleType = (byte) number("J", 0);
                GameLogic.player.hp = number("H", 1);
                GameLogic.player.maxHp = number("M", 1);
                Actor.baseHp = number("U", GameLogic.player.hp);
                Actor.baseMp = number("V", GameLogic.player.maxHp);
                Actor.setAttack(number("G", 0));
                Actor.setDefence(number("D", 0));
                handleSkills();
                if (value("K", null) != null) {
                    GameLogic.loadSlotTable(UiHelper.splitInts(value("K", null), '_'));
                }
                handleExperience();
                GameLogic.characterLoaded = true;
                // The game state stays 2 (sendLogin set it) until the room below is ready.
                GameCanvas.setScreenState((byte) 3);
                break;
            case 4:
                if (value("R", null) != null) {
                    GameLogic.currentRoomName = value("R", null);
                    GameLogic.titleText = GameLogic.currentRoomName; // the HUD title, beside the position and the clock
                    GameLogic.localMonsterCount = 0; // the last room's local monsters (tag 18 brings this room's)
                    GameLogic.mapFlags = (byte) number("F", 0);
                    GameLogic.cameraX = (short) number("X", 0);
                    GameLogic.cameraY = (short) number("Y", 0);
                    if (value("G", null) != null) {
                        GameLogic.blockedTiles = UiHelper.splitShorts(value("G", null), '|');
                    }
                    list = values("E");
                    GameLogic.hasEffects = list.length > 0;
                    GameLogic.effectX = GameLogic.effectY = GameLogic.exitRooms = null;
                    GameLogic.effectType = null;
                    GameLogic.destNames = null;
                    if (GameLogic.hasEffects) {
                        GameLogic.effectX = new short[list.length];
                        GameLogic.effectY = new short[list.length];
                        GameLogic.effectType = new int[list.length];
                        GameLogic.exitRooms = new short[list.length];
                        GameLogic.destNames = new String[list.length];
                    }
                    for (i = 0; i < list.length; i++) {
                        String[] exit = UiHelper.splitStrings(list[i], '|');
                        GameLogic.effectX[i] = Short.parseShort(exit[0]);
                        GameLogic.effectY[i] = Short.parseShort(exit[1]);
                        GameLogic.effectType[i] = Integer.parseInt(exit[2]);
                        GameLogic.exitRooms[i] = Short.parseShort(exit[3]);
                        GameLogic.destNames[i] = exit[4];
                    }
                    GameLogic.roomLoadState = 3;
                    GameLogic.destCount = list.length; // the path menu's destinations are the exits
                    GameLogic.mapInfo = new String[]{value("W", "99")};
                    if (GameLogic.state != 1) {
                        GameLogic.state = 2; // not yet loaded here (a world-map teleport): load it
                    }
                }
                GameLogic.dirty = false;
                break;
            case 17:
                handleEntities();
                break;
            case 18:
                handleLocalMonsters();
                break;
            case 5:
                list = values("T");
                GameLogic.menuTexts = list.length > 0 ? list : null;
                list = values("G");
                GameLogic.pageTexts = list.length > 0 ? list : null;
                GameLogic.pageIndex = (byte) list.length;
                GameLogic.hasPages = list.length > 0;
                list = values("O");
                GameLogic.menuActions = new String[list.length];
                GameLogic.menuArgs = new String[list.length];
                for (i = 0; i < list.length; i++) {
                    String[] option = UiHelper.splitStrings(list[i], '|');
                    GameLogic.menuActions[i] = option[0];
                    GameLogic.menuArgs[i] = option[1];
                }
                GameLogic.expectingMenu = list.length > 0;
                GameLogic.pending = number("Q", 0) == 1;
                GameLogic.state = 7;
                GameLogic.subState = 1;
                break;
            case 6:
                if (value("N", null) == null || value("L", null) != null) {
                    i = number("L", 0);
                    GameLogic.itemTables[i].clear();
                    GameLogic.itemLists[i].clear();
                    list = values("K");
                    String[] counts = values("V");
                    String[] texts = values("T");
                    String[] keys = values("I");
                    for (int k = 0; k < list.length; k++) {
                        if (i == 3) {
                            // Equipment by slot: the worn item's key; its type draws the slot.
                            GameLogic.itemTables[3].put(list[k], keys[k]);
                        } else {
                            GameLogic.itemTables[i].put(list[k], Short.valueOf(Short.parseShort(counts[k])));
                        }
                        GameLogic.itemLists[i].put(list[k], texts[k]);
                    }
                    if (i == 3) {
                        GameLogic.itemFlags = new short[10];
                        for (int k = 0; k < list.length; k++) {
                            GameLogic.itemFlags[Integer.parseInt(list[k])] = Short.parseShort(counts[k]);
                        }
                    }
                } else {
                    handleRows(number("O", number("U", 0)));
                }
                if (values("H").length > 0) {
                    GameLogic.entryIds = values("H");
                    String[] tips = values("D");
                    for (int k = 0; k < tips.length; k++) {
                        GameLogic.tooltipTexts.put(GameLogic.entryIds[k], tips[k]);
                    }
                    if (value("G", null) != null) {
                        GameMenuPanel.itemCounts = UiHelper.splitInts(value("G", null), '_');
                    }
                }
                if (value("O", null) != null) {
                    GameLogic.menuCode = (byte) number("O", 0);
                    GameLogic.openMenu();
                }
                break;
            case 7:
                String speaker = value("S", "-1");
                queueMessage(speaker, text, number("H", 0), value("G", "0"));
                for (i = GameLogic.otherPlayers.length - 1; i >= 0; i--) {
                    if (GameLogic.otherPlayers[i] != null && speaker.equals(GameLogic.otherPlayers[i].id)) {
                        GameLogic.otherPlayers[i].chatLines = UiHelper.wrapText(text, UiHelper.slot * 6);
                        GameLogic.otherPlayers[i].lastChatTick = GameCanvas.clockMillis;
                    }
                }
                break;
            case 8:
                handleNotice(number("Y", 0), text);
                break;
            case 9:
                if (value("S", null) != null) {
                    PollConnection.setTimeout(number("S", 1));
                }
                if (value("W", null) != null) {
                    GameLogic.exitGameMode();
                }
                break;
            case 10:
                String caster = value("A", null);
                if (caster != null || text != null) {
                    GameLogic.applySkillData(caster == null ? null : UiHelper.splitInts(caster, '|'), text == null ? null : UiHelper.splitStrings(text, '|'));
                }
                if (value("D", null) != null) {
                    GameLogic.applyStats(UiHelper.splitInts(value("D", null), '_'), number("R", 0) == 1);
                }
                if ((value("D", null) != null || text != null && text.startsWith(GameLogic.player.id + "|"))
                        && GameLogic.player.damageTexts[0] > 0 && GameLogic.musicOn) {
                    // A blow to the player: its sound, as a local monster's (GameLogic.performAttackRoll).
                    if (GameCanvas.hitSound != null) {
                        GameCanvas.hitSound.release();
                    }
                    GameCanvas.hitSound = new SoundPlayer("/music/aida.wav", 0);
                    GameCanvas.applySound(true, GameCanvas.hitSound);
                }
                if (value("E", null) != null) {
                    GameMenuPanel.margin = 0; // the popup rises from its start (Actor.draw)
                    GameLogic.killExp = number("E", 0);
                }
                if (value("H", null) != null) {
                    // The player's own record as tag 3 gives it, after a revival or a level gained.
                    GameLogic.player.hp = number("H", 1);
                    GameLogic.player.maxHp = number("M", GameLogic.player.maxHp);
                    Actor.baseHp = number("U", Actor.baseHp);
                    Actor.baseMp = number("V", Actor.baseMp);
                    GameLogic.playerLevel = (short) number("L", GameLogic.playerLevel);
                    GameLogic.updatePan();
                    if (GameLogic.state == 6 && GameLogic.player.hp > 0) {
                        GameLogic.player.animation.setGroup(0);
                        GameLogic.resetBattle(true);
                    }
                }
                handleSkills();
                if (values("S").length > 0 && GameLogic.state == 11 && GameLogic.menuCode == 8) {
                    GameLogic.showSkillInfo(); // the skills screen's text, at the new level
                }
                if (value("Y", null) != null) {
                    GameLogic.player.roleType = (byte) number("Y", 0); // 2-4 draw the horse (map/horse.bin)
                    GameLogic.player.riding = GameLogic.player.roleType >= 2 && GameLogic.player.roleType < 5;
                }
                if (value("I", null) != null) {
                    list = UiHelper.splitStrings(value("I", null), '|');
                    GameLogic.selectTarget(list[0], list[1].equals("1"));
                }
                handleExperience();
                if (GameLogic.state == 3 && GameLogic.panel.menuType == 14) {
                    GameLogic.showCharacterInfo(); // the character info open (its 刷新 sent lookme): its lines again
                }
                break;
            case 11:
                list = values("P");
                GameLogic.memberLabels = list.length > 0 ? new String[list.length] : null;
                GameLogic.memberValues = list.length > 0 ? new String[list.length] : null;
                GameLogic.menuLeftBars = new byte[list.length];
                GameLogic.menuRightBars = new byte[list.length];
                for (i = 0; i < list.length; i++) {
                    String[] f = UiHelper.splitStrings(list[i], '|');
                    GameLogic.memberLabels[i] = f[0];
                    GameLogic.memberValues[i] = f[1];
                    GameLogic.menuLeftBars[i] = Byte.parseByte(f[2]);
                    GameLogic.menuRightBars[i] = Byte.parseByte(f[3]);
                }
                markTeam();
                if (value("F", null) != null || GameLogic.memberValues == null) {
                    leader = value("F", "0");
                    GameLogic.player.chasing = !leader.equals("0");
                    for (i = GameLogic.otherPlayers.length - 1; i >= 0; i--) {
                        if (GameLogic.player.chasing && GameLogic.otherPlayers[i] != null && leader.equals(GameLogic.otherPlayers[i].id)) {
                            GameLogic.player.pathCode = GameLogic.otherPlayers[i].posX | GameLogic.otherPlayers[i].posY << 15;
                        }
                    }
                }
                break;
            case 16:
                if (value("B", null) != null) {
                    list = UiHelper.splitStrings(value("B", null), '|');
                    GameLogic.showBuffInfo(list[0], list[1], list[2], list[3], list[4]);
                    break;
                }
                list = values("R");
                String[][] rows = new String[6][list.length];
                short[] levels = new short[list.length];
                for (i = 0; i < list.length; i++) {
                    String[] f = UiHelper.splitStrings(list[i], '|');
                    for (int k = 0; k < 6; k++) {
                        rows[k][i] = f[k];
                    }
                    levels[i] = Short.parseShort(f[1]);
                }
                list = UiHelper.splitStrings(value("I", null), '|');
                GameMenuPanel.itemCounts = UiHelper.splitInts(value("N", null), '_');
                GameLogic.showItemDialog(16, new String[]{list[0], list[1]}, new String[]{list[2], list[3]}, levels, rows[2], rows[0], rows[3], rows[4], rows[5]);
                break;
            default:
                break;
        }
    }

    /**
     * Tag 6 rows (N with I): current tasks (menu 40) go to profileCache, achievements (51-54) to
     * their category's arrays, other lists to hintTexts/entryIds; E gives a row's lines, W a title.
     */
    private static void handleRows(int code) {
        String[] rows = values("N");
        String[] ids = values("I");
        if (code == 40) {
            GameLogic.profileCache.clear();
            for (int k = 0; k < rows.length; k++) {
                if (!ids[k].equals("-1")) {
                    GameLogic.profileCache.put(ids[k], rows[k]);
                }
            }
        } else if (code == 51) {
            GameLogic.achievementNames0 = rows;
            GameLogic.achievementIds0 = ids;
        } else if (code == 52) {
            GameLogic.achievementNames1 = rows;
            GameLogic.achievementIds1 = ids;
        } else if (code == 53) {
            GameLogic.achievementNames2 = rows;
            GameLogic.achievementIds2 = ids;
        } else if (code == 54) {
            GameLogic.achievementNames3 = rows;
            GameLogic.achievementIds3 = ids;
        } else {
            GameLogic.hintTexts = rows;
            GameLogic.entryIds = ids;
        }
        String[] lines = values("E");
        for (int k = 0; k < lines.length; k++) {
            int bar = lines[k].indexOf('|');
            GameLogic.effectCache.put(lines[k].substring(0, bar), UiHelper.splitStrings(lines[k].substring(bar + 1), '*'));
        }
        if (value("W", null) != null) {
            GameLogic.menuTexts = new String[]{value("W", null)};
        }
    }

    /** Tag 11: the team's members (none: no team); players on the map who are in it get mode 1. */
    static void markTeam() {
        for (int i = GameLogic.otherPlayers.length - 1; i >= 0; i--) {
            if (GameLogic.otherPlayers[i] != null) {
                GameLogic.otherPlayers[i].mode = 0;
                for (int k = 0; GameLogic.memberValues != null && k < GameLogic.memberValues.length; k++) {
                    if (GameLogic.memberValues[k].equals(GameLogic.otherPlayers[i].id)) {
                        GameLogic.otherPlayers[i].mode = 1;
                    }
                }
            }
        }
    }

    /** Tags 3 and 10: the skills, in the order of S (the numbers, then the level and the text). */
    private static void handleSkills() {
        String[] list = values("S");
        for (int i = 0; i < list.length; i++) {
            String[] f = UiHelper.splitStrings(list[i], '|');
            int[] skill = new int[Math.min(f.length, 9)];
            for (int k = 0; k < skill.length; k++) {
                skill[k] = Integer.parseInt(f[k]);
            }
            GameLogic.skillIds[i] = (short) skill[0];
            if (skill.length > 7) {
                GameLogic.skillCost[i] = (short) skill[1];
                GameLogic.skillCooldowns[i] = skill[2];
                GameLogic.skillCastTimes[i] = (short) skill[3];
                GameLogic.skillRange[i] = (short) skill[4];
                GameLogic.skillBonusDamage[i] = (short) skill[5];
                GameLogic.skillFlags[i] = (short) skill[6];
                GameLogic.skillPoseIds[i] = (byte) skill[7];
                GameLogic.skillGrades[i] = (byte) (skill.length > 8 ? skill[8] : 1); // the level the skills screen shows
            }
            if (f.length > 9) {
                GameLogic.skillDescs[i] = f[9];
            }
        }
    }

    private static void handleExperience() {
        // The money and points (tags 3 and 10).
        GameLogic.copperCoins = number("C", GameLogic.copperCoins);
        GameLogic.bankCoins = number("W", GameLogic.bankCoins); // the bank's, shown by the withdraw entry
        GameLogic.goldCoins = number("O", GameLogic.goldCoins);
        GameLogic.ingotCount = number("B", GameLogic.ingotCount);
        GameLogic.skillPoints = number("P", GameLogic.skillPoints);
        if (value("Q", null) != null) {
            int[] points = UiHelper.splitInts(value("Q", null), '_');
            GameLogic.strengthPoints = points[0];
            GameLogic.agilityPoints = points[1];
            GameLogic.wisdomPoints = points[2];
            GameLogic.freeStatPoints = points[3];
        }
        if (value("F", null) != null) {
            int[] figures = UiHelper.splitInts(value("F", null), '_');
            Actor.setAttack(figures[0]);
            Actor.setDefence(figures[1]);
            GameLogic.hitRating = (short) figures[2];
            GameLogic.dodgeRating = figures[3];
            GameLogic.pkValue = figures[4];
        }
        if (value("X", null) != null) {
            int[] exp = UiHelper.splitInts(value("X", null), '_');
            GameLogic.updateElapsedTime(exp[0], exp[1]);
        }
    }

    /**
     * NPCs fill roomNpcs, monsters fill serverMonsters and other players fill otherPlayers; rows follow the
     * loaded map.
     */
    private static void handleEntities() {
        String[] list = values("N");
        GameLogic.roomNpcs = new BalloonSprite[list.length];
        GameLogic.npcCount = (byte) list.length;
        for (int i = 0; i < list.length; i++) {
            String[] f = UiHelper.splitStrings(list[i], '|');
            BalloonSprite npc = GameLogic.roomNpcs[i] = new BalloonSprite();
            npc.npcId = Integer.parseInt(f[0]);
            npc.x = Short.parseShort(f[1]);
            npc.y = Short.parseShort(f[2]);
            npc.label = f[3];
            npc.animation = new MapLoader(f[0], 0); // /map/<id>.bin, as the monsters'
            if (f.length > 5) {
                // Local dialog: a greeting, then lines whose values stand at the same index.
                npc.textLines = UiHelper.splitStrings(f[4], '*');
                npc.altLines = UiHelper.splitStrings(f[5], '*');
            }
            npc.row = (byte) (npc.y / (GameLogic.tileHeight / GameLogic.tileRows));
        }
        list = values("M");
        Creature[] before = GameLogic.serverMonsters;
        GameLogic.serverMonsters = new Creature[list.length];
        GameLogic.monsterCount = (byte) list.length;
        for (int i = 0; i < list.length; i++) {
            String[] f = UiHelper.splitStrings(list[i], '|');
            if (before != null && i < before.length && before[i] != null && before[i].id == Integer.parseInt(f[0])) {
                // Known: it walks to its new place (Creature.update), its HP kept.
                (GameLogic.serverMonsters[i] = before[i]).packedPos = Integer.parseInt(f[1]) | Integer.parseInt(f[2]) << 15;
                continue;
            }
            Creature monster = GameLogic.serverMonsters[i] = new Creature();
            monster.id = Integer.parseInt(f[0]);
            monster.posX = Integer.parseInt(f[1]);
            monster.posY = Integer.parseInt(f[2]);
            monster.displayName = f[3];
            monster.label = f[0]; // getSelectedName sends it with locked, attack and cast
            monster.loadSprite(f[0], 0); // /map/<id>.bin; update and draw need an animation, if empty
            monster.hp = monster.maxHp = Integer.parseInt(f[4]);
            monster.row = (byte) (monster.posY / (GameLogic.tileHeight / GameLogic.tileRows));
        }
        list = values("P");
        for (int i = GameLogic.otherPlayers.length - 1; i >= 0; i--) {
            Actor was = GameLogic.otherPlayers[i];
            GameLogic.otherPlayers[i] = null;
            GameLogic.playerInView[i] = false;
            if (i < list.length) {
                String[] f = UiHelper.splitStrings(list[i], '|');
                int at = Integer.parseInt(f[1]) | Integer.parseInt(f[2]) << 15; // as Actor.pathCode packs it
                byte mount = (byte) (f.length > 4 ? Integer.parseInt(f[4]) : 0);
                if (GameLogic.player.chasing && f[0].equals(leader)) {
                    GameLogic.player.pathCode = at; // the player follows him there
                }
                if (was != null && f[0].equals(was.id)) {
                    // Known: he walks to his new place (Actor.update) instead of jumping there.
                    (GameLogic.otherPlayers[i] = was).pathCode = at;
                    was.roleType = mount;
                    continue;
                }
                Actor other = GameLogic.otherPlayers[i] = new Actor(0);
                other.id = f[0];
                other.label = f[0]; // drawn after the name (Actor.draw): the lucky number form 11 asks for
                other.displayName = f[3];
                other.animation.copyFrom(GameLogic.player.animation, null, 0); // the role sprite (map/roleAni.bin)
                other.ridingAnimation.copyFrom(GameLogic.player.ridingAnimation, null, 0); // the horse (map/horse.bin)
                other.roleType = mount;
                other.hp = 100; // alive: a dead one neither walks nor rides (GameLogic's update, Actor.update)
                other.setPosition(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
            }
        }
        markTeam();
        GameLogic.entityCount = (byte) Math.max(GameLogic.localMonsterCount, Math.max(GameLogic.playerSlotCount, Math.max(GameLogic.npcCount, GameLogic.monsterCount)));
    }

    /**
     * Tag 18: the local monsters, a flyer's home packed as Chaser.respawn unpacks it; the others'
     * targetPos is the experience that applyDamage shows on a kill.
     */
    private static void handleLocalMonsters() {
        String[] list = values("L");
        if (list.length > 0) {
            GameLogic.localMonsterCount = 0;
            GameLogic.monsters = new Chaser[list.length];
            for (int i = 0; i < list.length; i++) {
                String[] f = UiHelper.splitStrings(list[i], '|');
                Chaser monster = GameLogic.monsters[i] = new Chaser();
                monster.mode = Integer.parseInt(f[0]);
                monster.animation = new MapLoader(f[0], 0); // /map/<id>.bin
                monster.displayName = f[3];
                monster.active = f[4].equals("1");
                monster.dazed = f[4].equals("2");
                monster.healthBarScale = Integer.parseInt(f[5]); // respawnMonster's hp
                monster.attackPower = Short.parseShort(f[6]);
                monster.attackRange = Short.parseShort(f[7]);
                monster.cooldown = Short.parseShort(f[8]);
                monster.speed = Byte.parseByte(f[9]);
                monster.sightRange = Short.parseShort(f[10]);
                monster.behavior = Byte.parseByte(f[11]);
                monster.effects = monster.behavior == 0 ? null : new MapLoader(f[12], 0);
                monster.targetPos = monster.active ? Integer.parseInt(f[1]) | Integer.parseInt(f[2]) << 16 : Integer.parseInt(f[13]);
                GameLogic.respawnMonster(i);
            }
            GameLogic.localMonsterCount = (byte) list.length;
            GameLogic.entityCount = (byte) Math.max(GameLogic.entityCount, list.length);
        }
        list = values("I");
        for (int i = 0; i < list.length; i++) {
            int[] back = UiHelper.splitInts(list[i], '|');
            if (back[0] < GameLogic.localMonsterCount && GameLogic.monsters[back[0]].mode == back[1]) {
                GameLogic.respawnMonster(back[0]);
            }
        }
    }

    private static void handleNotice(int type, String text) {
        if (type == 0) {
            chatLog.append(text);
            GameLogic.errorShown = true;
        } else if (type == 1) {
            parsedArgs = UiHelper.wrapText(text, GameCanvas.screenWidth - 200);
            GameLogic.pendingNoticeKind = 1;
        } else if (type == 2) {
            parsedArgs = UiHelper.wrapText(text, UiHelper.slot * 6);
            GameLogic.messageTime = GameCanvas.clockMillis;
            GameLogic.pendingNoticeKind = 2;
        } else if (type == 3) {
            String[] keys = values("K");
            String[] entry = new String[keys.length + 2];
            entry[0] = text;
            entry[1] = value("A", "0");
            System.arraycopy(keys, 0, entry, 2, keys.length);
            GameLogic.addQueue.addElement(entry);
        } else if (type == 4) {
            GameLogic.startTextDialog(text);
        } else {
            GameLogic.loadSaveData(text);
        }
    }
}
