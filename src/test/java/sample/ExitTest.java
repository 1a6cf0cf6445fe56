/*
 * From the title, UP wraps the choice to the last entry, and confirming it ends the MIDlet.
 */
package sample;

import static org.junit.Assert.assertNull;
import static sample.Harness.*;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        title();
        key(UP);
        soft(SOFT1);
        assertNull(MIDlet_Main.app);
    }
}
