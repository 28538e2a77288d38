/*
 * Int constants named after frame and crop icons plus ic_launcher, whose value equals the one in
 * EffectDrawableRes.
 */
package com.solbetix.ids;

public final class DrawableRes {
    public final static int frame_cancel = 2130837577;
    public final static int frame_done = 2130837578;
    public final static int ic_launcher = 2130837611;
    public final static int camera_crop_horizontal = 2130837519;
    public final static int camera_crop_vertical = 2130837520;
}
