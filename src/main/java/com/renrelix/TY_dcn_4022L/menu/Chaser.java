/*
 * Runs one actor per tick. update picks between fleeing, wandering and fighting the player. think
 * steers the actor around an anchor point and toward a target monster or the auto-attack
 * selection. tick advances the animation and takes the actual step through Mover.move, and
 * drawBack and drawFront paint the body, label, health bar, damage numbers and effect overlay.
 * Movement state lives in moveDirection, waitTicks and stuckTicks; move writes waitTicks -1 when a
 * step is blocked, and the steering code reads that as the cue to switch axis. lastActionTime is
 * the one timer behind attack cooldowns, patrol pauses and animation pacing, so each method that
 * restarts it delays the others.
 */
package com.renrelix.TY_dcn_4022L.menu;

import app.ui.Graphics;

public class Chaser extends Mover {
   /**
    * Shared by every instance; with guardMode in think it turns the actors into patrols around
    * their anchor.
    */
   static boolean aggressive;
   /**
    * Set by tick when group 1 starts with a nonzero behavior, and cleared by drawFront once the
    * effect overlay has played out.
    */
   private boolean sfxPending;
   /**
    * Besides the counting in chase, update zeroes it when an attack starts or when the player
    * leaves sight.
    */
   private byte stuckTicks;
   /**
    * Effect animation that drawFront draws on top; behavior picks how it moves.
    */
   protected MapLoader effects;
   /**
    * Milliseconds that must pass after lastActionTime before the next attack or the next idle
    * frame.
    */
   protected short cooldown;
   /**
    * GameCanvas.clockMillis at the last attack, patrol move, chase call or paced frame.
    */
   protected int lastActionTime;
   /**
    * Recomputed by think from the view bounds. think drops a target monster that is off screen,
    * and Mover.isWalkable only lets on-screen monsters block the player.
    */
   protected boolean onScreen;
   /**
    * Reach used by canAttackAt, widened by width horizontally, and the horizontal threshold for
    * closing in within chase.
    */
   protected short attackRange;
   /**
    * Its sign selects keep-away (negative) or closing-in (positive) steering in chase; its
    * magnitude sizes the sight box.
    */
   protected short sightRange;
   // Home position packed as x in the low 16 bits and y in the high 16 bits
   protected int targetPos;
   /**
    * When false, drawBack blinks the body and skips the label, and drawFront draws no effect;
    * reset clears it.
    */
   protected boolean visible;
   /**
    * Shows the name label and the health bar; several range checks write it as a side effect.
    */
   protected boolean hasTarget;
   /**
    * Selects the flee-and-return path in update and the plain animation loop in tick.
    */
   protected boolean active;
   /**
    * Doubled to pick the idle animation group, and doubled plus one for the walking group, e.g. 1
    * gives groups 2 and 3.
    */
   byte animSpeed;
   /**
    * 0 plays no effect, 1 sends the effect from the actor toward the player, 2 draws it on the
    * player.
    */
   byte behavior;
   /**
    * Divisor for the health bar width, so it must not be zero.
    */
   protected int healthBarScale = 1;
   protected short attackPower = 1;
   protected byte width = 25;
   protected byte height = 10;
   /**
    * Height above posY of the name label and health bar; damage numbers start another labelOffset
    * above that.
    */
   protected byte labelOffset = (byte)(UiHelper.lineHeight + 20);
   /**
    * -1 means no target. update uses 0 for the player, and think uses it as an index into
    * GameLogic.monsters.
    */
   byte targetIndex = -1;

   protected Chaser() {
   }

   /**
    * Proximity test around (x, y) that passes range as both extents to GameLogic.isWithinRange.
    */
   private boolean isNear(int range, int x, int y) {
      return GameLogic.isWithinRange(x, y, this.posX, this.posY, range, range);
   }

