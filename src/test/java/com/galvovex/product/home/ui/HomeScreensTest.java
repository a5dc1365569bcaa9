/*
 * Hosts the tip-off fragment alone in a bare FragmentActivity, fills in its title and content,
 * submits, and reads the tip back from the stub server's store as the last submission.
 */
package com.galvovex.product.home.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ServerRule;
import com.galvovex.stubserver.Store;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    /**
     * JUnit builds a new rule for each test; the submissions it records are read at the end.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** The tip-off column (5003) as ColumnUtils makes it: the form goes to the server's tipoff. */
    @Test
    public void baoliaoSendsATipOff() {
        // A bare host activity, so only the fragment's own code runs.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeBaoliaoFragment fragment = new HomeBaoliaoFragment();
        // commitNow attaches the fragment synchronously, so getView is non-null on the next lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ((EditText) fragment.getView().findViewById(R.id.baoliao_title)).setText("路灯坏了");
        ((EditText) fragment.getView().findViewById(R.id.baoliao_content)).setText("人民路口的路灯一周没亮");
        fragment.getView().findViewById(R.id.baoliao_submit).performClick();
        final EditText content = (EditText) fragment.getView().findViewById(R.id.baoliao_content);
        // The content field is cleared once the submission has gone through, which is what the
        // wait relies on.
        Await.until(() -> content.length() == 0);

        List<JsonObject> sent = server.store().records(Store.SUBMISSIONS);
        // The tip just sent is the last submission recorded.
        JsonObject tip = sent.get(sent.size() - 1);
        assertEquals("tipoff", tip.get("kind").getAsString());
        assertEquals("人民路口的路灯一周没亮", tip.get("content").getAsString());
    }
}
