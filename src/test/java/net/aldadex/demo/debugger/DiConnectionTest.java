/*
 * Starts Debuggee once as a child JVM with the JDWP agent on a free port and attaches a
 * DiConnection to it. The tests then check type lookup, line locations with a breakpoint, value
 * mirroring and member listing against that JVM. The process and connection are static and shared
 * by every test. closeLeavesTheDebuggeeRunning replaces the connection, so the tests that run
 * after it, and detach, use the new one.
 */
package net.aldadex.demo.debugger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jdi.event.BreakpointEvent;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.request.BreakpointRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import net.aldadex.assira.reflection.IElement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DiConnectionTest {

    /**
     * Used both to look up the loaded class and as the prefix of "type@line" strings.
     */
    static final String TYPE = Debuggee.class.getName();

    static String port;
    static Process debuggee;
    static DiConnection connection;

    @BeforeAll
    static void attach() throws Exception {
        port = Debuggee.freePort();
        debuggee = Debuggee.start(port);
        connection = DiConnection.connect("localhost:" + port);
    }

    @AfterAll
    static void detach() {
        connection.close();
        debuggee.destroy();
    }

    @Test
    void closeLeavesTheDebuggeeRunning() throws Exception {
        // Closing must detach without ending the debuggee: waitFor with a one-second timeout
        // returns false while the process is still alive. Reconnecting with a bare port restores a
        // working connection for the tests that follow.
        connection.close();
        assertFalse(debuggee.waitFor(1, TimeUnit.SECONDS));
        connection = DiConnection.connect(port);
        assertNotNull(connection.vm().name());
    }

    @Test
    void typesFindsLoadedClasses() {
        // An unknown name gives an empty first() rather than an exception.
        assertEquals(TYPE, connection.types(TYPE).first().orElseThrow().name());
        assertTrue(connection.types("no.such.Type").first().isEmpty());
        assertTrue(names(connection.types()).contains(TYPE));
    }

    @Test
    void locatesALineAndBreaksThere() throws Exception {
        DiLocation location = connection.locate(TYPE + "@" + Debuggee.LINE);
        assertEquals(TYPE, location.name());
        assertEquals(Debuggee.LINE, location.line());
        // The "type@line" string, locate(type, line) and the class's own locate(line) must give
        // equal locations with equal hash codes.
        DiLocation same = connection.types(TYPE).first().orElseThrow().locate(Debuggee.LINE);
        assertEquals(same, location);
        assertEquals(same.hashCode(), location.hashCode());
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> connection.locate(TYPE));
        assertThrows(NoSuchElementException.class, () -> connection.locate("no.such.Type", 1));

        BreakpointRequest request = location.breakpoint();
        request.enable();
        Event hit = null;
        // Waits up to 10 s for each event set, and a null set fails the test instead of hanging
        // it. Every set is resumed, including those without the hit, so the debuggee threads they
        // suspended keep running.
        while (hit == null) {
            EventSet events = connection.vm().eventQueue().remove(10_000);
            assertNotNull(events);
            for (Event event : events) {
                hit = event.request() == request ? event : hit;
            }
            events.resume();
        }
        // Disabled so that later tests are not stopped at this line.
        request.disable();
        assertTrue(location.corresponds((BreakpointEvent) hit));
    }

    @Test
    void mirrorRoundTripsValues() {
        DiMirror mirror = connection.mirror();
        assertEquals("text", mirror.asPrimitive(mirror.asMirror("text")));
        assertEquals(7, mirror.asPrimitive(mirror.asMirror(7)));
        assertEquals("Not supported value: null",
                assertThrows(IllegalArgumentException.class, () -> mirror.asMirror(null)).getMessage());
    }

    @Test
    void listsVisibleDeclaredOrAnyMembers() {
        DiClass type = connection.types(TYPE).first().orElseThrow();
        // The visible fields are Debuggee's LINE and own plus Base's inherited, with Base's own
        // hidden. declared() drops inherited, and any() keeps the hidden Base.own, so "own"
        // appears twice.
        assertEquals(List.of("LINE", "inherited", "own"), names(type.fields()));
        assertEquals(List.of("LINE", "own"), names(type.fields().declared()));
        assertEquals(List.of("LINE", "inherited", "own", "own"), names(type.fields().any()));

        List<String> visible = names(type.methods());
        List<String> declared = names(type.methods().declared());
        List<String> any = names(type.methods().any());
        assertTrue(declared.contains("step") && !declared.contains("hashCode"));
        assertTrue(visible.contains("step") && visible.contains("hashCode"));
        // Only Debuggee's constructor is visible. any() adds those of Base and Object, three in
        // all.
        assertEquals(1, Collections.frequency(visible, "<init>"));
        assertEquals(3, Collections.frequency(any, "<init>"));
    }

    /**
     * Sorting makes the comparisons independent of the order in which members come back; duplicate
     * names are kept.
     */
    static List<String> names(Iterable<? extends IElement> elements) {
        List<String> names = new ArrayList<>();
        elements.forEach(element -> names.add(element.name()));
        Collections.sort(names);
        return names;
    }

}
