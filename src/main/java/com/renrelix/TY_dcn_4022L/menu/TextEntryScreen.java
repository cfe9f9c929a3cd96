/*
 * Runs a modal text entry. tick reads one mapped key per call, feeds it to the focused
 * MultiTapInput and turns confirm or back keys into the submitted or cancelled flags the caller
 * polls. paint and paintMenu draw the boxes and map touches in the soft-key corners to keyAction
 * values. Mode 0, built by the int constructor, prefills account and password from GameCanvas and
 * calls PacketSender.showInputForm on input keys instead of typing. Modes 2, 4 and 5 take one
 * value starting as "1", and mode 3 takes two. Focus picks the box in use, and the static scroll
 * offsets persist across instances.
 */
package com.renrelix.TY_dcn_4022L.menu;

import app.ui.Graphics;

public class TextEntryScreen {
	
	private String prompt;
	
	MultiTapInput textBox;
	
	public boolean cancelled;
	
	/**
	 * 0 from the int constructor, else the value passed in; tick and both paint methods branch on
	 * it.
	 */
	private byte mode;
	
	/**
	 * Pixel scroll of the account text; grows by 10 while the text overflows its field.
	 */
	private static int nameScroll = 0;
	
	private byte focus;
	
	/**
	 * While set, paintMenu scrolls the focused field back 10 pixels per frame.
	 */
	static boolean scrolling;
	
	/**
	 * Cycles 0 to 6 per paint; the "|" caret shows only on frame 0, one frame in seven.
	 */
	private byte blinkFrame;
	
	private static int passScroll = 0;
	
	MultiTapInput secondBox;
	
	public boolean submitted;
	
	public TextEntryScreen(int n) {
		this.secondBox = new MultiTapInput(1, 20);
		this.textBox = new MultiTapInput(1, 15);
		this.prompt = null;
		this.focus = 0;
		this.mode = 0;
		GameCanvas.clearKey();
		// mode was just set to 0, so this branch always runs here; password is cleared before
		// loadAccount(0), so it stays empty unless that call sets it.
		if (this.mode == 0) {
			GameCanvas.password = "";
			GameCanvas.loadAccount(0);
			this.textBox.buffer.append(GameCanvas.account);
			this.textBox.text = GameCanvas.account;
			this.secondBox.buffer.append(GameCanvas.password);
			this.secondBox.text = GameCanvas.password;
		}
	}
	
	public TextEntryScreen(String prompt, int mode) {
		this.textBox = new MultiTapInput(0, 9);
		// Only mode 3 gets a second box; everywhere secondBox is read, mode 3 or the int
		// constructor's mode 0 is required.
		if (mode == 3) {
			this.secondBox = new MultiTapInput(0, 9);
		}
		this.prompt = prompt;
		this.focus = 0;
		GameCanvas.clearKey();
		this.mode = (byte)mode;
		// The numeric modes start with "1" in the buffer, so confirm works without typing.
		if (this.mode == 2 || this.mode == 4 || this.mode == 5) {
			this.textBox.buffer.append("1");
		}
	}
	
