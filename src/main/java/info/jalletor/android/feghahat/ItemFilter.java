/*
 * Lets a parser caller decide, at each XML position and given collected names, acceptance and
 * continuation.
 */
package info.jalletor.android.feghahat;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public interface ItemFilter {
    boolean is_accepted(XmlPullParser xml_parser, ArrayList<String> item_names);
    boolean should_continue(XmlPullParser xml_parser, ArrayList<String> item_names);
}
