/*
 * Stand-in for LuaObject of androlua, the Lua-on-Android library that no registry serves:
 * a Lua value (here a LuaJ value) held for Java, such as a callback a Lua script passes in.
 */
package com.luajava;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;

public class LuaObject {
    private final LuaValue value;

    public LuaObject(LuaValue value) {
        this.value = value;
    }

    /**
     * Hands the Java arguments to the Lua function and gives back its first result.
     */
    public Object call(Object... args) {
        LuaValue[] values = new LuaValue[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = CoerceJavaToLua.coerce(args[i]);
        }
        return CoerceLuaToJava.coerce(value.invoke(values).arg1(), Object.class);
    }
}
