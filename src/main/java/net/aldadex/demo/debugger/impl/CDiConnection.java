/*
 * Attaches over a JDI socket to a running VM and serves as the entry point for lookups. The
 * constructor picks the SocketAttach connector, fills in host and port, attaches, then builds the
 * value mirror on that VM; connect(addr) parses a combined address first. The types methods list
 * the VM's loaded classes and keep only class types. locate goes on to resolve a line through
 * CDiClass. close disposes the VM connection, after which calls on vm fail.
 */
package net.aldadex.demo.debugger.impl;

import com.sun.jdi.Bootstrap;
import com.sun.jdi.ClassType;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.IllegalConnectorArgumentsException;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.generic.ValueUtils;
import net.aldadex.demo.debugger.DiClass;
import net.aldadex.demo.debugger.DiClasses;
import net.aldadex.demo.debugger.DiConnection;
import net.aldadex.demo.debugger.DiException;
import net.aldadex.demo.debugger.DiLocation;
import net.aldadex.demo.debugger.DiMirror;

public class CDiConnection implements DiConnection {

    /**
     * Held for the connection's lifetime; the mirror and every DiClass built here read from it.
     */
    final VirtualMachine vm;
    final CDiMirror mirror;

    private CDiConnection(String host, String port) {
        // The connector is found by name. If it is absent, construction fails with
        // UnsupportedOperationException rather than DiException.
        var connector = Bootstrap.virtualMachineManager()
                .attachingConnectors().stream()
                .filter(v -> v.name().equals("com.sun.jdi.SocketAttach"))
                .findFirst().orElseThrow(()
                        -> new UnsupportedOperationException("No SocketAttachingConnector found."));
        var args = connector.defaultArguments();
        // hostname and port are the argument keys the SocketAttach connector defines, and both
        // take string values.
        args.get("hostname").setValue(host);
        args.get("port").setValue(port);
        try {
            this.vm = connector.attach(args);
            // The mirror is built only after attach succeeds, so both final fields are set or
            // construction fails.
            this.mirror = new CDiMirror(vm);
        } catch (IOException | IllegalConnectorArgumentsException cause) {
            // Attach failures and rejected arguments both surface as the unchecked DiException.
            throw new DiException(cause);
        }
    }

    // address format: [host:]port, host defaults to localhost
    public static DiConnection connect(String addr) {
        // "localhost:8000" gives host localhost and port 8000, and "5005" gives port 5005 with no
        // host. A non-numeric port, or a host containing a colon, does not match.
        var hit = Pattern.compile("(?:([^:]+):)?([0-9]+)").matcher(addr);
        if (!hit.matches()) {
            throw new DiException(new IllegalArgumentException("Invalid address: " + addr));
        }
        // Group 1 is null when the address has no host part, so the default applies.
        var host = ValueUtils.or(hit.group(1), "localhost");
        var port = hit.group(2);
        return connect(host, port);
    }

    public static DiConnection connect(String host, String port) {
        return new CDiConnection(host, port);
    }

    @Override
    public DiLocation locate(String type, int line) {
        // A name can match several loaded classes, and only the first is used.
        // NoSuchElementException is thrown when no class of that name is loaded.
        return types(type)
                .first().map(c -> c.locate(line))
                .orElseThrow(NoSuchElementException::new);
    }

    // location format: type@line
    @Override
    public DiLocation locate(String location) {
        // "com.x.Foo@42" splits into com.x.Foo and 42. Without an @, parts[1] is out of bounds,
        // and a non-numeric line throws NumberFormatException.
        var parts = location.split("@", 2);
        return locate(parts[0], Integer.parseInt(parts[1]));
    }

    @Override
    public DiClasses types(String name) {
        // classesByName also returns interfaces and array types; the filter keeps only ClassType.
        // Each call queries the VM anew.
        CQuery<DiClass> query = CQuery.from().collection(vm.classesByName(name))
                .filter(ClassType.class::isInstance).map(ClassType.class::cast)
                .map(CDiClass::new);
        return new CDiClasses(query);
    }

    @Override
    public DiClasses types() {
        CQuery<DiClass> query = CQuery.from().collection(vm.allClasses())
                .filter(ClassType.class::isInstance).map(ClassType.class::cast)
                .map(CDiClass::new);
        return new CDiClasses(query);
    }

    @Override
    public VirtualMachine vm() {
        return this.vm;
    }

    @Override
    public DiMirror mirror() {
        return mirror;
    }

    @Override
    public void close() {
        // Ends the JDI session; the VirtualMachine and every mirror taken from it become unusable.
        this.vm.dispose();
    }

}
