package com.galvovex.product.question.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ServerRule;
import com.galvovex.product.question.bean.QuestionAnwserBean;
import com.galvovex.product.question.bean.QuestionListBean;
import com.galvovex.stubserver.Store;
import com.google.gson.JsonObject;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
