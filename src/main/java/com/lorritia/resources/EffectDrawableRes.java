/*
 * Int constants named after drawable resources; ic_launcher equals the one in DrawableRes.
 */
package com.lorritia.resources;

public final class EffectDrawableRes {
    public final static int emoji_14 = 2130837545;
    public final static int ic_launcher = 2130837611;
    public final static int roundtest = 2130837626;
}
