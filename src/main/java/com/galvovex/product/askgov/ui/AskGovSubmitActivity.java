/*
 * Collects a question for submission: a title, content, an optional real name and phone, a region,
 * a question type and a department, plus up to nine pictures or a video selection. It posts them
 * in the background through ReaderHelper.submitReport. initViews builds the grid adapter and the
 * listeners. initData then fills the media list from the intent extras and fills the region and
 * type spinners, first from cache and then from the network; it calls imageAdapter, so initViews
 * must already have run. The presenter's ConfigView callback showConfig supplies the departments
 * and the word limits. imagePaths and imageNames are parallel lists shared by the grid, the picker
 * popup, onActivityResult and the submit task, and a "camera_default" entry at the end serves as
 * the add tile while there are fewer than nine items.
 */
package com.galvovex.product.askgov.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.contract.ConfigView;
import com.galvovex.product.download.ReaderHelper;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.util.JsonUtil;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.util.multiplechoicealbun.AlbumActivity;
import com.galvovex.product.util.multiplechoicealbun.ImageDelActivity;
import com.galvovex.product.util.multiplechoicealbun.adapter.ImageGridAdapter;
import com.galvovex.product.util.multiplechoicealbun.utils.BitmapLoader;
import com.galvovex.product.util.multiplechoicealbun.utils.ImageFileSaver;
import com.galvovex.product.view.nicespinner.NiceSpinner;
import com.galvovex.product.welcome.beans.ConfigResponse;
import com.galvovex.product.welcome.presenter.SplashPresenter;
import com.galvovex.product.welcome.presenter.SplashPresenterImpl;
import com.galvovex.product.widget.TypefaceEditText;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AskGovSubmitActivity extends BaseActivity implements ConfigView {
    @Bind(R.id.see_live_submit_gridview)
    GridView vGridView;
    @Bind(R.id.title_submit)
    TextView submitBtn;
    @Bind(R.id.BL_ET_content)
    TypefaceEditText contentView;
    @Bind(R.id.BL_ET_title)
    TypefaceEditText topicView;
    @Bind(R.id.BL_ET_name)
    TextView nameView;
    @Bind(R.id.BL_ET_tel)
    TextView phoneView;
    @Bind(R.id.name_checkbox)
    ImageView nameAgree;
    @Bind(R.id.agreement_checkbox)
    ImageView agreement;
    @Bind(R.id.agreement_tv)
    TextView agreementText;
    @Bind(R.id.realname_layout)
    View realname_layout;
    @Bind(R.id.city_spinner)
    NiceSpinner citySpinner;
    @Bind(R.id.type_spinner)
    NiceSpinner typeSpinner;
    @Bind(R.id.part_spinner)
    NiceSpinner partSpinner;
    @Bind(R.id.askgov_layout)
    View parentView;
    /**
     * Bound to the imagePaths list object. In-place edits to that list appear after
     * notifyDataSetChanged, and onActivityResult replaces the adapter with a new instance.
     */
    ImageGridAdapter imageAdapter;
    /**
     * When true, validateForm stops before the name and phone checks, and submitInput sends a
     * fixed name, an empty phone and userId "0".
     */
    private boolean anonymous;  //匿名提问
    /**
     * Set to true in initListeners before any click. It decides whether the submit button is
     * clickable, including after a failed upload.
     */
    private boolean agreed;   //同意互动公约
    /**
     * Passed to submitReport and receives upload progress messages with what == 1.
     */
    private SubmitHandler handler;
    // 存储照片全路径
    public ArrayList<String> imagePaths = new ArrayList<String>();
    // 存储视频略缩图
    public ArrayList<String> videoThumbnails = new ArrayList<String>();
    // 存储片名
    public ArrayList<String> imageNames = new ArrayList<String>();
    /**
     * Holds the last full selection received from the intent or the album. The cast from
     * getSerializable can leave it null, which every reader checks.
     */
    public ArrayList<String> dataList = new ArrayList<String>();

    /**
     * Captured from the input views at each submitInput call, after trimming.
     */
    private String title, content, realName, phone;
    /**
     * True from the moment the upload starts until onPostExecute, and onBackPressed refuses to
     * leave while it is set.
     */
    private boolean submitting = false;
    /**
     * Category maps read by the key "catID" for the id and "catName" for the label, each list kept
     * at the same index as its names list.
     */
    ArrayList<Map<String, String>> cityItems;
    ArrayList<Map<String, String>> typeItems;
    /**
     * Labels shown by the spinners. The selection listeners use one spinner position to index both
     * a names list and its items list, so each pair is refilled together.
     */
    private LinkedList<String> cityNames = new LinkedList<String>();
    private LinkedList<String> typeNames = new LinkedList<String>();
    /**
     * Department labels come only from the config's askTo list and have no id.
     */
    private LinkedList<String> departmentNames = new LinkedList<String>();

    /**
     * These stay null until the matching spinner reports a selection, and validateForm rejects a
     * blank value.
     */
    private String departmentName;
    private String groupName, groupId;
    private String regionName, regionId;
    /**
     * Read again from DeviceUtils at each submit and sent both as the "device" field and as a
     * separate submitReport argument.
     */
    private String deviceId;
    private String userId;
    private Account account;

    /**
     * Sent as userName when not anonymous, so a guest without an account sends null.
     */
    private String nickname;
    // 用户选择图片或视频的标识
    private String mediaType;
    /**
     * Set by the camera button just before the capture intent starts, and read back when request
     * 100 returns.
     */
    private Uri cameraUri;//照相机保存的路径
    private SplashPresenter presenter = null;
    /**
     * Defaults that showConfig keeps when the config value is missing or not an integer.
     */
    private int titleMaxLength = 20;//标题最大长度
    private int contentMaxLength = 200;//内容最大长度

    @Override
    protected String getTitleText() {
        return "我要提问";
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    /**
     * Seeds the media list from the extras, draws the cached categories at once, refreshes them
     * from the network, and starts the config load.
     */
    @Override
    protected void initData() {

        // The extras may carry a single "path" (one photo) and a serializable "dataList" of album
        // paths. Either can be absent.
        Bundle extras = getIntent().getExtras();

        //一张是固定拍照的图片，加上n张来自相册的图片
        String path = extras.getString("path");
        dataList = (ArrayList<String>) extras.getSerializable("dataList");

        // The single path goes first, so it appears before the album paths in the grid.
        if (path != null) {
            imagePaths.add(path);
            imageNames.add(new File(path).getName());
        }
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                String imagePath = dataList.get(i);
                imagePaths.add(imagePath);
                imageNames.add(new File(imagePath).getName());
            }
        }
        // mediaType stays null when nothing came in, and the picker popup reads null as no media
        // chosen yet.
        if (!imagePaths.isEmpty()) {
            mediaType = "picture";
        }
        // 图片不足9张时，在末尾添加添加按钮
        if (imagePaths.size() < 9) {
            imagePaths.add("camera_default");//末尾的灰色相机
            imageNames.add("camera_default");
        }

        // The adapter already holds this same imagePaths object, so a notify is enough here.
        imageAdapter.notifyDataSetChanged();
        // The region list draws at once from cache. When the cache has no parseable JSON,
        // parseCategories returns null and updateCitySpinner leaves the spinner empty until the
        // network result arrives.
        String cityUrl = ReaderHelper.getCatsUrl(application.serverUrl, ReaderApplication.siteId, "REGION");
        String jsonCities = cache.getAsString(cityUrl);
        updateCitySpinner(parseCategories(jsonCities));
        // Only non-blank responses overwrite the cache, so a failed fetch keeps the last good
        // copy. The spinner is only replaced when the parsed list is non-empty.
        new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {

            @Override
            protected ArrayList<Map<String, String>> doInBackground(Void... v) {
                String json = ReaderHelper.loadText(cityUrl);
                if (!StringUtils.isBlank(json))
                    cache.put(cityUrl, json);
                return parseCategories(json);
            }

            @Override
            protected void onPostExecute(ArrayList<Map<String, String>> cats) {
                if (cats != null && cats.size() > 0)
                    updateCitySpinner(cats);
            }
        }.execute();


        //业务类型
        String typeUrl = ReaderHelper.getCatsUrl(application.serverUrl, ReaderApplication.siteId, "QA");
        // Question types follow the same cache-then-network pattern, using the "QA" category URL
        // instead of "REGION".
        String jsonTypes = cache.getAsString(typeUrl);
        updateTypeSpinner(parseCategories(jsonTypes));
        new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {

            @Override
            protected ArrayList<Map<String, String>> doInBackground(Void... v) {
                String json = ReaderHelper.loadText(typeUrl);
                if (!StringUtils.isBlank(json))
                    cache.put(typeUrl, json);
                return parseCategories(json);
            }

            @Override
            protected void onPostExecute(ArrayList<Map<String, String>> types) {
                if (types != null && types.size() > 0)
                    updateTypeSpinner(types);
            }
        }.execute();

        // The presenter is created once, with this activity as its ConfigView; showConfig below is
        // the callback that applies the departments and the word limits.
        if (presenter == null)
            presenter = new SplashPresenterImpl(context, this);
        presenter.start();
    }

    @Override
    protected void initViews() {

        // Must run before initData, because updateCitySpinner and updateTypeSpinner clear these
        // lists and would fail on null.
        initLists();

        // 从本地得到用户的信息
        account = getAccount();

        // Guests have no account, so userId, nickname and phone stay null and the name and phone
        // fields start empty.
        if (account != null) {
            userId = account.getMember().getUserid();
            nickname = account.getMember().getNickname();
            phone = account.getMember().getPhone();
        }

        //设置提交按钮
        submitBtn.setVisibility(View.VISIBLE);

        // Created before any upload, because SubmitTask hands it to submitReport.
        handler = new SubmitHandler(this);

        // 设置去除选择过的背景色
        vGridView.setSelector(new ColorDrawable(0));
        // 缺少videoThumbnails
        imageAdapter = new ImageGridAdapter(context, imagePaths);

        // The grid starts with whatever imagePaths holds now. initData later adds the incoming
        // media and the tile to the same list.
        vGridView.setAdapter(imageAdapter);
        //如果已经保存了，就用它
        nameView.setText(nickname);
        phoneView.setText(phone);

        initListeners();

    }

    private void initLists() {
        cityItems = new ArrayList<Map<String, String>>();
        typeItems = new ArrayList<Map<String, String>>();
    }

    private void initListeners() {
        //设置GridView的点击事件
        vGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                hideKeyboard(vGridView);
                // A cell opens the picker only when it holds a "default" marker and is the last
                // entry, for example position 2 of [a, b, camera_default]. Any other cell opens
                // ImageDelActivity for that position, and its result returns as request 300.
                if (imagePaths.get(position).contains("default")
                        && position == imagePaths.size() - 1 && imagePaths.size() - 1 != 9) {
                    new ImagePickerPopup(context, parentView).setOutsideTouchable(true);
                } else {
                    // 点击后可以对图片进行删除 跳转空间包带过去
                    Intent intent = new Intent(context, ImageDelActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("mediaType", mediaType);
                    LogUtil.logDebug("AAA", "AAA----deleteiamgepath:" + imagePaths.get(position));
                    // For a video selection the preview path comes from videoThumbnails at the
                    // same index, so those thumbnails line up with imagePaths.
                    if ("picture".equals(mediaType)) {
                        intent.putExtra("path", imagePaths.get(position));
                    } else if ("video".equals(mediaType)) {
                        intent.putExtra("path", videoThumbnails.get(position));
                    }
                    startActivityForResult(intent, 300);
                }
            }
        });

        // 提交函数,点击后正式提交
        submitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitInput();
            }
        });
        // The button starts clickable because agreed starts true. The agreement toggle and
        // SubmitTask change this later.
        submitBtn.setClickable(true);

        //匿名提问
        nameAgree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hiding realname_layout only hides the fields. submitInput still reads them but
                // overrides their values when anonymous.
                if (!anonymous) {
                    anonymous = true;
                    nameAgree.setImageResource(R.drawable.checkbox_press);

                    realname_layout.setVisibility(View.GONE);
                } else {
                    anonymous = false;
                    nameAgree.setImageResource(R.drawable.checkbox_normal);

                    realname_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        //互动公约
        agreed = true;
        // Each tap flips agreed, swaps the checkbox image, and enables the submit button with the
        // theme color or disables it with grey text.
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!agreed) {
                    agreed = true;
                    agreement.setImageResource(R.drawable.checkbox_press);
                } else {
                    agreed = false;
                    agreement.setImageResource(R.drawable.checkbox_normal);
                }
                LogUtil.logInfo("AskGovSubmitActivity", "isChexkBoxChecked: " + agreed);
                // A non-clickable view does not deliver clicks to its listener, so submitInput
                // cannot run while the agreement is unchecked.
                submitBtn.setClickable(agreed);
                if (agreed) {
                    submitBtn.setTextColor(getResources().getColor(R.color.theme_color));
                } else {
                    submitBtn.setTextColor(getResources().getColor(R.color.text_color_666));
                }
            }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid for both lists only because updateCitySpinner fills
                // cityNames and cityItems from the same source in one pass.
                regionName = cityNames.get(position);
                regionId = cityItems.get(position).get("catID");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // groupId comes from the "catID" key of the type map at the same position.
                groupName = typeNames.get(position);
                groupId = typeItems.get(position).get("catID");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        partSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the name is kept, and it is sent as the "department" field.
                departmentName = departmentNames.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Reads and trims the form, applies the anonymous values, validates, removes the add tile,
     * rebuilds the names, builds the form fields and starts SubmitTask. A failed validation only
     * shows a toast.
     */
    private void submitInput() {
        hideKeyboard(vGridView);

        title = topicView.getText().toString().trim();
        content = contentView.getText().toString().trim();
        realName = nameView.getText().toString().trim();
        phone = phoneView.getText().toString().trim();

        //发布提问
        if (account != null) {
            // userId is re-read on each attempt because an earlier anonymous attempt may have
            // overwritten it with "0".
            userId = account.getMember().getUserid();
        }
        // The anonymous values replace what was read from the fields, so validateForm sees a
        // non-blank name and skips the phone check.
        if (anonymous) {
            // 匿名手机
            realName = "匿名网友";
            phone = "";
            userId = "0";

        }
        deviceId = DeviceUtils.getDeviceId(context);
        // Nothing is changed in the media lists unless validation passes, so a rejected form keeps
        // the add tile in the grid.
        if (validateForm()) {
            LogUtil.logDebug("AAA", "AAA-mDataList-size-0:" + imagePaths.size());
            LogUtil.logDebug("AAA", "AAA-mDataListName-size-0:" + imageNames.size());
            // Removes the add-tile marker so it is not uploaded as a file path.
            for (int i = 0; i < imagePaths.size(); i++) {
                if (imagePaths.get(i).contains("camera_default")) {
                    imagePaths.remove(i);
                }
            }
            // The upload names are the files' own names, in the order of imagePaths.
            imageNames.clear();
            for (String imagePath : imagePaths) {
                imageNames.add(new File(imagePath).getName());
            }
            LogUtil.logDebug("AAA", "AAA-mDataList-size-1:" + imagePaths.size());
            LogUtil.logDebug("AAA", "AAA-mDataListName-size-1:" + imageNames.size());
            // The keys are the form field names passed to submitReport along with the files.
            ArrayList<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
            valuePairs.add(new BasicNameValuePair("siteID", String.valueOf(ReaderApplication.siteId)));

            // The anonymous path sends the fixed label as userName. Otherwise the account nickname
            // is sent, even though realName also carries the typed name.
            if (anonymous) {
                valuePairs.add(new BasicNameValuePair("userName", realName));
            } else {
                valuePairs.add(new BasicNameValuePair("userName", nickname));
            }

            valuePairs.add(new BasicNameValuePair("content", content));
            valuePairs.add(new BasicNameValuePair("title", title));
            //填写这个三级列表
            valuePairs.add(new BasicNameValuePair("regionName", regionName));//用户所在地
            valuePairs.add(new BasicNameValuePair("regionId", regionId));

            valuePairs.add(new BasicNameValuePair("device", deviceId));
            valuePairs.add(new BasicNameValuePair("realName", realName));//真实姓名
            valuePairs.add(new BasicNameValuePair("phone", phone));//电话
            //用户在from中输入
            valuePairs.add(new BasicNameValuePair("department", departmentName));
            valuePairs.add(new BasicNameValuePair("group", groupName));
            valuePairs.add(new BasicNameValuePair("groupID", groupId));

            // Both are set before the task starts so a second tap or a back press during the
            // upload is refused. onPreExecute sets the button again as well.
            submitting = true;
            //防止正在提交的时候，按钮没有置灰
            submitBtn.setClickable(false);
            new SubmitTask().execute(valuePairs);
        }
    }

    /**
     * 提问提交前的输入验证
     */
    private boolean validateForm() {
        // Checks run in a fixed order: type, region, department, title, content, then name and
        // phone unless anonymous. The first failure shows its toast and returns false. A value
        // equal to a spinner's prompt text counts as not selected. An anonymous form with all
        // picks, a title and content returns true without checking the phone.
        if (StringUtils.isBlank(groupName) || groupName.equals("选择问题类型")) {
            Toast.makeText(context, "请选择问题类型", Toast.LENGTH_LONG).show();
            return false;
        }
        if (StringUtils.isBlank(regionName) || regionName.equals("选择地区")) {
            Toast.makeText(context, "请选择地区", Toast.LENGTH_LONG).show();
            return false;
        }
        if (StringUtils.isBlank(departmentName) || departmentName.equals("选择职能部门")) {
            Toast.makeText(context, "请选择职能部门", Toast.LENGTH_LONG).show();
            return false;
        }
        if (StringUtils.isBlank(title)) {
            Toast.makeText(context, "请输入提问标题", Toast.LENGTH_LONG).show();
            return false;
        }

        if (StringUtils.isBlank(content)) {
            Toast.makeText(context, "请输入提问内容", Toast.LENGTH_LONG).show();
            return false;
        }
        //如果是匿名提交
        if (anonymous) {
            return true;
        }
        if (StringUtils.isBlank(realName)) {
            Toast.makeText(context, "请输入联系人姓名", Toast.LENGTH_LONG).show();
            return false;
        }
        if (StringUtils.isBlank(phone)) {
            Toast.makeText(context, "请输入联系电话", Toast.LENGTH_LONG).show();
            return false;
        }
        //手机号码验证
        if (DeviceUtils.isMobileNumber(phone)) {
            return true;
        } else {
            Toast.makeText(context, "手机号码格式不正确，请重新输入", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * onPreExecute locks the form on the UI thread, doInBackground runs the blocking upload with
     * the current media lists, and onPostExecute either finishes the activity or restores the
     * form.
     */
    private class SubmitTask extends AsyncTask<ArrayList<NameValuePair>, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(ArrayList<NameValuePair>... params) {
            // The upload reads imagePaths and imageNames while it runs, so those lists must not be
            // edited until onPostExecute.
            return ReaderHelper.submitReport(mediaType, handler, application.serverUrl, application.serverUrl, params[0],
                    imagePaths, imageNames, deviceId, ReaderApplication.siteId + "", "saveQa", userId);
        }

        @Override
        protected void onPreExecute() {
            // Locks the inputs so the form and the media grid cannot change during the upload.
            submitBtn.setClickable(false);
            contentView.setEnabled(false);
            vGridView.setEnabled(false);
            nameView.setEnabled(false);
            phoneView.setEnabled(false);
            agreement.setEnabled(false);
            submitBtn.setText("准备提交...");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // On success a toast is shown and the activity finishes. On failure the add tile is
            // restored so the user can edit and resubmit.
            if (success) {
                submitting = false;
                Toast.makeText(context, R.string.askgov_submint_success, Toast.LENGTH_LONG).show();
                //提交成功
                finish();
            } else {
                Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
                // submitInput took the add tile out of the grid.
                if (imagePaths.size() < 9) {
                    imagePaths.add("camera_default");
                    imageNames.add("camera_default");
                }
                imageAdapter.notifyDataSetChanged();
            }
            // Runs on both outcomes. The button returns to the agreement state rather than simply
            // becoming clickable, so an unchecked agreement keeps it disabled.
            submitting = false;
            submitBtn.setClickable(agreed);
            contentView.setEnabled(true);
            vGridView.setEnabled(true);
            nameView.setEnabled(true);
            phoneView.setEnabled(true);
            agreement.setEnabled(true);
            submitBtn.setText("提交");

        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.askgov_submit;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected void initExtras(Bundle savedInstanceState) {

    }

    /**
     * While submitting is true the back press is refused with a toast. Otherwise confirmExit
     * decides whether to ask first.
     */
    @Override
    public void onBackPressed() {
        // 如果正在提交就取消回退
        if (submitting == false)
            confirmExit();
        else
            Toast.makeText(context, "正在提交", Toast.LENGTH_SHORT).show();
    }

    /**
     * Inner handler that reads submitBtn directly. A message with what == 1 carries an int
     * "uploadProgress" in its data bundle.
     */
    class SubmitHandler extends Handler {

        SubmitHandler(AskGovSubmitActivity activity) {
            new WeakReference<AskGovSubmitActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int progress = msg.getData().getInt("uploadProgress");
                // Below 100 the button shows the in-progress text; at 100 it keeps its current
                // text until onPostExecute resets it.
                if (progress < 100) {
                    submitBtn.setText("提交中");
                }
                LogUtil.logDebug("AAA", "AAA-progress:" + progress);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results change the lists. Request codes: 100 is the camera, 200 is the
        // album, 300 is ImageDelActivity.
        if (resultCode == RESULT_OK) {
            LogUtil.logDebug("onActivityResult", "BBB-requestCode:" + requestCode);
            switch (requestCode) {
                case 100:
                    // Scales the captured file to about 400x400 through BitmapLoader, saves it
                    // under a timestamp name, and appends it to the list.
                    mediaType = "picture";

                    //当SDCard不存在的时候直接返回
                    if (!Environment.getExternalStorageState().equals(
                            android.os.Environment.MEDIA_MOUNTED)) {
                        return;
                    }
                    LogUtil.logDebug("AAA", "AAA-camera-time-0:" + System.currentTimeMillis());
                    Bitmap bitmap = BitmapLoader.loadBitmap(this, cameraUri, 400, 400);
                    String cameraImagePath = ImageFileSaver.saveImage(bitmap, System.currentTimeMillis() + ".jpg");
                    LogUtil.logDebug("AAA", "AAA-camera-time-1:" + System.currentTimeMillis());
                    LogUtil.logDebug("AAA", "AAA-camera-cameraImagePath:" + cameraImagePath);

                    LogUtil.logDebug("AAA", "AAA-camera-mDataList-0:" + imagePaths.size());
                    //  当点击相机取得照片之后，删除末尾的 添加按钮
                    for (int i = 0; i < imagePaths.size(); i++) {
                        if (imagePaths.get(i).contains("camera_default")) {
                            imagePaths.remove(imagePaths.size() - 1);
                            imageNames.remove(imageNames.size() - 1);
                        }
                    }
                    LogUtil.logDebug("AAA", "AAA-camera-mDataList-1:" + imagePaths.size());
                    imagePaths.add(cameraImagePath);
                    // This fixed name is only a placeholder in the grid list; submitInput rebuilds
                    // every name from its path before uploading.
                    imageNames.add("CameraName.jpg");
                    //当照片数量小于9时 在末尾 添加添加按钮
                    if (imagePaths.size() < 9) {
                        imagePaths.add("camera_default");
                        imageNames.add("camera_default");
                    }
                    // The new adapter also receives videoThumbnails; the grid shows the new list
                    // once setAdapter is called.
                    imageAdapter = new ImageGridAdapter(context, imagePaths, videoThumbnails);
                    vGridView.setAdapter(imageAdapter);

                    break;
                case 200:
                    // 相册一次传过来很多条图片
                    Bundle extras = data.getExtras();
                    mediaType = extras.getString("mediaType");
                    LogUtil.logDebug("AAA", "AAA-album-poro:" + mediaType);
                    if ("picture".equals(mediaType)) {
                        dataList = (ArrayList<String>) extras.getSerializable("dataList");
                        LogUtil.logDebug("AAA", "AAAA---baoliao--inComingDataList:" + (dataList != null ? dataList.size() : 0));
                        if (dataList != null) {
                            //先移除 所有内容 再判断是否需要重新进行添加
                            imagePaths.clear();
                            imageNames.clear();
                            for (int i = 0; i < dataList.size(); i++) {
                                String imagePath = dataList.get(i);
                                imagePaths.add(imagePath);
                                imageNames.add((new File(imagePath)).getName());
                            }
                            //当稿件不足9位的时候 在末尾添加一个相机按钮
                            if (imagePaths.size() < 9) {
                                imagePaths.add("camera_default");
                                imageNames.add("camera_default");
                            }

                            imageAdapter = new ImageGridAdapter(context, imagePaths);
                            vGridView.setAdapter(imageAdapter);
                        }
                    } else if ("video".equals(mediaType)) {
                        videoThumbnails = (ArrayList<String>) extras.getSerializable("videoThumbnails");

                        dataList = (ArrayList<String>) extras.getSerializable("dataList");
                        if (dataList != null) {
                            //先移除 所有内容 再判断是否需要重新进行添加
                            imagePaths.clear();
                            imageNames.clear();
                            for (int i = 0; i < dataList.size(); i++) {
                                String imagePath = dataList.get(i);
                                imagePaths.add(imagePath);
                                imageNames.add((new File(imagePath)).getName());
                            }
                            imageAdapter = new ImageGridAdapter(context, imagePaths, videoThumbnails);
                            vGridView.setAdapter(imageAdapter);
                        }
                    }
                    break;
                case 300:
                    // ImageDelActivity returns the position and the mediaType that were sent to it
                    // from the grid click.
                    int position = data.getIntExtra("position", -1);
                    String deleteMediaType = data.getStringExtra("mediaType");

                    // Removes the entry from both parallel lists, then restores the tile if it is
                    // missing and space remains. For example, nine photos with no tile become
                    // eight, and the tile brings the count back to nine entries.
                    if (deleteMediaType.equals("picture")) {
                        imagePaths.remove(position);
                        imageNames.remove(position);
                        LogUtil.logDebug("AAA", "AAA-remove-image-1->" + imagePaths.size());
                        if (imagePaths.size() < 9 && !imagePaths.contains("camera_default")) {
                            imagePaths.add(imagePaths.size(), "camera_default");
                            imageNames.add("camera_default");
                        }
                    } else if (deleteMediaType.equals("video")) {
                        // Deleting a video clears the whole selection back to just the add tile.
                        imagePaths.clear();
                        imagePaths.add("camera_default");
                        imageNames.clear();
                        imageNames.add("camera_default");
                    }

                    imageAdapter = new ImageGridAdapter(context, imagePaths);
                    vGridView.setAdapter(imageAdapter);

                    break;
            }
        }
        // 刷新界面
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Only the content field decides whether to ask. If it is blank the activity finishes at once,
     * even when a title or images were entered.
     */
    private void confirmExit() {
        boolean contentEmpty = contentView.getText().toString().trim().equals("");
        if (!contentEmpty) {
            // 弹出对话框提示用户是否关闭页面（自定义对话框）
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(
                    R.layout.baoliao_cancel_alert, null);
            // The window content is replaced after show(), because AlertDialog installs its own
            // layout when it is first shown.
            final Dialog dialog = new AlertDialog.Builder(this).create();
            dialog.show();
            dialog.setCancelable(true);
            dialog.getWindow().setContentView(layout);

            Button confirmButton = (Button) layout.findViewById(R.id.btn_ok);
            Button cancelButton = (Button) layout.findViewById(R.id.btn_cancel);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Drops any queued progress messages before the activity finishes.
                    handler.removeMessages(1);
                    imagePaths = null;
                    dataList = null;
                    finish();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
        } else {
            //没有任何修改 可以直接退出
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the superclass state is saved, so the form and the media lists are not restored
        // from this bundle.
        super.onSaveInstanceState(outState);
        LogUtil.logVerbose("SeeLiveSubmitActivity", "onSaveInstanceState");
    }

    /**
     * Returns null for null JSON or when parsing throws (the exception is logged). Callers treat
     * null as no update. The TypeToken keeps the generic list-of-maps type for JsonUtil.
     */
    private ArrayList<Map<String, String>> parseCategories(String json) {
        if (json != null) {
            try {
                Type type = new TypeToken<ArrayList<Map<String, String>>>() {
                }.getType();
                return (ArrayList<Map<String, String>>) JsonUtil.parseWithType(json, type);
            } catch (Exception ex) {
                LogUtil.logInfo("AskGovSubmitActivity", ex.toString());
            }
        }
        return null;
    }

    /**
     * Returns a new list without any path that contains "default". For example, [a, b,
     * camera_default] gives [a, b]. This lets the album receive only real paths.
     */
    private ArrayList<String> filterOutDefaults(ArrayList<String> imageList) {
        ArrayList<String> retList = new ArrayList<String>();
        for (String path : imageList) {
            if (!path.contains("default")) {
                retList.add(path);
            }
        }
        return retList;
    }

    //问政地区配置
    private void updateCitySpinner(ArrayList<Map<String, String>> cityItems) {
        // The parameter shadows the field. A null list leaves the spinner unchanged; otherwise
        // both aligned lists are refilled and reattached to the spinner.
        if (cityItems != null) {
            this.cityItems.clear();
            this.cityNames.clear();
            this.cityItems.addAll(cityItems);
            for (Map<String, String> item : cityItems) {
                this.cityNames.add(item.get("catName"));
            }
            citySpinner.attachDataSource(cityNames);
        }
    }

    //问政类型配置
    private void updateTypeSpinner(ArrayList<Map<String, String>> typeItems) {
        // Same as updateCitySpinner, refilling typeItems and typeNames for the type spinner.
        if (typeItems != null) {
            this.typeItems.clear();
            this.typeNames.clear();
            this.typeItems.addAll(typeItems);
            for (Map<String, String> item : typeItems) {
                this.typeNames.add(item.get("catName"));
            }
            typeSpinner.attachDataSource(typeNames);
        }
    }


    /**
     * These ConfigView callbacks do nothing here; only showConfig acts.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void hideLoading() {
    }

    /**
     * Only a config with a QA section and an askTo list changes the limits and the departments.
     * The hints and watchers are set on every call, using whatever limits are current.
     */
    @Override
    public void showConfig(ConfigResponse config) {
        if (config != null) {
            if (config.getSiteConfig() != null && config.getSiteConfig().getQa() != null
                    && config.getSiteConfig().getQa().getAskTo() != null) {
                try {
                    // A value such as "30" gives 30. A null or non-numeric value makes
                    // Integer.parseInt throw, and the default of 20 is restored.
                    titleMaxLength = Integer.parseInt(config.getSiteConfig().getQa().wordcount_title);
                } catch (Exception ex) {
                    titleMaxLength = 20;
                }
                try {
                    contentMaxLength = Integer.parseInt(config.getSiteConfig().getQa().wordcount_content);
                } catch (Exception ex) {
                    contentMaxLength = 200;
                }
                // The askTo entries become the department labels, in the order given.
                List<String> parties = config.getSiteConfig().getQa().getAskTo();
                departmentNames.clear();
                for (int i = 0; i < parties.size(); ++i) {
                    departmentNames.add(parties.get(i));
                }

                partSpinner.attachDataSource(departmentNames);
            }
        }
        // The hints show the final limits, so they match what the watchers enforce.
        this.topicView.setHint("请输入标题(不超过" + titleMaxLength + "个字)");
        this.contentView.setHint("请输入内容(您可以用" + contentMaxLength + "字，尽量详细描述您的问题，以方便相关部门更快的核实和解决问题)");
        this.topicView.addTextChangedListener(new WordLimitWatcher(titleMaxLength, topicView, this));
        this.contentView.addTextChangedListener(new WordLimitWatcher(contentMaxLength, contentView, this));
    }

    /**
     * Cuts the text back to maxLength after each change and keeps the cursor inside the text.
     */
    public class WordLimitWatcher implements TextWatcher {

        private int maxLength = 0;
        private EditText editText = null;
        private Context context;

        public WordLimitWatcher(int maxLength, EditText editText, Context context) {
            this.maxLength = maxLength;
            this.editText = editText;
            this.context = context;
        }

        private void showLimitToast(int limit) {
            ToastUtils.show(context, "字数不能超过" + limit + "字");
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtil.logDebug("AskGovSubmitActivity", "------------afterTextChanged");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            LogUtil.logDebug("AskGovSubmitActivity", "------------beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            LogUtil.logDebug("AskGovSubmitActivity", "------------onTextChanged");

            // Reads the field itself rather than s, so it measures the full current text.
            Editable editable = editText.getText();
            int len = editable.length();

            LogUtil.logDebug("AskGovSubmitActivity", "------------len------" + len);
            LogUtil.logDebug("AskGovSubmitActivity", "------------maxLen-----" + maxLength);

            // With a limit of 20 and a paste that brings the text to 25 characters with the cursor
            // at 25, the text becomes its first 20 characters, the cursor moves to 20 and the
            // toast shows. With the cursor at 10, the text is still cut at the end, the cursor
            // stays at 10, and no toast appears.
            if (len > maxLength) {
                // The cursor position is read before setText, because setText replaces the text
                // and its selection.
                int selEndIndex = Selection.getSelectionEnd(editable);

                String str = editable.toString();
                LogUtil.logDebug("AskGovSubmitActivity", "------------str-----" + str);
                //截取新字符串
                String newStr = str.substring(0, maxLength);
                // setText calls this watcher again, but the length now equals maxLength, so the
                // nested call does nothing.
                editText.setText(newStr);
                editable = editText.getText();

                //新字符串的长度
                int newLen = editable.length();
                //旧光标位置超过字符串长度
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                    showLimitToast(maxLength);
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);

            }
        }
    }


    //隐藏软键盘
    private void hideKeyboard(View view) {
        // Flags 0 hides the keyboard regardless of how it was opened; the token of any view in
        // this window works.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 图片选择弹出框
     */
    public class ImagePickerPopup extends PopupWindow {

        /**
         * Builds and shows itself at once, full screen from the bottom. The buttons launch the
         * camera (request 100) or the album for pictures or video (request 200), or close the
         * popup.
         */
        public ImagePickerPopup(Context context, View v) {

            View view = View.inflate(context, R.layout.see_select_images_popupwindow, null);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.see_select_images_popupwindow_ll);
            layout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in2));
            // 设置按钮监听
            Button btn_snap = (Button) view.findViewById(R.id.see_select_images_popupwindow_btn_3);
            Button btn_select_img = (Button) view.findViewById(R.id.see_select_images_popupwindow_btn_1);
            Button btn_select_video = (Button) view.findViewById(R.id.see_select_images_popupwindow_btn_2);
            Button btn_cancel = (Button) view.findViewById(R.id.see_select_images_popupwindow_btn_4);
            Button btn_other = (Button) view.findViewById(R.id.see_select_images_popupwindow_btn_5);

            // 设置SelectPicPopupWindow的View
            setWidth(LayoutParams.MATCH_PARENT);
            // The popup covers the whole screen.
            setHeight(LayoutParams.MATCH_PARENT);
            // Focusable so the popup receives the back key and touches while it is shown.
            setFocusable(true);
            setOutsideTouchable(false);
            setContentView(view);

            // 显示popupWindow
            showAtLocation(v, Gravity.BOTTOM, 0, 0);
            // Applies the size and focus settings to the popup that is already showing.
            update();

            // 已选择图片时隐藏选择视频按钮
            if (mediaType != null && !mediaType.equals("")) {
                // Once pictures are chosen the video option is hidden. [a, camera_default] has
                // size 2 and hides it, while [camera_default] alone has size 1 and keeps it.
                if ("picture".equals(mediaType)) {
                    if (imagePaths.size() > 1) {
                        btn_select_video.setVisibility(View.GONE);
                    }
                }
            }

            // 取消按钮
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 销毁弹出框
                    dismiss();
                }
            });
            //拍照
            btn_snap.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The capture intent writes its full-size image to the file given in
                    // EXTRA_OUTPUT.
                    Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                    // 激活相机
                    File file = new File(
                            Environment.getExternalStorageDirectory()
                                    + "/newsapp/images/temp.jpg");
                    // Creates the parent folder on first use, or deletes the earlier temp file so
                    // a stale capture is not read back.
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    } else {
                        if (file.exists())
                            file.delete();
                    }
                    // Stored on the activity because the camera result only reports success;
                    // request 100 reloads the image from this URI.
                    cameraUri = Uri.fromFile(file);

                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    // 开启一个带有返回值的Activity
                    startActivityForResult(getImageByCamera, 100);
                    // 销毁弹出框
                    dismiss();
                }
            });
            //选择图片
            btn_select_img.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Hands the album the current real selection without the tile, and the
                    // "whoCalled" value chooses picture mode.
                    Intent intent = new Intent(AskGovSubmitActivity.this, AlbumActivity.class);
                    Bundle bundle = new Bundle();
                    //弹出Activity之后，通过Bundle将之前已经选择的图片保存起来
                    bundle.putStringArrayList("dataList", filterOutDefaults(imagePaths));
                    // 添加标识
                    bundle.putString("activityType", "AskGovSubmitActivity");
                    // 默认显示picture
                    bundle.putString("whoCalled", "picture");

                    intent.putExtras(bundle);
                    startActivityForResult(intent, 200);
                    // 销毁弹出框
                    dismiss();
                }
            });

            //选择视频
            btn_select_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the album in video mode. The result comes back through request 200,
                    // with mediaType "video" selecting the video branch.
                    if (imagePaths.size() > 0) {
                        Intent intent = new Intent(AskGovSubmitActivity.this, AlbumActivity.class);
                        Bundle bundle = new Bundle();
                        // 添加标识
                        bundle.putString("activityType", "AskGovSubmitActivity");
                        bundle.putString("whoCalled", "video");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 200);
                        // 销毁弹出框
                        dismiss();
                    }
                }
            });

            // This extra button only closes the popup.
            btn_other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
