/*
 * Links the close button of the chat screen to onBtnCloseClick and removes the link again in
 * unbind.
 */
package com.galmevio.shifu.view.activity.impl;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmevio.shifu.R;

/**
 * Wires btnClose to onBtnCloseClick.
 */
public final class VerboxChatActivity_ViewBinding implements Unbinder {

  private VerboxChatActivity target;

  private View btnClose;

  public VerboxChatActivity_ViewBinding(VerboxChatActivity target) {
    // The one-argument form searches the activity's whole decor view for the button.
    this(target, target.getWindow().getDecorView());
  }

  public VerboxChatActivity_ViewBinding(final VerboxChatActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'onBtnCloseClick'");
    btnClose = view;
    // The debouncing listener ignores a click that follows another too quickly, so a rapid double
    // tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCloseClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled first, so any later unbind trips the check above.
    target = null;

    btnClose.setOnClickListener(null);
    btnClose = null;
  }
}
