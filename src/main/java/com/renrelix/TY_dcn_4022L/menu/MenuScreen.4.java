package com.renrelix.TY_dcn_4022L.menu;

import app.ui.BitmapImage;

public class GameMenuPanel {
	private static int menuFrameLeft;
	private static int menuFrameRight;
	private static int menuBoxWidth;
	private static int menuBoxHeight;
	private static int mapTileDistX;
	private static int mapTileDistY;
	private static int contentOffsetX;
	private static int contentOffsetY;
	private static int lineHeight;
	private static int answerLayoutId;
	static int margin;
	protected static boolean confirmed;
	protected static boolean expanded;
	private static int menuBoxOffsetX;
	public static short[] priceTable = { 499, 999, 1599, 99 };
	/**
	 * This array is static, so every menu instance shares it and type 21 overwrites several of its
	 * entries.
	 */
	static int[] flags = { 0, 1, 0, 0, 0, 0, 0, 0, 2, 2, 0, 0, 0, 1, 0, 0, 1 };
	private static BitmapImage menuImage = UiHelper.loadImage("/cheng1.png");

	private String[] titleCaption;
	private int visibleRows;

	protected int menuType;
	protected int state;
	/** Cursor values; [0] and [1] hold the origin set by setOrigin. */
	protected int[] cursor = new int[4];
	/** Scroll offsets, cleared when the origin is set. */
	private int[] scrollOffset = new int[4];

	protected final void updateCursor(int key, int offset) {
		// The scroll offset only moves once cursor[2] has reached visibleRows, and it never goes
		// below zero; otherwise the call does nothing.
		if (cursor[2] < visibleRows || offset + key < 0) {
			return;
		}

		scrollOffset[2] = offset + key;
	}

	/**
	 * Sets the menu state and the cursor origin, clearing the scroll offsets.
	 */
	protected final void setOrigin(int menuState, int x, int y) {
		this.state = menuState;

		this.cursor[0] = x;
		this.cursor[1] = y;

		this.scrollOffset[0] = 0;
		this.scrollOffset[1] = 0;
		this.scrollOffset[2] = 0;
	}

