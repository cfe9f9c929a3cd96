/*
 * A character on the map: it keeps position, pose, equipment and combat text, draws itself each
 * frame and advances its movement in update. Mode -126 is treated as the main character (isMain):
 * it loads its own sprites, advances the shared equipment sprites and shows the kill-experience
 * popup. Other actors show a slot number and badge instead. update moves the actor along a packed
 * pathCode point or keeps a chasing follower near GameLogic.player, then updateAnimation picks the
 * stand, walk or action group. An optional partner Chaser is created by createPartner, started by
 * playEffect, kept beside the actor by syncToPartner and dropped by syncPartner once it has stayed
 * invisible long enough.
 */
package com.renrelix.TY_dcn_4022L.menu;

import app.ui.Graphics;

public class Actor extends Mover {
    /**
     * Shared marker sprites drawn for equipSlots values 1, 2 and 3; only a mode -126 actor's draw
     * advances their frames.
     */
    static MapLoader equipTier1;
    static MapLoader equipTier2;
    static MapLoader equipTier3;
    /**
     * Speed given to a mode -126 actor at construction, and restored on each of its updates while
     * it is not chasing.
     */
    static byte defaultSpeed = 8;
    static int baseHp = 1;
    /**
     * Distance from the player at which a chasing actor is placed; this one shared value grows by
     * 16 on every chasing update before it is used.
     */
    static int spread;
    static int baseMp = 10;
    static short attackReach = 40;
    Chaser partner;
    /**
     * 1 while standing, 2 while walking; updateAnimation treats only 2 as walking.
     */
    byte actionState;
    /**
     * Put in the top byte of packedAttack and packedDefence, above the 24-bit value.
     */
    private static int seedOffset = UiHelper.nextRandom(3) + 1;
    private static int packedAttack;
    private static int packedDefence;
    public boolean selected;
    boolean chasing;
    MapLoader effect;
    String id;
    /**
     * Number shown while flashTimer counts down; it is cleared once flashTimer reaches 2 or less.
     */
    protected short hitValue;
    int lastChatTick;
    int badgeValue;
    protected String[] chatLines;
    /**
     * When above 0 on a non-main actor, drawn 20 px above its feet.
     */
    byte slotNumber;
    /**
     * Three marker slots, each 0 for none or 1 to 3 for the tier sprite; slot 0 is drawn at a
     * different x depending on the animation group.
     */
    byte[] equipSlots;
    boolean hasTitleTop;
    boolean hasTitleBottom;
    /**
     * Up to four points where effect is drawn; -100 marks an empty entry that draw skips.
     */
    short[] targetX;
    short[] targetY;
    String titleTop;
    String titleBottom;
    /**
     * 2 to 4 draw and animate only ridingAnimation, 5 and up also draw overlay, and 1 adds the
     * cycling head icon.
     */
    byte roleType;
    MapLoader auraSprite;
    /**
     * Walk target packed as x | y << 15; 0 or less means there is none.
     */
    int pathCode;
    // Nonzero lets the menu start the auto action; added to 232 px, the radius in which targets are
    // gathered into the numbered slots.
    static int activeState;
    static int viewRange;
    // Set while the player rides; selecting a target dismounts first.
    boolean riding;
    // While set, the player starts no auto action and opens no path menu.
    boolean locked;
    boolean hidden;
    int highlightTime;
    // Walk counters, cleared when a walk toward the pointer ends.
    int frameTicks;
    int stepCounter;
    // Set while the last leg of a path is walked.
    boolean finalStep;
    StatSet primaryStats = new StatSet();
    StatSet secondaryStats = new StatSet();

    /**
     * Four stats, each kept as a magnitude and a flag: setStat stores a value that came in negative
     * as its magnitude with flag 1, and isChanged reports that flag.
     */
    static final class StatSet {
        private final short[] values = new short[4];
        private final byte[] flags = new byte[4];

        int getStat(int index) {
            return this.values[index];
        }

        boolean isChanged(int index) {
            return this.flags[index] != 0;
        }

        void setStat(int index, short value, int flag) {
            this.values[index] = value;
            // Stored as a byte, so a flag whose low byte is zero, such as 256, reads back from
            // isChanged as unchanged.
            this.flags[index] = (byte)flag;
        }
    }

