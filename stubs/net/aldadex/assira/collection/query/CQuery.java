// Stand-in for the maker's net.aldadex.assira library, written from this project's callers.
package net.aldadex.assira.collection.query;

import java.util.Collection;
import java.util.Iterator;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * A lazy query: nothing is read from its source until it is iterated, and again each time.
 */
public final class CQuery<E> implements Iterable<E> {

    private final Supplier<Stream<E>> source;

    private CQuery(Supplier<Stream<E>> source) {
        this.source = source;
    }

    public static From from() {
        return new From();
    }

    public CQuery<E> filter(Predicate<? super E> test) {
        return new CQuery<>(() -> source.get().filter(test));
    }

    public <R> CQuery<R> map(Function<? super E, ? extends R> mapper) {
        return new CQuery<>(() -> source.get().map(mapper));
    }

    @Override
    public Iterator<E> iterator() {
        return source.get().iterator();
    }

    public static final class From {

        private From() {
        }

        public <E> CQuery<E> collection(Collection<E> items) {
            return new CQuery<>(items::stream);
        }

        /**
         * Calls fn with the hints each time the result is read, so hints changed later count.
         */
        public <H, E> CQuery<E> query(H hints, Function<? super H, CQuery<E>> fn) {
            return new CQuery<>(() -> fn.apply(hints).source.get());
        }

    }

}
