/*
 * Builds the concrete item for a new name under the given parent when ItemsList.add needs one.
 */
package info.jalletor.android.feghahat;

public interface NamedItemFactory {
    NamedItem create_instance(NamedItem parent, String name);
}
