/*
 * Gives the menu screens shared static helpers that load images and data, draw digits, panels,
 * dialogs, icons and '@'-marked text, split delimited strings and manage named PocketStore stores.
 * Images come from compact assets that loadImage rebuilds, or from byte arrays held once in
 * imageCache or in a store's single entry, and the static block loads the fixed digit and icon
 * strips at class init. Text drawing and wrapping both read codes through charIndex and measure
 * with font, so font and lineHeight must be set before they run. checkLock reads the lock flag
 * from the store "RMS" plus the version tag and lockApp writes it, while saveRecord calls lockApp
 * when a write to a store whose name does not start with "RMS" throws StorageException.
 */
package com.renrelix.TY_dcn_4022L.menu;

import app.core.AppHost;
import app.net.Connector;
import app.sms.SmsConnection;
import app.sms.TextMessage;
import app.storage.MissingFileException;
import app.storage.NotFoundException;
import app.storage.PocketStore;
import app.storage.RecordStoreException;
import app.storage.StorageException;
import app.ui.BitmapImage;
import app.ui.Graphics;
import app.ui.TextStyle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Has only a private constructor and static members, so every screen shares the same images,
 * cache, font and lock flag.
 */
public class UiHelper {
    private static BitmapImage iconX;
    private static BitmapImage smallDigits;
    private static BitmapImage digitsMenuA;
    private static BitmapImage digitsMenuB;
    private static BitmapImage mediumDigits;
    private static BitmapImage largeDigits;
    public static BitmapImage missIcon;
    /**
     * Sheet of 24-pixel cells, nine per row, that drawTileAt clips from; the static block does not
     * load it, so it is assigned elsewhere before tile codes are drawn.
     */
    public static BitmapImage tileSheet;
    protected static BitmapImage menuSprites;
    /**
     * Built on the first alpha-blended drawPanel call and reused for every later panel.
     */
    private static BitmapImage stripePattern;
    /**
     * Maps names to raw byte arrays; loadCachedImage and openCachedStream remove an entry as they
     * read it, so each stored array serves one load, and clearCache drops the numeric keys from
     * "0" upward.
     */
    public static Hashtable imageCache;
    private static Random random;
    /**
     * Set by lockApp and by checkLock's failure path, and restored from the "RMS" store by
     * checkLock.
     */
    public static boolean locked;
    // Set while saveRecord retries a full "L_" save, so the retry's own failure does not retry again.
    private static boolean retrying;
    public static byte slot;
    /**
     * Row height in pixels; drawToggleTab makes tabs lineHeight + 4 tall and drawMenuSprite
     * centres its 24-pixel sprites on it.
     */
    public static byte lineHeight;
    /**
     * Measures text for drawRichText, wrapText and wrapAllLines, so it must be set before any of
     * them runs.
     */
    public static TextStyle font;
    
    static {
        // Runs on first use of UiHelper. loadImage reads PacketSender.instance, so if that is unset
        // the exception is swallowed and these images stay null.
        UiHelper.iconX = loadImage("/menu36.png");
        UiHelper.smallDigits = loadImage("/number0.png");
        UiHelper.digitsMenuA = loadImage("/menu27.png");
        UiHelper.digitsMenuB = loadImage("/menu31.png");
        UiHelper.mediumDigits = loadImage("/number1.png");
        UiHelper.largeDigits = loadImage("/number2.png");
        UiHelper.missIcon = loadImage("/miss.png");
        UiHelper.menuSprites = loadImage("/menu32.png");
        UiHelper.imageCache = new Hashtable(48);
        UiHelper.random = new Random();
    }

    private UiHelper() {
    }

    // Maps the character following '@' to a markup code, or -1 if it is none.
    private static int charIndex(final char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        // Characters from '!' to '/' skip this block and return c - 23, so '!' gives 10 and '/'
        // gives 24, codes that drawRichText draws as menu sprites.
        if (c < '!' || c >= '0') {
            int n;
            // These five letters get fixed codes ahead of the general range: 'x' gives 99, the
            // code drawRichText draws as iconX, while '}' gives 59 and '{' gives 75, both in the
            // tile range.
            if (c == '}') {
                n = 59;
            }
            else if (c == 'z') {
                n = 15;
            }
            else if (c == 'y') {
                n = 11;
            }
            else if (c == 'x') {
                n = 99;
            }
            else if (c == '{') {
                n = 75;
            }
            else {
                // Everything else from ':' up to '~' maps to c - '!', so ':' gives 25 and 'a'
                // gives 64; space, control characters and characters from DEL up give -1, which
                // callers treat as plain text.
                if (c < ':' || c >= '\u007f') {
                    return -1;
                }
                n = c - '!';
            }
            return n;
        }
        return c - 23;
    }

    /**
     * Clearing the sign bit keeps the random value non-negative before the modulo, so a positive n
     * gives a result from 0 to n - 1; n of 0 throws ArithmeticException.
     */
    protected static int nextRandom(final int n) {
        return (UiHelper.random.nextInt() & Integer.MAX_VALUE) % n;
    }

    /**
     * Returns 10 raised to n2 by repeated multiplication, worked out from n2 alone: n2 of 3 starts
     * at 10 and multiplies twice to give 1000, n2 of 0 gives 1, and a negative n2 skips the loop
     * and gives 10. From n2 of 10 upward the result overflows int.
     */
    protected static int powerOfTen(final int n, final int n2) {
        int n3 = 1;
        if (n2 != 0) {
            int n4 = 10;
            for (int i = n2 - 1; i > 0; --i, n4 *= 10) {}
            n3 = n4;
        }
        return n3;
    }

    // Images are stored without PNG signature, IHDR header and IEND trailer; these are rebuilt here.
    protected static BitmapImage loadImage(final String s) {
        // PacketSender.instance must be set, since its class locates the asset; any exception,
        // including one from a null instance, is caught below and gives null.
        InputStream openAsset = null;
        try {
            openAsset = AppHost.openAsset(PacketSender.instance.getClass(), s);
            if (openAsset == null) {
                return null;
            }
            // The asset starts with a two-byte big-endian length n2, followed by the n2 payload
            // bytes that are spread over the rebuilt buffer.
            final byte[] array = new byte[2];
            openAsset.read(array, 0, 2);
            final int n = array[0] & 0xFF;
            final int n2 = (array[1] & 0xFF) + (n << 8);
            // The buffer holds 29 fixed or copied leading bytes, n2 - 4 body bytes and 12 trailing
            // bytes, n2 + 37 in all; for n2 of 100 it is 137 bytes with the last at index 136.
            final byte[] array2 = new byte[n2 + 37];
            array2[0] = -119;
            array2[1] = 80;
            array2[2] = 78;
            array2[3] = 71;
            array2[4] = 13;
            array2[5] = 10;
            array2[6] = 26;
            array2[7] = 10;
            array2[8] = 0;
            array2[9] = 0;
            array2[10] = 0;
            array2[11] = 13;
            array2[12] = 73;
            array2[13] = 72;
            array2[14] = 68;
            array2[15] = 82;
            array2[16] = 0;
            array2[17] = 0;
            array2[18] = 0;
            // One payload byte goes to index 19 and three to indexes 23 to 25, between fixed zero
            // bytes; with the n2 - 4 body bytes that accounts for all n2 payload bytes.
            openAsset.read(array2, 19, 1);
            array2[20] = 0;
            array2[21] = 0;
            array2[22] = 0;
            openAsset.read(array2, 23, 3);
            array2[26] = 0;
            array2[27] = 0;
            array2[28] = 0;
            openAsset.read(array2, 29, n2 - 4);
            // n3 starts at n2 + 25, the first index after the body, and the fixed trailing bytes
            // then fill up to index n2 + 36.
            int n3 = n2 - 5 + 29 + 1;
            array2[n3] = 0;
            int n4 = n3 + 1;
            array2[n4] = 0;
            int n5 = n4 + 1;
            array2[n5] = 0;
            int n6 = n5 + 1;
            array2[n6] = 0;
            int n7 = n6 + 1;
            array2[n7] = 73;
            int n8 = n7 + 1;
            array2[n8] = 69;
            int n9 = n8 + 1;
            array2[n9] = 78;
            int n10 = n9 + 1;
            array2[n10] = 68;
            int n11 = n10 + 1;
            array2[n11] = -82;
            int n12 = n11 + 1;
            array2[n12] = 66;
            int n13 = n12 + 1;
            array2[n13] = 96;
            array2[n13 + 1] = -126;
            // The whole buffer is decoded; a decode failure lands in the catch, and the stream is
            // still closed in finally before null is returned.
            return BitmapImage.decodeBytes(array2, 0, array2.length);
        }
        catch (Exception e) {
            new StringBuffer().append("imgErr1:").append(s).toString();
        }
        finally {
            if (openAsset != null) {
                try {
                    openAsset.close();
                }
                catch (IOException ex) {}
            }
        }
        return null;
    }

