package sample;

public class DataRecord {
    String title;
    public byte flag;
    public int timeout, mode;
    public int posX, posY,
            sizeW, sizeH, depth;

    /**
     * General Data Object
     * @param s String
     * @param m int
     * @param f int
     * @param t int
     * @param x int
     * @param y int
     * @param h int
     * @param d int
     * @param w int
     */
    public DataRecord(String s, int m, int f, int t, int x, int y, int h, int d,
                      int w) {
        title = s;
        mode = m;
        // Only the low 8 bits of f are kept.
        flag = (byte) f;
        timeout = t;
        assign(x, y, h, d, w);
    }

    /**
     * Assign new position and size
     * @param x int
     * @param y int
     * @param h int
     * @param d int
     * @param w int
     */
    public void assign(int x, int y, int h, int d, int w) {
        // Arguments arrive as height, depth, width; width comes last but is stored in sizeW.
        posX = x;
        posY = y;
        sizeW = w;
        sizeH = h;
        depth = d;
    }
}
