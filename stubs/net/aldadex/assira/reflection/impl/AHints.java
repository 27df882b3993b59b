// Stand-in for the maker's net.aldadex.assira library, written from this project's callers.
package net.aldadex.assira.reflection.impl;

import net.aldadex.assira.reflection.IHints;

/**
 * Which members a set selects: only those the class declares, or any, inherited and hidden ones
 * too. Only the sets that FElements makes change them.
 */
public class AHints implements IHints {

    public static final AHints EMPTY = new AHints();

    boolean declared;
    boolean any;

    public boolean hintDeclared() {
        return declared;
    }

    public boolean hintAny() {
        return any;
    }

}
