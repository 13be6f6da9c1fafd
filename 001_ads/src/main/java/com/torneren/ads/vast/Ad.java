/*
 * Immutable value for one ad entry: an id and a sequence number, plus an optional InLine and an
 * optional Wrapper. The constructor is private, so instances come only from the nested Builder.
 * The Builder takes the two required values up front and the two optional parts through chained
 * setters.
 */
package com.torneren.ads.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Ad {
    @NonNull
    private final String id;
    private final int sequence;
    @Nullable
    private final InLine inLine;
    @Nullable
    private final Wrapper wrapper;

    private Ad(@NonNull String id, int sequence, @Nullable InLine inLine, @Nullable Wrapper wrapper) {
        this.id = id;
        this.sequence = sequence;
        this.inLine = inLine;
        this.wrapper = wrapper;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public int getSequence() {
        return sequence;
    }

    @Nullable
    public InLine getInLine() {
        return inLine;
    }

    @Nullable
    public Wrapper getWrapper() {
        return wrapper;
    }

    /**
     * Setters return this so calls chain. build() copies the current fields into a new Ad on each
     * call and accepts either, both or neither optional part, leaving null where none was set.
     */
    public static class Builder {
        @NonNull
        private final String id;
        private final int sequence;
        @Nullable
        private InLine inLine = null;
        @Nullable
        private Wrapper wrapper = null;


        public Builder(@NonNull String id, int sequence) {
            this.id = id;
            this.sequence = sequence;
        }

        @NonNull
        public Builder inLine(@Nullable InLine inLine) {
            this.inLine = inLine;
            return this;
        }

        @NonNull
        public Builder wrapper(@Nullable Wrapper wrapper) {
            this.wrapper = wrapper;
            return this;
        }

        @NonNull
        public Ad build() {
            return new Ad(id, sequence, inLine, wrapper);
        }
    }
}
