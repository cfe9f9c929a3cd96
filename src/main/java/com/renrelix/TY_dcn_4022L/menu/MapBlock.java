/*
 * Holds one map block's size, grid position, type, value, layer and tile images.
 */
package com.renrelix.TY_dcn_4022L.menu;

import app.ui.BitmapImage;

class MapBlock {
	
	byte width;
	
	byte col;
	
	byte type;
	
	short value;
	
	BitmapImage[] tiles;
	
	byte height;
	
	byte row;
	
	byte layer = 1;
	
	public MapBlock() {
	}
}
