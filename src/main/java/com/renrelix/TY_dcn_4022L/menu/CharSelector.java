/*
 * Shows a 9-column, 3-row grid of cells drawn from the menuSprites image and turns taps and key
 * actions into characters passed to PacketSender.sendKey. A single static cursor (0 to 26, row * 9
 * + column) is shared by painting, touch and key handling; handlers move it, send the character of
 * a cell, and call surfaceChanged with the full screen size after moving it. onPaint labels the
 * cursor's row with digits 1 to 9, and a digit action sends the character of that column in the
 * cursor's row without moving the cursor. Two 60-pixel corner squares send the current cell's
 * character (left) or a space (right).
 */
package com.renrelix.TY_dcn_4022L.menu;

import app.ui.Graphics;

public class CharSelector extends app.ui.GameCanvas {

  // The last touch is packed as (y << 16) + x
  private static boolean hitTest(int x, int y, int w, int h) {
    // x comes from the low 16 bits and y from the bits above, matching the packing in
    // pointerPressed; x 30 and y 200 pack to 13107230 and unpack back to 30 and 200.
    int touchX = lastTouch & 65535;
    int touchY = lastTouch >> 16;
    // Comparisons are strict, so a touch exactly on a cell's edge, or on the border two cells
    // share, hits neither.
    return touchX > x && touchX < x + w && touchY > y && touchY < y + h;
  }

  /**
   * Draws a framed copy of menuSprites, digit labels along the cursor's row, a three-line frame
   * around the cursor cell and the two corner squares; pointerPressed repeats this layout
   * arithmetic, so the two must change together.
   */
  @Override
  protected final void onPaint(Graphics g) {
    int totalWidth = UiHelper.menuSprites.getWidth();
    int totalHeight = UiHelper.menuSprites.getHeight();
    // Cells are square, a ninth of the sheet's width: a 180-pixel-wide sheet gives 20-pixel cells,
    // and rows are also 20 apart.
    int cellSize = totalWidth / 9;

    // Subtraction binds tighter than the shift, so this is (screenWidth - totalWidth) halved: a
    // 240-pixel screen and a 180-pixel sheet give startX 30.
    int startX = GameCanvas.screenWidth - totalWidth >> 1;
    int startY = GameCanvas.screenHeight - totalHeight >> 1;

    // When the sheet nearly fills the screen height, the grid is pinned to y = 4 instead of the
    // centered value.
    if (startY < 2) {
      startY = 4;
    }

    g.setColor(16777215);
    g.fillRect(startX - 1, startY - 1, totalWidth + 2, totalHeight + 2);

    g.setColor(0);
    g.drawRect(startX - 1, startY - 1, totalWidth + 2, totalHeight + 2);
    g.drawImage(UiHelper.menuSprites, startX, startY, 0);

    // Cursor 18 to 26 is row 2 and 9 to 17 is row 1; the labels go along the top of that row, one
    // per column, 2 pixels in from each cell's left edge.
    if (cursor > 17) {
      for (int index = 1; index < 10; index++) {
        UiHelper.drawNumber(g, index, startX + (index - 1) * cellSize + 2, startY + (cellSize << 1) + 1, 0);
      }
    } else if (cursor > 8) {
      for (int index = 1; index < 10; index++) {
        UiHelper.drawNumber(g, index, startX + (index - 1) * cellSize + 2, startY + cellSize + 1, 0);
      }
    } else {
      for (int index = 1; index < 10; index++) {
        UiHelper.drawNumber(g, index, startX + (index - 1) * cellSize + 2, startY + 1, 0);
      }
    }

    g.setColor(0);
    // Cursor 13 gives column 13 % 9 = 4 and row 13 / 9 = 1, so with 20-pixel cells the frame
    // starts 80 right and 20 down from the sheet's corner.
    int posX = startX + cursor % 9 * cellSize;
    int posY = startY + cursor / 9 * cellSize;
    g.drawRect(posX, posY, cellSize, cellSize);

    // The two outer lines use color 0 and the inner line color 16777215, one pixel inside the cell
    // edge.
    g.drawRect(posX - 1, posY - 1, cellSize + 2, cellSize + 2);
    g.setColor(16777215);
    g.drawRect(posX + 1, posY + 1, cellSize - 2, cellSize - 2);

    // These 60-pixel squares in the bottom corners are the same areas pointerPressed tests for
    // sending the current character and a space.
    GameMenuPanel.drawToggle(0, GameCanvas.screenHeight - 60, true, g);
    GameMenuPanel.drawToggle(GameCanvas.screenWidth - 60, GameCanvas.screenHeight - 60, false, g);
  }

