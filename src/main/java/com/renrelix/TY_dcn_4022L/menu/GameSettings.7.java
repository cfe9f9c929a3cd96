package com.renrelix.TY_dcn_4022L.menu;

import app.ui.BitmapImage;
import app.ui.Graphics;
import java.util.Hashtable;
import java.util.Vector;

public class GameLogic {
  static boolean visible;
  static boolean dirty;
  static short mapSeed;
  static boolean busy2;
  static byte mode;
  static Hashtable[] itemLists;
  static boolean autoAttack;
  static String targetName;
  static int inputType;
  static byte tileWidth;
  static byte tileHeight;
  static short mapHeight;
  static int mapPixelWidth;
  static int animTick;
  static boolean hasEffects;
  static String[] destNames;
  static short[] effectX;
  static short[] effectY;
  static GameMenuPanel menuView;
  /**
   * Path steps, each packed as (y << 15) | x; pathIndex is the step being walked.
   */
  private static int[] path;
  private static byte pathIndex;
  static byte state;
  static Actor[] npcs;
  static Chaser[] monsters;
  static Creature[] monsters2;
  static BalloonSprite[] npcs2;
  static String[] entryIds;
  static String[] hintTexts;
  private static byte lastState;
  private static int pendingDisplayMode;
  private static int messagePage;
  static byte itemListLimit;
  static int counter2;
  static boolean busy3;
  static boolean eventPending;
  static int destCount;
  public static boolean autoWalking;
  static boolean autoMode;
  static boolean itemsRequested;
  static int sideOffset = 0;
  static int baseY = 0;
  static boolean busy = false;
  static int selectedIndex = -1;
  static boolean registered = false;
  private static int npcEntryCount = 0;
  static int[] bestCost = {32767, 32767, 32767, 32767};
  static short playerLevel = 1;
  static byte screenId;
  private static BitmapImage npcIconThree;
  private static BitmapImage npcIconOne;
  private static BitmapImage npcIconTwo;
  static byte displayMode;
  static byte menuCode;
  static Actor player;
  static byte effectCount;
  static byte npcCount;
  static byte monsterCount;
  static byte npcCount2;
  private static int menuIndex;

