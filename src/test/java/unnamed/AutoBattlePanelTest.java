/*
 * Tests AutoBattlePanel.computePathCodes on 3x3 grids, where cells holding a value from BLOCKED
 * are never entered and the result is one direction code per step.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Auto-pathing: the direction codes (0 up, 1 down, 2 left, 3 right) of the shortest way round blocks. */
public class AutoBattlePanelTest {
    private static final byte[] BLOCKED = { 1 };

    @Test
    public void walksRoundABlockedColumn() {
        byte[][] grid = { { 0, 1, 0 }, { 0, 1, 0 }, { 0, 0, 0 } };
        // Top-left to top-right past the blocked middle column: down, down, right, right, up, up.
        assertArrayEquals(new byte[] { 1, 1, 3, 3, 0, 0 },
            AutoBattlePanel.computePathCodes(grid, BLOCKED, 0, 0, 2, 0));
    }

    @Test
    public void noWayGivesNoSteps() {
        byte[][] grid = { { 0, 1, 0 }, { 0, 1, 0 }, { 0, 1, 0 } };
        assertEquals(0, AutoBattlePanel.computePathCodes(grid, BLOCKED, 0, 0, 2, 0).length);
    }
}
