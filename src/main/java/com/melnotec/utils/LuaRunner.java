package com.melnotec.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

import app.server.LuaServer;

public class LuaRunner {
    private Context context;
    private LuaState luaState;
    private InputStream scriptStream = null;
    private String scriptSource = "";
    private final StringBuilder printBuffer = new StringBuilder();
    private LuaServer bridge;

    private synchronized String describeError(int code) {
        switch (code) {
            case 1:
                return "Yield error";
            case LuaState.LUA_ERRRUN:
                return "Runtime error";
            case LuaState.LUA_ERRSYNTAX:
                return "Syntax error";
            case LuaState.LUA_ERRMEM:
                return "Out of memory";
        }
        return "Unknown error " + code;
    }

    private synchronized String executeString(String code) throws LuaException {
        luaState.setTop(0);
        int ok = luaState.LloadString(code);
        if (ok == 0) {
            pushTracebackHandler();
            ok = luaState.pcall(0, 0, -2);
            if (ok == 0) {
                String res = printBuffer.toString();
                printBuffer.setLength(0);
                return res;
            }
        }
        throw new LuaException("in code" + code + " " + describeError(ok) + ": " + luaState.toString(-1));
    }

    private synchronized void callWithInts(String functionName, int results, int... nargs) throws LuaException {
        int nresults = results;
        luaState.getGlobal(functionName);
        pushTracebackHandler();
        int i = -2;
        if (nargs != null) {
            for (int putArg : nargs) {
                luaState.pushNumber(putArg);
                i--;
            }
            int ok = luaState.pcall(nargs.length, nresults, i);
            if (ok != 0) {
                throw new LuaException("lua error " + describeError(ok) + ": " + luaState.toString(-1));
            }
            return;
        }
        int ok = luaState.pcall(0, nresults, -2);
        if (ok != 0) {
            throw new LuaException("lua error " + describeError(ok) + ": " + luaState.toString(-1));
        }
    }

    private synchronized void callWithFloats(String functionName, int results, float... nargs) throws LuaException {
        int nresults = results;
        luaState.getGlobal(functionName);
        pushTracebackHandler();
        int i = -2;
        if (nargs != null) {
            for (float putArg : nargs) {
                luaState.pushNumber(putArg);
                i--;
            }
            int ok = luaState.pcall(nargs.length, nresults, i);
            if (ok != 0) {
                throw new LuaException("lua error " + describeError(ok) + ": " + luaState.toString(-1));
            }
            return;
        }
        int ok = luaState.pcall(0, nresults, -2);
        if (ok != 0) {
            throw new LuaException("lua error " + describeError(ok) + ": " + luaState.toString(-1));
        }
    }

    private synchronized ByteArrayOutputStream readStream(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(4096);
        byte[] buffer = new byte[4096];
        while (true) {
            int readLen = is.read(buffer);
            if (-1 != readLen) {
                os.write(buffer, 0, readLen);
            } else {
                return os;
            }
        }
    }

    public synchronized List<String> collectStrings(List<String> list) {
        this.luaState.pushNil();
        while (this.luaState.next(-2) != 0) {
            if (this.luaState.isString(-1)) {
                list.add(this.luaState.toString(-1));
            } else if (this.luaState.isTable(-1)) {
                collectStrings(list);
            }
            this.luaState.pop(1);
        }
        return list;
    }

    public synchronized void pushTracebackHandler() {
        this.luaState.getGlobal("debug");
        this.luaState.getField(-1, "traceback");
        this.luaState.remove(-2);
        this.luaState.insert(-2);
    }

