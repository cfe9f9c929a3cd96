package com.renrelix.TY_dcn_4022L.menu;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import app.core.AppContext;
import app.image.render.RenderSurface;
import app.ui.ScreenManager;
import com.renrelix.TY_dcn_4022L.first;
import gameserver.GameServer;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;

/** Test-side driver of the running app: start, keys, taps, native form fields, waits, screen dumps. */
public final class Driver {
  /** A fresh start of the app as a new process would do it (the game's state is all static). */
  public static first start() {
    stop();
    first.engine = null;
    AppContext.layout = null;
    ScreenManager.queue.clear();
    GameCanvas.renderEnabled = true; // a test may end on a native form, which stops the canvas's painting
    setField(GameCanvas.class, "loginBoxTop", null); // a new process loads the menu images, texts and L_SYS again (loadResources)
    // The shadow MediaPlayer plays any sound file for 100 ms (it needs to be told a length).
    org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(s -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
    first a = Robolectric.buildActivity(first.class).setup().get();
    GameMenuPanel.confirmed = false; // a static left by an earlier test's dialog (set once the app is up: earlier, its images load before the assets can be read)
    GameLogic.player = new Actor(-126); // a new process's player (GameLogic's class initialisation): not left mounted or following
    GameLogic.localMonsterCount = 0; // and no local monsters (kind 18): a room 3 left by an earlier test keeps its own
    GameLogic.hasTarget = false; // nor a tap's walk target (a test that closed a notice by a tap left one)
    GameLogic.autoCastEnabled = true; // mounting turns the shortcut keys off
    sleep(100);
    return a;
  }

  /** The stand-in game server on a free port, and the client pointed at it by the setting the start command gives. */
  public static GameServer serve() throws java.io.IOException {
    GameServer server = new GameServer(0);
    server.start();
    System.setProperty("game.server", "127.0.0.1:" + server.getPort());
    return server;
  }

  /**
   * A new user's way into room 1: the first start's pickers with the sound question answered by soundKey (Back:
   * off, Menu: on), a guest account registered, a role of the profession created and entered. A cold first start
   * may let a key go unseen on a loaded machine: then once more, as another account.
   */
  public static void enterWorld(int soundKey, String account, String role, int profession) {
    for (int attempt = 0; ; attempt++) {
      try {
        LoginJobsTest.toMainMenu(soundKey);
        LoginJobsTest.registerAsGuest(attempt == 0 ? account : account + attempt, "12345");
        LoginJobsTest.create(role, profession);
        LoginJobsTest.option(0);
        LoginJobsTest.entersTheWorld(role);
        return;
      } catch (AssertionError e) {
        if (attempt > 0) throw e;
      }
    }
  }

  /** Ends the running game thread, if any; its exit marks the app finishing, which is undone. */
  public static void stop() {
    if (!PacketSender.initialized) return;
    PacketSender.initialized = false;
    waitFor(() -> AppContext.finishing, 5000);
    AppContext.finishing = false;
    PollConnection.transportMode = 0; // as a new process loads it (reading L_SYS sets it)
    setField(PollConnection.class, "pollInterval", 1000); // its poll interval (the network speed setting changes it)
    // and when each skill was last cast (a slot set keeps it)
    java.util.Arrays.fill((int[]) field(GameLogic.class, null, "skillLastUse"), 0);
  }

  /** A private field of the client's, of the object (null: a static field). */
  public static Object field(Class<?> owner, Object of, String name) {
    try {
      Field f = owner.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(of);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Sets a private static field of the client's. */
  public static void setField(Class<?> owner, String name, Object value) {
    setField(owner, null, name, value);
  }

  /** Sets a private field of the client's, of the object (null: a static field). */
  public static void setField(Class<?> owner, Object of, String name, Object value) {
    try {
      Field f = owner.getDeclaredField(name);
      f.setAccessible(true);
      f.set(of, value);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  /** Waits while the game thread runs, doing the main looper's posted work. */
  public static void sleep(long ms) {
    long end = System.currentTimeMillis() + ms;
    do {
      idle();
      SystemClock.sleep(20);
    } while (System.currentTimeMillis() < end);
  }

  public static boolean waitFor(BooleanSupplier cond, long ms) {
    long end = System.currentTimeMillis() + ms;
    while (!cond.getAsBoolean()) {
      if (System.currentTimeMillis() > end) return false;
      sleep(20);
    }
    return true;
  }

  /** The shown canvas: the game's, or another one such as the emoticon picker (CharSelector). */
  static app.ui.GameCanvas canvas() {
    Object shown = first.engine == null ? null : first.engine.screenManager.currentScreen();
    return shown instanceof app.ui.GameCanvas ? (app.ui.GameCanvas) shown : GameCanvas.instance;
  }

  /** An Android key code, pressed and released as the GameView hands it on. */
  public static void key(int code) {
    canvas().keyPressed(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    sleep(50);
    canvas().keyReleased(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    sleep(200);
  }

  /** An Android key code held down for ms (a walk), then released. */
  public static void hold(int code, long ms) {
    GameCanvas.instance.keyPressed(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    sleep(ms);
    GameCanvas.instance.keyReleased(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    sleep(200);
  }

  /** A touch at view pixels x,y held down for ms (the on-screen pad), then released. */
  public static void touch(int x, int y, long ms) {
    GameCanvas.instance.handlePointer(x, y, MotionEvent.ACTION_DOWN);
    sleep(ms);
    GameCanvas.instance.handlePointer(x, y, MotionEvent.ACTION_UP);
    sleep(200);
  }

  /** A touch at view pixels x,y, held over two frames. */
  public static void tap(int x, int y) {
    GameCanvas.instance.handlePointer(x, y, MotionEvent.ACTION_DOWN);
    sleep(180);
    GameCanvas.instance.handlePointer(x, y, MotionEvent.ACTION_UP);
    sleep(200);
  }

  static void views(View v, Class<?> type, List<View> out) {
    if (type.isInstance(v)) out.add(v);
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, out);
  }

  /** The views of the given type on the shown screen (a native form's fields and buttons). */
  public static List<View> views(Class<?> type) {
    List<View> out = new ArrayList<>();
    views(AppContext.layout, type, out);
    return out;
  }

  public static void text(int field, String s) {
    waitFor(() -> views(EditText.class).size() > field, 3000); // the form is shown by a posted switch
    ((EditText) views(EditText.class).get(field)).setText(s);
  }

  /** Clicks the i-th choice (radio button or check box) of the shown form. */
  public static void choose(int i) {
    waitFor(() -> views(android.widget.CompoundButton.class).size() > i, 3000);
    views(android.widget.CompoundButton.class).get(i).performClick();
  }

  /** Clicks a command button of the shown form; -1 is the last one. */
  public static void command(int i) {
    List<View> b = views(Button.class);
    b.removeIf(v -> v instanceof android.widget.CompoundButton); // radio buttons and check boxes are choices
    b.get(i < 0 ? b.size() + i : i).performClick();
    sleep(300);
  }

  /** The player's own id (tag 2's I). */
  public static String me() {
    return GameLogic.player.id;
  }

  public static String state() {
    return "screenState=" + GameCanvas.screenState + " scene=" + GameCanvas.scene + " GameLogic.state=" + GameLogic.state
        + " subState=" + GameLogic.subState + " menuCode=" + GameLogic.menuCode + " selection="
        + (GameLogic.panel == null ? -1 : GameLogic.panel.getSelection(0)) + " screen="
        + first.engine.screenManager.currentScreen().getClass().getSimpleName() + leaving() + (GameCanvas.screenState == 3
        ? " room=" + GameLogic.currentRoomName + " at=" + GameLogic.player.posX + "," + GameLogic.player.posY + " hp=" + GameLogic.player.hp
        + " mp=" + GameLogic.player.maxHp + " attack_defence_hit_dodge_pk=" + Actor.getAttack() + "_" + Actor.getDefence() + "_"
        + GameLogic.hitRating + "_" + GameLogic.dodgeRating + "_" + GameLogic.pkValue + locals()
        + " mount=" + GameLogic.player.roleType + " following=" + GameLogic.player.chasing + " locked=" + (GameLogic.autoAttack ? GameLogic.targetName : "-") : "");
  }

  /** The local monsters (kind 18): name at x,y with HP, "dead" while not visible; the player's experience. */
  static String locals() {
    String s = GameLogic.localMonsterCount > 0 ? " exp=" + field(GameLogic.class, null, "barLength") + " local=" : "";
    for (int i = 0; i < GameLogic.localMonsterCount; i++) {
      Chaser m = GameLogic.monsters[i];
      s += (i > 0 ? "," : "") + m.displayName + "@" + m.posX + "," + m.posY + (m.visible ? "/" + m.hp : "/dead");
    }
    return s;
  }

  /** The sound setting, the background music's player, and whether the app is ending (and what it opened). */
  static String leaving() {
    String s = " music=" + GameLogic.musicOn;
    Object player = GameCanvas.bgMusic == null ? null : field(SoundPlayer.class, GameCanvas.bgMusic, "player");
    if (player != null) {
      s += " bgMusic=" + shadowOf((android.media.MediaPlayer) field(player.getClass(), player, "player")).getState();
    }
    android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    if (d != null && d.isShowing()) s += " dialog=" + shadowOf((android.app.AlertDialog) d).getMessage();
    android.content.Intent opened = shadowOf(AppContext.activity).peekNextStartedActivity();
    return s + (AppContext.finishing ? " finishing" : "") + (opened == null ? "" : " opened=" + opened.getDataString());
  }

  /** The Android Back key as the activity gets it (no view has focus): its exit question. */
  public static void systemBack() {
    AppContext.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    sleep(100);
  }

  /** Answers the shown dialog: 是 (yes) or 否. */
  public static void dialog(boolean yes) {
    android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
    d.getButton(yes ? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
    sleep(100);
  }

  /** The game canvas's back buffer. */
  public static Bitmap screen() {
    return (Bitmap) field(RenderSurface.class, GameCanvas.instance, "bitmap");
  }

  /** Saves the canvas's back buffer as a PNG. */
  public static void shot(File file) throws Exception {
    Bitmap b = screen().copy(Bitmap.Config.ARGB_8888, true);
    if (!(first.engine.screenManager.currentScreen() instanceof GameCanvas)) { // a native form or alert is shown: draw it
      View v = AppContext.layout;
      v.measure(View.MeasureSpec.makeMeasureSpec(b.getWidth(), View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(b.getHeight(), View.MeasureSpec.EXACTLY));
      v.layout(0, 0, b.getWidth(), b.getHeight());
      b.eraseColor(0xFF000000);
      v.draw(new android.graphics.Canvas(b));
      if (canvas() != GameCanvas.instance) { // another canvas (the emoticon picker): its SurfaceView draws nothing here
        canvas().requestRepaint();
        canvas().paint(new android.graphics.Canvas(b));
      }
    }
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