  /**
   * A tap on a cell moves the cursor there, and a tap on the cell already under the cursor also
   * sends its character. Cells below 15 send cursor + 33 and the rest cursor + 43, so cell 14
   * sends code 47 and cell 15 sends code 58.
   */
  @Override
  public final void pointerPressed(int x, int y) {
    // Packed before any hit test, since hitTest reads lastTouch; an x of 65536 or more would spill
    // into the y bits.
    lastTouch = (y << 16) + x;

    int totalWidth = UiHelper.menuSprites.getWidth();
    int totalHeight = UiHelper.menuSprites.getHeight();
    int cellSize = totalWidth / 9;

    int startX = GameCanvas.screenWidth - totalWidth >> 1;
    int startY = GameCanvas.screenHeight - totalHeight >> 1;
    // Pinned as onPaint pins it, so the hit areas lie over the cells drawn.
    if (startY < 2) {
      startY = 4;
    }

    for (int row = 0; row < 3; row++) {
      int cellX = startX;
      for (int col = 0; col < 9; col++) {
        if (hitTest(cellX, startY, cellSize, cellSize)) {
          // Checked before cursor is reassigned, so a first tap only selects and a second tap on
          // the same cell sends.
          if (cursor == row * 9 + col) {
            if (cursor < 15) {
              PacketSender.sendKey((char) (cursor + 33));
            } else {
              PacketSender.sendKey((char) (cursor + 43));
            }
          }
          cursor = row * 9 + col;
          surfaceChanged(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        cellX += cellSize;
      }
      // startY moves down one cell per row while cellX restarts each row, so each of the three
      // rows is tested at its painted position.
      startY += cellSize;
    }

    // The bottom-left square sends the current cell's character and the bottom-right a space;
    // neither moves the cursor or calls surfaceChanged.
    if (hitTest(0, GameCanvas.screenHeight - 60, 60, 60)) {
      if (cursor < 15) {
        PacketSender.sendKey((char) (cursor + 33));
      } else {
        PacketSender.sendKey((char) (cursor + 43));
      }
    } else if (hitTest(GameCanvas.screenWidth - 60, GameCanvas.screenHeight - 60, 60, 60)) {
      PacketSender.sendKey(' ');
    }
  }

  /**
   * Key modes 0, 1 and 2 share one action set, while mode 3 looks up its directions through
   * getKeyCode; any other key mode changes nothing but still reaches the final surfaceChanged
   * call.
   */
  @Override
  protected final void onGameActionPressed(int action) {
    if (GameCanvas.keyMode == 0) {
      if (action == -7) {
        PacketSender.sendKey(' ');
        return;
      } else {
        int i;
        for (i = 0; i < 9; i++) {
          // Actions 49 to 57 give i 0 to 8, and the offsets send the code of column i in the
          // cursor's row: with the cursor on row 1, i 6 sends 6 + 52 = 58, the same as cell 15 (15
          // + 43).
          if (i == action - 49) {
            if (cursor > 17) {
              PacketSender.sendKey((char) (i + 61));
            } else if (cursor > 8) {
              if (i > 5) {
                PacketSender.sendKey((char) (i + 52));
              } else {
                PacketSender.sendKey((char) (i + 42));
              }
            } else {
              PacketSender.sendKey((char) (i + 33));
            }
          }
        }

        // Down is allowed only from rows 0 and 1 and up only from rows 1 and 2; left and right
        // step through all 27 cells in order, so left from cell 9 lands on cell 8 at the end of
        // row 0.
        if (action == -2) {
          if (cursor < 18) {
            cursor += 9;
          }
        } else if (action == -1) {
          if (cursor > 8) {
            cursor -= 9;
          }
        } else if (action == -3) {
          if (cursor > 0) {
            cursor--;
          }
        } else if (action == -4) {
          if (cursor < 26) {
            cursor++;
          }
        } else if (action == -5) {
          if (cursor < 15) {
            PacketSender.sendKey((char) (cursor + 33));
            // Sending returns early, so the cursor stays put and surfaceChanged is skipped.
            return;
          }

          PacketSender.sendKey((char) (cursor + 43));
          return;
        }
      }
    } else if (GameCanvas.keyMode == 1 || GameCanvas.keyMode == 2) {
      if (action == -7) {
        PacketSender.sendKey(' ');
        return;
      } else {
        int i;
        for (i = 0; i < 9; i++) {
          if (i == action - 49) {
            if (cursor > 17) {
              PacketSender.sendKey((char) (i + 61));
            } else if (cursor > 8) {
              if (i > 5) {
                PacketSender.sendKey((char) (i + 52));
              } else {
                PacketSender.sendKey((char) (i + 42));
              }
            } else {
              PacketSender.sendKey((char) (i + 33));
            }
          }
        }

        if (action == -2) {
          if (cursor < 18) {
            cursor += 9;
          }
        } else if (action == -1) {
          if (cursor > 8) {
            cursor -= 9;
          }
        } else if (action == -3) {
          if (cursor > 0) {
            cursor--;
          }
        } else if (action == -4) {
          if (cursor < 26) {
            cursor++;
          }
        } else if (action == -5) {
          if (cursor < 15) {
            PacketSender.sendKey((char) (cursor + 33));
            return;
          }

          PacketSender.sendKey((char) (cursor + 43));
          return;
        }
      }
    } else if (GameCanvas.keyMode == 3) {
      // In key mode 3 the actions 22, -22 and -16 send a space; any other action is first checked
      // against the digit range.
      if (action != 22 && action != -22 && action != -16) {
        int i;
        for (i = 0; i < 9; i++) {
          if (i == action - 49) {
            if (cursor > 17) {
              PacketSender.sendKey((char) (i + 61));
            } else if (cursor > 8) {
              if (i > 5) {
                PacketSender.sendKey((char) (i + 52));
              } else {
                PacketSender.sendKey((char) (i + 42));
              }
            } else {
              PacketSender.sendKey((char) (i + 33));
            }
          }
        }

        // 6, -6 and getKeyCode(6) move down a row; otherwise getKeyCode(1), (2), (5) and (8) move
        // up, back one cell, forward one cell, or send the current character.
        if (action != 6 && action != -6 && action != super.getKeyCode(6)) {
          if (action == super.getKeyCode(1)) {
            if (cursor > 8) {
              cursor -= 9;
            }
          } else if (action == super.getKeyCode(2)) {
            if (cursor > 0) {
              cursor--;
            }
          } else if (action == super.getKeyCode(5)) {
            if (cursor < 26) {
              cursor++;
            }
          } else if (action == super.getKeyCode(8)) {
            if (cursor < 15) {
              PacketSender.sendKey((char) (cursor + 33));
              return;
            }

            PacketSender.sendKey((char) (cursor + 43));
            return;
          }
        } else if (cursor < 18) {
          cursor += 9;
        }
      } else {
        PacketSender.sendKey(' ');
        return;
      }
    }

    // Reached after any cursor move, digit send or unmatched action, but not after a space or
    // current-cell send.
    surfaceChanged(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }

  /**
   * Static, so the selection is shared across instances; every move is bounds-checked, keeping it
   * within 0 to 26.
   */
  private static int cursor;
  private static int lastTouch = 0;
}
