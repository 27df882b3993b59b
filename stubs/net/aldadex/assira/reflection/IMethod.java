// Stand-in for the maker's net.aldadex.assira library, written from this project's callers.
package net.aldadex.assira.reflection;

import java.lang.invoke.MethodHandle;
import java.util.List;

public interface IMethod extends IElement {

    List<IClass<?>> params();

    IClass<?> returns();

    IArguments arguments();

    List<IClass<?>> exceptions();

    @Override
    IClass<?> parent();

    Object invoke();

    Object invoke(Object that);

    Object invoke(Object that, Object... arguments);

    Object call(Object... arguments);

    MethodHandle handle();

    IMethod accessible();

    java.lang.reflect.Method reflective();

}
