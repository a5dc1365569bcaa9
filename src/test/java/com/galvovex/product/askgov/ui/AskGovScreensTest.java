package com.galvovex.product.askgov.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ServerRule;
import com.galvovex.product.bean.Column;
import com.galvovex.product.campaign.ui.JoinActivity;
import com.galvovex.product.home.ui.ColumnFragmentActivity;
import com.galvovex.product.home.ui.InteractionSubmitActivity;
import com.galvovex.product.util.multiplechoicealbun.AlbumActivity;
import com.galvovex.product.welcome.ui.AppStarter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AskGovScreensTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Ask-government (222), interaction (5001), activities (221) columns: their items, their forms. */
    @Test
    public void listsShowTheServersItemsAndOpenTheirForms() {
        Activity list = openColumn(19, 222);
        Await.until(() -> AppStarter.texts(list.findViewById(R.id.askgov_list)).contains("小区门口路灯坏了"));
        list.findViewById(R.id.askgov_ask).performClick();
        Activity form = AppStarter.followTo(list, AskGovSubmitActivity.class);
        Await.until(() -> text(form, R.id.city_spinner).equals("城区") && text(form, R.id.type_spinner).equals("咨询"));

        Activity interaction = openColumn(20, 5001);
        interaction.findViewById(R.id.interaction_list_submit).performClick();
        Activity submit = AppStarter.followTo(interaction, InteractionSubmitActivity.class);
        ((GridView) submit.findViewById(R.id.interaction_submit_gridview)).performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.see_select_images_popupwindow_btn_1).performClick();
        Activity album = AppStarter.followTo(submit, AlbumActivity.class);
        AppStarter.grantRequestedPermissions(album);
        assertTrue(album.findViewById(R.id.album_empty).isShown());

        Activity activities = openColumn(18, 221);
        ListView rows = (ListView) activities.findViewById(R.id.side_activity_list);
        Await.until(() -> AppStarter.texts(rows).contains("冬季长跑打卡（已结束）"));
        View open = rows.getChildAt(rows.getHeaderViewsCount());
        assertTrue(AppStarter.texts(open).contains("进行中"));
        assertFalse(rows.getChildAt(rows.getHeaderViewsCount() + 1).findViewById(R.id.side_activity_join).isEnabled());
        open.findViewById(R.id.side_activity_join).performClick();
        assertEquals(1401, AppStarter.followTo(activities, JoinActivity.class).getIntent().getIntExtra("articleId", 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Activity openColumn(int id, int style) {
        Column column = new Column();
        column.setColumnId(id);
        column.setColumnStyle(style);
        return Robolectric.buildActivity(ColumnFragmentActivity.class, new Intent().putExtra("column", column)).setup().get();
    }
}
