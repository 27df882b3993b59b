// Stand-in for the maker's net.aldadex.assira library, written from this project's callers.
package net.aldadex.assira.reflection;

/**
 * Methods of a class; declared() and any() change which methods the set holds when it is next read.
 */
public interface IMethods extends IElements<IMethod> {

    IMethods declared();

    IMethods any();

}