   /**
    * Moves away from the player along the chosen axis. The wait covers twice |sightRange|, e.g. sightRange
    * -12 and speed 4 give 24 / 4 + 1 = 7. speed must not be zero.
    */
   private void chooseDirection(boolean horizontal) {
      // Direction codes follow Mover.move: 1 lowers posY, 2 raises posX, 3 raises posY, 4 lowers
      // posX. So a player to the right gives 4, a step away from the player.
      if(horizontal) {
         if(GameLogic.player.posX - this.posX > 0) {
            this.moveDirection = 4;
         } else {
            this.moveDirection = 2;
         }
      } else if(GameLogic.player.posY - this.posY > 0) {
         this.moveDirection = 1;
      } else {
         this.moveDirection = 3;
      }

      this.waitTicks = ((this.sightRange > 0 ? this.sightRange : -this.sightRange) << 1) / this.speed + 1;
   }

   /**
    * Picks the axis to close in on. If targetX is within 20 px of posX it goes vertically,
    * otherwise horizontally, and faceTarget sets the wait. Example: posX 100 and targetX 150 go
    * horizontally.
    */
   private void approach(int targetX, int targetY) {
      if(targetX <= this.posX + 20 && targetX >= this.posX - 20) {
         this.faceTarget(false, targetX, targetY);
      } else {
         this.faceTarget(true, targetX, targetY);
      }

   }

   /**
    * The box is width + |sightRange| wide and |sightRange| tall around the mover. Also sets hasTarget as a
    * side effect.
    */
   private boolean checkPlayerInRange(boolean unused) {
      int playerX = GameLogic.player.posX;
      int reach;
      if(this.sightRange > 0) {
         reach = this.sightRange;
      } else {
         reach = -this.sightRange;
      }

      boolean inRange;
      if(GameLogic.isWithinRange(this.posX, this.posY, playerX, GameLogic.player.posY, this.width + reach, reach)) {
         this.hasTarget = true;
         inRange = true;
      } else {
         this.hasTarget = false;
         inRange = false;
      }

      return inRange;
   }

   /**
    * sightRange < 0 selects the keep-away steering and sightRange > 0 the closing-in steering. Once
    * stuckTicks passes 10 the two swap, and at 17 the counter resets to 0.
    */
   private void chase(int targetX, int targetY) {
      // Restarting the timer here also holds off the three-second patrol in think and the cooldown
      // checks in tick.
      this.lastActionTime = GameCanvas.clockMillis;
      boolean flipped = this.stuckTicks > 10;
      if(this.sightRange < 0 && !flipped || this.sightRange > 0 && flipped) {
         // Only positive speed steers the keep-away; chooseDirection also divides by speed.
         if(this.speed > 0) {
            int reach;
            if(this.sightRange > 0) {
               reach = this.sightRange;
            } else {
               reach = -this.sightRange;
            }

            // Player horizontally beyond reach: flee vertically, unless already fleeing
            // horizontally away from the player.
            if(GameLogic.player.posX - this.posX > reach || this.posX - GameLogic.player.posX > reach) {
               // waitTicks -1 means Mover.move could not take the last step.
               if(this.waitTicks != -1) {
                  if((GameLogic.player.posX - this.posX <= 0 || this.moveDirection != 4) && (GameLogic.player.posX - this.posX > 0 || this.moveDirection != 2)) {
                     this.chooseDirection(false);
                  }
               } else if(this.waitTicks == -1) {
                  if(this.moveDirection != 4 && this.moveDirection != 2) {
                     this.chooseDirection(true);
                  } else {
                     this.chooseDirection(false);
                  }
               }
            } else if(this.waitTicks != -1) {
               if((GameLogic.player.posY - this.posY <= 0 || this.moveDirection != 1) && (GameLogic.player.posY - this.posY > 0 || this.moveDirection != 3)) {
                  this.chooseDirection(true);
               }
            } else if(this.waitTicks == -1) {
               if(this.moveDirection != 1 && this.moveDirection != 3) {
                  this.chooseDirection(false);
               } else {
                  this.chooseDirection(true);
               }
            }
         }

         ++this.stuckTicks;
      } else if(targetX - this.posX < this.attackRange && this.posX - targetX < this.attackRange) {
         if(this.waitTicks == -1) {
            ++this.stuckTicks;
            this.faceTarget(true, targetX, targetY);
         } else if(this.waitTicks <= 0) {
            ++this.stuckTicks;
            this.faceTarget(false, targetX, targetY);
         }
      } else if(this.waitTicks == -1) {
         ++this.stuckTicks;
         this.faceTarget(false, targetX, targetY);
      } else if(this.waitTicks <= 0) {
         ++this.stuckTicks;
         this.faceTarget(true, targetX, targetY);
      }

      if(flipped && this.stuckTicks > 16) {
         this.stuckTicks = 0;
      }
   }

