package com.valnolix.android;

import androlua.LuaManager;

import com.luajava.LuaObject;
import com.valnolix.android.data.BaseFetch;

import org.luaj.vm2.LuaTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An image source installed as a plugin folder: its info.json describes it, and its main Lua
 * script gives the image URLs through a global function fetchData().
 */
public class Plugin extends BaseFetch {
    private String id;
    private String name;
    private String path;
    private String iconPath;
    private String mainPath;
    private String versionName;
    private int versionCode;
    private boolean plugin;
    private LuaObject fetchFunction;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setMainPath(String mainPath) {
        this.mainPath = mainPath;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setPlugin(boolean plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIconUrl() {
        return new File(path, iconPath).getAbsolutePath();
    }

    @Override
    public String getDescription() {
        return name + " " + versionName + " (" + versionCode + ")";
    }

    /**
     * The main script runs once, in an environment of its own; each call then gives the next
     * batch of its fetchData().
     */
    @Override
    public synchronized List<String> fetchData() {
        if (fetchFunction == null) {
            fetchFunction = LuaManager.getInstance().runScript(new File(path, mainPath).getAbsolutePath(), "fetchData");
        }
        LuaTable table = (LuaTable) fetchFunction.call();
        List<String> urls = new ArrayList<>();
        for (int i = 1; i <= table.length(); i++) {
            urls.add(table.get(i).tojstring());
        }
        return urls;
    }
}
