/*
 * Holds the state that moving actors share, such as position, facing, speed, wait counter, health
 * and animations, and performs their steps. faceTarget sets moveDirection and a waitTicks count.
 * move then turns or steps one speed-sized move and counts the wait down. isWalkable decides
 * whether a point is free from map bounds, tile layers and, depending on mode, other actors'
 * boxes. A failed step writes waitTicks -1, which Chaser reads as blocked, and mode -126 also
 * makes each step refresh the camera.
 */
package com.renrelix.TY_dcn_4022L.menu;

public class Mover {
   int posX;
   int posY;
   /**
    * Current facing, 1 to 4; move turns to a new direction before it steps.
    */
   protected byte direction;
   /**
    * Pixels per step. faceTarget divides by it and acts only when it is positive.
    */
   protected byte speed;
   boolean attacking;
   /**
    * Countdown for the floating damage numbers drawn in Chaser.drawBack.
    */
   protected byte flashTimer;
   protected String displayName;
   protected String label;
   protected byte row;
   protected byte offsetX;
   protected MapLoader animation;
   protected MapLoader ridingAnimation;
   protected MapLoader overlay;
   protected boolean dazed;
   /**
    * Ticks left in the current move or pause, or -1 after a blocked step.
    */
   protected int waitTicks;
   // -126 marks the player-controlled mover
   protected int mode;
   /**
    * Three damage slots, where -1 is empty and 0 is a miss.
    */
   protected short[] damageTexts;
   protected int tintColor;
   /**
    * 0 stands still; 1 to 4 as in move.
    */
   protected byte moveDirection;
   protected int hp;
   protected int maxHp;

   public Mover() {
      this.damageTexts = new short[]{-1, -1, -1};
      this.tintColor = 16777215;
      this.moveDirection = 0;
      this.hp = 1;
      this.maxHp = 1;
   }

   // The own box is always 20x16, whatever width and height are passed
   private static boolean overlaps(int x, int y, int width, int height, int otherX, int otherY, int otherWidth, int otherHeight) {
      return x + 20 > otherX && x < otherX + otherWidth && y + 16 > otherY && y < otherY + otherHeight;
   }

   protected final void loadSprite(String name, int unused) {
      this.animation = new MapLoader(name, 0);
   }

   /**
    * Does nothing unless speed is positive. Heads toward the target on one axis and waits long
    * enough to cover the distance less 8 px. Example: a target 40 px to the right at speed 4 gives
    * direction 2 and waitTicks 32 / 4 + 1 = 9.
    */
   protected final void faceTarget(boolean horizontal, int targetX, int targetY) {
      if(this.speed > 0) {
         if(horizontal) {
            if(targetX > this.posX) {
               this.moveDirection = 2;
               this.waitTicks = (targetX - this.posX - 8) / this.speed + 1;
            } else {
               this.moveDirection = 4;
               this.waitTicks = (this.posX - targetX - 8) / this.speed + 1;
            }
         } else if(targetY > this.posY) {
            this.moveDirection = 3;
            this.waitTicks = (targetY - this.posY - 8) / this.speed + 1;
         } else {
            this.moveDirection = 1;
            this.waitTicks = (this.posY - targetY - 8) / this.speed + 1;
         }
      }

   }

   /**
    * Returns true only when the actor actually stepped.
    */
   protected final boolean move(boolean checkCollisions) {
      boolean turned;
      int dy;
      int dx;
      // 1 lowers posY, 2 raises posX, 3 raises posY, 4 lowers posX, and anything else stands
      // still.
      switch(this.moveDirection) {
      case 1:
         turned = this.direction != 1;
         this.direction = 1;
         dy = -this.speed;
         dx = 0;
         break;
      case 2:
         turned = this.direction != 2;
         this.direction = 2;
         dx = this.speed;
         dy = 0;
         break;
      case 3:
         turned = this.direction != 3;
         this.direction = 3;
         dy = this.speed;
         dx = 0;
         break;
      case 4:
         turned = this.direction != 4;
         this.direction = 4;
         dx = -this.speed;
         dy = 0;
         break;
      default:
         turned = false;
         dy = 0;
         dx = 0;
         break;
      }

      // The wait counts down even on a turn or a blocked step.
      if(this.waitTicks > 0) {
         --this.waitTicks;
      }

      // A change of direction only turns, it does not step
      if(turned) {
         return false;
      }

      // Without collisions only the map edges apply, and the left edge blocks only while heading
      // 4.
      if(!checkCollisions) {
         if(this.posX + dx < 8 && this.direction == 4 || this.posX + dx >= GameLogic.mapPixelWidth || this.posY + dy < 8 || this.posY + dy >= GameLogic.mapHeight) {
            this.waitTicks = -1;
            return false;
         }
      } else if(!this.isWalkable(this.posX + dx, this.posY + dy)) {
         this.waitTicks = -1;
         return false;
      }

      this.posX += dx;
      this.posY += dy;
      // row is posY divided by the per-row height tileHeight / tileRows.
      this.row = (byte)(this.posY / (GameLogic.tileHeight / GameLogic.tileRows));
      // For the player-controlled actor the view bounds follow each step.
      if(this.mode == -126) {
         GameLogic.computeViewBounds();
         GameLogic.cameraInitialized = true;
      }

      return true;
   }

