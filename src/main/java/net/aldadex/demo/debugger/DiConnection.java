/*
 * Entry point to an attached debuggee VM. Static factories parse an address or take host and port,
 * then the methods look up loaded classes and source locations.
 */
package net.aldadex.demo.debugger;

import com.sun.jdi.VirtualMachine;

import net.aldadex.demo.debugger.impl.CDiConnection;

public interface DiConnection extends AutoCloseable {

    static DiConnection connect(String addr) {
        return CDiConnection.connect(addr);
    }

    static DiConnection connect(String host, String port) {
        return CDiConnection.connect(host, port);
    }

    @Override
    void close();

    VirtualMachine vm();

    DiMirror mirror();

    DiLocation locate(String url, int line);
    
    /**
     * Text is type@line, for example com.x.Foo@42.
     */
    DiLocation locate(String location);

    DiClasses types(String cls);

    DiClasses types();

}
