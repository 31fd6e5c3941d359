/*
 * Keeps a static reference to the running application and initialises LuaManager, with debugging
 * off, at startup.
 */
package com.valnolix.android;

import android.app.Application;

import androlua.LuaManager;

public class FliApplication extends Application{
    public static FliApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LuaManager.getInstance().setDebugable(false).init(this);
    }
}
