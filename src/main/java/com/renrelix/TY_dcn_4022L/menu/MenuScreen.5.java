package com.renrelix.TY_dcn_4022L.menu;

import app.ui.BitmapImage;
import app.ui.Graphics;

// Menu screen state and the renderer that draws whichever menu page is active.
public class GameMenuPanel {

	private static BitmapImage borderImage = UiHelper.loadImage("/cheng1.png");
	private static BitmapImage menuTitleImage = UiHelper.loadImage("/menu71.png");
	private static BitmapImage bagImage = UiHelper.loadImage("/menu34.png");
	private static BitmapImage confirmImage = UiHelper.loadImage("/menu35.png");
	public static short[] prices = {499, 999, 1599, 99};
	static int[] flags = {0,1,0,0,0,0,0,0,2,2,0,0,0,1,0,0,1};
	protected static int[] attributePoints;
	protected static boolean confirmed = false;
	static boolean isActive = true;
	static boolean active = false;
	public static int contentBottom = 0;
	static int menuValue;
	private static int panelX = 0;
	private static int panelY = 0;
	private static int gridX = 0;
	private static int gridY = 0;
	private static int itemX = 0;
	private static int itemY = 0;
	private static int lineHeight = 0;
	protected static boolean expanded = false;
	private static int blinkTimer = 0;
	private static int animOffset = 0;
	protected static MapLoader[] buttons = null;
	protected static BitmapImage frameImage = null;
	protected int menuType = 0;
	protected int state = 0;
	/**
	 * cursor and scrollOffset hold one slot per sub-list. Index 2 is the main list, index 3 is the
	 * description popup, and cursor[0] uses 3 for the confirm button.
	 */
	protected int[] cursor = new int[4];
	private short[] gridItemIds;
	private String[] titles;
	private String[] descriptions;
	private String[] commands;
	private String[] gridLabels;
	private String[] details;
	private int[] scrollOffset = new int[4];
	private int visibleRows;
	/**
	 * Draws the page chosen by menuType, and some branches also turn touches into
	 * GameCanvas.keyAction values, so this method changes input state as well as drawing. Each
	 * branch sets its own clip, and later branches do not assume an earlier clip. menuType 1, and
	 * values with no branch, draw nothing beyond the first clip.
	 */
	protected final void render(Graphics g)
	{
		// The content width screenWidth - 180 - counter*2 recurs on every page. For example, with
		// screenWidth 480 and counter 0 it is 300 pixels, and a larger counter narrows it by two
		// pixels per step.
		g.setClip(0, 0, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
		try{
		if(this.menuType == 0)
		{
			drawNameGrid(g);
		}
		else if(this.menuType == 1)
		{
			
		}
		else if(this.menuType == 2)
		{
			if(confirmed)
			{
				int vy = GameCanvas.screenHeight;
				// The panel is four lines tall. With lineHeight 20 it is 80 pixels, plus 14 pixels
				// of frame, at the bottom of the screen.
				int panelHeight = lineHeight << 2;
				int endIndex = this.scrollOffset[2] + this.visibleRows;
				if(this.commands != null)
				{
					g.setClip(0, vy - panelHeight-14, GameCanvas.screenWidth-180-GameLogic.counter*2, panelHeight+14);
					drawFramedPanel(0, vy - panelHeight-14, GameCanvas.screenWidth-180-GameLogic.counter*2,  panelHeight+14, g);
					g.setColor(0xd1f6ff);
					int totalRows = this.commands.length;
					for(int row = this.scrollOffset[2]; row < endIndex && row < totalRows; row++)
					{
						UiHelper.drawRichText(g, 0xd1f6ff, this.commands[row], 20, vy - panelHeight-10);
						vy += lineHeight;
					}
					contentBottom = panelHeight+14;
					// A touch anywhere below y = 50 is turned into key action 8 while this panel
					// shows, and GameCanvas.x is reset to 0.
					if (GameCanvas.isInRect(0, 50, GameCanvas.screenWidth, GameCanvas.screenHeight - 50))
					{
						GameCanvas.keyAction = 8;
						GameCanvas.x = 0;
					}
				}
				else if(this.details != null)
				{
					endIndex = this.scrollOffset[2] + this.visibleRows;
					int itemCount = this.details.length;
					// details[0] is the header and is wrapped to the content width minus 40.
					// details[1..] are the selectable entries, so there are itemCount - 1 of them.
					String[] wrappedLines = UiHelper.wrapText(this.details[0], (GameCanvas.screenWidth-180-GameLogic.counter*2) - 40);
					int headerHeight = wrappedLines.length * lineHeight+6;
					// The panel is anchored to the screen bottom. For example, with screenHeight
					// 320, lineHeight 20 and a two-line header, headerHeight is 46. With 3
					// details, vy is 320 - 46 - 40 - 10 = 224. With more than 4 details the list
					// is capped at 4 rows, so vy is 320 - 46 - 80 - 10 = 184.
					vy = itemCount > 4 ? vy - headerHeight - lineHeight * 4 - 10 : vy - headerHeight - (itemCount - 1) * lineHeight - 10;
					g.setClip(0, vy, GameCanvas.screenWidth-180-GameLogic.counter*2, headerHeight + 18 + itemCount * lineHeight);
					drawFramedPanel(0, vy, GameCanvas.screenWidth-180-GameLogic.counter*2, headerHeight, g);
					contentBottom = GameCanvas.screenHeight - vy;
					for(int listIndex = 0; listIndex < wrappedLines.length; listIndex++)
					{
						g.setColor(0xd1f6ff);
						UiHelper.drawRichText(g, 0xd1f6ff, wrappedLines[listIndex], 20, vy + 4);
						vy += lineHeight;
					}
					vy += 8;
					// Only the more-than-four case draws the up and down scroll icons at the right
					// edge.
					if(itemCount > 4)
					{
						drawFramedPanel(0, vy - 1, GameCanvas.screenWidth-180-GameLogic.counter*2, 4 * lineHeight+6, g);
						UiHelper.drawIcon(g, 2, (GameCanvas.screenWidth-180-GameLogic.counter*2) - 15, 4 * lineHeight + vy - 8);
						UiHelper.drawIcon(g, 3, (GameCanvas.screenWidth-180-GameLogic.counter*2) - 15, vy + 4);
					}
					else
					{
						drawFramedPanel(0, vy - 1, GameCanvas.screenWidth-180-GameLogic.counter*2, (itemCount - 1) * lineHeight+6, g);
					}
					// listIndex counts entries from 0, so the text comes from details[listIndex +
					// 1] and cursor[2] is compared against the entry index, not the array index.
					for(int listIndex = this.scrollOffset[2]; listIndex < endIndex && listIndex < itemCount - 1; listIndex++)
					{
						if(this.cursor[2] == listIndex)
						{
							drawHighlightBar(g, 5, vy + 2, (GameCanvas.screenWidth-180-GameLogic.counter*2) - 10);
							g.setColor(0xd1f6ff);
							UiHelper.drawRichText(g, 0xd1f6ff, this.details[listIndex+ 1], 20, vy + 2);
							GameLogic.drawFrame(g, GameLogic.arrowImage, (GameCanvas.screenWidth-180-GameLogic.counter*2) - 25, vy + 2, 5);
						}
						else
						{
							g.setColor(0xd1f6ff);
							UiHelper.drawRichText(g, 0xffffff, this.details[listIndex + 1], 20, vy + 2);
						}
						vy += lineHeight;
					}
				}
			}
			else
			{
				// The lower panel is tall enough for visibleRows plus the title rows. Expanding
				// adds two more lines. For example, with lineHeight 20, 5 visible rows and 2
				// titles, it is 146, or 186 when expanded.
				int listHeight = lineHeight * (this.visibleRows + this.titles.length) + 6;
				drawFramedPanel(0, panelY - 14, GameCanvas.screenWidth-180-GameLogic.counter*2, this.titles.length * lineHeight + 10, g);
				if(expanded)
				{
					listHeight += lineHeight + lineHeight;
				}
				drawFramedPanel(0, panelY + this.titles.length * lineHeight - 4, GameCanvas.screenWidth-180-GameLogic.counter*2, listHeight - this.titles.length * lineHeight + 4, g);
				int textY = panelY - 10;
				for(int titleIndex = 0; titleIndex < this.titles.length; titleIndex++)
				{
					UiHelper.drawShadowedText(g, 0x0ffaf884, 0, this.titles[titleIndex], gridX, textY);
					textY += lineHeight;
				}
				drawListPanel(g, (GameCanvas.screenWidth-180-GameLogic.counter*2) - (itemX<<1), listHeight - lineHeight - 2);
				if(this.state == 1)
				{
					drawNameGrid(g);
				}
			}
		}
		else if(this.menuType == 3)
		{
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			int endIndex = this.scrollOffset[2] + this.visibleRows;
			UiHelper.drawPanel(panelX,panelY+3, 238, GameCanvas.screenHeight-6,g);
			if(this.commands != null)
			{
				int totalRows = this.commands.length;
				// This centres the title in a 230-pixel band. A 100-pixel title gets vx = 65.
				int vx = (230 - UiHelper.font.stringWidth(this.titles[0])) >> 1;
				UiHelper.drawShadowedText(g, 0x0ffaf884, 0, this.titles[0], panelX + vx, panelY +8);
				int lineIndex = 2;
				for(int row = this.scrollOffset[2]; row < endIndex && row < totalRows; row++)
				{
					String line = this.commands[row];
					vx = panelX+6;
					int vy = panelY-2;
					// Rows start at lineIndex 2, which leaves two line heights for the title.
					UiHelper.drawRichText(g, 0x0ffaf884, line, vx, lineIndex * lineHeight + vy);
					lineIndex++;
				}
				// Scroll icons appear only when rows overflow. The down icon shows while more rows
				// lie below, and the up icon shows once scrolled.
				if(totalRows > this.visibleRows)
				{
					if(this.scrollOffset[2] + this.visibleRows < totalRows)
					{
						UiHelper.drawIcon(g, 2, panelX + 230, GameCanvas.screenHeight - 15);
					}
					if(this.scrollOffset[2] > 0)
					{
						UiHelper.drawIcon(g, 3, panelX + 230, 20);
					}
				}
				drawToggle(0, GameCanvas.screenHeight - 60, true, g);
				drawToggle(GameCanvas.screenWidth - 60, GameCanvas.screenHeight - 60, false, g);
			}
		}
		else if(this.menuType == 4)
		{
			g.setColor(0xffffff);
			int totalItems = this.gridLabels.length;
			// animOffset grows by 3 per frame up to 30, which takes ten frames. This method only
			// increases it, so the grid spreads out once and stays spread.
			if(animOffset < 30)
			{
				animOffset += 3;
			}
			if(this.titles != null)
			{
				UiHelper.drawPanel(gridX, gridY - lineHeight - 4 - animOffset, 201, lineHeight + 4,g);
				g.setClip(0,0, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
				g.setColor(0xd1f6ff);
				g.drawString(this.titles[0], (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, gridY - lineHeight - 2 - animOffset, 17);
			}
			else
			{
				// The 200-pixel bar is built from slices of menuTitleImage: a 32-pixel left cap,
				// six 25-pixel middle pieces and a 29-pixel right cap. Each slice is chosen by
				// clipping and shifting the image.
				g.setClip(((GameCanvas.screenWidth-180-GameLogic.counter*2) - 200) >> 1, GameCanvas.screenHeight - 40, 32, 35);
				g.drawImage(menuTitleImage, ((GameCanvas.screenWidth-180-GameLogic.counter*2) - 200) >> 1, GameCanvas.screenHeight - 40, 0);
				for(int j = 0; j < 6; j++)
				{
					g.setClip((((GameCanvas.screenWidth-180-GameLogic.counter*2) - 200) >> 1) + 32 + j * 25, GameCanvas.screenHeight - 40, 25, 35);
					g.drawImage( menuTitleImage, (((GameCanvas.screenWidth-180-GameLogic.counter*2) - 200) >> 1) + 12 + j * 25, GameCanvas.screenHeight - 40, 0);
				}
				g.setClip((((GameCanvas.screenWidth-180-GameLogic.counter*2) - 200) >> 1) + 182, GameCanvas.screenHeight - 40, 29, 35);
				g.drawImage( menuTitleImage, (((GameCanvas.screenWidth-180-GameLogic.counter*2) - 200) >> 1) + 139, GameCanvas.screenHeight - 40, 0);
				g.setClip((GameCanvas.screenWidth-180-GameLogic.counter*2) - 200 >> 1, GameCanvas.screenHeight - 40, 200, 35);
				g.setColor(0xffffff);
				if(GameLogic.subState == 2)
				{
					g.drawString("点此转到游戏主菜单", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, GameCanvas.screenHeight - 40 + ((35 - UiHelper.lineHeight) >> 1), 17);
					GameLogic.drawFrame(g, GameLogic.arrowImage, (((GameCanvas.screenWidth-180-GameLogic.counter*2) - 200) >> 1) + 5, GameCanvas.screenHeight - 38, 5);
				}
				else if(GameLogic.subState == 1)
				{
					g.drawString("点此转到系统菜单", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, GameCanvas.screenHeight - 40 + ((35 - UiHelper.lineHeight) >> 1), 17);
					GameLogic.drawFrame(g, GameLogic.arrowImage, ((GameCanvas.screenWidth-180+200-GameLogic.counter*2) >> 1) - 32, GameCanvas.screenHeight - 38, 3);
				}
			}
			g.setClip(0,40,GameCanvas.screenWidth,GameCanvas.screenHeight- 40);
			int colX = 0;
			// The outer loop advances colX, so it lays out three columns of totalItems / 3 cells.
			// Gaps widen with animOffset in both directions.
			for(int row = 0; row < 3; row++)
			{
				int rowY = 0;
				for(int col = 0; col < totalItems / 3; col++)
				{
					g.setClip(gridX + colX - animOffset, gridY + rowY - animOffset, 72, 32);
					g.drawImage(menuTitleImage, gridX + colX - animOffset, gridY + rowY - animOffset, 0);
					rowY += 32 + animOffset;
				}
				colX += 72 + animOffset;
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			int vy = gridY + 2;
			// Labels fill row by row, three per row. row is advanced inside the inner loop, which
			// stops at totalItems.
			for(int row = 0; row < totalItems; )
			{
				// This centres a label three slot-widths wide in a 72-pixel cell. With slot 12 the
				// offset is 18.
				int vx = gridX + ((72 - UiHelper.slot * 3) >> 1) - animOffset;
				for(int col = 0; col < 3 && row < totalItems; col++)
				{
					UiHelper.drawRichText(g, 0xffffff, this.gridLabels[row], vx, ((32 - UiHelper.lineHeight) >> 1) + vy - animOffset);
					vx += (72 + animOffset);
					row++;
				}
				vy += 32 + animOffset;
			}
		}
		else if(this.menuType == 5 || this.menuType == 17)
		{
			int vy = GameLogic.baseY;
			vy += 2;
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
			// The three tab headers are as follows. The left one is slot*2 + 40 wide, starting at
			// -10. The right one mirrors it, and the middle fills the gap. With slot 12 and width
			// 300, the side tabs are 64 wide and the middle is 192.
			drawFramedPanel(-10, vy, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
			drawFramedPanel((UiHelper.slot << 1) + 30, vy, (GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 30 << 1), UiHelper.lineHeight + 5,
				g);
			drawFramedPanel((GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 30), vy, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5,
				g);
			g.setColor(0xffff00);
			g.drawString("装备", 4, vy + 2, 0);
			g.drawString("我的背包", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, vy + 2, 17);
			g.drawString("技能", (GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 11), vy + 2, 0);
			drawTabButtons(g);
			drawFramedPanel(0, panelY + UiHelper.lineHeight + 5, GameCanvas.screenWidth-180-GameLogic.counter*2, 146, g);
			drawSkillGrid(g, itemX, panelY + UiHelper.lineHeight + 10, 4, 2, false);
			g.setColor(0xffffff);
			g.drawString("铜币:", panelX, panelY + UiHelper.lineHeight + 152, 0);
			// (lineHeight - 12) >> 1 centres 12-pixel digits in a text line. With lineHeight 20
			// that is 4.
			UiHelper.drawNumber(g, GameLogic.copperCoins, panelX + (UiHelper.slot << 1) + 7, panelY + UiHelper.lineHeight + 152 + (UiHelper.lineHeight - 12 >> 1), 1);
			// The three currency labels sit at thirds of the width measured from panelX.
			g.drawString("元宝:", panelX + ((GameCanvas.screenWidth-180-GameLogic.counter*2) - panelX) / 3, panelY + UiHelper.lineHeight + 152, 0);
			UiHelper.drawNumber(g, GameLogic.ingots, panelX + (UiHelper.slot << 1) + 7 + ((GameCanvas.screenWidth-180-GameLogic.counter*2) - panelX) / 3, panelY + UiHelper.lineHeight + 152 + (UiHelper.lineHeight - 12 >> 1),
				1);
			g.drawString("金币:", panelX + (((GameCanvas.screenWidth-180-GameLogic.counter*2) - panelX) / 3 << 1), panelY + UiHelper.lineHeight + 152, 0);
			UiHelper.drawNumber(g, GameLogic.goldCoins, panelX + (UiHelper.slot << 1) + (((GameCanvas.screenWidth-180-GameLogic.counter*2) - panelX) / 3 << 1) + 7,
				panelY + UiHelper.lineHeight + 152 + (UiHelper.lineHeight - 12 >> 1), 1);
			drawFramedPanel(0, panelY + (UiHelper.lineHeight << 1) + 157, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight - (panelY + (UiHelper.lineHeight << 1) + 157), g);
			g.setColor(0x0d1d1c);
			g.setColor(0xfff000);
			if(this.commands != null)
			{
				// A blinkTimer of -1 or less shows the scrolling list instead of the popup.
				if(blinkTimer > -1)
				{
					int popupX;
					// The popup swaps between two x positions every four ticks of blinkTimer.
					if(blinkTimer % 8 < 4)
					{
						popupX = ((GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1) - 20;
					}
					else
					{
						popupX = 10;
					}
					// The popup is 11 slots wide for several lines and 7 for one. Its height is
					// one line per entry below 8 entries, otherwise 9 lines, which covers 7
					// entries plus the paging prompt.
					UiHelper.drawPanel(popupX, 80, UiHelper.slot * (this.commands.length > 1 ? 11 : 7), (this.commands.length < 8 ? this.commands.length : 9) * UiHelper.lineHeight, g);
					int idx = this.scrollOffset[2];
					int textY = 80;
					// At most 7 entries are drawn from scrollOffset[2]. The paging prompt appears
					// only beyond 7.
					for(; idx < this.commands.length && idx < this.scrollOffset[2] + 7; textY += UiHelper.lineHeight)
					{
						g.setColor(0xffffff);
						UiHelper.drawRichText(g, 0xffffff, this.commands[idx], popupX + 4, textY - 2);
						idx++;
					}
					if(this.commands.length > 7)
					{
						popupX += 5;
						g.drawString("请按翻页键", popupX, UiHelper.lineHeight * 8 + 75, 0);
					}
				}
				else
				{
					drawScrollList(g, 10, panelY + (UiHelper.lineHeight << 1) + 162, (GameCanvas.screenWidth-180-GameLogic.counter*2) - 20, GameCanvas.screenHeight - (panelY + (UiHelper.lineHeight << 1) + 162) - 10);
				}
			}
			if(this.state == 1)
			{
				drawNameGrid(g);
			}
			if(this.menuType == 17)
			{
				g.setColor(0);
				g.setClip(0, 0, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
				drawFramedPanel((GameCanvas.screenWidth-180-GameLogic.counter*2) - 176 >> 1, GameCanvas.screenHeight - 130 >> 1, 176, 130, g);
				drawToggle(0, GameCanvas.screenHeight - 60, true, g);
				drawToggle(GameCanvas.screenWidth - 60, GameCanvas.screenHeight - 60, false, g);
				g.setColor(0xffffff);
				g.drawString(this.descriptions[0], (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, (GameCanvas.screenHeight - 130 >> 1) + 5, 17);
				g.drawString(this.descriptions[1], ((GameCanvas.screenWidth-180-GameLogic.counter*2) - 150 >> 1) + 5, (GameCanvas.screenHeight - 130 >> 1) + UiHelper.lineHeight + 10, 0);
				g.drawString(this.descriptions[2], ((GameCanvas.screenWidth-180-GameLogic.counter*2) - 150 >> 1) + 5, (GameCanvas.screenHeight - 130 >> 1) + 10 + UiHelper.lineHeight * 2, 0);
				g.drawString(this.descriptions[3], ((GameCanvas.screenWidth-180-GameLogic.counter*2) - 150 >> 1) + 5, (GameCanvas.screenHeight - 130 >> 1) + 10 + UiHelper.lineHeight * 3, 0);
				g.drawString(this.descriptions[4], ((GameCanvas.screenWidth-180-GameLogic.counter*2) - 150 >> 1) + 5, (GameCanvas.screenHeight - 130 >> 1) + 10 + UiHelper.lineHeight * 4, 0);
			}
		}
		else if(this.menuType == 6)
		{
			g.setClip(0, 0, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
			int vy = GameLogic.baseY;
			vy += 2;
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
			drawFramedPanel(-10, vy, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
			drawFramedPanel((UiHelper.slot << 1) + 30, vy, (GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 30 << 1), UiHelper.lineHeight + 5,
				g);
			drawFramedPanel((GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 30), vy, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5,
				g);
			g.setColor(0xffff00);
			g.drawString("档案", 4, vy + 2, 0);
			g.drawString("我的装备", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, vy + 2, 17);
			g.drawString("背包", (GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 11), vy + 2, 0);
			drawFramedPanel(0, vy += UiHelper.lineHeight + 2, GameCanvas.screenWidth-180-GameLogic.counter*2, 205, g);
			// Role types 0, 1, 5, 6 and 7 use bodyAnimation, and every other role uses
			// altBodyAnimation.
			if(GameLogic.player.roleType == 0 || GameLogic.player.roleType == 1 || GameLogic.player.roleType == 5 || GameLogic.player.roleType == 6 || GameLogic.player.roleType == 7)
			{
				GameLogic.player.bodyAnimation.draw(g, 83, panelY + 110, true);
				// Frames advance only on 4 of every 8 ticks, which halves the animation speed.
				if((GameLogic.animTick & 0x7) < 4)
				{
					GameLogic.player.bodyAnimation.nextFrame();
				}
			}
			else
			{
				GameLogic.player.altBodyAnimation.draw(g, 83, panelY + 110, true);
				if((GameLogic.animTick & 0x7) < 4)
				{
					GameLogic.player.altBodyAnimation.nextFrame();
				}
			}
			g.setColor(0xffffff);
			for(int idx = 0; idx < 10; idx++)
			{
				// These locals shadow the static itemX and itemY only inside the loop. The stat
				// column after the loop is placed from the static fields again.
				int itemX = 0;
				int itemY = 0;
				// Slots 0 to 5 sit in two columns 102 apart and three rows 34 apart. Slots 6 to 9
				// form one row of 34-pixel cells at +102. For example, idx 7 sits at (itemX + 34,
				// itemY + 102).
				if(idx <= 1)
				{
					itemX = GameMenuPanel.itemX + idx * 102;
					itemY = GameMenuPanel.itemY;
				}
				else if(idx <= 3)
				{
					itemX = GameMenuPanel.itemX + (idx - 2) * 102;
					itemY = GameMenuPanel.itemY + 34;
				}
				else if(idx <= 5)
				{
					itemX = GameMenuPanel.itemX + (idx - 4) * 102;
					itemY = GameMenuPanel.itemY + 68;
				}
				else
				{
					itemX = GameMenuPanel.itemX + (idx - 6) * 34;
					itemY = GameMenuPanel.itemY + 102;
				}
				drawSlotFrame(g, itemX, itemY, 3, 0);
				UiHelper.drawTileAt(g, itemX + 4, itemY + 4, this.gridItemIds[idx]);
				// The selected slot gets a second frame, style 1, shifted by 2 pixels.
				if(this.state == 2 && this.cursor[2] == idx)
				{
					itemX += 2;
					itemY += 2;
					drawSlotFrame(g, itemX, itemY, 3, 1);
				}
			}
			g.drawImage(bagImage, itemX + 95 + 55, itemY, 0);
			// The greyed colour here is chosen by the same three-way comparison used for the
			// confirm label below, so keep the two tests identical.
			if(attributePoints[0] == GameLogic.savedTab && attributePoints[1] == GameLogic.screenHeight && attributePoints[2] == GameLogic.screenWidth)
			{
				g.setColor(0x706969);
			}
			else
			{
				g.setColor(0xffffff);
			}
			// GameLogic.cameraLimit, GameLogic.player.currentValue and GameLogic.player.maxValue are all shown
			// one higher than stored.
			UiHelper.drawNumber(g, GameLogic.cameraLimit + 1, itemX + 138 + 55, itemY + 3, 0);
			UiHelper.drawNumber(g, GameLogic.playerStat, itemX + 138 + 55, itemY + 3 + 16, 0);
			UiHelper.drawNumber(g, GameLogic.player.currentValue + 1, itemX + 138 + 55, itemY + 3 + 32, 0);
			g.drawString("/", itemX + 155 + 55, itemY + 3 + 32 - (UiHelper.lineHeight >> 1), 0);
			UiHelper.drawNumber(g, Stats.statMaxA, itemX + 155 + UiHelper.slot + 55, itemY + 3 + 32, 0);
			UiHelper.drawNumber(g, GameLogic.player.maxValue + 1, itemX + 138 + 55, itemY + 3 + 48, 0);
			g.drawString("/", itemX + 155 + 55, itemY + 3 + 48 - (UiHelper.lineHeight >> 1), 0);
			UiHelper.drawNumber(g, Stats.statMaxB, itemX + 155 + UiHelper.slot + 55, itemY + 3 + 48, 0);
			UiHelper.drawNumber(g, Stats.getStatA(), itemX + 138 + 55, itemY + 3 + 48 + 16, 0);
			UiHelper.drawNumber(g, Stats.getStatB(), itemX + 138 + 55, itemY + 3 + 48 + 32, 0);
			UiHelper.drawNumber(g, attributePoints[3], itemX + 138 + 55, itemY + 3 + 48 + 48, 0);
			int iconY = itemY + 3 + 48 + 48 + 13;
			g.drawImage(confirmImage, itemX + 95 + 55, iconY, 0);
			int rowY = iconY + 2;
			// There are three adjustable rows, 16 pixels apart, each with two icons clipped to
			// 10x16 cells. The clip is reset at the end of every pass so the next row's number is
			// not cut off.
			for(int idx = 0; idx < 3; idx++)
			{
				UiHelper.drawNumber(g, attributePoints[idx], itemX + 50 + 95 + 55, rowY, 0);
				g.setClip(itemX + 35 + 95 + 55, rowY - 6, 10, 16);
				GameLogic.drawSelectionIcon(g, 4, itemX + 35 + 95 + 55, rowY - 6);
				g.setClip(itemX + 65 + 95 + 55, rowY - 6, 10, 16);
				GameLogic.drawSelectionIcon(g, 5, itemX + 65 + 95 + 55, rowY - 6);
				g.setClip(0, 0, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
				if(this.state == 0 && this.cursor[0] == idx)
				{
					g.setColor(0xffff00);
					g.drawRect(itemX + 34 + 95 + 55, rowY - 5, 40, 14);
				}
				rowY += 16;
			}
			g.setColor(0x454545);
			iconY += 45;
			g.fillRect(itemX + 91 + 55, iconY, UiHelper.slot + 4 << 1, UiHelper.lineHeight + 2);
			g.setColor(0x706969);
			g.drawRect(itemX + 91 + 55, iconY, UiHelper.slot + 4 << 1, UiHelper.lineHeight + 2);
			if(this.state == 0 && this.cursor[0] == 3)
			{
				g.setColor(0xffff00);
			}
			else
			{
				g.setColor(0x706969);
			}
			g.drawRect(itemX + 90 + 55, iconY - 1, UiHelper.slot + 5 << 1, UiHelper.lineHeight + 3);
			// The first tap moves the cursor to the confirm button and shows the hint text. A tap
			// while it is already selected issues key action 8. Taps are ignored while state is 1.
			if((GameCanvas.isInRect(itemX + 90 + 55, iconY - 1, UiHelper.slot + 5 << 1, UiHelper.lineHeight + 3)) && this.state != 1)
			{
				if(this.cursor[0] == 3)
				{
					GameCanvas.keyAction = 8;
				}
				else
				{
					this.cursor[0] = 3;
					this.state = 0;
					this.setCommands(UiHelper.wrapText("按右方向键加点，加完请按确定按钮", GameCanvas.screenWidth - 30));
				}
				GameCanvas.x = 0;
			}
			// The label is greyed only when the confirm button is not focused and the comparison
			// above holds.
			if( (this.state != 0 || this.cursor[0] != 3) && (attributePoints[0] == GameLogic.savedTab && attributePoints[1] == GameLogic.screenHeight && attributePoints[2] == GameLogic.screenWidth))
			{
				g.setColor(0x706969);
			}
			else
			{
				g.setColor(0xffff00);
			}
			g.drawString("确定", itemX + 95 + 55, iconY, 0);
			g.setColor(0x0d1d1c);
			for(int idx = 0; idx < 9; idx++)
			{
				// (idx + 1 << 4) - 4 puts nine separator lines at itemY + 12, 28, ..., 140. That
				// is a 16-pixel pitch matching the stat rows.
				g.drawLine(itemX + 90 + 55, itemY + (idx + 1 << 4) - 4, (GameCanvas.screenWidth-180-GameLogic.counter*2) - 10, itemY + (idx + 1 << 4) - 4);
			}
			g.drawLine(itemX + 90 + 55, itemY - 2, itemX + 90 + 55, iconY - 2);
			g.drawLine(itemX + 128 + 55, itemY - 2, itemX + 128 + 55, iconY - 2);
			drawFramedPanel(0, vy + 210, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight - (vy + 212), g);
			drawScrollList(g, 15, vy + 213, (GameCanvas.screenWidth-180-GameLogic.counter*2) - 30, GameCanvas.screenHeight - (vy + 216));
			if(this.state == 1)
			{
				drawNameGrid(g);
			}
		}
		else if(this.menuType == 7)
		{
			g.setClip(0,0,GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
			g.setColor(0);
			g.fillRect(0,0,GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
			drawFramedPanel(panelX, panelY, 174,  UiHelper.lineHeight + 10,g);
			g.setColor(0xc99864);
			// menuCode picks the title, and codes 2, 89, 90 and 91 share one. Any unlisted code
			// falls through to the last title.
			if(GameLogic.menuCode == 2 || GameLogic.menuCode == 89 || GameLogic.menuCode == 90 || GameLogic.menuCode == 91)
			{
				g.drawString("仓库", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, panelY + 5, 17);
			}
			else if(GameLogic.menuCode == 88)
			{
				g.drawString("寄卖", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, panelY + 5, 17);
			}
			else if(GameLogic.menuCode == 93)
			{
				g.drawString("寄卖回收", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, panelY + 5, 17);
			}
			else if(GameLogic.menuCode == 81)
			{
				g.drawString("积分商城", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, panelY + 5, 17);
			}
			else if(GameLogic.menuCode == 85)
			{
				g.drawString("VIP商店", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, panelY + 5, 17);
			}
			else
			{
				g.drawString("商店", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, panelY + 5, 17);
			}
			drawFramedPanel(0, panelY+13 + UiHelper.lineHeight, GameCanvas.screenWidth-180-GameLogic.counter*2, UiHelper.lineHeight + 207, g);
			drawSkillGrid(g, itemX, panelY + 18 + UiHelper.lineHeight, 2, 0, true);
			drawSkillGrid(g, itemX, panelY + 82 + (UiHelper.lineHeight << 1), 4, 2, false);
			g.setColor(0xffffff);
			g.drawString("铜币:", 10, panelY + 82 + UiHelper.lineHeight, 0);
			g.drawString("元宝:", ((GameCanvas.screenWidth-180-GameLogic.counter*2) / 3) + 10, panelY + 82 + UiHelper.lineHeight, 0);
			g.drawString("金币:", ((GameCanvas.screenWidth-180-GameLogic.counter*2) / 3 << 1) + 10, panelY + 82 + UiHelper.lineHeight, 0);

			UiHelper.drawNumber(g, GameLogic.copperCoins, (UiHelper.slot << 1) + 10+7, panelY + 82 + UiHelper.lineHeight + (UiHelper.lineHeight - 12 >> 1), 1);
			UiHelper.drawNumber(g, GameLogic.ingots, (UiHelper.slot << 1) + 10+7 + ((GameCanvas.screenWidth-180-GameLogic.counter*2) / 3), panelY + 82 + UiHelper.lineHeight + (UiHelper.lineHeight - 12 >> 1), 1);
			UiHelper.drawNumber(g, GameLogic.goldCoins, (UiHelper.slot << 1) + 10+ ((GameCanvas.screenWidth-180-GameLogic.counter*2) / 3) * 2 +7, panelY + 82 + UiHelper.lineHeight + (UiHelper.lineHeight - 12 >> 1), 1);
			drawFramedPanel(0, panelY+222 + (UiHelper.lineHeight << 1), GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight - (panelY +224 + (UiHelper.lineHeight << 1)), g);
			g.setColor(0x0d1d1c);
			drawScrollList(g, 15, panelY+227 + (UiHelper.lineHeight << 1), GameCanvas.screenWidth - 180 - 30, panelY +232 + (UiHelper.lineHeight << 1));
			if(this.state == 1)
			{
				drawNameGrid(g);
			}
		}
		else if(this.menuType == 8 || this.menuType == 18)
		{
			int vy = GameLogic.baseY;
			vy += 2;
			g.setClip(0,0,GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight);
			drawFramedPanel(-10, vy, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5, g);
			drawFramedPanel((UiHelper.slot << 1) + 30, vy, (GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 30 << 1), UiHelper.lineHeight + 5,
				g);
			drawFramedPanel((GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 30), vy, (UiHelper.slot << 1) + 40, UiHelper.lineHeight + 5,
				g);
			g.setColor(0xffff00);
			if(this.menuType == 8)
			{
				g.drawString("关系", 4, vy + 2, 0);
				g.drawString("聊天室", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, vy + 2, 17);
				g.drawString("成就", (GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 11), vy + 2, 0);
			}
			else
			{
				g.drawString("任务", 4, vy + 2, 0);
				g.drawString("我的社交", (GameCanvas.screenWidth-180-GameLogic.counter*2) >> 1, vy + 2, 17);
				g.drawString("聊天", (GameCanvas.screenWidth-180-GameLogic.counter*2) - ((UiHelper.slot << 1) + 11), vy + 2, 0);
			}
			drawTabButtons(g);
			drawFramedPanel(0, itemY, GameCanvas.screenWidth-180-GameLogic.counter*2, GameCanvas.screenHeight - itemY, g);
			drawListPanel(g, (GameCanvas.screenWidth-180-GameLogic.counter*2) - (itemX << 1), GameCanvas.screenHeight - itemY);
			if(this.state == 1)
			{
				drawNameGrid(g);
			}
			if(this.state == 3 && this.descriptions != null)
			{
				// The popup height is one line per entry below 7 entries, otherwise 9 lines. At
				// most 7 entries from scrollOffset[3] are drawn.
				UiHelper.drawPanel(50, 90, UiHelper.slot * 10, (this.descriptions.length < 7 ? this.descriptions.length : 9) * UiHelper.lineHeight,g);
				g.setColor(0xffffff);
				int idx = this.scrollOffset[3];
				vy = 90;
				for(; idx < this.descriptions.length && idx < this.scrollOffset[3] + 7;  vy += UiHelper.lineHeight)
				{
					UiHelper.drawRichText(g, 0xffffff, this.descriptions[idx], 53, vy + 3);
					idx++;
				}
				if(this.descriptions.length > 7)
				{
					g.drawString("请按5键翻页", 53, 47 + (UiHelper.lineHeight << 3), 0);
				}
			}
		}
		else if(this.menuType == 9 || this.menuType == 12)
		{
			if(this.details!=null){
				// The 240-pixel panel is re-centred every frame. For example, screenWidth 480
				// gives panelX 125, and screenHeight 320 gives panelY 66.
				if(panelX != (GameCanvas.screenWidth - 240 >> 1) + 5 )
				{
					panelX = (GameCanvas.screenWidth - 240 >> 1) + 5 ;
				}
				if(panelY != (GameCanvas.screenHeight - 208 >> 1) + 10 )
				{
					panelY = (GameCanvas.screenHeight - 208 >> 1) + 10;
				}
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				drawFramedPanel(panelX, panelY, 240, lineHeight + 10,g);
				drawFramedPanel(panelX, panelY + 12 + lineHeight, 240, (lineHeight * 5) + 15, g);
				drawFramedPanel(panelX, panelY + 28 + lineHeight * 6, 240, (lineHeight * 3) + 10, g);
				int rows = this.details.length;
				int endIndex = this.scrollOffset[2] + this.visibleRows;
				drawToggle(0, GameCanvas.screenHeight - 60, true, g);
				drawToggle(GameCanvas.screenWidth - 60, GameCanvas.screenHeight - 60, false, g);
				if(this.titles != null)
				{
					g.setColor(0xffff00);
					g.drawString(this.titles[0], GameCanvas.screenWidth >> 1, panelY + 5, 17);
				}
				int rowIdx = this.scrollOffset[2];
				int rowY = panelY + lineHeight + 17;
				for(; rowIdx < endIndex && rowIdx < rows; rowY += lineHeight)
				{
					g.setClip(panelX, rowY, 230, GameCanvas.screenHeight-rowY);
					if(this.cursor[2] == rowIdx)
					{
						int textOffset = 0;
						// long entries scroll sideways while selected
						if(UiHelper.font.stringWidth(this.details[rowIdx]) >= 167)
						{
							// (animTick & 127) << 1 runs from 0 to 254, so textOffset runs from
							// -170 to 84. Because it is subtracted from x, the text slides left
							// and wraps every 128 ticks. At tick 0 it starts 170 pixels to the
							// right.
							textOffset = ((GameLogic.animTick & 127) << 1) - 170;
						}
						drawHighlightBar(g, panelX + 20, rowY + 3, 200);
						g.setColor(0xffffff);
						UiHelper.drawRichText(g, 0xffffff, this.details[rowIdx], itemX - textOffset + 35, rowY + 4);
						g.setColor(0xffff00);
						// The selected row's detail text is drawn in the lower panel, so it
						// follows cursor[2].
						drawScrollList(g, panelX + 15, panelY + 33 + lineHeight * 6, 200, lineHeight * 3);
						g.setClip(panelX + 10, rowY + 4, 24, 24);
						GameLogic.drawFrame(g, GameLogic.arrowImage, panelX + 10, rowY + 6, 3);
					}
					else
					{
						g.setColor(0xffffff);
						UiHelper.drawRichText(g, 0xffffff, this.details[rowIdx], itemX + 35, rowY + 4);
					}
					if(this.menuType == 12)
					{
						g.setClip(panelX + 35, rowY + 6, 12, 12);
						g.setColor(0xffffff);
						g.fillArc(panelX + 35, rowY + 6, 12, 12, 0, 360);
						// cursor[0] marks the chosen option with a filled dot. cursor[2] marks the
						// highlighted row, and the two can differ.
						if(this.cursor[0] == rowIdx)
						{
							g.setColor(0);
							g.fillArc(panelX + 38, rowY + 9, 6, 6, 0, 360);
						}
						// From the first drawn row on, the shared static itemX becomes panelX +
						// 30. Later rows, and later frames, therefore draw their text at panelX +
						// 65.
						itemX = panelX + 30;
					}
					rowIdx++;
				}
				// Scroll icons appear only when the details outnumber the visible rows.
				if(this.visibleRows < rows)
				{
					g.setClip(panelX + 165, panelY + 23 + lineHeight, 15, 15);
					UiHelper.drawIcon(g, 3, panelX + 165, panelY + 23 + lineHeight);
					g.setClip(panelX + 165, panelY + 10 + lineHeight * 6, 15, 15);
					UiHelper.drawIcon(g, 2, panelX + 165, panelY + 10 + lineHeight * 6);
				}
	
				g.setClip(0,0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				g.drawImage(GameLogic.backImage, 80, GameCanvas.screenHeight - 144,0);
				g.drawImage(GameLogic.backImage, 80, GameCanvas.screenHeight - 57,0);
				g.drawImage(GameLogic.backImage, 80, GameCanvas.screenHeight - 144,0);
				g.drawImage(GameLogic.backImage, 80, GameCanvas.screenHeight - 57,0);
				g.drawImage(GameLogic.buttonImage, 80 + 8, GameCanvas.screenHeight - 144 + 8,0);
				GameLogic.drawFrame(g, GameLogic.buttonImage, 80 + 9, GameCanvas.screenHeight - 57 + 15, 2);
				g.drawImage(GameLogic.buttonImage, 80 + 8, GameCanvas.screenHeight - 144 + 8,0);
				GameLogic.drawFrame(g, GameLogic.buttonImage, 80 + 9, GameCanvas.screenHeight - 57 + 15, 2);
	
				g.setClip(0,0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				drawFramedPanel((GameCanvas.screenWidth >> 1) - (UiHelper.slot * 5), 10, UiHelper.slot * 10, (UiHelper.lineHeight << 1) + 10, g);
				g.setColor(0xffffff);
				g.drawString("如果按不到取消键", (GameCanvas.screenWidth >> 1) - (UiHelper.slot << 2), 10 + 5, 0);
				g.drawString("请按这里返回", (GameCanvas.screenWidth >> 1) - (UiHelper.slot << 2), 10 + UiHelper.lineHeight + 5, 0);
				// A touch inside the help box above issues key action -7.
				if(GameCanvas.isInRect((GameCanvas.screenWidth >> 1) - (UiHelper.slot * 5), 10, UiHelper.slot * 10, (UiHelper.lineHeight << 1) + 10))
				{
					GameCanvas.keyAction = -7;
					GameCanvas.x = 0;
				}
			}
		}
		else if(this.menuType == 10)
		{
			drawTabScreen(g);
		}
		else if(this.menuType == 11)
		{
			drawShopPanel(g);
		}
		else if(this.menuType == 13)
		{
			drawInventoryScreen(g);
		}
		else if(this.menuType == 14)
		{
			drawInventoryPage(g);
		}
		else if(this.menuType == 15 || this.menuType == 24)
		{
			drawMainTabs(g);
		}
		else if(this.menuType == 16)
		{
			drawItemDetail(g);
		}
		else if(this.menuType == 19)
		{
			drawListWithWarning(g);
		}
		else if(this.menuType == 20)
		{
			drawSkillMenu(g);
		}
		else if(this.menuType == 21)
		{
			drawTaskMenu(g);
		}
		else if(this.menuType == 22 || this.menuType == 23)
		{
			drawEquipScreen(g);
		}
		else if(this.menuType == 25)
		{
			drawArchiveMenu(g);
		}
		}catch(Exception ex){
			new StringBuffer().append(" pex=").append(ex.toString()).append("menuType==").append(this.menuType).toString();
		}
	}
}
