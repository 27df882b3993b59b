// Stand-in for the maker's net.aldadex.assira library, written from this project's callers.
package net.aldadex.assira.reflection.impl;

import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IMethod;

public abstract class AMethod implements IMethod {

    private final IContext context;

    protected AMethod(IContext context) {
        this.context = context;
    }

    @Override
    public IContext context() {
        return context;
    }

}
