/*
 * Holds one board as a grid of path codes and scrolls a view over it. draw sets the public offsets
 * from a focus point and paints the path tiles. nextDirection, through onPath, steers a walker
 * round the path, and eventAt reports the code under a pixel position. Directions are 0 up, 1
 * right, 2 down, 3 left; positions are pixels, divided by CELL to get cells.
 */
package sample;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The board and the view on it. The board is a grid of 28-pixel cells: 0 is off the path, 1 a
 * plain path cell, any other value the code that onAction acts on.
 */
public class Camera {
    static final int CELL = 28;
    /**
     * One closed path around a rectangle, entered at the rival's start (56, 56) going down; the
     * prince starts at (56, 392) on the same side.
     */
    static final byte[][][] BOARDS = {{
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 1, 1, 25, 1, 40, 10, 1, 0, 0},
            {0, 0, 2, 0, 0, 0, 0, 0, 1, 0, 0},
            {0, 0, 20, 0, 0, 0, 0, 0, 20, 0, 0},
            {0, 0, 44, 0, 0, 0, 0, 0, 44, 0, 0},
            {0, 0, 21, 0, 0, 0, 0, 0, 9, 0, 0},
            {0, 0, 3, 0, 0, 0, 0, 0, 1, 0, 0},
            {0, 0, 40, 0, 0, 0, 0, 0, 48, 0, 0},
            {0, 0, 22, 0, 0, 0, 0, 0, 28, 0, 0},
            {0, 0, 41, 0, 0, 0, 0, 0, 8, 0, 0},
            {0, 0, 4, 0, 0, 0, 0, 0, 47, 0, 0},
            {0, 0, 23, 0, 0, 0, 0, 0, 27, 0, 0},
            {0, 0, 51, 0, 0, 0, 0, 0, 46, 0, 0},
            {0, 0, 1, 0, 0, 0, 0, 0, 7, 0, 0},
            {0, 0, 52, 0, 0, 0, 0, 0, 26, 0, 0},
            {0, 0, 5, 24, 42, 6, 25, 45, 1, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}}};
    static Random random = new Random();
    byte[][] cells;
    int width, height;
    public int offsetX, offsetY;

    public Camera(int width, int height, int chapter) {
        this.width = width;
        this.height = height;
        cells = BOARDS[chapter];
    }

    public static int random(int n) {
        return random.nextInt(n);
    }

    /**
     * Draws the path cells so that (x, y) is in view, centred where the board's edges allow.
     */
    public void draw(Graphics g, int x, int y) {
        // Clamped to 0 … board − view. The board is 11·28 = 308 by 19·28 = 532 pixels, so a
        // 176×208 view on (56, 392) gets offsetX max(0, min(-32, 132)) = 0 and offsetY min(288,
        // 324) = 288. A board smaller than the view gives 0.
        offsetX = Math.max(0, Math.min(x - width / 2, cells[0].length * CELL - width));
        offsetY = Math.max(0, Math.min(y - height / 2, cells.length * CELL - height));
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        for (int row = offsetY / CELL; row < cells.length && row * CELL < offsetY + height; row++) {
            for (int col = offsetX / CELL; col < cells[row].length && col * CELL < offsetX + width; col++) {
                if (cells[row][col] != 0) {
                    // Codes pick tile frames modulo 42, so 44 draws frame 2 and 52 frame 10.
                    GameCanvas.mapTiles.draw(g, cells[row][col] % 42, col * CELL - offsetX, row * CELL - offsetY, 0);
                }
            }
        }
        // Sprite.draw leaves the clip on the last tile, so the whole view is clipped again for
        // what is drawn next.
        g.setClip(0, 0, width, height);
    }

    boolean onPath(int direction, int x, int y) {
        // Tests the neighbour of the cell holding (x, y) in the given direction; cells past the
        // grid count as off path.
        int col = x / CELL + (direction == 1 ? 1 : direction == 3 ? -1 : 0);
        int row = y / CELL + (direction == 2 ? 1 : direction == 0 ? -1 : 0);
        return row >= 0 && row < cells.length && col >= 0 && col < cells[row].length && cells[row][col] != 0;
    }

    /**
     * Goes straight on where the path does, else turns to the side it goes on.
     */
    public byte nextDirection(int direction, int x, int y) {
        if (!onPath(direction, x, y)) {
            // Tries the clockwise turn first, else takes the other side without checking it. Going
            // down at (56, 448), row 17 below and column 1 to the left are both empty, so it
            // returns 1, right.
            direction = onPath((direction + 1) % 4, x, y) ? (direction + 1) % 4 : (direction + 3) % 4;
        }
        return (byte) direction;
    }

    public byte eventAt(int actor, int x, int y) {
        // The position must lie on the grid. Plain (1) and empty (0) cells both give -1.
        return cells[y / CELL][x / CELL] > 1 ? cells[y / CELL][x / CELL] : -1;
    }
}
