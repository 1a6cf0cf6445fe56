/*
 * One emulator run and one GameCanvas serve every test, so title and board first force that canvas
 * back to a known screen. waitFor polls a condition every 5 ms and restarts the game thread on
 * each poll. key sends game actions through the device's key map, and soft sends raw key codes.
 */
package sample;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's headless host and drives its GameCanvas by keys.
 */
class Harness {
    /**
     * Raw codes passed to keyPressed as they are, not through getKeyCode.
     */
    static final int SOFT1 = -6, SOFT2 = -7;
    static GameCanvas canvas;

    static GameCanvas start() throws Exception {
        if (canvas == null) {
            // The system class loader makes the MIDlet's classes the ones these tests read, so
            // MIDlet_Main.canvas and GameCanvas's static fields are shared.
            Headless.main(new String[]{"--appclassloader", "system", "sample.MIDlet_Main"});
            waitFor(() -> MIDlet_Main.canvas != null, 5000);
            canvas = MIDlet_Main.canvas;
        }
        return canvas;
    }

    /** Waits for the splash screens to end, then goes back to the title as the system menu does. */
    static GameCanvas title() throws Exception {
        start();
        waitFor(() -> canvas.frameCounter == 100 && canvas.phase != -4, 10000);
        // The run thread may still finish a step of the last test's play, so go back until the title stays.
        do {
            keepRunning();
            canvas.newGame();
            Thread.sleep(1500);
        } while (canvas.phase != 1 || GameCanvas.subState != 3);
        return canvas;
    }

    /** Starts a new game from the title and skips the story to the board, on the prince's turn. */
    static GameCanvas board() throws Exception {
        title();
        // A new game keeps the rest days of the last one.
        canvas.restDays[0] = canvas.restDays[1] = 0;
        // The first press confirms the title's new game; the second skips the story scroll.
        soft(SOFT1);
        soft(SOFT1);
        waitFor(() -> canvas.phase == 2 && canvas.mapState == 1 && canvas.activeActor == 0, 5000);
        return canvas;
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // A condition that already holds returns at once; otherwise it throws AssertionError once
        // the time is up.
        while (!condition.holds()) {
            keepRunning();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }

    /**
     * MicroEmulator 2.0.4's EventDispatcher.put can throw a NullPointerException when its dispatch
     * thread clears the pending paint between put's check and its use; the title's run loop calls
     * repaint() without pause, so now and then that kills the game thread. Start it again.
     */
    static void keepRunning() {
        if (!GameCanvas.gameThread.isAlive()) {
            // A new thread on the same canvas resumes the game from the state the canvas holds.
            GameCanvas.gameThread = new Thread(canvas);
            GameCanvas.gameThread.start();
        }
    }

    static void key(int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    static void soft(int code) {
        canvas.keyPressed(code);
    }

    static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;
}
