/*
 * Checks the title screen reached through Harness.title(): loaded images, moving the choice, a new
 * game, loading without a save, paging through help and the about box.
 */
package sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static sample.Harness.*;

import org.junit.Before;
import org.junit.Test;

public class TitleTest {
    GameCanvas c;

    @Before
    public void toTitle() throws Exception {
        c = title();
    }

    void choose(int entry) {
        // Loops until DOWN reaches the entry, so entry must be 0 to 4.
        while (c.selection[0] != entry) {
            key(DOWN);
        }
    }

    @Test
    public void startShowsTheTitleWithItsImages() {
        assertNotNull(c.logoSprite);
        assertNotNull(c.choiceSprite);
        assertNotNull(GameCanvas.mapTiles);
        assertNotNull(c.manSprites[1]);
        assertNotNull(c.bottomImage);
    }

    @Test
    public void keysMoveTheChoiceAndFlashTheOverlay() {
        key(UP);
        // UP from entry 0 wraps to 4. RIGHT steps forward and wraps to 0, so two presses reach 1,
        // and LEFT steps back.
        assertEquals(4, c.selection[0]);
        key(RIGHT);
        key(RIGHT);
        assertEquals(1, c.selection[0]);
        key(LEFT);
        assertEquals(0, c.selection[0]);
        assertTrue(c.dirty);
    }

    @Test
    public void newGameScrollsTheStoryThenShowsTheBoard() throws Exception {
        soft(SOFT1);
        assertEquals(11, GameCanvas.subState);
        int from = c.drawY;
        // The story scrolls by itself; more than 6 pixels within 2 s shows it is moving.
        waitFor(() -> c.drawY > from + 6, 2000);
        soft(SOFT1);
        assertEquals(2, c.phase);
        assertEquals(1, c.mapState);
        assertEquals(392, c.units[0].originY);
    }

    @Test
    public void loadWithoutSaveFailsForHalfASecond() throws Exception {
        choose(1);
        soft(SOFT1);
        assertEquals(1, c.menuLevel);
        assertEquals(1, c.phase);
        // The failure box closes by itself within the wait.
        waitFor(() -> c.menuLevel == 0, 2000);
    }

    @Test
    public void helpPagesOnWithDown() {
        choose(2);
        soft(SOFT1);
        assertEquals(c.helpText, c.message);
        // 48 characters a page, rounded up: 100 characters gives (100 + 47) / 48 = 3 pages.
        int pages = (c.message.length() + 47) / 48;
        for (int page = 1; page < pages; page++) {
            key(DOWN);
            assertEquals(page, c.selection[1]);
        }
        key(DOWN);
        // DOWN past the last page wraps to page 0.
        assertEquals(0, c.selection[1]);
    }

    @Test
    public void aboutOpensAndRightSoftKeyGoesBack() {
        choose(3);
        soft(SOFT1);
        assertEquals(1, c.menuLevel);
        soft(SOFT2);
        assertEquals(0, c.menuLevel);
    }
}
