/*
 * Checks the shipped board. A walk from the rival's start makes one closed loop that passes the
 * prince's start and every cell code, and further tests spot-check turns and eventAt.
 */
package sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CameraTest {
    Camera camera = new Camera(176, 208, 0);

    @Test
    public void pathIsOneLoopThroughBothStartsHoldingEveryCode() {
        // Indexed by code, so it must be longer than the largest code, 52.
        boolean[] seen = new boolean[53];
        int x = 56, y = 56, direction = 2, steps = 0;
        boolean passedPrince = false;
        do {
            x += direction == 1 ? 28 : direction == 3 ? -28 : 0;
            y += direction == 2 ? 28 : direction == 0 ? -28 : 0;
            assertTrue(x + "," + y, camera.cells[y / 28][x / 28] != 0);
            direction = camera.nextDirection(direction, x, y);
            int code = camera.eventAt(0, x, y);
            if (code > 0) {
                seen[code] = true;
            }
            passedPrince |= x == 56 && y == 392 && direction == 2;
            steps++;
        } while ((x != 56 || y != 56) && steps < 1000);
        // The ring is 7 columns by 15 rows: 2·7 + 2·15 − 4 = 40 cells.
        assertEquals(40, steps);
        assertTrue(passedPrince);
        int[] codes = {2, 3, 4, 5, 6, 7, 8, 9, 10, 20, 21, 22, 23, 24, 25, 26, 27, 28, 40, 41, 42, 44, 45, 46, 47, 48, 51, 52};
        for (int code : codes) {
            assertTrue("code " + code, seen[code]);
        }
    }

    @Test
    public void turnsOnlyWhereThePathTurns() {
        assertEquals(2, camera.nextDirection(2, 56, 84));
        assertEquals(1, camera.nextDirection(2, 56, 448));
        assertEquals(0, camera.nextDirection(1, 224, 448));
        assertEquals(2, camera.nextDirection(3, 56, 56));
    }

    @Test
    public void plainAndOffPathCellsGiveMinusOne() {
        // (56, 56) is a plain cell and (0, 0) an empty one; (56, 84) holds code 2.
        assertEquals(-1, camera.eventAt(1, 56, 56));
        assertEquals(-1, camera.eventAt(0, 0, 0));
        assertEquals(2, camera.eventAt(0, 56, 84));
    }
}
