package com.renrelix.TY_dcn_4022L.menu;
import java.util.Hashtable;
import java.util.Vector;

public class GameLogic {
	static boolean characterLoaded;
	static boolean hasInput;
	static short mapId;
	static String[] helpLines;
	static String[] optionLabels;
	static int experience;
	static int maxExperience;
	static int ingotCount;
	static byte roleType;
	static Hashtable[] itemTables;
	static boolean alwaysMove;
	static boolean autoAttack;
	static String targetName;
	static int infoValue;
	static int pendingAction;
	static boolean blinking;
	static int baseOffsetY;
	static int idleSince;
	static boolean active;
	static byte tileWidth;
	static byte tileHeight;
	static byte roomLoadState;
	static int animTick;
	static int animTimer;
	static int viewTop;
	static long lastSyncTime;
	static String[] menuActions;
	static String[] menuArgs;
	static String[] pageTexts;
	static boolean expectingMenu;
	static boolean hasPages;
	static byte pageIndex;
	static GameMenuPanel panel;
	static String lastMessage;
	private static int[] path;
	private static byte pathIndex;
	private static int screenOffset;
	static byte state;
	static short cameraX;
	static short cameraY;
	static Actor[] npcs;
	static Creature[] monsters2;
	static Actor[] npcs2;
	static boolean[] npcActive;
	static String[] menuTexts;
	private static byte selectedIndex;
	private static int pathLength;
	private static byte menuState;
	private static boolean battleStarted;
	private static int choiceBits;
	private static int menuIndex;
	private static TextEntryScreen activeDialog;
	static byte mode;
	static int tick;
	static boolean autoMode;
	static boolean downListRequested;
	protected static boolean hasTarget;
	protected static boolean confirmPending;
	protected static int menuSelection;
	static boolean busy;
	static boolean flashing;
	static int infoType;
	public static boolean visible;
	static boolean pending;
	static boolean musicOn;
	protected static String[] dialogLines;
	static boolean settingEnabled;
	static int counter = 0;
	static int baseY = 0;
	static boolean busy2 = false;
	static int selectedIndex2 = -1;
	private static int scrollPos = -1;
	static boolean positionSync = false;
	static boolean autoCastEnabled = true;
	static boolean controlsVisible = true;
	static Vector addQueue = new Vector<>();
	static Vector messageQueue = new Vector<>(8);
	static int[] rangeLimits = { 32767, 32767, 32767, 32767 };
	private static byte[] pathSlots = new byte[9];
	static byte currentBuff = 50;
	static byte maxMp = 50;
	static byte actionType = 0;
	static boolean defaultSkillEnabled = true;
	static byte menuCode;
	static byte sliderValue;
	private static boolean showErrors;
	static byte aiMode;
	static byte frameStyle;
	private static int targetActorIndex;
	static byte subState;
	static Actor player;
	static byte monsterCount;
	static byte npcCount2;
	private static int currentNpc;
	static byte page;

