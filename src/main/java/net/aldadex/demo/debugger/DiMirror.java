/*
 * Converts between local objects and JDI Value mirrors in both directions.
 */
package net.aldadex.demo.debugger;

import com.sun.jdi.Value;

public interface DiMirror {

    Value asMirror(Object value);

    Object asPrimitive(Value mirror);
    
}
