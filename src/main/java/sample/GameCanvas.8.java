package sample;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import sprites.Sprite;

public class GameCanvas extends FullCanvas implements Runnable {
  public byte               phase;
  public int                chapter2;
  public int                hour;
  public CircularBuffer[]   units;
  public ActionTimer[]      items;
  static Thread             gameThread;
  public String             message;
  public byte               currentPage;

  int                       width;
  int                       height;

  public static final byte  ACTION_NONE           = 0;
  public static final byte  ACTION_MOVE           = 1;

  public DataRecord[]       heroes;
  boolean                   ambushed;
  public boolean            flags[];
  public byte               chapter;
  byte                      battleState2;
  int                       loopIndex;
  int                       innerLoopIndex;
  public String             introText;
  public String[]           choices;
  public byte               mapState;
  public byte               turn;
  public byte               cursor;
  public int[]              flags2;
  public byte               difficulty;
  public boolean            hasSave;
  public int                activeActor;               // 行动者ID
  public byte               bytes[];
  public byte               effectTimer;
  public byte               direction;

  public final byte         ROW_NONE;
  public final byte         ROW_BOTTOM;
  public final byte         difficulty2;

  public int                attackPower2[];
  public int                defensePower[];

  public Sprite             cursorSprite;
  public Sprite             itemFrame;
  public Sprite             buildingSprite;
  public static Sprite      dialog;
  public Sprite[]           manSprites;
  public Sprite             cursorFrame;

  final short               logoRect[];
  final short               headRect[];
  final short               mapRect[];
  final short               heights[];
  final short               iconX[];
  final short               diceRect[];

  Image                     roomImage;
  Image                     bottomImage;
  Image                     highlightImage;
  Sprite                    frameSprite;
  Image                     overlayImage;
  Sprite                    faceSprite;
  public final int          fadeSteps[];
  Sprite                    digitFont;
  Sprite                    arrowSprite;
  Image                     background;

  /**
   * Draws a box of 16-pixel tiles from frames 0 to 8: corners 0, 2, 6, 8; top and bottom edges 1,
   * 7; left and right edges 3, 5; fill 4. For cols=3 and rows=2 the box covers 64 by 48 pixels
   * from (x, y). 0x14 is TOP|LEFT anchoring.
   */
  public void drawFrame(Graphics graphics, int x, int y, int cols, int rows, boolean useBackground, int extra, boolean extraFlag, int extraValue) {
    // Once the background is loaded, it is drawn full screen in place of the tiled box.
    if (useBackground && background != null) {
      graphics.setClip(0, 0, width, height);
      graphics.drawImage(background, 0, 0, 0x14);
    } else {
      // The fill goes first so the border tiles are drawn over its edges.
      for (int row = 1; row < rows; row++)
        for (int col = 1; col < cols; col++)
          frameSprite.draw(graphics, 4, x + 16 * col, y + 16 * row, 0x14);

      frameSprite.draw(graphics, 0, x, y, 0x14);
      frameSprite.draw(graphics, 2, x + 16 * cols, y, 0x14);
      frameSprite.draw(graphics, 6, x, y + 16 * rows, 0x14);
      frameSprite.draw(graphics, 8, x + 16 * cols, y + 16 * rows, 0x14);
      for (int col = 1; col < cols; col++) {
        frameSprite.draw(graphics, 1, x + 16 * col, y, 0x14);
        frameSprite.draw(graphics, 7, x + 16 * col, y + 16 * rows, 0x14);
      }

      for (int row = 1; row < rows; row++) {
        frameSprite.draw(graphics, 3, x, y + 16 * row, 0x14);
        frameSprite.draw(graphics, 5, x + 16 * cols, y + 16 * row, 0x14);
      }

    }
    // Callers get the full-screen clip back on both paths.
    graphics.setClip(0, 0, width, height);
  }

  public void addHealth(int amount) {
    heroes[0].sizeH += amount;
    // Only the upper bound is enforced; negative amounts can take sizeH below zero.
    if (heroes[0].sizeH > 200) {
      heroes[0].sizeH = 200;
    }
  }

  public void addGold(int amount) {
    defensePower[0] += amount;
  }

