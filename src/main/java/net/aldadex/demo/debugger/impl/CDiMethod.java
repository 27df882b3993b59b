/*
 * Presents one JDI method as an IMethod of the reflection library, taking its name from the JDI
 * method. CDiClass creates these from its declared, all or visible method listings and passes a
 * flag for whether the queried class declares the method. The wrapper carries the default
 * reflection context.
 */
package net.aldadex.demo.debugger.impl;

import com.sun.jdi.Method;

import java.lang.invoke.MethodHandle;
import java.util.List;

import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IArguments;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.impl.AMethod;

public class CDiMethod extends AMethod {

    /**
     * True for every method in the declared listing; otherwise true only when the method's
     * declaring type equals the queried class. For B extends A, a method that A declares, seen
     * through B, is false.
     */
    private final boolean isDeclared;
    /**
     * The JDI method mirror; name() reads from it.
     */
    private final Method method;

    public CDiMethod(boolean isDeclared, Method method) {
        // Every method wrapper uses IContext.DEFAULT, matching CDiClass.context() and CDiField.
        super(IContext.DEFAULT);
        this.isDeclared = isDeclared;
        this.method = method;
    }

    @Override
    public String name() {
        return method.name();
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
    public List<IClass<?>> params() {
        return null;
    }

    @Override
    public IClass<?> returns() {
        return null;
    }

    @Override
    public IArguments arguments() {
        return null;
    }

    @Override
    public List<IClass<?>> exceptions() {
        return null;
    }
    
    @Override
    public IClass<?> parent() {
        return null;
    }

    @Override
    public Object invoke() {
        return null;
    }

    @Override
    public Object invoke(Object that) {
        return null;
    }

    @Override
    public Object invoke(Object that, Object... arguments) {
        return null;
    }

    @Override
    public Object call(Object... arguments) {
        return null;
    }

    @Override
    public MethodHandle handle() {
        return null;
    }

    @Override
    public IMethod accessible() {
        return null;
    }

    @Override
    public java.lang.reflect.Method reflective() {
        return null;
    }

}
