/*
 * Connects the views of a news detail screen to fields of a NewsDetailActivity and sends their
 * clicks to its single onClick method. bind looks up each id in source through the Finder, casts
 * the view to the field's type where needed, and stores it on target, failing if a required view
 * is missing or of the wrong type. Sixteen of the views also get a debounced listener that
 * forwards to target.onClick(v), so that method has to tell them apart by id. unbind clears the
 * same thirty fields so the target stops holding the views. bind needs the layout already present
 * in source, and unbind belongs after the last use of the fields.
 */
package com.galvovex.product.newsdetail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvovex.product.R;
import com.galvovex.product.view.MyVideoPlayerView;
import com.galvovex.product.widget.MyAudioPlayerView;
import com.galvovex.product.widget.TypefaceTextView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Fields are reached through T, so this binder also serves subclasses of NewsDetailActivity that
 * inherit these fields.
 */
public class NewsDetailService$NewsDetailActivity$$ViewBinder<T extends NewsDetailService.NewsDetailActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Which of an activity, view or dialog source is depends on the Finder passed in; target is
     * final so the anonymous listeners below can capture it.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, so each listener has to be attached before the
        // next lookup overwrites it.
        View view;
        // findRequiredView throws IllegalStateException with this description when the id is
        // absent, so a layout lacking any of these ids fails here rather than later with a null
        // field.
        view = finder.findRequiredView(source, R.id.layout_newdetail, "field 'mLayoutNewDetal'");
        // castView casts to the field's declared type and reports a mismatch as
        // IllegalStateException naming the field.
        target.mLayoutNewDetal = finder.castView(view, R.id.layout_newdetail, "field 'mLayoutNewDetal'");
        view = finder.findRequiredView(source, R.id.content_init_progressbar, "field 'nfProgressBar'");
        target.nfProgressBar = finder.castView(view, R.id.content_init_progressbar, "field 'nfProgressBar'");
        // The description names both the field and onClick because this view is stored and also
        // given a listener.
        view = finder.findRequiredView(source, R.id.layout_error, "field 'layoutError' and method 'onClick'");
        target.layoutError = finder.castView(view, R.id.layout_error, "field 'layoutError'");
        // Every DebouncingOnClickListener shares one enabled flag, so two of these buttons tapped
        // in the same frame produce only one onClick call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The tapped view itself is passed, which lets onClick branch on v.getId().
                target.onClick(v);
            }
        });
        // The back button gets the same forwarding listener, so its handling also lives in
        // onClick.
        view = finder.findRequiredView(source, R.id.lldetail_back, "field 'backBtn' and method 'onClick'");
        target.backBtn = finder.castView(view, R.id.lldetail_back, "field 'backBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.lldetail_back_heng, "field 'backBtn_heng' and method 'onClick'");
        target.backBtn_heng = finder.castView(view, R.id.lldetail_back_heng, "field 'backBtn_heng'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // rightMore is bound like the back buttons, with its click going to the same onClick.
        view = finder.findRequiredView(source, R.id.lldetail_more, "field 'rightMore' and method 'onClick'");
        target.rightMore = finder.castView(view, R.id.lldetail_more, "field 'rightMore'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.guide_top, "field 'guide_top'");
        target.guide_top = finder.castView(view, R.id.guide_top, "field 'guide_top'");
        view = finder.findRequiredView(source, R.id.collect_layout, "field 'collectLayout'");
        // Stored without castView, so the field must accept a plain View; no type check happens on
        // this line.
        target.collectLayout = view;
        // From here through the praise buttons, each view is stored as a plain View and also wired
        // to onClick.
        view = finder.findRequiredView(source, R.id.img_btn_detail_share, "field 'shareBtn' and method 'onClick'");
        target.shareBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The collect and collect-cancel views are bound separately, so any switching between them
        // is left to the target.
        view = finder.findRequiredView(source, R.id.img_btn_detail_collect, "field 'collectBtn' and method 'onClick'");
        target.collectBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.img_btn_detail_collect_cancle, "field 'collectCancleBtn' and method 'onClick'");
        target.collectCancleBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.img_btn_comment_publish, "field 'commontBtn' and method 'onClick'");
        target.commontBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.img_btn_commont_viewer, "field 'imgBtnCommontViewer' and method 'onClick'");
        target.imgBtnCommontViewer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Praise and praise-cancel are likewise two separate views, each with its own listener.
        view = finder.findRequiredView(source, R.id.img_detail_praise, "field 'praiseBtn' and method 'onClick'");
        target.praiseBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.img_detail_praise_cancle, "field 'praiseCancleBtn' and method 'onClick'");
        target.praiseCancleBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Text and layout views that only need a field get no listener.
        view = finder.findRequiredView(source, R.id.tv_detail_praise_num, "field 'praiseNumTV'");
        target.praiseNumTV = finder.castView(view, R.id.tv_detail_praise_num, "field 'praiseNumTV'");
        view = finder.findRequiredView(source, R.id.layout_detail_bottom, "field 'layoutBottom'");
        target.layoutBottom = finder.castView(view, R.id.layout_detail_bottom, "field 'layoutBottom'");
        view = finder.findRequiredView(source, R.id.content_view_audio, "field 'frame_audio'");
        target.frame_audio = finder.castView(view, R.id.content_view_audio, "field 'frame_audio'");
        view = finder.findRequiredView(source, R.id.comment_list_layout, "field 'commentListLayout'");
        target.commentListLayout = finder.castView(view, R.id.comment_list_layout, "field 'commentListLayout'");
        // The audio and cancel-audio views are cast to their field types and also forward clicks.
        view = finder.findRequiredView(source, R.id.view_btn_audio, "field 'audioBtn' and method 'onClick'");
        target.audioBtn = finder.castView(view, R.id.view_btn_audio, "field 'audioBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.view_btn_audio_cancle, "field 'cancleAudioBtn' and method 'onClick'");
        target.cancleAudioBtn = finder.castView(view, R.id.view_btn_audio_cancle, "field 'cancleAudioBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_detailed_comment_num, "field 'commentNumText'");
        target.commentNumText = finder.castView(view, R.id.tv_detailed_comment_num, "field 'commentNumText'");
        // The video and audio views are cast to whatever types the fields declare; nothing here
        // depends on those types.
        view = finder.findRequiredView(source, R.id.video_videoview, "field 'vVideoView'");
        target.vVideoView = finder.castView(view, R.id.video_videoview, "field 'vVideoView'");
        view = finder.findRequiredView(source, R.id.video_audioview, "field 'vAudioView'");
        target.vAudioView = finder.castView(view, R.id.video_audioview, "field 'vAudioView'");
        view = finder.findRequiredView(source, R.id.ll_detail_audio, "field 'audioLayout'");
        target.audioLayout = finder.castView(view, R.id.ll_detail_audio, "field 'audioLayout'");
        // The resume, pause and cancel views in the audio bar each forward to onClick like the
        // other buttons.
        view = finder.findRequiredView(source, R.id.news_detail_audio_resume, "field 'audioResume' and method 'onClick'");
        target.audioResume = finder.castView(view, R.id.news_detail_audio_resume, "field 'audioResume'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.news_detail_audio_pause, "field 'audioPause' and method 'onClick'");
        target.audioPause = finder.castView(view, R.id.news_detail_audio_pause, "field 'audioPause'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.news_detail_audio_cancel, "field 'audioCancel' and method 'onClick'");
        target.audioCancel = finder.castView(view, R.id.news_detail_audio_cancel, "field 'audioCancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The last two lookups fill the audio bar's title fields; a missing id still throws at
        // this point.
        view = finder.findRequiredView(source, R.id.news_detail_audio_title, "field 'autioTitle'");
        target.autioTitle = finder.castView(view, R.id.news_detail_audio_title, "field 'autioTitle'");
        view = finder.findRequiredView(source, R.id.news_detail_audio_content, "field 'audioContentTitle'");
        target.audioContentTitle = finder.castView(view, R.id.news_detail_audio_content, "field 'audioContentTitle'");
    }

    /**
     * Clears only the field references; the listeners set in bind stay attached to the views.
     */
    @Override
    public void unbind(T target) {
        // Fields are cleared in the same order bind set them, thirty in all, so a field added to
        // bind also needs a line here.
        target.mLayoutNewDetal = null;
        target.nfProgressBar = null;
        target.layoutError = null;
        target.backBtn = null;
        target.backBtn_heng = null;
        target.rightMore = null;
        target.guide_top = null;
        target.collectLayout = null;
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
        target.commentListLayout = null;
        target.audioBtn = null;
        target.cancleAudioBtn = null;
        target.commentNumText = null;
        target.vVideoView = null;
        target.vAudioView = null;
        target.audioLayout = null;
        target.audioResume = null;
        target.audioPause = null;
        target.audioCancel = null;
        target.autioTitle = null;
        // After this line, any use of these fields on target sees null until bind runs again.
        target.audioContentTitle = null;
    }
}
