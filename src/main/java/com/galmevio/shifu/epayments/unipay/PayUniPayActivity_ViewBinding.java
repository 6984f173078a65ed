/*
 * Binds the btn_cancel view of a PayUniPayActivity so that a tap calls onBtnCancelClick, and
 * construction fails if that view is absent. Without an explicit source view, the activity's
 * window decor view is searched. Unbind can be called once; after that target is null and a
 * further call throws IllegalStateException.
 */
package com.galmevio.shifu.epayments.unipay;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmevio.shifu.R;

public final class PayUniPayActivity_ViewBinding implements Unbinder {
  private PayUniPayActivity target;

  private View btnCancel;

  public PayUniPayActivity_ViewBinding(PayUniPayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PayUniPayActivity_ViewBinding(final PayUniPayActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onBtnCancelClick'");
    btnCancel = view;
    // ButterKnife's debouncing listener ignores repeat taps that arrive before the first tap has
    // been handled, so the cancel handler does not run twice from one burst of taps.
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


    btnCancel.setOnClickListener(null);
    btnCancel = null;
  }
}
