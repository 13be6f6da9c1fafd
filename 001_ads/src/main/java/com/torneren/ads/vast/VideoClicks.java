/*
 * Holds the click-through URL of a linear creative, together with optional click-tracking and
 * custom-click URL lists, all built through the nested Builder. The fields are final, but the
 * lists are stored as passed without copying, so later changes to a passed list show through the
 * getters. VASTParser sets only the click-through and click-tracking values.
 */
package com.torneren.ads.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class VideoClicks {

    @NonNull
    private final String clickThrough;
    @Nullable
    private final List<String> clickTracking, customClick;

    private VideoClicks(@NonNull final String clickThrough,
                        @Nullable final List<String> clickTracking,
                        @Nullable final List<String> customClick) {
        this.clickThrough = clickThrough;
        this.clickTracking = clickTracking;
        this.customClick = customClick;
    }

    @NonNull
    public String getClickThrough() {
        return clickThrough;
    }

    @Nullable
    public List<String> getClickTracking() {
        return clickTracking;
    }

    @Nullable
    public List<String> getCustomClick() {
        return customClick;
    }

    public static class Builder {
        @NonNull
        private final String clickThrough;
        @Nullable
        private List<String> clickTracking, customClick;

        /**
         * clickThrough is the only value required up front. The lists stay null unless their
         * setter is called, and a second call to the same setter replaces the earlier list.
         */
        public Builder(@NonNull String clickThrough) {
            this.clickThrough = clickThrough;
        }

        @NonNull
        public Builder clickTracking(@Nullable final List<String> clickTracking) {
            this.clickTracking = clickTracking;
            return this;
        }

        @NonNull
        public Builder customClick(@Nullable final List<String> customClick) {
            this.customClick = customClick;
            return this;
        }

        @NonNull
        public VideoClicks build() {
            return new VideoClicks(clickThrough, clickTracking, customClick);
        }

    }
}
