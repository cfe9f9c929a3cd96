/*
 * Game engine host that runs a one-time startup on the first startApp and moves the screen manager
 * between the game canvas, a text input form, a character selector and timed alerts. The startup
 * state (initialized, manager, version strings, alpha support) is static, so each static helper
 * here needs startApp to have run first and set manager. resetInitState, or a reload whose openUrl
 * returns true, clears initialized so that the next startApp repeats the startup.
 */
package com.renrelix.TY_dcn_4022L.menu;

import app.core.AppHost;
import app.ui.Alert;
import app.ui.ScreenManager;

/**
 * 游戏引擎
 */
public class PacketSender extends AppHost {
    protected static boolean initialized;
    private static ScreenManager manager;

    protected static boolean hasAlphaBlend;// 通道alpha
    private static InputForm inputForm;
    private static CharSelector charSelector;

    @Override
    public void startApp() {
        activeHost = this;

        // Guarded so that later resumes only refresh activeHost.
        if (!initialized) {
            initialized = true;

            systemVersion = UiHelper.decodeString("/csys/ver.dat");
            if (systemVersion == null)
                systemVersion = "0000.1TY0000.GE.CT";

            // Keeps the text before the first '.' (char 46) and prefixes 'V', so the fallback
            // string gives "V0000"; systemVersion must contain a '.'.
            versionTag = new StringBuffer().append('V')
                    .append(systemVersion.substring(0, systemVersion.indexOf(46)))
                    .toString();

            UiHelper.checkLock();
            GameCanvas canvasLayer = new GameCanvas();

            GameCanvas.loadResources();
            manager = ScreenManager.getInstance(activeHost);

            // Alpha blending counts as available only when the manager reports more than two alpha
            // levels.
            hasAlphaBlend = manager.getMaxAlpha() > 2;
            manager.switchTo(canvasLayer);
            GameCanvas.setScreenState((byte) 1);

            new Thread(canvasLayer).start();
            CommandHandler.initBuffers();
        }
    }

    @Override
    public void pauseApp() {
    }

    public static void resetInitState() {
        initialized = false;
    }

    protected static void showInputForm(byte character, String[] patterns) {
        try {
            // Any exception while building or showing the form falls back to
            // GameLogic.loadMenuData.
            inputForm = null;
            GameCanvas.pendingAction = 0;
            inputForm = new InputForm(character, patterns);
            manager.switchTo(inputForm);
            GameCanvas.renderEnabled = false;
        } catch (Exception e) {
            GameLogic.loadMenuData();
        }
    }

    protected static void sendKey(char key) {
        GameCanvas.renderEnabled = false;
        // With no open form, only rendering is turned off; a space key shows the form again
        // without appending anything.
        if (inputForm != null) {
            manager.switchTo(inputForm);
            if (key != ' ') {// 不是空格字符
                inputForm.appendTag(key);
            }
        }
    }

    protected static void showMessage(String message, int timeout) {
        Alert alert = new Alert("");
        alert.setMessage(message);
        alert.setTimeout(timeout);
        manager.switchTo(alert);
        // While the canvas is in screen state 3, showing an alert also sets GameLogic.state to 1.
        if (GameCanvas.screenState == 3) {
            GameLogic.state = 1;
        }
    }

    protected static void showCharSelector() {
        if (charSelector == null) {
            charSelector = new CharSelector();
        }
        manager.switchTo(charSelector);
    }

    protected static void goBack() {
        GameCanvas.renderEnabled = true;
        GameMenuPanel.isActive = true;
        manager.switchTo(GameCanvas.instance);
        // Dropping the form makes later sendKey calls skip the form switch.
        inputForm = null;
    }

    public final void reload(String url) {
        try {
            // Exceptions from openUrl are ignored, and initialized is cleared only when openUrl
            // returns true.
            if (openUrl(url))
                initialized = false;
        } catch (Exception ex) {
        }
    }

    public void onFocusChanged(boolean paramBoolean) {
        exit();
    }

    protected static PacketSender activeHost;
    protected static String versionTag;
    protected static String systemVersion;

}
