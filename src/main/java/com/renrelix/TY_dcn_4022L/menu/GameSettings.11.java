package com.renrelix.TY_dcn_4022L.menu;
import java.util.Enumeration;
import java.util.Hashtable;

public class GameLogic {
   static byte subState;
   static short mapSeed;
   static short scrollX;
   static byte mapFlags;
   static MapBlock[] tileTypes;
   static boolean hasEffects;
   static short[] blockedTiles;
   static Actor player;
   protected static int menuSelection;
   static GameMenuPanel panel;
   static byte npcCount;
   static int frameIndex;
   private static boolean roomSwitching;
   static Creature[] monsters2;
   static BalloonSprite[] npcs2;
   static String[] menuTexts;
   static Actor[] npcs;
   static boolean enabled = true;
   public static boolean visible;
   private static byte selectedIndex;
   private static boolean battleStarted;
   private static int menuIndex;
   static short cameraX;
   static short cameraY;
   static boolean dirty;
   static boolean busy2;
   static int baseY;
   static String roomConfig;
   static byte actionType = 0;
   static byte[] learnedFlags;
   static short[] skillIds;
   static short[] skillFlags;
   static String[] skillDescs;
   static short[] skillCost;
   static int[] skillCooldowns;
   static short[] skillCastTimes;
   static short[] skillRange;
   static short[] skillBonusDamage;
   private static int[] skillLastUse;
   static byte menuCode;
   private static short dialRightWidth;
   private static short dialLeftWidth;
   private static boolean showErrors;
   static String[] dialogLines;
   static int roleType;
   static byte displayMode;
   static Hashtable[] itemTables;
   static Hashtable[] itemLists;
   static String[] memberValues;
   static boolean dialogPending;
   static boolean dataLoaded;
   static boolean autoAttack;
   static String targetName;
   static int lastAttackTime;
   static int pendingAction;
   static int idleSince;
   static String currentRoomName;
   static byte roomLoadState;
   static int[] tileData;
   static int animTick;
   static byte minOnlinePlayers;
   static byte state;
   private static String[] menuLines;
   private static String[] pendingExtras;
   static boolean characterLoaded;
   static int tick;
   static boolean inputLocked;
   protected static String[] messageLines;
   static boolean needsRedraw;
   private static byte loadAttempts = 0;
   static int counter = 0;
   static int spacing = 0;
   static boolean initialized = false;
   static int selectedSlot = -1;
   private static StringBuffer logBuffer = new StringBuffer();
   static short playerLevel = 1;
   private static int barLength = 10;
   private static int lastRecordedDelta = 10;
   private static byte[] pathSlots = new byte[9];
   private static int battleTimer;

   public static boolean isSkillUnlocked(int index) {
      // Bit 1 marks the skill as unlocked.
      return (skillFlags[index] & 2) != 0;
   }

   public static int getSkillId(int index) {
      // The id sits in bits 9 and up; for example flags 0x0A02 give 5. A negative short keeps its
      // sign through the shift.
      int bonus = skillFlags[index] >> 9;
      return (bonus != 0 || skillFlags[index] >= 40) ? bonus : 0;
   }

   public static void clearSkills() {
      for (int i = skillIds.length - 1; i >= 0; i--) {
         skillIds[i] = 0;
         learnedFlags[i] = 0;
         skillFlags[i] = 0;
         skillDescs[i] = null;
         skillCost[i] = 0;
         skillCooldowns[i] = 0;
         skillRange[i] = 0;
         skillBonusDamage[i] = 0;
         skillLastUse[i] = 0;
      }
   }

   public static int getSkillType(int index) {
      // Bits 2 to 8 hold a 7-bit type, from 0 to 127.
      return (skillFlags[index] >> 2) & 127;
   }

   public static void clearShortcuts() {
      if (itemTables != null) {
         // itemLists must be at least as long as itemTables.
         for (int i = itemTables.length - 1; i >= 0; i--) {
            itemTables[i].clear();
            itemLists[i].clear();
         }
      }
   }

   public static void openGiftMenu() {
      panel.initLayout(5, new String[]{"\u8d60\u9001\u7269\u54c1"}, (String[])null);
      showItemList(0, true);
      pendingAction = 2;
      state = 12;
   }

