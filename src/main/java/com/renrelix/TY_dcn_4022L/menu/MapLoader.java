/*
 * Reads a binary animation resource into a list of image ids and three short tables, then draws
 * one frame at a time with per-part clipping, mirroring and rotation. tileInfo rows hold a source
 * rectangle and an image slot, each commands row is a frame listing parts, and each sequences row
 * is a group listing command indices as frames; draw uses sequences[group][frame + 2]. Images live
 * in a static cache shared by all loaders, keyed by the id's absolute value as a string, with a
 * reference count per key that resolveTiles, copyFrom and setPart raise and setPart and release
 * lower.
 */
package com.renrelix.TY_dcn_4022L.menu;

import app.ui.BitmapImage;
import app.ui.Graphics;
import java.io.DataInputStream;
import java.util.Hashtable;

public class MapLoader {

    /**
     * Leaves every table null, so draw does nothing until copyFrom fills them.
     */
    public MapLoader() {
    }

    /**
     * cacheMode 0 reads the bundled file /map/<filename>.bin; any other mode passes filename
     * unchanged to UiHelper.openCachedStream.
     */
    public MapLoader(String filename, int cacheMode) {
        if (cacheMode == 0) {
            loadMap("/map/" + filename + ".bin", cacheMode);
        } else {
            loadMap(filename, cacheMode);
        }
    }

    private void loadMap(String filename, int cacheMode) {
        try {
            DataInputStream stream = UiHelper.openCachedStream(filename, cacheMode);
            // The header is an unsigned byte count of image ids, each a big-endian short; their
            // images are resolved before the rest of the stream is read.
            int count = stream.readUnsignedByte();
            tileIds = new short[count];
            for (int i = 0; i < count; i++) {
                tileIds[i] = stream.readShort();
            }

            resolveTiles(cacheMode);

            // The next short is a byte length, halved to get the number of 16-bit values, each
            // assembled high byte first; a length of 12 gives six values.
            short[] buf = new short[stream.readShort() >> 1];
            for (int i = 0; i < buf.length; i++) {
                buf[i] = (short) ((stream.read() << 8) + stream.read());
            }
            stream.close();

            int idx = 0;
            // buf[0] is the tileInfo row count. Each row consumes six values: columns 0 to 3
            // (source x, source y, width, height) take the first four, the fifth is skipped, and
            // column 4, the image slot, takes the sixth.
            tileInfo = new short[buf[idx++]][5];
            for (int row = 0; row < tileInfo.length; row++) {
                for (int col = 0; col < 5; col++) {
                    if (col == 4) {
                        idx++;
                    }
                    tileInfo[row][col] = buf[idx++];
                }
            }

            // buf[idx + 1] is a frame's part count n, and its row copies 4n + 2 values: a
            // two-value header, then per part a tileInfo row, x, y and transform. Two parts give a
            // 10-value row.
            commands = new short[buf[idx]][];
            idx++;
            for (int i = 0; i < commands.length; i++) {
                commands[i] = new short[(buf[idx + 1] << 2) + 2];
                for (int j = 0; j < commands[i].length; j++) {
                    commands[i][j] = buf[idx++];
                    // j & 3 is the slot within a part, 3 for x and 0 for y, and j > 2 leaves the
                    // header alone; x is stored 300 high and y 320 high, so a stored x of 310
                    // becomes 10.
                    int tileIdx = j & 3;
                    // Stored x and y offsets carry a fixed bias
                    if (j > 2) {
                        if (tileIdx == 3) {
                            commands[i][j] -= 300;
                        } else if (tileIdx == 0) {
                            commands[i][j] -= 320;
                        }
                    }
                }
            }

            // Each group row copies buf[idx + 1] + 2 values, two header values then one command
            // index per frame; a 4-frame group has 6 values and frames 0 to 3.
            sequences = new short[buf[idx]][];
            idx++;
            for (int i = 0; i < sequences.length; i++) {
                sequences[i] = new short[buf[idx + 1] + 2];
                for (int j = 0; j < sequences[i].length; j++) {
                    sequences[i][j] = buf[idx++];
                }
            }

            // Selects group 0 so frameCount matches the first group.
            setGroup(0);
        } catch (Exception ex) {
        }
    }

