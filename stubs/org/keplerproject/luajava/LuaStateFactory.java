// Stand-in for LuaJava's org.keplerproject.luajava.LuaStateFactory: makes LuaState facades over luaj.
package org.keplerproject.luajava;

public final class LuaStateFactory {
    private LuaStateFactory() {
    }

    /** A new state with a compiler but no libraries; openLibs() adds them. */
    public static LuaState newLuaState() {
        return new LuaState();
    }
}
