/*
 * Drives a target JVM through JDI by turning class-and-line positions into breakpoints and pumping
 * the VM's event queue until a handler asks to stop. Each event reaches the handler wrapped in a
 * LoopContext, which reads locals of the top frame or invokes a method on that frame's this object
 * or class. Values pass through the connection's mirror helper in both directions.
 * RemoteLocation.eval sets a breakpoint, runs the loop until that request fires, gives the caller
 * an EvalContext, then deletes the request. Breakpoints, the loop and close all go through the di
 * field, so a connect call must come first.
 */
package net.aldadex.demo.debugger.util;

import com.sun.jdi.ClassType;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.Location;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;
import com.sun.jdi.VoidValue;
import com.sun.jdi.event.BreakpointEvent;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.LocatableEvent;
import com.sun.jdi.request.BreakpointRequest;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.aldadex.demo.debugger.DiClass;
import net.aldadex.demo.debugger.DiConnection;

public class SimpleDebugger implements AutoCloseable {

    /**
     * Null until connect runs; every method that reaches the VM dereferences it.
     */
    private DiConnection di;

    public SimpleDebugger connect(String port) {
        this.di = DiConnection.connect(port);
        return this;
    }

    public SimpleDebugger connect(String host, String port) {
        this.di = DiConnection.connect(host, port);
        return this;
    }

    public RemoteLocation locate(String classWithLine) {
        String[] parts = classWithLine.split("@");
        return new RemoteLocation(parts[0], Integer.parseInt(parts[1]));
    }

    public RemoteLocation locate(String className, int line) {
        return new RemoteLocation(className, line);
    }

    public BreakpointRequest breakpoint(RemoteLocation remote) {
        // Only the first type found under that name is used; none found raises
        // IllegalArgumentException.
        DiClass type = di.types(remote.className).first().orElseThrow(() -> new IllegalArgumentException("Unknown class: " + remote.className));
        BreakpointRequest breakpoint = type.locate(remote.line).breakpoint();
        // The request is enabled here, so the returned breakpoint is already live.
        breakpoint.enable();
        return breakpoint;
    }

    /**
     * Blocks on the event queue, giving each event its own LoopContext. The first handler call
     * that marks its context stopped ends the loop with that call's result. Results from unstopped
     * calls are dropped, as are any later events in the same set.
     */
    public <T> T loop(SimpleDebugger.LoopHandler<T> handler) throws Exception {
        EventSet eventSet;

        // Both exits from this loop go through the finally below, so the VM is resumed once after
        // every event set, including the one returned. Handler work that reads frames or invokes
        // methods must therefore finish inside handle(), while the event set still holds the thread
        // suspended.
        while ((eventSet = di.vm().eventQueue().remove()) != null) {
            try {
                for (Event event : eventSet) {
                    // A fresh context per event keeps one event's stop flag from carrying over to
                    // the next.
                    LoopContext context = new LoopContext(event);
                    T result = handler.handle(context);

                    if (!context.stop) {
                        continue;
                    }

                    return result;
                }
            } catch (RuntimeException error) {
                // Unchecked errors keep their type; only checked ones are wrapped below.
                throw error;
            } catch (Exception error) {
                throw new RuntimeException(error);
            } finally {
                di.vm().resume();
            }
        }

        throw new IllegalStateException("Abnormal termination");
    }

    private Object readVariable(LocatableEvent event, String name) throws Exception {
        // Frame 0 is the method executing at the event location. JDI throws
        // AbsentInformationException here when the class has no local variable table.
        StackFrame frame = event.thread().frame(0);
        LocalVariable variable = frame.visibleVariableByName(name);

        if (variable == null) {
            throw new IllegalArgumentException("Unknown variable: " + name);
        }

        Value mirror = frame.getValue(variable);
        return di.mirror().asPrimitive(mirror);
    }

    private Object invoke(LocatableEvent event, String methodName, Object[] arguments) throws Exception {
        List<Value> input = Arrays.stream(arguments).map(di.mirror()::asMirror).collect(Collectors.toList());
        Value out = invoke(event, methodName, input);
        // A void method gives null.
        return out instanceof VoidValue ? null : di.mirror().asPrimitive(out);
    }