    /**
     * When n is non-zero or key is cached, the bytes come from imageCache, or else from the
     * PocketStore named key through readRecordBytes, and are decoded directly; otherwise the asset
     * s + key + ".png" goes through loadImage. Missing bytes or any exception give null.
     */
    public static BitmapImage loadCachedImage(final String s, final String key, final int n) {
        BitmapImage scaleImage = null;
        try {
            final boolean containsKey = UiHelper.imageCache.containsKey(key);
            // A cached key is always taken from the cache, even when n is non-zero.
            if (n != 0 || containsKey) {
                byte[] array = null;
                if (UiHelper.imageCache.containsKey(key)) {
                    // remove both reads and evicts the entry, so a second call with the same key
                    // falls through to the store or to the asset.
                    array = (byte[])UiHelper.imageCache.remove(key);
                }
                else {
                    array = readRecordBytes(key);
                }
                BitmapImage bitmapImage;
                if (array != null) {
                    bitmapImage = BitmapImage.decodeBytes(array, 0, array.length);
                }
                else {
                    bitmapImage = null;
                }
                scaleImage = bitmapImage;
            }
            else {
                scaleImage = loadImage(new StringBuffer().append(s).append(key).append(".png").toString());
            }
            return scaleImage;
        }
        catch (Exception e2) {
            new StringBuffer().append("imgErr3:").append(key).toString();
        }
        return scaleImage;
    }

    /**
     * Opens a data stream for s, trying imageCache by the full name first. With n of 0, a miss
     * retries the cache with the part of s from its last '/' up to its last '.', slash included,
     * so "/data/map3.bin" checks "/map3", and then opens s as an asset. A non-zero n reads the
     * PocketStore named s. Exceptions return null.
     */
    public static DataInputStream openCachedStream(final String s, final int n) {
        DataInputStream openAsset = null;
        try {
            if (UiHelper.imageCache.containsKey(s)) {
                openAsset = new DataInputStream(new ByteArrayInputStream((byte[])UiHelper.imageCache.remove(s)));
            }
            else if (n == 0) {
                // A name without '/' makes substring throw on the start index -1, and the catch
                // returns null.
                final String substring = s.substring(s.lastIndexOf('/'), s.lastIndexOf('.'));
                if (UiHelper.imageCache.containsKey(substring)) {
                    openAsset = new DataInputStream(new ByteArrayInputStream((byte[])UiHelper.imageCache.remove(substring)));
                }
                else {
                    openAsset = new DataInputStream(AppHost.openAsset(PacketSender.instance.getClass(), s));
                }
            }
            else {
                // When readRecordBytes returns null, ByteArrayInputStream throws
                // NullPointerException, which the catch turns into a null result.
                openAsset = new DataInputStream(new ByteArrayInputStream(readRecordBytes(s)));
            }
            return openAsset;
        }
        catch (Exception e) {
            new StringBuffer().append("imgErr2:").append(s).toString();
        }
        return openAsset;
    }

