/*
 * Checks util.SimpleDebugger, the class Example uses, against a Debuggee child JVM that all tests
 * share. It covers a bad address, reading locals and calling methods at a hit line, the event loop
 * with one breakpoint, and an argument that cannot be mirrored.
 */
package net.aldadex.demo.debugger.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.jdi.request.BreakpointRequest;

import net.aldadex.demo.debugger.Debuggee;
import net.aldadex.demo.debugger.DiException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SimpleDebuggerTest {

    static final String AT = Debuggee.class.getName() + "@" + Debuggee.LINE;
    static final String IN_STATIC = Debuggee.class.getName() + "@" + (Debuggee.LINE + 8);

    static Process debuggee;
    static SimpleDebugger debugger;

    @BeforeAll
    static void attach() throws Exception {
        String port = Debuggee.freePort();
        debuggee = Debuggee.start(port);
        debugger = new SimpleDebugger().connect(port);
    }

    @AfterAll
    static void detach() {
        debugger.close();
        debuggee.destroy();
    }

    @Test
    void connectRejectsAnInvalidAddress() {
        // "no-port" has no usable port, so connect must fail with DiException.
        assertThrows(DiException.class, () -> new SimpleDebugger().connect("no-port"));
    }

    @Test
    void readsLocalVariableWhenLineIsHit() throws Exception {
        // step(half(42)) gives doubled = twice(21) = 42 at this line.
        assertEquals(42, debugger.locate(AT).variable("doubled"));
        assertEquals("Unknown variable: missing",
                assertThrows(IllegalArgumentException.class, () -> debugger.locate(AT).variable("missing")).getMessage());
        assertEquals("Unknown class: no.Such",
                assertThrows(IllegalArgumentException.class, () -> debugger.locate("no.Such@1").variable("x")).getMessage());
    }

    @Test
    void callsMethodOnThisWhenLineIsHit() throws Exception {
        assertEquals(10, debugger.locate(AT).call("twice", new Object[] {5}));
        assertNull(debugger.locate(AT).call("idle", new Object[0]));
        // half() is static, so at IN_STATIC the call has no this: half(10) = 5.
        assertEquals(5, debugger.locate(IN_STATIC).call("half", new Object[] {10}));
        assertEquals("Unknown method: missing",
                assertThrows(IllegalArgumentException.class, () -> debugger.locate(AT).call("missing", new Object[0])).getMessage());
    }

    @Test
    void loopReturnsTheResultOfTheStoppingEvent() throws Exception {
        SimpleDebugger.RemoteLocation at = debugger.locate(Debuggee.class.getName(), Debuggee.LINE);
        // The request stays enabled while loop runs. Disabling it afterwards keeps later tests
        // from stopping at this line.
        BreakpointRequest request = debugger.breakpoint(at);
        Object result = debugger.loop(context -> {
            if (!context.matches(at)) {
                return null;
            }
            context.stop();
            // With doubled read as 42 at the hit, twice(42) gives 84.
            return context.call("twice", new Object[] {context.variable("doubled")});
        });
        request.disable();
        assertEquals(84, result);
    }

    @Test
    void callRejectsAnArgumentItCannotMirror() {
        // A null argument cannot be mirrored, so call fails with the mirror's message.
        assertEquals("Not supported value: null",
                assertThrows(IllegalArgumentException.class, () -> debugger.locate(AT).call("twice", new Object[] {null})).getMessage());
    }

}
