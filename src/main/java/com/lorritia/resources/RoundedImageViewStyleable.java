/*
 * An attribute array for RoundedImageView plus index constants giving each attribute's position in
 * it; for example, border_width is element 2. Reordering the array would make every index point at
 * a different attribute.
 */
package com.lorritia.resources;

public final class RoundedImageViewStyleable {
    public final static int[] RoundedImageView = {
        16843037, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975
    };
    public final static int RoundedImageView_android_scaleType=0;
    public final static int RoundedImageView_border_color=3;
    public final static int RoundedImageView_border_width=2;
    public final static int RoundedImageView_corner_radius=1;
    public final static int RoundedImageView_mutate_background=4;
    public final static int RoundedImageView_oval=5;
}
