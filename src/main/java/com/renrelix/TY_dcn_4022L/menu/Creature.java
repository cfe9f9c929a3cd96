/*
 * Updates and draws a monster once per game tick. update sets onScreen, steers toward a packed
 * target point, settles the animation group and moves; draw then paints relative to the view. Both
 * work on state from Mover, such as position, waitTicks, hp, animation, damageTexts and
 * flashTimer. draw reads the onScreen value that update last set, and it counts flashTimer down
 * itself to animate up to three floating damage values.
 */
package com.renrelix.TY_dcn_4022L.menu;

import app.ui.Graphics;

public class Creature extends Mover {
	
	protected byte statusIcon;
	
	/**
	 * Target point packed with X in bits 0 to 14 and Y in bits 15 to 29; 0 means no target, so
	 * update skips steering.
	 */
	protected int packedPos;
	
	MapLoader overlayAnim;
	
	protected byte slotNumber;
	
	/**
	 * draw reads only index 0, the position where bodyAnim plays.
	 */
	short[] effectX = new short[5];
	
	short[] effectY = new short[5];
	
	MapLoader bodyAnim;
	
	protected short badgeId;
	
	protected boolean onScreen;
	
	protected byte offsetY;
	
	// The server's monster id; findSlotIndex and selectTarget look monsters up by it.
	protected int id;
	
	// Set to list the monster in the numbered target slots whatever its distance.
	protected boolean ready;
	
	public Creature() {
		this.speed = 12;
	}
	
	protected final void update() {
		// Only creatures within 48 of the player count as on screen, and only those get a name
		// label and a health bar in draw.
		if (GameLogic.isWithinRange(GameLogic.player.posX, GameLogic.player.posY, this.posX, this.posY, 48, 48)) {
			this.onScreen = true;
		} else {
			this.onScreen = false;
		}
		// Steering waits until waitTicks is used up. For example, packedPos = (200 << 15) | 100
		// gives targetX 100 and targetY 200.
		if (this.packedPos != 0 && this.waitTicks <= 0) {
			int targetX = this.packedPos & 32767;
			int targetY = this.packedPos >> 15 & 32767;
			if (!GameLogic.isWithinRange(targetX, targetY, this.posX, this.posY, 10, 10)) {
				// When X is within 8 either way, faceTarget gets false, otherwise true; posX 100
				// with targetX 105 gives false.
				if ((targetX >= this.posX && targetX < this.posX + 8) || (this.posX >= targetX && this.posX < targetX + 8)) {
					this.faceTarget(false, targetX, targetY);
				} else {
					this.faceTarget(true, targetX, targetY);
				}
			} else {
				// Within 10 of the target the creature stops, and clearing waitTicks also skips
				// move below.
				this.waitTicks = 0;
				this.moveDirection = 0;
			}
		}
		// A non-zero group plays to its last frame before falling back to group 0; moveDirection 4
		// sets active, otherwise direction 2 clears it.
		if (this.animation.getGroup() > 0) {
			if (this.animation.isLastFrame()) {
				this.animation.setGroup(0);
				if (this.moveDirection == 4) {
					this.animation.active = true;
				} else if (this.direction == 2) {
					this.animation.active = false;
				}
			}
		} else {
			this.animation.setGroup(0);
			if (this.moveDirection == 4) {
				this.animation.active = true;
			} else if (this.direction == 2) {
				this.animation.active = false;
			}
		}
		if (this.waitTicks <= 0) {
			this.moveDirection = 0;
		} else {
			this.move(false);
		}
		this.animation.nextFrame();
	}
	
