package sample;

class ActionTimer {

    public static final byte MODE_SINGLE = 0;
    public static final byte MODE_REPEAT = 5;
    String label;
    byte target;
    int delay;
    byte kind;
    byte count;

    public ActionTimer(String l, int t, int d, byte k) {
        label = l;
        target = (byte) t;
        delay = d;
        kind = k;

        count = 0;
    }

    /**
     * Saturates at 99, which keeps the byte count well below its 127 limit.
     */
    public void tick() {
        count++;

        if (count > 99) {
            count = 99;
        }
    }

    /**
     * Spends one pending count per call; only MODE_SINGLE acts, and other kinds just decrement.
     */
    public void fire() {
        if (count > 0) {
            switch (kind) {
            case MODE_SINGLE:
                MIDlet_Main.canvas.addHealth(target);
                break;
            default:
                break;
            }

            count--;
        }
    }
}
