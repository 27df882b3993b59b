package net.aldadex.demo.debugger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

/**
 * The JVM the tests debug: it calls step() in a loop and ends by itself after two minutes.
 * start() runs it as a child process with the JDWP agent on a localhost port.
 */
public class Debuggee extends Base {

    /** The line of step() where the local variable doubled is known; half() returns 8 lines below. */
    public static final int LINE = 30;

    int own = 1;

    public static void main(String[] args) throws Exception {
        Debuggee that = new Debuggee();
        System.out.println("started");
        for (long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(2); System.nanoTime() < end; Thread.sleep(5)) {
            that.step(half(42));
        }
    }

    int step(int n) {
        int doubled = twice(n);
        return doubled + own;
    }

    int twice(int n) {
        return n * 2;
    }

    static int half(int n) {
        return n / 2;
    }

    void idle() {
    }

    public static String freePort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return String.valueOf(free.getLocalPort());
        }
    }

    public static Process start(String port) throws Exception {
        String classes = new File(Debuggee.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=localhost:" + port,
                "-cp", classes, Debuggee.class.getName())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // The agent listens first; "started" says that this class is loaded.
        for (String line; !"started".equals(line = out.readLine()); ) {
            if (line == null) {
                throw new IllegalStateException("Debuggee ended before it started");
            }
        }
        return process;
    }

}

class Base {

    int own = 2;
    int inherited = 3;

}