	public final void tick() {
		int keyCode = GameCanvas.mapKeyCode();
		// In mode 0 keys 0 to 10 or -8 open input form 14 for either box.
		if (this.mode == 0 && this.focus == 1) {
			if (keyCode >= 0 && keyCode <= 10 || keyCode == -8) {
				PacketSender.showInputForm((byte)14, null);
			}
		} else if (this.mode == 0 && this.focus == 0) {
			if (keyCode >= 0 && keyCode <= 10 || keyCode == -8) {
				PacketSender.showInputForm((byte)14, null);
			}
		} else if (this.mode > 1) {
			if (this.mode == 3 && this.focus == 1) {
				this.secondBox.pressKey(keyCode);
			} else {
				this.textBox.pressKey(keyCode);
			}
		}
		switch (this.mode) {
			case 0: {
				// Keys 1 and 3 step focus between 0 and 1, clamped at both ends.
				if (GameCanvas.isKey(1)) {
					if (this.focus > 0) {
						--this.focus;
					}
					return;
				}
				if (GameCanvas.isKey(3)) {
					if (this.focus < 1) {
						++this.focus;
					}
					return;
				}
				// Confirm submits only with an account and a non-empty password; otherwise the
				// missing field's text is refreshed and focused.
				if (GameCanvas.isKey(-6)) {
					boolean b = GameCanvas.account != null;
					if (b && GameCanvas.password != null && GameCanvas.password.length() >= 1) {
						this.submitted = true;
					} else if (!b) {
						this.textBox.text = GameCanvas.account;
						this.focus = 0;
					} else {
						this.secondBox.text = GameCanvas.password;
						this.focus = 1;
					}
					if (this.focus == 3) {
						this.cancelled = true;
					}
					return;
				}
				if (GameCanvas.isKey(-7)) {
					this.cancelled = true;
					return;
				}
				return;
			}
			case 2:
			case 4:
			case 5: {
				// -6 or 8 submits only with a non-empty buffer; -7 cancels.
				if (GameCanvas.isKey(-6) || GameCanvas.isKey(8)) {
					if (this.textBox.buffer.length() > 0) {
						this.submitted = true;
					}
				} else if (GameCanvas.isKey(-7)) {
					this.cancelled = true;
				}
				return;
			}
			case 3: {
				// Moving focus off a box copies that box's buffer into its shown text.
				if (GameCanvas.isKey(1)) {
					if (this.focus != 0) {
						this.secondBox.text = this.secondBox.buffer.toString();
					}
					this.focus = 0;
					return;
				}
				if (GameCanvas.isKey(3)) {
					if (this.focus != 1) {
						this.textBox.text = this.textBox.buffer.toString();
					}
					this.focus = 1;
					return;
				}
				// Submit needs both buffers non-empty.
				if (GameCanvas.isKey(-6) || GameCanvas.isKey(8)) {
					int length = this.textBox.buffer.length();
					int length2 = this.secondBox.buffer.length();
					if (length > 0 && length2 > 0) {
						this.submitted = true;
					}
				} else if (GameCanvas.isKey(-7)) {
					this.cancelled = true;
				}
			}
			default: {}
		}
	}
	
	public final void paint(Graphics g) {
		// Centres a 100-wide panel in the width less 180; width 480 gives (480 - 180 - 100) / 2 =
		// 100.
		int n2 = GameCanvas.screenWidth - 180 - 100 >> 1;
		final int n3 = 50;
		final int n4 = 100;
		GameMenuPanel.drawFramedPanel(n2, n3, n4, (UiHelper.lineHeight << 2) + 8, g);
		g.setColor(16777215);
		g.drawString(this.prompt, n2 + 4, n3 + 2, 20);
		if (this.mode == 4) {
			// The coin tile and count sit after the prompt, slot pixels per prompt character plus
			// 5.
			final int n5 = UiHelper.slot * this.prompt.length() + 5;
			UiHelper.drawTileAt(g, n2 + n5, n3 + 2, 31);
			UiHelper.drawNumber(g, GameLogic.copperCoins, n5 + n2 + 26, n3 + 2 + 6, 1);
		} else if (this.mode == 5) {
			final int n6 = UiHelper.slot * this.prompt.length() + 5;
			UiHelper.drawTileAt(g, n2 + n6, n3 + 2, 31);
			UiHelper.drawNumber(g, GameLogic.bankCoins, n6 + n2 + 26, n3 + 2 + 6, 1);
		}
		// Each 60-pixel corner sets keyAction to -6 (left) or -7 (right), the codes tick tests
		// with isKey, and clears GameCanvas.x.
		GameMenuPanel.drawToggle(0, GameCanvas.screenHeight - 60, true, g);
		// The right toggle moves left by counter * 2 pixels.
		GameMenuPanel.drawToggle(GameCanvas.screenWidth - 180 - 60 - (GameLogic.counter * 2), GameCanvas.screenHeight - 60, false, g);
		if (GameCanvas.isInRect(0, GameCanvas.screenHeight - 60, 60, 60)) {
			GameCanvas.keyAction = -6;
			GameCanvas.x = 0;
		} else if (GameCanvas.isInRect(GameCanvas.screenWidth - 180 - 60 - (GameLogic.counter * 2), GameCanvas.screenHeight - 60, 60, 60)) {
			GameCanvas.keyAction = -7;
			GameCanvas.x = 0;
		}
		g.setColor(9198101);
		final int n10 = n2 + 6;
		final int n11 = UiHelper.lineHeight + 52;
		g.drawRect(n10, n11, 88, UiHelper.lineHeight + 2);
		g.setColor(11710376);
		final int textY = n11 + 1;
		g.drawRect(n10 + 1, textY, 86, UiHelper.lineHeight);
		if (++this.blinkFrame > 6) {
			this.blinkFrame = 0;
		}
		g.setColor(16777215);
		if (this.blinkFrame == 0 && this.focus == 0) {
			g.drawString(new StringBuffer().append(this.textBox.text).append("|").toString(), n10 + 4, textY, 0);
		} else {
			g.drawString(this.textBox.text, n10 + 4, textY, 0);
		}
		if (this.mode == 3) {
			g.setColor(9198101);
			g.drawRect(n10, textY + UiHelper.lineHeight + 2, 88, UiHelper.lineHeight + 2);
			g.setColor(11710376);
			final int n12 = textY + (UiHelper.lineHeight + 3);
			g.drawRect(n10 + 1, n12, 86, UiHelper.lineHeight);
			g.setColor(16777215);
			if (this.blinkFrame == 0 && this.focus == 1) {
				g.drawString(new StringBuffer().append(this.secondBox.text).append("|").toString(), n10 + 4, n12, 0);
			} else {
				g.drawString(this.secondBox.text, n10 + 4, n12, 0);
			}
			// In mode 3 a touch over the first box focuses it, and one lower down focuses the
			// second.
			if (GameCanvas.isInRect(n10, 30, 80, UiHelper.lineHeight + 22)) {
				this.focus = 0;
			} else if (GameCanvas.isInRect(n10, UiHelper.lineHeight + 53, 80, 40)) {
				this.focus = 1;
			}
		}
	}
	
