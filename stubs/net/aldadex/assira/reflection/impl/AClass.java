// Stand-in for the maker's net.aldadex.assira library, written from this project's callers.
package net.aldadex.assira.reflection.impl;

import net.aldadex.assira.reflection.IClass;

public abstract class AClass<T> implements IClass<T> {
}
