/*
 * URLSpan that keeps the standard URL click handling and link colour but turns the underline off
 * when drawing.
 */
package com.valnolix.android.span;

import android.annotation.SuppressLint;
import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * 链接点击事件
 */
@SuppressLint("ParcelCreator")
public class WebSpan extends URLSpan {

    public WebSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
