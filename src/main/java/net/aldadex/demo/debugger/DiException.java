/*
 * Unchecked wrapper that carries checked JDI and connection failures as its cause.
 */
package net.aldadex.demo.debugger;

public class DiException extends RuntimeException {

    public DiException(Throwable cause) {
        super(cause);
    }
    
}
