/*
 * Maps a list into a new list with a caller's Mapper, keeping the order and the size of the input.
 */
package com.torneren.toolkit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class ListExt {

    /**
     * The mapper may return null, and that null stays in the result at the same index.
     */
    public interface Mapper<S, T> {
        @Nullable
        T map(@NonNull S source);
    }

    private ListExt() {
    }

    /**
     * A new list with each element mapped, in the same order.
     */
    @NonNull
    public static <S, T> List<T> map(@NonNull final List<S> list, @NonNull final Mapper<S, T> mapper) {
        // Sized to the input from the start, so the list never has to grow while it is filled.
        final List<T> result = new ArrayList<>(list.size());
        for (final S item : list) {
            result.add(mapper.map(item));
        }
        return result;
    }
}
