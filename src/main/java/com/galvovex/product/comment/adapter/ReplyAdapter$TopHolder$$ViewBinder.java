/*
 * Binds the twelve view fields of a ReplyAdapter.TopHolder to the views with matching ids inside a
 * source, and clears them again. bind looks each id up as a required view and casts it to the
 * field's declared type. unbind sets every field back to null. TopHolder's constructor reaches
 * this binder through ButterKnife.bind, so each id here must exist in the header row layout.
 */
package com.galvovex.product.comment.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.galvovex.product.R;

public class ReplyAdapter$TopHolder$$ViewBinder<T extends ReplyAdapter.TopHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The last argument of each lookup names the field in the error raised when the id is missing
   * from source; findRequiredView throws in that case instead of returning null, and castView
   * fails if the view does not fit the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.newcomment_user_photo, "field 'userPhoto'");
    target.userPhoto = finder.castView(view, R.id.newcomment_user_photo, "field 'userPhoto'");
    view = finder.findRequiredView(source, R.id.text_newcomment_author, "field 'userName'");
    target.userName = finder.castView(view, R.id.text_newcomment_author, "field 'userName'");
    view = finder.findRequiredView(source, R.id.text_newcomment_time, "field 'time'");
    target.time = finder.castView(view, R.id.text_newcomment_time, "field 'time'");
    view = finder.findRequiredView(source, R.id.newcomment_great_count, "field 'praiseCount'");
    target.praiseCount = finder.castView(view, R.id.newcomment_great_count, "field 'praiseCount'");
    view = finder.findRequiredView(source, R.id.comment_prise_fl, "field 'priseBtn'");
    target.priseBtn = finder.castView(view, R.id.comment_prise_fl, "field 'priseBtn'");
    view = finder.findRequiredView(source, R.id.newcomment_great_image, "field 'greatView'");
    target.greatView = finder.castView(view, R.id.newcomment_great_image, "field 'greatView'");
    view = finder.findRequiredView(source, R.id.newcomment_great_cancle_image, "field 'greatCancleView'");
    target.greatCancleView = finder.castView(view, R.id.newcomment_great_cancle_image, "field 'greatCancleView'");
    view = finder.findRequiredView(source, R.id.text_newcomment_content, "field 'commentContent'");
    target.commentContent = finder.castView(view, R.id.text_newcomment_content, "field 'commentContent'");
    view = finder.findRequiredView(source, R.id.dianzan_tv, "field 'newDianzan'");
    target.newDianzan = finder.castView(view, R.id.dianzan_tv, "field 'newDianzan'");
    // jubaoBtn is declared as a plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.more_jubao, "field 'jubaoBtn'");
    target.jubaoBtn = view;
    view = finder.findRequiredView(source, R.id.news_content_img, "field 'newsImg'");
    target.newsImg = finder.castView(view, R.id.news_content_img, "field 'newsImg'");
    view = finder.findRequiredView(source, R.id.news_content_title, "field 'newsTitle'");
    target.newsTitle = finder.castView(view, R.id.news_content_title, "field 'newsTitle'");
  }

  /**
   * Drops every reference so the holder no longer keeps the row's views; the fields must be bound
   * again before any further use.
   */
  @Override public void unbind(T target) {
    target.userPhoto = null;
    target.userName = null;
    target.time = null;
    target.praiseCount = null;
    target.priseBtn = null;
    target.greatView = null;
    target.greatCancleView = null;
    target.commentContent = null;
    target.newDianzan = null;
    target.jubaoBtn = null;
    target.newsImg = null;
    target.newsTitle = null;
  }
}
