package com.valnolix.android;

import static com.valnolix.android.TestSupport.*;
import static org.junit.Assert.*;

import androlua.LuaManager;

import com.valnolix.android.ui.DrawerFragment;
import com.valnolix.android.utils.Constants;
import com.valnolix.android.utils.FileUtils;
import com.valnolix.android.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Plugins and the common Lua files, as the app and the plugins' Lua scripts use them. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private static final String CALLS = "local FileUtils = luajava.bindClass('com.valnolix.android.utils.FileUtils')\n"
            + "local SpUtils = luajava.bindClass('com.valnolix.android.utils.SpUtils')\n";
    private String base;

    @Before
    public void setUp() throws Exception {
        base = server();
    }

    private static Plugin find(String id) {
        for (Plugin plugin : FileUtils.getPluginList()) {
            if (plugin.getId().equals(id)) {
                return plugin;
            }
        }
        return null;
    }

    private static String names() {
        StringBuilder names = new StringBuilder();
        FileUtils.getPluginList().stream().map(Plugin::getName).sorted().forEach(names::append);
        return names.toString();
    }

    @Test
    public void scriptDownloadsListsAndRemovesPlugins() throws Exception {
        routes.put("/plugins/z.zip", zip("zipped/info.json", "{\"id\":\"z\",\"name\":\"Zipped\",\"icon\":\"i.png\","
                + "\"main\":\"main.lua\",\"versionName\":\"2.0\",\"versionCode\":2}"));
        File script = plugin("s", "Script", CALLS + "function install(url)\n FileUtils:downloadPlugin(url, 'zipped',"
                + " function(path) SpUtils:save('installed', path) end)\nend\n");
        LuaManager.getInstance().runScript(new File(script, "main.lua").getPath(), "install").call(base + "/plugins/z.zip");
        waitFor(() -> SpUtils.contains("installed"));
        assertEquals(new File(FileUtils.getPluginsDir(), "zipped").getAbsolutePath(), SpUtils.get("installed", ""));
        assertFalse(new File(FileUtils.getPluginsDir(), "zipped.zip").exists());
        assertEquals("ScriptZipped", names());
        assertEquals(new File(FileUtils.getPluginsDir(), "zipped/i.png").getAbsolutePath(), find("z").getIconUrl());

        FileUtils.removePlugin("z");
        assertEquals("Script", names());
    }

    @Test
    public void scriptDownloadsTheLuaFilesThatPluginsRequire() throws Exception {
        routes.put("/lua/lua.zip", zip("lua/numbers.lua", "return { first = 'one' }"));
        File script = plugin("s", "Script", CALLS + "function update(url)\n FileUtils:downloadLuaFile(url,"
                + " function(path) SpUtils:save('lua', path) end)\nend\n");
        LuaManager.getInstance().runScript(new File(script, "main.lua").getPath(), "update").call(base + "/lua/lua.zip");
        waitFor(() -> SpUtils.contains("lua"));
        assertEquals(LuaManager.getInstance().getLuaExtDir() + "/lua", SpUtils.get("lua", ""));

        plugin("r", "Requires", "local numbers = require 'numbers'\nfunction fetchData() return { numbers.first } end");
        assertEquals(Arrays.asList("one"), find("r").fetchData());

        FileUtils.copyAssetsCommonLuaFlies(LuaManager.getInstance().getLuaExtDir() + "/lua");
        assertEquals("return \"common\"\n", Files.readString(new File(LuaManager.getInstance().getLuaExtDir(), "lua/common.lua").toPath()));
    }

    @Test
    public void pluginsKeepTheirOwnScriptState() throws Exception {
        String counter = "function fetchData() n = (n or 0) + 1 return { 'u' .. n } end";
        plugin("p", "P", counter);
        plugin("q", "Q", counter);
        Plugin p = find("p");
        assertEquals(Arrays.asList("u1"), p.fetchData());
        assertEquals(Arrays.asList("u2"), p.fetchData());
        assertEquals(Arrays.asList("u1"), find("q").fetchData());
    }

    @Test
    public void lastPluginFallsBackToTheFirstThenNull() throws Exception {
        DrawerFragment drawer = new DrawerFragment();
        assertNull(drawer.getLastPlugin());
        plugin("only", "Only", "");
        SpUtils.save(Constants.KEY_LAST_ITEM, "removed");
        assertEquals("only", drawer.getLastPlugin().getId());
    }
}
