/*
 * Lands the prince on each kind of place by calling onAction with its code, picks a menu entry
 * with DOWN and confirms with the left soft key. Each test then checks the changed stats, gold,
 * items or turn against values read at its start. Several tests reopen a place while the last
 * message is still shown. The soft-key tests open the system and status menus straight from the
 * board.
 */
package sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sample.Harness.*;

import org.junit.Before;
import org.junit.Test;

/** The places the prince lands on (entered through onAction as the walk does) and the board's menus. */
public class PlacesTest {
    /**
     * Start of the message shown when a place refuses for lack of stamina.
     */
    static final String TOO_TIRED = "\u4f53\u529b\u4e0d\u8db3";
    GameCanvas c;

    @Before
    public void toBoard() throws Exception {
        c = board();
    }

    /**
     * onAction opens the place's menu on entry 0; each DOWN moves one entry on, and the caller
     * confirms.
     */
    void enter(int code, int entry) {
        c.onAction((byte) code);
        for (int i = 0; i < entry; i++) {
            key(DOWN);
        }
    }

    @Test
    public void castleTalkLearnGuideGiftAndLeave() {
        int favour = c.heroes[2].favour, wisdom = c.heroes[0].intellect, agility = c.heroes[2].agility;
        enter(2, 0);
        assertEquals(3, c.mapState);
        // Entry 0 raises this lord's favour by 1 and shows a message (mapState 4).
        soft(SOFT1);
        assertEquals(favour + 1, c.heroes[2].favour);
        assertEquals(4, c.mapState);
        enter(2, 1);
        soft(SOFT1);
        assertEquals(wisdom + 1, c.heroes[0].intellect);
        enter(2, 2);
        soft(SOFT1);
        assertEquals(agility + 1, c.heroes[2].agility);
        enter(2, 3);
        // Entry 3 opens the gift choice with 3 gifts. Confirming gives one, leaving items[3] at 1
        // and adding 4 favour on top of the 1 from the talk.
        soft(SOFT1);
        assertEquals(3, c.giftCount);
        soft(SOFT1);
        assertEquals(1, c.items[3].count);
        assertEquals(favour + 1 + 4, c.heroes[2].favour);
        enter(2, 4);
        // Entry 4 leaves and hands the turn to the rival.
        soft(SOFT1);
        assertEquals(1, c.activeActor);
    }

    @Test
    public void belowFortyFavourTheCastleOffersABattleContest() {
        enter(8, 0);
        // Lord 8 is below 40 favour, so talking opens a contest box (menuLevel 1) instead.
        soft(SOFT1);
        assertEquals(1, c.menuLevel);
        c.heroes[0].strength = c.heroes[8].strength;
        soft(SOFT1);
        // Equal strength wins the contest and lifts favour to 21.
        assertEquals(21, c.heroes[8].favour);
        c.heroes[8].favour = 1;
        c.heroes[0].strength = 0;
        enter(8, 0);
        soft(SOFT1);
        soft(SOFT1);
        // A loss takes 2, shown as -2, but favour 1 stops at 0.
        assertEquals(0, c.heroes[8].favour);
        assertTrue(c.message.endsWith("-2"));
    }

    @Test
    public void shopBuysSellsAtHalfPriceAndLeaves() throws Exception {
        enter(44, 0);
        // The shop's menu is ready once battleState2 is 0.
        waitFor(() -> c.battleState2 == 0, 2000);
        soft(SOFT1);
        soft(SOFT1);
        // From 500 gold and 2 potions, one potion costs 10, leaving 490 gold and 3 potions;
        // selling one back pays half, 5, for 495.
        assertEquals(490, c.units[0].gold);
        assertEquals(3, c.items[0].count);
        soft(SOFT2);
        key(DOWN);
        soft(SOFT1);
        soft(SOFT1);
        assertEquals(495, c.units[0].gold);
        assertEquals(2, c.items[0].count);
        soft(SOFT2);
        key(DOWN);
        soft(SOFT1);
        assertEquals(1, c.activeActor);
    }

    @Test
    public void shopRefusesShortGoldAndStopsAtNinetyNine() throws Exception {
        enter(44, 0);
        waitFor(() -> c.battleState2 == 0, 2000);
        soft(SOFT1);
        c.units[0].gold = 9;
        soft(SOFT1);
        assertEquals(1, c.battleState2);
        // 9 gold is short of the price: the refusal shows (battleState2 1) and nothing is bought.
        assertEquals(2, c.items[0].count);
        soft(SOFT1);
        c.units[0].gold = 10;
        c.items[0].count = 99;
        soft(SOFT1);
        // At 99 owned the purchase is refused even with enough gold.
        assertEquals(10, c.units[0].gold);
        assertEquals(99, c.items[0].count);
    }

