package com.renrelix.TY_dcn_4022L.menu;

import app.ui.BitmapImage;
import app.ui.Graphics;
import java.util.Hashtable;
import java.util.Vector;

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
   private static Command gameCore;
   static int layer;
   static int tick;
   static int frameIndex;
   static byte effectCount;
   static byte npcCount;
   static boolean[] npcActive;
   static Chaser[] monsters;
   static short[] effectX;
   static short[] effectY;
   static Creature[] monsters2;
   static BalloonSprite[] npcs2;
   static String[] destNames;
   // npc slot + 1, or monster slot + 100
   private static byte selectedIndex;
   static byte monsterCount;
   static byte npcCount2;
   static byte entityCount;
   static int viewLeft;
   static int viewTop;
   static short[] mapLayerB;
   static MapBlock[] tileTypes;
   static byte mode;
   static short[] skillIds;
   static int[][] slotTable;
   static GameMenuPanel panel;
   static byte minOnlinePlayers;
   static boolean busy;
   static boolean active;
   static boolean alwaysMove;
   static boolean autoAttack;
   static boolean dataLoaded;
   static Actor[] npcs;
   private static String[] pendingExtras;
   static String targetName;
   private static BitmapImage iconSheet2;

   public static void drawIcon(Graphics g, int x, int y, int type) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipW = g.getClipWidth();
      int clipH = g.getClipHeight();
      if(type == 0) {
         // Each case clips to one cell and shifts the sheet so that cell lands at (x, y). For type
         // 4 the 14x19 cell at sheet offset (45, 79) is drawn with its corner at (x, y).
         g.setClip(x, y, 60, 60);
         g.drawImage(iconSheet2, x, y, 0);
      } else if(type == 4) {
         g.setClip(x, y, 14, 19);
         g.drawImage(iconSheet2, x - 45, y - 79, 0);
      } else if(type == 5) {
         g.setClip(x, y, 14, 19);
         g.drawImage(iconSheet2, x - 45, y - 98, 0);
      } else if(type == 6) {
         g.setClip(x, y, 14, 19);
         g.drawImage(iconSheet2, x - 110, y, 0);
      } else if(type == 7) {
         g.setClip(x, y, 14, 19);
         g.drawImage(iconSheet2, x - 109, y - 19, 0);
      } else if(type == 8) {
         g.setClip(x, y, 14, 19);
         g.drawImage(iconSheet2, x - 109, y - 38, 0);
      } else if(type == 9) {
         g.setClip(x, y, 14, 19);
         g.drawImage(iconSheet2, x - 109, y - 57, 0);
      } else if(type == 10) {
         g.setClip(x, y, 14, 19);
         g.drawImage(iconSheet2, x - 109, y - 76, 0);
      } else if(type == 11) {
         g.setClip(x, y, 14, 19);
         g.drawImage(iconSheet2, x - 109, y - 95, 0);
      } else if(type == 12) {
         g.setClip(x, y, 14, 19);
         g.drawImage(iconSheet2, x, y - 151, 0);
      } else if(type == 13) {
         g.setClip(x, y, 14, 19);
         g.drawImage(iconSheet2, x - 45, y - 60, 0);
      } else if(type == 14) {
         g.setClip(x, y, 14, 14);
         g.drawImage(iconSheet2, x - 14, y - 154, 0);
      } else if(type == 15) {
         g.setClip(x, y, 28, 17);
         g.drawImage(iconSheet2, x - 23, y - 130, 0);
      } else if(type == 16) {
         g.setClip(x, y, 14, 15);
         g.drawImage(iconSheet2, x - 28, y - 153, 0);
      } else if(type == 17) {
         g.setClip(x, y, 48, 25);
         g.drawImage(iconSheet2, x - 60, y, 0);
      } else if(type == 21) {
         g.setClip(x, y, 48, 24);
         g.drawImage(iconSheet2, x - 60, y - 25, 0);
      } else if(type == 29) {
         g.setClip(x, y, 22, 22);
         g.drawImage(iconSheet2, x, y - 129, 0);
      } else if(type == 30) {
         g.setClip(x, y, 44, 23);
         g.drawImage(iconSheet2, x, y - 83, 0);
      } else if(type == 31) {
         g.setClip(x, y, 44, 23);
         g.drawImage(iconSheet2, x, y - 106, 0);
      } else if(type == 32) {
         g.setClip(x, y, 43, 23);
         g.drawImage(iconSheet2, x, y - 60, 0);
      } else if(type == 37) {
         g.setClip(x, y, 47, 24);
         g.drawImage(iconSheet2, x - 60, y - 98, 0);
      } else if(type == 38) {
         g.setClip(x, y, 48, 24);
         g.drawImage(iconSheet2, x - 60, y - 49, 0);
      } else if(type == 39) {
         g.setClip(x, y, 45, 25);
         g.drawImage(iconSheet2, x - 60, y - 73, 0);
      } else if(type == 40) {
         g.setClip(x, y, 36, 14);
         g.drawImage(iconSheet2, x - 51, y - 122, 0);
      } else if(type == 41) {
         g.setClip(x, y, 47, 14);
         g.drawImage(iconSheet2, x - 51, y - 136, 0);
      } else if(type == 42) {
         g.setClip(x, y, 25, 13);
         g.drawImage(iconSheet2, x - 99, y - 136, 0);
      } else if(type == 43) {
         g.setClip(x, y, 38, 13);
         g.drawImage(iconSheet2, x - 87, y - 122, 0);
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
      pendingExtras = UiHelper.wrapText(data, UiHelper.charWidth << 3);
      dataLoaded = true;
      GameMenuPanel.loading = false;
   }

   /**
    * A null skillName does nothing, so the panel keeps whatever it showed before.
    */
   protected static void showBuffInfo(String skillName, String bagBtnName, String trueName, String upLv, String susRatio) {
      if(skillName != null) {
         panel.open(17, new String[]{"背包", "任务", "行囊", "摊位"}, new String[]{bagBtnName, trueName});
         panel.setLines(new String[]{"强化-" + skillName, "强化到" + trueName + "级", "消耗一个强化石", "基础属性增加" + upLv + "%", "成功率：" + susRatio + "%"});
         panel.style = 2;
      }

   }

   /**
    * The highest non-null parameter decides how many parts are sent. Every parameter below it is
    * appended even when null, and a call with all four null sends an empty last part.
    */
   public static void sendMessage(String cmd, String p0, String p1, String p2, String p3, boolean Wait) {
      gameCore.resetBuilder();
      gameCore.appendPart(cmd);
      gameCore.appendPart(player.id);
      String payload;
      if(p3 != null) {
         gameCore.appendPart(p0);
         gameCore.appendPart(p1);
         gameCore.appendPart(p2);
         payload = gameCore.buildCommand(p3);
      } else if(p2 != null) {
         gameCore.appendPart(p0);
         gameCore.appendPart(p1);
         payload = gameCore.buildCommand(p2);
      } else if(p1 != null) {
         gameCore.appendPart(p0);
         payload = gameCore.buildCommand(p1);
      } else if(p0 != null) {
         payload = gameCore.buildCommand(p0);
      } else {
         payload = gameCore.buildCommand("");
      }

      if(GameCanvas.connection != null) {
         if(active) {
            // prefix the command with a comm_wait header carrying a rolling sequence number (1..64)
            gameCore.resetBuilder();
            gameCore.appendPart("comm_wait");
            gameCore.appendPart(player.id);
            gameCore.appendPart("0");
            ++CommandHandler.sequence;
            CommandHandler.sequence = (byte)((CommandHandler.sequence & 63) + 1);
            // The comm_wait header goes in front of the command, and the sequence number sent is
            // the value stored after the update.
            payload = gameCore.buildCommand(String.valueOf(CommandHandler.sequence)) + payload;
            GameCanvas.connection.send(payload, true);
         } else {
            GameCanvas.connection.send(payload, false);
         }

         // The builder is cleared again only when a connection exists. The next call clears it at
         // its start either way.
         gameCore.resetBuilder();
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
   protected static void selectTarget(String id, boolean isNpc) {
      UiHelper.setMode(0);
      if(isNpc) {
         for(int i = 0; i < npcCount2; ++i) {
            if(npcs[i] != null && id.equals(npcs[i].id)) {
               selectedIndex = (byte)(i + 1);
               targetName = npcs[i].name;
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
                  if(GameCanvas.pkMusic != null) {
                     GameCanvas.pkMusic.stop();
                     GameCanvas.pkMusic = null;
                  }

                  GameCanvas.pkMusic = new SoundPlayer("/music/pk1.mid", 1);
                  GameCanvas.playMusic(musicOn, GameCanvas.pkMusic);
               }
               return;
            }
         }
         return;
      }

      // Monster ids must be numeric, because a non-numeric id makes parseInt throw.
      int monsterId = Integer.parseInt(id);
      for(int i = 0; i < monsterCount; ++i) {
         if(monsters2[i] != null && monsterId == monsters2[i].id) {
            selectedIndex = (byte)(i + 100);
            targetName = monsters2[i].name == null ? "无名" : monsters2[i].name;
            autoAttack = true;
            if(player.riding) {
               player.riding = false;
               sendMessage("riding", "1", null, null, null, true);
            }

            if(musicOn) {
               if(GameCanvas.bossMusic != null) {
                  GameCanvas.bossMusic.stop();
                  GameCanvas.bossMusic = null;
               }

               GameCanvas.bossMusic = new SoundPlayer("/music/boss1.mid", 1);
               GameCanvas.playMusic(musicOn, GameCanvas.bossMusic);
            }
            break;
         }
      }
   }

   /**
    * When all is false, npcs marked keepOnClear survive. Every other list is emptied either way.
    */
   public static void clearEntities(boolean all) {
      addQueue.removeAllElements();
      messageQueue.removeAllElements();
      int i;
      if(tileTypes != null) {
         for(i = 0; i < tileTypes.length; ++i) {
            tileTypes[i].image = null;
         }
      }

      // This walks every npcs index and clears npcActive even for kept npcs, so npcActive must be
      // at least as long as npcs.
      for(i = npcs.length - 1; i >= 0; --i) {
         if(npcs[i] != null && (all || !npcs[i].keepOnClear)) {
            if(npcs[i].anim != null) {
               npcs[i].anim.release();
               npcs[i].anim = null;
               // mountAnim is released only when anim is set, so it must be non-null whenever anim
               // is.
               npcs[i].mountAnim.release();
               npcs[i].mountAnim = null;
            }

            npcs[i].target = null;
            npcs[i] = null;
         }

         npcActive[i] = false;
      }

      destNames = null;
      effectY = null;
      effectX = null;
      mapLayerB = null;
      CommandHandler.messages.clear();
      UiHelper.cache.clear();

      // monsters is bounded by effectCount, and the count is zeroed together with the array.
      for(i = 0; i < effectCount; ++i) {
         if(monsters[i] != null && monsters[i].anim != null) {
            monsters[i].anim.release();
            monsters[i].anim = null;
         }

         monsters[i] = null;
      }

      monsters = null;
      effectCount = 0;

      for(i = 0; i < npcCount; ++i) {
         if(npcs2[i] != null && npcs2[i].anim != null) {
            npcs2[i].anim.release();
            npcs2[i].anim = null;
         }

         npcs2[i] = null;
      }

      minOnlinePlayers = 0;
      npcs2 = null;
      npcCount = 0;

      for(i = 0; i < monsterCount; ++i) {
         if(monsters2[i] != null && monsters2[i].anim != null) {
            monsters2[i].anim.release();
            monsters2[i].anim = null;
         }

         monsters2[i] = null;
      }

      monsters2 = null;
      monsterCount = 0;
      // After a clear, entityCount counts only the npcCount2 entries.
      entityCount = npcCount2;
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
    * Entries of s replace player.damage from index 0. Entries beyond s.length keep their old
    * values and are subtracted again.
    */
   public static void applyStats(int[] s, boolean revive) {
      for(int i = 0; i < s.length; ++i) {
         player.damage[i] = (short)s[i];
      }

      // Whether the player was already dead is taken before any damage is applied.
      boolean wasDead = player.hp <= 0;

      int i;
      for(i = 0; i < player.damage.length; ++i) {
         // Only positive entries lower hp. Zero or negative entries change nothing.
         if(player.damage[i] > 0) {
            player.hp -= player.damage[i];
         }
      }

      // Without revive, a living player is left on 1 hp. For example, hp 10 taking 15 becomes -5
      // and then 1.
      if(!wasDead && !revive && player.hp <= 0) {
         player.hp = 1;
      }

      updatePan();
      if(player.hp <= 0) {
         if(alwaysMove) {
            alwaysMove = false;
            resetFlags();
         }

         player.anim.setAction(18);
         if(musicOn) {
            if(GameCanvas.deathMusic != null) {
               GameCanvas.deathMusic.stop();
               GameCanvas.deathMusic = null;
            }

            GameCanvas.deathMusic = new SoundPlayer("/music/siwang.mid", 1);
            GameCanvas.playMusic(musicOn, GameCanvas.deathMusic);
         }
      }

   }

   /**
    * In ci, [0] is the caster id and [1] is 1 for an npc. [2] is the action, [3] the effect id,
    * and [4] the area flag, read only when ci has exactly 5 entries.
    */
   protected static void applySkillData(int[] ci, String[] info) {
      int casterSlot = -1;
      boolean IS_NPC = false;
      boolean isAOE = false;
      boolean hasCaster = false;
      int[] nn = new int[]{0, 0, 0, 0, 0, 0, 0};
      int[] sss2 = new int[]{-1, -1, -1};
      if(ci != null) {
         // When the player is the caster, no caster animation is driven here.
         hasCaster = String.valueOf(ci[0]).equals(player.id);
         if(!hasCaster) {
            int casterId = ci[0];
            if(ci[1] == 1) {
               IS_NPC = true;
            } else {
               IS_NPC = false;
            }

            casterSlot = findSlotIndex(casterId, IS_NPC);
            if(ci.length == 5 && ci[4] == 1) {
               isAOE = true;
            } else {
               isAOE = false;
            }
         }
      }

      int targetSlot;
      boolean isSelfCast;
      boolean isSelfSelf;
      boolean targetIsNpc;
      if(info != null) {
         // In info, [0] is the target id and [1] the npc flag. [2] holds '_'-separated damage
         // values, then come hp, buff flags, buff value and mp. More than seven entries overflow
         // nn.
         for(int k = 0; k < info.length; ++k) {
            if(k == 2) {
               nn[k] = 0;
               sss2 = UiHelper.splitInts(info[k], '_');
            } else {
               nn[k] = Integer.parseInt(info[k]);
            }
         }

         int targetId = nn[0];
         if(nn[1] == 1) {
            targetIsNpc = true;
         } else {
            targetIsNpc = false;
         }

         targetSlot = findSlotIndex(targetId, targetIsNpc);
         String targetName = String.valueOf(nn[0]);
         // isSelfCast means the target is the current selection, which makes its hp and mp feed
         // the target bars.
         isSelfCast = targetName.equals(getSelectedName());
         isSelfSelf = targetName.equals(player.id);
      } else {
         targetSlot = -1;
         isSelfSelf = false;
         isSelfCast = false;
         targetIsNpc = false;
      }

      int casterX = 0;
      int targetX = 0;
      if(isAOE) {
         if(casterSlot >= 0) {
            casterX = player.worldX;
         }
      } else if(casterSlot >= 0) {
         if(IS_NPC) {
            casterX = npcs[casterSlot].worldX;
         } else {
            casterX = monsters2[casterSlot].worldX;
         }
      }

      boolean inView;
      int targetY;
      if(isAOE) {
         int casterId = ci[0];
         if(ci[1] == 1) {
            IS_NPC = true;
         } else {
            IS_NPC = false;
         }

         targetSlot = findSlotIndex(casterId, IS_NPC);
         if(targetIsNpc) {
            targetX = npcs[targetSlot].worldX;
            targetY = npcs[targetSlot].worldY;
         } else {
            targetX = monsters2[targetSlot].worldX;
            targetY = monsters2[targetSlot].worldY;
         }

         inView = isInMapBounds(targetX, targetY);
      } else if(isSelfSelf) {
         targetX = player.worldX;
         targetY = player.worldY;
         inView = true;
      } else if(targetSlot >= 0) {
         if(targetIsNpc) {
            targetX = npcs[targetSlot].worldX;
            targetY = npcs[targetSlot].worldY;
         } else {
            targetX = monsters2[targetSlot].worldX;
            targetY = monsters2[targetSlot].worldY;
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

      if(!hasCaster && casterSlot >= 0) {
         boolean hasEffect = false;
         String effectKey = null;
         if(inView && ci.length > 3 && ci[3] != 0) {
            hasEffect = true;
            effectKey = String.valueOf(ci[3]);
            // At most 12 distinct effect sprites are kept, and they are shared by every caster
            // using that effect.
            if(!idToLabel.containsKey(effectKey) && idToLabel.size() < 12) {
               idToLabel.put(effectKey, new MapLoader("sk" + effectKey, 0));
            }
         }

         if(IS_NPC) {
            if(faceRight) {
               npcs[casterSlot].facing = 4;
               npcs[casterSlot].anim.flipped = true;
               npcs[casterSlot].anim.setAction(ci[2]);
            } else {
               npcs[casterSlot].facing = 2;
               npcs[casterSlot].anim.flipped = false;
               // Left-facing casts use action + 9, except action 19, which is the same in both
               // directions.
               if(ci[2] == 19) {
                  npcs[casterSlot].anim.setAction(ci[2]);
               } else {
                  npcs[casterSlot].anim.setAction(ci[2] + 9);
               }
            }

            if(hasEffect) {
               npcs[casterSlot].skillEffect = (MapLoader)idToLabel.get(effectKey);
               npcs[casterSlot].skillEffect.setFrame(0);
               // The effect position is stored in screen coordinates from the view origin at cast
               // time.
               npcs[casterSlot].effectOffsetX[0] = (short)(targetX - viewLeft);
               npcs[casterSlot].effectOffsetY[0] = (short)(targetY - viewTop);
            }
         } else {
            monsters2[casterSlot].anim.setAction(ci[2]);
            if(faceRight) {
               monsters2[casterSlot].anim.flipped = true;
               monsters2[casterSlot].facing = 4;
            } else {
               monsters2[casterSlot].anim.flipped = false;
               monsters2[casterSlot].facing = 2;
            }

            if(hasEffect) {
               monsters2[casterSlot].skillEffect = (MapLoader)idToLabel.get(effectKey);
               monsters2[casterSlot].skillEffect.setFrame(0);
               monsters2[casterSlot].effectOffsetX[0] = (short)(targetX - viewLeft);
               monsters2[casterSlot].effectOffsetY[0] = (short)(targetY - viewTop);
            }
         }
      }

      if(targetSlot >= 0 || isSelfSelf) {
         int len = nn.length;
         if(isSelfSelf) {
            // The player's own damage goes through applyStats without revive, so a hit can't kill
            // a living player here.
            applyStats(sss2, false);
            player.hitTimer = 24;
            if(len > 4) {
               player.buffFlags = nn[4];
            }

            if(len > 5) {
               player.buffValue = (short)nn[5];
            }
         } else if(targetIsNpc) {
            // Damage is applied only when the first value is non-zero. It clears buffValue and
            // starts a 24-tick hit timer.
            if(len > 2 && sss2[0] != 0) {
               for(int k = 0; k < sss2.length; ++k) {
                  npcs[targetSlot].damage[k] = (short)sss2[k];
               }

               npcs[targetSlot].buffValue = 0;
               npcs[targetSlot].hitTimer = 24;
            }

            if(len > 3) {
               // The sent hp and mp are halved, so 99 shows as 49.
               npcs[targetSlot].hp = nn[3] / 2;
               npcs[targetSlot].mp = nn[6] / 2;
               // A positive sent hp never shows as 0. A value of 1 halves to 0 and is raised to 1.
               if(nn[3] > 0 && npcs[targetSlot].hp <= 0) {
                  npcs[targetSlot].hp = 1;
               }

               if(isSelfCast) {
                  // The halved values must stay within 0..127 to fit the byte bars.
                  leftBarValue = (byte)npcs[targetSlot].hp;
                  maxMp = (byte)npcs[targetSlot].mp;
               }
            }

            if(len > 4) {
               // Npcs keep only the low seven bits of the flags. Monsters store the whole byte and
               // mask it when they read the buff type.
               npcs[targetSlot].buffFlags = nn[4] & 127;
            }

            if(len > 5) {
               npcs[targetSlot].buffValue = (short)nn[5];
            }
         } else {
            monsters2[targetSlot].engaged = true;
            if(len > 2 && sss2[0] != 0) {
               for(int k = 0; k < sss2.length; ++k) {
                  monsters2[targetSlot].damage[k] = (short)sss2[k];
               }

               monsters2[targetSlot].buffValue = 0;
               monsters2[targetSlot].hitTimer = 24;
            }

            if(len > 3) {
               monsters2[targetSlot].hp = nn[3] / 2;
               monsters2[targetSlot].mp = nn[6] / 2;
               if(nn[3] > 0 && monsters2[targetSlot].hp <= 0) {
                  monsters2[targetSlot].hp = 1;
               }

               if(isSelfCast) {
                  leftBarValue = (byte)monsters2[targetSlot].hp;
                  maxMp = (byte)monsters2[targetSlot].mp;
               }
            }

            if(len > 4) {
               monsters2[targetSlot].buffFlags = (byte)nn[4];
               int buffType = monsters2[targetSlot].buffFlags & 127;
               // Any non-zero buff type drops the previous effect, and types without a sprite
               // leave it null.
               if(buffType != 0) {
                  monsters2[targetSlot].buffEffect = null;
                  if(buffType == 49) {
                     monsters2[targetSlot].buffEffect = new MapLoader("sk31", 0);
                  } else if(buffType == 50) {
                     monsters2[targetSlot].buffEffect = new MapLoader("sk15", 0);
                  } else if(buffType == 60) {
                     monsters2[targetSlot].buffEffect = new MapLoader("sk27", 0);
                  } else if(buffType == 46) {
                     monsters2[targetSlot].buffEffect = new MapLoader("sk28", 0);
                  } else if(buffType == 81) {
                     monsters2[targetSlot].buffEffect = new MapLoader("sk29", 0);
                  } else if(buffType == 59) {
                     monsters2[targetSlot].buffEffect = new MapLoader("sk30", 0);
                  }
               }
            }

            if(len > 5) {
               monsters2[targetSlot].buffValue = (short)nn[5];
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
         panel.open(4, new String[]{"盟约"}, null);
         panel.setItems(name);
      }

   }
}