    /**
     * The arrays are shared with source by reference, not copied. Without customTiles, tileIds is
     * also shared, so setPart on either loader changes both.
     */
    protected final void copyFrom(MapLoader source, short[] customTiles, int cacheMode) {
        sequences = source.sequences;
        tileInfo = source.tileInfo;
        commands = source.commands;

        // A custom id list gets its own images resolved and counted, while the shared tables still
        // describe the parts.
        if (customTiles != null) {
            tileIds = customTiles;
            resolveTiles(cacheMode);
        } else {
            tileIds = source.tileIds;
            tiles = source.tiles;
            // The copy takes its own reference to each shared tile, which its release returns.
            for (int i = tiles == null ? -1 : tiles.length - 1; i >= 0; i--) {
                if (tiles[i] != null) {
                    adjustRefCount(String.valueOf(Math.abs(tileIds[i])), true);
                }
            }
        }

        // frame restarts at 0, but group and frameCount keep this loader's earlier values.
        frame = 0;
    }

    /**
     * Fills tiles in parallel with tileIds and adds one reference for every image found or loaded.
     * Short.MAX_VALUE marks a slot with no image, and a negative id uses its absolute value as the
     * key.
     */
    private void resolveTiles(int cacheMode) {
        int numTiles = tileIds.length;
        tiles = new BitmapImage[numTiles];

        for (int i = numTiles - 1; i >= 0; i--) {
            if (tileIds[i] != Short.MAX_VALUE) {
                boolean isPositive = tileIds[i] >= 0;
                String cacheKey = isPositive ? String.valueOf(tileIds[i]) : String.valueOf(-tileIds[i]);

                if (tileCache.containsKey(cacheKey)) {
                    tiles[i] = (BitmapImage) tileCache.get(cacheKey);
                    adjustRefCount(cacheKey, true);
                } else {
                    // Mode 1 loads with mode 1 and no folder; mode 0, or mode 3 with a
                    // non-negative id, loads from /map/ with mode 0; every other case, including
                    // mode 2 and negative ids under mode 3, loads with mode 2 and no folder.
                    if (cacheMode == 1) {
                        tiles[i] = UiHelper.loadCachedImage(null, cacheKey, 1);
                    } else if (cacheMode == 0 || (cacheMode == 3 && isPositive)) {
                        tiles[i] = UiHelper.loadCachedImage("/map/", cacheKey, 0);
                    } else {
                        tiles[i] = UiHelper.loadCachedImage(null, cacheKey, 2);
                    }

                    // A failed load leaves the slot null and is neither cached nor counted, since
                    // Hashtable rejects null values.
                    if (tiles[i] != null) {
                        tileCache.put(cacheKey, tiles[i]);
                        adjustRefCount(cacheKey, true);
                    }
                }
            }
        }
    }

    /**
     * Counts are decimal strings. An unknown key starts at 1 whichever way increment points, and
     * synchronized keeps concurrent adjustRefCount calls from interleaving their read and write of
     * a count.
     */
    private static synchronized void adjustRefCount(String tileIdStr, boolean increment) {
        String countStr = (String) refCounts.get(tileIdStr);
        if (countStr != null) {
            int count = Integer.parseInt(countStr);
            count = increment ? count + 1 : count - 1;
            short tileId = Short.parseShort(tileIdStr);

            // At zero the key is dropped from both maps, except for ids 0 and 201 to 225: for
            // those nothing is written, so the stored count stays at its previous value of 1 and
            // the image stays cached.
            if (count == 0) {
                if (tileId != 0 && (tileId < 201 || tileId > 225)) {
                    refCounts.remove(tileIdStr);
                    tileCache.remove(tileIdStr);
                }
            } else {
                refCounts.put(tileIdStr, String.valueOf(count));
            }
        } else {
            refCounts.put(tileIdStr, "1");
        }

    }

