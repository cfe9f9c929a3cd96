/*
 * Turns numeric key codes into a text string, either by appending digits directly (modes 0 and 2)
 * or, in mode 1, by letting repeated presses of one key cycle through its digit and then its
 * letters. Each pressKey call first decides whether the press continues the current cycle or
 * starts a new one, then edits the StringBuffer and copies it into the public text field. The
 * cycle state is carried between calls in lastKey, lastKeyTime, tapCount and pendingReplace, and
 * key 11 toggles lowercase for later letters. Every press also sets the shared
 * TextEntryScreen.scrolling flag.
 */
package com.renrelix.TY_dcn_4022L.menu;

/**
 * Phone-keypad multi-tap text input.
 * Groups sequential presses of the same key to cycle through letters.
 */
public class MultiTapInput
{
    // input mode: 0 and 2 append digits, 1 uses multi-tap letters
    private int mode;
    // maximum text length
    private int maxLength;
    // working buffer
    StringBuffer buffer = new StringBuffer();
    // current text
    public String text = "";
    // last multi-tap key pressed
    private int lastKey;
    // time of the last key pressed event
    private long lastKeyTime;
    // presses of the same key in a row
    private int tapCount;
    // character length of the text buffer
    private int length;

    // whether the next entry replaces the last character
    private boolean pendingReplace;

    // tracks toggling letter case
    private boolean lowercase;

    /**
     * lowercase starts true, which in pressKey selects lower-case letters. Key 11 flips it to
     * capitals.
     */
    public MultiTapInput( int mode, int maxLength )
    {
        this.lowercase = true;
        // Mode values other than 0, 1 and 2 match no switch case, so digit keys then change
        // nothing.
        this.mode = mode;
        // maxLength is checked before each append; with a value of 0 or less no character is ever
        // appended, in any mode.
        this.maxLength = maxLength;
    }

