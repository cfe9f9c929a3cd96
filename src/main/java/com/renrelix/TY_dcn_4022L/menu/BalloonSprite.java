package com.renrelix.TY_dcn_4022L.menu;

import app.ui.Graphics;

/**
 * Screen object drawn at its world position minus the view origin (GameLogic.viewLeft, GameLogic.viewTop).
 * The label, icons and text boxes are all raised by verticalOffset plus the shared static padY.
 */
public class BalloonSprite
{
    protected short x;          // world X position
    protected short y;          // world Y position
    protected byte slot;
    protected byte halfWidth;   // half of the collision width
    protected int npcId;         // the label is shown while this is positive
    protected byte icon;        // status icon drawn above the item (1-3)
    protected String label;     // name displayed above the sprite
    protected byte labelOffset; // horizontal offset of the label
    protected MapLoader animation; // sprite animation
    protected boolean visible;  // when set, the label is always shown
    protected byte row;         // map row derived from y
    protected byte verticalOffset; // vertical draw offset of the label, icon and text box
    protected String[] textLines;
    protected String[] altLines;
    protected byte width;       // collision box, centred on x; 0 lets the player walk through
    protected byte height;

    /**
     * The label appears only when screenMode is not 3 and either npcId is positive or visible is
     * set. Icons are drawn 20 px above the label line.
     */
    protected final void draw(Graphics g)
    {
        if( this.animation != null )
        {
            this.animation.draw( g, this.x - GameLogic.viewLeft, this.y - GameLogic.viewTop, true );
            // advance the animation every other frame
            if( ( GameLogic.animTick & 1 ) == 0 )
                this.animation.nextFrame();
        }

        if( GameLogic.screenMode != 3 && this.label != null && ( this.npcId > 0 || this.visible ) )
        {
            g.setColor( 0xFFFFFF );
            UiHelper.drawRichText( g, 0xFFFFFF, this.label, this.x - GameLogic.viewLeft - this.labelOffset,
                           this.y - this.verticalOffset - GameLogic.viewTop - padY );
        }

        // Any icon value outside 1 to 3 draws nothing. The narrow marker is shifted 3 px left of x
        // and both wide markers 5 px.
        if( this.icon == 1 )
            g.drawImage( GameLogic.npcIconOne, this.x - GameLogic.viewLeft - 3, this.y - this.verticalOffset - padY - GameLogic.viewTop - 20, 0 );
        else if( this.icon == 2 )
            g.drawImage( GameLogic.npcIconTwo, this.x - GameLogic.viewLeft - 5, this.y - this.verticalOffset - padY - GameLogic.viewTop - 20, 0 );
        else if( this.icon == 3 )
            g.drawImage( GameLogic.npcIconThree, this.x - GameLogic.viewLeft - 5, this.y - this.verticalOffset - padY - GameLogic.viewTop - 20, 0 );
    }

