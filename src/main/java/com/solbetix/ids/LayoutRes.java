/*
 * Int constants named after the test and crop activity layouts.
 */
package com.solbetix.ids;

public final class LayoutRes {
    public final static int test_activity_layout = 2130903059;
    public final static int crop_activity_layout = 2130903046;
}
