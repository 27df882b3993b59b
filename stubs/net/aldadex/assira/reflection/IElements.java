// Stand-in for the maker's net.aldadex.assira library, written from this project's callers.
package net.aldadex.assira.reflection;

import java.util.Optional;

public interface IElements<E extends IElement> extends Iterable<E> {

    Optional<E> first();

}