    /**
     * Both kinds get the equip overlay and empty target points; only mode -126 loads the body and
     * horse sprites and gets defaultSpeed, while others start with speed 12, blank animations and
     * no path.
     */
    public Actor(int mode) {
        this.equipSlots = new byte[]{0, 0, 0};
        this.targetX = new short[]{-100, -100, -100, -100};
        this.targetY = new short[]{-100, -100, -100, -100};
        this.hasTitleTop = false;
        this.hasTitleBottom = false;
        this.lastChatTick = 0;
        this.mode = mode;
        if (mode == -126) {
            this.actionState = 1;
            this.speed = defaultSpeed;
            this.loadSprite("roleAni", 0);
            this.ridingAnimation = new MapLoader("horse", 0);
            this.overlay = new MapLoader("equip", 0);
            return;
        }
        this.speed = 12;
        this.pathCode = 0;
        this.animation = new MapLoader();
        this.ridingAnimation = new MapLoader();
        this.overlay = new MapLoader("equip", 0);
    }

    /**
     * Packs seedOffset above a 24-bit value and shifts left by one. Example: seedOffset 2 and
     * attack 500 give (0x02000000 | 500) << 1 = 0x040003E8, and getAttack shifts back and masks to
     * 500. Only values 0 to 16777215 come back unchanged.
     */
    public static void setAttack(int attack) {
        packedAttack = (seedOffset << 24 | attack) << 1;
    }

    public static void setDefence(int defence) {
        packedDefence = (seedOffset << 24 | defence) << 1;
    }

    /**
     * Undoes setAttack: a shift right by one drops the extra bit and the 24-bit mask drops
     * seedOffset.
     */
    public static int getAttack() {
        return packedAttack >> 1 & 16777215;
    }

    public static int getDefence() {
        return packedDefence >> 1 & 16777215;
    }

    /**
     * Keeps a visible partner beside the actor: 30 px to the right when direction is 1, otherwise
     * 20 px below. It copies facing and the active flag and recomputes the row from posY, as
     * setPosition does.
     */
    private void syncToPartner() {
        if (this.partner != null && this.partner.visible) {
            this.partner.direction = this.direction;
            this.partner.animation.active = this.animation.active;
            if (this.direction == 1) {
                this.partner.posX = this.posX + 30;
                this.partner.posY = this.posY;
            } else {
                this.partner.posX = this.posX;
                this.partner.posY = this.posY + 20;
            }

            // row is posY divided by the pixel height of one row. Example: tileHeight 32 and
            // tileRows 4 give 8 px per row, so posY 100 is row 12.
            this.partner.row = (byte)(this.partner.posY / (GameLogic.tileHeight / GameLogic.tileRows));
        }

    }

    /**
     * The new partner gets lastActionTime 2000 ms ahead. While it stays invisible, syncPartner
     * drops it once 1500 ms more have passed, about 3500 ms after creation.
     */
    public final void createPartner() {
        this.partner = new Chaser();
        this.partner.dazed = false;
        this.partner.lastActionTime = GameCanvas.clockMillis + 2000;
    }

    /**
     * While animation.active is false (update clears it for direction 2), pose numbers move to the
     * other-facing group: values below 10 gain 9, so 0 becomes 9 and 1 becomes 10, and 21, 23, 25
     * and 27 become the next even number. Other code therefore treats groups 0/9 and 1/10 as the
     * same stand and walk.
     */
    public final void setPose(int pose) {
        if (!this.animation.active) {
            if (pose < 10) {
                pose += 9;
            } else if (pose == 21) {
                pose = 22;
            } else if (pose == 23) {
                pose = 24;
            } else if (pose == 25) {
                pose = 26;
            } else if (pose == 27) {
                pose = 28;
            }
        }

        this.animation.setGroup(pose);
    }

