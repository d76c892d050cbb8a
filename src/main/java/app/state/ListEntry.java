package app.state;

import items.Item;

/**
 * One row of an item list: the item, the count held and its bag slot.
 */
public final class ListEntry {
    public Item item = null;
    public int count = 0;
    public int slot = -1;
}
