package sample;

import com.nokia.mid.ui.FullCanvas;

public class GameCanvas extends FullCanvas implements Runnable {
    public byte phase;
    public Town[] units;
    public ActionTimer[] items;
    public byte cursorRow;
    public byte cursorCol;
    public String message;
    public byte currentPage;
    Camera camera;
    public static final byte ACTION_MOVE = 1;
    public DataRecord[] heroes;
    boolean ambushed;
    public final String[] itemNames;
    public final String[] enemyNames;
    public boolean[] discovered;
    int amount;
    int counter;
    public boolean finished;
    byte battleState2;
    int index;
    int subIndex;
    int drawY;
    /**
     * Static, so the value is shared by every instance of this class. phase 1 handlers branch on
     * it.
     */
    public static byte subState;
    public String[] categoryNames;
    public String[] actionMenuItems;
    public String[] battleMenuItems;
    public String aboutText;
    public String enemyName;
    public byte mapState;
    public final byte initialStage;
    public byte turn;
    /**
     * Static, like subState. It is only written here by the fire key in mapState 1.
     */
    public static int actionsLeft;
    /**
     * Index of the menu level that has focus: 0 is the top list, 1 a sub-list, 2 a third level. It
     * is a byte, so decrementing it from 0 gives -1, and the right soft key handler tests for that
     * value.
     */
    public byte cursor;
    /**
     * flags2[n] holds the selection on menu level n, so most handlers move flags2[cursor]. It
     * needs at least three slots because the third-level menus write flags2[2].
     */
    public int[] flags2;
    public byte difficulty;
    public boolean hasSave;
    public boolean inMeeting;
    public boolean inTrade;
    public boolean fightDone;
    public int activeActor;
    public byte[] bytes;
    public byte direction;
    public byte targetIndex;
    public final byte difficulty2;
    public final byte actionAttack;
    public byte tries;
    public static Assets.Sprite dialog;
    public boolean dirty;
    int inputState;
    boolean inBattle;
    int menuCount;
    int menuIndex;

