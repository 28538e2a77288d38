/*
 * Int constants named after two image views.
 */
package com.solbetix.ids;

public final class ViewIds {
    public final static int imageView = 2131230790;
    public final static int cropImageView = 2131230770;
}
