/*
 * Wraps a JDI Location whose identity is its declaring type name and line number. equals, hashCode
 * and corresponds compare only those two values. breakpoint registers a request at the exact
 * location.
 */
package net.aldadex.demo.debugger.impl;

import com.sun.jdi.Locatable;
import com.sun.jdi.Location;
import com.sun.jdi.request.BreakpointRequest;

import net.aldadex.assira.generic.HashUtils;
import net.aldadex.demo.debugger.DiLocation;

public class CDiLocation implements DiLocation {

    private final Location location;

    /**
     * Reads element.location() once, at construction.
     */
    public CDiLocation(Locatable element) {
        this(element.location());
    }
    
    public CDiLocation(Location location) {
        this.location = location;
    }

    @Override
    public String name() {
        return location.declaringType().name();
    }

    @Override
    public int line() {
        return location.lineNumber();
    }

    @Override
    public BreakpointRequest breakpoint() {
        // Each call creates and registers a new request with the VM's event request manager. JDI
        // creates it disabled, so the caller must enable it.
        return location.virtualMachine().eventRequestManager().createBreakpointRequest(location);
    }

    @Override
    public int hashCode() {
        // Built from the same two values that equals compares, so equal locations hash alike.
        return HashUtils.hashPair(name(), line());
    }

    @Override
    public boolean equals(Object other) {
        // Any DiLocation with the same class name and line counts as equal, so two Locations at
        // different code indices on one line are equal.
        return other == this || other instanceof DiLocation && corresponds((DiLocation) other);
    }

    @Override
    public boolean corresponds(Locatable other) {
        return corresponds(other.location());
    }
    
    @Override
    public boolean corresponds(Location other) {
        return name().equals(other.declaringType().name()) && line() == other.lineNumber();
    }

    @Override
    public boolean corresponds(DiLocation other) {
        return name().equals(other.name()) && line() == other.line();
    }
}
