package com.renrelix.TY_dcn_4022L.menu;

import java.util.Hashtable;

/**
 * GameLogic menus and settings.
 */
public class GameLogic {

  static boolean busy3 = true;

  /** 
   * 字节类型的当前游戏菜单编号
   */
  static byte menuCode;

  static byte mode;

  static boolean characterLoaded;

  public static boolean visible;

  static boolean musicOn;

  static boolean downListRequested;

  static int counter = 0;

  static Hashtable[] itemLists;
  
  static byte cooldown;

  static String lastMessage;

  static byte state;

  static String[] memberLabels;
  static String[] memberValues;
  static byte subState;
  static String[] hintTexts;
  static String[] entryIds;
  static GameMenuPanel panel;
  private static byte menuState;
  private static boolean battleStarted;

  static int selectedIndex2 = -1;
  static short[] skillIds;

  static String[] menuTexts;

  static boolean enabled = false;

  
  /** 
   * 按当前菜单编号打开对应的游戏菜单（物品列表、社交列表、技能、任务、商店、快捷键、设置、世界地图等）。
   */
  public static void openMenu() {
    // This clears the previous menu's state before the new one is laid out, and every case below
    // starts from that reset.
    resetState();

    // Only the stall menu (code 5) keeps the battleStarted flag; every other code clears it.
    if (menuCode != 5) {
      battleStarted = false;
    }

    switch (menuCode) {
      /*********************
        Item inventory
      *********************/
      case 1:
      case 2:
      case 3:
      case 81:
      case 85:
      case 88:
      case 89:
      case 90:
      case 91:
      case 93:
        
        // Request the item list if it has not been requested yet or is incomplete
        if (!downListRequested || itemLists[0].size() < cooldown) {
          // This runs only when the list was never requested or itemLists[0] holds fewer entries
          // than cooldown. Once downListRequested is true, itemLists[0] must be non-null. Counts
          // are cleared first so the panel shows none until the reply, and the flag stops a resend
          // on the next open while the list is complete.
          panel.setValues((short[]) null);
          sendMessage("downitemlist", "0", "16", null, null, true);
          downListRequested = true;
        }

        // Codes 2, 89, 90 and 91 offer take-out actions, 3 offers only the description, and 88 and
        // 93 offer recycling. Codes 1, 81 and 85 fall through to buying.
        if (menuCode == 2 || menuCode == 89 || menuCode == 90 || menuCode == 91) {
          panel.initLayout(7, entryIds, new String[] { "取出", "取一个", "说明" });
        } else if (menuCode == 3) {
          panel.initLayout(7, entryIds, new String[] { "说明" });
        } else if (menuCode == 88) {
          panel.initLayout(7, entryIds, new String[] { "回收", "说明" });
        } else if (menuCode == 93) {
          panel.initLayout(7, entryIds, new String[] { "回收" });
        } else {
          panel.initLayout(7, entryIds, new String[] { "购买", "说明" });
        }
        // When entryIds is non-null it must hold at least one entry, because the first one is
        // shown as the tooltip.
        if (entryIds != null) {
          showItemTooltip(entryIds[0]);
        }
        sendShortcutList();
        panel.setOrigin(0, 0, 0);
        state = 11;
        menuState = 11;
        break;

      case 5:
        if (!downListRequested || itemLists[0].size() < cooldown) {
          panel.setValues((short[]) null);
          sendMessage("downitemlist", "0", "16", null, null, true);
          downListRequested = true;
        }
        panel.initLayout(11, new String[] { lastMessage + "-摊位" }, new String[] { "购买", "说明" });
        panel.setLabels(null, entryIds);
        if (entryIds != null) {
          showItemTooltip(entryIds[0]);
        }
        state = 11;
        menuState = 11;
        break;

      case 6:
        panel.initLayout(18, new String[] { "队友", "本地", "仇家", "帮派", "好友", "徒弟" }, null);
        // cursor[0] picks the tab in the six-tab social layout: 0 队友, 1 本地, 2 仇家, 3 帮派, 4 好友, 5
        // 徒弟. Here 4 selects 好友, and codes 7, 10, 11, 13 and 14 use 1, 0, 5, 3 and 2.
        panel.cursor[0] = 4;
        panel.setNumberedItems(new String[] { "对话", "组队", "删除", "档案", "赠钱", "赠物", "招募" });
        panel.setLabels(hintTexts, entryIds);
        state = 11;
        menuState = 11;
        break;

      case 7:
        panel.initLayout(18, new String[] { "队友", "本地", "仇家", "帮派", "好友", "徒弟" }, null);
        panel.cursor[0] = 1;
        panel.setNumberedItems(new String[] { "对话", "结交", "档案", "佩戴", "组队", "赠钱", "赠物", "买货", "招募" });

        // Each entry is split on '/' and must yield at least four fields. Field 3 holds a class
        // code from 0 to 7 that is replaced by its name, and any other value is kept as it is.
        // Field 2 is dropped, so "a/b/c/2" becomes "a/b/男谋士". When field 3 is null the raw entry
        // is shown instead.
        String[] names = new String[hintTexts.length];
        for (int i = 0; i < hintTexts.length; i++) {
          String[] fields = UiHelper.splitStrings(hintTexts[i], '/');
          // 职业编号转为职业名称
          if (fields[3] != null) {
            if (fields[3].equals("0")) {
              fields[3] = "男战士";
            } else if (fields[3].equals("1")) {
              fields[3] = "男侠客";
            } else if (fields[3].equals("2")) {
              fields[3] = "男谋士";
            } else if (fields[3].equals("3")) {
              fields[3] = "女战士";
            } else if (fields[3].equals("4")) {
              fields[3] = "女侠客";
            } else if (fields[3].equals("5")) {
              fields[3] = "女谋士";
            } else if (fields[3].equals("6")) {
              fields[3] = "男无职业";
            } else if (fields[3].equals("7")) {
              fields[3] = "女无职业";
            }
            names[i] = fields[0] + "/" + fields[1] + "/" + fields[3];
          } else {
            names[i] = hintTexts[i];
          }
        }
        panel.setLabels(names, entryIds);
        state = 11;
        menuState = 11;
        break;

      case 8: {
        subState = 14;
        panel.initLayout(13, new String[] { "主技能", "生活技能", "帮派技能" },
            new String[] { "升级", "详情", "删除", "下级" });
        // The low byte of each id is read unsigned as the level, so 0x0305 shows "5". skillSlot
        // must map 0..skillCount-1 onto distinct slots inside the array, or the write fails or
        // leaves null labels.
        int skillCount = skillIds.length;
        String[] levels = new String[skillCount];
        for (int i = 0; i < skillCount; i++) {
          levels[skillSlot(i)] = String.valueOf(skillIds[i] & 0xff);
        }
        panel.setLabels(null, levels);
        panel.cursor[2] = 0;
        refreshSkillInfo();
        state = 11;
        menuState = 11;
        break;
      }

      case 10:
        panel.initLayout(18, new String[] { "队友", "本地", "仇家", "帮派", "好友", "徒弟" }, null);
        panel.cursor[0] = 0;
        panel.setNumberedItems(
            new String[] { "对话", "结交", "跟随", "单飞", "离队", "禅让", "踢出", "赠钱", "赠物", "佩戴", "档案" });

        // This uses the same class-code mapping as code 7. In addition, a field 2 of "1" appends
        // 队长 to the label.
        if (memberLabels != null) {
          names = new String[memberLabels.length];
          for (int i = 0; i < memberLabels.length; i++) {
            String[] fields = UiHelper.splitStrings(memberLabels[i], '/');
            if (fields[3] != null) {
              if (fields[3].equals("0")) {
                fields[3] = "男战士";
              } else if (fields[3].equals("1")) {
                fields[3] = "男侠客";
              } else if (fields[3].equals("2")) {
                fields[3] = "男谋士";
              } else if (fields[3].equals("3")) {
                fields[3] = "女战士";
              } else if (fields[3].equals("4")) {
                fields[3] = "女侠客";
              } else if (fields[3].equals("5")) {
                fields[3] = "女谋士";
              } else if (fields[3].equals("6")) {
                fields[3] = "男无职业";
              } else if (fields[3].equals("7")) {
                fields[3] = "女无职业";
              }
              if (fields[2].equals("1")) {
                names[i] = fields[0] + "/" + fields[1] + "/" + fields[3] + "/队长";
              } else {
                names[i] = fields[0] + "/" + fields[1] + "/" + fields[3];
              }
            } else {
              names[i] = memberLabels[i];
            }
          }
          panel.setLabels(names, memberValues);
        } else {
          // With no members only the notice is set, and no labels are passed to the panel.
          setMapKey("没有队友");
        }
        state = 11;
        menuState = 11;
        break;

      case 11:
        panel.initLayout(18, new String[] { "队友", "本地", "仇家", "帮派", "好友", "徒弟" }, null);
        panel.cursor[0] = 5;
        panel.setNumberedItems(new String[] { "对话", "组队", "删除", "档案", "赠钱", "赠物", "招募" });
        panel.setLabels(hintTexts, entryIds);
        state = 11;
        menuState = 11;
        break;

      case 13: // 帮派成员
        panel.initLayout(18, new String[] { "队友", "本地", "仇家", "帮派", "好友", "徒弟" }, null);
        panel.cursor[0] = 3;
        panel.setNumberedItems(new String[] { "对话", "授职", "分钱", "分物", "恩典", "惩罚", "驱逐" });
        panel.setLabels(hintTexts, entryIds);
        state = 11;
        menuState = 11;
        break;

      case 12:
        panel.initLayout(6, new String[] { "力量", "敏捷", "智慧", "潜能", "确定", "HP", "MP" },
            new String[] { "更换", "卸载", "说明" });
        showItemList(3, false);
        subState = 11;
        state = 11;
        menuState = 11;
        break;

      case 14:
        panel.initLayout(18, new String[] { "队友", "本地", "仇家", "帮派", "好友", "徒弟" }, null);
        panel.cursor[0] = 2;
        panel.setNumberedItems(new String[] { "探寻", "删除", "档案", "佩戴", "悬赏", "猎人" });
        panel.setLabels(hintTexts, entryIds);
        state = 11;
        menuState = 11;
        subState = 71;
        break;

      case 16:
      case 17:
      case 18:
      case 20:
        subState = 12;
        // The tab index is the offset from 16: 16 opens 背包 (0), 17 opens 任务 (1), and 18 opens 行囊
        // (2).
        int index = (menuCode != 0) ? (menuCode - 16) : 0;
        panel.initLayout(5, new String[] { "背包", "任务", "行囊", "摊位" }, null);
        showItemList(index, false);
        state = 11;
        menuState = 11;
        break;

      case 29:
        GameMenuPanel.confirmed = false;
        panel.initLayout(2, new String[] { "帮派职位" }, new String[] { "修改" });
        panel.setLabels(hintTexts, entryIds);
        state = 11;
        menuState = 11;
        break;

      case 30:
        showMessageList(false);
        state = 11;
        menuState = 11;
        break;

      case 40:
      case 50:
        panel.initLayout(15, new String[] { "当前任务", "可接任务" }, null);
        showTaskMenu();
        state = 11;
        menuState = 11;
        subState = 70;
        break;

      case 51:
      case 52:
      case 53:
      case 54:
        panel.initLayout(24, new String[] { "综合", "任务", "探索", "事迹" }, null);
        showTaskMenu();
        state = 11;
        menuState = 11;
        subState = 71;
        break;

      case 60: // Friend details
        GameMenuPanel.confirmed = false;
        panel.initLayout(2, new String[] { menuTexts[0] },
            new String[] { "发送消息", "交友信息", "删除好友", "删除全部", "黑名单管理" });
        panel.setLabels(hintTexts, entryIds);
        state = 11;
        menuState = 11;
        break;

      case 61: // Blacklist operations
        GameMenuPanel.confirmed = false;
        panel.initLayout(2, new String[] { menuTexts[0] },
            new String[] { "添加黑名单", "发送消息", "交友信息", "删除黑名单" });
        panel.setLabels(hintTexts, entryIds);
        state = 11;
        menuState = 11;
        break;

      case 62: // Add friend interaction
        GameMenuPanel.confirmed = false;
        panel.initLayout(2, new String[] { menuTexts[0] },
            new String[] { "交友信息", "加为好友", "发送消息" });
        panel.setLabels(hintTexts, entryIds);
        state = 11;
        menuState = 11;
        break;

      /*********************
        Store
      *********************/
      case 80: // Premium shop
      case 82: // Consignment shop
      case 83: // Gold shop
      case 84: // Warehouse
        if (!downListRequested || itemLists[0].size() < cooldown) {
          panel.setValues((short[]) null);
          sendMessage("downitemlist", "0", "16", null, null, true);
          downListRequested = true;
        }

        if (menuCode == 84) { // Warehouse
          panel.initLayout(5, new String[] { "仓库" },
              new String[] { "取出", "取一个", "说明", "上页", "下页" });
        } else { // Shops
          // Code 80 is titled 元宝商城, 83 is titled 金币商城, and 82 is titled 寄卖店.
          String title = (menuCode == 80) ? "元宝商城" : ((menuCode == 83) ? "金币商城" : "寄卖店");
          panel.initLayout(5, new String[] { title },
              new String[] { "购买", "说明", "上页", "下页" });
        }

        // Counts are narrowed to short, so any count above 32767 wraps to a negative value.
        int length = GameMenuPanel.itemCounts.length;
        short[] values = new short[length];
        for (int i = 0; i < length; i++) {
          values[i] = (short) GameMenuPanel.itemCounts[i];
        }
        panel.setLabels(null, entryIds);
        panel.setValues(values);
        panel.setOrigin(2, 0, 0);
        showItemTooltip(panel.getDetail());

        state = 11;
        menuState = 11;
        // Only the shop and warehouse codes set locked here.
        GameMenuPanel.locked = true;
        break;

      case 92:
        if (!downListRequested || itemLists[0].size() < cooldown) {
          panel.setValues((short[]) null);
          // This is the same request as the other item menus, except the third argument is "92"
          // instead of "16".
          sendMessage("downitemlist", "0", "92", null, null, true);
          downListRequested = true;
        }
        subState = 12;
        panel.initLayout(5, new String[] { "背包" }, null);
        showItemList(0, false);
        state = 11;
        menuState = 11;
        break;

      case 97: // Shortcut key menu
        panel.initLayout(25, new String[] { "快捷键设置菜单", "选中后直接点击快捷栏", "按*键快捷换档" }, null);
        // Labels and key codes pair by index. Both arrays hold 13 entries and must stay the same
        // length.
        panel.setLabels(
            new String[] { "使用红药", "使用蓝药", "删除设置的快捷键", "攻击快捷键", "乘骑快捷键", "万能任务键", "打开档案", "打开装备", "打开背包", "打开技能",
                "打开世界", "打开设定", "打开任务" },
            new String[] { "36", "37", "0", "98", "99", "42", "48", "23", "52", "57", "35", "40", "43" });

        // Codes 97, 98 and 99 set only state; menuState is not assigned by them.
        state = 28;
        break;

      case 98: // ***GameLogic Settings***
        panel.initLayout(21, new String[] { "设置（左右键操作）" }, null);
        panel.setLabels(
            new String[] { "地图雷达面板：", "消息滚动速度：", "音量设置：", "允许组队：", "队伍面板：", "允许接受物品：", "显示聊天泡泡：", "玩家名字：", "显NPC头顶字：",
                "显示系统时间：", "自动攻击设置：", "武器闪光：", "允许添加好友：", "网络速度：", "怪物名字：", "字体设置：" }, null);
        // Each row lists the choices for the label at the same index, with 16 rows for 16 labels.
        panel.setTableText(new String[][] { { "开", "关" }, { "低速", "中速", "高速" }, { "0", "1", "2", "3", "4", "5" },
            { "开", "关" }, { "开", "关" }, { "全部接受", "仅好友", "全不接受" }, { "开", "关" }, { "全显示", "不显示称号", "只显示名字", "都不显示" },
            { "关", "1", "2" }, { "关", "1", "2" }, { "开", "关" }, { "开", "关" }, { "开", "关" },
            { "最快（交互及时流量大）", "较快s（推荐）", "一般（节省流量）", "慢速（电话完全能正常打入）" }, { "开", "关" }, { "小", "中", "大" } });

        state = 27;
        break;

      case 99: // ***GameLogic Map***
        panel.initLayout(20, new String[] { "世界地图-中原大陆" }, null);
        // Names, map ids and the grid points below pair by index, with 49 of each. A new map needs
        // an entry in all three arrays at the same position.
        panel.setLabels(
            new String[] { "桃源径", "桃源村", "迷雾之林", "建康南郊", "建康城南", "建康东郊", "五斗山", "山寨", "山寨地牢", "地牢深处", "建康城", "宫殿", "宗庙",
                "帮派主寨", "北府军营", "军营前哨", "淝水之滨", "淝水对岸", "淝水河底", "洛阳郊外", "洛阳城", "渭水之滨", "西蜀竹林", "食人谷", "白骨洞", "白骨洞深处",
                "洛城废墟", "陷落关口", "太行山谷", "太行古径", "太行谷底", "参合坡", "中山城", "燕王陵", "地下陵墓", "地下陵穴", "关外", "云中城", "云中郊外",
                "古战场", "契丹部落", "漠北大荒", "沙漠迷宫", "柔然领地", "沙漠绿洲", "极西走廊", "匈奴王庭", "巫魂山", "魔王殿" },
            new String[] { "world_lu_tyj", "world_lu_tyc", "world_lu_mwzl", "world_lu_jknj", "world_lu_jkcn",
                "world_lu_jkdj", "world_lu_wds", "world_lu_sz", "world_lu_szdl", "world_lu_dlsc", "world_lu_jkc",
                "world_lu_gd", "world_lu_zongmiao", "world_lu_partymap", "world_lu_bfjy", "world_lu_jyqs",
                "world_lu_fszb", "world_lu_fsda", "world_lu_fshd", "world_lu_lyjw", "world_lu_lyc", "world_lu_wszb",
                "world_lu_xszl", "world_lu_srg", "world_lu_bgd", "world_lu_bgdsc", "world_lu_lcfx", "world_lu_xlgk",
                "world_lu_thgj", "world_lu_thsg", "world_lu_thgd", "world_lu_chp", "world_lu_zsc", "world_lu_ywl",
                "world_lu_dxlm", "world_lu_dxlx", "world_lu_clc", "world_lu_yzc", "world_lu_yzjw", "world_lu_gzc",
                "world_lu_qdbl", "world_lu_mbdh", "world_lu_smmg", "world_lu_rrld", "world_lu_smlz", "world_lu_jxzl",
                "world_lu_xnwt", "world_lu_whs", "world_lu_mwd" });

        panel.setGrid(new int[][] { { 112, 228 }, { 132, 228 }, { 152, 228 }, { 152, 208 }, { 152, 188 }, { 172, 188 },
            { 192, 188 }, { 192, 168 }, { 212, 168 }, { 212, 188 }, { 152, 168 }, { 152, 148 }, { 132, 148 },
            { 172, 148 }, { 132, 168 }, { 112, 168 }, { 92, 168 }, { 72, 168 }, { 72, 188 }, { 72, 148 }, { 72, 128 },
            { 52, 128 }, { 32, 128 }, { 12, 128 }, { 12, 108 }, { 12, 88 }, { 72, 108 }, { 72, 88 }, { 92, 88 },
            { 92, 108 }, { 92, 128 }, { 112, 88 }, { 132, 88 }, { 132, 68 }, { 152, 68 }, { 152, 88 }, { 72, 68 },
            { 72, 48 }, { 92, 48 }, { 112, 48 }, { 112, 28 }, { 72, 28 }, { 52, 28 }, { 52, 8 }, { 52, 48 },
            { 32, 48 }, { 12, 48 }, { 12, 28 }, { 12, 8 } });

        state = 16;
        break;

      default:
        // Any code not listed falls through to resetBattle(true) instead of opening a menu.
        resetBattle(true);
        break;
    }
  }
  
}
