/*
 * Stand-in for LuaStringUtils of androlua, the Lua-on-Android library that no registry serves.
 */
package androlua.common;

public class LuaStringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
