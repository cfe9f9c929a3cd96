/*
 * Runs the client's front end on a single loop thread. Each pass of run turns the key or touch
 * input captured by the event callbacks into keyAction and pendingAction, advances a two-level
 * state machine (screenState picks the screen, scene the step inside it), paints that screen into
 * backBuffer, flushes it and sleeps toward an 80 ms frame. The screens are the startup size and
 * sound pickers, the main menu with its options, help and version pages, name entry, server and
 * role lists, connection notices, and the game itself, which screenState 3 hands to GameLogic.
 * Settings and login data persist in three record stores through loadAccount and saveAccount, and
 * sendLogin builds the positional login command and queues it on a PollConnection. Nearly all
 * state is static and shared with GameLogic, GameMenuPanel, PollConnection and UiHelper, so the
 * constructor must run first to create backBuffer, the font metrics and the panel, and
 * loadResources must run before any menu that reads gameRes.
 */
package com.renrelix.TY_dcn_4022L.menu;

import app.ui.BitmapImage;
import app.ui.Graphics;
import app.ui.TextStyle;
import app.image.render.RenderSurface;
import com.renrelix.calendar.CalendarReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.TimeZone;

public class GameCanvas extends RenderSurface implements Runnable {
    /**
     * When false, run still handles input and frame pacing but neither paints nor flushes.
     */
    static boolean renderEnabled = true;
    /**
     * Game action of a held key or a held touch-pad area, cleared by either release callback; in
     * screenState 3 a non-zero value is handled in place of keyAction on every frame.
     */
    static volatile int pendingAction;
    /**
     * Step within the current screenState; the same number means different things per screen, e.g.
     * scene 3 is the width picker in state 1, the options list in state 2 and the send-login step
     * in state 7.
     */
    protected static int scene;
    /**
     * Created only when sound is switched on at the startup sound question, then started through
     * applySound.
     */
    static SoundPlayer bgMusic;
    static SoundPlayer monsterFightMusic;
    static SoundPlayer battleMusic;
    static SoundPlayer winSound;
    static SoundPlayer hitSound;
    static SoundPlayer attackSound;
    static SoundPlayer castSound;
    static SoundPlayer coinSound;
    static SoundPlayer deathSound;
    static boolean loadingDone;
    static Graphics backBuffer;
    private static BitmapImage titleImage;
    private static BitmapImage titleFrame1;
    private static BitmapImage titleFrame2;
    private static BitmapImage titleFrame3;
    private static BitmapImage titleFrame4;
    private static BitmapImage titleFrame5;
    private static BitmapImage coverImage;
    private static BitmapImage[] logoImages;
    private static BitmapImage loginBoxTop;
    private static BitmapImage loginBoxBottom;
    static BitmapImage arrowImage;
    /**
     * Chooses how a pick in the state-7 line list is handled: 1 looks up the server plus account
     * in the cache, 2 takes the row as user id and opens the role prompt, 3 tries the row alone as
     * cache key before the row plus account.
     */
    static int menuMode = 0;
    /**
     * Action code for the current frame, written by the input callbacks and pointerPressed, read
     * through isKey and mapKeyCode, and reset to -1 after each input pass; -1 means no action.
     */
    static volatile int keyAction = -1;
    private static String[] optionTexts;
    private static String[] helpTexts;
    private static String[] versionTexts;
    private static String[] loginInfo;
    private static String[] mainMenu;
    private static String[] dialogLabels;
    static StringTable gameRes;
    /**
     * Logical drawing width, not the device width: it starts at 480 and is changed by the width
     * choices or the L_SYS record, and the layouts, hit tests and the flush here all use it.
     */
    static int screenWidth;
    static int screenHeight;
    /**
     * Whether an L_VISTOR record existed when resources loaded; it skips the width and height
     * pickers at startup, gates the quick-login summary and switches the main menu to the plain
     * login box.
     */
    private static boolean visitorExists;
    /**
     * Set by saveAccount(0) when L_USER was already present; a type-2 login reports it as "1",
     * otherwise "0".
     */
    private static boolean userExists;
    /**
     * True when the stored account is blank or "*"; the quick-login summary is then not shown.
     */
    private static boolean emptyName;
    /**
     * Last pressed pointer, packed as (y << 16) + x. It is kept until the end of the frame even if
     * the pointer is released first.
     */
    private static int pointerPacked = 0;
    /**
     * Live pointer position packed like pointerPacked; pointerReleased and the startup pickers
     * zero it.
     */
    public static int x = 0;
    /**
     * Value from options scene 5, one of 0, 2, 6, 10 or 54 for rows 0 to 4; it is kept in L_SYS (6
     * when that record is first created) and sent in every login.
     */
    private static byte accountLevel = 0;
    /**
     * Picks one of the four translations in onGameActionPressed (0 to 3); set from options scene
     * 20 and stored in L_SYS.
     */
    static byte keyMode = 1;
    static GameCanvas instance;
    /**
     * Type passed to sendLogin: 0 for a guest, 1 after name entry, 2 after role creation, 3 after
     * a delete is confirmed and 4 for entering with an existing role; 0 and 9 are left as they are
     * when a role is entered.
     */
    static byte loginMode;
    static BitmapImage menuIcon;
    /**
     * When set, a failed L_VISTOR read falls back to the guest nickname; loadResources and the
     * name-entry paths clear it.
     */
    static boolean guestAllowed;
    static String nickName = "0";
    static String password = "0";
    static String account = "0";
    static String gender = "男性";
    /**
     * Top-level screen: 1 startup settings, 2 main menu and options, 3 game, 4 connection notices,
     * 5 help text, 6 version text, 7 server and role lists, 8 name entry, 9 quick-login summary;
     * loadResources leaves it at -1, which run's switches do not handle.
     */
    static byte screenState;
    static String selectedServer = "0";
    static String inputText = "0";
    /**
     * Start of the current frame in milliseconds, masked to 31 bits so it is never negative; the
     * 30-second idle checks compare against it.
     */
    static int clockMillis;
    /**
     * Decides the scene that setScreenState(4) opens: 8, the access-point notice, when set, and 2,
     * the send step, otherwise.
     */
    static boolean ready;
    /**
     * One-shot login part: sendLogin sends it, with a blank value sent as "0", and then resets it
     * to "0".
     */
    static String pendingCode = "0";
    static String channelId = "0";
    /**
     * Created on the first sendLogin and reused by every later one.
     */
    static PollConnection loginClient;
    /**
     * Second connection started alongside loginClient, and only in transport mode 4; nothing here
     * queues data on it.
     */
    static PollConnection loginClientBackup;
    static String[] loginLabels;
    /**
     * Transport mode chosen by the user; the line menu and list exits copy it back into
     * PollConnection.transportMode, and it is stored in L_SYS and L_VISTOR.
     */
    static byte savedMode;
    static TextEntryScreen textEntry;
    /**
     * clockMillis at the last initCanvas, when the clock object was rebuilt.
     */
    static int lastClockRefresh;
    static String[] loginTexts;

    /**
     * Draws a small centred notice: type 0 shows dialogLabels[5], type 1 the fixed "network
     * connection lost" and "press 0 to exit" lines, and any other type only the empty panel. The
     * width is six character slots plus 4, so a slot of 12 gives 76 pixels.
     */
    protected static void drawNoticeBox(Graphics g, int type) {
        int width = (UiHelper.slot << 2) + UiHelper.slot + UiHelper.slot + 4;
        // Subtraction binds tighter than the shift, so this is (screenWidth - width) / 2; widths
        // 480 and 76 give 202.
        int left = screenWidth - width >> 1;
        UiHelper.drawPanel(left, 30, width, 48, g);
        g.setColor(16777215);
        if (type == 0) {
            g.drawString(dialogLabels[5], left + 2, 34, 0);
        } else {
            if (type == 1) {
                g.drawString("网络连接中断", left + 2, 34, 0);
                g.drawString("0键退出游戏", left + 5, 58, 0);
            }

        }
    }