    @Test
    public void forestTowerCaveTownAndTempleChangeTheirStats() {
        DataRecord prince = c.heroes[0];
        int wisdom = prince.intellect, agility = prince.agility, support = prince.support, stamina = prince.stamina;
        enter(41, 0);
        assertEquals(9, c.mapState);
        soft(SOFT1);
        enter(42, 0);
        soft(SOFT1);
        assertTrue(c.message.endsWith("\u63d0\u9ad81\u3002"));
        enter(42, 1);
        soft(SOFT1);
        assertEquals(support + 1, prince.support);
        enter(47, 0);
        soft(SOFT1);
        assertEquals(wisdom + 3, prince.intellect);
        assertEquals(stamina - 30, prince.stamina);
        enter(45, 0);
        soft(SOFT1);
        // Code 45 adds one more: the total of 2 includes the 1 from code 42's second entry.
        assertEquals(support + 2, prince.support);
        enter(48, 0);
        soft(SOFT1);
        // Code 48 either raises agility or sets ambushed instead.
        assertTrue(prince.agility == agility + 1 || c.ambushed);
        assertEquals(4, c.mapState);
    }

    @Test
    public void placesRefuseWhenStaminaIsShort() {
        DataRecord prince = c.heroes[0];
        prince.stamina = 20;
        int wisdom = prince.intellect;
        // Code 47 costs 30 stamina, so 20 is refused and nothing changes.
        enter(47, 0);
        soft(SOFT1);
        assertTrue(c.message.startsWith(TOO_TIRED));
        assertEquals(wisdom, prince.intellect);
        enter(48, 1);
        soft(SOFT1);
        soft(SOFT1);
        assertTrue(c.message.startsWith(TOO_TIRED));
        prince.stamina = 10;
        enter(42, 1);
        soft(SOFT1);
        assertTrue(c.message.startsWith(TOO_TIRED));
        enter(41, 1);
        soft(SOFT1);
        soft(SOFT1);
        assertTrue(c.message.startsWith(TOO_TIRED));
        // Refusals cost nothing, so stamina is still 10.
        assertEquals(10, prince.stamina);
    }

    @Test
    public void tavernInvestsInStepsOfHundredAndSellsBackHundred() {
        enter(51, 0);
        soft(SOFT1);
        key(UP);
        key(UP);
        // Two UP presses set 200, in steps of 100, taken from 500 gold.
        soft(SOFT1);
        assertEquals(300, c.units[0].gold);
        assertEquals(200, c.investment);
        enter(51, 1);
        soft(SOFT1);
        key(UP);
        key(UP);
        // Selling back returns only 100, whatever the two UP presses picked.
        soft(SOFT1);
        assertEquals(400, c.units[0].gold);
        assertEquals(100, c.investment);
    }

    @Test
    public void arenaContestAndSearchThatOpensTheTwoChoiceMenus() {
        int agility = c.heroes[0].agility;
        enter(46, 0);
        soft(SOFT1);
        assertEquals(agility + 1, c.heroes[0].agility);
        // The search may take many tries; the cap of 2000 ends the loop, and the assert below
        // fails, if it never succeeds.
        for (int tries = 0; tries < 2000 && !c.discovered[0]; tries++) {
            enter(46, 1);
            soft(SOFT1);
            if (c.menuLevel == 1) {
                // discovered[5] turned the search into its two-choice menu: take the free choice.
                key(DOWN);
                soft(SOFT1);
            }
        }
        assertTrue(c.message.indexOf(c.legendNames[0]) > 0);
        enter(2, 0);
        soft(SOFT1);
        // Once the legend is found, the castle's talk opens the two-choice box too.
        assertEquals(1, c.menuLevel);
        assertEquals(3, c.mapState);
    }

    @Test
    public void anAmbushLeadsToTheEventFight() throws Exception {
        // The arena's skill does not open the endurance box.
        c.discovered[5] = true;
        // Morale 1 lets a win show as 2 and a loss as 0.
        c.units[0].morale = 1;
        c.onAction((byte) 20);
        waitFor(() -> c.mapState == 20, 4000);
        soft(SOFT1);
        assertTrue(c.units[0].morale == 2 || c.units[0].morale == 0);
        assertEquals(4, c.mapState);
    }

