// Stand-in for the maker's net.aldadex.assira library, written from this project's callers.
package net.aldadex.assira.generic;

public final class ValueUtils {

    private ValueUtils() {
    }

    public static <T> T or(T value, T fallback) {
        return value != null ? value : fallback;
    }

}
