package sample;

import com.nokia.mid.ui.FullCanvas;
import graphics.Sprite;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Implementing Runnable lets an instance be handed to a Thread, such as gameThread. Extending
 * FullCanvas gives it a Nokia full-screen canvas.
 */
public class GameCanvas
extends FullCanvas
implements Runnable {
    /**
     * As a compile-time constant, this string is also copied into other classes that use it.
     */
    static final String STATUS_KEY = "status";
    public byte phase;
    public final byte maxUnits;
    public final byte maxHeroes;
    public final byte maxCities;
    public int viewWidth;
    public int viewHeight;
    final byte[] monthDays;
    final byte partySize;
    private Font font;
    public CircularBuffer[] units;
    public Entity[] entities;
    public byte cursorRow;
    public byte cursorCol;
    /**
     * This field is static, so one thread reference is shared by every GameCanvas instance. It is
     * kept for as long as the class stays loaded.
     */
    static Thread gameThread;
    public String message;
    public String[] mapNames;
    public byte currentPage;
    public String cpName;
    Camera camera;
    int width;
    int height;
    /**
     * These blank finals have no initializer, so every constructor must assign each of them
     * exactly once or the class will not compile.
     */
    public final byte UP;
    public final byte RIGHT;
    public final byte DOWN;
    public final byte LEFT;
    /**
     * Key codes are kept as bytes, so only codes from -128 to 127 can be stored here.
     */
    final byte fireKeyCode;
    final byte keyLeftCode;
    final byte keyRightCode;
    final byte keyDownCode;
    final byte infoKeyCode;
    /**
     * These are compile-time constants, so other classes get the values copied in when they
     * compile. Changing one means recompiling every class that uses it. All values fit in a byte.
     */
    public static final byte ACTION_NONE = 0;
    public static final byte ACTION_MOVE = 1;
    /**
     * ACTION_WAIT and ACTION_END share the value 11, so a check against either constant matches
     * both, and a switch cannot have separate cases for the two.
     */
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
     * Each of these arrays has nine entries. They are static and not final, so a reassignment or
     * an element change is seen by every instance.
     */
    public static String[] factionNames = new String[]{"\u5b89\u4e1c\u5c3c\u5965", "\u5b89\u6d01\u7f57", "\u7279\u4f26\u00b7\u94dc\u989d", "\u5c24\u91cc\u00b7\u53cc\u5203", "\u6768\u683c\u65af", "\u5361\u8428\u00b7\u547c\u706b\u8005", "\u8428\u683c", "\u5361\u5c14\u00b7\u8840\u98ce", "\u6f58\u591a\u62c9\u00b7\u6697\u5f71"};
    public static String[] cityNames = new String[]{"\u98ce\u66b4\u57ce", "\u6697\u591c\u57ce", "\u94c1\u4e4b\u5821\u5792 ", "\u6708\u5f71\u68ee\u6797", "\u6cf0\u5766\u9ad8\u5730", "\u70c8\u706b\u4e4b\u4e18", "\u5965\u4e01\u65ad\u5d16", "\u8840\u8e44\u90e8\u843d", "\u9057\u5fd8\u4e4b\u90fd"};
    final byte maxLevel;
    public DataRecord[] heroes;
    boolean running;
    public final String[][] endingTexts;
    public final String[] characterBios;
    public final String[] itemNames;
    public final String[] enemyNames;
    public boolean[] flags;
    boolean panelVisible;
    int scrollX;
    int scrollY;
    int frameCounter;
    public boolean[] discovered;
    public byte chapter;
    public boolean finished;
    byte selectionMode;
    int destX;
    int destY;
    int maxY;
    int drawX;
    int drawY;
    final byte moveRange;
    /**
     * This slot is static, so it is shared across instances rather than held per canvas.
     */
    public static byte savedSlot;
    public final byte modeNormal;
    public final byte modeMap;
    public final byte modeBattle;
    public byte timeOfDay;
    public String introText;
    public String[] mainMenuItems;
    public String[] dialogLines;
    public String[] choiceLabels;
    public String[] categoryNames;
    public String[] actionMenuItems;
    public String[] battleMenuItems;
    public String[] choices;
    public String aboutText;
    public String enemyName;
    public String[] commandNames;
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
     * This counter is static, so every instance reads and writes the same value.
     */
    public static int actionsLeft;
    public int goldAmount;
    public int turnLimit;
    public int activeActor;
    public byte difficulty;
    public int[] unitCounts;
    public byte turn;
    public boolean hasSave;
    public boolean inMeeting;
    public boolean inTrade;
    public boolean isPaused;
    public int unitTotal;
    public int buildingTotal;
    public byte[] flagMap;
    public byte hour;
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
    public int leftX;
    public int mapHeight;
    public byte[] unitTypes;
    public int[] attackBonus;
    public int[] defenseBonus;
    public byte[] hasItem;
    public byte cursor;
    public int menuCount;
    public int[] gridCosts;
    public byte weatherLevel;
    public byte[] itemSlots;
    public byte itemIndex;
    public byte damage;
    final byte gridRows;
    final byte gridCols;
    public Sprite tileSprite;
    public Sprite itemFrame;
    public Sprite buildingSprite;
    public static Sprite dialog;
    public Sprite[] manSprites;
    public Sprite cursorSprite;
    /**
     * These are short arrays, so their values must stay within -32768 to 32767.
     */
    final short[] hpBar;
    final short[] headRect;
    final short[] mapRect;
    final short[] heights;
    final short[] diceRect;
    final short[] iconX;
    Image background;
    public final byte panelTop;
    public final byte panelLeft;
    public final byte panelHeight;
    int panelX;
    Image bottomImage;
    public boolean battleOver;
    public boolean battleRunning;
    public final int animSpeed;
    byte animFrame;
    int animTimer;
    boolean fightDone;
    boolean blinkOn;
    int fadeLevel;
    int tick;
    Image borderImage;
    Image panelImage;
    int iconIndex;
    Sprite iconSprite;
    int[] tileIndices;
    Image menuImage;
    Image menuCursorImage;
    Image highlightImage;
    Sprite arrowSprite;
    Image roomImage;
    Sprite effectSprite;
    public final int[] colors;
    Sprite numberSprite;
    Sprite frameSprite;
    Image overlayImage;
}