    /**
     * Teleports the actor: any pending step and attack are cleared, the row is recomputed and a
     * visible partner is moved along.
     */
    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        this.moveDirection = 0;
        this.attacking = false;
        this.row = (byte)(y / (GameLogic.tileHeight / GameLogic.tileRows));
        this.syncToPartner();
    }

    /**
     * Screen position is world position minus the view origin. frameStyle 3 hides all text, below
     * 2 shows titleTop and below 1 also shows titleBottom. Role types 3 and 4 raise the text by 14
     * px.
     */
    public final void draw(Graphics graphics) {
        int sx = this.posX - GameLogic.viewLeft;
        int sy = this.posY - GameLogic.viewTop;
        if (GameLogic.frameStyle != 3) {
            int ny = sy;
            if (this.roleType == 3 || this.roleType == 4) {
                ny = sy - 14;
            }
            UiHelper.drawShadowedText(graphics, this.tintColor, 0, this.displayName, sx - this.offsetX, ny - 65);
            if (this.mode != -126) {
                UiHelper.drawShadowedText(graphics, this.tintColor, 0, "/" + this.label, sx - this.offsetX + UiHelper.font.measureText(this.displayName), ny - 65);
            }

            if (this.hasTitleTop && GameLogic.frameStyle < 2) {
                // Shifts the title left by half its width, less the width of "@3".
                int offX = (UiHelper.font.measureText(this.titleTop) >> 1) - UiHelper.font.measureText("@3");
                UiHelper.drawRichText(graphics, 16777215, this.titleTop, sx - offX, ny - 62 - UiHelper.lineHeight);
            }

            if (this.hasTitleBottom && GameLogic.frameStyle < 1) {
                int offX = (UiHelper.font.measureText(this.titleBottom) >> 1) - UiHelper.font.measureText("@3");
                UiHelper.drawRichText(graphics, 16777215, this.titleBottom, sx - offX, ny - 62 - (UiHelper.lineHeight << 1));
            }

            if (GameLogic.chatBubbles != 0 && this.chatLines != null) {
                int length = this.chatLines.length;
                // Only three lines fit. The third stored line is overwritten with "......", so the
                // array itself is changed and not just the drawing.
                if (length > 3) {
                    length = 3;
                    this.chatLines[2] = "......";
                }

                int boxH = UiHelper.lineHeight * length;
                // Width is six slots plus 3 px, e.g. 123 px for slot 20; the box is centred on the
                // actor and ends 53 px above ny.
                int boxW = (UiHelper.slot << 2) + (UiHelper.slot << 1) + 3;
                int boxX = sx - (boxW >> 1);
                int boxY = ny - 53 - boxH;
                UiHelper.drawDialog(boxX - 5, boxY - 5, boxW + 10, boxH + 10, graphics);
                graphics.setColor(0);
                int lineX = boxX + 2;
                int lineY = boxY + 1;

                for(int line = 0; line < length; ++line) {
                    UiHelper.drawRichText(graphics, 0, this.chatLines[line], lineX, lineY);
                    lineY += UiHelper.lineHeight;
                }

                // Chat lines are dropped 30000 ms after lastChatTick, and only while chatBubbles is
                // nonzero.
                if (GameCanvas.clockMillis - this.lastChatTick >= 30000) {
                    this.chatLines = null;
                }
            }
        }

        // Role types 2, 3 and 4, and any other value below 5 except 0 and 1, draw only
        // ridingAnimation. Role types 0, 1 and 5 upward draw the body animation instead. Equipment
        // markers appear only while cursorVisible is set.
        if (GameLogic.cursorVisible) {
            if (this.roleType != 0 && this.roleType != 1 && this.roleType < 5) {
                this.ridingAnimation.draw(graphics, sx, sy, true);
            } else {
                if (this.roleType >= 5 && (this.animation.getGroup() == 1 || this.animation.getGroup() == 0 || this.animation.getGroup() == 9 || this.animation.getGroup() == 10)) {
                    this.overlay.draw(graphics, sx, sy, true);
                }

                this.animation.draw(graphics, sx, sy, true);
                // Markers are placed only for groups 0/1 (slot 0 at sx-12) and 9/10 (slot 0 at
                // sx+8); any other group draws no markers.
                if (this.animation.getGroup() != 1 && this.animation.getGroup() != 0) {
                    if (this.animation.getGroup() == 9 || this.animation.getGroup() == 10) {
                        if (this.equipSlots[0] == 1) {
                            equipTier1.draw(graphics, sx + 8, sy - 12, true);
                        } else if (this.equipSlots[0] == 2) {
                            equipTier2.draw(graphics, sx + 8, sy - 12, true);
                        } else if (this.equipSlots[0] == 3) {
                            equipTier3.draw(graphics, sx + 8, sy - 12, true);
                        }

                        if (this.equipSlots[1] == 1) {
                            equipTier1.draw(graphics, sx - 2, sy + 3, true);
                        } else if (this.equipSlots[1] == 2) {
                            equipTier2.draw(graphics, sx - 2, sy + 3, true);
                        } else if (this.equipSlots[1] == 3) {
                            equipTier3.draw(graphics, sx - 2, sy + 3, true);
                        }

                        if (this.equipSlots[2] == 1) {
                            equipTier1.draw(graphics, sx - 2, sy - 34, true);
                        } else if (this.equipSlots[2] == 2) {
                            equipTier2.draw(graphics, sx - 2, sy - 34, true);
                        } else if (this.equipSlots[2] == 3) {
                            equipTier3.draw(graphics, sx - 2, sy - 34, true);
                        }
                    }
                } else {
                    if (this.equipSlots[0] == 1) {
                        equipTier1.draw(graphics, sx - 12, sy - 12, true);
                    } else if (this.equipSlots[0] == 2) {
                        equipTier2.draw(graphics, sx - 12, sy - 12, true);
                    } else if (this.equipSlots[0] == 3) {
                        equipTier3.draw(graphics, sx - 12, sy - 12, true);
                    }

                    if (this.equipSlots[1] == 1) {
                        equipTier1.draw(graphics, sx - 2, sy + 3, true);
                    } else if (this.equipSlots[1] == 2) {
                        equipTier2.draw(graphics, sx - 2, sy + 3, true);
                    } else if (this.equipSlots[1] == 3) {
                        equipTier3.draw(graphics, sx - 2, sy + 3, true);
                    }

                    if (this.equipSlots[2] == 1) {
                        equipTier1.draw(graphics, sx - 2, sy - 34, true);
                    } else if (this.equipSlots[2] == 2) {
                        equipTier2.draw(graphics, sx - 2, sy - 34, true);
                    } else if (this.equipSlots[2] == 3) {
                        equipTier3.draw(graphics, sx - 2, sy - 34, true);
                    }
                }

                // The head icon cycles through three images as animTick goes through 0, 1 and 2
                // modulo 3.
                if (this.roleType == 1) {
                    if (GameLogic.animTick % 3 == 0) {
                        graphics.drawImage(GameLogic.headIcon0, sx - 14, sy - 84, 0);
                    } else if (GameLogic.animTick % 3 == 1) {
                        graphics.drawImage(GameLogic.headIcon1, sx - 14, sy - 84, 0);
                    } else {
                        graphics.drawImage(GameLogic.headIcon2, sx - 14, sy - 84, 0);
                    }
                }
            }
        } else if (this.roleType != 0 && this.roleType != 1 && this.roleType < 5) {
            this.ridingAnimation.draw(graphics, sx, sy, true);
        } else {
            if (this.roleType >= 5 && (this.animation.getGroup() == 1 || this.animation.getGroup() == 0 || this.animation.getGroup() == 9 || this.animation.getGroup() == 10)) {
                this.overlay.draw(graphics, sx, sy, true);
            }

            this.animation.draw(graphics, sx, sy, true);
            if (this.roleType == 1) {
                if (GameLogic.animTick % 3 == 0) {
                    graphics.drawImage(GameLogic.headIcon0, sx - 14, sy - 84, 0);
                } else if (GameLogic.animTick % 3 == 1) {
                    graphics.drawImage(GameLogic.headIcon1, sx - 14, sy - 84, 0);
                } else {
                    graphics.drawImage(GameLogic.headIcon2, sx - 14, sy - 84, 0);
                }
            }
        }

        // The effect waits until 300 ms after the last attack. It is drawn at every set target
        // point, steps one frame per draw and is dropped after its last frame.
        if (this.effect != null && GameCanvas.clockMillis - 300 > GameLogic.lastAttackTime) {
            for(int idx = 0; idx < 4; ++idx) {
                if (this.targetX[idx] != -100 && this.targetY[idx] != -100) {
                    this.effect.draw(graphics, this.targetX[idx], this.targetY[idx], true);
                }
            }

            this.effect.nextFrame();
            if (this.effect.isLastFrame()) {
                this.effect = null;
            }
        }

        // flashTimer drops by one on each draw while it is above 1, and settles at 1. Text shows
        // only when the value before the drop was under 20, so a timer starting at 25 first shows
        // text at 18.
        if (this.flashTimer > 1 && this.flashTimer-- < 20) {
            if (this.hitValue > 0) {
                if (BalloonSprite.padY == 0) {
                    // The number rises as the timer falls: y is sy - 60 + 2 * flashTimer. padY
                    // chooses digit style 1 or 3.
                    UiHelper.drawNumber(graphics, this.hitValue, sx, sy - 60 + (this.flashTimer << 1), 1);
                } else {
                    UiHelper.drawNumber(graphics, this.hitValue, sx, sy - 60 + (this.flashTimer << 1), 3);
                }

                this.hitValue = this.flashTimer <= 2 ? 0 : this.hitValue;
            }

            // The three damageTexts entries appear in turn: entry 0 from the start, entry 1 at
            // timer 15 and entry 2 at timer 11. A value of -1 means empty and 0 draws the miss
            // icon. Entry 0 is cleared at timer 10, but only inside the branch that runs while
            // entry 1 is set. Entry 1 is cleared at 6 and entry 2 at 2.
            for(int idx = 0; idx < damageTexts.length; ++idx) {
                if (damageTexts[idx] >= 0) {
                    if (idx == 1) {
                        if (this.flashTimer == 10) {
                            damageTexts[0] = -1;
                        } else {
                            if (this.flashTimer > 15) {
                                continue;
                            }

                            if (this.flashTimer == 6) {
                                damageTexts[1] = -1;
                            }
                        }
                    } else if (idx == 2) {
                        if (this.flashTimer > 11) {
                            continue;
                        }

                        if (this.flashTimer == 2) {
                            damageTexts[2] = -1;
                        }
                    }

                    if (damageTexts[idx] == 0) {
                        if (BalloonSprite.padY == 0) {
                            graphics.drawImage(UiHelper.missIcon, sx - 12, sy - 70 + this.flashTimer * 3 + idx * 9, 0);
                        } else {
                            graphics.drawImage(UiHelper.missIcon, sx - 24, sy - 70 + this.flashTimer * 3 + idx * 9, 0);
                        }
                    } else {
                        // Shifts the number left by a width that grows with its digit count; 250
                        // gives 17.
                        int digitWidth;
                        if (damageTexts[idx] < 10) {
                            digitWidth = 7;
                        } else if (damageTexts[idx] < 100) {
                            digitWidth = 12;
                        } else if (damageTexts[idx] < 1000) {
                            digitWidth = 17;
                        } else if (damageTexts[idx] < 10000) {
                            digitWidth = 21;
                        } else {
                            digitWidth = 26;
                        }

                        // Rows are 9 px apart with style 3 and 16 px apart with style 4.
                        if (idx == 0) {
                            if (BalloonSprite.padY == 0) {
                                UiHelper.drawCountDigits(graphics, damageTexts[idx], sx - digitWidth, sy - 70, 3, this.flashTimer);
                            } else {
                                UiHelper.drawCountDigits(graphics, damageTexts[idx], sx - digitWidth, sy - 70, 4, this.flashTimer);
                            }
                        } else if (idx == 1) {
                            if (BalloonSprite.padY == 0) {
                                UiHelper.drawCountDigits(graphics, damageTexts[idx], sx - digitWidth, sy - 70 + 9, 3, this.flashTimer);
                            } else {
                                UiHelper.drawCountDigits(graphics, damageTexts[idx], sx - digitWidth, sy - 70 + 16, 4, this.flashTimer);
                            }
                        } else if (idx == 2) {
                            if (BalloonSprite.padY == 0) {
                                UiHelper.drawCountDigits(graphics, damageTexts[idx], sx - digitWidth, sy - 70 + 18, 3, this.flashTimer);
                            } else {
                                UiHelper.drawCountDigits(graphics, damageTexts[idx], sx - digitWidth, sy - 70 + 32, 4, this.flashTimer);
                            }
                        }
                    }
                }
            }
        }

        // The shared equipment sprites advance here, once per draw of the main actor, so they
        // animate at that rate for all actors.
        if (this.mode == -126) {
            equipTier1.nextFrame();
            equipTier2.nextFrame();
            equipTier3.nextFrame();
            if (GameLogic.killExp > 0) {
                GameMenuPanel.margin++;
                // Shift binds looser than minus, so this is (15 - margin) * 2: margin 1 gives 28
                // and margin 13 gives 4. killExp is cleared once margin passes 12.
                int bob = 15 - GameMenuPanel.margin << 1;
                graphics.drawImage(GameLogic.expImage, sx - 12, sy - 60 + bob, 0);
                if (BalloonSprite.padY == 0) {
                    UiHelper.drawNumber(graphics, GameLogic.killExp, sx, bob + (sy - 60) + 1, 1);
                } else {
                    UiHelper.drawNumber(graphics, GameLogic.killExp, sx, bob + (sy - 60) + 1, 3);
                }

                if (GameMenuPanel.margin > 12) {
                    GameLogic.killExp = 0;
                }
            }
        } else {
            if (this.slotNumber > 0) {
                if (BalloonSprite.padY == 0) {
                    UiHelper.drawNumber(graphics, this.slotNumber, sx, sy - 20, 1);
                } else {
                    UiHelper.drawNumber(graphics, this.slotNumber, sx, sy - 20, 3);
                }
            }

            if (this.badgeValue != 0) {
                // The low 7 bits of badgeValue pick the tile; the aura animates only while a badge
                // is shown.
                UiHelper.drawTileAt(graphics, sx - 9, sy - 84, this.badgeValue & 127);
                if (this.auraSprite != null) {
                    this.auraSprite.draw(graphics, sx, sy, true);
                    this.auraSprite.nextFrame();
                }
            }
        }

    }

    /**
     * partner is read without a null check, so createPartner must come first. The partner's
     * animation is reused (released first) or created, copied from scene at actionIndex, made
     * visible and snapped beside the actor.
     */
    public final void playEffect(MapLoader scene, short actionIndex) {
        if (this.partner.animation == null) {
            this.partner.animation = new MapLoader();
        } else {
            this.partner.animation.release();
        }

        this.partner.speed = this.speed;
        this.partner.animation.copyFrom(scene, new short[]{actionIndex, 0}, 0);
        this.partner.visible = true;
        this.syncToPartner();
    }

    public final void update() {
        boolean isMain = this.mode == -126;
        // The partner ticks before the actor moves, so it follows the position from the previous
        // tick.
        this.syncPartner(isMain);
        int playerX;
        int playerY;
        int num;
        // A dead actor only plays group 18; it neither moves nor runs updateAnimation.
        if (this.hp <= 0) {
            this.animation.setGroup(18);
            this.animation.nextFrame();
        } else {
            int pathX;
            // A chasing actor in modes 1 to 9 is snapped to spread px off the player when it falls
            // outside a spread+4 box while the player is not standing. Direction 1 puts it below,
            // 2 to the left, 3 above and 4 to the right. Example: spread 32 and direction 2 place
            // it 32 px left of the player. Closer than that, it only copies facing while more than
            // 15 px away on an axis, and otherwise stands.
            if (this.chasing && this.mode >= 1 && this.mode < 10) {
                playerX = GameLogic.player.posX;
                playerY = GameLogic.player.posY;
                spread += 16;
                if (!GameLogic.isWithinRange(this.posX, this.posY, playerX, playerY, spread + 4, spread + 4) && GameLogic.player.actionState != 1) {
                    switch(GameLogic.player.direction) {
                        case 1:
                            this.posX = playerX;
                            this.posY = spread + playerY;
                            break;
                        case 2:
                            this.posX = playerX - spread;
                            this.posY = playerY;
                            break;
                        case 3:
                            this.posX = playerX;
                            this.posY = playerY - spread;
                            break;
                        case 4:
                            this.posX = spread + playerX;
                            this.posY = playerY;
                    }

                    this.animation.active = GameLogic.player.animation.active;
                    this.actionState = 2;
                } else if ((playerY - this.posY >= 16 || playerY - this.posY <= -16 || playerX - this.posX >= 16 || playerX - this.posX <= -16) && GameLogic.player.actionState != 1) {
                    this.animation.active = GameLogic.player.animation.active;
                } else {
                    this.actionState = 1;
                }

                this.row = (byte)(this.posY / (GameLogic.tileHeight / GameLogic.tileRows));
                this.updateAnimation();
            } else {
                // Actors that are not main, and a chasing main actor, steer toward pathCode;
                // without a target they only animate.
                if (!isMain || this.chasing) {
                    if (this.pathCode <= 0) {
                        this.updateAnimation();
                        return;
                    }

                    // The target point is packed as x | y << 15.
                    pathX = this.pathCode & 32767;
                    playerX = this.pathCode >> 15 & 32767;
                    // Arrival radius: 8 px, or 32 px for the main actor.
                    num = 8;
                    if (isMain) {
                        num = 32;
                    }

                    if (!GameLogic.isWithinRange(pathX, playerX, this.posX, this.posY, num, num)) {
                        // The first faceTarget argument is true when the x gap is 8 px or more.
                        // Example: posX 100 and target 105 give false.
                        if ((pathX < this.posX || pathX >= this.posX + 8) && (this.posX < pathX || this.posX >= pathX + 8)) {
                            this.faceTarget(true, pathX, playerX);
                        } else {
                            this.faceTarget(false, pathX, playerX);
                        }
                    } else {
                        // On arrival waitTicks is cleared, so the check below cancels the pending
                        // step.
                        this.waitTicks = 0;
                    }
                }

                // playerX is reused to hold the current group; role types 2, 3 and 4 get 0, which
                // counts as a stand group.
                if (this.roleType == 0 || this.roleType == 1 || this.roleType == 5 || this.roleType == 6 || this.roleType == 7) {
                    playerX = this.animation.getGroup();
                } else {
                    playerX = 0;
                }

                if (isMain) {
                    if (!this.chasing) {
                        this.speed = defaultSpeed;
                    }

                    // Group 20 is held for 2500 ms after idleSince and group 19 for limitTime
                    // after the last attack; only the frame advances while it is held.
                    if (playerX == 20 && GameCanvas.clockMillis - GameLogic.idleSince < 2500) {
                        this.animation.nextFrame();
                        return;
                    }

                    if (playerX == 19 && GameCanvas.clockMillis - GameLogic.lastAttackTime < GameLogic.limitTime) {
                        this.animation.nextFrame();
                        return;
                    }
                }

                // A step goes on only while waitTicks is above 0 and the group is 0, 1, 9 or 10;
                // any action group stops movement.
                if (this.waitTicks <= 0 || playerX != 1 && playerX != 0 && playerX != 9 && playerX != 10) {
                    this.moveDirection = 0;
                }

                boolean retry;
                switch(this.moveDirection) {
                    case 0:
                        this.actionState = 1;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        this.actionState = 2;
                        if (this.direction == 4) {
                            this.animation.active = true;
                        } else if (this.direction == 2) {
                            this.animation.active = false;
                        }

                        if (isMain) {
                            // When blocked, try stepping sideways before resuming the original direction.
                            retry = this.move(!this.chasing);
                            // The sidestep runs when move fails with waitTicks -1. Blocked going 1
                            // or 3, the actor tries a step in 4 or 2; role types 2 to 4 keep the
                            // new direction, others go back. Blocked going 4 or 2, it tries one
                            // step in 1 or 3 and returns to the original direction.
                            if (!retry && this.waitTicks == -1) {
                                if (this.direction == 1) {
                                    this.moveDirection = 4;
                                    this.direction = 4;
                                    this.animation.active = true;
                                    this.move(!this.chasing);
                                    if (this.roleType >= 2 && this.roleType < 5) {
                                        break;
                                    }

                                    this.moveDirection = 1;
                                    this.direction = 1;
                                    break;
                                }

                                if (this.direction == 3) {
                                    this.move(!this.chasing);
                                    this.moveDirection = 2;
                                    this.direction = 2;
                                    this.animation.active = false;
                                    this.move(!this.chasing);
                                    if (this.roleType >= 2 && this.roleType < 5) {
                                        break;
                                    }

                                    this.moveDirection = 3;
                                    this.direction = 3;
                                    break;
                                }

                                if (this.direction == 4) {
                                    this.moveDirection = 1;
                                    this.direction = 1;
                                    this.move(!this.chasing);
                                    this.moveDirection = 4;
                                    this.direction = 4;
                                } else if (this.direction == 2) {
                                    this.moveDirection = 3;
                                    this.direction = 3;
                                    this.move(!this.chasing);
                                    this.moveDirection = 2;
                                    this.direction = 2;
                                }
                            }

                            // Facing may have changed above, so the active flag is set again to
                            // match.
                            if (this.direction == 4) {
                                this.animation.active = true;
                            } else if (this.direction == 2) {
                                this.animation.active = false;
                            }
                        } else {
                            this.move(false);
                        }
                }

                this.updateAnimation();
            }
        }

    }

    /**
     * Frame numbers are given for the active facing; when inactive the next number is used, so
     * setFrame(2) picks group 3.
     */
    public final void setFrame(int frameIndex) {
        if (!this.animation.active) {
            ++frameIndex;
        }

        this.ridingAnimation.setGroup(frameIndex);
    }

    /**
     * A visible partner is told whether the actor stands (no pending step) and where it is, then
     * ticks. An invisible one is released and dropped after 1500 ms since its lastActionTime.
     */
    public final void syncPartner(boolean isMain) {
        if (this.partner != null) {
            if (this.partner.visible) {
                this.partner.think(isMain, this.moveDirection == 0, this.posX, this.posY);
                this.partner.tick();
            } else if (GameCanvas.clockMillis - this.partner.lastActionTime > 1500) {
                this.partner.onScreen = false;
                this.partner.hasTarget = false;
                if (this.partner.animation != null) {
                    this.partner.animation.release();
                }

                this.partner.animation = null;
                this.partner = null;
            }
        }

    }

    public final void updateAnimation() {
        int group = this.animation.getGroup();
        int num;
        // num is 1 only for the stand/walk groups 0, 1, 9 and 10.
        if (group != 1 && group != 10 && group != 0 && group != 9) {
            num = 0;
        } else {
            num = 1;
        }

        // Role types 2 to 4 animate through ridingAnimation. Standing frames are 0, 4 and 6 and
        // walking frames 2, 4 and 8, so role type 3 looks the same standing and walking.
        if (this.actionState != 2 && num != 0) {
            if (this.roleType >= 2 && this.roleType < 5) {
               if (this.roleType == 2) {
                   this.setFrame(0);
                   this.ridingAnimation.nextFrame();
               } else if (this.roleType == 3) {
                   this.setFrame(4);
                   this.ridingAnimation.nextFrame();
                } else if (this.roleType == 4) {
                   this.setFrame(6);
                   this.ridingAnimation.nextFrame();
                }
            } else {
                this.setPose(0);
                this.animation.nextFrame();
            }
        } else {
            if (num != 0) {
                if (this.roleType >= 2 && this.roleType < 5) {
                    if (this.roleType == 2) {
                        this.setFrame(2);
                        this.ridingAnimation.nextFrame();
                    } else if (this.roleType == 3) {
                        this.setFrame(4);
                        this.ridingAnimation.nextFrame();
                    } else if (this.roleType == 4) {
                        this.setFrame(8);
                        this.ridingAnimation.nextFrame();
                    }
                } else {
                    this.setPose(1);
                }
            } else if (this.animation.isLastFrame()) {
                if (this.attacking) {
                    this.attacking = false;
                }

                this.setPose(0);
            }

            // Every case but standing advances the body animation, including walking riders that
            // also advanced ridingAnimation.
            this.animation.nextFrame();
        }

        // Role types 5 and up also step the overlay drawn under the body.
        if (this.roleType >= 5) {
            this.overlay.nextFrame();
        }

    }
    /**
     * True while a step is pending; the camera snaps the player only when this is false.
     */
    public final boolean isMoving() {
        return this.moveDirection != 0;
    }

    /**
     * Stops the walk at once: no pending step or attack is left. With stand set the character
     * also returns to pose 0.
     */
    public final void halt(boolean stand) {
        this.moveDirection = 0;
        this.waitTicks = 0;
        this.attacking = false;
        this.actionState = 1;
        if (stand) {
            this.setPose(0);
        }
    }

    /**
     * Marks whether the leg now being walked is the last one; step reads it.
     */
    public final void setFinalStep(boolean last) {
        this.finalStep = last;
    }

    /**
     * One tick of walking a path leg set up by moveToward. The player stops when the last leg is
     * walked out; between legs the walk goes on into the next one.
     */
    public final void step() {
        this.update();
        // update already stops stepping once waitTicks is 0 or less; halt also resets actionState
        // and attacking.
        if (this.finalStep && this.waitTicks <= 0) {
            this.halt(false);
        }
    }
}