  /**
   * Handles a choice in whichever menu menuCode names; option is the row index chosen. Many
   * branches set menuCode before showing the next menu, so the next call is routed to that menu's
   * case.
   */
  protected static void onMenuSelect(int option) {
    switch(menuCode) {
      case 1:
        switch(option) {
          case 0:
            showRoleInfo();
            break;
          case 1:
            screenId = 12;
            openMenu();
            break;
          case 2:
            screenId = 16;
            // itemLists is only read once a request has been made. The list is fetched again while
            // the first list holds fewer than itemListLimit items.
            if(!itemsRequested || itemLists[0].size() < itemListLimit) {
              menuView.setItems((short[]) null);
              sendMessage("downitemlist", "0", "16", null, null, true);
              itemsRequested = true;
            }
            openMenu();
            break;
          case 3:
            screenId = 8;
            openMenu();
            break;
          case 4:
            screenId = 99;
            openMenu();
            break;
          case 5:
            screenId = 98;
            openMenu();
            break;
          case 6:
            screenId = 40;
            entryIds = null;
            hintTexts = null;
            openMenu();
            break;
          case 7:
            beginRequest();
            sendMessage("event", null, null, null, null, true);
            eventPending = false;
            break;
          case 8:
            screenId = 10;
            entryIds = null;
            hintTexts = null;
            openMenu();
            break;
          case 9:
            beginRequest();
            sendMessage("lookmestate", "0", null, null, null, true);
            break;
          case 10:
            messagePage = 0;
            showMessageList(false);
            break;
          case 11:
            beginRequest();
            // The break stops an unregistered role from also sending "tj".
            if(GameCanvas.roleUnregistered) {
              sendMessage("roleregedit", "0", player.imageName, null, null, true);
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
              showNotice("\u7edf\u4e00ol\u662f\u4e00\u4e2a\u7eaf\u7eff\u8272\u7f51\u6e38\uff0c16\u7ea7\u524d\u4e25\u7981\u4efb\u4f55\u6d88\u8d39\uff0c\u5546\u57ce\u4e0d\u63d0\u4f9b\u4efb\u4f55\u88c5\u5907\u3001\u53d8\u6001\u9053\u5177\u3001\u7834\u574f\u5e73\u8861\u6027\u7684\u7279\u6b8a\u670d\u52a1\u7b49\u3002");
              break;
            }
            menuCode = 123;
            if(PacketSender.channelId.endsWith("the9")) {
              menuView.show(0, null, new String[] { "\u5145\u503c\u5143\u5b9d", "\u5145\u503c\u67e5\u8be2" });
              break;
            }
            menuView.show(0, null,
                new String[] { "\u5145\u503c\u5143\u5b9d", "\u5145\u503c\u91d1\u5e01",
                "\u5145\u503c\u67e5\u8be2" });
            break;
          case 1:
            if(playerLevel < 16) {
              showNotice("\u7edf\u4e00ol\u662f\u4e00\u4e2a\u7eaf\u7eff\u8272\u7f51\u6e38\uff0c16\u7ea7\u524d\u4e25\u7981\u4efb\u4f55\u6d88\u8d39\uff0c\u5546\u57ce\u4e0d\u63d0\u4f9b\u4efb\u4f55\u88c5\u5907\u3001\u53d8\u6001\u9053\u5177\u3001\u7834\u574f\u5e73\u8861\u6027\u7684\u7279\u6b8a\u670d\u52a1\u7b49\u3002");
              break;
            }
            menuCode = 21;
            menuView.show(0, null,
                new String[] { "\u5143\u5b9d\u5546\u57ce", "\u91d1\u5e01\u5546\u57ce",
                "\u5143\u5b9d\u5151\u91d1\u5e01", "\u5143\u5b9d\u5151\u94dc\u94b1",
                "\u91d1\u5e01\u5151\u94dc\u94b1" });
            break;
          case 2:
            menuCode = 22;
            menuView.show(0, null,
                new String[] { "\u6b66\u5668\u5e97", "\u9632\u5177\u5e97", "\u9970\u54c1\u5e97",
                "\u836f\u54c1\u5e97", "\u9053\u5177\u5e97", "\u6750\u6599\u5e97", "\u5176\u4ed6",
                "\u5143\u5b9d\u5e97" });
            break;
          case 3:
            screenId = 51;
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
            returnToGame(true);
            break;
          case 6:
            menuView.show(0, null,
                new String[] { "\u57fa\u672c\u64cd\u4f5c", "\u88c5\u5907\u6307\u5357",
                "\u8d5a\u94b1\u6307\u5357", "NPC\u6307\u5357", "\u602a\u7269\u6307\u5357",
                "\u7cfb\u7edf\u73a9\u6cd5", "\u6218\u6597\u6307\u5357", "\u4efb\u52a1\u6307\u5357",
                "\u6e38\u620f\u8bbe\u7f6e", "\u5176\u5b83" });
            menuCode = 19;
            break;
          case 7:
            screenId = 97;
            openMenu();
            break;
          case 8:
            beginRequest();
            menuCode = 30;
            sendMessage("rangelist", "0", null, null, null, true);
            break;
          case 9:
            beginRequest();
            sendMessage("quit", null, null, null, null, true);
            break;
          case 10:
            PacketSender.handleCommand((byte) 16, null);
            break;
          case 11:
            if(!player.locked) {
              // Path menu: visible NPCs first, then the map's destinations.
              Vector labels = new Vector<>(7);
              Vector values = new Vector<>(7);
              for(int i = 0; i < npcCount; i++) {
                if(npcs2[i] != null && npcs2[i].status > 0 && npcs2[i].name != null) {
                  // For names starting with '@', the first two characters are dropped, so "@xAbc"
                  // is listed as "Abc".
                  if(npcs2[i].name.charAt(0) == '@') {
                    labels.addElement(new StringBuffer().append("NPC[")
                        .append(npcs2[i].name.substring(2)).append("]").toString());
                  } else {
                    labels.addElement(new StringBuffer().append("NPC[").append(npcs2[i].name).append("]")
                        .toString());
                  }
                  npcEntryCount++;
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
                menuCode = 80;
                String[] labelArray = new String[labels.size()];
                String[] valueArray = new String[values.size()];
                labels.copyInto(labelArray);
                values.copyInto(valueArray);
                // The path menu takes a single selection.
                GameMenuPanel.multiSelect = false;
                menuView.show(2, new String[] { "\u5bfb\u8def\u83dc\u5355" }, null);
                menuView.setOptions(labelArray, valueArray);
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
        menuCode = (byte) (option + 61);
        if(option == 0) {
          menuView.show(0, null,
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
        beginRequest();
        sendMessage("guide", "0", String.valueOf(option), null, null, true);
        break;
      case 21:
        switch(option) {
          case 0:
            // Row 0 gives 121 and row 1 gives 122, which selects the shop case that handles the
            // submenu shown next.
            menuCode = (byte) (option + 121);
            menuView.show(0, null,
                new String[] { "\u7279\u4ef7\u5e97", "\u4e70\u5c31\u9001", "\u836f\u54c1\u5e97",
                "\u9053\u5177\u5e97", "\u5176\u4ed6", "\u5ba0\u7269\u5e97" });
            break;
          case 1:
            menuCode = (byte) (option + 121);
            menuView.show(0, null,
                new String[] { "\u836f\u54c1\u5e97", "\u9053\u5177\u5e97", "\u5176\u4ed6",
                "\u5ba0\u7269\u5e97" });
            break;
          case 2:
          case 3:
          case 4:
            beginRequest();
            // Rows 2-4 are sent as exchange types 0-2.
            sendMessage("change", String.valueOf(option - 2), null, null, null, true);
            break;
          default:
            break;
        }
        break;
      case 22:
        beginRequest();
        sendMessage("agent", "0", String.valueOf(option), null, null, true);
        break;
      case 80:
        {
          int selected = Integer.parseInt(menuView.getSelectedValue());
          // Values below npcEntryCount are taken as npcs2 indexes. Higher values index
          // effectX/effectY after subtracting npcEntryCount. Both endpoints are shifted by baseY,
          // and the goal is 20 below the target's y.
          if(selected < npcEntryCount) {
            path = PathFinder.findPath(player.posX, player.posY + baseY, npcs2[selected].x, npcs2[selected].y + baseY + 20);
          } else {
            path = PathFinder.findPath(player.posX, player.posY + baseY, effectX[selected - npcEntryCount], effectY[selected - npcEntryCount] + baseY + 20);
          }
          if(path != null) {
            state = 1;
            pathIndex = 0;
            autoWalking = true;
            // Snap the player to the tile grid before walking the path.
            player.posX = player.posX / tileWidth * tileWidth;
            player.posY = player.posY / tileHeight * tileHeight;
            resetMovement();
            // Each path entry packs x in bits 0-14 and y in bits 15-29. For example, 1310820 = 40
            // * 32768 + 100 is x 100, y 40.
            moveToward(path[pathIndex] & 0x7fff, path[pathIndex] >> 15 & 0x7fff);
            break;
          }
          showTip("\u65e0\u6cd5\u5230\u8fbe");
          break;
        }
      case 101:
        switch(option) {
          case 0:
            beginRequest();
            sendMessage("achievements", "0", String.valueOf(option), null, null, true);
            break;
          case 1:
            beginRequest();
            sendMessage("achievements", "0", String.valueOf(option), null, null, true);
            break;
          case 2:
            beginRequest();
            sendMessage("achievements", "0", String.valueOf(option), null, null, true);
            break;
          case 3:
            beginRequest();
            sendMessage("achievements", "0", String.valueOf(option), null, null, true);
            break;
          default:
            break;
        }
        break;
      case 121:
        beginRequest();
        sendMessage("shop", "0", String.valueOf(option), null, null, true);
        break;
      case 122:
        beginRequest();
        // The four rows of menu 122 are the same strings as rows 2-5 of menu 121, so adding 2
        // sends the index those rows have in menu 121.
        sendMessage("shop", "1", String.valueOf(option + 2), null, null, true);
        break;
      case 123:
        if(PacketSender.channelId.endsWith("the9")) {
          beginRequest();
          // For this channel the menu has two rows, so 0 is sent as 3 and 1 as 2. On other
          // channels the row index is sent unchanged.
          sendMessage("paymoney", String.valueOf(option == 0 ? 3 : option == 1 ? 2 : option), null, null, null, true);
          break;
        }
        beginRequest();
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

      // The panel's left edge is 175 from the right screen edge, moved left by twice sideOffset.
      int panelX = GameCanvas.screenWidth + 5 - 180 - sideOffset * 2;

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

      // npcCount2 only gates the loop; every slot of npcs is scanned.
      if(npcCount2 > 0) {
        for(int i2 = npcs.length - 1; i2 >= 0; --i2) {
          // When auto attack is on, the target's marker is drawn only while the player marker is
          // off, so the two alternate.
          if(npcs[i2] != null && npcs[i2].posX > wCoord && npcs[i2].posY > hCoord
              && (!autoAttack || !npcs[i2].imageName.equals(targetName) || _counter1 == 0)) {
            g.fillRect(((npcs[i2].posX - wCoord) >> 4) + panelX, ((npcs[i2].posY - hCoord) >> 4) + 5, 2, 2);
          }
        }
      }

      g.setColor(0xaa0000);

      for(int i = effectCount - 1; i >= 0; --i) {
        if(monsters[i] != null && monsters[i].visible && monsters[i].posX > wCoord && monsters[i].posY > hCoord) {
          g.fillRect(((monsters[i].posX - wCoord) >> 4) + panelX, ((monsters[i].posY - hCoord) >> 4) + 5, 2, 2);
        }
      }

      g.setColor(0x00ff00);

      for(int i = 0; i < npcCount; ++i) {
        // Entries whose row is -1 are not drawn.
        if(npcs2[i] != null && npcs2[i].row != -1 && npcs2[i].x > wCoord && npcs2[i].y > hCoord) {
          if(npcs2[i].icon == 0) {
            g.fillRect(((npcs2[i].x - wCoord) >> 4) + panelX, ((npcs2[i].y - hCoord) >> 4) + 5, 2, 2);
          } else if(npcs2[i].icon == 1) {
            // Icons are drawn 4 pixels higher than a plain dot; icons 2 and 3 are also moved 2
            // pixels left.
            g.drawImage(npcIconOne, ((npcs2[i].x - wCoord) >> 4) + panelX, ((npcs2[i].y - hCoord) >> 4) + 5 - 4, 0);
          } else if(npcs2[i].icon == 2) {
            g.drawImage(npcIconTwo, ((npcs2[i].x - wCoord) >> 4) + panelX - 2, ((npcs2[i].y - hCoord) >> 4) + 5 - 4, 0);
          } else if(npcs2[i].icon == 3) {
            g.drawImage(npcIconThree, ((npcs2[i].x - wCoord) >> 4) + panelX - 2, ((npcs2[i].y - hCoord) >> 4) + 5 - 4, 0);
          }
        }
      }

      g.setColor(0x5210d0);

      for(int i = 0; i < monsterCount; ++i) {
        if(monsters2[i] != null && monsters2[i].posX > wCoord && monsters2[i].posY > hCoord && (!autoAttack
            || !monsters2[i].imageName.equals(targetName) || _counter1 == 0)) {
          g.fillRect(((monsters2[i].posX - wCoord) >> 4) + panelX, ((monsters2[i].posY - hCoord) >> 4) + 5, 2, 2);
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
}
