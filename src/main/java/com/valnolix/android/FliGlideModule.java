/*
 * Configures Glide to keep its disk cache in an "imgCache" folder under the external cache, and to
 * decode images as ARGB_8888.
 */
package com.valnolix.android;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class FliGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 250 * 1024 * 1024 = 262,144,000 bytes is the most the disk cache may hold.
        builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, "imgCache", 250
                * 1024 * 1024));
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override public void registerComponents(Context context, Glide glide) {
        // nothing to do here
    }

}
