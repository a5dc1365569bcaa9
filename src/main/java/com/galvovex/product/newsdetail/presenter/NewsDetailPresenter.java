/*
 * Turns string responses from NewsApi and CommentApi into simple values and hands them to two
 * views: submit, status and info results go to the ResultCallback, and comment results go to the
 * CommentCallback. setResultView and setCommentView must be called before the matching requests,
 * because every callback reads those fields without a null check. Each request method calls its
 * view's start hook from onStart, except postComment, which has none. It then delivers one result
 * per success or failure callback, falling back to false, an empty string or an empty collection
 * when the response is blank or cannot be parsed.
 */
package com.galvovex.product.newsdetail.presenter;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.newsdetail.api.CommentApi;
import com.galvovex.product.newsdetail.api.NewsApi;
import com.galvovex.product.newsdetail.callback.CommentCallback;
import com.galvovex.product.newsdetail.callback.ResultCallback;
import com.galvovex.product.welcome.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 详情页 数据访问类
 */
public class NewsDetailPresenter implements BasePresenter {
    /**
     * Receives submitAction, loadStatus and loadInfo results; null until setResultView is called.
     */
    private ResultCallback resultView;
    /**
     * Receives comment results; null until setCommentView is called.
     */
    private CommentCallback commentView;

    /**
     * Only the exact text true counts as success; any other text, a blank reply or a failure
     * reports false, so TRUE or 1 also gives false.
     */
    public void submitAction(String url, HashMap<String, String> params) {
        NewsApi.getInstance().submit(url, params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (!StringUtils.isBlank(response)) {
                    if("true".equals(response)){
                        resultView.onResult(true);
                    }else{
                        resultView.onResult(false);
                    }

                } else {
                    resultView.onResult(false);
                }
            }

            @Override
            public void onStart() {
                resultView.showSubmitting();
            }

            @Override
            public void onFail(String str) {
                resultView.onResult(false);
            }
        });
    }

    public void setResultView(ResultCallback resultView) {
        this.resultView = resultView;
    }

    /**
     * Each request gets its own resultMap inside the anonymous callback. A plain true or false
     * reply becomes {success=true} or {success=false}. Any other text is read as a JSON object,
     * while a blank reply, invalid JSON or a failure delivers the map empty.
     */
    public void loadStatus(String url, HashMap<String, String> params) {
        NewsApi.getInstance().loadStatus(url, params, new ResponseCallback<String>() {
            HashMap<String, String> resultMap = new HashMap<String, String>();

            @Override
            public void onSuccess(String response) {
                if (!StringUtils.isBlank(response)) {
                    if(response.equals("true")){
                        resultMap.put("success", "true");
                    }else if(response.equals("false")){
                        resultMap.put("success", "false");
                    }else{
                        try {

                            //将json格式的字符串转成jsonObject对象
                            JSONObject jsonObject = new JSONObject(response);
                            // Each value's toString is stored, so {"a":1,"b":{"c":2}} gives a="1"
                            // and b holding {"c":2} as JSON text.
                            for (Iterator it = jsonObject.keys(); it.hasNext();) {
                                //根据键值取value值
                                String key = it.next().toString();
                                String value = jsonObject.get(key).toString();
                                resultMap.put(key, value);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                resultView.onStatusLoaded(resultMap);
            }

            @Override
            public void onStart() {
                resultView.showStatusLoading();
            }

            // A failure still calls onStatusLoaded with the empty map, so the view gets a result
            // for the failed request too.
            @Override
            public void onFail(String str) {
                resultView.onStatusLoaded(resultMap);
            }
        });
    }

    public void setCommentView(CommentCallback commentView) {
        this.commentView = commentView;
    }

    /**
     * Same parsing as loadStatus, but the map goes to onInfoLoaded and the start hook is
     * showLoading.
     */
    public void loadInfo(String url, HashMap<String, String> params) {
        NewsApi.getInstance().loadInfo(url, params, new ResponseCallback<String>() {
            HashMap<String, String> resultMap = new HashMap<String, String>();

            @Override
            public void onSuccess(String response) {
                if (!StringUtils.isBlank(response)) {
                    if(response.equals("true")){
                        resultMap.put("success", "true");
                    }else if(response.equals("false")){
                        resultMap.put("success", "false");
                    }else{
                        try {

                            //将json格式的字符串转成jsonObject对象
                            JSONObject jsonObject = new JSONObject(response);
                            for (Iterator it = jsonObject.keys(); it.hasNext();) {
                                //根据键值取value值
                                String key = it.next().toString();
                                String value = jsonObject.get(key).toString();
                                resultMap.put(key, value);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                resultView.onInfoLoaded(resultMap);
            }

            @Override
            public void onStart() {
                resultView.showLoading();
            }

            @Override
            public void onFail(String str) {
                resultView.onInfoLoaded(resultMap);
            }
        });
    }

    /**
     * Passes the raw reply text to onCommentPosted; a blank reply or a failure passes an empty
     * string instead. onStart does nothing, so no loading hook is called for posting.
     */
    public void postComment(String url, String content) {
        CommentApi.getInstance().submitComment(url, content, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (!StringUtils.isBlank(response)) {
                    commentView.onCommentPosted(response);
                } else {
                    commentView.onCommentPosted("");
                }
            }

            @Override
            public void onFail(String str) {
                commentView.onCommentPosted("");
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Expects a JSON array of objects and flattens each object into a map of string values, e.g.
     * [{"id":3,"text":"hi"}] gives one map with id="3" and text="hi". The list lives in the
     * anonymous callback, so each request starts empty.
     */
    public void loadCommentList(String newsId, String dataStamp, int top) {
        CommentApi.getInstance().loadComments(newsId, dataStamp, top, new ResponseCallback<String>() {
            ArrayList<HashMap<String, String>> comments = new ArrayList<>();

            @Override
            public void onSuccess(String response) {
                if (!StringUtils.isBlank(response)) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, String> item = new HashMap<String, String>();
                            // A non-object element makes this cast throw; the catch then delivers
                            // the maps built before that element.
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            for (Iterator it = jsonObject.keys(); it.hasNext();) {
                                //根据键值取value值
                                String key = it.next().toString();
                                String value = jsonObject.get(key).toString();
                                item.put(key, value);
                            }
                            comments.add(item);
                        }
                        commentView.onCommentsLoaded(comments);
                    } catch (Exception e) {
                        e.printStackTrace();
                        commentView.onCommentsLoaded(comments);
                    }
                } else {
                    commentView.onCommentsLoaded(comments);
                }
            }

            @Override
            public void onStart() {
                commentView.showCommentLoading();
            }

            // A failure delivers the empty list, so the view cannot tell it apart from a reply
            // with no comments.
            @Override
            public void onFail(String str) {
                commentView.onCommentsLoaded(comments);
            }
        });
    }

    /**
     * Same parsing and delivery as loadCommentList, but the request takes a page number and page
     * size instead of the top argument.
     */
    public void loadCommentPage(String newsId,String dataStamp,int page,int pageSize){
        CommentApi.getInstance().loadCommentPage(newsId, dataStamp,page,pageSize, new ResponseCallback<String>() {
            ArrayList<HashMap<String, String>> comments = new ArrayList<>();

            @Override
            public void onSuccess(String response) {
                if (!StringUtils.isBlank(response)) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, String> item = new HashMap<String, String>();
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            for (Iterator it = jsonObject.keys(); it.hasNext();) {
                                //根据键值取value值
                                String key = it.next().toString();
                                String value = jsonObject.get(key).toString();
                                item.put(key, value);
                            }
                            comments.add(item);
                        }
                        commentView.onCommentsLoaded(comments);
                    } catch (Exception e) {
                        e.printStackTrace();
                        commentView.onCommentsLoaded(comments);
                    }
                } else {
                    commentView.onCommentsLoaded(comments);
                }
            }

            @Override
            public void onStart() {
                commentView.showCommentLoading();
            }

            @Override
            public void onFail(String str) {
                commentView.onCommentsLoaded(comments);
            }
        });
    }


    @Override
    public void start() {

    }
}
