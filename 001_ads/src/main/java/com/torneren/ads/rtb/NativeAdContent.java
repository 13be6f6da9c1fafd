/*
 * Immutable holder for the fields of one parsed native ad, built by NativeAd and read by the app
 * to lay out its own view. Values are stored exactly as given, with no checks.
 */
package com.torneren.ads.rtb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NativeAdContent {

    @NonNull
    private final String title;
    @NonNull
    private final String description;
    /**
     * Nullable, unlike title and description, so a native ad may arrive without an icon, an image
     * or a click URL.
     */
    @Nullable
    private final String iconUrl;
    /**
     * Icon and image sizes are the integers read with optInt from the ad JSON.
     */
    private final int iconWidth;
    private final int iconHeight;
    @Nullable
    private final String imageUrl;
    private final int imageWidth;
    private final int imageHeight;
    @Nullable
    private final String clickUrl;
    /**
     * Taken from Ad.getImpression() rather than from the native JSON, so it can be present even
     * when the JSON has no URL fields.
     */
    @Nullable
    private final String impressionUrl;

    NativeAdContent(@NonNull String title, @NonNull String description, @Nullable String iconUrl, int iconWidth, int iconHeight, @Nullable String imageUrl, int imageWidth, int imageHeight, @Nullable String clickUrl, @Nullable String impressionUrl) {
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.imageUrl = imageUrl;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.clickUrl = clickUrl;
        this.impressionUrl = impressionUrl;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getIconUrl() {
        return iconUrl;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    @Nullable
    public String getClickUrl() {
        return clickUrl;
    }

    @Nullable
    public String getImpressionUrl() {
        return impressionUrl;
    }

}
