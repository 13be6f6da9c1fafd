package com.torneren.ads.mediation.adbanner;

/**
 * Banner sizes in dp. BANNER_NOT_DEFINED has the container's own fallback, 320x50.
 */
public enum AdSize {

    BANNER_320x50(320, 50),
    BANNER_300x50(300, 50),
    BANNER_300x250(300, 250),
    BANNER_728x90(728, 90),
    /**
     * Same numbers as BANNER_320x50, but the manager treats this value as any size and skips the
     * supported-size check.
     */
    BANNER_NOT_DEFINED(320, 50);

    private final int width;
    private final int height;

    AdSize(int width, int height) {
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
