/*
 * Connects the cancel button found in a MonobankActivity's view tree to the activity's
 * onBtnCancelClick handler, and unbind removes that listener again. The one-argument constructor
 * searches the window's decor view. Unbind may run only once: the second call finds target null
 * and throws IllegalStateException.
 */
package com.galmevio.shifu.epayments.monobank;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmevio.shifu.R;

public final class MonobankActivity_ViewBinding implements Unbinder {

  private MonobankActivity target;

  private View btnCancel;

  public MonobankActivity_ViewBinding(MonobankActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MonobankActivity_ViewBinding(final MonobankActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onBtnCancelClick'");
    btnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    // Clearing the listener drops the anonymous listener's reference to the activity, which it
    // captured from the constructor argument.
    btnCancel.setOnClickListener(null);
    btnCancel = null;
  }
}