	protected final void draw(Graphics g) {
		int drawX = this.posX - GameLogic.viewLeft;
		int drawY = this.posY - GameLogic.viewTop;
		if (this.onScreen && this.displayName != null) {
			UiHelper.drawShadowedText(g, this.tintColor, 0, this.displayName, drawX - this.offsetX, drawY - this.offsetY);
		}
		if (this.hp > 0) {
			this.animation.draw(g, drawX, drawY, this.animation.active);
		} else if ((GameLogic.animTick & 7) < 4) {
			this.animation.draw(g, drawX, drawY, this.animation.active);
		}
		if (this.slotNumber > 0) {
			if (BalloonSprite.padY == 0) {
				UiHelper.drawNumber(g, this.slotNumber, drawX, drawY - 20, 2);
			} else {
				UiHelper.drawNumber(g, this.slotNumber, drawX, drawY - 20, 4);
			}
		}
		if (this.statusIcon != 0) {
			UiHelper.drawTileAt(g, drawX - 9, drawY - 64, this.statusIcon);
			if (this.overlayAnim != null) {
				this.overlayAnim.draw(g, drawX, drawY, true);
				this.overlayAnim.nextFrame();
			}
		}
		// bodyAnim waits until 500 ms after lastAttackTime, is drawn at effectX[0], effectY[0]
		// without the view offset, and is dropped after its last frame, so it plays once.
		if (this.bodyAnim != null && (GameCanvas.clockMillis - 500) > GameLogic.lastAttackTime) {
			this.bodyAnim.draw(g, this.effectX[0], this.effectY[0], true);
			this.bodyAnim.nextFrame();
			if (this.bodyAnim.isLastFrame()) {
				this.bodyAnim = null;
			}
		}
		if (this.dazed && this.onScreen) {
			g.setColor(16764057);
			// The fill is hp pixels wide over a 32-pixel back, so hp 20 fills 20 of 32.
			g.fillRect(drawX - 16, drawY - this.offsetY - 3, 32, 3);
			g.setColor(16711680);
			g.fillRect(drawX - 16, drawY - this.offsetY - 3, this.hp, 3);
		}
		// Floating damage runs only while attacking and flashTimer is above 1.
		if (!this.attacking || this.flashTimer <= 1) {
			return;
		}
		// flashTimer drops by one per draw; texts show once its old value is under 20, and the
		// miss icon moves 3 pixels per tick.
		if (this.flashTimer-- < 20) {
			for (int i = 0; i < this.damageTexts.length; i++) {
				if (this.damageTexts[i] >= 0) {
					// Slot 1 waits until the timer is 15 or less, clears slot 0 at 10 and itself
					// at 6; slot 2 waits until 11 or less and clears at 2; slot 0 has no gate.
					if (i == 1) {
						if (this.flashTimer == 10) {
							this.damageTexts[0] = -1;
						} else {
							if (this.flashTimer > 15) continue;
							if (this.flashTimer == 6) {
								this.damageTexts[1] = -1;
							}
						}
					} else if (i == 2) {
						if (this.flashTimer > 11) continue;
						if (this.flashTimer == 2) {
							this.damageTexts[2] = -1;
						}
					}
					// A value of 0 shows the miss icon instead of digits.
					if (this.damageTexts[i] == 0) {
						if (BalloonSprite.padY == 0) {
							g.drawImage(UiHelper.missIcon, drawX - 12, (drawY - this.offsetY) + this.flashTimer * 3 + (i * 9), 0);
						} else {
							g.drawImage(UiHelper.missIcon, drawX - 24, (drawY - this.offsetY) + this.flashTimer * 3 + (i * 9), 0);
						}
					} else {
						int n;
						// n moves the digits left by their count; 250 has three digits, so it
						// starts at drawX - 17.
						if (this.damageTexts[i] < 10) {
							n = 7;
						} else if (this.damageTexts[i] < 100) {
							n = 12;
						} else if (this.damageTexts[i] < 1000) {
							n = 17;
						} else if (this.damageTexts[i] < 10000) {
							n = 21;
						} else {
							n = 26;
						}
						if (i == 0) {
							if (BalloonSprite.padY == 0) {
								UiHelper.drawCountDigits(g, this.damageTexts[i], drawX - n, drawY - this.offsetY, 3, this.flashTimer);
							} else {
								UiHelper.drawCountDigits(g, this.damageTexts[i], drawX - n, drawY - this.offsetY, 4, this.flashTimer);
							}
						} else if (i == 1) {
							if (BalloonSprite.padY == 0) {
								UiHelper.drawCountDigits(g, this.damageTexts[i], drawX - n, (drawY - this.offsetY) + 9, 3, this.flashTimer);
							} else {
								UiHelper.drawCountDigits(g, this.damageTexts[i], drawX - n, (drawY - this.offsetY) + 16, 4, this.flashTimer);
							}
						} else if (i == 2) {
							if (BalloonSprite.padY == 0) {
								UiHelper.drawCountDigits(g, this.damageTexts[i], drawX - n, (drawY - this.offsetY) + 18, 3, this.flashTimer);
							} else {
								UiHelper.drawCountDigits(g, this.damageTexts[i], drawX - n, (drawY - this.offsetY) + 32, 4, this.flashTimer);
							}
						}
					}
				}
				if (this.badgeId > 0) {
					UiHelper.drawNumber(g, this.badgeId, drawX - 12, drawY - 72, 1);
				}
				// At timer 1 attacking ends, so the next draw returns early.
				if (this.flashTimer == 1) {
					this.attacking = false;
				}
			}
		}
	}
	
}
