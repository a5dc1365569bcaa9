package com.galvovex.product.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ServerRule;
import com.galvovex.product.comment.presenter.CommentAdapterHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TmpBaseScreensCheckTest {
    @Rule
    public ServerRule server = new ServerRule();

    public static class HookActivity extends BaseActivity {
        List<String> calls = new ArrayList<>();
        @Override protected int getLayoutId() { return R.layout.comment_dialog; }
        @Override protected String getTitleText() { return "标题"; }
        @Override protected void initExtras(Bundle extras) { calls.add("extras:" + extras.getString("k")); }
        @Override protected void initPresenter() { calls.add("presenter"); }
        @Override protected void initViews() { calls.add("views:" + (findViewById(R.id.comment_dialog_input) != null)); }
        @Override protected void initData() { calls.add("data"); }
    }

    public static class PostActivity extends CommentBaseActivity {
        @Override protected int getLayoutId() { return R.layout.comment_dialog; }
        @Override protected void initViews() { commentHelper = new CommentAdapterHelper(this, application); }
    }

    public static class LazyFragment extends BaseFragment {
        List<String> calls = new ArrayList<>();
        @Override protected int getLayoutId() { return R.layout.comment_dialog; }
        @Override protected void parseArguments(Bundle a) { calls.add("args"); }
        @Override protected void initViewsAndEvents() { calls.add("views"); }
        @Override protected void onFirstUserVisible() { calls.add("first"); }
        @Override protected void onUserVisible() { calls.add("visible"); }
        @Override protected void onUserInvisible() { calls.add("invisible"); }
    }

    @Test
    public void hooks() {
        Intent intent = new Intent().putExtra("k", "v");
        HookActivity a = Robolectric.buildActivity(HookActivity.class, intent).setup().get();
        assertEquals("[extras:v, presenter, views:true, data]", a.calls.toString());
        assertEquals("标题", ((TextView) a.findViewById(R.id.tv_home_title)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.title_bar_back).getVisibility());
    }

    @Test
    public void commentPost() {
        Intent intent = new Intent().putExtra("newsid", 1001).putExtra("source", 0);
        PostActivity a = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        int before = server.store().commentCount(1001);
        a.commentDialog.show();
        ((EditText) a.commentDialog.findViewById(R.id.comment_dialog_input)).setText("好文章");
        a.commentDialog.findViewById(R.id.comment_dialog_send).performClick();
        Await.until(() -> server.store().commentCount(1001) == before + 1);
    }

    @Test
    public void lazy() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LazyFragment f = new LazyFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        f.setUserVisibleHint(false);
        f.setUserVisibleHint(true);
        assertEquals("[args, views, first, invisible, visible]", f.calls.toString());
    }
}