   /**
    * Acts only once the current wait has run out. It then picks a random moveDirection, where 0
    * stands still and keeps the old facing, and a fresh wait of UiHelper.nextRandom(10) + 10.
    */
   private final void resetWaitTimer() {
      if(this.waitTicks <= 0) {
         if(this.dazed) {
            this.waitTicks = 30;
         }

         this.moveDirection = (byte)UiHelper.nextRandom(5);
         if(this.moveDirection != 0) {
            this.direction = this.moveDirection;
         }

         this.waitTicks = UiHelper.nextRandom(10) + 10;
      }
   }

   /**
    * Reach box is attackRange + width wide and attackRange tall. Stopping on success keeps the
    * actor in place for the attack.
    */
   private boolean canAttackAt(int targetX, int targetY) {
      boolean inReach;
      if(GameLogic.isWithinRange(this.posX, this.posY, targetX, targetY, this.attackRange + this.width, this.attackRange)) {
         this.moveDirection = 0;
         inReach = true;
      } else {
         inReach = false;
      }

      return inReach;
   }

   /**
    * Hides the actor so drawBack blinks it, marks it on screen, restarts its timer and ends any
    * attack.
    */
   protected final void reset() {
      this.visible = false;
      this.onScreen = true;
      this.lastActionTime = GameCanvas.clockMillis;
      this.attacking = false;
   }

   /**
    * A held target is never replaced by another; only -1 clears it. Example: with target 2,
    * setTarget(5) does nothing, while setTarget(-1) followed by setTarget(5) gives 5.
    */
   public final void setTarget(byte index) {
      if(this.targetIndex == -1 || index == -1) {
         this.targetIndex = index;
      }

   }

