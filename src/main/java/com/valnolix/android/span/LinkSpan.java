/*
 * Base clickable span that does nothing on click and keeps the default link drawing except the
 * underline.
 */
package com.valnolix.android.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 不带下划线的普通链接点击事件。
 */

public class LinkSpan extends ClickableSpan {

  @Override
  public void onClick(View widget) {
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    super.updateDrawState(ds);
    ds.setUnderlineText(false);
  }
}