    /**
     * Digit keys are codes 0 to 9, 11 toggles case, and 14 or -8 delete. Every path that changes
     * the buffer also refreshes text.
     */
    public final void pressKey( int keyCode )
    {
        // In mode 1 every digit key sets keyChar, because tapCount is reset at its last stage and
        // so never goes past the stages handled below.
        int keyChar = 0;

        // check the time between the last keypress event
        if( ( System.currentTimeMillis() - this.lastKeyTime ) > 1000
        || ( keyCode != this.lastKey && keyCode != -1 ) )
        {
            // A cycle ends after more than 1000 ms, or when a different key arrives; code -1 never
            // ends it on its own. lastKeyTime is written only in mode 1, so in modes 0 and 2 this
            // reset runs on every press, and those modes never read tapCount. Clearing
            // pendingReplace stops the next tap from deleting the letter that ended the previous
            // cycle.
            this.pendingReplace = false;
            this.tapCount = 0;
        }

        // key 11 toggles the letter case
        if( keyCode == 11 )
            this.lowercase = !this.lowercase;

        // length is read once, before this press's edits, and reused for the deletions and the
        // trim below.
        this.length = this.buffer.length();

        if( keyCode >= 0 && keyCode < 10 )
        {
            switch( this.mode )
            {
            case 0:
                if( this.length < this.maxLength )
                {
                    // StringBuffer.append(int) adds the decimal form, so key 7 adds "7".
                    this.buffer.append( keyCode );
                    this.text = this.buffer.toString();
                }
                break;

            case 1:
                // Unlike modes 0 and 2, this guard lets a full buffer through. The real cap is the
                // check before the append, which runs after any deletion. For example, with
                // maxLength 3 and buffer "ab2", a second press of 2 deletes '2' and appends 'a',
                // giving "aba".
                if( this.length <= this.maxLength )
                {
                    // The timestamp is refreshed for every digit in this mode, including 0 and 1,
                    // which never set lastKey or tapCount.
                    this.lastKeyTime = System.currentTimeMillis();

                    // Keys 0 and 1 only insert their digit and take no part in a cycle.
                    if( keyCode == 0 ) keyChar = '0';
                    else if( keyCode == 1 ) keyChar = '1';
                    else if( keyCode == 2 ) // abc
                    {
                        this.lastKey = keyCode;
                        // Five presses of 2, each within a second of the last, give "2", "a", "b"
                        // and "c". The fourth press sets pendingReplace and zeroes tapCount, so
                        // the fifth deletes 'c' and yields "2" again, and the cycle wraps.
                        this.tapCount++;
                        if( this.tapCount == 1 ) {
                            // pendingReplace is true only right after a finished cycle, so this
                            // first tap replaces that letter rather than adding a new character.
                            if( this.pendingReplace )
                                this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = '2';
                        } else if( this.tapCount == 2 ) {
                            // Taps after the first remove the character appended by the previous
                            // tap of the same cycle. This relies on that tap having been appended,
                            // which the tapCount reset on a dropped append ensures.
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'a' : 'A';
                        } else if( this.tapCount == 3 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'b' : 'B';
                        } else if( this.tapCount == 4 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'c' : 'C';
                            // Zeroing tapCount here makes the next press of the same key count as
                            // tap 1, the digit again.
                            this.pendingReplace = true; this.tapCount = 0;
                        }
                    }
                    else if( keyCode == 3 ) // def
                    {
                        this.lastKey = keyCode;
                        this.tapCount++;
                        if( this.tapCount == 1 ) {
                            if( this.pendingReplace )
                                this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = '3';
                        } else if( this.tapCount == 2 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'd' : 'D';
                        } else if( this.tapCount == 3 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'e' : 'E';
                        } else if( this.tapCount == 4 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'f' : 'F';
                            this.pendingReplace = true; this.tapCount = 0;
                        }
                    }
                    else if( keyCode == 4 ) // ghi
                    {
                        this.lastKey = keyCode;
                        this.tapCount++;
                        if( this.tapCount == 1 ) {
                            if( this.pendingReplace )
                                this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = '4';
                        } else if( this.tapCount == 2 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'g' : 'G';
                        } else if( this.tapCount == 3 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'h' : 'H';
                        } else if( this.tapCount == 4 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'i' : 'I';
                            this.pendingReplace = true; this.tapCount = 0;
                        }
                    }
                    else if( keyCode == 5 ) // jkl
                    {
                        this.lastKey = keyCode;
                        this.tapCount++;
                        if( this.tapCount == 1 ) {
                            if( this.pendingReplace )
                                this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = '5';
                        } else if( this.tapCount == 2 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'j' : 'J';
                        } else if( this.tapCount == 3 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'k' : 'K';
                        } else if( this.tapCount == 4 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'l' : 'L';
                            this.pendingReplace = true; this.tapCount = 0;
                        }
                    }
                    else if( keyCode == 6 ) // mno
                    {
                        this.lastKey = keyCode;
                        this.tapCount++;
                        if( this.tapCount == 1 ) {
                            if( this.pendingReplace )
                                this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = '6';
                        } else if( this.tapCount == 2 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'm' : 'M';
                        } else if( this.tapCount == 3 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'n' : 'N';
                        } else if( this.tapCount == 4 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'o' : 'O';
                            this.pendingReplace = true; this.tapCount = 0;
                        }
                    }
                    else if( keyCode == 7 ) // pqrs
                    {
                        this.lastKey = keyCode;
                        this.tapCount++;
                        if( this.tapCount == 1 ) {
                            if( this.pendingReplace )
                                this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = '7';
                        } else if( this.tapCount == 2 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'p' : 'P';
                        } else if( this.tapCount == 3 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'q' : 'Q';
                        } else if( this.tapCount == 4 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'r' : 'R';
                        } else if( this.tapCount == 5 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 's' : 'S';
                            // Keys 7 and 9 have four letters, so their cycle has five stages
                            // instead of four.
                            this.pendingReplace = true; this.tapCount = 0;
                        }
                    }
                    else if( keyCode == 8 ) // tuv
                    {
                        this.lastKey = keyCode;
                        this.tapCount++;
                        if( this.tapCount == 1 ) {
                            if( this.pendingReplace )
                                this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = '8';
                        } else if( this.tapCount == 2 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 't' : 'T';
                        } else if( this.tapCount == 3 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'u' : 'U';
                        } else if( this.tapCount == 4 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'v' : 'V';
                            this.pendingReplace = true; this.tapCount = 0;
                        }
                    }

                    // This is a plain if, not else-if, but keyCode can match only one branch, so
                    // at most one runs.
                    if( keyCode == 9 ) // wxyz
                    {
                        this.lastKey = keyCode;
                        this.tapCount++;
                        if( this.tapCount == 1 ) {
                            if( this.pendingReplace )
                                this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = '9';
                        } else if( this.tapCount == 2 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'w' : 'W';
                        } else if( this.tapCount == 3 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'x' : 'X';
                        } else if( this.tapCount == 4 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'y' : 'Y';
                        } else if( this.tapCount == 5 ) {
                            this.buffer.deleteCharAt( this.length - 1 );
                            keyChar = this.lowercase ? 'z' : 'Z';
                            this.pendingReplace = true; this.tapCount = 0;
                        }
                    }

                    // This reads the live buffer length after any deletion above, so a replacing
                    // tap on a full buffer first frees the slot it refills.
                    if( this.buffer.length() < this.maxLength )
                    {
                        this.buffer.append( (char) keyChar );
                        this.text = this.buffer.toString();
                    }
                    else
                        this.tapCount = 0; // a dropped first tap starts no cycle
                }
                break;

            case 2:
                if( this.length < this.maxLength )
                {
                    // Mode 2 appends digits exactly as mode 0 does.
                    this.buffer.append( keyCode );
                    this.text = this.buffer.toString();
                }
                break;
            }
        }

        // trim text beyond the maximum length
        if( this.length > this.maxLength )
        {
            // The trim uses the length read before this press's edits, and StringBuffer.delete
            // clamps the end index to the current length. For example, with maxLength 4 and a
            // 6-character buffer, characters 4 and 5 are removed.
            this.buffer.delete( this.maxLength, this.length );
            this.text = this.buffer.toString();
        }

        // keys 14 and -8 delete the last character
        if( keyCode == 14 || keyCode == -8 )
        {
            // scrolling is true only after a delete key and is reset on every other press. Deleting
            // from an empty buffer leaves it unchanged.
            TextEntryScreen.scrolling = true;
            // Length is read again because the buffer may have changed since the start of this
            // call.
            this.length = this.buffer.length();
            if( this.length > 0 )
                this.buffer.deleteCharAt( this.length - 1 );

            // text is refreshed even when the buffer was already empty and nothing was deleted.
            this.text = this.buffer.toString();
        }
        else
        {
            TextEntryScreen.scrolling = false;
        }
    }
}
