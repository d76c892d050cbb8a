/*
 * Exercises script nodes one at a time: a byte round trip, rewinding a finished tree, a select
 * over conditional branches, a text node and the bag-room check. Nodes are built from numeric
 * ScriptAction kinds and stepped by calling execute.
 */
package game.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import app.state.GameCanvas;
import main.Game;

/** Script trees: their record and their rewinding. */
public class CursorTest {
    /**
     * One new game for the whole class provides the map scripts and the bag the tests use.
     */
    @BeforeClass
    public static void village() {
        Game.newGame();
    }

    @Test
    public void aScriptRecordReadsBackWhole() throws Exception {
        Cursor script = GameCanvas.mapScreen.getCursor((short) 5);
        byte[] bytes = script.toBytes();
        Cursor copy = Cursor.read(new DataInputStream(new ByteArrayInputStream(bytes)), null);
        // Writing the read copy again must give the same bytes, and read must set each child's
        // owner.
        assertArrayEquals(bytes, copy.toBytes());
        assertSame("children know their owner", copy, copy.children[0].owner);
    }

    @Test
    public void killRewindsAFinishedTreeSoItPlaysAgain() {
        Cursor wait = new ScriptAction(53);
        wait.target = 2;
        Cursor root = new ScriptAction(4);
        root.children = new Cursor[]{wait};
        // Ten steps are enough for both the root and its two-frame wait to finish.
        for (int i = 0; i < 10; i++) {
            root.execute();
        }
        assertTrue(root.isDone() && wait.isDone());
        root.rewind();
        assertFalse(root.isDone() || wait.isDone());
        // One step after rewind must not finish the wait again, which shows its frame count was
        // reset along with its done flag.
        root.execute();
        assertFalse("the wait counts its frames again", wait.isDone());
    }

    @Test
    public void aSelectRunsOnlyTheFirstBranchThatHolds() {
        app.state.Hero hero = new app.state.Hero();
        hero.setStat((byte) 2, 0);
        Cursor[] branches = new Cursor[2];
        Cursor first = new ScriptAction(53);
        Cursor second = new ScriptAction(53);
        // With the hero's stat 2 at 0, only the second condition holds; each branch ends by
        // jumping back to itself.
        branches[0] = Cursor.when(hero, (byte) 2, (byte) 0, 5, null);
        branches[0].children = new Cursor[]{first, Cursor.jumpTo(branches[0])};
        branches[1] = Cursor.when(hero, (byte) 2, (byte) 2, 5, null);
        branches[1].children = new Cursor[]{second, Cursor.jumpTo(branches[1])};
        Cursor select = Cursor.select(branches);
        for (int i = 0; i < 10; i++) {
            select.execute();
        }
        assertTrue(select.isDone());
        assertFalse(first.isDone());
        assertTrue(second.isDone());
    }

    @Test
    public void aTextOfAnotherKindEndsWithoutABox() {
        Cursor text = new ScriptAction(26);
        text.value = 2;
        text.text = "?";
        text.execute();
        assertTrue(text.isDone());
    }

    @Test
    public void theRoomBranchNeedsAFreeSlotForEachPieceOfGear() {
        assertTrue(room(61, 10));
        int free = GameCanvas.countEmptySlots();
        GameCanvas.addItemById(61, free);
        assertFalse("a full bag", room(61, 1));
        // Takes the added items back out so later tests in the shared game find the same free
        // slots.
        GameCanvas.useItem(61, free);
    }

    /**
     * Builds a kind-43 node for the item and count with two children, and reports whether the
     * first child ran, which means the check found room.
     */
    private static boolean room(int id, int count) {
        Cursor node = new ScriptAction(43);
        node.target = (short) id;
        node.arg1 = (short) count;
        node.children = new Cursor[]{new ScriptAction(19), new ScriptAction(20)};
        node.execute();
        return node.children[0].isDone();
    }
}