    /**
     * Empties the cache and counts but carries over the image under key 0 and, only for the listed
     * channelId suffixes, any images under keys 201 to 225 (cachedTiles[i] holds key i + 201),
     * each put back with a count of 1.
     */
    public static void reloadCache() {
        BitmapImage[] cachedTiles = new BitmapImage[25];
        BitmapImage backgroundTile = null;

        if (tileCache.containsKey("0")) {
            backgroundTile = (BitmapImage) tileCache.get("0");
        }

        if (GameCanvas.channelId.endsWith("AD480320L") || GameCanvas.channelId.endsWith("22L") || GameCanvas.channelId.endsWith("DAutomaticL") || GameCanvas.channelId.endsWith("DGELTD") || GameCanvas.channelId.endsWith("DE61D")) {
            for (int i = 0; i < 25; i++) {
                if (tileCache.containsKey("" + (i + 201))) {
                    cachedTiles[i] = (BitmapImage) tileCache.get("" + (i + 201));
                }
            }
        }

        tileCache.clear();
        refCounts.clear();

        if (backgroundTile != null) {
            tileCache.put("0", backgroundTile);
            adjustRefCount("0", true);
        }

        if (GameCanvas.channelId.endsWith("AD480320L") || GameCanvas.channelId.endsWith("22L") || GameCanvas.channelId.endsWith("DAutomaticL") || GameCanvas.channelId.endsWith("DGELTD") || GameCanvas.channelId.endsWith("DE61D")) {
            for (int i = 0; i < 25; i++) {
                if (cachedTiles[i] != null) {
                    tileCache.put("" + (i + 201), cachedTiles[i]);
                    adjustRefCount("" + (i + 201), true);
                }
            }
        }

    }

    /**
     * Index of the last frame in the current group: the group row length minus 3.
     */
    private int frameCount;
    public boolean active = true;
    private int group = 0;
    /**
     * Frame within the current group; nextFrame cycles it from 0 to frameCount.
     */
    private int frame = 0;
    private short[] tileIds;
    /**
     * Parallel to tileIds; a null slot draws nothing.
     */
    private BitmapImage[] tiles;
    private short[][] tileInfo;
    private short[][] commands;
    private short[][] sequences;
    /**
     * Shared by every loader, mapping the id string to its image, while refCounts maps the same
     * string to a count string.
     */
    private static Hashtable tileCache = new Hashtable(16);
    private static Hashtable refCounts = new Hashtable(16);


    public final int getGroup() {
        return group;
    }

    /**
     * An index outside sequences, or no sequences yet, falls back to group 0 with frameCount 0.
     * Switching to a different valid group restarts at frame 0; setting the same group keeps the
     * frame.
     */
    public final void setGroup(int group) {
        if (sequences != null && group >= 0 && group < sequences.length) {
            if (this.group != group) {
                setFrame(0);
            }
            this.group = group;
            frameCount = sequences[this.group].length - 3;
        } else {
            this.group = 0;
            frameCount = 0;
        }
    }

