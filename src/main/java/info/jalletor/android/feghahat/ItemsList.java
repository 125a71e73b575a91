/*
 * Keeps an ordered list of named items sharing one parent, with names kept unique by add. New
 * items are built by the factory, so the concrete item type is chosen outside this class. The find
 * overloads walk down to four levels of nesting through each item's sub-item list.
 */
package info.jalletor.android.feghahat;

import java.util.ArrayList;

public class ItemsList {
    NamedItem _parent;
    NamedItemFactory _factory;
    ArrayList<NamedItem> _items;
    
    public ItemsList(NamedItem parent, NamedItemFactory factory) {
        _parent = parent;
        _factory = factory;
        _items = new ArrayList<NamedItem>();
    }
    
    /**
     * Treats an item without a sub-item list as having no children, returning null instead of
     * failing.
     */
    static NamedItem _find_sub_item(NamedItem item, String name) {
        ItemsList pSubItems = item.getSubItems();
        return (pSubItems == null ? null : pSubItems.find(name));
    }
    public NamedItem find(String n) {
        for (int i = 0; i < getSize(); ++i) {
            NamedItem item = getItem(i);
            if (item.getName().equals(n))
                return item;
        }
        return null;
    }
    /**
     * find("a", "b") finds "a" here, then "b" among a's sub-items; a missing name at either level
     * gives null.
     */
    public NamedItem find(String n1, String n2) {
        NamedItem item = find(n1);
        return (item == null ? null : _find_sub_item(item, n2));
    }
    public NamedItem find(String n1, String n2, String n3) {
        NamedItem item = find(n1, n2);
        return (item == null ? null : _find_sub_item(item, n3));
    }
    public NamedItem find(String n1, String n2, String n3, String n4) {
        NamedItem item = find(n1, n2, n3);
        return (item == null ? null : _find_sub_item(item, n4));
    }
    public int getSize() { return _items.size(); }
    public NamedItem getItem(int i) { return _items.get(i); }
    /**
     * An existing name returns that item, so duplicates are never stored; only a new name calls
     * the factory, with this list's parent.
     */
    public NamedItem add(String n) {
        for (int i = 0; i < getSize(); ++i) {
            NamedItem item = getItem(i);
            if (item.getName().equals(n))
                return item;
        }
        NamedItem item = _factory.create_instance(_parent, n);
        _items.add(item);
        return item;
    }
    /**
     * The result shares the parent, factory and item objects, but has its own array, so adding to
     * it leaves this list unchanged.
     */
    ItemsList getEnabledItems() {
        ItemsList res = new ItemsList(_parent, _factory);
        for (int i = 0; i < _items.size(); ++i) {
            NamedItem item = _items.get(i);
            if (item.isEnabled())
                res._items.add(item);
        }
        return res;
    }
}