    public void evaluateAsset(Context c, String fileName) {
        synchronized (this) {
            try {
                this.scriptStream = c.getResources().getAssets().open(fileName);
                byte[] buffer = new byte[this.scriptStream.available()];
                new DataInputStream(this.scriptStream).readFully(buffer);
                this.scriptSource = EncodingUtils.getString(buffer, "ANSI");
                Log.i(LuaRunner.class.getName(), "Evaluating " + fileName);
                runScript(this.scriptSource);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(LuaRunner.class.getName(), "Exception at file " + fileName);
            }
            try {
                this.scriptStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void close() {
        this.context = null;
        luaState.close();
        this.luaState = null;
        this.mainHandler.removeCallbacksAndMessages(null);
        this.mainHandler = null;
    }

    public synchronized void callWithObjects(String functionName, int results, Object... nargs) throws LuaException {
        int nresults = results;
        this.luaState.getGlobal(functionName);
        pushTracebackHandler();
        int i = -2;
        if (nargs != null) {
            for (Object putArg : nargs) {
                this.luaState.pushJavaObject(putArg);
                i--;
            }
            int ok = this.luaState.pcall(nargs.length, nresults, i);
            if (ok != 0) {
                throw new LuaException("lua error " + describeError(ok) + ": " + this.luaState.toString(-1) + "in function call " + functionName);
            }
            return;
        }
        int ok = this.luaState.pcall(0, nresults, -2);
        if (ok != 0) {
            throw new LuaException("lua error " + describeError(ok) + ": " + this.luaState.toString(-1) + "in function call " + functionName + " on a null object");
        }
    }

    public synchronized void registerJavaFunctions() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        try {
            this.luaState.pushJavaObject(this.context);
            this.luaState.setGlobal("activity");
            new JavaFunction(this.luaState) {
                @Override
                public int execute() {
                    int i = 2;
                    while (true) {
                        String argText = null;
                        if (i <= LuaRunner.this.luaState.getTop()) {
                            int argType = LuaRunner.this.luaState.type(i);
                            String typeName = LuaRunner.this.luaState.typeName(argType);
                            char c = 65535;
                            if (typeName.equals("boolean")) {
                                c = 0;
                            } else if (typeName.equals("userdata")) {
                                c = 1;
                            }
                            if (c == 0) {
                                if (LuaRunner.this.luaState.toBoolean(i)) {
                                    argText = "true";
                                } else {
                                    argText = "false";
                                }
                            } else if (c != 1) {
                                argText = LuaRunner.this.luaState.toString(i);
                            } else {
                                Object val = LuaRunner.this.luaState.toJavaObject(i);
                                if (val != null) {
                                    argText = val.toString();
                                }
                            }
                            if (argText != null) {
                                typeName = argText;
                            }
                            LuaRunner.this.printBuffer.append(typeName);
                            LuaRunner.this.printBuffer.append("\t");
                            i++;
                        } else {
                            LuaRunner.this.printBuffer.append("\n");
                            return 0;
                        }
                    }
                }
            }.register("print");
            JavaFunction lp = new JavaFunction(this.luaState) {
                @Override
                public int execute() {
                    String moduleName = LuaRunner.this.luaState.toString(-1);
                    AssetManager am = LuaRunner.this.context.getAssets();
                    try {
                        InputStream is = am.open(moduleName + ".lua");
                        ByteArrayOutputStream baos = LuaRunner.this.readStream(is);
                        byte[] module = baos.toByteArray();
                        baos.close();
                        is.close();
                        LuaRunner.this.luaState.LloadBuffer(module, moduleName);
                    } catch (Exception e) {
                        ByteArrayOutputStream stackTraceOut = new ByteArrayOutputStream();
                        e.printStackTrace(new PrintStream(stackTraceOut));
                        LuaRunner.this.luaState.pushString("Cannot load module " + moduleName + ":\n" + stackTraceOut.toString());
                        try {
                            stackTraceOut.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                    return 1;
                }
            };
            this.luaState.getGlobal("package");
            this.luaState.getField(-1, "loaders");
            int nLoaders = this.luaState.objLen(-1);
            this.luaState.pushJavaFunction(lp);
            this.luaState.rawSetI(-2, nLoaders + 1);
            this.luaState.pop(1);
            this.luaState.getField(-1, "path");
            String AddPath = this.context.getFilesDir() + "/?.lua";
            this.luaState.pushString(";" + AddPath);
            this.luaState.concat(2);
            this.luaState.setField(-2, "path");
            this.luaState.pop(1);
        } catch (Exception e) {
        }
    }

    public synchronized int callForInt(String functionName, int... nargs) {
        int tot = 0;
        try {
            callWithInts(functionName, 1, nargs);
            tot = (int) this.luaState.toNumber(-1);
        } catch (LuaException e) {
            e.printStackTrace();
        }
        return tot;
    }

    public synchronized List<String> callForStrings(String functionName, Object... nargs) {
        try {
            callWithObjects(functionName, 1, nargs);
            return collectStrings(new ArrayList<>());
        } catch (LuaException e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized void callFloatsVoid(String functionName, float... nargs) {
        try {
            callWithFloats(functionName, 0, nargs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void callObjectsVoid(String functionName, Object... nargs) {
        try {
            callWithObjects(functionName, 0, nargs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void callIntsVoid(String functionName, int... nargs) {
        try {
            callWithInts(functionName, 0, nargs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized String runScript(String script) {
        try {
            return executeString(script);
        } catch (LuaException e) {
            String errorMessage = e.getMessage() + "\n";
            Log.e(LuaRunner.class.getName(), errorMessage);
            return errorMessage;
        }
    }

    private Handler mainHandler;

    public synchronized void dispatch(String msg) {
        try {
            bridge.broadcast(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LuaRunner(Context c, String boot) {
        this.context = c;
        this.luaState = LuaStateFactory.newLuaState();
        this.luaState.openLibs();
        String libPath = "\"?;?.lua;" + c.getFilesDir().toString() + "/?.lua;" + c.getDir("", Context.MODE_PRIVATE).toString() + "/?.lua;" + c.getDir("", Context.MODE_PRIVATE).toString() + "/lua/?.lua;" + c.getDir("", Context.MODE_PRIVATE).toString() + "?/lua\"";
        this.luaState.LdoString("package.path = " + libPath);
        String cLibPath = "\"?;?.so;" + c.getDir("", Context.MODE_PRIVATE).toString() + "?.so;" + c.getDir("", Context.MODE_PRIVATE).toString() + "/lib?.lua\"";
        this.luaState.LdoString("package.cpath = " + cLibPath);
        try {
            this.scriptStream = c.getResources().getAssets().open(boot);
            byte[] buffer = new byte[this.scriptStream.available()];
            new DataInputStream(this.scriptStream).readFully(buffer);
            this.scriptSource = EncodingUtils.getString(buffer, "ANSI");
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            this.scriptStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.luaState.LdoString(this.scriptSource);
    }

    public void startBridge() {
        this.bridge = new LuaServer(this.context, this.luaState, this);
        this.bridge.start();
    }

    public synchronized void stopBridge() {
        this.bridge.stop();
    }
}