   /**
    * elapsed is not read. Actors that are not dazed either flee and return (active) or wander;
    * dazed ones run the combat path against the player.
    */
   protected final void update(int elapsed) {
      if(!this.dazed) {
         if(this.active) {
            // Positive speed means heading away. respawn negates speed for the way back.
            boolean forward = this.speed > 0;
            // Standing at home or parked: once the player enters the sight box, flee diagonally
            // away from the player with positive speed.
            if(this.moveDirection == 0) {
               if(this.checkPlayerInRange(false)) {
                  if(this.posX > GameLogic.player.posX) {
                     this.moveDirection = 2;
                     this.animation.active = false;
                  } else {
                     this.moveDirection = 4;
                     this.animation.active = true;
                  }

                  if(!forward) {
                     this.speed = (byte)(-this.speed);
                  }

                  this.animation.setGroup(1);
               } else {
                  this.animation.setGroup(0);
               }
            } else {
               // Both directions lower posY for positive speed and raise it for negative speed, so
               // leaving and returning trace the same diagonal.
               this.hasTarget = false;
               this.animation.setGroup(1);
               if(this.moveDirection == 2) {
                  this.posX += this.speed;
                  this.posY -= this.speed;
                  this.animation.active = !forward;
               } else if(this.moveDirection == 4) {
                  this.posX -= this.speed;
                  this.posY -= this.speed;
                  this.animation.active = forward;
               }

               // Once off the map the actor is parked far away on the side it left. respawn reads
               // posX -100 to choose the side it comes back from.
               if(forward) {
                  if(!GameLogic.isInMapBounds(this.posX, this.posY)) {
                     this.posY = -100;
                     if(this.moveDirection == 2) {
                        this.posX = 1000000;
                     } else {
                        this.posX = -100;
                     }

                     this.moveDirection = 0;
                  }
               } else {
                  // Returning: snap to the packed home position once within 30 px, then stop.
                  int homeX = this.targetPos & 0xffff;
                  int homeY = this.targetPos >> 16 & 0xffff;
                  if(GameLogic.isWithinRange(this.posX, this.posY, homeX, homeY, 30, 30)) {
                     this.posX = homeX;
                     this.posY = homeY;
                     this.moveDirection = 0;
                  }
               }
            }

            // Recomputes row from posY the same way Mover.move does.
            this.row = (byte)(this.posY / (GameLogic.tileHeight / GameLogic.tileRows));
         } else {
            // Inactive: wander. A fresh standing pause longer than 12 ticks is cut to 10 and shown
            // with group 1.
            this.resetWaitTimer();
            if(this.moveDirection == 0 && this.waitTicks > 12) {
               this.animation.setGroup(1);
               this.waitTicks = 10;
            }
         }
      } else if(GameLogic.player.hp <= 0) {
         this.resetWaitTimer();
         this.attacking = false;
      } else if(this.animation.getGroup() != 0) {
         this.moveDirection = 0;
      } else if(!this.attacking) {
         if(this.canAttackAt(GameLogic.player.posX, GameLogic.player.posY)) {
            this.attacking = true;
            this.hasTarget = true;
            this.stuckTicks = 0;
            this.targetIndex = 0;
         } else if(this.checkPlayerInRange(false)) {
            this.chase(GameLogic.player.posX, GameLogic.player.posY);
         } else {
            this.resetWaitTimer();
            this.stuckTicks = 0;
            this.hasTarget = false;
         }
      } else if(this.targetIndex == 0 && !this.canAttackAt(GameLogic.player.posX, GameLogic.player.posY)) {
         if(GameCanvas.clockMillis - GameLogic.lastAttackTime > 500 && this.targetIndex == 0) {
            this.chase(GameLogic.player.posX, GameLogic.player.posY);
            if(!GameLogic.player.attacking && !this.checkPlayerInRange(false)) {
               this.attacking = false;
            }
         }
      } else if(GameCanvas.clockMillis - this.lastActionTime > this.cooldown) {
         this.animation.setGroup(1);
         if(GameLogic.player.posX != this.posX) {
            this.animation.active = GameLogic.player.posX < this.posX;
         } else {
            this.animation.active = !GameLogic.player.animation.active;
         }

         this.lastActionTime = GameCanvas.clockMillis;
         this.attacking = false;
         if(GameLogic.performAttackRoll(this.attackPower, this.targetIndex == 0)) {
            this.targetIndex = -1;
         }
      }
   }

