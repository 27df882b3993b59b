/*
 * Attaches to a running JVM's debug socket through JDI, sets line breakpoints in it, and reads
 * local variables or invokes methods in the suspended thread's top frame. connect must come first,
 * since every other method works on the VirtualMachine it stores in vm. RemoteLocation.eval sets a
 * breakpoint, runs loop until that breakpoint is hit, and passes the hit to an EvalHandler through
 * an EvalContext. It then deletes the request. Values cross between the two VMs through mirrorOf
 * and fromMirror, which handle only strings and the eight primitive wrappers.
 */
package net.aldadex.demo.debugger;

import com.sun.jdi.BooleanValue;
import com.sun.jdi.Bootstrap;
import com.sun.jdi.ByteValue;
import com.sun.jdi.CharValue;
import com.sun.jdi.ClassType;
import com.sun.jdi.DoubleValue;
import com.sun.jdi.FloatValue;
import com.sun.jdi.IntegerValue;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.Location;
import com.sun.jdi.LongValue;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.ShortValue;
import com.sun.jdi.StackFrame;
import com.sun.jdi.StringReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.VoidValue;
import com.sun.jdi.connect.AttachingConnector;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.event.BreakpointEvent;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.LocatableEvent;
import com.sun.jdi.request.BreakpointRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SimpleDebugger implements AutoCloseable {

    /**
     * Stays null until connect succeeds, so calling any other member first fails with a
     * NullPointerException.
     */
    private VirtualMachine vm;

    /**
     * The port is passed as text, for example "5005", because connector arguments are set from
     * strings.
     */
    public SimpleDebugger connect(String port) throws Exception {
        return connect("localhost", port);
    }

    public SimpleDebugger connect(String host, String port) throws Exception {
        // If no connector with the socket-attach name exists, the UnsupportedOperationException is
        // thrown before any argument is touched.
        AttachingConnector connector = Bootstrap.virtualMachineManager()
                .attachingConnectors().stream()
                .filter(v -> v.name().equals("com.sun.jdi.SocketAttach"))
                .findFirst().orElseThrow(() -> new UnsupportedOperationException("No SocketAttachingConnector found."));

        // Only hostname and port are changed; any other argument of the connector keeps its
        // default.
        Map<String, Connector.Argument> args = connector.defaultArguments();
        args.get("hostname").setValue(host);
        args.get("port").setValue(port);
        // Returning this allows chains such as connect("5005").locate("a.B@12").
        vm = connector.attach(args);
        return this;
    }

    /**
     * Expects "Class@line". For example, "com.example.Main@42" splits into "com.example.Main" and
     * "42". Without an "@", parts[1] is out of bounds, and a non-numeric line throws
     * NumberFormatException.
     */
    public RemoteLocation locate(String classWithLine) {
        String[] parts = classWithLine.split("@");
        return new RemoteLocation(parts[0], Integer.parseInt(parts[1]));
    }

    public RemoteLocation locate(String className, int line) {
        return new RemoteLocation(className, line);
    }

    /**
     * classesByName only sees classes already loaded in the target, so a class that is not loaded
     * yet is reported as unknown. The filter to ClassType also rejects interfaces and array types.
     */
    public BreakpointRequest breakpoint(RemoteLocation remote) throws Exception {
        ClassType type = vm.classesByName(remote.className)
                .stream()
                .filter(ClassType.class::isInstance)
                .map(ClassType.class::cast)
                .findAny().orElseThrow(() -> new IllegalArgumentException("Unknown class: " + remote.className));

        // A line with no code gives an empty list, so get(0) throws. When a line has several
        // locations, only the first is used.
        Location location = type.locationsOfLine(remote.line).get(0);
        // The request is enabled at once and stays registered until deleteEventRequest is called,
        // which eval does in its finally block.
        BreakpointRequest breakpoint = vm.eventRequestManager().createBreakpointRequest(location);
        breakpoint.enable();
        return breakpoint;
    }

    /**
     * Each event gets a fresh LoopContext. When a handler calls stop, loop returns that handler's
     * result and skips the rest of the set. Results from handlers that don't stop are discarded.
     * Checked exceptions are wrapped in RuntimeException, and runtime ones pass through unchanged.
     */
    public <T> T loop(LoopHandler<T> handler) throws Exception {

        EventSet eventSet;
        while ( (eventSet = vm.eventQueue().remove()) != null) {
            try {
                for (Event event : eventSet) {
                    LoopContext context = new LoopContext(event);
                    T result = handler.handle(context);
                    if (context.stop)
                        return result;
                }
            } catch (RuntimeException error) {
                throw error;
            } catch (Exception error) {
                throw new RuntimeException(error);
            } finally {
                // the target VM is resumed once after every event set, also the one that ends the
                // loop
                vm.resume();
            }
        }
        // Reached only when remove returns null, which ends the while loop.
        throw new IllegalStateException("Abnormal termination");
    }

    /**
     * Only locals in scope at the event's location are visible. If the class lacks local variable
     * tables, JDI throws AbsentInformationException here.
     */
    private Object readVariable(LocatableEvent breakpoint, String name) throws Exception {
        StackFrame frame = breakpoint.thread().frame(0);
        LocalVariable variable = frame.visibleVariableByName(name);

        if (variable == null)
            throw new IllegalArgumentException("Unknown variable: " + name);

        // A null local or an object that is not a string gives a Value that fromMirror rejects
        // with IllegalArgumentException.
        Value mirror = frame.getValue(variable);
        return fromMirror(mirror);
    }

    /**
     * Every argument must be a String or a primitive wrapper. A null or any other type throws in
     * mirrorOf before the target is called.
     */
    private Object invoke(LocatableEvent breakpoint, String methodName, Object[] arguments) throws Exception {
        List<Value> input = Arrays.stream(arguments)
                .map(this::mirrorOf)
                .collect(Collectors.toList());

        Value out = invoke(breakpoint, methodName, input);
        // A void method gives null.
        return out instanceof VoidValue ? null : fromMirror(out);
    }

    /**
     * The first method with the name is used, whatever its signature, so among overloads the
     * arguments must fit whichever one methodsByName lists first.
     */
    private Value invoke(LocatableEvent breakpoint, String methodName, List<? extends Value> arguments) throws Exception {
        ThreadReference thread = breakpoint.thread();
        // Null in a static method, where the method is looked up on the class of the location.
        ObjectReference that = thread.frame(0).thisObject();
        ReferenceType type = that == null ? breakpoint.location().declaringType() : that.referenceType();

        List<Method> methods = type.methodsByName(methodName);

        if (methods.isEmpty())
            throw new IllegalArgumentException("Unknown method: " + methodName);

        // Option 0 lets all target threads run while the call executes. The instance call
        // dispatches on the runtime type of that.
        return that == null ? ((ClassType) type).invokeMethod(thread, methods.get(0), arguments, 0)
                : that.invokeMethod(thread, methods.get(0), arguments, 0);
    }

    @Override
    public void close() {
        // After dispose this debugger can no longer be used, and the target VM continues running.
        vm.dispose();
    }

    /**
     * Primitives are unboxed by the casts. A null input fails every instanceof and throws with the
     * message "Not supported value: null".
     */
    public Value mirrorOf(Object value) {

        if (value instanceof String)
            return vm.mirrorOf((String) value);

        if (value instanceof Integer)
            return vm.mirrorOf((int) value);

        if (value instanceof Short)
            return vm.mirrorOf((short) value);

        if (value instanceof Byte)
            return vm.mirrorOf((byte) value);

        if (value instanceof Long)
            return vm.mirrorOf((long) value);

        if (value instanceof Float)
            return vm.mirrorOf((float) value);

        if (value instanceof Double)
            return vm.mirrorOf((double) value);

        if (value instanceof Boolean)
            return vm.mirrorOf((boolean) value);

        if (value instanceof Character)
            return vm.mirrorOf((char) value);

        throw new IllegalArgumentException("Not supported value: " + value);
    }

    /**
     * Arrays, other object references and a null Value all fall through to the
     * IllegalArgumentException.
     */
    public Object fromMirror(Value value) {

        if (value instanceof StringReference)
            return ((StringReference)value).value();

        if (value instanceof IntegerValue)
            return ((IntegerValue)value).value();

        if (value instanceof ShortValue)
            return ((ShortValue)value).value();

        if (value instanceof ByteValue)
            return ((ByteValue)value).value();

        if (value instanceof LongValue)
            return ((LongValue)value).value();

        if (value instanceof FloatValue)
            return ((FloatValue)value).value();

        if (value instanceof DoubleValue)
            return ((DoubleValue)value).value();

        if (value instanceof BooleanValue)
            return ((BooleanValue)value).value();

        if (value instanceof CharValue)
            return ((CharValue)value).value();

        throw new IllegalArgumentException("Not supported value: " + value);
    }

    /**
     * Inner class, so each instance uses its enclosing debugger's vm. Instances come from locate
     * or from qualified construction.
     */
    public class RemoteLocation {

        private final String className;
        private final int line;

        public RemoteLocation(String className, int line) {
            this.className = className;
            this.line = line;
        }

        /**
         * Compares against the JDI type name, so nested classes must be given in Outer$Inner form.
         */
        public boolean matches(LocatableEvent event) {
            Location location = event.location();
            return location.declaringType().name().equals(className) && location.lineNumber() == line;
        }

        public Object call(String name, Object[] arguments) throws Exception {
            return eval(context -> context.call(name, arguments));
        }

        public Object variable(String name) throws Exception {
            return eval(context -> context.variable(name));
        }

        /**
         * Each call creates a new request and blocks in loop until that request fires. Events from
         * other requests are ignored and the VM is resumed after them. If the handler throws, the
         * finally block still deletes the request.
         */
        public <T> T eval(EvalHandler<T> handler) throws Exception {
            BreakpointRequest breakpoint = SimpleDebugger.this.breakpoint(this);
            try {
                return SimpleDebugger.this.loop(context -> {
                    // Events of other kinds fall through and return null without stopping the
                    // loop.
                    if (context.event instanceof BreakpointEvent) {
                        BreakpointEvent bp = (BreakpointEvent) context.event;
                        if (bp.request() == breakpoint) {
                            // Disabled before the handler runs, so each eval stops at most once.
                            // The request is deleted once the loop ends.
                            breakpoint.setEnabled(false);
                            context.stop();
                            return handler.handle(new EvalContext(bp));
                        }
                    }
                    return null;
                });
            } finally {
                vm.eventRequestManager().deleteEventRequest(breakpoint);
            }
        }
    }

    public class EvalContext {

        private final LocatableEvent event;

        public LocatableEvent event() {
            return event;
        }

        public boolean matches(RemoteLocation location) throws Exception {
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


    public class LoopContext {

        private final Event event;
        /**
         * Read by loop right after handle returns. Setting it makes that handler's result the
         * loop's result.
         */
        private boolean stop = false;

        public LoopContext(Event event) {
            this.event = event;
        }

        public Event event() {
            return event;
        }

        public void stop() {
            stop = true;
        }

        /**
         * Breakpoint, step and similar events carry a thread and location. Other events have
         * neither, so variable and call refuse them.
         */
        public boolean isLocatable() {
            return event instanceof LocatableEvent;
        }

        /**
         * Returns false, rather than throwing, for events that have no location.
         */
        public boolean matches(RemoteLocation location) throws Exception {
            return isLocatable() && location.matches((LocatableEvent) event);
        }

        public Object variable(String name) throws Exception {
            if (!isLocatable())
                throw new IllegalStateException("Can't access variable from unlocatable event: " + event);

            return readVariable((LocatableEvent) event, name);
        }

        public Object call(String methodName, Object[] arguments) throws Exception {
            if (!isLocatable())
                throw new IllegalStateException("Can't invoke method from unlocatable event: " + event);

            return invoke((LocatableEvent) event, methodName, arguments);
        }
    }

    /**
     * handle is called once for each event until some call invokes stop on its context.
     */
    public interface LoopHandler<T> {

        public T handle(LoopContext context) throws Exception;
    }

    /**
     * handle runs once, at the first hit of the eval's breakpoint, and its value becomes eval's
     * result.
     */
    public interface EvalHandler<T> {

        public T handle(EvalContext context) throws Exception;
    }
}