   protected static void setNameIndex(int index) {
      if (memberValues != null) {
         // The scan runs from the end, so with duplicate names the highest position wins; mode is
         // that position plus one, or 0 when the name is absent.
         for (int j = memberValues.length - 1; j >= 0; j--) {
            if (memberValues[j].equals(npcs[index].nameLabel)) {
               npcs[index].mode = j + 1;
               return;
            }
         }
      }

      npcs[index].mode = 0;
   }

   public static void updatePan() {
      // Both widths scale to 0 to 50 and need baseHp and stepCount to be non-zero; for example
      // baseHp 200 and hp 150 give (50 * 50) / 200 = 12.
      dialRightWidth = (short)((Actor.baseHp - player.hp) * 50 / Actor.baseHp);
      dialLeftWidth = (short)((Actor.stepCount - player.maxHp) * 50 / Actor.stepCount);
   }

   private static void loadTileImages(int index) {
      int j = tileTypes[index].col;
      if (tileTypes[index].row != 0 && j != 0) {
         j = 0;

         for (int key = 0; j < tileTypes[index].col; j++) {
            int tile = tileTypes[index].value + j;
            String kt = String.valueOf(tile);
            if (UiHelper.imageCache.containsKey(kt)) {
               tileTypes[index].tiles[key] = UiHelper.loadCachedImage((String)null, kt, 1);
            } else if (isBlockedTile(tileTypes[index].value)) {
               tileTypes[index].tiles[key] = UiHelper.loadImage("/map/" + tile + ".png");
            } else {
               tileTypes[index].tiles[key] = UiHelper.loadCachedImage((String)null, kt, 2);
            }

            if (tileTypes[index].tiles[key] != null) {
               key++;
            }
         }

         // Loaded tiles are packed to the front of the array, so col is cut to the number that
         // loaded; if none loaded, the tile type is emptied entirely.
         if (key < j) {
            if (key == 0) {
               tileTypes[index].row = 0;
               tileTypes[index].col = 0;
               tileTypes[index].tiles = null;
            } else {
               tileTypes[index].col = (byte)key;
            }
         }
      }
   }

   protected static void showCharacterInfo() {
      String bName;
      // Role types 0/3, 1/4 and 2/5 share a label; any other value gets the fallback.
      if (roleType == 0 || roleType == 3) {
         bName = "\u6218\u58eb";
      } else if (roleType == 1 || roleType == 4) {
         bName = "\u4fa0\u5ba2";
      } else if (roleType == 2 || roleType == 5) {
         bName = "\u8c0b\u58eb";
      } else {
         bName = "\u65e0\u804c\u4e1a";
      }

      panel.initLayout(14, (String[])null, (String[])null);
      if (dialogLines != null) {
         dialogLines[0] = null;
         dialogLines[1] = null;
         dialogLines[2] = null;
         dialogLines[3] = null;
         dialogLines[4] = null;
         dialogLines[0] = "\u6211\u7684\u540d\u5b57\uff1a" + player.imageName;
         dialogLines[1] = "\u6211\u7684\u7b49\u7ea7\uff1a" + playerLevel;
         dialogLines[2] = "\u6211\u7684\u804c\u4e1a\uff1a" + bName;
         dialogLines[3] = "\u5f53\u524d\u7ecf\u9a8c:" + barLength;
         dialogLines[4] = "\u5347\u7ea7\u8fd8\u9700:" + lastRecordedDelta;
      }

      // The last line is wrapped when it is wider than the panel
      if (UiHelper.font.stringWidth(dialogLines[dialogLines.length - 1]) > GameCanvas.screenWidth - 180 - 40 - counter * 2) {
         String[] wrapText = UiHelper.wrapText(dialogLines[dialogLines.length - 1], GameCanvas.screenWidth - 180 - 40 - counter * 2);
         String[] temp = new String[dialogLines.length - 1 + wrapText.length];

         for (int j = 0; j < wrapText.length + dialogLines.length - 1; j++) {
            if (j < dialogLines.length - 1) {
               temp[j] = dialogLines[j];
            } else {
               temp[j] = wrapText[j - dialogLines.length + 1];
            }
         }

         panel.setCommands(temp);
      } else {
         panel.setCommands(dialogLines);
      }

      subState = 0;
   }

