/*
 * Wires DetailActivity's views: it stores the required loading view in the activity's field and
 * sends debounced clicks on tv_setWallpaper to setWallpaper. unbind undoes both and may run only
 * once.
 */
package com.valnolix.android.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fligallery.android.R;

public class DetailActivity_ViewBinding implements Unbinder {
  private DetailActivity target;

  private View setWallpaperView;

  @UiThread
  public DetailActivity_ViewBinding(DetailActivity target) {
    // The single-argument form looks up views in the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DetailActivity_ViewBinding(final DetailActivity target, View source) {
    this.target = target;

    View view;
    target.loading = Utils.findRequiredView(source, R.id.loading, "field \'loading\'");
    view = Utils.findRequiredView(source, R.id.tv_setWallpaper, "method \'setWallpaper\'");
    setWallpaperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setWallpaper();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loading = null;

    setWallpaperView.setOnClickListener(null);
    setWallpaperView = null;
  }
}
