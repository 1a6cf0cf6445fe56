/*
 * Stores itself and a new GameCanvas in static fields other classes reach, then shows the canvas;
 * quit() destroys the app, notifies the platform and clears app.
 */
package sample;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDlet_Main extends MIDlet
{
    public static MIDlet_Main app;

    public static GameCanvas canvas;

    public void startApp() {
        app = this;
        canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void quit() {
        app.destroyApp(true);
        app.notifyDestroyed();
        app = null;
    }
}
