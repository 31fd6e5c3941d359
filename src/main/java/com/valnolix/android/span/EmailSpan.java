/*
 * Clickable span, drawn without underline through LinkSpan, that passes its stored address to
 * LinkUtils.sendEmail when tapped.
 */
package com.valnolix.android.span;

import android.content.Context;
import android.view.View;

import com.valnolix.android.utils.LinkUtils;

/**
 * 邮箱点击事件
 */

public class EmailSpan extends LinkSpan {
  private final Context context;
  private final String email;

  public EmailSpan(Context context, String email) {
    this.context = context;
    this.email = email;
  }

  @Override public void onClick(View widget) {
    LinkUtils.sendEmail(context, email);
  }
}
