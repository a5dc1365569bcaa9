/*
 * Binds the web view activity's four view fields from the source hierarchy and clears them again.
 * bind looks up each id as a required view, casts where the field has a specific type, and routes
 * clicks on the subscribe view to the activity's onClick; unbind nulls the same fields so the
 * activity no longer holds onto views.
 */
package com.galvovex.product.home.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvovex.product.R;

public class HomeServiceWebViewActivity$$ViewBinder<T extends HomeServiceWebViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent, so the layout must
    // contain all four ids.
    view = finder.findRequiredView(source, R.id.fr_right_subscribe, "field 'imgRightSubmit' and method 'onClick'");
    target.imgRightSubmit = view;
    // The debouncing listener drops a rapid repeat click, so finish() in onClick is not triggered
    // twice by one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fl_home_webview_activity, "field 'flHomeWebviewActivity'");
    target.flHomeWebviewActivity = finder.castView(view, R.id.fl_home_webview_activity, "field 'flHomeWebviewActivity'");
    view = finder.findRequiredView(source, R.id.content_init_progressbar, "field 'contentInitProgressbar'");
    target.contentInitProgressbar = finder.castView(view, R.id.content_init_progressbar, "field 'contentInitProgressbar'");
    // No listener is set for shareBtn here; the activity installs its own in initViews.
    view = finder.findRequiredView(source, R.id.btn_share, "field 'shareBtn'");
    target.shareBtn = view;
  }

  @Override
  public void unbind(T target) {
    target.imgRightSubmit = null;
    target.flHomeWebviewActivity = null;
    target.contentInitProgressbar = null;
    target.shareBtn = null;
  }
}
