/*
 * Int constants named after dimension resources, gathered in a final class so code refers to them
 * by name instead of repeating the literals.
 */
package com.lorritia.resources;

public final class DimenRes {
    public final static int activity_horizontal_margin = 2131165210;
    public final static int activity_vertical_margin = 2131165211;
    public final static int swiplist_right_width = 2131165212;
    public final static int listView_item_height = 2131165213;
    public final static int listview_dividerHeight = 2131165214;
    public final static int textView_textSize = 2131165215;
}
