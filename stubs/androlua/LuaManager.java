/*
 * Stand-in for LuaManager of androlua, the Lua-on-Android library that no registry serves:
 * the Lua runtime here is LuaJ, with its standard libraries, luajava included.
 */
package androlua;

import android.content.Context;

import com.luajava.LuaObject;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.luaj.vm2.lib.jse.LuaObjectCoercion;
import org.luaj.vm2.lib.jse.LuajavaLib;

import java.io.File;

public class LuaManager {
    private static final LuaManager INSTANCE = new LuaManager();
    private Context context;
    private boolean debugable;

    public static LuaManager getInstance() {
        return INSTANCE;
    }

    public LuaManager setDebugable(boolean debugable) {
        this.debugable = debugable;
        return this;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        new File(getLuaExtDir(), "lua").mkdirs();
        LuaObjectCoercion.register();
    }

    /**
     * The folder of the app's own files that holds the common Lua files (in its lua/ folder).
     */
    public String getLuaExtDir() {
        return new File(context.getFilesDir(), "androlua").getAbsolutePath();
    }

    /**
     * Runs the script file in an environment of its own and gives back its global of that name.
     */
    public LuaObject runScript(String path, String global) {
        Globals globals = debugable ? JsePlatform.debugGlobals() : JsePlatform.standardGlobals();
        globals.load(new AppLuajavaLib());
        globals.get("package").set("path", LuaValue.valueOf(getLuaExtDir() + "/lua/?.lua;?.lua"));
        globals.loadfile(path).call();
        return new LuaObject(globals.get(global));
    }

    /**
     * luajava that finds classes with the app's class loader, not the system one.
     */
    public static class AppLuajavaLib extends LuajavaLib {
        @Override
        protected Class classForName(String name) throws ClassNotFoundException {
            return Class.forName(name, true, LuaManager.class.getClassLoader());
        }
    }
}