  public boolean saveGame() {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(buffer);
    try {
      // The write order here is the record layout and must match loadGame read for read. The
      // writeByte calls keep only the low 8 bits, so hour or chapter2 above 127 come back negative
      // from readByte.
      out.writeByte(chapter);
      out.writeByte(hour);
      out.writeByte(chapter2);
      out.writeInt(attackPower2[0]);
      out.writeInt(defensePower[0]);
      out.writeByte(bytes[0]);
      out.writeByte(bytes[1]);
      out.writeByte(bytes[2]);
      out.writeInt(heroes[0].posX);
      out.writeInt(heroes[0].posY);
      out.writeInt(heroes[0].sizeW);
      out.writeInt(heroes[0].sizeH);
      out.writeInt(heroes[0].depth);
      // Two units, each with six pairs and tags, then twelve hero timeouts and six item counts.
      // units, heroes and items must be at least that long.
      for (int i = 0; i <= 1; i++) {
        out.writeByte(units[i].group);
        out.writeByte(units[i].stride);
        out.writeInt(units[i].originX);
        out.writeInt(units[i].originY);
        out.writeByte(units[i].index);
        out.writeInt(units[i].limitLow);
        for (int j = 0; j < 6; j++) {
          out.writeInt(units[i].pairs[j][0]);
          out.writeInt(units[i].pairs[j][1]);
          out.writeByte(units[i].tags[j]);
        }

      }

      for (int j = 0; j <= 11; j++) {
        out.writeInt(heroes[j].timeout);
      }

      for (int k = 0; k < 6; k++) {
        out.writeByte(items[k].count);
      }

    } catch (IOException ex) {
      ex.printStackTrace();
      return false;
    }
    RecordStore recordStore = null;
    try {
      // The store is dropped first so it never holds more than one record, and loadGame reads
      // whichever record it enumerates first. A missing store on the first save is expected and
      // ignored.
      RecordStore.deleteRecordStore("status");
    } catch (RecordStoreNotFoundException ex) {
    } catch (Exception ex) {
      return false;
    }
    try {
      RecordStore openedStore = RecordStore.openRecordStore("status", true);
      openedStore.addRecord(buffer.toByteArray(), 0, buffer.toByteArray().length);
      openedStore.closeRecordStore();
    } catch (Exception ex) {
      return false;
    }
    return true;
  }

  public boolean loadGame() {
    byte data[] = null;
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore("status", false);
      RecordEnumeration records = store.enumerateRecords(null, null, false);
      // With no records this throws, and the catch below turns it into a false return.
      data = records.nextRecord();
      store.closeRecordStore();
      store = null;
      ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
      DataInputStream input = new DataInputStream(byteInput);
      chapter = input.readByte();
      hour = input.readByte();
      chapter2 = input.readByte();
      // initStory runs before the remaining fields are read, so the values loaded below override
      // anything it sets on the same fields.
      if (chapter == 0) {
        initStory();
      }
      introText = null;
      // If the record is short, the read that runs out throws. Fields already assigned keep their
      // new values while false is returned.
      attackPower2[0] = input.readInt();
      defensePower[0] = input.readInt();
      bytes[0] = input.readByte();
      bytes[1] = input.readByte();
      bytes[2] = input.readByte();
      heroes[0].posX = input.readInt();
      heroes[0].posY = input.readInt();
      heroes[0].sizeW = input.readInt();
      heroes[0].sizeH = input.readInt();
      heroes[0].depth = input.readInt();

      loopIndex = 0;
      while (loopIndex <= 1) {
        units[loopIndex].group = input.readByte();
        units[loopIndex].stride = input.readByte();
        units[loopIndex].originX = input.readInt();
        units[loopIndex].originY = input.readInt();
        units[loopIndex].index = input.readByte();
        units[loopIndex].limitLow = input.readInt();
        innerLoopIndex = 0;
        while (innerLoopIndex < 6) {
          units[loopIndex].pairs[innerLoopIndex][0] = input.readInt();
          units[loopIndex].pairs[innerLoopIndex][1] = input.readInt();
          units[loopIndex].tags[innerLoopIndex] = input.readByte();
          innerLoopIndex++;
        }
        loopIndex++;
      }

      loopIndex = 0;
      while (loopIndex <= 11) {
        heroes[loopIndex].timeout = input.readInt();
        loopIndex++;
      }

      loopIndex = 0;
      while (loopIndex < 6) {
        items[loopIndex].count = input.readByte();
        loopIndex++;
      }

      // These are reset only after a complete read, so play always resumes with actor 0 in phase
      // 2.
      activeActor = 0;
      phase = 2;
      mapState = 1;
      turn = 1;
      return true;
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
  }

