// Stand-in for the maker's net.aldadex.assira library, written from this project's callers.
package net.aldadex.assira.reflection;

/**
 * Fields of a class; declared() and any() change which fields the set holds when it is next read.
 */
public interface IFields extends IElements<IField> {

    IFields declared();

    IFields any();

}
