package sample;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen Nokia canvas. paint picks the screen from phase, subState and mapState. Several
 * branches also write state: the stamina cap, the ending tallies, the loser flag and the amount
 * reset.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    public byte phase;
    public int chapter2;
    public int hour;
    /**
     * Indexed with hour - 1, so hour starts at 1.
     */
    final byte[] monthDays;
    private Font font;
    public CircularBuffer[] units;
    public ActionTimer[] items;
    public byte cursorRow;
    public byte cursorCol;
    public String message;
    Camera camera;
    int width;
    int height;
    public static final byte ACTION_MOVE = 1;
    public DataRecord[] heroes;
    /**
     * Row n belongs to inputState n + 1. Entry [0] is drawn when the hero's timeout beats its
     * stride, or at row 9 when menuIndex is at most menuCount; entry [1] is drawn otherwise.
     */
    public final String[][] endingTexts;
    public final String[] characterBios;
    public final String[] itemNames;
    /**
     * The amount chosen in the tavern. paint resets it to 0 whenever the tavern's top menu shows.
     */
    int amount;
    int counter;
    /**
     * A value of 1 makes the open shop list show its refusal message.
     */
    byte battleState2;
    int index;
    int subIndex;
    int scrollX;
    int drawX;
    int drawY;
    public static byte subState;
    public String introText;
    public String[] dialogLines;
    public String[] choiceLabels;
    public String[] categoryNames;
    public String[] actionMenuItems;
    public String[] battleMenuItems;
    public byte mapState;
    public final byte charCode;
    public int leftX;
    public int goldAmount;
    public int cursor2;
    /**
     * In the building menus cursor is the menu depth: 0 draws the top menu, 1 a submenu or use
     * confirmation, and 2 mostly the result message.
     */
    public byte cursor;
    /**
     * flags2[0] is the highlighted row of the top menu and flags2[1] the row or entry of the
     * submenu. Some confirmations keep their answer in flags2[2].
     */
    public int[] flags2;
    public byte difficulty;
    public int activeActor;
    public byte[] bytes;
    public byte targetIndex;
    public final byte actionDefend;
    public byte fieldState;
    public byte doFlag;
    public SpriteBank.Sprite itemFrame;
    public SpriteBank.Sprite buildingSprite;
    /**
     * Entry 0 draws unit 0 and entry 1 draws unit 1 on the map.
     */
    public SpriteBank.Sprite[] manSprites;
    public SpriteBank.Sprite cursorFrame;
    Image borderImage;
    public boolean dirty;
    int inputState;
    /**
     * menuCount and menuIndex are running tallies for the ending screen; paint adds to them each
     * time it draws that screen.
     */
    int menuCount;
    int menuIndex;
    Image roomImage;
    Image bottomImage;
    Image highlightImage;
    /**
     * Frame 0 is drawn as the lower arrow and frame 1 as the upper one.
     */
    SpriteBank.Sprite arrowSprite;

    // Draws the current screen depending on the phase, the sub state and the open menu.
    protected void paint(Graphics graphics) {
        // Every screen runs inside this try, so an exception in any branch stops that frame's
        // drawing where it happened and is printed instead of leaving paint.
        try {
            graphics.setFont(font);
            System.out.println(new StringBuffer().append("Rotate").append(dirty).toString());
            switch (phase) {
                case -8:
                case -4:
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, width, height);
                    try {
                        // The image is loaded again on each paint of these phases: phase -8 uses
                        // cmcc.png, -4 uses mbox.png. A failed load leaves the previous
                        // borderImage. If none was loaded yet, drawImage receives null and the
                        // exception ends in the outer catch.
                        borderImage = phase == -8 ? Image.createImage("/res/cmcc.png") : Image.createImage("/res/mbox.png");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Anchor 3 centres the image both ways on the screen middle.
                    graphics.drawImage(borderImage, width / 2, height / 2, 3);
                    break;

                case 1:
                    switch (subState) {
                        case 3:
                            render(graphics);
                            // With cursor 1 a result overlays the screen: flags2[0] of 1 sets the
                            // load-failure message, while 2 and 3 draw other panels.
                            if (cursor == 1) {
                                switch (flags2[0]) {
                                    case 1:
                                        message = "游戏读取失败";
                                        drawCenteredText(graphics);
                                        break;

                                    case 2:
                                        drawText(graphics);
                                        break;

                                    case 3:
                                        drawLines(graphics);
                                        break;

                                    default:
                                        break;
                                }
                            }
                            break;

                        case 11:
                            graphics.setClip(0, 0, width, height);
                            drawFrame(graphics, 0, 0, 10, 12, true, 0x707070, true, 0xdaf3d8);
                            graphics.setColor(0xffffff);
                            // The intro scrolls at 10 characters per line and 20 pixels per line,
                            // moved up by drawY. Line i sits at (i + 10) * 20 - drawY and is drawn
                            // only while that value is between 10 and 200, so at drawY 0 only the
                            // first line shows. The ((height - 50) - 220) / 2 term centres a
                            // 220-pixel window in the height minus 50. With height 208 the term is
                            // -31, which puts the first line at y 169.
                            for (index = 0; index < introText.length() / 10; index++) {
                                System.out.println(new StringBuffer().append("sIntroduce.length() / WORD_PER_LINE").append(introText.length() / 10).append("i=====").append(index).toString());
                                if ((index + 10) * 20 - drawY <= 200 && (index + 10) * 20 - drawY >= 10) {
                                    graphics.drawString(introText.substring(index * 10, index * 10 + 10), width / 2, ((height - 50) - 220) / 2 - drawY + (index + 10) * 20, 17);
                                }
                            }

                            if (introText.length() % 10 > 0 && (index + 10) * 20 - drawY <= 190 && (index + 10) * 20 - drawY >= 10) {
                                graphics.drawString(introText.substring(index * 10, introText.length()), width / 2, ((height - 50) - 220) / 2 - drawY + (index + 10) * 20, 17);
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                case 2:
                    // The camera follows the active actor. Unit 1 is drawn first so unit 0 lands
                    // on top; both are drawn 20 pixels above their origin, and unit 0 is shifted 5
                    // to the right.
                    camera.draw(graphics, units[activeActor].originX, units[activeActor].originY);
                    manSprites[1].draw(graphics, units[1].stride, (units[1].originX - camera.offsetX), (units[1].originY - camera.offsetY) - 20, 0);
                    manSprites[0].draw(graphics, units[0].stride, (units[0].originX - camera.offsetX) + 5, (units[0].originY - camera.offsetY) - 20, 0);
                    // The health bar shows in mapState 1 only while actor 0 is active, and always
                    // in mapStates 3 and 8.
                    if ((mapState == 1 && activeActor == 0) || mapState == 8 || mapState == 3) {
                        drawHealthBar(graphics, heroes[0].sizeH);
                    }
                    switch (mapState) {
                        case 1:
                            cursorFrame.draw(graphics, cursor2, leftX, goldAmount, 0);
                            break;

                        case 3:
                            graphics.setClip(0, 0, width, height);
                            graphics.drawImage(bottomImage, 0, height, 36);
                            graphics.drawImage(roomImage, 0, 16, 20);
                            buildingSprite.draw(graphics, difficulty, 10, 155, 20);

                            graphics.setClip(0, 0, width, height);
                            graphics.setColor(0xffffff);
                            // difficulty must be at least 2 here, because it indexes
                            // titles[difficulty - 2], the building frame and heroes[difficulty]
                            // together.
                            graphics.drawString(new StringBuffer().append("").append(titles[difficulty - 2]).toString(), 70, 170, 20);
                            drawX = 3;
                            drawY = 18;
                            graphics.setColor(0xff0000);
                            // When heroes[difficulty].timeout is below 40 only the battle menu is
                            // drawn. The break below leaves mapState 3, so the action menu further
                            // down appears only at a timeout of 40 or more.
                            if (heroes[difficulty].timeout < 40) {
                                for (index = 0; index < battleMenuItems.length; index++) {
                                    // highlightImage holds two strips side by side. The selected
                                    // row shows its first 47 pixels; other rows shift it 47 pixels
                                    // left and clip to 38, which shows the second strip.
                                    if (index == flags2[0]) {
                                        graphics.setClip(drawX, drawY + flags2[0] * 16, 47, 16);
                                        graphics.drawImage(highlightImage, drawX, drawY + flags2[0] * 16, 20);
                                    } else {
                                        graphics.setClip(drawX, drawY + 16 * index, 38, 16);
                                        graphics.drawImage(highlightImage, drawX - 47, drawY + 16 * index, 20);
                                    }
                                    graphics.setClip(0, 0, width, height);
                                    graphics.drawString(battleMenuItems[index], drawX + 2, drawY + 2 + 16 * index, 20);
                                }

                                switch (flags2[0]) {
                                    case 0:
                                        if (cursor == 1) {
                                            drawFrame(graphics, 40, 30, 5, 5, false, 0, false, 0);
                                            graphics.setClip(0, 0, width, height);
                                            graphics.setColor(0);
                                            drawY = 60;
                                            graphics.drawString("正面战斗", width / 2, drawY, 0x10 | 1);
                                            graphics.drawString("快速突击", width / 2, drawY + 16, 0x10 | 1);
                                            graphics.drawString("使用计谋", width / 2, drawY + 32, 0x10 | 1);
                                            graphics.setColor(0xff0000);
                                            graphics.drawRect(width / 2 - 32, (drawY - 2) + flags2[1] * 16, 64, 16);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }

                            for (index = 0; index < actionMenuItems.length; index++) {
                                if (index == flags2[0]) {
                                    graphics.setClip(drawX, drawY + flags2[0] * 16, 47, 16);
                                    graphics.drawImage(highlightImage, drawX, drawY + flags2[0] * 16, 20);
                                } else {
                                    graphics.setClip(drawX, drawY + 16 * index, 38, 16);
                                    graphics.drawImage(highlightImage, drawX - 47, drawY + 16 * index, 20);
                                }

                                graphics.setClip(0, 0, width, height);
                                graphics.drawString(actionMenuItems[index], drawX + 2, drawY + 2 + 16 * index, 20);
                            }

                            switch (flags2[0]) {
                                case 0:
                                    switch (cursor) {
                                        case 1:
                                            drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                            graphics.setClip(0, 0, width, height);
                                            graphics.setColor(0);
                                            drawY = 60;
                                            graphics.drawString(new StringBuffer().append("使用").append(itemNames[0]).toString(), width / 2, drawY, 0x10 | 1);
                                            graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                            graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                            graphics.setColor(0xff0000);
                                            // With cursor at 1 this reads flags2[1]: 0 highlights
                                            // the first answer row, 1 the second. The box starts
                                            // one 16-pixel row below the title.
                                            graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + flags2[cursor] * 16, 20, 16);
                                            break;

                                        case 2:
                                            drawCenteredText(graphics);
                                            break;
                                    }
                                    break;

                                case 1:
                                    switch (cursor) {
                                        case 1:
                                            drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                            graphics.setClip(0, 0, width, height);
                                            graphics.setColor(0);
                                            drawY = 60;
                                            graphics.drawString(new StringBuffer().append("使用").append(itemNames[1]).toString(), width / 2, drawY, 0x10 | 1);
                                            graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                            graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                            graphics.setColor(0xff0000);
                                            graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + flags2[1] * 16, 20, 16);
                                            break;

                                        case 2:
                                            drawCenteredText(graphics);
                                            break;
                                    }
                                    break;

                                case 3:
                                    switch (cursor) {
                                        case 1:
                                            System.out.println(new StringBuffer().append("giftNum").append(cursorCol).append("ppppppppppppppppppppppppppppppppppppppp").toString());
                                            drawX = 8;
                                            drawY = 50;
                                            drawFrame(graphics, drawX, drawY, 9, 5, false, 0x707070, false, 0xdaf3d8);
                                            graphics.setColor(0xffffff);
                                            drawX += 40;
                                            drawY += 20;
                                            index = 0;
                                            // subIndex is reset in the loop header. Only the first
                                            // three items with a count above 0 and kind 5 are
                                            // listed, but subIndex still counts all of them.
                                            for (subIndex = 0; index < 6; index++) {
                                                if (items[index].count <= 0 || items[index].kind != 5) {
                                                    continue;
                                                }
                                                if (subIndex < 3) {
                                                    graphics.setColor(0);
                                                    graphics.drawString(items[index].label, drawX, drawY + subIndex * 16, 0x10 | 4);
                                                    graphics.drawString(new StringBuffer().append(" ").append(items[index].count).toString(), drawX + 80 + 2, drawY + subIndex * 16, 0x10 | 4);
                                                }
                                                subIndex++;
                                            }

                                            System.out.println(new StringBuffer().append("============================================").append(cursorCol).toString());
                                            if (cursorCol > 0) {
                                                graphics.setColor(0xff0000);
                                                // The highlight row is flags2[1] % 5, because cursor
                                                // is 1 in this branch.
                                                graphics.drawRect(drawX - 10, (drawY - 2) + flags2[cursor] % 5 * 16, 110, 16);
                                            } else {
                                                graphics.setColor(0);
                                                graphics.drawString("没有物品", 50, 80, 0x10 | 4);
                                            }
                                            break;
                                    }
                                    // This requests another paint from inside paint, so while this
                                    // submenu is open the screen keeps redrawing without any key
                                    // press.
                                    repaint();
                                    break;

                                default:
                                    break;
                            }
                            break;

                        case 4:
                        case 5:
                            // hour is 1-based here, since it indexes monthDays[hour - 1]. The
                            // health bar appears when chapter2 equals that entry or is one less.
                            if (monthDays[hour - 1] == chapter2 || monthDays[hour - 1] - 1 == chapter2) {
                                drawHealthBar(graphics, heroes[0].sizeH);
                            }
                            drawCenteredText(graphics);
                            break;

                        case 6:
                            drawX = 32;
                            drawY = 20;
                            drawFrame(graphics, drawX, drawY, 6, 9, false, 0x707070, false, 0);
                            graphics.setColor(0);
                            // Exactly seven dialogLines are drawn, so the array needs at least
                            // seven entries.
                            for (index = 0; index < 7; index++) {
                                graphics.setColor(0);
                                graphics.drawString(dialogLines[index], width / 2, drawY + 25 + 16 * index, 0x10 | 1);
                            }
                            graphics.setColor(0xff0000);
                            graphics.drawRect(width / 2 - 32, (drawY + 25 - 2) + flags2[0] * 16, 64, 16);
                            if (cursor >= 1) {
                                graphics.setColor(0);
                                // Only rows 0, 3, 4 and 5 show a result; other rows draw nothing
                                // when cursor is at least 1.
                                if (flags2[0] == 3 || flags2[0] == 4) {
                                    drawText(graphics);
                                } else if (flags2[0] == 5) {
                                    drawLines(graphics);
                                } else if (flags2[0] == 0) {
                                    message = "存储成功";
                                    drawCenteredText(graphics);
                                }
                            }
                            break;

                        case 7:
                            drawX = 32;
                            drawY = 40;
                            drawFrame(graphics, drawX, drawY, 6, 7, false, 0x707070, true, 0xd0d3ec);
                            drawX += 20;
                            drawY += 20;
                            for (index = 0; index < categoryNames.length; index++) {
                                graphics.setColor(0);
                                graphics.drawString(categoryNames[index], width / 2, drawY + index * 16, 0x10 | 1);
                            }

                            graphics.setColor(0xff0000);
                            graphics.drawRect(width / 2 - 32, (drawY - 2) + flags2[0] * 16, 66, 16);
                            if (cursor >= 1) {
                                // The full-screen frame covers the category list once a category
                                // is opened.
                                drawFrame(graphics, 0, 0, 10, 12, true, 0x707070, true, 0xdaf3d8);
                                graphics.setColor(0xffffff);
                                switch (flags2[0]) {
                                    case 0:
                                        drawX = 90;
                                        drawY = 20;
                                        if (cursor == 1) {
                                            buildingSprite.draw(graphics, 0, 20, 30, 20);
                                            graphics.setClip(0, 0, width, height);
                                            graphics.setColor(0xffffff);
                                            // clampStats is called before the stats are read, so
                                            // the lines below show values after it ran.
                                            clampStats();
                                            graphics.drawString(new StringBuffer().append("武力 :").append(heroes[0].posX).toString(), drawX, drawY + 36, 0x10 | 4);
                                            graphics.drawString(new StringBuffer().append("智力 :").append(heroes[0].posY).toString(), drawX, drawY + 54, 0x10 | 4);
                                            graphics.drawString(new StringBuffer().append("敏捷 :").append(heroes[0].sizeW).toString(), drawX, drawY + 72, 0x10 | 4);
                                            // Stamina is shown against a fixed maximum of 200, the
                                            // same cap applied when an item is used.
                                            graphics.drawString(new StringBuffer().append("体力 :").append(heroes[0].sizeH).append("/200").toString(), drawX, drawY + 18, 0x10 | 4);
                                            graphics.drawString(new StringBuffer().append("民心 :").append(heroes[0].depth).toString(), drawX, drawY + 90, 0x10 | 4);
                                            graphics.drawString(new StringBuffer().append("金钱 :").append(units[0].limitLow).append("G").toString(), drawX, drawY + 0, 0x10 | 4);
                                            graphics.drawString("人物简介 ", width / 2, drawY + 108, 0x10 | 1);
                                            graphics.drawString(new StringBuffer().append(heroes[0].title).append("风暴城的国王，整").toString(), width / 2, drawY + 126, 0x10 | 1);
                                            graphics.drawString("天忙于治理国家", width / 2, drawY + 144, 0x10 | 1);
                                        }
                                        break;

                                    case 1:
                                        drawX = 50;
                                        drawY = 44;
                                        if (cursor >= 1) {
                                            index = 0;
                                            subIndex = 0;
                                            while (index < 6) {
                                                if (items[index].count > 0) {
                                                    // Owned items are paged six at a time. The page is
                                                    // flags2[1] / 6, and an item is drawn when its rank
                                                    // among owned items falls in that page, on row rank
                                                    // % 6. A flags2[1] of 4 gives page 0 and highlights
                                                    // row 4. The sprite frame is the item slot, not the
                                                    // rank.
                                                    if (subIndex >= (flags2[1] / 6) * 6 && subIndex <= (flags2[1] / 6) * 6 + 5) {
                                                        itemFrame.draw(graphics, index, drawX, drawY + subIndex % 6 * 20, 20);
                                                        graphics.setClip(0, 0, width, height);
                                                        graphics.setColor(0xffffff);
                                                        graphics.drawString(items[index].label, drawX + 30, drawY + subIndex % 6 * 20, 0x10 | 4);
                                                        graphics.drawString(new StringBuffer().append(items[index].count).append(" ").toString(), drawX + 80, drawY + subIndex % 6 * 20, 0x10 | 4);
                                                    }
                                                    subIndex++;
                                                }
                                                index++;
                                            }

                                            // A zero cursorRow shows the empty-list text instead
                                            // of the highlight, whatever the items hold.
                                            if (cursorRow > 0) {
                                                graphics.setColor(0xff0000);
                                                graphics.drawRect(drawX - 10, (drawY - 4) + flags2[1] % 6 * 20, 110, 20);
                                            } else {
                                                graphics.setColor(0xffffff);
                                                graphics.drawString("没有物品", drawX, drawY, 0x10 | 4);
                                            }
                                            if (cursor == 2) {
                                                // Painting writes game state here: a stamina of 200
                                                // or more is cut to exactly 200 before the
                                                // full-stamina message is set.
                                                if (heroes[0].sizeH >= 200) {
                                                    heroes[0].sizeH = 200;
                                                    message = "体力已满。";
                                                } else {
                                                    // The result text is the choiceLabels entry for the
                                                    // used item's kind, followed by that item's originY.
                                                    message = new StringBuffer().append(choiceLabels[items[targetIndex].kind]).append(items[targetIndex].originY).toString();
                                                }
                                                drawCenteredText(graphics);
                                            }
                                        }
                                        break;

                                    case 2:
                                        if (cursor == 1) {
                                            drawX = 50;
                                            drawY = 40;
                                            // This list holds heroes 2 to 10, seven per page with
                                            // 18-pixel rows. flags2[1] counts from hero 2, so the
                                            // detail view below reads heroes[flags2[1] + 2] but
                                            // characterBios[flags2[1]].
                                            for (index = 2, subIndex = 0; index <= 10; index++) {
                                                if (subIndex >= (flags2[1] / 7) * 7 && subIndex <= (flags2[1] / 7) * 7 + 6) {
                                                    graphics.setColor(0xffffff);
                                                    graphics.drawString(heroes[index].title, width / 2, drawY + subIndex % 7 * 18, 0x10 | 1);
                                                }
                                                subIndex++;
                                            }

                                            graphics.setColor(0xff0000);
                                            graphics.drawRect(width / 2 - 40, (drawY - 3) + flags2[1] % 7 * 18, 80, 18);
                                            arrowSprite.draw(graphics, 0, width / 2, 175, 0x10 | 1);
                                            arrowSprite.draw(graphics, 1, width / 2, 18, 0x10 | 1);
                                            graphics.setClip(0, 0, width, height);
                                        } else if (cursor == 2) {
                                            drawX = width / 2;
                                            drawY = 10;
                                            buildingSprite.draw(graphics, flags2[1] + 2, 20, 20, 20);
                                            graphics.setClip(0, 0, width, height);
                                            graphics.setColor(0xffffff);
                                            graphics.drawString(heroes[flags2[1] + 2].title, drawX, drawY, 20);
                                            graphics.drawString(new StringBuffer().append("武力:").append(heroes[flags2[1] + 2].posX).toString(), drawX, drawY + 18, 20);
                                            graphics.drawString(new StringBuffer().append("智力:").append(heroes[flags2[1] + 2].posY).toString(), drawX, drawY + 36, 20);
                                            graphics.drawString(new StringBuffer().append("敏捷:").append(heroes[flags2[1] + 2].sizeW).toString(), drawX, drawY + 54, 20);
                                            graphics.drawString("人物简介", width / 2, height / 2 - 20, 0x10 | 1);
                                            // Bios wrap at 8 characters per line, 18 pixels apart,
                                            // starting 5 pixels below the middle of the screen.
                                            for (index = 0; index < characterBios[flags2[1]].length() / 8; index++) {
                                                graphics.drawString(characterBios[flags2[1]].substring(index * 8, 8 + index * 8), width / 2, height / 2 + 5 + index * 18, 0x10 | 1);
                                            }

                                            // After the loop this test always holds, so the
                                            // remainder is always drawn. When the length is a
                                            // multiple of 8 the remainder is an empty string.
                                            if (index >= characterBios[flags2[1]].length() / 8) {
                                                graphics.drawString(characterBios[flags2[1]].substring(index * 8, characterBios[flags2[1]].length()), width / 2, height / 2 + 5 + index * 18, 0x10 | 1);
                                            }
                                        }
                                        break;

                                    case 3:
                                        drawX = 40;
                                        drawY = 50;
                                        arrowSprite.draw(graphics, 0, width / 2, 175, 0x10 | 1);
                                        arrowSprite.draw(graphics, 1, width / 2, 18, 0x10 | 1);
                                        if (cursor == 1) {
                                            for (index = 2, subIndex = 0; index <= 10; index++) {
                                                // This is the same hero list, but six per page with
                                                // 20-pixel rows, and each hero's timeout is drawn 76
                                                // pixels right of the name.
                                                if (subIndex >= (flags2[1] / 6) * 6 && subIndex <= (flags2[1] / 6) * 6 + 5) {
                                                    graphics.setClip(0, 0, width, height);
                                                    graphics.setColor(0xffffff);
                                                    graphics.drawString(heroes[index].title, drawX, drawY + subIndex % 6 * 20, 0x10 | 4);
                                                    System.out.println(new StringBuffer().append("man[i].love").append(heroes[index].timeout).toString());
                                                    drawNumber(graphics, heroes[index].timeout, drawX + 76, drawY + subIndex % 6 * 20);
                                                }
                                                subIndex++;
                                            }

                                            graphics.setClip(0, 0, width, height);
                                            graphics.setColor(0xff0000);
                                            graphics.drawRect(drawX - 8, (drawY - 4) + flags2[1] % 6 * 20, 110, 20);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;

                        case 8:
                            drawX = 32;
                            drawY = 40;
                            drawFrame(graphics, drawX, drawY - 16, 7, 7, false, 0x707070, true, 0xd0d3ec);
                            drawX += 20;
                            // drawY becomes 80 here; the shop title and money lines sit 36 and 20
                            // pixels above the first choice.
                            drawY = drawY + 20 + 20;
                            graphics.setClip(0, 0, width, height);
                            graphics.setColor(0);
                            graphics.drawString("地精商店：", width / 2, drawY - 36, 0x10 | 1);
                            graphics.drawString(new StringBuffer().append("持有财产：").append(units[0].limitLow).append("G").toString(), drawX, drawY - 20, 0x10 | 4);
                            graphics.drawString("买", drawX + 8, drawY + 0, 0x10 | 4);
                            graphics.drawString("卖", drawX + 8, drawY + 16, 0x10 | 4);
                            graphics.drawString("离开", drawX + 8, drawY + 32, 0x10 | 4);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(drawX - 2, (drawY - 2) + flags2[0] * 16, 60, 16);
                            if (cursor == 1) {
                                graphics.setClip(0, 0, width, height);
                                drawX = 16;
                                drawY = 20;
                                drawFrame(graphics, drawX, drawY, 8, 10, false, 0x707070, true, 0xdaf3d8);
                                graphics.setColor(0);
                                graphics.drawString(new StringBuffer().append("持有财产：").append(units[0].limitLow).append("G").toString(), drawX + 20, drawY + 20, 0x10 | 4);
                                drawX += 20;
                                drawY += 40;
                                // The buy list shows all six items at their full price, delay. The
                                // sell list shows only owned items at delay / 2 rounded down, so a
                                // price of 15 sells for 7.
                                switch (flags2[0]) {
                                    case 0:
                                        index = 0;
                                        subIndex = 0;
                                        while (index < 6) {
                                            graphics.drawString(new StringBuffer().append(items[index].label).append("/").append(items[index].delay).append("G").toString(), drawX, (drawY + subIndex * 17), 0x10 | 4);
                                            graphics.drawString(new StringBuffer().append(" ").append(items[index].count).toString(), drawX + 85 + 4, (drawY + subIndex * 17), 0x10 | 4);
                                            index++;
                                            subIndex++;
                                        }
                                        graphics.setColor(0xff0000);
                                        // The buy highlight wraps with flags2[1] % 6, while the
                                        // sell highlight below uses flags2[1] directly.
                                        graphics.drawRect(drawX - 2, (drawY - 2) + flags2[1] % 6 * 17, 110, 17);
                                        // battleState2 of 1 reports a refused purchase here. In
                                        // the sell list the same value reports an item that cannot
                                        // be sold.
                                        if (battleState2 == 1) {
                                            message = "钱不够";
                                            drawCenteredText(graphics);
                                        }
                                        break;

                                    case 1:
                                        index = 0;
                                        subIndex = 0;
                                        while (index < 6) {
                                            if (items[index].count > 0) {
                                                if (subIndex <= 5) {
                                                    graphics.drawString(new StringBuffer().append(items[index].label).append("/").append(items[index].delay / 2).append("G").toString(), drawX, (drawY + subIndex * 17), 0x10 | 4);
                                                    graphics.drawString(new StringBuffer().append(" ").append(items[index].count).toString(), drawX + 85 + 4, (drawY + subIndex * 17), 0x10 | 4);
                                                }
                                                subIndex++;
                                            }
                                            index++;
                                        }
                                        if (battleState2 == 1) {
                                            message = "此物品不能卖";
                                            drawCenteredText(graphics);
                                        }
                                        if (cursorRow > 0) {
                                            graphics.setColor(0xff0000);
                                            graphics.drawRect(drawX - 2, (drawY - 2) + flags2[1] * 17, 110, 17);
                                        }
                                        break;

                                    default:
                                        break;
                                }
                            }
                            break;

                        case 9:
                            if (cursor == 0) {
                                drawFrame(graphics, 40, 20, 5, 6, false, 0, false, 0);
                                graphics.setColor(0);
                                graphics.drawString("森林", width / 2, 40, 0x10 | 1);
                                graphics.drawString("漫步", width / 2, 60, 0x10 | 1);
                                graphics.drawString("邀请", width / 2, 76, 0x10 | 1);
                                graphics.drawString("离开", width / 2, 92, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 16, 58 + flags2[0] * 16, 32, 16);
                            } else if (cursor == 1 && flags2[0] == 1) {
                                drawX = 16;
                                drawY = 40;
                                drawFrame(graphics, drawX, drawY, 8, 8, false, 0x707070, true, 0xdaf3d8);
                                graphics.setColor(0);

                                drawX = drawX + 20 + 2;
                                drawY = drawY + 25;

                                for (index = 0, subIndex = 0; index < 9; index++) {
                                    // Heroes 2 to 10 again, six per page and 16 pixels apart; the
                                    // highlight row is flags2[1] % 6.
                                    if (subIndex >= (flags2[1] / 6) * 6 && subIndex <= (flags2[1] / 6) * 6 + 5) {
                                        graphics.setColor(0);
                                        graphics.drawString(heroes[index + 2].title, drawX, drawY + subIndex % 6 * 16, 0x10 | 4);
                                        drawNumber(graphics, heroes[index + 2].timeout, width / 2 + 30, drawY + subIndex % 6 * 16);
                                        graphics.setColor(0xff0000);
                                        graphics.drawRect(drawX - 4, (drawY - 2) + flags2[1] % 6 * 16, 107, 16);
                                    }
                                    subIndex++;
                                }

                            } else if (cursor == 2) {
                                switch (flags2[0]) {
                                    case 0:
                                        drawCenteredText(graphics);
                                        break;

                                    case 1:
                                        drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                        graphics.setClip(0, 0, width, height);
                                        graphics.setColor(0);
                                        drawY = 60;
                                        graphics.drawString(new StringBuffer().append("使用").append(itemNames[0]).toString(), width / 2, drawY, 0x10 | 1);
                                        graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                        graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                        graphics.setColor(0xff0000);
                                        // The forest and cave confirmations keep their answer in
                                        // flags2[2], not flags2[1].
                                        graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + flags2[2] * 16, 20, 16);
                                        break;
                                }
                            }
                            break;

                        case 10:
                            if (cursor == 0) {
                                drawFrame(graphics, 40, 20, 5, 6, false, 0, false, 0);
                                graphics.setColor(0);
                                graphics.drawString("大法师塔", width / 2, 40, 0x10 | 1);
                                graphics.drawString("学习", width / 2, 60, 0x10 | 1);
                                graphics.drawString("指导", width / 2, 76, 0x10 | 1);
                                graphics.drawString("离开", width / 2, 92, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 16, 58 + flags2[0] * 16, 32, 16);
                            } else if (cursor == 1) {
                                if (flags2[0] == 0) {
                                    drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                    graphics.setClip(0, 0, width, height);
                                    graphics.setColor(0);
                                    drawY = 60;
                                    graphics.drawString(new StringBuffer().append("使用").append(itemNames[1]).toString(), width / 2, drawY, 0x10 | 1);
                                    graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                    graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                    graphics.setColor(0xff0000);
                                    graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + flags2[cursor] * 16, 20, 16);
                                }
                            } else if (cursor == 2) {
                                drawCenteredText(graphics);
                            }
                            break;

                        case 11:
                            if (cursor == 0) {
                                // The chosen amount is reset every time the tavern's top menu is
                                // painted, so both the invest and sell prompts start from 0.
                                amount = 0;
                                drawFrame(graphics, 40, 20, 5, 6, false, 0, false, 0);
                                graphics.setColor(0);
                                graphics.drawString("矮人酒馆", width / 2, 40, 0x10 | 1);
                                graphics.drawString("投资", width / 2, 60, 0x10 | 1);
                                graphics.drawString("出售", width / 2, 76, 0x10 | 1);
                                graphics.drawString("离开", width / 2, 92, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 16, 58 + flags2[0] * 16, 32, 16);

                            } else if (cursor == 1) {
                                switch (flags2[0]) {
                                    case 0:
                                        // Investing is offered only when units[0].limitLow is
                                        // above 0, and selling only when counter is above 0;
                                        // otherwise the matching refusal is shown.
                                        if (units[0].limitLow > 0) {
                                            drawFrame(graphics, 8, 40, 9, 5, false, 0, false, 0);
                                            graphics.drawString("按上下键选择金额", 28, 60, 0x14);
                                            graphics.drawString(new StringBuffer().append("持有财产：").append(units[0].limitLow).toString(), 28, 80, 0x14);
                                            graphics.drawString(new StringBuffer().append("投资金额: ").append(amount).toString(), 28, 100, 0x14);
                                        } else {
                                            message = "金钱不足，无法投资。";
                                            drawCenteredText(graphics);
                                        }
                                        break;

                                    case 1:
                                        if (counter > 0) {
                                            drawFrame(graphics, 8, 40, 9, 5, false, 0, false, 0);
                                            graphics.drawString("按上下键选择金额", 28, 60, 0x14);
                                            graphics.drawString(new StringBuffer().append("持有财产：").append(units[0].limitLow).toString(), 28, 80, 0x14);
                                            graphics.drawString(new StringBuffer().append("出售金额: ").append(amount).toString(), 28, 100, 0x14);
                                        } else {
                                            message = "您还没有投资呢，所以不能出售。";
                                            drawCenteredText(graphics);
                                        }
                                        break;
                                }
                            } else if (cursor == 2) {
                                drawCenteredText(graphics);
                            }
                            break;

                        case 13:
                            if (cursor == 0) {
                                drawFrame(graphics, 40, 20, 5, 6, false, 0, false, 0);
                                graphics.setColor(0);
                                graphics.drawString("洞窟", width / 2, 40, 0x10 | 1);
                                graphics.drawString("探险", width / 2, 60, 0x10 | 1);
                                graphics.drawString("邀请", width / 2, 76, 0x10 | 1);
                                graphics.drawString("离开", width / 2, 92, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 16, 58 + flags2[0] * 16, 32, 16);
                            } else if (cursor == 1 && flags2[0] == 1) {
                                drawX = 16;
                                drawY = 40;
                                drawFrame(graphics, drawX, drawY, 8, 8, false, 0x707070, true, 0xdaf3d8);
                                graphics.setColor(0);

                                drawX = drawX + 20 + 2;
                                drawY = drawY + 25;

                                for (index = 0, subIndex = 0; index < 9; index++) {
                                    if (subIndex >= (flags2[1] / 6) * 6 && subIndex <= (flags2[1] / 6) * 6 + 5) {
                                        graphics.setColor(0);
                                        graphics.drawString(heroes[index + 2].title, drawX, drawY + subIndex % 6 * 16, 0x10 | 4);
                                        drawNumber(graphics, heroes[index + 2].timeout, width / 2 + 30, drawY + subIndex % 6 * 16);
                                        graphics.setColor(0xff0000);
                                        graphics.drawRect(drawX - 4, (drawY - 2) + flags2[1] % 6 * 16, 107, 16);
                                    }
                                    subIndex++;
                                }

                            } else if (cursor == 2) {
                                drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                graphics.setClip(0, 0, width, height);
                                graphics.setColor(0);
                                drawY = 60;
                                graphics.drawString(new StringBuffer().append("使用").append(itemNames[0]).toString(), width / 2, drawY, 0x10 | 1);
                                graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + flags2[2] * 16, 20, 16);
                            }
                            break;

                        case 14:
                            if (cursor == 0) {
                                drawFrame(graphics, 40, 20, 5, 6, false, 0, false, 0);
                                graphics.setColor(0);
                                graphics.drawString("小城", width / 2, 40, 0x10 | 1);
                                graphics.drawString("治理", width / 2, 60, 0x10 | 1);
                                graphics.drawString("救济", width / 2, 76, 0x10 | 1);
                                graphics.drawString("离开", width / 2, 92, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 16, 58 + flags2[0] * 16, 32, 16);
                            } else if (cursor == 1 && flags2[0] == 1) {
                                drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                graphics.setClip(0, 0, width, height);
                                graphics.setColor(0);
                                drawY = 60;
                                graphics.drawString(new StringBuffer().append("使用").append(itemNames[2]).toString(), width / 2, drawY, 0x10 | 1);
                                graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + flags2[cursor] * 16, 20, 16);
                            } else if (cursor == 2) {
                                drawCenteredText(graphics);
                            }
                            break;

                        case 16:
                            if (cursor == 0) {
                                drawFrame(graphics, 40, 40, 5, 5, false, 0, false, 0);
                                graphics.setColor(0);
                                graphics.drawString("神庙", width / 2, 60, 0x10 | 1);
                                graphics.drawString("捐赠", width / 2, 80, 0x10 | 1);
                                graphics.drawString("离开", width / 2, 98, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                // The temple rows are 18 pixels apart, unlike the 16-pixel menus
                                // around them, so its highlight steps by 18.
                                graphics.drawRect(width / 2 - 16, 78 + flags2[0] * 18, 32, 16);
                            } else if (cursor == 1 && flags2[0] == 0) {
                                drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                graphics.setClip(0, 0, width, height);
                                graphics.setColor(0);
                                drawY = 60;
                                graphics.drawString(new StringBuffer().append("使用").append(itemNames[2]).toString(), width / 2, drawY, 0x10 | 1);
                                graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + flags2[cursor] * 16, 20, 16);
                            } else if (cursor == 2) {
                                drawCenteredText(graphics);
                            }
                            break;

                        case 17:
                            if (cursor == 0) {
                                drawFrame(graphics, 40, 20, 5, 6, false, 0, false, 0);
                                graphics.setColor(0);
                                graphics.drawString("竞技场", width / 2, 40, 0x10 | 1);
                                graphics.drawString("比赛", width / 2, 60, 0x10 | 1);
                                graphics.drawString("搜索", width / 2, 76, 0x10 | 1);
                                graphics.drawString("离开", width / 2, 92, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 16, 58 + flags2[0] * 16, 32, 16);
                            } else if (cursor == 1 && flags2[0] == 1) {
                                drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                graphics.setClip(0, 0, width, height);
                                graphics.setColor(0);
                                drawY = 60;
                                // In the arena, row 1 confirms itemNames[5] and row 0 confirms
                                // itemNames[4].
                                graphics.drawString(new StringBuffer().append("使用").append(itemNames[5]).toString(), width / 2, drawY, 0x10 | 1);
                                graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + flags2[cursor] * 16, 20, 16);

                            } else if (cursor == 1 && flags2[0] == 0) {
                                drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                graphics.setClip(0, 0, width, height);
                                graphics.setColor(0);
                                drawY = 60;
                                graphics.drawString(new StringBuffer().append("使用").append(itemNames[4]).toString(), width / 2, drawY, 0x10 | 1);
                                graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + flags2[cursor] * 16, 20, 16);

                            } else if (cursor == 2) {
                                drawCenteredText(graphics);
                            }
                            break;

                        case 19:
                            paintBackground(graphics);
                            buildingSprite.draw(graphics, 0, 36, 60, 20);
                            buildingSprite.draw(graphics, 1, width / 2 + 8, 60, 20);

                            graphics.setClip(0, 0, width, height);
                            graphics.setColor(0xffffff);
                            graphics.drawString(heroes[0].title, 40, 30, 20);
                            graphics.drawString(heroes[0 + 1].title, width / 2 + 20, 30, 20);
                            // Tallying for the ending screen happens inside paint. Every repaint
                            // adds to menuCount or menuIndex, so the totals depend on how often
                            // this screen is drawn, not on how many heroes are checked.
                            if (inputState <= factionNames.length + 1) {
                                graphics.setColor(0xffffff);
                                if (inputState < 10) {
                                    // inputState 0 is raised to 1 so that heroes[inputState - 1]
                                    // and endingTexts[inputState - 1] start at index 0. The write
                                    // stays after paint returns.
                                    if (inputState == 0) {
                                        inputState = 1;
                                    }
                                    buildingSprite.draw(graphics, inputState + 1, 10, 140, 20);
                                    graphics.setClip(0, 0, width, height);
                                    // For inputState 1 to 9, heroes[inputState - 1] counts for
                                    // menuCount only when its timeout is strictly greater than its
                                    // stride. A tie counts for menuIndex.
                                    if (heroes[inputState - 1].timeout > heroes[inputState - 1].stride) {
                                        drawWrappedText(graphics, endingTexts[inputState - 1][0]);
                                        menuCount++;
                                    } else {
                                        drawWrappedText(graphics, endingTexts[inputState - 1][1]);
                                        menuIndex++;
                                    }

                                    graphics.setClip(0, 0, width, height);
                                    drawNumber(graphics, menuCount, 50, 120);
                                    drawNumber(graphics, menuIndex, 110, 120);
                                } else if (inputState == 10) {
                                    buildingSprite.draw(graphics, inputState + 1, 10, 140, 20);
                                    // At inputState 10 the step is 3 instead of 1. A tie between
                                    // heroes[0].depth and units[1].limitHigh goes to menuIndex.
                                    // This step also repeats on every repaint.
                                    if (heroes[0].depth > units[1].limitHigh) {
                                        menuCount += 3;
                                    } else {
                                        menuIndex += 3;
                                    }

                                    // Ties pick the first text of endingTexts[9]; menuCount 6 and
                                    // menuIndex 6 draw entry [0].
                                    if (menuIndex <= menuCount) {
                                        drawWrappedText(graphics, endingTexts[inputState - 1][0]);
                                    } else {
                                        drawWrappedText(graphics, endingTexts[inputState - 1][1]);
                                    }

                                    drawNumber(graphics, menuCount, 50, 120);
                                    drawNumber(graphics, menuIndex, 110, 120);
                                }
                            }
                            graphics.setClip(0, 0, width, height);
                            if (inputState == 11) {
                                // The test here is strict, so a tie selects the second message.
                                // With menuCount 6 and menuIndex 6 the else branch runs.
                                if (menuCount > menuIndex) {
                                    message = new StringBuffer().append(heroes[0].title).append("成功的在最终决战中战胜了恐惧魔王,为洛丹伦王国带来了久违的和平。").toString();
                                } else {
                                    message = new StringBuffer().append(heroes[0].title).append("在最终决战中的失败标志着洛丹伦王国的全面溃败。天灾军团占领这里已经是不可避免的了……").toString();
                                }
                                // scrollX holds the message length here. The text wraps at 8
                                // characters per line, 16 pixels apart from y 20, so a
                                // 30-character message gives 3 full lines and a 6-character
                                // fourth.
                                scrollX = message.length();
                                drawFrame(graphics, 0, 0, 10, 12, true, 0, false, 0);
                                graphics.setColor(0xffffff);
                                for (index = 0; index < scrollX / 8; index++) {
                                    graphics.drawString(message.substring(index * 8, index * 8 + 8), width / 2, 20 + 16 * index, 0x10 | 1);
                                }

                                // The tail line is drawn only when the length is not a multiple of
                                // 8.
                                if (message.length() % 8 > 0) {
                                    graphics.drawString(message.substring(index * 8, scrollX), width / 2, 20 + 16 * index, 0x10 | 1);
                                }
                            }
                            System.out.println(new StringBuffer().append("touPiaoCounter").append(inputState).toString());
                            break;

                        case 20:
                            if (cursor == 0) {
                                drawFrame(graphics, 40, 20, 5, 6, false, 0, false, 0);
                                graphics.setColor(0);
                                graphics.drawString("处理事件", width / 2, 40, 0x10 | 1);
                                graphics.drawString("正面战斗", width / 2, 60, 0x10 | 1);
                                graphics.drawString("快速突击", width / 2, 76, 0x10 | 1);
                                graphics.drawString("使用计谋", width / 2, 92, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 32, 58 + flags2[0] * 16, 64, 16);
                            } else if (cursor == 1 && flags2[0] == 0) {
                                drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                graphics.setClip(0, 0, width, height);
                                graphics.setColor(0);
                                drawY = 60;
                                graphics.drawString(new StringBuffer().append("使用").append(itemNames[3]).toString(), width / 2, drawY, 0x10 | 1);
                                graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + flags2[cursor] * 16, 20, 16);
                            } else if (cursor == 2) {
                                drawCenteredText(graphics);
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                case 3:
                    drawSprite(graphics);
                    break;

                case 6:
                    // The hero with the higher posX wins; on equal posX hero 0 is the one that
                    // fails. The loser's bytes entry is set to 3 on every repaint of this phase.
                    if (heroes[0].posX > heroes[1].posX) {
                        message = new StringBuffer().append(heroes[1].title).append("战斗失败").toString();
                        bytes[1] = 3;
                    } else {
                        message = new StringBuffer().append(heroes[0].title).append("战斗失败").toString();
                        bytes[0] = 3;
                    }

                    drawCenteredText(graphics);
                    break;

                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
