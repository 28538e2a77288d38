/*
 * Int constants named after three layouts, kept in one final class for lookup by name.
 */
package com.lorritia.resources;

public final class LayoutIds {
    public final static int item_record_list=2130903054;
    public final static int activity_listview=2130903042;
    public final static int activity_effect=2130903041;
}
