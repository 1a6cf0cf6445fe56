package sample;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;

/**
 * Main game canvas holding board, menu and text state. It extends the Nokia FullCanvas so drawing
 * covers the whole screen, and it implements Runnable so its run method is the entry point for any
 * thread started on it.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    public final byte speedSlow;

    public final byte speedNormal;

    public final byte speedFast;

    public int month;

    public int day;

    // Days per month, with February counted as 29
    final byte[] monthDays;

    final byte diceFaces;

    private Font font;

    public Player[] players;

    public Hero[] heroes;

    public byte gameState;

    public byte menuState;

    public String[] messageLines;

    public byte messageCount;

    int width;

    int height;

    public final byte UP;

    public final byte RIGHT;

    public final byte DOWN;

    public final byte LEFT;

    final byte allyNone;

    final byte allyPrince;

    final byte allyDemon;

    final byte sidePrince;

    final byte sideDemon;

    public static final byte ACTION_NONE = 0;

    public static final byte ACTION_MOVE = 1;

    public static final byte ACTION_WAIT = 11;

    final byte lordCount;

    public Town[] towns;

    boolean isPaused;

    // Per lord: reply when siding with the prince, reply when siding with the demon
    public final String[][] lordReplies;

    public final String[] characterBios;

    public final String[] skillNames;

    public final String[] heroNames;

    public boolean[] skillLearned;

    boolean inSkillMenu;

    int listIndex;

    int listTop;

    int listSize;

    public boolean[] lordVisited;

    public byte selectedLord;

    public boolean visiting;

    byte visitOption;

    final byte maxLevel;

    public final byte colorRed;

    public final byte colorGreen;

    public final byte colorBlue;

    public String[] mainMenuItems;

    public String[] systemMenuItems;

    public String[] statBonusLabels;

    public String[] statusMenuItems;

    public String[] visitMenuItems;

    public String[] battleMenuItems;

    public String[] eventTexts;

    public String guideText;

    public String helpText;

    public String[] aboutLines;

    public final byte keyMapA;

    public final byte keyMapB;

    public final byte keyMapC;

    public final byte keyMapD;

    public final byte keyMapE;

    public final byte keyMapF;

    public final byte keyMapG;

    public final byte keyMapH;

    public final byte keyMapI;

    public final byte charCode;

    public final byte initialStage;

    public final byte alphaCode;

    public final byte betaCode;

    public final byte gammaCode;

    public final byte deltaCode;

    public final byte epsilonCode;

    public final byte zetaCode;

    public final byte etaCode;

    public final byte thetaCode;

    public final byte iotaCode;

    public final byte kappaCode;

    public final byte lambdaCode;

    public final byte levelTwo;

    public final byte levelThree;

    public int leftX;

    public int goldAmount2;

    public byte diceValue;

    public int[] rollHistory;

    public byte rollCount;

    public boolean rolling;

    public boolean moving;

    public boolean arrived;

    public boolean eventShown;

    public int stamina;

    public byte[] itemCounts;

    public byte itemIndex;

    public final byte tileStart;

    public final byte tileCastle;

    public final byte tileShop;

    public final byte tileTavern;

    public final byte tileInn;

    public final byte tileArena;

    public final byte tileEvent;

    public final byte sysSave;

    public final byte sysLoad;

    public final byte sysResume;

    public final byte sysGuide;

    public final byte sysHelp;

    public final byte sysAbout;

    public final byte sysExit;

    public final byte lineFirst;

    public final byte lineSecond;

    public final byte lineThird;

    public final byte lineFourth;

    public int[] posX;

    public int[] posY;

    public int[] targetX;

    public int[] targetY;

    public byte[] facing;

    public int[] moveStepX;

    public int[] moveStepY;

    public byte[] tileIndex;

    public int[] resources;

    public byte resourceIndex;

    public byte[] statBonus;

    final byte playerPrince;

    final byte playerDemon;

    public Sprites.Anim[] anims;

    final short[] screenRect;

    final short[] panelRect;

    final short[] diceRect;

    final short[] barRect;

    final short[] iconRect;

    final short[] headRect;

    public final byte borderWidth;

    public final byte borderHeight;

    public final byte borderMode;

    int scrollOffset;

    public boolean battleOver;

    public boolean dirty;

    public final int panelWidth;

    byte blinkTimer;

    int frameCounter;

    boolean showPanel;

    boolean waiting;

    int menuCount;

    int menuIndex;

    int frameIndex;

    int[] frameRect;

    public final int[] fadeSteps;

    public GameCanvas() {
        speedSlow = 1;
        speedNormal = 2;
        speedFast = 3;
        month = 1;
        day = 1;
        // Twelve entries, one per month, summing to 366 (seven 31s, four 30s and one 29). month
        // starts at 1, so reading this table by month needs month - 1 as the index.
        monthDays = new byte[]{31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        diceFaces = 6;
        // The arguments are the MIDP constants for the system face (0), plain style (0) and small
        // size (8).
        font = Font.getFont(0, 0, 8);
        // Two players and six heroes. The arrays are created empty, and their slots stay null
        // until filled.
        players = new Player[2];
        heroes = new Hero[6];
        gameState = 0;
        menuState = 0;
        // Four text slots, indexed by lineFirst (0) through lineFourth (3).
        messageLines = new String[4];
        messageCount = 0;
        // The screen size is fixed here rather than read from the canvas. leftX and goldAmount2
        // are computed from these values once in the constructor, so changing width or height
        // later does not update them.
        width = 176;
        height = 208;
        // The directions run clockwise from 0 to 3, so (d + 1) % 4 turns right and (d + 2) % 4
        // turns around. The facing entries hold these values.
        UP = 0;
        RIGHT = 1;
        DOWN = 2;
        LEFT = 3;
        // Ally codes are the side codes plus one, so allyPrince = sidePrince + 1 and allyDemon =
        // sideDemon + 1. Zero is kept free for allyNone.
        allyNone = 0;
        allyPrince = 1;
        allyDemon = 2;
        sidePrince = 0;
        sideDemon = 1;
        // lordVisited and characterBios both have exactly 9 entries, one per lord.
        lordCount = 9;
        towns = new Town[12];
        isPaused = false;
        lordReplies = new String[][]{{"\u738b\u5b50\u6bbf\u4e0b\uff01\u66b4\u98ce\u57ce\u5c06\u662f\u4f60\u5fe0\u5b9e\u7684\u540e\u76fe\uff01",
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
        heroNames = new String[]{"\u6d77\u5996\u8d5b\u58ec", "\u5927\u6cd5\u5e08\u5361\u5fb7\u52a0",
                "\u534a\u795e\u585e\u7eb3\u7559\u65af", "\u9a6f\u517d\u5e08\u96f7\u514b\u8428",
                "\u5149\u660e\u4f7f\u8005\u4e4c\u745f\u5c14", "\u5b88\u671b\u8005\u739b\u7ef4"};
        // Six flags, one per entry in skillNames. heroNames and heroes also have 6 entries.
        skillLearned = new boolean[]{false, false, false, false, false, false};
        inSkillMenu = false;
        listIndex = 0;
        listTop = 0;
        listSize = 0;
        // One flag per lord, so this array's length must equal lordCount.
        lordVisited = new boolean[]{false, false, false, false, false, false, false, false, false};
        selectedLord = 0;
        visiting = false;
        visitOption = 0;
        maxLevel = 48;
        colorRed = 3;
        colorGreen = 5;
        colorBlue = 11;
        mainMenuItems = new String[]{"\u5f00\u59cb\u6e38\u620f", "\u8bfb\u53d6\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9",
                "\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
        // This menu reuses entries 1 to 4 of mainMenuItems. Its order must match sysSave (0)
        // through sysExit (6), so reordering mainMenuItems also changes the labels at sysLoad,
        // sysHelp, sysAbout and sysExit.
        systemMenuItems = new String[]{"\u5b58\u50a8\u6e38\u620f", mainMenuItems[1], "\u8fd4\u56de\u6e38\u620f", "\u6e38\u620f\u653b\u7565", mainMenuItems[2],
                mainMenuItems[3], mainMenuItems[4]};
        // Five labels, matching the five entries of statBonus.
        statBonusLabels = new String[]{"\u4f53\u529b\u52a0", "\u6c14\u529b\u52a0", "\u6b66\u529b\u52a0", "\u667a\u529b\u52a0",
                "\u609f\u6027\u52a0"};
        statusMenuItems = new String[]{"\u72b6\u6001", "\u5b9d\u7269", "\u4eba\u7269\u5c5e\u6027", "\u53cb\u597d\u5ea6",
                "\u9000\u51fa"};
        visitMenuItems = new String[]{"\u8c08\u8bdd", "\u5b66\u4e60", "\u6307\u5bfc", "\u9001\u793c", "\u79bb\u5f00"};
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
        keyMapA = 0;
        keyMapB = 1;
        keyMapC = 2;
        keyMapD = 3;
        keyMapE = 4;
        keyMapF = 5;
        keyMapG = 6;
        keyMapH = 7;
        keyMapI = 8;
        charCode = 9;
        initialStage = 10;
        alphaCode = 11;
        betaCode = 12;
        gammaCode = 13;
        deltaCode = 14;
        epsilonCode = 15;
        zetaCode = 16;
        etaCode = 17;
        thetaCode = 18;
        iotaCode = 19;
        kappaCode = 20;
        lambdaCode = 1;
        levelTwo = 2;
        levelThree = 3;
        // With width 176 this gives (176 - 20) / 2 = 78.
        leftX = (width - 20) / 2;
        // With height 208 this gives 208 / 2 + 20 = 124.
        goldAmount2 = height / 2 + 20;
        diceValue = 0;
        // Holds three rolls. rollCount is the counter that goes with it.
        rollHistory = new int[]{0, 0, 0};
        rollCount = 0;
        rolling = false;
        moving = false;
        arrived = false;
        eventShown = false;
        // Stamina starts at 100.
        stamina = 100;
        itemCounts = new byte[]{0, 0, 0};
        itemIndex = 0;
        // Tile kinds run from 0 to 6 with no gaps, so a single byte per tile is enough to hold the
        // kind.
        tileStart = 0;
        tileCastle = 1;
        tileShop = 2;
        tileTavern = 3;
        tileInn = 4;
        tileArena = 5;
        tileEvent = 6;
        // The system menu positions are listed in the same order as systemMenuItems.
        sysSave = 0;
        sysLoad = 1;
        sysResume = 2;
        sysGuide = 3;
        sysHelp = 4;
        sysAbout = 5;
        sysExit = 6;
        lineFirst = 0;
        lineSecond = 1;
        lineThird = 2;
        lineFourth = 3;
        // Each of these two-entry arrays is indexed by playerPrince (0) and playerDemon (1). The
        // two tokens start at the same y (125), with x 119 and 60.
        posX = new int[]{119, 60};
        posY = new int[]{125, 125};
        // The target, step and facing arrays are also indexed by player, 0 or 1. They start
        // zeroed.
        targetX = new int[2];
        targetY = new int[2];
        facing = new byte[2];
        moveStepX = new int[2];
        moveStepY = new int[2];
        // Both players start on tile 0, which is tileStart.
        tileIndex = new byte[]{0, 0};
        resources = new int[3];
        resourceIndex = 0;
        statBonus = new byte[5];
        playerPrince = 0;
        playerDemon = 1;
        // One animation per player, indexed like players. The slots are null until filled.
        anims = new Sprites.Anim[2];
        screenRect = new short[]{176, 208, 176, 208};
        panelRect = new short[]{276, 96, 46, 48};
        diceRect = new short[]{168, 196, 28, 28};
        barRect = new short[]{57, 160, 19, 40};
        iconRect = new short[]{84, 172, 28, 43};
        headRect = new short[]{76, 42, 19, 21};
        borderWidth = -8;
        borderHeight = -4;
        borderMode = 10;
        scrollOffset = 0;
        battleOver = false;
        dirty = false;
        panelWidth = 100;
        blinkTimer = 0;
        frameCounter = 0;
        showPanel = false;
        waiting = false;
        menuCount = 0;
        menuIndex = 0;
        frameIndex = 0;
        frameRect = new int[]{208, 52, 52, 52};
        fadeSteps = new int[]{90, 78, 18, 78};
        frameIndex = 0;
        // initGame runs only after every final field above has been assigned. Calling it earlier
        // would let it read those finals while they still hold zero or null.
        try {
            initGame();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