   /**
    * Run per tick with an anchor point. It computes onScreen, steers by mode, then deals with a
    * monster target or the auto-attack selection. It returns early while an attack plays so the
    * idle group is not set.
    */
   protected final void think(boolean allowAttack, boolean guardMode, int anchorX, int anchorY) {
      this.onScreen = this.posX <= GameLogic.viewRight && this.posX >= GameLogic.viewLeft && this.posY <= GameLogic.viewBottom && this.posY >= GameLogic.viewTop;
      boolean nearAnchor = this.isNear(64, anchorX, anchorY);
      // mode stays 0 here or becomes -1 while patrolling. In tick, mode 0 moves with map-edge
      // checks only, while -1 also checks walkability.
      this.mode = 0;
      if(guardMode && aggressive) {
         if(nearAnchor) {
            this.mode = -1;
            if(this.waitTicks <= 0) {
               this.moveDirection = 0;
               if(this.targetIndex == -1 && GameCanvas.clockMillis - this.lastActionTime > 3000) {
                  // Patrol step: offsets above 40 move horizontally, others vertically, with odd
                  // offsets on the positive side. Example: 45 heads to anchorX + 45 on the current
                  // row.
                  int offset = UiHelper.nextRandom(24) + 32;
                  if(offset > 40) {
                     if((offset & 1) == 1) {
                        this.approach(offset + anchorX, this.posY);
                     } else {
                        this.approach(anchorX - offset, this.posY);
                     }
                  } else if((offset & 1) == 1) {
                     this.approach(this.posX, offset + anchorY);
                  } else {
                     this.approach(this.posX, anchorY - offset);
                  }

                  this.lastActionTime = GameCanvas.clockMillis;
               }
            }
         } else {
            this.approach(anchorX, anchorY);
         }
      } else if(this.isNear(32, anchorX, anchorY)) {
         this.hasTarget = true;
         this.moveDirection = 0;
      } else if(nearAnchor) {
         if(!this.hasTarget || this.targetIndex == -1) {
            this.approach(anchorX, anchorY);
         }
      } else {
         this.hasTarget = false;
         this.approach(anchorX, anchorY);
      }

      // Captured before target handling changes moveDirection; group 3 is never replaced by the
      // idle group.
      boolean idle = this.moveDirection == 0 && this.animation.getGroup() != 3;
      if(allowAttack && nearAnchor) {
         if(this.targetIndex != -1) {
            int targetX = GameLogic.monsters[this.targetIndex].posX;
            int targetY = GameLogic.monsters[this.targetIndex].posY;
            // In reach: mark both sides attacking, and after the cooldown play group 2 facing the
            // target.
            if(this.dazed && this.canAttackAt(targetX, targetY)) {
               this.attacking = true;
               GameLogic.monsters[this.targetIndex].attacking = true;
               if(GameCanvas.clockMillis - this.lastActionTime > this.cooldown) {
                  this.animation.setGroup(2);
                  if(targetX == this.posX) {
                     this.animation.active = !GameLogic.monsters[this.targetIndex].animation.active;
                  } else {
                     this.animation.active = targetX < this.posX;
                  }

                  // 600 ms past the cooldown ends the hit cycle, and a target with hp <= 0 is
                  // released.
                  if(GameCanvas.clockMillis - this.lastActionTime > this.cooldown + 600) {
                     this.lastActionTime = GameCanvas.clockMillis;
                     if(GameLogic.monsters[this.targetIndex].hp <= 0) {
                        this.attacking = false;
                        this.setTarget((byte)-1);
                        return;
                     }
                  }

                  return;
               }
            } else if(GameLogic.monsters[this.targetIndex].onScreen) {
               this.chase(targetX, targetY);
               int dx;
               int dy;
               if(this.moveDirection == 1) {
                  dy = -this.speed;
                  dx = this.speed;
               } else if(this.moveDirection == 4) {
                  dx = -this.speed;
                  dy = this.speed;
               } else {
                  dx = this.speed;
                  dy = this.speed;
               }

               // Probe one step ahead and stop if it would leave the anchor area
               this.posX += dx;
               this.posY += dy;
               if(!this.isNear(64, anchorX, anchorY)) {
                  this.moveDirection = 0;
               }

               // Undoing the probe leaves posX and posY as they were; only moveDirection may
               // change.
               this.posX -= dx;
               this.posY -= dy;
            } else {
               // Off-screen targets are dropped.
               this.targetIndex = -1;
            }
         } else if(GameLogic.autoAttack) {
            int selectedX = GameLogic.getTargetX();
            int selectedY = GameLogic.getTargetY();
            if(!this.canAttackAt(selectedX, selectedY)) {
               this.chase(selectedX, selectedY);
            } else if(GameCanvas.clockMillis - this.lastActionTime > this.cooldown) {
               this.animation.setGroup(2);
               this.animation.active = selectedX < this.posX;
               this.lastActionTime = GameCanvas.clockMillis;
               return;
            }
         } else {
            this.attacking = false;
         }

         if(idle) {
            this.animation.setGroup(this.animSpeed << 1);
         }
      } else if(idle) {
         this.animation.setGroup(this.animSpeed << 1);
      }

   }

