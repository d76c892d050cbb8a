/*
 * Checks the pieces the menu pages stand on without pressing keys: ListModel's selection rules,
 * fields of the item table, byte round trips of script nodes, map state and the save record, and
 * the colouring of marked text drawn by Util.drawWrapped. Each test starts with Game.start() or
 * Game.newGame() so the item table, font and map are loaded first.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.dialog.ListModel;
import app.state.GameCanvas;
import app.state.GameState;
import app.state.Hero;
import app.state.MapEntry;
import app.util.Util;
import game.task.Cursor;
import items.Consumable;
import items.Equipment;
import items.Item;

/** The rules the menu and shop pages rest on: their list, their data, the save record, the drawn text. */
public class MenuRulesTest {
    @Test
    public void listKeepsOneRowSelectedAndInView() {
        Game.start();
        ListModel list = new ListModel();
        // Two lines tall, so three rows cannot all be in view at once.
        list.height = 2 * Util.lineHeight;
        // An empty list has no selection (-1); the first row added becomes selected, and a null
        // right-hand text is accepted.
        assertEquals(-1, list.getSelectedIndex());
        list.addRow("a", "1");
        list.addRow("b", null);
        list.addRow("c", "3");
        assertEquals(0, list.getSelectedIndex());
        // Up from row 0 wraps to the last row, 2, and down from 2 wraps back to 0.
        list.moveUp();
        assertEquals(2, list.getSelectedIndex());
        list.moveDown();
        assertEquals(0, list.getSelectedIndex());
        list.moveUp();
        // Removing the selected last row moves the selection to the new last row, 1; removing
        // every row returns it to -1.
        list.removeItem(2);
        assertEquals(1, list.getSelectedIndex());
        list.removeItem(0);
        list.removeItem(0);
        assertEquals(-1, list.getSelectedIndex());
    }

    @Test
    public void itemDataHoldsWhatThePagesShow() {
        Game.start();
        int[] shop = {1, 2, 3, 5, 6, 10, 11, 12, 61, 62, 63, 64, 65, 60, 50};
        for (int i = 0; i < shop.length; i++) {
            Item item = GameCanvas.getItemById(shop[i]);
            assertNotNull("item " + shop[i], item);
            assertTrue(item.level >= 0);
        }
        // Item 1 has one target and item 2 the whole party, matching the target choices the menu
        // test expects.
        assertEquals(1, GameCanvas.getItemById(1).targetScope);
        assertEquals(2, GameCanvas.getItemById(2).targetScope);
        assertEquals(1, GameCanvas.getItemById(5).getCategory());
        assertEquals(4, GameCanvas.getItemById(50).getCategory());
        Equipment stone = (Equipment) GameCanvas.getItemById(11);
        assertEquals(2, stone.getCategory());
        // A stone's value indexes the spell it grants, and that spell's attribute 24 has its low
        // bit set.
        Consumable spell = GameCanvas.getConsumable(stone.value);
        assertEquals(1, spell.attributes[24] & 1);
        // Every equipment slot must accept at least one of items 60 to 65.
        for (int slot = 0; slot < Hero.slotRequirements.length; slot++) {
            boolean found = false;
            for (int id = 60; id <= 65; id++) {
                found |= GameCanvas.getItemById(id).type == Hero.slotRequirements[slot];
            }
            assertTrue(Hero.slotNames[slot], found);
        }
    }

    @Test
    public void saveRecordReadsBackByteForByte() throws Exception {
        Game.newGame();
        GameCanvas.gold = 4321;
        GameCanvas.addItemById(50, 1);
        GameCanvas.party[0].addItem(GameCanvas.addItemById(12, 1));
        GameCanvas.party[1].unequipSlot(1);
        GameCanvas.party[1].equipItem(GameCanvas.addItemById(62, 1), 1);
        GameCanvas.variables[7] = 3;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Two nodes: a root with one child, then a battle node with text and no children.
        node(out, 66, null, 1);
        node(out, 31, "守卫", 0);
        GameCanvas.nextScene = Cursor.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
        // Reading the nodes and writing them again must give back the same bytes.
        assertArrayEquals(bytes.toByteArray(), GameCanvas.nextScene.toBytes());
        MapEntry elder = GameCanvas.mapScreen.findEntry((short) 101);
        elder.visible = false;
        elder.direction = 1;
        // Entry 101 is saved hidden and turned, altered, then loaded, so both fields have to come
        // from the saved bytes.
        byte[] map = GameCanvas.mapScreen.saveState();
        elder.visible = true;
        elder.direction = 2;
        GameCanvas.mapScreen.loadData(map);
        assertFalse(elder.visible);
        assertEquals(1, elder.direction);
        elder.visible = true;
        // The live game is stored into its save state, and a GameState's bytes must survive a read
        // and a write unchanged.
        GameCanvas.storeCurrentState();
        GameState state = new GameState();
        state.loadFromGame();
        byte[] saved = state.toBytes();
        GameState read = new GameState();
        read.read(new DataInputStream(new ByteArrayInputStream(saved)));
        assertArrayEquals(saved, read.toBytes());
        // Clears the pending scene so it does not stay in the shared static state.
        GameCanvas.nextScene = null;
    }

    /** Writes a script node as Cursor.read reads it: a type 31 battle node carries its battle fields. */
    private static void node(DataOutputStream out, int type, String text, int children) throws Exception {
        // The fixed values include negatives and 70000, past the short range, so a round trip that
        // lost sign or width would differ.
        out.writeByte(type);
        out.writeShort(101);
        out.writeShort(-2);
        out.writeShort(300);
        out.writeByte(4);
        out.writeByte(-5);
        out.writeByte(6);
        out.writeInt(70000);
        out.writeInt(-8);
        out.writeShort(9);
        out.writeBoolean(text != null);
        if (text != null) {
            out.writeUTF(text);
        }
        out.writeBoolean(false);
        // Only a type 31 node carries the extra five shorts and one byte.
        if (type == 31) {
            out.writeShort(1);
            out.writeShort(-1);
            out.writeShort(3);
            out.writeShort(1);
            out.writeShort(0);
            out.writeByte(2);
        }
        out.writeByte(children);
    }

    @Test
    public void markedRunsAreColouredAndTheMarksNotDrawn() {
        Game.start();
        // The same text with and without @…# marks; lit pixels must match one for one, so the
        // marks take no room, and the marked runs must show both colours.
        int[] marked = draw("攻 @1+9# 防 @0-3#");
        int[] plain = draw("攻 +9 防 -3");
        boolean green = false;
        boolean red = false;
        for (int i = 0; i < plain.length; i++) {
            assertEquals(plain[i] != 0, marked[i] != 0);
            green |= marked[i] == 0x40ff40;
            red |= marked[i] == 0xff4040;
        }
        assertTrue(green && red);
    }

    private static int[] draw(String text) {
        // One line high on black; the alpha byte is masked off so colours compare as plain RGB.
        Image image = Image.createImage(160, Util.lineHeight);
        Graphics g = image.getGraphics();
        g.setFont(Util.font);
        g.setColor(0);
        g.fillRect(0, 0, 160, Util.lineHeight);
        Util.drawWrapped(g, text, 160, 0, 0, 0xffffff);
        int[] rgb = new int[160 * Util.lineHeight];
        image.getRGB(rgb, 0, 160, 0, 0, 160, Util.lineHeight);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }
}
