/*
 * Adapts a JDI ClassType from the attached VM to the class view of the reflection library.
 * fields() and methods() each create a fresh hints object and hand FElements a query. When that
 * query runs, queryFields or queryMethods read the hints to pick a JDI listing and wrap each entry
 * in CDiField or CDiMethod, with a declared flag from isDeclared. Apart from fields and methods,
 * only name() and locate consult the JDI type. locate turns a source line into a DiLocation that
 * can carry a breakpoint.
 */
package net.aldadex.demo.debugger.impl;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ClassType;
import com.sun.jdi.TypeComponent;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Optional;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IClasses;
import net.aldadex.assira.reflection.IConstructors;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IField;
import net.aldadex.assira.reflection.IFields;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.IMethods;
import net.aldadex.assira.reflection.impl.AClass;
import net.aldadex.assira.reflection.impl.AHints;
import net.aldadex.assira.reflection.impl.FElements;
import net.aldadex.demo.debugger.DiClass;
import net.aldadex.demo.debugger.DiException;
import net.aldadex.demo.debugger.DiLocation;

public class CDiClass extends AClass<Object> implements DiClass {

    /**
     * The mirrored class; JDI calls here go through it, and isDeclared compares declaring types
     * against it.
     */
    private final ClassType type;

    /**
     * Protected, yet CDiConnection builds instances through CDiClass::new from the same package.
     */
    protected CDiClass(ClassType type) {
        this.type = type;
    }

    @Override
    public List<IClass<?>> params() {
        throw new UnsupportedOperationException("implement");
    }

    @Override
    public IFields fields() {
        // The same hints instance goes to both the result and the query, so queryFields sees hints
        // set through the returned fields.
        var hints = FElements.<IField>newHints();
        return FElements.newFields(hints, CQuery.from().query(hints, this::queryFields));
    }

    /**
     * Declared: this type's own fields, all flagged declared. Any: JDI allFields, which adds
     * inherited and hidden fields. Otherwise: visibleFields, which leaves hidden ones out. For the
     * last two, isDeclared flags only the fields this type declares.
     */
    private CQuery<IField> queryFields(AHints hints) {
        if (hints.hintDeclared()) {
            return CQuery.from().collection(type.fields()).map(f -> new CDiField(true, f));
        }
        if (hints.hintAny()) {
            return CQuery.from().collection(type.allFields()).map(f -> new CDiField(isDeclared(f), f));
        }
        return CQuery.from().collection(type.visibleFields()).map(f -> new CDiField(isDeclared(f), f));
    }

    @Override
    public IConstructors<Object> constructors() {
        throw new UnsupportedOperationException("implement");
    }

    @Override
    public IMethods methods() {
        // A new hints object on each call, so hints set on one methods() result do not reach
        // another.
        var hints = FElements.<IMethod>newHints();
        return FElements.newMethods(hints, CQuery.from().query(hints, this::queryMethods));
    }

    /**
     * Same selection as queryFields, applied to methods; visibleMethods leaves out overridden and
     * hidden methods.
     */
    private CQuery<IMethod> queryMethods(AHints hints) {
        if (hints.hintDeclared()) {
            return CQuery.from().collection(type.methods()).map(m -> new CDiMethod(true, m));
        }
        if (hints.hintAny()) {
            return CQuery.from().collection(type.allMethods()).map(m -> new CDiMethod(isDeclared(m), m));
        } 
        return CQuery.from().collection(type.visibleMethods()).map(m -> new CDiMethod(isDeclared(m), m));
    }

    /**
     * Compares by JDI type equality. For B extends A, a field that A declares, seen through B's
     * allFields, gives false, while B's own fields give true.
     */
    private boolean isDeclared(TypeComponent ref) {
        return type.equals(ref.declaringType());
    }

    @Override
    public IClass<?> parent() {
        return null;
    }

    @Override
    public IClasses parents() {
        return null;
    }

    @Override
    public IClasses interfaces() {
        return null;
    }

    @Override
    public IClass<?> outer() {
        return null;
    }

    @Override
    public IClasses inner() {
        return null;
    }

    @Override
    public Class<?> raw() {
        return null;
    }

    @Override
    public String shortName() {
        return null;
    }

    @Override
    public IClass<?> component() {
        return null;
    }

    @Override
    public Type reflective() {
        return null;
    }

    @Override
    public boolean isInstance(Object value) {
        return false;
    }

    @Override
    public Object cast(Object value) {
        return null;
    }

    @Override
    public IContext context() {
        // The same default context that CDiField and CDiMethod pass to their superclasses.
        return IContext.DEFAULT;
    }

    @Override
    public String name() {
        return type.name();
    }

    @Override
    public IAttributes attributes() {
        return null;
    }

    @Override
    public IAnnotations annotations() {
        return null;
    }

    @Override
    public <A extends Annotation> Optional<A> annotation(Class<A> type) {
        return Optional.empty();
    }

    @Override
    public DiLocation locate(int line) {
        try {
            // locationsOfLine can list several locations for one line, and only the first is kept.
            // When no code maps to the line, the list is empty and get(0) throws
            // IndexOutOfBoundsException.
            return new CDiLocation(this.type.locationsOfLine(line).get(0));
        } catch (AbsentInformationException ex) {
            // JDI raises AbsentInformationException when the class has no line number tables; it
            // is rethrown unchecked.
            throw new DiException(ex);
        }
    }

}
