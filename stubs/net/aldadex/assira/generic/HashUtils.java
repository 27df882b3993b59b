// Stand-in for the maker's net.aldadex.assira library, written from this project's callers.
package net.aldadex.assira.generic;

import java.util.Objects;

public final class HashUtils {

    private HashUtils() {
    }

    public static int hashPair(Object first, Object second) {
        return 31 * Objects.hashCode(first) + Objects.hashCode(second);
    }

}
