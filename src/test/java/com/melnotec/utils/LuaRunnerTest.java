package com.melnotec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calls the renderer, scenes and fragment make into the visualizer's Lua state. */
@RunWith(RobolectricTestRunner.class)
public class LuaRunnerTest {
    @Test
    public void callsPassArgumentsAndAFailingCallLeavesTheStateUsable() {
        LuaRunner lua = new LuaRunner(RuntimeEnvironment.getApplication(), "luascript/InitScripts.lua");
        lua.runScript("function add(a, b) return a + b end"
                + " function names() return { 'a.png', { 'b.png' } } end"
                + " function fails() error('boom') end");
        assertEquals(5, lua.callForInt("add", 2, 3));
        assertEquals(Arrays.asList("a.png", "b.png"), lua.callForStrings("names", (Object[]) null));

        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            lua.callIntsVoid("fails");
        } finally {
            System.setErr(err);
        }
        assertTrue(printed.toString(), printed.toString().contains("boom")
                && printed.toString().contains("stack traceback"));
        assertEquals("the next call still works", 7, lua.callForInt("add", 3, 4));
    }
}
