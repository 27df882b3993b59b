/*
 * Presents one JDI field as an IField of the reflection library, taking its name from the JDI
 * field. CDiClass builds it with a flag for whether the queried class declares the field.
 */
package net.aldadex.demo.debugger.impl;

import com.sun.jdi.Field;

import java.lang.invoke.MethodHandle;

import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IField;
import net.aldadex.assira.reflection.impl.AField;

public class CDiField extends AField implements IField {

    /**
     * Set by CDiClass: true for the declared listing, otherwise whether the field's declaring type
     * equals the queried class.
     */
    private final boolean isDeclared;
    /**
     * The JDI field mirror; name() and hashCode read from it.
     */
    private final Field field;

    protected CDiField(boolean isDeclared, Field field) {
        // Every field wrapper uses IContext.DEFAULT, matching CDiClass.context().
        super(IContext.DEFAULT);
        this.isDeclared = isDeclared;
        this.field = field;
    }

    @Override
    public String name() {
        return field.name();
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
    public IClass<?> type() {
        return null;
    }

    @Override
    public IClass<?> parent() {
        return null;
    }

    @Override
    public Object get(Object that) {
        return null;
    }

    @Override
    public void set(Object that, Object value) {
        // do nothing
    }

    @Override
    public java.lang.reflect.Field reflective() {
        return null;
    }

    @Override
    public IField rewritable() {
        return null;
    }

    @Override
    public IField accessible() {
        return null;
    }

    @Override
    public MethodHandle getter() {
        return null;
    }

    @Override
    public MethodHandle setter() {
        return null;
    }
    
    /**
     * The hash follows the wrapped JDI field, so wrappers of the same field hash alike whatever
     * their declared flag.
     */
    @Override
    public int hashCode() {
        return field.hashCode();
    }
}
