/*
 * Class view from the reflection library for a debuggee class, with source-line lookup.
 */
package net.aldadex.demo.debugger;

import net.aldadex.assira.reflection.IClass;

public interface DiClass extends IClass<Object> {
    
    DiLocation locate(int line);
    
}