   private static boolean isBlockedTile(int tileId) {
      if (blockedTiles != null) {
         for (int j = blockedTiles.length - 1; j >= 0; j--) {
            if (tileId == blockedTiles[j]) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   public static void resetRoomState() {
      // The key action is dropped only in screen states 2 and 7.
      if (GameCanvas.screenState == 2 || GameCanvas.screenState == 7) {
         GameCanvas.keyAction = -1;
      }

      dialogPending = false;
      dataLoaded = false;
      menuLines = null;
      pendingExtras = null;
      GameMenuPanel.isActive = true;
   }

   private static boolean tryChangeRoom(int roomId) {
      boolean bLoaded = false;
      if (enabled && !player.chasing) {
         int loginAreaCount = countOnlinePlayers();
         if (loginAreaCount < 0) {
            return false;
         } else {
            roomSwitching = false;
            player.moveDirection = 0;
            player.actionState = 1;
            animTick = 0;
            state = 2;
            if (characterLoaded) {
               // Room table: rooms separated by '&', name and areas by '#', area fields by '*' in groups of six
               String[] rooms = UiHelper.splitStrings(roomConfig, '&');
               logBuffer.setLength(0);

               for (int j = 0; j < rooms.length; j++) {
                  String[] room = UiHelper.splitStrings(rooms[j], '#');
                  if (currentRoomName.equals(room[0])) {
                     String[] areas = UiHelper.splitStrings(room[1], '*');

                     for (int p = 0; p < areas.length; p += 6) {
                        if (roomId == Integer.parseInt(areas[p])) {
                           if (playerLevel >= Integer.parseInt(areas[p + 2])) {
                              if (frameIndex >= Integer.parseInt(areas[p + 5])) {
                                 cameraX = Short.parseShort(areas[p + 3]);
                                 cameraY = Short.parseShort(areas[p + 4]);
                                 dirty = true;
                                 roomSwitching = true;
                                 PollConnection.clearPending();
                                 PollConnection.clearQueue(true);
                                 CommandHandler.cacheTable.clear();
                                 hasEffects = false;
                                 // Entities are cleared only when the target room name differs
                                 // from the current one.
                                 if (currentRoomName != null && !areas[p + 1].equals(currentRoomName)) {
                                    clearEntities(false);
                                 }

                                 currentRoomName = areas[p + 1];
                                 mapFlags = 0;
                                 scrollX = 0;
                                 mapSeed = 0;
                                 logBuffer.append(UiHelper.readTextResource("/map/" + areas[p + 1], ".txt", false));
                                 // An empty map text leaves blockedTiles as it was for the
                                 // previous room.
                                 if (logBuffer.length() > 0) {
                                    blockedTiles = UiHelper.splitShorts(logBuffer.toString(), '|');
                                    logBuffer.setLength(0);
                                 }

                                 GameCanvas.loginMode = 5;
                                 PollConnection.clearQueue(true);
                                 sendMessage("cl_changeroom", "0", String.valueOf(roomId), (String)null, (String)null, true);
                                 idleSince = GameCanvas.clockMillis;
                                 roomLoadState = 3;
                                 return true;
                              }

                              // Refusals still return true, so the caller treats the request as
                              // handled; false comes only from the disabled or chasing check or a
                              // negative player count.
                              startTextDialog("\u60a8PK\u503c\u4f4e\u4e8e" + Integer.parseInt(areas[p + 5]) + "\u4e0d\u80fd\u5207\u6362\uff0c\u53ef\u4e16\u754c\u4f20\u9001\u81f3\u5b97\u5e99\u6d17PK\u503c");
                              state = 1;
                              return true;
                           }

                           startTextDialog("\u60a8\u56e0\u4e3a\u7b49\u7ea7\u4e0d\u591f" + Integer.parseInt(areas[p + 2]) + "\u7ea7\u4e0d\u80fd\u5207\u6362");
                           state = 1;
                           return true;
                        }
                     }
                  }
               }

               // With no matching area record, the generic change request is sent with the player
               // count and roomLoadState stays 0 instead of 3.
               PollConnection.clearQueue(true);
               roomLoadState = 0;
               GameCanvas.loginMode = 5;
               sendMessage("changeroom", String.valueOf(loginAreaCount), String.valueOf(roomId), (String)null, (String)null, true);
               idleSince = GameCanvas.clockMillis;
               bLoaded = true;
            } else {
               // The counter is a byte that is never reset here, so loading is forced on the third
               // waiting call only; after that the character is treated as loaded.
               if (++loadAttempts == 3) {
                  characterLoaded = true;
               }

               startTextDialog("\u6b63\u5728\u52a0\u8f7d\u89d2\u8272\u4fe1\u606f\u8bf7\u7a0d\u7b49");
               state = 1;
               bLoaded = true;
            }

            return bLoaded;
         }
      } else {
         if (showErrors) {
            setMapKey("\u4e0d\u53ef\u64cd\u4f5c");
         }

         return false;
      }
   }

   // Packs selection (bits 0-6), count (7-13), scroll (17-23) and panel state (25-26) into one int
   public static void packSelectionState() {
      int j = panel.getSelection(2);
      menuIndex = j;
      j = panel.getCount(2);
      menuIndex = menuIndex | j << 7;
      j = panel.getScroll(2);
      menuIndex = menuIndex | j << 17;
      j = panel.state;
      menuIndex = menuIndex | j << 25;
   }

   private static void openPlayerMenu(int index) {
      if (index >= 0 && index < npcs.length) {
         battleStarted = true;
         // battleTimer holds the index of the chosen npc.
         battleTimer = index;
         menuCode = -1;
         state = 5;
         subState = 2;
         menuTexts = new String[]{npcs[index].imageName};
         // A downed target gets four actions, a non-member (mode 0) nine, and a member twelve.
         if (npcs[index].hp <= 0) {
            panel.initLayout(0, menuTexts, new String[]{"\u63f4\u6551", "\u63a0\u593a", "\u97ad\u5c38", "\u9001\u76d1\u72f1"});
         } else if (npcs[index].mode == 0) {
            panel.initLayout(4, menuTexts, new String[]{"\u5bf9\u8bdd", "\u7ed3\u4ea4", "\u6863\u6848", "\u4f69\u6234", "\u8d60\u94b1", "\u8d60\u7269", "\u7ec4\u961f", "\u4e70\u8d27", "\u62db\u52df"});
         } else {
            panel.initLayout(4, menuTexts, new String[]{"\u5bf9\u8bdd", "\u7ed3\u4ea4", "\u8ddf\u968f", "\u5355\u98de", "\u7985\u8ba9", "\u79bb\u961f", "\u8e22\u51fa", "\u8d60\u94b1", "\u8d60\u7269", "\u4f69\u6234", "\u6863\u6848", "\u4e70\u8d27"});
         }
      }
   }

   private static String formatLevelText(int value) {
      // Bits 8 to 12 give a value from 0 to 31; for example 0x0A00 gives "10".
      return String.valueOf(value >> 8 & 31);
   }

   // Restores the panel selection saved by packSelectionState
   public static void unpackSelectionState() {
      int item = menuIndex & 127;
      int count = menuIndex >> 7 & 127;
      int scroll = menuIndex >> 17 & 127;
      int state = menuIndex >> 25 & 3;
      // Panel state 1 is never restored, nor for menu types 2 and 15.
      if (state != 1 && panel.menuType != 2 && panel.menuType != 15) {
         panel.state = state;
      }

      if (count != 0 && item > 0) {
         int totalItems = panel.getCount(2);
         // If the list length still matches, the saved cursor is restored exactly; otherwise it is
         // moved back one item and one scroll step, then clamped to 0 if it falls outside the
         // list.
         if (count == totalItems) {
            panel.cursor[2] = item;
            panel.updateCursor(scroll, 0);
         } else {
            panel.cursor[2] = item - 1;
            panel.updateCursor(scroll - 1, 0);
         }

         if (panel.cursor[2] >= totalItems || panel.cursor[2] < 0) {
            panel.cursor[2] = 0;
            panel.updateCursor(0, 0);
         }
      }
   }

   public static void sendShortcutList() {
      Enumeration enumKey = null;
      Enumeration enumVal = null;
      int j = 0;
      String[] names = null;
      short[] ids = null;
      if (!itemTables[0].isEmpty()) {
         // Both enumerations walk the same unmodified Hashtable, so the nth key pairs with the nth
         // value. An empty table passes null arrays to the panel.
         enumKey = itemTables[0].keys();
         enumVal = itemTables[0].elements();
         j = itemTables[0].size();
         names = new String[j];
         ids = new short[j];

         for (int i = 0; i < j; i++) {
            names[i] = (String)enumKey.nextElement();
            ids[i] = ((Short)enumVal.nextElement()).shortValue();
         }
      }

      panel.setLabels((String[])null, names);
      panel.setValues(ids);
   }

   public static String getSelectedName() {
      // Encoding of selectedIndex: below 1 means no target, 1 to 99 picks npcs[index - 1], and 100
      // and up picks monsters2[index - 100]. As a byte it reaches only monsters2[27].
      return selectedIndex < 1 ? "0" : (selectedIndex > 99 ? String.valueOf(monsters2[selectedIndex - 100].label) : npcs[selectedIndex - 1].nameLabel);
   }

   public static int getSelectedStatA() {
      return selectedIndex < 1 ? player.posX : (selectedIndex > 99 ? monsters2[selectedIndex - 100].posX : npcs[selectedIndex - 1].posX);
   }

   public static int getSelectedStatB() {
      return selectedIndex < 1 ? player.posX : (selectedIndex > 99 ? monsters2[selectedIndex - 100].posY : npcs[selectedIndex - 1].posY);
   }

   protected static void clearSelection() {
      PollConnection.sendString(GameMenuPanel.flags[13]);
      sendMessage("locked", "0", (String)null, (String)null, (String)null, false);
      autoAttack = false;
      actionType = 0;
      // Only indices 1 to 8 have a path slot to clear.
      if (selectedIndex > 0 && selectedIndex < pathSlots.length) {
         pathSlots[selectedIndex] = 0;
      }

      targetName = null;
      selectedIndex = -1;
   }

   public static void showSkillInfo() {
      try {
         int j = panel.getSelection(2);
         int k = skillFlags.length;
         int p = -1;

         int id;
         // If several skills share the selected id, the last one wins.
         for (id = 0; id < k; id++) {
            if (j == getSkillId(id)) {
               p = id;
            }
         }

         if (p != -1 && skillDescs[p] != null) {
            StringBuffer desc = new StringBuffer(skillDescs[p]);
            if (learnedFlags[p] > 0) {
               desc.append("@2\u7ea7\u522b:").append(learnedFlags[p]);
            } else {
               desc.append("@2\u672a\u5b66\u4e60");
            }

            if (skillBonusDamage[p] > 0) {
               // Stored values are one less than the shown figure.
               desc.append("@1\u9644\u52a0\u4f24\u5bb3:").append(skillBonusDamage[p] + 1);
            }

            if (skillRange[p] > 0) {
               desc.append("@7\u8303\u56f4:").append(skillRange[p] + 1);
            }

            if (skillCost[p] > 0) {
               desc.append("@5\u6d88\u8017MP:").append(skillCost[p] + 1);
            }

            if (skillCooldowns[p] > 0) {
               // Milliseconds are shown in seconds with one decimal; for example 2500 prints as
               // 2.5s.
               desc.append("@3\u4f7f\u7528\u95f4\u9694\u65f6\u95f4:").append(skillCooldowns[p] / 1000).append('.').append(skillCooldowns[p] % 1000 / 100).append('s');
            }

            if (skillCastTimes[p] > 0) {
               desc.append("@8\u91ca\u653e\u65f6\u95f4:").append(skillCastTimes[p] / 1000).append('.').append(skillCastTimes[p] % 1000 / 100).append('s');
            }

            panel.setCommands(UiHelper.wrapText(desc.toString(), GameCanvas.screenWidth - 180 - counter * 2 - 30));
         }

      } catch (Exception ignored) {
      }
   }

   private static void rejoinAfterDelay() {
      lastAttackTime = 0;
      PollConnection.closeAll();
      state = 2;

      try {
         // This blocks the calling thread for 15 seconds before the state is rebuilt.
         Thread.sleep(15000L);
      } catch (InterruptedException ignored) {
      }

      GameCanvas.loginMode = 5;
      idleSince = GameCanvas.clockMillis;
      clearShortcuts();
      clearEntities(true);
      tileData = null;
      clearMenuData(true);
      GameCanvas.toJ2meKeyCode(11);
      Runtime.getRuntime().gc();
   }

   private static int countOnlinePlayers() {
      int onlineCount = 0;

      for (int j = 0; j < npcCount; j++) {
         if (npcs2[j] != null && npcs2[j].hits != 0) {
            onlineCount++;
         }
      }

      // Because onlineCount is never negative, this fails only when it is 0 and minOnlinePlayers
      // is positive; -1 then makes tryChangeRoom give up.
      if (onlineCount < minOnlinePlayers && (minOnlinePlayers <= 0 || onlineCount <= 0)) {
         if (showErrors) {
            setMapKey("\u8bf7\u7a0d\u5019");
         }

         onlineCount = -1;
      }

      return onlineCount;
   }
}
