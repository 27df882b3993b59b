// Stand-in for the maker's net.aldadex.assira library, written from this project's callers.
package net.aldadex.assira.reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Optional;

public interface IClass<T> extends IElement {

    List<IClass<?>> params();

    IFields fields();

    IConstructors<T> constructors();

    IMethods methods();

    @Override
    IClass<?> parent();

    IClasses parents();

    IClasses interfaces();

    IClass<?> outer();

    IClasses inner();

    Class<?> raw();

    String shortName();

    IClass<?> component();

    Type reflective();

    boolean isInstance(Object value);

    T cast(Object value);

    <A extends Annotation> Optional<A> annotation(Class<A> type);

}
