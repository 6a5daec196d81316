// Stand-in for LuaJava's org.keplerproject.luajava.JavaFunction: a Java function Lua can call.
package org.keplerproject.luajava;

/**
 * While execute() runs, stack index 1 holds the function itself and the arguments follow from
 * index 2; execute() pushes its results and returns how many there are.
 */
public abstract class JavaFunction {
    protected LuaState L;

    public JavaFunction(LuaState L) {
        this.L = L;
    }

    public abstract int execute() throws LuaException;

    /** Sets this function as the global called name. */
    public void register(String name) throws LuaException {
        L.pushJavaFunction(this);
        L.setGlobal(name);
    }
}
