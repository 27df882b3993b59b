/*
 * A code position identified by declaring type name and line, built from a JDI Location or
 * Locatable. It can create a breakpoint request there and be matched against other positions.
 */
package net.aldadex.demo.debugger;

import com.sun.jdi.Locatable;
import com.sun.jdi.Location;
import com.sun.jdi.request.BreakpointRequest;

import net.aldadex.demo.debugger.impl.CDiLocation;

public interface DiLocation {

    static DiLocation of(Locatable element) {
        return new CDiLocation(element);
    }
    
    static DiLocation of(Location location) {
        return new CDiLocation(location);
    }

    String name();

    int line();

    BreakpointRequest breakpoint();

    boolean corresponds(Locatable location);

    boolean corresponds(Location location);

    boolean corresponds(DiLocation location);
    
}
