// Stand-in for the maker's net.aldadex.assira library, written from this project's callers.
package net.aldadex.assira.reflection.impl;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.IElement;
import net.aldadex.assira.reflection.IField;
import net.aldadex.assira.reflection.IFields;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.IMethods;

/**
 * Makes member sets whose declared() and any() set the hints that their query is given.
 */
public final class FElements {

    private FElements() {
    }

    public static <E extends IElement> AHints newHints() {
        return new AHints();
    }

    public static IFields newFields(AHints hints, CQuery<IField> query) {
        return new Fields(hints, query);
    }

    public static IMethods newMethods(AHints hints, CQuery<IMethod> query) {
        return new Methods(hints, query);
    }

    private static class Fields extends AElements<IField> implements IFields {

        Fields(AHints hints, CQuery<IField> query) {
            super(hints, query);
        }

        @Override
        public IFields declared() {
            ((AHints) hints).declared = true;
            return this;
        }

        @Override
        public IFields any() {
            ((AHints) hints).any = true;
            return this;
        }

    }

    private static class Methods extends AElements<IMethod> implements IMethods {

        Methods(AHints hints, CQuery<IMethod> query) {
            super(hints, query);
        }

        @Override
        public IMethods declared() {
            ((AHints) hints).declared = true;
            return this;
        }

        @Override
        public IMethods any() {
            ((AHints) hints).any = true;
            return this;
        }

    }

}
