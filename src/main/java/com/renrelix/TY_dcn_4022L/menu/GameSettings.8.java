package com.renrelix.TY_dcn_4022L.menu;

import app.ui.Graphics;
import java.util.Hashtable;
import java.util.Vector;

public class GameLogic {
   static boolean autoMode;
   static boolean cursorVisible;
   static boolean musicOn;
   static String[] roomInfo;
   static boolean cooldown;
   static int screenWidth;
   static int screenHeight;
   static int screenPixelWidth;
   static int screenPixelHeight;
   static byte mode;
   static boolean alwaysMove;
   static int idleSince;
   static byte tileWidth;
   static byte tileHeight;
   static String currentRoomName;
   static MapBlock[] tileTypes;
   static int[] tileData;
   static int viewLeft;
   static int viewRight;
   static int viewTop;
   static int viewBottom;
   static boolean hasEffects;
   static String[] destNames;
   static short[] mapLayerB;
   static short[] effectX;
   static short[] effectY;
   static int[] effectType;
   static GameMenuPanel panel;
   private static boolean talkRequested;
   private static boolean flipped;
   private static int[] path;
   private static byte pathIndex;
   static byte state;
   static Actor[] npcs;
   static Chaser[] monsters;
   static Creature[] monsters2;
   static BalloonSprite[] npcs2;
   static boolean[] npcActive;
   static String[] entryIds;
   static String[] menuTexts;
   static String[] hintTexts;
   private static int targetX;
   private static int targetY;
   private static byte menuState;
   static byte stage;
   static int frameIndex;
   static boolean loaded;
   static boolean busy;
   static int layer;
   protected static boolean hasTarget;
   protected static boolean pointerPressed;
   protected static int pointerX;
   protected static int menuSelection;
   static boolean flashing;
   public static boolean visible;
   static boolean pending;
   static boolean required;
   protected static String[] labels;
   static int counter = 0;
   static int savedOffset = 0;
   static boolean dirty = false;
   static int selectedIndex = -1;
   static boolean pendingVisit = false;
   static boolean enabled = true;
   static boolean forceRedraw = true;
   static Hashtable assetTable = new Hashtable<>(6);
   static boolean needRedraw = true;
   static Vector addQueue = new Vector<>();
   static Vector messageQueue = new Vector<>(8);
   private static Hashtable idToLabel = new Hashtable<>(19);
   static int[][] slotTable;
   static short[] skillIds;
   static byte[] itemKinds;
   private static boolean mapDirty;
   static byte subState;
   static Actor player;
   static byte effectCount;
   static byte npcCount;
   static byte monsterCount;
   static byte npcCount2;
   static byte entityCount;
   private static int currentNpc;

