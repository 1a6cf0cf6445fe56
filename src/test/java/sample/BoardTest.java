/*
 * Drives turns through the shared GameCanvas, each test starting on the prince's turn from
 * Harness.board(). The tests cover the walk after a roll, what cell codes do in onAction, the
 * rival's own turn, month-end income, rest days, a fight on a shared cell and the year's ending.
 * Most tests set fields and call onAction or nextTurn directly instead of walking there.
 */
package sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sample.Harness.*;

import org.junit.Before;
import org.junit.Test;

public class BoardTest {
    GameCanvas c;

    @Before
    public void toBoard() throws Exception {
        c = board();
    }

    @Test
    public void fireRollsTheDieAndThePrinceWalksThatManyCells() throws Exception {
        int x = c.units[0].originX, y = c.units[0].originY, direction = c.units[0].direction;
        key(FIRE);
        int roll = GameCanvas.actionsLeft;
        assertTrue(roll >= 1 && roll <= 6);
        waitFor(() -> c.diceStep == 3, 3000);
        // The test's mapping from roll to face: a roll of 2 shows face 1, a roll of 5 shows face
        // 5.
        assertEquals(roll > 3 ? roll : roll - 1, c.diceFace);
        // Replays the walk as Camera steers it, stepping one cell and then choosing the heading.
        // From (56, 392) heading down, a roll of 3 passes (56, 420) and (56, 448), turns right
        // there and ends at (84, 448).
        for (int i = 0; i < roll; i++) {
            x += direction == 1 ? 28 : direction == 3 ? -28 : 0;
            y += direction == 2 ? 28 : direction == 0 ? -28 : 0;
            direction = c.camera.nextDirection(direction, x, y);
        }
        // Landing either opens a place (mapState above 2) or hands the turn to the rival, and
        // either one means the walk is over.
        waitFor(() -> c.mapState > 2 || c.activeActor == 1, 10000);
        assertEquals(x, c.units[0].originX);
        assertEquals(y, c.units[0].originY);
        assertEquals(direction, c.units[0].direction);
    }

    @Test
    public void eventsChangeGoldMoraleOrStaminaWithTheirMessage() {
        int gold = c.units[0].gold, morale = c.units[0].morale, stamina = c.units[0].stamina;
        c.onAction((byte) 25);
        assertEquals(gold + 50, c.units[0].gold);
        assertEquals(4, c.mapState);
        assertEquals(c.heroes[0].name + c.eventTexts[4], c.message);
        c.onAction((byte) 22);
        assertEquals(morale + 1, c.units[0].morale);
        c.onAction((byte) 27);
        assertEquals(stamina - 30, c.units[0].stamina);
        // With 20 gold, code 26 leaves exactly 0, not a negative sum.
        c.units[0].gold = 20;
        c.onAction((byte) 26);
        assertEquals(0, c.units[0].gold);
    }

    @Test
    public void cellsOpenPlacesTrainAndRest() {
        int strength = c.heroes[0].strength;
        c.onAction((byte) 40);
        assertEquals(strength + 1, c.heroes[0].strength);
        c.heroes[0].stamina = 20;
        c.onAction((byte) 52);
        assertEquals(200, c.heroes[0].stamina);
        c.onAction((byte) 6);
        assertEquals(3, c.mapState);
        assertEquals(6, c.lordIndex);
        c.onAction((byte) 48);
        assertEquals(13, c.mapState);
    }

    @Test
    public void plainCellPassesTheTurnAndTheRivalPlaysByItself() throws Exception {
        int day = c.day, x = c.units[1].originX, y = c.units[1].originY;
        // A plain cell (-1) passes the turn. The wait lets the rival roll and walk unaided until
        // the prince's turn returns, one day later.
        c.onAction((byte) -1);
        assertEquals(1, c.activeActor);
        waitFor(() -> c.activeActor == 0 && c.mapState == 1, 20000);
        assertTrue(c.units[1].originX != x || c.units[1].originY != y);
        assertEquals(day + 1, c.day);
    }