	public final void paintMenu(final Graphics g) {
		// Centres a 240-wide panel; width 320 gives 40.
		int n = GameCanvas.screenWidth - 240 >> 1;
		if (this.mode == 0) {
			int center = 50;
			// Screens 240 high or less start the panel at the top.
			if (GameCanvas.screenHeight <= 240) {
				center = 0;
			}
			g.setClip(0, center, GameCanvas.screenWidth, GameCanvas.screenHeight - center);
			GameMenuPanel.drawFramedPanel(n, center, 240, UiHelper.lineHeight + 10, g);
			g.setColor(16776960);
			g.drawString(GameCanvas.loginLabels[0], GameCanvas.screenWidth >> 1, center + 5, 1 | 0x10);
			int n2 = center + 5 + (UiHelper.lineHeight + 10);
			GameMenuPanel.drawFramedPanel(n, n2, 240, (UiHelper.lineHeight << 1) + 30 + 10, g);
			g.setColor(16776960);
			g.drawString(GameCanvas.loginLabels[1], n + 20, n2 + 13, 0);
			// n3 is the field's left edge, past a label slot * 5 wide; each field spans the width
			// less both 20-pixel margins and that label.
			final int n3 = n + 20 + UiHelper.slot * 5;
			int n4 = n2 + 13;
			// Touching the account field opens input form 14.
			if (GameCanvas.isInRect(n3, n4, 120, 60)) {
				GameCanvas.x = 0;
				PacketSender.showInputForm((byte)14, null);
			}
			g.setColor(16777215);
			g.fillRect(n3, n4, GameCanvas.screenWidth - (n + 20 << 1) - UiHelper.slot * 5, UiHelper.lineHeight);
			g.setColor(16776960);
			n4 = n2 + 13 + UiHelper.lineHeight + 14;
			g.drawString(GameCanvas.loginLabels[2], n + 20, n4, 0);
			g.setColor(16777215);
			g.fillRect(n3, n4, GameCanvas.screenWidth - (n + 20 << 1) - UiHelper.slot * 5, UiHelper.lineHeight);
			g.setColor(0);
			if (this.focus == 0) {
				// Scrolls right 10 pixels once text width minus scroll reaches the field width;
				// text 150 wide in a 140 field with scroll 0 moves to 10.
				if (UiHelper.font.measureText(this.textBox.text) - TextEntryScreen.nameScroll >= GameCanvas.screenWidth - (n + 20 << 1) - UiHelper.slot * 5) {
					TextEntryScreen.nameScroll += 10;
				}
				if (TextEntryScreen.nameScroll != 0 && TextEntryScreen.scrolling) {
					TextEntryScreen.nameScroll -= 10;
				}
				// n4 - 14 - lineHeight is back at the account row, n2 + 13; clipping keeps
				// scrolled text inside the field.
				g.setClip(n + 20 + UiHelper.slot * 5 + 3, n4 - 14 - UiHelper.lineHeight, GameCanvas.screenWidth - (n + 20 << 1) - UiHelper.slot * 5, UiHelper.lineHeight);
				final int n5 = n + 20 + UiHelper.slot * 5 + 3 - TextEntryScreen.nameScroll;
				final int n6 = n4 - 14 - UiHelper.lineHeight;
				if (++this.blinkFrame > 6) {
					this.blinkFrame = 0;
				}
				if (this.blinkFrame == 0) {
					g.drawString(new StringBuffer().append(this.textBox.text).append("|").toString(), n5, n6, 0x10 | 0x4);
				} else {
					g.drawString(this.textBox.text, n5, n6, 0x10 | 0x4);
				}
				g.setClip(0, n4, GameCanvas.screenWidth, GameCanvas.screenHeight - n4);
				// Only a fixed mask of eight asterisks shows, and only for a non-empty password.
				if (!GameCanvas.password.equals("")) {
					g.drawString("********", n + 20 + UiHelper.slot * 5 + 3, n4, 0);
				}
			} else if (this.focus == 1) {
				if (UiHelper.font.measureText(this.secondBox.text) - TextEntryScreen.passScroll >= GameCanvas.screenWidth - (n + 20 << 1) - UiHelper.slot * 5) {
					TextEntryScreen.passScroll += 10;
				}
				if (TextEntryScreen.passScroll != 0 && TextEntryScreen.scrolling) {
					TextEntryScreen.passScroll -= 10;
				}
				// With the password focused, the account is still drawn at its last nameScroll.
				if (GameCanvas.account != null) {
					g.setClip(n + 20 + UiHelper.slot * 5 + 3, n4 - 14 - UiHelper.lineHeight, GameCanvas.screenWidth - (n + 20 << 1) - UiHelper.slot * 5, UiHelper.lineHeight);
					g.drawString(GameCanvas.account, n + 20 + UiHelper.slot * 5 + 3 - TextEntryScreen.nameScroll, n4 - 14 - UiHelper.lineHeight, 0);
				}
				g.setClip(n + 20 + UiHelper.slot * 5 + 3, n4, GameCanvas.screenWidth - (n + 20 << 1) - UiHelper.slot * 5, UiHelper.lineHeight);
				final int n7 = n + 20 + UiHelper.slot * 5 + 3 - TextEntryScreen.passScroll;
				if (++this.blinkFrame > 6) {
					this.blinkFrame = 0;
				}
				if (this.blinkFrame == 0) {
					g.drawString(new StringBuffer().append(this.secondBox.text).append("|").toString(), n7, n4, 0x10 | 0x4);
				} else {
					g.drawString(this.secondBox.text, n7, n4, 0x10 | 0x4);
				}
				g.setClip(n, n4, 240, GameCanvas.screenHeight - n4);
			} else {
				if (GameCanvas.account != null) {
					g.drawString(GameCanvas.account, n + 20 + UiHelper.slot * 5 + 3 - TextEntryScreen.nameScroll, n4 - 14 - UiHelper.lineHeight, 0);
				}
				if (!GameCanvas.password.equals("")) {
					g.drawString("********", n + 20 + UiHelper.slot * 5 + 3, n4, 0);
				}
			}
			g.setClip(0, n4, GameCanvas.screenWidth, GameCanvas.screenHeight - n4);
			// The help text from loginLabels[3] is wrapped to 200 pixels, and the panel grows by
			// slot pixels per line.
			final String[] wrapText = UiHelper.wrapText(GameCanvas.loginLabels[3], 200);
			n4 += UiHelper.lineHeight + 15;
			// The panel grows slot pixels per wrapped line plus 20 for padding.
			GameMenuPanel.drawFramedPanel(n, n4, 240, wrapText.length * UiHelper.slot + 20 + 0, g);
			g.setColor(16776960);
			for (int i = 0; i < wrapText.length; ++i) {
				g.drawString(wrapText[i], n + 20, n4 + 7 + UiHelper.slot * i, 0);
			}
			GameMenuPanel.drawToggle(0, GameCanvas.screenHeight - 60, true, g);
			// Here the right toggle sits flush in the corner, unlike paint, which offsets it.
			GameMenuPanel.drawToggle(GameCanvas.screenWidth - 60, GameCanvas.screenHeight - 60, false, g);
			if (GameCanvas.isInRect(0, GameCanvas.screenHeight - 60, 60, 60)) {
				GameCanvas.keyAction = -6;
				GameCanvas.x = 0;
			} else if (GameCanvas.isInRect(GameCanvas.screenWidth - 60, GameCanvas.screenHeight - 60, 60, 60)) {
				GameCanvas.keyAction = -7;
				GameCanvas.x = 0;
			}
		}
	}
}
