/*
 * UI hooks for comment work: a load start, the reply text of a posted comment, and a loaded list
 * of comment maps.
 */
package com.galvovex.product.newsdetail.callback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 回调结果
 */
public interface CommentCallback {
    public void showCommentLoading();
    public void onCommentPosted(String commentText);
    public void onCommentsLoaded(ArrayList<HashMap<String, String>> comments);
}
