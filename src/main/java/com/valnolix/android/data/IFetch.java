/*
 * An image source: its icon URL, name, description and a list of picture URLs.
 */
package com.valnolix.android.data;

import java.util.List;

public interface IFetch {
    String getIconUrl();
    String getName();
    String getDescription();
    List<String> fetchData();
}
