/*
 * Runs a submission screen where the user writes text for a column, attaches pictures or a video
 * from an album or the camera, and posts them with account, location and device fields. The image
 * grid is driven by imagePaths, which holds real file paths and usually a trailing
 * "camera_default" placeholder that the grid shows as the add tile. onActivityResult rebuilds that
 * list when the camera (100), album (200) or delete screen (300) returns. submit validates the
 * text, strips the placeholder, builds the form pairs and hands them to SubmitTask, which uploads
 * on a background thread and then either finishes or restores the placeholder. isSubmitting blocks
 * back navigation while an upload runs.
 */
package com.galvovex.product.home.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.bean.Column;
import com.galvovex.product.download.ReaderHelper;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.multiplechoicealbun.AlbumActivity;
import com.galvovex.product.util.multiplechoicealbun.ImageDelActivity;
import com.galvovex.product.util.multiplechoicealbun.adapter.ImageGridAdapter;
import com.galvovex.product.util.multiplechoicealbun.utils.BitmapLoader;
import com.galvovex.product.util.multiplechoicealbun.utils.ImageFileSaver;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * column, read in initExtras, is dereferenced without a null check by getTitleText, initData,
 * validateInput and submit, so the launching bundle must carry a "column" extra.
 */
public class InteractionSubmitActivity extends BaseActivity {
	@Bind(R.id.interaction_submit_gridview)
	GridView vGridView;
 	@Bind(R.id.interaction_submit_title)
	TextView title_text;
	@Bind(R.id.interaction_submit_content)
	TextView content_text;
 	@Bind(R.id.interaction_submit_phone)
	TextView phone_text;
	@Bind(R.id.interaction_submit_location)
	TextView location_text;
	@Bind(R.id.title_submit)
	TextView submitBtn;

	/**
	 * Passed to ImageSelectPopup, which shows itself at the bottom of this view.
	 */
	@Bind(R.id.askgov_layout)
	ViewGroup parentView;//弹出popu窗口的父布局

	private ImageGridAdapter imageAdapter;
	/**
	 * Grid order is this list's order; the grid, the delete screen's position and the upload all
	 * index into it. confirmExit sets it to null just before finishing.
	 */
	public ArrayList<String> imagePaths = new ArrayList<>();// 存放显示在界面上的路径
	/**
	 * Upload file names; submit rebuilds it from imagePaths so the two lists match by index at
	 * upload time.
	 */
	private ArrayList<String> imageNames = new ArrayList<>();// 存放文件名
	/**
	 * Null until media is chosen, then "picture" or "video"; it picks which path goes to the
	 * delete screen and is passed to the upload.
	 */
	private String mediaType;
	/**
	 * Thumbnail paths parallel to imagePaths when mediaType is "video"; a grid tap hands the
	 * thumbnail at the same position to the delete screen.
	 */
	public ArrayList<String> videoThumbnails = new ArrayList<String>();
	/**
	 * Replaced by the album's result and then copied into imagePaths.
	 */
	public ArrayList<String> dataList = new ArrayList<String>();//多选相册大图片路径
	/**
	 * Set just before SubmitTask starts and cleared in onPostExecute; onBackPressed refuses to
	 * leave while it is true.
	 */
	private boolean isSubmitting;// 判断是否正在提交

	Column column;

	// 提交的参数
	private String title;
	private String content;
	private String phone;// 可不填
	private String device;
	private String location;
	private Account account;
	private String userId;
	private String userName;
	private String userIcon;

	/**
	 * File URI given to the camera app as EXTRA_OUTPUT in ImageSelectPopup and read back in case
	 * 100 of onActivityResult to load the photo.
	 */
	private Uri cameraUri;
	/**
	 * Passed to ReaderHelper.submitReport as the target for upload progress messages.
	 */
	private ProgressHandler progressHandler;
	/**
	 * Non-null only while shown; showProgress creates it once, and dismissProgress and onDestroy
	 * dismiss and clear it.
	 */
	private MaterialDialog progressDialog;

	/**
	 * 接收上传进度
	 */
	class ProgressHandler extends Handler {

