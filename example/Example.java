import net.aldadex.demo.debugger.util.SimpleDebugger;

/**
 * Attaches to the Counter listening on the port given, reads a local variable where step() uses
 * it, then calls step() there on the same Counter.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        try (SimpleDebugger debugger = new SimpleDebugger().connect(args[0])) {
            SimpleDebugger.RemoteLocation line = debugger.locate("Counter@16");
            System.out.println("square = " + line.variable("square"));
            System.out.println("step(12) = " + line.call("step", new Object[] {12}));
        }
    }

}
