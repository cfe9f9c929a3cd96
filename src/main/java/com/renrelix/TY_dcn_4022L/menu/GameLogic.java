package com.renrelix.TY_dcn_4022L.menu;

import app.ui.BitmapImage;
import app.ui.Graphics;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Shared game state: loaded images, the menu panel, world data and the helpers
 * that work on them.
 * All HUD and menu state is static, so every caller shares one copy.
 * 游戏主状态：地图视口与绘制、场景实体、物品列表和消息列表菜单。
 */
public class GameLogic {
   public static boolean visible;
   static boolean musicOn;
   static int counter = 0;
   static Vector messageQueue = new Vector();
   static Vector addQueue = new Vector(8);
   static byte leftBarValue = 50;
   static byte maxMp = 50;
   private static Hashtable idToLabel = new Hashtable(19);
   static byte state;
   static byte subState;
   static Actor player;
   private static Command commandBuilder;
   static int bankCoins;
   static int pkValue;
   static byte localMonsterCount;
   static byte npcCount;
   static boolean[] playerInView;
   static Chaser[] monsters;
   static short[] effectX;
   static short[] effectY;
   static Creature[] serverMonsters;
   static BalloonSprite[] roomNpcs;
   static String[] destNames;
   // other player slot + 1, or monster slot + 100
   private static byte selectedIndex;
   static byte monsterCount;
   static byte playerSlotCount;
   static byte entityCount;
   static int viewLeft;
   static int viewTop;
   static short[] exitRooms;
   static MapBlock[] tileTypes;
   static int mode;
   static short[] skillIds;
   /**
    * Each row is {type, index, action, value}, as filled by setEntry and read by saveKeys. Row 1
    * indexes skillIds.
    * Each row is one shortcut slot, and page p uses rows p*9 to p*9+8. Column 0 is the item id,
    * where 0 means empty and 98 and 99 get fixed images. Column 1 indexes skillCooldowns. Column
    * 2 is the kind. Column 3 is the start time in clockMillis.
    */
   static int[][] slotTable;
   static GameMenuPanel panel;
   static byte minOnlinePlayers;
   static boolean list20Requested;
   static boolean active;
   static boolean pickingTarget;
   static boolean autoAttack;
   static boolean dataLoaded;
   static Actor[] otherPlayers;
   private static String[] pendingExtras;
   static String targetName;
   private static BitmapImage hudIconSheet;

   public static void drawIcon(Graphics g, int x, int y, int type) {
      int clipX = g.getClipLeft();
      int clipY = g.getClipTop();
      int clipW = g.getClipWidth();
      int clipH = g.getClipHeight();
      if(type == 0) {
         // Each case clips to one cell and shifts the sheet so that cell lands at (x, y). For type
         // 4 the 14x19 cell at sheet offset (45, 79) is drawn with its corner at (x, y).
         g.setClip(x, y, 60, 60);
         g.drawImage(hudIconSheet, x, y, 0);
      } else if(type == 4) {
         g.setClip(x, y, 14, 19);
         g.drawImage(hudIconSheet, x - 45, y - 79, 0);
      } else if(type == 5) {
         g.setClip(x, y, 14, 19);
         g.drawImage(hudIconSheet, x - 45, y - 98, 0);
      } else if(type == 6) {
         g.setClip(x, y, 14, 19);
         g.drawImage(hudIconSheet, x - 110, y, 0);
      } else if(type == 7) {
         g.setClip(x, y, 14, 19);
         g.drawImage(hudIconSheet, x - 109, y - 19, 0);
      } else if(type == 8) {
         g.setClip(x, y, 14, 19);
         g.drawImage(hudIconSheet, x - 109, y - 38, 0);
      } else if(type == 9) {
         g.setClip(x, y, 14, 19);
         g.drawImage(hudIconSheet, x - 109, y - 57, 0);
      } else if(type == 10) {
         g.setClip(x, y, 14, 19);
         g.drawImage(hudIconSheet, x - 109, y - 76, 0);
      } else if(type == 11) {
         g.setClip(x, y, 14, 19);
         g.drawImage(hudIconSheet, x - 109, y - 95, 0);
      } else if(type == 12) {
         g.setClip(x, y, 14, 19);
         g.drawImage(hudIconSheet, x, y - 151, 0);
      } else if(type == 13) {
         g.setClip(x, y, 14, 19);
         g.drawImage(hudIconSheet, x - 45, y - 60, 0);
      } else if(type == 14) {
         g.setClip(x, y, 14, 14);
         g.drawImage(hudIconSheet, x - 14, y - 154, 0);
      } else if(type == 15) {
         g.setClip(x, y, 28, 17);
         g.drawImage(hudIconSheet, x - 23, y - 130, 0);
      } else if(type == 16) {
         g.setClip(x, y, 14, 15);
         g.drawImage(hudIconSheet, x - 28, y - 153, 0);
      } else if(type == 17) {
         g.setClip(x, y, 48, 25);
         g.drawImage(hudIconSheet, x - 60, y, 0);
      } else if(type == 21) {
         g.setClip(x, y, 48, 24);
         g.drawImage(hudIconSheet, x - 60, y - 25, 0);
      } else if(type == 29) {
         g.setClip(x, y, 22, 22);
         g.drawImage(hudIconSheet, x, y - 129, 0);
      } else if(type == 30) {
         g.setClip(x, y, 44, 23);
         g.drawImage(hudIconSheet, x, y - 83, 0);
      } else if(type == 31) {
         g.setClip(x, y, 44, 23);
         g.drawImage(hudIconSheet, x, y - 106, 0);
      } else if(type == 32) {
         g.setClip(x, y, 43, 23);
         g.drawImage(hudIconSheet, x, y - 60, 0);
      } else if(type == 37) {
         g.setClip(x, y, 47, 24);
         g.drawImage(hudIconSheet, x - 60, y - 98, 0);
      } else if(type == 38) {
         g.setClip(x, y, 48, 24);
         g.drawImage(hudIconSheet, x - 60, y - 49, 0);
      } else if(type == 39) {
         g.setClip(x, y, 45, 25);
         g.drawImage(hudIconSheet, x - 60, y - 73, 0);
      } else if(type == 40) {
         g.setClip(x, y, 36, 14);
         g.drawImage(hudIconSheet, x - 51, y - 122, 0);
      } else if(type == 41) {
         g.setClip(x, y, 47, 14);
         g.drawImage(hudIconSheet, x - 51, y - 136, 0);
      } else if(type == 42) {
         g.setClip(x, y, 25, 13);
         g.drawImage(hudIconSheet, x - 99, y - 136, 0);
      } else if(type == 43) {
         g.setClip(x, y, 38, 13);
         g.drawImage(hudIconSheet, x - 87, y - 122, 0);
      }

      g.setClip(clipX, clipY, clipW, clipH);
   }

   /**
    * Type 0 draws the image as it is. Every other type draws the whole image through drawFrame
    * with frame type 4.
    */
   private static final void drawIconAt(Graphics g, int x, int y, int type, BitmapImage img) {
      if(type == 0) {
         g.drawImage(img, x, y, 0);
      } else {
         drawFrame(g, img, x, y, 4);
      }

   }

