// Stand-in for LuaJava's org.keplerproject.luajava.LuaState (JNI over C Lua, not served by any
// registry): the same stack-based calls, handed on to a luaj (org.luaj:luaj-jse) Globals.
package org.keplerproject.luajava;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.DebugLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseIoLib;
import org.luaj.vm2.lib.jse.JseMathLib;
import org.luaj.vm2.lib.jse.JseOsLib;
import org.luaj.vm2.lib.jse.LuajavaLib;

/**
 * A Lua stack over a luaj Globals. Indexes count from 1 at the bottom of the current frame, or from
 * -1 at the top. A JavaFunction called from Lua gets its own frame (index 1 is the function, its
 * arguments follow), as in LuaJava.
 */
public class LuaState {
    public static final int LUA_TNONE = -1;
    public static final int LUA_TNIL = 0;
    public static final int LUA_TBOOLEAN = 1;
    public static final int LUA_TNUMBER = 3;
    public static final int LUA_TSTRING = 4;
    public static final int LUA_TTABLE = 5;
    public static final int LUA_TFUNCTION = 6;
    public static final int LUA_TUSERDATA = 7;
    public static final int LUA_MULTRET = -1;
    public static final int LUA_ERRRUN = 2;
    public static final int LUA_ERRSYNTAX = 3;
    public static final int LUA_ERRMEM = 4;
    public static final int LUA_ERRERR = 5;

    private final Globals globals = new Globals();
    private final List<LuaValue> stack = new ArrayList<>();
    private int base = 0;

    LuaState() {
        LoadState.install(globals);
        LuaC.install(globals);
    }

    // ---- libraries and state ----

    /**
     * Opens the standard libraries, luajava and debug. The state runs Lua 5.2 (luaj); the 5.1 names
     * LuaJava scripts use (package.loaders, loadstring, unpack) are set to their 5.2 equivalents.
     */
    public void openLibs() {
        globals.load(new JseBaseLib());
        globals.load(new PackageLib());
        globals.load(new Bit32Lib());
        globals.load(new TableLib());
        globals.load(new StringLib());
        globals.load(new CoroutineLib());
        globals.load(new JseMathLib());
        globals.load(new JseIoLib());
        globals.load(new JseOsLib());
        globals.load(new AppLuajavaLib());
        globals.load(new DebugLib());
        LuaValue pkg = globals.get("package");
        if (pkg.istable() && pkg.get("loaders").isnil()) pkg.set("loaders", pkg.get("searchers"));
        if (globals.get("loadstring").isnil()) globals.set("loadstring", globals.get("load"));
        if (globals.get("unpack").isnil()) globals.set("unpack", globals.get("table").get("unpack"));
    }

    /** luajava.bindClass and friends find classes through the app's class loader, as LuaJava's do. */
    public static class AppLuajavaLib extends LuajavaLib {
        @Override
        protected Class classForName(String name) throws ClassNotFoundException {
            return Class.forName(name, true, LuaState.class.getClassLoader());
        }
    }

    public synchronized void close() {
        stack.clear();
        base = 0;
    }

    // ---- stack ----

    private int abs(int idx) {
        return idx > 0 ? base + idx - 1 : stack.size() + idx;
    }

    private LuaValue value(int idx) {
        int i = abs(idx);
        return (i >= base && i < stack.size()) ? stack.get(i) : LuaValue.NONE;
    }

    private void push(LuaValue v) {
        stack.add(v == null ? LuaValue.NIL : v);
    }

    private LuaValue popValue() {
        return stack.remove(stack.size() - 1);
    }

    private void truncate(int size) {
        while (stack.size() > size) stack.remove(stack.size() - 1);
    }

    public int getTop() {
        return stack.size() - base;
    }

    public void setTop(int idx) {
        int size = idx >= 0 ? base + idx : stack.size() + idx + 1;
        truncate(size);
        while (stack.size() < size) stack.add(LuaValue.NIL);
    }

    public void pop(int n) {
        setTop(-n - 1);
    }

    public void remove(int idx) {
        stack.remove(abs(idx));
    }

    /** Moves the top value to idx, shifting the values above idx up. */
    public void insert(int idx) {
        int at = abs(idx);
        LuaValue v = popValue();
        stack.add(at, v);
    }

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pushNumber(double n) {
        push(LuaValue.valueOf(n));
    }

