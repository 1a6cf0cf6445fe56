package sample;

import graphics.Sprite;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas  implements Runnable {

    int width;//画布宽度
    int height;//画布高度
    static Thread gameThread ;//线程

    public boolean[]	discovered;

    public DataRecord[] heroes;    //英雄属性

    public static byte subState;

    public CircularBuffer[] units; //单位属性
    public ActionTimer[] items;//道具属性

    public int hour;
    public String introText;//故事
    public int chapter2;
    public byte chapter;
    public byte turn;   //回合
    public int cursor2;
    public byte cursor;
    byte battleState2;

    public byte phase;
    public String message;
    int mapHeight;
    int counter;
    int index;                    //循环和索引用的变数
    public int[] flags2;

    public final byte difficulty2;
    public final byte charCode;
    public final byte initialStage;
    final byte keyRightCode;

    public Sprite cursorSprite;
    Sprite faceSprite;

    public static final byte ACTION_NONE        = 0;
    public static final byte ACTION_MOVE        = 1;
    public static final byte ACTION_WAIT        = 11;
    public final byte actionAttack;

    Image overlayImage;
    public boolean dirty;

    public byte mapState;
    public int activeActor;
    Camera camera;

    /**
     * Entities and the phase/state fields are set before the thread starts, so the thread begins
     * on populated state.
     */
    private void startGame() throws Exception {//启动游戏
    	initEntities();//初始化角色信息
        phase     = -8;
        subState  = 3;
        battleState2 = 0;

        // gameThread is static, so a second call replaces the stored reference with a new running
        // thread.
        gameThread = new Thread(this);
        gameThread.start();
        repaint();

    }
    /**
     * This calls initStory, which resets units[0] and units[1], so initEntities must have filled
     * units first.
     */
    public void resetGame() {//重置游戏
        initStory();
    	System.gc();
    	flags2[0] = 0;
        activeActor = 0;
        mapState = 1;
        turn =1;
        cursor2 = 0;
        hour = 1;
        subState = 11;
        chapter2   = 1;
    }
    public void initEntities() {
        cursor = 0;

        items[0] = new ActionTimer("医疗剂",10, 10, (byte)0);
        items[1] = new ActionTimer("生命药水", 20,20, (byte)0);
        items[2] = new ActionTimer("治疗卷轴", 40,40, (byte)0);
        items[3] = new ActionTimer("玛瑙",4, 50, (byte)5);
        items[4] = new ActionTimer("水晶", 6,80, (byte)5);
        items[5] = new ActionTimer("宝石", 8,100, (byte)5);
        // Every item is ticked twice right after creation, in this order.
        items[0].tick();
        items[1].tick();
        items[2].tick();
        items[3].tick();
        items[4].tick();
        items[5].tick();
        items[0].tick();
        items[1].tick();
        items[2].tick();
        items[3].tick();
        items[4].tick();
        items[5].tick();
        units[0] = new CircularBuffer((byte)2, 56, 56, 500, 50,200);
        units[1] = new CircularBuffer((byte)2, 56, 56, 300, 50,100);
        heroes[0] = new DataRecord("兰萨丝",0, 10, 0, 20, 20,200,100,20);
        heroes[1] = new DataRecord("巴泽尔",1, 6, 70, 20, 20,200,100,20);
        heroes[11] = new DataRecord("皇帝",0, 7, 20, 45, 35, 130,50,35);
        heroes[2] = new DataRecord(factionNames[0],20, 50, 80, 200, 250,100,50,100);
        heroes[3] = new DataRecord(factionNames[1],20, 50, 80, 100, 200,250,50,250);
        heroes[4] = new DataRecord(factionNames[2],20, 50, 80, 250, 200,130,50,100);
        heroes[5] = new DataRecord(factionNames[3],50, 50, 50, 100, 50,130,50,200);
        heroes[6] = new DataRecord(factionNames[4],50, 50, 50, 200, 100,130,50,50);
        heroes[7] = new DataRecord(factionNames[5],50, 50, 50, 50, 200,130,50,100);
        heroes[8] = new DataRecord(factionNames[6],80, 50, 20, 20, 25,130,50,10);
        heroes[9] = new DataRecord(factionNames[7],80, 50, 20, 25, 10,130,50,20);
        heroes[10] = new DataRecord(factionNames[8],80, 50, 20, 15, 20,130,50,25);

    }

    /**
     * 设置故事文本、镜头和双方单位的初始位置
     */
    public void initStory() {
        introText = new String("天灾军团将在一年内发动对洛丹伦王国的入侵。为了团结大陆上的一切力量对抗侵略，王子挺身而出，在各个势力之间奔波，以换取他们在最终战争中的支持。恐惧魔王也在做同样的事，只不过他是为了天灾军团。运用你的策略，在最终决战前争取到尽量多的协助者！");
        // chapter is zeroed before the Camera is built because the camera takes it as an argument.
        chapter = 0;
        camera = new Camera(width, height,chapter);
        units[0].reset((byte)2,56,392);
        units[1].reset((byte)2,56,56);
    }

    public void restart() {
    	resetGame();
    }

    public void newGame() {
        loadMenuImages();
	    loadGameImages();

        phase = 1;
        subState = 3;
        cursor = 0;
        flags2[0] = 0;
        mapHeight=0;
        counter=0;
        index=0;
        while(index<discovered.length)discovered[index++]=false;
    	repaint();
    }

    /**
     * depth, posX, posY and sizeW are held within 0..999, while limitLow, extra and sizeH only get
     * a lower bound of 0.
     */
    public void clampStats(){//将主角数值限制在0~999之间
    	if (heroes[0].depth <0){
    		heroes[0].depth =0;
    	}
    	if (heroes[0].depth >=999){
    		heroes[0].depth =999;
    	}
    	if (units[0].limitLow <=0){
    		units[0].limitLow =0;
    	}
    	if (units[0].extra <=0){
    		units[0].extra =0;
    	}
    	if (heroes[0].posX <=0){
    		heroes[0].posX=0;
    	}
    	if (heroes[0].posX >=999){
    		heroes[0].posX=999;
    	}
    	if (heroes[0].posY <=0){
    		heroes[0].posY=0;
    	}
    	if (heroes[0].posY >=999){
    		heroes[0].posY=999;
    	}
    	if (heroes[0].sizeW >=999){
    		heroes[0].sizeW=999;
    	}
    	if (heroes[0].sizeW <=0){
    		heroes[0].sizeW =0;
    	}
    	if (heroes[0].sizeH <=0){
    		heroes[0].sizeH =0;
    	}

    }
    public void render(Graphics g)
    {
          g.setColor(0);

          g.fillRect(0, 0, width,height);
          cursorSprite.draw(g, 0, 0, 0);
          faceSprite.drawFrame(g, flags2[0], 82, 86, Graphics.TOP|Graphics.LEFT);
          // The overlay is drawn only while dirty is set, with the clip reset to the full canvas
          // first.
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
        // index is the shared class field, so this overwrites any value other code left in it.
        index = 0;
    	// Full 7-character lines are drawn 16 px apart from y=140; for a 17-character string,
    	// characters 0–13 go at y=140 and y=156.
    	while(index < length / 7)
    	{
    	    g.drawString(str.substring(index * 7, index * 7 + 7), 60 , 140 + 16 * index + 0, Graphics.TOP | Graphics.LEFT);
    	    index++;
    	}
    	// A remainder shorter than 7 goes on the next row, so the last 3 of 17 characters land at
    	// y=172; an empty string draws nothing.
    	if(str.length() % 7 > 0) {
    	    g.drawString(str.substring(index * 7, length), 60, 140 + 16 * index + 0, Graphics.TOP | Graphics.LEFT);
    	}
    }

}