  public void onAction(byte code) {
    // When both units share an origin on actor 0 or 1's turn, the fight starts whatever the code
    // is.
    if (units[0].originX == units[1].originX && units[0].originY == units[1].originY && (activeActor == 0 || activeActor == 1)) {
      loadFightScreen(1, 0);
      return;
    }
    if (code == -1) {
      try {
        Thread.sleep(500L);
        nextTurn();
      } catch (InterruptedException ex) {
      }
    }

    else if (code >= 2 && code <= 10) {
      // enterLocation reads this field rather than its argument, so it has to be set first. Code 2
      // maps to locationNames[0].
      difficulty = code;
      enterLocation(difficulty);
      repaint();
    }
    else if (code >= 20 && code <= 30) {
      if (code == 20) {
        if (activeActor == 0) {
          message = "\u9047\u5230\u8c7a\u72fc\u4eba\uff01";
          if (activeActor == 0) {
            ambushed = true;
          }
        } else {
          message = "\u9047\u5230\u719f\u4eba\u3002";
        }
        
      } else if (code >= 21 && code <= 24) {
        units[activeActor].limitHigh++;
      } else if (code == 25) {
        units[activeActor].limitLow += 50;
      } else if (code == 26) {
        units[activeActor].limitLow -= 30;
      } else if (code == 27) {
        units[activeActor].extra -= 30;
      } else if (code == 28) {
        units[activeActor].limitLow -= 10;
      }
      // Only limitLow is floored at zero; limitHigh and extra are left unbounded.
      if (units[activeActor].limitLow <= 0) {
        units[activeActor].limitLow = 0;
      }
      if (code != 20) {
        // Codes 21 to 30 index choices[0] to choices[9]; 29 and 30 change no stat but still build
        // a message.
        message = (new StringBuffer()).append(heroes[activeActor].title).append(choices[code - 21]).toString();
      }
      mapState = 4;
      battleState2 = 0;
      direction = 0;
      repaint();
    }

    else if (code == 40) {
       message = (new StringBuffer()).append(heroes[activeActor].title).append("\u5728\u96c7\u4f63\u5175\u8425\u5730\u5b66\u4e60\u6b66\u6280\uff0c\u529b\u91cf\u63d0\u9ad81\u3002").toString();
       heroes[activeActor].posX++;
       mapState = 4;
       repaint();
       try {
         // The repaint is requested before this one-second pause on the calling thread.
         Thread.sleep(1000L);
       } catch (InterruptedException ex) {
         ex.printStackTrace();
       }
    }
    else if (code == 41) {
      if (activeActor == 1) {
        message = (new StringBuffer()).append(heroes[1].title).append("\u6765\u5230\u68ee\u6797").toString();
        mapState = 4;
        repaint();
      } else {
        mapState = 9;
        cursor = 0;
        flags2[0] = 0;
        direction = 0;
        repaint();
      }
    }

    else if (code == 42) {
      if (activeActor == 1) {
        message = (new StringBuffer()).append(heroes[1].title).append("\u6765\u5230\u5927\u6cd5\u5e08\u5854").toString();
        mapState = 4;
        repaint();
      } else {
        mapState = 10;
        cursor = 0;
        flags2[0] = 0;
        direction = 0;
      }
    }
    else if (code == 44) {
      if (activeActor == 1) {
        message = (new StringBuffer()).append(heroes[1].title).append("\u6765\u5230\u5730\u7cbe\u5546\u5e97").toString();
        mapState = 4;
        repaint();
      } else {
        mapState = 8;
        cursor = 0;
        flags2[0] = 0;
        battleState2 = 1;
        repaint();
      }
    }
    else if (code == 45) {
      if (activeActor == 1) {
        message = (new StringBuffer()).append(heroes[1].title).append("\u6765\u5230\u795e\u5e99").toString();
        mapState = 4;
        repaint();
      } else {
        mapState = 16;
        cursor = 0;
        flags2[0] = 0;
        direction = 0;
      }
    }
    else if (code == 46) {
      if (activeActor == 1) {
        message = (new StringBuffer()).append(heroes[1].title).append("\u6765\u5230\u7ade\u6280\u573a").toString();
        mapState = 4;
        repaint();
      } else {
        mapState = 17;
        cursor = 0;
        flags2[0] = 0;
        battleState2 = 0;
        direction = 0;
      }
    }

    else if (code == 47) {
      if (activeActor == 1) {
        message = (new StringBuffer()).append(heroes[1].title).append("\u6765\u5230\u5c0f\u57ce").toString();
        mapState = 4;
        repaint();
      } else {
        mapState = 14;
        cursor = 0;
        flags2[0] = 0;
        direction = 0;
      }
    }

    else if (code == 48) {
      if (activeActor == 1) {
        message = (new StringBuffer()).append(heroes[1].title).append("\u6765\u5230\u6d1e\u7a9f").toString();
        mapState = 4;
        repaint();
      } else {
        mapState = 13;
        cursor = 0;
        flags2[0] = 0;
        direction = 0;
      }
    }
    else if (code == 51) {
      if (activeActor == 1) {
        message = (new StringBuffer()).append(heroes[1].title).append("\u6765\u5230\u77ee\u4eba\u9152\u9986").toString();
        mapState = 4;
        repaint();
      } else {
        mapState = 11;
        cursor = 0;
        flags2[0] = 0;
        direction = 0;
      }
    }
    else if (code == 52) {
      message = (new StringBuffer()).append(heroes[activeActor].title).append("\u5728\u5bbf\u8425\u5730\u597d\u597d\u7684\u4f11\u606f\u4e86\u4e00\u4e0b\uff0c\u4f53\u529b\u5168\u90e8\u6062\u590d\u3002").toString();
      heroes[activeActor].sizeH = 200;
      mapState = 4;
      repaint();
    }
    else {
      try {
        Thread.sleep(500L);
      } catch (InterruptedException ex) {
      }
      nextTurn();
    }
    // This covers the branches above that change mapState without calling repaint.
    repaint();
  }

