/*
 * Int constants named after three color resources.
 */
package com.solbetix.ids;

public final class ColorRes {
    public final static int white = 2131034119;
    public final static int boundingColor = 2131034120;
    public final static int bg = 2131034121;
}