    /**
     * unflipped true draws at drawX. Otherwise each part is mirrored about x. For example, with x
     * = 100, drawX = 130 and width 20, the clip starts at 100 + 100 - 130 - 20 = 50.
     */
    public final void draw(Graphics g, int x, int y, boolean unflipped) {
        if (sequences != null) {
            // frame + 2 skips the group's two header values; frame 0 of a group stored as [h, n,
            // 7, 9] draws commands row 7.
            short seqIdx = sequences[group][frame + 2];

            // commands[seqIdx][1] is the part count, and part i starts at value 4i + 2: tileInfo
            // row, x and y offsets from the anchor, then transform.
            for (int i = 0, cmd = commands[seqIdx][1]; i < cmd; i++) {
                int cmdIdx = (i << 2) + 2;
                short tileIdx = commands[seqIdx][cmdIdx];

                // A part whose source size is 8 by 59 is never drawn; it only sets
                // GameLogic.animTick, blinking and baseOffsetY. Sizes 8 by 53 and 8 by 67 set or
                // clear GameLogic.flashing and are then drawn as normal parts.
                if (tileInfo[tileIdx][2] == 8 && tileInfo[tileIdx][3] == 59) {
                    GameLogic.animTick = 0;
                    GameLogic.blinking = true;
                    GameLogic.baseOffsetY = 2;
                } else {
                    if (tileInfo[tileIdx][2] == 8 && tileInfo[tileIdx][3] == 53) {
                        GameLogic.flashing = true;
                        GameLogic.animTimer = 0;
                    }

                    if (tileInfo[tileIdx][2] == 8 && tileInfo[tileIdx][3] == 67) {
                        GameLogic.flashing = false;
                    }

                    BitmapImage tileImg = tiles[tileInfo[tileIdx][4]];
                    int drawX = commands[seqIdx][cmdIdx + 1] + x;
                    int drawY = commands[seqIdx][cmdIdx + 2] + y;
                    short srcX = tileInfo[tileIdx][0];
                    short srcY = tileInfo[tileIdx][1];
                    short width = tileInfo[tileIdx][2];
                    short height = tileInfo[tileIdx][3];
                    short transform = commands[seqIdx][cmdIdx + 3];

                    // A slot with no image draws nothing for this part.
                    if (tileImg != null) {
                        int imgWidth = tileImg.getWidth();
                        int imgHeight = tileImg.getHeight();

                        // Transforms 0 to 3 keep the part's width and height on screen, with 1
                        // extending left from drawX, 2 up from drawY and 3 both; transforms 4 to 7
                        // swap width and height in the clip. For transform 1 with drawX 50 and
                        // width 20 the clip covers x 30 to 50.
                        if (unflipped) {
                            if (transform == 0) {
                                g.setClip(drawX, drawY, width, height);
                                g.drawImage(tileImg, drawX - srcX, drawY - srcY, 0);
                            } else if (transform == 1) {
                                g.setClip(drawX - width, drawY, width, height);
                                GameLogic.drawFrame(g, tileImg, drawX - width - (imgWidth - srcX - width), drawY - srcY, 4);
                            } else if (transform == 2) {
                                g.setClip(drawX, drawY - height, width, height);
                                GameLogic.drawFrame(g, tileImg, drawX - srcX, drawY - height - (imgHeight - srcY - height), 6);
                            } else if (transform == 3) {
                                g.setClip(drawX - width, drawY - height, width, height);
                                GameLogic.drawFrame(g, tileImg, drawX - width - (imgWidth - srcX - width), drawY - height - (imgHeight - srcY - height), 2);
                            } else if (transform == 4) {
                                g.setClip(drawX, drawY, height, width);
                                GameLogic.drawFrame(g, tileImg, drawX - (imgHeight - height - srcY), drawY - (imgWidth - width - srcX), 5);
                            } else if (transform == 5) {
                                g.setClip(drawX, drawY, height, width);
                                GameLogic.drawFrame(g, tileImg, drawX - (imgHeight - height - srcY), drawY - srcX, 1);
                            } else if (transform == 6) {
                                g.setClip(drawX, drawY, height, width);
                                GameLogic.drawFrame(g, tileImg, drawX - srcY, drawY - (imgWidth - srcX - width), 3);
                            } else if (transform == 7) {
                                g.setClip(drawX, drawY, height, width);
                                GameLogic.drawFrame(g, tileImg, drawX - srcY, drawY - srcX, 7);
                            }
                        } else if (transform == 0) {
                            g.setClip(x + x - drawX - width, drawY, width, height);
                            GameLogic.drawFrame(g, tileImg, x + x - drawX + srcX - imgWidth, drawY - srcY, 4);
                        } else if (transform == 1) {
                            g.setClip(x + x - drawX, drawY, width, height);
                            g.drawImage(tileImg, x + x - drawX - srcX, drawY - srcY, 0);
                        } else if (transform == 2) {
                            g.setClip(x + x - drawX - width, drawY - height, width, height);
                            GameLogic.drawFrame(g, tileImg, x + x + srcX - drawX - imgWidth, drawY - height - (imgHeight - srcY - height), 2);
                        } else if (transform == 3) {
                            g.setClip(x + x - drawX, drawY - height, width, height);
                            GameLogic.drawFrame(g, tileImg, x + x - drawX - srcX, drawY - height - imgHeight + srcY + height, 6);
                        } else if (transform == 4) {
                            g.setClip(x + x - drawX - height, drawY, height, width);
                            GameLogic.drawFrame(g, tileImg, x + x - drawX - height - srcY, drawY - imgWidth + width + srcX, 3);
                        } else if (transform == 5) {
                            g.setClip(x + x - drawX - height, drawY, height, width);
                            GameLogic.drawFrame(g, tileImg, x + x - drawX - height - srcY, drawY - srcX, 7);
                        } else if (transform == 6) {
                            g.setClip(x + x - drawX - height, drawY, height, width);
                            GameLogic.drawFrame(g, tileImg, x + x - drawX + srcY - imgHeight, drawY - imgWidth + srcX + width, 5);
                        } else if (transform == 7) {
                            g.setClip(x + x - drawX - height, drawY, height, width);
                            GameLogic.drawFrame(g, tileImg, x + x - drawX + srcY - imgHeight, drawY - srcX, 1);
                        }
                    }
                }
            }

            // Restores a full-screen clip so drawing after this call is not limited to the last
            // part's rectangle.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    /**
     * Swaps one slot's image for newTileId's, keyed by its absolute value and loaded from /map/
     * with cacheMode when not cached. A failed load returns false and changes nothing; tileIndex
     * must lie inside tileIds and tiles.
     */
    public final boolean setPart(int tileIndex, int newTileId, int cacheMode) {
        if (newTileId <= 0) {
            newTileId = -newTileId;
        }

        String cacheKey = String.valueOf(newTileId);
        BitmapImage newImage;

        if (tileCache.containsKey(cacheKey)) {
            newImage = (BitmapImage) tileCache.get(cacheKey);
        } else {
            newImage = UiHelper.loadCachedImage("/map/", cacheKey, cacheMode);
            if (newImage != null) {
                tileCache.put(cacheKey, newImage);
            }
        }

        boolean success = newImage != null;
        if (success) {
            // The new key is counted before the old one is released, so resetting a slot to the id
            // it already holds moves its count up and back down without reaching zero and evicting
            // the image.
            adjustRefCount(cacheKey, true);
            adjustRefCount(String.valueOf(Math.abs(tileIds[tileIndex])), false);
            // The id is stored as its absolute value, so a slot set with a negative id reads back
            // positive from getTileId.
            tileIds[tileIndex] = (short) newTileId;
            tiles[tileIndex] = newImage;
        }

        return success;
    }

    public final int getFrame() {
        return frame;
    }

    public final void setFrame(int startFrame) {
        int groupLen = sequences[group].length - 3;
        frame = 0;
    }

    /**
     * Returns -1 when no ids are loaded or index is out of range; a stored id can itself be
     * negative or Short.MAX_VALUE.
     */
    public final int getTileId(int index) {
        return tileIds == null || index < 0 || index >= tileIds.length ? -1 : tileIds[index];
    }

    /**
     * Steps through frames 0 to frameCount and wraps; with frameCount 3 the frames run 0, 1, 2, 3,
     * 0.
     */
    public final void nextFrame() {
        if (frame < frameCount) {
            frame++;
        } else {
            frame = 0;
        }
    }

    /**
     * True on the last frame, and on every frame when frameCount is 0.
     */
    public final boolean isLastFrame() {
        return frame >= frameCount;
    }

    /**
     * True after release, for an out-of-range index, a Short.MAX_VALUE slot or a failed load.
     */
    public final boolean isEmpty(int tileIndex) {
        return tiles == null || tileIndex < 0 || tileIndex >= tiles.length || tiles[tileIndex] == null;
    }

    /**
     * Returns one reference per id other than Short.MAX_VALUE and nulls every table, after which
     * draw does nothing and getTileId gives -1; a second call finds tileIds null and releases
     * nothing more.
     */
    public final void release() {
        if (tileIds != null) {
            for (int i = tileIds.length - 1; i >= 0; i--) {
                if (tileIds[i] != Short.MAX_VALUE) {
                    adjustRefCount(String.valueOf(Math.abs(tileIds[i])), false);
                }
            }
        }

        tileIds = null;
        sequences = null;
        commands = null;
        tileInfo = null;
        tiles = null;
        frame = 0;
    }
}
