// Stand-in for the maker's net.aldadex.assira library, written from this project's callers.
package net.aldadex.assira.reflection;

import java.lang.invoke.MethodHandle;

public interface IField extends IElement {

    IClass<?> type();

    @Override
    IClass<?> parent();

    Object get(Object that);

    void set(Object that, Object value);

    java.lang.reflect.Field reflective();

    IField rewritable();

    IField accessible();

    MethodHandle getter();

    MethodHandle setter();

}
