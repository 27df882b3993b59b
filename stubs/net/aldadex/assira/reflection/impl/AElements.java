// Stand-in for the maker's net.aldadex.assira library, written from this project's callers.
package net.aldadex.assira.reflection.impl;

import java.util.Iterator;
import java.util.Optional;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.IElement;
import net.aldadex.assira.reflection.IElements;
import net.aldadex.assira.reflection.IHints;

/**
 * A set of elements read from its query each time it is read.
 */
public abstract class AElements<E extends IElement> implements IElements<E> {

    protected final IHints hints;
    private final CQuery<E> query;

    protected AElements(IHints hints, CQuery<E> query) {
        this.hints = hints;
        this.query = query;
    }

    @Override
    public Optional<E> first() {
        Iterator<E> all = iterator();
        return all.hasNext() ? Optional.of(all.next()) : Optional.empty();
    }

    @Override
    public Iterator<E> iterator() {
        return query.iterator();
    }

}
