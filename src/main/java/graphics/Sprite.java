/*
 * Cuts a rectangular region of an image into equal frames and draws one at a time. create records
 * the region's origin and how many frames fit across it. draw shifts the whole image so the chosen
 * frame lands on the anchored point, and a clip hides the rest.
 */
package graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A region of an image cut into frames of one size, numbered row by row.
 */
public class Sprite {
    Image image;
    int regionX, regionY, columns, frameWidth, frameHeight;

    public static Sprite create(Image image, int x, int y, int w, int h, int frameW, int frameH) {
        Sprite sprite = new Sprite();
        sprite.image = image;
        sprite.regionX = x;
        sprite.regionY = y;
        // w must be at least frameW, since draw divides by columns; pixels past the last whole
        // frame are dropped.
        sprite.columns = w / frameW;
        sprite.frameWidth = frameW;
        sprite.frameHeight = frameH;
        return sprite;
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        draw(g, 0, x, y, anchor);
    }

    /**
     * Draws one frame at (x, y) by clipping to it; the clip is left on the frame, as the callers
     * reset it themselves. An anchor of 0 is TOP|LEFT.
     */
    public void draw(Graphics g, int frame, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= frameWidth / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= frameWidth;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= frameHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= frameHeight;
        }
        g.setClip(x, y, frameWidth, frameHeight);
        // Frames go row by row: with 4 columns, frame 6 is column 2, row 1, so the image moves
        // left by regionX + 2·frameWidth and up by regionY + frameHeight.
        g.drawImage(image, x - regionX - frame % columns * frameWidth,
                y - regionY - frame / columns * frameHeight, Graphics.TOP | Graphics.LEFT);
    }
}
