/*
 * Binds the live-detail activity's views by resource id: each view is looked up in source, cast to
 * the type of the matching field on target and stored there. A view that also backs the activity's
 * onClick gets a DebouncingOnClickListener that forwards to target.onClick, so all of them share
 * one handler that switches on the view id. bind must run before the activity touches any of these
 * fields. unbind sets every field that bind filled back to null.
 */
package com.galvovex.product.newsdetail;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvovex.product.R;

/**
 * ViewBinder parameterised on the activity type, so subclasses of LivingListItemDetailActivity can
 * be bound with the same code.
 */
public class LivingListItemDetailActivity$$ViewBinder<T extends LivingListItemDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each step uses findRequiredView, which fails at bind time if the layout lacks the id, then
   * castView to the field's declared type. The quoted strings name the field and method and only
   * serve as error text. The local view is reused for every lookup, so each setOnClickListener
   * call attaches to the view found just above it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A string of the form "field 'x' and method 'onClick'" marks a view that gets both a field
    // and a click listener. That holds for 14 views, the same 14 ids that the activity lists in
    // @OnClick.
    view = finder.findRequiredView(source, R.id.see_list_item_detail_btn_living, "field 'seeListItemDetailBtnLiving' and method 'onClick'");
    target.seeListItemDetailBtnLiving = finder.castView(view, R.id.see_list_item_detail_btn_living, "field 'seeListItemDetailBtnLiving'");
    // DebouncingOnClickListener collapses rapid repeat clicks into one. doClick passes the clicked
    // view on, so target.onClick can tell the sources apart by getId().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.see_list_item_detail_btn_discussing, "field 'seeListItemDetailBtnDiscussing' and method 'onClick'");
    target.seeListItemDetailBtnDiscussing = finder.castView(view, R.id.see_list_item_detail_btn_discussing, "field 'seeListItemDetailBtnDiscussing'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The tab bar and the pager are only stored, with no listener. The activity wires them
    // together itself in setupFragments.
    view = finder.findRequiredView(source, R.id.tablayout, "field 'mTablayout'");
    target.mTablayout = finder.castView(view, R.id.tablayout, "field 'mTablayout'");
    view = finder.findRequiredView(source, R.id.question_viewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.question_viewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.see_list_item_detail_back, "field 'seeListItemDetailBack' and method 'onClick'");
    target.seeListItemDetailBack = finder.castView(view, R.id.see_list_item_detail_back, "field 'seeListItemDetailBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.see_list_item_detail_comment, "field 'seeListItemDetailComment' and method 'onClick'");
    target.seeListItemDetailComment = finder.castView(view, R.id.see_list_item_detail_comment, "field 'seeListItemDetailComment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.see_list_item_detail_share, "field 'seeListItemDetailShare' and method 'onClick'");
    target.seeListItemDetailShare = finder.castView(view, R.id.see_list_item_detail_share, "field 'seeListItemDetailShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.switch_mode_btn, "field 'switchBtn' and method 'onClick'");
    target.switchBtn = finder.castView(view, R.id.switch_mode_btn, "field 'switchBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // playback_tag is declared as a plain View, so it is assigned directly with no castView step.
    view = finder.findRequiredView(source, R.id.playback_tag, "field 'playback_tag'");
    target.playback_tag = view;
    view = finder.findRequiredView(source, R.id.live_pic_layout, "field 'picAbsLayout'");
    target.picAbsLayout = finder.castView(view, R.id.live_pic_layout, "field 'picAbsLayout'");
    view = finder.findRequiredView(source, R.id.live_pic_abstract, "field 'picAbstract'");
    target.picAbstract = finder.castView(view, R.id.live_pic_abstract, "field 'picAbstract'");
    view = finder.findRequiredView(source, R.id.live_notic_layout, "field 'noticeLayout'");
    target.noticeLayout = finder.castView(view, R.id.live_notic_layout, "field 'noticeLayout'");
    view = finder.findRequiredView(source, R.id.live_notic_time, "field 'noticeTime'");
    target.noticeTime = finder.castView(view, R.id.live_notic_time, "field 'noticeTime'");
    // The video area gets this listener here, but the activity's setupPlayerListeners later
    // replaces it with the activity itself, along with the listeners on the play, full-screen,
    // close and switch-mode buttons.
    view = finder.findRequiredView(source, R.id.video_layout, "field 'videoLayout' and method 'onClick'");
    target.videoLayout = finder.castView(view, R.id.video_layout, "field 'videoLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.PLVideoView, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.PLVideoView, "field 'mVideoView'");
    view = finder.findRequiredView(source, R.id.player_bottombar, "field 'playCtrlLayout'");
    target.playCtrlLayout = finder.castView(view, R.id.player_bottombar, "field 'playCtrlLayout'");
    view = finder.findRequiredView(source, R.id.player_button_play, "field 'playBtn' and method 'onClick'");
    target.playBtn = finder.castView(view, R.id.player_button_play, "field 'playBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.player_button_fullScreen, "field 'fullScreenBtn' and method 'onClick'");
    target.fullScreenBtn = finder.castView(view, R.id.player_button_fullScreen, "field 'fullScreenBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.player_icon_close_bottom, "field 'closeBtn' and method 'onClick'");
    target.closeBtn = finder.castView(view, R.id.player_icon_close_bottom, "field 'closeBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.player_seekbar_process, "field 'playSeekBar'");
    target.playSeekBar = finder.castView(view, R.id.player_seekbar_process, "field 'playSeekBar'");
    view = finder.findRequiredView(source, R.id.md_pro_living_progressbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.md_pro_living_progressbar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.palyer_switchmode_button, "field 'switchmodeBtn' and method 'onClick'");
    target.switchmodeBtn = finder.castView(view, R.id.palyer_switchmode_button, "field 'switchmodeBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.live_title, "field 'liveTitle'");
    target.liveTitle = finder.castView(view, R.id.live_title, "field 'liveTitle'");
    view = finder.findRequiredView(source, R.id.live_take_num, "field 'liveTakeNum'");
    target.liveTakeNum = finder.castView(view, R.id.live_take_num, "field 'liveTakeNum'");
    view = finder.findRequiredView(source, R.id.line_Layout, "field 'lineLayout'");
    target.lineLayout = finder.castView(view, R.id.line_Layout, "field 'lineLayout'");
    view = finder.findRequiredView(source, R.id.line_one, "field 'lineOne' and method 'onClick'");
    target.lineOne = finder.castView(view, R.id.line_one, "field 'lineOne'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.line_two, "field 'lineTwo' and method 'onClick'");
    target.lineTwo = finder.castView(view, R.id.line_two, "field 'lineTwo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.is_play_layout, "field 'isContinuePlayLayout' and method 'onClick'");
    target.isContinuePlayLayout = finder.castView(view, R.id.is_play_layout, "field 'isContinuePlayLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // btn_is_play gets no listener here. The activity attaches one in setupPlayerListeners, so its
    // onClick case only fires once the player mode has been set up.
    view = finder.findRequiredView(source, R.id.btn_is_play, "field 'goOnPlay'");
    target.goOnPlay = finder.castView(view, R.id.btn_is_play, "field 'goOnPlay'");
    view = finder.findRequiredView(source, R.id.live_staus, "field 'liveStatus'");
    target.liveStatus = finder.castView(view, R.id.live_staus, "field 'liveStatus'");
  }

  /**
   * Clears the same fields in the same order as bind, so a destroyed activity keeps no references
   * to its view tree. The click listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.seeListItemDetailBtnLiving = null;
    target.seeListItemDetailBtnDiscussing = null;
    target.mTablayout = null;
    target.mViewPager = null;
    target.seeListItemDetailBack = null;
    target.seeListItemDetailComment = null;
    target.seeListItemDetailShare = null;
    target.switchBtn = null;
    target.playback_tag = null;
    target.picAbsLayout = null;
    target.picAbstract = null;
    target.noticeLayout = null;
    target.noticeTime = null;
    target.videoLayout = null;
    target.mVideoView = null;
    target.playCtrlLayout = null;
    target.playBtn = null;
    target.fullScreenBtn = null;
    target.closeBtn = null;
    target.playSeekBar = null;
    target.progressBar = null;
    target.switchmodeBtn = null;
    target.liveTitle = null;
    target.liveTakeNum = null;
    target.lineLayout = null;
    target.lineOne = null;
    target.lineTwo = null;
    target.isContinuePlayLayout = null;
    target.goOnPlay = null;
    target.liveStatus = null;
  }
}
