package sample;

public class DataRecord {
    String name;
    public byte flag;
    public int favour, rivalFavour;
    public int strength, intellect,
            agility, stamina, support;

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
        name = s;
        rivalFavour = m;
        // Only the low 8 bits of f are kept.
        flag = (byte) f;
        favour = t;
        assign(x, y, h, d, w);
    }

    /**
     * Assign new stats
     * @param x int
     * @param y int
     * @param h int
     * @param d int
     * @param w int
     */
    public void assign(int x, int y, int h, int d, int w) {
        // Arguments arrive as stamina, support, agility; agility comes last.
        strength = x;
        intellect = y;
        agility = w;
        stamina = h;
        support = d;
    }
}
