/*
 * Converts between local Java values and JDI values of one target VM. asMirror tests for a String
 * and then each boxed primitive class in turn, and passes the unboxed value to the matching
 * VirtualMachine.mirrorOf overload. asPrimitive tests each JDI value interface and returns its
 * value(), boxed by the Object return type. The VirtualMachine given to the constructor is the
 * only state, so the mirrors created here belong to that VM alone.
 */
package net.aldadex.demo.debugger.impl;

import com.sun.jdi.BooleanValue;
import com.sun.jdi.ByteValue;
import com.sun.jdi.CharValue;
import com.sun.jdi.DoubleValue;
import com.sun.jdi.FloatValue;
import com.sun.jdi.IntegerValue;
import com.sun.jdi.LongValue;
import com.sun.jdi.ShortValue;
import com.sun.jdi.StringReference;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;

import net.aldadex.demo.debugger.DiMirror;

/**
 * Mirrors strings and boxed primitives into the debuggee and back. Null and every other type are
 * rejected.
 */
public class CDiMirror implements DiMirror {

    private final VirtualMachine vm;

    public CDiMirror(VirtualMachine vm) {
        this.vm = vm;
    }

    @Override
    public Value asMirror(Object value) {
        // The StringReference returned is a new string object created in the target VM.
        if (value instanceof String) {
            return vm.mirrorOf((String) value);
        }
        if (value instanceof Integer) {
            // Each boxed class selects its own overload, so an Integer stays an IntegerValue and
            // is not widened: asMirror(7) gives an IntegerValue that asPrimitive turns back into
            // Integer 7.
            return vm.mirrorOf((int) value);
        }
        if (value instanceof Short) {
            return vm.mirrorOf((short) value);
        }
        if (value instanceof Byte) {
            return vm.mirrorOf((byte) value);
        }
        if (value instanceof Long) {
            return vm.mirrorOf((long) value);
        }
        if (value instanceof Float) {
            return vm.mirrorOf((float) value);
        }
        if (value instanceof Double) {
            return vm.mirrorOf((double) value);
        }
        if (value instanceof Boolean) {
            return vm.mirrorOf((boolean) value);
        }
        if (value instanceof Character) {
            return vm.mirrorOf((char) value);
        }
        // Null fails every instanceof test and lands here too, which gives the message "Not
        // supported value: null".
        throw new IllegalArgumentException("Not supported value: " + value);
    }

    @Override
    public Object asPrimitive(Value mirror) {
        // Strings are the only object references read back, and value() fetches their characters
        // from the target VM. Other objects, arrays, a void value and null all fall through to the
        // exception.
        if (mirror instanceof StringReference) {
            return ((StringReference) mirror).value();
        }
        if (mirror instanceof IntegerValue) {
            return ((IntegerValue) mirror).value();
        }
        if (mirror instanceof ShortValue) {
            return ((ShortValue) mirror).value();
        }
        if (mirror instanceof ByteValue) {
            return ((ByteValue) mirror).value();
        }
        if (mirror instanceof LongValue) {
            return ((LongValue) mirror).value();
        }
        if (mirror instanceof FloatValue) {
            return ((FloatValue) mirror).value();
        }
        if (mirror instanceof DoubleValue) {
            return ((DoubleValue) mirror).value();
        }
        if (mirror instanceof BooleanValue) {
            return ((BooleanValue) mirror).value();
        }
        if (mirror instanceof CharValue) {
            return ((CharValue) mirror).value();
        }
        throw new IllegalArgumentException("Not supported value: " + mirror);
    }

}
