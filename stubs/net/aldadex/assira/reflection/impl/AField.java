// Stand-in for the maker's net.aldadex.assira library, written from this project's callers.
package net.aldadex.assira.reflection.impl;

import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IField;

public abstract class AField implements IField {

    private final IContext context;

    protected AField(IContext context) {
        this.context = context;
    }

    @Override
    public IContext context() {
        return context;
    }

}