    @Test
    public void theEnduranceSkillOpensTheEventFightsBox() throws Exception {
        c.discovered[3] = true;
        int stamina = c.heroes[0].stamina, support = c.heroes[0].support;
        c.onAction((byte) 20);
        waitFor(() -> c.mapState == 20, 4000);
        soft(SOFT1);
        // With discovered[3] the fight offers a box; its first choice costs 30 stamina and gives 2
        // support.
        assertEquals(1, c.menuLevel);
        soft(SOFT1);
        assertEquals(stamina - 30, c.heroes[0].stamina);
        assertEquals(support + 2, c.heroes[0].support);
    }

    @Test
    public void systemMenuSavesShowsTextsAndGoesBackToTheTitle() throws Exception {
        soft(SOFT1);
        // The left soft key on the board opens the system menu, whose first entry saves.
        assertEquals(6, c.mapState);
        soft(SOFT1);
        waitFor(() -> "\u5b58\u50a8\u6210\u529f".equals(c.message), 1000);
        waitFor(() -> c.mapState == 1, 3000);
        soft(SOFT1);
        // UP wraps from the first entry to the later ones: four presses reach the guide text, and
        // after it is closed one DOWN reaches the help.
        key(UP);
        key(UP);
        key(UP);
        key(UP);
        soft(SOFT1);
        assertEquals(c.guideText, c.message);
        soft(SOFT1);
        key(DOWN);
        soft(SOFT1);
        assertEquals(c.helpText, c.message);
        soft(SOFT1);
        key(UP);
        key(UP);
        soft(SOFT1);
        assertEquals(1, c.mapState);
        soft(SOFT1);
        key(UP);
        // UP from the first entry reaches the last one, which returns to the title (phase 1,
        // subState 3).
        soft(SOFT1);
        assertEquals(1, c.phase);
        assertEquals(3, GameCanvas.subState);
    }

    @Test
    public void statusMenuUsesAPotionAndListsTheLords() throws Exception {
        c.heroes[0].stamina = 100;
        // The right soft key opens the status menu; its second entry lists the 6 owned items.
        soft(SOFT2);
        assertEquals(7, c.mapState);
        key(DOWN);
        soft(SOFT1);
        assertEquals(6, c.ownedCount);
        soft(SOFT1);
        // A potion adds 10 stamina (100 to 110) and uses one of the 2 owned.
        assertEquals(110, c.heroes[0].stamina);
        assertEquals(1, c.items[0].count);
        waitFor(() -> (c.statBonusLabels[0] + 10).equals(c.message), 1000);
        c.heroes[0].stamina = 200;
        soft(SOFT1);
        soft(SOFT1);
        // At 200 stamina the potion is refused and kept.
        assertEquals(1, c.items[0].count);
        waitFor(() -> "\u4f53\u529b\u5df2\u6ee1\u3002".equals(c.message), 1000);
        soft(SOFT2);
        soft(SOFT2);
        key(DOWN);
        soft(SOFT1);
        key(DOWN);
        soft(SOFT1);
        assertEquals(2, c.menuLevel);
        assertEquals(1, c.selection[1]);
        soft(SOFT2);
        soft(SOFT2);
        key(DOWN);
        key(DOWN);
        soft(SOFT1);
        assertEquals(1, c.mapState);
    }

    @Test
    public void aLoadFromTheTitleBringsBackTheSave() throws Exception {
        c.month = 3;
        c.day = 7;
        c.units[0].gold = 777;
        c.heroes[0].strength = 33;
        c.units[1].reset((byte) 1, 84, 448);
        c.heroes[4].favour = 66;
        c.items[2].count = 9;
        soft(SOFT1);
        soft(SOFT1);
        waitFor(() -> c.mapState == 1, 3000);
        title();
        // Changed after saving, so the asserts prove the values come from the save and not from
        // the live canvas.
        c.units[0].gold = 1;
        c.heroes[4].favour = 1;
        key(DOWN);
        soft(SOFT1);
        assertEquals(2, c.phase);
        assertEquals(3, c.month);
        assertEquals(7, c.day);
        assertEquals(777, c.units[0].gold);
        assertEquals(33, c.heroes[0].strength);
        assertEquals(84, c.units[1].originX);
        assertEquals(448, c.units[1].originY);
        assertEquals(66, c.heroes[4].favour);
        assertEquals(9, c.items[2].count);
    }
}