    /**
     * Switches screen and sets the scene that screen starts from. State 1 loads the two logo
     * images once, state 3 hands over to GameLogic.handleCommand(3) without touching scene, and
     * state 4 depends on ready. Exceptions are printed and swallowed after screenState has already
     * changed.
     */
    protected static void setScreenState(byte state) {
        try {
            // The key is dropped so the new screen does not act on the press that opened it; right
            // after loadResources screenState is -1, so the first switch keeps it.
            if (screenState >= 0) {
                keyAction = -1;
            }

            screenState = state;
            switch(state) {
            case 1:
                if (logoImages == null) {
                    logoImages = new BitmapImage[2];
                    logoImages[0] = UiHelper.loadImage("/logo.png");
                    logoImages[1] = UiHelper.loadImage("/logoc.png");
                }
                scene = 1;
                break;
            case 2:
                scene = 1;
                break;
            case 3:
                GameLogic.handleCommand(3);
                break;
            case 4:
                // ready selects the access-point notice (scene 8) over the plain send step (scene
                // 2).
                if (ready) {
                    scene = 8;
                } else {
                    scene = 2;
                }
                break;
            case 5:
                scene = 1;
                break;
            case 6:
                scene = 1;
                break;
            case 7:
                scene = 1;
                break;
            case 8:
                scene = 1;
                break;
            case 9:
                scene = 1;
                break;
            // Any other value, including 0, turns into the main menu.
            default:
                screenState = 2;
                scene = 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the surface in full-screen mode and fixes the shared drawing state: backBuffer, the
     * font chosen by toggleStates[15], lineHeight and slot, and a fresh GameMenuPanel. The logical
     * size is 480 by 320 whatever the device size; loadAccount(2) may later replace it from the
     * stored settings.
     */
    protected GameCanvas() {
        super(false);
        this.setFullScreenMode(true);
        backBuffer = this.getGraphics();
        GameLogic.posOffset = 40;
        // A device whose longer side exceeds 780 pixels gets font index 2, the large size;
        // otherwise toggleStates[15] is left as found.
        if (this.getWidth() > this.getHeight()) {
            if (this.getWidth() > 780) {
                GameMenuPanel.toggleStates[15] = 2;
            }
        } else if (this.getHeight() > 780) {
            GameMenuPanel.toggleStates[15] = 2;
        }

        // Logical size used by layout, hit tests and flushGraphics rather than the device size.
        screenWidth = 480;
        screenHeight = 320;
        // Index 0, 1 or 2 selects small, medium or large; any other value keeps the previous
        // UiHelper.font.
        if (GameMenuPanel.toggleStates[15] == 0) {
            UiHelper.font = TextStyle.create(0, 0, TextStyle.SIZE_SMALL);
        } else if (GameMenuPanel.toggleStates[15] == 1) {
            UiHelper.font = TextStyle.create(0, 0, TextStyle.SIZE_MEDIUM);
        } else if (GameMenuPanel.toggleStates[15] == 2) {
            UiHelper.font = TextStyle.create(0, 0, TextStyle.SIZE_LARGE);
        }

        // Both are cast to byte, so they hold at most 127; slot, the width of one CJK character,
        // is the unit box widths such as drawNoticeBox's are built from.
        UiHelper.lineHeight = (byte)UiHelper.font.getLineHeight();
        UiHelper.slot = (byte)UiHelper.font.measureText("时");
        backBuffer.setStyle(UiHelper.font);
        instance = this;
        GameLogic.panel = new GameMenuPanel();
        scene = 1;
    }

    /**
     * Starts or stops the given player, which must not be null.
     */
    public static void applySound(boolean on, SoundPlayer player) {
        if (on) {
            player.play();
        } else {
            player.stop();
        }
    }

    /**
     * Opens the option prompt for a row of GameLogic.menuTexts in scene 2: a row whose text equals
     * dialogLabels[0] gets two choices (labels 2 and 3), any other row three (labels 1, 3 and 4).
     * run's state-7 scene 2 then acts on the chosen label by its ending.
     */
    protected static void showServerPrompt(int mode, int row, int column) {
        scene = 2;
        String[] options;
        if (GameLogic.menuTexts[row].equals(dialogLabels[0])) {
            options = new String[]{dialogLabels[2], dialogLabels[3]};
        } else {
            options = new String[]{dialogLabels[1], dialogLabels[3], dialogLabels[4]};
        }

        GameLogic.panel.initLayout(10, GameLogic.menuTexts, options);
        // The cursor is placed only when the list has at least a second entry.
        if (GameLogic.menuTexts[1] != null) {
            GameLogic.panel.setOrigin(mode, row, column);
        }

    }

    /**
     * Paints screenState 7. Scenes 1, 2, 5 and 6 show the panel, scene 4 adds the dialogLabels[5]
     * notice over it, scene 9 shows only the network notice, and any other scene, such as 0 while
     * a login is pending, adds GameLogic's progress bar.
     */
    private static void paintFrame(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        paintBackground(g);
        if (scene == 1 || scene == 2 || scene == 5 || scene == 6) {
            GameLogic.panel.render(g);
            // Scene 5 also sleeps 60 ms on the loop thread, which stretches that frame.
            if (scene == 5) {
                try {
                    Thread.sleep(60L);
                } catch (InterruptedException e) {
                }
            }
        } else if (scene == 4) {
            GameLogic.panel.render(g);
            drawNoticeBox(g, 0);
        } else if (scene == 9) {
            drawNoticeBox(g, 1);
        } else {
            GameLogic.panel.render(g);
            GameLogic.drawProgressBar(g);
        }

    }

    /**
     * Paints screenStates 2, 5 and 6. Only scene 2, the main menu, gets the login box, the
     * selection arrows and the version digits; every other scene draws just the panel over the
     * background.
     */
    private static final void paintLoginPanel(Graphics g) {
        paintBackground(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        if (scene == 2) {
            int selection = GameLogic.panel.getSelection(0);
            // Without a visitor record and with the panel inactive, the box is drawn in three
            // clipped bands (31, 31 and 124 pixels tall) under two fixed promotional lines at the
            // top.
            if (!visitorExists && !GameMenuPanel.active) {
                g.setClip(0, screenHeight - 200, screenWidth, 31);
                g.drawImage(loginBoxTop, screenWidth >> 1, screenHeight - 200, 17);
                g.setClip(0, screenHeight - 200 + 31, screenWidth, 31);
                g.drawImage(loginBoxBottom, screenWidth >> 1, screenHeight - 200 + 31, 17);
                g.setClip(0, screenHeight - 200 + 62, screenWidth, 124);
                g.drawImage(loginBoxTop, screenWidth >> 1, screenHeight - 200, 17);
                g.setClip(0, 0, screenWidth, 80);
                g.setColor(16777215);
                g.drawString("统一ol最新强势纯绿色超好玩网游，", screenWidth >> 1, 5, 17);
                g.drawString("下载安装及游戏中无任何短信扣费，请放心体验！", screenWidth >> 1, UiHelper.slot + 10, 17);
            } else {
                g.drawImage(loginBoxTop, screenWidth >> 1, screenHeight - 200, 17);
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            // Menu rows are 31 pixels apart ((selection << 5) - selection); selection 2 on a
            // 320-high screen puts the arrow at y 128 + 62 = 190.
            g.drawImage(arrowImage, (screenWidth >> 1) - 80, screenHeight - 192 + (selection << 5) - selection, 0);
            GameLogic.drawFrame(g, arrowImage, (screenWidth >> 1) + 54, (selection << 5) - selection + (screenHeight - 192), 4);
            int length = PacketSender.versionTag.length();
            int digitX = 10;
            int index = 1;

            // Draws the version digits after the first character.
            for(; index < length; digitX += 16) {
                // Each character after the first must be a decimal digit or parseInt throws.
                // Digits are drawn 16 pixels apart from x 10, so a tag such as x123 draws 1, 2 and
                // 3 at x 10, 26 and 42.
                int digit = Integer.parseInt(PacketSender.versionTag.substring(index, index + 1));
                // loadResources sets padY to 10, so once the texts are loaded the digits use style
                // 3.
                if (BalloonSprite.padY == 0) {
                    UiHelper.drawNumber(g, digit, digitX, 16, 1);
                } else {
                    UiHelper.drawNumber(g, digit, digitX, 16, 3);
                }

                ++index;
            }

            GameMenuPanel.drawToggle(0, screenHeight - 60, true, g);
            GameMenuPanel.drawToggle(screenWidth - 60, screenHeight - 60, false, g);
        } else {
            GameLogic.panel.render(g);
        }

    }

    /**
     * Tests the live pointer, or the last press of this frame when nothing is held. The bounds are
     * strict, so a point exactly on an edge is outside. For example, a press at (100, 50) is
     * packed as 3276900.
     */
    public static boolean isInRect(int left, int top, int width, int height) {
        // The pointer position is packed as (y << 16) + x.
        int packed = x;
        // After release x is zero, so a press and release that both fall between two frames are
        // still seen through pointerPacked until run clears it. A press exactly at (0, 0) packs to
        // 0 and reads as no press.
        if (packed == 0) {
            packed = pointerPacked;
        }

        int pointX = packed & 65535;
        int pointY = packed >> 16;
        // For the rectangle (80, 176, 60, 60) only x 81 to 139 and y 177 to 235 match, so two
        // 60-pixel areas that touch never both match.
        return pointX > left && pointX < left + width && pointY > top && pointY < top + height;
    }

    /**
     * Clears the surface, then draws the cover, one of five animation frames and the title over
     * it, all horizontally centred.
     */
    private static void paintBackground(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(16777215);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(coverImage, screenWidth >> 1, 0, 17);
        // For a non-negative animTick exactly one frame is drawn, advancing one frame per tick;
        // tick 7 gives 7 % 5 = 2, titleFrame3.
        if (GameLogic.animTick % 5 == 0) {
            g.drawImage(titleFrame1, screenWidth >> 1, 0, 17);
        } else if (GameLogic.animTick % 5 == 1) {
            g.drawImage(titleFrame2, screenWidth >> 1, 0, 17);
        } else if (GameLogic.animTick % 5 == 2) {
            g.drawImage(titleFrame3, screenWidth >> 1, 0, 17);
        } else if (GameLogic.animTick % 5 == 3) {
            g.drawImage(titleFrame4, screenWidth >> 1, 0, 17);
        } else if (GameLogic.animTick % 5 == 4) {
            g.drawImage(titleFrame5, screenWidth >> 1, 0, 17);
        }

        g.drawImage(titleImage, screenWidth >> 1, 14, 17);
    }

    /**
     * Paints the scene of screenState 4 over the background run draws first. Scene 9 is the
     * network notice, scene 3 the panel with a progress bar while GameLogic.active, scene 8 the
     * access-point notice, and any other scene the panel with the progress bar.
     */
    private static void paintDialog(Graphics g) {
        if (scene == 9) {
            drawNoticeBox(g, 1);
        } else if (scene == 3) {
            GameLogic.panel.render(g);
            if (GameLogic.active) {
                GameLogic.drawProgressBar(g);
            }
        } else {
            if (scene == 8) {
                String[] links = UiHelper.splitStrings(gameRes.lookup(10), '|');
                String current;
                String fallback;
                String choice;
                String accessPoint;
                // The parity of transportMode decides which of the two names from gameRes entry 10
                // is the current link and which the fallback; mode 3 makes the second name
                // current.
                if (PollConnection.transportMode % 2 == 0) {
                    current = links[0];
                    fallback = links[1];
                    choice = "移动梦网";
                    accessPoint = "GPRS连接移动互联网";
                } else {
                    choice = "GPRS连接移动互联网";
                    current = links[1];
                    fallback = links[0];
                    accessPoint = "移动梦网";
                }

                // The notice carries @-markers that drawRichText interprets and is wrapped to 200
                // pixels; the box grows with the line count.
                String[] lines = UiHelper.wrapText("@1重点提示：@0您当前游戏默认：@1" + current + "@0链接，请选择" + choice + "@0链接 ；如果您的接入点是@1" + accessPoint + "@0接入手动修改网络设置为@1" + fallback + "@0链接；如果您以前进入过游戏，请耐心等待服务器正在更新", 200);
                byte lineHeight = UiHelper.lineHeight;
                int lineCount = lines.length;
                int left = screenWidth - 200 >> 1;
                int textHeight = lineHeight * lineCount + 6;
                g.setClip(left - 20, 30, 240, textHeight + 70);
                GameMenuPanel.drawFramedPanel(left - 20, 30, 240, textHeight + 20, g);
                // A single line is centred in the 200-pixel column: a 120-pixel line moves right
                // by (200 - 120) >> 1 = 40.
                if (lineCount == 1) {
                    left += 200 - UiHelper.font.measureText(lines[0]) >> 1;
                }

                int lineY = 42;

                for(int i = 0; i < lineCount; lineY += lineHeight) {
                    UiHelper.drawRichText(g, 16777215, lines[i], left, lineY);
                    ++i;
                }

                g.setClip(0, 0, screenWidth, screenHeight);
                // run handles this screen's -6, which opens the transport choice, and -7, which
                // returns to the main menu.
                GameLogic.drawIcon(g, 0, screenHeight - 60, 0);
                GameLogic.drawIcon(g, 6, screenHeight - 42, 37);
                GameMenuPanel.drawToggle(screenWidth - 60, screenHeight - 60, false, g);
            } else {
                GameLogic.panel.render(g);
                GameLogic.drawProgressBar(g);
            }
        }

    }

    /**
     * Paints screenState 1 and also advances its first two scenes, so painting is part of the
     * flow: scene 1 shows the logo and moves to 2, scene 2 pauses and picks the next scene. Scenes
     * 3, 5 and 4 are the width, height and sound pickers whose taps run handles.
     */
    private static void paintSettings(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (scene == 1) {
            g.setColor(16777215);
            g.fillRect(0, 0, screenWidth, screenHeight);
            scene = 2;
            int logoX = screenWidth - logoImages[0].getWidth() >> 1;
            int logoY = screenHeight - logoImages[0].getHeight() >> 1;
            g.drawImage(logoImages[0], logoX, logoY, 0);
        } else if (scene == 2) {
            if (visitorExists) {
                scene = 4;
            } else {
                scene = 3;
            }

            try {
                Thread.sleep(1500L);
            } catch (Exception e) {
            }

            GameLogic.animTick = 0;
        } else if (scene == 5) {
            paintBackground(g);
            g.setClip(0, 0, screenWidth, screenHeight);
            GameMenuPanel.drawFramedPanel((screenWidth >> 1) - 100, 5, 200, UiHelper.lineHeight + 20, g);
            g.setColor(16777215);
            g.drawString("高度设置", screenWidth >> 1, 15, 17);
            GameMenuPanel.drawFramedPanel((screenWidth >> 1) - 200, UiHelper.lineHeight + 40, 400, 260, g);

            // Each pass clips to row i's circle before drawing the dot at the row of the current
            // height, so the dot shows only in its own row; a height of 480 puts it at row 2,
            // visible when i is 2.
            for(int i = 0; i < 5; ++i) {
                g.setColor(16777215);
                g.setClip((screenWidth >> 1) - 180, UiHelper.lineHeight + 64 + i * 40, 18, 18);
                g.fillArc((screenWidth >> 1) - 180, UiHelper.lineHeight + 64 + i * 40, 12, 12, 0, 360);
                g.setColor(0);
                if (screenHeight == 320) {
                    g.fillArc((screenWidth >> 1) - 180 + 3, UiHelper.lineHeight + 64 + 3, 6, 6, 0, 360);
                } else if (screenHeight == 360) {
                    g.fillArc((screenWidth >> 1) - 180 + 3, UiHelper.lineHeight + 64 + 40 + 3, 6, 6, 0, 360);
                } else if (screenHeight == 480) {
                    g.fillArc((screenWidth >> 1) - 180 + 3, UiHelper.lineHeight + 64 + 80 + 3, 6, 6, 0, 360);
                } else if (screenHeight == 640) {
                    g.fillArc((screenWidth >> 1) - 180 + 3, UiHelper.lineHeight + 64 + 80 + 40 + 3, 6, 6, 0, 360);
                } else if (screenHeight == 720) {
                    g.fillArc((screenWidth >> 1) - 180 + 3, UiHelper.lineHeight + 64 + 80 + 80 + 3, 6, 6, 0, 360);
                }
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(208452);
            // The highlight bar follows panel.state, which run sets to the row index when a row is
            // tapped.
            g.fillRect((screenWidth >> 1) - 160, UiHelper.lineHeight + 55 + GameLogic.panel.state * 40, 320, 30);
            g.setColor(16777215);
            g.drawString("高度设置成320", screenWidth >> 1, UiHelper.lineHeight + 62, 17);
            g.drawString("高度设置成360", screenWidth >> 1, UiHelper.lineHeight + 62 + 40, 17);
            g.drawString("高度设置成480", screenWidth >> 1, UiHelper.lineHeight + 62 + 80, 17);
            g.drawString("高度设置成640", screenWidth >> 1, UiHelper.lineHeight + 62 + 80 + 40, 17);
            g.drawString("高度设置成720", screenWidth >> 1, UiHelper.lineHeight + 62 + 80 + 80, 17);
            GameMenuPanel.drawToggle(0, screenHeight - 60, true, g);
            GameLogic.drawIcon(g, screenWidth - 60, screenHeight - 60, 0);
            GameLogic.drawIcon(g, screenWidth - 54, screenHeight - 42, 37);
        } else if (scene == 3) {
            paintBackground(g);
            g.setClip(0, 0, screenWidth, screenHeight);
            GameMenuPanel.drawFramedPanel((screenWidth >> 1) - 100, 5, 200, UiHelper.lineHeight + 20, g);
            g.setColor(16777215);
            g.drawString("请横屏游戏 宽度设置", screenWidth >> 1, 15, 17);
            GameMenuPanel.drawFramedPanel((screenWidth >> 1) - 200, UiHelper.lineHeight + 40, 400, 300, g);

            // Same scheme for seven widths; a width or height not in its list shows no dot at all.
            for(int i = 0; i < 7; ++i) {
                g.setColor(16777215);
                g.setClip((screenWidth >> 1) - 180, UiHelper.lineHeight + 64 + i * 40, 18, 18);
                g.fillArc((screenWidth >> 1) - 180, UiHelper.lineHeight + 64 + i * 40, 12, 12, 0, 360);
                g.setColor(0);
                if (screenWidth == 480) {
                    g.fillArc((screenWidth >> 1) - 180 + 3, UiHelper.lineHeight + 64 + 3, 6, 6, 0, 360);
                } else if (screenWidth == 567) {
                    g.fillArc((screenWidth >> 1) - 180 + 3, UiHelper.lineHeight + 64 + 40 + 3, 6, 6, 0, 360);
                } else if (screenWidth == 640) {
                    g.fillArc((screenWidth >> 1) - 180 + 3, UiHelper.lineHeight + 64 + 80 + 3, 6, 6, 0, 360);
                } else if (screenWidth == 800) {
                    g.fillArc((screenWidth >> 1) - 180 + 3, UiHelper.lineHeight + 64 + 80 + 40 + 3, 6, 6, 0, 360);
                } else if (screenWidth == 840) {
                    g.fillArc((screenWidth >> 1) - 180 + 3, UiHelper.lineHeight + 64 + 80 + 80 + 3, 6, 6, 0, 360);
                } else if (screenWidth == 1024) {
                    g.fillArc((screenWidth >> 1) - 180 + 3, UiHelper.lineHeight + 64 + 80 + 80 + 40 + 3, 6, 6, 0, 360);
                } else if (screenWidth == 1280) {
                    g.fillArc((screenWidth >> 1) - 180 + 3, UiHelper.lineHeight + 64 + 80 + 80 + 80 + 3, 6, 6, 0, 360);
                }
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(208452);
            g.fillRect((screenWidth >> 1) - 160, UiHelper.lineHeight + 55 + GameLogic.panel.state * 40, 320, 30);
            g.setColor(16777215);
            g.drawString("宽度设置成480", screenWidth >> 1, UiHelper.lineHeight + 62, 17);
            g.drawString("宽度设置成567", screenWidth >> 1, UiHelper.lineHeight + 62 + 40, 17);
            g.drawString("宽度设置成640", screenWidth >> 1, UiHelper.lineHeight + 62 + 80, 17);
            g.drawString("宽度设置成800", screenWidth >> 1, UiHelper.lineHeight + 62 + 80 + 40, 17);
            g.drawString("宽度设置成840", screenWidth >> 1, UiHelper.lineHeight + 62 + 80 + 80, 17);
            g.drawString("宽度设置成1024", screenWidth >> 1, UiHelper.lineHeight + 62 + 80 + 80 + 40, 17);
            g.drawString("宽度设置成1280", screenWidth >> 1, UiHelper.lineHeight + 62 + 80 + 80 + 80, 17);
            GameMenuPanel.drawToggle(0, screenHeight - 60, true, g);
            GameLogic.drawIcon(g, screenWidth - 60, screenHeight - 60, 0);
            GameLogic.drawIcon(g, screenWidth - 51, screenHeight - 40, 37);
        } else if (scene == 4) {
            paintBackground(g);
            UiHelper.drawPanel(0, 0, screenWidth, screenHeight, g);
            g.setColor(16777215);
            int lineCount = optionTexts.length;
            g.setColor(16777215);
            int lineY = 20;

            for(int i = 0; i < lineCount; lineY += UiHelper.lineHeight) {
                g.drawString(optionTexts[i], screenWidth - 240 >> 1, lineY, 0);
                ++i;
            }

            UiHelper.drawShadowedText(g, 16777215, 0, "是否开启音效", screenWidth - UiHelper.slot * 6 >> 1, screenHeight - 50);
            UiHelper.drawPanel(8, screenHeight - 30, (UiHelper.slot << 1) + 4, UiHelper.lineHeight, g);
            UiHelper.drawPanel(screenWidth - (UiHelper.slot << 1) - 12, screenHeight - 30, (UiHelper.slot << 1) + 4, UiHelper.lineHeight, g);
            UiHelper.drawShadowedText(g, 268105860, 0, "开启", 10, screenHeight - 30);
            UiHelper.drawShadowedText(g, 268105860, 0, "关闭", screenWidth - (UiHelper.slot << 1) - 10, screenHeight - 30);
        }

    }

    /**
     * Builds the login command and queues it. Parts are positional: "login", account, password,
     * nickname, gender and transport mode joined by "_", the type, a "0" or "3" flag, a platform
     * tag, versionTag, selectedServer, inputText, systemVersion, channelId, accountLevel,
     * playerSlotCount, systemVersion again and pendingCode, plus two more for type 2, so inserting
     * a part shifts every later one. It then sleeps briefly on the calling thread and stamps
     * idleSince.
     */
    protected static void sendLogin(int type) {
        Command command = new Command();
        GameLogic.state = 2;
        // "*" is the guest account loadAccount sets when no visitor record exists, and a blank
        // account is what it sets when L_USER is missing.
        roleUnregistered = account.equals("*") || account.equals("");
        GameLogic.clearShortcuts();
        command.appendPart("login");
        command.appendPart(account);
        command.appendPart(password);
        command.appendPart(nickName);
        // Gender 男性 with transport mode 3 gives the part 男性_3.
        command.appendPart(gender + "_" + PollConnection.transportMode);
        command.appendPart(String.valueOf(type));
        // Modes 0 and 1 send "0", modes 2 and above "3".
        if (PollConnection.transportMode < 2) {
            command.appendPart("0");
        } else {
            command.appendPart("3");
        }

        // The first marker found wins, so a version containing both "D." and "S." is tagged S61; a
        // version with none of the markers gets S60.
        if (PacketSender.systemVersion.indexOf("D.") != -1) {
            command.appendPart("S61");
        } else if (PacketSender.systemVersion.indexOf("S.") != -1) {
            command.appendPart("S40");
        } else if (PacketSender.systemVersion.indexOf("X.") != -1) {
            command.appendPart("S20");
        } else if (PacketSender.systemVersion.indexOf("L.") != -1) {
            command.appendPart("S62");
        } else {
            command.appendPart("S60");
        }
        command.appendPart(PacketSender.versionTag);
        command.appendPart(selectedServer);
        command.appendPart(inputText);
        command.appendPart(PacketSender.systemVersion);
        command.appendPart(channelId);
        command.appendPart(String.valueOf(accountLevel));
        command.appendPart(String.valueOf(GameLogic.playerSlotCount));
        command.appendPart(PacketSender.systemVersion);
        if (pendingCode.equals("") || pendingCode == null) {
            pendingCode = "0";
        }

        command.appendPart(pendingCode);
        pendingCode = "0";
        String payload;
        // Type 2 adds whether L_USER already existed and the four appearance ids joined by '|'.
        if (type == 2) {
            if (userExists) {
                command.appendPart("1");
            } else {
                command.appendPart("0");
            }

            payload = GameMenuPanel.appearanceIds[0] + "|" + GameMenuPanel.appearanceIds[1] + "|" + GameMenuPanel.appearanceIds[2] + "|" + GameMenuPanel.appearanceIds[3];
            command.appendPart(payload);
        }

        // Types 2, 4 and 14 also pass UiHelper.listRecordStores() to buildCommand; all others pass
        // "".
        if (type == 2 || type == 4 || type == 14) {
            payload = command.buildCommand(UiHelper.listRecordStores());
        } else {
            payload = command.buildCommand("");
        }

        // A missing client is created here; in transport mode 4 the link must reopen first, and if
        // it does not, scene 9 shows the network notice and this payload is not queued.
        if (loginClient == null) {
            if (PollConnection.transportMode == 4) {
                if (PollConnection.reopen()) {
                    loginClient = new PollConnection(true);
                    loginClient.start();
                    loginClientBackup = new PollConnection(false);
                    loginClientBackup.start();

                    // Both connections are started before the payload is queued, with a 500 ms
                    // pause in between on the calling thread.
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                    }

                    loginClient.enqueue(payload, false);
                } else {
                    scene = 9;
                }
            } else {
                loginClient = new PollConnection(true);
                loginClient.start();
                loginClient.enqueue(payload, false);
            }
        } else {
            loginClient.enqueue(payload, false);
        }

        // This 100 ms sleep also runs on the loop thread when called from run, delaying that
        // frame.
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
        }

        // The 30-second idle checks in run's state-7 default scene and state-2 scene 90 measure
        // from this stamp.
        GameLogic.idleSince = clockMillis;
        GameLogic.animTick = 0;
        GameLogic.subState = 0;
    }

    /**
     * True when this frame's action equals key; keyAction holds translated codes, so callers test
     * values such as -6, -7 or 1 rather than raw key codes.
     */
    protected static final boolean isKey(int key) {
        return keyAction == key;
    }

    /**
     * Reads one of three records: slot 0 is L_USER (account and password), slot 1 L_VISTOR (the
     * last login profile) and any other slot L_SYS (settings). Fields are read in the order
     * saveAccount writes them. A missing L_USER blanks the credentials; a missing record for
     * another slot sets up a guest and opens the server list.
     */
    protected static void loadAccount(int slot) {
        GameLogic.entryNotes.clear();
        DataInputStream in;
        if (slot == 1) {
            in = UiHelper.openRecordStream("L_VISTOR", true);
        } else if (slot == 2) {
            // On first use L_SYS is written from the current values with accountLevel 6 and
            // transport mode 3, so the read below finds a record.
            if (!UiHelper.hasRecord("L_SYS")) {
                Runtime.getRuntime().freeMemory();
                accountLevel = 6;
                PollConnection.transportMode = 3;
                savedMode = 3;
                saveAccount(2);
            }

            in = UiHelper.openRecordStream("L_SYS", true);
        } else {
            in = UiHelper.openRecordStream("L_USER", true);
        }

        // A null stream means no record; that case is handled after the try.
        if (in != null) {
            try {
                if (slot == 0) {
                    account = in.readUTF();
                    password = in.readUTF();
                } else if (slot != 1) {
                    // The int written by saveAccount is cast to byte; savedMode and transportMode
                    // get the same value.
                    savedMode = PollConnection.transportMode = (byte)in.readInt();
                    // scrollSpeed appears twice in the record; the byte read further down is the
                    // value that remains.
                    GameLogic.scrollSpeed = (byte)in.readInt();
                    if (GameLogic.scrollSpeed < 1) {
                        GameLogic.scrollSpeed = 1;
                    }

                    GameLogic.playerSlotCount = (byte)in.readInt();
                    accountLevel = (byte)in.readInt();
                    PollConnection.hostIndex = in.readByte();
                    PollConnection.serverList = in.readUTF();
                    // applyServerSetting runs after hostIndex and serverList are set and before
                    // the area table is read.
                    PollConnection.applyServerSetting();
                    PollConnection.areaTable = in.readUTF();
                    keyMode = in.readByte();
                    screenWidth = in.readInt();
                    screenHeight = in.readInt();
                    GameLogic.showExtras = in.readBoolean();
                    GameLogic.scrollSpeed = in.readByte();
                    GameMenuPanel.toggleStates[3] = in.readInt();
                    GameLogic.hasMenuItems = in.readByte();
                    GameMenuPanel.toggleStates[5] = in.readInt();
                    GameLogic.chatBubbles = in.readByte();
                    GameLogic.frameStyle = in.readByte();
                    GameLogic.drawLayerMode = in.readByte();
                    GameMenuPanel.toggleStates[9] = in.readInt();
                    GameLogic.showCursor = in.readBoolean();
                    GameLogic.autoCastEnabled = in.readBoolean();
                    GameLogic.cursorVisible = in.readBoolean();
                    GameMenuPanel.toggleStates[13] = in.readInt();
                    GameLogic.showMonsterNames = in.readBoolean();
                    GameMenuPanel.toggleStates[15] = in.readInt();
                    // The font is rebuilt from the stored index as in the constructor, so
                    // lineHeight, slot and backBuffer all follow it.
                    if (GameMenuPanel.toggleStates[15] == 0) {
                        UiHelper.font = TextStyle.create(0, 0, TextStyle.SIZE_SMALL);
                    } else if (GameMenuPanel.toggleStates[15] == 1) {
                        UiHelper.font = TextStyle.create(0, 0, TextStyle.SIZE_MEDIUM);
                    } else if (GameMenuPanel.toggleStates[15] == 2) {
                        UiHelper.font = TextStyle.create(0, 0, TextStyle.SIZE_LARGE);
                    }

                    UiHelper.lineHeight = (byte)UiHelper.font.getLineHeight();
                    UiHelper.slot = (byte)UiHelper.font.measureText("时");
                    backBuffer.setStyle(UiHelper.font);
                    // counter is the extra spacing between touch buttons: widths 601 to 780 get
                    // 20, wider ones 40, so 800 gives 40.
                    if (screenWidth > 600 && screenWidth <= 780) {
                        GameLogic.counter = 20;
                    } else if (screenWidth > 780) {
                        GameLogic.counter = 40;
                    } else {
                        GameLogic.counter = 0;
                    }
                } else {
                    account = in.readUTF();
                    password = in.readUTF();
                    nickName = in.readUTF();
                    selectedServer = in.readUTF();
                    inputText = in.readUTF();
                    PollConnection.userId = in.readUTF();
                    savedMode = PollConnection.transportMode = in.readByte();
                    // If selectServer accepts the stored server id, the profile can enter directly
                    // with loginMode 4; otherwise the server list is rebuilt.
                    if (PollConnection.selectServer(in.readByte())) {
                        loginMode = 4;
                    } else {
                        showServerList();
                    }
                }
            } catch (IOException e) {
                // Fields read before the error keep their new values; only the nickname changes
                // here, and only when guestAllowed.
                if (guestAllowed) {
                    nickName = "游客";
                }
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                }

            }
        } else if (slot == 0) {
            // No L_USER record means no stored credentials, so both become blank, which sendLogin
            // later treats as a guest.
            account = "";
            password = "";
        } else {
            // A missing record outside slot 0 builds a guest: "*" credentials, a random gender (男性
            // when nextRandom(3) returns 0) and loginMode 0, then straight to the server list.
            setScreenState((byte)2);
            nickName = "游客";
            gender = UiHelper.nextRandom(3) == 0 ? "男性" : "女性";
            loginMode = 0;
            account = "*";
            password = "*";
            showServerList();
        }

    }

    /**
     * Serialises one record in memory and writes it whole with saveRecord, using the slot
     * numbering and field order loadAccount reads. An IOException while writing skips saveRecord,
     * leaving the stored record as it was. writeUTF throws NullPointerException for a null string,
     * which this method does not catch.
     */
    protected static void saveAccount(int slot) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            // Slot 0 holds only the credentials.
            if (slot == 0) {
                out.writeUTF(account);
                out.writeUTF(password);
            } else if (slot == 1) {
                out.writeUTF(account);
                out.writeUTF(password);
                out.writeUTF(nickName);
                out.writeUTF(selectedServer);
                out.writeUTF(inputText);
                out.writeUTF(PollConnection.userId);
                out.writeByte(savedMode);
                out.writeByte(PollConnection.serverId);
            } else {
                // Any other slot writes the settings; the order must match loadAccount field for
                // field, ending with toggleStates[15], the font index.
                out.writeInt(savedMode);
                out.writeInt(GameLogic.scrollSpeed);
                out.writeInt(GameLogic.playerSlotCount);
                out.writeInt(accountLevel);
                out.writeByte(PollConnection.hostIndex);
                out.writeUTF(PollConnection.serverList);
                out.writeUTF(PollConnection.areaTable);
                out.writeByte(keyMode);
                out.writeInt(screenWidth);
                out.writeInt(screenHeight);
                out.writeBoolean(GameLogic.showExtras);
                out.writeByte(GameLogic.scrollSpeed);
                out.writeInt(GameMenuPanel.toggleStates[3]);
                out.writeByte(GameLogic.hasMenuItems);
                out.writeInt(GameMenuPanel.toggleStates[5]);
                out.writeByte(GameLogic.chatBubbles);
                out.writeByte(GameLogic.frameStyle);
                out.writeByte(GameLogic.drawLayerMode);
                out.writeInt(GameMenuPanel.toggleStates[9]);
                out.writeBoolean(GameLogic.showCursor);
                out.writeBoolean(GameLogic.autoCastEnabled);
                out.writeBoolean(GameLogic.cursorVisible);
                out.writeInt(GameMenuPanel.toggleStates[13]);
                out.writeBoolean(GameLogic.showMonsterNames);
                out.writeInt(GameMenuPanel.toggleStates[15]);
            }

            out.flush();
            if (slot == 1) {
                UiHelper.saveRecord("L_VISTOR", bytes.toByteArray());
            } else if (slot == 2) {
                UiHelper.saveRecord("L_SYS", bytes.toByteArray());
            } else {
                // Checked before the save, so userExists reports a record from an earlier save.
                if (UiHelper.hasRecord("L_USER")) {
                    userExists = true;
                }

                UiHelper.saveRecord("L_USER", bytes.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
                bytes.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Frees front-end resources before the game starts and loads game data. Nulling loginBoxTop is
     * what makes a later loadResources reload images and texts. The clock is replaced too:
     * toggleStates[9] equal to 1 chooses GMT, any other value GMT+8, and its fields 11 and 12 are
     * copied into hourOfDay and minuteOfHour. An exception ends the method quietly, leaving the
     * later steps undone.
     */
    public static void initCanvas() {
        try {
            optionTexts = null;
            helpTexts = null;
            loginLabels = null;
            versionTexts = null;
            loginInfo = null;
            logoImages = null;
            gameRes = null;
            mainMenu = null;
            dialogLabels = null;
            coverImage = null;
            arrowImage = null;
            loginBoxTop = null;
            loginBoxBottom = null;
            titleImage = null;
            titleFrame1 = null;
            titleFrame2 = null;
            titleFrame3 = null;
            titleFrame4 = null;
            titleFrame5 = null;
            menuIcon = null;
            Actor.equipTier1 = new MapLoader("xing1", 0);
            Actor.equipTier2 = new MapLoader("xing2", 0);
            Actor.equipTier3 = new MapLoader("xing3", 0);
            // Buttons are released from the last index down and each slot cleared before the array
            // itself is dropped.
            if (GameMenuPanel.buttons != null) {
                for(int i = GameMenuPanel.buttons.length - 1; i >= 0; --i) {
                    if (GameMenuPanel.buttons[i] != null) {
                        GameMenuPanel.buttons[i].release();
                    }

                    GameMenuPanel.buttons[i] = null;
                }
            }

            MapLoader.reloadCache();
            GameMenuPanel.buttons = null;
            PollConnection.autoReconnect = false;
            GameLogic.hintTexts = null;
            GameLogic.entryIds = null;
            GameLogic.menuLabels = null;
            GameLogic.giftMenuLabels = null;
            System.gc();
            lastClockRefresh = clockMillis;
            if (GameMenuPanel.toggleStates[9] == 1) {
                PollConnection.clock = CalendarReader.forZone(TimeZone.getTimeZone("GMT"));
            } else {
                PollConnection.clock = CalendarReader.forZone(TimeZone.getTimeZone("GMT+8:00"));
            }

            GameLogic.hourOfDay = (byte)PollConnection.clock.getField(11);
            GameLogic.minuteOfHour = (byte)PollConnection.clock.getField(12);
            GameLogic.roomConfig = UiHelper.readTextResource("/map/cutplan", ".txt", false);
            GameLogic.loadMenuData();
            loadingDone = false;
        } catch (Exception e) {
            (new StringBuffer()).append("clearErr:").append(e.toString()).toString();
        }

    }

    /**
     * Loads menu images, settings and texts; the whole block runs only while loginBoxTop is null,
     * which initCanvas restores. L_SYS is read before the texts so size and font settings are in
     * place. Exceptions are swallowed, and screenState ends at -1 either way, so the next
     * setScreenState keeps the pending key.
     */
    public static void loadResources() {
        try {
            guestAllowed = false;
            if (loginBoxTop == null) {
                loginBoxTop = UiHelper.loadImage("/Loginbox.png");
                loginBoxBottom = UiHelper.loadImage("/Loginbox1.png");
                coverImage = BitmapImage.fromAsset("/cover.png");
                arrowImage = UiHelper.loadImage("/arrow.png");
                titleImage = BitmapImage.fromAsset("/menu61.png");
                titleFrame1 = BitmapImage.fromAsset("/menu62.png");
                titleFrame2 = BitmapImage.fromAsset("/menu63.png");
                titleFrame3 = BitmapImage.fromAsset("/menu64.png");
                titleFrame4 = BitmapImage.fromAsset("/menu65.png");
                titleFrame5 = BitmapImage.fromAsset("/menu66.png");
                UiHelper.tileSheet = BitmapImage.fromAsset("/face.png");
                menuIcon = UiHelper.loadImage("/menu72.png");
                // Needs backBuffer from the constructor, since reading the settings resets its
                // font.
                loadAccount(2);
                if (UiHelper.hasRecord("L_VISTOR")) {
                    visitorExists = true;
                } else {
                    visitorExists = false;
                }

                // toggleStates[13] is forced to 3 only for a systemVersion with this suffix and
                // only when no visitor record exists.
                if (!visitorExists && PacketSender.systemVersion.endsWith("the9")) {
                    GameMenuPanel.toggleStates[13] = 3;
                }

                texts: {
                    try {
                        // gameRes is cleared first, so a failed open leaves it null.
                        gameRes = null;
                        gameRes = StringTable.open("game");
                    } catch (Exception e) {
                        (new StringBuffer()).append("loadErr game.res:").append(e.toString()).toString();
                        // If the string table does not open, the text setup is skipped and the
                        // text arrays keep their previous values; resetActors still runs.
                        break texts;
                    }

                    UiHelper.wrapText(gameRes.lookup(3), 220);
                    optionTexts = UiHelper.wrapText(gameRes.lookup(26), 220);
                    mainMenu = UiHelper.splitStrings(gameRes.lookup(4), '|');
                    dialogLabels = UiHelper.splitStrings(gameRes.lookup(5), '|');
                    InputForm.loadLabels(gameRes.lookup(9));
                    String[] infoTexts = new String[]{gameRes.lookup(1), gameRes.lookup(2)};
                    loginLabels = UiHelper.splitStrings(gameRes.lookup(20), '|');
                    helpTexts = UiHelper.wrapText(infoTexts[0], 230);
                    // padY 10 switches the main menu's version digits to style 3.
                    BalloonSprite.padY = 10;
                    String[] versionLines;
                    // The version page joins info text 2, the version tag and a client line, split
                    // on '|'; the suffixed build replaces the first line with a fixed operator
                    // line. Each line is then wrapped to 230 pixels.
                    if (PacketSender.systemVersion.endsWith("the9")) {
                        versionLines = UiHelper.splitStrings(infoTexts[1] + "联通" + PacketSender.versionTag + "|客户端版本：" + "andriod触摸屏", '|');
                        versionLines[0] = "运营商:示例互动娱乐";
                    } else {
                        versionLines = UiHelper.splitStrings(infoTexts[1] + PacketSender.versionTag + "|客户端版本：" + "andriod触摸屏", '|');
                    }

                    versionTexts = UiHelper.wrapAllLines(versionLines, 230);
                }

                GameLogic.resetActors();
            }
        } catch (Exception e) {
        }

        screenState = -1;
    }

    /**
     * Saves credentials and settings, then shows the server list by building a command string in
     * the same form as received commands and passing it to Command.parseCommands. Each server
     * entry must split on '|' into at least three fields, which become its I, N and P values, and
     * every entry carries the same access-point notice as M. Returns false in every case.
     */
    public static boolean showServerList() {
        selectedServer = "0";
        inputText = "0";
        saveAccount(0);
        saveAccount(2);
        String[] servers = PollConnection.getServerList();
        // serverId -1 and null pendingParts clear the previous selection before the list is
        // rebuilt.
        PollConnection.serverId = -1;
        CommandHandler.pendingParts = null;
        // Servers 1|A|x and 2|B|y give C=63=T=3=I=1=N=A=P=x=M= and the notice, then
        // =I=2=N=B=P=y=M= and the notice, then =E=1.
        StringBuffer buffer = new StringBuffer("C=63=T=3");
        String[] links = UiHelper.splitStrings(gameRes.lookup(10), '|');
        String link;
        String accessPoint;
        // Transport mode parity picks the link name, as in paintDialog.
        if (PollConnection.transportMode % 2 == 0) {
            link = links[0];
            accessPoint = "移动梦网";
        } else {
            link = links[1];
            accessPoint = "GPRS连接移动互联网";
        }

        String notice = "@1重点提示：@0你当前游戏默认的是:@1" + link + "@0链接，请选择@1" + accessPoint + "@0接入";

        for(int i = 0; i < servers.length; ++i) {
            String[] parts = UiHelper.splitStrings(servers[i], '|');
            buffer.append("=I=").append(parts[0]).append("=N=").append(parts[1]).append("=P=").append(parts[2]).append("=M=").append(notice);
        }

        buffer.append("=E=1");
        // Parsing the built string opens the list through the normal command path.
        Command.parseCommands(new String[]{buffer.toString()});
        return false;
    }

    protected static void clearKey() {
        keyAction = -1;
    }

    /**
     * Turns keyAction into a compact index: codes 48 to 57 give 0 to 9, 42 gives 10, 35 gives 11,
     * 8 gives 18, 1, 3, 4 and 2 give 12 to 15, -6, -7 and -8 pass through, and anything else is
     * -1. A tapped state-1 slot at position 0 sets 49 and so reads as 1.
     */
    protected static final int mapKeyCode() {
        return isKey(48) ? 0 : (isKey(49) ? 1 : (isKey(50) ? 2 : (isKey(51) ? 3 : (isKey(52) ? 4 : (isKey(53) ? 5 : (isKey(54) ? 6 : (isKey(55) ? 7 : (isKey(56) ? 8 : (isKey(57) ? 9 : (isKey(42) ? 10 : (isKey(35) ? 11 : (isKey(-6) ? -6 : (isKey(-7) ? -7 : (isKey(8) ? 18 : (isKey(1) ? 12 : (isKey(3) ? 13 : (isKey(4) ? 14 : (isKey(2) ? 15 : (isKey(-8) ? -8 : -1)))))))))))))))))));
    }

    /**
     * Returns to the line list (screenState 7, scene 1): restores the saved transport mode, shows
     * the "select line" list with the hint and entry labels, closes all connections, then shows
     * the notes for the highlighted entry if any exist.
     */
    protected static void showLineMenu() {
        PollConnection.transportMode = savedMode;
        GameLogic.panel.initLayout(9, new String[]{"选择线"}, null);
        GameLogic.panel.setLabels(GameLogic.hintTexts, GameLogic.entryIds);
        // Switching to state 7 resets the scene to 1.
        setScreenState((byte)7);
        PollConnection.closeAll();
        if (GameLogic.entryNotes.containsKey(GameLogic.panel.getDetail())) {
            GameLogic.panel.setCommands((String[])GameLogic.entryNotes.get(GameLogic.panel.getDetail()));
        }

    }

    /**
     * Resets the animation and lays out the main menu; setScreenState(2) starts scene 1, whose
     * handler in run lays out the menu again and reloads L_USER on the next frame.
     */
    protected static void showMainMenu() {
        GameLogic.animTick = 0;
        GameLogic.panel.initLayout(1, mainMenu, null);
        setScreenState((byte)2);
    }

    /** The main-menu entry that goBack selects. */
    static int backTarget;

    /**
     * Back to the main menu with entry backTarget selected. Scene 0 keeps the selection, which
     * scene 1 would reset.
     */
    static void goBack() {
        showMainMenu();
        GameLogic.panel.setOrigin(0, backTarget, 0);
        scene = 0;
    }

    /** Set by GameLogic when the game screen opens; nothing reads it. */
    static int repaintCount;
    /** True while the login in use is a guest's ("*" or blank account); see sendLogin. */
    static boolean roleUnregistered;
    /**
     * Released and cleared by GameLogic.resetGame the way the sound switch releases the nine
     * sound players above; nothing assigns them.
     */
    static SoundPlayer uiSheet;
    static SoundPlayer iconSheet;
    static SoundPlayer faceSheet;
    static SoundPlayer effectSheet;
    static SoundPlayer itemSheet;
    static SoundPlayer skillSheet;
    static SoundPlayer npcSheet;
    static SoundPlayer monsterSheet;
    static SoundPlayer mapSheet;

    /**
     * Sets the description shown for the highlighted row of the current options list. Each scene
     * reads its own gameRes entry, split on '|' and indexed by the column-2 selection where the
     * entry has one text per row, then wrapped to 200 pixels. Scene 1 uses GameLogic.entryNotes
     * for the selected detail instead and sets animTick to 60; scenes without a text, such as 19,
     * clear it with null.
     */
    protected static void loadSubMenuItems() {
        // The selection must be within the split entry's length.
        int selection = GameLogic.panel.getSelection(2);
        String[] lines;
        if (scene == 3) {
            lines = UiHelper.wrapText(UiHelper.splitStrings(gameRes.lookup(14), '|')[selection], 200);
        } else if (scene == 5) {
            lines = UiHelper.wrapText(UiHelper.splitStrings(gameRes.lookup(12), '|')[selection], 200);
        } else if (scene == 6) {
            lines = UiHelper.wrapText(UiHelper.splitStrings(gameRes.lookup(13), '|')[selection], 200);
        } else if (scene == 7) {
            lines = UiHelper.wrapText(UiHelper.splitStrings(gameRes.lookup(11), '|')[selection], 200);
        } else if (scene == 10) {
            lines = UiHelper.wrapText(gameRes.lookup(23), 200);
        } else if (scene == 20) {
            lines = UiHelper.wrapText(gameRes.lookup(25), 200);
        } else if (scene == 9) {
            lines = UiHelper.wrapText(gameRes.lookup(23), 200);
        } else if (scene == 1) {
            lines = null;
            if (GameLogic.entryNotes.containsKey(GameLogic.panel.getDetail())) {
                lines = (String[])GameLogic.entryNotes.get(GameLogic.panel.getDetail());
            }

            GameLogic.animTick = 60;
        } else {
            lines = null;
        }

        GameLogic.panel.setCommands(lines);
    }

    /**
     * Opens the options list (scene 3) with entry 2 of the main menu as title and the rows of
     * gameRes entry 7; run's scene 3 maps rows 0 to 6 to transport, key mode, width, height,
     * sound, slot count and account level.
     */
    private static void showServerSelect() {
        scene = 3;
        String[] title = new String[]{UiHelper.splitStrings(gameRes.lookup(4), '|')[2]};
        GameLogic.panel.initLayout(9, title, null);
        GameLogic.panel.setLabels(UiHelper.splitStrings(gameRes.lookup(7), '|'), null);
        loadSubMenuItems();
    }

    /**
     * Turns a touch into a key or a held action using fixed screen areas. Outside the game only
     * four buttons exist. In the game the layout depends on GameLogic.state and whether the player
     * is alive: a 3 by 3 slot grid on the right, button columns at the top and bottom right, and
     * four pad areas at the bottom left; in state 1 a tap anywhere else becomes a map target. Slot
     * hits return at once, so later areas are not tested.
     */
    @Override
    public final void pointerPressed(int pointX, int pointY) {
        // Left edge of three 60-pixel button columns spaced by counter; width 800 gives counter
        // 40, so the columns start at 540, 640 and 740.
        int buttonsLeft = screenWidth - 180 - GameLogic.counter * 2;
        int column = screenWidth - 60;
        // Vertical gap between slot rows: height 320 gives 5, with rows at 65, 130 and 195; height
        // 480 gives 45, with rows at 105, 210 and 315.
        int gap = (screenHeight - 300) / 4;
        // A press at (30, 300) packs to 19660830; x follows the held pointer while pointerPacked
        // keeps the press until run ends the frame.
        x = pointerPacked = (pointY << 16) + pointX;
        // These four areas lie under the two button images run draws at (80, h-144) and (80, h-57)
        // for screens 2, 5 and 6, and over the two bottom corners.
        if (screenState != 3) {
            if (this.isInRect(80, screenHeight - 144, 60, 60)) {
                keyAction = 1;
            } else if (this.isInRect(80, screenHeight - 57, 60, 60)) {
                keyAction = 3;
            } else if (this.isInRect(0, screenHeight - 60, 60, 60)) {
                keyAction = -6;
            } else if (this.isInRect(screenWidth - 60, screenHeight - 60, 60, 60)) {
                keyAction = -7;
            }
        }

        // GameLogic.player must be set whenever screenState is 3.
        if (screenState == 3 && GameLogic.player.hp > 0) {
            if (GameLogic.state == 1 && !GameLogic.pickingTarget) {
                // Page 0 reads slotTable rows 0 to 8 and page 1 rows 9 to 17; slots fill columns
                // from right to left, three per column, and report 49 plus the position.
                if (GameLogic.page == 0) {
                    int slotY = gap + 60;

                    for(int i = 0; i < 9; ++i) {
                        // At positions 3 and 6 the column moves left by counter + 60 and the row
                        // restarts at the top.
                        if (i == 3 || i == 6) {
                            column = column - (GameLogic.counter + 60);
                            slotY = gap + 60;
                        }

                        // An empty slot, whose first field is 0, gives no action.
                        if (this.isInRect(column, slotY, 60, 60) && GameLogic.slotTable[i][0] != 0) {
                            keyAction = i + 49;
                            return;
                        }

                        // The strip reaching up to the previous row also ends handling when the
                        // slot is filled, so such a tap never reaches the map-target code below.
                        if (this.isInRect(column, slotY - gap, 60, 60 + gap) && GameLogic.slotTable[i][0] != 0) {
                            return;
                        }

                        slotY = slotY + (gap + 60);
                    }
                } else if (GameLogic.page == 1) {
                    int slotY = gap + 60;

                    for(int i = 0; i < 9; ++i) {
                        if (i == 3 || i == 6) {
                            column = column - (GameLogic.counter + 60);
                            slotY = gap + 60;
                        }

                        if (this.isInRect(column, slotY, 60, 60) && GameLogic.slotTable[i + 9][0] != 0) {
                            keyAction = i + 49;
                            return;
                        }

                        if (this.isInRect(column, slotY - gap, 60, 60 + gap) && GameLogic.slotTable[i + 9][0] != 0) {
                            return;
                        }

                        slotY = slotY + (gap + 60);
                    }
                }

                // Top and bottom button columns come first; then the four bottom-left pad areas
                // set pendingAction 1, 2, 5 or 6 for as long as the pointer is held and drop any
                // map target.
                if (this.isInRect(buttonsLeft + 60 + GameLogic.counter, 0, 60, 60)) {
                    keyAction = 48;
                } else if (this.isInRect(buttonsLeft + 120 + GameLogic.counter * 2, 0, 60, 60)) {
                    keyAction = 42;
                } else if (this.isInRect(buttonsLeft + 120 + GameLogic.counter * 2, screenHeight - 60, 60, 60)) {
                    keyAction = -7;
                } else if (this.isInRect(buttonsLeft + 60 + GameLogic.counter, screenHeight - 60, 60, 60)) {
                    keyAction = 35;
                } else if (this.isInRect(buttonsLeft, screenHeight - 60, 60, 60)) {
                    keyAction = -6;
                } else if (this.isInRect(0, screenHeight - 208, 190, 69)) {
                    pendingAction = 1;
                    GameLogic.hasTarget = false;
                } else if (this.isInRect(0, screenHeight - 139, 96, 70)) {
                    pendingAction = 2;
                    GameLogic.hasTarget = false;
                } else if (this.isInRect(96, screenHeight - 139, 95, 70)) {
                    pendingAction = 5;
                    GameLogic.hasTarget = false;
                } else if (this.isInRect(0, screenHeight - 69, 190, 68)) {
                    pendingAction = 6;
                    GameLogic.hasTarget = false;
                } else if (GameLogic.eventPending && this.isInRect(screenWidth - 180 - GameLogic.counter * 2 - 50, screenHeight - 80, 50, 50)) {
                    GameLogic.enterGameMode();
                    GameLogic.sendMessage("event", null, null, null, null, true);
                    GameLogic.eventPending = false;
                } else {
                    // Anything else is a map tap: screen coordinates plus the view origin give
                    // world coordinates, so a tap at (100, 50) with the view at (400, 300) targets
                    // (500, 350).
                    GameLogic.pointerX = GameLogic.viewLeft + pointX;
                    GameLogic.pointerY = GameLogic.viewTop + pointY;
                    // On a device taller than the logical height, taps below it are not targets.
                    if (pointY < screenHeight) {
                        GameLogic.confirmPending = true;
                        GameLogic.hasTarget = true;
                        if (GameLogic.player != null) {
                            GameLogic.player.waitTicks = 0;
                        }
                    }
                }
            } else if (GameLogic.state != 6 && GameLogic.state != 5 && GameLogic.state != 7 && GameLogic.state != 16 && GameLogic.state != 27 && GameLogic.state != 17 && GameLogic.state != 4 && GameLogic.state != 3 && GameLogic.state != 11 && GameLogic.state != 28) {
                if (GameLogic.state == 8 || GameLogic.pickingTarget) {
                    if (this.isInRect(buttonsLeft + 60 + GameLogic.counter, 0, 60, 60)) {
                        keyAction = 48;
                    } else if (this.isInRect(buttonsLeft + 120 + GameLogic.counter * 2, 0, 60, 60)) {
                        keyAction = -8;
                    } else if (this.isInRect(buttonsLeft + 120 + GameLogic.counter * 2, screenHeight - 60, 60, 60)) {
                        keyAction = -7;
                    } else if (this.isInRect(buttonsLeft + 60 + GameLogic.counter, screenHeight - 60, 60, 60)) {
                        keyAction = 35;
                    } else if (this.isInRect(buttonsLeft, screenHeight - 60, 60, 60)) {
                        keyAction = -6;
                    }

                    // Here the slots run left to right from the first button column, three per
                    // row, rows gap + 60 apart; any hit gives 49 plus the position, filled or not.
                    int slotX = screenWidth - 180 - (GameLogic.counter << 1);
                    int slotY = gap + 60;
                    int i = 0;

                    while(true) {
                        if (i >= 9) {
                            // Only for these two values of GameLogic.pendingAction, not this
                            // class's field, do two extra left areas give 1 and 3.
                            if (GameLogic.state == 8 && (GameLogic.pendingAction == 6 || GameLogic.pendingAction == 14)) {
                                if (this.isInRect(60, screenHeight - 208, 80, 69)) {
                                    keyAction = 1;
                                } else if (this.isInRect(60, screenHeight - 69, 80, 69)) {
                                    keyAction = 3;
                                }
                            }
                            break;
                        }

                        if (i == 3 || i == 6) {
                            slotX = screenWidth - 180 - (GameLogic.counter << 1);
                            slotY = slotY + (gap + 60);
                        }

                        if (this.isInRect(slotX, slotY, 60, 60)) {
                            i += 49;
                            keyAction = i;
                            break;
                        }

                        ++i;
                        slotX = slotX + (GameLogic.counter + 60);
                    }
                }
            } else {
                // States 11 and 28 use a shifted grid: the top-right position always gives 49, and
                // positions 1 to 8 follow below and then in columns to the left.
                if (GameLogic.state == 11 || GameLogic.state == 28) {
                    if (GameLogic.page == 0) {
                        // This is (gap + 60) << 1, the second row; height 320 gives 130.
                        int slotY = gap + 60 << 1;
                        int slotX = screenWidth - 60;
                        if (this.isInRect(screenWidth - 60, gap + 60, 60, 60)) {
                            keyAction = 49;
                        }

                        for(int i = 1; i < 9; ++i) {
                            if (i == 3 || i == 6) {
                                slotX = slotX - (GameLogic.counter + 60);
                                slotY = gap + 60;
                            }

                            // Position i is live when slotTable[i - 1] (page 0) or slotTable[i +
                            // 8] (page 1) is filled, and reports 49 + i.
                            if (this.isInRect(slotX, slotY, 60, 60) && GameLogic.slotTable[i - 1][0] != 0) {
                                keyAction = i + 49;
                                return;
                            }

                            slotY = slotY + (gap + 60);
                        }
                    } else if (GameLogic.page == 1) {
                        int slotY = gap + 60 << 1;
                        int slotX = screenWidth - 60;
                        if (this.isInRect(screenWidth - 60, gap + 60, 60, 60)) {
                            keyAction = 49;
                        }

                        for(int i = 1; i < 9; ++i) {
                            if (i == 3 || i == 6) {
                                slotX = slotX - (GameLogic.counter + 60);
                                slotY = gap + 60;
                            }

                            if (this.isInRect(slotX, slotY, 60, 60) && GameLogic.slotTable[i + 8][0] != 0) {
                                keyAction = i + 49;
                                return;
                            }

                            slotY = slotY + (gap + 60);
                        }
                    }
                }

                if (this.isInRect(buttonsLeft + 120 + GameLogic.counter * 2, screenHeight - 60, 60, 60)) {
                    keyAction = -7;
                } else if (this.isInRect(buttonsLeft, screenHeight - 60, 60, 60)) {
                    keyAction = -6;
                } else if (this.isInRect(buttonsLeft + 60 + GameLogic.counter, screenHeight - 60, 60, 60)) {
                    keyAction = 35;
                } else if (this.isInRect(buttonsLeft + 60 + GameLogic.counter, 0, 60, 60)) {
                    keyAction = 48;
                } else if (this.isInRect(buttonsLeft + 120 + GameLogic.counter * 2, 0, 60, 60)) {
                    keyAction = 42;
                }

                // The pad areas never answer in menu type 4; for types 10, 5, 0, 6, 13, 7, 11, 15,
                // 24, 8 and 18, and type 2 before GameMenuPanel.confirmed, they answer only while
                // panel.state is not 1.
                if (GameLogic.panel.menuType != 4 && (GameLogic.panel.menuType != 10 && GameLogic.panel.menuType != 5 && GameLogic.panel.menuType != 0 && GameLogic.panel.menuType != 6 && GameLogic.panel.menuType != 13 && GameLogic.panel.menuType != 7 && (GameLogic.panel.menuType != 2 || GameMenuPanel.confirmed) && GameLogic.panel.menuType != 11 && GameLogic.panel.menuType != 15 && GameLogic.panel.menuType != 24 && GameLogic.panel.menuType != 8 && GameLogic.panel.menuType != 18 || GameLogic.panel.state != 1)) {
                    if (this.isInRect(0, screenHeight - 208, 190, 69)) {
                        keyAction = 1;
                    } else if (this.isInRect(0, screenHeight - 139, 95, 70)) {
                        keyAction = 4;
                    } else if (this.isInRect(0, screenHeight - 69, 190, 69)) {
                        keyAction = 3;
                    } else if (this.isInRect(96, screenHeight - 139, 95, 70)) {
                        keyAction = 2;
                    }
                }
            }
        } else if (screenState == 3 && GameLogic.player.hp <= 0) {
            if (this.isInRect(buttonsLeft + 60 + GameLogic.counter, 0, 60, 60)) {
                keyAction = 48;
            } else if (this.isInRect(buttonsLeft + 120 + GameLogic.counter * 2, screenHeight - 60, 60, 60)) {
                keyAction = -7;
            } else if (this.isInRect(buttonsLeft, screenHeight - 60, 60, 60)) {
                keyAction = -6;
            } else if (this.isInRect(0, screenHeight - 208, 190, 69)) {
                keyAction = 1;
            } else if (this.isInRect(0, screenHeight - 139, 95, 70)) {
                keyAction = 4;
            } else if (this.isInRect(0, screenHeight - 69, 190, 69)) {
                keyAction = 3;
            } else if (this.isInRect(96, screenHeight - 139, 95, 70)) {
                keyAction = 2;
            }
        }

    }

    /**
     * Ends the held action and the live pointer; keyAction is left set, so an action decided on
     * press is still consumed by the next frame.
     */
    @Override
    public final void pointerReleased(int pointX, int pointY) {
        pendingAction = 0;
        x = 0;
        GameLogic.confirmPending = false;
    }

    /**
     * Translates a raw key into keyAction according to keyMode and, for most keys, stores the
     * platform game action in pendingAction so run handles it every frame while held. Modes 0 and
     * 2 know only fixed codes (-7, -6, and -1, -2, -5, -3, -4 as 1, 3, 8, 4, 2); modes 1 and 3
     * also accept getKeyCode lookups and extra soft-key codes. A left soft key in GameLogic.state
     * 6 resets the battle at once, on the event thread.
     */
    @Override
    protected final void onGameActionPressed(int keyCode) {
        if (keyMode == 0) {
            if (keyCode == -7) {
                keyAction = -7;
            } else if (keyCode == -6) {
                keyAction = -6;
                if (GameLogic.state == 6) {
                    GameLogic.resetBattle(true);
                    GameLogic.state = 1;
                }
            } else if (keyCode == -1) {
                keyAction = 1;
            } else if (keyCode == -2) {
                keyAction = 3;
            } else if (keyCode == -5) {
                keyAction = 8;
            } else if (keyCode == -3) {
                keyAction = 4;
            } else if (keyCode == -4) {
                keyAction = 2;
            } else {
                keyAction = keyCode;
            }

            // Codes 56, 50, 52 and 54 leave pendingAction untouched, so they act only once through
            // keyAction.
            if (keyCode != 56 && keyCode != 50 && keyCode != 52 && keyCode != 54) {
                pendingAction = this.getGameAction(keyCode);
            }
        } else if (keyMode == 1) {
            // Besides -7 and -6, codes 22, -22 and -16 count as the right soft key and 21, -21 and
            // -18 as the left one.
            if (keyCode != -7 && keyCode != 22 && keyCode != -22 && keyCode != -16) {
                if (keyCode != -6 && keyCode != 21 && keyCode != -21 && keyCode != -18) {
                    if (keyCode != this.getKeyCode(1) && keyCode != -1) {
                        if (keyCode != -2 && keyCode != this.getKeyCode(6)) {
                            if (keyCode != this.getKeyCode(8) && keyCode != -5) {
                                if (keyCode != this.getKeyCode(2) && keyCode != -3) {
                                    if (keyCode != this.getKeyCode(5) && keyCode != -4) {
                                        keyAction = keyCode;
                                    } else {
                                        keyAction = 2;
                                    }
                                } else {
                                    keyAction = 4;
                                }
                            } else {
                                keyAction = 8;
                            }
                        } else {
                            keyAction = 3;
                        }
                    } else {
                        keyAction = 1;
                    }
                } else {
                    keyAction = -6;
                    if (GameLogic.state == 6) {
                        GameLogic.resetBattle(true);
                        GameLogic.state = 1;
                    }
                }
            } else {
                keyAction = -7;
            }

            if (keyCode != 56 && keyCode != 50 && keyCode != 52 && keyCode != 54) {
                pendingAction = this.getGameAction(keyCode);
            }
        } else if (keyMode == 2) {
            if (keyCode == -7) {
                keyAction = -7;
            } else if (keyCode == -6) {
                keyAction = -6;
                if (GameLogic.state == 6) {
                    GameLogic.resetBattle(true);
                    GameLogic.state = 1;
                }
            } else if (keyCode == -1) {
                keyAction = 1;
            } else if (keyCode == -2) {
                keyAction = 3;
            } else if (keyCode == -5) {
                keyAction = 8;
            } else if (keyCode == -3) {
                keyAction = 4;
            } else if (keyCode == -4) {
                keyAction = 2;
            } else {
                keyAction = keyCode;
            }

            // Mode 2 also requires a code above 90, so digits and negative codes set no held
            // action.
            if (keyCode != 56 && keyCode != 50 && keyCode != 52 && keyCode != 54 && keyCode > 90) {
                pendingAction = this.getGameAction(keyCode);
            }
        } else {
            // Mode 3 has no fixed -1 to -5 codes, and 6 or -6 become 3 unless -6 matches
            // getKeyCode(1); a -7 that matches no lookup passes through unchanged.
            if (keyCode != 22 && keyCode != -22 && keyCode != -16) {
                if (keyCode != 21 && keyCode != -21 && keyCode != -18) {
                    if (keyCode == this.getKeyCode(1)) {
                        keyAction = 1;
                    } else if (keyCode != 6 && keyCode != -6 && keyCode != this.getKeyCode(6)) {
                        if (keyCode == this.getKeyCode(8)) {
                            keyAction = 8;
                        } else if (keyCode == this.getKeyCode(2)) {
                            keyAction = 4;
                        } else if (keyCode == this.getKeyCode(5)) {
                            keyAction = 2;
                        } else {
                            keyAction = keyCode;
                        }
                    } else {
                        keyAction = 3;
                    }
                } else {
                    keyAction = -6;
                    if (GameLogic.state == 6) {
                        GameLogic.resetBattle(true);
                        GameLogic.state = 1;
                    }
                }
            } else {
                keyAction = -7;
            }

            if (keyCode != 56 && keyCode != 50 && keyCode != 52 && keyCode != 54) {
                pendingAction = this.getGameAction(keyCode);
            }
        }

    }

    /**
     * Any release ends the held action; keyAction is left for the next frame.
     */
    @Override
    protected final void onGameActionReleased(int keyCode) {
        pendingAction = 0;
    }

    @Override
    protected final void onShowNotify() {
    }

    /**
     * Loops until PacketSender.initialized turns false. Each frame handles input for the current
     * screen, paints it, forgets the frame's pointer press and sleeps. Exceptions in the input
     * pass are swallowed, so a failure drops that frame's input but the loop goes on. After the
     * loop the host is given a fixed address to reload, the key is cleared and focus is reported.
     */
    @Override
    public final void run() {
        while (PacketSender.initialized) {
            long frameStart = System.currentTimeMillis();
            // The masked value stays a non-negative int, which the idle checks subtract from.
            clockMillis = (int)(frameStart & 2147483647L);

            // Leaving this block early keeps the current key for the frame.
            input: {
                try {
                    // While a dialog or a loaded-data overlay is up, input goes to it first.
                    if (GameLogic.dialogPending || GameLogic.dataLoaded) {
                        GameLogic.animTick = ++GameLogic.animTick & 127;
                        // A soft key always closes it; a tap, or for a pending dialog animTick
                        // passing 40 (about 3.3 s at 80 ms a frame), closes it except in GameLogic
                        // states 19 and 22. Closing skips this frame's screen handling.
                        if (this.isKey(-7) || this.isKey(-6) || GameLogic.dialogPending && GameLogic.animTick > 40 && GameLogic.state != 19 && GameLogic.state != 22 || this.isInRect(0, 0, screenWidth, screenHeight) && GameLogic.state != 19 && GameLogic.state != 22) {
                            GameLogic.resetRoomState();
                            break input;
                        }

                        if (GameLogic.state == 126) {
                            GameLogic.state = 1;
                        }
                    }

                    screen:
                    switch(screenState) {
                    case 1:
                        // Startup settings: scene 3 picks a width, 5 a height and 4 sound; scenes
                        // 1 and 2 are advanced by paintSettings.
                        if (scene == 3) {
                            // A soft key, the confirm action 8 or a corner tap accepts the width
                            // and derives counter from it, as loadAccount does.
                            if (this.isKey(-6) || this.isKey(8) || this.isInRect(0, screenHeight - 60, 60, 60) || this.isKey(-7) || this.isInRect(screenWidth - 60, screenHeight - 60, 60, 60)) {
                                scene = 5;
                                GameLogic.panel.state = 0;
                                if (screenWidth > 600 && screenWidth <= 780) {
                                    GameLogic.counter = 20;
                                } else if (screenWidth > 780) {
                                    GameLogic.counter = 40;
                                } else {
                                    GameLogic.counter = 0;
                                }
                            } else if (this.isInRect((screenWidth >> 1) - 180, UiHelper.lineHeight + 50, 360, 40)) {
                                screenWidth = 480;
                                GameLogic.panel.state = 0;
                            } else if (this.isInRect((screenWidth >> 1) - 180, UiHelper.lineHeight + 90, 360, 40)) {
                                screenWidth = 567;
                                GameLogic.panel.state = 1;
                            } else if (this.isInRect((screenWidth >> 1) - 180, UiHelper.lineHeight + 130, 360, 40)) {
                                screenWidth = 640;
                                GameLogic.panel.state = 2;
                            } else if (this.isInRect((screenWidth >> 1) - 180, UiHelper.lineHeight + 170, 360, 40)) {
                                screenWidth = 800;
                                GameLogic.panel.state = 3;
                            } else if (this.isInRect((screenWidth >> 1) - 180, UiHelper.lineHeight + 210, 360, 40)) {
                                screenWidth = 840;
                                GameLogic.panel.state = 4;
                            } else if (this.isInRect((screenWidth >> 1) - 180, UiHelper.lineHeight + 250, 360, 40)) {
                                screenWidth = 1024;
                                GameLogic.panel.state = 5;
                            } else if (this.isInRect((screenWidth >> 1) - 180, UiHelper.lineHeight + 290, 360, 40)) {
                                screenWidth = 1280;
                                GameLogic.panel.state = 6;
                            }

                            // Clearing the pointer stops a held finger from selecting again on
                            // every frame.
                            x = 0;
                            pointerPacked = 0;
                        } else if (scene == 5) {
                            // Accepting the height reloads the actors and moves to the sound
                            // question.
                            if (this.isKey(-6) || this.isKey(8) || this.isInRect(0, screenHeight - 60, 60, 60) || this.isKey(-7) || this.isInRect(screenWidth - 60, screenHeight - 60, 60, 60)) {
                                scene = 4;
                                GameLogic.resetActors();
                            } else if (this.isInRect((screenWidth >> 1) - 180, UiHelper.lineHeight + 50, 360, 40)) {
                                screenHeight = 320;
                                GameLogic.panel.state = 0;
                            } else if (this.isInRect((screenWidth >> 1) - 180, UiHelper.lineHeight + 90, 360, 40)) {
                                screenHeight = 360;
                                GameLogic.panel.state = 1;
                            } else if (this.isInRect((screenWidth >> 1) - 180, UiHelper.lineHeight + 130, 360, 40)) {
                                screenHeight = 480;
                                GameLogic.panel.state = 2;
                            } else if (this.isInRect((screenWidth >> 1) - 180, UiHelper.lineHeight + 170, 360, 40)) {
                                screenHeight = 640;
                                GameLogic.panel.state = 3;
                            } else if (this.isInRect((screenWidth >> 1) - 180, UiHelper.lineHeight + 210, 360, 40)) {
                                screenHeight = 720;
                                GameLogic.panel.state = 4;
                            }

                            x = 0;
                            pointerPacked = 0;
                        } else if (scene == 4) {
                            if (this.isKey(-6) || this.isInRect(0, screenHeight - 60, 60, 60)) {
                                GameLogic.musicOn = true;
                                // Sound on creates the background player from a MIDI resource and
                                // starts it; sound off creates no player.
                                bgMusic = new SoundPlayer("/music/cheng3.mid", 2);
                                applySound(GameLogic.musicOn, bgMusic);
                                showMainMenu();
                            } else if (this.isKey(-7) || this.isInRect(screenWidth - 60, screenHeight - 60, 60, 60) || this.isInRect(0, 0, screenWidth, 100)) {
                                GameLogic.musicOn = false;
                                showMainMenu();
                            }
                        }
                        break;
                    case 2:
                        // animTick wraps at 128 on these screens.
                        GameLogic.animTick = ++GameLogic.animTick & 127;
                        int selection;
                        switch(scene) {
                        // Scene 0 waits one frame and then takes input, keeping the current layout
                        // and cursor.
                        case 0:
                            scene = 2;
                            break;
                        // Scene 1 rebuilds the main menu, reloads the stored credentials and
                        // records whether they are a guest's.
                        case 1:
                            CommandHandler.pendingParts = null;
                            GameLogic.animTick = 0;
                            GameLogic.panel.initLayout(1, mainMenu, null);
                            scene = 0;
                            loadAccount(0);
                            if (account.equals("*") || account.equals("")) {
                                emptyName = true;
                            } else {
                                emptyName = false;
                            }
                            break;
                        // Scene 2 acts on a chosen row: 0 new name entry, 1 quick login, 2
                        // options, 3 help, 4 version text, 5 PacketSender.resetInitState.
                        case 2:
                            GameLogic.panel.handleInput();
                            if (GameMenuPanel.dirty) {
                                selection = GameLogic.panel.getSelection(0);
                                switch(selection) {
                                case 0:
                                    guestAllowed = false;
                                    nickName = "0";
                                    textEntry = null;
                                    textEntry = new TextEntryScreen(0);
                                    loginMode = 1;
                                    setScreenState((byte)8);
                                    break;
                                // The summary is shown only with a visitor record and a non-guest
                                // stored account; loadAccount(1) may itself open the server list
                                // first.
                                case 1:
                                    loadAccount(1);
                                    if (visitorExists && !emptyName) {
                                        int wrapWidth = screenWidth - 180 - 40;
                                        String[] labels = UiHelper.splitStrings(gameRes.lookup(19), '|');
                                        String[] links = UiHelper.splitStrings(gameRes.lookup(10), '|');
                                        PollConnection.transportMode = savedMode;
                                        PollConnection.resetHostIndex(0);
                                        String[] lines = new String[4];
                                        if (!account.equals("*") && !nickName.equals("游客")) {
                                            lines[0] = labels[0] + "@5" + account;
                                            lines[1] = "@0" + labels[1] + "@5" + nickName;
                                            // transportMode minus 2 indexes the names from gameRes
                                            // entry 10, so this needs mode 2 or above; mode 3
                                            // shows the second name.
                                            lines[2] = "@0" + labels[3] + "@5" + links[PollConnection.transportMode - 2];
                                            lines[3] = "@0" + labels[4];
                                        } else {
                                            lines[0] = "@0" + labels[1] + "@5游客";
                                            lines[1] = "@0" + labels[2];
                                            lines[2] = labels[3] + "@5" + links[PollConnection.transportMode - 2];
                                            lines[3] = "@0" + labels[4];
                                        }

                                        // Lines are wrapped to the width left of the 180-pixel
                                        // button area, less 40.
                                        loginInfo = UiHelper.wrapAllLines(lines, wrapWidth);
                                        GameLogic.panel.initLayout(19, new String[]{mainMenu[1]}, null);
                                        GameLogic.panel.setCommands(loginInfo);
                                        setScreenState((byte)9);
                                    }
                                    break;
                                case 2:
                                    showServerSelect();
                                    break;
                                case 3:
                                    GameLogic.panel.initLayout(3, new String[]{mainMenu[3]}, null);
                                    GameLogic.panel.setCommands(helpTexts);
                                    setScreenState((byte)5);
                                    break;
                                case 4:
                                    GameLogic.panel.initLayout(3, new String[]{mainMenu[4]}, null);
                                    GameLogic.panel.setCommands(versionTexts);
                                    setScreenState((byte)6);
                                    break;
                                // Row 5 drops the logo images and resets PacketSender's init
                                // state.
                                case 5:
                                    logoImages = null;
                                    PacketSender.resetInitState();
                                }
                            }
                            break;
                        // Scene 3 is the options list; each row opens a choice list with the
                        // current value preselected.
                        case 3:
                            GameLogic.panel.handleInput();
                            if (GameMenuPanel.dirty) {
                                selection = GameLogic.panel.getSelection(2);
                                if (selection == 6) {
                                    scene = 5;
                                    String[] title = new String[]{UiHelper.splitStrings(gameRes.lookup(7), '|')[6]};
                                    GameLogic.panel.initLayout(12, title, null);
                                    GameLogic.panel.setLabels(UiHelper.splitStrings(gameRes.lookup(8), '|'), null);
                                    GameLogic.panel.setOrigin(2, 0, 0);
                                    loadSubMenuItems();
                                    // Stored levels 0, 2, 6, 10 and 54 map to rows 0 to 4;
                                    // loadSubMenuItems runs again after the cursor is set so the
                                    // description matches the preselected row.
                                    if (accountLevel == 0) {
                                        GameLogic.panel.cursor[2] = 0;
                                    } else if (accountLevel == 2) {
                                        GameLogic.panel.cursor[2] = 1;
                                    } else if (accountLevel == 6) {
                                        GameLogic.panel.cursor[2] = 2;
                                    } else if (accountLevel == 10) {
                                        GameLogic.panel.cursor[2] = 3;
                                    } else if (accountLevel == 54) {
                                        GameLogic.panel.cursor[2] = 4;
                                    }

                                    // Column 0 follows column 2 so both cursors point at the same
                                    // row.
                                    GameLogic.panel.cursor[0] = GameLogic.panel.cursor[2];
                                    loadSubMenuItems();
                                } else if (selection == 5) {
                                    scene = 6;
                                    String[] title = new String[]{UiHelper.splitStrings(gameRes.lookup(7), '|')[5]};
                                    GameLogic.panel.initLayout(12, title, null);
                                    GameLogic.panel.setLabels(UiHelper.splitStrings(gameRes.lookup(6), '|'), null);
                                    GameLogic.panel.setOrigin(2, 0, 0);
                                    loadSubMenuItems();
                                    // playerSlotCount values 10, 20 and 54 map to rows 0 to 2.
                                    if (GameLogic.playerSlotCount == 10) {
                                        GameLogic.panel.cursor[2] = 0;
                                    } else if (GameLogic.playerSlotCount == 20) {
                                        GameLogic.panel.cursor[2] = 1;
                                    } else if (GameLogic.playerSlotCount == 54) {
                                        GameLogic.panel.cursor[2] = 2;
                                    }

                                    GameLogic.panel.cursor[0] = GameLogic.panel.cursor[2];
                                    loadSubMenuItems();
                                } else if (selection == 2) {
                                    scene = 10;
                                    String[] title = new String[]{UiHelper.splitStrings(gameRes.lookup(7), '|')[2]};
                                    GameLogic.panel.initLayout(12, title, null);
                                    GameLogic.panel.setLabels(UiHelper.splitStrings(gameRes.lookup(21), '|'), null);
                                    // Widths up to 480 select row 0; an unlisted width leaves
                                    // cursor[2] unchanged.
                                    if (screenWidth <= 480) {
                                        GameLogic.panel.cursor[2] = 0;
                                    } else if (screenWidth == 567) {
                                        GameLogic.panel.cursor[2] = 1;
                                    } else if (screenWidth == 640) {
                                        GameLogic.panel.cursor[2] = 2;
                                    } else if (screenWidth == 800) {
                                        GameLogic.panel.cursor[2] = 3;
                                    } else if (screenWidth == 840) {
                                        GameLogic.panel.cursor[2] = 4;
                                    } else if (screenWidth == 1024) {
                                        GameLogic.panel.cursor[2] = 5;
                                    } else if (screenWidth == 1280) {
                                        GameLogic.panel.cursor[2] = 6;
                                    }

                                    GameLogic.panel.cursor[0] = GameLogic.panel.cursor[2];
                                    loadSubMenuItems();
                                } else if (selection == 3) {
                                    scene = 9;
                                    String[] title = new String[]{UiHelper.splitStrings(gameRes.lookup(7), '|')[3]};
                                    GameLogic.panel.initLayout(12, title, null);
                                    GameLogic.panel.setLabels(UiHelper.splitStrings(gameRes.lookup(22), '|'), null);
                                    if (screenHeight <= 320) {
                                        GameLogic.panel.cursor[2] = 0;
                                    } else if (screenHeight == 360) {
                                        GameLogic.panel.cursor[2] = 1;
                                    } else if (screenHeight == 480) {
                                        GameLogic.panel.cursor[2] = 2;
                                    } else if (screenHeight == 640) {
                                        GameLogic.panel.cursor[2] = 3;
                                    } else if (screenHeight == 720) {
                                        GameLogic.panel.cursor[2] = 4;
                                    }

                                    GameLogic.panel.cursor[0] = GameLogic.panel.cursor[2];
                                    loadSubMenuItems();
                                } else if (selection == 4) {
                                    // The sound list preselects row 0 when music is on and 1 when
                                    // off, and gets no description text.
                                    scene = 19;
                                    String[] title = new String[]{UiHelper.splitStrings(gameRes.lookup(7), '|')[4]};
                                    GameLogic.panel.initLayout(12, title, null);
                                    GameLogic.panel.setLabels(UiHelper.splitStrings(gameRes.lookup(15), '|'), null);
                                    if (GameLogic.musicOn) {
                                        GameLogic.panel.cursor[2] = 0;
                                    } else {
                                        GameLogic.panel.cursor[2] = 1;
                                    }

                                    GameLogic.panel.cursor[0] = GameLogic.panel.cursor[2];
                                } else if (selection == 1) {
                                    scene = 20;
                                    String[] title = new String[]{UiHelper.splitStrings(gameRes.lookup(7), '|')[1]};
                                    GameLogic.panel.initLayout(12, title, null);
                                    GameLogic.panel.setLabels(UiHelper.splitStrings(gameRes.lookup(24), '|'), null);
                                    loadSubMenuItems();
                                    if (keyMode == 0) {
                                        GameLogic.panel.cursor[2] = 0;
                                    } else if (keyMode == 1) {
                                        GameLogic.panel.cursor[2] = 1;
                                    } else if (keyMode == 2) {
                                        GameLogic.panel.cursor[2] = 2;
                                    } else {
                                        GameLogic.panel.cursor[2] = 3;
                                    }

                                    GameLogic.panel.cursor[0] = GameLogic.panel.cursor[2];
                                    loadSubMenuItems();
                                } else if (selection == 0) {
                                    scene = 7;
                                    String[] title = new String[]{UiHelper.splitStrings(gameRes.lookup(7), '|')[0]};
                                    GameLogic.panel.initLayout(12, title, null);
                                    GameLogic.panel.setLabels(UiHelper.splitStrings(gameRes.lookup(10), '|'), null);
                                    // Transport modes start at 2, so the row is the mode minus 2.
                                    GameLogic.panel.setOrigin(2, PollConnection.transportMode - 2, PollConnection.transportMode - 2);
                                    loadSubMenuItems();
                                }
                            } else if (this.isKey(-7)) {
                                scene = 1;
                            }
                            break;
                        // Choice lists apply the chosen row at once; leaving with -7 returns to
                        // the options list and writes L_SYS.
                        case 5:
                        case 6:
                        case 7:
                        case 9:
                        case 10:
                        case 19:
                        case 20:
                            GameLogic.panel.handleInput();
                            if (GameMenuPanel.dirty) {
                                // The column-2 selection is copied into column 0 as well.
                                selection = (byte)GameLogic.panel.getSelection(2);
                                GameLogic.panel.cursor[0] = selection;
                                if (scene != 5) {
                                    if (scene == 6) {
                                        if (selection == 0) {
                                            GameLogic.playerSlotCount = 10;
                                        } else if (selection == 1) {
                                            GameLogic.playerSlotCount = 20;
                                        } else if (selection == 2) {
                                            GameLogic.playerSlotCount = 54;
                                        }
                                    } else if (scene == 10) {
                                        if (selection == 0) {
                                            screenWidth = 480;
                                        } else if (selection == 1) {
                                            screenWidth = 567;
                                        } else if (selection == 2) {
                                            screenWidth = 640;
                                        } else if (selection == 3) {
                                            screenWidth = 800;
                                        } else if (selection == 4) {
                                            screenWidth = 840;
                                        } else if (selection == 5) {
                                            screenWidth = 1024;
                                        } else if (selection == 6) {
                                            screenWidth = 1280;
                                        }

                                        if (screenWidth > 600 && screenWidth <= 780) {
                                            GameLogic.counter = 20;
                                        } else if (screenWidth > 780) {
                                            GameLogic.counter = 40;
                                        } else {
                                            GameLogic.counter = 0;
                                        }
                                    } else if (scene == 9) {
                                        if (selection == 0) {
                                            screenHeight = 320;
                                        } else if (selection == 1) {
                                            screenHeight = 360;
                                        } else if (selection == 2) {
                                            screenHeight = 480;
                                        } else if (selection == 3) {
                                            screenHeight = 640;
                                        } else if (selection == 4) {
                                            screenHeight = 720;
                                        }
                                    } else if (scene == 19) {
                                        if (selection == 0) {
                                            GameLogic.musicOn = true;
                                        } else {
                                            GameLogic.musicOn = false;
                                        }
                                    } else if (scene == 20) {
                                        if (selection == 0) {
                                            keyMode = 0;
                                        } else if (selection == 1) {
                                            keyMode = 1;
                                        } else if (selection == 2) {
                                            keyMode = 2;
                                        } else {
                                            keyMode = 3;
                                        }
                                    } else if (scene == 7) {
                                        // Row 0 is transport mode 2, row 1 mode 3 and so on; both
                                        // fields get the mode.
                                        selection += 2;
                                        savedMode = PollConnection.transportMode = (byte)selection;
                                    }
                                } else {
                                    if (selection == 0) {
                                        accountLevel = 0;
                                    } else if (selection == 1) {
                                        accountLevel = 2;
                                    } else if (selection == 2) {
                                        accountLevel = 6;
                                    } else if (selection == 3) {
                                        accountLevel = 10;
                                    } else if (selection == 4) {
                                        accountLevel = 54;
                                    }
                                }
                            } else if (this.isKey(-7)) {
                                if (scene == 6) {
                                    GameLogic.resetActors();
                                }

                                showServerSelect();
                                saveAccount(2);
                            }
                            break;
                        case 90:
                            // In scene 90, 30 seconds after idleSince the connections are closed.
                            if (clockMillis - GameLogic.idleSince > 30000) {
                                PollConnection.closeConnections();
                            }
                            break;
                        case 91:
                            if (this.isKey(-7) || this.isKey(-6) || this.isKey(8)) {
                                scene = 1;
                            }
                        }
                        break;
                    case 3:
                        // A held action has priority over this frame's key; updateState runs every
                        // frame either way.
                        if (pendingAction == 0) {
                            if (keyAction != -1) {
                                GameLogic.handleKeyAction(keyAction);
                            }
                        } else {
                            GameLogic.handleKeyAction(pendingAction);
                        }

                        GameLogic.updateState();
                        break;
                    // Connection notices. In scene 1, -6 goes to scene 2, which sends the login
                    // next frame, and -7 leaves for the main menu or, once line data is loaded,
                    // the line list.
                    case 4:
                        switch(scene) {
                        case 1:
                            if (this.isKey(-6)) {
                                scene = 2;
                            } else if (this.isKey(-7)) {
                                if (GameLogic.hintTexts == null && GameLogic.entryIds == null) {
                                    showMainMenu();
                                } else {
                                    showLineMenu();
                                }
                            }
                            break;
                        // sendLogin runs on the loop thread, including its sleeps.
                        case 2:
                            scene = 0;
                            sendLogin(loginMode);
                            loginTexts = null;
                            break;
                        // -6 opens the transport choice list directly in screenState 2, without
                        // setScreenState; -7 tears down the setup, room state and connections and
                        // returns to the main menu.
                        case 8:
                            if (this.isKey(-6)) {
                                screenState = 2;
                                scene = 7;
                                String[] title = new String[]{UiHelper.splitStrings(gameRes.lookup(7), '|')[0]};
                                GameLogic.panel.initLayout(12, title, null);
                                GameLogic.panel.setLabels(UiHelper.splitStrings(gameRes.lookup(10), '|'), null);
                                GameLogic.panel.setOrigin(2, PollConnection.transportMode - 2, PollConnection.transportMode - 2);
                                loadSubMenuItems();
                            } else if (this.isKey(-7)) {
                                CommandHandler.handleSetup();
                                GameLogic.resetRoomState();
                                PollConnection.closeAll();
                                setScreenState((byte)2);
                            }
                            break;
                        // The network notice leaves the same way as -7 above, on either soft key
                        // or the 48 action.
                        case 9:
                            if (this.isKey(-7) || this.isKey(-6) || this.isKey(48)) {
                                CommandHandler.handleSetup();
                                GameLogic.resetRoomState();
                                PollConnection.closeAll();
                                setScreenState((byte)2);
                            }
                            break;
                        default:
                            break;
                        }
                        break;
                    // Help and version pages return to the main menu on any panel action or
                    // choice.
                    case 5:
                    case 6:
                        GameLogic.panel.handleInput();
                        if (GameMenuPanel.actionPending || GameMenuPanel.dirty) {
                            setScreenState((byte)2);
                        }
                        break;
                    // Server and role lists.
                    case 7:
                        switch(scene) {
                        case 1:
                            GameLogic.panel.handleInput();
                            if (GameMenuPanel.dirty || this.isKey(-6)) {
                                // A row whose detail starts with "exit" leaves to the main menu;
                                // break screen also skips the animTick step below.
                                if (GameLogic.panel.getDetail().startsWith("exit")) {
                                    PollConnection.transportMode = savedMode;
                                    setScreenState((byte)2);
                                    break screen;
                                }

                                selection = GameLogic.panel.getSelection(2);
                                String key;
                                // Commands cached under the server plus account are replayed
                                // without contacting the server; otherwise scene 3 logs in next
                                // frame.
                                if (menuMode == 1) {
                                    selectedServer = GameLogic.panel.getDetail();
                                    key = selectedServer + account;
                                    if (UiHelper.imageCache.containsKey(key)) {
                                        Command.parseCommands(UiHelper.splitStrings((String)UiHelper.imageCache.get(key), '&'));
                                    } else {
                                        scene = 3;
                                    }
                                } else if (menuMode == 2) {
                                    // inputText keeps the row text as it is; userId gets it
                                    // trimmed.
                                    PollConnection.userId = (inputText = GameLogic.panel.getDetail()).trim();
                                    showServerPrompt(0, 0, 0);
                                    PollConnection.closeConnections();
                                } else if (menuMode == 3) {
                                    key = GameLogic.panel.getDetail();
                                    PollConnection.userId = key;
                                    if (UiHelper.imageCache.containsKey(key)) {
                                        Command.parseCommands(UiHelper.splitStrings((String)UiHelper.imageCache.get(key), '&'));
                                    } else {
                                        key = key + account;
                                        // With no account and no active panel, a guest is asked
                                        // for input with form 2 instead.
                                        if (!account.equals("*") && !account.equals("") || GameMenuPanel.active) {
                                            if (UiHelper.imageCache.containsKey(key)) {
                                                Command.parseCommands(UiHelper.splitStrings((String)UiHelper.imageCache.get(key), '&'));
                                            } else {
                                                scene = 3;
                                            }
                                        } else {
                                            PacketSender.showInputForm((byte)2, null);
                                        }
                                    }
                                }

                                // If the list came with per-row commands, the one for the chosen
                                // row is sent as well.
                                if (CommandHandler.pendingParts != null && selection < CommandHandler.pendingParts.length) {
                                    PollConnection.sendString(CommandHandler.pendingParts[selection]);
                                }
                            } else if (this.isKey(-7)) {
                                if (menuMode == 3) {
                                    PollConnection.transportMode = savedMode;
                                    setScreenState((byte)2);
                                } else {
                                    showServerList();
                                }
                            }
                            break;
                        // Scene 2 is the role list with its option prompt.
                        case 2:
                            GameLogic.panel.handleInput();
                            // -6 opens the prompt unless it is already open (panel.state 1); -7
                            // closes it or goes back to the line list.
                            if (this.isKey(-6) && GameLogic.panel.state != 1) {
                                showServerPrompt(1, GameLogic.panel.getSelection(0), 0);
                            } else if (this.isKey(-7)) {
                                if (GameLogic.panel.state == 1) {
                                    GameLogic.panel.state = 0;
                                } else {
                                    showLineMenu();
                                }
                            } else if (GameMenuPanel.dirty) {
                                selection = GameLogic.panel.getSelection(0);
                                showServerPrompt(0, selection, GameLogic.panel.getSelection(1));
                                String label = GameLogic.panel.getLabelText(1);
                                // The chosen option is recognised by its label ending: 进入 (enter)
                                // logs in next frame, 删除 (delete) asks for confirmation in scene
                                // 4, 创建 (create) opens creation layout 22 in scene 6, and 退出
                                // (exit) returns to the main menu.
                                if (label.endsWith("进入")) {
                                    scene = 3;
                                    if (menuMode == 2) {
                                        nickName = GameLogic.panel.getLabelText(0);
                                    }

                                    // Guest type 0 and type 9 keep their value; any other type
                                    // becomes 4.
                                    if (loginMode != 0 && loginMode != 9) {
                                        loginMode = 4;
                                    }
                                } else if (label.endsWith("删除")) {
                                    scene = 4;
                                } else if (label.endsWith("创建")) {
                                    GameLogic.panel.initLayout(22, null, null);
                                    scene = 6;
                                } else if (label.endsWith("退出")) {
                                    setScreenState((byte)2);
                                    break screen;
                                }
                            }
                            break;
                        // Scene 3 sends the login once and moves to scene 0 to wait.
                        case 3:
                            scene = 0;
                            sendLogin(loginMode);
                            break;
                        // A delete is confirmed with -6 and sent as login type 3.
                        case 4:
                            if (this.isKey(-6)) {
                                loginMode = 3;
                                scene = 3;
                                nickName = GameLogic.panel.getLabelText(0);
                            } else if (this.isKey(-7)) {
                                scene = 2;
                                showServerPrompt(1, GameLogic.panel.getSelection(0), 0);
                            }
                            break;
                        // In creation, the panel's action flag cancels back to the line list and a
                        // choice requests input form 1 with login type 2.
                        case 6:
                            GameLogic.panel.handleInput();
                            if (GameMenuPanel.actionPending) {
                                showLineMenu();
                            } else if (GameMenuPanel.dirty) {
                                loginMode = 2;
                                PacketSender.showInputForm((byte)1, null);
                            }
                            break;
                        // Any key or tap returns to scene 1.
                        case 9:
                            if (this.isKey(-7) || this.isKey(-6) || this.isKey(48) || this.isInRect(0, 0, screenWidth, screenHeight)) {
                                scene = 1;
                            }
                            break;
                        // Other scenes, including 0 while a login is pending, give up 30 seconds
                        // after idleSince and return to the main menu.
                        default:
                            if (clockMillis - GameLogic.idleSince > 30000) {
                                CommandHandler.handleSetup();
                                PollConnection.poll();
                                PollConnection.closeConnections();
                                setScreenState((byte)2);
                            }
                        }

                        // Masked to stay non-negative; unlike the 128-step screens this counter
                        // keeps growing.
                        GameLogic.animTick = ++GameLogic.animTick & 2147483647;
                        break;
                    // Name entry: a submission rebuilds the server list before the flag is
                    // cleared, and a cancel returns to the main menu.
                    case 8:
                        textEntry.tick();
                        if (textEntry.submitted) {
                            guestAllowed = false;
                            showServerList();
                            textEntry.submitted = false;
                        } else if (textEntry.cancelled) {
                            setScreenState((byte)2);
                        }
                        break;
                    // Quick-login summary: only panel input is handled here.
                    case 9:
                        GameLogic.animTick = ++GameLogic.animTick & 127;
                        GameLogic.panel.handleInput();
                    }
                } catch (Exception e) {
                }

                // Each key is handled by exactly one completed input pass.
                keyAction = -1;
            }

            // Paints the screen matching screenState, then any overlay, then flushes the logical
            // area.
            if (renderEnabled) {
                switch(screenState) {
                case 1:
                    paintSettings(backBuffer);
                    break;
                case 2:
                case 5:
                case 6:
                    paintLoginPanel(backBuffer);
                    // Background squares and button images at (80, h-144) and (80, h-57) mark the
                    // two touch areas pointerPressed maps to 1 and 3.
                    backBuffer.drawImage(GameLogic.backImage, 80, screenHeight - 144, 0);
                    backBuffer.drawImage(GameLogic.backImage, 80, screenHeight - 57, 0);
                    backBuffer.drawImage(GameLogic.backImage, 80, screenHeight - 144, 0);
                    backBuffer.drawImage(GameLogic.backImage, 80, screenHeight - 57, 0);
                    backBuffer.drawImage(GameLogic.backImage, 80, screenHeight - 144, 0);
                    backBuffer.drawImage(GameLogic.backImage, 80, screenHeight - 57, 0);
                    backBuffer.drawImage(GameLogic.buttonImage, 88, screenHeight - 144 + 8, 0);
                    GameLogic.drawFrame(backBuffer, GameLogic.buttonImage, 89, screenHeight - 57 + 15, 2);
                    backBuffer.drawImage(GameLogic.buttonImage, 88, screenHeight - 144 + 8, 0);
                    GameLogic.drawFrame(backBuffer, GameLogic.buttonImage, 89, screenHeight - 57 + 15, 2);
                    break;
                case 3:
                    // Game painting errors are swallowed so the frame still flushes.
                    try {
                        GameLogic.paint(backBuffer);
                    } catch (Exception e) {
                    }
                    break;
                case 4:
                    paintBackground(backBuffer);
                    paintDialog(backBuffer);
                    break;
                case 7:
                    paintFrame(backBuffer);
                    break;
                case 8:
                    textEntry.paintMenu(backBuffer);
                    break;
                case 9:
                    paintBackground(backBuffer);
                    GameLogic.panel.render(backBuffer);
                }

                // The dialog or data overlay is painted over whichever screen is showing.
                if (GameLogic.dataLoaded || GameLogic.dialogPending) {
                    GameLogic.drawMenuPanel(backBuffer);
                }

                // Only the logical screenWidth by screenHeight area is flushed.
                this.flushGraphics(0, 0, screenWidth, screenHeight);
            }

            // The press is forgotten only here, after both input and painting have used it.
            pointerPacked = 0;
            // Aims for about 80 ms per frame.
            long delay = frameStart + 80L - System.currentTimeMillis();
            // A frame that took 30 ms sleeps 50; one that took 85 ms sleeps 10 instead of not at
            // all.
            if (delay < 1L) {
                delay = 10L;
            }

            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
        }

        // The loop has ended: the host reloads a fixed address, the key is cleared and focus is
        // reported.
        PacketSender.activeHost.reload("http://www.portal.example");
        keyAction = -1;
        PacketSender.activeHost.onFocusChanged(true);
    }
}
