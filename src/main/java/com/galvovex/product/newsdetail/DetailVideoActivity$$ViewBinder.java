/*
 * Wires a DetailVideoActivity to its layout. bind looks up each view by resource id in source and
 * stores it in the matching activity field, casting it where the field is narrower than View. It
 * also attaches click listeners that all forward to the activity's single onClick, which tells the
 * views apart by id. unbind sets the same eighteen fields back to null; the listeners set on the
 * views are not removed. bind has to run once the layout exists in source, or the required lookups
 * fail.
 */
package com.galvovex.product.newsdetail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvovex.product.R;
import com.galvovex.product.view.MyVideoPlayerView;
import com.galvovex.product.widget.ListViewOfNews;
import com.galvovex.product.widget.TypefaceTextView;

public class DetailVideoActivity$$ViewBinder<T extends DetailVideoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required: if an id is absent from source, the whole bind fails, and the
   * quoted description names the field or method that needed it in the failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_videoview, "field 'vVideoView'");
    // castView narrows the found View to the field's declared type, here MyVideoPlayerView; a view
    // of any other type makes bind fail instead of assigning a wrong object.
    target.vVideoView = finder.castView(view, R.id.video_videoview, "field 'vVideoView'");
    view = finder.findRequiredView(source, R.id.video_progress, "field 'mProgressView'");
    // Fields declared as plain View take the found view directly, with no cast step.
    target.mProgressView = view;
    view = finder.findRequiredView(source, R.id.video_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.video_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.img_btn_detail_share, "field 'shareBtn' and method 'onClick'");
    target.shareBtn = view;
    // The debouncing listener filters out rapid repeat clicks, then passes the view on to
    // target.onClick, so one handler serves every wired button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.img_btn_detail_collect, "field 'collectBtn' and method 'onClick'");
    target.collectBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.img_btn_detail_collect_cancle, "field 'collectCancleBtn' and method 'onClick'");
    target.collectCancleBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.img_btn_comment_publish, "field 'commontBtn' and method 'onClick'");
    target.commontBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.img_btn_commont_viewer, "field 'imgBtnCommontViewer' and method 'onClick'");
    target.imgBtnCommontViewer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    // The two praise views are stored, but no listener is attached to them here.
    view = finder.findRequiredView(source, R.id.img_detail_praise, "field 'praiseBtn'");
    target.praiseBtn = view;
    view = finder.findRequiredView(source, R.id.img_detail_praise_cancle, "field 'praiseCancleBtn'");
    target.praiseCancleBtn = view;
    view = finder.findRequiredView(source, R.id.tv_detail_praise_num, "field 'praiseNumTV'");
    target.praiseNumTV = finder.castView(view, R.id.tv_detail_praise_num, "field 'praiseNumTV'");
    view = finder.findRequiredView(source, R.id.layout_detail_bottom, "field 'layoutBottom'");
    target.layoutBottom = finder.castView(view, R.id.layout_detail_bottom, "field 'layoutBottom'");
    view = finder.findRequiredView(source, R.id.content_view_audio, "field 'frame_audio'");
    target.frame_audio = finder.castView(view, R.id.content_view_audio, "field 'frame_audio'");
    view = finder.findRequiredView(source, R.id.tv_detailed_comment_num, "field 'commentNumText'");
    target.commentNumText = finder.castView(view, R.id.tv_detailed_comment_num, "field 'commentNumText'");
    view = finder.findRequiredView(source, R.id.comment_list_layout, "field 'commentListLayout'");
    target.commentListLayout = finder.castView(view, R.id.comment_list_layout, "field 'commentListLayout'");
    view = finder.findRequiredView(source, R.id.video_detail_time, "field 'time'");
    target.time = finder.castView(view, R.id.video_detail_time, "field 'time'");
    view = finder.findRequiredView(source, R.id.video_detail_title, "field 'title'");
    target.title = finder.castView(view, R.id.video_detail_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.video_detail_read, "field 'readCount'");
    target.readCount = finder.castView(view, R.id.video_detail_read, "field 'readCount'");
    // The back view gets a listener only; the activity keeps no field for it, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.lldetail_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
  }

  /**
   * Clears each field that bind assigned, in the same order; any later use of these fields in the
   * activity sees null.
   */
  @Override public void unbind(T target) {
    target.vVideoView = null;
    target.mProgressView = null;
    target.mListView = null;
    target.shareBtn = null;
    target.collectBtn = null;
    target.collectCancleBtn = null;
    target.commontBtn = null;
    target.imgBtnCommontViewer = null;
    target.praiseBtn = null;
    target.praiseCancleBtn = null;
    target.praiseNumTV = null;
    target.layoutBottom = null;
    target.frame_audio = null;
    target.commentNumText = null;
    target.commentListLayout = null;
    target.time = null;
    target.title = null;
    target.readCount = null;
  }
}
