/*
 * Drives the ask-government, interaction, message and activity-join screens end to end under
 * Robolectric, against the stub server that ServerRule runs, and then checks the records that
 * server stored. Each test opens a column screen through openColumn and follows each started
 * activity with AppStarter.followTo. Where a real picker would answer, the test hands the result
 * back itself with receiveResult. The helpers share no state besides the server rule and the
 * Robolectric application, so popups and dropdowns are always found as the latest ones shown. That
 * means each helper must run right after the click that opens them.
 */
package com.galvovex.product.askgov.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.bean.Column;
import com.galvovex.product.campaign.ui.JoinActivity;
import com.galvovex.product.home.ui.ColumnFragmentActivity;
import com.galvovex.product.home.ui.InteractionSubmitActivity;
import com.galvovex.product.util.multiplechoicealbun.AlbumActivity;
import com.galvovex.product.util.multiplechoicealbun.ImageDelActivity;
import com.galvovex.product.welcome.ui.AppStarter;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AskGovScreensTest {
    /**
     * A fresh server rule runs for each test; last() reads the newest record, so every check
     * assumes the submission under test was the last one appended.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** Interaction (5001) and activities (221) columns: their items, their forms; joining sends name and phone. */
    @Test
    public void listsShowTheServersItemsAndOpenTheirForms() {
        // Builds ColumnFragmentActivity for column 20 with style 5001 through setup(), so the list
        // and its submit button exist before the click.
        Activity interaction = openColumn(20, 5001);
        interaction.findViewById(R.id.interaction_list_submit).performClick();
        Activity submit = AppStarter.followTo(interaction, InteractionSubmitActivity.class);
        ((GridView) submit.findViewById(R.id.interaction_submit_gridview)).performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.see_select_images_popupwindow_btn_1).performClick();
        Activity album = AppStarter.followTo(submit, AlbumActivity.class);
        // The album asks for storage permissions first; granting them lets it scan, and with no
        // pictures on the test device it shows its empty view.
        AppStarter.grantRequestedPermissions(album);
        assertTrue(album.findViewById(R.id.album_empty).isShown());

        Activity activities = openColumn(18, 221);
        ListView rows = (ListView) activities.findViewById(R.id.side_activity_list);
        // Rows arrive from the server asynchronously, so the test waits for the ended campaign's
        // title before touching any child; getChildAt counts visible children, so header rows are
        // skipped by adding getHeaderViewsCount.
        Await.until(() -> AppStarter.texts(rows).contains("冬季长跑打卡（已结束）"));
        View open = rows.getChildAt(rows.getHeaderViewsCount());
        assertTrue(AppStarter.texts(open).contains("进行中"));
        // The first data row must be the ongoing campaign and the second the ended one, whose join
        // button must be disabled.
        assertFalse(rows.getChildAt(rows.getHeaderViewsCount() + 1).findViewById(R.id.side_activity_join).isEnabled());
        open.findViewById(R.id.side_activity_join).performClick();
        Activity join = AppStarter.followTo(activities, JoinActivity.class);
        ((EditText) join.findViewById(R.id.name)).setText("张三");
        ((EditText) join.findViewById(R.id.phonenum)).setText("12345");
        // A five-digit phone number is refused with a toast before any request, so no join record
        // is written at this point.
        join.findViewById(R.id.ok).performClick();
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        ((EditText) join.findViewById(R.id.phonenum)).setText("13800138000");
        shadowOf(Looper.getMainLooper()).idle();  // the click binder takes one click a frame
        join.findViewById(R.id.ok).performClick();
        // A successful join finishes the screen, and waiting for that keeps the store check from
        // racing the request.
        Await.until(join::isFinishing);
        assertEquals("成功参加活动", ShadowToast.getTextOfLatestToast());
        JsonObject joined = last(server.store().records("joins"));
        // 1401 is the article id the stub server lists for the ongoing row; the join record must
        // carry it together with the typed name and phone.
        assertEquals(1401, joined.get("articleId").getAsInt());
        assertEquals("张三", joined.get("name").getAsString());
        assertEquals("13800138000", joined.get("phone").getAsString());
    }

    /** From the ask-government list: region, type, department, one album picture, then two, less the first; uploaded, saved, listed. */
    @Test
    public void aQuestionWithPicturesIsUploadedSavedAndListed() throws Exception {
        // Column 19 with style 222 is the ask-government list; the test waits for a known question
        // before opening the form from it.
        Activity list = openColumn(19, 222);
        Await.until(() -> AppStarter.texts(list.findViewById(R.id.askgov_list)).contains("小区门口路灯坏了"));
        list.findViewById(R.id.askgov_ask).performClick();
        Activity form = AppStarter.followTo(list, AskGovSubmitActivity.class);
        pickAll(form);
        addPictures(form, R.id.see_live_submit_gridview, picture("a.jpg"));
        // The album is answered a second time with both a.jpg and b.jpg, which is the full new
        // selection rather than an addition to the first answer.
        addPictures(form, R.id.see_live_submit_gridview, picture("a.jpg"), picture("b.jpg"));
        ((GridView) form.findViewById(R.id.see_live_submit_gridview)).performItemClick(null, 0, 0);
        Activity remove = AppStarter.followTo(form, ImageDelActivity.class);
        remove.findViewById(R.id.image_del_delete).performClick();
        // Robolectric does not deliver the deletion screen's result by itself, so the form
        // receives it with that screen's own intent, result code and result data.
        shadowOf(form).receiveResult(remove.getIntent(), shadowOf(remove).getResultCode(), shadowOf(remove).getResultIntent());
        // the upload names follow the pictures chosen again and the one removed
        assertEquals(Arrays.asList("b.jpg", "camera_default"), ((AskGovSubmitActivity) form).imageNames);
        type(form, R.id.BL_ET_title, "公交站牌缺失");
        type(form, R.id.BL_ET_content, "河西站的站牌被撞倒了");
        type(form, R.id.BL_ET_name, "李四");
        type(form, R.id.BL_ET_tel, "13800138000");
        form.findViewById(R.id.title_submit).performClick();
        // Submitting uploads first and then saves, both asynchronously; isFinishing only turns
        // true after the save succeeds.
        Await.until(form::isFinishing);

        JsonObject saved = last(server.store().records("submissions"));
        assertEquals("askgov", saved.get("kind").getAsString());
        assertEquals("城区", saved.get("regionName").getAsString());
        assertEquals("咨询", saved.get("group").getAsString());
        assertEquals("市交通运输局", saved.get("department").getAsString());
        assertEquals("李四", saved.get("realName").getAsString());
        // Only one image URL is saved, although imageNames holds two entries, matching the single
        // picture left after the deletion.
        assertEquals(1, saved.getAsJsonArray("imgUrls").size());
        // the upload carries the name of the picture that is left
        assertEquals("b.jpg", last(server.store().records("uploads")).get("fileName").getAsString());
        // A new list activity fetches again, so finding the new title there proves the submission
        // reached the list's source.
        Activity after = openColumn(19, 222);
        Await.until(() -> AppStarter.texts(after.findViewById(R.id.askgov_list)).contains("公交站牌缺失"));
    }

    /** The form's refusals with its own messages, the title cut at the configured length, and asking anonymously. */
    @Test
    public void theQuestionFormRefusesBadInputAndAsksAnonymously() {
        Column column = new Column();
        column.setColumnId(19);
        // The form is built directly with only a column id, which skips the list; only the form's
        // own checks and the anonymous path are tested here.
        Activity form = Robolectric.buildActivity(AskGovSubmitActivity.class, new Intent().putExtra("column", column)).setup().get();
        pickAll(form);
        type(form, R.id.BL_ET_content, "河西站的站牌被撞倒了");
        // The content is filled but the title is empty, so the title check is the one that
        // refuses.
        form.findViewById(R.id.title_submit).performClick();
        assertEquals("请输入提问标题", ShadowToast.getTextOfLatestToast());

        // The hint shows the length limit only after the configured value loads, and the cut
        // relies on that value, so the insert waits for "20" to appear in the hint.
        Await.until(() -> ((EditText) form.findViewById(R.id.BL_ET_title)).getHint().toString().contains("20"));
        ((EditText) form.findViewById(R.id.BL_ET_title)).getText().insert(0, "一二三四五六七八九十一二三四五六七八九十多余");
        assertEquals(20, text(form, R.id.BL_ET_title).length());
        assertEquals("字数不能超过20字", ShadowToast.getTextOfLatestToast());
        type(form, R.id.BL_ET_name, "李四");
        type(form, R.id.BL_ET_tel, "12345");
        form.findViewById(R.id.title_submit).performClick();
        assertEquals("手机号码格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        // Counted after the refused submit, so the anonymous submission below must add exactly one
        // record.
        int before = server.store().records("submissions").size();

        // Ticking anonymous hides the real-name block, so the bad phone typed earlier no longer
        // blocks the submit.
        form.findViewById(R.id.name_checkbox).performClick();
        assertFalse(form.findViewById(R.id.realname_layout).isShown());
        form.findViewById(R.id.title_submit).performClick();
        Await.until(form::isFinishing);
        JsonObject saved = last(server.store().records("submissions"));
        assertEquals(before + 1, server.store().records("submissions").size());
        // Anonymous submissions store the fixed anonymous nickname and an empty phone instead of
        // the typed name and number.
        assertEquals("匿名网友", saved.get("realName").getAsString());
        assertEquals("", saved.get("phone").getAsString());
    }

    /** A message (5002) from its list, with a picture and the location: refused without title, failed while the server is down, then saved and listed. */
    @Test
    public void aMessageWithPictureAndLocationIsSentFromItsList() throws Throwable {
        // The form fills its location field when it is created, so the permission, the last known
        // network fix and the geocoder answer must all be in place before the list opens it.
        ReaderApplication app = (ReaderApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.125);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address place = new Address(Locale.CHINA);
        place.setAdminArea("浙江省");
        place.setLocality("杭州市");
        place.setSubLocality("西湖区");
        place.setThoroughfare("文三路");
        // The geocoder that LocationClient hands out for the app is made to return one address
        // whose parts make up the expected location text.
        shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(place));

        Activity list = openColumn(21, 5002);
        list.findViewById(R.id.interaction_list_submit).performClick();
        Activity form = AppStarter.followTo(list, InteractionSubmitActivity.class);
        // The shown location is admin area, locality, sub-locality and thoroughfare joined with no
        // separators.
        assertEquals("浙江省杭州市西湖区文三路", text(form, R.id.interaction_submit_location));
        addPictures(form, R.id.interaction_submit_gridview, picture("c.jpg"));
        type(form, R.id.interaction_submit_content, "小区垃圾清运不及时");
        form.findViewById(R.id.title_submit).performClick();
        // The content is filled but the title is empty, so the form refuses with its own title
        // toast before sending anything.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

        type(form, R.id.interaction_submit_title, "垃圾清运");
        type(form, R.id.interaction_submit_phone, "13800138000");
        // With the server stopped, the submit must fail with a toast and leave the form open, with
        // its picture still in place.
        server.stop();
        form.findViewById(R.id.title_submit).performClick();
        Await.until(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        // Two tiles are expected: the one picture and the add tile that always follows it.
        assertEquals(2, ((GridView) form.findViewById(R.id.interaction_submit_gridview)).getAdapter().getCount());
        // After the restart the same form submits again without re-picking, so a failed send keeps
        // all its input.
        server.restart();
        form.findViewById(R.id.title_submit).performClick();
        Await.until(form::isFinishing);

        JsonObject saved = last(server.store().records("submissions"));
        assertEquals("垃圾清运", saved.get("title").getAsString());
        assertEquals("13800138000", saved.get("phone").getAsString());
        assertEquals("浙江省杭州市西湖区文三路", saved.get("location").getAsString());
        // The longitude is stored as the text form of the fix's value.
        assertEquals("120.125", saved.get("longitude").getAsString());
        assertEquals(1, saved.getAsJsonArray("imgUrls").size());
        Activity after = openColumn(21, 5002);
        Await.until(() -> AppStarter.texts(after.findViewById(R.id.interaction_list)).contains("垃圾清运"));
    }

    /** Chooses the first region, the first type and the second department once they are loaded. */
    private static void pickAll(Activity form) {
        // The three spinners are filled from the server and from a config that a started service
        // loads, so each poll runs pending services and then checks that all three show text.
        Await.until(() -> {
            AppStarter.runStartedServices();  // the config the departments come from
            return !text(form, R.id.city_spinner).isEmpty() && !text(form, R.id.type_spinner).isEmpty()
                    && !text(form, R.id.part_spinner).isEmpty();
        });
        pick(form, R.id.city_spinner, 0);
        pick(form, R.id.type_spinner, 0);
        // Index 1 picks the second department, whose name the ask-government test finds in the
        // saved record.
        pick(form, R.id.part_spinner, 1);
    }

    private static void pick(Activity form, int spinner, int index) {
        // A click opens the spinner's dropdown, and the item is clicked in the latest list popup,
        // so no other popup may open in between.
        form.findViewById(spinner).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView()
                .performItemClick(null, index, 0);
    }

    /** Taps the add tile, chooses the album, and hands back the album's answer: these pictures. */
    private static void addPictures(Activity form, int grid, String... paths) {
        GridView tiles = (GridView) form.findViewById(grid);
        // The add tile is always the last one, so its position is the adapter count minus one.
        tiles.performItemClick(null, tiles.getAdapter().getCount() - 1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.see_select_images_popupwindow_btn_1).performClick();
        // The album is never run; its start intent is taken and answered with RESULT_OK and the
        // mediaType and dataList extras that the form reads.
        Intent album = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("mediaType", "picture")
                .putExtra("dataList", new ArrayList<>(Arrays.asList(paths))));
    }

    private static String picture(String name) throws IOException {
        // Writes a real 40 by 30 JPEG at quality 90 into the app's files directory, so the form
        // can decode it; calling it again with the same name overwrites the file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static JsonObject last(List<JsonObject> records) {
        // Throws IndexOutOfBoundsException on an empty list, so callers must only use it after a
        // record is expected.
        return records.get(records.size() - 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Activity openColumn(int id, int style) {
        Column column = new Column();
        column.setColumnId(id);
        // The column style decides which screen ColumnFragmentActivity hosts; the id decides what
        // the server returns for it.
        column.setColumnStyle(style);
        return Robolectric.buildActivity(ColumnFragmentActivity.class, new Intent().putExtra("column", column)).setup().get();
    }
}