   /**
    * Checks map bounds first, then both tile layers, then actor boxes.
    */
   protected final boolean isWalkable(int x, int y) {
      boolean controlled = this.mode == -126;
      int minY;
      int extraY;
      // System versions containing "22L." use a top margin of 50 and allow 20 px past mapHeight;
      // others use 15 and none.
      if(PacketSender.systemVersion.indexOf("22L.") != -1) {
         minY = 50;
         extraY = 20;
      } else {
         minY = 15;
         extraY = 0;
      }

      boolean walkable;
      if(x < 8 && this.direction == 4 || x >= GameLogic.mapPixelWidth || y < minY || y >= extraY + GameLogic.mapHeight) {
         walkable = false;
      } else if(GameLogic.player.roleType != 3 && GameLogic.player.roleType != 4 && !GameLogic.visible) {
         int tile = GameLogic.tileData[GameLogic.toTileIndex(x, y - GameLogic.baseY)];
         // Tile ids are stored plus one, so 0 in a layer means empty; a tile type with layer 0
         // blocks.
         int lowerType = GameLogic.low7Bits(tile) - 1;
         int upperType = GameLogic.unpackTileId(tile) - 1;
         if(lowerType != -1 && GameLogic.tileTypes[lowerType].layer == 0) {
            walkable = false;
         } else if(upperType != -1 && GameLogic.tileTypes[upperType].layer == 0) {
            walkable = false;
         } else {
            // The player-controlled actor is blocked by on-screen, inactive monsters and by NPCs,
            // each with a positive size, and its own box starts 10 px left of x. Other actors with
            // mode above 0 are blocked only by the player's box.
            if(controlled) {
               int left = x - 10;
               for(int index = 0; index < GameLogic.localMonsterCount; ++index) {
                  byte width = GameLogic.monsters[index].width;
                  byte height = GameLogic.monsters[index].height;
                  if(GameLogic.monsters[index].onScreen && !GameLogic.monsters[index].active && width > 0 && height > 0
                        && overlaps(left, y, 20, 16, GameLogic.monsters[index].posX - (width >> 1), GameLogic.monsters[index].posY, width - 4, height)) {
                     return false;
                  }
               }

               for(int index = 0; index < GameLogic.npcCount; ++index) {
                  byte width = GameLogic.roomNpcs[index].width;
                  byte height = GameLogic.roomNpcs[index].height;
                  if(width > 0 && height > 0 && overlaps(left, y, 20, 16, GameLogic.roomNpcs[index].x - (width >> 1), GameLogic.roomNpcs[index].y, width, height)) {
                     return false;
                  }
               }
            } else if(this.mode > 0 && overlaps(x, y, 20, 16, GameLogic.player.posX, GameLogic.player.posY, 20, 16)) {
               return false;
            }

            walkable = true;
         }
      } else {
         walkable = true;
      }

      return walkable;
   }

   /**
    * True when any of the four speed-sized steps is walkable; the left-edge rule still uses the
    * current direction.
    */
   protected final boolean hasFreeNeighbor() {
      return this.isWalkable(this.posX + this.speed, this.posY) || this.isWalkable(this.posX - this.speed, this.posY) || this.isWalkable(this.posX, this.posY + this.speed) || this.isWalkable(this.posX, this.posY - this.speed);
   }
}
