package com.valnolix.android.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.valnolix.android.utils.UpdateUtils;
import com.fligallery.android.R;

/**
 * The launcher: the image browser as the content of a drawer layout whose drawer lists the
 * image sources.
 */
public class MainActivity extends BaseActivity {
    private DrawerFragment drawerFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentManager fm = getSupportFragmentManager();
        drawerFragment = (DrawerFragment) fm.findFragmentById(R.id.drawer);
        if (drawerFragment == null) {
            drawerFragment = new DrawerFragment();
            fm.beginTransaction()
                    .add(R.id.content, DefaultFragment.newInstance())
                    .add(R.id.drawer, drawerFragment)
                    .commit();
        }
        UpdateUtils.checkUpdate(this);
        UpdateUtils.updateLuaFiles(this);
    }

    public DrawerFragment getDrawerFragment() {
        return drawerFragment;
    }
}