	public static final void updateState() {
		switch (state) {
		case 0: {
			if (GameCanvas.isKey(48)
					|| GameCanvas.isInRect(0, 0,
							GameCanvas.screenWidth, 200)) {
				resetGame(0);
				return;
			}
			// With no input for 10 s, this screen advances on its own. subState 0 goes to the
			// loading state, anything else straight to play.
			if ((GameCanvas.clockMillis - idleSince) > 10000
					|| GameCanvas.isKey(-7)
					|| GameCanvas.isInRect(GameCanvas.screenWidth - 60,
							GameCanvas.screenHeight - 60, 60, 60)) {
				if (subState == 0) {
					state = 2;
					break;
				}
				state = 1;
				menuState = 1;
			}
			break;
		}
		case 1: {
			if (busy2) {
				// Scrolls 10 pixels per tick until it reaches 20 above the player's position
				// relative to viewTop, then stops.
				scrollPos += 10;
				if (scrollPos >= (player.posY - viewTop - 20)) {
					scrollPos = -1;
					busy2 = false;
					selectedIndex2 = -1;
				}
			}
			if (updateWorld(true)) {
				int key = GameCanvas.mapKeyCode();
				if (key == 0 && !alwaysMove) {
					menuIndex = 0;
					battleStarted = false;
					GameMenuPanel.expanded = false;
					showMessageList(false);
					return;
				}
				// While dead, no other input is handled. The death menu opens on the first tick
				// that reports any key other than -1.
				if (player.hp <= 0) {
					if (key != -1) {
						GameMenuPanel.confirmed = false;
						panel.initLayout(2, new String[] { "死亡" }, null);
						GameMenuPanel.isActive = true;
						panel.setLabels(
								new String[] { "正常死亡", "等待救援", "原地复活",
										"满血复活" }, null);
						state = 6;
						if (alwaysMove) {
							alwaysMove = false;
							resetFlags();
							return;
						}
					}
					return;
				}
				if (key == -7) {
					if (alwaysMove) {
						alwaysMove = false;
						resetFlags();
					} else if (autoAttack) { // release the locked target
						sendMessage("locked", "0", null, null, null, true);
						autoAttack = false;
						actionType = 0;
						infoValue = 0;
						resetFlags();
					} else
						showTradeMenu(true);
				} else if (key == -6 && !alwaysMove) {
					showTradeMenu(false);
				} else if (key == 18) {
					if (autoAttack && selectedIndex < 100) {
						openPlayerMenu(selectedIndex - 1);
					}
				} else if (key == 10) {
					page++;
					if (page == 2)
						page = 0;
				} else if (key == 11 && !alwaysMove) {
					// collect nearby targets into the slots, filled from the last slot down
					int R1 = Actor.viewRange + 232;
					resetFlags();
					pathLength = 0;
					// Slots are filled from index 8 downward, so empty slots (value 0) end up at
					// the low end. A slot holds j + 100 for monster j or j + 1 for npc j. That is
					// why a value above 99 is read as a monster and anything else as an npc.
					byte slot = (byte) (pathSlots.length - 1);
					while (slot >= 0) {
						for (int j = 0; j < monsterCount && slot >= 0; j++) {
							// Entries that already hold a slot number are skipped, so the same
							// target is not listed twice.
							if (monsters2[j] == null || monsters2[j].slot != 0)
								continue;
							if (monsters2[j].ready || (monsters2[j].x != 0 && monsters2[j].y != 0)
									&& isWithinRange(monsters2[j].x,
											monsters2[j].y, player.posX,
											player.posY, R1, R1)) {
								monsters2[j].slot = slot;
								pathSlots[slot--] = (byte) (j + 100);
								// Only the first target found lands in slot 8. Only that target
								// turns on target cycling and sets pathLength to 8.
								if (monsters2[j].slot == 8) {
									pathLength = 8;
									alwaysMove = true;
								}
							}
						}
						for (int j = 0; j < npcCount2 && slot >= 0; j++) {
							if (!npcActive[j] || npcs[j].mode != 0
									|| npcs[j].healValue != 0)
								continue;
							if (isWithinRange(npcs[j].posX, npcs[j].posY,
									player.posX, player.posY, R1, R1)) {
								npcs[j].healValue = slot;
								pathSlots[slot--] = (byte) (j + 1);
								if (npcs[j].healValue == 8) {
									pathLength = 8;
									alwaysMove = true;
								}
							}
						}
						if (slot < 0)
							break;
						// The radius widens by 32 and the scan repeats only while it is below 60.
						// Otherwise a single pass is made.
						if (R1 < 60) {
							R1 += 32;
							continue;
						} else
							break;
					}
				} else if (alwaysMove) {
					if (key == 11) {
						// Cycles downward through the filled slots. Stepping below 0 or onto an
						// empty slot wraps back to slot 8.
						pathLength--;
						if (pathLength < 0 || pathSlots[pathLength] <= 0)
							pathLength = 8;
						selectedIndex = pathSlots[pathLength];
					}
					if (key == -6) {
						byte temp = pathSlots[pathLength];
						selectedIndex = temp;
						alwaysMove = false;
						// Values above 99 index monsters2 at value - 100, and the rest index npcs
						// at value - 1. A dead npc opens the player menu instead of being locked.
						if (selectedIndex > 99) {
							targetName = monsters2[selectedIndex - 100].name;
							monsters2[selectedIndex - 100].slot = 0;
							currentBuff = (byte) monsters2[selectedIndex - 100].hp;
							maxMp = (byte) monsters2[selectedIndex - 100].maxHp;
							infoValue = 8;
						} else {
							if (npcs[selectedIndex - 1].hp <= 0) {
								openPlayerMenu(selectedIndex - 1);
								autoAttack = false;
								actionType = 0;
								infoValue = 0;
								resetFlags();
								return;
							} else {
								targetName = npcs[selectedIndex - 1].name;
								currentBuff = (byte) npcs[selectedIndex - 1].hp;
								npcs[selectedIndex - 1].healValue = 0;
							}
						}
						if (targetName != null) {
							autoAttack = true;
							resetFlags();
							sendMessage("locked", getSelectedName(), null,
									null, null, true);
						} else
							setMapKey("错误目标");
						key = temp;
					}
					// Keys 0..8 pick a slot directly, without cycling.
					if (key >= 0 && key < 9) {
						selectedIndex = pathSlots[key];
						alwaysMove = false;
						if (selectedIndex > 99) {
							targetName = monsters2[selectedIndex - 100].name;
							monsters2[selectedIndex - 100].slot = 0;
							currentBuff = (byte) monsters2[selectedIndex - 100].hp;
							maxMp = (byte) monsters2[selectedIndex - 100].maxHp;
							infoValue = 8;
						} else {
							if (npcs[selectedIndex - 1].hp <= 0) {
								openPlayerMenu(selectedIndex - 1);
								autoAttack = false;
								actionType = 0;
								infoValue = 0;
								resetFlags();
								return;
							} else {
								targetName = npcs[selectedIndex - 1].name;
								currentBuff = (byte) npcs[selectedIndex - 1].hp;
								npcs[selectedIndex - 1].healValue = 0;
							}
						}
						if (targetName != null) {
							autoAttack = true;
							resetFlags();
							sendMessage("locked", getSelectedName(), null,
									null, null, true);
						} else
							setMapKey("错误目标");
					}
				} else if (autoCastEnabled) {
					if (key == 1)
						castSkill(page * 9 + 0, false);
					else if (key == 2)
						castSkill(page * 9 + 1, false);
					else if (key == 3)
						castSkill(page * 9 + 2, false);
					else if (key == 4)
						castSkill(page * 9 + 3, false);
					else if (key == 5)
						castSkill(page * 9 + 4, false);
					else if (key == 6)
						castSkill(page * 9 + 5, false);
					else if (key == 7)
						castSkill(page * 9 + 6, false);
					else if (key == 8)
						castSkill(page * 9 + 7, false);
					else if (key == 9)
						castSkill(page * 9 + 8, false);
					else if (defaultSkillEnabled) {
						castSkill(20, true);
					}
				}
			}
			// report the position about once every 30 seconds
			if (positionSync
					&& (GameCanvas.clockMillis - lastSyncTime) % 30000L > 29000L) {
				lastSyncTime = GameCanvas.clockMillis;
				sendMessage("locsx", "0", String.valueOf(cameraX),
						String.valueOf(cameraY), null, false);
			}
			break;
		}
		case 2: {
			if (roomLoadState == 3) {
				loadStage(1);
				roomLoadState = 0;
				idleSince = GameCanvas.clockMillis;
				break;
			}
			try {
				// The 200 ms sleep slows polling while the room loads. After 30 s without load
				// state 3, a rejoin is attempted.
				Thread.sleep(200L);
			}
			catch (InterruptedException ex) {
			}
			if (GameCanvas.clockMillis - idleSince > 30000)
				rejoinAfterDelay();
			break;
		}
		case 3: {
			updateWorld(false);
			battleStarted = false;
			panel.handleInput();
			int key = GameCanvas.mapKeyCode();
			if (GameMenuPanel.actionPending) {
				resetBattle(true);
			} else if (GameMenuPanel.dirty) {
				onMenuSelect(panel.getSelection(1));
			} else if (key >= 0 && key <= 11) {
				onMenuSelect(panel.getSelection(1));
			}
			break;
		}

		case 4: {
			updateWorld(false);
			panel.handleInput();
			if (GameMenuPanel.dirty) {
				String sel = panel.getNextDetail();
				if (sel != null && !sel.equals("-1")) {
					if (sel.equals("deposit")) {
						pendingAction = 5;
						state = 8;
					} else if (sel.equals("withdraw")) {
						pendingAction = 13;
						state = 8;
					} else {
						enterGameMode();
						sendMessage("talk",
								String.valueOf(npcs2[currentNpc].id),
								panel.getNextDetail(), null, null, true);
					}
				} else
					resetBattle(true);
			} else if (GameMenuPanel.actionPending)
				resetBattle(true);
			break;
		}

		case 5: {
			updateWorld(false);
			panel.handleInput();
			if (GameMenuPanel.dirty) {
				handleCommand(panel.getLabelText(1));
				// handleCommand may already have changed the state. The reset only happens if the
				// state is still 5 and nothing is active.
				if (!active && state == 5)
					resetBattle(true);

			} else if (GameMenuPanel.actionPending)
				resetBattle(true);
			break;
		}

		case 6: {
			updateWorld(false);
			panel.handleInput();
			if (GameMenuPanel.actionPending)
				resetBattle(true);
			else if (GameMenuPanel.dirty) {
				int sel = panel.getSelection(2);
				if (sel == 0) {
					if (getRespawnValue() >= 0) {
						enterGameMode();
						sendMessage("dead", null, null, null, null, false);
					}
				} else if (sel == 1)
					resetBattle(true);
				else if (sel == 2) {
					enterGameMode();
					sendMessage("relive", "1", null, null, null, false);
				} else {
					enterGameMode();
					sendMessage("relive", "2", null, null, null, false);
				}
			}
			break;
		}

		case 7: {
			updateWorld(false);

			switch (subState) {
			case 1: {
				if (pageIndex > 0) {
					int count = pageTexts.length;
					if (pageIndex > count)
						pageIndex = (byte) count;
					String[] lines;
					// pageIndex counts down, so pages are shown from the front. With 3 pages,
					// indices 0, 1, 2 follow in turn. The clamp at 431 keeps count - pageIndex at
					// 0 or more.
					if ((pageTexts[count - pageIndex] != null)
							&& (pageTexts[count - pageIndex].indexOf('*') == -1)) {
						int width = GameCanvas.screenWidth - 180 - 40
								- counter * 2;
						lines = UiHelper.wrapText(pageTexts[count - pageIndex],
								width);
					} else
						lines = UiHelper.splitStrings(
								pageTexts[count - pageIndex], '*');
					subState = 2;
					// The title uses menuTexts counted from the end, matching the page order.
					// Without enough titles the box has none.
					if (menuTexts == null
							|| menuTexts.length < pageIndex)
						panel.initLayout(2, null, null);
					else {
						panel.initLayout(2, new String[] { menuTexts[menuTexts.length
								- pageIndex] }, null);
					}
					panel.setCommands(lines);
				} else if (expectingMenu) {
					if (menuTexts == null)
						panel.initLayout(2, new String[] { "菜单" }, null);
					else
						panel.initLayout(2,
								new String[] { menuTexts[menuTexts.length - 1] }, null);
					GameMenuPanel.isActive = true;
					subState = 3;
					panel.setLabels(menuActions, menuArgs);
				} else
					resetBattle(false);
				break;
			}

			case 2: {
				panel.handleInput();
				if (GameMenuPanel.dirty || GameCanvas.isKey(-7)) {
					choiceBits = panel.getSelection(0);
					if (pageIndex > 0)
						pageIndex--;

					if (pageIndex == 0) {
						hasPages = false;
						pageTexts = null;
						if (expectingMenu)
							subState = 1;
						else
							resetBattle(false);
					} else {
						subState = 1;
					}
				}
				break;
			}
			case 3: {
				panel.handleInput();
				if (GameMenuPanel.dirty) {
					choiceBits = panel.getSelection(2);
					expectingMenu = false;
					if (panel.getDetail().equals("no_show")) {
						resetBattle(true);
					} else if (panel.getDetail().startsWith("page_")) {
						enterGameMode();
						sendMessage(panel.getDetail(), null, null, null, null,
								true);
					} else if (panel.getDetail().startsWith("nc_")) {
						enterGameMode();
						sendMessage("talk", "0", menuArgs[choiceBits], null,
								null, true);
					} else if (panel.getDetail().startsWith("pay_sz")) {
						lastMessage = panel.getDetail();
						PacketSender
								.send(
										(byte) 5,
										new String[] {
												"你选择的充值金额为"
														+ panel
																.getLabelText(2)
																.substring(1)
														+ "，请输入充值卡序号:",
												"充值卡密码:" });
						resetBattle(true);
						return;
					} else if (panel.getDetail().startsWith("paysend")) {
						enterGameMode();
						sendMessage("sendcard", "0", panel.getDetail(), null,
								null, true);
						return;
					} else {
						if (panel.getDetail().equals("none")) {
							pending = false;
							resetBattle(true);
							break;
						}
						if (menuTexts != null)
							lastMessage = menuTexts[0];
						String sel = currentNpc == -1 ? "0" : String
								.valueOf(npcs2[currentNpc].id);
						String target = menuArgs[choiceBits];
						resetBattle(true);
						if (!pending) {
							state = 126;
							enterGameMode();
							sendMessage("talk", sel, target, null, null, true);
						} else {
							// the chosen entry holds the destination as "x_y"
							if (Actor.defaultSpeed != 0) {
								String coords[] = UiHelper.splitStrings(target, '_');
								// The start and target y are both shifted by baseY. The target
								// also gets 20 more, so the path is computed in a different
								// vertical frame from player.posY.
								path = PathFinder.findPath(player.posX,
										player.posY + baseY,
										Integer.parseInt(coords[0]), Integer
												.parseInt(coords[1])
												+ baseY + 20);
								if (path != null) {
									state = 1;
									pathIndex = 0;
									visible = true;
									// Position is snapped down to the tile grid before following
									// the path. With tileWidth 16, posX 37 becomes 32.
									player.posX = player.posX / tileWidth
											* tileWidth;
									player.posY = player.posY / tileHeight
											* tileHeight;
									computeViewBounds();
									// Each path entry packs x into bits 0-14 and y into bits
									// 15-29, so both stay in 0..32767. For example, 100 | (200 <<
									// 15) gives x 100 and y 200.
									moveToward(path[pathIndex] & 0x7fff,
											path[pathIndex] >> 15
													& 0x7fff);
								} else
									setMapKey("无法到达");
							} else
								setMapKey("速度为0不能使用自动寻路");
							pending = false;
						}
					}
				} else if (GameMenuPanel.actionPending) {
					pending = false;
					expectingMenu = false;
					resetBattle(false);
				}
				break;
			}
			default:
				resetBattle(true);
				break;
			}
			break;
		}
		case 8: {
			updateWorld(false);
			// The dialog is created once when this state is entered and reused on every tick. It
			// is nulled at 764 or 767, so the next entry builds a fresh one.
			if (activeDialog == null) {
				if (pendingAction == 0) {
					activeDialog = new TextEntryScreen("总价", 2);
					activeDialog.textBox.text = "1";
				} else if (pendingAction == 6)
					activeDialog = new TextEntryScreen("物品单价/数量", 3);
				else if (pendingAction == 14)
					activeDialog = new TextEntryScreen("元宝单价/数量", 3);
				else if (pendingAction == 9) {
					activeDialog = new TextEntryScreen("佩戴定价", 2);
					activeDialog.textBox.text = "1";
				} else if (pendingAction == 11) {
					activeDialog = new TextEntryScreen("输入拆解数量", 2);
					activeDialog.textBox.text = "1";
				} else if (pendingAction == 13) {
					activeDialog = new TextEntryScreen("数量", 5);
					activeDialog.textBox.text = "1";
				} else {
					activeDialog = new TextEntryScreen(
							"数量",
							pendingAction != 1 && pendingAction != 5 ? 2 : 4);
					activeDialog.textBox.text = "1";
				}
			}
			activeDialog.tick();
			if (activeDialog.submitted) {
				activeDialog.submitted = false;
				int num = Integer.parseInt(activeDialog.textBox.text);
				// A zero amount is refused for these actions. The dialog is left open because the
				// method returns before activeDialog is cleared.
				if (num == 0
						&& (pendingAction <= 3 || pendingAction == 5
								|| pendingAction == 7 || pendingAction == 13 || pendingAction == 8)) {
					if (showErrors)
						setMapKey("不能为0");
					return;
				}
				switch (pendingAction) {
				case 0: {
					sendMessage("value", panel.getDetail(),
							activeDialog.textBox.text, null, null, false);
					menuCode = 16;
					openMenu();
					break;
				}

				case 1: {
					if (battleStarted) {
						sendMessage("givemoney", npcs[targetActorIndex].id,
								npcs[targetActorIndex].name,
								activeDialog.textBox.text, null, false);
						resetBattle(true);
						break;
					}
					if (menuCode != 30 && subState != 15)
						sendMessage("givemoney", lastMessage, "0",
								activeDialog.textBox.text, null, false);
					else
						sendMessage("givemoney", "0", lastMessage,
								activeDialog.textBox.text, null, false);
					state = 11;
					break;
				}

				case 2: {
					if (battleStarted)
						sendMessage("give", panel.getDetail(),
								npcs[targetActorIndex].id,
								npcs[targetActorIndex].name,
								activeDialog.textBox.text, false);
					else if (menuCode != 30 && subState != 15)
						sendMessage("give", panel.getDetail(),
								lastMessage, "0", activeDialog.textBox.text,
								false);
					else
						sendMessage("give", panel.getDetail(), "0",
								lastMessage, activeDialog.textBox.text,
								false);
					state = 12;
					break;
				}

				case 3: {
					enterGameMode();
					sendMessage("talk", String.valueOf(npcs2[currentNpc].id),
							"buy", panel.getLabel(0), activeDialog.textBox.text,
							false);
					state = 11;
					break;
				}

				case 5:
				case 13: {
					sendMessage("talk", String.valueOf(npcs2[currentNpc].id),
							panel.getNextDetail(), activeDialog.textBox.text,
							null, false);
					state = 4;
					break;
				}

				case 6: {
					// The requested count in the second box must not exceed the value from
					// getPackedValue for the selected item.
					if (Integer.parseInt(activeDialog.secondBox.text) <= getPackedValue(
							panel.getDetail(), 0)) {
						state = 11;
						enterGameMode();
						sendMessage("sell", panel.getDetail(), "3",
								String.valueOf(npcs2[currentNpc].id),
								(activeDialog.textBox.text + " " + activeDialog.secondBox.text),
								true);
						break;
					}
					setMapKey("没有这么多");
					break;
				}

				case 7:
					state = 11;
					enterGameMode();
					sendMessage("sell", panel.getDetail(), "0",
							String.valueOf(npcs2[currentNpc].id),
							activeDialog.textBox.text, true);
					break;

				case 8: {
					enterGameMode();
					sendMessage("shop", String.valueOf(menuCode), "buy",
							panel.getDetail(), activeDialog.textBox.text, false);
					state = 11;
					break;
				}

				case 9: {
					sendMessage("lookValue", "0", activeDialog.textBox.text,
							null, null, false);
					state = 3;
					subState = 16;
					break;
				}

				case 11: {
					int owned = getPackedValue(panel.getDetail(),
							panel.getSelection(0));
					// Both a non-positive count and one above what is owned are rejected with a
					// message. Either way the state returns to 11.
					if (num > 0 && owned >= num) {
						enterGameMode();
						sendMessage("decompose", panel.getDetail(),
								activeDialog.textBox.text, null, null, true);
						state = 11;
					} else {
						setMapKey("非法数量,不能拆解");
						state = 11;
					}
					break;
				}

				case 12: {
					enterGameMode();
					sendMessage("shop", String.valueOf(menuCode), "buy",
							panel.getLabel(0), activeDialog.textBox.text, false);
					state = 11;
					break;
				}

				case 14: {
					// The ingot count must be 1..100 and no more than ingotCount. A failed check
					// still clears the dialog at 764 while staying in state 8, so the input box is
					// rebuilt on the next tick.
					if (Integer.parseInt(activeDialog.secondBox.text) > 100) {
						setMapKey("每次最多只能寄卖100个元宝");
						break;
					}
					if (Integer.parseInt(activeDialog.secondBox.text) <= 0) {
						setMapKey("每次寄卖元宝不能少于1个");
						break;
					}
					if (ingotCount >= Integer
							.parseInt(activeDialog.secondBox.text)) {
						state = 11;
						enterGameMode();
						sendMessage("sellYB", "0", activeDialog.textBox.text,
								activeDialog.secondBox.text, null, true);
						break;
					}
					setMapKey("没有这么多元宝");
					break;
				}

				default:
					break;
				}

				activeDialog = null;
			} else if (activeDialog.cancelled) {
				activeDialog.cancelled = false;
				activeDialog = null;
				// Cancelling returns to the screen the action came from. Actions 3 and 11 go back
				// to state 11, actions 2 and 4 to state 12, and actions 5 and 13 to state 4.
				if (pendingAction == 3 || pendingAction == 11)
					state = 11;
				else if (pendingAction == 4 || pendingAction == 2)
					state = 12;
				else if (pendingAction == 5 || pendingAction == 13)
					state = 4;
				else
					resetBattle(false);
			}
			break;
		}

		case 9: {
			panel.handleInput();
			if (GameMenuPanel.actionPending || GameMenuPanel.dirty)
				resetBattle(true);
			break;
		}

		case 10:
		case 20: {
			// The state is read before openMenu runs.
			boolean isMountItem = state == 20;
			openMenu();
			if (isMountItem)
				unpackSelectionState();
			if (subState == 1 && GameMenuPanel.actionPending)
				resetBattle(true);
			break;
		}
		case 11: {
			updateWorld(false);
			panel.handleInput();
			if (subState == 15) {
				byte select = (byte) panel.getSelection(0);
				if (GameCanvas.isKey(48)) {
					lastMessage = null;

					if (select == 1) {
						lastMessage = panel.getDetail();
						if (lastMessage.equals("-1")) {
							SettingsMusic.musicMode = 0;
							lastMessage = null;
						} else {
							SettingsMusic.musicMode = 1;
						}
					}
					PacketSender.send((byte) 3, null);
				} else if (panel.state != 1
						&& panel.getSelection(0) != CommandHandler.selectedServer) {
					menuIndex = 0;
					CommandHandler.selectedServer = select;
					showMessageList(true);
				}
			} else if ((menuCode == 16) && (panel.state == 2)) {
				handleKey(false);
			} else if ((menuCode == 8) && (panel.state == 2)) {
				handleKey(true);
			}
			if (GameMenuPanel.actionPending) {
				if ((subState == 14) || (menuCode == 8)) {
					registerSkills(true);
				}
				resetBattle(true);
				break;
			}
			if (GameMenuPanel.dirty) {
				if (panel.state == 1) {
					handleCommand(panel.getLabelText(1));
					if ((panel.menuType == 8) || (panel.menuType == 5)
							|| (panel.menuType == 13) || (panel.menuType == 15)
							|| (panel.menuType == 24)) {
						panel.state = 2;
					}
				} else if (menuCode > 1 && panel.state == 2) {
					if ((panel.menuType == 18)
							&& (panel.getDetail().equals("-1"))) {
						switch (panel.getSelection(0)) {
						case 1: {
							enterGameMode();
							sendMessage("who", "0", "1", null, null, true);
							break;
						}
						case 2: {
							enterGameMode();
							sendMessage("personalenemylist", "0", "5",
									null, null, true);
							break;
						}
						case 3: {
							enterGameMode();
							sendMessage("labourunionlist", "0", "5", null, null, true);
							break;
						}
						case 4: {
							enterGameMode();
							sendMessage("who", "0", "2", null, null, true);
							break;
						}
						case 5: {
							enterGameMode();
							sendMessage("prenticelist", "0", null,
									null, null, true);
							break;
						}
						default:
							break;
						}
						break;
					}
					handleCommand(panel.getDetail());
				}
			}
			break;
		}

		case 12: {
			updateWorld(false);
			panel.handleInput();
			if (GameMenuPanel.dirty) {
				state = 8;
			} else if (GameMenuPanel.actionPending) {
				state = 10;
				// Clearing the flag here keeps state 10 from resetting on the same press.
				GameMenuPanel.actionPending = false;
			}
			break;
		}

		case 14: {
			updateWorld(false);
			if (subState == 61) {
				panel.handleInput();
				if (GameMenuPanel.dirty) {
					byte choice = (byte) panel.getSelection(1);
					if (choice == 3) {
						controlsVisible = true;
					} else if (choice == 4) {
						controlsVisible = false;
					} else {
						if (choice == 5) {
							subState = 68;
							return;
						}
						frameStyle = choice;
					}
					resetBattle(true);
				} else if (GameMenuPanel.actionPending) {
					resetBattle(true);
				}
			} else if (subState == 63) {
				if (GameCanvas.isKey(4)) {
					// sliderValue stays within 1..7.
					if (sliderValue > 1)
						sliderValue--;
				} else if (GameCanvas.isKey(2) && sliderValue < 7) {
					sliderValue++;
				}
			} else if (subState == 64) {
				if (GameCanvas.isKey(4)) {
					// choiceBits is reused here as the AI mode choice, kept within 0..2.
					if (choiceBits > 0)
						choiceBits--;
				} else if (GameCanvas.isKey(2)) {
					if (choiceBits < 2)
						choiceBits++;
				} else if (GameCanvas.isKey(-6) || GameCanvas.isKey(53)
						|| GameCanvas.isKey(8)) {
					enterGameMode();
					aiMode = (byte) choiceBits;
					sendMessage("ai", String.valueOf(aiMode), null, null, null, true);
					return;
				}
			} else if (subState == 65) {
				sendMessage("switchTeam", "0", null, null, null, true);
				resetBattle(true);
			} else if (subState == 68) {
				if (GameCanvas.isKey(4)) {
					// screenOffset steps by 32 and stays within 0..64. The view bounds are
					// recomputed after each change.
					if (screenOffset < 64) {
						screenOffset += 32;
						computeViewBounds();
					}
				} else if (GameCanvas.isKey(2) && screenOffset > 0) {
					screenOffset -= 32;
					computeViewBounds();
				}
			} else if (subState == 67) {
				resetBattle(true);
			} else {
				SettingsPanel.apply();
				resetBattle(true);
			}
			if (GameCanvas.isKey(-6) || GameCanvas.isKey(-7))
				resetBattle(true);
			break;
		}

		case 16:
		case 27:
		case 28: {
			updateWorld(false);
			panel.handleInput();
			if (GameMenuPanel.actionPending) {
				if (state == 28)
					registerSkills(true);
				resetBattle(true);
			}
			break;
		}

		case 17: {
			updateWorld(false);
			if (GameCanvas.isKey(-6) || GameCanvas.isKey(8)) {
				state = 11;
				enterGameMode();
				sendMessage("expel", panel.getDetail(), null,
						null, null, true);
			} else if (GameCanvas.isKey(-7))
				state = 11;
			break;
		}

		case 18: {
			// the low four bits of choiceBits hold the key expected for the current message
			int chosen = choiceBits & 15;
			switch (subState) {
			case -21:
			case -2: {
				int key = GameCanvas.mapKeyCode();
				if (chosen == 0) {
					subState = 0;
					return;
				} else if (chosen == 12) {
					// Key 12 is only acted on in the key-waiting mode (-2). It then switches to
					// the timed mode (-21).
					if (subState == -2 && (key == -6 || key == 8)) {
						showTradeMenu(false);
						state = 18;
						subState = -21;
						choiceBits >>= 4;
					}
				} else if (chosen == 13) {
					showTradeMenu(true);
					addQueue.removeAllElements();
				} else if (chosen == 10 && key == 0) {
					menuIndex = 0;
					showMessageList(false);
					choiceBits >>= 4;
				} else if (key == chosen) {
					subState = 1;
					state = 3;
					onMenuSelect(chosen);
					// onMenuSelect may move to another state. If it lands anywhere other than 3,
					// 11 or 1, the trade menu is shown.
					if (state != 3 && state != 11 && state != 1)
						showTradeMenu(false);
				} else if (key == -7) {
					addQueue.removeAllElements();
					resetBattle(true);
				}
				break;
			}

			case -11: {
				// Waits 2 s from idleSince before running the next queued key.
				if (GameCanvas.clockMillis - 2000 > idleSince) {
					choiceBits >>= 4;
					if (chosen != 0) {
						subState = 1;
						state = 3;
						onMenuSelect(chosen);
						if (state != 3 && state != 11
								&& state != 1)
							showTradeMenu(false);
						else if (chosen == 10)
							idleSince = GameCanvas.clockMillis;
					} else
						subState = 0;
				}
				break;
			}

			case -1: {
				// Waits 3 s from idleSince. A queued key then switches to the 2 s mode (-11), and
				// 10 shows the message list instead.
				if (GameCanvas.clockMillis - 3000 > idleSince) {
					choiceBits >>= 4;
					if (chosen == 10) {
						showMessageList(false);
					} else if (chosen != 0) {
						idleSince = GameCanvas.clockMillis;
						showTradeMenu(false);
						subState = -11;
						state = 18;
					} else
						subState = 0;
				}
				break;
			}

			default: {
				if (addQueue.size() > 0) {
					String data[] = (String[]) addQueue.firstElement();
					addQueue.removeElementAt(0);

					choiceBits = 0;
					int len = data.length;
					for (int j = 2; j < len; j++) {
						// Each field from data[2] onward is packed into its own 4-bit slot, the
						// first in the lowest bits. For data = {text, "0", "3", "10"} this gives 3
						// | (10 << 4) = 163. Values above 15 would spill into the next slot.
						choiceBits |= Integer.parseInt(data[j]) << ((j - 2) << 2);
					}

					// An entry with no packed keys and a text shorter than 2 chars is dropped
					// without showing anything.
					if (choiceBits == 0 && data[0].length() < 2)
						return;
					// A second field of 0 gives a timed message (subState -1, advanced after 3 s).
					// Any other value gives one that waits for a key (subState -2).
					if (Integer.parseInt(data[1]) == 0)
						subState = -1;
					else
						subState = -2;

					GameMenuPanel.confirmed = true;
					panel.initLayout(2, null, null);
					panel.setCommands(UiHelper
							.wrapText(
									data[0],
									GameCanvas.screenWidth
											- 180
											- 40
											- counter
											* 2));

					idleSince = GameCanvas.clockMillis;
				} else if (GameCanvas.isKey(-7)) {
					resetBattle(true);
				}
				break;
			}
			}
			break;
		}

		case 19: {
			if (GameCanvas.isKey(-6)
					|| GameCanvas.isKey(8)
					|| GameCanvas
							.isInRect(
									GameCanvas.screenWidth
											- 180
											- counter * 2,
									GameCanvas.screenHeight - 60, 60, 60)
					|| GameCanvas.isInRect(0, GameCanvas.screenHeight - 60,
							60, 60)) {
				enterGameMode();
				state = 11;
				if (menuCode == 11)
					sendMessage("delprentice", panel.getDetail(), null, null,
							null, true);
				else if (menuCode == 60)
					sendMessage("delAllFrd", "0", null, null, null, true);
				else {
					packSelectionState();
					sendMessage("delitem", panel.getDetail(), null, null, null,
							true);
				}
				break;
			} else if (GameCanvas.isKey(-7)
					|| GameCanvas.isInRect(GameCanvas.screenWidth - 60,
							GameCanvas.screenHeight - 60, 60, 60)
					|| GameCanvas.isInRect(GameCanvas.screenWidth - 60,
							GameCanvas.screenHeight - 60, 60, 60)) {
				state = 11;
				break;
			} else
				break;
		}
		case 22: {
			if (GameCanvas.isKey(-6)
					|| GameCanvas.isKey(8)
					|| GameCanvas
							.isInRect(
									GameCanvas.screenWidth
											- 180
											- counter * 2,
									GameCanvas.screenHeight - 60, 60, 60)
					|| GameCanvas.isInRect(0, GameCanvas.screenHeight - 60,
							60, 60)) {
				state = 11;
				enterGameMode();
				sendMessage("decompose", panel.getDetail(), "1", null, null, true);
				break;
			} else if (GameCanvas.isKey(-7)
					|| GameCanvas.isInRect(GameCanvas.screenWidth - 60,
							GameCanvas.screenHeight - 60, 60, 60)
					|| GameCanvas.isInRect(GameCanvas.screenWidth - 60,
							GameCanvas.screenHeight - 60, 60, 60)) {
				state = 11;
				break;
			} else
				break;
		}
		case 23: {
			if (GameCanvas.isKey(-6)
					|| GameCanvas.isKey(8)
					|| GameCanvas.isInRect(0,
							GameCanvas.screenHeight - 60, 60, 60)) {
				if (musicOn) {
					if (GameCanvas.musicPlayer != null) {
						GameCanvas.musicPlayer.release();
						GameCanvas.musicPlayer = null;
					}
					GameCanvas.musicPlayer = new SoundPlayer(
							"/music/jinbi.mid", 1);
					GameCanvas.playMusic(musicOn,
							GameCanvas.musicPlayer);
				}
				panel.state = 2;
				packSelectionState();

				// The item's table entry must exist, or the Short cast fails. The 7-bit field at
				// bits 7-13 decides the flow. When it is 1, the item is sold immediately with
				// count "1". Otherwise a quantity is asked for.
				int x = (((Short) itemTables[0].get(panel.getDetail()))
						.shortValue() >> 7)
						& 127;
				if ((x & 255) == 1) {
					enterGameMode();
					sendMessage("sell", panel.getDetail(), "0",
							String.valueOf(npcs2[currentNpc].id), "1", true);
					state = 11;
				} else {
					pendingAction = 7;
					state = 8;
				}
				break;
			} else if (GameCanvas.isKey(-7)
					|| GameCanvas
							.isInRect(
									GameCanvas.screenWidth - 60
											- 180
											- counter * 2,
									GameCanvas.screenHeight - 60, 60, 60)) {
				state = 11;
				break;
			} else
				break;
		}

		case 30: {
			panel.handleInput();
			if (GameMenuPanel.dirty)
				PacketSender.send((byte) 2, null);
			else if (GameMenuPanel.actionPending)
				state = 1;
			break;
		}

		case 122: {
			if (GameCanvas.isKey(-6)) {
				state = 125;
				resetGame(1);
			} else if (GameCanvas.isKey(-7)) {
				state = 1;
				menuState = 1;
			}
			break;
		}

		case 126: {
			// This state falls back to play once nothing is active or after 10 s, so it cannot
			// hang.
			if (!active || GameCanvas.clockMillis - idleSince > 10000) {
				state = 1;
				menuState = 1;
			}
			break;
		}
		default:
			break;
		}

		if (flashing) {
			// A flash lasts 31 ticks.
			animTimer++;
			if (animTimer > 30) {
				animTimer = 0;
				flashing = false;
			}
		}
		if (state != 2 && !active) {
			animTick++;
			// animTick wraps within 0..127.
			animTick &= 127;
			if (blinking) {
				if (animTick > 9) {
					blinking = false;
					baseOffsetY = 0;
				} else {
					// While blinking, the vertical offset flips sign every tick until animTick
					// passes 9. animTick is not reset here, so a blink started late in the cycle
					// stops right away.
					baseOffsetY = -baseOffsetY;
				}
			}
		} else
			animTick++;

	}

}