    /**
     * Moves the item one 6 px step toward the target per call and returns true only once it is
     * placed. It steps horizontally until x is within 4 px of targetX, then vertically. It snaps
     * once isWithinRange accepts it with a range of 6. When movePlayer is true, the player takes the
     * same steps. animation must be non-null whenever a step is taken.
     */
    protected final boolean dragTo( short targetX, short targetY, boolean movePlayer )
    {
        boolean finished = false;
        // A target of (0,0) means "beside the player" and places the item at once, so the world
        // origin itself can never be a drag target.
        if( targetX == 0 && targetY == 0 )
        {
            // default target: place item to the side of the player
            int px = GameLogic.player.posX;
            // The item goes halfWidth + 24 px to one side of the player. It goes left when the
            // player is within 40 px of the right view edge or its animation is active, otherwise
            // right. It always goes right when the player is within 40 px of the left edge.
            // Example: px 100 and halfWidth 8 give x 68 on the left or 132 on the right.
            if( px - GameLogic.viewLeft >= 40 )
            {
                if( GameLogic.viewRight - px < 40 )
                    this.x = (short)( px - this.halfWidth - 4 - 20 );
                else if( GameLogic.player.animation.active )
                    this.x = (short)( px - this.halfWidth - 4 - 20 );
                else
                    this.x = (short)( px + this.halfWidth + 4 + 20 );
            }
            else
                this.x = (short)( px + this.halfWidth + 4 + 20 );

            this.y = (short) GameLogic.player.posY;
            this.row = GameLogic.player.row;
            finished = true;
            return finished;
        }

        // close enough to the target: snap to it
        if( GameLogic.isWithinRange( targetX, targetY, this.x, this.y, 6, 6 ) )
        {
            this.y = targetY;
            // Row is y divided by the pixel height of one row. For example, tileHeight 160 and
            // tileRows 10 give 16 px rows, so y 50 is row 3. That integer quotient must not be
            // zero.
            this.row = (byte)( this.y / ( GameLogic.tileHeight / GameLogic.tileRows ) );

            if( movePlayer )
            {
                // move the player along with the item, or beside it if blocked
                int alignX = GameLogic.player.posX + ( targetX - this.x );
                Mover p = GameLogic.player;
                // The player's y is set before the walkability tests below, which check at this.y.
                p.posY = this.y;

                // In state 3 or 4 both this test and the next pass, so the player always ends on
                // the side of the target opposite alignX. Otherwise the player goes to alignX if it
                // is walkable, else it is placed halfWidth
                // + 24 px from the target on alignX's side, or on the other side if that spot is
                // not walkable. The second spot is used without a further check.
                if( !GameLogic.player.isWalkable( alignX, this.y ) ||
                    GameLogic.player.roleType == 3 || GameLogic.player.roleType == 4 )
                {
                    int nx;
                    if( alignX > targetX )
                        nx = targetX + this.halfWidth + 20 + 4;
                    else
                        nx = targetX - this.halfWidth - 20 - 4;

                    if( !GameLogic.player.isWalkable( nx, this.y ) ||
                        GameLogic.player.roleType == 3 || GameLogic.player.roleType == 4 )
                    {
                        if( nx > targetX )
                            nx = targetX - this.halfWidth - 20 - 4;
                        else
                            nx = targetX + this.halfWidth + 20 + 4;
                    }

                    GameLogic.player.posX = nx;
                }
                else
                    GameLogic.player.posX = alignX;

                GameLogic.player.row = (byte)( GameLogic.player.posY / ( GameLogic.tileHeight / GameLogic.tileRows ) );
            }

            finished = true;
            // x is assigned only after alignX has been computed from the old x. Moving this
            // earlier would make alignX equal the player's own x.
            this.x = targetX;
            return finished;
        }
        else if( targetX - this.x <= 4 && this.x - targetX <= 4 )
        {
            // x is aligned - move vertically
            if( targetY > this.y )
            {
                this.y += 6;
                // Facing is chosen only from rest state 0. It is 2 when the player is right of the
                // item, else 1, matching the states used for rightward and leftward steps.
                if( this.animation.getGroup() == 0 )
                {
                    if( GameLogic.player.posX > this.x )
                        this.animation.setGroup( 2 );
                    else
                        this.animation.setGroup( 1 );
                }
                if( movePlayer )
                {
                    // Actor direction codes here are 3 while moving down (y increasing), 1 up, 2
                    // right and 4 left.
                    GameLogic.player.direction = 3;
                    GameLogic.player.setPose( 1 );
                    GameLogic.player.posY += 6;
                    GameLogic.player.row = (byte)( GameLogic.player.posY / ( GameLogic.tileHeight / GameLogic.tileRows ) );
                }
            }
            else
            {
                this.y -= 6;
                if( this.animation.getGroup() == 0 )
                {
                    if( GameLogic.player.posX > this.x )
                        this.animation.setGroup( 2 );
                    else
                        this.animation.setGroup( 1 );
                }
                if( movePlayer )
                {
                    GameLogic.player.direction = 1;
                    GameLogic.player.setPose( 1 );
                    GameLogic.player.posY -= 6;
                    GameLogic.player.row = (byte)( GameLogic.player.posY / ( GameLogic.tileHeight / GameLogic.tileRows ) );
                }
            }

            // Only vertical steps change y, so row is recomputed here and not in the horizontal
            // branch.
            this.row = (byte)( this.y / ( GameLogic.tileHeight / GameLogic.tileRows ) );
        }
        else
        {
            // move horizontally (x not yet aligned)
            if( targetX > this.x )
            {
                this.x += 6;
                this.animation.setGroup( 2 );
                if( movePlayer )
                {
                    GameLogic.player.direction = 2;
                    GameLogic.player.setPose( 1 );
                    GameLogic.player.posX += 6;
                }
            }
            else
            {
                this.x -= 6;
                this.animation.setGroup( 1 );
                if( movePlayer )
                {
                    GameLogic.player.direction = 4;
                    GameLogic.player.setPose( 1 );
                    GameLogic.player.posX -= 6;
                }
            }
        }

        return finished;
    }

