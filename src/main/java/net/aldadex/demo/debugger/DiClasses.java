/*
 * Element collection of debugger class views, returned by connection type lookups.
 */
package net.aldadex.demo.debugger;

import net.aldadex.assira.reflection.IElements;

public interface DiClasses extends IElements<DiClass> {
}
