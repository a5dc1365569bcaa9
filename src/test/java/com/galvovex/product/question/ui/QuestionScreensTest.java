/*
 * Drives the question screens under Robolectric against the ServerRule server. It covers
 * QuestionDetailActivity's answer list, ask box and waiting-questions page; the question column
 * (style 107) in ColumnFragmentActivity with its type tabs and follow buttons; and "my questions"
 * (style 310) as ColumnUtils.openColumn starts it. logIn writes the account into CacheManager and
 * sets ReaderApplication.isLogin. column and myQuestions build the screens, rows counts list rows
 * without headers and footers, and scrollToEnd makes the list ask for its next page. Tests add
 * records to Store collections to control what the server returns.
 */
package com.galvovex.product.question.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.home.ui.ColumnFragmentActivity;
import com.galvovex.product.question.bean.QuestionAnwserBean;
import com.galvovex.product.question.bean.QuestionListBean;
import com.galvovex.product.util.ColumnUtils;
import com.galvovex.product.view.ExpandTextView;
import com.galvovex.product.widget.FollowButton;
import com.galvovex.product.widget.ListViewOfNews;
import com.galvovex.product.welcome.ui.AppStarter;
import com.galvovex.stubserver.Store;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuestionScreensTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** As a question row opens it: the question (subject 7001) as extra "question". */
    @Test
    public void detailShowsTheAnswersAndSendsAQuestion() {
        QuestionListBean question = new Gson().fromJson("{\"fileId\":7001,\"title\":\"交通局长在线答疑\"}", QuestionListBean.class);
        Intent intent = new Intent().putExtra("question", question);
        final QuestionDetailActivity activity = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();

        // The answer list lives in the view of the first fragment the activity holds.
        final ListView answers = (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.question_list);
        // Counts only answer rows; the HeaderViewListAdapter's header and footer views are left
        // out.
        Await.until(() -> ((HeaderViewListAdapter) answers.getAdapter()).getWrappedAdapter().getCount() == 1);
        QuestionAnwserBean answer = (QuestionAnwserBean) ((HeaderViewListAdapter) answers.getAdapter()).getWrappedAdapter().getItem(0);
        assertEquals("周末运营延长至23点。", answer.getAnswer());
        // The count label shows the single answer.
        assertEquals("共1个回答", ((TextView) activity.findViewById(R.id.question_answer_count)).getText().toString());

        ((TextView) activity.findViewById(R.id.question_input)).setText("地铁票价会调整吗？");
        activity.findViewById(R.id.question_send).performClick();
        // The input box is emptied only after the ask is sent, so an empty box marks success.
        Await.until(() -> ((TextView) activity.findViewById(R.id.question_input)).length() == 0);
        // The newest ask is the last record in Store.ASKS.
        JsonObject asked = server.store().records(Store.ASKS).get(server.store().records(Store.ASKS).size() - 1);
        assertEquals("地铁票价会调整吗？", asked.get("question").getAsString());
        // The ask is filed under the question's fileId as subjectID.
        assertEquals(7001, asked.get("subjectID").getAsInt());
    }

    /** The question column (107): questions, type tabs; "my questions" (310) as openColumn starts it: the reader's ask. */
    @Test
    public void columnListsByTypeAndMyQuestionsShowTheReadersAsk() {
        ReaderApplication app = ReaderApplication.getInstance();
        // Logs in the same way as logIn, without a nickname, because this test doesn't use the
        // helper.
        CacheManager.getInstance(app).put("login_siteID_" + ReaderApplication.siteId,
                "{\"code\":\"1\",\"member\":{\"uid\":\"1001\",\"userid\":\"50001\"}}");
        ReaderApplication.isLogin = true;
        Column column = new Column();
        column.setColumnStyle(107);
        Activity screen = Robolectric.buildActivity(ColumnFragmentActivity.class, new Intent().putExtra("column", column)).setup().get();
        ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.question_types);
        View rows = screen.findViewById(R.id.question_list);
        // Waits for both the three type tabs and the question row, since they come from separate
        // replies.
        Await.until(() -> tabs.getChildCount() == 3 && AppStarter.texts(rows).contains("交通局长在线答疑"));
        assertEquals("[全部, 政务, 生活]", AppStarter.texts(tabs).toString());
        // The third tab shows a type that doesn't include subject 7001, so the row must disappear.
        tabs.getChildAt(2).performClick();
        Await.until(() -> !AppStarter.texts(rows).contains("交通局长在线答疑"));

        column.setColumnStyle(310);
        // openColumn starts a new ColumnFragmentActivity; followTo takes the activity that screen
        // started.
        ColumnUtils.openColumn(screen, column, app);
        Activity mine = AppStarter.followTo(screen, ColumnFragmentActivity.class);
        ((ViewPager) mine.findViewById(R.id.viewpager)).setCurrentItem(1);
        Await.until(() -> AppStarter.texts(mine.getWindow().getDecorView()).containsAll(Arrays.asList("三号线周末运营到几点？", "王局长 答：周末运营延长至23点。")));
    }

    private static void logIn() {
        CacheManager.getInstance(ReaderApplication.getInstance()).put("login_siteID_" + ReaderApplication.siteId,
                "{\"code\":\"1\",\"member\":{\"uid\":\"1001\",\"userid\":\"50001\",\"nickname\":\"示例用户\"}}");
        ReaderApplication.isLogin = true;
    }

    /** The question column (107) as its tab opens it. */
    private static Activity column() {
        Column column = new Column();
        column.setColumnStyle(107);
        return Robolectric.buildActivity(ColumnFragmentActivity.class, new Intent().putExtra("column", column)).setup().get();
    }

    /** My questions (310), as openColumn starts it from a screen. */
    private static Activity myQuestions(Activity from) {
        Column column = new Column();
        column.setColumnStyle(310);
        ColumnUtils.openColumn(from, column, ReaderApplication.getInstance());
        return AppStarter.followTo(from, ColumnFragmentActivity.class);
    }

    /** The rows the list's adapter holds (without header and footer). */
    private static int rows(ListView list) {
        // The adapter is null before the list is set up, which counts as 0 rows.
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The reader scrolls to the end of the list: the next page is asked. */
    private static void scrollToEnd(ListView list) {
        // Selects the last row and idles so the list lays out at the end. Then the idle scroll
        // state is fired, which is the signal ListViewOfNews reacts to by asking for the next
        // page.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((ListViewOfNews) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A row's follow button asks for a login first; then it follows and unfollows; "关注" lists only what is followed. */
    @Test
    public void followNeedsALoginThenTogglesAndMyFollowListsIt() {
        Activity screen = column();
        ListView list = (ListView) screen.findViewById(R.id.question_list);
        Await.until(() -> AppStarter.texts(list).contains("交通局长在线答疑"));
        // findViewById on the list returns the first row's follow button.
        FollowButton follow = (FollowButton) list.findViewById(R.id.question_item_follow);
        follow.performClick();
        // Not logged in, the click only shows a toast and nothing reaches the server.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().records(Store.QUESTION_FOLLOWS).isEmpty());

        logIn();
        // After logging in, "my questions" first shows the empty view, a sibling of the list in
        // its parent.
        ListView none = (ListView) myQuestions(screen).findViewById(R.id.question_list);
        Await.until(() -> ((View) none.getParent()).findViewById(R.id.question_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(none));

        follow.performClick();
        Await.until(() -> follow.getState() == 2);
        // The follow record carries the logged-in account's userid, 50001.
        assertEquals("50001", server.store().records(Store.QUESTION_FOLLOWS).get(0).get("userID").getAsString());
        // A new "my questions" screen now lists the followed question, with its button in the
        // followed state 2.
        ListView followed = (ListView) myQuestions(screen).findViewById(R.id.question_list);
        Await.until(() -> rows(followed) == 1 && AppStarter.texts(followed).contains("交通局长在线答疑"));
        assertEquals(2, ((FollowButton) followed.findViewById(R.id.question_item_follow)).getState());

        follow.performClick();
        Await.until(() -> follow.getState() == 0);
        // Unfollowing from the same row removes the server record again.
        assertTrue(server.store().records(Store.QUESTION_FOLLOWS).isEmpty());
    }

    /** 20 questions a page; the end of the list asks the next page, which is appended. */
    @Test
    public void questionsPageByTwenty() {
        for (int i = 0; i < 20; i++) {
            // Adds 20 subjects of type 1 to the ones the server already holds.
            server.store().add(Store.SUBJECTS, new Gson().fromJson("{\"typeID\":1,\"title\":\"问题" + i + "\"}", JsonObject.class));
        }
        ListView list = (ListView) column().findViewById(R.id.question_list);
        // The first page stops at 20 rows even though more subjects exist.
        Await.until(() -> rows(list) == 20);
        scrollToEnd(list);
        // The next page appends the remaining 2 rows, for 22 in all.
        Await.until(() -> rows(list) == 22);
        // getItem on the outer adapter counts header views, so the 22nd row sits at header count +
        // 21.
        assertEquals("问题19", ((QuestionListBean) list.getAdapter().getItem(list.getHeaderViewsCount() + 21)).getTitle());
    }

    /** The waiting questions ("待回答"), 20 a page after the last one shown, the next page appended. */
    @Test
    public void otherAnswersPageAfterTheLastRow() {
        // Adds 21 asks for subject 7001 to the ones the server already holds.
        for (int i = 0; i < 21; i++) {
            server.store().add(Store.ASKS, new Gson().fromJson("{\"subjectID\":7001,\"question\":\"提问" + i + "\",\"userName\":\"网友\"}", JsonObject.class));
        }
        QuestionListBean question = new Gson().fromJson("{\"fileId\":7001,\"title\":\"交通局长在线答疑\"}", QuestionListBean.class);
        QuestionDetailActivity activity = Robolectric.buildActivity(QuestionDetailActivity.class, new Intent().putExtra("question", question)).setup().get();
        ((ViewPager) activity.findViewById(R.id.question_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The waiting list is in the second fragment, index 1.
        ListView waiting = (ListView) activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.question_list);
        Await.until(() -> rows(waiting) == 20);
        // The first page holds 20 rows, among them 提问20 marked 等待回答.
        assertTrue(AppStarter.texts(waiting).containsAll(Arrays.asList("提问20", "等待回答")));
        scrollToEnd(waiting);
        // The page after the last row shown adds 2 rows. The last of them is an ask that was on
        // the server before the loop.
        Await.until(() -> rows(waiting) == 22);
        QuestionAnwserBean last = (QuestionAnwserBean) ((HeaderViewListAdapter) waiting.getAdapter()).getWrappedAdapter().getItem(21);
        assertEquals("12路公交会调整吗？", last.getQuestion());
    }

    /** "话题" of my questions: the topics under the question header, whose text unfolds and folds at the arrow. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // text measured as drawn, so the header's text wraps
    public void topicsShowUnderTheHeaderThatUnfolds() {
        logIn();
        Activity mine = myQuestions(column());
        ((ViewPager) mine.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Page 2 of the pager holds the topics; both topic titles must be shown.
        Await.until(() -> AppStarter.texts(mine.getWindow().getDecorView()).containsAll(Arrays.asList("交通局长在线答疑", "营养师谈冬季饮食")));
        ExpandTextView text = (ExpandTextView) mine.findViewById(R.id.discovery_questions_info);
        // The header text starts folded at two lines; native graphics mode lets the text measure
        // as wider than one line.
        assertEquals(2, text.getTextView().getMaxLines());
        mine.findViewById(R.id.discovery_questions_icon).performClick();
        // Runs the main-looper work due within one second of the click before the line count is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(text.getTextView().getMaxLines() > 2);
        mine.findViewById(R.id.discovery_questions_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(2, text.getTextView().getMaxLines());
    }

    /** A question the server refuses (no such subject): the text stays, and the reader is told. */
    @Test
    public void aRefusedQuestionKeepsTheText() {
        // Records the ask count first, so the test can show the refused ask adds nothing.
        int asks = server.store().records(Store.ASKS).size();
        // Subject 9999 has no record on the server, so the ask is refused.
        QuestionListBean question = new Gson().fromJson("{\"fileId\":9999}", QuestionListBean.class);
        QuestionDetailActivity activity = Robolectric.buildActivity(QuestionDetailActivity.class, new Intent().putExtra("question", question)).setup().get();
        ((TextView) activity.findViewById(R.id.question_input)).setText("还在吗？");
        activity.findViewById(R.id.question_send).performClick();
        Await.until(() -> "提问失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("还在吗？", ((TextView) activity.findViewById(R.id.question_input)).getText().toString());
        // The send button is enabled again after the failure, so the reader can retry.
        assertTrue(activity.findViewById(R.id.question_send).isEnabled());
        assertEquals(asks, server.store().records(Store.ASKS).size());
    }
}