    /**
     * Returns a stream over entry 1 only when readIndex() is 1, otherwise null. The store is closed in
     * finally after the entry is read. flag is not read.
     */
    protected static DataInputStream openRecordStream(final String s, final boolean flag) {
        try {
            final PocketStore open = PocketStore.open(s, true);
            if (open != null && open.readIndex() == 1) {
                try {
                    return new DataInputStream(new ByteArrayInputStream(open.readSlot(1)));
                }
                finally {
                    open.detach();
                }
            }
        }
        catch (MissingFileException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreException ex2) {
            ex2.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the names of stores not starting with "RMS" or "L_", joined with '|', and deletes
     * each "RMS" store whose name does not end with the version tag. With names "RMSold",
     * "L_USER", "save" and "cfg" and a tag that "RMSold" lacks, "RMSold" is deleted and the result
     * is "save|cfg". A null list gives "".
     */
    protected static String listRecordStores() {
        final String[] listNames = PocketStore.listNames();
        if (listNames != null) {
            final int length = listNames.length;
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < length; ++i) {
                if (!listNames[i].startsWith("RMS")) {
                    if (!listNames[i].startsWith("L_")) {
                        sb.append(listNames[i]).append('|');
                    }
                }
                else if (!listNames[i].endsWith(PacketSender.versionTag)) {
                    deleteRecord(listNames[i]);
                }
            }
            // Drops the '|' after the last kept name; an empty buffer is left as it is.
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
            // More than 100 stores in total, counting deleted and skipped ones, locks the app
            // through lockApp, the same limit checkLock applies.
            if (length > 100) {
                lockApp();
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Reads the resource s + s2 whole and builds a String from its bytes with the platform default
     * charset.
     */
    protected static String readTextResource(final String s, final String s2, final boolean b) {
        return new String(readResourceBytes(new StringBuffer().append(s).append(s2).toString()));
    }

    /**
     * Draws a panel n3 by n4 at (n, n2) with a one-pixel bevel around it. The fill is a tiled
     * image made from one ARGB value with alpha enabled when PacketSender.hasAlphaBlend is set,
     * and solid black otherwise; the caller's clip is saved first and restored.
     */
    public static void drawPanel(final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        final int clipLeft = graphics.getClipLeft();
        final int clipTop = graphics.getClipTop();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // Clips to the panel plus one pixel on each side, so the 32 by 16 tiles, which step past
        // the right and bottom edges, are cut off at the bevel.
        graphics.setClip(n - 1, n2 - 1, n3 + 2, n4 + 2);
        if (PacketSender.hasAlphaBlend) {
            // Built once from 512 pixels as a 32 by 16 image and kept in stripePattern.
            if (UiHelper.stripePattern == null) {
                final int[] srcARGB = new int[512];
                for (int i = 0; i < 512; ++i) {
                    srcARGB[i] = -1087891906;
                }
                UiHelper.stripePattern = BitmapImage.fromPixels(srcARGB, 32, 16, true);
            }
            // Tiles step 32 across and 16 down from the panel's top-left until they cover n3 by
            // n4.
            for (int j = 0; j < n3; j += 32) {
                for (int k = 0; k < n4; k += 16) {
                    graphics.drawImage(UiHelper.stripePattern, n + j, n2 + k, 0);
                }
            }
        }
        else {
            // The black fill is one pixel wider and taller than n3 by n4.
            graphics.setColor(0);
            graphics.fillRect(n, n2, n3 + 1, n4 + 1);
        }
        graphics.setColor(4993643);
        graphics.drawLine(n - 1, n2 - 1, n + n3 + 1, n2 - 1);
        graphics.drawLine(n - 1, n2 - 1, n - 1, n2 + n4);
        graphics.setColor(1708837);
        // The caller's clip is restored before the right and bottom edges, so those two lines are
        // drawn under it rather than under the panel clip.
        graphics.setClip(clipLeft, clipTop, clipWidth, clipHeight);
        graphics.drawLine(n + n3 + 1, n2 - 1, n + n3 + 1, n2 + n4);
        graphics.drawLine(n - 1, n2 + n4, n + n3 + 1, n2 + n4);
    }

    /**
     * Clears a menu's area to black, as the other full-screen menus do before they draw.
     */
    public static void fillBackground(final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(n, n2, n3, n4);
    }

    /**
     * Sets the HUD mode that BalloonSprite reads as GameLogic.screenMode; mode 3 hides the NPC
     * labels, and selecting a target brings them back with 0.
     */
    static void setMode(final int mode) {
        GameLogic.screenMode = (byte) mode;
    }

    /**
     * Draws one 24 by 24 cell of tileSheet at (n, n2), clipped to where that cell overlaps the
     * current clip. tile is reduced by 10 and then picks column tile % 9 and row tile / 9: tile 32
     * becomes 22, column 4 and row 2, so the sheet is drawn at (n - 96, n2 - 48) and only that
     * cell shows.
     */
    protected static void drawTileAt(final Graphics graphics, final int n, final int n2, int tile) {
        tile -= 10;
        final int clipLeft = graphics.getClipLeft();
        final int clipTop = graphics.getClipTop();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        int n3;
        if (n > clipLeft) {
            n3 = n;
        }
        else {
            n3 = clipLeft;
        }
        int n4;
        if (n2 > clipTop) {
            n4 = n2;
        }
        else {
            n4 = clipTop;
        }
        int n5;
        // The width runs to the clip's right edge when the cell passes it, otherwise to the cell's
        // right edge measured from the clamped left n3; the height is found the same way.
        if (n + 24 > clipLeft + clipWidth) {
            n5 = clipLeft + clipWidth - n;
        }
        else {
            n5 = n + 24 - n3;
        }
        int n6;
        if (n2 + 24 > clipTop + clipHeight) {
            n6 = clipTop + clipHeight - n2;
        }
        else {
            n6 = n2 + 24 - n4;
        }
        graphics.setClip(n3, n4, n5, n6);
        graphics.drawImage(UiHelper.tileSheet, (n - (tile - tile / 9 * 9) * 24), (n2 - tile / 9 * 24), 0);
        graphics.setClip(clipLeft, clipTop, clipWidth, clipHeight);
    }

    /**
     * Draws a tab at (n2, n3): a body n wide flanked by two 5-pixel slopes, n + 10 wide in all and
     * lineHeight + 4 tall. b picks one of two fill colours, and one outline colour traces the top,
     * both slopes and the base.
     */
    protected static final void drawToggleTab(final Graphics graphics, final int n, final int n2, final int n3, final boolean b) {
        if (b) {
            graphics.setColor(3552822);
        }
        else {
            graphics.setColor(12763071);
        }
        final int n4 = UiHelper.lineHeight + 4;
        graphics.fillTriangle(n2, n3 + n4, n2 + 5, n3, n2 + 5, n3 + n4);
        graphics.fillTriangle(n2 + 5 + n, n3 + n4, n2 + 5 + n, n3, n2 + 10 + n, n3 + n4);
        graphics.fillRect(n2 + 5, n3, n, n4);
        graphics.setColor(8026746);
        graphics.drawLine(n2, n3 + n4, n2 + 5, n3);
        graphics.drawLine(n2 + 5, n3, n2 + 5 + n, n3);
        graphics.drawLine(n2 + 5 + n, n3, n2 + 10 + n, n3 + n4);
        graphics.drawLine(n2, n3 + n4, n2 + 10 + n, n3 + n4);
    }

    /**
     * Draws s at (n2, n3) over a black copy one pixel right and down; a null s draws nothing.
     */
    protected static final void drawShadowedText(final Graphics graphics, final int color, final int n, final String s, final int n2, final int n3) {
        if (s != null) {
            graphics.setColor(0);
            graphics.drawString(s, n2 + 1, n3 + 1, 0);
            graphics.setColor(color);
            graphics.drawString(s, n2, n3, 0);
        }
    }

    // '@' followed by a code character switches the colour (0-9) or inserts an icon.
    protected static void drawRichText(final Graphics graphics, final int color, final String s, int n, final int n2) {
        final int length = s.length();
        // With no '@', or with the first '@' as the last character, the string goes straight to
        // drawString in the current colour.
        if (s.indexOf(64) != -1 && s.indexOf(64) != length - 1) {
            final int charIndex = charIndex(s.charAt(1 + s.indexOf(64)));
            int n3;
            int n5;
            // An invalid first code leaves all text pending from index 0, so that '@' and its next
            // character print as plain text, while the search resumes two places after the '@'.
            if (charIndex == -1) {
                n3 = 0;
                n5 = s.indexOf(64) + 2;
            }
            else {
                // A valid first code draws the text before it in the graphics' current colour, not
                // in color, and moves x past it by font's width.
                if (s.indexOf(64) != 0) {
                    graphics.drawSubstring(s, 0, s.indexOf(64), n, n2, 0);
                    n += font.measureSubstring(s, 0, s.indexOf(64));
                }
                n3 = 2 + s.indexOf(64);
                // Codes 10 to 36 are menu sprites that advance x by 24; 99 draws iconX without
                // advancing; any other code from 37 up is a tile drawn with code - 27 that
                // advances x by 27.
                if (charIndex >= 10) {
                    if (charIndex < 37) {
                        drawMenuSprite(graphics, n, n2, charIndex);
                        n += 24;
                    }
                    else if (charIndex == 99) {
                        graphics.drawImage(UiHelper.iconX, n, n2, 0);
                    }
                    else {
                        drawTileAt(graphics, n, n2, charIndex - 27);
                        n += 27;
                    }
                }
                else {
                    // Codes 0 to 9 only change the colour, and code 0 restores color. E.g. "Hi
                    // @1Bob@0!" draws "Hi ", switches to colour 1, draws "Bob", returns to color
                    // and draws "!".
                    final int colorForIndex = colorForIndex(charIndex);
                    if (colorForIndex == 0) {
                        graphics.setColor(color);
                    }
                    else {
                        graphics.setColor(colorForIndex);
                    }
                }
                n5 = n3;
            }
            // n3: start of the pending plain text, n5: where to look for the next '@'
            while (n3 < length && n5 <= length && n5 != -1) {
                n5 = s.indexOf(64, n5);
                if (n5 != -1 && n5 >= n3 && n5 < length - 1) {
                    final int nextCode = charIndex(s.charAt(n5 + 1));
                    // A '@' followed by a non-code character is passed over by one place and stays
                    // in the pending text.
                    if (nextCode == -1) {
                        ++n5;
                        continue;
                    }
                    // Pending text up to the marker is drawn first, so it keeps the colour set
                    // before the marker.
                    if (n3 < n5) {
                        graphics.drawSubstring(s, n3, n5 - n3, n, n2, 0);
                        n = font.measureSubstring(s, n3, n5 - n3) + n;
                    }
                    n3 = n5 + 2;
                    ++n5;
                    if (nextCode < 10) {
                        final int nextColor = colorForIndex(nextCode);
                        if (nextColor == 0) {
                            graphics.setColor(color);
                        }
                        else {
                            graphics.setColor(nextColor);
                        }
                    }
                    else if (nextCode < 37) {
                        drawMenuSprite(graphics, n, n2, nextCode);
                        n += 24;
                    }
                    else if (nextCode == 99) {
                        graphics.drawImage(UiHelper.iconX, n, n2, 0);
                    }
                    else {
                        drawTileAt(graphics, n, n2, nextCode - 27);
                        n += 27;
                    }
                    continue;
                }
                // No further marker, or a '@' in the last position: the rest is drawn and n5 of -1
                // ends the loop.
                n5 = -1;
                graphics.drawSubstring(s, n3, length - n3, n, n2, 0);
            }
        }
        else {
            graphics.drawString(s, n, n2, 0);
        }
    }

    /**
     * Returns the RGB colour for codes 1 to 9 and 0 for code 0 or any other value, which
     * drawRichText reads as the caller's colour.
     */
    private static int colorForIndex(final int n) {
        int n2 = 0;
        switch (n) {
            case 1: {
                n2 = 16711680;
                break;
            }
            case 2: {
                n2 = 16711935;
                break;
            }
            case 3: {
                n2 = 16776960;
                break;
            }
            case 4: {
                n2 = 8388736;
                break;
            }
            case 5: {
                n2 = 2077938;
                break;
            }
            case 6: {
                n2 = 16751052;
                break;
            }
            case 7: {
                n2 = 65280;
                break;
            }
            case 8: {
                n2 = 65535;
                break;
            }
            case 9: {
                n2 = 8421376;
                break;
            }
        }
        return n2;
    }

    /**
     * Draws integer n at (n2, n3) from a digit strip chosen by n4: 1 uses digitsMenuA and 2
     * digitsMenuB with 9 by 12 cells, 3 uses mediumDigits and 4 largeDigits with 16 by 19 cells,
     * and any other value uses smallDigits with 4-pixel cells. Each digit is clipped to its cell
     * with the strip shifted so that digit's column lands in it, and the caller's clip is restored
     * at the end.
     */
    protected static void drawNumber(final Graphics graphics, int n, final int n2, final int n3, final int n4) {
        final int clipLeft = graphics.getClipLeft();
        final int clipTop = graphics.getClipTop();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // Values from 1000000000 up count as 10 digits, the most a positive int has.
        int n5;
        if (n < 10) {
            n5 = 1;
        }
        else if (n < 100) {
            n5 = 2;
        }
        else if (n < 1000) {
            n5 = 3;
        }
        else if (n < 10000) {
            n5 = 4;
        }
        else if (n < 100000) {
            n5 = 5;
        }
        else if (n < 1000000) {
            n5 = 6;
        }
        else if (n < 10000000) {
            n5 = 7;
        }
        else if (n < 100000000) {
            n5 = 8;
        }
        else if (n < 1000000000) {
            n5 = 9;
        }
        else {
            n5 = 10;
        }
        if (n4 == 1) {
            if (n5 == 1) {
                graphics.setClip(n2, n3, 9, 12);
                graphics.drawImage(UiHelper.digitsMenuA, (n2 - n * 9), n3, 0);
            }
            else {
                // Digits go right to left from the last digit's cell. For n of 305 in style 1 at
                // n2 of 10, '5' is clipped at x 28 with the strip at 28 - 45, then '0' at 19 and
                // '3' at 10.
                for (int n6 = n2 + (n5 - 1) * 9; n5 > 0; --n5, n /= 10, n6 -= 9) {
                    final int n7 = n % 10;
                    graphics.setClip(n6, n3, 9, 12);
                    graphics.drawImage(UiHelper.digitsMenuA, n6 - n7 * 9, n3, 0);
                }
            }
        }
        else if (n4 == 2) {
            if (n5 == 1) {
                graphics.setClip(n2, n3, 9, 12);
                graphics.drawImage(UiHelper.digitsMenuB, (n2 - n * 9), n3, 0);
            }
            else {
                for (int n8 = n2 + (n5 - 1) * 9; n5 > 0; --n5, n /= 10, n8 -= 9) {
                    final int n9 = n % 10;
                    graphics.setClip(n8, n3, 9, 12);
                    graphics.drawImage(UiHelper.digitsMenuB, n8 - n9 * 9, n3, 0);
                }
            }
        }
        else if (n4 == 3) {
            if (n5 == 1) {
                graphics.setClip(n2, n3, 16, 19);
                graphics.drawImage(UiHelper.mediumDigits, (n2 - n * 16), n3, 0);
            }
            else {
                for (int n10 = n2 + (n5 - 1 << 4); n5 > 0; --n5, n /= 10, n10 -= 16) {
                    final int n11 = n % 10;
                    graphics.setClip(n10, n3, 16, 19);
                    graphics.drawImage(UiHelper.mediumDigits, n10 - n11 * 16, n3, 0);
                }
            }
        }
        else if (n4 == 4) {
            if (n5 == 1) {
                graphics.setClip(n2, n3, 16, 19);
                graphics.drawImage(UiHelper.largeDigits, (n2 - n * 16), n3, 0);
            }
            else {
                for (int n12 = n2 + (n5 - 1 << 4); n5 > 0; --n5, n /= 10, n12 -= 16) {
                    final int n13 = n % 10;
                    graphics.setClip(n12, n3, 16, 19);
                    graphics.drawImage(UiHelper.largeDigits, n12 - n13 * 16, n3, 0);
                }
            }
        }
        else if (n5 == 1) {
            graphics.setClip(n2, n3, 4, 6);
            graphics.drawImage(UiHelper.smallDigits, (n2 - n * 4), n3, 0);
        }
        else {
            for (int n14 = n2 + (n5 - 1 << 2); n5 > 0; --n5, n /= 10, n14 -= 4) {
                final int n15 = n % 10;
                graphics.setClip(n14, n3, 4, 8);
                graphics.drawImage(UiHelper.smallDigits, n14 - n15 * 4, n3, 0);
            }
        }
        graphics.setClip(clipLeft, clipTop, clipWidth, clipHeight);
    }

    /**
     * Draws n in digitsMenuA cells centred near n2 and can bounce its n4 lowest digits by frame
     * n5. The start moves left by about half the width each extra 9-pixel digit adds: 4 for two
     * digits, 9 for three, 14 for four, up to 40 for ten. With n4 of 0 the shifted position goes
     * to drawNumber in style 1.
     */
    protected static void drawScore(final Graphics graphics, final int n, int n2, final int n3, int n4, final int n5) {
        final int clipLeft = graphics.getClipLeft();
        final int clipTop = graphics.getClipTop();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        int n6;
        if (n < 10) {
            n6 = 1;
        }
        else if (n < 100) {
            n6 = 2;
            n2 -= 4;
        }
        else if (n < 1000) {
            n6 = 3;
            n2 -= 9;
        }
        else if (n < 10000) {
            n6 = 4;
            n2 -= 14;
        }
        else if (n < 100000) {
            n6 = 5;
            n2 -= 18;
        }
        else if (n < 1000000) {
            n6 = 6;
            n2 -= 22;
        }
        else if (n < 10000000) {
            n6 = 7;
            n2 -= 27;
        }
        else if (n < 100000000) {
            n6 = 8;
            n2 -= 32;
        }
        else if (n < 1000000000) {
            n6 = 9;
            n2 -= 36;
        }
        else {
            n6 = 10;
            n2 -= 40;
        }
        // i starts at the rightmost cell, and digit n7, counted from the ones place, is n % 10^(n7
        // + 1) / 10^n7; for n of 305 and n7 of 1 that is 305 % 100 / 10, which is 0.
        if (n4 != 0) {
            int i = n2 + (n6 - 1) * 9;
            for (int n7 = 0; n7 < n4; ++n7, i -= 9) {
                // Each digit rises 2 pixels a frame for four frames and falls back over four more,
                // its window starting 2 frames earlier per place. For the ones digit, frames 22 to
                // 25 give offsets 0, -2, -4, -6, frames 26 to 29 give -8, -6, -4, -2, and other
                // frames draw it level; the tens digit runs over frames 20 to 27.
                if (n5 < 26 - (n7 << 1) && n5 > 21 - (n7 << 1)) {
                    graphics.setClip(i, n3 - (n5 - 22 << 1) - (n7 << 2), 9, 12);
                    graphics.drawImage(UiHelper.digitsMenuA, (i - n % powerOfTen(10, n7 + 1) / powerOfTen(10, n7) * 9), n3 - (n5 - 22 << 1) - (n7 << 2), 0);
                }
                else if (n5 < 30 - (n7 << 1) && n5 >= 26 - (n7 << 1)) {
                    graphics.setClip(i, n3 - (30 - n5 << 1) + (n7 << 2), 9, 12);
                    graphics.drawImage(UiHelper.digitsMenuA, (i - n % powerOfTen(10, n7 + 1) / powerOfTen(10, n7) * 9), n3 - (30 - n5 << 1) + (n7 << 2), 0);
                }
                else {
                    graphics.setClip(i, n3, 9, 12);
                    graphics.drawImage(UiHelper.digitsMenuA, (i - n % powerOfTen(10, n7 + 1) / powerOfTen(10, n7) * 9), n3, 0);
                }
            }
            // Digits above the bouncing ones are drawn level from i onward; with n4 above the
            // digit count this loop does not run, and the extra bouncing places show 0.
            while (n4 < n6) {
                graphics.setClip(i, n3, 9, 12);
                graphics.drawImage(UiHelper.digitsMenuA, (i - n % powerOfTen(10, n4 + 1) / powerOfTen(10, n4) * 9), n3, 0);
                ++n4;
                i -= 9;
            }
        }
        else {
            drawNumber(graphics, n, n2, n3, 1);
        }
        graphics.setClip(clipLeft, clipTop, clipWidth, clipHeight);
    }

    /**
     * Removes cache keys "0" up to array.length - 1, so only the array's length matters.
     */
    protected static void clearCache(final short[] array) {
        for (int i = array.length - 1; i >= 0; --i) {
            UiHelper.imageCache.remove(String.valueOf(i));
        }
    }

    /**
     * Writes b at index 1 when readIndex() is 1; with any other count, the write without an index is used.
     */
    protected static void saveRecord(final String s, final byte[] b) {
        try {
            PocketStore open = null;
            try {
                open = PocketStore.open(s, true);
                if (open.readIndex() == 1) {
                    open.writeSlot(1, b, 0, b.length);
                }
                else {
                    open.append(b, 0, b.length);
                }
            }
            finally {
                if (open != null) {
                    open.detach();
                }
            }
        }
        catch (StorageException ex) {
            // storage is full
            if (s.startsWith("L_") && !retrying) {
                deleteRecords(false);
                retrying = true;
                saveRecord(s, b);
                retrying = false;
            }
            // The lock store's own write comes from lockApp, which has already set locked.
            if (!s.startsWith("RMS")) {
                lockApp();
            }
        }
        catch (NotFoundException ex2) {}
        catch (RecordStoreException ex3) {}
    }

    /**
     * Passes up to the first 12 listed names to PocketStore.delete, or all of them when b is true,
     * skipping names that start with "L_". Skipped names still count toward the 12. An exception
     * stops the loop at that name and is ignored.
     */
    public static void deleteRecords(final boolean b) {
        try {
            final String[] listNames = PocketStore.listNames();
            if (listNames != null) {
                int i = 12;
                if (b || listNames.length < 12) {
                    i = listNames.length;
                }
                for (int j = 0; j < i; ++j) {
                    if (!listNames[j].startsWith("L_")) {
                        PocketStore.delete(listNames[j]);
                    }
                }
            }
        }
        catch (MissingFileException ex) {}
        catch (RecordStoreException ex2) {}
    }

    /**
     * Parses elements split on c into ints: separators are counted first so the array is sized
     * once, then each field before a separator is parsed and the tail fills the last slot, so
     * "3,14,15" with ',' gives {3, 14, 15}. An empty field, such as after a trailing separator,
     * makes Integer.parseInt throw NumberFormatException to the caller.
     */
    protected static int[] splitInts(String elements, final char c) {
        int n = 0;
        final int length = elements.length();
        int indexOf = 0;
        int n2 = 0;
        // The count search starts at index 1, so a separator in the first position is not counted.
        while (indexOf < length && indexOf != -1) {
            indexOf = elements.indexOf(c, indexOf + 1);
            if (indexOf != -1) {
                ++n2;
            }
        }
        final int[] values = new int[1 + n2];
        for (int i = 0; i < n2; ++i) {
            final int sepIndex = elements.indexOf(c, n);
            values[i] = Integer.parseInt(elements.substring(n, sepIndex));
            n = sepIndex + 1;
        }
        values[values.length - 1] = Integer.parseInt(elements.substring(n));
        return values;
    }

    /**
     * Returns a new array where each line wider than maxSize by font is replaced, in order, by the
     * pieces wrapText makes of it; two lines where only the second splits in three give four
     * lines.
     */
    public static String[] wrapAllLines(final String[] array, final int maxSize) {
        final Vector<String> vector = new Vector<String>();
        for (int i = 0; i < array.length; ++i) {
            if (UiHelper.font.measureText(array[i]) > maxSize) {
                final String[] wrapText = wrapText(array[i], maxSize);
                for (int j = 0; j < wrapText.length; ++j) {
                    vector.addElement(wrapText[j]);
                }
            }
            else {
                vector.addElement(array[i]);
            }
        }
        final String[] array2 = new String[vector.size()];
        vector.copyInto(array2);
        return array2;
    }

    /**
     * Reads resource s, undoes a chained XOR on its bytes and builds a String with the default
     * charset. The key byte is the length masked with 0x42, so a 10-byte resource has key 2.
     */
    protected static String decodeString(final String s) {
        final byte[] readResourceBytes = readResourceBytes(s);
        final byte b = (byte)(readResourceBytes.length & 0x42);
        // Runs from the end down so each byte is XORed with its predecessor before that
        // predecessor changes; a forward loop would chain through already restored bytes. For
        // {0x41, 0x03} the second byte becomes 0x42, then the first is XORed with key 2 to give
        // 0x43.
        for (int i = -1 + readResourceBytes.length; i > 0; --i) {
            final byte[] array = readResourceBytes;
            final int n = i;
            array[n] ^= readResourceBytes[i - 1];
        }
        // The first byte has no predecessor, so it alone takes the key.
        readResourceBytes[0] ^= b;
        return new String(readResourceBytes);
    }

    // Cleans up stores of other versions and loads the lock flag from "RMS" + version tag.
    protected static void checkLock() {
        PocketStore open = null;
        try {
            // For a versionTag ending in '0': if no listed name ends with the tag, every name
            // except "L_USER" is passed to PocketStore.delete.
            final boolean b = PacketSender.versionTag.charAt(-1 + PacketSender.versionTag.length()) == '0';
            // In this branch open stays null, so the "RMS" store is opened with true after the if.
            if (b) {
                final String[] listNames = PocketStore.listNames();
                if (listNames != null) {
                    boolean b2 = true;
                    for (int i = -1 + listNames.length; i >= 0; --i) {
                        if (listNames[i].endsWith(PacketSender.versionTag)) {
                            b2 = false;
                            break;
                        }
                    }
                    if (b2) {
                        for (int j = -1 + listNames.length; j >= 0; --j) {
                            if (!listNames[j].equals("L_USER")) {
                                PocketStore.delete(listNames[j]);
                            }
                        }
                    }
                }
            }
            else {
                // For other tags: if opening "RMS" + tag with false throws MissingFileException, "L_SYS" goes
                // as well. Tags ending in '3' also drop "L_VISTOR" and "L_USER".
                try {
                    // A successful open here is kept and used below, so the second open is
                    // skipped.
                    open = PocketStore.open(new StringBuffer().append("RMS").append(PacketSender.versionTag).toString(), false);
                }
                catch (MissingFileException ex2) {
                    try {
                        PocketStore.delete("L_SYS");
                    }
                    catch (MissingFileException ex3) {}
                    if (PacketSender.versionTag.charAt(-1 + PacketSender.versionTag.length()) == '3') {
                        try {
                            PocketStore.delete("L_VISTOR");
                            final String s = "L_USER";
                            PocketStore.delete(s);
                        }
                        catch (MissingFileException ex4) {}
                    }
                }
            }
            // Reached with open null in the '0' branch or after a MissingFileException above.
            if (open == null) {
                open = PocketStore.open(new StringBuffer().append("RMS").append(PacketSender.versionTag).toString(), true);
            }
            try {
                // The app locks when getMaxSize() is below 30720 or more than 100 names are listed.
                // Otherwise the first byte of entry 1 is the flag, with 1 meaning locked, as
                // lockApp writes it. When readIndex() is not 1, locked is cleared and a single 0 byte is
                // written.
                if (open.getMaxSize() < 30720 || PocketStore.listNames().length > 100) {
                    lockApp();
                }
                else if (open.readIndex() == 1) {
                    UiHelper.locked = (open.readSlot(1)[0] == 1);
                }
                else {
                    UiHelper.locked = false;
                    open.append(new byte[] { 0 }, 0, 1);
                }
            }
            finally {
                open.detach();
            }
        }
        catch (RecordStoreException ex) {
            // A RecordStoreException failure leaves the app locked.
            UiHelper.locked = true;
            ex.printStackTrace();
        }
    }

    public static boolean sendSms(String s, final String s2, final int n) {
        final String string = new StringBuffer().append("sms://").append(s).toString();
        SmsConnection open = null;
        try {
            open = (SmsConnection)Connector.open(string);
            final TextMessage textMessage = (TextMessage)open.newMessage("text");
            textMessage.setAddress(string);
            textMessage.setPayloadText(s2);
            // The same message object is sent each time, so n copies reach the address.
            for (int i = 0; i < n; ++i) {
                open.send(textMessage);
            }
            return true;
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            if (open != null) {
                try {
                    open.close();
                }
                catch (IOException ex2) {}
            }
        }
    }

    /**
     * Works as splitInts does but parses with Short.parseShort, so a field outside -32768 to 32767
     * also throws NumberFormatException.
     */
    protected static short[] splitShorts(String elements, final char c) {
        int n = 0;
        final int length = elements.length();
        int indexOf = 0;
        int n2 = 0;
        while (indexOf < length && indexOf != -1) {
            indexOf = elements.indexOf(c, indexOf + 1);
            if (indexOf != -1) {
                ++n2;
            }
        }
        final short[] values = new short[1 + n2];
        for (int i = 0; i < n2; ++i) {
            final int sepIndex = elements.indexOf(c, n);
            values[i] = Short.parseShort(elements.substring(n, sepIndex));
            n = sepIndex + 1;
        }
        values[values.length - 1] = Short.parseShort(elements.substring(n));
        return values;
    }

    /**
     * Splits substring into lines no wider than n pixels by font, never cutting a '@' marker in
     * two. Null gives null and an empty string one empty line. With n of 20 and 6-pixel letters,
     * "abcdef" reaches 24 at 'd', so "abc" is cut off and "def" forms the second line.
     */
    public static String[] wrapText(String substring, final int n) {
        if (substring == null) {
            return null;
        }
        final Vector elements = new Vector();
        final int length = substring.length();
        int n2 = 0;
        int n3 = 0;
        int i = 0;
        while (i < length) {
            int charIndex = -1;
            // A '@' in the last position has no code character after it and is measured as plain
            // text.
            if (substring.charAt(i) == '@' && 1 + i < length) {
                charIndex = charIndex(substring.charAt(1 + i));
            }
            int n4;
            // Colour codes take no width, and both marker characters are stepped over together, so
            // a line never splits between them.
            if (charIndex >= 0 && charIndex <= 9) {
                n4 = i + 2;
            }
            else if (charIndex != -1) {
                n3 += 14;
                n4 = i + 2;
            }
            else {
                n3 += UiHelper.font.measureChar(substring.charAt(i));
                n4 = i + 1;
            }
            if (n3 > n) {
                // line is full: start a new one at the current character
                elements.addElement(substring.substring(n2, i));
                n2 = i;
                n3 = 0;
                continue;
            }
            i = n4;
        }
        if (n3 <= n) {
            elements.addElement(substring.substring(n2));
        }
        final String[] array = new String[elements.size()];
        elements.copyInto(array);
        return array;
    }

    /**
     * Draws shape n from (n2, y): 0 a tick and 1 a cross, both 12 by 12, 2 and 3 an 8-wide
     * triangle pointing down or up, 4 a 17 by 17 bevelled box, and 19 a five-pointed star 47 wide
     * and 22 tall. Shapes 0, 1 and 19 use the current colour while the others set their own; any
     * other n draws nothing.
     */
    protected static void drawIcon(final Graphics graphics, final int n, final int n2, final int y) {
        switch (n) {
            case 0: {
                graphics.drawLine(n2, y + 8, n2 + 4, y + 8 + 4);
                graphics.drawLine(n2 + 4, y + 12, n2 + 12, y);
                break;
            }
            case 1: {
                graphics.drawLine(n2, y, n2 + 12, y + 12);
                graphics.drawLine(n2, y + 12, n2 + 12, y);
                break;
            }
            case 2: {
                graphics.setColor(12763071);
                graphics.fillTriangle(n2, y, n2 + 8, y, n2 + 8 / 2, y + 6);
                break;
            }
            case 3: {
                graphics.setColor(12763071);
                graphics.fillTriangle(n2, y + 8 - 2, n2 + 8, y + 8 - 2, n2 + 8 / 2, y);
                break;
            }
            case 4: {
                graphics.setColor(6783702);
                graphics.drawLine(n2, y, n2 + 16, y);
                graphics.drawLine(n2, y, n2, y + 16);
                graphics.setColor(4810428);
                graphics.drawRect(n2 + 1, y + 1, 14, 14);
                graphics.setColor(3887770);
                graphics.drawLine(n2 + 16, y, n2 + 16, y + 16);
                graphics.drawLine(n2, y + 16, n2 + 16, y + 16);
                break;
            }
            case 19: {
                graphics.drawLine(n2 + 23, y, n2 + 38, y + 22);
                graphics.drawLine(n2 + 23, y, n2 + 9, y + 22);
                graphics.drawLine(n2 + 47, y + 8, n2, y + 8);
                graphics.drawLine(n2 + 47, y + 8, n2 + 9, y + 22);
                graphics.drawLine(n2 + 38, y + 22, n2, y + 8);
                break;
            }
        }
    }

    /**
     * Draws a speech bubble: a filled rounded box n3 by n4 at (n, n2), an outline one pixel
     * outside it, and a tail pointing down from the bottom-left with its base from n + 5 to n + 15
     * and its tip at (n + 20, n2 + n4 + 15).
     */
    public static void drawDialog(final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        final int clipLeft = graphics.getClipLeft();
        final int clipTop = graphics.getClipTop();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // The clip reaches 15 pixels below the box so the tail is not cut off.
        graphics.setClip(n - 1, n2 - 1, n3 + 2, n4 + 15);
        graphics.setColor(16777215);
        graphics.fillRoundRect(n, n2, n3, n4, 10, 10);
        graphics.setColor(8355710);
        graphics.drawRoundRect(n - 1, n2 - 1, n3 + 1, n4 + 1, 10, 10);
        graphics.setColor(16777215);
        graphics.fillTriangle(n + 5, n2 + n4, n + 15, n2 + n4, n + 20, n2 + n4 + 15);
        graphics.setColor(8355710);
        graphics.drawLine(n + 5, n2 + n4, n + 20, n2 + n4 + 15);
        graphics.drawLine(n + 15, n2 + n4, n + 20, n2 + n4 + 15);
        graphics.setClip(clipLeft, clipTop, clipWidth, clipHeight);
    }

    /**
     * Draws an 87 by 8 slider track at (n, n2) and a 6 by 10 knob for position n3 of n4 steps.
     */
    public static final void drawSlider(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        graphics.setColor(5017652);
        graphics.fillRect(n, n2, 87, 8);
        graphics.setColor(3699747);
        graphics.fillRect(1 + n, 2 + n2, 86, 6);
        graphics.setColor(6731850);
        graphics.drawLine(2 + n, 4 + n2, n + 85, 4 + n2);
        graphics.setColor(3039004);
        graphics.drawLine(n, n2 + 8, n + 88, n2 + 8);
        graphics.drawLine(n + 87, n2, n + 87, n2 + 8);
        // The step is 84 / (n4 - 1) in whole pixels, taken before multiplying: with 5 steps it is
        // 21, so position 4 puts the knob at n + 84, while with 6 steps it is 16 and the last
        // position stops at n + 80. n4 of 1 divides by zero and throws ArithmeticException.
        final int n5 = 84 / (n4 - 1) * n3 + n;
        graphics.setColor(5003666);
        graphics.fillRect(n5, n2, 6, 10);
        graphics.setColor(11581921);
        graphics.fillRect(n5, n2, 5, 9);
        graphics.setColor(7964615);
        graphics.fillRect(n5 + 1, n2 + 1, 4, 8);
    }

    /**
     * Draws n scaled or tinted by n5 in style n4. Styles 1 and 2 rescale digitsMenuA or
     * digitsMenuB so each cell is n5 * 3 / 2 wide and n5 * 2 tall, right-aligned on n2. Styles 3
     * and 4 draw digitsMenuA or largeDigits at their own size through ImageScaler.drawTinted, n5 *
     * 3 lower, with n5 * 20 capped at 200 as the last argument; n5 of 4 gives a 12-pixel drop and
     * 80. Other styles draw nothing.
     */
    protected static void drawCountDigits(final Graphics graphics, int n, int n2, int n3, final int n4, final int n5) {
        int n6;
        if (n < 10) {
            n6 = 1;
        }
        else if (n < 100) {
            n6 = 2;
        }
        else if (n < 1000) {
            n6 = 3;
        }
        else if (n < 10000) {
            n6 = 4;
        }
        else if (n < 100000) {
            n6 = 5;
        }
        else if (n < 1000000) {
            n6 = 6;
        }
        else if (n < 10000000) {
            n6 = 7;
        }
        else if (n < 100000000) {
            n6 = 8;
        }
        else if (n < 1000000000) {
            n6 = 9;
        }
        else {
            n6 = 10;
        }
        if (n4 == 1) {
            if (n6 == 1) {
                // A lone digit's cell runs from n2 - n5 to n2 + n5 / 2, n5 pixels right of where
                // the ones digit of a longer number goes.
                graphics.setClip(n2 - n5, n3, n5 * 3 / 2, n5 << 1);
                graphics.drawImage(ImageScaler.scaleImage(UiHelper.digitsMenuA, (n5 * 12 * 3 / 2), (n5 << 1)), n2 - n * n5 * 3 / 2 - n5, n3, 0);
            }
            else {
                // Each pass moves n2 left by one scaled cell, and the strip is rescaled for every
                // digit.
                for (; n6 > 0; --n6, n /= 10, n2 -= n5 * 3 / 2) {
                    final int n7 = n % 10;
                    graphics.setClip(n2 - (n5 << 1), n3, n5 * 3 / 2, n5 << 1);
                    graphics.drawImage(ImageScaler.scaleImage(UiHelper.digitsMenuA, (n5 * 12 * 3 / 2), (n5 << 1)), n2 - n7 * n5 * 3 / 2 - (n5 << 1), n3, 0);
                }
            }
        }
        else if (n4 == 2) {
            if (n6 == 1) {
                graphics.setClip(n2 - n5, n3, n5 * 3 / 2, n5 << 1);
                graphics.drawImage(ImageScaler.scaleImage(UiHelper.digitsMenuB, (n5 * 12 * 3 / 2), (n5 << 1)), n2 - n * n5 * 3 / 2 - n5, n3, 0);
            }
            else {
                for (; n6 > 0; --n6, n /= 10, n2 -= n5 * 3 / 2) {
                    final int n8 = n % 10;
                    graphics.setClip(n2 - (n5 << 1), n3, n5 * 3 / 2, n5 << 1);
                    graphics.drawImage(ImageScaler.scaleImage(UiHelper.digitsMenuB, (n5 * 12 * 3 / 2), (n5 << 1)), n2 - n8 * n5 * 3 / 2 - (n5 << 1), n3, 0);
                }
            }
        }
        else if (n4 == 3) {
            // Styles 3 and 4 start their leftmost digit at n2, as drawNumber does, instead of
            // right-aligning.
            if (n6 == 1) {
                graphics.setClip(n2, n3 + n5 * 3, 9, 12);
                ImageScaler.drawTinted(graphics, UiHelper.digitsMenuA, (n2 - n * 9), n3 + n5 * 3, (n5 > 10) ? 200 : (n5 * 20));
            }
            else {
                n3 += n5 * 3;
                for (int n9 = n2 + (n6 - 1) * 9; n6 > 0; --n6, n /= 10, n9 -= 9) {
                    // Digits are placed right to left as in drawNumber, and those where the
                    // remaining count n6 is odd sit 2 pixels lower, so a three-digit number has
                    // its ones and hundreds lowered and its tens level.
                    if (n6 % 2 == 0) {
                        final int n10 = n % 10;
                        graphics.setClip(n9, n3, 9, 12);
                        ImageScaler.drawTinted(graphics, UiHelper.digitsMenuA, (n9 - n10 * 9), n3, (n5 > 10) ? 200 : (n5 * 20));
                    }
                    else {
                        final int n11 = n % 10;
                        graphics.setClip(n9, n3 + 2, 9, 12);
                        ImageScaler.drawTinted(graphics, UiHelper.digitsMenuA, (n9 - n11 * 9), n3 + 2, (n5 > 10) ? 200 : (n5 * 20));
                    }
                }
            }
        }
        else if (n4 == 4) {
            if (n6 == 1) {
                graphics.setClip(n2, n3 + n5 * 3, 16, 19);
                ImageScaler.drawTinted(graphics, UiHelper.largeDigits, n2 - (n << 4), n3 + n5 * 3, (n5 > 10) ? 200 : (n5 * 20));
            }
            else {
                n3 += n5 * 3;
                for (int n12 = n2 + (n6 - 1 << 4); n6 > 0; --n6, n /= 10, n12 -= 16) {
                    if (n6 % 2 == 0) {
                        final int n13 = n % 10;
                        graphics.setClip(n12, n3, 16, 19);
                        ImageScaler.drawTinted(graphics, UiHelper.largeDigits, n12 - (n13 << 4), n3, (n5 > 10) ? 200 : (n5 * 20));
                    }
                    else {
                        final int n14 = n % 10;
                        graphics.setClip(n12, n3 + 2, 16, 19);
                        ImageScaler.drawTinted(graphics, UiHelper.largeDigits, n12 - (n14 << 4), n3 + 2, (n5 > 10) ? 200 : (n5 * 20));
                    }
                }
            }
        }
        // The clip is reset to the full GameCanvas screen, not to a saved caller clip.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * True when readIndex() is above 0. A RecordStoreException failure prints and returns false.
     */
    public static boolean hasRecord(final String s) {
        try {
            PocketStore open = null;
            try {
                open = PocketStore.open(s, true);
                if (open.readIndex() > 0) {
                    return true;
                }
                return false;
            }
            finally {
                if (open != null) {
                    open.detach();
                }
            }
        }
        catch (RecordStoreException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Draws a 24 by 24 cell of menuSprites at (n, n2) as drawTileAt does, including the reduction
     * by 10, but shifts clip and image by (lineHeight - 24) >> 1 to centre the sprite on the text
     * row; lineHeight of 16 gives -4. Codes 10 to 36 from drawRichText become cells 0 to 26, the
     * first three rows.
     */
    private static void drawMenuSprite(final Graphics graphics, final int n, final int n2, int tile) {
        tile -= 10;
        final int clipLeft = graphics.getClipLeft();
        final int clipTop = graphics.getClipTop();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        int n3;
        if (n > clipLeft) {
            n3 = n;
        }
        else {
            n3 = clipLeft;
        }
        int n4;
        if (n2 > clipTop) {
            n4 = n2;
        }
        else {
            n4 = clipTop;
        }
        int n5;
        if (n + 24 > clipLeft + clipWidth) {
            n5 = clipLeft + clipWidth - n;
        }
        else {
            n5 = n + 24 - n3;
        }
        int n6;
        if (n2 + 24 > clipTop + clipHeight) {
            n6 = clipTop + clipHeight - n2;
        }
        else {
            n6 = n2 + 24 - n4;
        }
        graphics.setClip(n3, n4 + (UiHelper.lineHeight - 24 >> 1), n5, n6);
        graphics.drawImage(UiHelper.menuSprites, (n - (tile - tile / 9 * 9) * 24), (n2 - tile / 9 * 24 + (UiHelper.lineHeight - 24 >> 1)), 0);
        graphics.setClip(clipLeft, clipTop, clipWidth, clipHeight);
    }

    /**
     * Draws the same bubble as drawDialog with the tail at the bottom-right: base from n + n3 - 20
     * to n + n3 - 10 and tip at (n + n3 - 5, n2 + n4 + 15).
     */
    public static void drawDialogAlt(final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        final int clipLeft = graphics.getClipLeft();
        final int clipTop = graphics.getClipTop();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.setClip(n - 1, n2 - 1, n3 + 2, n4 + 15);
        graphics.setColor(16777215);
        graphics.fillRoundRect(n, n2, n3, n4, 10, 10);
        graphics.setColor(8355710);
        graphics.drawRoundRect(n - 1, n2 - 1, n3 + 1, n4 + 1, 10, 10);
        graphics.setColor(16777215);
        graphics.fillTriangle(n + n3 - 20, n2 + n4, n + n3 - 10, n2 + n4, n + n3 - 5, n2 + n4 + 15);
        graphics.setColor(8355710);
        graphics.drawLine(n + n3 - 20, n2 + n4, n + n3 - 5, n2 + n4 + 15);
        graphics.drawLine(n + n3 - 10, n2 + n4, n + n3 - 5, n2 + n4 + 15);
        graphics.setClip(clipLeft, clipTop, clipWidth, clipHeight);
    }

    /**
     * Splits s on c into strings after dropping one leading separator; null or empty input gives
     * null. "|a|b" with '|' gives {"a", "b"}, and a trailing separator as in "a|" gives {"a", ""}.
     */
    protected static String[] splitStrings(final String s, final char c) {
        if (s == null) {
            return null;
        }
        final int length = s.length();
        if (length <= 0) {
            return null;
        }
        String text;
        if (s.charAt(0) == c) {
            text = s.substring(1);
        }
        else {
            text = s;
        }
        int n = 0;
        int i = 0;
        // The count search starts one past index 0 of text, as in splitInts, and the array gets
        // one slot more than the separators found.
        while (n < length && n != -1) {
            n = text.indexOf(c, n + 1);
            if (n != -1) {
                ++i;
            }
        }
        final String[] array2 = new String[1 + i];
        int sepIndex = text.indexOf(c, 0);
        int n2 = 0;
        for (int j = 0; j < 1 + i && sepIndex != -1; ++j) {
            array2[j] = text.substring(n2, sepIndex);
            n2 = sepIndex + 1;
            sepIndex = text.indexOf(c, n2);
        }
        // The text after the last separator, possibly empty, goes into the final slot.
        if (n2 >= 0 && n2 <= length) {
            array2[i] = text.substring(n2);
        }
        return array2;
    }

    /**
     * Deletes the named store, ignoring a missing store and any other RecordStoreException.
     */
    protected static void deleteRecord(final String s) {
        try {
            PocketStore.delete(s);
        }
        catch (MissingFileException ex) {}
        catch (RecordStoreException ex2) {}
    }

    /**
     * Copies the whole asset into memory one byte at a time; an IOException is printed and gives
     * null, and the stream is closed either way.
     */
    private static byte[] readResourceBytes(final String s) {
        DataInputStream openAsset = null;
        try {
            openAsset = new DataInputStream(AppHost.openAsset(PacketSender.instance.getClass(), s));
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                final int read = openAsset.read();
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(read);
            }
            return byteArrayOutputStream.toByteArray();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        finally {
            if (openAsset != null) {
                try {
                    openAsset.close();
                }
                catch (IOException ex2) {}
            }
        }
        return null;
    }

    /**
     * Opens with false and returns entry 1 only when readIndex() is 1. Any other count, or a RecordStoreException
     * failure, gives null.
     */
    private static byte[] readRecordBytes(final String s) {
        try {
            final PocketStore open = PocketStore.open(s, false);
            if (open != null) {
                try {
                    if (open.readIndex() == 1) {
                        return open.readSlot(1);
                    }
                }
                finally {
                    open.detach();
                }
            }
        }
        catch (RecordStoreException ex) {}
        return null;
    }

    /**
     * Sets the in-memory flag first so it holds even when the write fails, then stores byte 1 in
     * the "RMS" store for checkLock to read; saveRecord does not call lockApp again for an "RMS"
     * name, so the two cannot recurse.
     */
    private static void lockApp() {
        UiHelper.locked = true;
        saveRecord(new StringBuffer().append("RMS").append(PacketSender.versionTag).toString(), new byte[] { 1 });
    }
}
