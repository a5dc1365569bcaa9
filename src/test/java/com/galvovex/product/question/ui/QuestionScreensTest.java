package com.galvovex.product.question.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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
import com.galvovex.product.welcome.ui.AppStarter;
import com.galvovex.stubserver.Store;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

        final ListView answers = (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.question_list);
        Await.until(() -> ((HeaderViewListAdapter) answers.getAdapter()).getWrappedAdapter().getCount() == 1);
        QuestionAnwserBean answer = (QuestionAnwserBean) ((HeaderViewListAdapter) answers.getAdapter()).getWrappedAdapter().getItem(0);
        assertEquals("周末运营延长至23点。", answer.getAnswer());
        assertEquals("共1个回答", ((TextView) activity.findViewById(R.id.question_answer_count)).getText().toString());

        ((TextView) activity.findViewById(R.id.question_input)).setText("地铁票价会调整吗？");
        activity.findViewById(R.id.question_send).performClick();
        Await.until(() -> ((TextView) activity.findViewById(R.id.question_input)).length() == 0);
        JsonObject asked = server.store().records(Store.ASKS).get(server.store().records(Store.ASKS).size() - 1);
        assertEquals("地铁票价会调整吗？", asked.get("question").getAsString());
        assertEquals(7001, asked.get("subjectID").getAsInt());
    }

    /** The question column (107): questions, type tabs; "my questions" (310) as openColumn starts it: the reader's ask. */
    @Test
    public void columnListsByTypeAndMyQuestionsShowTheReadersAsk() {
        ReaderApplication app = ReaderApplication.getInstance();
        CacheManager.getInstance(app).put("login_siteID_" + ReaderApplication.siteId,
                "{\"code\":\"1\",\"member\":{\"uid\":\"1001\",\"userid\":\"50001\"}}");
        ReaderApplication.isLogin = true;
        Column column = new Column();
        column.setColumnStyle(107);
        Activity screen = Robolectric.buildActivity(ColumnFragmentActivity.class, new Intent().putExtra("column", column)).setup().get();
        ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.question_types);
        View rows = screen.findViewById(R.id.question_list);
        Await.until(() -> tabs.getChildCount() == 3 && AppStarter.texts(rows).contains("交通局长在线答疑"));
        assertEquals("[全部, 政务, 生活]", AppStarter.texts(tabs).toString());
        tabs.getChildAt(2).performClick();
        Await.until(() -> !AppStarter.texts(rows).contains("交通局长在线答疑"));

        column.setColumnStyle(310);
        ColumnUtils.openColumn(screen, column, app);
        Activity mine = AppStarter.followTo(screen, ColumnFragmentActivity.class);
        ((ViewPager) mine.findViewById(R.id.viewpager)).setCurrentItem(1);
        Await.until(() -> AppStarter.texts(mine.getWindow().getDecorView()).containsAll(Arrays.asList("三号线周末运营到几点？", "王局长 答：周末运营延长至23点。")));
    }
}
