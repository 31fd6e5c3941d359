package com.valnolix.android.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.fligallery.android.R;

/**
 * While a page slides, its picture moves at half the page's speed.
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        View picture = page.findViewById(R.id.img);
        if (picture != null && position > -1 && position < 1) {
            picture.setTranslationX(-position * page.getWidth() / 2);
        }
    }
}