    public void pushString(String s) {
        push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public void pushBoolean(boolean b) {
        push(LuaValue.valueOf(b));
    }

    /** Java objects reach Lua as luajava userdata: obj:method(...) calls the Java method. */
    public void pushJavaObject(Object obj) {
        push(obj == null ? LuaValue.NIL : CoerceJavaToLua.coerce(obj));
    }

    public void pushJavaFunction(final JavaFunction f) {
        push(new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return callJava(f, this, args);
            }
        });
    }

    private synchronized Varargs callJava(JavaFunction f, LuaValue self, Varargs args) {
        int savedBase = base;
        int frame = stack.size();
        base = frame;
        stack.add(self);
        for (int i = 1; i <= args.narg(); i++) stack.add(args.arg(i));
        try {
            int n = f.execute();
            int from = Math.max(frame, stack.size() - n);
            return LuaValue.varargsOf(stack.subList(from, stack.size()).toArray(new LuaValue[0]));
        } catch (LuaException e) {
            throw new LuaError(e.getMessage());
        } finally {
            truncate(frame);
            base = savedBase;
        }
    }

    // ---- tables and globals ----

    public void getGlobal(String name) {
        push(globals.get(name));
    }

    public void setGlobal(String name) {
        globals.set(name, popValue());
    }

    public void getField(int idx, String k) {
        push(value(idx).get(k));
    }

    public void setField(int idx, String k) {
        LuaValue t = value(idx);
        t.set(k, popValue());
    }

    public void rawSetI(int idx, int n) {
        LuaValue t = value(idx);
        t.rawset(n, popValue());
    }

    public int objLen(int idx) {
        LuaValue v = value(idx);
        return (v.istable() || v.isstring()) ? v.rawlen() : 0;
    }

    /** Pops a key and pushes the next key and value of the table at idx; 0 at the end. */
    public int next(int idx) {
        LuaValue t = value(idx);
        LuaValue key = popValue();
        Varargs kv = t.next(key);
        if (kv.arg1().isnil()) return 0;
        push(kv.arg1());
        push(kv.arg(2));
        return 1;
    }

    /** Pops n values and pushes their concatenation. */
    public void concat(int n) {
        if (n == 0) {
            push(LuaValue.valueOf(""));
            return;
        }
        LuaValue r = popValue();
        for (int i = 1; i < n; i++) r = popValue().concat(r);
        push(r);
    }

    // ---- reading values ----

    public int type(int idx) {
        LuaValue v = value(idx);
        return v == LuaValue.NONE ? LUA_TNONE : v.type();
    }

    public String typeName(int type) {
        return type == LUA_TNONE ? "no value" : LuaValue.TYPE_NAMES[type];
    }

    public boolean isString(int idx) {
        return value(idx).isstring();
    }

    public boolean isTable(int idx) {
        return value(idx).istable();
    }

    public String toString(int idx) {
        LuaValue v = value(idx);
        return v.isstring() ? v.tojstring() : null;
    }

    public double toNumber(int idx) {
        LuaValue n = value(idx).tonumber();
        return n.isnil() ? 0 : n.todouble();
    }

    public boolean toBoolean(int idx) {
        return value(idx).toboolean();
    }

    /** Userdata gives the Java object; nil, booleans, numbers and strings give their Java value. */
    public Object toJavaObject(int idx) {
        LuaValue v = value(idx);
        switch (v.type()) {
            case LUA_TNIL:
            case LUA_TNONE:
                return null;
            case LUA_TBOOLEAN:
                return v.toboolean();
            case LUA_TNUMBER:
                return v.todouble();
            case LUA_TSTRING:
                return v.tojstring();
            case LUA_TUSERDATA:
                return v.touserdata();
            default:
                return v;
        }
    }

    // ---- loading and calling ----

    public int LloadString(String code) {
        try {
            push(globals.load(code, "string"));
            return 0;
        } catch (LuaError e) {
            push(LuaValue.valueOf(String.valueOf(e.getMessage())));
            return LUA_ERRSYNTAX;
        }
    }

    public int LloadBuffer(byte[] buff, String name) {
        try {
            push(globals.load(new ByteArrayInputStream(buff), name, "bt", globals));
            return 0;
        } catch (LuaError e) {
            push(LuaValue.valueOf(String.valueOf(e.getMessage())));
            return LUA_ERRSYNTAX;
        }
    }

    public int LdoString(String code) {
        int ok = LloadString(code);
        return ok != 0 ? ok : pcall(0, LUA_MULTRET, 0);
    }

    /**
     * Calls the function below the nArgs arguments on top. On an error, the handler at errFunc
     * (0: none) is given the message, and its result is pushed with the error code.
     */
    public int pcall(int nArgs, int nResults, int errFunc) {
        LuaValue handler = errFunc == 0 ? null : value(errFunc);
        int funcAt = stack.size() - nArgs - 1;
        LuaValue fn = stack.get(funcAt);
        LuaValue[] args = stack.subList(funcAt + 1, stack.size()).toArray(new LuaValue[0]);
        truncate(funcAt);
        LuaValue msg;
        int code;
        try {
            Varargs r = fn.invoke(LuaValue.varargsOf(args));
            int n = nResults == LUA_MULTRET ? r.narg() : nResults;
            for (int i = 1; i <= n; i++) push(r.arg(i));
            return 0;
        } catch (LuaError e) {
            msg = e.getMessageObject() != null ? e.getMessageObject() : LuaValue.valueOf(String.valueOf(e.getMessage()));
            code = LUA_ERRRUN;
        } catch (OutOfMemoryError e) {
            push(LuaValue.valueOf("not enough memory"));
            return LUA_ERRMEM;
        } catch (RuntimeException | StackOverflowError e) {
            msg = LuaValue.valueOf(e.toString());
            code = LUA_ERRRUN;
        }
        if (handler != null && !handler.isnil()) {
            try {
                msg = handler.call(msg);
            } catch (LuaError e) {
                push(LuaValue.valueOf(String.valueOf(e.getMessage())));
                return LUA_ERRERR;
            }
        }
        push(msg);
        return code;
    }
}
