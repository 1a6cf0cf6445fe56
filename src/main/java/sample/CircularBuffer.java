package sample;

public class CircularBuffer {
    public byte direction, frame;
    public int originX, originY, gold, morale;
    /**
     * Six slots, matching the modulo 6 in advance and the loop bound in reset.
     */
    public int[][] pairs = new int[6][2];
    public byte[] tags = new byte[6];
    public byte index;
    public int stamina;

    /**
     * Constructor for Circular Buffer
     * @param g byte
     * @param x int
     * @param y int
     */
    public CircularBuffer(byte g, int x, int y, int l, int h, int e) {
        gold = l;
        morale = h;
        stamina = e;
        reset(g, x, y);
    }

    /**
     * reset the buffer (same as construct object)
     * @param g byte
     * @param x int
     * @param y int
     */
    public void reset(byte g, int x, int y) {
        direction = g;
        // Three times direction plus one, e.g. direction 2 gives 7.
        frame = (byte) (3 * direction + 1);

        originX = x;
        originY = y;
        index = 0;
        // Every slot starts at the origin, so reads before six advances see no leftover values.
        while (index < 6) {
            pairs[index][0] = originX;
            pairs[index][1] = originY;
            tags[index] = direction;
            index++;
        }

        index = 0;
    }

    /**
     * Store the current origin and direction at the index.
     * Move index one step forward.
     */
    public void advance() {
        // Overwrites the oldest slot; index wraps from 5 back to 0.
        pairs[index][0] = originX;
        pairs[index][1] = originY;
        tags[index] = direction;
        index = (byte) ((index + 1) % 6);
    }
}
