/*
 * Pairs a tracking event name with a string value; both are required and immutable. The EVENT_
 * constants list event names, but the constructor accepts any string. Matching a Tracking against
 * them therefore needs equals and must allow for names outside the list.
 */
package com.torneren.ads.vast;

import androidx.annotation.NonNull;

public class Tracking {
    /**
     * Nineteen event-name constants follow. String.equals compares them case-sensitively, so
     * "Start" does not equal EVENT_START.
     */
    public static final String EVENT_SKIP = "skip";
    public static final String EVENT_CREATIVE_VIEW = "creativeView";
    public static final String EVENT_START = "start";
    public static final String EVENT_COMPLETE = "complete";
    public static final String EVENT_PAUSE = "pause";
    public static final String EVENT_RESUME = "resume";
    public static final String EVENT_REWIND = "rewind";
    public static final String EVENT_FIRST_QUARTILE = "firstQuartile";
    public static final String EVENT_MIDPOINT = "midpoint";
    public static final String EVENT_THIRD_QUARTILE = "thirdQuartile";
    public static final String EVENT_MUTE = "mute";
    public static final String EVENT_UNMUTE = "unmute";
    public static final String EVENT_FULLSCREEN = "fullscreen";
    public static final String EVENT_EXIT_FULLSCREEN = "exitFullscreen";
    public static final String EVENT_EXPAND = "expand";
    public static final String EVENT_COLLAPSE = "collapse";
    public static final String EVENT_ACCEPT_INVITATION_LINEAR = "acceptInvitationLinear";
    public static final String EVENT_CLOSE_LINEAR = "closeLinear";
    public static final String EVENT_PROGRESS = "progress";

    @NonNull
    private final String event;
    @NonNull
    private final String value;

    /**
     * No validation happens here: an empty or unlisted event name is stored as given.
     */
    public Tracking(@NonNull String event, @NonNull String value) {
        this.event = event;
        this.value = value;
    }

    @NonNull
    public String getEvent() {
        return event;
    }

    @NonNull
    public String getValue() {
        return value;
    }
}
