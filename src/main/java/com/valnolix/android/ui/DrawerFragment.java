package com.valnolix.android.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valnolix.android.Plugin;
import com.valnolix.android.utils.Constants;
import com.valnolix.android.utils.FileUtils;
import com.valnolix.android.utils.SpUtils;
import com.fligallery.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer: lists the installed plugins by name; choosing one makes it the image source.
 */
public class DrawerFragment extends ListFragment {
    private List<Plugin> plugins;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        plugins = FileUtils.getPluginList();
        List<String> names = new ArrayList<>();
        for (Plugin plugin : plugins) {
            names.add(plugin.getName());
        }
        setListAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Plugin plugin = plugins.get(position);
        SpUtils.save(Constants.KEY_LAST_ITEM, plugin.getId());
        ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).closeDrawers();
        ((DefaultFragment) getFragmentManager().findFragmentById(R.id.content)).setFetch(plugin);
    }

    /**
     * The plugin whose id was saved last, else the first installed one, else null.
     */
    public Plugin getLastPlugin() {
        List<Plugin> list = FileUtils.getPluginList();
        String id = SpUtils.get(Constants.KEY_LAST_ITEM, "");
        for (Plugin plugin : list) {
            if (id.equals(plugin.getId())) {
                return plugin;
            }
        }
        return list.isEmpty() ? null : list.get(0);
    }
}