   /**
    * Puts the actor at (startX, startY) and random-walks it in 16 px steps over walkable cells.
    * The walk is capped at 40 attempts, so it may end short of the planned steps. A blocked step
    * is undone, the heading rotates 1 to 4, 4 to 3, 3 to 2 and 2 to 1, and turning is disabled
    * from then on.
    */
   protected final void spawnAt(int startX, int startY) {
      int steps = UiHelper.nextRandom(12) + 4;
      // Once steps drops below turnAt, each successful step turns perpendicular. Example: 12 steps
      // give turnAt 4, so turning starts with 3 steps left.
      int turnAt = steps / 3;
      this.direction = (byte)(UiHelper.nextRandom(4) + 1);
      this.posX = startX;
      this.posY = startY;
      boolean canTurn = true;
      int tries = 0;

      // Random walk of up to 40 tries over walkable cells
      while(steps > 0 && ++tries <= 40) {
         if(this.direction == 1) {
            this.posY -= 16;
            if(this.isWalkable(this.posX, this.posY)) {
               --steps;
               if(canTurn && steps < turnAt) {
                  this.direction = UiHelper.nextRandom(1) == 0 ? (byte)4 : (byte)2;
               }
               continue;
            }

            this.posY += 16;
            this.direction = 4;
            canTurn = false;
            continue;
         }

         if(this.direction == 3) {
            this.posY += 16;
            if(this.isWalkable(this.posX, this.posY)) {
               --steps;
               if(canTurn && steps < turnAt) {
                  this.direction = UiHelper.nextRandom(1) == 0 ? (byte)4 : (byte)2;
               }
               continue;
            }

            this.posY -= 16;
            this.direction = 2;
            canTurn = false;
            continue;
         }

         if(this.direction == 4) {
            this.posX -= 16;
            if(this.isWalkable(this.posX, this.posY)) {
               --steps;
               if(canTurn && steps < turnAt) {
                  this.direction = UiHelper.nextRandom(1) == 0 ? (byte)1 : (byte)3;
               }
               continue;
            }

            this.posX += 16;
            this.direction = 3;
            canTurn = false;
            continue;
         }

         // Any direction other than 1, 3 or 4 steps right.
         this.posX += 16;
         if(this.isWalkable(this.posX, this.posY)) {
            --steps;
            if(canTurn && steps < turnAt) {
               this.direction = UiHelper.nextRandom(1) == 0 ? (byte)1 : (byte)3;
            }
            continue;
         }

         this.posX -= 16;
         this.direction = 1;
         canTurn = false;
      }

      this.row = (byte)(this.posY / (GameLogic.tileHeight / GameLogic.tileRows));

      try {
         // Pauses the calling thread for 50 ms and swallows any exception, interruption included.
         Thread.sleep(50L);
      } catch (Exception e) {
      }

   }

   /**
    * Draws the effect overlay that tick started and advances it one effect frame per call.
    */
   protected final void drawFront(Graphics graphics) {
      int screenX = this.posX - GameLogic.viewLeft;
      int screenY = this.posY - GameLogic.viewTop;
      if(this.visible && this.sfxPending) {
         int frame = this.effects.getFrame() + 1;
         if(this.behavior == 1) {
            // Behavior 1 moves the effect from the actor toward the player in quarters. Example:
            // actor at screen x 100, player at 180, frame 2 gives 100 + 80 * 2 / 4 = 140.
            this.effects.draw(graphics, screenX + (GameLogic.player.posX - GameLogic.viewLeft - screenX) * frame / 4, screenY + (GameLogic.player.posY - GameLogic.viewTop - screenY) * frame / 4, this.animation.active);
         } else if(this.behavior == 2) {
            this.effects.draw(graphics, GameLogic.player.posX - GameLogic.viewLeft, GameLogic.player.posY - GameLogic.viewTop, this.animation.active);
         }

         // Behavior 1 ends after frame 3, three quarters of the way; behavior 2 ends on the
         // effect's last frame.
         if(this.effects.isLastFrame() && this.behavior == 2 || frame >= 3 && this.behavior == 1) {
            this.sfxPending = false;
         }

         this.effects.nextFrame();
      }
   }

