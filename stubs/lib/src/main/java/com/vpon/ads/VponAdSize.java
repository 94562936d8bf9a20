// Stand-in for the Vpon SDK's VponAdSize: banner sizes in dp.
package com.vpon.ads;

public final class VponAdSize {
    public static final VponAdSize BANNER = new VponAdSize(320, 50);
    public static final VponAdSize LARGE_BANNER = new VponAdSize(320, 100);
    public static final VponAdSize IAB_BANNER = new VponAdSize(468, 60);
    public static final VponAdSize IAB_MRECT = new VponAdSize(300, 250);
    public static final VponAdSize IAB_LEADERBOARD = new VponAdSize(728, 90);

    private final int width;
    private final int height;

    private VponAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