    // Handles the game keys (up, left, right, down, fire) and the two soft keys.
    protected void keyPressed(int keyCode) {
        // This block runs before the inBattle check below in the same call. Setting inBattle here
        // makes that block run at once, so any key in inputState 11 clears the message and starts
        // a new game in a single press.
        if (inputState == 11) {
            inputState = 0;
            inBattle = true;
            message = null;
        }
        // Any key while inBattle is set starts a new game and lands on mapState 1 with the menu
        // counters zeroed. The early return keeps that key from also reaching the menus below.
        if (inBattle) {
            finished = false;
            newGame();
            inBattle = false;
            inputState = 0;
            menuIndex = 0;
            menuCount = 0;
            mapState = 1;
            return;
        }
        // mapState 19 swallows every key, but only after the two reset blocks above have run.
        // inputState 11 and inBattle still take effect in that state.
        if (mapState == 19) {
            return;
        }
        // The case labels are the MIDP Canvas game actions: UP is 1, LEFT 2, RIGHT 5, DOWN 6 and
        // FIRE 8.
        switch (getGameAction(keyCode)) {
            case 1: // up
                switch (phase) {
                    case 1:
                        switch (subState) {
                            case 3:
                                if (cursor == 0) {
                                    // Adding size minus one, here 4 for five entries, steps back
                                    // one place with wraparound. Java % keeps the sign of the
                                    // dividend, so (0 - 1) % 5 would give -1 instead of 4.
                                    // Example: 0 becomes 4 and 3 becomes 2.
                                    flags2[0] = (flags2[0] + 4) % 5;
                                    dirty = true;
                                    break;
                                }
                                // On the page view, up goes back one page and stops at page 0
                                // instead of wrapping.
                                if (flags2[1] > 0) {
                                    flags2[1]--;
                                }
                                break;
                            case 5:
                                flags2[0] = (flags2[0] + 1) % 2;
                                break;
                            default:
                                break;
                        }
                        repaint();
                        break;
                    case 2:
                        switch (mapState) {
                            case 0:
                                if (battleState2 == 1) {
                                    drawY -= 5;
                                    repaint();
                                }
                                break;
                            case 3:
                                // A heroes[difficulty].timeout below 40 selects the menu built
                                // from battleMenuItems, with a three-entry sub-list. At 40 or
                                // more, the menu comes from actionMenuItems. The left soft key
                                // handler tests the same threshold, so the two tests must change
                                // together.
                                if (heroes[difficulty].timeout < 40) {
                                    if (cursor == 0) {
                                        flags2[cursor] = (flags2[cursor] + battleMenuItems.length - 1) % battleMenuItems.length;
                                    } else if (cursor == 1) {
                                        flags2[cursor] = (flags2[cursor] + 2) % 3;
                                    }
                                    repaint();
                                } else if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + actionMenuItems.length - 1) % actionMenuItems.length;
                                } else if (cursor == 1) {
                                    // In the actionMenuItems menu, options 0 and 1 have two
                                    // sub-entries and option 3 has cursorCol entries. Option 2 and
                                    // any other option have no sub-list for up and down to move.
                                    if (flags2[0] != 0 && flags2[0] != 1) {
                                        if (flags2[0] == 3 && cursorCol > 0) {
                                            // The cursorCol > 0 guard keeps the modulus from being
                                            // zero, which would throw ArithmeticException when
                                            // nothing is listed. The cursorRow > 0 and
                                            // markMastered() > 0 tests in this method serve the
                                            // same purpose.
                                            flags2[cursor] = (flags2[cursor] + cursorCol - 1) % cursorCol;
                                        }
                                    } else {
                                        flags2[cursor] = (flags2[cursor] + 1) % 2;
                                    }
                                }
                                repaint();
                                break;
                            case 6:
                                if (cursor == 0) {
                                    flags2[0] = (flags2[0] + 6) % 7;
                                } else if (flags2[0] >= 3 && flags2[0] <= 5 && cursor == 1 && flags2[1] > 0) {
                                    flags2[1]--;
                                }
                                repaint();
                                break;
                            case 7:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + categoryNames.length - 1) % categoryNames.length;
                                } else if (cursor == 1) {
                                    switch (flags2[0]) {
                                        case 0:
                                            // Going up, option 0's sub-list wraps over six
                                            // entries. Options 2 and 3 each wrap over nine.
                                            flags2[cursor] = (flags2[cursor] + 5) % 6;
                                            break;
                                        case 1:
                                            if (cursorRow > 0) {
                                                flags2[cursor] = (flags2[cursor] + cursorRow - 1) % cursorRow;
                                            }
                                            break;
                                        case 2:
                                            flags2[cursor] = (flags2[cursor] + 9 - 1) % 9;
                                            break;
                                        case 3:
                                            flags2[cursor] = (flags2[cursor] + 9 - 1) % 9;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                repaint();
                                break;
                            case 8:
                                if (cursor == 0) {
                                    flags2[0] = (flags2[0] + 2) % 3;
                                } else if (cursor == 1) {
                                    switch (flags2[0]) {
                                        case 0:
                                            flags2[1] = (flags2[1] + 5) % 6;
                                            break;
                                        case 1:
                                            if (cursorRow > 0) {
                                                flags2[cursor] = (flags2[cursor] + cursorRow - 1) % cursorRow;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                repaint();
                                break;
                            case 9:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 2) % 3;
                                } else if (cursor == 1 && flags2[0] == 1) {
                                    // In mapState 9, the second and third levels only move while
                                    // option 1 is selected, because only that option opens them.
                                    flags2[cursor] = (flags2[cursor] + 9 - 1) % 9;
                                } else if (cursor == 2 && flags2[0] == 1) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 10:
                            case 20:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 2) % 3;
                                } else if (cursor == 1) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 11:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 2) % 3;
                                    repaint();
                                    break;
                                }
                                if (cursor == 1) {
                                    switch (flags2[0]) {
                                        case 0:
                                            // The amount moves in steps of 100. It is capped at
                                            // units[0].gold for option 0 and at 100 for option 1.
                                            // Example: with 250 gold the amount goes 0, 100, 200,
                                            // and the third press takes 300 back to 200.
                                            amount += 100;
                                            if (amount > units[0].gold) {
                                                amount -= 100;
                                            }
                                            break;
                                        case 1:
                                            amount += 100;
                                            if (amount > 100) {
                                                amount -= 100;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    repaint();
                                }
                                break;
                            case 12:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 2) % 3;
                                    repaint();
                                    break;
                                }
                                if (cursor == 1) {
                                    switch (flags2[0]) {
                                        case 0:
                                            amount += 100;
                                            if (amount > units[0].gold) {
                                                amount -= 100;
                                            }
                                            break;
                                        case 1:
                                            amount += 100;
                                            if (amount > 100) {
                                                amount -= 100;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    repaint();
                                }
                                break;
                            case 13:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 2) % 3;
                                } else if (cursor == 1 && flags2[0] == 1) {
                                    flags2[cursor] = (flags2[cursor] + 9 - 1) % 9;
                                } else if (cursor == 2) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 14:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 2) % 3;
                                } else if (cursor == 1 && flags2[0] == 1) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 15:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 2) % 3;
                                } else if (cursor == 1) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 16:
                                flags2[cursor] = (flags2[cursor] + 1) % 2;
                                break;
                            case 17:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 2) % 3;
                                } else if (cursor == 1) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 18:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 2) % 3;
                                    break;
                                }
                                if (cursor == 1 && flags2[0] == 1 && markMastered() > 0) {
                                    // markMastered() is called up to three times in one press. Its
                                    // result must not change between those calls, or the step and
                                    // the wrap would use different lengths.
                                    flags2[cursor] = (flags2[cursor] + (markMastered() - 1)) % markMastered();
                                    break;
                                }
                                if (cursor == 2) {
                                    flags2[cursor] = (flags2[cursor] + 2) % 3;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2: // left
                // Left and right act only on the title menu's top level. They step through the
                // same five entries as up and down and mark the screen dirty.
                if (cursor == 0 && subState == 3 && phase == 1) {
                    flags2[0] = (flags2[0] + 4) % 5;
                    dirty = true;
                }
                break;
            case 5: // right
                if (cursor == 0 && subState == 3 && phase == 1) {
                    flags2[0] = (flags2[0] + 1) % 5;
                    dirty = true;
                }
                break;
            case 6: // down
                switch (phase) {
                    case 1:
                        switch (subState) {
                            case 3:
                                if (cursor == 0) {
                                    flags2[0] = (flags2[0] + 1) % 5;
                                    dirty = true;
                                    break;
                                }
                                switch (flags2[0]) {
                                    case 2:
                                        // Pages of the title-menu text are 8 * 6 = 48 characters.
                                        // With a 100-character message, flags2[1] goes 0, 1, 2 and
                                        // then wraps to 0, because 100 is not greater than 144.
                                        // message must be non-null when this runs.
                                        if (message.length() > (flags2[1] + 1) * 8 * 6) {
                                            flags2[1]++;
                                            break;
                                        }
                                        flags2[1] = 0;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 5:
                                flags2[0] = (flags2[0] + 1) % 2;
                                break;
                            default:
                                break;
                        }
                        repaint();
                        break;
                    case 2:
                        switch (mapState) {
                            case 0:
                                if (battleState2 == 1) {
                                    drawY += 5;
                                    repaint();
                                }
                                break;
                            case 3:
                                if (heroes[difficulty].timeout < 40) {
                                    if (cursor == 0) {
                                        flags2[cursor] = (flags2[cursor] + 1) % battleMenuItems.length;
                                    } else if (cursor == 1) {
                                        flags2[cursor] = (flags2[cursor] + 1) % 3;
                                    }
                                } else if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 1) % actionMenuItems.length;
                                } else if (cursor == 1) {
                                    if (flags2[0] == 0 || flags2[0] == 1) {
                                        flags2[cursor] = (flags2[cursor] + 1) % 2;
                                    }
                                    if (flags2[0] == 3 && cursorCol > 0) {
                                        flags2[cursor] = (flags2[cursor] + 1) % cursorCol;
                                    }
                                }
                                repaint();
                                break;
                            case 6:
                                if (cursor == 0) {
                                    flags2[0] = (flags2[0] + 1) % 7;
                                } else if (flags2[0] >= 3 && flags2[0] <= 4 && cursor == 1) {
                                    // This is the same 48-character paging as the title menu. It
                                    // applies only to options 3 and 4, whose fire action puts
                                    // aboutText or enemyName into message.
                                    if (message.length() > (flags2[1] + 1) * 48) {
                                        flags2[1]++;
                                    } else {
                                        flags2[1] = 0;
                                    }
                                } else if (flags2[0] == 5 && cursor == 1 && flags2[1] > 1) {
                                    flags2[1] = 0;
                                }
                                repaint();
                                break;
                            case 7:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 1) % categoryNames.length;
                                } else if (cursor == 1) {
                                    switch (flags2[0]) {
                                        case 0:
                                            flags2[1] = (flags2[1] + 1) % categoryNames.length;
                                            break;
                                        case 1:
                                            if (cursorRow > 0) {
                                                flags2[cursor] = (flags2[cursor] + 1) % cursorRow;
                                            }
                                            break;
                                        case 2:
                                            flags2[cursor] = (flags2[cursor] + 1) % 9;
                                            break;
                                        case 3:
                                            flags2[cursor] = (flags2[cursor] + 1) % 9;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                repaint();
                                break;
                            case 8:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 3;
                                } else if (cursor == 1) {
                                    switch (flags2[0]) {
                                        case 0:
                                            flags2[1] = (flags2[1] + 1) % 6;
                                            break;
                                        case 1:
                                            if (cursorRow > 0) {
                                                flags2[cursor] = (flags2[cursor] + 1) % cursorRow;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                repaint();
                                break;
                            case 9:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 3;
                                } else if (cursor == 1 && flags2[0] == 1) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 9;
                                } else if (cursor == 2 && flags2[0] == 1) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 10:
                            case 20:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 3;
                                } else if (cursor == 1) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 11:
                            case 12:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 3;
                                    repaint();
                                    break;
                                }
                                if (cursor == 1) {
                                    // Going down first clamps a negative gold total to 0, then
                                    // lowers the amount by 100 with a floor of 0. The upper caps
                                    // are checked only on the up key.
                                    if (units[0].gold <= 0) {
                                        units[0].gold = 0;
                                    }
                                    amount -= 100;
                                    if (amount <= 0) {
                                        amount = 0;
                                    }
                                    repaint();
                                }
                                break;
                            case 13:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 3;
                                } else if (cursor == 1 && flags2[0] == 1) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 9;
                                } else if (cursor == 2) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 14:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 3;
                                } else if (cursor == 1 && flags2[0] == 1) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 15:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 3;
                                } else if (cursor == 1) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 16:
                                flags2[cursor] = (flags2[cursor] + 1) % 2;
                                break;
                            case 17:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 3;
                                } else if (cursor == 1) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 18:
                                if (cursor == 0) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 3;
                                    break;
                                }
                                if (cursor == 1 && flags2[0] == 1 && markMastered() > 0) {
                                    flags2[cursor] = (flags2[cursor] + 1) % markMastered();
                                    break;
                                }
                                if (cursor == 2) {
                                    flags2[cursor] = (flags2[cursor] + 1) % 3;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 8: // fire
                switch (phase) {
                    case 2:
                        switch (mapState) {
                            case 1:
                                // If random(n) yields 0 to n-1, the added 1 gives a roll of 1 to 6
                                // for actionsLeft. turn is set to 2 in the same step.
                                actionsLeft = Camera.random(6) + 1;
                                turn = 2;
                                break;
                            case 4:
                            case 5:
                                direction = 12;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // The soft keys are tested on the raw key code after the game-action switch and
        // independently of it. They are handled even when that switch matched nothing. -6 and -7
        // are the FullCanvas soft key codes.
        if (keyCode == -6) { // left soft key
            switch (phase) {
                case 1:
                    switch (subState) {
                        case 3:
                            switch (flags2[0]) {
                                // Option 0 sets subState 11 first, then releases the logo and
                                // rebuilds entities and game state. The next left soft press in
                                // subState 11 moves phase to 2.
                                case 0:
                                    subState = 11;
                                    releaseLogo();
                                    initEntities();
                                    resetGame();
                                    repaint();
                                    break;
                                case 1:
                                    if (cursor == 1) {
                                        cursor = 0;
                                        break;
                                    }
                                    // A successful load leaves cursor at 0. A failed load runs
                                    // System.gc() and moves cursor to 1. A press while cursor is 1
                                    // only returns to the list.
                                    if (loadGame()) {
                                        break;
                                    }
                                    System.gc();
                                    cursor = 1;
                                    break;
                                case 2:
                                    if (cursor == 0) {
                                        // Option 2 pages through enemyName starting at page 0.
                                        // Option 3 toggles the same page view without setting
                                        // message, so it pages whatever message already holds.
                                        message = enemyName;
                                        cursor = 1;
                                        flags2[1] = 0;
                                        break;
                                    }
                                    cursor = 0;
                                    break;
                                case 3:
                                    if (cursor == 0) {
                                        cursor = 1;
                                        flags2[1] = 0;
                                        break;
                                    }
                                    cursor = 0;
                                    break;
                                case 4:
                                    MIDlet_Main.quit();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 11:
                            // The left soft key is the only key shown that leaves subState 11. It
                            // switches phase to 2.
                            phase = 2;
                            break;
                        default:
                            break;
                    }
                    repaint();
                    break;
                case 2:
                    switch (mapState) {
                        case 0:
                            // In mapState 0, the first left soft press switches battleState2 to 1
                            // and starts drawY at 0. Later presses scroll by 10, twice the step
                            // used by up and down.
                            if (battleState2 == 0) {
                                battleState2 = 1;
                                drawY = 0;
                            } else {
                                drawY += 10;
                            }
                            repaint();
                            break;
                        case 1:
                            // From mapState 1, the soft keys open mapState 6 (left) or 7 (right)
                            // only while activeActor is 0. For any other actor they do nothing
                            // here.
                            if (activeActor == 0) {
                                mapState = 6;
                                cursor = 0;
                                flags2[0] = 0;
                                repaint();
                            }
                            break;
                        case 3:
                            if (heroes[difficulty].timeout < 40) {
                                switch (flags2[0]) {
                                    case 0:
                                        if (cursor == 0) {
                                            cursor = 1;
                                            flags2[cursor] = 0;
                                            break;
                                        }
                                        if (cursor == 1) {
                                            switch (flags2[cursor]) {
                                                case 0:
                                                    // The chosen sub-entry picks the stat that is
                                                    // compared: 0 is strength, 1 is sizeW, 2 is posY.
                                                    // The comparison is a strict <, so a tie counts as
                                                    // hero 0 not losing. A tie gives timeout +1, and a
                                                    // loss gives -2.
                                                    if (heroes[0].strength < heroes[difficulty].strength) {
                                                        message = (new StringBuffer()).append(heroes[0].title).append("\u88ab")
                                                                .append(heroes[difficulty].title)
                                                                .append("\u6253\u8d25\uff0c\u53cb\u597d\u5ea6-2")
                                                                .toString();
                                                        heroes[difficulty].timeout -= 2;
                                                        break;
                                                    }
                                                    message = (new StringBuffer()).append(heroes[difficulty].title).append("\u5bf9")
                                                            .append(heroes[0].title)
                                                            .append("\u8868\u793a\u656c\u4f69\uff0c\u53cb\u597d\u5ea6+1")
                                                            .toString();
                                                    heroes[difficulty].timeout++;
                                                    break;
                                                case 1:
                                                    if (heroes[0].sizeW < heroes[difficulty].sizeW) {
                                                        message = (new StringBuffer()).append(heroes[0].title).append("\u88ab")
                                                                .append(heroes[difficulty].title)
                                                                .append("\u6253\u8d25\uff0c\u53cb\u597d\u5ea6-2")
                                                                .toString();
                                                        heroes[difficulty].timeout -= 2;
                                                        break;
                                                    }
                                                    message = (new StringBuffer()).append(heroes[difficulty].title).append("\u5bf9")
                                                            .append(heroes[0].title)
                                                            .append("\u8868\u793a\u656c\u4f69\uff0c\u53cb\u597d\u5ea6+1")
                                                            .toString();
                                                    heroes[difficulty].timeout++;
                                                    break;
                                                case 2:
                                                    if (heroes[0].posY < heroes[difficulty].posY) {
                                                        message = (new StringBuffer()).append(heroes[0].title).append("\u88ab")
                                                                .append(heroes[difficulty].title)
                                                                .append("\u6253\u8d25\uff0c\u53cb\u597d\u5ea6-2")
                                                                .toString();
                                                        heroes[difficulty].timeout -= 2;
                                                        break;
                                                    }
                                                    message = (new StringBuffer()).append(heroes[difficulty].title).append("\u5bf9")
                                                            .append(heroes[0].title)
                                                            .append("\u8868\u793a\u656c\u4f69\uff0c\u53cb\u597d\u5ea6+1")
                                                            .toString();
                                                    heroes[difficulty].timeout++;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Clamp after the -2 path. Example: timeout 1 followed
                                            // by a loss gives -1, which is stored as 0. Only a
                                            // lower bound is kept here; nothing caps the value
                                            // from above.
                                            if (heroes[difficulty].timeout <= 0) {
                                                heroes[difficulty].timeout = 0;
                                            }
                                            unloadRoomImages();
                                        }
                                        break;
                                    case 1:
                                        // This leave option of the timeout-below-40 menu calls
                                        // nextTurn() without clearing the four flags that option 4
                                        // of the other menu clears.
                                        cursor = 0;
                                        flags2[0] = 0;
                                        nextTurn();
                                        repaint();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            switch (flags2[0]) {
                                case 0:
                                    if (cursor == 0) {
                                        // discovered[0] unlocks a sub-list for option 0, which
                                        // cursor 0 then opens. Without it, fire gives a flat
                                        // timeout +1 at no sizeH cost.
                                        if (discovered[0]) {
                                            cursor = 1;
                                            flags2[cursor] = 0;
                                            repaint();
                                        } else {
                                            message = (new StringBuffer()).append(heroes[0].title).append("\u4e0e")
                                                    .append(heroes[difficulty].title)
                                                    .append("\u6109\u5feb\u4ea4\u8c08\u7740\uff0c\u53cb\u597d\u5ea6\u52a01\u3002")
                                                    .toString();
                                            heroes[difficulty].timeout++;
                                            unloadRoomImages();
                                        }
                                    } else if (cursor == 1) {
                                        switch (flags2[cursor]) {
                                            case 0:
                                                // Sub-entry 0 trades 10 sizeH for timeout +3. The
                                                // test is strictly greater than 10, so exactly 10 is
                                                // refused. On refusal cursor becomes 2, and timeout
                                                // and sizeH stay unchanged.
                                                if (heroes[0].sizeH > 10) {
                                                    message = (new StringBuffer()).append(heroes[0].title).append("\u4e0e")
                                                            .append(heroes[difficulty].title)
                                                            .append("\u6109\u5feb\u4ea4\u8c08\u7740\uff0c\u53cb\u597d\u5ea6\u52a03\uff0c\u4f53\u529b-10\u3002")
                                                            .toString();
                                                    heroes[difficulty].timeout += 3;
                                                    heroes[0].sizeH -= 10;
                                                    unloadRoomImages();
                                                    break;
                                                }
                                                cursor = 2;
                                                message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\u3002";
                                                repaint();
                                                break;
                                            case 1:
                                                message = (new StringBuffer()).append(heroes[0].title).append("\u4e0e")
                                                        .append(heroes[difficulty].title)
                                                        .append("\u6109\u5feb\u4ea4\u8c08\u7740\uff0c\u53cb\u597d\u5ea6\u52a01\u3002")
                                                        .toString();
                                                heroes[difficulty].timeout++;
                                                unloadRoomImages();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    repaint();
                                    break;
                                case 1:
                                    // discovered[1] gates option 1's sub-list. Opening it at
                                    // cursor 0 returns at once after its own repaint(), skipping
                                    // the repaint that ends this handler.
                                    if (discovered[1]) {
                                        if (cursor == 0) {
                                            cursor = 1;
                                            flags2[cursor] = 0;
                                            repaint();
                                            return;
                                        }
                                        if (cursor == 1) {
                                            if (flags2[cursor] == 0) {
                                                // Sub-entry 0 needs more than 20 sizeH, costs 20 and
                                                // gives +2. Sub-entry 1 gives +1 at no cost. Both
                                                // pick the stat by the same rule below.
                                                if (heroes[0].sizeH > 20) {
                                                    // Hero 0 gains in whichever of heroes[difficulty]'s
                                                    // strength, posY and sizeW is highest. On a tie,
                                                    // sizeW beats both others and posY beats strength.
                                                    // Example: strength 10, posY 10, sizeW 5 gives posY;
                                                    // strength 8, sizeW 8, posY 3 gives sizeW.
                                                    if (heroes[difficulty].sizeW < heroes[difficulty].strength) {
                                                        if (heroes[difficulty].posY < heroes[difficulty].strength) {
                                                            message = (new StringBuffer()).append(heroes[0].title)
                                                                    .append("\u5411").append(heroes[difficulty].title)
                                                                    .append("\u523b\u82e6\u7684\u5b66\u4e60\u6b66\u6280\uff0c\u63d0\u9ad8\u6b66\u529b\u80fd\u529b2\uff0c\u4f53\u529b-20\u3002")
                                                                    .toString();
                                                            heroes[0].sizeH -= 20;
                                                            heroes[0].strength += 2;
                                                            unloadRoomImages();
                                                        } else {
                                                            message = (new StringBuffer()).append(heroes[0].title)
                                                                    .append("\u5411").append(heroes[difficulty].title)
                                                                    .append("\u523b\u82e6\u7684\u5b66\u4e60\u667a\u529b\uff0c\u667a\u529b+2\uff0c\u4f53\u529b-20\u3002")
                                                                    .toString();
                                                            heroes[0].sizeH -= 20;
                                                            heroes[0].posY += 2;
                                                            unloadRoomImages();
                                                        }
                                                    } else if (heroes[difficulty].sizeW < heroes[difficulty].posY) {
                                                        message = (new StringBuffer()).append(heroes[0].title).append("\u5411")
                                                                .append(heroes[difficulty].title)
                                                                .append("\u523b\u82e6\u7684\u5b66\u4e60\u667a\u529b\uff0c\u667a\u529b+2\uff0c\u4f53\u529b-20\u3002")
                                                                .toString();
                                                        heroes[0].sizeH -= 20;
                                                        heroes[0].posY += 2;
                                                        unloadRoomImages();
                                                    } else {
                                                        message = (new StringBuffer()).append(heroes[0].title).append("\u5411")
                                                                .append(heroes[difficulty].title)
                                                                .append("\u523b\u82e6\u7684\u5b66\u4e60\u654f\u6377\uff0c\u654f\u6377\u80fd\u529b+2\uff0c\u4f53\u529b-20\u3002")
                                                                .toString();
                                                        heroes[0].sizeH -= 20;
                                                        heroes[0].sizeW += 2;
                                                        unloadRoomImages();
                                                    }
                                                } else {
                                                    message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\u3002";
                                                    cursor = 2;
                                                }
                                            } else if (heroes[difficulty].sizeW < heroes[difficulty].strength) {
                                                if (heroes[difficulty].posY < heroes[difficulty].strength) {
                                                    message = (new StringBuffer()).append(heroes[0].title).append("\u5411")
                                                            .append(heroes[difficulty].title)
                                                            .append("\u523b\u82e6\u7684\u5b66\u4e60\u6b66\u6280\uff0c\u63d0\u9ad8\u6b66\u529b\u80fd\u529b1\u3002")
                                                            .toString();
                                                    heroes[0].strength++;
                                                    unloadRoomImages();
                                                } else {
                                                    message = (new StringBuffer()).append(heroes[0].title).append("\u5411")
                                                            .append(heroes[difficulty].title)
                                                            .append("\u523b\u82e6\u7684\u5b66\u4e60\u667a\u529b\uff0c\u667a\u529b+1\u3002")
                                                            .toString();
                                                    heroes[0].posY++;
                                                    unloadRoomImages();
                                                }
                                            } else if (heroes[difficulty].sizeW < heroes[difficulty].posY) {
                                                message = (new StringBuffer()).append(heroes[0].title).append("\u5411")
                                                        .append(heroes[difficulty].title)
                                                        .append("\u523b\u82e6\u7684\u5b66\u4e60\u667a\u529b\uff0c\u667a\u529b+1\u3002")
                                                        .toString();
                                                heroes[0].posY++;
                                                unloadRoomImages();
                                            } else {
                                                message = (new StringBuffer()).append(heroes[0].title).append("\u5411")
                                                        .append(heroes[difficulty].title)
                                                        .append("\u523b\u82e6\u7684\u5b66\u4e60\u654f\u6377\uff0c\u654f\u6377\u80fd\u529b+1\u3002")
                                                        .toString();
                                                heroes[0].sizeW++;
                                                unloadRoomImages();
                                            }
                                        }
                                    } else if (heroes[difficulty].sizeW < heroes[difficulty].strength) {
                                        if (heroes[difficulty].posY < heroes[difficulty].strength) {
                                            message = (new StringBuffer()).append(heroes[0].title).append("\u5411")
                                                    .append(heroes[difficulty].title)
                                                    .append("\u523b\u82e6\u7684\u5b66\u4e60\u6b66\u6280\uff0c\u63d0\u9ad8\u6b66\u529b\u80fd\u529b1\u3002")
                                                    .toString();
                                            heroes[0].strength++;
                                            unloadRoomImages();
                                        } else {
                                            message = (new StringBuffer()).append(heroes[0].title).append("\u5411")
                                                    .append(heroes[difficulty].title)
                                                    .append("\u523b\u82e6\u7684\u5b66\u4e60\u667a\u529b\uff0c\u667a\u529b+1\u3002")
                                                    .toString();
                                            heroes[0].posY++;
                                            unloadRoomImages();
                                        }
                                    } else if (heroes[difficulty].sizeW < heroes[difficulty].posY) {
                                        message = (new StringBuffer()).append(heroes[0].title).append("\u5411").append(heroes[difficulty].title)
                                                .append("\u523b\u82e6\u7684\u5b66\u4e60\u667a\u529b\uff0c\u667a\u529b+1\u3002")
                                                .toString();
                                        heroes[0].posY++;
                                        unloadRoomImages();
                                    } else {
                                        message = (new StringBuffer()).append(heroes[0].title).append("\u5411").append(heroes[difficulty].title)
                                                .append("\u523b\u82e6\u7684\u5b66\u4e60\u654f\u6377\uff0c\u654f\u6377\u80fd\u529b+1\u3002")
                                                .toString();
                                        heroes[0].sizeW++;
                                        unloadRoomImages();
                                    }
                                    repaint();
                                    break;
                                case 2:
                                    // Option 2 raises a stat of heroes[difficulty], not of hero 0.
                                    // The stat depends on difficulty: 2, 6 or 8 raise sizeW; 3, 7
                                    // or 10 raise strength; any other value raises posY.
                                    if (difficulty != 2 && difficulty != 6 && difficulty != 8) {
                                        if (difficulty != 3 && difficulty != 7 && difficulty != 10) {
                                            message = (new StringBuffer()).append(heroes[0].title).append("\u6307\u5bfc")
                                                    .append(heroes[difficulty].title).append("\u5b66\u4e60\u667a\u529b\uff0c")
                                                    .append(heroes[difficulty].title).append("\u667a\u529b+1\u3002").toString();
                                            heroes[difficulty].posY++;
                                        } else {
                                            message = (new StringBuffer()).append(heroes[0].title).append("\u6307\u5bfc")
                                                    .append(heroes[difficulty].title).append("\u5b66\u4e60\u529b\u91cf\uff0c")
                                                    .append(heroes[difficulty].title).append("\u529b\u91cf\u80fd\u529b+1\u3002")
                                                    .toString();
                                            heroes[difficulty].strength++;
                                        }
                                    } else {
                                        message = (new StringBuffer()).append(heroes[0].title).append("\u6307\u5bfc")
                                                .append(heroes[difficulty].title).append("\u5b66\u4e60\u654f\u6377\uff0c")
                                                .append(heroes[difficulty].title).append("\u654f\u6377\u80fd\u529b+1\u3002")
                                                .toString();
                                        heroes[difficulty].sizeW++;
                                    }
                                    unloadRoomImages();
                                    repaint();
                                    break;
                                case 3:
                                    if (cursor == 0) {
                                        cursor = 1;
                                        flags2[cursor] = 0;
                                        countCells();
                                    } else if (cursor == 1 && cursorCol > 0) {
                                        // This finds the flags2[1]-th item with count > 0 and kind
                                        // 5, counting only items that qualify. Example: if items 1
                                        // and 4 qualify and flags2[1] is 1, item 4 is used. index
                                        // and subIndex are fields, so they keep the last loop
                                        // position afterwards.
                                        for (index = 0, subIndex = 0; index < 6; index++) {
                                            if (items[index].count > 0 && items[index].kind == 5) {
                                                if (subIndex == flags2[cursor]) {
                                                    targetIndex = (byte) index;
                                                    items[index].fire();
                                                    // Both this increase and the message read target
                                                    // after fire() has run on the item.
                                                    heroes[difficulty].timeout += items[index].target;
                                                    message = (new StringBuffer()).append(heroes[difficulty].title).append("\u5bf9")
                                                            .append(heroes[0].title).append("\u7684\u53cb\u597d\u5ea6\u52a0")
                                                            .append(items[targetIndex].target).toString();
                                                    mapState = 4;
                                                    repaint();
                                                    countCells();
                                                    // After use the list may shrink, and if the
                                                    // selection now lies past the end it steps back one.
                                                    // Example: cursorCol drops from 2 to 1 with
                                                    // flags2[1] at 1, giving (1 - 1) % 1 = 0.
                                                    if (flags2[cursor] >= cursorCol && cursorCol > 0) {
                                                        flags2[cursor] = (flags2[cursor] - 1) % cursorCol;
                                                    }
                                                    break;
                                                }
                                                subIndex++;
                                            }
                                        }
                                    }
                                    repaint();
                                    break;
                                case 4:
                                    // Leaving clears hasSave, inMeeting, inTrade and fightDone
                                    // before nextTurn(). The leave options of mapStates 9, 10, 13,
                                    // 14, 16 and 17 clear the same four. Leaving the
                                    // timeout-below-40 menu, leaving the shop, and ending the turn
                                    // with the right soft key do not clear them.
                                    hasSave = false;
                                    inMeeting = false;
                                    inTrade = false;
                                    fightDone = false;
                                    cursor = 0;
                                    flags2[0] = 0;
                                    nextTurn();
                                    repaint();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 4:
                        case 5:
                            // In mapStates 4 and 5, fire and both soft keys all set direction to
                            // 12.
                            direction = 12;
                            break;
                        case 6:
                            // Fire on the top level opens page 0 and runs the chosen option: 0
                            // saves, 1 loads, 2 returns to mapState 1, 3 and 4 put aboutText or
                            // enemyName into message, and 6 starts a new game. Option 5 only opens
                            // its page. A second press while cursor is 1 returns to the top level.
                            if (cursor == 0) {
                                cursor = 1;
                                flags2[1] = 0;
                                switch (flags2[0]) {
                                    case 0:
                                        // A failed save drops back to the top level at once.
                                        // System.gc() runs whether or not the save succeeded.
                                        if (!saveGame()) {
                                            cursor = 0;
                                        }
                                        System.gc();
                                        repaint();
                                        break;
                                    case 1:
                                        loadGame();
                                        repaint();
                                        break;
                                    case 2:
                                        mapState = 1;
                                        break;
                                    case 3:
                                        message = aboutText;
                                        break;
                                    case 4:
                                        message = enemyName;
                                        break;
                                    case 6:
                                        newGame();
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                cursor = 0;
                            }
                            repaint();
                            break;
                        case 7:
                            switch (flags2[0]) {
                                case 0:
                                    if (cursor == 0) {
                                        cursor++;
                                        flags2[1] = 0;
                                        repaint();
                                        break;
                                    }
                                    if (cursor == 1) {
                                        cursor--;
                                    }
                                    break;
                                case 1:
                                    if (cursor == 0) {
                                        cursor++;
                                        flags2[1] = 0;
                                        countCells();
                                    } else if (cursor == 1) {
                                        // Only an item of kind 0 at the selected position is used,
                                        // and only while heroes[0].sizeH is under 200. If the
                                        // selected item has another kind, subIndex moves past
                                        // flags2[1], nothing is used and cursor stays at 1.
                                        for (index = 0, subIndex = 0; index < 6; index++) {
                                            if (items[index].count > 0) {
                                                if (subIndex == flags2[1] && items[index].kind == 0) {
                                                    if (heroes[0].sizeH < 200) {
                                                        targetIndex = (byte) index;
                                                        items[index].fire();
                                                        countCells();
                                                        if (flags2[1] >= cursorRow && cursorRow > 0) {
                                                            flags2[1] = (flags2[1] - 1) % cursorRow;
                                                        }
                                                    }
                                                    // cursor becomes 2 for a kind-0 pick even when sizeH
                                                    // is 200 or more and nothing was used. The next
                                                    // press returns it to 1.
                                                    cursor = 2;
                                                    repaint();
                                                    break;
                                                }
                                                subIndex++;
                                            }
                                        }
                                    } else if (cursor == 2) {
                                        cursor = 1;
                                    }
                                    repaint();
                                    break;
                                case 2:
                                    // Option 2 cycles cursor 0, 1, 2 and then back to 1 on each
                                    // press.
                                    if (cursor == 0) {
                                        cursor++;
                                        flags2[1] = 0;
                                    } else if (cursor == 1) {
                                        cursor = 2;
                                    } else if (cursor == 2) {
                                        cursor--;
                                    }
                                    repaint();
                                    break;
                                case 3:
                                    if (cursor == 0) {
                                        // Option 3 toggles between its list and its page. Option 4
                                        // returns straight to mapState 1 with cursor 0.
                                        cursor++;
                                        flags2[1] = 0;
                                        break;
                                    }
                                    if (cursor == 1) {
                                        cursor--;
                                    }
                                    break;
                                case 4:
                                    cursor = 0;
                                    mapState = 1;
                                    repaint();
                                    break;
                                default:
                                    break;
                            }
                            repaint();
                            break;
                        case 8:
                            // battleState2 is set to 1 when a purchase is refused for lack of
                            // gold. The next left soft press only clears it and returns, so that
                            // press cannot also buy.
                            if (battleState2 == 1) {
                                battleState2 = 0;
                                repaint();
                                return;
                            }
                            switch (flags2[0]) {
                                case 0:
                                    if (cursor == 0) {
                                        cursor++;
                                        flags2[1] = 0;
                                        repaint();
                                    } else if (cursor == 1) {
                                        // The buy list indexes items directly by flags2[1] over
                                        // six entries, while the sell list counts only held items.
                                        // A purchase needs gold at least equal to delay. Once
                                        // count reaches 99 nothing happens and no gold is taken.
                                        if (units[0].gold >= items[flags2[1]].delay) {
                                            if (items[flags2[1]].count < 99) {
                                                items[flags2[1]].tick();
                                                units[0].gold -= items[flags2[1]].delay;
                                            }
                                        } else {
                                            battleState2 = 1;
                                        }
                                    }
                                    repaint();
                                    break;
                                case 1:
                                    if (cursor == 0) {
                                        cursor++;
                                        flags2[1] = 0;
                                        countCells();
                                    } else if (cursor == 1) {
                                        // Selling finds the flags2[1]-th held item and refunds
                                        // half its delay, rounded down by integer division.
                                        // Example: a delay of 15 gives 7.
                                        for (index = 0, subIndex = 0; index < 6; index++) {
                                            if (items[index].count > 0) {
                                                if (subIndex == flags2[1]) {
                                                    items[index].count--;
                                                    units[0].gold += items[index].delay / 2;
                                                    countCells();
                                                    if (flags2[1] >= cursorRow && cursorRow > 0) {
                                                        flags2[1] = (flags2[1] - 1) % cursorRow;
                                                    }
                                                    break;
                                                }
                                                subIndex++;
                                            }
                                        }
                                    }
                                    repaint();
                                    break;
                                // Leaving the shop calls nextTurn() without clearing hasSave,
                                // inMeeting, inTrade or fightDone.
                                case 2:
                                    cursor = 0;
                                    nextTurn();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 9:
                            switch (flags2[0]) {
                                case 0:
                                    // Option 0 raises posY by one at no cost and without a
                                    // sub-list.
                                    message = (new StringBuffer()).append(heroes[0].title)
                                            .append("\u4e00\u4e2a\u4eba\u5728\u68ee\u6797\u4e2d\u6f2b\u6b65\uff0c\u667a\u529b\u63d0\u9ad81\u3002")
                                            .toString();
                                    heroes[0].posY++;
                                    unloadRoomImages();
                                    repaint();
                                    break;
                                case 1:
                                    if (cursor == 0) {
                                        cursor = 1;
                                        flags2[1] = 0;
                                        break;
                                    }
                                    if (cursor == 1) {
                                        // Inviting anyone needs more than 10 sizeH. With
                                        // discovered[0], a two-entry third level opens instead of
                                        // the coin flip, and the handler returns before its
                                        // trailing repaint.
                                        if (heroes[0].sizeH > 10) {
                                            if (discovered[0]) {
                                                cursor = 2;
                                                flags2[2] = 0;
                                                repaint();
                                                return;
                                            }
                                            // If random(2) yields 0 or 1, the invitation is
                                            // accepted on 0 for timeout +1 and refused on 1 with
                                            // no change. Neither outcome costs sizeH.
                                            index = Camera.random(2);
                                            if (index == 0) {
                                                // The companion is heroes[flags2[1] + 2]. The
                                                // sub-list has nine entries, so flags2[1] values 0
                                                // to 8 map to heroes 2 to 10, and heroes needs at
                                                // least 11 entries.
                                                message = (new StringBuffer()).append(heroes[0].title).append("\u548c")
                                                        .append(heroes[flags2[1] + 2].title)
                                                        .append("\u4e00\u8d77\u6253\u730e,\u53cb\u597d\u5ea6+1\u3002")
                                                        .toString();
                                                heroes[flags2[1] + 2].timeout++;
                                            } else {
                                                message = (new StringBuffer()).append(heroes[0].title).append("\u9080\u8bf7")
                                                        .append(heroes[flags2[1] + 2].title)
                                                        .append("\u4e00\u8d77\u6253\u730e,\u53ef\u60dc\u88ab\u62d2\u7edd\u4e86\u3002")
                                                        .toString();
                                            }
                                        } else {
                                            message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u6253\u730e";
                                        }
                                        unloadRoomImages();
                                        break;
                                    }
                                    if (cursor == 2) {
                                        switch (flags2[2]) {
                                            case 0:
                                                message = (new StringBuffer()).append(heroes[0].title).append("\u548c")
                                                        .append(heroes[flags2[1] + 2].title)
                                                        .append("\u4e00\u8d77\u6253\u730e,\u53cb\u597d\u5ea6+3\uff0c\u4f53\u529b-10\u3002")
                                                        .toString();
                                                // The +3 choice charges 10 sizeH without checking
                                                // again. The only check was the earlier one for more
                                                // than 10.
                                                heroes[flags2[1] + 2].timeout += 3;
                                                heroes[0].sizeH -= 10;
                                                break;
                                            case 1:
                                                message = (new StringBuffer()).append(heroes[0].title).append("\u548c")
                                                        .append(heroes[flags2[1] + 2].title)
                                                        .append("\u4e00\u8d77\u6253\u730e,\u53cb\u597d\u5ea6+1\u3002")
                                                        .toString();
                                                heroes[flags2[1] + 2].timeout++;
                                                break;
                                            default:
                                                break;
                                        }
                                        unloadRoomImages();
                                    }
                                    break;
                                case 2:
                                    hasSave = false;
                                    inMeeting = false;
                                    inTrade = false;
                                    fightDone = false;
                                    cursor = 0;
                                    flags2[0] = 0;
                                    nextTurn();
                                    break;
                                default:
                                    break;
                            }
                            repaint();
                            break;
                        case 10:
                            switch (flags2[0]) {
                                case 0:
                                    // discovered[1] unlocks two sub-entries: 0 costs 20 sizeH for
                                    // posY +2, and 1 gives posY +1 free. Without the flag, fire
                                    // gives posY +1.
                                    if (discovered[1]) {
                                        if (cursor == 0) {
                                            cursor = 1;
                                            flags2[1] = 0;
                                            repaint();
                                            return;
                                        }
                                        if (cursor == 1) {
                                            switch (flags2[cursor]) {
                                                case 0:
                                                    if (heroes[0].sizeH > 20) {
                                                        message = (new StringBuffer()).append(heroes[0].title)
                                                                .append("\u5411\u5927\u6cd5\u5e08\u8bf7\u6559\u9b54\u6cd5\u6280\u5de7\uff0c\u667a\u529b\u63d0\u9ad82\u3002")
                                                                .toString();
                                                        heroes[0].sizeH -= 20;
                                                        heroes[0].posY += 2;
                                                        unloadRoomImages();
                                                        break;
                                                    }
                                                    message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\u3002";
                                                    cursor = 2;
                                                    break;
                                                case 1:
                                                    message = (new StringBuffer()).append(heroes[0].title)
                                                            .append("\u5411\u5927\u6cd5\u5e08\u8bf7\u6559\u9b54\u6cd5\u6280\u5de7\uff0c\u667a\u529b\u63d0\u9ad81\u3002")
                                                            .toString();
                                                    heroes[0].posY++;
                                                    unloadRoomImages();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        break;
                                    }
                                    message = (new StringBuffer()).append(heroes[0].title)
                                            .append("\u5411\u5927\u6cd5\u5e08\u8bf7\u6559\u9b54\u6cd5\u6280\u5de7\uff0c\u667a\u529b\u63d0\u9ad82\u3002")
                                            .toString();
                                    heroes[0].posY++;
                                    unloadRoomImages();
                                    break;
                                case 1:
                                    // Option 1 needs more than 10 sizeH, costs 10 and sets
                                    // inTrade. inTrade stays set until a leave option clears it.
                                    if (heroes[0].sizeH > 10) {
                                        inTrade = true;
                                        message = (new StringBuffer()).append(heroes[0].title)
                                                .append("\u7ed9\u89c1\u4e60\u6cd5\u5e08\u4eec\u4e0a\u8bfe\uff0c\u6c11\u5fc3\u63d0\u9ad81\uff0c\u6d88\u801710\u4f53\u529b\u3002")
                                                .toString();
                                        heroes[0].sizeH -= 10;
                                    } else {
                                        message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u6307\u5bfc\u3002";
                                    }
                                    unloadRoomImages();
                                    break;
                                case 2:
                                    hasSave = false;
                                    inMeeting = false;
                                    inTrade = false;
                                    fightDone = false;
                                    cursor = 0;
                                    flags2[0] = 0;
                                    nextTurn();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 11:
                            if (cursor == 0) {
                                // At the top level, options 0 and 1 open the amount entry with
                                // amount reset to 0. Option 2 ends the turn, and any other value
                                // does nothing.
                                if (flags2[0] != 1 && flags2[0] != 0) {
                                    if (flags2[0] == 2) {
                                        nextTurn();
                                    }
                                    break;
                                }
                                cursor = 1;
                                amount = 0;
                                break;
                            }
                            if (cursor == 1) {
                                switch (flags2[0]) {
                                    case 0:
                                        // cursor is chosen from gold before the amount is taken
                                        // off. It becomes 2 whenever there was gold, even if
                                        // amount is still 0.
                                        if (units[0].gold <= 0) {
                                            cursor = 0;
                                        } else {
                                            cursor = 2;
                                        }
                                        // Gold is reduced by amount, which the up key capped at
                                        // the gold held, and counter grows by the same amount.
                                        units[0].gold -= amount;
                                        if (amount == 0 && units[0].gold > 0) {
                                            message = "\u8bf7\u8f93\u5165\u91d1\u989d";
                                            break;
                                        }
                                        if (amount > 0) {
                                            message = (new StringBuffer()).append(heroes[0].title)
                                                    .append("\u5728\u77ee\u4eba\u9152\u9986\u6295\u5165").append(amount)
                                                    .append("G\u3002").toString();
                                            counter += amount;
                                            mapState = 4;
                                        }
                                        break;
                                    case 1:
                                        if (counter <= 0) {
                                            cursor = 0;
                                        } else {
                                            cursor = 2;
                                        }
                                        // Withdrawal accepts an amount of 1 to 100 only while
                                        // counter is positive. The keys change amount only in
                                        // steps of 100 from 0, so in practice this means exactly
                                        // 100.
                                        if (amount <= 100 && amount > 0 && counter > 0) {
                                            units[0].gold += amount;
                                            message = (new StringBuffer()).append(heroes[0].title)
                                                    .append("\u51fa\u552e\u4e86\u77ee\u4eba\u9152\u9986\u7684")
                                                    .append(amount).append("G\u8d44\u91d1\u3002").toString();
                                            mapState = 4;
                                            break;
                                        }
                                        if (amount == 0) {
                                            message = "\u8bf7\u8f93\u5165\u91d1\u989d";
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                repaint();
                            }
                            break;
                        case 13:
                            switch (flags2[0]) {
                                case 0:
                                    // Option 0 is a coin flip that ends in mapState 4 either way:
                                    // a 0 sets ambushed, and anything else raises sizeW by one.
                                    index = Camera.random(2);
                                    if (index == 0) {
                                        message = "\u9047\u5230\u7f8e\u675c\u8428\uff01";
                                        ambushed = true;
                                    } else {
                                        message = (new StringBuffer()).append(heroes[0].title)
                                                .append("1\u4e2a\u4eba\u8fdb\u6d1e\u7a9f\u63a2\u9669\uff0c\u654f\u6377\u63d0\u9ad81\u3002")
                                                .toString();
                                        heroes[0].sizeW++;
                                    }
                                    mapState = 4;
                                    break;
                                case 1:
                                    if (cursor == 0) {
                                        cursor = 1;
                                        flags2[1] = 0;
                                        break;
                                    }
                                    if (cursor == 1) {
                                        // This is the same invitation flow as mapState 9, but it
                                        // needs more than 20 sizeH and charges 20 only when the
                                        // invitation is accepted.
                                        if (heroes[0].sizeH > 20) {
                                            if (discovered[0]) {
                                                cursor = 2;
                                                flags2[2] = 0;
                                                repaint();
                                                return;
                                            }
                                            index = Camera.random(2);
                                            if (index == 0) {
                                                message = (new StringBuffer()).append(heroes[0].title).append("\u548c")
                                                        .append(heroes[flags2[1] + 2].title)
                                                        .append("\u4e00\u8d77\u63a2\u9669,\u53cb\u597d\u5ea6+1\uff0c\u4f53\u529b-20\u3002")
                                                        .toString();
                                                heroes[0].sizeH -= 20;
                                                heroes[flags2[1] + 2].timeout++;
                                            } else {
                                                message = (new StringBuffer()).append(heroes[0].title).append("\u9080\u8bf7")
                                                        .append(heroes[flags2[1] + 2].title)
                                                        .append("\u4e00\u8d77\u63a2\u9669\uff0c\u4f46\u88ab\u62d2\u7edd\u4e86\u3002")
                                                        .toString();
                                            }
                                        } else {
                                            message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u63a2\u9669\u3002";
                                        }
                                        unloadRoomImages();
                                        break;
                                    }
                                    if (cursor == 2) {
                                        switch (flags2[cursor]) {
                                            case 0:
                                                message = (new StringBuffer()).append(heroes[0].title).append("\u548c")
                                                        .append(heroes[flags2[1] + 2].title)
                                                        .append("\u4e00\u8d77\u63a2\u9669,\u53cb\u597d\u5ea6+3\uff0c\u4f53\u529b-10\u3002")
                                                        .toString();
                                                heroes[flags2[1] + 2].timeout += 3;
                                                heroes[0].sizeH -= 10;
                                                break;
                                            case 1:
                                                message = (new StringBuffer()).append(heroes[0].title).append("\u548c")
                                                        .append(heroes[flags2[1] + 2].title)
                                                        .append("\u4e00\u8d77\u63a2\u9669,\u53cb\u597d\u5ea6+1\u3002")
                                                        .toString();
                                                heroes[flags2[1] + 2].timeout++;
                                                break;
                                            default:
                                                break;
                                        }
                                        unloadRoomImages();
                                    }
                                    break;
                                case 2:
                                    hasSave = false;
                                    inMeeting = false;
                                    inTrade = false;
                                    fightDone = false;
                                    cursor = 0;
                                    flags2[0] = 0;
                                    nextTurn();
                                    break;
                                default:
                                    break;
                            }
                            repaint();
                            break;
                        case 14:
                            switch (flags2[0]) {
                                case 0:
                                    // Option 0 needs more than 20 sizeH and costs 20 for posY +1.
                                    // unloadRoomImages() runs on both outcomes.
                                    if (heroes[0].sizeH > 20) {
                                        message = (new StringBuffer()).append(heroes[0].title)
                                                .append("\u5bf9\u5c0f\u57ce\u8fdb\u884c\u4e86\u6cbb\u7406\uff0c\u667a\u529b\u589e\u52a01\uff0c\u6d88\u801720\u4f53\u529b\u3002")
                                                .toString();
                                        heroes[0].posY++;
                                        heroes[0].sizeH -= 20;
                                    } else {
                                        message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u6cbb\u7406\u3002";
                                    }
                                    unloadRoomImages();
                                    break;
                                case 1:
                                    if (discovered[2]) {
                                        if (cursor == 0) {
                                            cursor = 1;
                                            flags2[1] = 0;
                                            repaint();
                                            return;
                                        }
                                        if (cursor == 1) {
                                            switch (flags2[cursor]) {
                                                case 0:
                                                    if (heroes[0].sizeH > 20) {
                                                        message = (new StringBuffer()).append(heroes[0].title)
                                                                .append("\u5411\u8d2b\u6c11\u6563\u53d1\u7cae\u98df\uff0c\u6551\u6d3b\u4e86\u4e0d\u5c11\u9965\u6c11\uff0c\u6d88\u801720\u4f53\u529b\uff0c\u6c11\u5fc3\u589e\u52a02\u3002")
                                                                .toString();
                                                        heroes[0].sizeH -= 20;
                                                        heroes[0].depth += 2;
                                                        unloadRoomImages();
                                                        break;
                                                    }
                                                    message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\u3002";
                                                    cursor = 2;
                                                    break;
                                                case 1:
                                                    // This needs more than 10 sizeH and more than 100
                                                    // gold, so exactly 100 gold is refused. When both
                                                    // fall short, the sizeH message is the one chosen.
                                                    if (heroes[0].sizeH > 10 && units[0].gold > 100) {
                                                        heroes[0].sizeH -= 10;
                                                        heroes[0].depth++;
                                                        units[0].gold -= 100;
                                                        message = (new StringBuffer()).append(heroes[0].title)
                                                                .append("\u5411\u8d2b\u6c11\u6563\u53d1\u7cae\u98df\uff0c\u6551\u6d3b\u4e86\u4e0d\u5c11\u9965\u6c11\uff0c\u6c11\u5fc3\u589e\u52a01\uff0c\u6d88\u801710\u4f53\u529b\uff0c\u91d1\u94b1-100\u3002")
                                                                .toString();
                                                    } else if (heroes[0].sizeH <= 10) {
                                                        message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u6551\u6d4e\u3002";
                                                    } else {
                                                        message = "\u91d1\u94b1\u4e0d\u8db3\uff0c\u65e0\u6cd5\u6551\u6d4e\u3002";
                                                    }
                                                    unloadRoomImages();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    } else {
                                        // Without discovered[2], option 1 goes straight to the
                                        // paid result with the same sizeH and gold rules as
                                        // sub-entry 1.
                                        if (heroes[0].sizeH > 10 && units[0].gold > 100) {
                                            heroes[0].sizeH -= 10;
                                            heroes[0].depth++;
                                            units[0].gold -= 100;
                                            message = (new StringBuffer()).append(heroes[0].title)
                                                    .append("\u5411\u8d2b\u6c11\u6563\u53d1\u7cae\u98df\uff0c\u6551\u6d3b\u4e86\u4e0d\u5c11\u9965\u6c11\uff0c\u6c11\u5fc3\u589e\u52a01\uff0c\u6d88\u801710\u4f53\u529b\uff0c\u91d1\u94b1-100\u3002")
                                                    .toString();
                                        } else if (heroes[0].sizeH <= 10) {
                                            message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u6551\u6d4e\u3002";
                                        } else {
                                            message = "\u91d1\u94b1\u4e0d\u8db3\uff0c\u65e0\u6cd5\u6551\u6d4e\u3002";
                                        }
                                        unloadRoomImages();
                                    }
                                    repaint();
                                    break;
                                case 2:
                                    hasSave = false;
                                    inMeeting = false;
                                    inTrade = false;
                                    fightDone = false;
                                    cursor = 0;
                                    flags2[0] = 0;
                                    nextTurn();
                                    break;
                                default:
                                    break;
                            }
                            repaint();
                            break;
                        case 16:
                            switch (flags2[0]) {
                                case 0:
                                    // discovered[2] gates the same sub-list pattern: 0 costs 20
                                    // sizeH for depth +2, and 1 gives depth +1 free. Without the
                                    // flag, fire gives depth +1.
                                    if (discovered[2]) {
                                        if (cursor == 0) {
                                            cursor = 1;
                                            flags2[1] = 0;
                                            repaint();
                                            return;
                                        }
                                        if (cursor == 1) {
                                            switch (flags2[cursor]) {
                                                case 0:
                                                    if (heroes[0].sizeH > 20) {
                                                        message = (new StringBuffer()).append(heroes[0].title)
                                                                .append("\u5728\u795e\u5e99\u4e2d\u6350\u8d60\u4e86\u7cae\u98df\u6765\u4fdd\u4f51\u4e07\u6c11\u5e73\u5b89\uff0c\u6c11\u5fc3\u63d0\u9ad82\uff0c\u4f53\u529b-20\u3002")
                                                                .toString();
                                                        heroes[0].sizeH -= 20;
                                                        heroes[0].depth += 2;
                                                        unloadRoomImages();
                                                        break;
                                                    }
                                                    message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\u3002";
                                                    cursor = 2;
                                                    break;
                                                case 1:
                                                    message = (new StringBuffer()).append(heroes[0].title)
                                                            .append("\u5728\u795e\u5e99\u4e2d\u6350\u8d60\u4e86\u7cae\u98df\u6765\u4fdd\u4f51\u4e07\u6c11\u5e73\u5b89\uff0c\u6c11\u5fc3\u63d0\u9ad81\u3002")
                                                            .toString();
                                                    heroes[0].depth++;
                                                    unloadRoomImages();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        break;
                                    }
                                    message = (new StringBuffer()).append(heroes[0].title)
                                            .append("\u5728\u795e\u5e99\u4e2d\u6350\u8d60\u4e86\u7cae\u98df\u6765\u4fdd\u4f51\u4e07\u6c11\u5e73\u5b89\uff0c\u6c11\u5fc3\u63d0\u9ad81\u3002")
                                            .toString();
                                    heroes[0].depth++;
                                    unloadRoomImages();
                                    break;
                                case 1:
                                    hasSave = false;
                                    inMeeting = false;
                                    inTrade = false;
                                    fightDone = false;
                                    cursor = 0;
                                    flags2[0] = 0;
                                    nextTurn();
                                    break;
                                default:
                                    break;
                            }
                            repaint();
                            break;
                        case 17:
                            switch (flags2[0]) {
                                case 0:
                                    // discovered[4] gates the sub-list: 0 needs more than 10 sizeH
                                    // and costs 10 for sizeW +2, and otherwise the gain is sizeW
                                    // +1 at no cost.
                                    if (discovered[4]) {
                                        if (cursor == 0) {
                                            cursor = 1;
                                            flags2[1] = 0;
                                            repaint();
                                            return;
                                        }
                                        if (cursor == 1) {
                                            switch (flags2[cursor]) {
                                                case 0:
                                                    if (heroes[0].sizeH > 10) {
                                                        message = (new StringBuffer()).append(heroes[0].title)
                                                                .append("\u5728\u7ade\u6280\u573a\u53c2\u52a0\u6bd4\u8d5b\uff0c\u654f\u6377\u589e\u52a02\uff0c\u4f53\u529b-10\u3002")
                                                                .toString();
                                                        heroes[0].sizeH -= 10;
                                                        heroes[0].sizeW += 2;
                                                        unloadRoomImages();
                                                        break;
                                                    }
                                                    message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\u3002";
                                                    cursor = 2;
                                                    break;
                                                case 1:
                                                    message = (new StringBuffer()).append(heroes[0].title)
                                                            .append("\u5728\u7ade\u6280\u573a\u53c2\u52a0\u6bd4\u8d5b\uff0c\u654f\u6377\u589e\u52a01\u3002")
                                                            .toString();
                                                    heroes[0].sizeW++;
                                                    unloadRoomImages();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    } else {
                                        message = (new StringBuffer()).append(heroes[0].title)
                                                .append("\u5728\u7ade\u6280\u573a\u53c2\u52a0\u6bd4\u8d5b\uff0c\u654f\u6377\u589e\u52a01\u3002")
                                                .toString();
                                        heroes[0].sizeW++;
                                        unloadRoomImages();
                                    }
                                    repaint();
                                    break;
                                case 1:
                                    if (discovered[5]) {
                                        if (cursor == 0) {
                                            cursor = 1;
                                            flags2[1] = 0;
                                            repaint();
                                            return;
                                        }
                                        if (cursor == 1) {
                                            switch (flags2[cursor]) {
                                                case 0:
                                                    // Sub-entry 0 needs more than 40 sizeH, costs 40 and
                                                    // always finds someone, at index random(5).
                                                    // battleState2 is reused to hold that index, which
                                                    // also picks entries from enemyNames and itemNames.
                                                    if (heroes[0].sizeH > 40) {
                                                        index = Camera.random(5);
                                                        battleState2 = (byte) index;
                                                        discovered[battleState2] = true;
                                                        message = (new StringBuffer()).append("\u53d1\u73b0\u4e86")
                                                                .append(enemyNames[battleState2])
                                                                .append("\uff0c\u5e76\u5411\u4ed6\u5b66\u5230\u4e86")
                                                                .append(itemNames[battleState2])
                                                                .append("\u6280\u80fd\uff0c\u4f53\u529b-40\u3002")
                                                                .toString();
                                                        heroes[0].sizeH -= 40;
                                                        unloadRoomImages();
                                                        break;
                                                    }
                                                    message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\u3002";
                                                    cursor = 2;
                                                    break;
                                                case 1:
                                                    // Without the cost, only a roll below 5 from
                                                    // random(15) finds someone. Any other roll sets a
                                                    // plain message and changes nothing.
                                                    index = Camera.random(15);
                                                    if (index < 5) {
                                                        battleState2 = (byte) index;
                                                        discovered[battleState2] = true;
                                                        message = (new StringBuffer()).append("\u53d1\u73b0\u4e86")
                                                                .append(enemyNames[battleState2])
                                                                .append("\uff0c\u5e76\u5411\u4ed6\u5b66\u5230\u4e86")
                                                                .append(itemNames[battleState2]).append("\u6280\u80fd\u3002")
                                                                .toString();
                                                    } else {
                                                        message = "\u90fd\u662f\u4e9b\u5e02\u4e95\u5c0f\u6c11\u3002";
                                                    }
                                                    unloadRoomImages();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    } else {
                                        // This path accepts rolls below 6, so a roll of 5 sets
                                        // discovered[5], the flag that unlocks this option's
                                        // sub-list. enemyNames and itemNames need at least six
                                        // entries here.
                                        byte found = (byte) Camera.random(15);
                                        if (found < 6) {
                                            battleState2 = found;
                                            discovered[battleState2] = true;
                                            message = (new StringBuffer()).append("\u53d1\u73b0\u4e86").append(enemyNames[battleState2])
                                                    .append("\uff0c\u5e76\u5411\u4ed6\u5b66\u5230\u4e86").append(itemNames[battleState2])
                                                    .append("\u6280\u80fd\u3002").toString();
                                        } else {
                                            message = "\u6ca1\u53d1\u73b0\u4ec0\u4e48\u7279\u522b\u7684\u4eba\u7269\u3002";
                                        }
                                        unloadRoomImages();
                                    }
                                    repaint();
                                    break;
                                case 2:
                                    hasSave = false;
                                    inMeeting = false;
                                    inTrade = false;
                                    fightDone = false;
                                    cursor = 0;
                                    flags2[0] = 0;
                                    nextTurn();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 20:
                            switch (flags2[0]) {
                                case 0:
                                    if (discovered[5]) {
                                        if (cursor == 0) {
                                            cursor = 1;
                                            flags2[cursor] = 0;
                                            repaint();
                                            return;
                                        }
                                        if (cursor == 1) {
                                            switch (flags2[cursor]) {
                                                case 0:
                                                    // Sub-entry 0 needs more than 30 sizeH and costs 30
                                                    // for depth +2.
                                                    if (heroes[0].sizeH > 30) {
                                                        message = (new StringBuffer()).append(heroes[0].title)
                                                                .append("\u628a\u5bf9\u65b9\u6253\u7684\u843d\u82b1\u6d41\u6c34\uff0c\u6c11\u5fc3+2\uff0c\u4f53\u529b-30\u3002")
                                                                .toString();
                                                        heroes[0].sizeH -= 30;
                                                        heroes[0].depth += 2;
                                                        unloadRoomImages();
                                                        break;
                                                    }
                                                    message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\u3002";
                                                    cursor = 2;
                                                    break;
                                                case 1:
                                                    // This is a coin flip on units[0].morale: +1 on 0,
                                                    // and -2 otherwise, never going below 0. Example:
                                                    // morale 1 falls to -1 and is stored as 0.
                                                    index = Camera.random(2);
                                                    System.out.println("i==============" + index);
                                                    if (index == 0) {
                                                        message = (new StringBuffer()).append(heroes[0].title)
                                                                .append("\u7528\u6b66\u529b\u5236\u670d\u4e86\u5bf9\u624b\uff0c\u6c11\u5fc3+1\u3002")
                                                                .toString();
                                                        units[0].morale++;
                                                    } else {
                                                        message = (new StringBuffer()).append(heroes[0].title)
                                                                .append("\u6ca1\u6709\u6253\u5012\u5bf9\u624b\uff0c\u6c11\u5fc3-2\u3002")
                                                                .toString();
                                                        units[0].morale -= 2;
                                                        if (units[0].morale <= 0) {
                                                            units[0].morale = 0;
                                                        }
                                                    }
                                                    unloadRoomImages();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    } else {
                                        index = Camera.random(2);
                                        System.out.println("i==============" + index);
                                        if (index == 0) {
                                            message = (new StringBuffer()).append(heroes[0].title)
                                                    .append("\u7528\u6b66\u529b\u5236\u670d\u4e86\u5bf9\u624b\uff0c\u6c11\u5fc3+1\u3002")
                                                    .toString();
                                            units[0].morale++;
                                        } else {
                                            message = (new StringBuffer()).append(heroes[0].title)
                                                    .append("\u6ca1\u6709\u6253\u5012\u5bf9\u624b\uff0c\u6c11\u5fc3-2\u3002")
                                                    .toString();
                                            units[0].morale -= 2;
                                            if (units[0].morale <= 0) {
                                                units[0].morale = 0;
                                            }
                                        }
                                        unloadRoomImages();
                                    }
                                    repaint();
                                    break;
                                case 1:
                                    // Options 1 and 2 repeat the same morale coin flip, with no
                                    // sizeH cost and no sub-list.
                                    index = Camera.random(2);
                                    System.out.println("i==============" + index);
                                    if (index == 0) {
                                        message = (new StringBuffer()).append(heroes[0].title)
                                                .append("\u654f\u6377\u7684\u51fb\u8d25\u5bf9\u624b\uff0c\u6c11\u5fc3+1\u3002")
                                                .toString();
                                        units[0].morale++;
                                    } else {
                                        message = (new StringBuffer()).append(heroes[0].title)
                                                .append("\u6ca1\u6709\u6253\u5012\u5bf9\u624b\uff0c\u6c11\u5fc3-2\u3002")
                                                .toString();
                                        units[0].morale -= 2;
                                        if (units[0].morale <= 0) {
                                            units[0].morale = 0;
                                        }
                                    }
                                    System.out.println("deal with trouble==============");
                                    unloadRoomImages();
                                    break;
                                case 2:
                                    index = Camera.random(2);
                                    System.out.println("i==============" + index);
                                    if (index == 0) {
                                        message = (new StringBuffer()).append(heroes[0].title)
                                                .append("\u7528\u8ba1\u8c0b\u51fb\u8d25\u5bf9\u624b\uff0c\u6c11\u5fc3+1\u3002")
                                                .toString();
                                        units[0].morale++;
                                    } else {
                                        message = (new StringBuffer()).append(heroes[0].title)
                                                .append("\u6ca1\u6709\u6253\u5012\u5bf9\u624b\uff0c\u6c11\u5fc3-2\u3002")
                                                .toString();
                                        units[0].morale -= 2;
                                        if (units[0].morale <= 0) {
                                            units[0].morale = 0;
                                        }
                                    }
                                    System.out.println("deal with trouble==============");
                                    unloadRoomImages();
                                    break;
                                default:
                                    break;
                            }
                            repaint();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else if (keyCode == -7) { // right soft key
            switch (phase) {
                case 1:
                    switch (subState) {
                        case 3:
                            if (cursor == 1) {
                                cursor = 0;
                                repaint();
                            }
                            break;
                        default:
                            break;
                    }
                    repaint();
                    break;
                case 2:
                    switch (mapState) {
                        case 0:
                            // The right soft key also switches battleState2 to 1 on the first
                            // press, but it leaves drawY as it was. Later presses set drawY
                            // straight to 1000.
                            if (battleState2 == 0) {
                                battleState2 = 1;
                            } else {
                                drawY = 1000;
                            }
                            repaint();
                            break;
                        case 1:
                            if (activeActor == 0) {
                                mapState = 7;
                                cursor = 0;
                                flags2[0] = 0;
                                repaint();
                            }
                            break;
                        case 3:
                            // In mapState 3, the right soft key steps back one level and stops at
                            // 0, so it never leaves that menu.
                            cursor--;
                            if (cursor < 0) {
                                cursor = 0;
                            }
                            repaint();
                            break;
                        case 4:
                        case 5:
                            direction = 12;
                            break;
                        case 6:
                            // Backing out past the top level of mapStates 6 and 7 returns to
                            // mapState 1. cursor is left at -1 until the mapState 1 soft keys set
                            // it to 0.
                            cursor--;
                            if (cursor < 0) {
                                mapState = 1;
                            }
                            repaint();
                            break;
                        case 7:
                            cursor--;
                            if (cursor < 0) {
                                mapState = 1;
                            }
                            repaint();
                            break;
                        case 8:
                            cursor--;
                            // Backing out past the top level of the shop, and of mapStates 9 to 20
                            // below, ends the turn through nextTurn(). It does not clear the four
                            // meeting flags.
                            if (cursor < 0) {
                                nextTurn();
                            }
                            repaint();
                            break;
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 20:
                            // These states get no repaint here; the repaint at the end of the
                            // method covers them.
                            cursor--;
                            if (cursor < 0) {
                                nextTurn();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // Every path that does not return early ends here. Branches that change state without
        // their own repaint() are still redrawn, for example mapStates 16 and 18 on up and down
        // and the soft key back-outs of mapStates 9 to 20.
        repaint();
    }
}
