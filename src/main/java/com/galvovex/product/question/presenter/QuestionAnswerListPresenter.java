/*
 * Loads a column's answers page by page and hands them to a QAListFragment. start shows the
 * loading indicator and asks for the first page with cursor 0. Later pages are asked for with the
 * file id of the last answer shown. Each response is parsed with Gson, and its total answer count
 * and main entry are posted on the default EventBus. The answers then replace the list when the
 * cursor is 0, or are appended otherwise. The lastDocId field is the shared cursor: it is set from
 * the argument before the request and overwritten by the callback once answers arrive.
 */
package com.galvovex.product.question.presenter;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.api.UserSession.QuestionIdBean;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.question.api.QuestionApi;
import com.galvovex.product.question.bean.QuestionAnwserBean;
import com.galvovex.product.question.ui.QAListFragment;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.welcome.presenter.BasePresenter;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class QuestionAnswerListPresenter implements BasePresenter{
    private String TAG = "QAPresenterImpl";
    QAListFragment view;
    int columnId;
    int requestType;
    /**
     * Cursor sent with each request; after a non-empty page it holds the file id of that page's
     * last answer.
     */
    private int lastDocId;
    private boolean isLoadMore;//是否是向下的加载方式
    /**
     * Total answer count from the latest parsed response, also sent out in the QuestionIdBean
     * event.
     */
    private int countAnswer;
    private ReaderApplication application;

    public QuestionAnswerListPresenter(int columnId, int requestType, QAListFragment view, ReaderApplication app) {
        this.columnId = columnId;
        this.requestType = requestType;
        this.view = view;
        this.application = app;
    }
    @Override
    public void start() {
        view.showLoading();
        isLoadMore = false;
        this.loadNewsListData(0,0,0);
    }
    /**
     * 列表数据加载
     */
    public void loadNewsListData(int direction, int lastFileId, int docid) {
        LogUtil.logInfo(TAG, TAG + "loadNewsListData--time");
        // 第二个参数作为最后一条的ID
        this.lastDocId = lastFileId;
        // A request from a cursor is a later page, whose answers are appended.
        isLoadMore = lastDocId != 0;
        ResponseCallback<String> callback = new ResponseCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String responseString) {
                // Stays null when the body is blank, fails to parse or parses to null, and then
                // the view is left untouched.
                List<QuestionAnwserBean> list = null;
                try {
                    if (!StringUtils.isBlank(responseString)) {
                        Gson gson = new Gson();
                        QuestionAnwserBean.QuestionAnwserResponse listNews = gson.fromJson(responseString, QuestionAnwserBean.QuestionAnwserResponse.class);
                        if (listNews != null){
                            countAnswer = listNews.countAnswer;
                            list = listNews.list;
                            EventBus.getDefault().post(new QuestionIdBean(countAnswer,listNews.main));
                        }
                    }
                } catch (Exception e) {
                    LogUtil.logInfo(TAG, e.getMessage());
                    e.printStackTrace();
                }

                if (list != null) { // 更新数据

                    int currentSize = list.size();

                    // Example: a page whose last answer has file id 57 moves the cursor to 57 and
                    // tells the view more may load. An empty page keeps the request's cursor and
                    // turns load-more off.
                    if (currentSize > 0) {
                        QuestionAnwserBean lastNews = list.get(currentSize - 1);
                        lastDocId = lastNews.getFiledId();
                        view.setLoadMore(true,lastDocId);
                    } else {
                        view.setLoadMore(false,lastDocId);
                    }
                    LogUtil.logInfo(TAG, TAG + "-loadNewsListData-thisLastdocID:" + lastDocId);
                    LogUtil.logInfo(TAG, TAG + "-loadNewsListData-isLoadMore:" + isLoadMore);
                    if (isLoadMore) {
                        view.appendAnswers(list);
                    } else {
                        view.showAnswers(list);
                        view.hideLoading();
                    }
                }
            }
            @Override
            public void onFail(String content) {
                view.hideLoading();
                view.showError("");
            }
        };
        // 请求数据
        if (requestType == 0) {
            QuestionApi.getInstance().loadAnswers(application.serverUrl, ReaderApplication.siteId,
                    columnId, lastDocId, 20, callback);
        } else {
            QuestionApi.getInstance().loadOtherAnswers(application.serverUrl, ReaderApplication.siteId, columnId, lastDocId, 20, callback);
        }
    }
}
