package com.renrelix.TY_dcn_4022L.menu;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Every field is static, so all screens share one menu state at a time.
 */
public class GameLogic {

	static Hashtable itemTables[];
	static Hashtable comparableIndex;
	static Hashtable itemIndex;
	static Hashtable effectCache;

	static Hashtable itemLists[];
	static Hashtable messageHistory;
	/**
	 * A fixed table of ten slots, filled from index lookups. A null slot has not been loaded.
	 */
	static String[] recentItems = new String[10];
	static Actor[] npcs;
	static BalloonSprite[] npcs2;

	public static boolean visible;

	static boolean enabled = true;

	static boolean downListRequested;

	static byte cooldown;

	static byte state;
	static byte subState;
	// 待处理事项
	static int pendingAction;
	private static int choiceBits;
	static byte mode;
	static String lastMessage;
	static GameMenuPanel panel;
	static boolean busy2 = false;
	static int counter = 0;
	static int baseY = 0;
	static boolean musicOn;
	static int selectedIndex2 = -1;
	static byte menuCode;
	static Actor player;
	static boolean errorShown;
	static String[] menuTexts;

	private static boolean showErrors;

	private static boolean battleStarted;
	// 当前锁定的NPC序号
	private static int currentNpc;
	private static int battleTimer;

	/**
	 * 菜单项目处理
	 */
	private static void handleCommand(String command) {
		// Commands are matched by suffix in this order, so the first branch whose label ends the
		// command wins. "看展示" has to stay above "展示", which it also ends with. A command that
		// matches no branch does nothing.
		if (command.endsWith("更换")) {
			int index = panel.getSelection(2);
			panel.state = 2;
			// A key that is missing and a list that is empty both end in the same failure message,
			// and no message is sent.
			if (messageHistory.containsKey(String.valueOf(index))) {
				Vector vector = (Vector) messageHistory.get(String.valueOf(index));
				if (vector.size() > 0) {
					// The list is rotated, not drained: the head moves to the tail, so repeated
					// presses cycle through every entry under this index. A one-entry list sends
					// the same value each time.
					packSelectionState();
					String string = (String) vector.firstElement();
					vector.removeElementAt(0);
					vector.addElement(string);
					messageHistory.put(String.valueOf(index), vector);
					enterGameMode();
					// The y coordinate goes out relative to baseY, while x goes out as stored.
					sendMessage("use", string, player.id, String.valueOf(player.x), String.valueOf(player.y - baseY),
							true);
					return;
				}
				setMapKey("更换失败");
				return;
			}
			setMapKey("更换失败");
		} else if (command.endsWith("详情")) {
			enterGameMode();
			packSelectionState();
			sendMessage("downloadskill", "0", panel.getDetail(), null, null, true);
		} else if (command.endsWith("下级")) {
			enterGameMode();
			packSelectionState();
			sendMessage("downloadskill", "1", panel.getDetail(), null, null, true);
		} else if (command.endsWith("探寻")) {
			sendMessage("mouse", "0", panel.getDetail(), null, null, true);
		} else if (command.endsWith("悬赏")) {
			sendMessage("offer", "0", panel.getDetail(), null, null, true);
		} else if (command.endsWith("猎人")) {
			sendMessage("hunter", "0", panel.getDetail(), null, null, true);
		} else if (command.endsWith("离队")) {
			// The dismiss goes out first, and then battle state is reset.
			sendMessage("team", "0", "dismiss", null, null, false);
			resetBattle(true);
		} else if (command.endsWith("组队")) {
			enterGameMode();
			if (subState == 15) {
				String string = panel.getDetail();
				// Under subState 15 a detail of "-1" marks an entry that cannot be acted on. The
				// other subState 15 branches below reject it the same way.
				if (string.equals("-1")) {
					CommandHandler.chatLog.append("不能组队");
					errorShown = true;
				} else {
					sendMessage("team", "0", "with", string, null, true);
				}
			} else {
				// While battleStarted is set, the target is the locked npc, so currentNpc must be
				// a valid index into npcs. Otherwise the target comes from the panel.
				sendMessage("team", battleStarted ? npcs[currentNpc].id : panel.getDetail(), "with", null, null, true);
			}
		} else if (command.endsWith("跟随")) {
			enterGameMode();
			sendMessage("follow", battleStarted ? npcs[currentNpc].id : panel.getDetail(), null, null, null, true);
		} else if (command.endsWith("单飞")) {
			// Does nothing unless the player is following.
			if (player.following) {
				enterGameMode();
				player.following = false;
				// 跟随时坐标按两个15位打包保存
				player.x = player.packedPos & 32767;
				player.y = player.packedPos >> 15 & 32767;
				// Cleared once it has been unpacked, so a later unpack cannot restore these
				// coordinates.
				player.packedPos = 0;
				sendMessage("follow", "0", null, null, null, true);
			}
		} else if (command.endsWith("禅让")) {
			enterGameMode();
			sendMessage("team", battleStarted ? npcs[currentNpc].id : panel.getDetail(), "demise", null, null, true);
		} else if (command.endsWith("踢出")) {
			enterGameMode();
			sendMessage("team", battleStarted ? npcs[currentNpc].id : panel.getDetail(), "out", null, null, false);
		} else if (command.endsWith("佩戴")) {
			enterGameMode();
			String string;
			if (battleStarted) {
				string = npcs[currentNpc].id;
			} else {
				packSelectionState();
				string = panel.getDetail();
			}
			sendMessage("equipinfo", string, null, null, null, true);
		} else if (command.endsWith("删除")) {
			if (menuCode == 14) {
				sendMessage("delenemy", "0", panel.getDetail(), null, null, true);
			} else if (menuCode == 6) {
				// A label longer than one character sends flag "0", otherwise "1".
				if (panel.getLabelText(2).length() > 1) {
					sendMessage("remfriend", "0", panel.getDetail(), null, null, true);
				} else {
					sendMessage("remfriend", "1", panel.getDetail(), null, null, true);
				}
			} else if (menuCode == 11) {
				// Code 11 asks for confirmation (state 19) instead of deleting at once.
				state = 19;
				loadSaveData("确认删除?" + panel.getLabelText(2));
			} else {
				enterGameMode();
				packSelectionState();
				sendMessage("del", "0", panel.getDetail(), null, null, true);
			}
		} else if (command.endsWith("对比")) {
			// Lookup order is comparableIndex by detail, then itemIndex by detail, then itemIndex
			// by the first label. If none has a key, nothing happens. The stored value must parse
			// to 0..9 to index recentItems.
			if (comparableIndex.get(panel.getDetail()) != null) {
				// A null slot means the text is not held yet, so it is requested. A filled slot is
				// shown directly without sending anything.
				if (recentItems[Integer.parseInt((String) comparableIndex.get(panel.getDetail()))] == null) {
					packSelectionState();
					sendMessage("comparisonitems", (String) comparableIndex.get(panel.getDetail()), null, null, null,
							true);
				} else {
					// Wrap width is screenWidth - 210 - 2 * counter. For example, 320 wide with
					// counter 5 gives 100.
					panel.setDescriptions(UiHelper.wrapText(
							recentItems[Integer.parseInt((String) comparableIndex.get(panel.getDetail()))],
							GameCanvas.screenWidth - 180 - 30 - counter * 2));
				}
			} else if (itemIndex.get(panel.getDetail()) != null) {
				if (recentItems[Integer.parseInt((String) itemIndex.get(panel.getDetail()))] == null) {
					packSelectionState();
					sendMessage("comparisonitems", (String) itemIndex.get(panel.getDetail()), null, null, null, true);
				} else {
					panel.setDescriptions(UiHelper.wrapText(
							recentItems[Integer.parseInt((String) itemIndex.get(panel.getDetail()))],
							GameCanvas.screenWidth - 180 - 30 - counter * 2));
				}
			} else if (itemIndex.get(panel.getLabel(0)) != null) {
				if (recentItems[Integer.parseInt((String) itemIndex.get(panel.getLabel(0)))] == null) {
					packSelectionState();
					sendMessage("comparisonitems", (String) itemIndex.get(panel.getLabel(0)), null, null, null, true);
				} else {
					panel.setDescriptions(UiHelper.wrapText(
							recentItems[Integer.parseInt((String) itemIndex.get(panel.getLabel(0)))],
							GameCanvas.screenWidth - 180 - 30 - counter * 2));
				}
			}
		} else if (command.endsWith("装备降级")) {
			enterGameMode();
			sendMessage("lvdep", panel.getDetail(), null, null, null, true);
		} else if (command.endsWith("说明")) {
			enterGameMode();
			// Codes 16 to 18, 20, 92 and 93 send the detail with no type argument. All other codes
			// pick the key source and type below.
			if ((menuCode < 16 || menuCode > 18) && menuCode != 20 && menuCode != 92 && menuCode != 93) {
				if (menuCode == 12) {
					String itemKey = (String) itemTables[3].get(String.valueOf(panel.getSelection(2)));
					packSelectionState();
					sendMessage("downloadobject", itemKey, null, null, null, true);
				} else if (menuCode == 88 || menuCode == 1 || menuCode == 2 || menuCode == 89 || menuCode == 90
						|| menuCode == 91 || menuCode == 3) {
					packSelectionState();
					sendMessage("downloadobject", panel.getLabel(0), "6", null, null, true);
				} else if (menuCode == 80 || menuCode == 83) {
					packSelectionState();
					sendMessage("downloadobject", panel.getDetail(), String.valueOf(menuCode), null, null, true);
				} else if (menuCode == 81) {
					packSelectionState();
					sendMessage("downloadobject", panel.getLabel(0), "81", null, null, true);
				} else if (menuCode == 85) {
					packSelectionState();
					sendMessage("downloadobject", panel.getLabel(0), "85", null, null, true);
				} else {
					packSelectionState();
					sendMessage("downloadobject", panel.getDetail(), "6", null, null, true);
				}
			} else {
				packSelectionState();
				sendMessage("downloadobject", panel.getDetail(), null, null, null, true);
			}
		} else if (command.endsWith("确定")) {
			packSelectionState();
			choiceBits = panel.getSelection(2);
			pendingAction = 3;
			state = 8;
		} else if (command.endsWith("买货")) {
			// Any alert still playing is stopped and dropped before the new one starts, so only
			// one plays at a time. The same block recurs in other branches.
			if (musicOn) {
				if (GameCanvas.alertSound != null) {
					GameCanvas.alertSound.stop();
					GameCanvas.alertSound = null;
				}
				GameCanvas.alertSound = new SoundPlayer("/music/jinbi.mid", 1);
				GameCanvas.applySound(musicOn, GameCanvas.alertSound);
			}
			enterGameMode();
			if (battleStarted) {
				lastMessage = npcs[currentNpc].name;
				sendMessage("listgoods", npcs[currentNpc].id, null, null, null, true);
			} else {
				lastMessage = panel.getLabelText(2);
				// The detail is kept in menuTexts so a later buy can resend listgoods for this
				// seller when no npc is locked.
				menuTexts = null;
				menuTexts = new String[] { panel.getDetail() };
				sendMessage("listgoods", panel.getDetail(), null, null, null, true);
			}
		} else if (command.endsWith("购买") || command.endsWith("回收")) {
			if (musicOn) {
				if (GameCanvas.alertSound != null) {
					GameCanvas.alertSound.stop();
					GameCanvas.alertSound = null;
				}
				GameCanvas.alertSound = new SoundPlayer("/music/jinbi.mid", 1);
				GameCanvas.applySound(musicOn, GameCanvas.alertSound);
			}
			// Codes 1 and 88 go to state 8 with action 3. Codes 81 and 85 use action 12, and codes
			// 80, 82 and 83 use action 8.
			if (menuCode == 1 || menuCode == 88) {
				panel.state = 0;
				packSelectionState();
				pendingAction = 3;
				state = 8;
			} else if (menuCode == 93) {
				enterGameMode();
				sendMessage("talk", String.valueOf(npcs2[battleTimer].id), "timeout_agent", panel.getLabel(0), "0", false);
			} else if (menuCode == 81 || menuCode == 85) {
				packSelectionState();
				pendingAction = 12;
				state = 8;
			} else if (menuCode == 80 || menuCode == 83 || menuCode == 82) {
				packSelectionState();
				pendingAction = 8;
				state = 8;
			} else {
				// Before buying, listgoods is sent again for the locked npc, or else for the
				// stored menuTexts entry. If neither is available, only the buy message goes out.
				if (battleStarted) {
					sendMessage("listgoods", npcs[currentNpc].id, null, null, null, false);
				} else if (menuTexts != null) {
					sendMessage("listgoods", menuTexts[0], null, null, null, false);
				}
				enterGameMode();
				sendMessage("buy", panel.getDetail(), null, null, null, true);
			}
		} else if (command.endsWith("出售")) {
			// A stored entry containing "@2", "@3" or "@5" needs confirmation first (state 23).
			// String.valueOf turns a missing entry into "null", which takes the normal path.
			if (String.valueOf(itemLists[0].get(panel.getDetail())).indexOf("@2") != -1
					|| String.valueOf(itemLists[0].get(panel.getDetail())).indexOf("@3") != -1
					|| String.valueOf(itemLists[0].get(panel.getDetail())).indexOf("@5") != -1) {
				loadSaveData("确定出售极品装备?");
				state = 23;
			} else {
				if (musicOn) {
					if (GameCanvas.alertSound != null) {
						GameCanvas.alertSound.stop();
						GameCanvas.alertSound = null;
					}
					GameCanvas.alertSound = new SoundPlayer("/music/jinbi.mid", 1);
					GameCanvas.applySound(musicOn, GameCanvas.alertSound);
				}
				panel.state = 2;
				packSelectionState();
				// Bits 7 to 13 of the stored short decide the path. For example, 128 gives (128 >>
				// 7) & 127 = 1, which sells immediately. Any other value goes to state 8 with
				// action 7.
				if ((((Short) itemTables[0].get(panel.getDetail())).shortValue() >> 7 & 127) == 1) {
					enterGameMode();
					sendMessage("sell", panel.getDetail(), "0", String.valueOf(npcs2[battleTimer].id), "1", true);
				} else {
					pendingAction = 7;
					state = 8;
				}
			}
		} else if (command.endsWith("寄卖")) {
			pendingAction = 6;
			state = 8;
			packSelectionState();
		} else if (command.endsWith("取出") || command.endsWith("取一个")) {
			enterGameMode();
			packSelectionState();
			// "取出" sends "0" and "取一个" sends "1". Codes 2 and 89 to 91 take the key from the first
			// label rather than the detail.
			String string = command.endsWith("取出") ? "0" : "1";
			String itemKey;
			if (menuCode == 2 || menuCode == 89 || menuCode == 90 || menuCode == 91) {
				itemKey = panel.getLabel(0);
			} else {
				itemKey = panel.getDetail();
			}
			if (menuCode == 89) {
				sendMessage("talk", String.valueOf(npcs2[battleTimer].id), "getitem_1", itemKey, string, true);
			} else if (menuCode == 90) {
				sendMessage("talk", String.valueOf(npcs2[battleTimer].id), "getitem_2", itemKey, string, true);
			} else if (menuCode == 91) {
				sendMessage("talk", String.valueOf(npcs2[battleTimer].id), "getitem_3", itemKey, string, true);
			} else {
				sendMessage("talk", String.valueOf(npcs2[battleTimer].id), "take_item", itemKey, string, true);
			}
		} else if (command.endsWith("卸载")) {
			if (musicOn) {
				if (GameCanvas.alertSound != null) {
					GameCanvas.alertSound.stop();
					GameCanvas.alertSound = null;
				}
				GameCanvas.alertSound = new SoundPlayer("/music/jinbi.mid", 1);
				GameCanvas.applySound(musicOn, GameCanvas.alertSound);
			}
			enterGameMode();
			panel.state = 2;
			sendMessage("unwield", (String) itemTables[3].get(String.valueOf(panel.getSelection(2))), null, null, null,
					true);
		} else if (command.endsWith("升级")) {
			enterGameMode();
			sendMessage("ugr_sk", panel.getDetail(), null, null, null, true);
		} else if (command.endsWith("强化")) {
			enterGameMode();
			sendMessage("intensify", panel.getDetail(), null, null, null, true);
		} else if (command.endsWith("换包")) {
			packSelectionState();
			// When table 2 is empty, the item list is requested ahead of the exchange message.
			if (itemTables[2].isEmpty()) {
				sendMessage("downitemlist", "0", "18", null, null, false);
			}
			sendMessage("exchange", panel.getDetail(), null, null, null, true);
		} else if (command.endsWith("拆解")) {
			if (musicOn) {
				if (GameCanvas.alertSound != null) {
					GameCanvas.alertSound.stop();
					GameCanvas.alertSound = null;
				}
				GameCanvas.alertSound = new SoundPlayer("/music/jinbi.mid", 1);
				GameCanvas.applySound(musicOn, GameCanvas.alertSound);
			}
			packSelectionState();
			// A packed value above 1 goes to state 8 with action 11. Otherwise a confirmation is
			// shown (state 22).
			if (getPackedValue(panel.getDetail(), panel.getSelection(0)) > 1) {
				state = 8;
				pendingAction = 11;
			} else {
				loadSaveData("确定拆解?");
				state = 22;
			}
		} else if (command.endsWith("丢弃")) {
			loadSaveData("确定删除?");
			state = 19;
		} else if (command.endsWith("镶嵌")) {
			packSelectionState();
			sendMessage("inlay", panel.getDetail(), null, null, null, true);
		} else if (command.endsWith("看展示")) {
			String string = panel.getNote();
			// A note ending in "-1" has nothing to show. The message appears only when showErrors
			// is set.
			if (string.endsWith("-1")) {
				if (showErrors) {
					setMapKey("此对话没有可查看的物品");
				}
			} else {
				enterGameMode();
				sendMessage("show", panel.getNote(), null, null, null, true);
			}
		} else if (command.endsWith("展示")) {
			// The first selection indexes itemLists, so it must be within that array.
			if (itemLists[panel.getSelection(0)].get(panel.getDetail()) != null) {
				PacketSender.openScreen((byte) 15, null);
			}
		} else if (command.endsWith("使用")) {
			if (!enabled) {
				if (showErrors) {
					setMapKey("不可操作");
				}
			} else {
				if (musicOn) {
					if (GameCanvas.alertSound != null) {
						GameCanvas.alertSound.stop();
						GameCanvas.alertSound = null;
					}
					GameCanvas.alertSound = new SoundPlayer("/music/jinbi.mid", 1);
					GameCanvas.applySound(musicOn, GameCanvas.alertSound);
				}
				enterGameMode();
				packSelectionState();
				sendMessage("use", panel.getDetail(), player.id, String.valueOf(player.x), String.valueOf(player.y - baseY),
						true);
			}
		} else if (command.endsWith("摆摊")) {
			state = 8;
			pendingAction = 0;
		} else if (command.endsWith("收回")) {
			packSelectionState();
			sendMessage("value", panel.getDetail(), "0", null, null, true);
		} else if (command.endsWith("全收")) {
			packSelectionState();
			sendMessage("assessed", "0", null, null, null, true);
		} else if (command.endsWith("存储")) {
			enterGameMode();
			packSelectionState();
			if (menuCode == 3) {
				sendMessage("sell", panel.getDetail(), "4", null, null, true);
			} else if (menuCode == 2) {
				sendMessage("sell", panel.getDetail(), "2", null, null, true);
			} else if (menuCode == 89) {
				sendMessage("sell", panel.getDetail(), "89", null, null, true);
			} else if (menuCode == 90) {
				sendMessage("sell", panel.getDetail(), "90", null, null, true);
			} else if (menuCode == 91) {
				sendMessage("sell", panel.getDetail(), "91", null, null, true);
			}
		} else if (command.endsWith("对话")) {
			if (subState == 15) {
				lastMessage = panel.getDetail();
				packSelectionState();
				if (lastMessage.equals("-1")) {
					lastMessage = null;
					Settings.chatChannel = 0;
				} else if (panel.getSelection(0) == 1) {
					Settings.setChatTarget(panel.getLabel(2));
				} else {
					Settings.chatChannel = 1;
				}
			} else {
				if (battleStarted) {
					lastMessage = npcs[currentNpc].name;
					if (lastMessage.equals("游客")) {
						lastMessage = npcs[currentNpc].id;
					}
				} else {
					lastMessage = panel.getLabel(2);
					// Only the text before the first '/' is kept. For example, "abc/12" becomes
					// "abc".
					int slash = lastMessage.indexOf('/');
					if (slash != -1) {
						lastMessage = lastMessage.substring(0, slash);
					}
					// For "游客" the name is replaced by the detail, the same way the locked npc's
					// id is used above.
					if (lastMessage.equals("游客")) {
						lastMessage = panel.getDetail();
					}
				}
				Settings.chatChannel = 1;
			}
			PacketSender.openScreen((byte) 3, null);
		} else if (command.endsWith("档案")) {
			menuTexts = null;
			if (battleStarted) {
				enterGameMode();
				// menuTexts is reset on every call, so it only ever holds the name for the latest
				// look request.
				menuTexts = new String[] { npcs[currentNpc].name };
				sendMessage("look", npcs[currentNpc].id, null, null, null, true);
			} else {
				packSelectionState();
				if (subState == 15) {
					menuTexts = new String[] { panel.getDetail() };
					if (menuTexts[0].equals("-1")) {
						CommandHandler.chatLog.append("不能查看此档案");
						errorShown = true;
						return;
					}
				} else {
					menuTexts = new String[] { panel.getLabel(2) };
				}
				enterGameMode();
				// The detail is sent both as the target and as the first argument.
				sendMessage("look", panel.getDetail(), panel.getDetail(), null, null, true);
			}
		} else if (command.endsWith("赠物") || command.endsWith("分物")) {
			if (musicOn) {
				if (GameCanvas.alertSound != null) {
					GameCanvas.alertSound.stop();
					GameCanvas.alertSound = null;
				}
				GameCanvas.alertSound = new SoundPlayer("/music/jinbi.mid", 1);
				GameCanvas.applySound(musicOn, GameCanvas.alertSound);
			}
			// The list is fetched when it was never requested or holds fewer entries than
			// cooldown. The panel values are cleared first. The flag stays set afterwards, so
			// later calls refetch only while the list is still short.
			if (!downListRequested || itemLists[0].size() < cooldown) {
				panel.setValues((short[]) null);
				sendMessage("downitemlist", "0", "16", null, null, true);
				downListRequested = true;
			}
			packSelectionState();
			if (battleStarted) {
				lastMessage = npcs[currentNpc].name;
			} else if (subState == 15) {
				lastMessage = panel.getDetail();
				if (lastMessage.equals("-1")) {
					setMapKey("不能给此人赠物");
					return;
				}
			} else {
				lastMessage = panel.getDetail();
				// Outside subState 15 and battles, the chosen entry is also remembered in
				// choiceBits. Gifting money below does the same.
				choiceBits = panel.getSelection(2);
			}
			openGiftMenu();
			state = 12;
			pendingAction = 2;
		} else if (command.endsWith("赠钱")) {
			if (musicOn) {
				if (GameCanvas.alertSound != null) {
					GameCanvas.alertSound.stop();
					GameCanvas.alertSound = null;
				}
				GameCanvas.alertSound = new SoundPlayer("/music/jinbi.mid", 1);
				GameCanvas.applySound(musicOn, GameCanvas.alertSound);
			}
			if (battleStarted) {
				lastMessage = npcs[currentNpc].name;
			} else if (subState == 15) {
				lastMessage = panel.getDetail();
				if (lastMessage.equals("-1")) {
					setMapKey("不能给此人赠钱");
					return;
				}
				packSelectionState();
			} else {
				lastMessage = panel.getDetail();
				choiceBits = panel.getSelection(2);
			}
			state = 8;
			pendingAction = 1;
		} else if (command.endsWith("结交")) {
			if (subState == 15) {
				if (panel.getDetail().equals("-1")) {
					setMapKey("不能结拜");
				} else {
					packSelectionState();
					sendMessage("addfriend", "0", panel.getDetail(), null, null, false);
				}
			} else if (battleStarted) {
				enterGameMode();
				sendMessage("addfriend", npcs[currentNpc].id, null, null, null, true);
			} else {
				enterGameMode();
				sendMessage("addfriend", panel.getDetail(), null, null, null, true);
			}
		} else if (command.endsWith("招募")) {
			if (subState == 15) {
				if (panel.getDetail().equals("-1")) {
					setMapKey("不能招募");
				} else {
					packSelectionState();
					enterGameMode();
					sendMessage("recruit", "0", panel.getDetail(), null, null, true);
				}
			} else if (battleStarted) {
				sendMessage("recruit", npcs[currentNpc].id, null, null, null, true);
			} else {
				enterGameMode();
				sendMessage("recruit", panel.getDetail(), null, null, null, true);
			}
		} else if (command.endsWith("授职")) {
			enterGameMode();
			sendMessage("appoint", panel.getDetail(), null, null, null, true);
		} else if (command.endsWith("分钱")) {
			enterGameMode();
			sendMessage("bpfq", panel.getDetail(), null, null, null, true);
		} else if (command.endsWith("恩典")) {
			enterGameMode();
			sendMessage("bped", panel.getDetail(), null, null, null, true);
		} else if (command.endsWith("惩罚")) {
			enterGameMode();
			sendMessage("bpcf", panel.getDetail(), null, null, null, true);
		} else if (command.endsWith("驱逐")) {
			state = 17;
			subState = 5;
			loadSaveData("确定要驱逐？" + panel.getLabel(2));
		} else if (command.endsWith("上页") || command.endsWith("page_up")) {
			enterGameMode();
			sendMessage("page_up", null, null, null, null, true);
		} else if (command.endsWith("下页") || command.endsWith("page_down")) {
			enterGameMode();
			sendMessage("page_down", null, null, null, null, true);
		} else if (command.endsWith("援救")) {
			enterGameMode();
			sendMessage("rescue", npcs[currentNpc].id, null, null, null, true);
		} else if (command.endsWith("掠夺")) {
			enterGameMode();
			sendMessage("rob", npcs[currentNpc].id, null, null, null, true);
		} else if (command.endsWith("鞭尸")) {
			enterGameMode();
			sendMessage("flog", npcs[currentNpc].id, null, null, null, true);
		} else if (command.endsWith("送监狱")) {
			enterGameMode();
			sendMessage("jail", npcs[currentNpc].id, null, null, null, true);
		} else if (command.endsWith("查看")) {
			enterGameMode();
			if (menuCode == 51) {
				sendMessage("achievements", "0", panel.getDetail(), null, null, true);
			} else if (menuCode == 52) {
				sendMessage("achievements", "1", panel.getDetail(), null, null, true);
			} else if (menuCode == 53) {
				sendMessage("achievements", "2", panel.getDetail(), null, null, true);
			} else if (menuCode == 54) {
				sendMessage("achievements", "3", panel.getDetail(), null, null, true);
			} else if (menuCode == 50) {
				// Code 50 requests help only when effectCache has no entry for this detail. A
				// cached entry sends nothing.
				if (!effectCache.containsKey(panel.getDetail())) {
					sendMessage("taskHelp", "1", panel.getDetail(), null, null, true);
				}
			} else {
				sendMessage("taskrec", "0", panel.getDetail(), null, null, true);
			}
		} else if (command.endsWith("传送")) {
			enterGameMode();
			// Code 40 sends transfer type "1". Every other code sends "2".
			if (menuCode == 40) {
				sendMessage("transmission", "0", "1", panel.getDetail(), null, true);
			} else {
				sendMessage("transmission", "0", "2", panel.getDetail(), null, true);
			}
		} else if (command.endsWith("导航")) {
			enterGameMode();
			sendMessage("taskrec", "1", panel.getDetail(), null, null, true);
		} else if (command.endsWith("放弃")) {
			enterGameMode();
			sendMessage("taskrec", "2", panel.getDetail(), null, null, true);
		} else if (command.endsWith("发送消息")) {
			lastMessage = panel.getLabelText(2);
			Settings.chatChannel = 1;
			PacketSender.openScreen((byte) 3, null);
		} else if (command.endsWith("交友信息")) {
			enterGameMode();
			sendMessage("lookFrd", panel.getDetail(), null, null, null, true);
		} else if (command.endsWith("删除好友")) {
			enterGameMode();
			sendMessage("delFrd", panel.getDetail(), null, null, null, true);
		} else if (command.endsWith("删除全部")) {
			state = 19;
			loadSaveData("删除全部好友?");
		} else if (command.endsWith("黑名单管理")) {
			enterGameMode();
			sendMessage("getBlk", "0", null, null, null, true);
		} else if (command.endsWith("添加黑名单")) {
			PacketSender.openScreen((byte) 11, new String[] { "添加黑名单,输入黑名单幸运号" });
			lastMessage = "addBlk";
		} else if (command.endsWith("删除黑名单")) {
			enterGameMode();
			sendMessage("delBlk", panel.getDetail(), null, null, null, true);
		} else if (command.endsWith("加为好友")) {
			enterGameMode();
			sendMessage("addFrd", panel.getDetail(), null, null, null, true);
		}
	}
}