  public int markMastered() {
    int count = 0;
    // Hero i+2 pairs with faction i, so heroes needs factionNames.length + 2 entries. Flags are
    // only ever set here, and the count includes factions already flagged.
    for (int i = 0; i < factionNames.length; i++) {
      if (heroes[i + 2].timeout > 50) {
        flags[i] = true;
        count++;
      }
    }
    return count;
  }

  public void enterLocation(int index) {
    if (activeActor == 1) {
      message = (new StringBuffer()).append(heroes[1].title).append("\u6765\u5230").append(locationNames[difficulty - 2]).append("\uff0c\u4e0d\u77e5\u9053\u505a\u4e86\u4e9b\u4ec0\u4e48.").toString();
      heroes[difficulty].mode += Dice.roll(3);
      mapState = 4;
      repaint();
    } else {
      try {
        // If either image is missing, both are reloaded together.
        if (roomImage == null || highlightImage == null) {
          roomImage = Image.createImage("/res/room.png");
          highlightImage = Image.createImage("/res/roommenu.png");
        }

        cursor = 0;
        flags2[0] = 0;
        battleState2 = 0;
        hasSave = false;
        mapState = 3;
      } catch (Exception ex) {
        // A failed load leaves mapState unchanged.
        ex.printStackTrace();
      }
    }
  }

  public void unloadRoomImages() {
    if (roomImage != null || highlightImage != null) {
      roomImage = null;
      highlightImage = null;
    }
    System.gc();
    // mapState returns to 4 even if the images were already released.
    mapState = 4;
  }

