/*
 * Checks the map engine's rules against the village from one new game that every test shares:
 * walkability in pixels, shortest paths in tiles as lists of directions, triggers by tile and
 * kind, and the saving and loading of entry state. Because the map is shared, a test that changes
 * an entry puts it back.
 */
package app.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.state.GameCanvas;
import app.state.MapEntry;
import main.Game;

/** The map engine's rules on the village map. */
public class MapRulesTest {
    private static Screen map;

    @BeforeClass
    public static void village() {
        Game.newGame();
        map = GameCanvas.mapScreen;
    }

    @Test
    public void walkabilityStopsAtWallsWaterAndVisibleBlockingEntries() {
        assertFalse("border wall", map.isWalkable(0, 6 << 4));
        assertFalse("pond", map.isWalkable(16 << 4, 19 << 4));
        assertFalse("outside", map.isWalkable(-16, 0));
        MapEntry elder = map.findEntry((short) 101);
        // An entry blocks only while it is visible.
        assertFalse(map.isWalkable(elder.x, elder.y));
        elder.visible = false;
        assertTrue(map.isWalkable(elder.x, elder.y));
        elder.visible = true;
        assertTrue("the event spot does not block", map.isWalkable(5 << 4, 10 << 4));
    }

    @Test
    public void pathsAreShortestAroundObstaclesAndNullWhenBlocked() {
        // Direction 0 is +x, so (1,1) to (3,1) is two steps of 0; going around the entry from
        // (7,6) to (9,6) takes 4 steps instead of 2.
        assertArrayEquals(new byte[]{0, 0}, map.findPath(1, 1, 3, 1));
        byte[] around = map.findPath(7, 6, 9, 6);
        assertEquals("around the elder", 4, around.length);
        assertEquals(0, map.findPath(4, 4, 4, 4).length);
        assertNull("a wall", map.findPath(1, 1, 15, 3));
        assertNull("outside", map.findPath(1, 1, 30, 1));
    }

    @Test
    public void triggersFireOnlyOnTheirTileAndKindAndHandFreshScripts() {
        // Only the kind 2 trigger on (10,1) answers; the tile below or kind 1 gives null, and each
        // getCursor call builds a new script.
        assertNotNull(map.cursorAt(10, 1, (byte) 2));
        assertNull(map.cursorAt(10, 2, (byte) 2));
        assertNull(map.cursorAt(10, 1, (byte) 1));
        assertTrue(map.getCursor((short) 1) != map.getCursor((short) 1));
        assertNull(map.getCursor((short) 99));
    }

    @Test
    public void theEntriesStateRoundTrips() {
        byte[] saved = map.saveState();
        MapEntry girl = map.findEntry((short) 106);
        MapEntry spot = map.findEntry((short) 107);
        int x = girl.x;
        girl.visible = false;
        girl.x += 32;
        spot.triggered = true;
        // loadData must undo the hidden, moved and triggered changes made after saveState.
        map.loadData(saved);
        assertTrue(girl.visible);
        assertEquals(x, girl.x);
        assertFalse(spot.triggered);
    }
}
