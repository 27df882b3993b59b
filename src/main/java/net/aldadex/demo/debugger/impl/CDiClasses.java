/*
 * Wraps a query of debugger class views as an element collection for the reflection library,
 * carrying the given hints or empty ones.
 */
package net.aldadex.demo.debugger.impl;

import java.util.List;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.IElement;
import net.aldadex.assira.reflection.IElements;
import net.aldadex.assira.reflection.IHints;
import net.aldadex.assira.reflection.impl.AElements;
import net.aldadex.assira.reflection.impl.AHints;
import net.aldadex.demo.debugger.DiClass;
import net.aldadex.demo.debugger.DiClasses;

public class CDiClasses extends AElements<DiClass> implements DiClasses {

    /**
     * CDiConnection uses this constructor, so its type lookups carry AHints.EMPTY.
     */
    public CDiClasses(CQuery<DiClass> cquery) {
        super(AHints.EMPTY, cquery);
    }

    public CDiClasses(IHints hints, CQuery<DiClass> cquery) {
        super(hints, cquery);
    }

    public List<String> names() {
        return null;
    }

    public IElements<? extends IElement> parent() {
        return null;
    }
    
}
