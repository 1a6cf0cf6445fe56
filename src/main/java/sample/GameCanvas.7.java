package sample;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas
implements Runnable {
    public byte state;
    public int day;
    public int monthcount;
    final byte[] monthDays;
    public Player[] players;
    public Unit[] units;
    public byte activeUnits;
    public byte readyUnits;
    static Thread gameThread;
    public String message;
    Board board;
    int width;
    int height;
    public static final byte STATE_PLAY = 1;
    public Hero[] heroes;
    boolean talkHero;
    int investment;
    public boolean gameEnd;
    byte step;
    int index;
    int drawY;
    public static byte subState;
    public String scrollText;
    public byte gamestate;
    public final byte mapHeight;
    public byte diceStep;
    public static int diceValue;
    public int diceY;
    public int diceFace;
    public byte tipShown;
    public int[] menuSel;
    public byte talkMan;
    public boolean talkFlag;
    public boolean studyFlag;
    public boolean resourceFlag;
    public boolean inviteFlag;
    public int selectid;
    public int animSpeed;
    public byte[] restDays;
    public byte menuIndex;
    public byte tick;
    public static byte fightType;
    public final byte mapWidth;
    public byte tries;
    public byte action;
    Image banner;
    public boolean splashPending;
    byte countdown;
    int endingPage;
    int frameCounter;
    Graphic.Sprite fightSprite;
    int[] fightFrame;
    Image background;

    public void run() {
        while (true) {
            switch (this.state) {
                case -8: {
                    // splash screen
                    try {
                        Thread.sleep(2500L);
                        this.repaint();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.state = -4;
                    continue;
                }
                case -4: {
                    try {
                        this.repaint();
                        // frameCounter is 0 only before the first load, so setting it to 100 keeps
                        // the images from being loaded again on later passes.
                        if (this.frameCounter == 0) {
                            this.loadMenuImages();
                            this.loadGameImages();
                            this.frameCounter = 100;
                        }
                        Thread.sleep(500L);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.state = 1;
                    subState = 3;
                    // Requests a collection after the bulk image load, before play starts.
                    System.gc();
                    continue;
                }
                case 1: {
                    try {
                        switch (subState) {
                            case 3: {
                                if (this.splashPending) {
                                    this.repaint();
                                    this.splashPending = false;
                                    Thread.sleep(1000L);
                                }
                                if (this.banner != null) {
                                    this.banner = null;
                                }
                                break;
                            }
                            case 5: {
                                if (this.countdown > 0) {
                                    --this.countdown;
                                    Thread.sleep(10L);
                                    break;
                                }
                                if (this.countdown == 0) {
                                    this.initMap();
                                    this.initEntities();
                                    this.resetGame();
                                    this.repaint();
                                }
                                break;
                            }
                            case 11: {
                                // scroll the text until it has fully passed
                                if (this.drawY < ((this.scrollText.length() + 6) / 8 + 5) * 16 + 120) {
                                    this.drawY += 3;
                                    this.repaint();
                                    try {
                                        Thread.sleep(100L);
                                    }
                                    catch (InterruptedException e) {}
                                    break;
                                }
                                this.state = 2;
                                break;
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A tip on the first menu entry stays up for 0.5 s and is then cleared.
                    if (this.tipShown == 1 && this.menuSel[0] == 1) {
                        try {
                            Thread.sleep(500L);
                        }
                        catch (InterruptedException e) {}
                        this.tipShown = 0;
                        this.repaint();
                    }
                    this.repaint();
                    continue;
                }
                case 2: {
                    switch (this.gamestate) {
                        case 0: {
                            if (this.step == 0) {
                                try {
                                    Thread.sleep(1000L);
                                }
                                catch (InterruptedException e) {}
                                this.step = 1;
                                this.drawY = 0;
                            }
                            if (this.step == 1) {
                                // The same line estimate at 20 px per line. For example, 50
                                // characters gives (7 + 5) * 20 = 240 px. scrollText must be
                                // non-null while step is 1.
                                if (this.drawY < ((this.scrollText.length() + 6) / 8 + 5) * 20) {
                                    this.drawY += 3;
                                    this.repaint();
                                    try {
                                        Thread.sleep(100L);
                                    }
                                    catch (InterruptedException e) {}
                                    continue;
                                }
                                // The text is dropped once it has scrolled past, before the map
                                // and entities are built.
                                this.scrollText = null;
                                this.initMap();
                                this.initEntities();
                                this.resetGame();
                                this.repaint();
                            }
                            continue;
                        }
                        case 1: {
                            // dice roll
                            switch (this.diceStep) {
                                case 1: {
                                    if (this.selectid == 0) {
                                        // Cycles the face through 0 to 6 but jumps over 3, which
                                        // is reserved for the in-flight frame set during the
                                        // bounce. For player 0 the step stays at 1 here, so the
                                        // face keeps spinning until something else changes
                                        // diceStep.
                                        this.diceFace = (this.diceFace + 1) % 7;
                                        if (this.diceFace == 3) {
                                            this.diceFace++;
                                        }
                                        this.repaint();
                                        try {
                                            Thread.sleep(100L);
                                        }
                                        catch (InterruptedException e) {}
                                        continue;
                                    }
                                    // The second player gets two spin frames and then a rolled
                                    // value, with no waiting for input.
                                    for (int i = 0; i < 2; ++i) {
                                        this.diceFace = (this.diceFace + 1) % 7;
                                        if (this.diceFace == 3) {
                                            this.diceFace++;
                                        }
                                        this.repaint();
                                        try {
                                            Thread.sleep(100L);
                                        }
                                        catch (InterruptedException e) {}
                                    }
                                    diceValue = Board.random(6) + 1;
                                    this.diceStep = 2;
                                    continue;
                                }
                                case 2: {
                                    // let the die bounce up and down
                                    for (int i = 1; i <= 2; ++i) {
                                        this.diceFace = 3;
                                        this.diceY -= 10;
                                        this.repaint();
                                        try {
                                            Thread.sleep(100L);
                                        }
                                        catch (InterruptedException e) {}
                                        this.diceFace = Board.random(7);
                                        if (this.diceFace == 3) {
                                            this.diceFace++;
                                        }
                                        this.diceY -= 10;
                                        this.repaint();
                                        try {
                                            Thread.sleep(100L);
                                        }
                                        catch (InterruptedException e) {}
                                    }
                                    for (int i = 2; i >= 1; --i) {
                                        this.diceFace = 3;
                                        this.diceY += 10;
                                        this.repaint();
                                        try {
                                            Thread.sleep(100L);
                                        }
                                        catch (InterruptedException e) {}
                                        this.diceFace = Board.random(7);
                                        if (this.diceFace == 3) {
                                            this.diceFace++;
                                        }
                                        this.diceY += 10;
                                        this.repaint();
                                        try {
                                            Thread.sleep(100L);
                                        }
                                        catch (InterruptedException e) {}
                                    }
                                    // Maps the roll onto a face index with face 3 skipped, since 3
                                    // is the mid-air frame. Rolls 1 to 3 show faces 0 to 2 and
                                    // rolls 4 to 6 show faces 4 to 6. For example, a roll of 2
                                    // shows face 1 and a roll of 5 shows face 5.
                                    if (diceValue > 3) {
                                        this.diceFace = diceValue;
                                    } else {
                                        this.diceFace = diceValue - 1;
                                    }
                                    this.diceStep = 3;
                                    continue;
                                }
                                case 3: {
                                    this.repaint();
                                    try {
                                        Thread.sleep(800L);
                                    }
                                    catch (InterruptedException e) {}
                                    this.gamestate = 2;
                                    continue;
                                }
                                default: {
                                    continue;
                                }
                            }
                        }
                        case 2: {
                            // move the current player one cell per pass
                            if (diceValue > 0) {
                                switch (this.players[this.selectid].direction) {
                                    case 0: {
                                        this.players[this.selectid].frame = 0;
                                        break;
                                    }
                                    case 1: {
                                        this.players[this.selectid].frame = 3;
                                        break;
                                    }
                                    case 2: {
                                        this.players[this.selectid].frame = 6;
                                        break;
                                    }
                                    case 3: {
                                        this.players[this.selectid].frame = 9;
                                        break;
                                    }
                                }
                                // Frames come in groups of three per direction (bases 0, 3, 6, 9).
                                // Four 7 px steps move the player 28 px, one board cell, and the
                                // offsets i % 3 give the walk cycle 0, 1, 2, 0.
                                byte startFrame = this.players[this.selectid].frame;
                                for (int i = 0; i < 4; ++i) {
                                    this.players[this.selectid].frame = (byte)(startFrame + i % 3);
                                    switch (this.players[this.selectid].direction) {
                                        case 0: {
                                            this.players[this.selectid].y -= 7;
                                            break;
                                        }
                                        case 1: {
                                            this.players[this.selectid].x += 7;
                                            break;
                                        }
                                        case 2: {
                                            this.players[this.selectid].y += 7;
                                            break;
                                        }
                                        case 3: {
                                            this.players[this.selectid].x -= 7;
                                            break;
                                        }
                                    }
                                    this.repaint();
                                    try {
                                        Thread.sleep(this.animSpeed);
                                    }
                                    catch (InterruptedException e) {}
                                }
                                this.players[this.selectid].advance();
                                diceValue--;
                                // Clamped so the arrival branch below runs exactly once the steps
                                // run out, even if diceValue was already zero or below.
                                if (diceValue <= 0) {
                                    diceValue = 0;
                                }
                                // The direction is recomputed after every cell from the new
                                // position, so turns along the path happen between cells and never
                                // in the middle of one.
                                this.players[this.selectid].direction = this.board.nextDirection(this.players[this.selectid].direction, this.players[this.selectid].x, this.players[this.selectid].y);
                                continue;
                            }
                            if (diceValue <= 0) {
                                // Picks the middle frame of the current direction's group of three
                                // as the standing pose. For example, frame 7 becomes 7 / 3 * 3 + 1
                                // = 7, and frame 11 becomes 10.
                                this.players[this.selectid].frame = (byte)(this.players[this.selectid].frame / 3 * 3 + 1);
                                this.repaint();
                                this.enterCell(this.board.eventAt(this.selectid, this.players[this.selectid].x, this.players[this.selectid].y));
                            }
                            continue;
                        }
                        case 3: {
                            if (this.menuSel[0] == 0 && this.talkFlag) {
                                this.repaint();
                                try {
                                    Thread.sleep(2000L);
                                }
                                catch (Exception e) {}
                                // menuSel[1] 0 credits hero talkMan + 9 and 1 credits hero
                                // talkMan, so heroes must hold at least talkMan + 10 entries.
                                if (this.menuSel[1] == 0) {
                                    this.heroes[this.talkMan + 9].affection++;
                                } else if (this.menuSel[1] == 1) {
                                    this.heroes[this.talkMan].affection++;
                                }
                                this.nextTurn();
                            }
                            continue;
                        }
                        case 4: {
                            // Waits 12 ticks of 200 ms, 2.4 s in total. It then either hands over
                            // to gamestate 20 or clears all talk, study, resource and invite flags
                            // before passing the turn.
                            if (this.tick < 12) {
                                try {
                                    Thread.sleep(200L);
                                }
                                catch (InterruptedException e) {}
                                ++this.tick;
                                continue;
                            }
                            // The flags stay set on this path, because gamestate 20 takes over
                            // without ending the turn.
                            if (this.talkHero) {
                                this.gamestate = 20;
                                this.talkHero = false;
                                this.tick = 0;
                                this.tipShown = 0;
                                this.menuSel[0] = 0;
                                this.repaint();
                                continue;
                            }
                            this.tick = 0;
                            this.talkFlag = false;
                            this.studyFlag = false;
                            this.resourceFlag = false;
                            this.inviteFlag = false;
                            this.tipShown = 0;
                            this.menuSel[0] = 0;
                            this.nextTurn();
                            continue;
                        }
                        case 5: {
                            if (this.tick < 12) {
                                try {
                                    Thread.sleep(150L);
                                }
                                catch (InterruptedException e) {}
                                ++this.tick;
                                System.out.println("timecount ============" + this.tick);
                                continue;
                            }
                            this.gamestate = 19;
                            this.tick = 0;
                            this.repaint();
                            continue;
                        }
                        case 6: {
                            if (this.menuSel[0] == 0 && this.tipShown == 1) {
                                try {
                                    Thread.sleep(1000L);
                                }
                                catch (InterruptedException e) {}
                                // After a 1 s tip, play returns to the dice roll.
                                this.gamestate = 1;
                                this.tipShown = 0;
                                this.repaint();
                            }
                            continue;
                        }
                        case 8: {
                            if (this.step == 1) {
                                this.repaint();
                                try {
                                    Thread.sleep(1000L);
                                }
                                catch (InterruptedException e) {}
                                this.step = 0;
                                this.repaint();
                            }
                            continue;
                        }
                        case 19: {
                            this.repaint();
                            try {
                                Thread.sleep(3000L);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            ++this.endingPage;
                            // Pages advance every 3 s and stop at 11, so the last ending page
                            // stays on screen.
                            if (this.endingPage >= 11) {
                                this.endingPage = 11;
                            }
                            continue;
                        }
                        default: {
                            continue;
                        }
                    }
                }
                case 3: {
                    // The fight animation runs 12 ticks of 100 ms, 1.2 s in total. It then
                    // switches to state 6 and releases the sprite, so startFight loads it again
                    // next time.
                    if (this.tick < 12) {
                        try {
                            Thread.sleep(100L);
                        }
                        catch (InterruptedException e) {}
                        ++this.tick;
                    } else {
                        this.state = 6;
                        this.tick = 0;
                        this.fightSprite = null;
                    }
                    this.repaint();
                    continue;
                }
                case 6: {
                    // The result screen stays for 12 ticks of 200 ms before the turn passes on.
                    if (this.tick < 12) {
                        try {
                            Thread.sleep(200L);
                        }
                        catch (InterruptedException e) {}
                        ++this.tick;
                    } else {
                        this.nextTurn();
                        this.tick = 0;
                    }
                    this.repaint();
                    continue;
                }
                default: {
                    continue;
                }
            }
        }
    }

    /**
     * Only the first six units are counted. readyUnits counts units that have a positive count and
     * kind 5.
     */
    public void countUnits() {
        this.activeUnits = 0;
        // The loop runs on the field index and not a local variable, so it overwrites the shared
        // value and leaves it at 6.
        for (this.index = 0; this.index < 6; ++this.index) {
            if (this.units[this.index].count <= 0) continue;
            ++this.activeUnits;
        }
        this.readyUnits = 0;
        for (this.index = 0; this.index < 6; ++this.index) {
            if (this.units[this.index].count <= 0 || this.units[this.index].kind != 5) continue;
            ++this.readyUnits;
        }
    }

    public void startFight(int heroID, int power) {
        this.state = 3;
        fightType = 0;
        this.tick = 0;
        // Loaded only when absent. If loading fails the sprite stays null and the next fight tries
        // again. fightFrame must hold at least four entries.
        if (this.fightSprite == null) {
            try {
                this.fightSprite = Graphic.Sprite.create(Image.createImage("/res/fight.png"), 0, 0, this.fightFrame[0], this.fightFrame[1], this.fightFrame[2], this.fightFrame[3]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void nextTurn() {
        // Forces the map state so a turn can end from the fight states as well.
        this.state = 2;
        if (this.gameEnd) {
            // Clears every rest counter so nobody skips turns once the final stage begins.
            // gamestate 5 then waits 1.8 s before moving on to the ending state 19.
            this.restDays[0] = this.restDays[1] = this.restDays[2] = 0;
            this.message = "\u6700\u7ec8\u51b3\u6218\u5f00\u59cb\u4e86\uff01";
            this.gamestate = 5;
            this.tick = 0;
            this.repaint();
            return;
        }
        // Alternates between player 0 and player 1. The day only advances when play wraps back to
        // player 0, so one day means both players have had a turn.
        this.selectid = (this.selectid + 1) % 2;
        System.out.println("5555555555555555555555555" + this.selectid);
        if (this.selectid == 0) {
            ++this.day;
        }
        // monthcount is 1-based, so it must stay between 1 and the length of monthDays. A day past
        // the month's last day starts the next month.
        if (this.day > this.monthDays[this.monthcount - 1]) {
            // month is over: pay out the tavern income and grow the rival
            if (this.investment > 0) {
                // Income tiers by investment: below 500 pays 150 G, below 1000 pays 180 G, below
                // 1500 pays 210 G. At 1500 or more no tier matches and no gold is added, although
                // the month still rolls over.
                if (this.investment < 500) {
                    this.message = this.heroes[0].name + "\u6536\u5230\u77ee\u4eba\u9152\u9986\u5e97\u957f\u9001\u6765\u4e0a\u6708\u7684" + 150 + "G\u3002";
                    this.players[0].gold += 150;
                } else if (this.investment < 1000) {
                    this.message = "\u7531\u4e8e\u6295\u8d44\u52a0\u5927\uff0c\u77ee\u4eba\u9152\u9986\u5347\u4e3a\u4e2d\u7ea7\u3002" + this.heroes[0].name + "\u6536\u5230\u77ee\u4eba\u9152\u9986\u5e97\u957f\u9001\u6765\u4e0a\u6708\u7684" + 180 + "G\u3002";
                    this.players[0].gold += 180;
                } else if (this.investment < 1500) {
                    this.message = "\u7531\u4e8e\u6295\u8d44\u52a0\u5927\uff0c\u77ee\u4eba\u9152\u9986\u5347\u4e3a\u9ad8\u7ea7\u3002" + this.heroes[0].name + "\u6536\u5230\u77ee\u4eba\u9152\u9986\u5e97\u957f\u9001\u6765\u4e0a\u6708\u7684" + 210 + "G\u3002";
                    this.players[0].gold += 210;
                }
                this.gamestate = 4;
                // Setting player 1 and day 0 means the next nextTurn call wraps to player 0 and
                // raises the day to 1. The new month therefore opens with player 0 after the 2.4 s
                // pause of gamestate 4.
                this.selectid = 1;
                ++this.monthcount;
                this.day = 0;
                this.heroes[1].strength += Board.random(5);
                this.heroes[1].intellect += Board.random(5);
                this.heroes[1].charm += Board.random(5);
                this.players[1].bonus += Board.random(15);
                this.repaint();
                return;
            }
            // Without investment the rival still grows, and the new month starts at day 1 within
            // this same call.
            this.heroes[1].strength += Board.random(5);
            this.heroes[1].intellect += Board.random(5);
            this.heroes[1].charm += Board.random(5);
            this.players[1].bonus += Board.random(15);
            ++this.monthcount;
            this.day = 1;
        }
        // Reaching the last day of month 12 only sets the flag. The final stage starts at the next
        // nextTurn call, through the gameEnd branch above.
        if (this.day == this.monthDays[this.monthcount - 1] && this.monthcount == 12) {
            this.gameEnd = true;
            this.tick = 0;
        }
        // A resting player loses this turn. gamestate 4 shows the message, and the run loop calls
        // nextTurn again after 12 ticks, spending one rest day per skipped turn.
        if (this.restDays[this.selectid] > 0) {
            this.gamestate = 4;
            this.step = 0;
            this.message = "\u4f11\u606f" + this.restDays[this.selectid] + "\u5929";
            this.restDays[this.selectid]--;
            this.repaint();
        } else {
            this.gamestate = 1;
            this.diceStep = 1;
        }
        this.repaint();
    }

    public void applyTalkResult() {
        System.out.println("talkflage" + this.talkFlag + "inviteflag" + this.inviteFlag + "studyflag " + this.studyFlag + "=========talkman" + this.talkMan + "MapState" + this.gamestate);
        // Applies the stat changes of the finished talk menu according to the current map state.
        // Several choices cost energy, and one study choice also costs 100 gold.
        switch (this.gamestate) {
            case 3: {
                System.out.print("______________________");
                if (this.talkFlag) {
                    System.out.println("9999999999999999999999999" + this.menuSel[1]);
                    if (this.menuSel[1] == 0) {
                        this.heroes[this.talkMan].affection++;
                    } else if (this.menuSel[1] == 1) {
                        this.heroes[this.talkMan].affection++;
                    }
                }
                if (this.studyFlag) {
                    this.heroes[0].strength++;
                }
                if (this.resourceFlag) {
                    this.heroes[this.talkMan + 9].charm++;
                }
                if (this.inviteFlag) {
                    this.heroes[this.talkMan].affection++;
                    this.heroes[0].energy -= 10;
                }
                break;
            }
            case 9: {
                if (this.talkFlag) {
                    this.heroes[0].intellect++;
                }
                if (this.inviteFlag) {
                    // menuSel[1] + 2 must stay inside heroes.
                    this.heroes[this.menuSel[1] + 2].affection++;
                    this.heroes[0].energy -= 10;
                }
                break;
            }
            case 10: {
                if (this.studyFlag) {
                    this.heroes[0].intellect++;
                }
                if (this.resourceFlag) {
                    this.heroes[0].skill++;
                    this.heroes[0].energy -= 10;
                }
                break;
            }
            case 13: {
                if (this.talkFlag) {
                    this.heroes[0].intellect++;
                }
                if (this.inviteFlag) {
                    this.heroes[this.menuSel[1] + 2].affection++;
                    this.heroes[0].energy -= 20;
                }
                break;
            }
            case 14: {
                if (this.talkFlag) {
                    this.heroes[0].energy -= 20;
                    this.heroes[0].charm++;
                }
                if (this.studyFlag) {
                    this.heroes[0].skill++;
                    this.heroes[0].energy -= 10;
                    this.players[0].gold -= 100;
                }
                break;
            }
            case 15: {
                if (this.studyFlag) {
                    this.heroes[11].affection++;
                }
                if (this.resourceFlag) {
                    this.heroes[11].affection++;
                }
                break;
            }
            case 16: {
                if (this.studyFlag) {
                    this.heroes[0].skill++;
                }
                break;
            }
            case 17: {
                if (this.talkFlag) {
                    this.heroes[0].intellect++;
                }
                break;
            }
            case 18: {
                if (this.talkFlag) {
                    // Resets energy to a fixed 200 instead of adding to it.
                    this.heroes[0].energy = 200;
                }
                break;
            }
        }
        System.out.println("========================" + this.heroes[this.talkMan].affection);
    }

    public void paintBackground(Graphics g) {
        // Resets the clip so an earlier clip set by other drawing cannot crop the full-screen
        // background. Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.setClip(0, 0, this.width, this.height);
        g.drawImage(this.background, 0, 0, 20);
    }

}