  public void drawHealthBar(Graphics graphics, int health) {
    graphics.setClip(0, 0, width, 16);
    graphics.drawImage(bottomImage, 0, 0, 0x14);
    graphics.setClip(0, 0, width, height);
    graphics.setColor(0xff0000);
    // Multiplying before dividing keeps precision: 150 health gives 150*64/200 = 48 pixels, 200
    // gives the full 64. fillRect draws nothing for a width of zero or less.
    graphics.fillRect(94, 7, (health * 64) / 200, 2);
    drawNumber(graphics, -1, 0, 0);
  }

  public void loadMenuImages() {
    try {
      // Each resource is loaded only while null, so repeated calls are cheap. The first failure
      // skips every load after it in this block.
      if (cursorSprite == null) {
        Image logoImage = Image.createImage("/res/LOGO2.png");
        cursorSprite = Sprite.create(logoImage, 0, 0, logoRect[0], logoRect[1], logoRect[2], logoRect[3]);
      }
      if (overlayImage == null) {
        overlayImage = Image.createImage("/res/zhou.png");
      }
      if (faceSprite == null) {
        Image textImage = Image.createImage("/res/wenzi.png");
        faceSprite = Sprite.create(textImage, 0, 0, fadeSteps[0], fadeSteps[1], fadeSteps[2], fadeSteps[3]);
      }
      if (dialog == null) {
        // dialog is static, so every instance shares it. releaseBattleImages clears it and
        // whichever of the two loaders runs next recreates it.
        dialog = Sprite.create(Image.createImage("/res/map1.png"), 0, 0, mapRect[0], mapRect[1], mapRect[2], mapRect[3]);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void releaseLogo() {
    cursorSprite = null;
    System.gc();
  }

  public void loadGameImages() {
    try {
      if (buildingSprite == null) {
        buildingSprite = Sprite.create(Image.createImage("/res/head2.png"), 0, 0, headRect[0], headRect[1], headRect[2], headRect[3]);
      }
      if (digitFont == null) {
        digitFont = Sprite.create(Image.createImage("/res/num.png"), 0, 0, 70, 11, 7, 11);
      }

      if (dialog == null) {
        Image mapImage = Image.createImage("/res/map1.png");
        dialog = Sprite.create(mapImage, 0, 0, mapRect[0], mapRect[1], mapRect[2], mapRect[3]);
      }
      if (manSprites[0] == null) {
        Image firstManImage = Image.createImage("/res/man1.png");
        manSprites[0] = Sprite.create(firstManImage, 0, 0, heights[0], heights[1], heights[2], heights[3]);
      }
      if (manSprites[1] == null) {
        Image secondManImage = Image.createImage("/res/man2.png");
        manSprites[1] = Sprite.create(secondManImage, 0, 0, iconX[0], iconX[1], iconX[2], iconX[3]);
      }
      if (cursorFrame == null) {
        Image diceImage = Image.createImage("/res/shaizi.png");
        cursorFrame = Sprite.create(diceImage, 0, 0, diceRect[0], diceRect[1], diceRect[2], diceRect[3]);
      }
      // These four are recreated on every call, unlike the null-checked resources above.
      Image frameImage = Image.createImage("/res/kuang.png");
      // drawFrame relies on frames 0 to 8 of this sprite and steps 16 pixels per tile.
      frameSprite = Sprite.create(frameImage, 0, 0, 48, 48, 16, 16);
      Image arrowImage = Image.createImage("/res/arrow.png");
      arrowSprite = Sprite.create(arrowImage, 0, 0, 22, 7, 11, 7);
      Image thingsImage = Image.createImage("/res/things.png");
      itemFrame = Sprite.create(thingsImage, 0, 0, 96, 16, 16, 16);
      background = Image.createImage("/res/background.png");
      Image unusedImage = null;
      if (bottomImage == null) {
        bottomImage = Image.createImage("/res/floor.png");
      }
      System.gc();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Only the null-checked battle resources are released here, so the next loadGameImages reloads
   * them.
   */
  public void releaseBattleImages() {
    buildingSprite = null;
    dialog = null;
    manSprites[0] = null;
    manSprites[1] = null;
    cursorFrame = null;
    System.gc();
  }
}