    @Test
    public void aCastleRaisesTheRivalsFavour() {
        // Landing on the rival's turn moves rivalFavour, not favour: code 5 moves lord 5's by 0 to
        // 2, and the message names city 3 after its start.
        c.activeActor = 1;
        int favour = c.heroes[5].rivalFavour;
        c.onAction((byte) 5);
        assertEquals(4, c.mapState);
        assertTrue(c.heroes[5].rivalFavour >= favour && c.heroes[5].rivalFavour <= favour + 2);
        assertTrue(c.message.indexOf(GameCanvas.cityNames[3]) > 0);
    }

    @Test
    public void monthEndPaysTheTavernIncomeBySumInvested() {
        int[] invested = {100, 600, 1200, 1500};
        int[] income = {150, 180, 210, 210};
        for (int i = 0; i < invested.length; i++) {
            // Each pass rebuilds the last day of month 1 on the rival's turn, so nextTurn closes
            // the month and pays the prince by the sum invested: 100 gives 150, 600 gives 180, and
            // 1200 and 1500 both give 210.
            c.month = 1;
            c.day = 31;
            c.activeActor = 1;
            c.investment = invested[i];
            int gold = c.units[0].gold;
            c.nextTurn();
            assertEquals(income[i], c.units[0].gold - gold);
            assertEquals(2, c.month);
        }
    }

    @Test
    public void aRestingPlayerSkipsTheTurn() {
        // The prince's turn uses up a rest day instead of playing: 2 becomes 1, and a message is
        // shown.
        c.restDays[0] = 2;
        c.activeActor = 1;
        c.nextTurn();
        assertEquals(4, c.mapState);
        assertEquals("\u4f11\u606f2\u5929", c.message);
        assertEquals(1, c.restDays[0]);
    }

    @Test
    public void bothOnOneCellFightAndTheWeakerRests() throws Exception {
        // Puts the rival on the prince's cell, so the plain cell starts a fight (phase 3) instead
        // of passing the turn. The weaker rival is then set to rest 3 days.
        c.units[1].reset((byte) 2, c.units[0].originX, c.units[0].originY);
        c.heroes[0].strength = 50;
        c.heroes[1].strength = 10;
        c.onAction((byte) -1);
        assertEquals(3, c.phase);
        waitFor(() -> c.phase == 6, 3000);
        waitFor(() -> c.restDays[1] == 3, 1000);
        assertEquals(c.heroes[1].name + "\u6218\u6597\u5931\u8d25", c.message);
        waitFor(() -> c.phase == 2, 4000);
    }

    @Test
    public void afterMonthTwelveTheEndingTalliesEachPageOnceAndAKeyStartsAgain() throws Exception {
        // Lords 2–4 lean to the prince, 5–7 are tied and 8–10 lean to the rival.
        for (int lord = 2; lord <= 10; lord++) {
            c.heroes[lord].favour = lord < 5 ? 80 : lord < 8 ? 50 : 20;
            c.heroes[lord].rivalFavour = lord < 5 ? 20 : lord < 8 ? 50 : 80;
        }
        c.heroes[0].support = 100;
        c.units[1].morale = 50;
        c.month = 12;
        c.day = 30;
        c.activeActor = 1;
        // The first nextTurn after day 30 of month 12 only marks the game finished; the second
        // opens the ending (mapState 5).
        c.nextTurn();
        assertTrue(c.finished);
        c.nextTurn();
        assertEquals(5, c.mapState);
        waitFor(() -> c.endingPage == 2, 10000);
        Thread.sleep(500);
        int tally = c.princeTally + c.rivalTally;
        // Two extra paints must leave the tally as it was: each page counts once, not once per
        // paint.
        c.repaint();
        c.serviceRepaints();
        c.repaint();
        c.serviceRepaints();
        assertEquals(tally, c.princeTally + c.rivalTally);
        waitFor(() -> c.endingPage == 11, 40000);
        assertEquals(6, c.princeTally);
        assertEquals(6, c.rivalTally);
        waitFor(() -> c.message.endsWith("\u2026\u2026"), 1000);
        key(FIRE);
        assertEquals(1, c.phase);
        assertEquals(3, GameCanvas.subState);
    }
}
