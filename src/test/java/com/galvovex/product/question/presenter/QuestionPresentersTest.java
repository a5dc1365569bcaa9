/*
 * Tests QuestionListPresenter and QuestionTopicLoader against the ServerRule server, with views
 * that record their calls. toggleFollow moves a FollowButton between states 0 and 2 and adds or
 * removes a record in Store.QUESTION_FOLLOWS. The static isFollowed reports the same id. A newly
 * constructed presenter reports false until start loads the list for a logged-in reader and takes
 * the followed ids from the server. For the topic loader, refresh and loadNextPage each hand
 * exactly one list to the view.
 */
package com.galvovex.product.question.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvovex.product.Await;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.membercenter.view.ListLoadView;
import com.galvovex.product.question.bean.QuestionListBean;
import com.galvovex.product.question.bean.QuestionTypeBean;
import com.galvovex.product.question.view.QuestionListView;
import com.galvovex.product.widget.FollowButton;
import com.galvovex.stubserver.Store;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuestionPresentersTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final ReaderApplication app = ReaderApplication.getInstance();
    /**
     * The same JSON is cached as the login record in the second test, so both tests use user
     * 50001.
     */
    private static final String ACCOUNT = "{\"member\":{\"uid\":\"1001\",\"userid\":\"50001\",\"nickname\":\"示例用户\"}}";
    private final Account account = Account.objectFromData(ACCOUNT);
    /**
     * A question with only fileId 7001 set, the id the follow calls use.
     */
    private final QuestionListBean question = new Gson().fromJson("{\"fileId\":7001}", QuestionListBean.class);

    /** Records what the question list shows; loading tells whether the spinner is on. */
    static class ListView implements QuestionListView {
        final List<QuestionListBean> questions = new ArrayList<>();
        /**
         * True between showLoading and hideLoading, so the test can see whether the spinner is on.
         */
        boolean loading;
        /**
         * Set on showQuestions; the second test waits on it.
         */
        boolean shown;

        public void showQuestions(List<QuestionListBean> list) {
            questions.addAll(list);
            shown = true;
        }

        public void setLoadMore(boolean isLoadMore, int position) {
        }

        public void appendQuestions(List<QuestionListBean> list) {
        }

        public void showQuestionTypes(List<QuestionTypeBean> types) {
        }

        public void showLoading() {
            loading = true;
        }

        public void showError(String errString) {
        }

        public void hideLoading() {
            loading = false;
        }

        public void showMessage(String message) {
        }

        public void dismiss() {
        }
    }

    @Test
    public void followTogglesTheButtonAndTheServersRecord() {
        QuestionListPresenter presenter = new QuestionListPresenter(null, new ListView(), app, false);
        final FollowButton button = new FollowButton(app);

        presenter.toggleFollow(question, account, button);
        // State 2 is followed and 0 is not followed; the waits use these values.
        Await.until(() -> button.getState() == 2);
        assertTrue(QuestionListPresenter.isFollowed(7001));
        // One toggle adds exactly one follow record on the server.
        assertEquals(1, server.store().records(Store.QUESTION_FOLLOWS).size());

        presenter.toggleFollow(question, account, button);
        Await.until(() -> button.getState() == 0);
        assertFalse(QuestionListPresenter.isFollowed(7001));
        assertTrue(server.store().records(Store.QUESTION_FOLLOWS).isEmpty());
    }

    @Test
    public void aNewListTakesTheFollowedIdsFromTheServerAndHidesLoading() {
        final FollowButton button = new FollowButton(app);
        // The follow happens first, so the server already holds a record for 7001 when the new
        // list loads.
        new QuestionListPresenter(null, new ListView(), app, false).toggleFollow(question, account, button);
        Await.until(() -> button.getState() == 2);

        // logged in, as the login screens leave it
        CacheManager.getInstance(app).put("login_siteID_" + ReaderApplication.siteId, ACCOUNT);
        final ListView view = new ListView();
        QuestionListPresenter presenter = new QuestionListPresenter(null, view, app, false);
        // Even though the previous presenter followed 7001, isFollowed is false after
        // construction; only the load in start brings the id back.
        assertFalse(QuestionListPresenter.isFollowed(7001));
        presenter.start();
        // start turns the spinner on right away, before any reply arrives.
        assertTrue(view.loading);
        Await.until(() -> view.shown);

        // By the time the questions are shown, hideLoading has already run.
        assertFalse(view.loading);
        assertEquals(2, view.questions.size());
        assertTrue(QuestionListPresenter.isFollowed(7001));
    }

    @Test
    public void nextTopicPageAsksTheFollowingPage() {
        final List<List> pages = new ArrayList<>();
        ListLoadView view = new ListLoadView() {
            public void showLoading() {
            }

            public void hideLoading() {
            }

            public void setListData(List list) {
                pages.add(list);
            }

            public void addListData(List list) {
                pages.add(list);
            }

            public void showEmpty() {
                // showEmpty adds null, so every view callback counts as one page.
                pages.add(null);
            }
        };
        QuestionTopicLoader loader = new QuestionTopicLoader(app, view, app);
        loader.refresh();
        Await.until(() -> pages.size() == 1);
        loader.loadNextPage();
        Await.until(() -> pages.size() == 2);

        // The first page holds 2 topics.
        assertEquals(2, pages.get(0).size());
        // The second page is an empty list from setListData or addListData, not showEmpty; a null
        // entry would throw here instead.
        assertTrue(pages.get(1).isEmpty());
    }
}
