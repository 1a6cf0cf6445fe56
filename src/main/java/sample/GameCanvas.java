/*
 * Runs a two-player, dice-driven board game on a full-screen canvas. A thread started on run
 * advances every timed step, such as the splash screens, intro scroll, die spin, cell-by-cell
 * moves, message pauses, fights and ending pages. keyPressed moves menu selections and applies the
 * chosen actions to stats, gold and items, and paint draws whatever phase, subState and mapState
 * select. When a move ends, run hands the landing cell's code to onAction, which opens a location
 * menu or a timed message, and nextTurn passes the turn and advances the calendar. All three share
 * fields such as selection, menuLevel, message, index and drawY, and saveGame and loadGame keep
 * one record in the record store.
 */
package sample;

import com.nokia.mid.ui.FullCanvas;
import graphics.Sprite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Main game canvas holding board, menu and text state. It extends the Nokia FullCanvas so drawing
 * covers the whole screen, and it implements Runnable so its run method is the entry point for any
 * thread started on it.
 *
 * A full-screen Nokia canvas. paint picks the screen from phase, subState and mapState. Several
 * branches also write state: the stamina cap, the ending tallies, the loser flag and the amount
 * reset.
 */
public class GameCanvas
extends FullCanvas
implements Runnable {
    /**
     * Holds the same record store name that saveGame and loadGame pass as a literal. All three
     * must stay equal, or a save made under one name is not found by a load that uses another.
     */
    static final String STATUS_KEY = "status";
    /**
     * Volatile, so the run loop reads every field afresh after it on each pass and sees what the
     * key handler wrote.
     */
    public volatile byte phase;
    public final byte maxUnits;
    public final byte maxHeroes;
    public final byte maxCities;
    public int viewWidth;
    public int viewHeight;
    // Days per month, with February counted as 29
    /**
     * Indexed with month - 1, so month starts at 1.
     */
    final byte[] monthDays;
    final byte partySize;
    /**
     * Small plain system font that paint installs on the Graphics before drawing anything, so
     * every string drawn by paint and its helpers uses it. drawCenteredText centres short messages
     * by assuming 17 pixels per character rather than asking this font for widths.
     */
    private Font font;
    /**
     * Indexed by activeActor, so entry 0 belongs to side 0 and entry 1 to side 1. The menus only
     * change units[0], while road events in onAction change the entry of whichever side is moving.
     * units[1].morale grows every month and is compared on the last ending page. Both entries must
     * exist before initStory, paint or saveGame run.
     */
    public CircularBuffer[] units;
    /**
     * Six slots that initEntities fills in a fixed order. The shop, status and gift lists all loop
     * over exactly six entries, and itemSprite frame n is drawn for slot n. Lists skip slots whose
     * count is zero; the gift list and giftCount also require kind 5.
     */
    public ActionTimer[] items;
    /**
     * Number of slots with a count above zero at the last countItems call. The up and down
     * handlers use it as a modulus, and the sell and use paths use it to pull selection[1] back
     * after a slot empties. countItems therefore has to run after every count change and before
     * those lists are navigated.
     */
    public byte ownedCount;
    /**
     * Number of slots that are both held and of kind 5, from the last countItems call. It bounds
     * the gift list in the room menu, and a value of 0 makes paint show the empty-list text
     * instead of the highlight box.
     */
    public byte giftCount;
    /**
     * Static, so it refers to the loop thread started by the most recently constructed canvas;
     * startGame overwrites it each time it runs.
     */
    static Thread gameThread;
    /**
     * Text for drawCenteredText, drawText and the ending pages. Handlers assign it just before a
     * repaint or before switching to mapState 4, which then shows it for 2.4 s. The drawing
     * helpers call length() on it, so it must be non-null whenever a screen that shows it is
     * painted; keyPressed sets it to null only right before restarting the game.
     */
    public String message;
    public String[] mapNames;
    public byte currentPage;
    public String cpName;
    /**
     * Built by initStory and initMap from width, height and chapter. paint draws the map through
     * it and subtracts its offsetX and offsetY from unit origins to place the figures. The run
     * loop asks it for the next walking direction and for the event code of the cell where a move
     * ends.
     */
    Camera camera;
    /**
     * width and height are the fixed 176 by 208 size from which every clip, centring formula and
     * frame position is computed; they are assigned once and do not follow the real canvas size.
     */
    int width;
    int height;
    public final byte UP;
    public final byte RIGHT;
    public final byte DOWN;
    public final byte LEFT;
    final byte fireKeyCode;
    final byte keyLeftCode;
    final byte keyRightCode;
    final byte keyDownCode;
    final byte infoKeyCode;
    /**
     * ACTION_WAIT and ACTION_END share the value 11, so code that compares against these constants
     * cannot tell the two apart.
     */
    public static final byte ACTION_NONE = 0;
    public static final byte ACTION_MOVE = 1;
    public static final byte ACTION_WAIT = 11;
    public static final byte ACTION_ATTACK = 2;
    public static final byte ACTION_CAPTURE = 3;
    public static final byte ACTION_BUILD = 4;
    public static final byte ACTION_REPAIR = 5;
    public static final byte ACTION_HEAL = 6;
    public static final byte ACTION_SUPPLY = 7;
    public static final byte ACTION_LOAD = 8;
    public static final byte ACTION_UNLOAD = 9;
    public static final byte ACTION_DIVIDE = 10;
    public static final byte ACTION_END = 11;
    public static final byte ACTION_SKILL = 12;
    public static final byte ACTION_ITEM = 13;
    public static final byte ACTION_TRADE = 14;
    public static final byte ACTION_RECRUIT = 15;
    public static final byte ACTION_SEARCH = 16;
    public static final byte ACTION_GUARD = 17;
    public static final byte ACTION_PATROL = 18;
    public static final byte ACTION_HOLD = 19;
    /**
     * Nine names in a fixed order. initEntities gives lordNames[i] to heroes[i + 2], the room view
     * shows lordNames[lordIndex - 2], and the ending uses lordNames.length + 1 as its last page
     * bound. Reordering or resizing this array therefore changes all three together.
     */
    public static String[] lordNames = new String[]{"\u5b89\u4e1c\u5c3c\u5965", "\u5b89\u6d01\u7f57", "\u7279\u4f26\u00b7\u94dc\u989d", "\u5c24\u91cc\u00b7\u53cc\u5203", "\u6768\u683c\u65af", "\u5361\u8428\u00b7\u547c\u706b\u8005", "\u8428\u683c", "\u5361\u5c14\u00b7\u8840\u98ce", "\u6f58\u591a\u62c9\u00b7\u6697\u5f71"};
    /**
     * Indexed by lordIndex - 2 when side 1 visits a building, so it needs one entry per location
     * code 2 to 10: code 2 reads cityNames[0] and code 10 reads cityNames[8].
     */
    public static String[] cityNames = new String[]{"\u98ce\u66b4\u57ce", "\u6697\u591c\u57ce", "\u94c1\u4e4b\u5821\u5792 ", "\u6708\u5f71\u68ee\u6797", "\u6cf0\u5766\u9ad8\u5730", "\u70c8\u706b\u4e4b\u4e18", "\u5965\u4e01\u65ad\u5d16", "\u8840\u8e44\u90e8\u843d", "\u9057\u5fd8\u4e4b\u90fd"};
    final byte maxLevel;
    /**
     * Twelve records. Slot 0 is the hero the menus improve, slot 1 the opponent it is compared
     * with in phase 6 and whose stats grow monthly, slots 2 to 10 the nine lords, and slot 11 one
     * more figure. saveGame writes favour for all twelve, so initEntities must fill every slot
     * first.
     */
    public DataRecord[] heroes;
    boolean running;
    // Per lord: reply when siding with the prince, reply when siding with the demon
    /**
     * Row n belongs to endingPage n + 1. Entry [0] is drawn when the hero's favour beats its
     * rivalFavour, or at row 9 when rivalTally is at most princeTally; entry [1] is drawn otherwise.
     */
    public final String[][] endingTexts;
    public final String[] characterBios;
    /**
     * Six names indexed like discovered and legendNames. Each location confirmation shows one
     * fixed entry, and the arena search shows the entry that matches the index it found.
     */
    public final String[] skillNames;
    /**
     * Paired by index with skillNames: finding legend n in the arena shows legendNames[n] and
     * skillNames[n] together and sets discovered[n].
     */
    public final String[] legendNames;
    /**
     * Filled only by markMastered, which sets flags[i] once heroes[i + 2].favour passes 50;
     * nothing in this class clears an entry again.
     */
    public boolean[] flags;
    boolean panelVisible;
    int scrollX;
    int scrollY;
    /**
     * Zero until the first pass of phase -4 loads the title and game images, then set to 100, so
     * any later pass of that phase does not load them again.
     */
    int frameCounter;
    /**
     * Unlock flags, one per skill. discovered[0] to discovered[5] each gate a sub-list in one of
     * the location menus. The arena search sets them, and newGame clears all six.
     */
    public boolean[] discovered;
    /**
     * Passed to the Camera constructor and written first by saveGame. initStory sets it to 0, and
     * loadGame runs initStory whenever it reads a saved 0.
     */
    public byte chapter;
    /**
     * Set by nextTurn on the last day of month 12 and read by its next call, which starts the
     * final stage; the restart path at the top of keyPressed clears it.
     */
    public boolean finished;
    byte selectionMode;
    int destX;
    int destY;
    int maxY;
    /**
     * drawX and drawY are scratch coordinates that paint and its helpers set before each block
     * they draw. drawY also carries the intro scroll offset: the run loop and the mapState 0 keys
     * add to it, and the subState 11 screen subtracts it without assigning it first.
     */
    int drawX;
    int drawY;
    final byte moveRange;
    public static byte savedSlot;
    public final byte modeNormal;
    public final byte modeMap;
    public final byte modeBattle;
    public byte timeOfDay;
    /**
     * Set by initStory; the intro screen and both scroll bounds in the run loop read its length.
     * loadGame and the end of the mapState 0 scroll set it to null, so another scroll needs
     * initStory to run first.
     */
    public String introText;
    public String[] mainMenuItems;
    public String[] systemMenuItems;
    /**
     * Indexed by an item's kind in the status screen's result text. Only kind-0 items can be used
     * on that screen, so entry 0 is the label that appears.
     */
    public String[] statBonusLabels;
    /**
     * Five rows of the status menu in mapState 7. The key handlers wrap selection[0] by its
     * length, paint gives rows 0 to 3 a detail screen, and fire on row 4 leaves the menu for the
     * dice screen.
     */
    public String[] statusMenuItems;
    /**
     * Five rows shown in a lord's room when favour is 40 or more. The fire handler's options 0 to
     * 4 follow this order, with option 4 leaving and ending the turn, so reordering the labels
     * does not reorder the actions.
     */
    public String[] actionMenuItems;
    /**
     * Two rows shown in a lord's room when favour is below 40: row 0 opens a three-entry sub-list
     * and row 1 ends the turn.
     */
    public String[] battleMenuItems;
    /**
     * Read by onAction as eventTexts[code - 21] for road events, so code 21 reads entry 0 and code
     * 28 reads entry 7, the last of its eight entries.
     */
    public String[] eventTexts;
    public String guideText;
    /**
     * guideText and helpText are long enough to need paging: drawText shows 48 characters per
     * page, and the down key moves selection[1] to the next page until the text ends.
     */
    public String helpText;
    /**
     * Six lines paged six at a time by drawLines, so the whole array fits on page 0; lines of up
     * to six characters are drawn at a fixed x of 56 and longer ones at 45.
     */
    public String[] aboutLines;
    public byte menuState;
    public final byte screenLogo;
    public final byte screenMenu;
    public final byte screenHelp;
    public final byte screenAbout;
    public final byte screenSettings;
    public final byte screenStory;
    public final byte screenMap;
    public final byte screenBattle;
    public final byte screenShop;
    public final byte screenStatus;
    public final byte screenSave;
    public final byte screenLoad;
    public final byte screenDialog;
    public final byte screenResult;
    public final byte screenEnding;
    public final byte screenGameOver;
    public final byte screenPause;
    public final byte screenConfirm;
    public final byte screenInfo;
    public final byte screenLoading;
    public final byte screenExit;
    public byte selectedAction;
    public final byte actionAttack;
    public final byte actionDefend;
    public final byte actionWaitCode;
    /**
     * Static count of cells still to move. The fire key, or the automatic roll on side 1's turn,
     * sets it to random(6) + 1; mapState 2 lowers it by one per cell, and diceStep 2 turns it into
     * the face that stays on screen.
     */
    public static int actionsLeft;
    /**
     * Vertical position of the die. The bounce in diceStep 2 moves it up 40 pixels and then back
     * down 40, so it ends where it started before every roll.
     */
    public int diceY;
    public int turnLimit;
    /**
     * Side whose turn it is, 0 or 1. nextTurn flips it and counts a new day each time it comes
     * back to 0. Most menus and soft keys react only while it is 0.
     */
    public int activeActor;
    /**
     * Location code 2 to 10 of the room being visited. onAction sets it from the event code before
     * enterLocation runs, and the room screen uses it as the hero slot, the portrait frame and,
     * minus 2, the lordNames index.
     */
    public byte lordIndex;
    public int[] unitCounts;
    /**
     * Roll stage in mapState 1: 1 spins the die, 2 plays the bounce and fixes the face, 3 holds
     * that face for 800 ms and starts the move. nextTurn and loadGame set it back to 1.
     */
    public byte diceStep;
    /**
     * talked, learned, guided and invited record what was done during the current visit for
     * applyTalkResult. The leave options and the mapState 4 timeout clear all four; the tower's
     * option 1 is the only place in this class that sets one of them, guided.
     */
    public boolean talked;
    public boolean learned;
    public boolean guided;
    public boolean isPaused;
    public int unitTotal;
    public int buildingTotal;
    public byte[] flagMap;
    /**
     * Counted from 1, so monthDays[month - 1] is the current month's length; saveGame stores it as
     * a single byte.
     */
    public byte month;
    public byte tries;
    public byte episode;
    public static byte sharedMode;
    public final byte colorNormal;
    public final byte colorHighlight;
    public final byte colorBlue;
    public final byte colorGreen;
    public final byte colorRed;
    public final byte bonusA;
    public final byte bonusB;
    public int progressValue;
    public byte panel;
    public final byte rangeMin;
    public final byte rangeMax;
    public final byte costBase;
    public final byte costExtra;
    public final byte supplyAmount;
    public final byte repairRate;
    public final byte levelTwo;
    public int currentHP;
    public int maxHP;
    public byte gameState;
    public byte cursorDirection;
    public final byte levelThree;
    public final byte tileCount;
    public final byte charCode;
    public final byte initialStage;
    public int minX;
    public int minY;
    public int maxX;
    public int[] pathX;
    public int[] pathY;
    public int[] pathSteps;
    public int[] pathCosts;
    public int diceX;
    public int mapHeight;
    public byte[] unitTypes;
    public int[] attackBonus;
    public int[] defenseBonus;
    public byte[] hasItem;
    /**
     * In the building menus menuLevel is the menu depth: 0 draws the top menu, 1 a submenu or use
     * confirmation, and 2 mostly the result message.
     *
     * Index of the menu level that has focus: 0 is the top list, 1 a sub-list, 2 a third level. It
     * is a byte, so decrementing it from 0 gives -1, and the right soft key handler tests for that
     * value.
     */
    public byte menuLevel;
    /**
     * princeTally and rivalTally are running tallies for the ending screen; the run loop adds to them
     * once for each page it turns to.
     */
    public int princeTally;
    public int[] gridCosts;
    public byte weatherLevel;
    public byte[] itemSlots;
    public byte itemIndex;
    public byte damage;
    final byte gridRows;
    final byte gridCols;
    public Sprite tileSprite;
    /**
     * Sheet of 16-pixel item icons loaded from things.png. The status item list draws frame n for
     * slot n, so the sheet order has to match the order of items.
     */
    public Sprite itemSprite;
    /**
     * Portrait sheet indexed by hero slot: frames 0 and 1 for the two sides, lordIndex in a room,
     * selection[1] + 2 in the lord detail view and endingPage + 1 on the ending pages.
     */
    public Sprite portraitSprite;
    public static Sprite mapTiles;
    public Sprite[] manSprites;
    /**
     * Drawn by render on the title screen. releaseLogo drops it when a game starts, and
     * loadMenuImages, called from newGame, rebuilds it because it loads only images that are null.
     */
    public Sprite logoSprite;
    /**
     * logoRect, headRect, mapRect, man1Rect, diceRect and man2Rect each hold the four numbers
     * passed after the two zero arguments to Sprite.create when the matching image is loaded.
     */
    final short[] logoRect;
    final short[] headRect;
    final short[] mapRect;
    final short[] man1Rect;
    final short[] diceRect;
    final short[] man2Rect;
    /**
     * Full-screen image drawn by paintBackground and by drawFrame when it is asked for the
     * background; drawFrame falls back to the tile frame while this is null.
     */
    Image background;
    public final byte panelTop;
    public final byte panelLeft;
    public final byte panelHeight;
    int panelX;
    /**
     * Floor image. The room view anchors it to the bottom edge, and drawHealthBar clips it to the
     * top 16 pixels to form the status strip.
     */
    Image bottomImage;
    public boolean battleOver;
    public boolean battleRunning;
    /**
     * Milliseconds between the four 7-pixel sub-steps of a single cell move, so each cell takes
     * about 400 ms of sleeping on the loop thread.
     */
    public final int animSpeed;
    byte animFrame;
    int animTimer;
    boolean invited;
    boolean blinkOn;
    int fadeLevel;
    /**
     * Shared wait counter. The run loop counts it to 12 in phases 3 and 6 and in mapStates 4 and
     * 5, then resets it when the wait ends. Fire or a soft key in mapState 4 or 5 sets it to 12 so
     * the next pass ends the wait early. drawFight also picks its frame from it.
     */
    int tick;
    /**
     * Splash image for phases -8 and -4; the title loop sets it to null once the menu is showing.
     */
    Image splashImage;
    Image panelImage;
    int iconIndex;
    Sprite iconSprite;
    int[] tileIndices;
    Image menuImage;
    Image menuCursorImage;
    /**
     * Menu strip for the room view, holding the highlighted and plain row states side by side.
     * enterLocation loads it together with roomImage, and unloadRoomImages drops both.
     */
    Image highlightImage;
    Sprite arrowSprite;
    Image roomImage;
    Sprite effectSprite;
    /**
     * Four numbers for the title-menu sprite sheet. render draws frame selection[0] from it, so
     * the sheet needs one frame for each title row.
     */
    public final int[] choiceRect;
    Sprite numberSprite;
    /**
     * Nine 16-pixel tiles from kuang.png as drawFrame uses them: corners 0, 2, 6 and 8, top and
     * bottom edges 1 and 7, side edges 3 and 5, and fill 4.
     */
    Sprite frameSprite;
    /**
     * Drawn over the title menu at (65, 48) while dirty is set.
     */
    Image overlayImage;
    /**
     * Counted from 1 inside month. nextTurn increments it when the turn returns to side 0, resets
     * it to 1 for a new month, or sets it to 0 after a paid-out month so that the following call
     * brings it to 1.
     */
    public int day;
    public String[] messageLines;
    public byte messageCount;
    boolean inSkillMenu;
    int listIndex;
    int listTop;
    int listSize;
    public byte selectedLord;
    public boolean visiting;
    byte visitOption;
    public byte diceValue;
    /**
     * selection[0] is the highlighted row of the top menu and selection[1] the row or entry of the
     * submenu. Some confirmations keep their answer in selection[2].
     *
     * selection[n] holds the selection on menu level n, so most handlers move selection[menuLevel]. It
     * needs at least three slots because the third-level menus write selection[2].
     */
    public int[] selection;
    public byte rollCount;
    public boolean rolling;
    public boolean moving;
    public boolean arrived;
    public boolean eventShown;
    public int stamina;
    /**
     * Rest turns left for each side. nextTurn skips a side's turn while its entry is above zero
     * and lowers it by one per skip, and phase 6 sets the loser's entry to 3. The third entry is
     * only saved, loaded and cleared.
     */
    public byte[] restDays;
    public int[] posX;
    public int[] posY;
    public int[] targetX;
    public int[] targetY;
    public byte[] facing;
    /**
     * Only entry 0 is read, and only by saveGame and loadGame, which keep it as the first int of
     * the record.
     */
    public int[] attackPower2;
    /**
     * addGold adds to entry 0, and saveGame and loadGame keep that entry right after
     * attackPower2[0].
     */
    public int[] defensePower;
    public byte[] tileIndex;
    public int[] resources;
    public byte resourceIndex;
    public byte[] statBonus;
    int scrollOffset;
    /**
     * Set when a title-menu key moves the selection. render draws overlayImage while it is true;
     * the run loop repaints, clears it and then sleeps one second, so the overlay stays for about
     * that second.
     */
    public boolean dirty;
    byte blinkTimer;
    boolean showPanel;
    boolean waiting;
    int rivalTally;
    int frameIndex;
    /**
     * Four numbers passed to Sprite.create when startFight loads the fight sheet.
     */
    int[] fightRect;
    /**
     * phase 1 handlers branch on it.
     */
    public static byte subState;
    /**
     * Frame shown for the die. The spin and the bounce replace a 3 with a 4, keeping frame 3 as
     * the bounce's in-air frame; diceStep 2 ends with a face derived from actionsLeft.
     */
    public int diceFace;
    /**
     * Multi-use step byte: 0 or 1 for the intro scroll in mapState 0, the error flag of the shop
     * in mapState 8, and the index of a legend found in the arena. Each user sets it before
     * reading it, and enterLocation, onAction and nextTurn reset it for whoever reads it next.
     */
    byte battleState2;
    /**
     * Gold placed in the tavern. While it is above zero nextTurn pays a monthly income by tier at
     * each month end; the tavern's second option takes amounts back out.
     */
    int investment;
    /**
     * Shared loop counter. drawCenteredText, drawText, drawLines, drawWrappedText and countItems
     * all assign it, so a loop that relies on its value must not call any of them inside its body.
     */
    int index;                    //循环和索引用的变数
    Sprite choiceSprite;
    /**
     * Step of phase 2: 0 intro scroll, 1 dice, 2 moving, 3 lord's room, 4 and 5 timed messages, 6
     * system menu, 7 status menu, 8 shop, 19 ending, and the remaining values from 9 to 20 the
     * other locations. paint, keyPressed and the run loop each switch on it.
     */
    public byte mapState;
    /**
     * Tavern amount in steps of 100, chosen with up and down. Drawing the tavern's top menu resets
     * it to 0, and fire then moves it between gold and investment.
     */
    int amount;
    /**
     * Second shared counter, used with index to count only the entries a list actually shows.
     * countItems does not touch it, but several paint branches and key handlers do.
     */
    int subIndex;
    /**
     * Slot of the item last used from the gift or status list; the status result text reads that
     * item's kind and effect through it.
     */
    public byte targetIndex;
    public byte fieldState;
    public byte doFlag;
    public Sprite diceSprite;
    /**
     * Ending page: 1 to 9 each show one lord, 10 the overall verdict, 11 the closing message. The
     * run loop advances it every three seconds and stops at 11, where any key restarts the game.
     */
    int endingPage;
    int index2;
    /**
     * Digit sheet of ten 7 by 11 frames from num.png; drawNumber draws frame n for digit n.
     */
    Sprite digitFont;
    /**
     * Fight animation sheet. startFight loads it when null and the end of phase 3 sets it back to
     * null, so each fight loads it again.
     */
    Sprite fightSprite;
    /**
     * Set by the cave coin flip or road event 20 on side 0's turn. When the mapState 4 wait ends
     * it sends the game to the event menu in mapState 20 instead of ending the turn, and it is
     * cleared at that point.
     */
    boolean ambushed;
    /**
     * Read only at the top of keyPressed, where a true value restarts the game; it is set just
     * before that check when the ending page is 11.
     */
    boolean inBattle;
    public static final byte STATE_PLAY = 1;
    /**
     * Static fight type, set to 0 by startFight.
     */
    public static byte fightType;
    public byte action;
    /**
     * Counted down by the run loop in subState 5, one step per 10 ms; at 0 the loop rebuilds map,
     * entities and story on each pass.
     */
    byte countdown;
    /**
     * loopIndex and innerLoopIndex are the unit and pair counters used by loadGame.
     */
    int loopIndex;
    int innerLoopIndex;
    public byte effectTimer;

    /**
     * Assigns every final field and default array, then calls startGame last. Screen size,
     * starting positions and sprite rectangles are fixed constants here. An exception thrown by
     * startGame is printed, and the canvas is still returned to the caller.
     */
    public GameCanvas() {
        maxUnits = 1;
        maxHeroes = 2;
        maxCities = 3;
        // month and day start at 1, so monthDays[month - 1] is valid even before resetGame sets
        // them again.
        month = 1;
        day = 1;
        monthDays = new byte[]{31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        partySize = 6;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Two players and six items. The arrays are created empty, and their slots stay null
        // until filled.
        units = new CircularBuffer[2];
        items = new ActionTimer[6];
        gameState = 0;
        menuState = 0;
        // Four text slots, indexed by costExtra (0) through tileCount (3).
        messageLines = new String[4];
        messageCount = 0;
        // The screen size is fixed here rather than read from the canvas. diceX and diceY
        // are computed from these values once in the constructor, so changing width or height
        // later does not update them.
        width = 176;
        height = 208;
        UP = 0;
        RIGHT = 1;
        DOWN = 2;
        LEFT = 3;
        // Ally codes are the side codes plus one, so keyLeftCode = keyDownCode + 1 and keyRightCode =
        // infoKeyCode + 1. Zero is kept free for fireKeyCode.
        fireKeyCode = 0;
        keyLeftCode = 1;
        keyRightCode = 2;
        keyDownCode = 0;
        infoKeyCode = 1;
        // flags and characterBios both have exactly 9 entries, one per lord.
        moveRange = 9;
        // Twelve slots, all null until initEntities fills 0 to 11; startGame calls it before
        // anything else reads them.
        heroes = new DataRecord[12];
        isPaused = false;
        endingTexts = new String[][]{{"\u738b\u5b50\u6bbf\u4e0b\uff01\u66b4\u98ce\u57ce\u5c06\u662f\u4f60\u5fe0\u5b9e\u7684\u540e\u76fe\uff01",
                "\u738b\u5b50\u6bbf\u4e0b\uff0c\u62b1\u6b49\uff0c\u8fd9\u662f\u4e3a\u4e86\u4eba\u7c7b\u7684\u751f\u5b58\u2026\u2026"},
                {"\u591c\u7cbe\u7075\u65cf\u5c06\u4e3a\u4e86\u81ea\u7531\u800c\u6218\uff01",
                "\u5929\u707e\u519b\u56e2\u592a\u8fc7\u5f3a\u5927\u2026\u2026\u6211\u53ea\u80fd\u5c48\u670d\u3002"},
                {"\u5144\u5f1f\uff01\u77ee\u4eba\u662f\u4f60\u7684\u76df\u519b\uff01",
                "\u4e3a\u4e86\u65cf\u4eba,\u6211\u5fc5\u987b\u4fef\u9996\u4e8e\u6076\u9b54\u3002"},
                {"\u738b\u5b50\u5f88\u6709\u610f\u601d\u2026\u2026\u5c31\u5e2e\u4f60\u8fd9\u4e2a\u5fd9\u5427\u3002",
                "\u8fd9\u5c31\u662f\u6076\u9b54\u7684\u529b\u91cf\u5417\u2026\u2026\u5fcd\u4e0d\u4f4f\u4e5f\u60f3\u5c1d\u8bd5\u4e0b\u5462\u3002"},
                {"\u6076\u9b54\u7684\u9152\u4e00\u70b9\u4e5f\u4e0d\u597d\u559d\u3002",
                "\u8fd9\u4e5f\u662f\u4e3a\u4e86\u751f\u5b58\uff0c\u6ca1\u529e\u6cd5\u554a\u3002"},
                {"\u53ea\u8981\u6709\u6211\u7684\u706b\u7130\uff0c\u6076\u9b54\u53c8\u7b97\u4ec0\u4e48\uff1f",
                "\u4f8d\u5949\u6076\u9b54\u5417\uff1f\u8fd9\u53ef\u80fd\u4f1a\u6709\u70b9\u610f\u601d\u2026\u2026"},
                {"\u517d\u4eba\u7684\u81ea\u7531\u6765\u4e4b\u4e0d\u6613\uff0c\u4e0d\u4f1a\u5356\u7ed9\u6076\u9b54\uff01",
                "\u517d\u4eba\u53c8\u8981\u6210\u4e3a\u6076\u9b54\u7684\u722a\u7259\u4e86\u2026\u2026"},
                {"\u5148\u7956\u4e4b\u9b42\u544a\u8bc9\u6211\uff0c\u5927\u9646\u4e0a\u4e0d\u5e94\u6709\u5929\u707e\u7684\u5b58\u5728\uff01",
                "\u53c8\u8981\u88ab\u8feb\u548c\u4eba\u7c7b\u5f00\u6218\u4e86\u5417\uff1f"},
                {"\u6211\u5f88\u9ad8\u5174\u3002\u73b0\u5728\u662f\u548c\u9b54\u9b3c\u7b97\u603b\u5e10\u7684\u65f6\u5019\u4e86\u3002",
                "\u5982\u6b64\u5e9e\u5927\u7684\u90aa\u6076\u529b\u91cf\u2026\u2026\u62b1\u6b49\u4e86\uff0c\u738b\u5b50\u3002"},
                {"\u738b\u5b50\u6bbf\u4e0b\uff01\u6211\u4eec\u613f\u610f\u52a0\u5165\u60a8\u7684\u9ebe\u4e0b\uff0c\u4e3a\u60a8\u4f5c\u6218\uff01",
                "\u4e3a\u4e86\u751f\u5b58\uff0c\u5373\u4f7f\u662f\u6076\u9b54\u7684\u65d7\u4e0b\u6211\u4eec\u4e5f\u5fc5\u987b\u52a0\u5165\u3002"}};
        characterBios = new String[]{"\u66b4\u98ce\u57ce\u7684\u56fd\u738b\uff0c\u6574\u5929\u5fd9\u4e8e\u6cbb\u7406\u56fd\u5bb6",
                "\u6708\u4e4b\u5973\u796d\u53f8\uff0c\u591c\u7cbe\u7075\u7684\u7edf\u6cbb\u8005",
                "\u77ee\u4eba\u7684\u9886\u8896\uff0c\u9152\u91cf\u6781\u597d",
                "\u4f20\u8bf4\u4e2d\u7684\u6076\u9b54\u730e\u624b",
                "\u55dc\u9152\u5982\u547d\u7684\u718a\u732b\u4eba\uff0c\u9189\u62f3\u9ad8\u624b",
                "\u5927\u707e\u53d8\u540e\uff0c\u706b\u7cbe\u7075\u4e00\u65cf\u7684\u9886\u8896",
                "\u5728\u4e4b\u524d\u7684\u6218\u4e89\u4e2d\u7edf\u7387\u517d\u4eba\u7684\u8428\u6ee1\u796d\u5e08",
                "\u725b\u5934\u4eba\u90e8\u843d\u7684\u914b\u957f",
                "\u9690\u85cf\u5728\u4f20\u8bf4\u80cc\u540e\u7684\u6697\u9ed1\u82f1\u96c4"};
        skillNames = new String[]{"\u8bf1\u60d1", "\u8f89\u714c\u5149\u73af", "\u5b81\u9759\u4e4b\u96e8",
                "\u8010\u4e45\u5149\u73af", "\u795e\u5723\u62a4\u76fe", "\u6d1e\u5bdf\u4e4b\u773c"};
        legendNames = new String[]{"\u6d77\u5996\u8d5b\u58ec", "\u5927\u6cd5\u5e08\u5361\u5fb7\u52a0",
                "\u534a\u795e\u585e\u7eb3\u7559\u65af", "\u9a6f\u517d\u5e08\u96f7\u514b\u8428",
                "\u5149\u660e\u4f7f\u8005\u4e4c\u745f\u5c14", "\u5b88\u671b\u8005\u739b\u7ef4"};
        // Six flags, one per entry in skillNames. legendNames and items also have 6 entries.
        discovered = new boolean[]{false, false, false, false, false, false};
        inSkillMenu = false;
        listIndex = 0;
        listTop = 0;
        listSize = 0;
        // One flag per lord, so this array's length must equal moveRange.
        flags = new boolean[]{false, false, false, false, false, false, false, false, false};
        selectedLord = 0;
        visiting = false;
        visitOption = 0;
        maxLevel = 48;
        colorRed = 3;
        colorGreen = 5;
        colorBlue = 11;
        // Five title rows. The title key handlers wrap selection[0] with a fixed modulus of 5 and
        // the left soft key switch handles rows 0 to 4, so adding a row means changing both
        // places.
        mainMenuItems = new String[]{"\u5f00\u59cb\u6e38\u620f", "\u8bfb\u53d6\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9",
                "\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
        // This menu reuses entries 1 to 4 of mainMenuItems. Its order must match colorNormal (0)
        // through costBase (6), so reordering mainMenuItems also changes the labels at colorHighlight,
        // rangeMin, rangeMax and costBase.
        systemMenuItems = new String[]{"\u5b58\u50a8\u6e38\u620f", mainMenuItems[1], "\u8fd4\u56de\u6e38\u620f", "\u6e38\u620f\u653b\u7565", mainMenuItems[2],
                mainMenuItems[3], mainMenuItems[4]};
        statBonusLabels = new String[]{"\u4f53\u529b\u52a0", "\u6c14\u529b\u52a0", "\u6b66\u529b\u52a0", "\u667a\u529b\u52a0",
                "\u609f\u6027\u52a0"};
        // Its length is the wrap modulus for the status menu's top level in both the up and down
        // handlers.
        statusMenuItems = new String[]{"\u72b6\u6001", "\u5b9d\u7269", "\u4eba\u7269\u5c5e\u6027", "\u53cb\u597d\u5ea6",
                "\u9000\u51fa"};
        actionMenuItems = new String[]{"\u8c08\u8bdd", "\u5b66\u4e60", "\u6307\u5bfc", "\u9001\u793c", "\u79bb\u5f00"};
        battleMenuItems = new String[]{"\u6218\u6597", "\u79bb\u5f00"};
        eventTexts = new String[]{"\u4ece\u8c7a\u72fc\u4eba\u5904\u6551\u56de\u5c0f\u5409\u7c73\uff0c\u6c11\u5fc3\u589e\u52a01\u70b9\u3002",
                "\u5728\u6218\u573a\u65bd\u5c55\u590d\u6d3b\u672f\u626d\u8f6c\u6218\u5c40\uff0c\u6c11\u5fc3\u589e\u52a01\u70b9\u3002",
                "\u7528\u4e13\u6ce8\u5149\u73af\u4e3a\u58eb\u5175\u63d0\u4f9b\u652f\u63f4\uff0c\u6c11\u5fc3\u589e\u52a01\u70b9",
                "\u7528\u5723\u5149\u672f\u6cbb\u7597\u53d7\u4f24\u7684\u58eb\u5175\uff0c\u6c11\u5fc3\u589e\u52a01\u70b9\u3002",
                "\u5e2e\u52a9\u77ee\u4eba\u706b\u67aa\u624b\u6253\u5012\u7ea2\u9f99\uff0c\u83b7\u5f97\u611f\u8c22\u91d150G\u3002",
                "\u4e3a\u58eb\u5175\u8d2d\u4e70\u7fa4\u4f53\u6cbb\u7597\u5377\u8f74\uff0c\u82b1\u8d3930G\u3002",
                "\u88ab\u9e70\u8eab\u5973\u5996\u88ad\u51fb\uff0c\u635f\u593130\u4f53\u529b\u3002",
                "\u548c\u670b\u53cb\u7a46\u62c9\u4e01\u4e00\u8d77\u559d\u9152\uff0c\u6d88\u8d3910G\u3002"};
        guideText = "\u6e38\u620f\u4e2d\u73a9\u5bb6\u9996\u5148\u8981\u63d0\u5347\u4e5d\u4e2a\u636e\u70b9\u7684\u53cb\u597d\u5ea6\uff0c\u4ee5\u83b7\u5f97\u6700\u7ec8\u51b3\u6218\u65f6\u4ed6\u4eec\u7684\u652f\u6301\u3002\u5176\u6b21\uff0c\u6c11\u5fc3\u7684\u5411\u80cc\u4e5f\u4f1a\u5f71\u54cd\u5230\u6700\u7ec8\u7684\u7ed3\u5c40\u3002\u73a9\u5bb6\u53ef\u4ee5\u4ece\u5730\u7cbe\u5546\u5e97\u4e2d\u8d2d\u4e70\u7269\u54c1\u6062\u590d\u4f53\u529b\uff0c\u6216\u8005\u8d2d\u4e70\u793c\u54c1\u589e\u52a0\u53cb\u597d\u5ea6\u3002\u73a9\u5bb6\u53ef\u4ee5\u901a\u8fc7\u5bf9\u9152\u9986\u548c\u65c5\u5e97\u7684\u6295\u8d44\u6765\u83b7\u53d6\u91d1\u94b1\uff0c\u6295\u8d44\u8d8a\u591a\uff0c\u56de\u62a5\u8d8a\u5927\u3002\u6e38\u620f\u4e2d\u5728\u7ade\u6280\u573a\u53ef\u4ee5\u9047\u89c1\u4f20\u8bf4\u4e2d\u7684\u82f1\u96c4\uff0c\u5e76\u4e14\u4ece\u4ed6\u4eec\u90a3\u91cc\u5b66\u5230\u4e00\u4e9b\u5341\u5206\u5b9e\u7528\u7684\u6280\u80fd\u3002\u6e38\u620f\u4e2d\u6709\u4e00\u4e9b\u968f\u673a\u4e8b\u4ef6\uff0c\u5904\u7406\u5f97\u5f53\u7684\u8bdd\u53ef\u4ee5\u4f1a\u63d0\u9ad8\u6c11\u5fc3\u6216\u53cb\u597d\u5ea6\u3002\u6e38\u620f\u4e2d\u73a9\u5bb6\u53ef\u4ee5\u5411\u636e\u70b9\u7684\u9886\u4e3b\u4eec\u8bf7\u6559\u4ee5\u63d0\u9ad8\u4e3b\u89d2\u5c5e\u6027\uff0c\u63d0\u9ad8\u5728\u6e38\u620f\u4e2d\u529e\u4e8b\u7684\u6548\u7387\u3002";
        helpText = "\u5929\u707e\u519b\u56e2\u5c06\u5728\u4e00\u5e74\u5185\u53d1\u52a8\u5bf9\u6d1b\u4e39\u4f26\u738b\u56fd\u7684\u5165\u4fb5\u3002\u4e3a\u4e86\u56e2\u7ed3\u5927\u9646\u4e0a\u7684\u4e00\u5207\u529b\u91cf\u5bf9\u6297\u4fb5\u7565\uff0c\u738b\u5b50\u633a\u8eab\u800c\u51fa\uff0c\u5728\u5404\u4e2a\u52bf\u529b\u4e4b\u95f4\u5954\u6ce2\uff0c\u4ee5\u6362\u53d6\u4ed6\u4eec\u5728\u6700\u7ec8\u6218\u4e89\u4e2d\u7684\u652f\u6301\u3002\u6050\u60e7\u9b54\u738b\u4e5f\u5728\u505a\u540c\u6837\u7684\u4e8b\uff0c\u53ea\u4e0d\u8fc7\u4ed6\u662f\u4e3a\u4e86\u5929\u707e\u519b\u56e2\u3002\u8fd0\u7528\u4f60\u7684\u7b56\u7565\uff0c\u5728\u6700\u7ec8\u51b3\u6218\u524d\u4e89\u53d6\u5230\u5c3d\u91cf\u591a\u7684\u534f\u52a9\u8005\uff01\u6570\u5b575\u952e\u6216\u4e2d\u95f4\u786e\u8ba4\u952e\u6295\u63b7\u9ab0\u5b50\uff0c\u53f3\u529f\u80fd\u952e\u8fdb\u5165\u4e3b\u89d2\u4fe1\u606f\uff0c\u5de6\u529f\u80fd\u952e\u8fdb\u5165\u7cfb\u7edf\u83dc\u5355\u3002\u5728\u5404\u83dc\u5355\u9875\u9762\uff0c\u5de6\u8f6f\u952e\u786e\u5b9a\u9009\u9879\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de\u3002\u7cfb\u7edf\u4e2d\u6e38\u620f\u653b\u7565\u53ef\u4ee5\u5e2e\u52a9\u73a9\u5bb6\u66f4\u597d\u7684\u8fdb\u884c\u6e38\u620f\u3002";
        aboutLines = new String[]{"\u5ba2\u670d\u4fe1\u606f", "\u9b54\u517d\u5927\u5bcc\u7fc1", "\u5ba2\u670d\u7535\u8bdd",
                "    (000)00000000", "Email:", "service@mail.example"};
        modeNormal = 0;
        modeMap = 1;
        modeBattle = 2;
        screenLogo = 3;
        screenMenu = 4;
        screenHelp = 5;
        screenAbout = 6;
        screenSettings = 7;
        screenStory = 8;
        charCode = 9;
        initialStage = 10;
        screenMap = 11;
        screenBattle = 12;
        screenShop = 13;
        screenStatus = 14;
        screenSave = 15;
        screenLoad = 16;
        screenDialog = 17;
        screenResult = 18;
        screenEnding = 19;
        screenGameOver = 20;
        screenPause = 1;
        levelTwo = 2;
        levelThree = 3;
        // With the fixed 176 by 208 size, diceX is (176 - 20) / 2 = 78 and diceY is 208 / 2 + 20 =
        // 124.
        diceX = (width - 20) / 2;
        diceY = height / 2 + 20;
        diceValue = 0;
        // The selected row on each of the three menu levels.
        selection = new int[]{0, 0, 0};
        rollCount = 0;
        rolling = false;
        moving = false;
        arrived = false;
        eventShown = false;
        stamina = 100;
        // One rest counter per entry, all zero, so neither side skips its first turn.
        restDays = new byte[]{0, 0, 0};
        itemIndex = 0;
        screenConfirm = 0;
        screenInfo = 1;
        screenLoading = 2;
        screenExit = 3;
        actionAttack = 4;
        actionDefend = 5;
        actionWaitCode = 6;
        colorNormal = 0;
        colorHighlight = 1;
        bonusA = 2;
        bonusB = 3;
        rangeMin = 4;
        rangeMax = 5;
        costBase = 6;
        costExtra = 0;
        supplyAmount = 1;
        repairRate = 2;
        tileCount = 3;
        // Each of these two-entry arrays is indexed by gridRows (0) and gridCols (1). The
        // two tokens start at the same y (125), with x 119 and 60.
        posX = new int[]{119, 60};
        posY = new int[]{125, 125};
        targetX = new int[2];
        targetY = new int[2];
        facing = new byte[2];
        attackPower2 = new int[2];
        defensePower = new int[2];
        // Both players start on tile 0.
        tileIndex = new byte[]{0, 0};
        resources = new int[3];
        resourceIndex = 0;
        statBonus = new byte[5];
        gridRows = 0;
        gridCols = 1;
        // One animation per player, indexed like units. The slots are null until filled.
        manSprites = new Sprite[2];
        logoRect = new short[]{176, 208, 176, 208};
        headRect = new short[]{276, 96, 46, 48};
        mapRect = new short[]{168, 196, 28, 28};
        man1Rect = new short[]{57, 160, 19, 40};
        man2Rect = new short[]{84, 172, 28, 43};
        diceRect = new short[]{76, 42, 19, 21};
        panelTop = -8;
        panelLeft = -4;
        panelHeight = 10;
        scrollOffset = 0;
        battleOver = false;
        dirty = false;
        animSpeed = 100;
        blinkTimer = 0;
        frameCounter = 0;
        showPanel = false;
        waiting = false;
        princeTally = 0;
        rivalTally = 0;
        frameIndex = 0;
        fightRect = new int[]{208, 52, 52, 52};
        choiceRect = new int[]{90, 78, 18, 78};
        frameIndex = 0;
        // startGame runs only after every final field above has been assigned. Calling it earlier
        // would let it read those finals while they still hold zero or null.
        try {
            startGame();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills items, units and heroes, sets phase -8 and subState 3 so the loop opens on the first
     * splash, then starts the loop thread on this canvas. Each call replaces gameThread and starts
     * one more thread.
     */
    private void startGame() throws Exception {//启动游戏
    	initEntities();//初始化角色信息
        // phase is written before the thread starts, so the thread's first read already sees -8.
        phase     = -8;
        subState  = 3;
        battleState2 = 0;

        // run loops with while (true) and has no return, so this thread lasts as long as the
        // application runs.
        gameThread = new Thread(this);
        gameThread.start();
        repaint();

    }
    /**
     * Calls initStory for text, camera and positions, then puts the calendar back to month 1, day
     * 1 with side 0 to roll: mapState 1 and diceStep 1 start the die spin once phase 2 is reached,
     * and subState 11 makes phase 1 show the intro scroll.
     */
    public void resetGame() {//重置游戏
        // initStory calls reset on units[0] and units[1], so initEntities must have filled them
        // before this runs.
        initStory();
    	System.gc();
    	// Title row 0 is selected again, so a later return to the title starts on the first row.
    	selection[0] = 0;
        activeActor = 0;
        mapState = 1;
        diceStep =1;
        diceFace = 0;
        month = 1;
        subState = 11;
        day   = 1;
    }
    /**
     * Replaces all six items, both units and heroes 0 to 11 with new objects built from literal
     * values, so every stat, favour and count goes back to its starting value; menuLevel is reset
     * too.
     */
    public void initEntities() {
        menuLevel = 0;

        items[0] = new ActionTimer("医疗剂",10, 10, (byte)0);
        items[1] = new ActionTimer("生命药水", 20,20, (byte)0);
        items[2] = new ActionTimer("治疗卷轴", 40,40, (byte)0);
        items[3] = new ActionTimer("玛瑙",4, 50, (byte)5);
        items[4] = new ActionTimer("水晶", 6,80, (byte)5);
        items[5] = new ActionTimer("宝石", 8,100, (byte)5);
        // Each slot gets add() called twice, in two passes over slots 0 to 5.
        items[0].add();
        items[1].add();
        items[2].add();
        items[3].add();
        items[4].add();
        items[5].add();
        items[0].add();
        items[1].add();
        items[2].add();
        items[3].add();
        items[4].add();
        items[5].add();
        units[0] = new CircularBuffer((byte)2, 56, 56, 500, 50,200);
        units[1] = new CircularBuffer((byte)2, 56, 56, 300, 50,100);
        // Slots 0, 1 and 11 are the named figures; slots 2 to 10 get lordNames[0] to lordNames[8]
        // as their first argument, which is the pairing that markMastered and the hero lists rely
        // on.
        heroes[0] = new DataRecord("兰萨丝",0, 10, 0, 20, 20,200,100,20);
        heroes[1] = new DataRecord("巴泽尔",1, 6, 70, 20, 20,200,100,20);
        heroes[11] = new DataRecord("皇帝",0, 7, 20, 45, 35, 130,50,35);
        heroes[2] = new DataRecord(lordNames[0],20, 50, 80, 200, 250,100,50,100);
        heroes[3] = new DataRecord(lordNames[1],20, 50, 80, 100, 200,250,50,250);
        heroes[4] = new DataRecord(lordNames[2],20, 50, 80, 250, 200,130,50,100);
        heroes[5] = new DataRecord(lordNames[3],50, 50, 50, 100, 50,130,50,200);
        heroes[6] = new DataRecord(lordNames[4],50, 50, 50, 200, 100,130,50,50);
        heroes[7] = new DataRecord(lordNames[5],50, 50, 50, 50, 200,130,50,100);
        heroes[8] = new DataRecord(lordNames[6],80, 50, 20, 20, 25,130,50,10);
        heroes[9] = new DataRecord(lordNames[7],80, 50, 20, 25, 10,130,50,20);
        heroes[10] = new DataRecord(lordNames[8],80, 50, 20, 15, 20,130,50,25);

    }

    /**
     * 设置故事文本、镜头和双方单位的初始位置
     */
    public void initStory() {
        introText = "天灾军团将在一年内发动对洛丹伦王国的入侵。为了团结大陆上的一切力量对抗侵略，王子挺身而出，在各个势力之间奔波，以换取他们在最终战争中的支持。恐惧魔王也在做同样的事，只不过他是为了天灾军团。运用你的策略，在最终决战前争取到尽量多的协助者！";
        chapter = 0;
        // chapter is set to 0 just before, so the camera built here is always the chapter-0 one.
        camera = new Camera(width, height,chapter);
        units[0].reset((byte)2,56,392);
        units[1].reset((byte)2,56,56);
    }

    /**
     * Only calls resetGame; items, units and heroes keep their current values.
     */
    public void restart() {
    	resetGame();
    }

    /**
     * Replaces the camera for the current chapter without touching unit positions, text or the
     * calendar.
     */
    public void initMap() {
        camera = new Camera(width, height, chapter);
    }

    /**
     * Returns to the title menu (phase 1, subState 3, top level, row 0) with mapHeight, investment
     * and every discovered flag cleared. Hero stats, items and gold are left as they are until the
     * start option calls initEntities.
     */
    public void newGame() {
        // Both loaders skip images that are still present, so after a finished game only released
        // images are loaded again.
        loadMenuImages();
	    loadGameImages();

        phase = 1;
        subState = 3;
        menuLevel = 0;
        selection[0] = 0;
        mapHeight=0;
        investment=0;
        index=0;
        while(index<discovered.length)discovered[index++]=false;
    	repaint();
    }

    /**
     * support, strength, intellect and agility are held within 0..999, while gold and both staminas only get
     * a lower bound of 0.
     */
    public void clampStats(){//将主角数值限制在0~999之间
    	if (heroes[0].support <0){
    		heroes[0].support =0;
    	}
    	if (heroes[0].support >=999){
    		heroes[0].support =999;
    	}
    	if (units[0].gold <=0){
    		units[0].gold =0;
    	}
    	if (units[0].stamina <=0){
    		units[0].stamina =0;
    	}
    	if (heroes[0].strength <=0){
    		heroes[0].strength=0;
    	}
    	if (heroes[0].strength >=999){
    		heroes[0].strength=999;
    	}
    	if (heroes[0].intellect <=0){
    		heroes[0].intellect=0;
    	}
    	if (heroes[0].intellect >=999){
    		heroes[0].intellect=999;
    	}
    	if (heroes[0].agility >=999){
    		heroes[0].agility=999;
    	}
    	if (heroes[0].agility <=0){
    		heroes[0].agility =0;
    	}
    	if (heroes[0].stamina <=0){
    		heroes[0].stamina =0;
    	}

    }
    /**
     * Title screen: black fill, the logo, then frame selection[0] of choiceSprite at (82, 86), so
     * the picture of the highlighted label changes with the row. overlayImage is added while dirty
     * is set.
     */
    public void render(Graphics g)
    {
          g.setColor(0);

          g.fillRect(0, 0, width,height);
          logoSprite.draw(g, 0, 0, 0);
          choiceSprite.draw(g, selection[0], 82, 86, Graphics.TOP|Graphics.LEFT);
          if(dirty){
              g.setClip(0,0,width,height);
              g.drawImage(overlayImage, 65, 48, Graphics.TOP|Graphics.LEFT);
          }
    }

    /**
     * 每行7个字符分行绘制文字
     */
    public void drawWrappedText(Graphics g, String str) {
    	int length = str.length();

        g.setClip(0,0,width,height);
        index = 0;
    	// Full 7-character lines are drawn at y = 140 + 16 * row. A 17-character string gives rows
    	// 0 and 1 at y 140 and 156, then its 3-character tail at y 172.
    	while(index < length / 7)
    	{
    	    g.drawString(str.substring(index * 7, index * 7 + 7), 60 , 140 + 16 * index, Graphics.TOP | Graphics.LEFT);
    	    index++;
    	}
    	// The loop leaves index at length / 7, which is the row for the tail; a length that is a
    	// multiple of 7 has no tail.
    	if(str.length() % 7 > 0) {
    	    g.drawString(str.substring(index * 7, length), 60, 140 + 16 * index, Graphics.TOP | Graphics.LEFT);
    	}
    }


    // Draws the current screen depending on the phase, the sub state and the open menu.
    protected void paint(Graphics graphics) {
        try {
            graphics.setFont(font);
            System.out.println(new StringBuffer().append("Rotate").append(dirty).toString());
            // phase -8 and -4 are the splash screens, 1 the title and intro, 2 the map and its
            // menus, 3 the fight animation and 6 the fight result; any other value draws nothing.
            switch (phase) {
                case -8:
                case -4:
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, width, height);
                    try {
                        // The image is loaded again on each paint of these phases: phase -8 uses
                        // cmcc.png, -4 uses mbox.png. A failed load leaves the previous
                        // splashImage. If none was loaded yet, drawImage receives null and the
                        // exception ends in the outer catch.
                        splashImage = phase == -8 ? Image.createImage("/res/cmcc.png") : Image.createImage("/res/mbox.png");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Drawn with its centre at the screen midpoint (88, 104) on the white fill.
                    graphics.drawImage(splashImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
                    break;

                case 1:
                    // Only subState 3, the title, and 11, the intro scroll, draw anything in phase
                    // 1.
                    switch (subState) {
                        case 3:
                            render(graphics);
                            // With menuLevel 1 a result overlays the screen: selection[0] of 1 sets the
                            // load-failure message, while 2 and 3 draw other panels.
                            if (menuLevel == 1) {
                                switch (selection[0]) {
                                    case 1:
                                        message = "游戏读取失败";
                                        drawCenteredText(graphics);
                                        break;

                                    // Row 2 pages message through drawText and row 3 pages
                                    // aboutLines through drawLines; both read the page number from
                                    // selection[1].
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

                        // Intro: ten characters per line, 20 pixels apart. Line i sits at y = -31
                        // - drawY + (i + 10) * 20, where -31 comes from ((208 - 50) - 220) / 2, so
                        // each 3-pixel scroll step lifts every line by 3.
                        case 11:
                            graphics.setClip(0, 0, width, height);
                            drawFrame(graphics, 0, 0, 10, 12, true, 0x707070, true, 0xdaf3d8);
                            graphics.setColor(0xffffff);
                            for (index = 0; index < introText.length() / 10; index++) {
                                System.out.println(new StringBuffer().append("sIntroduce.length() / WORD_PER_LINE").append(introText.length() / 10).append("i=====").append(index).toString());
                                if ((index + 10) * 20 - drawY <= 200 && (index + 10) * 20 - drawY >= 10) {
                                    graphics.drawString(introText.substring(index * 10, index * 10 + 10), width / 2, ((height - 50) - 220) / 2 - drawY + (index + 10) * 20, 17);
                                }
                            }

                            // The partial last line uses 190 as its upper bound instead of 200, so
                            // it appears 10 pixels of scroll later than a full line in the same
                            // position would.
                            if (introText.length() % 10 > 0 && (index + 10) * 20 - drawY <= 190 && (index + 10) * 20 - drawY >= 10) {
                                graphics.drawString(introText.substring(index * 10, introText.length()), width / 2, ((height - 50) - 220) / 2 - drawY + (index + 10) * 20, 17);
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                case 2:
                    // The camera is centred on the active side, then both figures are drawn 20
                    // pixels above their origin relative to the camera offset, unit 0 shifted 5
                    // pixels right. Unit 1 is drawn first, so unit 0 is on top where they overlap.
                    camera.draw(graphics, units[activeActor].originX, units[activeActor].originY);
                    manSprites[1].draw(graphics, units[1].frame, (units[1].originX - camera.offsetX), (units[1].originY - camera.offsetY) - 20, 0);
                    manSprites[0].draw(graphics, units[0].frame, (units[0].originX - camera.offsetX) + 5, (units[0].originY - camera.offsetY) - 20, 0);
                    // The status strip shows during side 0's dice screen, in the shop and in a
                    // lord's room.
                    if ((mapState == 1 && activeActor == 0) || mapState == 8 || mapState == 3) {
                        drawHealthBar(graphics, heroes[0].stamina);
                    }
                    switch (mapState) {
                        case 1:
                            // Only the dice screen draws the die, at frame diceFace, which the run
                            // loop keeps changing.
                            diceSprite.draw(graphics, diceFace, diceX, diceY, 0);
                            break;

                        case 3:
                            graphics.setClip(0, 0, width, height);
                            // Anchor 36 is BOTTOM | LEFT, so the floor ends at the bottom edge;
                            // anchor 20 is TOP | LEFT.
                            graphics.drawImage(bottomImage, 0, height, 36);
                            graphics.drawImage(roomImage, 0, 16, 20);
                            // The portrait frame is lordIndex, so the picture matches the hero
                            // slot of the lord visited.
                            portraitSprite.draw(graphics, lordIndex, 10, 155, 20);

                            graphics.setClip(0, 0, width, height);
                            graphics.setColor(0xffffff);
                            // lordIndex must be at least 2 here, because it indexes
                            // lordNames[lordIndex - 2], the building frame and heroes[lordIndex]
                            // together.
                            graphics.drawString(lordNames[lordIndex - 2], 70, 170, 20);
                            // The menu column starts at (3, 18) and each row is 16 pixels tall.
                            drawX = 3;
                            drawY = 18;
                            graphics.setColor(0xff0000);
                            // When heroes[lordIndex].favour is below 40 only the battle menu is
                            // drawn. The break below leaves mapState 3, so the action menu further
                            // down appears only at a favour of 40 or more.
                            if (heroes[lordIndex].favour < 40) {
                                for (index = 0; index < battleMenuItems.length; index++) {
                                    if (index == selection[0]) {
                                        // The selected row shows the left 47 pixels of
                                        // highlightImage. Other rows clip 38 pixels and draw the
                                        // image 47 pixels to the left, so the part from x 47
                                        // onward shows. The image therefore holds both states side
                                        // by side.
                                        graphics.setClip(drawX, drawY + selection[0] * 16, 47, 16);
                                        graphics.drawImage(highlightImage, drawX, drawY + selection[0] * 16, 20);
                                    } else {
                                        graphics.setClip(drawX, drawY + 16 * index, 38, 16);
                                        graphics.drawImage(highlightImage, drawX - 47, drawY + 16 * index, 20);
                                    }
                                    graphics.setClip(0, 0, width, height);
                                    graphics.drawString(battleMenuItems[index], drawX + 2, drawY + 2 + 16 * index, 20);
                                }

                                switch (selection[0]) {
                                    case 0:
                                        if (menuLevel == 1) {
                                            // Row 0 opens a three-line sub-list at menuLevel 1;
                                            // the box follows selection[1] in 16-pixel steps
                                            // starting at y 58.
                                            drawFrame(graphics, 40, 30, 5, 5, false, 0, false, 0);
                                            graphics.setClip(0, 0, width, height);
                                            graphics.setColor(0);
                                            drawY = 60;
                                            graphics.drawString("正面战斗", width / 2, drawY, 0x10 | 1);
                                            graphics.drawString("快速突击", width / 2, drawY + 16, 0x10 | 1);
                                            graphics.drawString("使用计谋", width / 2, drawY + 32, 0x10 | 1);
                                            graphics.setColor(0xff0000);
                                            // The box is 64 pixels wide, centred on x 88, and
                                            // starts 2 pixels above the selected line.
                                            graphics.drawRect(width / 2 - 32, (drawY - 2) + selection[1] * 16, 64, 16);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }

                            for (index = 0; index < actionMenuItems.length; index++) {
                                if (index == selection[0]) {
                                    graphics.setClip(drawX, drawY + selection[0] * 16, 47, 16);
                                    graphics.drawImage(highlightImage, drawX, drawY + selection[0] * 16, 20);
                                } else {
                                    graphics.setClip(drawX, drawY + 16 * index, 38, 16);
                                    graphics.drawImage(highlightImage, drawX - 47, drawY + 16 * index, 20);
                                }

                                graphics.setClip(0, 0, width, height);
                                graphics.drawString(actionMenuItems[index], drawX + 2, drawY + 2 + 16 * index, 20);
                            }

                            // Options 0 and 1 show a yes/no confirmation at menuLevel 1 and the
                            // result at menuLevel 2; option 3 shows the gift list; options 2 and 4
                            // draw nothing more, because their fire action finishes in one press.
                            switch (selection[0]) {
                                case 0:
                                    switch (menuLevel) {
                                        case 1:
                                            drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                            graphics.setClip(0, 0, width, height);
                                            graphics.setColor(0);
                                            drawY = 60;
                                            graphics.drawString(new StringBuffer().append("使用").append(skillNames[0]).toString(), width / 2, drawY, 0x10 | 1);
                                            graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                            graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                            graphics.setColor(0xff0000);
                                            // With menuLevel at 1 this reads selection[1]: 0 highlights
                                            // the first answer row, 1 the second. The box starts
                                            // one 16-pixel row below the title.
                                            graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + selection[menuLevel] * 16, 20, 16);
                                            break;

                                        case 2:
                                            drawCenteredText(graphics);
                                            break;
                                    }
                                    break;

                                case 1:
                                    switch (menuLevel) {
                                        case 1:
                                            drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                            graphics.setClip(0, 0, width, height);
                                            graphics.setColor(0);
                                            drawY = 60;
                                            graphics.drawString(new StringBuffer().append("使用").append(skillNames[1]).toString(), width / 2, drawY, 0x10 | 1);
                                            graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                            graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                            graphics.setColor(0xff0000);
                                            graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + selection[1] * 16, 20, 16);
                                            break;

                                        case 2:
                                            drawCenteredText(graphics);
                                            break;
                                    }
                                    break;

                                case 3:
                                    switch (menuLevel) {
                                        case 1:
                                            System.out.println(new StringBuffer().append("giftNum").append(giftCount).append("ppppppppppppppppppppppppppppppppppppppp").toString());
                                            drawX = 8;
                                            drawY = 50;
                                            drawFrame(graphics, drawX, drawY, 9, 5, false, 0x707070, false, 0xdaf3d8);
                                            graphics.setColor(0xffffff);
                                            drawX += 40;
                                            drawY += 20;
                                            index = 0;
                                            // Only gifts are listed, that is items held with kind
                                            // 5, and at most three are drawn; subIndex still
                                            // counts every gift, so it ends equal to giftCount.
                                            for (subIndex = 0; index < 6; index++) {
                                                if (items[index].count <= 0 || items[index].kind != 5) {
                                                    continue;
                                                }
                                                if (subIndex < 3) {
                                                    graphics.setColor(0);
                                                    graphics.drawString(items[index].name, drawX, drawY + subIndex * 16, 0x10 | 4);
                                                    // The count is drawn 82 pixels right of the name, on
                                                    // the same row.
                                                    graphics.drawString(new StringBuffer().append(" ").append(items[index].count).toString(), drawX + 80 + 2, drawY + subIndex * 16, 0x10 | 4);
                                                }
                                                subIndex++;
                                            }

                                            System.out.println(new StringBuffer().append("============================================").append(giftCount).toString());
                                            // giftCount comes from countItems, which the fire
                                            // handler runs when this list opens.
                                            if (giftCount > 0) {
                                                graphics.setColor(0xff0000);
                                                // The highlight row is selection[1] % 5, because menuLevel
                                                // is 1 in this branch.
                                                graphics.drawRect(drawX - 10, (drawY - 2) + selection[menuLevel] % 5 * 16, 110, 16);
                                            } else {
                                                graphics.setColor(0);
                                                graphics.drawString("没有物品", 50, 80, 0x10 | 4);
                                            }
                                            break;
                                    }
                                    // Calling repaint from inside paint asks for another paint, so
                                    // the gift screen keeps redrawing for as long as it is open.
                                    repaint();
                                    break;

                                default:
                                    break;
                            }
                            break;

                        case 4:
                        case 5:
                            // month is 1-based here, since it indexes monthDays[month - 1]. The
                            // health bar appears when day equals that entry or is one less.
                            if (monthDays[month - 1] == day || monthDays[month - 1] - 1 == day) {
                                drawHealthBar(graphics, heroes[0].stamina);
                            }
                            // Both timed-message states draw message the same way; the run loop
                            // decides how long each one stays.
                            drawCenteredText(graphics);
                            break;

                        case 6:
                            // System menu: seven rows 16 pixels apart starting at y 45; the box
                            // sits 2 pixels above the row chosen by selection[0].
                            drawX = 32;
                            drawY = 20;
                            drawFrame(graphics, drawX, drawY, 6, 9, false, 0x707070, false, 0);
                            graphics.setColor(0);
                            // Exactly seven systemMenuItems are drawn, so the array needs at least
                            // seven entries.
                            for (index = 0; index < 7; index++) {
                                graphics.setColor(0);
                                graphics.drawString(systemMenuItems[index], width / 2, drawY + 25 + 16 * index, 0x10 | 1);
                            }
                            graphics.setColor(0xff0000);
                            graphics.drawRect(width / 2 - 32, (drawY + 25 - 2) + selection[0] * 16, 64, 16);
                            if (menuLevel >= 1) {
                                graphics.setColor(0);
                                // Only rows 0, 3, 4 and 5 show a result; other rows draw nothing
                                // when menuLevel is at least 1.
                                if (selection[0] == 3 || selection[0] == 4) {
                                    drawText(graphics);
                                } else if (selection[0] == 5) {
                                    drawLines(graphics);
                                } else if (selection[0] == 0) {
                                    message = "存储成功";
                                    drawCenteredText(graphics);
                                }
                            }
                            break;

                        case 7:
                            // Status menu: rows start at y 60, and at menuLevel 1 or more the
                            // detail for the selected row is drawn over a full background.
                            drawX = 32;
                            drawY = 40;
                            drawFrame(graphics, drawX, drawY, 6, 7, false, 0x707070, true, 0xd0d3ec);
                            drawX += 20;
                            drawY += 20;
                            for (index = 0; index < statusMenuItems.length; index++) {
                                graphics.setColor(0);
                                graphics.drawString(statusMenuItems[index], width / 2, drawY + index * 16, 0x10 | 1);
                            }

                            graphics.setColor(0xff0000);
                            graphics.drawRect(width / 2 - 32, (drawY - 2) + selection[0] * 16, 66, 16);
                            if (menuLevel >= 1) {
                                drawFrame(graphics, 0, 0, 10, 12, true, 0x707070, true, 0xdaf3d8);
                                graphics.setColor(0xffffff);
                                switch (selection[0]) {
                                    case 0:
                                        drawX = 90;
                                        drawY = 20;
                                        if (menuLevel == 1) {
                                            portraitSprite.draw(graphics, 0, 20, 30, 20);
                                            graphics.setClip(0, 0, width, height);
                                            graphics.setColor(0xffffff);
                                            // clampStats runs during paint, so opening this screen
                                            // writes the clamped values back into heroes[0] and
                                            // units[0].
                                            clampStats();
                                            graphics.drawString(new StringBuffer().append("武力 :").append(heroes[0].strength).toString(), drawX, drawY + 36, 0x10 | 4);
                                            graphics.drawString(new StringBuffer().append("智力 :").append(heroes[0].intellect).toString(), drawX, drawY + 54, 0x10 | 4);
                                            graphics.drawString(new StringBuffer().append("敏捷 :").append(heroes[0].agility).toString(), drawX, drawY + 72, 0x10 | 4);
                                            graphics.drawString(new StringBuffer().append("体力 :").append(heroes[0].stamina).append("/200").toString(), drawX, drawY + 18, 0x10 | 4);
                                            graphics.drawString(new StringBuffer().append("民心 :").append(heroes[0].support).toString(), drawX, drawY + 90, 0x10 | 4);
                                            graphics.drawString(new StringBuffer().append("金钱 :").append(units[0].gold).append("G").toString(), drawX, drawY + 0, 0x10 | 4);
                                            graphics.drawString("人物简介 ", width / 2, drawY + 108, 0x10 | 1);
                                            graphics.drawString(new StringBuffer().append(heroes[0].name).append("风暴城的国王，整").toString(), width / 2, drawY + 126, 0x10 | 1);
                                            graphics.drawString("天忙于治理国家", width / 2, drawY + 144, 0x10 | 1);
                                        }
                                        break;

                                    case 1:
                                        drawX = 50;
                                        drawY = 44;
                                        if (menuLevel >= 1) {
                                            index = 0;
                                            subIndex = 0;
                                            while (index < 6) {
                                                if (items[index].count > 0) {
                                                    // Owned items are paged six at a time. The page is
                                                    // selection[1] / 6, and an item is drawn when its rank
                                                    // among owned items falls in that page, on row rank
                                                    // % 6. A selection[1] of 4 gives page 0 and highlights
                                                    // row 4. The sprite frame is the item slot, not the
                                                    // rank.
                                                    if (subIndex >= (selection[1] / 6) * 6 && subIndex <= (selection[1] / 6) * 6 + 5) {
                                                        itemSprite.draw(graphics, index, drawX, drawY + subIndex % 6 * 20, 20);
                                                        graphics.setClip(0, 0, width, height);
                                                        graphics.setColor(0xffffff);
                                                        graphics.drawString(items[index].name, drawX + 30, drawY + subIndex % 6 * 20, 0x10 | 4);
                                                        graphics.drawString(new StringBuffer().append(items[index].count).append(" ").toString(), drawX + 80, drawY + subIndex % 6 * 20, 0x10 | 4);
                                                    }
                                                    subIndex++;
                                                }
                                                index++;
                                            }

                                            // A zero ownedCount shows the empty-list text instead
                                            // of the highlight, whatever the items hold.
                                            if (ownedCount > 0) {
                                                graphics.setColor(0xff0000);
                                                // Rows in this list are 20 pixels tall, so the box
                                                // is 20 high and starts 4 pixels above the row.
                                                graphics.drawRect(drawX - 10, (drawY - 4) + selection[1] % 6 * 20, 110, 20);
                                            } else {
                                                graphics.setColor(0xffffff);
                                                graphics.drawString("没有物品", drawX, drawY, 0x10 | 4);
                                            }
                                            if (menuLevel == 2) {
                                                // This check also rewrites stamina to exactly 200
                                                // during paint whenever it is 200 or more.
                                                if (heroes[0].stamina >= 200) {
                                                    heroes[0].stamina = 200;
                                                    message = "体力已满。";
                                                } else {
                                                    // The result text is the statBonusLabels entry for the
                                                    // used item's kind, followed by that item's effect.
                                                    message = new StringBuffer().append(statBonusLabels[items[targetIndex].kind]).append(items[targetIndex].effect).toString();
                                                }
                                                drawCenteredText(graphics);
                                            }
                                        }
                                        break;

                                    case 2:
                                        if (menuLevel == 1) {
                                            drawX = 50;
                                            drawY = 40;
                                            // This list holds heroes 2 to 10, seven per page with
                                            // 18-pixel rows. selection[1] counts from hero 2, so the
                                            // detail view below reads heroes[selection[1] + 2] but
                                            // characterBios[selection[1]].
                                            for (index = 2, subIndex = 0; index <= 10; index++) {
                                                if (subIndex >= (selection[1] / 7) * 7 && subIndex <= (selection[1] / 7) * 7 + 6) {
                                                    graphics.setColor(0xffffff);
                                                    graphics.drawString(heroes[index].name, width / 2, drawY + subIndex % 7 * 18, 0x10 | 1);
                                                }
                                                subIndex++;
                                            }

                                            graphics.setColor(0xff0000);
                                            // The box tracks selection[1] % 7, the row inside the
                                            // current seven-entry page.
                                            graphics.drawRect(width / 2 - 40, (drawY - 3) + selection[1] % 7 * 18, 80, 18);
                                            // Arrow frames 0 and 1 mark the bottom (y 175) and top
                                            // (y 18) of the list.
                                            arrowSprite.draw(graphics, 0, width / 2, 175, 0x10 | 1);
                                            arrowSprite.draw(graphics, 1, width / 2, 18, 0x10 | 1);
                                            graphics.setClip(0, 0, width, height);
                                        } else if (menuLevel == 2) {
                                            drawX = width / 2;
                                            drawY = 10;
                                            // Portrait and stats come from hero selection[1] + 2,
                                            // the same lord as the highlighted list row.
                                            portraitSprite.draw(graphics, selection[1] + 2, 20, 20, 20);
                                            graphics.setClip(0, 0, width, height);
                                            graphics.setColor(0xffffff);
                                            graphics.drawString(heroes[selection[1] + 2].name, drawX, drawY, 20);
                                            graphics.drawString(new StringBuffer().append("武力:").append(heroes[selection[1] + 2].strength).toString(), drawX, drawY + 18, 20);
                                            graphics.drawString(new StringBuffer().append("智力:").append(heroes[selection[1] + 2].intellect).toString(), drawX, drawY + 36, 20);
                                            graphics.drawString(new StringBuffer().append("敏捷:").append(heroes[selection[1] + 2].agility).toString(), drawX, drawY + 54, 20);
                                            graphics.drawString("人物简介", width / 2, height / 2 - 20, 0x10 | 1);
                                            // The bio is split into 8-character lines. The check
                                            // after the loop is always true, so the tail from the
                                            // last full line to the end is always drawn, and it is
                                            // empty when the length is a multiple of 8.
                                            for (index = 0; index < characterBios[selection[1]].length() / 8; index++) {
                                                graphics.drawString(characterBios[selection[1]].substring(index * 8, 8 + index * 8), width / 2, height / 2 + 5 + index * 18, 0x10 | 1);
                                            }

                                            if (index >= characterBios[selection[1]].length() / 8) {
                                                graphics.drawString(characterBios[selection[1]].substring(index * 8, characterBios[selection[1]].length()), width / 2, height / 2 + 5 + index * 18, 0x10 | 1);
                                            }
                                        }
                                        break;

                                    case 3:
                                        drawX = 40;
                                        drawY = 50;
                                        arrowSprite.draw(graphics, 0, width / 2, 175, 0x10 | 1);
                                        arrowSprite.draw(graphics, 1, width / 2, 18, 0x10 | 1);
                                        if (menuLevel == 1) {
                                            for (index = 2, subIndex = 0; index <= 10; index++) {
                                                // This is the same hero list, but six per page with
                                                // 20-pixel rows, and each hero's favour is drawn 76
                                                // pixels right of the name.
                                                if (subIndex >= (selection[1] / 6) * 6 && subIndex <= (selection[1] / 6) * 6 + 5) {
                                                    graphics.setClip(0, 0, width, height);
                                                    graphics.setColor(0xffffff);
                                                    graphics.drawString(heroes[index].name, drawX, drawY + subIndex % 6 * 20, 0x10 | 4);
                                                    System.out.println(new StringBuffer().append("man[i].love").append(heroes[index].favour).toString());
                                                    // drawNumber places up to three digits at x, x + 8
                                                    // and x + 16 after the name.
                                                    drawNumber(graphics, heroes[index].favour, drawX + 76, drawY + subIndex % 6 * 20);
                                                }
                                                subIndex++;
                                            }

                                            graphics.setClip(0, 0, width, height);
                                            graphics.setColor(0xff0000);
                                            graphics.drawRect(drawX - 8, (drawY - 4) + selection[1] % 6 * 20, 110, 20);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;

                        case 8:
                            // Shop: three rows at 16-pixel spacing with the gold line above them;
                            // at menuLevel 1 a larger frame lists items to buy or to sell.
                            drawX = 32;
                            drawY = 40;
                            drawFrame(graphics, drawX, drawY - 16, 7, 7, false, 0x707070, true, 0xd0d3ec);
                            drawX += 20;
                            drawY = drawY + 20 + 20;
                            graphics.setClip(0, 0, width, height);
                            graphics.setColor(0);
                            graphics.drawString("地精商店：", width / 2, drawY - 36, 0x10 | 1);
                            graphics.drawString(new StringBuffer().append("持有财产：").append(units[0].gold).append("G").toString(), drawX, drawY - 20, 0x10 | 4);
                            graphics.drawString("买", drawX + 8, drawY, 0x10 | 4);
                            graphics.drawString("卖", drawX + 8, drawY + 16, 0x10 | 4);
                            graphics.drawString("离开", drawX + 8, drawY + 32, 0x10 | 4);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(drawX - 2, (drawY - 2) + selection[0] * 16, 60, 16);
                            if (menuLevel == 1) {
                                graphics.setClip(0, 0, width, height);
                                drawX = 16;
                                drawY = 20;
                                drawFrame(graphics, drawX, drawY, 8, 10, false, 0x707070, true, 0xdaf3d8);
                                graphics.setColor(0);
                                graphics.drawString(new StringBuffer().append("持有财产：").append(units[0].gold).append("G").toString(), drawX + 20, drawY + 20, 0x10 | 4);
                                drawX += 20;
                                drawY += 40;
                                // The buy list shows all six items at their full price. The
                                // sell list shows only owned items at price / 2 rounded down, so a
                                // price of 15 sells for 7.
                                switch (selection[0]) {
                                    case 0:
                                        index = 0;
                                        subIndex = 0;
                                        while (index < 6) {
                                            // Each buy row shows name, price and count; rows are
                                            // 17 pixels apart.
                                            graphics.drawString(new StringBuffer().append(items[index].name).append("/").append(items[index].price).append("G").toString(), drawX, (drawY + subIndex * 17), 0x10 | 4);
                                            graphics.drawString(new StringBuffer().append(" ").append(items[index].count).toString(), drawX + 85 + 4, (drawY + subIndex * 17), 0x10 | 4);
                                            index++;
                                            subIndex++;
                                        }
                                        graphics.setColor(0xff0000);
                                        // The buy highlight wraps with selection[1] % 6, while the
                                        // sell highlight below uses selection[1] directly.
                                        graphics.drawRect(drawX - 2, (drawY - 2) + selection[1] % 6 * 17, 110, 17);
                                        // battleState2 of 1 marks a refused purchase; the run loop
                                        // clears it after one second, and a left soft key press
                                        // clears it at once.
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
                                                    graphics.drawString(new StringBuffer().append(items[index].name).append("/").append(items[index].price / 2).append("G").toString(), drawX, (drawY + subIndex * 17), 0x10 | 4);
                                                    graphics.drawString(new StringBuffer().append(" ").append(items[index].count).toString(), drawX + 85 + 4, (drawY + subIndex * 17), 0x10 | 4);
                                                }
                                                subIndex++;
                                            }
                                            index++;
                                        }
                                        // The sell list reuses the same flag for its own refusal
                                        // text.
                                        if (battleState2 == 1) {
                                            message = "此物品不能卖";
                                            drawCenteredText(graphics);
                                        }
                                        if (ownedCount > 0) {
                                            graphics.setColor(0xff0000);
                                            graphics.drawRect(drawX - 2, (drawY - 2) + selection[1] * 17, 110, 17);
                                        }
                                        break;

                                    default:
                                        break;
                                }
                            }
                            break;

                        case 9:
                            // Forest: a title line and three options, with the box starting at y
                            // 58 and moving 16 pixels per row.
                            if (menuLevel == 0) {
                                drawFrame(graphics, 40, 20, 5, 6, false, 0, false, 0);
                                graphics.setColor(0);
                                graphics.drawString("森林", width / 2, 40, 0x10 | 1);
                                graphics.drawString("漫步", width / 2, 60, 0x10 | 1);
                                graphics.drawString("邀请", width / 2, 76, 0x10 | 1);
                                graphics.drawString("离开", width / 2, 92, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 16, 58 + selection[0] * 16, 32, 16);
                            } else if (menuLevel == 1 && selection[0] == 1) {
                                drawX = 16;
                                drawY = 40;
                                drawFrame(graphics, drawX, drawY, 8, 8, false, 0x707070, true, 0xdaf3d8);
                                graphics.setColor(0);

                                drawX = drawX + 20 + 2;
                                drawY = drawY + 25;

                                for (index = 0, subIndex = 0; index < 9; index++) {
                                    // Heroes 2 to 10 again, six per page and 16 pixels apart; the
                                    // highlight row is selection[1] % 6.
                                    if (subIndex >= (selection[1] / 6) * 6 && subIndex <= (selection[1] / 6) * 6 + 5) {
                                        graphics.setColor(0);
                                        graphics.drawString(heroes[index + 2].name, drawX, drawY + subIndex % 6 * 16, 0x10 | 4);
                                        drawNumber(graphics, heroes[index + 2].favour, width / 2 + 30, drawY + subIndex % 6 * 16);
                                        graphics.setColor(0xff0000);
                                        // The box is drawn once per visible row, always at the
                                        // same rectangle for selection[1] % 6.
                                        graphics.drawRect(drawX - 4, (drawY - 2) + selection[1] % 6 * 16, 107, 16);
                                    }
                                    subIndex++;
                                }

                            } else if (menuLevel == 2) {
                                switch (selection[0]) {
                                    case 0:
                                        drawCenteredText(graphics);
                                        break;

                                    case 1:
                                        drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                        graphics.setClip(0, 0, width, height);
                                        graphics.setColor(0);
                                        drawY = 60;
                                        graphics.drawString(new StringBuffer().append("使用").append(skillNames[0]).toString(), width / 2, drawY, 0x10 | 1);
                                        graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                        graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                        graphics.setColor(0xff0000);
                                        // The forest and cave confirmations keep their answer in
                                        // selection[2], not selection[1].
                                        graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + selection[2] * 16, 20, 16);
                                        break;
                                }
                            }
                            break;

                        case 10:
                            // Tower: option 0 has a confirmation at menuLevel 1, and the result
                            // shows at menuLevel 2.
                            if (menuLevel == 0) {
                                drawFrame(graphics, 40, 20, 5, 6, false, 0, false, 0);
                                graphics.setColor(0);
                                graphics.drawString("大法师塔", width / 2, 40, 0x10 | 1);
                                graphics.drawString("学习", width / 2, 60, 0x10 | 1);
                                graphics.drawString("指导", width / 2, 76, 0x10 | 1);
                                graphics.drawString("离开", width / 2, 92, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 16, 58 + selection[0] * 16, 32, 16);
                            } else if (menuLevel == 1) {
                                if (selection[0] == 0) {
                                    drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                    graphics.setClip(0, 0, width, height);
                                    graphics.setColor(0);
                                    drawY = 60;
                                    graphics.drawString(new StringBuffer().append("使用").append(skillNames[1]).toString(), width / 2, drawY, 0x10 | 1);
                                    graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                    graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                    graphics.setColor(0xff0000);
                                    graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + selection[menuLevel] * 16, 20, 16);
                                }
                            } else if (menuLevel == 2) {
                                drawCenteredText(graphics);
                            }
                            break;

                        case 11:
                            // Tavern: drawing the top menu resets amount to 0, so every return to
                            // it starts the next choice from zero.
                            if (menuLevel == 0) {
                                amount = 0;
                                drawFrame(graphics, 40, 20, 5, 6, false, 0, false, 0);
                                graphics.setColor(0);
                                graphics.drawString("矮人酒馆", width / 2, 40, 0x10 | 1);
                                graphics.drawString("投资", width / 2, 60, 0x10 | 1);
                                graphics.drawString("出售", width / 2, 76, 0x10 | 1);
                                graphics.drawString("离开", width / 2, 92, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 16, 58 + selection[0] * 16, 32, 16);

                            } else if (menuLevel == 1) {
                                switch (selection[0]) {
                                    case 0:
                                        // Investing is offered only when units[0].gold is
                                        // above 0, and selling only when investment is above 0;
                                        // otherwise the matching refusal is shown.
                                        if (units[0].gold > 0) {
                                            // The amount screen shows the gold held and the amount
                                            // chosen; nothing is moved until fire.
                                            drawFrame(graphics, 8, 40, 9, 5, false, 0, false, 0);
                                            graphics.drawString("按上下键选择金额", 28, 60, 0x14);
                                            graphics.drawString(new StringBuffer().append("持有财产：").append(units[0].gold).toString(), 28, 80, 0x14);
                                            graphics.drawString(new StringBuffer().append("投资金额: ").append(amount).toString(), 28, 100, 0x14);
                                        } else {
                                            message = "金钱不足，无法投资。";
                                            drawCenteredText(graphics);
                                        }
                                        break;

                                    case 1:
                                        if (investment > 0) {
                                            drawFrame(graphics, 8, 40, 9, 5, false, 0, false, 0);
                                            graphics.drawString("按上下键选择金额", 28, 60, 0x14);
                                            graphics.drawString(new StringBuffer().append("持有财产：").append(units[0].gold).toString(), 28, 80, 0x14);
                                            graphics.drawString(new StringBuffer().append("出售金额: ").append(amount).toString(), 28, 100, 0x14);
                                        } else {
                                            message = "您还没有投资呢，所以不能出售。";
                                            drawCenteredText(graphics);
                                        }
                                        break;
                                }
                            } else if (menuLevel == 2) {
                                drawCenteredText(graphics);
                            }
                            break;

                        case 13:
                            // Cave: same layout as the forest, with its confirmation as the third
                            // level at menuLevel 2.
                            if (menuLevel == 0) {
                                drawFrame(graphics, 40, 20, 5, 6, false, 0, false, 0);
                                graphics.setColor(0);
                                graphics.drawString("洞窟", width / 2, 40, 0x10 | 1);
                                graphics.drawString("探险", width / 2, 60, 0x10 | 1);
                                graphics.drawString("邀请", width / 2, 76, 0x10 | 1);
                                graphics.drawString("离开", width / 2, 92, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 16, 58 + selection[0] * 16, 32, 16);
                            } else if (menuLevel == 1 && selection[0] == 1) {
                                drawX = 16;
                                drawY = 40;
                                drawFrame(graphics, drawX, drawY, 8, 8, false, 0x707070, true, 0xdaf3d8);
                                graphics.setColor(0);

                                drawX = drawX + 20 + 2;
                                drawY = drawY + 25;

                                for (index = 0, subIndex = 0; index < 9; index++) {
                                    if (subIndex >= (selection[1] / 6) * 6 && subIndex <= (selection[1] / 6) * 6 + 5) {
                                        graphics.setColor(0);
                                        graphics.drawString(heroes[index + 2].name, drawX, drawY + subIndex % 6 * 16, 0x10 | 4);
                                        drawNumber(graphics, heroes[index + 2].favour, width / 2 + 30, drawY + subIndex % 6 * 16);
                                        graphics.setColor(0xff0000);
                                        graphics.drawRect(drawX - 4, (drawY - 2) + selection[1] % 6 * 16, 107, 16);
                                    }
                                    subIndex++;
                                }

                            } else if (menuLevel == 2) {
                                drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                graphics.setClip(0, 0, width, height);
                                graphics.setColor(0);
                                drawY = 60;
                                graphics.drawString(new StringBuffer().append("使用").append(skillNames[0]).toString(), width / 2, drawY, 0x10 | 1);
                                graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + selection[2] * 16, 20, 16);
                            }
                            break;

                        case 14:
                            // Town: only option 1 has a confirmation, at menuLevel 1.
                            if (menuLevel == 0) {
                                drawFrame(graphics, 40, 20, 5, 6, false, 0, false, 0);
                                graphics.setColor(0);
                                graphics.drawString("小城", width / 2, 40, 0x10 | 1);
                                graphics.drawString("治理", width / 2, 60, 0x10 | 1);
                                graphics.drawString("救济", width / 2, 76, 0x10 | 1);
                                graphics.drawString("离开", width / 2, 92, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 16, 58 + selection[0] * 16, 32, 16);
                            } else if (menuLevel == 1 && selection[0] == 1) {
                                drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                graphics.setClip(0, 0, width, height);
                                graphics.setColor(0);
                                drawY = 60;
                                graphics.drawString(new StringBuffer().append("使用").append(skillNames[2]).toString(), width / 2, drawY, 0x10 | 1);
                                graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + selection[menuLevel] * 16, 20, 16);
                            } else if (menuLevel == 2) {
                                drawCenteredText(graphics);
                            }
                            break;

                        case 16:
                            // Temple: two options 18 pixels apart, with the box starting at y 78.
                            if (menuLevel == 0) {
                                drawFrame(graphics, 40, 40, 5, 5, false, 0, false, 0);
                                graphics.setColor(0);
                                graphics.drawString("神庙", width / 2, 60, 0x10 | 1);
                                graphics.drawString("捐赠", width / 2, 80, 0x10 | 1);
                                graphics.drawString("离开", width / 2, 98, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 16, 78 + selection[0] * 18, 32, 16);
                            } else if (menuLevel == 1 && selection[0] == 0) {
                                drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                graphics.setClip(0, 0, width, height);
                                graphics.setColor(0);
                                drawY = 60;
                                graphics.drawString(new StringBuffer().append("使用").append(skillNames[2]).toString(), width / 2, drawY, 0x10 | 1);
                                graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + selection[menuLevel] * 16, 20, 16);
                            } else if (menuLevel == 2) {
                                drawCenteredText(graphics);
                            }
                            break;

                        case 17:
                            // Arena: both options can show a confirmation at menuLevel 1, each
                            // naming a different skill.
                            if (menuLevel == 0) {
                                drawFrame(graphics, 40, 20, 5, 6, false, 0, false, 0);
                                graphics.setColor(0);
                                graphics.drawString("竞技场", width / 2, 40, 0x10 | 1);
                                graphics.drawString("比赛", width / 2, 60, 0x10 | 1);
                                graphics.drawString("搜索", width / 2, 76, 0x10 | 1);
                                graphics.drawString("离开", width / 2, 92, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 16, 58 + selection[0] * 16, 32, 16);
                            } else if (menuLevel == 1 && selection[0] == 1) {
                                drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                graphics.setClip(0, 0, width, height);
                                graphics.setColor(0);
                                drawY = 60;
                                // In the arena, row 1 confirms skillNames[5] and row 0 confirms
                                // skillNames[4].
                                graphics.drawString(new StringBuffer().append("使用").append(skillNames[5]).toString(), width / 2, drawY, 0x10 | 1);
                                graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + selection[menuLevel] * 16, 20, 16);

                            } else if (menuLevel == 1 && selection[0] == 0) {
                                drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                graphics.setClip(0, 0, width, height);
                                graphics.setColor(0);
                                drawY = 60;
                                graphics.drawString(new StringBuffer().append("使用").append(skillNames[4]).toString(), width / 2, drawY, 0x10 | 1);
                                graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + selection[menuLevel] * 16, 20, 16);

                            } else if (menuLevel == 2) {
                                drawCenteredText(graphics);
                            }
                            break;

                        case 19:
                            // Ending: full background, both sides' portraits and names, then the
                            // content of the current page.
                            paintBackground(graphics);
                            portraitSprite.draw(graphics, 0, 36, 60, 20);
                            portraitSprite.draw(graphics, 1, width / 2 + 8, 60, 20);

                            graphics.setClip(0, 0, width, height);
                            graphics.setColor(0xffffff);
                            graphics.drawString(heroes[0].name, 40, 30, 20);
                            graphics.drawString(heroes[1].name, width / 2 + 20, 30, 20);
                            // paint only draws the ending pages; the run loop tallies princeTally
                            // and rivalTally once for each page as it turns to it.
                            if (endingPage <= lordNames.length + 1) {
                                graphics.setColor(0xffffff);
                                if (endingPage < 10) {
                                    // endingPage 0 is raised to 1 so that heroes[endingPage + 1]
                                    // and endingTexts[endingPage - 1] start at the first lord. The
                                    // write stays after paint returns.
                                    if (endingPage == 0) {
                                        endingPage = 1;
                                    }
                                    portraitSprite.draw(graphics, endingPage + 1, 10, 140, 20);
                                    graphics.setClip(0, 0, width, height);
                                    if (heroes[endingPage + 1].favour > heroes[endingPage + 1].rivalFavour) {
                                        drawWrappedText(graphics, endingTexts[endingPage - 1][0]);
                                    } else {
                                        drawWrappedText(graphics, endingTexts[endingPage - 1][1]);
                                    }

                                    graphics.setClip(0, 0, width, height);
                                    // The run loop adds this page's lord to the tallies before it
                                    // repaints, so the numbers shown already include it.
                                    drawNumber(graphics, princeTally, 50, 120);
                                    drawNumber(graphics, rivalTally, 110, 120);
                                } else if (endingPage == 10) {
                                    portraitSprite.draw(graphics, endingPage + 1, 10, 140, 20);
                                    // Ties pick the first text of endingTexts[9]; princeTally 6 and
                                    // rivalTally 6 draw entry [0].
                                    if (rivalTally <= princeTally) {
                                        drawWrappedText(graphics, endingTexts[endingPage - 1][0]);
                                    } else {
                                        drawWrappedText(graphics, endingTexts[endingPage - 1][1]);
                                    }

                                    drawNumber(graphics, princeTally, 50, 120);
                                    drawNumber(graphics, rivalTally, 110, 120);
                                }
                            }
                            graphics.setClip(0, 0, width, height);
                            if (endingPage == 11) {
                                // The test here is strict, so a tie selects the second message.
                                // With princeTally 6 and rivalTally 6 the else branch runs.
                                if (princeTally > rivalTally) {
                                    message = new StringBuffer().append(heroes[0].name).append("成功的在最终决战中战胜了恐惧魔王,为洛丹伦王国带来了久违的和平。").toString();
                                } else {
                                    message = new StringBuffer().append(heroes[0].name).append("在最终决战中的失败标志着洛丹伦王国的全面溃败。天灾军团占领这里已经是不可避免的了……").toString();
                                }
                                // scrollX is reused here as the message length; lines are eight
                                // characters, 16 pixels apart from y 20.
                                scrollX = message.length();
                                drawFrame(graphics, 0, 0, 10, 12, true, 0, false, 0);
                                graphics.setColor(0xffffff);
                                for (index = 0; index < scrollX / 8; index++) {
                                    graphics.drawString(message.substring(index * 8, index * 8 + 8), width / 2, 20 + 16 * index, 0x10 | 1);
                                }

                                if (message.length() % 8 > 0) {
                                    graphics.drawString(message.substring(index * 8, scrollX), width / 2, 20 + 16 * index, 0x10 | 1);
                                }
                            }
                            System.out.println(new StringBuffer().append("touPiaoCounter").append(endingPage).toString());
                            break;

                        case 20:
                            // Event menu reached after an ambush: three options, with a
                            // confirmation at menuLevel 1 for the first.
                            if (menuLevel == 0) {
                                drawFrame(graphics, 40, 20, 5, 6, false, 0, false, 0);
                                graphics.setColor(0);
                                graphics.drawString("处理事件", width / 2, 40, 0x10 | 1);
                                graphics.drawString("正面战斗", width / 2, 60, 0x10 | 1);
                                graphics.drawString("快速突击", width / 2, 76, 0x10 | 1);
                                graphics.drawString("使用计谋", width / 2, 92, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 32, 58 + selection[0] * 16, 64, 16);
                            } else if (menuLevel == 1 && selection[0] == 0) {
                                drawFrame(graphics, 32, 30, 6, 5, false, 0, false, 0);
                                graphics.setClip(0, 0, width, height);
                                graphics.setColor(0);
                                drawY = 60;
                                graphics.drawString(new StringBuffer().append("使用").append(skillNames[3]).toString(), width / 2, drawY, 0x10 | 1);
                                graphics.drawString("是", width / 2, drawY + 16, 0x10 | 1);
                                graphics.drawString("否", width / 2, drawY + 32, 0x10 | 1);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(width / 2 - 10, (drawY - 2 + 16) + selection[menuLevel] * 16, 20, 16);
                            } else if (menuLevel == 2) {
                                drawCenteredText(graphics);
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                case 3:
                    // The fight screen draws only the animation frame, without the map.
                    drawFight(graphics);
                    break;

                case 6:
                    // The hero with the higher strength wins; on equal strength hero 0 is the one that
                    // fails. The loser's restDays entry is set to 3 on every repaint of this phase.
                    if (heroes[0].strength > heroes[1].strength) {
                        message = new StringBuffer().append(heroes[1].name).append("战斗失败").toString();
                        restDays[1] = 3;
                    } else {
                        message = new StringBuffer().append(heroes[0].name).append("战斗失败").toString();
                        restDays[0] = 3;
                    }

                    drawCenteredText(graphics);
                    break;

                default:
                    break;
            }
        } catch (Exception ex) {
            // Any exception in paint is printed and the rest of the frame is skipped; the next
            // repaint starts over from the top.
            ex.printStackTrace();
        }
    }

    // A number of -1 draws the two-digit month and day counters at fixed positions.
    public void drawNumber(Graphics g, int number, int x, int y) {
        g.setClip(0, 0, width, height);
        if (number == -1) {
            // month and day are drawn as two digits each at fixed x positions: month 3 draws 0 and
            // 3, day 15 draws 1 and 5.
            digitFont.draw(g, month / 10, 6, 1, 20);
            digitFont.draw(g, month % 10, 16, 1, 20);
            digitFont.draw(g, day / 10, 36, 1, 20);
            digitFont.draw(g, day % 10, 43, 1, 20);
        } else {
            // Digits go at x, x + 8 and x + 16 without leading zeros: 105 draws 1, 0 and 5, 42
            // draws 4 and 2 in the last two places, and 7 draws only at x + 16. Negative values
            // other than -1 draw nothing.
            if (number >= 100) {
                digitFont.draw(g, number / 100, x, y, 20);
            }
            if (number >= 10) {
                digitFont.draw(g, number % 100 / 10, x + 8, y, 20);
            }
            if (number >= 0) {
                digitFont.draw(g, number % 100 % 10, x + 16, y, 20);
            }

        }
        g.setClip(0, 0, width, height);
    }

    // Draws one page (six lines of eight characters) of the message.
    public void drawText(Graphics g) {
    drawX = 166;
    drawY = 140;
    // The frame sits at (20, 20) with 8 by 9 cells; the first drawX and drawY values are replaced
    // before any text is drawn.
    drawFrame(g, 20, 20, 8, 9, false, 0, false, 0);
    drawX = 45;
    drawY = 40;
    g.setColor(0);
    // Lines are eight characters and selection[1] is the page number. For a 53-character message,
    // page 0 draws six full lines and skips the tail; page 1 draws none and then the tail,
    // substring(48, 53).
    for (index2 = message.length(), index = 0; index + selection[1] * 6 < index2 / 8 && index < 6; index++) {
    g.drawString(message.substring((index + selection[1] * 6) * 8, (index + selection[1] * 6) * 8 + 8), drawX, drawY + 20 * index, 20);
    }
    // The tail line goes on the row after the full lines, and only while fewer than six rows of
    // this page were used.
    if (index < 6 && index2 % 8 > 0) {
    g.drawString(message.substring((index + selection[1] * 6) * 8, index2), drawX, drawY + 20 * index, 20);
    }
    }
    public void drawFight(Graphics g) {
        // Draws fight frame tick % 4 around unit 0, 5 pixels left of and 25 above its screen
        // position. The phase 3 loop raises tick every 100 ms, so the frames cycle 0 to 3; nothing
        // is drawn while the sprite is null.
        if (fightSprite != null)	{
            try {
                fightSprite.draw(g, tick % 4, units[0].originX - camera.offsetX - 5,
                        units[0].originY - camera.offsetY - 25, 20);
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
        // The upper bound is clamped to aboutLines.length, so the last page can hold fewer than
        // six entries.
        for (index = selection[1] * 6; index < ((selection[1] + 1) * 6 > aboutLines.length?aboutLines.length:(selection[1] + 1) * 6); index++) {
            // Lines of six characters or fewer are drawn at x (176 - 64) / 2 = 56, longer ones at
            // 45; the row is index % 6, 20 pixels apart from y 40.
            g.drawString(aboutLines[index],
                    aboutLines[index].length() <= 6 ? (width - 64) / 2
                            : drawX, drawY + 20
                            * (index % 6), 20);
        }
    }

    /**
     * Draws message in a frame at (18, 50), eight characters per line from y 70 and 16 pixels
     * apart. A message under six characters is centred by assuming 17 pixels per character: 3
     * characters give x = (176 - 51) / 2 = 62. Longer messages start at x 43.
     */
    public void drawCenteredText(Graphics g) {
    drawX = width / 2;
    scrollX = this.message.length();
    drawY = 50;
    drawFrame(g, drawX - 70, drawY, 8, 6, false, 0, false, 0);
    g.setColor(0);
    drawX -= 45;
    if (scrollX < 6) {
    drawX = (width - this.message.length() * 17) / 2;
    }
    drawY = 70;
    // scrollX holds the message length here.
    for (index = 0; index < scrollX / 8; index++) {
    g.drawString(this.message.substring(index * 8, index * 8 + 8), drawX, drawY + 16 * index, 20);
    }
    if (this.message.length() % 8 > 0) {
    g.drawString(this.message.substring(index * 8, scrollX), drawX, drawY + 16 * index, 20);
    }
    }



    // Handles the game keys (up, left, right, down, fire) and the two soft keys.
    protected void keyPressed(int keyCode) {
        // This block runs before the inBattle check below in the same call. Setting inBattle here
        // makes that block run at once, so any key in endingPage 11 clears the message and starts
        // a new game in a single press.
        if (endingPage == 11) {
            endingPage = 0;
            inBattle = true;
            message = null;
        }
        if (inBattle) {
            finished = false;
            newGame();
            inBattle = false;
            endingPage = 0;
            rivalTally = 0;
            princeTally = 0;
            mapState = 1;
            return;
        }
        // mapState 19 swallows every key, but only after the two reset blocks above have run.
        // endingPage 11 and inBattle still take effect in that state.
        if (mapState == 19) {
            return;
        }
        // getGameAction maps the key to a Canvas game action: 1 is UP, 2 LEFT, 5 RIGHT, 6 DOWN and
        // 8 FIRE. The soft key checks after this switch also run on every press.
        switch (getGameAction(keyCode)) {
            case 1: // up
                switch (phase) {
                    case 1:
                        switch (subState) {
                            case 3:
                                if (menuLevel == 0) {
                                    // (n + 4) % 5 steps back one row with wrap, so row 0 goes to
                                    // row 4.
                                    selection[0] = (selection[0] + 4) % 5;
                                    dirty = true;
                                    break;
                                }
                                // Below the top level, up turns the text back one page and stops
                                // at page 0.
                                if (selection[1] > 0) {
                                    selection[1]--;
                                }
                                break;
                            case 5:
                                // subState 5 has two rows, so up and down both flip between them.
                                selection[0] = (selection[0] + 1) % 2;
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
                                    // While the intro scrolls, up and down move it by 5 pixels.
                                    drawY -= 5;
                                    repaint();
                                }
                                break;
                            case 3:
                                // A heroes[lordIndex].favour below 40 selects the menu built
                                // from battleMenuItems, with a three-entry sub-list. At 40 or
                                // more, the menu comes from actionMenuItems. The left soft key
                                // handler tests the same threshold, so the two tests must change
                                // together.
                                if (heroes[lordIndex].favour < 40) {
                                    if (menuLevel == 0) {
                                        // The wrap uses the battle menu's length; with two rows,
                                        // up and down both toggle between them.
                                        selection[menuLevel] = (selection[menuLevel] + battleMenuItems.length - 1) % battleMenuItems.length;
                                    } else if (menuLevel == 1) {
                                        // (n + 2) % 3 steps back one of three rows: 0 goes to 2.
                                        selection[menuLevel] = (selection[menuLevel] + 2) % 3;
                                    }
                                    repaint();
                                } else if (menuLevel == 0) {
                                    // Top level of the five-row action menu: step back one row
                                    // with wrap.
                                    selection[menuLevel] = (selection[menuLevel] + actionMenuItems.length - 1) % actionMenuItems.length;
                                } else if (menuLevel == 1) {
                                    // In the actionMenuItems menu, options 0 and 1 have two
                                    // sub-entries and option 3 has giftCount entries. Option 2 and
                                    // any other option have no sub-list for up and down to move.
                                    if (selection[0] != 0 && selection[0] != 1) {
                                        if (selection[0] == 3 && giftCount > 0) {
                                            // The giftCount > 0 guard keeps the modulus from being
                                            // zero, which would throw ArithmeticException when
                                            // nothing is listed. The ownedCount > 0 and
                                            // markMastered() > 0 tests in this method serve the
                                            // same purpose.
                                            selection[menuLevel] = (selection[menuLevel] + giftCount - 1) % giftCount;
                                        }
                                    } else {
                                        selection[menuLevel] = (selection[menuLevel] + 1) % 2;
                                    }
                                }
                                repaint();
                                break;
                            case 6:
                                if (menuLevel == 0) {
                                    // (n + 6) % 7 steps back one of the seven system rows.
                                    selection[0] = (selection[0] + 6) % 7;
                                } else if (selection[0] >= 3 && selection[0] <= 5 && menuLevel == 1 && selection[1] > 0) {
                                    selection[1]--;
                                }
                                repaint();
                                break;
                            case 7:
                                if (menuLevel == 0) {
                                    selection[menuLevel] = (selection[menuLevel] + statusMenuItems.length - 1) % statusMenuItems.length;
                                } else if (menuLevel == 1) {
                                    switch (selection[0]) {
                                        case 0:
                                            // paint's row 0 detail does not read selection[1], so
                                            // this wrap through 0 to 5 changes nothing that is
                                            // drawn.
                                            selection[menuLevel] = (selection[menuLevel] + 5) % 6;
                                            break;
                                        case 1:
                                            if (ownedCount > 0) {
                                                selection[menuLevel] = (selection[menuLevel] + ownedCount - 1) % ownedCount;
                                            }
                                            break;
                                        case 2:
                                            // Nine entries, one per lord in heroes 2 to 10.
                                            selection[menuLevel] = (selection[menuLevel] + 9 - 1) % 9;
                                            break;
                                        case 3:
                                            selection[menuLevel] = (selection[menuLevel] + 9 - 1) % 9;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                repaint();
                                break;
                            case 8:
                                if (menuLevel == 0) {
                                    // Shop top level: three rows.
                                    selection[0] = (selection[0] + 2) % 3;
                                } else if (menuLevel == 1) {
                                    switch (selection[0]) {
                                        case 0:
                                            // The buy list wraps over all six slots, held or not.
                                            selection[1] = (selection[1] + 5) % 6;
                                            break;
                                        case 1:
                                            if (ownedCount > 0) {
                                                selection[menuLevel] = (selection[menuLevel] + ownedCount - 1) % ownedCount;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                repaint();
                                break;
                            case 9:
                                if (menuLevel == 0) {
                                    selection[menuLevel] = (selection[menuLevel] + 2) % 3;
                                } else if (menuLevel == 1 && selection[0] == 1) {
                                    // Nine lords to invite, in the order of heroes 2 to 10.
                                    selection[menuLevel] = (selection[menuLevel] + 9 - 1) % 9;
                                } else if (menuLevel == 2 && selection[0] == 1) {
                                    // The third-level yes/no confirmation.
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 10:
                            case 20:
                                if (menuLevel == 0) {
                                    selection[menuLevel] = (selection[menuLevel] + 2) % 3;
                                } else if (menuLevel == 1) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 11:
                                if (menuLevel == 0) {
                                    selection[menuLevel] = (selection[menuLevel] + 2) % 3;
                                    repaint();
                                    break;
                                }
                                if (menuLevel == 1) {
                                    switch (selection[0]) {
                                        case 0:
                                            // Up adds 100 and undoes the step if it would pass the
                                            // gold held: with 250 gold the amount goes 100, 200
                                            // and then stays at 200.
                                            amount += 100;
                                            if (amount > units[0].gold) {
                                                amount -= 100;
                                            }
                                            break;
                                        case 1:
                                            // For selling the step is undone above 100, so amount
                                            // goes from 0 to 100 and stays there.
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
                                if (menuLevel == 0) {
                                    selection[menuLevel] = (selection[menuLevel] + 2) % 3;
                                    repaint();
                                    break;
                                }
                                if (menuLevel == 1) {
                                    switch (selection[0]) {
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
                                if (menuLevel == 0) {
                                    selection[menuLevel] = (selection[menuLevel] + 2) % 3;
                                } else if (menuLevel == 1 && selection[0] == 1) {
                                    selection[menuLevel] = (selection[menuLevel] + 9 - 1) % 9;
                                } else if (menuLevel == 2) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 14:
                                if (menuLevel == 0) {
                                    // Town: only option 1 has a sub-list, the two-row
                                    // confirmation.
                                    selection[menuLevel] = (selection[menuLevel] + 2) % 3;
                                } else if (menuLevel == 1 && selection[0] == 1) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 15:
                                if (menuLevel == 0) {
                                    // mapState 15 moves its selections the same way as the tower.
                                    selection[menuLevel] = (selection[menuLevel] + 2) % 3;
                                } else if (menuLevel == 1) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 16:
                                // The temple flips the current level's row between 0 and 1 without
                                // its own repaint; the repaint at the end of keyPressed draws the
                                // change.
                                selection[menuLevel] = (selection[menuLevel] + 1) % 2;
                                break;
                            case 17:
                                if (menuLevel == 0) {
                                    selection[menuLevel] = (selection[menuLevel] + 2) % 3;
                                } else if (menuLevel == 1) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 18:
                                if (menuLevel == 0) {
                                    // mapState 18 wraps its top level over three rows and breaks
                                    // out without a repaint of its own.
                                    selection[menuLevel] = (selection[menuLevel] + 2) % 3;
                                    break;
                                }
                                // markMastered is called up to three times in this line and the
                                // next; each call sets flags again and returns the same count
                                // while favour is unchanged.
                                if (menuLevel == 1 && selection[0] == 1 && markMastered() > 0) {
                                    selection[menuLevel] = (selection[menuLevel] + (markMastered() - 1)) % markMastered();
                                    break;
                                }
                                if (menuLevel == 2) {
                                    selection[menuLevel] = (selection[menuLevel] + 2) % 3;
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
                // Left and right move through the title rows the same way up and down do, and also
                // set dirty.
                if (menuLevel == 0 && subState == 3 && phase == 1) {
                    selection[0] = (selection[0] + 4) % 5;
                    dirty = true;
                }
                break;
            case 5: // right
                if (menuLevel == 0 && subState == 3 && phase == 1) {
                    selection[0] = (selection[0] + 1) % 5;
                    dirty = true;
                }
                break;
            case 6: // down
                switch (phase) {
                    case 1:
                        switch (subState) {
                            case 3:
                                if (menuLevel == 0) {
                                    selection[0] = (selection[0] + 1) % 5;
                                    dirty = true;
                                    break;
                                }
                                switch (selection[0]) {
                                    case 2:
                                        // Pages of the title-menu text are 8 * 6 = 48 characters.
                                        // With a 100-character message, selection[1] goes 0, 1, 2 and
                                        // then wraps to 0, because 100 is not greater than 144.
                                        // message must be non-null when this runs.
                                        if (message.length() > (selection[1] + 1) * 8 * 6) {
                                            selection[1]++;
                                            break;
                                        }
                                        selection[1] = 0;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 5:
                                selection[0] = (selection[0] + 1) % 2;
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
                                if (heroes[lordIndex].favour < 40) {
                                    if (menuLevel == 0) {
                                        selection[menuLevel] = (selection[menuLevel] + 1) % battleMenuItems.length;
                                    } else if (menuLevel == 1) {
                                        selection[menuLevel] = (selection[menuLevel] + 1) % 3;
                                    }
                                } else if (menuLevel == 0) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % actionMenuItems.length;
                                } else if (menuLevel == 1) {
                                    if (selection[0] == 0 || selection[0] == 1) {
                                        selection[menuLevel] = (selection[menuLevel] + 1) % 2;
                                    }
                                    if (selection[0] == 3 && giftCount > 0) {
                                        selection[menuLevel] = (selection[menuLevel] + 1) % giftCount;
                                    }
                                }
                                repaint();
                                break;
                            case 6:
                                if (menuLevel == 0) {
                                    // (n + 1) % 7 steps forward one system row with wrap.
                                    selection[0] = (selection[0] + 1) % 7;
                                } else if (selection[0] >= 3 && selection[0] <= 4 && menuLevel == 1) {
                                    // This is the same 48-character paging as the title menu. It
                                    // applies only to options 3 and 4, whose fire action puts
                                    // guideText or helpText into message.
                                    if (message.length() > (selection[1] + 1) * 48) {
                                        selection[1]++;
                                    } else {
                                        selection[1] = 0;
                                    }
                                } else if (selection[0] == 5 && menuLevel == 1 && selection[1] > 1) {
                                    selection[1] = 0;
                                }
                                repaint();
                                break;
                            case 7:
                                if (menuLevel == 0) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % statusMenuItems.length;
                                } else if (menuLevel == 1) {
                                    switch (selection[0]) {
                                        case 0:
                                            selection[1] = (selection[1] + 1) % 6;
                                            break;
                                        case 1:
                                            if (ownedCount > 0) {
                                                selection[menuLevel] = (selection[menuLevel] + 1) % ownedCount;
                                            }
                                            break;
                                        case 2:
                                            selection[menuLevel] = (selection[menuLevel] + 1) % 9;
                                            break;
                                        case 3:
                                            selection[menuLevel] = (selection[menuLevel] + 1) % 9;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                repaint();
                                break;
                            case 8:
                                if (menuLevel == 0) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 3;
                                } else if (menuLevel == 1) {
                                    switch (selection[0]) {
                                        case 0:
                                            selection[1] = (selection[1] + 1) % 6;
                                            break;
                                        case 1:
                                            if (ownedCount > 0) {
                                                selection[menuLevel] = (selection[menuLevel] + 1) % ownedCount;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                repaint();
                                break;
                            case 9:
                                if (menuLevel == 0) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 3;
                                } else if (menuLevel == 1 && selection[0] == 1) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 9;
                                } else if (menuLevel == 2 && selection[0] == 1) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 10:
                            case 20:
                                if (menuLevel == 0) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 3;
                                } else if (menuLevel == 1) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 11:
                            case 12:
                                if (menuLevel == 0) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 3;
                                    repaint();
                                    break;
                                }
                                if (menuLevel == 1) {
                                    // Down floors gold at 0 and lowers amount by 100, stopping at
                                    // 0; both tavern states share this handling.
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
                                if (menuLevel == 0) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 3;
                                } else if (menuLevel == 1 && selection[0] == 1) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 9;
                                } else if (menuLevel == 2) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 14:
                                if (menuLevel == 0) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 3;
                                } else if (menuLevel == 1 && selection[0] == 1) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 15:
                                if (menuLevel == 0) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 3;
                                } else if (menuLevel == 1) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 16:
                                selection[menuLevel] = (selection[menuLevel] + 1) % 2;
                                break;
                            case 17:
                                if (menuLevel == 0) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 3;
                                } else if (menuLevel == 1) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 2;
                                }
                                repaint();
                                break;
                            case 18:
                                if (menuLevel == 0) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 3;
                                    break;
                                }
                                if (menuLevel == 1 && selection[0] == 1 && markMastered() > 0) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % markMastered();
                                    break;
                                }
                                if (menuLevel == 2) {
                                    selection[menuLevel] = (selection[menuLevel] + 1) % 3;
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
                                // for actionsLeft. diceStep is set to 2 in the same step.
                                actionsLeft = Camera.random(6) + 1;
                                diceStep = 2;
                                break;
                            case 4:
                            case 5:
                                // Fire in mapState 4 or 5 sets tick to 12, so the run loop ends
                                // the wait on its next pass.
                                tick = 12;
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
        // Left soft key (-6): accepts in menus, starts the game and opens screens.
        if (keyCode == -6) { // left soft key
            switch (phase) {
                case 1:
                    switch (subState) {
                        case 3:
                            switch (selection[0]) {
                                case 0:
                                    // Start: subState 11 is set before the rebuild, so the next
                                    // phase 1 paint shows the intro scroll; initEntities then
                                    // resetGame give fresh stats and positions.
                                    subState = 11;
                                    releaseLogo();
                                    initEntities();
                                    resetGame();
                                    repaint();
                                    break;
                                case 1:
                                    if (menuLevel == 1) {
                                        menuLevel = 0;
                                        break;
                                    }
                                    // A successful load leaves menuLevel at 0. A failed load runs
                                    // System.gc() and moves menuLevel to 1. A press while menuLevel is 1
                                    // only returns to the list.
                                    if (loadGame()) {
                                        break;
                                    }
                                    System.gc();
                                    menuLevel = 1;
                                    break;
                                case 2:
                                    if (menuLevel == 0) {
                                        // Option 2 pages through helpText starting at page 0.
                                        // Option 3 toggles the same page view without setting
                                        // message, so it pages whatever message already holds.
                                        message = helpText;
                                        menuLevel = 1;
                                        selection[1] = 0;
                                        break;
                                    }
                                    menuLevel = 0;
                                    break;
                                case 3:
                                    if (menuLevel == 0) {
                                        // Row 3 opens the about pages at page 0.
                                        menuLevel = 1;
                                        selection[1] = 0;
                                        break;
                                    }
                                    menuLevel = 0;
                                    break;
                                case 4:
                                    MIDlet_Main.quit();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 11:
                            // The left soft key skips the intro and moves straight to phase 2.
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
                            // The first press starts the scroll from 0; later presses jump it 10
                            // pixels ahead.
                            if (battleState2 == 0) {
                                battleState2 = 1;
                                drawY = 0;
                            } else {
                                drawY += 10;
                            }
                            repaint();
                            break;
                        case 1:
                            // Only on side 0's dice screen: the left soft key opens the system
                            // menu (mapState 6), the right one the status menu (mapState 7).
                            if (activeActor == 0) {
                                mapState = 6;
                                menuLevel = 0;
                                selection[0] = 0;
                                repaint();
                            }
                            break;
                        case 3:
                            if (heroes[lordIndex].favour < 40) {
                                switch (selection[0]) {
                                    case 0:
                                        if (menuLevel == 0) {
                                            // Row 0 opens the three-line contest list with its
                                            // first line selected.
                                            menuLevel = 1;
                                            selection[menuLevel] = 0;
                                            break;
                                        }
                                        if (menuLevel == 1) {
                                            switch (selection[menuLevel]) {
                                                case 0:
                                                    // The chosen sub-entry picks the stat that is
                                                    // compared: 0 is strength, 1 is agility, 2 is intellect.
                                                    // The comparison is a strict <, so a tie counts as
                                                    // hero 0 not losing. A tie gives favour +1, and a
                                                    // loss gives -2.
                                                    if (heroes[0].strength < heroes[lordIndex].strength) {
                                                        message = (new StringBuffer()).append(heroes[0].name).append("\u88ab")
                                                                .append(heroes[lordIndex].name)
                                                                .append("\u6253\u8d25\uff0c\u53cb\u597d\u5ea6-2")
                                                                .toString();
                                                        heroes[lordIndex].favour -= 2;
                                                        break;
                                                    }
                                                    message = (new StringBuffer()).append(heroes[lordIndex].name).append("\u5bf9")
                                                            .append(heroes[0].name)
                                                            .append("\u8868\u793a\u656c\u4f69\uff0c\u53cb\u597d\u5ea6+1")
                                                            .toString();
                                                    heroes[lordIndex].favour++;
                                                    break;
                                                case 1:
                                                    if (heroes[0].agility < heroes[lordIndex].agility) {
                                                        message = (new StringBuffer()).append(heroes[0].name).append("\u88ab")
                                                                .append(heroes[lordIndex].name)
                                                                .append("\u6253\u8d25\uff0c\u53cb\u597d\u5ea6-2")
                                                                .toString();
                                                        heroes[lordIndex].favour -= 2;
                                                        break;
                                                    }
                                                    message = (new StringBuffer()).append(heroes[lordIndex].name).append("\u5bf9")
                                                            .append(heroes[0].name)
                                                            .append("\u8868\u793a\u656c\u4f69\uff0c\u53cb\u597d\u5ea6+1")
                                                            .toString();
                                                    heroes[lordIndex].favour++;
                                                    break;
                                                case 2:
                                                    if (heroes[0].intellect < heroes[lordIndex].intellect) {
                                                        message = (new StringBuffer()).append(heroes[0].name).append("\u88ab")
                                                                .append(heroes[lordIndex].name)
                                                                .append("\u6253\u8d25\uff0c\u53cb\u597d\u5ea6-2")
                                                                .toString();
                                                        heroes[lordIndex].favour -= 2;
                                                        break;
                                                    }
                                                    message = (new StringBuffer()).append(heroes[lordIndex].name).append("\u5bf9")
                                                            .append(heroes[0].name)
                                                            .append("\u8868\u793a\u656c\u4f69\uff0c\u53cb\u597d\u5ea6+1")
                                                            .toString();
                                                    heroes[lordIndex].favour++;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Clamp after the -2 path. Example: favour 1 followed
                                            // by a loss gives -1, which is stored as 0. Only a
                                            // lower bound is kept here; nothing caps the value
                                            // from above.
                                            if (heroes[lordIndex].favour <= 0) {
                                                heroes[lordIndex].favour = 0;
                                            }
                                            // unloadRoomImages also sets mapState 4, so the result
                                            // shows for 2.4 s and then the run loop ends the turn.
                                            unloadRoomImages();
                                        }
                                        break;
                                    case 1:
                                        // This leave option of the favour-below-40 menu calls
                                        // nextTurn() without clearing the four flags that option 4
                                        // of the other menu clears.
                                        menuLevel = 0;
                                        selection[0] = 0;
                                        nextTurn();
                                        repaint();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            switch (selection[0]) {
                                case 0:
                                    if (menuLevel == 0) {
                                        // discovered[0] unlocks a sub-list for option 0, which
                                        // menuLevel 0 then opens. Without it, fire gives a flat
                                        // favour +1 at no stamina cost.
                                        if (discovered[0]) {
                                            menuLevel = 1;
                                            selection[menuLevel] = 0;
                                            repaint();
                                        } else {
                                            message = (new StringBuffer()).append(heroes[0].name).append("\u4e0e")
                                                    .append(heroes[lordIndex].name)
                                                    .append("\u6109\u5feb\u4ea4\u8c08\u7740\uff0c\u53cb\u597d\u5ea6\u52a01\u3002")
                                                    .toString();
                                            heroes[lordIndex].favour++;
                                            unloadRoomImages();
                                        }
                                    } else if (menuLevel == 1) {
                                        switch (selection[menuLevel]) {
                                            case 0:
                                                // Sub-entry 0 trades 10 stamina for favour +3. The
                                                // test is strictly greater than 10, so exactly 10 is
                                                // refused. On refusal menuLevel becomes 2, and favour
                                                // and stamina stay unchanged.
                                                if (heroes[0].stamina > 10) {
                                                    message = (new StringBuffer()).append(heroes[0].name).append("\u4e0e")
                                                            .append(heroes[lordIndex].name)
                                                            .append("\u6109\u5feb\u4ea4\u8c08\u7740\uff0c\u53cb\u597d\u5ea6\u52a03\uff0c\u4f53\u529b-10\u3002")
                                                            .toString();
                                                    heroes[lordIndex].favour += 3;
                                                    heroes[0].stamina -= 10;
                                                    unloadRoomImages();
                                                    break;
                                                }
                                                menuLevel = 2;
                                                message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\u3002";
                                                repaint();
                                                break;
                                            case 1:
                                                message = (new StringBuffer()).append(heroes[0].name).append("\u4e0e")
                                                        .append(heroes[lordIndex].name)
                                                        .append("\u6109\u5feb\u4ea4\u8c08\u7740\uff0c\u53cb\u597d\u5ea6\u52a01\u3002")
                                                        .toString();
                                                heroes[lordIndex].favour++;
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
                                    // menuLevel 0 returns at once after its own repaint(), skipping
                                    // the repaint that ends this handler.
                                    if (discovered[1]) {
                                        if (menuLevel == 0) {
                                            menuLevel = 1;
                                            selection[menuLevel] = 0;
                                            repaint();
                                            return;
                                        }
                                        if (menuLevel == 1) {
                                            if (selection[menuLevel] == 0) {
                                                // Sub-entry 0 needs more than 20 stamina, costs 20 and
                                                // gives +2. Sub-entry 1 gives +1 at no cost. Both
                                                // pick the stat by the same rule below.
                                                if (heroes[0].stamina > 20) {
                                                    // Hero 0 gains in whichever of heroes[lordIndex]'s
                                                    // strength, intellect and agility is highest. On a tie,
                                                    // agility beats both others and intellect beats strength.
                                                    // Example: strength 10, intellect 10, agility 5 gives intellect;
                                                    // strength 8, agility 8, intellect 3 gives agility.
                                                    if (heroes[lordIndex].agility < heroes[lordIndex].strength) {
                                                        if (heroes[lordIndex].intellect < heroes[lordIndex].strength) {
                                                            message = (new StringBuffer()).append(heroes[0].name)
                                                                    .append("\u5411").append(heroes[lordIndex].name)
                                                                    .append("\u523b\u82e6\u7684\u5b66\u4e60\u6b66\u6280\uff0c\u63d0\u9ad8\u6b66\u529b\u80fd\u529b2\uff0c\u4f53\u529b-20\u3002")
                                                                    .toString();
                                                            heroes[0].stamina -= 20;
                                                            heroes[0].strength += 2;
                                                            unloadRoomImages();
                                                        } else {
                                                            message = (new StringBuffer()).append(heroes[0].name)
                                                                    .append("\u5411").append(heroes[lordIndex].name)
                                                                    .append("\u523b\u82e6\u7684\u5b66\u4e60\u667a\u529b\uff0c\u667a\u529b+2\uff0c\u4f53\u529b-20\u3002")
                                                                    .toString();
                                                            heroes[0].stamina -= 20;
                                                            heroes[0].intellect += 2;
                                                            unloadRoomImages();
                                                        }
                                                    } else if (heroes[lordIndex].agility < heroes[lordIndex].intellect) {
                                                        message = (new StringBuffer()).append(heroes[0].name).append("\u5411")
                                                                .append(heroes[lordIndex].name)
                                                                .append("\u523b\u82e6\u7684\u5b66\u4e60\u667a\u529b\uff0c\u667a\u529b+2\uff0c\u4f53\u529b-20\u3002")
                                                                .toString();
                                                        heroes[0].stamina -= 20;
                                                        heroes[0].intellect += 2;
                                                        unloadRoomImages();
                                                    } else {
                                                        message = (new StringBuffer()).append(heroes[0].name).append("\u5411")
                                                                .append(heroes[lordIndex].name)
                                                                .append("\u523b\u82e6\u7684\u5b66\u4e60\u654f\u6377\uff0c\u654f\u6377\u80fd\u529b+2\uff0c\u4f53\u529b-20\u3002")
                                                                .toString();
                                                        heroes[0].stamina -= 20;
                                                        heroes[0].agility += 2;
                                                        unloadRoomImages();
                                                    }
                                                } else {
                                                    message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\u3002";
                                                    menuLevel = 2;
                                                }
                                            } else if (heroes[lordIndex].agility < heroes[lordIndex].strength) {
                                                if (heroes[lordIndex].intellect < heroes[lordIndex].strength) {
                                                    message = (new StringBuffer()).append(heroes[0].name).append("\u5411")
                                                            .append(heroes[lordIndex].name)
                                                            .append("\u523b\u82e6\u7684\u5b66\u4e60\u6b66\u6280\uff0c\u63d0\u9ad8\u6b66\u529b\u80fd\u529b1\u3002")
                                                            .toString();
                                                    heroes[0].strength++;
                                                    unloadRoomImages();
                                                } else {
                                                    message = (new StringBuffer()).append(heroes[0].name).append("\u5411")
                                                            .append(heroes[lordIndex].name)
                                                            .append("\u523b\u82e6\u7684\u5b66\u4e60\u667a\u529b\uff0c\u667a\u529b+1\u3002")
                                                            .toString();
                                                    heroes[0].intellect++;
                                                    unloadRoomImages();
                                                }
                                            } else if (heroes[lordIndex].agility < heroes[lordIndex].intellect) {
                                                message = (new StringBuffer()).append(heroes[0].name).append("\u5411")
                                                        .append(heroes[lordIndex].name)
                                                        .append("\u523b\u82e6\u7684\u5b66\u4e60\u667a\u529b\uff0c\u667a\u529b+1\u3002")
                                                        .toString();
                                                heroes[0].intellect++;
                                                unloadRoomImages();
                                            } else {
                                                message = (new StringBuffer()).append(heroes[0].name).append("\u5411")
                                                        .append(heroes[lordIndex].name)
                                                        .append("\u523b\u82e6\u7684\u5b66\u4e60\u654f\u6377\uff0c\u654f\u6377\u80fd\u529b+1\u3002")
                                                        .toString();
                                                heroes[0].agility++;
                                                unloadRoomImages();
                                            }
                                        }
                                    } else if (heroes[lordIndex].agility < heroes[lordIndex].strength) {
                                        if (heroes[lordIndex].intellect < heroes[lordIndex].strength) {
                                            message = (new StringBuffer()).append(heroes[0].name).append("\u5411")
                                                    .append(heroes[lordIndex].name)
                                                    .append("\u523b\u82e6\u7684\u5b66\u4e60\u6b66\u6280\uff0c\u63d0\u9ad8\u6b66\u529b\u80fd\u529b1\u3002")
                                                    .toString();
                                            heroes[0].strength++;
                                            unloadRoomImages();
                                        } else {
                                            message = (new StringBuffer()).append(heroes[0].name).append("\u5411")
                                                    .append(heroes[lordIndex].name)
                                                    .append("\u523b\u82e6\u7684\u5b66\u4e60\u667a\u529b\uff0c\u667a\u529b+1\u3002")
                                                    .toString();
                                            heroes[0].intellect++;
                                            unloadRoomImages();
                                        }
                                    } else if (heroes[lordIndex].agility < heroes[lordIndex].intellect) {
                                        message = (new StringBuffer()).append(heroes[0].name).append("\u5411").append(heroes[lordIndex].name)
                                                .append("\u523b\u82e6\u7684\u5b66\u4e60\u667a\u529b\uff0c\u667a\u529b+1\u3002")
                                                .toString();
                                        heroes[0].intellect++;
                                        unloadRoomImages();
                                    } else {
                                        message = (new StringBuffer()).append(heroes[0].name).append("\u5411").append(heroes[lordIndex].name)
                                                .append("\u523b\u82e6\u7684\u5b66\u4e60\u654f\u6377\uff0c\u654f\u6377\u80fd\u529b+1\u3002")
                                                .toString();
                                        heroes[0].agility++;
                                        unloadRoomImages();
                                    }
                                    repaint();
                                    break;
                                case 2:
                                    // Option 2 raises a stat of heroes[lordIndex], not of hero 0.
                                    // The stat depends on lordIndex: 2, 6 or 8 raise agility; 3, 7
                                    // or 10 raise strength; any other value raises intellect.
                                    if (lordIndex != 2 && lordIndex != 6 && lordIndex != 8) {
                                        if (lordIndex != 3 && lordIndex != 7 && lordIndex != 10) {
                                            message = (new StringBuffer()).append(heroes[0].name).append("\u6307\u5bfc")
                                                    .append(heroes[lordIndex].name).append("\u5b66\u4e60\u667a\u529b\uff0c")
                                                    .append(heroes[lordIndex].name).append("\u667a\u529b+1\u3002").toString();
                                            heroes[lordIndex].intellect++;
                                        } else {
                                            message = (new StringBuffer()).append(heroes[0].name).append("\u6307\u5bfc")
                                                    .append(heroes[lordIndex].name).append("\u5b66\u4e60\u529b\u91cf\uff0c")
                                                    .append(heroes[lordIndex].name).append("\u529b\u91cf\u80fd\u529b+1\u3002")
                                                    .toString();
                                            heroes[lordIndex].strength++;
                                        }
                                    } else {
                                        message = (new StringBuffer()).append(heroes[0].name).append("\u6307\u5bfc")
                                                .append(heroes[lordIndex].name).append("\u5b66\u4e60\u654f\u6377\uff0c")
                                                .append(heroes[lordIndex].name).append("\u654f\u6377\u80fd\u529b+1\u3002")
                                                .toString();
                                        heroes[lordIndex].agility++;
                                    }
                                    unloadRoomImages();
                                    repaint();
                                    break;
                                case 3:
                                    // Option 3 opens the gift list at row 0.
                                    if (menuLevel == 0) {
                                        menuLevel = 1;
                                        selection[menuLevel] = 0;
                                        // countItems refreshes giftCount before the list is drawn
                                        // and navigated with it.
                                        countItems();
                                    } else if (menuLevel == 1 && giftCount > 0) {
                                        // This finds the selection[1]-th item with count > 0 and kind
                                        // 5, counting only items that qualify. Example: if items 1
                                        // and 4 qualify and selection[1] is 1, item 4 is used. index
                                        // and subIndex are fields, so they keep the last loop
                                        // position afterwards.
                                        for (index = 0, subIndex = 0; index < 6; index++) {
                                            if (items[index].count > 0 && items[index].kind == 5) {
                                                if (subIndex == selection[menuLevel]) {
                                                    targetIndex = (byte) index;
                                                    items[index].use();
                                                    // Both this increase and the message read effect
                                                    // after fire() has run on the item.
                                                    heroes[lordIndex].favour += items[index].effect;
                                                    message = (new StringBuffer()).append(heroes[lordIndex].name).append("\u5bf9")
                                                            .append(heroes[0].name).append("\u7684\u53cb\u597d\u5ea6\u52a0")
                                                            .append(items[targetIndex].effect).toString();
                                                    // mapState 4 is set here directly rather than
                                                    // through unloadRoomImages, so the room images stay
                                                    // loaded while this result shows.
                                                    mapState = 4;
                                                    repaint();
                                                    countItems();
                                                    // After use the list may shrink, and if the
                                                    // selection now lies past the end it steps back one.
                                                    // Example: giftCount drops from 2 to 1 with
                                                    // selection[1] at 1, giving (1 - 1) % 1 = 0.
                                                    if (selection[menuLevel] >= giftCount && giftCount > 0) {
                                                        selection[menuLevel] = (selection[menuLevel] - 1) % giftCount;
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
                                    // Leaving clears talked, learned, guided and invited
                                    // before nextTurn(). The leave options of mapStates 9, 10, 13,
                                    // 14, 16 and 17 clear the same four. Leaving the
                                    // favour-below-40 menu, leaving the shop, and ending the turn
                                    // with the right soft key do not clear them.
                                    talked = false;
                                    learned = false;
                                    guided = false;
                                    invited = false;
                                    menuLevel = 0;
                                    selection[0] = 0;
                                    nextTurn();
                                    repaint();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 4:
                        case 5:
                            tick = 12;
                            break;
                        case 6:
                            // Fire on the top level opens page 0 and runs the chosen option: 0
                            // saves, 1 loads, 2 returns to mapState 1, 3 and 4 put guideText or
                            // helpText into message, and 6 starts a new game. Option 5 only opens
                            // its page. A second press while menuLevel is 1 returns to the top level.
                            if (menuLevel == 0) {
                                menuLevel = 1;
                                // Every system option opens at page 0.
                                selection[1] = 0;
                                switch (selection[0]) {
                                    case 0:
                                        // A failed save drops menuLevel back to 0, so the result
                                        // text is not shown. After a successful save the run loop
                                        // waits a second and returns to the dice screen.
                                        if (!saveGame()) {
                                            menuLevel = 0;
                                        }
                                        System.gc();
                                        repaint();
                                        break;
                                    case 1:
                                        // The return value is not checked here; a successful load
                                        // has already set phase 2 and mapState 1.
                                        loadGame();
                                        repaint();
                                        break;
                                    case 2:
                                        // Option 2 returns to the dice screen with menuLevel still
                                        // at 1, until a soft key on that screen sets it to 0.
                                        mapState = 1;
                                        break;
                                    case 3:
                                        message = guideText;
                                        break;
                                    case 4:
                                        message = helpText;
                                        break;
                                    case 6:
                                        // newGame moves back to the title menu in phase 1.
                                        newGame();
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // A press while a page is open closes it.
                                menuLevel = 0;
                            }
                            repaint();
                            break;
                        case 7:
                            switch (selection[0]) {
                                case 0:
                                    if (menuLevel == 0) {
                                        // Row 0 toggles its detail screen open and closed.
                                        menuLevel++;
                                        selection[1] = 0;
                                        repaint();
                                        break;
                                    }
                                    if (menuLevel == 1) {
                                        menuLevel--;
                                    }
                                    break;
                                case 1:
                                    if (menuLevel == 0) {
                                        menuLevel++;
                                        selection[1] = 0;
                                        countItems();
                                    } else if (menuLevel == 1) {
                                        // Only an item of kind 0 at the selected position is used,
                                        // and only while heroes[0].stamina is under 200. If the
                                        // selected item has another kind, subIndex moves past
                                        // selection[1], nothing is used and menuLevel stays at 1.
                                        for (index = 0, subIndex = 0; index < 6; index++) {
                                            if (items[index].count > 0) {
                                                if (subIndex == selection[1] && items[index].kind == 0) {
                                                    if (heroes[0].stamina < 200) {
                                                        targetIndex = (byte) index;
                                                        items[index].use();
                                                        countItems();
                                                        if (selection[1] >= ownedCount && ownedCount > 0) {
                                                            selection[1] = (selection[1] - 1) % ownedCount;
                                                        }
                                                    }
                                                    // menuLevel becomes 2 for a kind-0 pick even when stamina
                                                    // is 200 or more and nothing was used. The next
                                                    // press returns it to 1.
                                                    menuLevel = 2;
                                                    repaint();
                                                    break;
                                                }
                                                subIndex++;
                                            }
                                        }
                                    } else if (menuLevel == 2) {
                                        menuLevel = 1;
                                    }
                                    repaint();
                                    break;
                                case 2:
                                    // Option 2 cycles menuLevel 0, 1, 2 and then back to 1 on each
                                    // press.
                                    if (menuLevel == 0) {
                                        menuLevel++;
                                        selection[1] = 0;
                                    } else if (menuLevel == 1) {
                                        menuLevel = 2;
                                    } else if (menuLevel == 2) {
                                        menuLevel--;
                                    }
                                    repaint();
                                    break;
                                case 3:
                                    if (menuLevel == 0) {
                                        // Option 3 toggles between its list and its page. Option 4
                                        // returns straight to mapState 1 with menuLevel 0.
                                        menuLevel++;
                                        selection[1] = 0;
                                        break;
                                    }
                                    if (menuLevel == 1) {
                                        menuLevel--;
                                    }
                                    break;
                                case 4:
                                    menuLevel = 0;
                                    mapState = 1;
                                    repaint();
                                    break;
                                default:
                                    break;
                            }
                            repaint();
                            break;
                        case 8:
                            if (battleState2 == 1) {
                                battleState2 = 0;
                                repaint();
                                return;
                            }
                            switch (selection[0]) {
                                case 0:
                                    if (menuLevel == 0) {
                                        menuLevel++;
                                        selection[1] = 0;
                                        repaint();
                                    } else if (menuLevel == 1) {
                                        // The buy list indexes items directly by selection[1] over
                                        // six entries, while the sell list counts only held items.
                                        // A purchase needs gold at least equal to price. Once
                                        // count reaches 99 nothing happens and no gold is taken.
                                        if (units[0].gold >= items[selection[1]].price) {
                                            if (items[selection[1]].count < 99) {
                                                items[selection[1]].add();
                                                // Gold is taken after add(), using the same slot's
                                                // price.
                                                units[0].gold -= items[selection[1]].price;
                                            }
                                        } else {
                                            // Too little gold sets the error flag that paint turns
                                            // into a message.
                                            battleState2 = 1;
                                        }
                                    }
                                    repaint();
                                    break;
                                case 1:
                                    if (menuLevel == 0) {
                                        menuLevel++;
                                        selection[1] = 0;
                                        countItems();
                                    } else if (menuLevel == 1) {
                                        // Selling finds the selection[1]-th held item and refunds
                                        // half its price, rounded down by integer division.
                                        // Example: a price of 15 gives 7.
                                        for (index = 0, subIndex = 0; index < 6; index++) {
                                            if (items[index].count > 0) {
                                                if (subIndex == selection[1]) {
                                                    // Selling lowers count directly here and refunds
                                                    // half the price.
                                                    items[index].count--;
                                                    units[0].gold += items[index].price / 2;
                                                    countItems();
                                                    if (selection[1] >= ownedCount && ownedCount > 0) {
                                                        selection[1] = (selection[1] - 1) % ownedCount;
                                                    }
                                                    break;
                                                }
                                                subIndex++;
                                            }
                                        }
                                    }
                                    repaint();
                                    break;
                                // Leaving the shop calls nextTurn() without clearing talked,
                                // learned, guided or invited.
                                case 2:
                                    menuLevel = 0;
                                    // Leaving the shop resets menuLevel and ends the turn.
                                    nextTurn();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 9:
                            switch (selection[0]) {
                                case 0:
                                    // Option 0 raises intellect by one at no cost and without a
                                    // sub-list.
                                    message = (new StringBuffer()).append(heroes[0].name)
                                            .append("\u4e00\u4e2a\u4eba\u5728\u68ee\u6797\u4e2d\u6f2b\u6b65\uff0c\u667a\u529b\u63d0\u9ad81\u3002")
                                            .toString();
                                    heroes[0].intellect++;
                                    unloadRoomImages();
                                    repaint();
                                    break;
                                case 1:
                                    if (menuLevel == 0) {
                                        menuLevel = 1;
                                        selection[1] = 0;
                                        break;
                                    }
                                    if (menuLevel == 1) {
                                        // Inviting anyone needs more than 10 stamina. With
                                        // discovered[0], a two-entry third level opens instead of
                                        // the coin flip, and the handler returns before its
                                        // trailing repaint.
                                        if (heroes[0].stamina > 10) {
                                            if (discovered[0]) {
                                                menuLevel = 2;
                                                selection[2] = 0;
                                                repaint();
                                                return;
                                            }
                                            // If random(2) yields 0 or 1, the invitation is
                                            // accepted on 0 for favour +1 and refused on 1 with
                                            // no change. Neither outcome costs stamina.
                                            index = Camera.random(2);
                                            if (index == 0) {
                                                // The companion is heroes[selection[1] + 2]. The
                                                // sub-list has nine entries, so selection[1] values 0
                                                // to 8 map to heroes 2 to 10, and heroes needs at
                                                // least 11 entries.
                                                message = (new StringBuffer()).append(heroes[0].name).append("\u548c")
                                                        .append(heroes[selection[1] + 2].name)
                                                        .append("\u4e00\u8d77\u6253\u730e,\u53cb\u597d\u5ea6+1\u3002")
                                                        .toString();
                                                heroes[selection[1] + 2].favour++;
                                            } else {
                                                message = (new StringBuffer()).append(heroes[0].name).append("\u9080\u8bf7")
                                                        .append(heroes[selection[1] + 2].name)
                                                        .append("\u4e00\u8d77\u6253\u730e,\u53ef\u60dc\u88ab\u62d2\u7edd\u4e86\u3002")
                                                        .toString();
                                            }
                                        } else {
                                            message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u6253\u730e";
                                        }
                                        // unloadRoomImages sets mapState 4, so the message shows
                                        // before the turn ends.
                                        unloadRoomImages();
                                        break;
                                    }
                                    if (menuLevel == 2) {
                                        switch (selection[2]) {
                                            case 0:
                                                message = (new StringBuffer()).append(heroes[0].name).append("\u548c")
                                                        .append(heroes[selection[1] + 2].name)
                                                        .append("\u4e00\u8d77\u6253\u730e,\u53cb\u597d\u5ea6+3\uff0c\u4f53\u529b-10\u3002")
                                                        .toString();
                                                // The +3 choice charges 10 stamina without checking
                                                // again. The only check was the earlier one for more
                                                // than 10.
                                                heroes[selection[1] + 2].favour += 3;
                                                heroes[0].stamina -= 10;
                                                break;
                                            case 1:
                                                message = (new StringBuffer()).append(heroes[0].name).append("\u548c")
                                                        .append(heroes[selection[1] + 2].name)
                                                        .append("\u4e00\u8d77\u6253\u730e,\u53cb\u597d\u5ea6+1\u3002")
                                                        .toString();
                                                heroes[selection[1] + 2].favour++;
                                                break;
                                            default:
                                                break;
                                        }
                                        unloadRoomImages();
                                    }
                                    break;
                                case 2:
                                    talked = false;
                                    learned = false;
                                    guided = false;
                                    invited = false;
                                    menuLevel = 0;
                                    selection[0] = 0;
                                    nextTurn();
                                    break;
                                default:
                                    break;
                            }
                            repaint();
                            break;
                        case 10:
                            switch (selection[0]) {
                                case 0:
                                    // discovered[1] unlocks two sub-entries: 0 costs 20 stamina for
                                    // intellect +2, and 1 gives intellect +1 free. Without the flag, fire
                                    // gives intellect +1.
                                    if (discovered[1]) {
                                        if (menuLevel == 0) {
                                            menuLevel = 1;
                                            selection[1] = 0;
                                            repaint();
                                            return;
                                        }
                                        if (menuLevel == 1) {
                                            switch (selection[menuLevel]) {
                                                case 0:
                                                    if (heroes[0].stamina > 20) {
                                                        message = (new StringBuffer()).append(heroes[0].name)
                                                                .append("\u5411\u5927\u6cd5\u5e08\u8bf7\u6559\u9b54\u6cd5\u6280\u5de7\uff0c\u667a\u529b\u63d0\u9ad82\u3002")
                                                                .toString();
                                                        heroes[0].stamina -= 20;
                                                        heroes[0].intellect += 2;
                                                        unloadRoomImages();
                                                        break;
                                                    }
                                                    message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\u3002";
                                                    menuLevel = 2;
                                                    break;
                                                case 1:
                                                    message = (new StringBuffer()).append(heroes[0].name)
                                                            .append("\u5411\u5927\u6cd5\u5e08\u8bf7\u6559\u9b54\u6cd5\u6280\u5de7\uff0c\u667a\u529b\u63d0\u9ad81\u3002")
                                                            .toString();
                                                    heroes[0].intellect++;
                                                    unloadRoomImages();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        break;
                                    }
                                    message = (new StringBuffer()).append(heroes[0].name)
                                            .append("\u5411\u5927\u6cd5\u5e08\u8bf7\u6559\u9b54\u6cd5\u6280\u5de7\uff0c\u667a\u529b\u63d0\u9ad81\u3002")
                                            .toString();
                                    heroes[0].intellect++;
                                    unloadRoomImages();
                                    break;
                                case 1:
                                    // Option 1 needs more than 10 stamina, costs 10, raises support by
                                    // 1 and sets guided. guided stays set until a leave option
                                    // clears it.
                                    if (heroes[0].stamina > 10) {
                                        guided = true;
                                        message = (new StringBuffer()).append(heroes[0].name)
                                                .append("\u7ed9\u89c1\u4e60\u6cd5\u5e08\u4eec\u4e0a\u8bfe\uff0c\u6c11\u5fc3\u63d0\u9ad81\uff0c\u6d88\u801710\u4f53\u529b\u3002")
                                                .toString();
                                        heroes[0].stamina -= 10;
                                        heroes[0].support++;
                                    } else {
                                        message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u6307\u5bfc\u3002";
                                    }
                                    unloadRoomImages();
                                    break;
                                case 2:
                                    talked = false;
                                    learned = false;
                                    guided = false;
                                    invited = false;
                                    menuLevel = 0;
                                    selection[0] = 0;
                                    nextTurn();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 11:
                            if (menuLevel == 0) {
                                // At the top level rows 0 and 1 open the amount screen from 0, row
                                // 2 ends the turn without clearing the visit flags, and any other
                                // row does nothing.
                                if (selection[0] != 1 && selection[0] != 0) {
                                    if (selection[0] == 2) {
                                        nextTurn();
                                    }
                                    break;
                                }
                                menuLevel = 1;
                                amount = 0;
                                break;
                            }
                            if (menuLevel == 1) {
                                switch (selection[0]) {
                                    case 0:
                                        // menuLevel is chosen from gold before the amount is taken
                                        // off. It becomes 2 whenever there was gold, even if
                                        // amount is still 0.
                                        if (units[0].gold <= 0) {
                                            menuLevel = 0;
                                        } else {
                                            menuLevel = 2;
                                        }
                                        // Gold is reduced by amount, which the up key capped at
                                        // the gold held, and investment grows by the same amount.
                                        units[0].gold -= amount;
                                        // With gold left and amount still 0 the prompt text is set
                                        // and menuLevel stays 2, so paint shows it.
                                        if (amount == 0 && units[0].gold > 0) {
                                            message = "\u8bf7\u8f93\u5165\u91d1\u989d";
                                            break;
                                        }
                                        if (amount > 0) {
                                            message = (new StringBuffer()).append(heroes[0].name)
                                                    .append("\u5728\u77ee\u4eba\u9152\u9986\u6295\u5165").append(amount)
                                                    .append("G\u3002").toString();
                                            investment += amount;
                                            // mapState 4 hands the result to the timed message,
                                            // after which the turn ends.
                                            mapState = 4;
                                        }
                                        break;
                                    case 1:
                                        // menuLevel comes from investment before the withdrawal: 2
                                        // while something is invested, 0 otherwise.
                                        if (investment <= 0) {
                                            menuLevel = 0;
                                        } else {
                                            menuLevel = 2;
                                        }
                                        // Withdrawal accepts an amount of 1 to 100 only while
                                        // investment is positive, and takes it off investment. The keys
                                        // change amount only in steps of 100 from 0, so in
                                        // practice this means exactly 100.
                                        if (amount <= 100 && amount > 0 && investment > 0) {
                                            units[0].gold += amount;
                                            investment -= amount;
                                            message = (new StringBuffer()).append(heroes[0].name)
                                                    .append("\u51fa\u552e\u4e86\u77ee\u4eba\u9152\u9986\u7684")
                                                    .append(amount).append("G\u8d44\u91d1\u3002").toString();
                                            mapState = 4;
                                            break;
                                        }
                                        // An amount of 0 sets the prompt; an amount outside 1 to
                                        // 100 leaves the previous message in place.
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
                            switch (selection[0]) {
                                case 0:
                                    // Option 0 is a coin flip that ends in mapState 4 either way:
                                    // a 0 sets ambushed, and anything else raises agility by one.
                                    index = Camera.random(2);
                                    if (index == 0) {
                                        message = "\u9047\u5230\u7f8e\u675c\u8428\uff01";
                                        ambushed = true;
                                    } else {
                                        message = (new StringBuffer()).append(heroes[0].name)
                                                .append("1\u4e2a\u4eba\u8fdb\u6d1e\u7a9f\u63a2\u9669\uff0c\u654f\u6377\u63d0\u9ad81\u3002")
                                                .toString();
                                        heroes[0].agility++;
                                    }
                                    mapState = 4;
                                    break;
                                case 1:
                                    if (menuLevel == 0) {
                                        menuLevel = 1;
                                        selection[1] = 0;
                                        break;
                                    }
                                    if (menuLevel == 1) {
                                        // This is the same invitation flow as mapState 9, but it
                                        // needs more than 20 stamina and charges 20 only when the
                                        // invitation is accepted.
                                        if (heroes[0].stamina > 20) {
                                            if (discovered[0]) {
                                                menuLevel = 2;
                                                selection[2] = 0;
                                                repaint();
                                                return;
                                            }
                                            index = Camera.random(2);
                                            if (index == 0) {
                                                message = (new StringBuffer()).append(heroes[0].name).append("\u548c")
                                                        .append(heroes[selection[1] + 2].name)
                                                        .append("\u4e00\u8d77\u63a2\u9669,\u53cb\u597d\u5ea6+1\uff0c\u4f53\u529b-20\u3002")
                                                        .toString();
                                                heroes[0].stamina -= 20;
                                                heroes[selection[1] + 2].favour++;
                                            } else {
                                                message = (new StringBuffer()).append(heroes[0].name).append("\u9080\u8bf7")
                                                        .append(heroes[selection[1] + 2].name)
                                                        .append("\u4e00\u8d77\u63a2\u9669\uff0c\u4f46\u88ab\u62d2\u7edd\u4e86\u3002")
                                                        .toString();
                                            }
                                        } else {
                                            message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u63a2\u9669\u3002";
                                        }
                                        unloadRoomImages();
                                        break;
                                    }
                                    if (menuLevel == 2) {
                                        switch (selection[menuLevel]) {
                                            case 0:
                                                message = (new StringBuffer()).append(heroes[0].name).append("\u548c")
                                                        .append(heroes[selection[1] + 2].name)
                                                        .append("\u4e00\u8d77\u63a2\u9669,\u53cb\u597d\u5ea6+3\uff0c\u4f53\u529b-10\u3002")
                                                        .toString();
                                                heroes[selection[1] + 2].favour += 3;
                                                // The +3 choice charges 10 stamina without checking
                                                // again; the check on entry was for more than 20.
                                                heroes[0].stamina -= 10;
                                                break;
                                            case 1:
                                                message = (new StringBuffer()).append(heroes[0].name).append("\u548c")
                                                        .append(heroes[selection[1] + 2].name)
                                                        .append("\u4e00\u8d77\u63a2\u9669,\u53cb\u597d\u5ea6+1\u3002")
                                                        .toString();
                                                heroes[selection[1] + 2].favour++;
                                                break;
                                            default:
                                                break;
                                        }
                                        unloadRoomImages();
                                    }
                                    break;
                                case 2:
                                    talked = false;
                                    learned = false;
                                    guided = false;
                                    invited = false;
                                    menuLevel = 0;
                                    selection[0] = 0;
                                    nextTurn();
                                    break;
                                default:
                                    break;
                            }
                            repaint();
                            break;
                        case 14:
                            switch (selection[0]) {
                                case 0:
                                    // Option 0 needs more than 20 stamina and costs 20 for intellect +1.
                                    // unloadRoomImages() runs on both outcomes.
                                    if (heroes[0].stamina > 20) {
                                        message = (new StringBuffer()).append(heroes[0].name)
                                                .append("\u5bf9\u5c0f\u57ce\u8fdb\u884c\u4e86\u6cbb\u7406\uff0c\u667a\u529b\u589e\u52a01\uff0c\u6d88\u801720\u4f53\u529b\u3002")
                                                .toString();
                                        heroes[0].intellect++;
                                        heroes[0].stamina -= 20;
                                    } else {
                                        message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u6cbb\u7406\u3002";
                                    }
                                    unloadRoomImages();
                                    break;
                                case 1:
                                    // discovered[2] gates the town relief sub-list.
                                    if (discovered[2]) {
                                        if (menuLevel == 0) {
                                            menuLevel = 1;
                                            selection[1] = 0;
                                            repaint();
                                            return;
                                        }
                                        if (menuLevel == 1) {
                                            switch (selection[menuLevel]) {
                                                case 0:
                                                    if (heroes[0].stamina > 20) {
                                                        message = (new StringBuffer()).append(heroes[0].name)
                                                                .append("\u5411\u8d2b\u6c11\u6563\u53d1\u7cae\u98df\uff0c\u6551\u6d3b\u4e86\u4e0d\u5c11\u9965\u6c11\uff0c\u6d88\u801720\u4f53\u529b\uff0c\u6c11\u5fc3\u589e\u52a02\u3002")
                                                                .toString();
                                                        heroes[0].stamina -= 20;
                                                        heroes[0].support += 2;
                                                        unloadRoomImages();
                                                        break;
                                                    }
                                                    message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\u3002";
                                                    menuLevel = 2;
                                                    break;
                                                case 1:
                                                    // This needs more than 10 stamina and more than 100
                                                    // gold, so exactly 100 gold is refused. When both
                                                    // fall short, the stamina message is the one chosen.
                                                    if (heroes[0].stamina > 10 && units[0].gold > 100) {
                                                        heroes[0].stamina -= 10;
                                                        heroes[0].support++;
                                                        units[0].gold -= 100;
                                                        message = (new StringBuffer()).append(heroes[0].name)
                                                                .append("\u5411\u8d2b\u6c11\u6563\u53d1\u7cae\u98df\uff0c\u6551\u6d3b\u4e86\u4e0d\u5c11\u9965\u6c11\uff0c\u6c11\u5fc3\u589e\u52a01\uff0c\u6d88\u801710\u4f53\u529b\uff0c\u91d1\u94b1-100\u3002")
                                                                .toString();
                                                    } else if (heroes[0].stamina <= 10) {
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
                                        // paid result with the same stamina and gold rules as
                                        // sub-entry 1.
                                        if (heroes[0].stamina > 10 && units[0].gold > 100) {
                                            heroes[0].stamina -= 10;
                                            heroes[0].support++;
                                            units[0].gold -= 100;
                                            message = (new StringBuffer()).append(heroes[0].name)
                                                    .append("\u5411\u8d2b\u6c11\u6563\u53d1\u7cae\u98df\uff0c\u6551\u6d3b\u4e86\u4e0d\u5c11\u9965\u6c11\uff0c\u6c11\u5fc3\u589e\u52a01\uff0c\u6d88\u801710\u4f53\u529b\uff0c\u91d1\u94b1-100\u3002")
                                                    .toString();
                                        } else if (heroes[0].stamina <= 10) {
                                            message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u6551\u6d4e\u3002";
                                        } else {
                                            message = "\u91d1\u94b1\u4e0d\u8db3\uff0c\u65e0\u6cd5\u6551\u6d4e\u3002";
                                        }
                                        unloadRoomImages();
                                    }
                                    repaint();
                                    break;
                                case 2:
                                    talked = false;
                                    learned = false;
                                    guided = false;
                                    invited = false;
                                    menuLevel = 0;
                                    selection[0] = 0;
                                    nextTurn();
                                    break;
                                default:
                                    break;
                            }
                            repaint();
                            break;
                        case 16:
                            switch (selection[0]) {
                                case 0:
                                    // discovered[2] gates the same sub-list pattern: 0 costs 20
                                    // stamina for support +2, and 1 gives support +1 free. Without the
                                    // flag, fire gives support +1.
                                    if (discovered[2]) {
                                        if (menuLevel == 0) {
                                            menuLevel = 1;
                                            selection[1] = 0;
                                            repaint();
                                            return;
                                        }
                                        if (menuLevel == 1) {
                                            switch (selection[menuLevel]) {
                                                case 0:
                                                    if (heroes[0].stamina > 20) {
                                                        message = (new StringBuffer()).append(heroes[0].name)
                                                                .append("\u5728\u795e\u5e99\u4e2d\u6350\u8d60\u4e86\u7cae\u98df\u6765\u4fdd\u4f51\u4e07\u6c11\u5e73\u5b89\uff0c\u6c11\u5fc3\u63d0\u9ad82\uff0c\u4f53\u529b-20\u3002")
                                                                .toString();
                                                        heroes[0].stamina -= 20;
                                                        heroes[0].support += 2;
                                                        unloadRoomImages();
                                                        break;
                                                    }
                                                    message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\u3002";
                                                    menuLevel = 2;
                                                    break;
                                                case 1:
                                                    message = (new StringBuffer()).append(heroes[0].name)
                                                            .append("\u5728\u795e\u5e99\u4e2d\u6350\u8d60\u4e86\u7cae\u98df\u6765\u4fdd\u4f51\u4e07\u6c11\u5e73\u5b89\uff0c\u6c11\u5fc3\u63d0\u9ad81\u3002")
                                                            .toString();
                                                    heroes[0].support++;
                                                    unloadRoomImages();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        break;
                                    }
                                    message = (new StringBuffer()).append(heroes[0].name)
                                            .append("\u5728\u795e\u5e99\u4e2d\u6350\u8d60\u4e86\u7cae\u98df\u6765\u4fdd\u4f51\u4e07\u6c11\u5e73\u5b89\uff0c\u6c11\u5fc3\u63d0\u9ad81\u3002")
                                            .toString();
                                    heroes[0].support++;
                                    unloadRoomImages();
                                    break;
                                case 1:
                                    talked = false;
                                    learned = false;
                                    guided = false;
                                    invited = false;
                                    menuLevel = 0;
                                    selection[0] = 0;
                                    nextTurn();
                                    break;
                                default:
                                    break;
                            }
                            repaint();
                            break;
                        case 17:
                            switch (selection[0]) {
                                case 0:
                                    // discovered[4] gates the sub-list: 0 needs more than 10 stamina
                                    // and costs 10 for agility +2, and otherwise the gain is agility
                                    // +1 at no cost.
                                    if (discovered[4]) {
                                        if (menuLevel == 0) {
                                            menuLevel = 1;
                                            selection[1] = 0;
                                            repaint();
                                            return;
                                        }
                                        if (menuLevel == 1) {
                                            switch (selection[menuLevel]) {
                                                case 0:
                                                    if (heroes[0].stamina > 10) {
                                                        message = (new StringBuffer()).append(heroes[0].name)
                                                                .append("\u5728\u7ade\u6280\u573a\u53c2\u52a0\u6bd4\u8d5b\uff0c\u654f\u6377\u589e\u52a02\uff0c\u4f53\u529b-10\u3002")
                                                                .toString();
                                                        heroes[0].stamina -= 10;
                                                        heroes[0].agility += 2;
                                                        unloadRoomImages();
                                                        break;
                                                    }
                                                    message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\u3002";
                                                    menuLevel = 2;
                                                    break;
                                                case 1:
                                                    message = (new StringBuffer()).append(heroes[0].name)
                                                            .append("\u5728\u7ade\u6280\u573a\u53c2\u52a0\u6bd4\u8d5b\uff0c\u654f\u6377\u589e\u52a01\u3002")
                                                            .toString();
                                                    heroes[0].agility++;
                                                    unloadRoomImages();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    } else {
                                        message = (new StringBuffer()).append(heroes[0].name)
                                                .append("\u5728\u7ade\u6280\u573a\u53c2\u52a0\u6bd4\u8d5b\uff0c\u654f\u6377\u589e\u52a01\u3002")
                                                .toString();
                                        heroes[0].agility++;
                                        unloadRoomImages();
                                    }
                                    repaint();
                                    break;
                                case 1:
                                    // discovered[5] gates the search sub-list; it is set either by
                                    // a search below or by the ungated search rolling 5.
                                    if (discovered[5]) {
                                        if (menuLevel == 0) {
                                            menuLevel = 1;
                                            selection[1] = 0;
                                            repaint();
                                            return;
                                        }
                                        if (menuLevel == 1) {
                                            switch (selection[menuLevel]) {
                                                case 0:
                                                    // Sub-entry 0 needs more than 40 stamina, costs 40 and
                                                    // always finds someone, at index random(5).
                                                    // battleState2 is reused to hold that index, which
                                                    // also picks entries from legendNames and skillNames.
                                                    if (heroes[0].stamina > 40) {
                                                        index = Camera.random(5);
                                                        battleState2 = (byte) index;
                                                        discovered[battleState2] = true;
                                                        message = (new StringBuffer()).append("\u53d1\u73b0\u4e86")
                                                                .append(legendNames[battleState2])
                                                                .append("\uff0c\u5e76\u5411\u4ed6\u5b66\u5230\u4e86")
                                                                .append(skillNames[battleState2])
                                                                .append("\u6280\u80fd\uff0c\u4f53\u529b-40\u3002")
                                                                .toString();
                                                        heroes[0].stamina -= 40;
                                                        unloadRoomImages();
                                                        break;
                                                    }
                                                    message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\u3002";
                                                    menuLevel = 2;
                                                    break;
                                                case 1:
                                                    // Free search: random(15) below 5 gives a legend
                                                    // index 0 to 4, and other values find nobody. If
                                                    // random(15) yields 0 to 14 evenly, that is 5
                                                    // chances in 15.
                                                    index = Camera.random(15);
                                                    if (index < 5) {
                                                        battleState2 = (byte) index;
                                                        discovered[battleState2] = true;
                                                        message = (new StringBuffer()).append("\u53d1\u73b0\u4e86")
                                                                .append(legendNames[battleState2])
                                                                .append("\uff0c\u5e76\u5411\u4ed6\u5b66\u5230\u4e86")
                                                                .append(skillNames[battleState2]).append("\u6280\u80fd\u3002")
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
                                        // sub-list. legendNames and skillNames need at least six
                                        // entries here.
                                        byte found = (byte) Camera.random(15);
                                        if (found < 6) {
                                            battleState2 = found;
                                            discovered[battleState2] = true;
                                            message = (new StringBuffer()).append("\u53d1\u73b0\u4e86").append(legendNames[battleState2])
                                                    .append("\uff0c\u5e76\u5411\u4ed6\u5b66\u5230\u4e86").append(skillNames[battleState2])
                                                    .append("\u6280\u80fd\u3002").toString();
                                        } else {
                                            message = "\u6ca1\u53d1\u73b0\u4ec0\u4e48\u7279\u522b\u7684\u4eba\u7269\u3002";
                                        }
                                        unloadRoomImages();
                                    }
                                    repaint();
                                    break;
                                case 2:
                                    talked = false;
                                    learned = false;
                                    guided = false;
                                    invited = false;
                                    menuLevel = 0;
                                    selection[0] = 0;
                                    nextTurn();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 20:
                            switch (selection[0]) {
                                case 0:
                                    // discovered[3] gates the event sub-list.
                                    if (discovered[3]) {
                                        if (menuLevel == 0) {
                                            menuLevel = 1;
                                            selection[menuLevel] = 0;
                                            repaint();
                                            return;
                                        }
                                        if (menuLevel == 1) {
                                            switch (selection[menuLevel]) {
                                                case 0:
                                                    // Sub-entry 0 needs more than 30 stamina and costs 30
                                                    // for support +2.
                                                    if (heroes[0].stamina > 30) {
                                                        message = (new StringBuffer()).append(heroes[0].name)
                                                                .append("\u628a\u5bf9\u65b9\u6253\u7684\u843d\u82b1\u6d41\u6c34\uff0c\u6c11\u5fc3+2\uff0c\u4f53\u529b-30\u3002")
                                                                .toString();
                                                        heroes[0].stamina -= 30;
                                                        heroes[0].support += 2;
                                                        unloadRoomImages();
                                                        break;
                                                    }
                                                    message = "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\u3002";
                                                    menuLevel = 2;
                                                    break;
                                                case 1:
                                                    index = Camera.random(2);
                                                    System.out.println("i==============" + index);
                                                    if (index == 0) {
                                                        message = (new StringBuffer()).append(heroes[0].name)
                                                                .append("\u7528\u6b66\u529b\u5236\u670d\u4e86\u5bf9\u624b\uff0c\u6c11\u5fc3+1\u3002")
                                                                .toString();
                                                        // These outcomes change units[0].morale; the last
                                                        // ending page compares heroes[0].support with
                                                        // units[1].morale.
                                                        units[0].morale++;
                                                    } else {
                                                        message = (new StringBuffer()).append(heroes[0].name)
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
                                            message = (new StringBuffer()).append(heroes[0].name)
                                                    .append("\u7528\u6b66\u529b\u5236\u670d\u4e86\u5bf9\u624b\uff0c\u6c11\u5fc3+1\u3002")
                                                    .toString();
                                            units[0].morale++;
                                        } else {
                                            message = (new StringBuffer()).append(heroes[0].name)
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
                                    // stamina cost and no sub-list.
                                    index = Camera.random(2);
                                    System.out.println("i==============" + index);
                                    if (index == 0) {
                                        message = (new StringBuffer()).append(heroes[0].name)
                                                .append("\u654f\u6377\u7684\u51fb\u8d25\u5bf9\u624b\uff0c\u6c11\u5fc3+1\u3002")
                                                .toString();
                                        units[0].morale++;
                                    } else {
                                        message = (new StringBuffer()).append(heroes[0].name)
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
                                        message = (new StringBuffer()).append(heroes[0].name)
                                                .append("\u7528\u8ba1\u8c0b\u51fb\u8d25\u5bf9\u624b\uff0c\u6c11\u5fc3+1\u3002")
                                                .toString();
                                        units[0].morale++;
                                    } else {
                                        message = (new StringBuffer()).append(heroes[0].name)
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
            // Right soft key (-7): goes back one level.
            switch (phase) {
                case 1:
                    switch (subState) {
                        case 3:
                            if (menuLevel == 1) {
                                // Closes the text page and returns to the title list.
                                menuLevel = 0;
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
                            if (battleState2 == 0) {
                                // The first press starts the scroll; a later press sets drawY to
                                // 1000, past the run loop's bound for any intro text of 361
                                // characters or fewer, so the scroll ends on the next pass.
                                battleState2 = 1;
                            } else {
                                drawY = 1000;
                            }
                            repaint();
                            break;
                        case 1:
                            if (activeActor == 0) {
                                mapState = 7;
                                menuLevel = 0;
                                selection[0] = 0;
                                repaint();
                            }
                            break;
                        case 3:
                            // Backs one level and stops at 0; the room has no exit on this key.
                            menuLevel--;
                            if (menuLevel < 0) {
                                menuLevel = 0;
                            }
                            repaint();
                            break;
                        case 4:
                        case 5:
                            tick = 12;
                            break;
                        case 6:
                            // Backing out past the top level of mapStates 6 and 7 returns to
                            // mapState 1. menuLevel is left at -1 until the mapState 1 soft keys set
                            // it to 0.
                            menuLevel--;
                            if (menuLevel < 0) {
                                mapState = 1;
                            }
                            repaint();
                            break;
                        case 7:
                            menuLevel--;
                            if (menuLevel < 0) {
                                mapState = 1;
                            }
                            repaint();
                            break;
                        case 8:
                            // Backing out of the shop's top level ends the turn.
                            menuLevel--;
                            if (menuLevel < 0) {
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
                            // Backing past the top level of a location ends the turn; the repaint
                            // at the end of keyPressed draws the change.
                            menuLevel--;
                            if (menuLevel < 0) {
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
        // Every key ends with a repaint, including keys that changed nothing.
        repaint();
    }

    /**
     * Thread body: each pass reads phase and the matching state, sleeps for that step's delay and
     * writes the next state. The screen flow is this loop's sequence of writes plus whatever
     * keyPressed changes between passes. States with no timed work loop again without sleeping.
     */
    public void run() {
        while (true) {
            switch (this.phase) {
                case -8: {
                    // splash screen
                    try {
                        // The first splash stays for 2.5 s; an exception still moves on to phase
                        // -4.
                        Thread.sleep(2500L);
                        this.repaint();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The repaint just above shows the first splash once more before the switch to
                    // the second.
                    this.phase = -4;
                    continue;
                }
                case -4: {
                    try {
                        this.repaint();
                        // Images load once while the second splash shows, then 500 ms pass before
                        // the title menu.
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
                    this.phase = 1;
                    subState = 3;
                    System.gc();
                    continue;
                }
                case 1: {
                    try {
                        switch (subState) {
                            case 3: {
                                // After a title-menu move: repaint once with the overlay, clear
                                // dirty and pause for a second.
                                if (this.dirty) {
                                    this.repaint();
                                    this.dirty = false;
                                    Thread.sleep(1000L);
                                }
                                // The splash image is no longer drawn once the title is up, so it
                                // is dropped.
                                if (this.splashImage != null) {
                                    this.splashImage = null;
                                }
                                break;
                            }
                            case 5: {
                                // subState 5 counts down in 10 ms steps before rebuilding the
                                // game.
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
                                if (this.drawY < ((this.introText.length() + 6) / 8 + 5) * 16 + 120) {
                                    this.drawY += 3;
                                    this.repaint();
                                    try {
                                        Thread.sleep(100L);
                                    }
                                    catch (InterruptedException e) {}
                                    break;
                                }
                                // The scroll ends by switching to phase 2; resetGame has left
                                // mapState 1, so the first roll follows.
                                this.phase = 2;
                                break;
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // After a failed load on title row 1, the message shows for 500 ms and the
                    // list returns.
                    if (this.menuLevel == 1 && this.selection[0] == 1) {
                        try {
                            Thread.sleep(500L);
                        }
                        catch (InterruptedException e) {}
                        this.menuLevel = 0;
                        this.repaint();
                    }
                    // phase 1 repaints on every pass; with subState 3 and dirty clear there is no
                    // sleep, so the loop runs continuously.
                    this.repaint();
                    continue;
                }
                case 2: {
                    switch (this.mapState) {
                        case 0: {
                            // mapState 0 waits a second, then starts scrolling the intro from 0.
                            if (this.battleState2 == 0) {
                                try {
                                    Thread.sleep(1000L);
                                }
                                catch (InterruptedException e) {}
                                this.battleState2 = 1;
                                this.drawY = 0;
                            }
                            if (this.battleState2 == 1) {
                                // The same line estimate at 20 px per line. For example, 50
                                // characters gives (7 + 5) * 20 = 240 px. introText must be
                                // non-null while step is 1.
                                if (this.drawY < ((this.introText.length() + 6) / 8 + 5) * 20) {
                                    this.drawY += 3;
                                    this.repaint();
                                    try {
                                        Thread.sleep(100L);
                                    }
                                    catch (InterruptedException e) {}
                                    continue;
                                }
                                // The intro text is dropped after use, and the map, entities and
                                // story are rebuilt.
                                this.introText = null;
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
                                    // On side 0's turn the die spins until fire sets diceStep 2;
                                    // side 1's die spins twice and then rolls by itself.
                                    if (this.activeActor == 0) {
                                        // The spin cycles 0, 1, 2, 4, 5, 6 and back to 0, skipping
                                        // 3.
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
                                    // Side 1's roll uses the same random(6) + 1 as the fire key.
                                    actionsLeft = Camera.random(6) + 1;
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
                                        this.diceFace = Camera.random(7);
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
                                        this.diceFace = Camera.random(7);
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
                                    // Face from the roll: 1 shows frame 0, 2 frame 1, 3 frame 2, 4
                                    // frame 4, 5 frame 5 and 6 frame 6, which skips frame 3.
                                    if (actionsLeft > 3) {
                                        this.diceFace = actionsLeft;
                                    } else {
                                        this.diceFace = actionsLeft - 1;
                                    }
                                    this.diceStep = 3;
                                    continue;
                                }
                                case 3: {
                                    // The final face stays for 800 ms, then movement starts in
                                    // mapState 2.
                                    this.repaint();
                                    try {
                                        Thread.sleep(800L);
                                    }
                                    catch (InterruptedException e) {}
                                    this.mapState = 2;
                                    continue;
                                }
                                default: {
                                    continue;
                                }
                            }
                        }
                        case 2: {
                            // move the current player one cell per pass
                            if (actionsLeft > 0) {
                                // Each cell: set the base walking frame for the direction (0, 3, 6
                                // or 9), then four sub-steps of 7 pixels, 28 pixels in all.
                                switch (this.units[this.activeActor].direction) {
                                    case 0: {
                                        this.units[this.activeActor].frame = 0;
                                        break;
                                    }
                                    case 1: {
                                        this.units[this.activeActor].frame = 3;
                                        break;
                                    }
                                    case 2: {
                                        this.units[this.activeActor].frame = 6;
                                        break;
                                    }
                                    case 3: {
                                        this.units[this.activeActor].frame = 9;
                                        break;
                                    }
                                }
                                // startFrame keeps the base so the four sub-steps can offset from
                                // it.
                                byte startFrame = this.units[this.activeActor].frame;
                                for (int i = 0; i < 4; ++i) {
                                    // i % 3 cycles the frames base, base + 1, base + 2, base over
                                    // the four sub-steps.
                                    this.units[this.activeActor].frame = (byte)(startFrame + i % 3);
                                    switch (this.units[this.activeActor].direction) {
                                        case 0: {
                                            this.units[this.activeActor].originY -= 7;
                                            break;
                                        }
                                        case 1: {
                                            this.units[this.activeActor].originX += 7;
                                            break;
                                        }
                                        case 2: {
                                            this.units[this.activeActor].originY += 7;
                                            break;
                                        }
                                        case 3: {
                                            this.units[this.activeActor].originX -= 7;
                                            break;
                                        }
                                    }
                                    this.repaint();
                                    try {
                                        Thread.sleep(this.animSpeed);
                                    }
                                    catch (InterruptedException e) {}
                                }
                                this.units[this.activeActor].advance();
                                actionsLeft--;
                                // Clamped so the arrival branch below runs exactly once the steps
                                // run out, even if actionsLeft was already zero or below.
                                if (actionsLeft <= 0) {
                                    actionsLeft = 0;
                                }
                                // The camera picks the next direction from the unit's new
                                // position.
                                this.units[this.activeActor].direction = this.camera.nextDirection(this.units[this.activeActor].direction, this.units[this.activeActor].originX, this.units[this.activeActor].originY);
                                continue;
                            }
                            if (actionsLeft <= 0) {
                                // frame / 3 * 3 + 1 picks the middle frame of the current
                                // direction group: frame 7 gives 7, frame 9 gives 10.
                                this.units[this.activeActor].frame = (byte)(this.units[this.activeActor].frame / 3 * 3 + 1);
                                this.repaint();
                                // This runs on every pass while actionsLeft is 0, so onAction has
                                // to move mapState away from 2, or the same cell is handled again.
                                this.onAction(this.camera.eventAt(this.activeActor, this.units[this.activeActor].originX, this.units[this.activeActor].originY));
                            }
                            continue;
                        }
                        case 3: {
                            // Runs only with the first row selected and talked set: the room stays
                            // for two seconds, a lord is credited and the turn ends.
                            if (this.selection[0] == 0 && this.talked) {
                                this.repaint();
                                try {
                                    Thread.sleep(2000L);
                                }
                                catch (Exception e) {}
                                // selection[1] 0 credits hero lordIndex + 9 and 1 credits hero
                                // lordIndex, so heroes must hold at least lordIndex + 10 entries.
                                if (this.selection[1] == 0) {
                                    this.heroes[this.lordIndex + 9].favour++;
                                } else if (this.selection[1] == 1) {
                                    this.heroes[this.lordIndex].favour++;
                                }
                                this.nextTurn();
                            }
                            continue;
                        }
                        case 4: {
                            // Waits 12 ticks of 200 ms, 2.4 s in total. It then either hands over
                            // to mapState 20 or clears all talk, study, resource and invite flags
                            // before passing the turn.
                            if (this.tick < 12) {
                                try {
                                    Thread.sleep(200L);
                                }
                                catch (InterruptedException e) {}
                                ++this.tick;
                                continue;
                            }
                            // The flags stay set on this path, because mapState 20 takes over
                            // without ending the turn.
                            if (this.ambushed) {
                                this.mapState = 20;
                                this.ambushed = false;
                                this.tick = 0;
                                this.menuLevel = 0;
                                this.selection[0] = 0;
                                this.repaint();
                                continue;
                            }
                            // Normal end of a message: the wait resets, the visit flags clear, the
                            // menu returns to row 0 and the turn passes.
                            this.tick = 0;
                            this.talked = false;
                            this.learned = false;
                            this.guided = false;
                            this.invited = false;
                            this.menuLevel = 0;
                            this.selection[0] = 0;
                            this.nextTurn();
                            continue;
                        }
                        case 5: {
                            // mapState 5 waits 12 ticks of 150 ms, 1.8 s, then opens the ending in
                            // mapState 19.
                            if (this.tick < 12) {
                                try {
                                    Thread.sleep(150L);
                                }
                                catch (InterruptedException e) {}
                                ++this.tick;
                                System.out.println("timecount ============" + this.tick);
                                continue;
                            }
                            this.mapState = 19;
                            this.tick = 0;
                            this.repaint();
                            continue;
                        }
                        case 6: {
                            // After a save on the system menu: one second of the result, then back
                            // to the dice screen.
                            if (this.selection[0] == 0 && this.menuLevel == 1) {
                                try {
                                    Thread.sleep(1000L);
                                }
                                catch (InterruptedException e) {}
                                this.mapState = 1;
                                this.menuLevel = 0;
                                this.repaint();
                            }
                            continue;
                        }
                        case 8: {
                            // A shop error flag shows for one second and is then cleared.
                            if (this.battleState2 == 1) {
                                this.repaint();
                                try {
                                    Thread.sleep(1000L);
                                }
                                catch (InterruptedException e) {}
                                this.battleState2 = 0;
                                this.repaint();
                            }
                            continue;
                        }
                        case 19: {
                            if (this.endingPage == 0) {
                                this.endingPage = 1;
                            }
                            // For endingPage 1 to 9, lord heroes[endingPage + 1] counts for
                            // princeTally only when its favour is strictly greater than its
                            // rivalFavour. A tie counts for rivalTally.
                            if (this.endingPage < 10) {
                                if (this.heroes[this.endingPage + 1].favour > this.heroes[this.endingPage + 1].rivalFavour) {
                                    ++this.princeTally;
                                } else {
                                    ++this.rivalTally;
                                }
                            } else if (this.endingPage == 10) {
                                // At endingPage 10 the step is 3 instead of 1. A tie between
                                // heroes[0].support and units[1].morale goes to rivalTally.
                                if (this.heroes[0].support > this.units[1].morale) {
                                    this.princeTally += 3;
                                } else {
                                    this.rivalTally += 3;
                                }
                            }
                            // Each page shows for three seconds. Page 11 adds nothing and stays at
                            // 11, so the tallies stop growing once the closing message is reached.
                            this.repaint();
                            try {
                                Thread.sleep(3000L);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            ++this.endingPage;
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
                    // Fight animation: 12 ticks of 100 ms, 1.2 s, then phase 6 with the fight
                    // sheet released.
                    if (this.tick < 12) {
                        try {
                            Thread.sleep(100L);
                        }
                        catch (InterruptedException e) {}
                        ++this.tick;
                    } else {
                        this.phase = 6;
                        this.tick = 0;
                        this.fightSprite = null;
                    }
                    this.repaint();
                    continue;
                }
                case 6: {
                    // Fight result: 12 ticks of 200 ms, 2.4 s, then the turn ends.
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
     * Recounts ownedCount (count above 0) and giftCount (also kind 5) over all six slots; the
     * shared index field ends at 6.
     */
    public void countItems() {
        this.ownedCount = 0;
        for (this.index = 0; this.index < 6; ++this.index) {
            if (this.items[this.index].count <= 0) continue;
            ++this.ownedCount;
        }
        this.giftCount = 0;
        for (this.index = 0; this.index < 6; ++this.index) {
            if (this.items[this.index].count <= 0 || this.items[this.index].kind != 5) continue;
            ++this.giftCount;
        }
    }

    /**
     * Starts the fight: phase 3 with tick 0, which the run loop counts to 12 before phase 6 names
     * the loser by strength.
     */
    public void startFight(int heroID, int power) {
        this.phase = 3;
        fightType = 0;
        this.tick = 0;
        // Loaded only when absent. If loading fails the sprite stays null and the next fight tries
        // again. fightRect must hold at least four entries.
        if (this.fightSprite == null) {
            try {
                this.fightSprite = Sprite.create(Image.createImage("/res/fight.png"), 0, 0, this.fightRect[0], this.fightRect[1], this.fightRect[2], this.fightRect[3]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends a turn: sets phase 2, starts the final stage if finished is set, hands the turn to the
     * other side and advances the calendar. It then either skips a resting side through mapState 4
     * or starts a new roll.
     */
    public void nextTurn() {
        this.phase = 2;
        if (this.finished) {
            // Clears every rest counter so nobody skips turns once the final stage begins.
            // mapState 5 then waits 1.8 s before moving on to the ending state 19.
            this.restDays[0] = this.restDays[1] = this.restDays[2] = 0;
            this.message = "\u6700\u7ec8\u51b3\u6218\u5f00\u59cb\u4e86\uff01";
            this.mapState = 5;
            this.tick = 0;
            this.repaint();
            return;
        }
        // The day counter moves only when the turn comes back to side 0, so each day holds one
        // turn per side.
        this.activeActor = (this.activeActor + 1) % 2;
        System.out.println("5555555555555555555555555" + this.activeActor);
        if (this.activeActor == 0) {
            ++this.day;
        }
        // month is 1-based, so it must stay between 1 and the length of monthDays. A day past
        // the month's last day starts the next month.
        if (this.day > this.monthDays[this.month - 1]) {
            // month is over: pay out the tavern income and grow the rival
            if (this.investment > 0) {
                // Income tiers by investment: below 500 pays 150 G, below 1000 pays 180 G, 1000 or
                // more pays 210 G.
                if (this.investment < 500) {
                    this.message = this.heroes[0].name + "\u6536\u5230\u77ee\u4eba\u9152\u9986\u5e97\u957f\u9001\u6765\u4e0a\u6708\u7684" + 150 + "G\u3002";
                    this.units[0].gold += 150;
                } else if (this.investment < 1000) {
                    this.message = "\u7531\u4e8e\u6295\u8d44\u52a0\u5927\uff0c\u77ee\u4eba\u9152\u9986\u5347\u4e3a\u4e2d\u7ea7\u3002" + this.heroes[0].name + "\u6536\u5230\u77ee\u4eba\u9152\u9986\u5e97\u957f\u9001\u6765\u4e0a\u6708\u7684" + 180 + "G\u3002";
                    this.units[0].gold += 180;
                } else {
                    this.message = "\u7531\u4e8e\u6295\u8d44\u52a0\u5927\uff0c\u77ee\u4eba\u9152\u9986\u5347\u4e3a\u9ad8\u7ea7\u3002" + this.heroes[0].name + "\u6536\u5230\u77ee\u4eba\u9152\u9986\u5e97\u957f\u9001\u6765\u4e0a\u6708\u7684" + 210 + "G\u3002";
                    this.units[0].gold += 210;
                }
                // mapState 4 shows the income message, and the run loop ends the turn after it.
                this.mapState = 4;
                // Setting player 1 and day 0 means the next nextTurn call wraps to player 0 and
                // raises the day to 1. The new month therefore opens with player 0 after the 2.4 s
                // pause of mapState 4.
                this.activeActor = 1;
                ++this.month;
                this.day = 0;
                // Side 1's growth: each stat gets random(5) and morale random(15) once per month,
                // in both month-end branches.
                this.heroes[1].strength += Camera.random(5);
                this.heroes[1].intellect += Camera.random(5);
                this.heroes[1].agility += Camera.random(5);
                this.units[1].morale += Camera.random(15);
                this.repaint();
                return;
            }
            this.heroes[1].strength += Camera.random(5);
            this.heroes[1].intellect += Camera.random(5);
            this.heroes[1].agility += Camera.random(5);
            this.units[1].morale += Camera.random(15);
            ++this.month;
            // Without investment the new month starts at day 1 at once, and this call goes on to
            // the checks below.
            this.day = 1;
        }
        // Reaching the last day of month 12 only sets the flag. The final stage starts at the next
        // nextTurn call, through the finished branch above.
        if (this.day == this.monthDays[this.month - 1] && this.month == 12) {
            this.finished = true;
            this.tick = 0;
        }
        // A resting player loses this turn. mapState 4 shows the message, and the run loop calls
        // nextTurn again after 12 ticks, spending one rest day per skipped turn.
        if (this.restDays[this.activeActor] > 0) {
            this.mapState = 4;
            this.battleState2 = 0;
            this.message = "\u4f11\u606f" + this.restDays[this.activeActor] + "\u5929";
            this.restDays[this.activeActor]--;
            this.repaint();
        } else {
            // A side with no rest days rolls next, and diceStep 1 restarts the spin.
            this.mapState = 1;
            this.diceStep = 1;
        }
        this.repaint();
    }

    /**
     * Applies the visit flags to stats for the location in mapState. Each case reads only its own
     * flags, and none of the flags are cleared here.
     */
    public void applyTalkResult() {
        System.out.println("talkflage" + this.talked + "inviteflag" + this.invited + "studyflag " + this.learned + "=========talkman" + this.lordIndex + "MapState" + this.mapState);
        switch (this.mapState) {
            case 3: {
                System.out.print("______________________");
                if (this.talked) {
                    System.out.println("9999999999999999999999999" + this.selection[1]);
                    // Both selection[1] values give heroes[lordIndex] the same +1.
                    if (this.selection[1] == 0) {
                        this.heroes[this.lordIndex].favour++;
                    } else if (this.selection[1] == 1) {
                        this.heroes[this.lordIndex].favour++;
                    }
                }
                // learned gives hero 0 one point of strength.
                if (this.learned) {
                    this.heroes[0].strength++;
                }
                if (this.guided) {
                    this.heroes[this.lordIndex + 9].agility++;
                }
                // invited credits the lord and charges 10 stamina without a stamina check.
                if (this.invited) {
                    this.heroes[this.lordIndex].favour++;
                    this.heroes[0].stamina -= 10;
                }
                break;
            }
            case 9: {
                if (this.talked) {
                    this.heroes[0].intellect++;
                }
                if (this.invited) {
                    // selection[1] + 2 must stay inside heroes.
                    this.heroes[this.selection[1] + 2].favour++;
                    this.heroes[0].stamina -= 10;
                }
                break;
            }
            case 10: {
                if (this.learned) {
                    this.heroes[0].intellect++;
                }
                if (this.guided) {
                    this.heroes[0].support++;
                    this.heroes[0].stamina -= 10;
                }
                break;
            }
            case 13: {
                if (this.talked) {
                    this.heroes[0].intellect++;
                }
                if (this.invited) {
                    this.heroes[this.selection[1] + 2].favour++;
                    this.heroes[0].stamina -= 20;
                }
                break;
            }
            case 14: {
                // Town: talked charges 20 stamina for one agility; learned charges 10 stamina and
                // 100 gold for one support.
                if (this.talked) {
                    this.heroes[0].stamina -= 20;
                    this.heroes[0].agility++;
                }
                if (this.learned) {
                    this.heroes[0].support++;
                    this.heroes[0].stamina -= 10;
                    this.units[0].gold -= 100;
                }
                break;
            }
            case 15: {
                // mapState 15 credits slot 11 once for learned and once for guided.
                if (this.learned) {
                    this.heroes[11].favour++;
                }
                if (this.guided) {
                    this.heroes[11].favour++;
                }
                break;
            }
            case 16: {
                if (this.learned) {
                    this.heroes[0].support++;
                }
                break;
            }
            case 17: {
                if (this.talked) {
                    this.heroes[0].intellect++;
                }
                break;
            }
            case 18: {
                if (this.talked) {
                    // Sets stamina straight to the 200 cap.
                    this.heroes[0].stamina = 200;
                }
                break;
            }
        }
        System.out.println("========================" + this.heroes[this.lordIndex].favour);
    }

    public void paintBackground(Graphics g) {
        // Resets the clip so an earlier clip set by other drawing cannot crop the full-screen
        // background.
        g.setClip(0, 0, this.width, this.height);
        g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Draws a box of cols by rows 16-pixel cells with its corner at (x, y): fill tiles inside,
     * then corners and edges, so the outer size is (cols + 1) * 16 by (rows + 1) * 16. cols 8 and
     * rows 6 give 144 by 112. With useBackground and a loaded background the full-screen image is
     * drawn instead.
     */
    public void drawFrame(Graphics graphics, int x, int y, int cols, int rows, boolean useBackground, int extra, boolean extraFlag, int extraValue) {
        if (useBackground && background != null) {
            graphics.setClip(0, 0, width, height);
            graphics.drawImage(background, 0, 0, 0x14);
        } else {
            // Inner cells only run from 1 to count - 1 in each direction, so a 5 by 5 box has 16
            // fill tiles.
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
        // The clip is reset on exit so later drawing is not cropped.
        graphics.setClip(0, 0, width, height);
    }

    public void addHealth(int amount) {
        heroes[0].stamina += amount;
        // Only the upper bound is enforced; negative amounts can take stamina below zero.
        if (heroes[0].stamina > 200) {
            heroes[0].stamina = 200;
        }
    }

    /**
     * Adds to defensePower[0], which saveGame writes as the second int of the record.
     */
    public void addGold(int amount) {
        defensePower[0] += amount;
    }

    /**
     * Writes the state into one buffer, then replaces the record store by deleting, creating and
     * adding. The record is 226 bytes: 34 for calendar, rest days and hero 0, 69 per unit, 48 for
     * twelve favours and 6 for item counts. Returns false when writing, deleting, opening or
     * adding fails.
     */
    public boolean saveGame() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            // The write order here is the record layout and must match loadGame read for read. The
            // writeByte calls keep only the low 8 bits, so month or day above 127 come back negative
            // from readByte.
            out.writeByte(chapter);
            out.writeByte(month);
            out.writeByte(day);
            out.writeInt(attackPower2[0]);
            out.writeInt(defensePower[0]);
            out.writeByte(restDays[0]);
            out.writeByte(restDays[1]);
            out.writeByte(restDays[2]);
            out.writeInt(heroes[0].strength);
            out.writeInt(heroes[0].intellect);
            out.writeInt(heroes[0].agility);
            out.writeInt(heroes[0].stamina);
            out.writeInt(heroes[0].support);
            // Both units are written, 0 then 1, each with six pairs and six tags.
            for (int i = 0; i <= 1; i++) {
                out.writeByte(units[i].direction);
                out.writeByte(units[i].frame);
                out.writeInt(units[i].originX);
                out.writeInt(units[i].originY);
                out.writeByte(units[i].index);
                out.writeInt(units[i].gold);
                for (int j = 0; j < 6; j++) {
                    out.writeInt(units[i].pairs[j][0]);
                    out.writeInt(units[i].pairs[j][1]);
                    out.writeByte(units[i].tags[j]);
                }

            }

            // Favour of all twelve heroes, slots 0 to 11.
            for (int j = 0; j <= 11; j++) {
                out.writeInt(heroes[j].favour);
            }

            // Item counts are written as bytes, so a count up to 99 fits.
            for (int k = 0; k < 6; k++) {
                out.writeByte(items[k].count);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        RecordStore recordStore = null;
        try {
            // Deleting first keeps a single record in the store; a missing store is accepted, and
            // any other failure aborts the save.
            RecordStore.deleteRecordStore("status");
        } catch (RecordStoreNotFoundException ex) {
        } catch (Exception ex) {
            return false;
        }
        try {
            // true creates the store, which was just deleted.
            recordStore = RecordStore.openRecordStore("status", true);
            // toByteArray is called twice; both calls give the same bytes because nothing writes
            // in between.
            recordStore.addRecord(buffer.toByteArray(), 0, buffer.toByteArray().length);
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception closeEx) {
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Reads the first record back in save order. Any exception, such as a missing store or a short
     * record, closes the store and returns false; fields read before the failure keep their new
     * values.
     */
    public boolean loadGame() {
        byte data[] = null;
        RecordStore store = null;
        try {
            // false makes a missing store throw instead of being created.
            store = RecordStore.openRecordStore("status", false);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            // With no records this throws, and the catch below closes the store and returns false.
            data = records.nextRecord();
            // The store is closed and the reference cleared before parsing, so the catch does not
            // close it a second time.
            store.closeRecordStore();
            store = null;
            ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(byteInput);
            chapter = input.readByte();
            month = input.readByte();
            day = input.readByte();
            // chapter 0 rebuilds the camera and start positions before the saved positions are
            // read over them; initStory also sets introText, which the next line clears.
            if (chapter == 0) {
                initStory();
            }
            introText = null;
            attackPower2[0] = input.readInt();
            defensePower[0] = input.readInt();
            restDays[0] = input.readByte();
            restDays[1] = input.readByte();
            restDays[2] = input.readByte();
            heroes[0].strength = input.readInt();
            heroes[0].intellect = input.readInt();
            heroes[0].agility = input.readInt();
            heroes[0].stamina = input.readInt();
            heroes[0].support = input.readInt();

            loopIndex = 0;
            while (loopIndex <= 1) {
                units[loopIndex].direction = input.readByte();
                units[loopIndex].frame = input.readByte();
                units[loopIndex].originX = input.readInt();
                units[loopIndex].originY = input.readInt();
                units[loopIndex].index = input.readByte();
                units[loopIndex].gold = input.readInt();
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
                heroes[loopIndex].favour = input.readInt();
                loopIndex++;
            }

            loopIndex = 0;
            while (loopIndex < 6) {
                items[loopIndex].count = input.readByte();
                loopIndex++;
            }

            // A load always resumes on side 0's fresh roll in phase 2.
            activeActor = 0;
            phase = 2;
            mapState = 1;
            diceStep = 1;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception closeEx) {
                }
            }
            return false;
        }
    }

    /**
     * Handles the event code of the cell where a move ended. -1 ends the turn after 500 ms, 2 to
     * 10 are lord rooms, 20 to 30 road events, 40 to 52 special places, and any other code ends
     * the turn.
     */
    public void onAction(byte code) {
        // If both units stand at the same origin a fight starts instead of the cell's event; the
        // actor test accepts either side.
        if (units[0].originX == units[1].originX && units[0].originY == units[1].originY && (activeActor == 0 || activeActor == 1)) {
            startFight(1, 0);
            return;
        }
        if (code == -1) {
            try {
                // These sleeps run on the calling thread, the run loop, so the screen holds still
                // meanwhile.
                Thread.sleep(500L);
                nextTurn();
            } catch (InterruptedException ex) {
            }
        }

        else if (code >= 2 && code <= 10) {
            // enterLocation reads this field rather than its argument, so it has to be set first. Code 2
            // maps to cityNames[0].
            lordIndex = code;
            enterLocation(lordIndex);
            repaint();
        }
        else if (code >= 20 && code <= 30) {
            if (code == 20) {
                // Only side 0 can be ambushed here; side 1 just gets a text.
                if (activeActor == 0) {
                    message = "\u9047\u5230\u8c7a\u72fc\u4eba\uff01";
                    if (activeActor == 0) {
                        ambushed = true;
                    }
                } else {
                    message = "\u9047\u5230\u719f\u4eba\u3002";
                }

            } else if (code >= 21 && code <= 24) {
                // Codes 21 to 24 add one morale to the moving side.
                units[activeActor].morale++;
            } else if (code == 25) {
                // Code 25 adds 50 gold, 26 takes 30 gold, 27 takes 30 stamina and 28 takes 10
                // gold, each from the moving side.
                units[activeActor].gold += 50;
            } else if (code == 26) {
                units[activeActor].gold -= 30;
            } else if (code == 27) {
                units[activeActor].stamina -= 30;
            } else if (code == 28) {
                units[activeActor].gold -= 10;
            }
            // Only gold is floored at zero; morale and stamina are left unbounded.
            if (units[activeActor].gold <= 0) {
                units[activeActor].gold = 0;
            }
            if (code != 20) {
                // Codes 21 to 30 index eventTexts[0] to eventTexts[9]; 29 and 30 change no stat but still build
                // a message.
                message = (new StringBuffer()).append(heroes[activeActor].name).append(eventTexts[code - 21]).toString();
            }
            mapState = 4;
            battleState2 = 0;
            tick = 0;
            repaint();
        }

        else if (code == 40) {
              // Code 40 adds one strength to the moving side, then sleeps one second on the run
              // thread after the repaint request.
              message = (new StringBuffer()).append(heroes[activeActor].name).append("\u5728\u96c7\u4f63\u5175\u8425\u5730\u5b66\u4e60\u6b66\u6280\uff0c\u529b\u91cf\u63d0\u9ad81\u3002").toString();
              heroes[activeActor].strength++;
              mapState = 4;
              repaint();
              try {
                  Thread.sleep(1000L);
              } catch (InterruptedException ex) {
                  ex.printStackTrace();
              }
        }
        else if (code == 41) {
            // For side 1 a place only shows an arrival text through mapState 4; side 0 gets the
            // place's menu at row 0.
            if (activeActor == 1) {
                message = (new StringBuffer()).append(heroes[1].name).append("\u6765\u5230\u68ee\u6797").toString();
                mapState = 4;
                repaint();
            } else {
                mapState = 9;
                menuLevel = 0;
                selection[0] = 0;
                tick = 0;
                repaint();
            }
        }

        else if (code == 42) {
            if (activeActor == 1) {
                message = (new StringBuffer()).append(heroes[1].name).append("\u6765\u5230\u5927\u6cd5\u5e08\u5854").toString();
                mapState = 4;
                repaint();
            } else {
                // The tower, temple, arena, town, cave and tavern set their state without a
                // repaint of their own; the repaint at the end of onAction draws them.
                mapState = 10;
                menuLevel = 0;
                selection[0] = 0;
                tick = 0;
            }
        }
        else if (code == 44) {
            if (activeActor == 1) {
                message = (new StringBuffer()).append(heroes[1].name).append("\u6765\u5230\u5730\u7cbe\u5546\u5e97").toString();
                mapState = 4;
                repaint();
            } else {
                mapState = 8;
                menuLevel = 0;
                selection[0] = 0;
                // The shop opens with battleState2 at 1, which the run loop clears after one
                // second.
                battleState2 = 1;
                repaint();
            }
        }
        else if (code == 45) {
            if (activeActor == 1) {
                message = (new StringBuffer()).append(heroes[1].name).append("\u6765\u5230\u795e\u5e99").toString();
                mapState = 4;
                repaint();
            } else {
                mapState = 16;
                menuLevel = 0;
                selection[0] = 0;
                tick = 0;
            }
        }
        else if (code == 46) {
            if (activeActor == 1) {
                message = (new StringBuffer()).append(heroes[1].name).append("\u6765\u5230\u7ade\u6280\u573a").toString();
                mapState = 4;
                repaint();
            } else {
                mapState = 17;
                menuLevel = 0;
                selection[0] = 0;
                battleState2 = 0;
                tick = 0;
            }
        }

        else if (code == 47) {
            if (activeActor == 1) {
                message = (new StringBuffer()).append(heroes[1].name).append("\u6765\u5230\u5c0f\u57ce").toString();
                mapState = 4;
                repaint();
            } else {
                mapState = 14;
                menuLevel = 0;
                selection[0] = 0;
                tick = 0;
            }
        }

        else if (code == 48) {
            if (activeActor == 1) {
                message = (new StringBuffer()).append(heroes[1].name).append("\u6765\u5230\u6d1e\u7a9f").toString();
                mapState = 4;
                repaint();
            } else {
                mapState = 13;
                menuLevel = 0;
                selection[0] = 0;
                tick = 0;
            }
        }
        else if (code == 51) {
            if (activeActor == 1) {
                message = (new StringBuffer()).append(heroes[1].name).append("\u6765\u5230\u77ee\u4eba\u9152\u9986").toString();
                mapState = 4;
                repaint();
            } else {
                mapState = 11;
                menuLevel = 0;
                selection[0] = 0;
                tick = 0;
            }
        }
        else if (code == 52) {
            message = (new StringBuffer()).append(heroes[activeActor].name).append("\u5728\u5bbf\u8425\u5730\u597d\u597d\u7684\u4f11\u606f\u4e86\u4e00\u4e0b\uff0c\u4f53\u529b\u5168\u90e8\u6062\u590d\u3002").toString();
            // Code 52 restores the moving side's stamina to the 200 cap.
            heroes[activeActor].stamina = 200;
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
        repaint();
    }

    public int markMastered() {
        int count = 0;
        // Hero i+2 pairs with faction i, so heroes needs lordNames.length + 2 entries. Flags are
        // only ever set here, and the count includes factions already flagged.
        for (int i = 0; i < lordNames.length; i++) {
            if (heroes[i + 2].favour > 50) {
                flags[i] = true;
                count++;
            }
        }
        return count;
    }

    /**
     * For side 1 the visit raises that lord's rivalFavour by random(3) and shows a text. For side
     * 0 it loads the room images if either is missing and opens the room (mapState 3) at row 0; if
     * loading throws, mapState stays where it was.
     */
    public void enterLocation(int index) {
        if (activeActor == 1) {
            message = (new StringBuffer()).append(heroes[1].name).append("\u6765\u5230").append(cityNames[lordIndex - 2]).append("\uff0c\u4e0d\u77e5\u9053\u505a\u4e86\u4e9b\u4ec0\u4e48.").toString();
            heroes[lordIndex].rivalFavour += Camera.random(3);
            mapState = 4;
            repaint();
        } else {
            try {
                if (roomImage == null || highlightImage == null) {
                    roomImage = Image.createImage("/res/room.png");
                    highlightImage = Image.createImage("/res/roommenu.png");
                }

                menuLevel = 0;
                selection[0] = 0;
                battleState2 = 0;
                talked = false;
                mapState = 3;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Drops both room images and sets mapState 4, so each result that calls it shows for 2.4 s
     * before the turn ends.
     */
    public void unloadRoomImages() {
        if (roomImage != null || highlightImage != null) {
            roomImage = null;
            highlightImage = null;
        }
        System.gc();
        mapState = 4;
    }

    /**
     * Bar width is health * 64 / 200: 200 gives 64 pixels, 150 gives 48, 100 gives 32. The date
     * digits are drawn after it.
     */
    public void drawHealthBar(Graphics graphics, int health) {
        graphics.setClip(0, 0, width, 16);
        graphics.drawImage(bottomImage, 0, 0, 0x14);
        graphics.setClip(0, 0, width, height);
        graphics.setColor(0xff0000);
        graphics.fillRect(94, 7, (health * 64) / 200, 2);
        drawNumber(graphics, -1, 0, 0);
    }

    /**
     * Loads each title image only when it is null, so a call after releaseLogo rebuilds just the
     * logo. An exception skips the rest of the block.
     */
    public void loadMenuImages() {
        try {
            if (logoSprite == null) {
                Image logoImage = Image.createImage("/res/LOGO2.png");
                logoSprite = Sprite.create(logoImage, 0, 0, logoRect[0], logoRect[1], logoRect[2], logoRect[3]);
            }
            if (overlayImage == null) {
                overlayImage = Image.createImage("/res/zhou.png");
            }
            if (choiceSprite == null) {
                Image textImage = Image.createImage("/res/wenzi.png");
                choiceSprite = Sprite.create(textImage, 0, 0, choiceRect[0], choiceRect[1], choiceRect[2], choiceRect[3]);
            }
            if (mapTiles == null) {
                // mapTiles is static, so every instance shares it. releaseBattleImages clears it and
                // whichever of the two loaders runs next recreates it.
                mapTiles = Sprite.create(Image.createImage("/res/map1.png"), 0, 0, mapRect[0], mapRect[1], mapRect[2], mapRect[3]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops the title logo; loadMenuImages rebuilds it the next time it is called.
     */
    public void releaseLogo() {
        logoSprite = null;
        System.gc();
    }

    /**
     * Portraits, digits, tiles, figures, dice and floor load only when null; the frame, arrow and
     * item sheets and the background are recreated on every call.
     */
    public void loadGameImages() {
        try {
            if (portraitSprite == null) {
                portraitSprite = Sprite.create(Image.createImage("/res/head2.png"), 0, 0, headRect[0], headRect[1], headRect[2], headRect[3]);
            }
            if (digitFont == null) {
                digitFont = Sprite.create(Image.createImage("/res/num.png"), 0, 0, 70, 11, 7, 11);
            }

            if (mapTiles == null) {
                Image mapImage = Image.createImage("/res/map1.png");
                mapTiles = Sprite.create(mapImage, 0, 0, mapRect[0], mapRect[1], mapRect[2], mapRect[3]);
            }
            if (manSprites[0] == null) {
                Image firstManImage = Image.createImage("/res/man1.png");
                manSprites[0] = Sprite.create(firstManImage, 0, 0, man1Rect[0], man1Rect[1], man1Rect[2], man1Rect[3]);
            }
            if (manSprites[1] == null) {
                Image secondManImage = Image.createImage("/res/man2.png");
                manSprites[1] = Sprite.create(secondManImage, 0, 0, man2Rect[0], man2Rect[1], man2Rect[2], man2Rect[3]);
            }
            if (diceSprite == null) {
                Image diceImage = Image.createImage("/res/shaizi.png");
                diceSprite = Sprite.create(diceImage, 0, 0, diceRect[0], diceRect[1], diceRect[2], diceRect[3]);
            }
            Image frameImage = Image.createImage("/res/kuang.png");
            frameSprite = Sprite.create(frameImage, 0, 0, 48, 48, 16, 16);
            Image arrowImage = Image.createImage("/res/arrow.png");
            arrowSprite = Sprite.create(arrowImage, 0, 0, 22, 7, 11, 7);
            Image thingsImage = Image.createImage("/res/things.png");
            itemSprite = Sprite.create(thingsImage, 0, 0, 96, 16, 16, 16);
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
     * Clears the map-screen sprites, including the shared static mapTiles; loadGameImages rebuilds
     * them on its next call.
     */
    public void releaseBattleImages() {
        portraitSprite = null;
        mapTiles = null;
        manSprites[0] = null;
        manSprites[1] = null;
        diceSprite = null;
        System.gc();
    }
}