    private Value invoke(LocatableEvent event, String methodName, List<? extends Value> arguments) throws Exception {
        ThreadReference thread = event.thread();
        ObjectReference that = thread.frame(0).thisObject();
        // No this in a static method, where the method is looked up on the class of the location.
        ReferenceType type = that == null ? event.location().declaringType() : that.referenceType();
        // Overloads are not told apart: the first method with the name is called, whatever the
        // argument count or types.
        List<Method> methods = type.methodsByName(methodName);

        if (methods.isEmpty()) {
            throw new IllegalArgumentException("Unknown method: " + methodName);
        }

        // Invoke option 0 lets JDI resume all threads for the duration of the call.
        return that == null ? ((ClassType) type).invokeMethod(thread, methods.get(0), arguments, 0)
                : that.invokeMethod(thread, methods.get(0), arguments, 0);
    }

    @Override
    public void close() {
        di.vm().dispose();
    }

    /**
     * An inner class, so eval can use the enclosing debugger's breakpoint and loop.
     */
    public class RemoteLocation {

        private final String className;
        private final int line;

        public RemoteLocation(String className, int line) {
            this.className = className;
            this.line = line;
        }

        public boolean matches(LocatableEvent event) {
            Location location = event.location();
            // Compares against the type's fully qualified name, so className must be given in that
            // form; for example "B" never matches a.B.
            return location.declaringType().name().equals(className)
                    && location.lineNumber() == line;
        }

        /**
         * Each call sets its own breakpoint and waits for the next hit of this line.
         */
        public Object call(String name, Object[] arguments) throws Exception {
            return eval(c -> c.call(name, arguments));
        }

        public Object variable(String name) throws Exception {
            return eval(c -> c.variable(name));
        }

        public <T> T eval(EvalHandler<T> handler) throws Exception {
            BreakpointRequest breakpoint = breakpoint(this);

            try {
                return loop((LoopContext context) -> {
                    if (context.event instanceof BreakpointEvent) {
                        BreakpointEvent bp = (BreakpointEvent) context.event;
                        if (bp.request() == breakpoint) {
                            // The request is disabled before the handler runs, so later hits of the
                            // same line do not end another eval. It is deleted once the loop ends.
                            breakpoint.setEnabled(false);
                            context.stop();
                            return handler.handle(new EvalContext(bp));
                        }
                    }

                    // Returning null without calling stop lets the loop resume the VM and wait for
                    // more events, such as hits on other breakpoints.
                    return null;
                });
            } finally {
                // Runs even when the handler throws, so no request from this eval stays
                // registered.
                di.vm().eventRequestManager().deleteEventRequest(breakpoint);
            }
        }
    }

    public class LoopContext {

        private final Event event;
        /**
         * Checked by loop after handle returns; only stop() sets it.
         */
        private boolean stop = false;

        public LoopContext(Event event) {
            this.event = event;
        }

        public Event event() {
            return event;
        }

        public void stop() {
            this.stop = true;
        }

        public boolean isLocatable() {
            return event instanceof LocatableEvent;
        }

        public boolean matches(RemoteLocation location) {
            // False for events without a location, such as VM start or death.
            return isLocatable() && location.matches((LocatableEvent) event);
        }

        public Object variable(String name) throws Exception {
            if (!isLocatable()) {
                throw new IllegalStateException("Can't access variable from unlocatable event: " + event);
            }

            return readVariable((LocatableEvent) event, name);
        }

        public Object call(String methodName, Object[] arguments) throws Exception {
            if (!isLocatable()) {
                throw new IllegalStateException("Can't invoke method from unlocatable event: " + event);
            }

            return invoke((LocatableEvent) event, methodName, arguments);
        }
    }

    public class EvalContext {

        /**
         * Only the breakpoint event that ended an eval, so no locatable check is needed as in
         * LoopContext.
         */
        private final LocatableEvent event;

        public LocatableEvent event() {
            return event;
        }

        public boolean matches(RemoteLocation location) {
            return location.matches(event);
        }

        public Object variable(String name) throws Exception {
            return readVariable(event, name);
        }

        public Object call(String methodName, Object[] arguments) throws Exception {
            return invoke(event, methodName, arguments);
        }

        EvalContext(final LocatableEvent event) {
            this.event = event;
        }
    }

    public interface LoopHandler<T> {

        /**
         * The returned value counts only if stop() was called on the context during this call.
         */
        T handle(LoopContext context) throws Exception;

    }

    public interface EvalHandler<T> {

        /**
         * Whatever this returns becomes the result of eval, call or variable.
         */
        T handle(EvalContext context) throws Exception;

    }

}
