/*
 * Tree node with a parent, name, enabled flag and a sub-item list that may be null.
 */
package info.jalletor.android.feghahat;

public interface NamedItem {
    NamedItem getParent();
    String getName();
    boolean isEnabled();
    ItemsList getSubItems();
}
