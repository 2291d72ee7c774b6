// Stand-in for Google Mobile Ads: the banner size, as a height in dp.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * A fixed 50 dp here; the real smart banner is 32, 50 or 90 dp by screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
