/*
 * Int constants named after the views of several layouts, such as buttons, image views, text
 * views, relative layouts and a swipe list view. Each name has its own distinct value, so no two
 * names resolve to the same view.
 */
package com.lorritia.resources;

public final class WidgetIds {
    public final static int btnRemove = 2131230740;
    public final static int btnScale = 2131230741;
    public final static int btnRotate = 2131230742;
    public final static int imageView_play_stop = 2131230775;
    public final static int imageView_effection = 2131230776;
    public final static int textView_timeLength = 2131230777;
    public final static int textview_delete = 2131230779;
    public final static int framelayout = 2131230736;
    public final static int leyiimageView = 2131230738;
    public final static int leyisrcImageview = 2131230739;
    public final static int leyitextView = 2131230737;
    public final static int relativeLayout_item_left = 2131230774;
    public final static int relativeLayout_item_right = 2131230778;
    public final static int swipeListView = 2131230743;
}
