/*
 * Part of the androlua stand-in: lets a Lua script hand a function to a Java method that takes
 * a com.luajava.LuaObject, such as the callback of FileUtils.downloadPlugin. It lives in LuaJ's
 * package because LuaJ keeps its table of coercions to that package.
 */
package org.luaj.vm2.lib.jse;

import com.luajava.LuaObject;

import org.luaj.vm2.LuaValue;

public class LuaObjectCoercion implements CoerceLuaToJava.Coercion {

    public static void register() {
        CoerceLuaToJava.COERCIONS.put(LuaObject.class, new LuaObjectCoercion());
    }

    @Override
    public int score(LuaValue value) {
        return value.isnil() ? CoerceLuaToJava.SCORE_NULL_VALUE : 0;
    }

    @Override
    public Object coerce(LuaValue value) {
        return value.isnil() ? null : new LuaObject(value);
    }
}
