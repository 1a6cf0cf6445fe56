package sample;

import sprites.Sprite;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {
	int index, index2, drawX, drawY;
	Sprite digitFont;
	Sprite cdmlsprite;
	public byte fieldState, direction;
	int width, height;
	public int[] flags2;
	public int chapter2, hour;
	public Town[] units;
	Camera camera;
	public String[] commandNames;
	public final byte actionDefend;
	public static final byte ACTION_MOVE = 1;
	int scroll_x;
	public String message;
	

	// A number of -1 draws the two-digit hour and chapter counters at fixed positions.
	public void drawNumber(Graphics g, int number, int x, int y) {
		g.setClip(0, 0, width, height);
		if (number == -1) {
			digitFont.paint(g, hour / 10, 6, 1, 20);
			digitFont.paint(g, hour % 10, 16, 1, 20);
			digitFont.paint(g, chapter2 / 10, 36, 1, 20);
			digitFont.paint(g, chapter2 % 10, 43, 1, 20);
		} else {
			if (number >= 100) {
				digitFont.paint(g, number / 100, x, y, 20);
			}
			if (number >= 10) {
				// A tens digit is drawn whenever number is at least 10, so 305 shows as 3, 0, 5.
				// Thousands are dropped.
				digitFont.paint(g, number % 100 / 10, x + 8, y, 20);
			}
			if (number >= 0) {
				digitFont.paint(g, number % 100 % 10, x + 16, y, 20);
			}
			
		}
		g.setClip(0, 0, width, height);
	}
	
	// Draws one page (six lines of eight characters) of the message.
	public void drawText(Graphics g) {
	    drawX = 166;
	    drawY = 140;
	    drawFrame(g, 20, 20, 8, 9, false, 0, false, 0);
	    drawX = 45;
	    drawY = 40;
	    g.setColor(0);
	    // Lines are eight characters and flags2[1] is the page number. For a 53-character message,
	    // page 0 draws six full lines and skips the tail; page 1 draws none and then the tail,
	    // substring(48, 53).
	    for (index2 = message.length(), index = 0; index + flags2[1] * 6 < index2 / 8 && index < 6; index++) {
	        g.drawString(message.substring((index + flags2[1] * 6) * 8, (index + flags2[1] * 6) * 8 + 8), drawX, drawY + 20 * index, 20);
	    }
	    // The partial last line is drawn only if this page still has room below six lines.
	    if (index < 6 && index2 % 8 > 0) {
	        g.drawString(message.substring((index + flags2[1] * 6) * 8, index2), drawX, drawY + 20 * index, 20);
	    }
	}
	public void drawSprite(Graphics g) {
		if (cdmlsprite != null)	{
			try {
				cdmlsprite.paint(g, direction % 4, units[0].originX - camera.viewX - 5,
						units[0].originY - camera.viewY - 25, 20);
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	// Draws one page (up to six entries) of the command list.
	public void drawLines(Graphics g) {
		drawX = 20;
		drawY = 20;
		drawFrame(g, drawX, drawY, 8, 9, false, 0, false, 0);
		drawX = 45;
		drawY = 40;
		g.setColor(0);
		// The upper bound is clamped to commandNames.length, so the last page can hold fewer than
		// six entries.
		for (index = flags2[1] * 6; index < ((flags2[1] + 1) * 6 > commandNames.length?commandNames.length:(flags2[1] + 1) * 6); index++) {
			g.drawString(commandNames[index],
					commandNames[index].length() <= 6 ? (width - 64) / 2
							: drawX, drawY + 20
							* (index % 6), 20);
		}
	}
		
	public void drawCenteredText(Graphics g) {
	    drawX = width / 2;
	    scroll_x = this.message.length();
	    drawY = 50;
	    drawFrame(g, drawX - 70, drawY, 8, 6, false, 0, false, 0);
	    g.setColor(0);
	    drawX -= 45;
	    if (scroll_x < 6) {
	        // Messages under six characters are centered at 17 pixels per character.
	        drawX = (width - this.message.length() * 17) / 2;
	    }
	    drawY = 70;
	    // scroll_x holds the message length here.
	    for (index = 0; index < scroll_x / 8; index++) {
	        g.drawString(this.message.substring(index * 8, index * 8 + 8), drawX, drawY + 16 * index, 20);
	    }
	    if (this.message.length() % 8 > 0) {
	        g.drawString(this.message.substring(index * 8, scroll_x), drawX, drawY + 16 * index, 20);
	    }
	}
	
	
}