		ProgressHandler(InteractionSubmitActivity activity) {

			WeakReference<InteractionSubmitActivity> mActivity = new WeakReference<InteractionSubmitActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is handled; the progress is read from the "uploadProgress" int in the
			// message bundle and only logged.
			if (msg.what == 1) {
				int progress = msg.getData().getInt("uploadProgress");
				LogUtil.logDebug("AAA", "AAA-progress:" + progress);
			}
		}
	};

	/**
	 * 输入内容不为空时弹窗确认退出, 否则直接退出
	 */
	private void confirmExit() {
		// Trims before comparing, so content of only whitespace counts as empty and exits without
		// a prompt; only the content field is checked.
		if (!content_text.getText().toString().trim().equals("")) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.baoliao_cancel_alert, null);
			final Dialog dialog = new AlertDialog.Builder(this).create();
			// The window's content view is set after show, since AlertDialog installs its own
			// content when first shown and would replace the layout otherwise.
			dialog.show();
			dialog.setCancelable(true);
			dialog.getWindow().setContentView(layout);
			Button btnOk = (Button) layout.findViewById(R.id.btn_ok);
			Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Drops pending progress messages so the handler gets nothing after the screen
					// closes.
					progressHandler.removeMessages(1);
					imagePaths = null;
					dataList = null;
					finish();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} else {
			finish();
		}
	}

	/**
	 * 监听GridView中item的点击方法，在这里面实现打开相册或拍照
	 **/
	private void setupTouchListeners() {
		//输入框内触摸时禁止父布局拦截触摸事件
		title_text.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Holding disallow-intercept from touch down until up or cancel keeps parent views
				// from taking the gesture away from the field; returning false leaves the field's
				// own touch handling in place.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});
		// Same touch handling as the title field.
		content_text.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});
		vGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				hideKeyboard(vGridView);//点击添加图片调出图片选择按钮弹窗前先隐藏软键盘

				// Only the placeholder tile at the end opens the picker, and only when nine real
				// entries aren't present; e.g. two paths plus the placeholder (size 3): position 2
				// opens the popup, positions 0 and 1 open the delete screen.
				if (imagePaths.get(position).contains("default")
						&& position == (imagePaths.size() - 1)
						&& (imagePaths.size() - 1) != 9) {
					// ImageSelectPopup shows itself from its constructor, so no show call follows.
					ImageSelectPopup popup = new ImageSelectPopup(context,parentView);
					popup.setOutsideTouchable(true);
				} else {
					//删除图片或者视频,对应的界面是ImageDelActivity
					Intent intent = new Intent(context, ImageDelActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("mediaType",mediaType);
					LogUtil.logDebug("AAA", "AAA----deleteiamgepath:" + imagePaths.get(position));
					// For pictures the delete screen gets the file path itself, for videos the
					// thumbnail at the same position; request code 300 routes its result to
					// onActivityResult.
					if ("picture".equals(mediaType)) {
						intent.putExtra("path", imagePaths.get(position));
					} else if ("video".equals(mediaType)) {
						intent.putExtra("path", videoThumbnails.get(position));
					}
					startActivityForResult(intent, 300);
				}
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		submitBtn.setClickable(true);
	}

	/**
	 * 校验输入并提交
	 */
	private void submit() {
		hideKeyboard(vGridView);
		// The fields are copied into members before validateInput, which reads title and content
		// and may overwrite title.
		title = title_text.getText().toString().trim();
		content = content_text.getText().toString().trim();
		phone = phone_text.getText().toString().trim();
		device = DeviceUtils.getDeviceName(context);

		if (validateInput()) {
			//如果输入信息合法

			LogUtil.logDebug("AAA", "AAA-mDataList-size-0:" + imagePaths.size());
			LogUtil.logDebug("AAA", "AAA-mDataListName-size-0:" + imageNames.size());
			//如果选择了图片或者视频，当前界面就会显示多张媒体图片，并且包括对应的默认图，
			//这里，在提交的时候就移除掉这些默认图
			for (int i = 0; i < imagePaths.size(); i++) {
				// Removes the "camera_default" placeholder so it isn't uploaded; as it is normally
				// the last entry, the loop ends right after removing it.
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

			ArrayList<NameValuePair> params = new ArrayList<>();
			// userId, userName and userIcon stay null here when initData found no account.
			params.add(new BasicNameValuePair("siteID", String.valueOf(ReaderApplication.siteId)));
			params.add(new BasicNameValuePair("userID", userId));
			params.add(new BasicNameValuePair("userName", userName));
			params.add(new BasicNameValuePair("userIcon", userIcon));
			params.add(new BasicNameValuePair("content", content));
			params.add(new BasicNameValuePair("title", title));
			params.add(new BasicNameValuePair("regionName", column.getColumnName()));
			params.add(new BasicNameValuePair("regionId", column.getColumnStyle()));
			params.add(new BasicNameValuePair("location", location));
			// Coordinates are added only when the application holds a location; the location text
			// is sent either way.
			if (application.location != null) {
				params.add(new BasicNameValuePair("longitude", application.location.getLongitude() + ""));
				params.add(new BasicNameValuePair("latitude", application.location.getLatitude() + ""));
			}
			params.add(new BasicNameValuePair("device", device));

			String groupId = null;
			// The group id follows the column's style index: 5001 takes interactionGroupId, 5002
			// messageGroupId, and any other index sends a null groupId.
			if (5001 == column.getColumnStyleIndex()) {
				groupId = application.interactionGroupId;
			} else if (5002 == column.getColumnStyleIndex()) {
				groupId = application.messageGroupId;
			}
			params.add(new BasicNameValuePair("groupId", groupId));
			params.add(new BasicNameValuePair("phone", phone));

			// The flag and the unclickable button keep a second tap or a back press from starting
			// another upload until onPostExecute resets them.
			isSubmitting = true;
			submitBtn.setClickable(false);
			new SubmitTask().execute(params);
		}

	}

	private boolean validateInput() {
		// Checks run in order and the first failure shows a toast and returns false; a title is
		// required only for style 5002.
		if (column.getColumnStyleIndex() == 5002 && StringUtils.isBlank(title)) {
			//5002类型的栏目标题不能为空
			Toast.makeText(context, "请输入标题",
					Toast.LENGTH_LONG).show();
			return false;
		}
		//内容不能为空
		if (StringUtils.isBlank(content)) {
			Toast.makeText(context, "请输入内容",
					Toast.LENGTH_LONG).show();
			return false;
		}
		if (column.getColumnStyleIndex() == 5001) {//5001类型的栏目，title为编辑框内容的前一部分
			// Style 5001 hides the title field, so the title is the first 299 characters of
			// content: a 500-character content gives characters 0 to 298, a 20-character content
			// is used whole.
			title = content.substring(0, Math.min(content.length(), 299));
		}
		//如果标题和内容都不为空，则返回true，开始网络请求
		return true;
	}

	/**
	 * 提交文件任务,并获得返回值
	 */
	private class SubmitTask extends AsyncTask<ArrayList<NameValuePair>, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(ArrayList<NameValuePair>... params) {
			boolean isSuccess;
			isSuccess = ReaderHelper.submitReport(mediaType,progressHandler, application.mCommonUrl, application.mCommonUrl,
									params[0], imagePaths,imageNames, device, "" + ReaderApplication.siteId, "saveQa", userId);
			return isSuccess;
		}

		@Override
		protected void onPreExecute() {
            // Shows a non-cancelable spinner before the background work starts.
            showProgress("提交中");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
            dismissProgress();
			// On success the screen closes; the reset below still runs first on this instance.
			if (result) {
				isSubmitting = false;
				Toast.makeText(context, R.string.feedback_submit_success, Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
				// submit took the add tile out of the grid.
				if (imagePaths.size() < 9) {
					// Adds the placeholder back only under nine entries, the same rule used when
					// media are added, so the user can retry or add more.
					imagePaths.add("camera_default");
				}
				imageAdapter.notifyDataSetChanged();
			}
			// Runs on both outcomes: re-enables the button and fields and restores the button
			// label.
			isSubmitting = false;
			submitBtn.setClickable(true);
			content_text.setEnabled(true);
			vGridView.setEnabled(true);
			phone_text.setEnabled(true);
			submitBtn.setText("提交");
		}
	}

	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Any view of this screen works here, since all share one window token.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

    private void showProgress(String res) {
        // Builds a dialog only if none exists, so repeated calls keep the first one and its text;
        // progress(true, 0) makes it an indeterminate spinner.
        if (progressDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(res);
            builder.cancelable(false);
            builder.progress(true, 0);
            progressDialog = builder.show();
        }
    }

    private void dismissProgress() {
        // Clearing the reference after dismissing lets the next showProgress build a fresh dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

	@Override
	protected String getTitleText() {
		return column.getColumnName();
	}

	/**
	 * 当启动的3个Activity【1、相机拍摄照片；2、多选相册；3、多选图片删除】结束后执行代码
	 *
	 * @param requestCode
	 *            1、相机拍摄照片(100) ；2、多选相册(200)；3、多选图片删除(300)
	 * @param resultCode
	 *            1、相机拍摄照片(-1) ；2、多选相册(-1)；3、多选图片删除(-1)
	 * @param data
	 *            返回一个intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String cameraImagePath;
		String path;
		int position;

		// Cancelled results skip all rebuilding and only refresh the adapter at the end.
		if(resultCode == RESULT_OK){
			LogUtil.logDebug("Baoliao", "BBB-requestCode:" + requestCode);
			switch (requestCode) {
				case 100://来自拍照
					mediaType="picture";
					// Without mounted external storage the photo isn't processed, and this return
					// also skips the final notifyDataSetChanged.
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						return;
					}
					// 让相机拍摄出来的大图转换为小图,压缩一下
					LogUtil.logDebug("AAA", "AAA-camera-time-0:" + System.currentTimeMillis());
					// Loads the photo from cameraUri with 400 and 400 passed as bounds, then saves
					// it under the current milliseconds plus ".jpg", so each shot gets its own
					// file while the camera is always given temp.jpg.
					Bitmap smallBitmap = BitmapLoader.loadBitmap(this, cameraUri, 400, 400);
					cameraImagePath = ImageFileSaver.saveImage(smallBitmap, System.currentTimeMillis() + ".jpg");
					LogUtil.logDebug("AAA", "AAA-camera-time-1:" + System.currentTimeMillis());
					LogUtil.logDebug("AAA", "AAA-camera-cameraImagePath:" + cameraImagePath);
					LogUtil.logDebug("AAA", "AAA-camera-mDataList-0:" + imagePaths.size());
					// When the list holds a placeholder, the last entry is removed, which is the
					// placeholder when it sits at the end; the new photo then takes that slot.
					for (int i = 0; i < imagePaths.size(); i++) {
						if (imagePaths.get(i).contains("camera_default")) {
							imagePaths.remove(imagePaths.size() - 1);
						}
					}
					LogUtil.logDebug("AAA", "AAA-camera-mDataList-1:" + imagePaths.size());
					imagePaths.add(cameraImagePath);
					imageNames.add("CameraName.jpg");

					// The placeholder returns only while fewer than nine entries exist: two photos
					// give three items, nine photos give nine.
					if (imagePaths.size() < 9) {
						imagePaths.add("camera_default");
						imageNames.add("camera_default");
					}
					// A new adapter is built around the updated lists and set on the grid.
					imageAdapter = new ImageGridAdapter(context, imagePaths,videoThumbnails);
					vGridView.setAdapter(imageAdapter);
					break;
				case 200://来自相册
					//添加图像
					Bundle extras = data.getExtras();
					// The album reports which kind of media was picked, and the branch below
					// follows it.
					mediaType = extras.getString("mediaType");
					LogUtil.logDebug("AAA", "AAA-album-poro:" + mediaType);
					if ("picture".equals(mediaType)) {
						// The album returns the whole selection, so imagePaths is cleared and
						// rebuilt from it rather than appended to.
						dataList = (ArrayList<String>) extras.getSerializable(
								"dataList");
						LogUtil.logDebug("AAA", "AAAA---baoliao--inComingDataList:" + dataList.size());

						if (dataList != null) {
							imagePaths.clear();
							for (int i = 0; i < dataList.size(); i++) {
								path = dataList.get(i);

								imagePaths.add(path);
								imageNames.add(new File(path).getName());

							}
							if (imagePaths.size() < 9) {
								imagePaths.add("camera_default");
								imageNames.add("camera_default");
							}

							imageAdapter = new ImageGridAdapter(context, imagePaths);
							vGridView.setAdapter(imageAdapter);
						}
					} else if ("video".equals(mediaType)) {
						// For videos no placeholder is appended, and the thumbnails arrive as a
						// list parallel to the paths.
						videoThumbnails=(ArrayList<String>)extras.getSerializable("videoThumbnails");
						dataList= (ArrayList<String>) extras.getSerializable(
								"dataList");
						if(dataList!=null){
							imagePaths.clear();
							for (int i = 0; i < dataList.size(); i++) {
								path = dataList.get(i);
								imagePaths.add(path);
								imageNames.add(new File(path).getName());

							}
							imageAdapter = new ImageGridAdapter(context, imagePaths,videoThumbnails);
							vGridView.setAdapter(imageAdapter);
						}
					}

					break;
				case 300://来自图片或者视频删除
					// The grid index sent with request 300 is read back here.
					position = data.getIntExtra("position", -1);
					String type=data.getStringExtra("mediaType");
					// A deleted picture drops that one entry and re-adds the placeholder at the
					// end when under nine and not already present; a deleted video clears the list
					// down to just the placeholder.
					if(type.equals("picture")){
						imagePaths.remove(position);

						LogUtil.logDebug("AAA", "AAA-remove-image-1->" + imagePaths.size());
						if(imagePaths.size()<9){
							if(!imagePaths.contains("camera_default")){
								imagePaths.add(imagePaths.size(), "camera_default");
							}
						}
					}else if(type.equals("video")){
						imagePaths.clear();

						imagePaths.add("camera_default");
					}
					imageAdapter = new ImageGridAdapter(context, imagePaths);
					vGridView.setAdapter(imageAdapter);
					break;
			}
		}

		// Runs for every result code except when case 100 returned early.
		imageAdapter.notifyDataSetChanged();
	}


	/**
	 * 点击系统返回键时, 未在提交中则通过{@link #confirmExit()}确认退出
	 */
	@Override
	public void onBackPressed() {
		if (!isSubmitting) {
			confirmExit();
		} else {
			// 当正在提交中点击系统返回键时,终止程序执行并返回
			Toast.makeText(context, "正在提交", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog still open so it does not outlive the activity's window.
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.logVerbose("SeeLiveSubmitActivity", "onSaveInstanceState");
	}

	/**
	 * Popu弹出的窗口
	 */
	public class ImageSelectPopup extends PopupWindow {

		/**
		 * Builds and at once shows a full-screen popup at the bottom of parent, with album, video,
		 * camera and two dismiss buttons; each launching button dismisses the popup after starting
		 * its screen.
		 */
		public ImageSelectPopup(Context context, View parent) {
			View view = View
					.inflate(context, R.layout.see_select_images_popupwindow, null);

			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.see_select_images_popupwindow_ll);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_bottom_in2));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setFocusable(true);
			setOutsideTouchable(false);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.see_select_images_popupwindow_btn_1);
			Button bt2 = (Button) view
					.findViewById(R.id.see_select_images_popupwindow_btn_2);
			//默认不给视频录制选项
			bt2.setVisibility(View.GONE);

			Button bt3 = (Button) view
					.findViewById(R.id.see_select_images_popupwindow_btn_3);
			Button bt4 = (Button) view
					.findViewById(R.id.see_select_images_popupwindow_btn_4);
			bt4.setVisibility(View.GONE);
			Button bt5 = (Button) view
					.findViewById(R.id.see_select_images_popupwindow_btn_5);


			// The video button is already GONE from above; this branch hides it again when
			// mediaType is "picture" and the list holds more than one entry.
			if(mediaType!=null){
				if(!mediaType.equals("")){
					if("picture".equals(mediaType)){//如果已经选择了图片,就没有视频录制选项
						if (imagePaths.size() > 1) {
							bt2.setVisibility(View.GONE);
						}
					}
				}
			}

			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//点击从相册中选择，即跳转到AlbumActivity，AlbumActivity是一个多选相册的类
					Intent intent = new Intent(InteractionSubmitActivity.this, AlbumActivity.class);
					Bundle bundle = new Bundle();
					// Current real paths, without placeholders, go to the album as dataList; the
					// album's result replaces imagePaths in case 200.
					bundle.putStringArrayList("dataList", filterOutDefault(imagePaths));
					bundle.putString("activityType", "InteractionSubmitActivity");
					bundle.putString("whoCalled", "picture");
					intent.putExtras(bundle);
					startActivityForResult(intent, 200);
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					//选择视频

					if (imagePaths.size() > 0) {
						Intent intent = new Intent(InteractionSubmitActivity.this,
								AlbumActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("activityType", "InteractionSubmitActivity");
						bundle.putString("whoCalled", "video");
						intent.putExtras(bundle);
						startActivityForResult(intent, 200);
						dismiss();
					}
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");// 调用android自带的照相机
					// The camera writes to a fixed temp.jpg; when absent its folder is created,
					// when present the old copy is deleted first.
					String SD_PATH = Environment.getExternalStorageDirectory() + "/readerapp/images/";//保存拍完照的图片
					File mediaFile = new File(SD_PATH + "temp" + ".jpg");
					if (!mediaFile.exists()) {
						mediaFile.getParentFile().mkdirs();
					} else if (mediaFile.exists()) {
						mediaFile.delete();
					}
					// Kept in a field because case 100 reads the photo from this URI, not from the
					// result intent.
					cameraUri = Uri.fromFile(mediaFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
					startActivityForResult(intent, 100);
					dismiss();
				}
			});
			bt4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			bt5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}

	}

	/**
	 * 过滤掉带有默认意义的图片资源
	 * @param list
	 * @return
	 */
	private ArrayList<String> filterOutDefault(ArrayList<String> list){
		ArrayList<String> finalList = new ArrayList<>();
		for (String s : list) {
			// Any path containing "default" anywhere is dropped, which covers the placeholder:
			// ["/a.jpg", "camera_default"] becomes ["/a.jpg"].
			if (!s.contains("default")) {
				finalList.add(s);
			}
		}
		return finalList;
	}

	/**
	 * 初始化界面控件
	 */
	@Override
	protected void initViews() {
		// initData calls notifyDataSetChanged on imageAdapter, so the adapter created here must
		// exist before it runs.
		progressHandler = new ProgressHandler(this);
		imageAdapter = new ImageGridAdapter(context, imagePaths);
		vGridView.setAdapter(imageAdapter);
		submitBtn.setVisibility(View.VISIBLE);
		setupTouchListeners();
	}

	@Override
	protected void initData() {
		// getExtras() must be non-null; an optional "path" extra preselects one picture.
		String path = getIntent().getExtras().getString("path");
		account = getAccount();
		// Without an account the user fields stay null and are sent as such by submit.
		if (account != null) {
			userId = account.getMember().getUid();
			userName = account.getMember().getUsername();
			userIcon = account.getMember().getHead();
		}

		if (path != null) {
			imagePaths.add(path);
			mediaType = "picture";
		}
		// A new screen starts with just the placeholder, or one picture followed by it.
		if(imagePaths.size()<9){
			imagePaths.add("camera_default");
		}
		imageAdapter.notifyDataSetChanged();
		// The address is shown only when not blank; with no location at all a fixed notice is
		// shown instead.
		if (application.location != null) {
			location = application.location.getAddress();
			if (!StringUtils.isBlank(location))
				location_text.setText(location);
		} else {
			location_text.setText("获取不到位置");
		}

		// Style 5001 hides title, location and phone, and validateInput then derives the title
		// from the content.
		if (column.getColumnStyleIndex() == 5001) {//5001类型的栏目不显示这些
			title_text.setVisibility(View.GONE);
			location_text.setVisibility(View.GONE);
			phone_text.setVisibility(View.GONE);
			content_text.setHint("亲，发个消息吧…");
		}
	}

	@Override
	protected boolean isSwipeBackEnabled() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.interaction_submit;
	}

	@Override
	protected void initExtras(Bundle bundle) {
		column = (Column) bundle.getSerializable("column");
	}

	@Override
	protected boolean isTranslucentStatusBar() {
		return true;
	}
}