    // lines shown in the text box above the item
    protected String[] lines;

    /** Draws the text lines in a filled box above the item, in white. */
    protected final void drawTextBox(Graphics g)
    {
        if( this.lines != null )
        {
            int n = this.lines.length;
            int boxH = n * UiHelper.lineHeight;

            // text box dimensions
            int boxWidth  = ( UiHelper.slot << 2 ) + ( UiHelper.slot << 1 ) + 3;
            // This local shadows the textLines field and holds this.lines. The textLines and
            // altLines fields are not drawn here.
            String[] textLines = this.lines;

            // The box has a fixed width of 6 * slot + 3 whatever the text, and is centred on
            // x. For example, slot 6 gives width 39 and a 19 px shift left.
            int boxX = this.x - GameLogic.viewLeft  - ( boxWidth >> 1 );
            // The box bottom sits 4 px above y, less verticalOffset and padY. An empty lines array
            // gives height 0, but the panel is still drawn with its 6 px padding.
            int boxY = ( this.y - GameLogic.viewTop ) - boxH - 4
                         - this.verticalOffset - padY;

            UiHelper.drawDialog( boxX + 2, boxY + 2, boxWidth + 6, boxH + 6, g );

            int tx = boxX + 2;
            // Text starts 5 px right of and 4 px below the panel corner at (boxX + 2, boxY + 2).
            // Each line is lineHeight below the last.
            int ty = boxY + 2 - 1;
            g.setColor( 0xFFFFFF );

            for( int i = 0; i < n; i++ )
            {
                g.drawString( textLines[i], tx + 3 + 2, ty + 3 + 2, 0 );
                ty += UiHelper.lineHeight;
            }
        }
    }

    /** Draws the text lines in a framed panel above the item, in black. */
    protected final void drawTextBoxAlt(Graphics g)
    {
        if( this.lines != null )
        {
            int n = this.lines.length;
            int boxH = n * UiHelper.lineHeight;

            // text box dimensions
            int boxWidth  = ( UiHelper.slot << 2 ) + ( UiHelper.slot << 1 ) + 3;
            String[] textLines = this.lines;

            int boxX = this.x - GameLogic.viewLeft  - ( boxWidth >> 1 );
            int boxY = ( this.y - GameLogic.viewTop ) - boxH - 4
                         - this.verticalOffset - padY;

            // The geometry matches drawTextBox and only the panel style and text colour differ, so
            // change both methods together.
            UiHelper.drawPanel( boxX + 2, boxY + 2, boxWidth + 6, boxH + 6, g );

            int tx = boxX + 2;
            int ty = boxY + 2 - 1;
            g.setColor( 0x000000 );

            for( int i = 0; i < n; i++ )
            {
                g.drawString( textLines[i], tx + 3 + 2, ty + 3 + 2, 0 );
                ty += UiHelper.lineHeight;
            }
        }
    }

    /**
     * Static, so one value shifts the label, icons and text boxes of every instance.
     */
    static byte padY = 0;
}