   // Runs one world tick: path following, entity updates, pointer movement and map tile triggers.
   // Returns true when the player is free to act.
   private static final boolean updateWorld(boolean checkInput) {
      if(visible) {
         if(player.moveTicks <= 0) {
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
               if((isWithinRange(player.posX, player.posY, effectX[index], effectY[index], width, height) && effectType[index] == player.moveDirection - 1 || GameCanvas.isInRect(effectX[index] - viewLeft - 43, effectY[index] - viewTop - 10, 90, 50) && !GameCanvas.isInRect(0, GameCanvas.screenHeight - 208, 190, 208) && isWithinRange(player.posX, player.posY, effectX[index], effectY[index], 50, 50) && panel.layoutMode != 2) && tryChangeRoom(mapLayerB[index])) {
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
               if(monsters2[i].posX != 0 && monsters2[i].posY != 0) {
                  monsters2[i].update();
               }
            }

            if(i < npcCount) {
               // Message layout: [npc index, animation, target x, target y, blocking flag, text
               // flag]. Only the head message is handled each tick.
               if(messageQueue.size() > 0) {
                  short[] message = (short[])messageQueue.firstElement();
                  // A 999 animation id is a room change to mapLayerB[message[2]] and discards the
                  // whole queue.
                  if(message.length > 2 && message[1] == 999) {
                     messageQueue.removeAllElements();
                     tryChangeRoom(mapLayerB[message[2]]);
                     return false;
                  }

                  if(message[0] == i && npcs2[i].animation != null) {
                     if(message[1] != 0) {
                        npcs2[i].animation.play(message[1]);
                     }

                     boolean blocking = message[4] == 1;
                     if(npcs2[i].dragTo(message[2], message[3], blocking)) {
                        messageQueue.removeElementAt(0);
                        npcs2[i].animation.play(0);
                        computeViewBounds();
                        // With the text flag set, the next queue element is the String to show. It
                        // is removed even when the player is out of the 48 range and no dialog
                        // opens.
                        if(message[5] == 1) {
                           String text = (String)messageQueue.firstElement();
                           messageQueue.removeElementAt(0);
                           if(isWithinRange(player.posX, player.posY, npcs2[i].x, npcs2[i].y, 48, 48)) {
                              GameMenuPanel.dialogActive = true;
                              panel.initLayout(2, (String)null, (String[])null);
                              panel.setCommands(UiHelper.wrapText(text, GameCanvas.screenWidth - 180 - counter * 2 - 40));
                              state = 9;
                              return false;
                           }
                        }
                     } else if(blocking) {
                        player.animation.reset();
                        computeViewBounds();
                        player.halt(true);
                        return false;
                     }
                  }
               }

               npcs2[i].visible = isWithinRange(player.posX, player.posY, npcs2[i].x, npcs2[i].y, 80, 80);
               // A tap on the NPC's 60x70 box starts a talk. Taps inside the bottom-left panel or
               // the right-hand strip (counter * 2 + 180 wide) are ignored. Clearing inputState
               // stops the same tap acting again.
               if(!GameCanvas.isInRect(0, GameCanvas.screenHeight - 208, 190, 208) && !GameCanvas.isInRect(GameCanvas.screenWidth - 180 - counter * 2, 0, counter * 2 + 180, GameCanvas.screenHeight) && GameCanvas.isInRect(npcs2[i].x - viewLeft - 30, npcs2[i].y - viewTop - 63, 60, 70) && state == 1 && npcs2[i].hits > 0 && (npcs2[i].x - viewLeft - 30 >= 0 || npcs2[i].y - viewTop - 63 >= 0)) {
                  if(npcs2[i].x - viewLeft - 30 < 100 && npcs2[i].y - viewTop - 63 < 100) {
                     System.out.println(npcs2[i].x - viewLeft - 30 + "aaaaa" + (npcs2[i].y - viewTop - 63));
                  }

                  talkRequested = true;
                  GameCanvas.inputState = 0;
               }

               // Records the NPC as the target that the 150 range check measures from.
               if(player.hp > 0 && npcs2[i].visible && npcs2[i].hits > 0) {
                  targetX = npcs2[i].x;
                  targetY = npcs2[i].y;
                  // talkRequested stays set across NPCs and ticks until a visible NPC with
                  // positive hits consumes it, even outside the 48 range.
                  if(actionPressed && isWithinRange(player.posX, player.posY, npcs2[i].x, npcs2[i].y, 48, 48) || talkRequested) {
                     talkRequested = false;
                     hasTarget = false;
                     if(npcs2[i].textLines != null && npcs2[i].textLines.length > 0) {
                        byte npcIndex = (byte)i;
                        state = 4;
                        menuState = 4;
                        mapDirty = false;
                        GameMenuPanel.dialogActive = true;
                        panel.initLayout(2, (String)null, (String[])null);
                        // A single empty alt line means plain wrapped text from textLines[0].
                        // Anything else is shown as choice labels.
                        if(npcs2[npcIndex].altLines.length == 1 && npcs2[npcIndex].altLines[0].equals("")) {
                           panel.setCommands(UiHelper.wrapText(npcs2[npcIndex].textLines[0], GameCanvas.screenWidth - 180 - 40 - counter * 2));
                        } else {
                           panel.setLabels(npcs2[npcIndex].textLines, npcs2[npcIndex].altLines);
                        }

                        currentNpc = npcIndex;
                        subState = 0;
                        return false;
                     }

                     mapDirty = false;
                     enterGameMode();
                     state = 126;
                     // hits is positive here, so the id sent is always hits itself.
                     sendMessage("talk", String.valueOf(npcs2[i].hits > 0?npcs2[i].hits:-npcs2[i].hits), "ask", (String)null, (String)null, false);
                     return false;
                  }
               }

               if(player.hp > 0 && npcs2[i].visible) {
                  if(npcs2[i].hits > 0 && npcs2[i].animation != null) {
                     npcs2[i].animation.play(1);
                  }
               } else if(npcs2[i].animation != null && npcs2[i].hits >= 0) {
                  npcs2[i].animation.play(0);
               }
            }

            if(i < npcCount2) {
               if(npcs[i] != null && (npcs[i].posX != 0 || npcs[i].posY != 0)) {
                  // Dead NPCs with role 1 to 4 lose their role, matching the player rule below.
                  if(npcs[i].hp <= 0 && (npcs[i].roleType == 1 || npcs[i].roleType == 2 || npcs[i].roleType == 3 || npcs[i].roleType == 4)) {
                     npcs[i].roleType = 0;
                  }

                  npcs[i].update();
                  if(isInMapBounds(npcs[i].posX, npcs[i].posY)) {
                     npcActive[i] = true;
                     if(checkInput && (actionPressed || GameCanvas.isInRect(npcs[i].posX - viewLeft - 30, npcs[i].posY - viewTop - 50, 60, 70) && !GameCanvas.isInRect(0, GameCanvas.screenHeight - 208, 190, 208)) && player.hp > 0 && isWithinRange(npcs[i].posX, npcs[i].posY, player.posX, player.posY, 48, 48)) {
                        openPlayerMenu(i);
                        // continue skips the effect-monster update for this index on the tick the
                        // menu opens.
                        continue;
                     }
                  } else {
                     npcActive[i] = false;
                  }
               } else {
                  npcActive[i] = false;
               }
            }

            if(i < effectCount) {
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
            player.animation.play(18);
            return true;
         }

         if(hasTarget && enabled) {
            // menuSelection holds the pointer's y. The pointer must lie strictly inside the view
            // and be farther than player.speed on some axis before the player turns toward it.
            if(pointerX > viewLeft && pointerX < viewRight && menuSelection < viewBottom && menuSelection > viewTop && !isWithinRange(pointerX, menuSelection, player.posX, player.posY, player.speed, player.speed)) {
               // Within 16 px horizontally faceTarget normally gets false, otherwise true. At
               // moveTicks -1 the opposite mode is tried once, and flipped records which mode was
               // last applied.
               if(player.posX - pointerX <= 16 && pointerX - player.posX <= 16) {
                  if(player.moveTicks == -1 && !flipped) {
                     player.faceTarget(true, pointerX, menuSelection);
                     flipped = true;
                  } else if(player.moveTicks <= 1) {
                     player.faceTarget(false, pointerX, menuSelection);
                     flipped = false;
                  }
               } else if(player.moveTicks == -1 && flipped) {
                  player.faceTarget(false, pointerX, menuSelection);
                  flipped = false;
               } else if(player.moveTicks <= 1) {
                  player.faceTarget(true, pointerX, menuSelection);
                  flipped = true;
               }

               if(player.moveTicks < 1) {
                  resetCursor();
               } else if(player.moveDirection == 0) {
                  player.moveTicks = 0;
               }
            } else if(player.moveTicks < 1) {
               resetCursor();
            }
         }

         player.update();
         if(player.moveTicks < 1) {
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
                     player.stopState = 1;
                     state = 126;
                     sendMessage("talk", currentRoomName, (String)null, (String)null, (String)null, true);
                     return false;
                  }

                  if(tileTypes[blockIndex].row == 5) {
                     mapDirty = false;
                     // The destination is 1-based, so destNames is read at currentNpc - 1.
                     currentNpc = tile >> 20 & 0x7f;
                     player.moveDirection = 0;
                     player.stopState = 1;
                     GameMenuPanel.dialogActive = true;
                     panel.initLayout(2, (String)null, (String[])null);
                     state = 16;
                     panel.setLabels(new String[]{"前往:" + destNames[currentNpc - 1], "逛逛再说", "返回原地图"}, (String[])null);
                     return false;
                  }
               }
            }
         }

         // The player is free only in state 1 and standing still, unless alwaysMove is set.
         return state == 1 && (player.moveDirection == 0 || alwaysMove);
      }
   }

   public static final void resetState2() {
      GameMenuPanel.menuShown = false;
      GameMenuPanel.frameImage = null;
      GameMenuPanel.title = null;
      menuTexts = null;
      hintTexts = null;
      entryIds = null;
      panel.layoutMode = 0;
      GameMenuPanel.itemCounts = null;
      panel.reset();
      GameMenuPanel.dialogActive = false;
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
         resetState();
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
            if(itemKinds[slotTable[slot][1]] < 0?true:skillIds[slotTable[slot][1]] == 0?true:(skillIds[slotTable[slot][1]] & 0x1f00) <= 0) {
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
}
