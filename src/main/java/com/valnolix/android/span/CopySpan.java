package com.valnolix.android.span;

import android.content.Context;
import android.view.View;

import com.valnolix.android.utils.LinkUtils;

/**
 * 复制点击事件
 */

public class CopySpan extends LinkSpan {
  private final Context context;
  private final String text;

  public CopySpan(Context context, String text) {
    this.context = context;
    this.text = text;
  }

  @Override public void onClick(View widget) {
    LinkUtils.copyToClipboard(context, text);
  }
}