	/**
	 * Sets up the layout fields for the given menu type.
	 */
	protected final void initLayout(int startPosX, String[] captions, String[] textStrings) {
		this.state = 0;
		answerLayoutId = 0;
		this.menuType = startPosX;

		// Type 17 keeps the state that reset() would clear. In every other respect it is laid out
		// like type 5.
		if (menuType != 17) {
			reset();
		}

		titleCaption = captions;
		setNumberedItems(textStrings);
		menuFrameLeft = 0;
		menuFrameRight = 0;
		menuBoxWidth = 176;
		menuBoxHeight = 180;
		menuBoxOffsetX = 0;

		// Half of the width left after subtracting 180 and the box. For example, 480 wide gives
		// (480 - 180 - 176) >> 1 = 62. The shift rounds negative results down, not toward zero.
		int menuBoxPosX = (GameCanvas.screenWidth - 180 - menuBoxWidth) >> 1;
		int menuBoxPosY = (GameCanvas.screenHeight - menuBoxHeight) >> 1;

		// Boxes as tall as the screen or taller are pinned at -3 instead of being centred.
		if (menuBoxPosY <= 0) {
			menuBoxPosY = -3;
		}

		if (menuType == 0) {
			this.state = 1;
			// Integer division truncates, and lineHeight must be nonzero by this point.
			this.visibleRows = GameCanvas.screenHeight / lineHeight - 1;
			// With a width of 640 and a counter of 10, this gives (640 - 180 - 20 - 201) >> 1 =
			// 119.
			mapTileDistX = ((GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 201) >> 1);
			mapTileDistY = ((GameCanvas.screenHeight - 320) >> 1) + 70 + GameLogic.baseY;
		} else if (menuType == 1) {
			menuFrameLeft = GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 45 - (UiHelper.slot << 1);
			menuFrameRight = GameCanvas.screenHeight - 10;

			this.visibleRows = 5;
			// The scroll and cursor start at 1 rather than 0 for this type.
			this.scrollOffset[0] = 1;
			this.cursor[0] = 1;
		} else if (menuType == 2) {
			menuFrameLeft = 32;
			menuFrameRight = menuBoxPosY + 10;
			contentOffsetX = 20;
			mapTileDistX = 20;

			this.visibleRows = (GameCanvas.screenHeight - menuFrameRight - 6 - lineHeight) / lineHeight;
			// Caps the rows that fit under the frame at 9.
			this.visibleRows = visibleRows < 9 ? visibleRows : 9;

			if (captions != null && captions[0] != null && captions.length == 1) {
				int wrappedCatptionWidth = UiHelper.font.stringWidth(captions[0]);

				if (wrappedCatptionWidth > GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - menuFrameLeft
						- menuFrameLeft) {
					titleCaption = UiHelper.wrapText(captions[0],
							GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - menuFrameLeft - menuFrameLeft - 4);
					// Each extra wrapped caption line costs one list row. For example, a caption
					// that wraps to 3 lines leaves 2 fewer rows.
					this.visibleRows -= titleCaption.length - 1;
				} else {
					mapTileDistX = (GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - wrappedCatptionWidth) >> 1;
				}
			}

			contentOffsetY = menuFrameRight + lineHeight;

			if (expanded) {
				this.visibleRows -= 2;
			}

			// This check comes after the cap of 9, the caption wrap and the expanded reduction, so
			// a confirmed menu always ends with exactly 4 rows.
			if (confirmed) {
				this.visibleRows = 4;
			}
			this.state = 2;
		} else if (menuType == 3) {
			// Type 3 sets no state, so it keeps the 0 set at the top.
			this.cursor[2] = 0;
			this.visibleRows = (GameCanvas.screenHeight - 30) / UiHelper.lineHeight;
			menuFrameLeft = ((GameCanvas.screenWidth - 240) >> 1) + 5;
		} else if (menuType == 4) {
			this.state = 1;
			mapTileDistX = (GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 201) >> 1;

			if (captions != null) {
				mapTileDistY = ((GameCanvas.screenHeight - 320) >> 1) + 70 + GameLogic.baseY;
			} else {
				mapTileDistY = ((GameCanvas.screenHeight - 320) >> 1) + 40 + GameLogic.baseY;
			}

			// textStrings must be non-null for type 4, and for type 10 below.
			this.visibleRows = textStrings.length;
		} else if (menuType == 5 || menuType == 17) {
			// This branch never computes visibleRows, so it only caps the value left by the
			// previous call at 6. A smaller previous value is kept as it is.
			this.visibleRows = this.visibleRows > 6 ? 6 : this.visibleRows;
			contentOffsetX = (GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 272) >> 1;
			menuFrameLeft = 10;
			menuFrameRight = UiHelper.lineHeight + GameLogic.baseY + 5;
		} else if (menuType == 6) {
			menuBoxPosX += 4;

			menuFrameLeft = menuBoxPosX;
			menuFrameRight = UiHelper.lineHeight + 3 + GameLogic.baseY;

			mapTileDistX = (GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 201) >> 1;
			mapTileDistY = ((GameCanvas.screenHeight - 320) >> 1) + 70 + GameLogic.baseY;
			contentOffsetX = 10;
			contentOffsetY = menuFrameRight + 10;
			this.visibleRows = 10;
		} else if (menuType == 7) {
			menuBoxPosX += 1;

			// contentOffsetX is replaced on the next line, so only menuFrameLeft keeps
			// menuBoxPosX.
			menuFrameLeft = contentOffsetX = menuBoxPosX;

			contentOffsetX = (GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 262) >> 1;

			mapTileDistX = (GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 201) >> 1;
			mapTileDistY = ((GameCanvas.screenHeight - 320) >> 1) + 70 + GameLogic.baseY;

			// On screens 320 high or less with a nonzero baseY, the content starts 40 pixels
			// higher.
			if (GameCanvas.screenHeight <= 320 && GameLogic.baseY != 0) {
				menuFrameRight = 2;
				contentOffsetY = menuBoxPosY + 60 - 40;
			} else {
				menuFrameRight = GameLogic.baseY + 2;
				contentOffsetY = menuBoxPosY + 60;
			}

			this.visibleRows = 32;
		} else if (menuType == 8 || menuType == 18) {
			menuFrameLeft = 10;
			menuFrameRight = UiHelper.lineHeight + 7 + GameLogic.baseY;

			mapTileDistX = ((GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 201) >> 1);
			mapTileDistY = ((GameCanvas.screenHeight - 320) >> 1) + 70 + GameLogic.baseY;

			contentOffsetX = 20;
			contentOffsetY = 12 + (UiHelper.lineHeight << 1) + GameLogic.baseY;

			this.state = 2;

			this.visibleRows = (GameCanvas.screenHeight - contentOffsetY - GameLogic.baseY) / lineHeight;
		} else if (menuType == 10) {
			contentOffsetX = (GameCanvas.screenWidth - 195) >> 1;
			mapTileDistX = (GameCanvas.screenWidth - 195) >> 1;

			mapTileDistY = GameCanvas.screenHeight - (lineHeight * textStrings.length) - 100;
		} else if (menuType == 11) {
			this.state = 2;
			mapTileDistX = (GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 201) >> 1;
			mapTileDistY = ((GameCanvas.screenHeight - 320) >> 1) + 70 + GameLogic.baseY;

			menuBoxPosX += 6;

			menuFrameLeft = menuBoxPosX;
			menuFrameRight = menuBoxPosY;

			contentOffsetX = (GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 262) >> 1;
		} else if (menuType == 9 || menuType == 12) {
			this.visibleRows = 5;
			this.state = 2;
			menuFrameLeft = ((GameCanvas.screenWidth - 240) >> 1) + 5;
			menuFrameRight = ((GameCanvas.screenHeight - 208) >> 1) + 10;
			contentOffsetX = menuFrameLeft + 15;
		} else if (menuType == 13) {
			menuFrameLeft = 20;
			menuFrameRight = UiHelper.lineHeight + 7 + GameLogic.baseY;

			mapTileDistX = ((GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 201) >> 1);
			mapTileDistY = ((GameCanvas.screenHeight - 320) >> 1) + 70 + GameLogic.baseY;

			menuBoxPosX += 6;
			contentOffsetX = menuBoxPosX;
			contentOffsetY = menuBoxPosY + 61;

			this.visibleRows = 12;
		} else if (menuType == 14) {
			menuFrameLeft = 20;
			menuBoxPosX += 6;
			contentOffsetX = menuBoxPosX;
			contentOffsetY = menuBoxPosY + (UiHelper.lineHeight << 1) + 5;

			this.visibleRows = (GameCanvas.screenHeight - UiHelper.lineHeight - 45) / UiHelper.lineHeight;
			this.state = 2;
		} else if (menuType == 15 || menuType == 24) {
			mapTileDistX = ((GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 201) >> 1);
			mapTileDistY = ((GameCanvas.screenHeight - 320) >> 1) + 70 + GameLogic.baseY;

			menuBoxPosX += 12;
			contentOffsetX = menuBoxPosX;

			menuFrameRight = UiHelper.lineHeight + 5 + GameLogic.baseY;
			contentOffsetY = menuFrameRight + UiHelper.lineHeight + 7;
			menuFrameLeft = 15;

			this.visibleRows = 6;
		} else if (menuType == 16) {
			// This requires captions to hold at least two entries, with captions[1] non-null.
			menuFrameLeft = ((GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - UiHelper.font.stringWidth(captions[1])) >> 1);
			menuFrameRight = 3;

			menuBoxPosX += 3;
			contentOffsetX = menuBoxPosX;
			contentOffsetY = menuFrameRight + UiHelper.lineHeight + 25;
		} else if (menuType == 19) {
			menuFrameLeft = 20;
			menuFrameRight = ((GameCanvas.screenHeight - 208) >> 1) + 20;
		} else if (menuType == 22 || menuType == 23) {
			this.state = 2;
			menuFrameLeft = 90;

			contentOffsetX = (GameCanvas.screenWidth - 240) >> 1;

			this.cursor[2] = 0;
			this.scrollOffset[2] = 0;

			// Opening types 22 or 23 replaces the player's sprite and resets the shared margin.
			GameLogic.player.sprite = new MapLoader("sk1", 0);
			margin = 0;
		} else if (menuType == 20) {
			menuFrameLeft = (GameCanvas.screenWidth - 180 - (GameLogic.counter << 1) - 240) >> 1;
			if (GameCanvas.screenHeight < 320) {
				menuFrameRight = GameCanvas.screenHeight - 320;
			} else {
				menuFrameRight = GameLogic.baseY;
			}
			this.state = 2;

			// 99 marks an unset value
			if (Integer.parseInt(GameLogic.savedValues[0]) == 99) {
				this.cursor[2] = 0;
			} else {
				// savedValues[0] must hold a decimal integer, or parseInt throws
				// NumberFormatException.
				this.cursor[2] = Integer.parseInt(GameLogic.savedValues[0]);
			}
		} else if (menuType == 21) {
			this.visibleRows = (GameCanvas.screenHeight - lineHeight - 22 - GameLogic.baseY) / (lineHeight);
			this.scrollOffset[2] = 0;
			this.state = 0;
			this.cursor[2] = 0;

			// The option flags use 0 for on and 1 for off, so each boolean is stored inverted.
			if (GameLogic.showExtras) {
				flags[0] = 0;
			} else {
				flags[0] = 1;
			}

			if (GameLogic.musicOn) {
				flags[2] = GameLogic.musicVolume;
			} else {
				flags[2] = 0;
			}

			// Only the helpPageA values 2 and 4 get their own index. Every other value maps to 2.
			if (GameLogic.helpPageA == 2) {
				flags[1] = 0;
			} else if (GameLogic.helpPageA == 4) {
				flags[1] = 1;
			} else {
				flags[1] = 2;
			}

			if (GameLogic.hasMenuItems == 1) {
				flags[4] = 0;
			} else {
				flags[4] = 1;
			}

			if (GameLogic.optionMode == 1) {
				flags[6] = 0;
			} else {
				flags[6] = 1;
			}

			flags[7] = GameLogic.frameStyle;
			flags[8] = GameLogic.drawLayerMode;

			if (GameLogic.autoCastEnabled) {
				flags[10] = 0;
			} else {
				flags[10] = 1;
			}

			if (GameLogic.cursorVisible) {
				flags[11] = 0;
			} else {
				flags[11] = 1;
			}

			if (GameLogic.extraOptionOn) {
				flags[14] = 0;
			} else {
				flags[14] = 1;
			}

		} else if (menuType == 25) {
			this.visibleRows = (GameCanvas.screenHeight - lineHeight * 3 - 22 + GameLogic.baseY) / 28;
			this.scrollOffset[2] = 0;
			this.state = 0;
			this.cursor[2] = 0;
		} else {
			this.state = 2;
			this.visibleRows = GameCanvas.screenHeight / lineHeight - 2;
		}
	}
}