   /**
    * Brings the actor back only when the player is more than 40 px from home. Making speed
    * negative sends update down the return path. The start point sits on the view edge, a multiple
    * of |speed| from home along the diagonal, so the path passes exactly through home. Example:
    * homeX 300, viewLeft 100 and speed -4 give distance 200, so the actor starts at (100, homeY -
    * 200).
    */
   protected final void respawn() {
      int homeX = this.targetPos & 0xffff;
      int homeY = this.targetPos >> 16 & 0xffff;
      if(!GameLogic.isWithinRange(GameLogic.player.posX, GameLogic.player.posY, homeX, homeY, 40, 40)) {
         if(this.speed > 0) {
            this.speed = (byte)(-this.speed);
         }

         int distance;
         if(this.posX == -100) {
            this.moveDirection = 4;
            distance = (homeX - GameLogic.viewLeft) / this.speed * this.speed;
            this.posX = homeX - distance;
         } else {
            this.moveDirection = 2;
            distance = (GameLogic.viewRight - homeX) / this.speed * this.speed;
            this.posX = homeX + distance;
         }

         this.posY = homeY - distance;
         this.row = (byte)(this.posY / (GameLogic.tileHeight / GameLogic.tileRows));
      }

   }

   /**
    * Draws the body and name label, and for dazed actors the health bar and up to three floating
    * damage numbers.
    */
   protected final void drawBack(Graphics graphics) {
      int screenX = this.posX - GameLogic.viewLeft;
      int screenY = this.posY - GameLogic.viewTop;
      if(this.visible) {
         this.animation.draw(graphics, screenX, screenY, this.animation.active);
         if(this.hasTarget && GameLogic.showMonsterNames) {
            UiHelper.drawShadowedText(graphics, this.tintColor, 0, this.displayName, screenX - this.offsetX, screenY - this.labelOffset);
         }
      } else if((GameLogic.animTick & 7) < 4) {
         this.animation.draw(graphics, screenX, screenY, this.animation.active);
      }

      int top = screenY - this.labelOffset;
      if(this.dazed) {
         if(this.hasTarget || this.attacking) {
            graphics.setColor(16764057);
            graphics.fillRect(screenX - 16, top - 3, 32, 3);
            graphics.setColor(16711680);
            // Filled width is hp * 32 / healthBarScale; e.g. hp 50 with scale 100 fills 16 of the
            // 32 px.
            graphics.fillRect(screenX - 16, top - 3, (this.hp << 5) / this.healthBarScale, 3);
         }

         // Floating damage numbers, each line shown for part of the timer
         if(this.flashTimer > 1 && this.flashTimer-- < 20) {
            for(int line = 0; line < this.damageTexts.length; ++line) {
               if(line == 1) {
                  if(this.flashTimer == 10) {
                     this.damageTexts[0] = -1;
                  } else {
                     if(this.flashTimer > 15) {
                        continue;
                     }

                     if(this.flashTimer == 6) {
                        this.damageTexts[1] = -1;
                     }
                  }
               } else if(line == 2) {
                  if(this.flashTimer > 11) {
                     continue;
                  }

                  if(this.flashTimer == 2) {
                     this.damageTexts[2] = -1;
                  }
               }

               // 0 is a miss, drawn as an icon that moves as flashTimer falls.
               if(this.damageTexts[line] == 0) {
                  if(BalloonSprite.padY == 0) {
                     graphics.drawImage(UiHelper.missIcon, screenX - 12, top - this.labelOffset + this.flashTimer * 3 + line * 9, 0);
                  } else {
                     graphics.drawImage(UiHelper.missIcon, screenX - 24, top - this.labelOffset + this.flashTimer * 3 + line * 9, 0);
                  }
               } else {
                  int textOffset;
                  // Shifts the number left by its digit count, e.g. 250 gives 17.
                  if(this.damageTexts[line] < 10) {
                     textOffset = 7;
                  } else if(this.damageTexts[line] < 100) {
                     textOffset = 12;
                  } else if(this.damageTexts[line] < 1000) {
                     textOffset = 17;
                  } else if(this.damageTexts[line] < 10000) {
                     textOffset = 21;
                  } else {
                     textOffset = 26;
                  }

                  // With BalloonSprite.padY nonzero, drawCountDigits gets 4 instead of 3, and
                  // lines sit 16 px apart instead of 9.
                  if(line == 0 && this.damageTexts[0] > 0) {
                     if(BalloonSprite.padY == 0) {
                        UiHelper.drawCountDigits(graphics, this.damageTexts[line], screenX - textOffset, top - this.labelOffset, 3, this.flashTimer);
                     } else {
                        UiHelper.drawCountDigits(graphics, this.damageTexts[line], screenX - textOffset, top - this.labelOffset, 4, this.flashTimer);
                     }
                  } else if(line == 1 && this.damageTexts[1] > 0) {
                     if(BalloonSprite.padY == 0) {
                        UiHelper.drawCountDigits(graphics, this.damageTexts[line], screenX - textOffset, top - this.labelOffset + 9, 3, this.flashTimer);
                     } else {
                        UiHelper.drawCountDigits(graphics, this.damageTexts[line], screenX - textOffset, top - this.labelOffset + 16, 4, this.flashTimer);
                     }
                  } else if(line == 2 && this.damageTexts[2] > 0) {
                     if(BalloonSprite.padY == 0) {
                        UiHelper.drawCountDigits(graphics, this.damageTexts[line], screenX - textOffset, top - this.labelOffset + 18, 3, this.flashTimer);
                     } else {
                        UiHelper.drawCountDigits(graphics, this.damageTexts[line], screenX - textOffset, top - this.labelOffset + 32, 4, this.flashTimer);
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Active actors that are not dazed just cycle their animation, with group 0 limited to one
    * frame per cooldown. Others count down a standing wait or take one move step, then pace the
    * animation by group.
    */
   protected final void tick() {
      if(this.active && !this.dazed) {
         if(this.animation.getGroup() == 0) {
            if(GameCanvas.clockMillis - this.cooldown <= this.lastActionTime) {
               return;
            }

            this.lastActionTime = GameCanvas.clockMillis;
         }

         this.animation.nextFrame();
      } else {
         // Read before the walking group is set below, so the pacing uses the group from before
         // this tick.
         int group = this.animation.getGroup();
         if(this.moveDirection == 0) {
            if(this.waitTicks > 0) {
               --this.waitTicks;
            }
         } else {
            if(this.mode <= 0) {
               this.animation.setGroup((this.animSpeed << 1) + 1);
            }

            if(this.direction == 4) {
               this.animation.active = true;
            } else if(this.direction == 2) {
               this.animation.active = false;
            }

            // mode 0 moves with map-edge checks only; any other mode checks walkability.
            this.move(this.mode != 0);
         }

         // Groups above 1 count as attacks for mode <= 1. For a higher mode with a group above 0,
         // group 2 is paced for up to 3000 ms and group 1 starts the effect overlay.
         boolean attackGroup = this.mode <= 1 && group > 1;
         if(!attackGroup && (this.mode <= 1 || group <= 0)) {
            this.animation.nextFrame();
         } else {
            if(attackGroup) {
               if(group == 3 && GameCanvas.clockMillis - this.lastActionTime < 1500) {
                  this.animation.nextFrame();
                  return;
               }
            } else {
               if(group == 2 && GameCanvas.clockMillis - this.lastActionTime < 3000) {
                  // Moves past frame n only after n * 256 ms since lastActionTime, e.g. frame 2
                  // after 512 ms.
                  if(!this.animation.isLastFrame() && GameCanvas.clockMillis - this.lastActionTime > this.animation.getFrame() << 8) {
                     this.animation.nextFrame();
                  }

                  return;
               }

               if(group == 1 && this.behavior != 0 && !this.sfxPending) {
                  this.sfxPending = true;
                  this.effects.setGroup(0);
               }
            }

            // At the end of the group, return to idle group 0 facing the player and stop.
            if(this.animation.isLastFrame()) {
               this.animation.setGroup(0);
               this.animation.active = GameLogic.player.posX < this.posX;
               this.moveDirection = 0;
            }

            this.animation.nextFrame();
         }
      }

   }
}
