/*
 * Tracks an item's name, effect, price, kind and a pending count; use() spends one count, and only
 * the potion kind adds the effect as health on the shared canvas.
 */
package sample;

class ActionTimer {

    public static final byte KIND_POTION = 0;
    public static final byte KIND_GIFT = 5;
    String name;
    byte effect;
    int price;
    byte kind;
    byte count;

    public ActionTimer(String l, int t, int d, byte k) {
        name = l;
        effect = (byte) t;
        price = d;
        kind = k;

        count = 0;
    }

    public void add() {
        count++;

        // Caps the byte count at 99, well below its 127 limit.
        if (count > 99) {
            count = 99;
        }
    }

    /**
     * Spends one pending count per call; only KIND_POTION acts, and other kinds just decrement.
     */
    public void use() {
        if (count > 0) {
            switch (kind) {
            case KIND_POTION:
                MIDlet_Main.canvas.addHealth(effect);
                break;
            default:
                break;
            }

            count--;
        }
    }
}