   /**
    * A null image is skipped. Frame types 4 and 8 give the same transform, and a value outside
    * 0..8 draws nothing.
    */
   public static final void drawFrame(Graphics g, BitmapImage img, int x, int y, int frameType) {
      if(img != null) {
         switch(frameType) {
         case 0:
            g.drawImage(img, x, y, 0);
            break;
         case 1:
            g.drawImageRegion(img, 0, 0, img.getWidth(), img.getHeight(), 5, x, y, 0);
            break;
         case 2:
            g.drawImageRegion(img, 0, 0, img.getWidth(), img.getHeight(), 3, x, y, 0);
            break;
         case 3:
            g.drawImageRegion(img, 0, 0, img.getWidth(), img.getHeight(), 6, x, y, 0);
            break;
         case 4:
         case 8:
            g.drawImageRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, x, y, 0);
            break;
         case 5:
            g.drawImageRegion(img, 0, 0, img.getWidth(), img.getHeight(), 7, x, y, 0);
            break;
         case 6:
            g.drawImageRegion(img, 0, 0, img.getWidth(), img.getHeight(), 1, x, y, 0);
            break;
         case 7:
            g.drawImageRegion(img, 0, 0, img.getWidth(), img.getHeight(), 4, x, y, 0);
         }
      }

   }

   public static void loadSaveData(String data) {
      pendingExtras = null;
      // The wrap width is eight character widths, so a charWidth of 12 wraps at 96 pixels.
      pendingExtras = UiHelper.wrapText(data, UiHelper.slot << 3);
      dataLoaded = true;
      GameMenuPanel.isActive = false;
   }

   /**
    * A null skillName does nothing, so the panel keeps whatever it showed before.
    */
   protected static void showBuffInfo(String skillName, String bagBtnName, String trueName, String upLv, String susRatio) {
      if(skillName != null) {
         panel.initLayout(17, new String[]{"背包", "任务", "行囊", "摊位"}, new String[]{bagBtnName, trueName});
         panel.setDescriptions(new String[]{"强化-" + skillName, "强化到" + trueName + "级", "消耗一个强化石", "基础属性增加" + upLv + "%", "成功率：" + susRatio + "%"});
         panel.state = 2;
      }

   }

   /**
    * The highest non-null parameter decides how many parts are sent. Every parameter below it is
    * appended even when null, and a call with all four null sends an empty last part.
    */
   public static void sendMessage(String cmd, String p0, String p1, String p2, String p3, boolean Wait) {
      commandBuilder.resetBuilder();
      commandBuilder.appendPart(cmd);
      commandBuilder.appendPart(player.id);
      String payload;
      if(p3 != null) {
         commandBuilder.appendPart(p0);
         commandBuilder.appendPart(p1);
         commandBuilder.appendPart(p2);
         payload = commandBuilder.buildCommand(p3);
      } else if(p2 != null) {
         commandBuilder.appendPart(p0);
         commandBuilder.appendPart(p1);
         payload = commandBuilder.buildCommand(p2);
      } else if(p1 != null) {
         commandBuilder.appendPart(p0);
         payload = commandBuilder.buildCommand(p1);
      } else if(p0 != null) {
         payload = commandBuilder.buildCommand(p0);
      } else {
         payload = commandBuilder.buildCommand("");
      }

      if(GameCanvas.loginClient != null) {
         if(active) {
            // prefix the command with a comm_wait header carrying a rolling sequence number (1..64)
            commandBuilder.resetBuilder();
            commandBuilder.appendPart("comm_wait");
            commandBuilder.appendPart(player.id);
            commandBuilder.appendPart("0");
            ++CommandHandler.sequence;
            CommandHandler.sequence = (byte)((CommandHandler.sequence & 63) + 1);
            // The comm_wait header goes in front of the command, and the sequence number sent is
            // the value stored after the update.
            payload = commandBuilder.buildCommand(String.valueOf(CommandHandler.sequence)) + payload;
            GameCanvas.loginClient.enqueue(payload, true);
         } else {
            GameCanvas.loginClient.enqueue(payload, false);
         }

         // The builder is cleared again only when a connection exists. The next call clears it at
         // its start either way.
         commandBuilder.resetBuilder();
         if(Wait) {
            // Wait blocks the calling thread for 500 ms after the send. An interrupt only cuts the
            // pause short.
            try {
               Thread.sleep(500L);
            } catch (InterruptedException e) {
            }
         }
      }

   }

   /**
    * Nothing is cleared when no entity matches, so the previous selection and target name stay as
    * they were.
    */
   protected static void selectTarget(String id, boolean isPlayer) {
      UiHelper.setMode(0);
      if(isPlayer) {
         for(int i = 0; i < playerSlotCount; ++i) {
            if(otherPlayers[i] != null && id.equals(otherPlayers[i].id)) {
               selectedIndex = (byte)(i + 1);
               targetName = otherPlayers[i].displayName;
               autoAttack = true;
               // Selecting a target dismounts the player. The riding message waits, so this call
               // blocks for 500 ms.
               if(player.riding) {
                  player.riding = false;
                  sendMessage("riding", "1", null, null, null, true);
               }

               if(musicOn) {
                  // The old track is stopped before a new one starts, so only one copy of it
                  // plays.
                  if(GameCanvas.battleMusic != null) {
                     GameCanvas.battleMusic.stop();
                     GameCanvas.battleMusic = null;
                  }

                  GameCanvas.battleMusic = new SoundPlayer("/music/pk1.mid", 1);
                  GameCanvas.applySound(musicOn, GameCanvas.battleMusic);
               }
               return;
            }
         }
         return;
      }

      // Monster ids must be numeric, because a non-numeric id makes parseInt throw.
      int monsterId = Integer.parseInt(id);
      for(int i = 0; i < monsterCount; ++i) {
         if(serverMonsters[i] != null && monsterId == serverMonsters[i].id) {
            selectedIndex = (byte)(i + 100);
            targetName = serverMonsters[i].displayName == null ? "无名" : serverMonsters[i].displayName;
            autoAttack = true;
            if(player.riding) {
               player.riding = false;
               sendMessage("riding", "1", null, null, null, true);
            }

            if(musicOn) {
               if(GameCanvas.monsterFightMusic != null) {
                  GameCanvas.monsterFightMusic.stop();
                  GameCanvas.monsterFightMusic = null;
               }

               GameCanvas.monsterFightMusic = new SoundPlayer("/music/boss1.mid", 1);
               GameCanvas.applySound(musicOn, GameCanvas.monsterFightMusic);
            }
            break;
         }
      }
   }

   /**
    * When all is false, otherPlayers marked chasing survive. Every other list is emptied either way.
    */
   public static void clearEntities(boolean all) {
      addQueue.removeAllElements();
      messageQueue.removeAllElements();
      int i;
      if(tileTypes != null) {
         for(i = 0; i < tileTypes.length; ++i) {
            tileTypes[i].tiles = null;
         }
      }

      // This walks every otherPlayers index and clears playerInView even for kept otherPlayers, so playerInView must be
      // at least as long as otherPlayers.
      for(i = otherPlayers.length - 1; i >= 0; --i) {
         if(otherPlayers[i] != null && (all || !otherPlayers[i].chasing)) {
            if(otherPlayers[i].animation != null) {
               otherPlayers[i].animation.release();
               otherPlayers[i].animation = null;
               // ridingAnimation is released only when animation is set, so it must be non-null
               // whenever animation is.
               otherPlayers[i].ridingAnimation.release();
               otherPlayers[i].ridingAnimation = null;
            }

            otherPlayers[i].partner = null;
            otherPlayers[i] = null;
         }

         playerInView[i] = false;
      }

      destNames = null;
      effectY = null;
      effectX = null;
      exitRooms = null;
      CommandHandler.cacheTable.clear();
      UiHelper.imageCache.clear();

      // monsters is bounded by localMonsterCount, and the count is zeroed together with the array.
      for(i = 0; i < localMonsterCount; ++i) {
         if(monsters[i] != null && monsters[i].animation != null) {
            monsters[i].animation.release();
            monsters[i].animation = null;
         }

         monsters[i] = null;
      }

      monsters = null;
      localMonsterCount = 0;

      for(i = 0; i < npcCount; ++i) {
         if(roomNpcs[i] != null && roomNpcs[i].animation != null) {
            roomNpcs[i].animation.release();
            roomNpcs[i].animation = null;
         }

         roomNpcs[i] = null;
      }

      minOnlinePlayers = 0;
      roomNpcs = null;
      npcCount = 0;

      for(i = 0; i < monsterCount; ++i) {
         if(serverMonsters[i] != null && serverMonsters[i].animation != null) {
            serverMonsters[i].animation.release();
            serverMonsters[i].animation = null;
         }

         serverMonsters[i] = null;
      }

      serverMonsters = null;
      monsterCount = 0;
      // After a clear, entityCount counts only the playerSlotCount entries.
      entityCount = playerSlotCount;
   }

   /**
    * A table shorter than three entries leaves the slots untouched. Every slotTable row needs four
    * columns.
    */
   public static void loadSlotTable(int[] table) {
      if(table != null && table.length >= 3) {
         int i;
         for(i = 0; i < slotTable.length; ++i) {
            slotTable[i][0] = 0;
            slotTable[i][1] = 0;
            slotTable[i][2] = 0;
            slotTable[i][3] = 0;
         }

         // entries are triples: slot, kind (0 = skill, 2 = item), id
         for(i = 0; i < table.length; i += 3) {
            int slot = table[i];
            int skillIndex;
            if(table[i + 1] == 0) {
               // This searches from the end on the low byte of each skill id. An id that isn't
               // found leaves index -1, and the slot stays cleared.
               for(skillIndex = skillIds.length - 1; skillIndex >= 0 && (skillIds[skillIndex] & 255) != table[i + 2]; --skillIndex) {
                  ;
               }

               if(skillIndex != -1) {
                  slotTable[slot][0] = getSkillType(skillIndex);
                  slotTable[slot][1] = skillIndex;
                  slotTable[slot][2] = table[i + 1];
                  slotTable[slot][3] = 1;
               }
            } else if(table[i + 1] == 2) {
               // Column 0 holds the item id and column 1 its mapped index. An unlisted id keeps
               // index 0, the same index id 36 gets.
               slotTable[slot][0] = table[i + 2];
               if(table[i + 2] == 36) {
                  slotTable[slot][1] = 0;
               } else if(table[i + 2] == 37) {
                  slotTable[slot][1] = 1;
               } else if(table[i + 2] == 98) {
                  slotTable[slot][1] = 3;
               } else if(table[i + 2] == 99) {
                  slotTable[slot][1] = 4;
               } else if(table[i + 2] == 42) {
                  slotTable[slot][1] = 5;
               } else if(table[i + 2] == 48) {
                  slotTable[slot][1] = 6;
               } else if(table[i + 2] == 23) {
                  slotTable[slot][1] = 7;
               } else if(table[i + 2] == 52) {
                  slotTable[slot][1] = 8;
               } else if(table[i + 2] == 57) {
                  slotTable[slot][1] = 9;
               } else if(table[i + 2] == 35) {
                  slotTable[slot][1] = 10;
               } else if(table[i + 2] == 40) {
                  slotTable[slot][1] = 11;
               } else if(table[i + 2] == 43) {
                  slotTable[slot][1] = 12;
               }

               slotTable[slot][2] = 2;
               slotTable[slot][3] = 1;
            }
         }

         // Skills are registered only after the whole table has been rebuilt.
         registerSkills(false);
      }

   }

   /**
    * Entries of s replace player.damageTexts from index 0. Entries beyond s.length keep their old
    * values and are subtracted again.
    */
   public static void applyStats(int[] s, boolean revive) {
      for(int i = 0; i < s.length; ++i) {
         player.damageTexts[i] = (short)s[i];
      }

      // Whether the player was already dead is taken before any damage is applied.
      boolean wasDead = player.hp <= 0;

      int i;
      for(i = 0; i < player.damageTexts.length; ++i) {
         // Only positive entries lower hp. Zero or negative entries change nothing.
         if(player.damageTexts[i] > 0) {
            player.hp -= player.damageTexts[i];
         }
      }

      // Without revive, a living player is left on 1 hp. For example, hp 10 taking 15 becomes -5
      // and then 1.
      if(!wasDead && !revive && player.hp <= 0) {
         player.hp = 1;
      }

      updatePan();
      if(player.hp <= 0) {
         if(pickingTarget) {
            pickingTarget = false;
            resetFlags();
         }

         player.animation.setGroup(18);
         if(musicOn) {
            if(GameCanvas.deathSound != null) {
               GameCanvas.deathSound.stop();
               GameCanvas.deathSound = null;
            }

            GameCanvas.deathSound = new SoundPlayer("/music/siwang.mid", 1);
            GameCanvas.applySound(musicOn, GameCanvas.deathSound);
         }
      }

   }

   /**
    * In ci, [0] is the caster id and [1] is 1 for an npc. [2] is the action, [3] the effect id,
    * and [4] the area flag, read only when ci has exactly 5 entries.
    */
   protected static void applySkillData(int[] ci, String[] info) {
      int casterSlot = -1;
      boolean casterIsPlayer = false;
      boolean isAOE = false;
      boolean playerIsCaster = false;
      int[] infoValues = new int[]{0, 0, 0, 0, 0, 0, 0};
      int[] damageValues = new int[]{-1, -1, -1};
      if(ci != null) {
         // When the player is the caster, no caster animation is driven here.
         playerIsCaster = String.valueOf(ci[0]).equals(player.id);
         if(!playerIsCaster) {
            int casterId = ci[0];
            if(ci[1] == 1) {
               casterIsPlayer = true;
            } else {
               casterIsPlayer = false;
            }

            casterSlot = findSlotIndex(casterId, casterIsPlayer);
            if(ci.length == 5 && ci[4] == 1) {
               isAOE = true;
            } else {
               isAOE = false;
            }
         }
      }

      int targetSlot;
      boolean targetIsSelected;
      boolean targetIsSelf;
      boolean targetIsPlayer;
      if(info != null) {
         // In info, [0] is the target id and [1] the npc flag. [2] holds '_'-separated damage
         // values, then come hp, buff flags, buff value and mp. More than seven entries overflow
         // infoValues.
         for(int k = 0; k < info.length; ++k) {
            if(k == 2) {
               infoValues[k] = 0;
               damageValues = UiHelper.splitInts(info[k], '_');
            } else {
               infoValues[k] = Integer.parseInt(info[k]);
            }
         }

         int targetId = infoValues[0];
         if(infoValues[1] == 1) {
            targetIsPlayer = true;
         } else {
            targetIsPlayer = false;
         }

         targetSlot = findSlotIndex(targetId, targetIsPlayer);
         String targetName = String.valueOf(infoValues[0]);
         // targetIsSelected means the target is the current selection, which makes its hp and mp feed
         // the target bars.
         targetIsSelected = targetName.equals(getSelectedName());
         targetIsSelf = targetName.equals(player.id);
      } else {
         targetSlot = -1;
         targetIsSelf = false;
         targetIsSelected = false;
         targetIsPlayer = false;
      }

      int casterX = 0;
      int targetX = 0;
      if(isAOE) {
         if(casterSlot >= 0) {
            casterX = player.posX;
         }
      } else if(casterSlot >= 0) {
         if(casterIsPlayer) {
            casterX = otherPlayers[casterSlot].posX;
         } else {
            casterX = serverMonsters[casterSlot].posX;
         }
      }

      boolean inView;
      int targetY;
      if(isAOE) {
         int casterId = ci[0];
         if(ci[1] == 1) {
            casterIsPlayer = true;
         } else {
            casterIsPlayer = false;
         }

         targetSlot = findSlotIndex(casterId, casterIsPlayer);
         if(targetIsPlayer) {
            targetX = otherPlayers[targetSlot].posX;
            targetY = otherPlayers[targetSlot].posY;
         } else {
            targetX = serverMonsters[targetSlot].posX;
            targetY = serverMonsters[targetSlot].posY;
         }

         inView = isInMapBounds(targetX, targetY);
      } else if(targetIsSelf) {
         targetX = player.posX;
         targetY = player.posY;
         inView = true;
      } else if(targetSlot >= 0) {
         if(targetIsPlayer) {
            targetX = otherPlayers[targetSlot].posX;
            targetY = otherPlayers[targetSlot].posY;
         } else {
            targetX = serverMonsters[targetSlot].posX;
            targetY = serverMonsters[targetSlot].posY;
         }

         inView = isInMapBounds(targetX, targetY);
      } else {
         targetY = 0;
         inView = false;
      }

      boolean faceRight;
      // The facing test is reversed between area and single-target casts.
      if(isAOE) {
         if(casterX < targetX) {
            faceRight = true;
         } else {
            faceRight = false;
         }
      } else if(casterX > targetX) {
         faceRight = true;
      } else {
         faceRight = false;
      }

      if(!playerIsCaster && casterSlot >= 0) {
         boolean hasEffect = false;
         String effectKey = null;
         if(inView && ci.length > 3 && ci[3] != 0) {
            hasEffect = idToLabel.size() < 12 || idToLabel.containsKey(String.valueOf(ci[3]));
            effectKey = String.valueOf(ci[3]);
            // At most 12 distinct effect sprites are kept, and they are shared by every caster
            // using that effect.
            if(!idToLabel.containsKey(effectKey) && idToLabel.size() < 12) {
               idToLabel.put(effectKey, new MapLoader("sk" + effectKey, 0));
            }
         }

         if(casterIsPlayer) {
            if(faceRight) {
               otherPlayers[casterSlot].direction = 4;
               otherPlayers[casterSlot].animation.active = true;
               otherPlayers[casterSlot].animation.setGroup(ci[2]);
            } else {
               otherPlayers[casterSlot].direction = 2;
               otherPlayers[casterSlot].animation.active = false;
               // Left-facing casts use action + 9, except action 19, which is the same in both
               // directions.
               if(ci[2] == 19) {
                  otherPlayers[casterSlot].animation.setGroup(ci[2]);
               } else {
                  otherPlayers[casterSlot].animation.setGroup(ci[2] + 9);
               }
            }

            if(hasEffect) {
               otherPlayers[casterSlot].effect = (MapLoader)idToLabel.get(effectKey);
               otherPlayers[casterSlot].effect.setFrame(0);
               // The effect position is stored in screen coordinates from the view origin at cast
               // time.
               otherPlayers[casterSlot].targetX[0] = (short)(targetX - viewLeft);
               otherPlayers[casterSlot].targetY[0] = (short)(targetY - viewTop);
            }
         } else {
            serverMonsters[casterSlot].animation.setGroup(ci[2]);
            if(faceRight) {
               serverMonsters[casterSlot].animation.active = true;
               serverMonsters[casterSlot].direction = 4;
            } else {
               serverMonsters[casterSlot].animation.active = false;
               serverMonsters[casterSlot].direction = 2;
            }

            if(hasEffect) {
               serverMonsters[casterSlot].bodyAnim = (MapLoader)idToLabel.get(effectKey);
               serverMonsters[casterSlot].bodyAnim.setFrame(0);
               serverMonsters[casterSlot].effectX[0] = (short)(targetX - viewLeft);
               serverMonsters[casterSlot].effectY[0] = (short)(targetY - viewTop);
            }
         }
      }

      if(targetSlot >= 0 || targetIsSelf) {
         int len = info == null ? 0 : info.length;
         if(targetIsSelf) {
            // The player's own damage goes through applyStats without revive, so a hit can't kill
            // a living player here.
            applyStats(damageValues, false);
            player.flashTimer = 24;
            if(len > 4) {
               player.badgeValue = infoValues[4];
            }

            if(len > 5) {
               player.hitValue = (short)infoValues[5];
            }
         } else if(targetIsPlayer) {
            // Damage is applied only when the first value is non-zero. It clears buffValue and
            // starts a 24-tick hit timer.
            if(len > 2 && damageValues[0] != 0) {
               for(int k = 0; k < damageValues.length; ++k) {
                  otherPlayers[targetSlot].damageTexts[k] = (short)damageValues[k];
               }

               otherPlayers[targetSlot].hitValue = 0;
               otherPlayers[targetSlot].flashTimer = 24;
            }

            if(len > 3) {
               // The sent hp and mp are halved, so 99 shows as 49.
               otherPlayers[targetSlot].hp = infoValues[3] / 2;
               otherPlayers[targetSlot].maxHp = infoValues[6] / 2;
               // A positive sent hp never shows as 0. A value of 1 halves to 0 and is raised to 1.
               if(infoValues[3] > 0 && otherPlayers[targetSlot].hp <= 0) {
                  otherPlayers[targetSlot].hp = 1;
               }

               if(targetIsSelected) {
                  // The halved values must stay within 0..127 to fit the byte bars.
                  leftBarValue = (byte)otherPlayers[targetSlot].hp;
                  maxMp = (byte)otherPlayers[targetSlot].maxHp;
               }
            }

            if(len > 4) {
               // Npcs keep only the low seven bits of the flags. Monsters store the whole byte and
               // mask it when they read the buff type.
               otherPlayers[targetSlot].badgeValue = infoValues[4] & 127;
            }

            if(len > 5) {
               otherPlayers[targetSlot].hitValue = (short)infoValues[5];
            }
         } else {
            serverMonsters[targetSlot].dazed = true;
            if(len > 2 && damageValues[0] != 0) {
               for(int k = 0; k < damageValues.length; ++k) {
                  serverMonsters[targetSlot].damageTexts[k] = (short)damageValues[k];
               }

               serverMonsters[targetSlot].badgeId = 0;
               serverMonsters[targetSlot].flashTimer = 24;
               serverMonsters[targetSlot].attacking = true; // Creature.draw shows the numbers only while attacking
            }

            if(len > 3) {
               serverMonsters[targetSlot].hp = infoValues[3] / 2;
               serverMonsters[targetSlot].maxHp = infoValues[6] / 2;
               if(infoValues[3] > 0 && serverMonsters[targetSlot].hp <= 0) {
                  serverMonsters[targetSlot].hp = 1;
               }

               if(targetIsSelected) {
                  leftBarValue = (byte)serverMonsters[targetSlot].hp;
                  maxMp = (byte)serverMonsters[targetSlot].maxHp;
               }
            }

            if(len > 4) {
               serverMonsters[targetSlot].statusIcon = (byte)infoValues[4];
               int buffType = serverMonsters[targetSlot].statusIcon & 127;
               // Any non-zero buff type drops the previous effect, and types without a sprite
               // leave it null.
               if(buffType != 0) {
                  serverMonsters[targetSlot].overlayAnim = null;
                  if(buffType == 49) {
                     serverMonsters[targetSlot].overlayAnim = new MapLoader("sk31", 0);
                  } else if(buffType == 50) {
                     serverMonsters[targetSlot].overlayAnim = new MapLoader("sk15", 0);
                  } else if(buffType == 60) {
                     serverMonsters[targetSlot].overlayAnim = new MapLoader("sk27", 0);
                  } else if(buffType == 46) {
                     serverMonsters[targetSlot].overlayAnim = new MapLoader("sk28", 0);
                  } else if(buffType == 81) {
                     serverMonsters[targetSlot].overlayAnim = new MapLoader("sk29", 0);
                  } else if(buffType == 59) {
                     serverMonsters[targetSlot].overlayAnim = new MapLoader("sk30", 0);
                  }
               }
            }

            if(len > 5) {
               serverMonsters[targetSlot].badgeId = (short)infoValues[5];
            }
         }
      }

   }

   /**
    * A null list changes neither the state nor the panel.
    */
   public static void showAllyMenu(String[] name) {
      if(name != null) {
         state = 17;
         subState = 0;
         panel.initLayout(4, new String[]{"盟约"}, null);
         panel.setNumberedItems(name);
      }

   }

    static boolean redrawPending;
    static boolean inputLocked;
    static boolean dialogOpen;
    static short scrollX;
    static short scrollY;
    static String[] menuLabels;
    static String[] giftMenuLabels;
    static String[] helpTexts;
    static boolean paused;
    static int viewRight;
    static int viewBottom;
    static int mapOffsetX;
    static int mapOffsetY;
    static int targetX;
    static int targetY;
    static int frameCount;
    static byte gameState;
    static Hashtable[] itemTables;
    static Hashtable[] itemLists;
    static boolean chatOpen;
    static String[] chatLines;
    static String[] chatSenders;
    static byte[] chatChannels;
    static byte[] chatColors;
    static String[] noticeLines;
    static boolean noticeVisible;
    static boolean noticeScrolling;
    static short hitRating;
    static short cameraLimitY;
    static int expCurrent;
    static int expNeeded;
    static boolean autoPickup;
    static String playerName;
    static int goldCoins;
    static int copperCoins;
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
    static int[] tileData;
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
    static String lastMessage;
    static int killExp;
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
    static boolean[] objectVisible;
    static String[] taskNames;
    static String[] hintTexts;
    static String[] entryIds;
    static String[] achievementNames0;
    static String[] achievementIds0;
    static String[] achievementNames1;
    static String[] achievementIds1;
    static String[] achievementNames2;
    static String[] achievementIds2;
    static String[] achievementNames3;
    static String[] achievementIds3;
    private static String[] helpLines;
    private static String[] menuTexts2;
    private static int targetCursor;
    private static int pathStep;
    private static int pathTimer;
    private static int moveTimer;
    private static String[] dialogLines = new String[5];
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
    protected static int pointerY;
    static boolean soundOn;
    static boolean vibrateOn;
    static int tickCount;
    public static boolean running;
    static boolean waitingReply;
    static boolean connected;
    protected static String[] serverMessages;
    static boolean reconnecting;
    private static byte inputMode = 0;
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
    /**
     * The length of this array sets how many stats applyStats compares.
     * 32767 in each slot marks it as unset for syncStatsToUi.
     */
    static int[] bestCost = {32767, 32767, 32767, 32767};
    static short playerLevel = 1;
    static short dialHeight = 1;
    private static int barLength = 10;
    private static int lastRecordedDelta = 10;
    private static int barFill = 10;
    private static byte[] targetSlots = new byte[9];
    static byte actionType = 0;
    static boolean autoCastEnabled = true;
    static byte[] skillGrades;
    static short[] skillFlags;
    static String[] skillDescs;
    static short[] skillCost;
    static int[] skillCooldowns;
    static short[] skillCastTimes;
    static short[] skillRange;
    static short[] skillBonusDamage;
    static byte[] skillPoseIds;
    private static int[] skillLastUse;
    /**
     * 字节类型的当前游戏菜单编号
     */
    static byte menuCode;
    static Hashtable tooltipTexts;
    static Hashtable messageHistory;
    static short[] itemFlags;
    static Hashtable entryNotes;
    static Hashtable itemIndex;
    private static short dialLeftWidth;
    private static short dialRightWidth;
    static Hashtable profileCache;
    static Hashtable effectCache;
    private static boolean needRedraw;
    private static BitmapImage guangGaoImage;
    private static BitmapImage markerFrame1;
    private static BitmapImage markerFrame2;
    private static BitmapImage markerFrame3;
    private static BitmapImage markerFrame4;
    private static BitmapImage slashEffect;
    private static BitmapImage thrustEffect;
    private static BitmapImage pierceEffect;
    private static BitmapImage guardEffect;
    private static BitmapImage spinEffect;
    private static BitmapImage ultraEffect;
    private static BitmapImage selectIcon;
    private static BitmapImage labelIcon;
    private static BitmapImage gaugeImage;
    static BitmapImage arrowImage;
    static BitmapImage itemImageA;
    static BitmapImage itemPanelData;
    static BitmapImage itemImageB;
    private static BitmapImage itemImageC;
    static BitmapImage ornamentImage;
    private static BitmapImage tileSheet;
    static BitmapImage menuImage14;
    static BitmapImage menuImage15;
    static BitmapImage menuImage17;
    static BitmapImage npcIconThree;
    static BitmapImage npcIconOne;
    static BitmapImage npcIconTwo;
    static BitmapImage headIcon0;
    static BitmapImage headIcon1;
    static BitmapImage headIcon2;
    private static BitmapImage iconSheet;
    private static BitmapImage panelImage;
    static BitmapImage greyImage;
    private static BitmapImage adImage1;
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
    private static int chosenNpcIndex;
    /** 延迟绘制的物件瓦片（打包的类型、坐标与镜像位）。 */
    private static int[] drawQueue;
    // 当前锁定的NPC序号
    private static int currentNpc;
    static byte page;
    static boolean showExtras;
    static BitmapImage expImage;

    static {
        slotTable = new int[19][4];
        skillGrades = new byte[28];
        skillIds = new short[28];
        skillFlags = new short[28];
        skillDescs = new String[28];
        skillCost = new short[28];
        skillCooldowns = new int[29];
        skillCastTimes = new short[29];
        skillRange = new short[28];
        skillBonusDamage = new short[28];
        skillPoseIds = new byte[28];
        skillLastUse = new int[28];
        menuCode = -1;
        tooltipTexts = new Hashtable(32);
        messageHistory = new Hashtable(10);
        itemFlags = new short[10];
        entryNotes = new Hashtable(16);
        itemIndex = new Hashtable(16);
        dialLeftWidth = 10;
        dialRightWidth = 10;
        profileCache = new Hashtable(8);
        effectCache = new Hashtable(10);
        needRedraw = true;

        // Class initialization runs this block, so the first use of GameLogic loads every image
        // listed here.
        guangGaoImage = UiHelper.loadImage("/guanggao.png");

        markerFrame1 = UiHelper.loadImage("/d1.png");
        markerFrame2 = UiHelper.loadImage("/d2.png");
        markerFrame3 = UiHelper.loadImage("/d3.png");
        markerFrame4 = UiHelper.loadImage("/d4.png");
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
        itemPanelData = UiHelper.loadImage("/menu21.png");
        itemImageB = UiHelper.loadImage("/menu23.png");
        itemImageC = UiHelper.loadImage("/menu24.png");
        ornamentImage = UiHelper.loadImage("/menu22.png");
        tileSheet = UiHelper.loadImage("/menu30.png");

        menuImage14 = UiHelper.loadImage("/menu14.png");
        menuImage15 = UiHelper.loadImage("/menu15.png");
        menuImage17 = UiHelper.loadImage("/menu17.png");
        npcIconThree = UiHelper.loadImage("/menu16.png");
        npcIconOne = UiHelper.loadImage("/menu28.png");
        npcIconTwo = UiHelper.loadImage("/menu29.png");

        headIcon0 = UiHelper.loadImage("/nu1.png");
        headIcon1 = UiHelper.loadImage("/nu2.png");
        headIcon2 = UiHelper.loadImage("/nu3.png");
        iconSheet = UiHelper.loadImage("/shijian.png");
        timerIcon = UiHelper.loadImage("/lengque.png"); // drawn over a shortcut slot while it cools down

        panelImage = UiHelper.loadImage("/ui.png");
        greyImage = UiHelper.loadImage("/huise.png");
        adImage1 = UiHelper.loadImage("/ad1.png");
        backImage = UiHelper.loadImage("/ad2.png");
        buttonImage = UiHelper.loadImage("/ad3.png");
        hudIconSheet = UiHelper.loadImage("/ad.png");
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
        chosenNpcIndex = -1;
        drawQueue = new int[30];
        subState = 0;
        player = new Actor(-126);
        localMonsterCount = 0;
        npcCount = 0;
        monsterCount = 0;
        playerSlotCount = 10;
        entityCount = 10;

        currentNpc = -1;
        page = 0;
        showExtras = true;
        scrollSpeed = 6; // 消息滚动速度 until one is chosen: the game settings show any value but 2 and 4 as 6

        expImage = UiHelper.loadImage("/exp.png");
        commandBuilder = new Command();
    }

    /**
     * All state is static, and no instance is ever created.
     */
    private GameLogic() {
    }

    private static int randomAboveMin() {
        // For example, with hitRating 2000 this passes 10000 to nextRandom and adds 2000 to the
        // result.
        return hitRating + UiHelper.nextRandom(12000 - hitRating);
    }

    private static void resetFlags() {
        // With autoAttack on, the current selection survives the reset.
        if (!autoAttack) {
            selectedIndex = -1;
        }

        // The start index is taken from targetSlots.length, so all 9 slots are zeroed whatever their
        // size.
        byte i = (byte) (targetSlots.length - 1);

        for (int j = 0; j < monsterCount; j++) {
            if (serverMonsters[j] != null) {
                serverMonsters[j].slotNumber = 0;
            }
        }

        for (int k = 0; k < playerSlotCount; k++) {
            if (otherPlayers[k] != null) {
                otherPlayers[k].slotNumber = 0;
            }
        }

        targetCursor = 0;

        for (; i >= 0; i--) {
            targetSlots[i] = 0;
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
                panel.setCommands((String[]) effectCache.get(panel.getDetail()));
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

                panel.setCommands((String[]) effectCache.get(panel.getDetail()));
            }
        } else if (menuCode == 51) {
            panel.cursor[0] = 0;

            if (achievementNames0 == null) {
                achievementNames0 = new String[]{"-1"};
                panel.setLabels(null, null);
                GameLogic.enterGameMode();
                sendMessage("achievements", "0", null, null, null, true);
                panel.setCommands(new String[]{"\u65e0\u6210\u5c31"});
            } else if (achievementNames0[0].equals("-1")) {
                panel.setCommands(new String[]{"\u65e0\u6210\u5c31"});
            } else {
                panel.setNumberedItems(new String[]{"\u67e5\u770b"});
                panel.setLabels(achievementNames0, achievementIds0);

                panel.setCommands((String[]) effectCache.get(panel.getDetail()));
            }
        } else if (menuCode == 52) {
            // For codes 51 to 54, the cursor tab matches the argument sent with the achievements
            // request, from 0 to 3.
            panel.cursor[0] = 1;

            if (achievementNames1 == null) {
                achievementNames1 = new String[]{"-1"};
                panel.setLabels(null, null);
                GameLogic.enterGameMode();
                sendMessage("achievements", "1", null, null, null, true);
                panel.setCommands(new String[]{"\u65e0\u6210\u5c31"});
            } else if (achievementNames1[0].equals("-1")) {
                panel.setCommands(new String[]{"\u65e0\u6210\u5c31"});
            } else {
                panel.setNumberedItems(new String[]{"\u67e5\u770b"});
                panel.setLabels(achievementNames1, achievementIds1);

                panel.setCommands((String[]) effectCache.get(panel.getDetail()));
            }
        } else if (menuCode == 53) {
            panel.cursor[0] = 2;

            if (achievementNames2 == null) {
                achievementNames2 = new String[]{"-1"};
                panel.setLabels(null, null);
                GameLogic.enterGameMode();
                sendMessage("achievements", "2", null, null, null, true);
                panel.setCommands(new String[]{"\u65e0\u6210\u5c31"});
            } else if (achievementNames2[0].equals("-1")) {
                panel.setCommands(new String[]{"\u65e0\u6210\u5c31"});
            } else {
                panel.setNumberedItems(new String[]{"\u67e5\u770b"});
                panel.setLabels(achievementNames2, achievementIds2);

                panel.setCommands((String[]) effectCache.get(panel.getDetail()));
            }
        } else if (menuCode == 54) {
            panel.cursor[0] = 3;

            if (achievementNames3 == null) {
                achievementNames3 = new String[]{"-1"};
                panel.setLabels(null, null);
                GameLogic.enterGameMode();
                sendMessage("achievements", "3", null, null, null, true);
                panel.setCommands(new String[]{"\u65e0\u6210\u5c31"});
            } else if (achievementNames3[0].equals("-1")) {
                panel.setCommands(new String[]{"\u65e0\u6210\u5c31"});
            } else {
                panel.setNumberedItems(new String[]{"\u67e5\u770b"});
                panel.setLabels(achievementNames3, achievementIds3);

                panel.setCommands((String[]) effectCache.get(panel.getDetail()));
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
            pointerY = -1;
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

    protected static int findSlotIndex(int id, boolean isPlayer) {
        int i = 0;

        if (isPlayer) {
            // The id is compared in its decimal text form against id. The first match wins.
            String s = String.valueOf(id);

            for (; i < playerSlotCount; i++) {
                if (otherPlayers[i] != null && s.equals(otherPlayers[i].id)) {
                    return i;
                }
            }
        } else {
            // Entries below monsterCount are used without a null check here, unlike the isPlayer
            // branch, so they must be filled.
            for (i = 0; i < monsterCount; i++) {
                if (serverMonsters[i].id == id) {
                    return i;
                }
            }
        }

        return -1;
    }

    // Reads bits 7..13 of the packed value stored under the key.
    private static int getPackedValue(String key, int category) {
        // category must be 0..4, and loadMenuData must already have built itemTables. The stored
        // value must be a Short.
        if (itemTables[category].containsKey(key)) {
            int v = ((Short) itemTables[category].get(key)).shortValue();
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
            if (itemTables == null) {
                itemTables = new Hashtable[5];
                itemLists = new Hashtable[5];

                for (int i = 4; i >= 0; i--) {
                    itemTables[i] = new Hashtable();
                    itemLists[i] = new Hashtable();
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
            // The kill's experience is read before reset() runs on the monster.
            killExp = monsters[targetIdx].targetPos;
            monsters[targetIdx].reset();
            player.dazed = false;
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
            int stat = otherPlayers[index].primaryStats.getStat(i);
            // The update runs only when the magnitude differs or isChanged reports the stat. A
            // sign-only change, such as stored 30 and new -30, is skipped unless isChanged is set.
            // The loop covers bestCost.length (4) stats, so newStats needs at least 4 entries.
            if (stat != newStats[i] && stat != -newStats[i] || otherPlayers[index].primaryStats.isChanged(i)) {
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

                otherPlayers[index].primaryStats.setStat(i, newStats[i], b);
                otherPlayers[index].secondaryStats.setStat(i, newStats[i], b);
            }
        }
    }

    static int levelNumber;
    static String[] memberLabels;
    static byte[] menuLeftBars;
    static byte[] menuRightBars;
    static int infoValue;
    static int lastAttackTime;
    static int limitTime;
    static String titleText;
    static byte roomLoadState;
    static int animTick;
    static byte minuteOfHour;
    static byte hourOfDay;
    private static int elapsedMagnitude;
    private static int elapsedWidth;
    static int bottomBarHeight;
    /** Set to 40 when the canvas is made; nothing reads it. */
    static int posOffset;
    private static int lastItemUseTime;
    private static int cooldownTime;
    private static int choiceBits;
    private static TextEntryScreen activeDialog;
    static byte cooldown;
    protected static boolean hasTarget;
    static boolean eventPending;
    static boolean flashing;
    protected static String[] labels;
    static int baseY = 0;
    static boolean iconDropping = false;
    static int droppingIcon = -1;
    private static int scrollPos = -1;
    private static BitmapImage warningImage;
    static BitmapImage timerIcon;
    static BitmapImage buttonImage;
    static BitmapImage backImage;
    static byte scrollSpeed;
    static byte aiMode;
    static byte frameStyle;
    static byte hasMenuItems;
    
    /**
     * This paints one frame. It first draws the state-specific content, then the shared HUD over
     * it. "screenWidth - 180 - counter * 2" is the width of the play area left of the side panel;
     * for example, screenWidth 480 and counter 10 give 280.
     */
    public static final void paint(Graphics g) {
        // The strip above baseY is kept out of the play-area clip so the title bar drawn last is
        // not covered.
        g.setClip(0, baseY, GameCanvas.screenWidth, GameCanvas.screenHeight - baseY);
        switch (state) {
            case 0:
                GameCanvas.drawNoticeBox(g, 1);
                break;
            case 1:
                paintMap(g);
                if (hasTarget && pointerX > 0 && pointerY > 0) {
                    // four-frame target marker animation
                    if (animTick % 12 < 3) {
                        // Each sprite is held for three ticks. For example, animTick 7 gives 7 %
                        // 12 = 7 and selects markerFrame3.
                        g.drawImage(markerFrame1, pointerX - viewLeft, pointerY - viewTop, 17);
                    } else if (animTick % 12 < 6) {
                        g.drawImage(markerFrame2, pointerX - viewLeft, pointerY - viewTop, 17);
                    } else if (animTick % 12 < 9) {
                        g.drawImage(markerFrame3, pointerX - viewLeft, pointerY - viewTop, 17);
                    } else if (animTick % 12 < 12) {
                        g.drawImage(markerFrame4, pointerX - viewLeft, pointerY - viewTop, 17);
                    }
                }
                if (flashing) {
                    // Blacking out happens after paintMap but before drawMap, so whatever drawMap
                    // paints stays visible.
                    g.setClip(0, baseY, GameCanvas.screenWidth, GameCanvas.screenHeight - baseY);
                    g.setColor(0);
                    g.fillRect(0, baseY, GameCanvas.screenWidth, GameCanvas.screenHeight - baseY);
                }
                drawMap(g);
                if (hasMenuItems != 0) {
                    if (memberLabels != null) {
                        // If no entry is flagged, the arrow lands at baseY + 22.
                        int selectedY = baseY;
                        // Entries are drawn from the last one down to the first, 60 px apart, so
                        // the last entry is on top. menuLeftBars and menuRightBars must have at
                        // least as many entries as memberLabels.
                        int index = memberLabels.length - 1;
                        int rowY = baseY + 70;
                        while (index >= 0) {
                            g.setClip(0, rowY - UiHelper.lineHeight - 2, 108, UiHelper.lineHeight + 48);
                            g.setColor(16776960);
                            // Each entry is split on '/' and needs at least four fields. Field 0
                            // is drawn as text, field 1 is the level number, field 2 equal to "1"
                            // marks the row for the arrow, and field 3 is the portrait id. A
                            // non-numeric field 1 or 3 makes parseInt throw.
                            String[] parts = UiHelper.splitStrings(memberLabels[index], '/');
                            g.drawImage(panelImage, 0, rowY, 0);
                            g.drawString(parts[0], 0, rowY - UiHelper.lineHeight + 2, 0);
                            g.setColor(0);
                            // The bar values run from 0 to 50. Black covers the empty end of a 50
                            // px bar starting at x 50, so a value of 30 blacks out x 80 to 100.
                            g.fillRect(menuLeftBars[index] + 50, rowY + 2, 50 - menuLeftBars[index], 6);
                            g.fillRect(menuRightBars[index] + 50 + 2, rowY + 8, 50 - menuRightBars[index], 6);
                            g.drawImage(labelIcon, 45, rowY + 20, 0);
                            // Two-digit levels start 4 px further left to stay centred.
                            if (Integer.parseInt(parts[1]) > 9) {
                                UiHelper.drawNumber(g, Integer.parseInt(parts[1]), 51, rowY + 23, 0);
                            } else {
                                UiHelper.drawNumber(g, Integer.parseInt(parts[1]), 55, rowY + 23, 0);
                            }
                            if (parts[2].equals("1")) {
                                selectedY = rowY;
                            }
                            g.setClip(0, rowY + 3, 41, 45);
                            drawPortrait(g, Integer.parseInt(parts[3]), 0, rowY - 2);
                            // The clip is reset to the play area after each row, because the
                            // portrait clip would otherwise limit the next row.
                            g.setClip(0, 0, GameCanvas.screenWidth - 180 - counter * 2, GameCanvas.screenHeight);
                            index--;
                            rowY += 60;
                        }
                        BitmapImage arrow = arrowImage;
                        selectedY += 22;
                        g.drawImage(arrow, 65, selectedY, 0);
                    }
                } else if (memberLabels != null) {
                    int index = memberLabels.length - 1;
                    int rowY = baseY + 50;
                    while (index >= 0) {
                        g.setClip(0, rowY, 10, 200);
                        g.drawImage(panelImage, 10 - panelImage.getWidth(), rowY, 0);
                        index--;
                        rowY += 38;
                    }
                    g.setClip(0, baseY, GameCanvas.screenWidth - 180 - counter * 2, GameCanvas.screenHeight - baseY);
                }
                // A slot value of 0 means no target. The marker blinks and is shown when animTick
                // % 7 is 3 to 6. Values 1 to 99 address otherPlayers[value-1] and 100 or more address
                // serverMonsters[value-100]. Because the value is a byte, only monster indices 0 to 27
                // can be reached.
                if (pickingTarget && targetSlots[targetCursor] != 0 && animTick % 7 > 2) {
                    // slot values above 99 refer to monsters, the others to otherPlayers
                    if (targetSlots[targetCursor] > 99) {
                        if (serverMonsters[targetSlots[targetCursor] - 100] != null) {
                            drawFrame(g, cursorImage, serverMonsters[targetSlots[targetCursor] - 100].posX - viewLeft - 12, serverMonsters[targetSlots[targetCursor] - 100].posY - serverMonsters[targetSlots[targetCursor] - 100].offsetY - viewTop, 2);
                            g.setColor(16711680);
                            g.drawImage(selectIcon, serverMonsters[targetSlots[targetCursor] - 100].posX - viewLeft + 5, serverMonsters[targetSlots[targetCursor] - 100].posY - serverMonsters[targetSlots[targetCursor] - 100].offsetY - viewTop + 3, 0);
                        }
                    } else if (otherPlayers[targetSlots[targetCursor] - 1] != null) {
                        // Npcs use a fixed 65 px lift above posY, while monsters use their own
                        // offsetY.
                        drawFrame(g, cursorImage, otherPlayers[targetSlots[targetCursor] - 1].posX - viewLeft - 12, otherPlayers[targetSlots[targetCursor] - 1].posY - 65 - viewTop, 2);
                        g.setColor(16711680);
                        g.drawImage(selectIcon, otherPlayers[targetSlots[targetCursor] - 1].posX - viewLeft + 5, otherPlayers[targetSlots[targetCursor] - 1].posY - 62 - viewTop, 0);
                    }
                }
                if (autoAttack) {
                    g.setColor(16776960);
                    g.drawString(targetName, GameCanvas.screenWidth - 180 - counter * 2 - UiHelper.font.measureText(targetName) - 48, baseY + 27, 0);
                    g.setColor(0);
                    g.fillRect(GameCanvas.screenWidth - 180 - counter * 2 - 42, baseY + 1, 41, 45);
                    drawFrame(g, panelImage, GameCanvas.screenWidth - 180 - counter * 2 - 108, baseY + 0, 4);
                    g.setColor(0);
                    g.fillRect(GameCanvas.screenWidth - 180 - counter * 2 - 99, baseY + 2, 50 - leftBarValue, 6);
                    g.fillRect(GameCanvas.screenWidth - 180 - counter * 2 - 99, baseY + 8, 50 - maxMp, 6);
                    g.drawImage(labelIcon, GameCanvas.screenWidth - 180 - counter * 2 - 65, baseY + 20, 0);
                    if (actionType != 0) {
                        if (actionType > 9) {
                            UiHelper.drawNumber(g, actionType, GameCanvas.screenWidth - 180 - counter * 2 - 59, baseY + 23, 0);
                        } else {
                            UiHelper.drawNumber(g, actionType, GameCanvas.screenWidth - 180 - counter * 2 - 55, baseY + 23, 0);
                        }
                    }
                    g.setClip(GameCanvas.screenWidth - 180 - counter * 2 - 42, baseY + 3, 41, 45);
                    drawPortrait(g, infoValue + 10, GameCanvas.screenWidth - 180 - counter * 2 - 42, baseY - 2);
                }
                if (iconDropping && droppingIcon != -1) {
                    UiHelper.drawTileAt(g, player.posX - viewLeft - 7, scrollPos, droppingIcon);
                }
                // The warning blinks, showing for 4 of every 8 ticks.
                if (eventPending && (animTick & 7) < 4) {
                    g.setClip(GameCanvas.screenWidth - 180 - counter * 2 - 40, GameCanvas.screenHeight - 80, 40, 50);
                    g.drawImage(warningImage, GameCanvas.screenWidth - 180 - counter * 2 - 40, GameCanvas.screenHeight - 80, 0);
                }
                break;
            case 2:
                if (roomLoadState == 0) {
                    if (labels != null) {
                        // The panel is placed 80 px left of the horizontal centre of the play
                        // area.
                        UiHelper.drawPanel((GameCanvas.screenWidth - 180 - counter * 2 >> 1) - 80, 50, 159, 199, g);
                        g.setColor(16777215);
                        int index = 0;
                        int rowY = 0;
                        while (index < labels.length) {
                            g.drawString(labels[index], (GameCanvas.screenWidth - 180 - counter * 2 >> 1) - 76, rowY + 52, 0);
                            index++;
                            rowY += UiHelper.lineHeight;
                        }
                    }
                    drawProgressBar(g);
                    break;
                }
                if (roomLoadState == 1) {
                    g.setColor(0);
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    drawProgressBar(g);
                    g.setColor(16777215);
                    if (LoadState.message != null) {
                        // Subtraction binds tighter than >>, so the whole difference is halved.
                        // For example, a play width of 300 and charWidth 12 give (300-72)>>1 =
                        // 114, which centres a six-character message.
                        g.drawString(LoadState.message, GameCanvas.screenWidth - 180 - counter * 2 - UiHelper.slot * 6 >> 1, (GameCanvas.screenHeight >> 1) - UiHelper.lineHeight - 18, 0);
                    }
                    drawProgressBar(g);
                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 18:
                paintMap(g);
                drawMap(g);
                panel.render(g);
                if (active) {
                    handleClick(g);
                }
                break;
            case 8:
                paintMap(g);
                drawMap(g);
                if (activeDialog != null) {
                    activeDialog.paint(g);
                }
                break;
            case 11:
            case 12:
            case 13:
            case 16:
            case 27:
            case 28:
                // State 11 with subState 15, and state 12, draw only the panel, with no map
                // beneath it.
                if (state == 11 && subState == 15 || state == 12) {
                    panel.render(g);
                    break;
                }
                paintMap(g);
                drawMap(g);
                panel.render(g);
                break;
            case 14:
                // Any subState other than 61, 63, 64 and 68 paints the map and panel with no
                // dialog box.
                if (subState != 65 && subState != 66) {
                    paintMap(g);
                    drawMap(g);
                    panel.render(g);
                    if (subState != 61) {
                        int boxX = GameCanvas.screenWidth - 180 - counter * 2 - 90 >> 1;
                        int boxY = GameCanvas.screenHeight - 40 >> 1;
                        if (subState == 63) {
                            UiHelper.drawSlider(g, boxX, boxY, scrollSpeed - 1, 7);
                            break;
                        }
                        if (subState == 68) {
                            // bottomBarHeight is turned into a frame index in steps of 32. For
                            // example, 0..31 gives 2, 32..63 gives 1, and 64..95 gives 0.
                            UiHelper.drawSlider(g, boxX, boxY, 2 - (bottomBarHeight >> 5), 3);
                            break;
                        }
                        if (subState == 64) {
                            g.setColor(7303023);
                            g.fillRect(boxX + 1, boxY + 1, 90, 38);
                            g.setColor(4473664);
                            g.drawRect(boxX, boxY, 91, 39);
                            UiHelper.drawIcon(g, 4, boxX + 12, boxY + 2);
                            UiHelper.drawIcon(g, 4, boxX + 38, boxY + 2);
                            UiHelper.drawIcon(g, 4, boxX + 64, boxY + 2);
                            int cellX = boxX + 12 + aiMode * 26;
                            g.setColor(3188528);
                            g.fillRect(cellX + 4, boxY + 6, 6, 6);
                            g.setColor(4385090);
                            g.fillRect(cellX + 4, boxY + 6, 4, 4);
                            // The pending choice gets its own marker only when it differs from the
                            // applied aiMode. Cells are 26 px apart, so values 0 to 2 fill the
                            // three icons.
                            if (aiMode != choiceBits) {
                                int tabX = boxX + 12 + choiceBits * 26;
                                g.setColor(4385090);
                                g.fillRect(tabX + 5, boxY + 6, 6, 6);
                                g.setColor(3188528);
                                g.fillRect(tabX + 5, boxY + 6, 4, 4);
                            }
                            g.setColor(0);
                            byte charWidth = UiHelper.slot;
                            // This centres a three-character label in the 90 px box. For example,
                            // charWidth 12 gives (90-36)>>1 = 27.
                            int textOffset = 90 - (charWidth + (charWidth + charWidth)) >> 1;
                            // choiceBits 0 and 1 pick the first two labels, and any other value
                            // shows the third.
                            if (choiceBits == 0) {
                                boxY += 22;
                                g.drawString("全接受", boxX + textOffset, boxY, 0);
                            } else if (choiceBits == 1) {
                                boxY += 22;
                                g.drawString("仅好友", boxX + textOffset, boxY, 0);
                            } else {
                                boxY += 22;
                                g.drawString("全不接", boxX + textOffset, boxY, 0);
                            }
                            if (active) {
                                handleClick(g);
                            }
                        }
                    }
                    break;
                }
                drawProgressBar(g);
                // Returning here skips the whole shared HUD below the switch, so subStates 65 and
                // 66 show only the progress bar.
                return;
            case 17:
                paintMap(g);
                drawMap(g);
                panel.render(g);
                break;
            case 19:
            case 22:
            case 30:
                panel.render(g);
                break;
            case 122:
                paintMap(g);
                drawMap(g);
                GameMenuPanel.drawFramedPanel(20, 40, GameCanvas.screenWidth - 180 - counter * 2 - 40, 150, g);
                g.setColor(16777215);
                for (int line = 0; line < menuTexts2.length; line++) {
                    g.drawString(menuTexts2[line], 30, UiHelper.lineHeight * line + 50, 0);
                }
                GameMenuPanel.drawToggle(0, GameCanvas.screenHeight - 60, true, g);
                GameMenuPanel.drawToggle(GameCanvas.screenWidth - 180 - counter * 2 - 60, GameCanvas.screenHeight - 60, false, g);
                // A tap in the bottom-left 60x60 corner becomes keyAction -6 and one in the
                // bottom-right becomes -7. GameCanvas.x is cleared so the tap is acted on once.
                if (GameCanvas.isInRect(0, GameCanvas.screenHeight - 60, 60, 60)) {
                    GameCanvas.keyAction = -6;
                    GameCanvas.x = 0;
                    break;
                }
                if (GameCanvas.isInRect(GameCanvas.screenWidth - 180 - counter * 2 - 60, GameCanvas.screenHeight - 60, 60, 60)) {
                    GameCanvas.keyAction = -7;
                    GameCanvas.x = 0;
                    break;
                }
                break;
            case 126:
                drawProgressBar(g);
                break;
        }
        if (state == 1) {
            g.setClip(0, baseY + 0, 108, 45);
            g.drawImage(panelImage, 0, baseY + 0, 0);
            g.setColor(0);
            // These cover w pixels ending at x 97, so larger widths hide more of the bar.
            g.fillRect(97 - dialRightWidth, 2, dialRightWidth, baseY + 6);
            g.fillRect(97 - dialLeftWidth, 8, dialLeftWidth, baseY + 6);
            UiHelper.drawNumber(g, player.hp, 49, baseY + 1, 0);
            UiHelper.drawNumber(g, player.maxHp, 49, baseY + 7, 0);
            g.setClip(45, baseY + 20, 20, 12);
            g.drawImage(labelIcon, 45, baseY + 20, 0);
            // Two-digit levels start 3 px further left to stay centred.
            if (playerLevel > 9) {
                UiHelper.drawNumber(g, playerLevel, 49, baseY + 23, 0);
            } else {
                UiHelper.drawNumber(g, playerLevel, 52, baseY + 23, 0);
            }
            g.setClip(0, baseY + 3, 41, 45);
            drawPortrait(g, levelNumber, 0, baseY - 2);
            g.setClip(GameCanvas.screenWidth - 180 - 35 - counter * 2, GameCanvas.screenHeight - 7 - 30, 29, 29);
            drawSelectionIcon(g, 3, GameCanvas.screenWidth - 180 - 35 - counter * 2, GameCanvas.screenHeight - 7 - 30);
            // Part 2 is revealed upward from the bottom of the 29 px dial by dialHeight pixels.
            g.setClip(GameCanvas.screenWidth - 180 - 35 - counter * 2, GameCanvas.screenHeight + 22 - dialHeight - 30, 29, dialHeight);
            drawSelectionIcon(g, 2, GameCanvas.screenWidth - 180 - 35 - counter * 2, GameCanvas.screenHeight - 7 - 30);
            g.setClip(GameCanvas.screenWidth - 180 - 40 - counter * 2, GameCanvas.screenHeight + 10 - 30, 20, 18);
            drawSelectionIcon(g, 6, GameCanvas.screenWidth - 180 - 40 - counter * 2, GameCanvas.screenHeight + 10 - 30);
            g.setClip(GameCanvas.screenWidth - 180 - 20 - counter * 2, GameCanvas.screenHeight + 10 - 30, 20, 18);
            drawSelectionIcon(g, 8, GameCanvas.screenWidth - 180 - 20 - counter * 2, GameCanvas.screenHeight + 10 - 30);
        }
        // This is the vertical gap of the 3x3 slot grid, whose rows start rowHeight + 60 apart.
        // For example, screenHeight 480 gives 45, which puts the rows at y 105, 210 and 315.
        int rowHeight = (GameCanvas.screenHeight - 300) / 4;
        g.setClip(0, 0, GameCanvas.screenWidth - 180 - counter * 2, GameCanvas.screenHeight);
        // The pad is always drawn in state 1. Outside state 1, menuType 4 always hides it.
        // Otherwise it is hidden only while panel.state is 1 and menuType is one of the listed
        // types, where type 2 counts only until GameMenuPanel.confirmed is set.
        if (panel.menuType != 4 && (panel.menuType != 10 && panel.menuType != 5 && panel.menuType != 0 && panel.menuType != 6 && panel.menuType != 13 && panel.menuType != 7
                && (panel.menuType != 2 || GameMenuPanel.confirmed) && panel.menuType != 11 && panel.menuType != 15 && panel.menuType != 24 && panel.menuType != 8 && panel.menuType != 18
                || panel.state != 1) || state == 1) {
            g.drawImage(backImage, 10, GameCanvas.screenHeight - 129, 0);
            g.drawImage(backImage, 71, GameCanvas.screenHeight - 199, 0);
            g.drawImage(backImage, 132, GameCanvas.screenHeight - 129, 0);
            g.drawImage(backImage, 71, GameCanvas.screenHeight - 59, 0);
            // Only the first matching direction is drawn again on top: pendingAction 1 or
            // keyAction 1 gives the top button, 2 or 4 the left, 5 or 2 the right, and 6 or 3 the
            // bottom. Key 2 is checked only after key 4, so a single button is doubled.
            if (GameCanvas.pendingAction != 1 && GameCanvas.keyAction != 1) {
                if (GameCanvas.pendingAction != 2 && GameCanvas.keyAction != 4) {
                    if (GameCanvas.pendingAction != 5 && GameCanvas.keyAction != 2) {
                        if (GameCanvas.pendingAction == 6 || GameCanvas.keyAction == 3) {
                            g.drawImage(backImage, 71, GameCanvas.screenHeight - 59, 0);
                        }
                    } else {
                        g.drawImage(backImage, 132, GameCanvas.screenHeight - 129, 0);
                    }
                } else {
                    g.drawImage(backImage, 10, GameCanvas.screenHeight - 129, 0);
                }
            } else {
                g.drawImage(backImage, 71, GameCanvas.screenHeight - 199, 0);
            }
            drawFrame(g, buttonImage, 20, GameCanvas.screenHeight - 129 + 10, 3);
            g.drawImage(buttonImage, 79, GameCanvas.screenHeight - 199 + 8, 0);
            drawFrame(g, buttonImage, 147, GameCanvas.screenHeight - 129 + 8, 1);
            drawFrame(g, buttonImage, 80, GameCanvas.screenHeight - 59 + 15, 2);
            if (GameCanvas.pendingAction != 1 && GameCanvas.keyAction != 1) {
                if (GameCanvas.pendingAction != 2 && GameCanvas.keyAction != 4) {
                    if (GameCanvas.pendingAction != 5 && GameCanvas.keyAction != 2) {
                        if (GameCanvas.pendingAction == 6 || GameCanvas.keyAction == 3) {
                            drawFrame(g, buttonImage, 80, GameCanvas.screenHeight - 59 + 15, 2);
                        }
                    } else {
                        drawFrame(g, buttonImage, 147, GameCanvas.screenHeight - 129 + 8, 1);
                    }
                } else {
                    drawFrame(g, buttonImage, 20, GameCanvas.screenHeight - 129 + 10, 3);
                }
            } else {
                g.drawImage(buttonImage, 79, GameCanvas.screenHeight - 199 + 8, 0);
            }
        }
        // The side panel background is tiled in 80 px columns only when a title strip is shown,
        // that is when baseY is non-zero.
        g.setClip(GameCanvas.screenWidth - 180 - counter * 2, 0, counter * 2 + 180, GameCanvas.screenHeight);
        if (baseY != 0) {
            for (int col = GameCanvas.screenWidth - 180 - counter * 2; col < GameCanvas.screenWidth + 80; col += 80) {
                g.drawImage(guangGaoImage, col, 0, 0);
            }
        }
        for (int col = 0; col < 3; col++) {
            drawIcon(g, GameCanvas.screenWidth - 180 + (counter + 60) * col - counter * 2, 0, 0);
            drawIcon(g, GameCanvas.screenWidth - 180 + (counter + 60) * col - counter * 2, GameCanvas.screenHeight - 60, 0);
        }
        int panelX = GameCanvas.screenWidth - 180 - counter * 2;
        int bottomY = rowHeight + 60;
        g.setClip(panelX, 0, (counter << 1) + 180, GameCanvas.screenHeight);
        if (state != 8 && !pickingTarget) {
            drawIcon(g, GameCanvas.screenWidth - 180 + 68 - counter, 20, 32);
            int slotRowHeight = (GameCanvas.screenHeight - 300) / 4;
            int slotExtra = 0;
            if (GameCanvas.screenWidth > 480 && GameCanvas.screenWidth <= 780) {
                slotExtra = 20;
            } else if (GameCanvas.screenWidth > 780) {
                slotExtra = 40;
            }
            int slotX = GameCanvas.screenWidth - 60;
            int slotY = slotRowHeight + 60;
            int slot = 0;
            // Slots fill the right column from top to bottom, then move one column left after
            // slots 2 and 5. The loop stops at the first empty slot.
            while (slot < 9) {
                if (slot == 3 || slot == 6) {
                    slotX -= slotExtra + 60;
                    slotY = slotRowHeight + 60;
                }
                if (slotTable[page * 9 + slot][0] != 0) {
                    drawIcon(g, slotX, slotY, 0);
                    if (slotTable[page * 9 + slot][0] == 98) {
                        g.drawImage(itemImageA, slotX + 18, slotY + 18, 0);
                    } else if (slotTable[page * 9 + slot][0] == 99) {
                        // Item 99 uses itemImageC for roleType 2, 3 or 4, and itemImageB for every
                        // other role.
                        if (player.roleType != 2 && player.roleType != 3 && player.roleType != 4) {
                            g.drawImage(itemImageB, slotX + 18, slotY + 18, 0);
                        } else {
                            g.drawImage(itemImageC, slotX + 18, slotY + 18, 0);
                        }
                    } else {
                        UiHelper.drawTileAt(g, slotX + 18, slotY + 18, slotTable[page * 9 + slot][0]);
                    }
                    slot++;
                    slotY += slotRowHeight + 60;
                    continue;
                }
                // In menu types 5, 13 and 25, outside state 1, the first empty slot shows a
                // blinking hint, on for 4 of every 7 ticks.
                if ((panel.menuType == 5 || panel.menuType == 13 || panel.menuType == 25) && state != 1) {
                    drawIcon(g, slotX, slotY, 0);
                    if (animTick % 7 < 4) {
                        drawIcon(g, slotX + 17, slotY + 15, 42);
                        drawIcon(g, slotX + 11, slotY + 30, 43);
                    }
                }
                break;
            }
            drawIcon(g, GameCanvas.screenWidth - 180 + 130, 12, 29);
            // The page icon is page + 4, so pages 0 and 1 show icons 4 and 5.
            drawIcon(g, GameCanvas.screenWidth - 180 + 155, 12, page + 4);
            drawIcon(g, GameCanvas.screenWidth - 180 + 133, 34, 30);
            drawIcon(g, GameCanvas.screenWidth - 180 + 122, 2, 14);
        } else {
            // In state 8, or while pickingTarget is set, the side panel shows a fixed 3x3 grid of
            // icons 4 to 12 instead of the shortcut slots.
            drawIcon(g, GameCanvas.screenWidth - 180 + 22 + 60 - counter, 22, 13);
            drawIcon(g, GameCanvas.screenWidth - 60 + 6, 22, 38);
            int cell = 0;
            while (cell < 9) {
                if (cell == 3 || cell == 6) {
                    panelX = GameCanvas.screenWidth - 180 - counter * 2;
                    bottomY += rowHeight + 60;
                }
                drawIcon(g, panelX, bottomY, 0);
                drawIcon(g, panelX + 22, bottomY + 22, cell + 4);
                cell++;
                panelX += counter + 60;
            }
        }
        // In state 1, icons 17 and 21 sit higher to make room for icons 40 and 41 below them.
        if (state == 1) {
            drawIcon(g, GameCanvas.screenWidth - 180 + 6 - counter * 2, GameCanvas.screenHeight - 51, 17);
            drawIcon(g, GameCanvas.screenWidth - 180 + 120 + 6, GameCanvas.screenHeight - 51, 21);
            drawIcon(g, GameCanvas.screenWidth - 180 + 12 - counter * 2, GameCanvas.screenHeight - 24, 40);
            drawIcon(g, GameCanvas.screenWidth - 180 + 120 + 6, GameCanvas.screenHeight - 24, 41);
        } else {
            drawIcon(g, GameCanvas.screenWidth - 180 + 6 - counter * 2, GameCanvas.screenHeight - 42, 17);
            drawIcon(g, GameCanvas.screenWidth - 180 + 120 + 6, GameCanvas.screenHeight - 42, 21);
        }
        // Menu type 5, and type 8 in panel.state 3, replace the three icons with icon 39.
        if (panel.menuType != 5 && (panel.menuType != 8 || panel.state != 3)) {
            drawIcon(g, GameCanvas.screenWidth - 180 + 62 - counter, GameCanvas.screenHeight - 58, 16);
            drawIcon(g, GameCanvas.screenWidth - 180 + 80 - counter, GameCanvas.screenHeight - 50, 15);
            drawIcon(g, GameCanvas.screenWidth - 180 + 72 - counter, GameCanvas.screenHeight - 28, 31);
        } else {
            drawIcon(g, GameCanvas.screenWidth - 180 + 60 - counter + 6, GameCanvas.screenHeight - 60 + 18, 39);
        }
        // The minimap is clipped to the 60x60 top-left corner of the side panel.
        g.setClip(GameCanvas.screenWidth - 180 - counter * 2, 0, 60, 60);
        if (showExtras) {
            drawMinimap(g);
        }
        if (state == 1) {
            int barX = GameCanvas.screenWidth - 180 - counter * 2 - 220 >> 1;
            g.setClip(barX, GameCanvas.screenHeight - 10, 10, 10);
            g.drawImage(gaugeImage, barX, GameCanvas.screenHeight - 26, 0);
            g.setClip(barX + 210, GameCanvas.screenHeight - 10, 10, 10);
            g.drawImage(gaugeImage, barX + 200, GameCanvas.screenHeight - 26, 0);
            // The 200 px gauge is drawn as ten 20 px segments between 10 px end caps. Its filled
            // part comes from the image row 8 px higher, clipped to barFill pixels, so barFill
            // runs from 0 to 200. barX centres the 220 px total in the play area.
            for (int step = 0; step < 200; step += 20) {
                g.setClip(barX + 10, GameCanvas.screenHeight - 9, 200, 8);
                g.drawImage(gaugeImage, barX + 10 + step, GameCanvas.screenHeight - 9, 0);
                if (barFill > step) {
                    g.setClip(barX + 10, GameCanvas.screenHeight - 9, barFill, 8);
                    g.drawImage(gaugeImage, barX + 10 + step, GameCanvas.screenHeight - 17, 0);
                }
            }
            // elapsedWidth counts paints while elapsedMagnitude is positive. After 30 of them the
            // magnitude is cleared, and the plain score is drawn from the next frame on.
            if (elapsedMagnitude > 0) {
                elapsedWidth++;
                UiHelper.drawScore(g, barLength, GameCanvas.screenWidth - 180 - counter * 2 >> 1, GameCanvas.screenHeight - 24, elapsedMagnitude, elapsedWidth);
                if (elapsedWidth >= 30) {
                    elapsedMagnitude = 0;
                }
            } else {
                UiHelper.drawScore(g, barLength, GameCanvas.screenWidth - 180 - counter * 2 >> 1, GameCanvas.screenHeight - 24, 0, 0);
            }
        }
        // cooldown overlays over the shortcut slots of the current page
        if (page == 0) {
            int cardX = GameCanvas.screenWidth - 60 + 18;
            int cardY = rowHeight + 60 + 18;
            int digitOffset = 0;
            int card = 0;
            while (card < 9 && slotTable[card][0] != 0) {
                if (card == 3 || card == 6) {
                    cardX -= counter + 60;
                    cardY = rowHeight + 60 + 18;
                }
                int duration;
                if (slotTable[card][2] == 0) {
                    duration = skillCooldowns[slotTable[card][1]];
                } else {
                    duration = 0;
                }
                // The guard keeps the elapsed time at or below duration, so fill stays within 0 to
                // 24 once the start time has passed. For duration 5000 and 2000 ms elapsed, fill
                // is 2000*24/5000 = 9, the lower 15 px of timerIcon show, and (5000-2000)/1000 = 3
                // is drawn.
                if (duration > 0 && GameCanvas.clockMillis <= slotTable[card][3] + duration) {
                    int fill = (GameCanvas.clockMillis - slotTable[card][3]) * 24 / duration;
                    g.setClip(cardX, cardY + fill, 24, 24 - fill);
                    g.drawImage(timerIcon, cardX, cardY, 0);
                    // The count is shifted 2 px left per extra digit to keep it centred. For
                    // example, 25 seconds gives an offset of 2.
                    if ((duration - (GameCanvas.clockMillis - slotTable[card][3])) / 1000 < 10) {
                        digitOffset = 0;
                    } else if ((duration - (GameCanvas.clockMillis - slotTable[card][3])) / 1000 < 100) {
                        digitOffset = 2;
                    } else if ((duration - (GameCanvas.clockMillis - slotTable[card][3])) / 1000 < 1000) {
                        digitOffset = 4;
                    } else if ((duration - (GameCanvas.clockMillis - slotTable[card][3])) / 1000 < 10000) {
                        digitOffset = 6;
                    }
                    UiHelper.drawNumber(g, (duration - (GameCanvas.clockMillis - slotTable[card][3])) / 1000, cardX + 10 - digitOffset, cardY + 9, 0);
                } else if (slotTable[card][2] == 2 && slotTable[card][1] == 3 && GameCanvas.clockMillis <= lastAttackTime + cooldownTime) {
                    int fill = (GameCanvas.clockMillis - lastAttackTime) * 24 / cooldownTime;
                    g.setClip(cardX, cardY + fill, 24, 24 - fill);
                    g.drawImage(timerIcon, cardX, cardY, 0);
                    UiHelper.drawNumber(g, (cooldownTime - (GameCanvas.clockMillis - lastAttackTime)) / 1000, cardX + 10, cardY + 9, 0);
                } else if (slotTable[card][2] != 1 && (slotTable[card][2] != 2 || slotTable[card][1] == 3) || GameCanvas.clockMillis > lastItemUseTime + 6000) {
                    if (slotTable[card][2] == 0 && limitTime > 0 && GameCanvas.clockMillis <= lastAttackTime + limitTime) {
                        int fill = (GameCanvas.clockMillis - lastAttackTime) * 24 / limitTime;
                        g.setClip(cardX, cardY + fill, 24, 24 - fill);
                        g.drawImage(timerIcon, cardX, cardY, 0);
                        UiHelper.drawNumber(g, (limitTime - (GameCanvas.clockMillis - lastAttackTime)) / 1000, cardX + 10, cardY + 9, 0);
                    }
                } else {
                    int fill = (GameCanvas.clockMillis - lastItemUseTime) * 24 / 6000;
                    g.setClip(cardX, cardY + fill, 24, 24 - fill);
                    g.drawImage(timerIcon, cardX, cardY, 0);
                    UiHelper.drawNumber(g, (6000 - (GameCanvas.clockMillis - lastItemUseTime)) / 1000, cardX + 10, cardY + 9, 0);
                }
                card++;
                cardY += rowHeight + 60;
            }
        } else if (page == 1) {
            int cardX = GameCanvas.screenWidth - 60 + 18;
            int cardY = rowHeight + 60 + 18;
            int digitOffset = 0;
            int card = 0;
            while (card < 9 && slotTable[card + 9][0] != 0) {
                if (card == 3 || card == 6) {
                    cardX -= counter + 60;
                    cardY = rowHeight + 60 + 18;
                }
                int duration;
                if (slotTable[card + 9][2] == 0) {
                    duration = skillCooldowns[slotTable[card + 9][1]];
                } else {
                    duration = 0;
                }
                if (duration > 0 && GameCanvas.clockMillis <= slotTable[card + 9][3] + duration) {
                    int fill = (GameCanvas.clockMillis - slotTable[card + 9][3]) * 24 / duration;
                    g.setClip(cardX, cardY + fill, 24, 24 - fill);
                    g.drawImage(timerIcon, cardX, cardY, 0);
                    if ((duration - (GameCanvas.clockMillis - slotTable[card + 9][3])) / 1000 < 10) {
                        digitOffset = 0;
                    } else if ((duration - (GameCanvas.clockMillis - slotTable[card + 9][3])) / 1000 < 100) {
                        digitOffset = 2;
                    } else if ((duration - (GameCanvas.clockMillis - slotTable[card + 9][3])) / 1000 < 1000) {
                        digitOffset = 4;
                    } else if ((duration - (GameCanvas.clockMillis - slotTable[card + 9][3])) / 1000 < 10000) {
                        digitOffset = 6;
                    }
                    UiHelper.drawNumber(g, (duration - (GameCanvas.clockMillis - slotTable[card + 9][3])) / 1000, cardX + 10 - digitOffset, cardY + 9, 0);
                } else if (slotTable[card + 9][2] == 2 && slotTable[card + 9][1] == 3 && GameCanvas.clockMillis <= lastAttackTime + cooldownTime) {
                    int fill = (GameCanvas.clockMillis - lastAttackTime) * 24 / cooldownTime;
                    g.setClip(cardX, cardY + fill, 24, 24 - fill);
                    g.drawImage(timerIcon, cardX, cardY, 0);
                    UiHelper.drawNumber(g, (cooldownTime - (GameCanvas.clockMillis - lastAttackTime)) / 1000, cardX + 10, cardY + 9, 0);
                } else if (slotTable[card + 9][2] != 1 && (slotTable[card + 9][2] != 2 || slotTable[card + 9][1] == 3) || GameCanvas.clockMillis > lastItemUseTime + 6000) {
                    if (slotTable[card + 9][2] == 0 && limitTime > 0 && GameCanvas.clockMillis <= lastAttackTime + limitTime) {
                        int fill = (GameCanvas.clockMillis - lastAttackTime) * 24 / limitTime;
                        g.setClip(cardX, cardY + fill, 24, 24 - fill);
                        g.drawImage(timerIcon, cardX, cardY, 0);
                        UiHelper.drawNumber(g, (limitTime - (GameCanvas.clockMillis - lastAttackTime)) / 1000, cardX + 10, cardY + 9, 0);
                    }
                } else {
                    int fill = (GameCanvas.clockMillis - lastItemUseTime) * 24 / 6000;
                    g.setClip(cardX, cardY + fill, 24, 24 - fill);
                    g.drawImage(timerIcon, cardX, cardY, 0);
                    UiHelper.drawNumber(g, (6000 - (GameCanvas.clockMillis - lastItemUseTime)) / 1000, cardX + 10, cardY + 9, 0);
                }
                card++;
                cardY += rowHeight + 60;
            }
        }
        // The loading state 2 skips draw.
        if (state != 2) {
            draw(g);
        }
        // These states run handleClick after the HUD so that its output lies on top. State 28 is
        // not included here.
        if ((state == 11 || state == 12 || state == 13 || state == 16 || state == 27) && active) {
            handleClick(g);
        }
        // The flash timer counts down once per painted frame while menuType is 8.
        if (panel.menuType == 8 && player.flashTimer > 1) {
            player.flashTimer--;
        }
        // Odd timer values above 1 draw a two-pixel red border, so it blinks every other frame
        // outside state 1.
        if (player.flashTimer % 2 == 1 && player.flashTimer > 1 && state != 1) {
            g.setClip(0, 0, GameCanvas.screenWidth - 180 - counter * 2, GameCanvas.screenHeight);
            g.setColor(16711680);
            g.drawRect(0, baseY, GameCanvas.screenWidth - 180 - counter * 2 - 1, GameCanvas.screenHeight - 2 - baseY);
            g.drawRect(1, baseY + 1, GameCanvas.screenWidth - 180 - counter * 2 - 3, GameCanvas.screenHeight - 4 - baseY);
        }
        g.setClip(0, 0, GameCanvas.screenWidth - 180 - counter * 2, 40);
        if (baseY != 0) {
            for (int tile = 0; tile < GameCanvas.screenWidth - 180 + 80 - counter * 2; tile += 80) {
                g.drawImage(guangGaoImage, tile, 0, 0);
            }
        }
        if (baseY != 0 || state == 1) {
            if (frameStyle != 3) {
                g.setColor(0);
                // The title is drawn in black one pixel right and down, then in white, giving a
                // shadow.
                g.drawString(titleText, GameCanvas.screenWidth - 180 - counter * 2 - titleText.length() * UiHelper.slot, 1, 20);
                g.setColor(16777215);
                g.drawString(titleText, GameCanvas.screenWidth - 180 - counter * 2 - titleText.length() * UiHelper.slot - 1, 0, 20);
                UiHelper.drawNumber(g, player.posX, GameCanvas.screenWidth - 45 - 180 - counter * 2, UiHelper.lineHeight, 0);
                UiHelper.drawNumber(g, player.posY - baseY, GameCanvas.screenWidth - 20 - 180 - counter * 2, UiHelper.lineHeight, 0);
            }
            if (GameMenuPanel.toggleStates[9] > 0) {
                g.setClip(GameCanvas.screenWidth - 180 - 160, 5, 50, UiHelper.lineHeight);
                g.setClip(GameCanvas.screenWidth - 180 - counter * 2 - titleText.length() * UiHelper.slot - 70, 5, 50, UiHelper.lineHeight);
                if (hourOfDay < 10) {
                    UiHelper.drawNumber(g, hourOfDay, GameCanvas.screenWidth - 180 - counter * 2 - titleText.length() * UiHelper.slot - 61, UiHelper.lineHeight - 12 >> 1, 1);
                } else {
                    UiHelper.drawNumber(g, hourOfDay, GameCanvas.screenWidth - 180 - counter * 2 - titleText.length() * UiHelper.slot - 70, UiHelper.lineHeight - 12 >> 1, 1);
                }
                g.setColor(16776960);
                g.drawChar('：', GameCanvas.screenWidth - 180 - counter * 2 - titleText.length() * UiHelper.slot - 52, 0, 0);
                // minuteOfHour is padded with a leading zero to two digits. Single-digit hourOfDay is
                // shifted 9 px right.
                if (minuteOfHour < 10) {
                    UiHelper.drawNumber(g, 0, GameCanvas.screenWidth - 180 - counter * 2 - titleText.length() * UiHelper.slot - 52 + 7, UiHelper.lineHeight - 12 >> 1, 1);
                    UiHelper.drawNumber(g, minuteOfHour, GameCanvas.screenWidth - 180 - counter * 2 - titleText.length() * UiHelper.slot - 43 + 7, UiHelper.lineHeight - 12 >> 1, 1);
                } else {
                    UiHelper.drawNumber(g, minuteOfHour, GameCanvas.screenWidth - 180 - counter * 2 - titleText.length() * UiHelper.slot - 52 + 7, UiHelper.lineHeight - 12 >> 1, 1);
                }
            }
        }
    }


    static boolean itemAttached;
    static boolean businessRunning;
    static String[] msgShow2;
    static boolean statsDirty;
    static boolean autoMode;
    static boolean dialogPending;
    static short timeToHeal;
    // Damage taken from local monsters since the last report; PollConnection sends it with the
    // next poll and then clears it and eventCounter.
    static int damageTaken;
    static int eventCounter;
    static int gameTime;
    static int idleSince;
    static byte tileRows;
    static String currentRoomName;
    static short[] layerData;
    static int msshowIndexStart;
    static byte mapFlags;
    static String[] menuActions;
    static String[] menuArgs;
    static boolean expectingMenu;
    private static boolean originalCompiled;
    static short cameraX;
    static short cameraY;
    static String[] menuTexts;
    private static String[] menuLines;
    /** 屏幕列 → 地图列映射表。 */
    private static int[] columnTileIndex;
    private static int mapDataOffset;
    private static byte menuState;
    private static boolean battleStarted;
    static boolean showFriendDialog;
    static int timeShow;
    protected static String[] msgShow;
    static boolean busy3 = false;
    static boolean enabled = true;
    static boolean autoCast = true;
    private static boolean showErrors;

    public static boolean isWithinRange(int posX, int posY, int reqX, int reqY, int xRange, int yRange) {
        // Absolute differences compared strictly. A gap equal to the range is out of range.
        return (posX > reqX ? posX - reqX : reqX - posX) < xRange && (posY > reqY ? posY - reqY : reqY - posY) < yRange;
    }

    private static boolean chooseAttackTargets(int maxRadius, int playerAttack, int bonusDamage, int hitRoll, boolean allowExtraTargets, boolean allowRetarget, boolean skipAttackRoll, int blowCount) {
        player.attacking = true;
        int[] startX = new int[]{0, 0, 0, 0};
        int[] startY = new int[]{0, 0, 0, 0};
        int[] damageScores = new int[blowCount];
        int[] targetIndices = new int[]{-1, -1, -1, -1};
        // Returns before any targeting, but only after the player is already marked as attacking.
        if (skipAttackRoll && bonusDamage == 0) {
            return true;
        }
        for (int i = 0; i < blowCount; i++) {
            // Per-target percentage: 100 for a single target, otherwise 40 or 23 plus a
            // nextRandom(20) roll.
            int base = 100;
            if (blowCount == 1) {
                base = 100;
            } else if (blowCount == 2) {
                base = 40 + (UiHelper.nextRandom(20));
            } else {
                base = 23 + (UiHelper.nextRandom(20));
            }
            // Scores stay 0 unless hitRoll exceeds timeToHeal + 300.
            if (!(hitRoll > (timeToHeal + 300))) {
                damageScores[i] = 0;
            } else {
                // base 100, playerAttack 5000, hitRoll 12000, bonusDamage 10 gives 6010. playerAttack *
                // hitRoll is int arithmetic and overflows beyond about 2.1e9.
                damageScores[i] = base * (playerAttack * hitRoll / 10000 + bonusDamage) / 100;
            }
        }
        boolean searchNearest = false;
        if (autoAttack) {
            startX[0] = getTargetX();
            startY[0] = getTargetY();
            // An even maxRadius scatters points around the target. Marking slots 1-3 as 0 keeps
            // the splash loop from replacing these points.
            if ((maxRadius & 1) == 0) {
                // scatter the extra hit points around the selected target
                startX[1] = startX[0] - UiHelper.nextRandom(30) - 20;
                startY[1] = startY[0] - UiHelper.nextRandom(30);
                startX[2] = startX[0] + UiHelper.nextRandom(30) + 20;
                startY[2] = startY[0] - UiHelper.nextRandom(30);
                startX[3] = startX[0] - UiHelper.nextRandom(60) + 30;
                startY[3] = startY[0] + UiHelper.nextRandom(30) + 20;
                targetIndices[1] = 0;
                targetIndices[2] = 0;
                targetIndices[3] = 0;
            }
            if (autoCast && allowRetarget) {
                boolean found = false;
                // Selection encoding: 0 or less means none, 1-99 means otherPlayers[selectedIndex - 1],
                // and above 99 means serverMonsters[selectedIndex - 100]. As a byte it never exceeds
                // 127.
                if (selectedIndex >= 1) {
                    if (selectedIndex > 99) {
                        if (serverMonsters[selectedIndex - 100].hp > 0) {
                            found = true;
                        }
                    } else if (otherPlayers[selectedIndex - 1].hp > 0) {
                        found = true;
                    }
                }
                // The range here is twice maxRadius. A target behind the facing direction or out
                // of range turns on the fallback search below.
                if (found && isWithinRange(player.posX, player.posY, startX[0], startY[0], maxRadius << 1, maxRadius << 1)) {
                    if (player.animation.active) {
                        if (startX[0] > player.posX || player.posX - startX[0] > (maxRadius << 1)) {
                            searchNearest = true;
                            targetIndices[0] = -1;
                        } else {
                            targetIndices[0] = 1;
                        }
                    } else {
                        if (startX[0] < player.posX || startX[0] - player.posX > (maxRadius << 1)) {
                            searchNearest = true;
                            targetIndices[0] = -1;
                        } else {
                            targetIndices[0] = 1;
                        }
                    }
                } else {
                    searchNearest = true;
                    targetIndices[0] = -1;
                }
            } else if (isWithinRange(player.posX, player.posY, startX[0], startY[0], maxRadius << 1, maxRadius << 1)) {
                targetIndices[0] = 1;
                // active false means facing toward larger x, so a target to the right clears
                // it.
                if (startX[0] > player.posX) {
                    player.animation.active = false;
                } else {
                    player.animation.active = true;
                }
            } else if (!skipAttackRoll && showErrors) {
                setMapKey("目标不在攻击范围内");
            }
            if (searchNearest) {
                if (player.animation.active) {
                    startX[0] = player.posX - viewLeft - maxRadius;
                } else {
                    startX[0] = player.posX - viewLeft + maxRadius;
                }
            } else if (autoAttack && !allowExtraTargets) {
                sendMessage("attack", getSelectedName(), "0", String.valueOf(player.posX), String.valueOf((player.posY - baseY)), false);
            }
        }
        boolean found = false;
        // Nearest search: only dazed, on-screen, visible monsters among the first localMonsterCount are
        // checked. Distance is measured to the monster's near edge, it may be up to 10 pixels
        // behind, and it must be under both maxRadius and 200.
        if (!autoAttack || searchNearest) {
            int nearestDist = 200;
            for (int i = 0; i < localMonsterCount; i++) {
                if (monsters[i].dazed && monsters[i].onScreen && monsters[i].visible) {
                    int distance = player.posX - monsters[i].posX;
                    if (player.animation.active) {
                        distance -= (monsters[i].width >> 1);
                        if (monsters[i].posX <= player.posX + 10 && distance < maxRadius && monsters[i].posY >= player.posY - maxRadius && monsters[i].posY <= player.posY + maxRadius && nearestDist > distance) {
                            nearestDist = distance;
                            targetIndices[0] = i;
                        }
                    } else {
                        distance = -(distance + (monsters[i].width >> 1));
                        if (monsters[i].posX >= player.posX - 10 && distance < maxRadius && monsters[i].posY >= player.posY - maxRadius && monsters[i].posY <= player.posY + maxRadius && nearestDist > distance) {
                            nearestDist = distance;
                            targetIndices[0] = i;
                        }
                    }
                }
            }
            if (targetIndices[0] != -1) {
                found = true;
                startX[0] = monsters[targetIndices[0]].posX;
                startY[0] = monsters[targetIndices[0]].posY;
                applyDamage(targetIndices[0], damageScores);
                if (player.partner != null && player.partner.active) {
                    player.partner.setTarget((byte) targetIndices[0]);
                }
                monsters[targetIndices[0]].setTarget((byte) 0);
            }
        }
        // Splash needs a primary target and either extra targets with an even radius, or
        // hitRoll above 11500. Every monster in range takes damage, but only three positions
        // are recorded.
        if (targetIndices[0] != -1 && ((allowExtraTargets && (maxRadius & 1) == 0) || hitRoll > 11500)) {
            maxRadius <<= 1;
            for (int i = 0; i < localMonsterCount; i++) {
                if (monsters[i].dazed && monsters[i].onScreen && monsters[i].visible && !(found && targetIndices[0] == i) && isWithinRange(startX[0], startY[0], monsters[i].posX, monsters[i].posY, maxRadius, maxRadius)) {
                    applyDamage(i, damageScores);
                    if (targetIndices[1] == -1) {
                        startX[1] = monsters[i].posX;
                        startY[1] = monsters[i].posY;
                        targetIndices[1] = i;
                    } else if (targetIndices[2] == -1) {
                        startX[2] = monsters[i].posX;
                        startY[2] = monsters[i].posY;
                        targetIndices[2] = i;
                    } else if (targetIndices[3] == -1) {
                        startX[3] = monsters[i].posX;
                        startY[3] = monsters[i].posY;
                        targetIndices[3] = i;
                    }
                }
            }
        }
        if (allowExtraTargets && !skipAttackRoll) {
            player.targetX[0] = (short) (startX[0] - viewLeft);
            player.targetY[0] = (short) (startY[0] - viewTop);
            if (targetIndices[1] != -1) {
                player.targetX[1] = (short) (startX[1] - viewLeft);
                player.targetY[1] = (short) (startY[1] - viewTop);
                targetIndices[1] = -1;
            } else {
                // -100 places unused target slots off screen.
                player.targetX[1] = (short) -100;
                player.targetY[1] = (short) -100;
            }
            if (targetIndices[2] != -1) {
                player.targetX[2] = (short) (startX[2] - viewLeft);
                player.targetY[2] = (short) (startY[2] - viewTop);
                targetIndices[2] = -1;
            } else {
                player.targetX[2] = (short) -100;
                player.targetY[2] = (short) -100;
            }
            if (targetIndices[3] != -1) {
                player.targetX[3] = (short) (startX[3] - viewLeft);
                player.targetY[3] = (short) (startY[3] - viewTop);
                targetIndices[3] = -1;
            } else {
                player.targetX[3] = (short) -100;
                player.targetY[3] = (short) -100;
            }
        }
        // In retarget mode a miss returns false. Otherwise the aim point is maxRadius ahead:
        // direction 1 up, 4 left, 2 right, any other down.
        if (targetIndices[0] == -1) {
            if (autoCast && allowRetarget) {
                return false;
            }
            if (allowExtraTargets) {
                if (player.direction == 1) {
                    player.targetX[0] = (short) (player.posX - viewLeft);
                    player.targetY[0] = (short) (player.posY - viewTop - maxRadius);
                } else if (player.direction == 4) {
                    player.targetX[0] = (short) (player.posX - viewLeft - maxRadius);
                    player.targetY[0] = (short) (player.posY - viewTop);
                } else if (player.direction == 2) {
                    player.targetX[0] = (short) (maxRadius + (player.posX - viewLeft));
                    player.targetY[0] = (short) (player.posY - viewTop);
                } else {
                    player.targetX[0] = (short) (player.posX - viewLeft);
                    player.targetY[0] = (short) (maxRadius + (player.posY - viewTop));
                }
            }
        }
        return true;
    }

    public static final int unpackTileId(int packed) {
        // Reads bits 10-16, the upper-layer block index without its flip bit (bit 17). For example
        // 0x20C00 gives 3.
        return (packed >> 10) & 127;
    }

    /**
     * 应用状态到玩家当前状态
     */
    public static void syncStatsToUi() {
        statsDirty = false;
        for (int index = bestCost.length - 1; index >= 0; index--) {
            int tileId = bestCost[index];
            // 32767 marks an unset slot. A tile is replaced only when it differs from the current
            // one or the slot is empty.
            if (tileId != 32767 && (player.animation.getTileId(index) != tileId || player.animation.isEmpty(index))) {
                int layer = 2;
                // Blocked tiles go to layer 0 and others to layer 2. Both animation and shadow are
                // updated so they stay in step.
                if (isBlockedTile(tileId)) { // 判断是否为阻塞瓦片
                    layer = 0;
                }
                player.animation.setPart(index, tileId, layer); // 替换瓦片
                player.ridingAnimation.setPart(index, tileId, layer); // 替换瓦片
            }
        }
    }

    /**
     *
     * @param g 画笔
     */
    public static void drawProgressBar(Graphics g) {
        int left;
        if (GameCanvas.screenState == 3) {
            // Centres the 200-pixel bar. Width 480 gives 140, or 50 when state 3 reserves 180
            // extra pixels.
            left = GameCanvas.screenWidth - 180 - 200 >> 1;
        } else {
            left = GameCanvas.screenWidth - 200 >> 1;
        }
        int top = GameCanvas.screenHeight - 7;
        g.setClip(left, top, 200, 7);
        mode += 5;
        if (mode >= 200) {
            mode = 0;
        }
        // The 40-pixel tile is repeated five times to span the bar.
        for (int x = left; x < left + 200; x += 40) {
            g.drawImage(tileSheet, x, top + 1, 0);
        }
        g.setColor(0);
        g.fillRect(mode + left, top + 1, 200 - mode, 5);
        g.fillRect(left + mode, top + 1, counter * 2 + 180 - mode, 5);
        try {
            // Blocks the caller about 200 ms per call. Interruption is ignored.
            Thread.sleep(200L);
        } catch (InterruptedException ignored) {
        }
    }

    public static void drawSelectionIcon(Graphics g, int direction, int x, int y) {
        // Direction 8 draws frame 4 from the sheet. Any direction not listed draws at x, y
        // unchanged.
        if (direction == 8) {
            drawFrame(g, iconSheet, x, y - 16, 4);
        } else {
            if (direction == 1) {
                y -= 31;
            } else if (direction == 2) {
                x -= 67;
            } else if (direction == 3) {
                x -= 67;
                y -= 29;
            } else if (direction == 4) {
                x -= 96;
            } else if (direction == 5) {
                x -= 106;
            } else if (direction == 6) {
                y -= 16;
                x -= 96;
            }
            g.drawImage(iconSheet, x, y, 0);
        }
    }

    /**
     * 开始文本对话框
     *
     * @param text 文本
     */
    public static void startTextDialog(String text) {
        // Scrolling restarts at the first wrapped line. Text wraps at width 100.
        msshowIndexStart = 0;
        animTick = 0; // the box closes by itself once animTick passes 40 (GameCanvas.run)
        menuLines = null;
        menuLines = UiHelper.wrapText(text, 100); // 将文本分割为多行
        dialogPending = true;
        GameMenuPanel.isActive = true;
    }

    /**
     * 重置战斗
     *
     * @param keepForeground 为 false 且处于菜单状态 11 时只打开菜单
     */
    public static void resetBattle(boolean keepForeground) {
        expectingMenu = false;
        menuActions = null;
        menuArgs = null;
        menuTexts = null;
        // The menu fields above are cleared even when only the menu opens.
        if (!keepForeground && menuState == 11) {
            openMenu();
        } else {
            entryNotes.clear();
            itemIndex.clear(); // 清空物品索引
            // The effect cache is kept until it holds more than 10 entries.
            if (effectCache.size() > 10) {
                effectCache.clear(); // 清空效果缓存
            }
            if (player.chasing) {
                // Restores the position packed in handleCommand case 1.
                player.posX = (player.pathCode & 32767);
                player.posY = (player.pathCode >> 15 & 32767);
                computeViewBounds();
            }
            player.moveDirection = 0;
            state = 1;
            menuState = 1;
            chosenNpcIndex = 0;
            subState = 0;
            menuCode = 0;
            battleStarted = false;
            resetPanelState();
            // A non-empty add queue overrides the state 1 set above.
            if (addQueue.size() > 0) {
                state = 18;
            }
        }
    }

    /**
     * 判断是否在地图范围内
     *
     * @param x 坐标x
     * @param y 坐标y
     * @return 是否在地图范围内
     */
    public static boolean isInMapBounds(int x, int y) {
        // Allows a 16-pixel margin around the view. Coordinates of 0 or less are always rejected.
        return x > 0 && y > 0 && x <= viewRight + 16 && x >= viewLeft - 16 && y <= viewBottom + 16 && y >= viewTop - 16;
    }

    /**
     * 执行攻击
     *
     * @param attack 攻击值
     * @param isBoss 是否结算伤害
     * @return 是否死亡
     */
    public static boolean performAttackRoll(int attack, boolean isBoss) {
        int damage = UiHelper.nextRandom(20) + 90; // 计算伤害值
        // Without isBoss the random roll is drawn but nothing changes and the result is always
        // false.
        if (isBoss) {
            if (attack - Actor.getDefence() < 1) {
                if (damage < 100) {
                    applyStats(new int[]{0}, false);
                } else {
                    // Blocked blows still do 0-5 damage: roll 105 gives (15 >> 2) + 1 = 4. Rolls
                    // below 100 do none.
                    applyStats(new int[]{(damage - 90 >> 2) + 1}, false);
                }
            } else {
                // Roll 95, attack 50 gives 47, minus getDefence().
                applyStats(new int[]{damage * attack / 100 - Actor.getDefence()}, false);
            }
            damageTaken += player.damageTexts[0];
            player.flashTimer = 24;
            // The hit pose is skipped for blows of 10 or less, for group 20 and for role types 2-4.
            if (player.damageTexts[0] <= 10 || player.animation.getGroup() == 20 || player.roleType == 2 || player.roleType == 3 || player.roleType == 4) {
            } else {
                player.setPose(8);
                if (musicOn) {
                    if (GameCanvas.hitSound != null) {
                        // The previous sound is released before a new one is made, so only one is
                        // held.
                        GameCanvas.hitSound.release();
                        GameCanvas.hitSound = null;
                    }
                    GameCanvas.hitSound = new SoundPlayer("/music/aida.wav", 0);
                    GameCanvas.applySound(musicOn, GameCanvas.hitSound);
                }
            }
            if (player.hp <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据名称获取对应的索引
     *
     * @param name 名称
     * @return 对应的索引
     */
    public static int findMapIndexByName(String name) {
        if (name != null) {
            // Only the first playerSlotCount slots are searched. Null slots are skipped and the first
            // match wins.
            for (int i = 0; i < playerSlotCount; i++) {
                if (otherPlayers[i] != null && otherPlayers[i].id.equals(name)) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * 关闭地图缓存。
     */
    public static void closeCache() {
        MapLoader.reloadCache();
        CommandHandler.chatLog.delete(0, CommandHandler.chatLog.length());
        tileData = null;
        if (tileTypes != null) {
            // Images are dropped but the MapBlock objects stay, so the next map load can reuse
            // them.
            for (int i = tileTypes.length - 1; i >= 0; i--) {
                if (tileTypes[i] != null) {
                    tileTypes[i].tiles = null;
                }
            }
        }
    }

    /**
     * 处理命令。
     *
     * @param command 命令码
     */
    public static void handleCommand(int command) {
        // The panel is reset for every command, including ones that do nothing.
        panel.reset();
        panel.menuType = 0;
        switch (command) {
            case 1:
                try {
                    if (currentRoomName != null) {
                        if (player.partner != null) {
                            player.partner.targetIndex = -1;
                        }
                        autoAttack = false;
                        actionType = 0;
                        gameTime = 0; // 重置游戏时间
                        resetFlags(); // 重置标志
                        tileData = null; // 清空地图数据
                        DataInputStream dataInputStream = null;
                        try {
                            if (mapFlags == 0) {
                                // With mapFlags 0 the room name maps to a /map/<name>.map
                                // resource. Otherwise the name and flags go to openCachedStream as
                                // given.
                                dataInputStream = UiHelper.openCachedStream(new StringBuffer().append("/map/").append(currentRoomName).append(".map").toString(), 0);
                            } else {
                                dataInputStream = UiHelper.openCachedStream(currentRoomName, mapFlags);
                            }
                            // 读取地图头
                            tileWidth = dataInputStream.readByte();
                            // tileRows is tileHeight / 8. A tileHeight of 24 gives 3. Both are
                            // read as signed bytes.
                            tileRows = (byte) ((tileHeight = dataInputStream.readByte()) >> 3);
                            mapCols = dataInputStream.readByte();
                            // Pixel height is rows times tileHeight. 20 rows of 24 gives 480.
                            mapHeight = (short) ((mapRows = dataInputStream.readByte()) * tileHeight);
                            mapTileWidth = (short) (mapCols * tileWidth);
                            // 24-bit big-endian value from three unsigned bytes. Bytes 01 02 03
                            // give 66051.
                            mapDataOffset = (dataInputStream.readUnsignedByte() << 16) | (dataInputStream.readUnsignedByte() << 8) | dataInputStream.readUnsignedByte();
                            // The stored byte is one less than the multiplier. A byte of 1 with
                            // mapTileWidth 480 gives 960.
                            mapPixelWidth = (dataInputStream.readByte() + 1) * mapTileWidth;
                            if (dataInputStream.readUnsignedByte() == 1) {
                                int blockCount = dataInputStream.readUnsignedByte();
                                // 判断是否需要重新分配内存
                                if (tileTypes == null || (tileTypes != null && blockCount > tileTypes.length)) {
                                    tileTypes = null;
                                    // The old array is released and gc requested before the
                                    // replacement is allocated, so both need not be held at once.
                                    System.gc();
                                    tileTypes = new MapBlock[blockCount];
                                    for (int i = tileTypes.length - 1; i >= 0; i--) {
                                        tileTypes[i] = new MapBlock();
                                    }
                                }
                                for (int i = 0; i < blockCount; i++) {
                                    byte type = dataInputStream.readByte();
                                    short value = dataInputStream.readShort();
                                    byte col = dataInputStream.readByte();
                                    byte row = dataInputStream.readByte();
                                    byte width = dataInputStream.readByte();
                                    byte height = dataInputStream.readByte();
                                    byte layer = dataInputStream.readByte();

                                    tileTypes[i].type = type;
                                    // A reused block drops images from the previous map. Because
                                    // tiles is freshly allocated, tiles[0] is always null below
                                    // and images always load when col > 0.
                                    tileTypes[i].tiles = null;
                                    tileTypes[i].value = value;
                                    tileTypes[i].col = col;
                                    tileTypes[i].row = row;
                                    tileTypes[i].width = width;
                                    tileTypes[i].height = height;
                                    tileTypes[i].layer = layer;
                                    if (tileTypes[i].col > 0) {
                                        tileTypes[i].tiles = new BitmapImage[tileTypes[i].col];
                                    }
                                    if (tileTypes[i].col > 0 && tileTypes[i].tiles[0] == null) {
                                        loadTileImages(i);
                                    }
                                }
                            }
                            int layerFormat = dataInputStream.readUnsignedByte();
                            tileData = new int[mapCols * mapRows];
                            if (layerFormat == 2) {
                                // 底层：bits 0-7 为图块号(含翻转位)，bits 8-9 为随机帧
                                int cell = 0;
                                for (int row = 0; row < mapRows; row++) {
                                    for (int col = 0; col < mapCols; col++) {
                                        int raw = dataInputStream.readUnsignedByte();
                                        int typeId = raw & 0x7F;
                                        if (typeId != 0) {
                                            // block - 1 indexes tileTypes below, so
                                            // findIndexByType must return at least 1 for every
                                            // non-zero type id.
                                            int block = findIndexByType((byte) typeId);
                                            // Lower layer: bit 7 keeps the flip bit and bits 0-6
                                            // hold the block index, masked to 8 bits. For raw 0x85
                                            // with block 3 this stores 0x83. A block index above
                                            // 127 would run into the flip bit.
                                            tileData[cell] = ((raw >> 7 & 1) << 7 | block) & 0xFF | 0;
                                            if (tileTypes[block - 1].row == 2) {
                                                // Blocks with row 2 get a random frame in bits 8-9.
                                                // The & 3 keeps only two bits, so any value of col
                                                // above 4 wraps.
                                                tileData[cell] = (UiHelper.nextRandom(tileTypes[block - 1].col) & 3) << 8 | tileData[cell] & ~0x300;
                                            }
                                        }
                                        cell++;
                                    }
                                }
                                // 上层：bits 10-17 为图块号，bits 18-19 为随机帧，bits 20-26 为序号
                                int sequence = 0;
                                // The file stores the whole lower grid and then the whole upper
                                // grid, so cell restarts at 0 to revisit the same cells.
                                cell = 0;
                                for (int row = 0; row < mapRows; row++) {
                                    for (int col = 0; col < mapCols; col++) {
                                        int raw = dataInputStream.readUnsignedByte();
                                        int typeId = raw & 0x7F;
                                        if (typeId != 0) {
                                            int block = findIndexByType((byte) typeId);
                                            // Upper layer: the same 8-bit value is shifted into
                                            // bits 10-17. The ~0x3FC00 mask keeps the lower-layer
                                            // bits already in the cell. For example 0x83 << 10 =
                                            // 0x20C00.
                                            tileData[cell] = (((raw >> 7 & 1) << 7 | block) & 0xFF) << 10 | tileData[cell] & ~0x3FC00;
                                            if (tileTypes[block - 1].row == 2) {
                                                tileData[cell] = (UiHelper.nextRandom(tileTypes[block - 1].col) & 3) << 18 | tileData[cell] & ~0xC0000;
                                            } else if (tileTypes[block - 1].row == 5) {
                                                sequence++;
                                                // 0xF80FFFFF clears bits 20-26 before the new number
                                                // goes in. Numbers count row-5 cells in row-major
                                                // order starting at 1. Because of & 127, the 128th
                                                // such cell gets 0.
                                                tileData[cell] = tileData[cell] & 0xF80FFFFF | (sequence & 127) << 20;
                                            }
                                        }
                                        cell++;
                                    }
                                }
                            }
                        } finally {
                            if (dataInputStream != null) {
                                dataInputStream.close();
                            }
                        }
                        if (!originalCompiled) {
                            // 清除消息队列
                            PollConnection.clearQueue(true);
                            if (UiHelper.locked) {
                                sendMessage("loc", "0", String.valueOf(cameraX), String.valueOf(cameraY), null, false);
                            } else {
                                sendMessage("loc", "0", String.valueOf(cameraX), String.valueOf(cameraY), UiHelper.listRecordStores(), false);
                            }
                        }
                        layerData = null;
                        System.gc();
                        if (!originalCompiled) {
                            PollConnection.poll();
                        }
                        // The flag skips the queue clear, the loc message and the poll for a
                        // single load. It is reset here so the next load sends again.
                        originalCompiled = false;
                        // One slot per visible tile column plus 4. Width 240 with tileRows 16
                        // gives 19. A tileRows of 0 throws, and the catch below then calls
                        // rejoinAfterDelay.
                        columnTileIndex = new int[GameCanvas.screenWidth / tileRows + 4];
                        // A saved camera is used only if it lies at least 10 pixels inside the
                        // map's top-left and inside its far edges. Otherwise the camera is
                        // recomputed.
                        if (cameraX >= 10 && cameraX < mapPixelWidth && cameraY >= 10 && cameraY < mapHeight) {
                            player.setPosition(cameraX, cameraY);
                            computeViewBounds();
                        } else {
                            updateCamera(true);
                        }
                        if (player.chasing) {
                            // Saves the position as posX in bits 0-14 and posY from bit 15.
                            // resetBattle unpacks it the same way. posX 100, posY 200 gives
                            // 6553700. Values above 32767 overlap.
                            player.pathCode = player.posX;
                            player.pathCode |= (player.posY << 15);
                        }
                        autoMode = false;
                        damageTaken = 0;
                        eventCounter = 0;
                        GameCanvas.setScreenState((byte) 3);
                        showTradeMenu(true);
                        panel.menuType = 0;
                        menuState = 1;
                        state = 1;
                        GameCanvas.repaintCount = 5;
                        needRedraw = true;
                    }
                    break;
                } catch (Exception e) {
                    rejoinAfterDelay();
                    break;
                }
            case 2:
                state = 2;
                idleSince = GameCanvas.clockMillis;
                break;
            case 3: {
                // Leaves state 2 untouched.
                if (state == 2) {
                    return;
                }
                state = 1;
                break;
            }
            default:
                break;
        }
    }

    /**
     * 更新已用时间
     *
     * @param totalTime 总时间
     * @param leftTime  剩余时间
     */
    protected static void updateElapsedTime(int totalTime, int leftTime) {
        // Magnitude is the digit count of the increase over the previous total, or 0 when it did
        // not grow. An increase of 57 gives 2.
        if (totalTime - barLength <= 0) {
            elapsedMagnitude = 0;
        } else if (totalTime - barLength < 10) {
            elapsedMagnitude = 1;
        } else if (totalTime - barLength < 100) {
            elapsedMagnitude = 2;
        } else if (totalTime - barLength < 1000) {
            elapsedMagnitude = 3;
        } else if (totalTime - barLength < 10000) {
            elapsedMagnitude = 4;
        } else if (totalTime - barLength < 100000) {
            elapsedMagnitude = 5;
        } else if (totalTime - barLength < 1000000) {
            elapsedMagnitude = 6;
        } else if (totalTime - barLength < 10000000) {
            elapsedMagnitude = 7;
        } else if (totalTime - barLength < 100000000) {
            elapsedMagnitude = 8;
        } else if (totalTime - barLength < 1000000000) {
            elapsedMagnitude = 9;
        } else {
            elapsedMagnitude = 10;
        }
        // Adds one more step when totalTime has moved into a higher power-of-ten bucket than the
        // previous barLength.
        if (elapsedMagnitude != 0 && (totalTime / UiHelper.powerOfTen(10, elapsedMagnitude)) > (barLength / UiHelper.powerOfTen(10, elapsedMagnitude))) {
            elapsedMagnitude++;
        }
        if (elapsedMagnitude > 0) {
            // Width shrinks by 2 per digit: magnitude 1 gives 18, magnitude 3 gives 14. It is left
            // unchanged at magnitude 0.
            elapsedWidth = (18 - ((elapsedMagnitude - 1) << 1));
        }
        // Kept as the previous total for the next call's comparison.
        barLength = totalTime;
        lastRecordedDelta = leftTime;
        // Fill out of 200, computed in long so the product cannot overflow. Total 30 and left 10
        // gives 150. totalTime + leftTime must not be 0.
        barFill = (int) (totalTime * 200L / ((long) totalTime + leftTime));
    }

    static boolean ready;
    static String[] memberValues;
    static int castDelay;
    static int baseOffsetY;
    static boolean moving;
    static boolean hasEffects;
    static int[] effectType;
    private static int firstTileX;
    private static int firstTileRowIndex;
    private static byte moveMode;
    protected static String[] messages;
    static boolean downListRequested;
    static boolean loading = false;
    static int selectedSlot = -1;
    static boolean waiting = false;
    static boolean showHud = true;
    static short attackCooldown = 1600;
    private static BitmapImage statusIcon1;
    private static BitmapImage statusIcon2;
    private static BitmapImage statusIcon3;
    private static BitmapImage statusIcon4;
    private static BitmapImage statusIcon5;
    private static BitmapImage statusIcon6;

    /**
     * event selects the panel action (0 to 7). refresh says whether commands or the menu code are
     * rebuilt as well as the description.
     */
    public static void handleMenuAction(int event, boolean refresh) {
        if (event == 0) {
            // Menu codes 80, 82, 83 and 85 show a tooltip and lock the panel instead of browsing
            // categories.
            if (menuCode != 80 && menuCode != 82 && menuCode != 83 && menuCode != 85) {
                if (panel.state == 0) {
                    // menuCode becomes the category index plus 16. For example, category 2 gives
                    // menuCode 18, and showItemList still receives 2.
                    showItemList((menuCode = (byte) (panel.getSelection(0) + 16)) - 16, false);
                    panel.state = 0;
                } else if (panel.state == 2 && !panel.getDetail().equals("-1")) {
                    int itemType;
                    if (itemTables[panel.getSelection(0)] != null) {
                        // The stored value must print as a decimal integer, because it goes
                        // through Integer.parseInt.
                        itemType = Integer.parseInt(new StringBuffer()
                                .append(itemTables[panel.getSelection(0)].get(panel.getDetail())).append("")
                                .toString());
                    } else {
                        itemType = 0;
                    }
                    if (itemType != 0) {
                        // Only the low 7 bits give the item type. Types 17 to 30, 34, 59 and 82
                        // use a '*'-separated description and unlock the panel. Other types are
                        // word-wrapped.
                        if ((itemType & 0x7f) > 16 && (itemType & 0x7f) < 31 || (itemType & 0x7f) == 59
                                || (itemType & 0x7f) == 34 || (itemType & 0x7f) == 82) {
                            panel.setDescriptions(UiHelper.splitStrings(
                                    (String) itemLists[panel.getSelection(0)].get(panel.getDetail()), '*'));
                            GameMenuPanel.locked = false;
                        } else {
                            // The wrap width is the space left of the 180 px side panel. For
                            // example, with screenWidth 480 and counter 10 it is 480-180-20-30
                            // = 250.
                            panel.setDescriptions(UiHelper.wrapText(
                                    (String) itemLists[panel.getSelection(0)].get(panel.getDetail()),
                                    GameCanvas.screenWidth - 180 - counter * 2 - 30));
                        }
                    }
                }
            } else {
                showItemTooltip(panel.getDetail());
                GameMenuPanel.locked = true;
            }
        } else if (event == 1) {
            showSkillInfo();
        } else if (event == 2) {
            int slot = panel.getSelection(2);
            String text = (String) itemLists[3].get(String.valueOf(slot));
            if (text != null) {
                panel.setDescriptions(UiHelper.wrapText(text, GameCanvas.screenWidth - 180 - counter * 2 - 30));
            } else {
                // The fallback names cover slots 0 to 9 only, so the selected slot must stay in
                // that range.
                String[] slotNames = {"右手(刀、剑、笔)", "左手(盾、匕首、书)", "头盔",
                        "上身(衣服)", "下身(裤)", "鞋子", "坐骑",
                        "饰品(耳环)", "饰品(项链)", "宠物"};
                panel.setDescriptions(UiHelper.wrapText(
                        new StringBuffer().append(slotNames[slot]).append("装备位").toString(),
                        GameCanvas.screenWidth - 180 - counter * 2 - 30));
            }
        } else if (event == 3) {
            if (panel.state == 0) {
                if (refresh) {
                    if (menuCode != 2 && menuCode != 89 && menuCode != 90 && menuCode != 91) {
                        if (menuCode == 3) {
                            panel.setNumberedItems(new String[]{"说明"});
                        } else if (menuCode == 88) {
                            panel.setNumberedItems(new String[]{"回收", "说明"});
                        } else if (menuCode == 93) {
                            panel.setNumberedItems(new String[]{"回收"});
                        } else {
                            panel.setNumberedItems(new String[]{"购买", "说明"});
                        }
                    } else {
                        panel.setNumberedItems(new String[]{"取出", "取一个", "说明"});
                    }
                }
                showItemTooltip(panel.getDetail());
            } else {
                if (refresh) {
                    if (menuCode == 88) {
                        panel.setNumberedItems(new String[]{"寄卖"});
                    } else if (menuCode == 93) {
                        panel.setNumberedItems(new String[]{"说明"});
                    } else if (menuCode != 1 && menuCode != 81 && menuCode != 85) {
                        if (menuCode == 92) {
                            panel.setNumberedItems(new String[]{"说明", "装备降级"});
                        } else {
                            panel.setNumberedItems(new String[]{"存储"});
                        }
                    } else {
                        panel.setNumberedItems(new String[]{"出售"});
                    }
                }
                String key = panel.getDetail();
                // With focus outside column 0 the description wraps at nearly the full screen
                // width.
                panel.setDescriptions(UiHelper.wrapText((String) itemLists[0].get(key), GameCanvas.screenWidth - 30));
            }
        } else if (event == 4) {
            panel.setLabels(new String[]{"按确定键查看"}, null);
        } else if (event == 5) {
            showItemTooltip(panel.getDetail());
        } else if (event == 6) {
            if (refresh) {
                if (panel.getSelection(0) == 0) {
                    menuCode = 40;
                } else {
                    menuCode = 50;
                }
                showTaskMenu();
            } else if (!panel.getDetail().equals("-1")) {
                panel.setDescriptions((String[]) effectCache.get(panel.getDetail()));
            }
        } else if (event == 7) {
            if (refresh) {
                if (panel.getSelection(0) == 0) {
                    menuCode = 51;
                } else if (panel.getSelection(0) == 1) {
                    menuCode = 52;
                } else if (panel.getSelection(0) == 2) {
                    menuCode = 53;
                } else if (panel.getSelection(0) == 3) {
                    menuCode = 54;
                }
                // Indices other than 0 to 3 keep the current menuCode but still reload the menu.
                showTaskMenu();
            } else if (!panel.getDetail().equals("-1")) {
                panel.setDescriptions((String[]) effectCache.get(panel.getDetail()));
            }
        }
    }

    public static void drawMenuPanel(Graphics g) {
        byte lineHeight = UiHelper.lineHeight;
        // pendingExtras take precedence over menuLines, and only one of the two boxes is drawn.
        if (pendingExtras != null) {
            int count = pendingExtras.length;
            // The box width is slot * 8, the width the lines wrap at, centred. For example, 160 px,
            // and on a 240 px screen x = 40.
            int dw = UiHelper.slot << 3;
            int x = GameCanvas.screenWidth - dw >> 1;
            int h = lineHeight * count + 6;
            g.setClip(x - 20, 30, dw + 40, h + 70);
            GameMenuPanel.drawFramedPanel(x - 20, 30, dw + 40, h + 20, g);
            g.setColor(0xffffff);
            int textY = 42;
            // a single line is centred, several lines are left-aligned
            int textX = count == 1 ? (dw - UiHelper.font.measureText(pendingExtras[0]) >> 1) + x : x;
            for (int i = 0; i < count; i++) {
                UiHelper.drawRichText(g, 0xffffff, pendingExtras[i], textX, textY);
                textY += lineHeight;
            }
            // The clip is reset before the toggles because they sit at the bottom corners, outside
            // the box clip.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // In screen state 3 the right toggle moves left of the 180 px side panel.
            if (GameCanvas.screenState != 3) {
                GameMenuPanel.drawToggle(0, GameCanvas.screenHeight - 60, true, g);
                GameMenuPanel.drawToggle(GameCanvas.screenWidth - 60, GameCanvas.screenHeight - 60, false, g);
            } else {
                GameMenuPanel.drawToggle(0, GameCanvas.screenHeight - 60, true, g);
                GameMenuPanel.drawToggle(GameCanvas.screenWidth - 180 - 60 - counter * 2,
                        GameCanvas.screenHeight - 60, false, g);
            }
        } else if (menuLines != null) {
            int count = menuLines.length;
            int h = lineHeight * count + 6;
            // The 102 px box is centred in the area left of the side panel. Vertically 25 px is
            // reserved at the bottom.
            int x = GameCanvas.screenWidth - 180 - counter * 2 - 100 >> 1;
            int y = GameCanvas.screenHeight - h - 25 >> 1;
            g.setClip(x, y, 110, h + 10);
            UiHelper.drawPanel(x, y, 102, h, g);
            int textX = x + 2;
            g.setColor(0xffffff);
            int textY = y + 2;
            for (int i = 0; i < count; i++) {
                UiHelper.drawRichText(g, 0xffffff, menuLines[i], textX, textY);
                textY += lineHeight;
            }
        }
    }

    /**
     * Types 0 to 5, 7 and 8 draw mirrored through drawFrame with 4, the call paintMap uses for
     * mirrored tiles. Types 10 to 15 and 18 draw unmirrored. Any other type draws nothing.
     * Nothing in this tree loads the six portraits; drawFrame skips a missing one.
     */
    private static void drawPortrait(Graphics g, int type, int x, int y) {
        if (type == 0) {
            drawFrame(g, statusIcon1, x, y, 4);
        } else if (type == 1) {
            drawFrame(g, statusIcon3, x, y, 4);
        } else if (type == 2) {
            drawFrame(g, statusIcon5, x, y, 4);
        } else if (type == 3) {
            drawFrame(g, statusIcon2, x, y, 4);
        } else if (type == 4) {
            drawFrame(g, statusIcon4, x, y, 4);
        } else if (type == 5) {
            drawFrame(g, statusIcon6, x, y, 4);
        } else if (type == 7) {
            drawFrame(g, statusIcon1, x, y, 4);
        } else if (type == 8) {
            drawFrame(g, statusIcon1, x, y, 4);
        } else if (type == 10) {
            drawFrame(g, statusIcon1, x, y, 0);
        } else if (type == 11) {
            drawFrame(g, statusIcon3, x, y, 0);
        } else if (type == 12) {
            drawFrame(g, statusIcon5, x, y, 0);
        } else if (type == 13) {
            drawFrame(g, statusIcon2, x, y, 0);
        } else if (type == 14) {
            drawFrame(g, statusIcon4, x, y, 0);
        } else if (type == 15) {
            drawFrame(g, statusIcon6, x, y, 0);
        } else if (type == 18) {
            drawFrame(g, statusIcon1, x, y, 0);
        }
    }

    public static void clearMenuData(boolean b) {
        // The battle is reset before the menu arrays are cleared.
        if(state == 11 && menuCode == 10) {
            resetBattle(true);
        }

        memberValues = null;
        memberLabels = null;
        menuLeftBars = null;
        menuRightBars = null;
        if(b) {
            player.selected = false;

            // playerSlotCount must not exceed otherPlayers.length.
            for(int i = 0; i < playerSlotCount; ++i) {
                if(otherPlayers[i] != null) {
                    otherPlayers[i].highlightTime = 0;
                    otherPlayers[i].selected = false;
                }
            }
        }

    }

    public static void resetActors() {
        otherPlayers = null;
        playerInView = null;
        tileTypes = null;
        // A count of zero or less leaves otherPlayers and playerInView null. tileTypes is always dropped
        // here.
        if(playerSlotCount > 0) {
            otherPlayers = new Actor[playerSlotCount];
            playerInView = new boolean[playerSlotCount];
        }

    }

    public static void handleKeyAction(int keyCode) {
        boolean restricted;
        // restricted is set when state is 16, or when moveMode is 4 outside state 8.
        if (state != 16 && (moveMode != 4 || state == 8)) {
            restricted = false;
        } else {
            restricted = true;
        }

        if((state == 1 || restricted && !moving) && enabled && state != 16 && state != 27) {
            if(visible) {
                // While visible is set, direction keys are ignored and only key -7 clears it.
                if(showErrors) {
                    setMapKey("@1自动寻路是不能移动，按取消键可以取消自动寻路");
                }

                if(keyCode == -7) {
                    visible = false;
                }
            } else {
                switch(keyCode) {
                    case 1:
                        // In restricted mode keys 1 and 6 (directions 1 and 3, the vertical ones
                        // in moveToward) are ignored.
                        if(!restricted) {
                            player.direction = 1;
                            player.waitTicks = 2;
                        }
                        break;
                    case 2:
                        player.direction = 4;
                        player.waitTicks = 2;
                        break;
                    case 5:
                        player.direction = 2;
                        player.waitTicks = 2;
                        break;
                    case 6:
                        if(!restricted) {
                            player.direction = 3;
                            player.waitTicks = 2;
                        }
                        break;
                    default:
                        // Any other key stops the player.
                        player.direction = 0;
                }
                player.moveDirection = player.direction;
            }

        }
    }

    private static void moveToward(int targetX, int targetY) {
        int distX = targetX > player.posX ? targetX - player.posX : player.posX - targetX;
        int distY = targetY > player.posY ? targetY - player.posY : player.posY - targetY;
        // The larger distance decides the axis, and ties go vertical. For example, distX 45 at
        // speed 4 gives waitTicks 11. speed must not be 0.
        if(distX > distY) {
            player.waitTicks = distX / player.speed;
            if(targetX > player.posX) {
                player.direction = 2;
                player.animation.active = false;
            } else if(targetX < player.posX) {
                player.direction = 4;
                // animation.active is set only when moving left and cleared when moving right.
                player.animation.active = true;
            }
        } else {
            player.waitTicks = distY / player.speed;
            if(targetY > player.posY) {
                player.direction = 3;
            } else if(targetY < player.posY) {
                player.direction = 1;
            }
        }

        player.moveDirection = player.direction;
        player.actionState = 2;
        player.setPose(1);
    }

    private static void castSkill(int skillIndex, boolean isAutoCast) {
        boolean isAutoCasting = autoCastEnabled && skillIndex != 20;
        // A cast goes ahead if both the attack cooldown and the last cast delay have run out since
        // lastAttackTime. Slots of kind 1 or 2 skip that wait, and so does any slot other than 20
        // while autoCastEnabled is set.
        if (GameCanvas.clockMillis - lastAttackTime >= cooldownTime && GameCanvas.clockMillis - lastAttackTime >= castDelay
                || skillIndex != 20 && (slotTable[skillIndex][2] == 1 || slotTable[skillIndex][2] == 2) || isAutoCasting) {
            // Slot 20 always takes the plain attack branch below. So does a kind 2 slot with id 3
            // when the role is not 2, 3 or 4.
            if (skillIndex != 20 && (slotTable[skillIndex][2] != 2 || slotTable[skillIndex][1] != 3
                    || player.roleType == 2 || player.roleType == 3 || player.roleType == 4)) {
                // Kind 0 skills only run for roles other than 2, 3 and 4. For those roles a kind 0
                // slot matches none of the branches below and does nothing.
                if (slotTable[skillIndex][2] == 0 && player.roleType != 2 && player.roleType != 3 && player.roleType != 4) {
                    if (!canMove) {
                        if (showErrors) {
                            setMapKey("被点穴无法使用技能");
                        }
                    } else if (GameCanvas.clockMillis - slotTable[skillIndex][3] >= skillCooldowns[slotTable[skillIndex][1]]) {
                        byte type = (byte) slotTable[skillIndex][1];
                        // The cost is paid out of player.maxHp and deducted at the subtraction
                        // below. A pool exactly equal to the cost is enough and leaves 0.
                        if (player.maxHp >= skillCost[type]) {
                            boolean isFrontal;
                            if ((skillFlags[type] & 1) == 0) {
                                isFrontal = true;
                            } else {
                                isFrontal = false;
                            }

                            // A manual cast is paid for even when no target is found. An auto-cast
                            // only proceeds when chooseAttackTargets reports a hit. The search
                            // range is the skill range plus 10.
                            if (chooseAttackTargets(skillRange[type] + 10, Actor.getAttack(), skillBonusDamage[type],
                                    randomAboveMin(), true, isAutoCast, isFrontal, 1) || !isAutoCast) {
                                if (isFrontal) {
                                    // Frontal skills aim at the player's own screen position,
                                    // which is world position minus the view origin.
                                    player.targetX[0] = (short) (player.posX - viewLeft);
                                    player.targetY[0] = (short) (player.posY - viewTop);
                                }

                                player.maxHp -= skillCost[type];
                                updatePan();
                                byte skillAnimId = skillPoseIds[type];
                                int poseId;
                                // a negative animation id means the skill has no effect overlay
                                if (skillAnimId < 0) {
                                    poseId = -skillAnimId;
                                    player.effect = null;
                                } else {
                                    // The effect is looked up by the formatted skill id and may be
                                    // absent. In that case only the pose plays.
                                    player.effect = (MapLoader) idToLabel.get(formatLevelText(skillIds[type]));
                                    if (player.effect != null) {
                                        player.effect.setFrame(0);
                                    }
                                    poseId = skillAnimId;
                                }

                                // Pose changes and the cast sound are skipped while animation
                                // group 20 is active. Only roles 0, 1, 5, 6 and 7 change pose, and
                                // pose 19 is applied as an animation group instead.
                                if (player.animation.getGroup() != 20) {
                                    if (player.roleType == 0 || player.roleType == 1 || player.roleType == 5 || player.roleType == 6 || player.roleType == 7) {
                                        if (poseId == 19) {
                                            player.animation.setGroup(poseId);
                                        } else {
                                            player.setPose(poseId);
                                        }
                                    }

                                    if (musicOn) {
                                        // Any previous sound is released before the new one is
                                        // created, so only one is held at a time.
                                        if (GameCanvas.castSound != null) {
                                            GameCanvas.castSound.release();
                                            GameCanvas.castSound = null;
                                        }

                                        GameCanvas.castSound = new SoundPlayer("/music/jineng.wav", 0);
                                        GameCanvas.applySound(musicOn, GameCanvas.castSound);
                                    }
                                }

                                castDelay = skillCastTimes[slotTable[skillIndex][1]];
                                // The skill's last use, the global attack time and this slot's
                                // time all get the same timestamp.
                                skillLastUse[type] = lastAttackTime = slotTable[skillIndex][3] = GameCanvas.clockMillis;
                                // Every slot bound to the same skill that has been used before
                                // (nonzero time) shares the new cooldown start. Slots with time 0
                                // stay ready.
                                for (int i = slotTable.length - 1; i >= 0; --i) {
                                    if (slotTable[i][1] == slotTable[skillIndex][1] && slotTable[i][3] != 0) {
                                        slotTable[i][3] = lastAttackTime;
                                    }
                                }

                                // The target name goes out only in autoAttack mode, otherwise "0".
                                // The skill id is sent as its low 8 bits, and y is sent relative
                                // to baseY.
                                sendMessage("cast", autoAttack ? getSelectedName() : "0",
                                        String.valueOf(skillIds[slotTable[skillIndex][1]] & 255),
                                        String.valueOf(player.posX), String.valueOf(player.posY - baseY), false);
                            }
                        } else if (showErrors) {
                            setMapKey("MP不足");
                        }
                    }
                } else if (slotTable[skillIndex][2] == 1) {
                    // Item use and both usecy actions share one 6000 ms wait through lastItemUseTime.
                    if (GameCanvas.clockMillis - lastItemUseTime >= 6000) {
                        String usableItemId = String.valueOf(slotTable[skillIndex][1]);
                        if (itemTables[0].containsKey(usableItemId)) {
                            lastItemUseTime = slotTable[skillIndex][3] = GameCanvas.clockMillis;
                            sendMessage("use", String.valueOf(slotTable[skillIndex][1]), autoAttack ? getSelectedName() : player.id,
                                    String.valueOf(player.posX), String.valueOf(player.posY - baseY), true);
                        }
                    }
                } else if (slotTable[skillIndex][2] == 2 && slotTable[skillIndex][1] != 3) {
                    if (slotTable[skillIndex][1] == 0) {
                        if (GameCanvas.clockMillis - lastItemUseTime >= 6000) {
                            lastItemUseTime = slotTable[skillIndex][3] = GameCanvas.clockMillis;
                            sendMessage("usecy", "0", "0", null, null, true);
                        }
                    } else if (slotTable[skillIndex][1] == 1) {
                        if (GameCanvas.clockMillis - lastItemUseTime >= 6000) {
                            lastItemUseTime = slotTable[skillIndex][3] = GameCanvas.clockMillis;
                            sendMessage("usecy", "0", "1", null, null, true);
                        }
                    } else if (slotTable[skillIndex][1] == 5) {
                        enterGameMode();
                        sendMessage("rwwnj", "0", "0", null, null, true);
                    } else if (slotTable[skillIndex][1] == 4) {
                        if (player.roleType != 2 && player.roleType != 3 && player.roleType != 4) {
                            // Mounting needs an entry under key "6" in itemTables[3], the same
                            // slot number event 2 describes from slotNames[6].
                            if (!itemTables[3].containsKey("6")) {
                                if (showErrors) {
                                    setMapKey("@1您没有装备坐骑");
                                }
                            } else {
                                // Auto-cast is switched off while mounting. Dismounting restores
                                // it from GameMenuPanel.flags[16] being 0.
                                autoCastEnabled = false;
                                enterGameMode();
                                sendMessage("riding", "0", null, null, null, true);
                            }
                        } else {
                            autoCastEnabled = GameMenuPanel.toggleStates[16] == 0;
                            enterGameMode();
                            sendMessage("riding", "1", null, null, null, true);
                        }
                    } else if (slotTable[skillIndex][1] == 6) {
                        state = 3;
                        showCharacterInfo();
                    } else if (slotTable[skillIndex][1] == 7) {
                        menuCode = 12;
                        openMenu();
                    } else if (slotTable[skillIndex][1] == 8) {
                        menuCode = 16;
                        // The item list is requested again only on first use or when fewer than
                        // cooldown items have arrived. The panel values are cleared
                        // before the request.
                        if (!downListRequested || itemLists[0].size() < cooldown) {
                            panel.setValues(null);
                            sendMessage("downitemlist", "0", "16", null, null, true);
                            downListRequested = true;
                        }

                        openMenu();
                    } else if (slotTable[skillIndex][1] == 9) {
                        menuCode = 8;
                        openMenu();
                    } else if (slotTable[skillIndex][1] == 10) {
                        menuCode = 99;
                        openMenu();
                    } else if (slotTable[skillIndex][1] == 11) {
                        menuCode = 98;
                        openMenu();
                    } else if (slotTable[skillIndex][1] == 12) {
                        menuCode = 40;
                        entryIds = null;
                        hintTexts = null;
                        openMenu();
                    }
                }
            } else {
                // plain attack; a roll above 11500 is a critical hit
                int roll = randomAboveMin();
                // The plain attack range is Actor.attackReach + 20, and the last argument is 3 on a
                // critical roll instead of 1.
                boolean hasTarget = chooseAttackTargets(Actor.attackReach + 20, Actor.getAttack(), 0, roll, false,
                        isAutoCast, false, roll > 11500 ? 3 : 1);
                if (!isAutoCast || hasTarget) {
                    lastAttackTime = GameCanvas.clockMillis;
                    // After a plain attack the next one waits attackCooldown, 1600 ms by default,
                    // with no extra cast delay.
                    cooldownTime = attackCooldown;
                    castDelay = 0;
                    if (player.animation.getGroup() != 20 && (player.roleType == 0 || player.roleType == 1
                            || player.roleType == 5 || player.roleType == 6 || player.roleType == 7)) {
                        if (roll > 11500) {
                            // A critical hit picks one of two poses and sounds with equal chance.
                            if (UiHelper.nextRandom(2) == 0) {
                                player.setPose(3);
                                if (musicOn) {
                                    if (GameCanvas.attackSound != null) {
                                        GameCanvas.attackSound.release();
                                        GameCanvas.attackSound = null;
                                    }

                                    GameCanvas.attackSound = new SoundPlayer("/music/baoji.wav", 0);
                                    GameCanvas.applySound(musicOn, GameCanvas.attackSound);
                                }
                            } else {
                                player.setPose(4);
                                if (musicOn) {
                                    if (GameCanvas.attackSound != null) {
                                        GameCanvas.attackSound.release();
                                        GameCanvas.attackSound = null;
                                    }

                                    GameCanvas.attackSound = new SoundPlayer("/music/baoji2.wav", 0);
                                    GameCanvas.applySound(musicOn, GameCanvas.attackSound);
                                }
                            }
                        } else {
                            player.setPose(2);
                            if (musicOn) {
                                if (GameCanvas.attackSound != null) {
                                    GameCanvas.attackSound.release();
                                    GameCanvas.attackSound = null;
                                }

                                GameCanvas.attackSound = new SoundPlayer("/music/lianji.wav", 0);
                                GameCanvas.applySound(musicOn, GameCanvas.attackSound);
                            }
                        }
                    }
                }
            }
        }

    }

    private static final void paintMap(Graphics g) {
        // Rows are mapCols cells apart in tileData, and drawing starts one row below
        // firstTileRowIndex.
        int rowStart = firstTileRowIndex;
        int tileY = mapOffsetY + baseOffsetY + baseY;
        // The background colour comes from mapDataOffset.
        g.setColor(mapDataOffset);
        int visibleHeight = GameCanvas.screenHeight - bottomBarHeight;
        g.fillRect(0, 0, GameCanvas.screenWidth, visibleHeight);

        // Rows stop once a tile's top would reach the bottom bar or the data runs out.
        for (int row = rowStart + mapCols; tileY - tileHeight < visibleHeight && row < tileData.length; row += mapCols, tileY += tileHeight) {
            int column = 0;
            int tileX = firstTileX;

            // One extra column is drawn past the right edge because tiles are anchored at their
            // bottom-right corner.
            while (tileX < GameCanvas.screenWidth + tileWidth) {
                int cellIndex = columnTileIndex[column] + row;
                int cell = tileData[cellIndex];
                // low 7 bits: tile type + 1, bit 7: mirrored, bits 8-9: variant
                int type = (cell & 127) - 1;
                // A cell value of 0 means an empty cell.
                if (type != -1) {
                    int mirrored = cell >> 7 & 1;
                    // Kinds 1 and 4 always draw tile 0, kind 2 uses the variant bits, and kind 3
                    // animates. Other kinds are not drawn.
                    if (tileTypes[type].row != 1 && tileTypes[type].row != 4) {
                        if (tileTypes[type].row == 2) {
                            int variant = cell >> 8 & 3;
                            if (mirrored == 0) {
                                g.drawImage(tileTypes[type].tiles[variant], tileX - tileTypes[type].width, tileY - tileTypes[type].height, 0);
                            } else {
                                drawFrame(g, tileTypes[type].tiles[variant], tileX - tileTypes[type].width, tileY - tileTypes[type].height, 4);
                            }
                        } else if (tileTypes[type].row == 3) {
                            if (mirrored == 0) {
                                // Each animation frame lasts 4 ticks. For example, animTick 13
                                // with col 3 gives (13>>2)%3 = 0.
                                g.drawImage(tileTypes[type].tiles[(animTick >> 2) % tileTypes[type].col], tileX - tileTypes[type].width, tileY - tileTypes[type].height, 0);
                            } else {
                                drawFrame(g, tileTypes[type].tiles[(animTick >> 2) % tileTypes[type].col], tileX - tileTypes[type].width, tileY - tileTypes[type].height, 4);
                            }
                        }
                    } else if (mirrored == 0) {
                        g.drawImage(tileTypes[type].tiles[0], tileX - tileTypes[type].width, tileY - tileTypes[type].height, 0);
                    } else {
                        drawFrame(g, tileTypes[type].tiles[0], tileX - tileTypes[type].width, tileY - tileTypes[type].height, 4);
                    }
                }

                tileX += tileWidth;
                ++column;
            }
        }

        if (hasEffects) {
            for (int i = effectX.length - 1; i >= 0; --i) {
                // Effects are drawn only strictly inside the view bounds.
                if (effectX[i] > viewLeft && effectX[i] < viewRight && effectY[i] > viewTop && effectY[i] < viewBottom) {
                    // The coin cycles through 4 frames, 2 ticks each, in an 8-tick loop.
                    if ((animTick & 7) < 2) {
                        g.drawImage(coinFrame1, effectX[i] - viewLeft - 48, effectY[i] - viewTop - 103, 0);
                    } else if ((animTick & 7) < 4) {
                        g.drawImage(coinFrame2, effectX[i] - viewLeft - 48, effectY[i] - viewTop - 103, 0);
                    } else if ((animTick & 7) < 6) {
                        g.drawImage(coinFrame3, effectX[i] - viewLeft - 48, effectY[i] - viewTop - 103, 0);
                    } else {
                        g.drawImage(coinFrame4, effectX[i] - viewLeft - 48, effectY[i] - viewTop - 103, 0);
                    }

                    // Types 1 and 3 draw the moon mirrored, drifting 4 px per tick in opposite
                    // directions. Type 2 drifts down and type 0 drifts up, 3 px per tick.
                    if (effectType[i] == 1) {
                        g.drawImage(moonEffect, effectX[i] - viewLeft + ((animTick % 4) << 2) - 10, effectY[i] - viewTop - 5, 0);
                    } else if (effectType[i] == 2) {
                        g.drawImage(starEffect, effectX[i] - viewLeft - 15, effectY[i] - viewTop + (animTick % 4) * 3 - 5, 0);
                    } else if (effectType[i] == 3) {
                        drawFrame(g, moonEffect, effectX[i] - viewLeft - ((animTick % 4) << 2) - 10, effectY[i] - viewTop - 5, 4);
                    } else if (effectType[i] == 0) {
                        g.drawImage(leafEffect, effectX[i] - viewLeft - 15, effectY[i] - viewTop - (animTick % 4) * 3 - 5, 0);
                    }
                }
            }
        }

    }

	static Hashtable comparableIndex;
	/**
	 * A fixed table of ten slots, filled from index lookups. A null slot has not been loaded.
	 */
	static String[] recentItems = new String[10];
	// 待处理事项
	static int pendingAction;
	static boolean errorShown;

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
					sendMessage("use", string, player.id, String.valueOf(player.posX), String.valueOf(player.posY - baseY),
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
				// a valid index into otherPlayers. Otherwise the target comes from the panel.
				sendMessage("team", battleStarted ? otherPlayers[currentNpc].id : panel.getDetail(), "with", null, null, true);
			}
		} else if (command.endsWith("跟随")) {
			enterGameMode();
			sendMessage("follow", battleStarted ? otherPlayers[currentNpc].id : panel.getDetail(), null, null, null, true);
		} else if (command.endsWith("单飞")) {
			// Does nothing unless the player is following.
			if (player.chasing) {
				enterGameMode();
				player.chasing = false;
				// 跟随时坐标按两个15位打包保存
				player.posX = player.pathCode & 32767;
				player.posY = player.pathCode >> 15 & 32767;
				// Cleared once it has been unpacked, so a later unpack cannot restore these
				// coordinates.
				player.pathCode = 0;
				sendMessage("follow", "0", null, null, null, true);
			}
		} else if (command.endsWith("禅让")) {
			enterGameMode();
			sendMessage("team", battleStarted ? otherPlayers[currentNpc].id : panel.getDetail(), "demise", null, null, true);
		} else if (command.endsWith("踢出")) {
			enterGameMode();
			sendMessage("team", battleStarted ? otherPlayers[currentNpc].id : panel.getDetail(), "out", null, null, false);
		} else if (command.endsWith("佩戴")) {
			enterGameMode();
			String string;
			if (battleStarted) {
				string = otherPlayers[currentNpc].id;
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
				if (GameCanvas.coinSound != null) {
					GameCanvas.coinSound.stop();
					GameCanvas.coinSound = null;
				}
				GameCanvas.coinSound = new SoundPlayer("/music/jinbi.mid", 1);
				GameCanvas.applySound(musicOn, GameCanvas.coinSound);
			}
			enterGameMode();
			if (battleStarted) {
				lastMessage = otherPlayers[currentNpc].displayName;
				sendMessage("listgoods", otherPlayers[currentNpc].id, null, null, null, true);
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
				if (GameCanvas.coinSound != null) {
					GameCanvas.coinSound.stop();
					GameCanvas.coinSound = null;
				}
				GameCanvas.coinSound = new SoundPlayer("/music/jinbi.mid", 1);
				GameCanvas.applySound(musicOn, GameCanvas.coinSound);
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
				sendMessage("talk", String.valueOf(roomNpcs[chosenNpcIndex].npcId), "timeout_agent", panel.getLabel(0), "0", false);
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
					sendMessage("listgoods", otherPlayers[currentNpc].id, null, null, null, false);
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
					if (GameCanvas.coinSound != null) {
						GameCanvas.coinSound.stop();
						GameCanvas.coinSound = null;
					}
					GameCanvas.coinSound = new SoundPlayer("/music/jinbi.mid", 1);
					GameCanvas.applySound(musicOn, GameCanvas.coinSound);
				}
				panel.state = 2;
				packSelectionState();
				// Bits 7 to 13 of the stored short decide the path. For example, 128 gives (128 >>
				// 7) & 127 = 1, which sells immediately. Any other value goes to state 8 with
				// action 7.
				if ((((Short) itemTables[0].get(panel.getDetail())).shortValue() >> 7 & 127) == 1) {
					enterGameMode();
					sendMessage("sell", panel.getDetail(), "0", String.valueOf(roomNpcs[chosenNpcIndex].npcId), "1", true);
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
				sendMessage("talk", String.valueOf(roomNpcs[chosenNpcIndex].npcId), "getitem_1", itemKey, string, true);
			} else if (menuCode == 90) {
				sendMessage("talk", String.valueOf(roomNpcs[chosenNpcIndex].npcId), "getitem_2", itemKey, string, true);
			} else if (menuCode == 91) {
				sendMessage("talk", String.valueOf(roomNpcs[chosenNpcIndex].npcId), "getitem_3", itemKey, string, true);
			} else {
				sendMessage("talk", String.valueOf(roomNpcs[chosenNpcIndex].npcId), "take_item", itemKey, string, true);
			}
		} else if (command.endsWith("卸载")) {
			if (musicOn) {
				if (GameCanvas.coinSound != null) {
					GameCanvas.coinSound.stop();
					GameCanvas.coinSound = null;
				}
				GameCanvas.coinSound = new SoundPlayer("/music/jinbi.mid", 1);
				GameCanvas.applySound(musicOn, GameCanvas.coinSound);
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
				if (GameCanvas.coinSound != null) {
					GameCanvas.coinSound.stop();
					GameCanvas.coinSound = null;
				}
				GameCanvas.coinSound = new SoundPlayer("/music/jinbi.mid", 1);
				GameCanvas.applySound(musicOn, GameCanvas.coinSound);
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
				PacketSender.showInputForm((byte) 15, null);
			}
		} else if (command.endsWith("使用")) {
			if (!enabled) {
				if (showErrors) {
					setMapKey("不可操作");
				}
			} else {
				if (musicOn) {
					if (GameCanvas.coinSound != null) {
						GameCanvas.coinSound.stop();
						GameCanvas.coinSound = null;
					}
					GameCanvas.coinSound = new SoundPlayer("/music/jinbi.mid", 1);
					GameCanvas.applySound(musicOn, GameCanvas.coinSound);
				}
				enterGameMode();
				packSelectionState();
				sendMessage("use", panel.getDetail(), player.id, String.valueOf(player.posX), String.valueOf(player.posY - baseY),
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
					InputForm.chatType = 0;
				} else if (panel.getSelection(0) == 1) {
					InputForm.detectChatType(panel.getLabel(2));
				} else {
					InputForm.chatType = 1;
				}
			} else {
				if (battleStarted) {
					lastMessage = otherPlayers[currentNpc].displayName;
					if (lastMessage.equals("游客")) {
						lastMessage = otherPlayers[currentNpc].id;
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
				InputForm.chatType = 1;
			}
			PacketSender.showInputForm((byte) 3, null);
		} else if (command.endsWith("档案")) {
			menuTexts = null;
			if (battleStarted) {
				enterGameMode();
				// menuTexts is reset on every call, so it only ever holds the name for the latest
				// look request.
				menuTexts = new String[] { otherPlayers[currentNpc].displayName };
				sendMessage("look", otherPlayers[currentNpc].id, null, null, null, true);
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
				if (GameCanvas.coinSound != null) {
					GameCanvas.coinSound.stop();
					GameCanvas.coinSound = null;
				}
				GameCanvas.coinSound = new SoundPlayer("/music/jinbi.mid", 1);
				GameCanvas.applySound(musicOn, GameCanvas.coinSound);
			}
			// The list is fetched when it was never requested or holds fewer entries than
			// cooldown. The panel values are cleared first. The flag stays set afterwards, so
			// later calls refetch only while the list is still short.
			if (!downListRequested || itemLists[0].size() < cooldown) {
				panel.setValues(null);
				sendMessage("downitemlist", "0", "16", null, null, true);
				downListRequested = true;
			}
			packSelectionState();
			if (battleStarted) {
				lastMessage = otherPlayers[currentNpc].displayName;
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
				if (GameCanvas.coinSound != null) {
					GameCanvas.coinSound.stop();
					GameCanvas.coinSound = null;
				}
				GameCanvas.coinSound = new SoundPlayer("/music/jinbi.mid", 1);
				GameCanvas.applySound(musicOn, GameCanvas.coinSound);
			}
			if (battleStarted) {
				lastMessage = otherPlayers[currentNpc].displayName;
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
				sendMessage("addfriend", otherPlayers[currentNpc].id, null, null, null, true);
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
				sendMessage("recruit", otherPlayers[currentNpc].id, null, null, null, true);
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
			sendMessage("rescue", otherPlayers[currentNpc].id, null, null, null, true);
		} else if (command.endsWith("掠夺")) {
			enterGameMode();
			sendMessage("rob", otherPlayers[currentNpc].id, null, null, null, true);
		} else if (command.endsWith("鞭尸")) {
			enterGameMode();
			sendMessage("flog", otherPlayers[currentNpc].id, null, null, null, true);
		} else if (command.endsWith("送监狱")) {
			enterGameMode();
			sendMessage("jail", otherPlayers[currentNpc].id, null, null, null, true);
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
			InputForm.chatType = 1;
			PacketSender.showInputForm((byte) 3, null);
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
			PacketSender.showInputForm((byte) 11, new String[] { "添加黑名单,输入黑名单幸运号" });
			lastMessage = "addBlk";
		} else if (command.endsWith("删除黑名单")) {
			enterGameMode();
			sendMessage("delBlk", panel.getDetail(), null, null, null, true);
		} else if (command.endsWith("加为好友")) {
			enterGameMode();
			sendMessage("addFrd", panel.getDetail(), null, null, null, true);
		}
	}

    static boolean list17Requested;
    static short mapSeed;
    static int wisdomPoints;
    static int agilityPoints;
    static int strengthPoints;
    static int freeStatPoints;
    static boolean cameraInitialized;
    static String infoText;
    static int mapTopOffset;
    static long lastSyncTime;
    static String currentMapKey;
    static byte messageMode;
    private static int mapBottomInset;
    private static int mapKeyHash;
    private static short messageScroll;
    private static int tileOffsetX;
    private static int firstRow;
    private static int menuIndex;
    static boolean characterLoaded;
    static boolean requestPending = false;
    static int highlightIndex = -1;
    static boolean requestLocked = false;

    /** 精灵叠加层绘制模式：1 或 2 选择对应的叠加层，其他值不绘制。 */
    static byte drawLayerMode;

    /**
     * 切换到状态 3 并按 gift 显示对应的菜单；
     * 若玩家当前动画为 18，则恢复姿势 0。
     */
    public static void showTradeMenu(boolean gift) {
        battleStarted = false;
        state = 3;
        currentNpc = -1;
        if (gift) {
            subState = 2;
            panel.initLayout(4, null, giftMenuLabels);
        } else {
            subState = 1;
            panel.initLayout(4, null, menuLabels);
        }
        if (player.animation.getGroup() == 18) {
            player.setPose(0);
        }
    }

    /**
     * 根据当前玩家位置计算可视区域边界与瓦片绘制偏移量，
     * 并填入当前帧屏幕列 → 地图列的映射。
     */
    public static void computeViewBounds() {
        int visibleH = GameCanvas.screenHeight - bottomBarHeight;
        // Centres the view on the player, raised by 20 px. visibleH leaves room for the bottom
        // bar.
        viewTop = player.posY - 20 - (visibleH >> 1);
        viewLeft = player.posX - (GameCanvas.screenWidth >> 1);

        // The bottom and right clamps run first and the snap to 0 runs after them. A map smaller
        // than the view ends up with a negative edge, which the snap turns into 0. Any offset
        // below 8 also snaps to 0.
        if (viewTop + visibleH >= mapHeight) {
            viewTop = mapHeight - visibleH - 2;
        }
        if (viewLeft + GameCanvas.screenWidth > mapPixelWidth) {
            viewLeft = mapPixelWidth - GameCanvas.screenWidth;
        }
        if (viewTop < 8) {
            viewTop = 0;
        }
        if (viewLeft < 8) {
            viewLeft = 0;
        }

        viewBottom = visibleH + viewTop;
        viewRight = viewLeft + GameCanvas.screenWidth;

        // Java's remainder keeps the sign of the dividend, so the offset lies in (-tileHeight, 0].
        // Example: viewTop 50 with tileHeight 16 gives -2, and firstRow becomes 3.
        mapOffsetY = -viewTop % tileHeight;

        tileOffsetX = -viewLeft % tileWidth;
        firstTileX = tileOffsetX;

        firstRow = viewTop / tileHeight;
        // This index points one row before firstRow. drawMap adds mapCols before first use, so
        // drawing starts at firstRow itself.
        firstTileRowIndex = (firstRow - 1) * mapCols;

        // When there is room, scanning starts one tile further left, so tiles drawn left of their
        // anchor still reach the screen edge. Example: viewLeft 50 with tileWidth 16 gives
        // tileOffsetX -18 and a first column index of 2.
        int col = viewLeft;
        if (viewLeft >= tileWidth) {
            col = viewLeft - tileWidth;
            tileOffsetX -= tileWidth;
            firstTileX = tileOffsetX;
        }
        int idx = 0;
        // Fills one entry per tile column, up to one tile past viewRight. columnTileIndex must
        // hold at least screenWidth / tileWidth + 3 entries. The modulo wraps columns at
        // mapTileWidth.
        while (col < viewRight + tileWidth) {
            columnTileIndex[idx++] = (col % mapTileWidth) / tileWidth;
            col += tileWidth;
        }

        // The bottom inset is never less than bottomBarHeight. A map shorter than the screen
        // widens it to cover everything below the map.
        if (mapHeight < GameCanvas.screenHeight) {
            if (GameCanvas.screenHeight - mapHeight > bottomBarHeight) {
                mapBottomInset = GameCanvas.screenHeight - mapHeight;
            } else {
                mapBottomInset = bottomBarHeight;
            }
        } else {
            mapBottomInset = bottomBarHeight;
        }
    }

    /**
     * 重置指定实体的显示状态：恢复可见、重置 HP 和动画，
     * 并在玩家当前位置重新生成该实体。
     */
    public static void respawnMonster(int index) {
        monsters[index].visible = true;
        // Refills HP to healthBarScale and clears the flash before respawning the entity at the
        // player's position.
        monsters[index].hp = monsters[index].healthBarScale;
        monsters[index].flashTimer = 0;
        monsters[index].damageTexts = new short[]{-1, -1, -1};
        monsters[index].animation.setFrame(0);
        monsters[index].spawnAt(player.posX, player.posY);
    }

    /**
     * 显示指定类别的物品列表。类别 1、2 及其余类别首次打开时
     * 发送 "downitemlist" 请求；类别 3 使用技能 ID 数组初始化面板。
     */
    private static void showItemList(int category, boolean isGift) {
        if (!itemTables[category].isEmpty()) {
            Enumeration keys = itemTables[category].keys();
            Enumeration values = itemTables[category].elements();
            int size = itemTables[category].size();
            String[] labels = new String[size];
            if (category == 3) {
                GameMenuPanel.setStatPoints(new int[]{strengthPoints, agilityPoints, wisdomPoints, freeStatPoints}, true);
                panel.setValues(itemFlags);
                // A "0" key jumps straight to menu action 2 instead of placing the cursor at 0.
                if (itemTables[3].containsKey("0")) {
                    panel.state = 2;
                    handleMenuAction(2, true);
                } else {
                    panel.cursor[0] = 0;
                }
            } else {
                short[] amounts = new short[size];
                for (int i = 0; i < size; i++) {
                    // labels and amounts are paired by position, so keys() and elements() must
                    // yield the table in the same order. The table must not change between the two
                    // calls.
                    labels[i] = (String) keys.nextElement();
                    amounts[i] = ((Short) values.nextElement()).shortValue();
                }
                panel.setLabels(null, labels);
                panel.cursor[0] = category;
                if (category == 0) {
                    if (isGift) {
                        panel.setNumberedItems(new String[]{"\u8d60\u9001"});
                    } else if (menuCode == 92) {
                        panel.setNumberedItems(new String[]{"\u8bf4\u660e", "\u88c5\u5907\u964d\u7ea7"});
                    } else {
                        panel.setNumberedItems(new String[]{"\u4f7f\u7528", "\u8bf4\u660e",
                                "\u6362\u5305", "\u9576\u5d4c", "\u5f3a\u5316", "\u6446\u644a",
                                "\u62c6\u89e3", "\u4e22\u5f03", "\u5c55\u793a"});
                    }
                } else if (category == 1) {
                    // Each download flag sends its request once. Category 1 uses list17Requested,
                    // category 2 uses autoMode, and the remaining categories use list20Requested. resetGame
                    // clears all three, so the lists are fetched again.
                    if (!list17Requested) {
                        list17Requested = true;
                        sendMessage("downitemlist", "0", "17", null, null, true);
                    }
                    panel.setNumberedItems(new String[]{"\u4f7f\u7528", "\u8bf4\u660e"});
                } else if (category == 2) {
                    if (!autoMode) {
                        autoMode = true;
                        sendMessage("downitemlist", "0", "18", null, null, true);
                    }
                    panel.setNumberedItems(new String[]{"\u8bf4\u660e", "\u6362\u5305", "\u4e22\u5f03"});
                } else {
                    if (!list20Requested) {
                        list20Requested = true;
                        sendMessage("downitemlist", "0", "20", null, null, true);
                    }
                    panel.setNumberedItems(new String[]{"\u8bf4\u660e", "\u6536\u56de", "\u5168\u6536"});
                }
                panel.setValues(amounts);
                if (itemTables[category] != null) {
                    // Reads the value stored for the first label through its string form. A value
                    // of zero leaves the command text unchanged.
                    int itemCode = Integer.parseInt(itemTables[category].get(labels[0]) + "");
                    if (itemCode != 0) {
                        // Only the low 7 bits choose the layout. The listed codes split the text
                        // on '*', and all other codes wrap it to the panel width.
                        if (((itemCode & 0x7f) <= 16 || (itemCode & 0x7f) >= 31) &&
                                (itemCode & 0x7f) != 59 && (itemCode & 0x7f) != 34 &&
                                (itemCode & 0x7f) != 82) {
                            panel.setCommands(UiHelper.wrapText(
                                    (String) itemLists[category].get(labels[0]),
                                    GameCanvas.screenWidth - 180 - counter * 2 - 30));
                        } else {
                            panel.setCommands(UiHelper.splitStrings(
                                    (String) itemLists[category].get(labels[0]), '*'));
                            GameMenuPanel.locked = false;
                        }
                    }
                }
                // A list with 32 or more entries adds a notice to the map key.
                if (size >= 32) {
                    setMapKey(panel.getLabelText(0) + "-\u7269\u54c1\u5df2\u6ee1");
                }
            }
        } else {
            panel.setLabels(null, null);
            // Category 3 gets ten zero values even when empty, so the skill panel still has
            // entries.
            if (category == 3) {
                panel.setValues(new short[10]);
                GameMenuPanel.setStatPoints(new int[]{strengthPoints, agilityPoints, wisdomPoints, freeStatPoints}, true);
            } else {
                panel.cursor[0] = category;
                if (category == 1) {
                    panel.setValues(null);
                    if (!list17Requested) {
                        list17Requested = true;
                        sendMessage("downitemlist", "0", "17", null, null, true);
                    }
                } else if (category == 2) {
                    panel.setValues(null);
                    if (!autoMode) {
                        autoMode = true;
                        sendMessage("downitemlist", "0", "18", null, null, true);
                    }
                } else if (category == 4) {
                    panel.setValues(null);
                    if (!list20Requested) {
                        list20Requested = true;
                        sendMessage("downitemlist", "0", "20", null, null, true);
                    }
                } else {
                    panel.setValues(null);
                }
            }
            panel.setCommands(null);
        }
    }

    /**
     * 绘制地图：逐行先绘制瓦片，再按行绘制该行上的实体以实现遮挡，
     * 最后绘制延迟的物件瓦片、地点名称和底部遮挡条。
     */
    private static final void drawMap(Graphics g) {
        int tileIndex = firstTileRowIndex;
        int iso_rectY = mapOffsetY + mapTopOffset + baseY;
        int maxRow = firstRow * tileRows + tileRows;
        int screenBottomY = GameCanvas.screenHeight;
        int bottomBarY = bottomBarHeight;

        try {
            int visibleBottom = screenBottomY - bottomBarY;
            int rowTileIndex = tileIndex + mapCols;
            int poolCounter = 0;
            // Drawing stops at the bottom bar or when the next row would run past the end of
            // tileData.
            while (iso_rectY < visibleBottom && rowTileIndex < tileData.length) {
                // ======== 地图块绘制 ========
                int colIdx = 0;
                int tileID = firstTileX;
                while (tileID < GameCanvas.screenWidth + tileWidth) {
                    int k = columnTileIndex[colIdx] + rowTileIndex;
                    // The tile type is stored in bits 10-16 plus one, and a zero field means no
                    // tile. The mirror flag is bit 17, the variant is bits 18-19, and the name
                    // index is bits 20-26 plus one.
                    int photoIndex = (tileData[k] >> 10 & 0x7f) - 1;
                    if (!flashing && photoIndex != -1) {
                        int mirror = tileData[k] >> 17 & 1;
                        if (tileTypes[photoIndex].row != 1 && tileTypes[photoIndex].row != 6) {
                            if (tileTypes[photoIndex].row == 2) {
                                // 按瓦片数据中的变体编号选择图片
                                int variant = tileData[k] >> 18 & 3;
                                drawIconAt(g,
                                        tileID - tileTypes[photoIndex].width,
                                        iso_rectY - tileTypes[photoIndex].height,
                                        mirror,
                                        tileTypes[photoIndex].tiles[variant]);
                            } else if (tileTypes[photoIndex].row == 3) {
                                // 动画瓦片：随 animTick 循环使用 col 张图片
                                drawIconAt(g,
                                        tileID - tileTypes[photoIndex].width,
                                        iso_rectY - tileTypes[photoIndex].height,
                                        mirror,
                                        tileTypes[photoIndex].tiles[(animTick >> 2) % tileTypes[photoIndex].col]);
                            } else if (tileTypes[photoIndex].row == 5) {
                                // 带名称的瓦片：绘制图片及 destNames 中的描边文字
                                drawIconAt(g,
                                        tileID - tileTypes[photoIndex].width,
                                        iso_rectY - tileTypes[photoIndex].height,
                                        mirror,
                                        tileTypes[photoIndex].tiles[0]);
                                int s = (tileData[k] >> 20 & 0x7f) - 1;
                                if (destNames != null && destNames[s] != null) {
                                    g.setColor(0);
                                    g.drawString(destNames[s], tileID, iso_rectY - tileTypes[photoIndex].height - UiHelper.lineHeight, 17);
                                    g.setColor(16776960);
                                    g.drawString(destNames[s], tileID - 1, iso_rectY - tileTypes[photoIndex].height - UiHelper.lineHeight, 17);
                                }
                            } else if (tileTypes[photoIndex].row == 4 && poolCounter < 30) {
                                // 物件瓦片：打包类型、坐标符号与绝对值及镜像位，延迟到实体之后绘制
                                int posXIdx = iso_rectY;
                                // Packs one deferred object tile into an int: bits 0-5 hold the
                                // tile type, bit 6 is set when x is positive, bits 7-16 hold the x
                                // magnitude, bit 18 is set when y is positive, bits 19-28 hold the
                                // y magnitude, and bit 29 holds the mirror flag. The type must be
                                // below 64 and each magnitude below 1024, or the fields overlap.
                                // Example: type 5 at x 40, y -8 packs as 5 | 0x40 | 40<<7 | 8<<19.
                                drawQueue[poolCounter] = photoIndex;
                                if (tileID > 0) {
                                    drawQueue[poolCounter] |= 0x40;
                                    drawQueue[poolCounter] |= tileID << 7;
                                } else {
                                    drawQueue[poolCounter] |= -tileID << 7;
                                }
                                if (posXIdx > 0) {
                                    drawQueue[poolCounter] |= 0x40000;
                                    drawQueue[poolCounter] |= posXIdx << 19;
                                } else {
                                    drawQueue[poolCounter] |= -posXIdx << 19;
                                }
                                drawQueue[poolCounter] |= mirror << 29;
                                poolCounter++;
                            }
                        } else {
                            // 普通瓦片 (row=1或6)
                            drawIconAt(g,
                                    tileID - tileTypes[photoIndex].width,
                                    iso_rectY - tileTypes[photoIndex].height,
                                    mirror,
                                    tileTypes[photoIndex].tiles[0]);
                        }
                    }
                    tileID += tileWidth;
                    colIdx++;
                }

                // ======== 实体绘制 ========
                // 逐行绘制位于该行的精灵、实体和玩家
                for (int row = maxRow - tileRows; row < maxRow; row++) {
                    // One loop over entityCount serves every array, and each array is guarded by
                    // its own count. entityCount must be at least the largest of those counts, or
                    // trailing entries are skipped.
                    for (int i = 0; i < entityCount; i++) {
                        if (i < npcCount && roomNpcs[i].row == row &&
                                roomNpcs[i].x > viewLeft && roomNpcs[i].x < viewRight) {
                            roomNpcs[i].draw(g);
                        }
                        if (i < localMonsterCount && monsters[i].onScreen && monsters[i].row == row) {
                            monsters[i].drawBack(g);
                        }
                        if (i < monsterCount && serverMonsters[i].row == row &&
                                serverMonsters[i].posX > viewLeft && serverMonsters[i].posX < viewRight) {
                            if (autoAttack) {
                                drawTargetIcon(g);
                            }
                            serverMonsters[i].draw(g);
                        }
                        if (i < playerSlotCount && playerInView[i]) {
                            if (otherPlayers[i].row == row) {
                                if (autoAttack) {
                                    drawTargetIcon(g);
                                }
                                otherPlayers[i].draw(g);
                            }
                            if (otherPlayers[i].partner != null && otherPlayers[i].partner.onScreen &&
                                    otherPlayers[i].partner.row == row) {
                                otherPlayers[i].partner.drawBack(g);
                            }
                        }
                    }
                    if (player.partner != null && player.partner.onScreen && player.partner.row == row) {
                        player.partner.drawBack(g);
                    }
                    // 玩家
                    if (player.row == row) {
                        if (showCursor) {
                            // 指向 (scrollX, mapSeed) 的方向箭头
                            int diff = mapSeed - player.posY;
                            int relX = scrollX - player.posX;
                            // The arrow shows only when the target is more than 32 px away on
                            // either axis and at least one target coordinate is positive.
                            if ((relX < -32 || relX > 32 || diff < -32 || diff > 32) && (mapSeed >= 1 || scrollX >= 1)) {
                                int indicatorLen = 20;
                                // Scales the arrow so its longer axis stays within 30 px. With
                                // relX 100 and diff 50, arrowX is 40, which exceeds 30, so it
                                // becomes 30 and arrowY becomes 50*30/100 = 15. A zero divisor is
                                // replaced by 1.
                                int arrowX = relX * indicatorLen / (diff == 0 ? 1 : diff);
                                int arrowY;
                                if (arrowX > 30 || arrowX < -30) {
                                    arrowX = relX < 0 ? -30 : 30;
                                    arrowY = (diff * 30) / (relX == 0 ? 1 : relX);
                                } else {
                                    arrowY = indicatorLen;
                                    // Integer division loses the sign pairing, so the signs are
                                    // forced to match relX and diff. Example: relX 10 and diff
                                    // -100 give arrowX -2, which is flipped to 2, and arrowY 20,
                                    // which is flipped to -20.
                                    if ((relX < 0 && arrowX > 0) || (relX > 0 && arrowX < 0)) {
                                        arrowX = -arrowX;
                                    }
                                }
                                if ((diff < 0 && arrowY > 0) || (diff > 0 && arrowY < 0)) {
                                    arrowY = -arrowY;
                                }
                                g.setColor(16711680);
                                int startX = player.posX - viewLeft;
                                int startY = player.posY - viewTop;
                                g.fillTriangle(startX - 5, startY - 5, startX + 5, startY - 5, startX + arrowX, startY + arrowY);
                                g.fillTriangle(startX, startY - 5, startX, startY, startX + arrowX, startY + arrowY);
                            }
                        }
                        player.draw(g);
                        if (player.badgeValue != 0) {
                            // badgeValue holds three 7-bit icon ids at bits 0, 8 and 16, drawn 30
                            // px apart along the bottom edge. When both the middle and high fields
                            // are set, the buff effect is drawn and advanced twice in one frame.
                            int lowFlag = player.badgeValue & 0x7f;
                            if (lowFlag != 0) {
                                UiHelper.drawTileAt(g, 0, GameCanvas.screenHeight - 30, lowFlag);
                            }
                            int midFlag = player.badgeValue >> 8 & 0x7f;
                            if (midFlag != 0) {
                                UiHelper.drawTileAt(g, 30, GameCanvas.screenHeight - 30, midFlag);
                                if (player.auraSprite != null) {
                                    player.auraSprite.draw(g, player.posX - viewLeft, player.posY - viewTop, true);
                                    player.auraSprite.nextFrame();
                                }
                            }
                            int highFlag = player.badgeValue >> 16 & 0x7f;
                            if (highFlag != 0) {
                                UiHelper.drawTileAt(g, 60, GameCanvas.screenHeight - 30, highFlag);
                                if (player.auraSprite != null) {
                                    player.auraSprite.draw(g, player.posX - viewLeft, player.posY - viewTop, true);
                                    player.auraSprite.nextFrame();
                                }
                            }
                        }
                    }
                    // The front parts of monsters come after the player and every other entity in
                    // the same row, so they appear on top of them.
                    for (int i = 0; i < entityCount; i++) {
                        if (i < localMonsterCount && monsters[i].onScreen && monsters[i].row == row) {
                            monsters[i].drawFront(g);
                        }
                    }
                }
                iso_rectY = tileHeight + iso_rectY;
                rowTileIndex = mapCols + rowTileIndex;
                maxRow = tileRows + maxRow;
            }

            if (!flashing) {
                // ======== 物件绘制 ========
                for (int i = 0; i < poolCounter && i < 30; i++) {
                    // Reverses the packing from the tile pass. A clear sign bit negates the
                    // magnitude, so the example above decodes back to x 40, y -8. Zero is stored
                    // without the sign bit and decodes as 0.
                    int photoIndex = drawQueue[i] & 0x3f;
                    int object_x = (drawQueue[i] >> 6 & 1) == 1 ? drawQueue[i] >> 7 & 0x3ff : -(drawQueue[i] >> 7 & 0x3ff);
                    int object_y = (drawQueue[i] >> 18 & 1) == 1 ? drawQueue[i] >> 19 & 0x3ff : -(drawQueue[i] >> 19 & 0x3ff);
                    int isMirror = drawQueue[i] >> 29 & 1;
                    drawIconAt(g,
                            object_x - tileTypes[photoIndex].width,
                            object_y - tileTypes[photoIndex].height,
                            isMirror,
                            tileTypes[photoIndex].tiles[0]);
                }

                // Effect labels run from the last point to the first, with a shadow pass one pixel
                // apart. destNames must be at least as long as effectX.
                if (hasEffects) {
                    for (int m = effectX.length - 1; m >= 0; m--) {
                        if (effectX[m] > viewLeft && effectX[m] < viewRight && effectY[m] > viewTop && effectY[m] < viewBottom) {
                            g.setColor(0);
                            int textX = effectX[m] - viewLeft + 11;
                            int textY = effectY[m] - viewTop - 18;
                            g.drawString(destNames[m], textX, textY, 17);
                            g.setColor(16776960);
                            g.drawString(destNames[m], textX - 1, textY - 1, 17);
                        }
                    }
                }
                // The inset is filled after the map and labels, so nothing drawn below the map
                // shows through.
                if (mapBottomInset > 0) {
                    g.setColor(0);
                    g.fillRect(0, GameCanvas.screenHeight - mapBottomInset, GameCanvas.screenWidth, mapBottomInset);
                }
            }
        } catch (Exception e) {
        }
        // Any exception in the map pass ends it silently and leaves the rest of the map undrawn.
        // These overlays still run because they sit outside the try.
        if (drawLayerMode == 1) {
            for (int i = npcCount - 1; i >= 0; i--) {
                if (roomNpcs[i].visible) {
                    roomNpcs[i].drawTextBox(g);
                }
            }
        } else if (drawLayerMode == 2) {
            for (int i = npcCount - 1; i >= 0; i--) {
                if (roomNpcs[i].visible) {
                    roomNpcs[i].drawTextBoxAlt(g);
                }
            }
        }
    }

    private static void setMapKey(String label) {
        // Keeps mapKeyHash matched to currentMapKey and restarts its scroll at 0.
        currentMapKey = label;
        mapKeyHash = UiHelper.font.measureText(currentMapKey);
        showErrors = false;
        messageScroll = 0;
    }

    public static final void showMessageList(boolean isGiftMode) {
        battleStarted = false;
        messageMode = 0;
        int totalMessages = CommandHandler.messageText[CommandHandler.currentChannel].length;
        int maxPerPage = 0;
        // Counts the non-null entries and then reads indices count-1 down to 0. Messages must
        // therefore fill each channel from index 0 with no gaps.
        for (int i = 0; i < totalMessages; i++) {
            if (CommandHandler.messageText[CommandHandler.currentChannel][i] != null) {
                maxPerPage++;
            }
        }
        int line = menuIndex & 127;
        int scroll = menuIndex >> 7 & 127;
        int info = menuIndex >> 17 & 127;
        if (!isGiftMode) {
            panel.initLayout(8, new String[]{"公共", "私人", "系统", "任务"}, new String[]{"对话", "档案", "结交", "组队", "赠物", "赠钱", "招募", "看展示"});
            panel.cursor[0] = CommandHandler.currentChannel;
        }
        menuCode = 30;
        state = 11;
        subState = 15;
        if (maxPerPage > 0) {
            String[] msgTexts = new String[maxPerPage];
            String[] msgSources = new String[maxPerPage];
            String[] msgTags = new String[maxPerPage];
            // 由新到旧排列
            int messageQueueIdx = maxPerPage - 1;
            for (int i = 0; i < maxPerPage; i++) {
                msgTexts[i] = CommandHandler.messageText[CommandHandler.currentChannel][messageQueueIdx];
                msgSources[i] = CommandHandler.messageSource[CommandHandler.currentChannel][messageQueueIdx];
                msgTags[i] = CommandHandler.messageTag[CommandHandler.currentChannel][messageQueueIdx];
                messageQueueIdx--;
            }
            panel.setLabels(msgTexts, msgSources);
            panel.setNotes(msgTags);
            if (scroll != 0) {
                panel.cursor[2] = (line + maxPerPage) - scroll;
                panel.setScroll(info, maxPerPage - scroll);
                // In gift mode, a scroll equal to the channel capacity moves the cursor down one
                // more entry when one exists below it.
                if (isGiftMode && scroll == totalMessages && panel.cursor[2] < totalMessages - 1) {
                    panel.cursor[2]++;
                    panel.setScroll(info, 1);
                }
            }
        } else {
            panel.setLabels(new String[]{"没有消息"}, null);
        }
    }

    public static void exitGameMode() {
        mode = 0;
        active = false;
        GameMenuPanel.isActive = true;
    }

    /**
     * The death menu's normal death may be sent once the answer to the last request is in: -1
     * while enterGameMode's wait lasts, 0 after it.
     */
    static int getRespawnValue() {
        return active ? -1 : 0;
    }

    /**
     * The system menu's auto action: the locked target is attacked on by itself, as after a
     * lock with '#'. Without a target there is nothing to start, and quiet false says so.
     */
    static void startAutoAction(boolean quiet) {
        autoAttack = selectedIndex > 0;
        if (!autoAttack && !quiet) {
            setMapKey("错误目标");
        }
    }

    public static void resetGame(int resetMode) {
        // Clears the per-session download flags, so item lists are requested again after a reset.
        PollConnection.transportMode = GameCanvas.savedMode;
        autoMode = false;
        downListRequested = false;
        list20Requested = false;
        list17Requested = false;
        characterLoaded = false;
        lastSyncTime = 0L;
        minuteOfHour = 0;
        hourOfDay = 0;
        lastAttackTime = 0;
        achievementNames0 = null;
        achievementNames1 = null;
        achievementNames2 = null;
        achievementNames3 = null;
        achievementIds0 = null;
        achievementIds1 = null;
        achievementIds2 = null;
        achievementIds3 = null;
        Actor.equipTier1 = null;
        Actor.equipTier2 = null;
        Actor.equipTier3 = null;
        // Each sheet is released before its reference is cleared. The null checks make repeated
        // resets harmless.
        if (GameCanvas.uiSheet != null) {
            GameCanvas.uiSheet.release();
            GameCanvas.uiSheet = null;
        }
        if (GameCanvas.iconSheet != null) {
            GameCanvas.iconSheet.release();
            GameCanvas.iconSheet = null;
        }
        if (GameCanvas.faceSheet != null) {
            GameCanvas.faceSheet.release();
            GameCanvas.faceSheet = null;
        }
        if (GameCanvas.effectSheet != null) {
            GameCanvas.effectSheet.release();
            GameCanvas.effectSheet = null;
        }
        if (GameCanvas.itemSheet != null) {
            GameCanvas.itemSheet.release();
            GameCanvas.itemSheet = null;
        }
        if (GameCanvas.skillSheet != null) {
            GameCanvas.skillSheet.release();
            GameCanvas.skillSheet = null;
        }
        if (GameCanvas.npcSheet != null) {
            GameCanvas.npcSheet.release();
            GameCanvas.npcSheet = null;
        }
        if (GameCanvas.monsterSheet != null) {
            GameCanvas.monsterSheet.release();
            GameCanvas.monsterSheet = null;
        }
        if (GameCanvas.mapSheet != null) {
            GameCanvas.mapSheet.release();
            GameCanvas.mapSheet = null;
        }
        infoText = null;
        autoAttack = false;
        actionType = 0;
        infoValue = 0;
        messageHistory.clear();
        entryNotes.clear();
        state = -11;
        PollConnection.closeAll();
        clearSkills();
        CommandHandler.cacheTable.clear();
        UiHelper.imageCache.clear();
        cache.clear();
        PollConnection.setTimeout(2);
        profileCache.clear();
        clearMenuData(true);
        closeCache();
        clearShortcuts();
        // Every slot row is expected to have at least 4 entries.
        for (int i = 0; i < slotTable.length; i++) {
            slotTable[i][0] = slotTable[i][1] = slotTable[i][2] = slotTable[i][3] = 0;
        }
        idToLabel.clear();
        // Mode 0 also wipes messages, the scene, menus and all entities, and then creates a new
        // player. Other modes keep these and reset PacketSender instead.
        if (resetMode == 0) {
            panel.reset();
            for (int i = CommandHandler.messageText.length - 1; i >= 0; i--) {
                for (int j = CommandHandler.messageText[i].length - 1; j >= 0; j--) {
                    CommandHandler.messageText[i][j] = null;
                    CommandHandler.messageSource[i][j] = null;
                    CommandHandler.messageTag[i][j] = null;
                }
            }
            GameCanvas.loadResources();
            GameCanvas.showMainMenu();
            player = null;
            localMonsterCount = 0;
            npcCount = 0;
            monsterCount = 0;
            serverMonsters = null;
            monsters = null;
            roomNpcs = null;
            resetActors();
            int i;
            // The counter is cast to byte on each step, so this loop needs otherPlayers.length to be at
            // most 127.
            for (i = 0; i < otherPlayers.length; i = (byte) (i + 1)) {
                otherPlayers[i] = null;
                playerInView[i] = false;
            }
            player = new Actor(-126);
        } else {
            PacketSender.resetInitState();
        }
    }

    private static void drawTargetIcon(Graphics g) {
        // The marker blinks, showing on 2 of every 8 ticks. Values above 99 select serverMonsters[n -
        // 100], and others select otherPlayers[n - 1].
        if (selectedIndex >= 1 && (animTick & 0x7) < 2) {
            if (selectedIndex > 99) {
                drawFrame(g, cursorImage,
                        serverMonsters[selectedIndex - 100].posX - viewLeft - 12,
                        (serverMonsters[selectedIndex - 100].posY - serverMonsters[selectedIndex - 100].offsetY) - viewTop,
                        2);
            } else {
                drawFrame(g, cursorImage,
                        otherPlayers[selectedIndex - 1].posX - viewLeft - 12,
                        (otherPlayers[selectedIndex - 1].posY - 65) - viewTop,
                        2);
            }
        }
    }

    private static void showItemTooltip(String key) {
        panel.setCommands(UiHelper.wrapText((String) tooltipTexts.get(key), GameCanvas.screenWidth - 180 - counter * 2 - 25));
    }

    private static void updateCamera(boolean force) {
        // Moves the player only when forced or standing still. The view bounds must be recomputed
        // after setPosition because they derive from the player position.
        if (force || !player.isMoving()) {
            // The first effect point serves as the spawn point. Without one, the player goes to
            // (100, 100).
            if (effectX != null) {
                cameraX = effectX[0];
                cameraY = effectY[0];
            } else {
                cameraY = 100;
                cameraX = 100;
            }
            player.setPosition(cameraX, cameraY);
            computeViewBounds();
            cameraInitialized = true;
        }
    }

    public static void enterGameMode() {
        // Idle timing starts from now. animTick restarts, so animations and the target blink begin
        // from phase 0.
        idleSince = GameCanvas.clockMillis;
        GameMenuPanel.isActive = false;
        active = true;
        mode = 0;
        GameMenuPanel.actionPending = false;
        GameMenuPanel.dirty = false;
        animTick = 0;
    }

  static boolean dirty;
  static int inputType;
  /**
   * Path steps, each packed as (y << 15) | x; pathIndex is the step being walked.
   */
  private static int[] path;
  private static byte pathIndex;
  private static byte lastState;
  private static int pendingDisplayMode;
  private static int messagePage;
  static int counter2;
  static int destCount;
  private static int npcEntryCount = 0;
  static byte displayMode;

  /**
   * Handles a choice in whichever menu subState names; option is the row index chosen. Many
   * branches set subState before showing the next menu, so the next call is routed to that menu's
   * case.
   */
  protected static void onMenuSelect(int option) {
    switch(subState) {
      case 1:
        switch(option) {
          case 0:
            showCharacterInfo();
            break;
          case 1:
            menuCode = 12;
            openMenu();
            break;
          case 2:
            menuCode = 16;
            // itemLists is only read once a request has been made. The list is fetched again while
            // the first list holds fewer than cooldown items.
            if(!downListRequested || itemLists[0].size() < cooldown) {
              panel.setValues(null);
              sendMessage("downitemlist", "0", "16", null, null, true);
              downListRequested = true;
            }
            openMenu();
            break;
          case 3:
            menuCode = 8;
            openMenu();
            break;
          case 4:
            menuCode = 99;
            openMenu();
            break;
          case 5:
            menuCode = 98;
            openMenu();
            break;
          case 6:
            menuCode = 40;
            entryIds = null;
            hintTexts = null;
            openMenu();
            break;
          case 7:
            enterGameMode();
            sendMessage("event", null, null, null, null, true);
            eventPending = false;
            break;
          case 8:
            menuCode = 10;
            entryIds = null;
            hintTexts = null;
            openMenu();
            break;
          case 9:
            enterGameMode();
            sendMessage("lookmestate", "0", null, null, null, true);
            break;
          case 10:
            messagePage = 0;
            showMessageList(false);
            break;
          case 11:
            enterGameMode();
            // The break stops an unregistered role from also sending "tj".
            if(GameCanvas.roleUnregistered) {
              sendMessage("roleregedit", "0", player.displayName, null, null, true);
              break;
            }
            sendMessage("tj", "0", null, null, null, true);
            break;
          default:
            break;
        }
        break;
      case 2:
        switch(option) {
          case 0:
            // Below level 16 a notice is shown instead of the purchase menu.
            if(playerLevel < 16) {
              startTextDialog("\u7edf\u4e00ol\u662f\u4e00\u4e2a\u7eaf\u7eff\u8272\u7f51\u6e38\uff0c16\u7ea7\u524d\u4e25\u7981\u4efb\u4f55\u6d88\u8d39\uff0c\u5546\u57ce\u4e0d\u63d0\u4f9b\u4efb\u4f55\u88c5\u5907\u3001\u53d8\u6001\u9053\u5177\u3001\u7834\u574f\u5e73\u8861\u6027\u7684\u7279\u6b8a\u670d\u52a1\u7b49\u3002");
              break;
            }
            subState = 123;
            if(GameCanvas.channelId.endsWith("the9")) {
              panel.initLayout(0, null, new String[] { "\u5145\u503c\u5143\u5b9d", "\u5145\u503c\u67e5\u8be2" });
              break;
            }
            panel.initLayout(0, null,
                new String[] { "\u5145\u503c\u5143\u5b9d", "\u5145\u503c\u91d1\u5e01",
                "\u5145\u503c\u67e5\u8be2" });
            break;
          case 1:
            if(playerLevel < 16) {
              startTextDialog("\u7edf\u4e00ol\u662f\u4e00\u4e2a\u7eaf\u7eff\u8272\u7f51\u6e38\uff0c16\u7ea7\u524d\u4e25\u7981\u4efb\u4f55\u6d88\u8d39\uff0c\u5546\u57ce\u4e0d\u63d0\u4f9b\u4efb\u4f55\u88c5\u5907\u3001\u53d8\u6001\u9053\u5177\u3001\u7834\u574f\u5e73\u8861\u6027\u7684\u7279\u6b8a\u670d\u52a1\u7b49\u3002");
              break;
            }
            subState = 21;
            panel.initLayout(0, null,
                new String[] { "\u5143\u5b9d\u5546\u57ce", "\u91d1\u5e01\u5546\u57ce",
                "\u5143\u5b9d\u5151\u91d1\u5e01", "\u5143\u5b9d\u5151\u94dc\u94b1",
                "\u91d1\u5e01\u5151\u94dc\u94b1" });
            break;
          case 2:
            subState = 22;
            panel.initLayout(0, null,
                new String[] { "\u6b66\u5668\u5e97", "\u9632\u5177\u5e97", "\u9970\u54c1\u5e97",
                "\u836f\u54c1\u5e97", "\u9053\u5177\u5e97", "\u6750\u6599\u5e97", "\u5176\u4ed6",
                "\u5143\u5b9d\u5e97" });
            break;
          case 3:
            menuCode = 51;
            entryIds = null;
            hintTexts = null;
            openMenu();
            break;
          case 4:
            // Auto action starts only when it is not already running, the player is not locked and
            // Actor.activeState is nonzero.
            if(!autoAttack && !player.locked && Actor.activeState != 0) {
              startAutoAction(false);
              state = 1;
              lastState = 1;
            }
            break;
          case 5:
            sendMessage("team", "0", "dismiss", null, null, false);
            resetBattle(true);
            break;
          case 6:
            panel.initLayout(0, null,
                new String[] { "\u57fa\u672c\u64cd\u4f5c", "\u88c5\u5907\u6307\u5357",
                "\u8d5a\u94b1\u6307\u5357", "NPC\u6307\u5357", "\u602a\u7269\u6307\u5357",
                "\u7cfb\u7edf\u73a9\u6cd5", "\u6218\u6597\u6307\u5357", "\u4efb\u52a1\u6307\u5357",
                "\u6e38\u620f\u8bbe\u7f6e", "\u5176\u5b83" });
            subState = 19;
            break;
          case 7:
            menuCode = 97;
            openMenu();
            break;
          case 8:
            enterGameMode();
            subState = 30;
            sendMessage("rangelist", "0", null, null, null, true);
            break;
          case 9:
            enterGameMode();
            sendMessage("quit", null, null, null, null, true);
            break;
          case 10:
            PacketSender.showInputForm((byte) 16, null);
            break;
          case 11:
            if(!player.locked) {
              // Path menu: visible NPCs first, then the map's destinations.
              Vector labels = new Vector<>(7);
              Vector values = new Vector<>(7);
              for(int i = 0; i < npcCount; i++) {
                if(roomNpcs[i] != null && roomNpcs[i].npcId > 0 && roomNpcs[i].label != null) {
                  // For names starting with '@', the first two characters are dropped, so "@xAbc"
                  // is listed as "Abc".
                  if(roomNpcs[i].label.charAt(0) == '@') {
                    labels.addElement(new StringBuffer().append("NPC[")
                        .append(roomNpcs[i].label.substring(2)).append("]").toString());
                  } else {
                    labels.addElement(new StringBuffer().append("NPC[").append(roomNpcs[i].label).append("]")
                        .toString());
                  }
                  npcEntryCount = i + 1;
                  values.addElement(String.valueOf(i));
                }
              }
              for(int i = 0; i < destCount; i++) {
                labels.addElement(new StringBuffer().append("\u53bb\u5f80[").append(destNames[i]).append("]")
                    .toString());
                values.addElement(String.valueOf(npcEntryCount + i));
              }
              // The path menu opens only if there is at least one NPC or destination.
              if(labels.size() > 0) {
                state = 3;
                lastState = 3;
                menuIndex = -1;
                subState = 80;
                String[] labelArray = new String[labels.size()];
                String[] valueArray = new String[values.size()];
                labels.copyInto(labelArray);
                values.copyInto(valueArray);
                // The path menu takes a single selection.
                GameMenuPanel.multiSelect = false;
                panel.initLayout(2, new String[] { "\u5bfb\u8def\u83dc\u5355" }, null);
                panel.setLabels(labelArray, valueArray);
              }
            }
            break;
          default:
            break;
        }
        break;
      case 16:
        state = 14;
        // Each settings row gets its own code, so row 0 gives 61 and row 5 gives 66.
        subState = (byte) (option + 61);
        if(option == 0) {
          panel.initLayout(0, null,
              new String[] { "\u9690\u85cf\u540d\u5b57", "\u663e\u793a\u540d\u5b57",
              "\u663e\u793a\u5bf9\u767d", "\u663e\u793a\u5411\u5bfc", "\u5173\u95ed\u5411\u5bfc",
              "\u5c4f\u5e55\u8bbe\u7f6e" });
          break;
        }
        if(option == 1) {
          inputType = 9;
          state = 8;
          break;
        }
        if(option == 3) {
          pendingDisplayMode = displayMode;
          break;
        }
        if(option == 6) {
          autoMode = !autoMode;
        }
        break;
      case 19:
        enterGameMode();
        sendMessage("guide", "0", String.valueOf(option), null, null, true);
        break;
      case 21:
        switch(option) {
          case 0:
            // Row 0 gives 121 and row 1 gives 122, which selects the shop case that handles the
            // submenu shown next.
            subState = (byte) (option + 121);
            panel.initLayout(0, null,
                new String[] { "\u7279\u4ef7\u5e97", "\u4e70\u5c31\u9001", "\u836f\u54c1\u5e97",
                "\u9053\u5177\u5e97", "\u5176\u4ed6", "\u5ba0\u7269\u5e97" });
            break;
          case 1:
            subState = (byte) (option + 121);
            panel.initLayout(0, null,
                new String[] { "\u836f\u54c1\u5e97", "\u9053\u5177\u5e97", "\u5176\u4ed6",
                "\u5ba0\u7269\u5e97" });
            break;
          case 2:
          case 3:
          case 4:
            enterGameMode();
            // Rows 2-4 are sent as exchange types 0-2.
            sendMessage("change", String.valueOf(option - 2), null, null, null, true);
            break;
          default:
            break;
        }
        break;
      case 22:
        enterGameMode();
        sendMessage("agent", "0", String.valueOf(option), null, null, true);
        break;
      case 80:
        {
          int selected = Integer.parseInt(panel.getDetail());
          // Values below npcEntryCount are taken as roomNpcs indexes. Higher values index
          // effectX/effectY after subtracting npcEntryCount. Both endpoints are shifted by baseY,
          // and the goal is 20 below the target's y.
          if(selected < npcEntryCount) {
            path = PathFinder.findPath(player.posX, player.posY + baseY, roomNpcs[selected].x, roomNpcs[selected].y + baseY + 20);
          } else {
            path = PathFinder.findPath(player.posX, player.posY + baseY, effectX[selected - npcEntryCount], effectY[selected - npcEntryCount] + baseY + 20);
          }
          if(path != null) {
            state = 1;
            pathIndex = 0;
            visible = true;
            // Snap the player to the tile grid before walking the path.
            player.posX = player.posX / tileWidth * tileWidth;
            player.posY = player.posY / tileHeight * tileHeight;
            resetCursor();
            // Each path entry packs x in bits 0-14 and y in bits 15-29. For example, 1310820 = 40
            // * 32768 + 100 is x 100, y 40.
            moveToward(path[pathIndex] & 0x7fff, path[pathIndex] >> 15 & 0x7fff);
            break;
          }
          setMapKey("\u65e0\u6cd5\u5230\u8fbe");
          break;
        }
      case 101:
        switch(option) {
          case 0:
            enterGameMode();
            sendMessage("achievements", "0", String.valueOf(option), null, null, true);
            break;
          case 1:
            enterGameMode();
            sendMessage("achievements", "0", String.valueOf(option), null, null, true);
            break;
          case 2:
            enterGameMode();
            sendMessage("achievements", "0", String.valueOf(option), null, null, true);
            break;
          case 3:
            enterGameMode();
            sendMessage("achievements", "0", String.valueOf(option), null, null, true);
            break;
          default:
            break;
        }
        break;
      case 121:
        enterGameMode();
        sendMessage("shop", "0", String.valueOf(option), null, null, true);
        break;
      case 122:
        enterGameMode();
        // The four rows of menu 122 are the same strings as rows 2-5 of menu 121, so adding 2
        // sends the index those rows have in menu 121.
        sendMessage("shop", "1", String.valueOf(option + 2), null, null, true);
        break;
      case 123:
        if(GameCanvas.channelId.endsWith("the9")) {
          enterGameMode();
          // For this channel the menu has two rows, so 0 is sent as 3 and 1 as 2. On other
          // channels the row index is sent unchanged.
          sendMessage("paymoney", String.valueOf(option == 0 ? 3 : option == 1 ? 2 : option), null, null, null, true);
          break;
        }
        enterGameMode();
        sendMessage("paymoney", String.valueOf(option), null, null, null, true);
        break;
      default:
        break;
    }
  }

  /**
   * Draws the minimap in a 50x50 panel near the top right. The world is scaled down by 16 around
   * the player. A player marker blinks, and so do the auto-attack target's markers.
   */
  private static void drawMinimap(Graphics g) {
    try {
      int wCoord = player.posX - 480;
      int hCoord = player.posY - 420;

      // The right and bottom limits are applied before the zero floor. On a map smaller than the
      // window the floor wins, so with mapHeight 600 the value -240 becomes 0.
      if(hCoord + 840 > mapHeight) {
        hCoord = mapHeight - 840;
      }

      if(wCoord + 960 > mapPixelWidth) {
        wCoord = mapPixelWidth - 960;
      }

      if(wCoord < 0) wCoord = 0;
      if(hCoord < 0) hCoord = 0;

      // The panel's left edge is 175 from the right screen edge, moved left by twice counter.
      int panelX = GameCanvas.screenWidth + 5 - 180 - counter * 2;

      // Shifting by 4 divides by 16, so the 960x840 window spans 60x52 pixels. The clip cuts that
      // down to the 50x50 panel.
      g.setClip(panelX, 5, 50, 50);
      UiHelper.drawPanel(panelX, 5, 50, 50, g);

      // The player's marker blinks.
      int _counter1;

      // The marker is on for 3 of every 8 ticks (tick & 7 in 0-2).
      if((animTick & 7) < 3) {
        _counter1 = 1;
      } else {
        _counter1 = 0;
      }

      if(_counter1 != 0) {
        g.setColor(0xff00ff);
        g.fillRect(((player.posX - wCoord) >> 4) + panelX, ((player.posY - hCoord) >> 4) + 5, 2, 2);
      }

      g.setColor(0xfbff68);

      // playerSlotCount only gates the loop; every slot of otherPlayers is scanned.
      if(playerSlotCount > 0) {
        for(int i2 = otherPlayers.length - 1; i2 >= 0; --i2) {
          // When auto attack is on, the target's marker is drawn only while the player marker is
          // off, so the two alternate.
          if(otherPlayers[i2] != null && otherPlayers[i2].posX > wCoord && otherPlayers[i2].posY > hCoord
              && (!autoAttack || !otherPlayers[i2].displayName.equals(targetName) || _counter1 == 0)) {
            g.fillRect(((otherPlayers[i2].posX - wCoord) >> 4) + panelX, ((otherPlayers[i2].posY - hCoord) >> 4) + 5, 2, 2);
          }
        }
      }

      g.setColor(0xaa0000);

      for(int i = localMonsterCount - 1; i >= 0; --i) {
        if(monsters[i] != null && monsters[i].visible && monsters[i].posX > wCoord && monsters[i].posY > hCoord) {
          g.fillRect(((monsters[i].posX - wCoord) >> 4) + panelX, ((monsters[i].posY - hCoord) >> 4) + 5, 2, 2);
        }
      }

      g.setColor(0x00ff00);

      for(int i = 0; i < npcCount; ++i) {
        // Entries whose row is -1 are not drawn.
        if(roomNpcs[i] != null && roomNpcs[i].row != -1 && roomNpcs[i].x > wCoord && roomNpcs[i].y > hCoord) {
          if(roomNpcs[i].icon == 0) {
            g.fillRect(((roomNpcs[i].x - wCoord) >> 4) + panelX, ((roomNpcs[i].y - hCoord) >> 4) + 5, 2, 2);
          } else if(roomNpcs[i].icon == 1) {
            // Icons are drawn 4 pixels higher than a plain dot; icons 2 and 3 are also moved 2
            // pixels left.
            g.drawImage(npcIconOne, ((roomNpcs[i].x - wCoord) >> 4) + panelX, ((roomNpcs[i].y - hCoord) >> 4) + 5 - 4, 0);
          } else if(roomNpcs[i].icon == 2) {
            g.drawImage(npcIconTwo, ((roomNpcs[i].x - wCoord) >> 4) + panelX - 2, ((roomNpcs[i].y - hCoord) >> 4) + 5 - 4, 0);
          } else if(roomNpcs[i].icon == 3) {
            g.drawImage(npcIconThree, ((roomNpcs[i].x - wCoord) >> 4) + panelX - 2, ((roomNpcs[i].y - hCoord) >> 4) + 5 - 4, 0);
          }
        }
      }

      g.setColor(0x5210d0);

      for(int i = 0; i < monsterCount; ++i) {
        if(serverMonsters[i] != null && serverMonsters[i].posX > wCoord && serverMonsters[i].posY > hCoord && (!autoAttack
            || !serverMonsters[i].displayName.equals(targetName) || _counter1 == 0)) {
          g.fillRect(((serverMonsters[i].posX - wCoord) >> 4) + panelX, ((serverMonsters[i].posY - hCoord) >> 4) + 5, 2, 2);
        }
      }

      g.setColor(255);

      if(hasEffects) {
        for(int i3 = effectX.length - 1; i3 >= 0; --i3) {
          if(effectX[i3] > wCoord && effectY[i3] > hCoord) {
            // Effect markers are offset by 2 pixels right and down from the scaled point.
            g.fillRect(((effectX[i3] - wCoord) >> 4) + panelX + 2, ((effectY[i3] - hCoord) >> 4) + 5 + 2, 2, 2);
          }
        }
      }

      // Restores the full-screen clip for the drawing that follows.
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    } catch (Exception _ex) {
    }
  }

   static String[] mapInfo;
   static int screenPixelWidth;
   static int screenPixelHeight;
   private static boolean talkRequested;
   private static boolean flipped;
   static byte stage;
   static boolean loaded;
   protected static boolean pointerPressed;
   static boolean pending;
   static boolean required;
   static boolean pendingVisit = false;
   static boolean forceRedraw = true;
   static Hashtable assetTable = new Hashtable<>(6);

   // Runs one world tick: path following, entity updates, pointer movement and map tile triggers.
   // Returns true when the player is free to act.
   private static final boolean updateWorld(boolean checkInput) {
      if(visible) {
         if(player.waitTicks <= 0) {
            // each waypoint packs x in the low 15 bits and y in the next 15 bits
            if(++pathIndex >= path.length) {
               visible = false;
               mapDirty = true;
               moveToward(path[path.length - 1] & 0x7fff, path[path.length - 1] >> 15 & 0x7fff);
            } else {
               moveToward(path[pathIndex] & 0x7fff, path[pathIndex] >> 15 & 0x7fff);
            }
         } else {
            if(pathIndex == path.length - 1) {
               player.setFinalStep(true);
            } else {
               player.setFinalStep(false);
            }

            player.step();
         }

         return false;
      } else if(!mapDirty && !isWithinRange(player.posX, player.posY, targetX, targetY, 150, 150)) {
         state = 1;
         menuState = 1;
         mapDirty = true;
         return false;
      } else {
         boolean actionPressed = false;
         // The action button is the 60x60 square at the bottom, placed left of the right strip
         // whose width grows by counter * 2.
         if(checkInput && state == 1 && (GameCanvas.isKey(8) || GameCanvas.isInRect(GameCanvas.screenWidth - 180 - counter * 2, GameCanvas.screenHeight - 60, 60, 60))) {
            actionPressed = true;
         }

         if(hasEffects && player.hp > 0) {
            for(int index = effectX.length - 1; index >= 0; --index) {
               int height;
               int width;
               // Even effect types are 48 wide by 20 tall, and odd ones 20 wide by 48 tall.
               if((effectType[index] & 1) == 0) {
                  height = 20;
                  width = 48;
               } else {
                  height = 48;
                  width = 20;
               }

               // A room change fires in one of two cases. The player overlaps the exit and
               // moveDirection - 1 equals its effectType. Or the exit's 90x50 screen box is tapped
               // outside the bottom-left 190x208 panel, the player is within 50, and layoutMode is
               // not 2. tryChangeRoom runs only when one of these holds.
               if((isWithinRange(player.posX, player.posY, effectX[index], effectY[index], width, height) && effectType[index] == player.moveDirection - 1 || GameCanvas.isInRect(effectX[index] - viewLeft - 43, effectY[index] - viewTop - 10, 90, 50) && !GameCanvas.isInRect(0, GameCanvas.screenHeight - 208, 190, 208) && isWithinRange(player.posX, player.posY, effectX[index], effectY[index], 50, 50) && panel.menuType != 2) && tryChangeRoom(exitRooms[index])) {
                  return false;
               }
            }
         }

         Actor.spread = 0;

         // One loop serves four arrays, each bounded by its own count. Entries past entityCount
         // are never updated.
         for(int i = 0; i < entityCount; ++i) {
            if(i < monsterCount) {
               // Creatures with either coordinate at zero are skipped.
               if(serverMonsters[i].posX != 0 && serverMonsters[i].posY != 0) {
                  serverMonsters[i].update();
               }
            }

            if(i < npcCount) {
               // Message layout: [npc index, animation, target x, target y, blocking flag, text
               // flag]. Only the head message is handled each tick.
               if(messageQueue.size() > 0) {
                  short[] message = (short[])messageQueue.firstElement();
                  // A 999 animation id is a room change to exitRooms[message[2]] and discards the
                  // whole queue.
                  if(message.length > 2 && message[1] == 999) {
                     messageQueue.removeAllElements();
                     tryChangeRoom(exitRooms[message[2]]);
                     return false;
                  }

                  if(message[0] == i && roomNpcs[i].animation != null) {
                     if(message[1] != 0) {
                        roomNpcs[i].animation.setGroup(message[1]);
                     }

                     boolean blocking = message[4] == 1;
                     if(roomNpcs[i].dragTo(message[2], message[3], blocking)) {
                        messageQueue.removeElementAt(0);
                        roomNpcs[i].animation.setGroup(0);
                        computeViewBounds();
                        // With the text flag set, the next queue element is the String to show. It
                        // is removed even when the player is out of the 48 range and no dialog
                        // opens.
                        if(message[5] == 1) {
                           String text = (String)messageQueue.firstElement();
                           messageQueue.removeElementAt(0);
                           if(isWithinRange(player.posX, player.posY, roomNpcs[i].x, roomNpcs[i].y, 48, 48)) {
                              GameMenuPanel.confirmed = true;
                              panel.initLayout(2, null, null);
                              panel.setCommands(UiHelper.wrapText(text, GameCanvas.screenWidth - 180 - counter * 2 - 40));
                              state = 9;
                              return false;
                           }
                        }
                     } else if(blocking) {
                        player.animation.setFrame(0);
                        computeViewBounds();
                        player.halt(true);
                        return false;
                     }
                  }
               }

               roomNpcs[i].visible = isWithinRange(player.posX, player.posY, roomNpcs[i].x, roomNpcs[i].y, 80, 80);
               // A tap on the NPC's 60x70 box starts a talk. Taps inside the bottom-left panel or
               // the right-hand strip (counter * 2 + 180 wide) are ignored. Clearing GameCanvas.x
               // stops the same tap acting again.
               if(!GameCanvas.isInRect(0, GameCanvas.screenHeight - 208, 190, 208) && !GameCanvas.isInRect(GameCanvas.screenWidth - 180 - counter * 2, 0, counter * 2 + 180, GameCanvas.screenHeight) && GameCanvas.isInRect(roomNpcs[i].x - viewLeft - 30, roomNpcs[i].y - viewTop - 63, 60, 70) && state == 1 && roomNpcs[i].npcId > 0 && (roomNpcs[i].x - viewLeft - 30 >= 0 || roomNpcs[i].y - viewTop - 63 >= 0)) {
                  if(roomNpcs[i].x - viewLeft - 30 < 100 && roomNpcs[i].y - viewTop - 63 < 100) {
                     System.out.println(roomNpcs[i].x - viewLeft - 30 + "aaaaa" + (roomNpcs[i].y - viewTop - 63));
                  }

                  talkRequested = true;
                  GameCanvas.x = 0;
               }

               // Records the NPC as the target that the 150 range check measures from.
               if(player.hp > 0 && roomNpcs[i].visible && roomNpcs[i].npcId > 0) {
                  targetX = roomNpcs[i].x;
                  targetY = roomNpcs[i].y;
                  // talkRequested stays set across NPCs and ticks until a visible NPC with
                  // positive npcId consumes it, even outside the 48 range.
                  if(actionPressed && isWithinRange(player.posX, player.posY, roomNpcs[i].x, roomNpcs[i].y, 48, 48) || talkRequested) {
                     talkRequested = false;
                     hasTarget = false;
                     if(roomNpcs[i].textLines != null && roomNpcs[i].textLines.length > 0) {
                        byte npcIndex = (byte)i;
                        state = 4;
                        menuState = 4;
                        mapDirty = false;
                        GameMenuPanel.confirmed = true;
                        panel.initLayout(2, null, null);
                        // A single empty alt line means plain wrapped text from textLines[0].
                        // Anything else is shown as choice labels.
                        if(roomNpcs[npcIndex].altLines.length == 1 && roomNpcs[npcIndex].altLines[0].equals("")) {
                           panel.setCommands(UiHelper.wrapText(roomNpcs[npcIndex].textLines[0], GameCanvas.screenWidth - 180 - 40 - counter * 2));
                        } else {
                           panel.setLabels(roomNpcs[npcIndex].textLines, roomNpcs[npcIndex].altLines);
                        }

                        currentNpc = npcIndex;
                        chosenNpcIndex = npcIndex; // the NPC whose shop or warehouse the take-out and one-item sale name
                        subState = 0;
                        return false;
                     }

                     mapDirty = false;
                     enterGameMode();
                     state = 126;
                     // npcId is positive here, so the id sent is always npcId itself.
                     sendMessage("talk", String.valueOf(roomNpcs[i].npcId > 0?roomNpcs[i].npcId:-roomNpcs[i].npcId), "ask", null, null, false);
                     return false;
                  }
               }

               if(player.hp > 0 && roomNpcs[i].visible) {
                  if(roomNpcs[i].npcId > 0 && roomNpcs[i].animation != null) {
                     roomNpcs[i].animation.setGroup(1);
                  }
               } else if(roomNpcs[i].animation != null && roomNpcs[i].npcId >= 0) {
                  roomNpcs[i].animation.setGroup(0);
               }
            }

            if(i < playerSlotCount) {
               if(otherPlayers[i] != null && (otherPlayers[i].posX != 0 || otherPlayers[i].posY != 0)) {
                  // Dead NPCs with role 1 to 4 lose their role, matching the player rule below.
                  if(otherPlayers[i].hp <= 0 && (otherPlayers[i].roleType == 1 || otherPlayers[i].roleType == 2 || otherPlayers[i].roleType == 3 || otherPlayers[i].roleType == 4)) {
                     otherPlayers[i].roleType = 0;
                  }

                  otherPlayers[i].update();
                  if(isInMapBounds(otherPlayers[i].posX, otherPlayers[i].posY)) {
                     playerInView[i] = true;
                     if(checkInput && (actionPressed || GameCanvas.isInRect(otherPlayers[i].posX - viewLeft - 30, otherPlayers[i].posY - viewTop - 50, 60, 70) && !GameCanvas.isInRect(0, GameCanvas.screenHeight - 208, 190, 208)) && player.hp > 0 && isWithinRange(otherPlayers[i].posX, otherPlayers[i].posY, player.posX, player.posY, 48, 48)) {
                        openPlayerMenu(i);
                        // continue skips the effect-monster update for this index on the tick the
                        // menu opens.
                        continue;
                     }
                  } else {
                     playerInView[i] = false;
                  }
               } else {
                  playerInView[i] = false;
               }
            }

            if(i < localMonsterCount) {
               if(monsters[i].visible) {
                  if(isInMapBounds(monsters[i].posX, monsters[i].posY)) {
                     monsters[i].onScreen = true;
                     monsters[i].update(i);
                     monsters[i].tick();
                  } else {
                     monsters[i].onScreen = false;
                     monsters[i].moveDirection = 0;
                     monsters[i].attacking = false;
                     if(monsters[i].active && !monsters[i].dazed) {
                        monsters[i].respawn();
                     }
                  }
               } else if(GameCanvas.clockMillis - monsters[i].lastActionTime > 1500) {
                  monsters[i].onScreen = false;
                  monsters[i].hasTarget = false;
               }
            }
         }

         // A dead player still reports true after the death animation, so callers get no further
         // world update this tick.
         if(player.hp <= 0) {
            if(player.roleType == 1 || player.roleType == 2 || player.roleType == 3 || player.roleType == 4) {
               player.roleType = 0;
            }

            player.hidden = false;
            player.moveDirection = 0;
            flashing = false;
            player.animation.setGroup(18);
            return true;
         }

         if(hasTarget && enabled) {
            // pointerY holds the pointer's y. The pointer must lie strictly inside the view
            // and be farther than player.speed on some axis before the player turns toward it.
            if(pointerX > viewLeft && pointerX < viewRight && pointerY < viewBottom && pointerY > viewTop && !isWithinRange(pointerX, pointerY, player.posX, player.posY, player.speed, player.speed)) {
               // Within 16 px horizontally faceTarget normally gets false, otherwise true. At
               // waitTicks -1 the opposite mode is tried once, and flipped records which mode was
               // last applied.
               if(player.posX - pointerX <= 16 && pointerX - player.posX <= 16) {
                  if(player.waitTicks == -1 && !flipped) {
                     player.faceTarget(true, pointerX, pointerY);
                     flipped = true;
                  } else if(player.waitTicks <= 1) {
                     player.faceTarget(false, pointerX, pointerY);
                     flipped = false;
                  }
               } else if(player.waitTicks == -1 && flipped) {
                  player.faceTarget(false, pointerX, pointerY);
                  flipped = false;
               } else if(player.waitTicks <= 1) {
                  player.faceTarget(true, pointerX, pointerY);
                  flipped = true;
               }

               if(player.waitTicks < 1) {
                  resetCursor();
               } else if(player.moveDirection == 0) {
                  player.waitTicks = 0;
               }
            } else if(player.waitTicks < 1) {
               resetCursor();
            }
         }

         player.update();
         if(player.waitTicks < 1) {
            resetCursor();
         }

         // MapBlock triggers are checked only when input is checked.
         if(!checkInput) {
            return true;
         }

         int startX = player.posX - tileWidth;

         // Samples a 2x2 grid at posX - tileWidth and posX, and posY - tileHeight and posY. For
         // posX 100 and tileWidth 16 that gives x 84 and 100. An out-of-range index breaks only
         // the inner loop.
         for(int tileY = player.posY - tileHeight; tileY < player.posY + tileHeight; tileY += tileHeight) {
            for(int tileX = startX; tileX < player.posX + tileWidth; tileX += tileWidth) {
               int tileIndex = toTileIndex(tileX, tileY);
               if(tileIndex < 0 || tileIndex >= tileData.length) {
                  break;
               }

               int tile = tileData[tileIndex];
               // bits 10-16 hold the 1-based block type, bits 20-26 the destination map
               int blockIndex = (tile >> 10 & 0x7f) - 1;
               // Blocks trigger only while armed (mapDirty) or when the action key is pressed.
               // Each trigger disarms until the player walks away.
               if(blockIndex != -1 && (mapDirty || actionPressed)) {
                  targetX = tileX;
                  targetY = tileY;
                  if(tileTypes[blockIndex].row == 6) {
                     mapDirty = false;
                     enterGameMode();
                     player.moveDirection = 0;
                     player.actionState = 1;
                     state = 126;
                     sendMessage("talk", currentRoomName, null, null, null, true);
                     return false;
                  }

                  if(tileTypes[blockIndex].row == 5) {
                     mapDirty = false;
                     // The destination is 1-based, so destNames is read at currentNpc - 1.
                     currentNpc = tile >> 20 & 0x7f;
                     player.moveDirection = 0;
                     player.actionState = 1;
                     GameMenuPanel.confirmed = true;
                     panel.initLayout(2, null, null);
                     state = 16;
                     panel.setLabels(new String[]{"前往:" + destNames[currentNpc - 1], "逛逛再说", "返回原地图"}, null);
                     return false;
                  }
               }
            }
         }

         // The player is free only in state 1 and standing still, unless pickingTarget is set.
         return state == 1 && (player.moveDirection == 0 || pickingTarget);
      }
   }

   public static final void resetPanelState() {
      GameMenuPanel.expanded = false;
      GameMenuPanel.frameImage = null;
      GameMenuPanel.title = null;
      menuTexts = null;
      hintTexts = null;
      entryIds = null;
      panel.menuType = 0;
      GameMenuPanel.itemCounts = null;
      panel.reset();
      GameMenuPanel.confirmed = false;
   }

   /**
    * Clears every slot holding the item, scanning from the last. The save check reads column 2
    * after setEntry has run.
    */
   public static void removeItem(int itemId) {
      for(int slot = slotTable.length - 1; slot >= 0; --slot) {
         if(slotTable[slot][1] == itemId) {
            setEntry(slot, 0, 0, 0, 0);
            if(slotTable[slot][2] == 0) {
               saveKeys();
            }
         }
      }

   }

   private static void handleClick(Graphics g) {
      // With idleSince set, 15 seconds of idling resets the state and empties the poll queue. An
      // idleSince of 0 never times out.
      if(idleSince > 0 && GameCanvas.clockMillis - idleSince > 15000) {
         exitGameMode();
         PollConnection.clearQueue(true);
      } else {
         drawProgressBar(g);
      }
   }

   /**
    * Moves slots from mark 1 to 2 and saves at most once, only when asked and something changed.
    */
   private static void registerSkills(boolean save) {
      int length = slotTable.length;
      boolean changed = false;

      for(int slot = 0; slot < length; ++slot) {
         if(slotTable[slot][3] == 1 && slotTable[slot][2] == 0) {
            slotTable[slot][3] = 2;
            // Only a non-negative item kind whose skill id has bits 8 to 12 set gets a skill
            // loader.
            if(skillPoseIds[slotTable[slot][1]] < 0?true:skillIds[slotTable[slot][1]] == 0?true:(skillIds[slotTable[slot][1]] & 0x1f00) <= 0) {
               changed = true;
            } else {
               String key = formatLevelText(skillIds[slotTable[slot][1]]);
               // Each key is loaded once, and later slots with the same skill reuse the entry.
               if(!idToLabel.containsKey(key)) {
                  idToLabel.put(key, new MapLoader("sk" + key, 0));
               }

               changed = true;
            }
         } else if(slotTable[slot][3] == 1 && slotTable[slot][2] == 2) {
            slotTable[slot][3] = 2;
            changed = true;
         } else if(slotTable[slot][0] == 0 && slotTable[slot][3] == 1) {
            slotTable[slot][3] = 2;
            changed = true;
         }
      }

      if(save && changed) {
         saveKeys();
      }

   }

   /**
    * Keeps the low 8 bits: -1 gives 255 and 300 gives 44.
    */
   protected static int toUnsignedByte(int value) {
      return value & 255;
   }

    static int messageTime;
    static byte pendingNoticeKind = 0;
    private static String[] warningLines;
    private static short tipScroll;

    private static void draw(Graphics graphics) {
        byte scrollStep = scrollSpeed; // the 消息滚动速度 setting (2, 4 or 6)
        if (taskNames == null) {
            if (pendingNoticeKind == 1) {
                // Taking parsedArgs and nulling it ensures each hand-off is shown once. pendingNoticeKind 1
                // feeds the tip panel and 2 feeds the warning box.
                taskNames = CommandHandler.parsedArgs;
                CommandHandler.parsedArgs = null;
                pendingNoticeKind = 0;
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
                if (GameMenuPanel.confirmed && panel.menuType == 2) {
                    y = top - GameMenuPanel.contentBottom;
                } else {
                    GameMenuPanel.contentBottom = 0;
                    y = GameCanvas.screenHeight - height;
                }

                graphics.setClip(0, y, GameCanvas.screenWidth - 180 - counter * 2, height);
                int width = GameCanvas.screenWidth - 180 - counter * 2;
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

        if (pendingNoticeKind == 2) {
            warningLines = CommandHandler.parsedArgs;
            CommandHandler.parsedArgs = null;
            pendingNoticeKind = 0;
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
            UiHelper.drawDialogAlt(GameCanvas.screenWidth - 180 - counter * 2 - panelWidth - 6, UiHelper.lineHeight + 20, panelWidth + 6, panelHeight + 6, graphics);
            graphics.setColor(0);
            graphics.setClip(GameCanvas.screenWidth - 180 - counter * 2 - panelWidth - 6, UiHelper.lineHeight + 20, panelWidth + 6, panelHeight + 6);

            for (int line = 0; line < lineCount; ++line) {
                UiHelper.drawRichText(graphics, 0, warningLines[line], GameCanvas.screenWidth - 180 - counter * 2 - panelWidth - 3, (line + 1) * UiHelper.lineHeight + 23);
            }

            // Tapping the warning box dismisses it, resets the scrolling line and menu state, and
            // opens the message list on channel 1.
            if (GameCanvas.isInRect(GameCanvas.screenWidth - 180 - counter * 2 - panelWidth - 6, UiHelper.lineHeight + 20, panelWidth + 6, panelHeight + 6)) {
                showErrors = true;
                warningLines = null;
                currentMapKey = null;
                messageScroll = 0;
                GameCanvas.x = 0;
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
            int left = GameCanvas.screenWidth - 180 - counter * 2 + messageScroll - 30;
            // The line keeps scrolling until left falls to -mapKeyHash. Then it is cleared and
            // showErrors is set again.
            if (left > -mapKeyHash) {
                graphics.setClip(0, baseY + 20, GameCanvas.screenWidth - 180 - counter * 2, UiHelper.lineHeight);
                UiHelper.drawPanel(0, baseY + 20, GameCanvas.screenWidth - 180 - counter * 2, UiHelper.lineHeight, graphics);
                graphics.setColor(16777215);
                UiHelper.drawRichText(graphics, 16777215, currentMapKey, left, baseY + 20);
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
        int action = GameCanvas.mapKeyCode();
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
                int selectedId = panel.getSelection(2);

                // find the index of the selected skill, 0 if none matches
                int skill;
                for (skill = 0; skill < skillFlags.length && selectedId != getSkillId(skill); ++skill) {
                }
                if (skill >= skillFlags.length) {
                    skill = 0;
                }

                if (skillGrades[skill] <= 0) {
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
                String itemKey = panel.getDetail();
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

  
  /** 
   * 按当前菜单编号打开对应的游戏菜单（物品列表、社交列表、技能、任务、商店、快捷键、设置、世界地图等）。
   */
  public static void openMenu() {
    // This clears the previous menu's state before the new one is laid out, and every case below
    // starts from that reset.
    exitGameMode();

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
          panel.setValues(null);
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
          panel.setValues(null);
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
        // The low byte of each id is read unsigned as the level, so 0x0305 shows "5". getSkillId
        // must map 0..skillCount-1 onto distinct slots inside the array, or the write fails or
        // leaves null labels.
        int skillCount = skillIds.length;
        String[] levels = new String[skillCount];
        for (int i = 0; i < skillCount; i++) {
          levels[getSkillId(i)] = String.valueOf(skillIds[i] & 0xff);
        }
        panel.setLabels(null, levels);
        panel.cursor[2] = 0;
        showSkillInfo();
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
        // names is declared in case 9. Assigned here on both paths, it gets a stack map that the
        // JVM verifies (without it javac 17 writes one that fails with VerifyError).
        names = null;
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
          panel.setValues(null);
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
          panel.setValues(null);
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

   static short[] blockedTiles;
   private static boolean roomSwitching;
   static String roomConfig;
   static int roleType;
   protected static String[] messageLines;
   static boolean needsRedraw;
   private static byte loadAttempts = 0;
   static int spacing = 0;
   static boolean initialized = false;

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
         skillGrades[i] = 0;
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
      panel.initLayout(5, new String[]{"\u8d60\u9001\u7269\u54c1"}, null);
      showItemList(0, true);
      pendingAction = 2;
      state = 12;
   }

   protected static void setNameIndex(int index) {
      if (memberValues != null) {
         // The scan runs from the end, so with duplicate names the highest position wins; mode is
         // that position plus one, or 0 when the name is absent.
         for (int j = memberValues.length - 1; j >= 0; j--) {
            if (memberValues[j].equals(otherPlayers[index].id)) {
               otherPlayers[index].mode = j + 1;
               return;
            }
         }
      }

      otherPlayers[index].mode = 0;
   }

   public static void updatePan() {
      // Both widths scale to 0 to 50 and need baseHp and baseMp to be non-zero; for example
      // baseHp 200 and hp 150 give (50 * 50) / 200 = 12.
      dialRightWidth = (short)((Actor.baseHp - player.hp) * 50 / Actor.baseHp);
      dialLeftWidth = (short)((Actor.baseMp - player.maxHp) * 50 / Actor.baseMp);
   }

   private static void loadTileImages(int index) {
      int j = tileTypes[index].col;
      if (tileTypes[index].row != 0 && j != 0) {
         j = 0;
         int key = 0;

         for (; j < tileTypes[index].col; j++) {
            int tile = tileTypes[index].value + j;
            String kt = String.valueOf(tile);
            if (UiHelper.imageCache.containsKey(kt)) {
               tileTypes[index].tiles[key] = UiHelper.loadCachedImage(null, kt, 1);
            } else if (isBlockedTile(tileTypes[index].value)) {
               tileTypes[index].tiles[key] = UiHelper.loadImage("/map/" + tile + ".png");
            } else {
               tileTypes[index].tiles[key] = UiHelper.loadCachedImage(null, kt, 2);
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

      panel.initLayout(14, null, null);
      if (dialogLines != null) {
         dialogLines[0] = null;
         dialogLines[1] = null;
         dialogLines[2] = null;
         dialogLines[3] = null;
         dialogLines[4] = null;
         dialogLines[0] = "\u6211\u7684\u540d\u5b57\uff1a" + player.displayName;
         dialogLines[1] = "\u6211\u7684\u7b49\u7ea7\uff1a" + playerLevel;
         dialogLines[2] = "\u6211\u7684\u804c\u4e1a\uff1a" + bName;
         dialogLines[3] = "\u5f53\u524d\u7ecf\u9a8c:" + barLength;
         dialogLines[4] = "\u5347\u7ea7\u8fd8\u9700:" + lastRecordedDelta;
      }

      // The last line is wrapped when it is wider than the panel
      if (UiHelper.font.measureText(dialogLines[dialogLines.length - 1]) > GameCanvas.screenWidth - 180 - 40 - counter * 2) {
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
               textBuffer.setLength(0);

               for (int j = 0; j < rooms.length; j++) {
                  String[] room = UiHelper.splitStrings(rooms[j], '#');
                  if (currentRoomName.equals(room[0])) {
                     String[] areas = UiHelper.splitStrings(room[1], '*');

                     for (int p = 0; p < areas.length; p += 6) {
                        if (roomId == Integer.parseInt(areas[p])) {
                           if (playerLevel >= Integer.parseInt(areas[p + 2])) {
                              if (pkValue >= Integer.parseInt(areas[p + 5])) {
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
                                 textBuffer.append(UiHelper.readTextResource("/map/" + areas[p + 1], ".txt", false));
                                 // An empty map text leaves blockedTiles as it was for the
                                 // previous room.
                                 if (textBuffer.length() > 0) {
                                    blockedTiles = UiHelper.splitShorts(textBuffer.toString(), '|');
                                    textBuffer.setLength(0);
                                 }

                                 GameCanvas.loginMode = 5;
                                 PollConnection.clearQueue(true);
                                 sendMessage("cl_changeroom", "0", String.valueOf(roomId), null, null, true);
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
               sendMessage("changeroom", String.valueOf(loginAreaCount), String.valueOf(roomId), null, null, true);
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
      if (index >= 0 && index < otherPlayers.length) {
         battleStarted = true;
         // chosenNpcIndex holds the index of the chosen npc.
         chosenNpcIndex = currentNpc = targetActorIndex = index;
         menuCode = -1;
         state = 5;
         subState = 2;
         menuTexts = new String[]{otherPlayers[index].displayName};
         // A downed target gets four actions, a non-member (mode 0) nine, and a member twelve.
         if (otherPlayers[index].hp <= 0) {
            panel.initLayout(0, menuTexts, new String[]{"\u63f4\u6551", "\u63a0\u593a", "\u97ad\u5c38", "\u9001\u76d1\u72f1"});
         } else if (otherPlayers[index].mode == 0) {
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
            panel.setScroll(scroll, 0);
         } else {
            panel.cursor[2] = item - 1;
            panel.setScroll(scroll - 1, 0);
         }

         if (panel.cursor[2] >= totalItems || panel.cursor[2] < 0) {
            panel.cursor[2] = 0;
            panel.setScroll(0, 0);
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

      panel.setLabels(null, names);
      panel.setValues(ids);
   }

   public static String getSelectedName() {
      // Encoding of selectedIndex: below 1 means no target, 1 to 99 picks otherPlayers[index - 1], and 100
      // and up picks serverMonsters[index - 100]. As a byte it reaches only serverMonsters[27].
      return selectedIndex < 1 ? "0" : (selectedIndex > 99 ? String.valueOf(serverMonsters[selectedIndex - 100].label) : otherPlayers[selectedIndex - 1].id);
   }

   public static int getTargetX() {
      return selectedIndex < 1 ? player.posX : (selectedIndex > 99 ? serverMonsters[selectedIndex - 100].posX : otherPlayers[selectedIndex - 1].posX);
   }

   public static int getTargetY() {
      return selectedIndex < 1 ? player.posY : (selectedIndex > 99 ? serverMonsters[selectedIndex - 100].posY : otherPlayers[selectedIndex - 1].posY);
   }

   protected static void clearSelection() {
      PollConnection.setTimeout(GameMenuPanel.toggleStates[13]);
      sendMessage("locked", "0", null, null, null, false);
      autoAttack = false;
      actionType = 0;
      // Only indices 1 to 8 have a path slot to clear.
      if (selectedIndex > 0 && selectedIndex < targetSlots.length) {
         targetSlots[selectedIndex] = 0;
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
            if (skillGrades[p] > 0) {
               desc.append("@2\u7ea7\u522b:").append(skillGrades[p]);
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
         if (roomNpcs[j] != null && roomNpcs[j].npcId != 0) {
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

	static boolean hasInput;
	static String[] optionLabels;
	static int experience;
	static int maxExperience;
	static int ingotCount;
	static boolean blinking;
	static int animTimer;
	static String[] pageTexts;
	static boolean hasPages;
	static byte pageIndex;
	private static int screenOffset;
	static int infoType;
	static boolean settingEnabled;
	static boolean positionSync = false;
	static boolean controlsVisible = true;
	static int[] rangeLimits = { 32767, 32767, 32767, 32767 };
	static boolean defaultSkillEnabled = true;
	static byte sliderValue;
	private static int targetActorIndex;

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
			if (iconDropping) {
				// Scrolls 10 pixels per tick until it reaches 20 above the player's position
				// relative to viewTop, then stops.
				scrollPos += 10;
				if (scrollPos >= (player.posY - viewTop - 20)) {
					scrollPos = -1;
					iconDropping = false;
					droppingIcon = -1;
				}
			}
			if (updateWorld(true)) {
				int key = GameCanvas.mapKeyCode();
				if (key == 0 && !pickingTarget) {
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
						if (pickingTarget) {
							pickingTarget = false;
							resetFlags();
							return;
						}
					}
					return;
				}
				if (key == -7) {
					if (pickingTarget) {
						pickingTarget = false;
						resetFlags();
					} else if (autoAttack) { // release the locked target
						sendMessage("locked", "0", null, null, null, true);
						autoAttack = false;
						actionType = 0;
						infoValue = 0;
						resetFlags();
					} else
						showTradeMenu(true);
				} else if (key == -6 && !pickingTarget) {
					showTradeMenu(false);
				} else if (key == 18) {
					if (autoAttack && selectedIndex < 100) {
						openPlayerMenu(selectedIndex - 1);
					}
				} else if (key == 10) {
					page++;
					if (page == 2)
						page = 0;
				} else if (key == 11 && !pickingTarget) {
					// collect nearby targets into the slots, filled from the last slot down
					int R1 = Actor.viewRange + 232;
					resetFlags();
					targetCursor = 0;
					// Slots are filled from index 8 downward, so empty slots (value 0) end up at
					// the low end. A slot holds j + 100 for monster j or j + 1 for npc j. That is
					// why a value above 99 is read as a monster and anything else as an npc.
					byte slot = (byte) (targetSlots.length - 1);
					while (slot >= 0) {
						for (int j = 0; j < monsterCount && slot >= 0; j++) {
							// Entries that already hold a slot number are skipped, so the same
							// target is not listed twice.
							if (serverMonsters[j] == null || serverMonsters[j].slotNumber != 0)
								continue;
							if (serverMonsters[j].ready || (serverMonsters[j].posX != 0 && serverMonsters[j].posY != 0)
									&& isWithinRange(serverMonsters[j].posX,
											serverMonsters[j].posY, player.posX,
											player.posY, R1, R1)) {
								serverMonsters[j].slotNumber = slot;
								targetSlots[slot--] = (byte) (j + 100);
								// Only the first target found lands in slot 8. Only that target
								// turns on target cycling and sets targetCursor to 8.
								if (serverMonsters[j].slotNumber == 8) {
									targetCursor = 8;
									pickingTarget = true;
								}
							}
						}
						for (int j = 0; j < playerSlotCount && slot >= 0; j++) {
							if (!playerInView[j] || otherPlayers[j].mode != 0
									|| otherPlayers[j].slotNumber != 0)
								continue;
							if (isWithinRange(otherPlayers[j].posX, otherPlayers[j].posY,
									player.posX, player.posY, R1, R1)) {
								otherPlayers[j].slotNumber = slot;
								targetSlots[slot--] = (byte) (j + 1);
								if (otherPlayers[j].slotNumber == 8) {
									targetCursor = 8;
									pickingTarget = true;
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
				} else if (pickingTarget) {
					if (key == 11) {
						// Cycles downward through the filled slots. Stepping below 0 or onto an
						// empty slot wraps back to slot 8.
						targetCursor--;
						if (targetCursor < 0 || targetSlots[targetCursor] <= 0)
							targetCursor = 8;
						selectedIndex = targetSlots[targetCursor];
					}
					if (key == -6) {
						byte temp = targetSlots[targetCursor];
						selectedIndex = temp;
						pickingTarget = false;
						// Values above 99 index serverMonsters at value - 100, and the rest index otherPlayers
						// at value - 1. A dead npc opens the player menu instead of being locked.
						if (selectedIndex > 99) {
							targetName = serverMonsters[selectedIndex - 100].displayName;
							serverMonsters[selectedIndex - 100].slotNumber = 0;
							leftBarValue = (byte) serverMonsters[selectedIndex - 100].hp;
							maxMp = (byte) serverMonsters[selectedIndex - 100].maxHp;
							infoValue = 8;
						} else {
							if (otherPlayers[selectedIndex - 1].hp <= 0) {
								openPlayerMenu(selectedIndex - 1);
								autoAttack = false;
								actionType = 0;
								infoValue = 0;
								resetFlags();
								return;
							} else {
								targetName = otherPlayers[selectedIndex - 1].displayName;
								leftBarValue = (byte) otherPlayers[selectedIndex - 1].hp;
								otherPlayers[selectedIndex - 1].slotNumber = 0;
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
					else if (key >= 0 && key < 9 && targetSlots[key] > 0) {
						selectedIndex = targetSlots[key];
						pickingTarget = false;
						if (selectedIndex > 99) {
							targetName = serverMonsters[selectedIndex - 100].displayName;
							serverMonsters[selectedIndex - 100].slotNumber = 0;
							leftBarValue = (byte) serverMonsters[selectedIndex - 100].hp;
							maxMp = (byte) serverMonsters[selectedIndex - 100].maxHp;
							infoValue = 8;
						} else {
							if (otherPlayers[selectedIndex - 1].hp <= 0) {
								openPlayerMenu(selectedIndex - 1);
								autoAttack = false;
								actionType = 0;
								infoValue = 0;
								resetFlags();
								return;
							} else {
								targetName = otherPlayers[selectedIndex - 1].displayName;
								leftBarValue = (byte) otherPlayers[selectedIndex - 1].hp;
								otherPlayers[selectedIndex - 1].slotNumber = 0;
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
				handleCommand(1);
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
								String.valueOf(roomNpcs[currentNpc].npcId),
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
								.showInputForm(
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
								.valueOf(roomNpcs[currentNpc].npcId);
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
						sendMessage("givemoney", otherPlayers[targetActorIndex].id,
								otherPlayers[targetActorIndex].displayName,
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
								otherPlayers[targetActorIndex].id,
								otherPlayers[targetActorIndex].displayName,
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
					sendMessage("talk", String.valueOf(roomNpcs[currentNpc].npcId),
							"buy", panel.getLabel(0), activeDialog.textBox.text,
							false);
					state = 11;
					break;
				}

				case 5:
				case 13: {
					sendMessage("talk", String.valueOf(roomNpcs[currentNpc].npcId),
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
								String.valueOf(roomNpcs[currentNpc].npcId),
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
							String.valueOf(roomNpcs[currentNpc].npcId),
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
							InputForm.chatType = 0;
							lastMessage = null;
						} else {
							InputForm.chatType = 1;
						}
					}
					PacketSender.showInputForm((byte) 3, null);
				} else if (panel.state != 1
						&& panel.getSelection(0) != CommandHandler.currentChannel) {
					menuIndex = 0;
					CommandHandler.currentChannel = select;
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
					// scrollSpeed stays within 1..7.
					if (scrollSpeed > 1)
						scrollSpeed--;
				} else if (GameCanvas.isKey(2) && scrollSpeed < 7) {
					scrollSpeed++;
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
					// bottomBarHeight steps by 32 and stays within 0..64. The view bounds are
					// recomputed after each change.
					if (bottomBarHeight < 64) {
						bottomBarHeight += 32;
						computeViewBounds();
					}
				} else if (GameCanvas.isKey(2) && bottomBarHeight > 0) {
					bottomBarHeight -= 32;
					computeViewBounds();
				}
			} else if (subState == 67) {
				resetBattle(true);
			} else {
				GameCanvas.saveAccount(2);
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
					if (GameCanvas.coinSound != null) {
						GameCanvas.coinSound.release();
						GameCanvas.coinSound = null;
					}
					GameCanvas.coinSound = new SoundPlayer(
							"/music/jinbi.mid", 1);
					GameCanvas.applySound(musicOn,
							GameCanvas.coinSound);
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
							String.valueOf(roomNpcs[currentNpc].npcId), "1", true);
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
				PacketSender.showInputForm((byte) 2, null);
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

    /**
     * Session keys from the login reply: sessionKey goes with every poll, sessionA and sessionB
     * with each report (PollConnection.appendTail).
     */
    static final class Session {
        String sessionKey = "0";
        String sessionA = "0";
        String sessionB = "0";
    }

    static Session account = new Session();
    /** Link state read by PollConnection: while it is 2 no report is sent. */
    static byte connectionState;
    /** 1 once PollConnection runs out of addresses in game; 0 if connectionState is 2. */
    static byte connectionNotice;
    /** A report goes with the next poll even when damageTaken is 0. */
    static boolean reportPending;
    /** clockMillis of the last reconnect. */
    static int lastReconnectTime;

    /** Drops the session keys; the next login reply brings new ones. */
    static void clearSession() {
        account = new Session();
    }

	/** Settings option 6, show chat bubbles: 1 on. Saved in L_SYS. */
	static byte chatBubbles;
	/** Settings option 14, show monster names. Saved in L_SYS. */
	static boolean showMonsterNames;
	/** Music volume level 1-5 of settings option 2; SoundPlayer maps it to a gain. */
	static byte soundVolume;
	/** Remaining skill points, shown on the skill panel. */
	static int skillPoints;
	/** Second value of the character sheet's stat column. */
	static int dodgeRating;
	/** Cleared with menuTick on every key the panel handles; nothing reads them yet. */
	static boolean menuFlag;
	static int menuTick;
}
