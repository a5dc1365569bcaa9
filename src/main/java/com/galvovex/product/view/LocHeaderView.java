/*
 * Builds the header for a local column: a pager of images sized by a width-to-height ratio, a
 * title and page counter, a city switch button and a weather line. The constructor loads the
 * column icon into one ImageView and calls initView, which inflates the layout into this view,
 * wires the adapter and indicator, reads the default ratio and fills the weather texts.
 * updatePages later swaps in new images and titles and goes back to the first page. Page changes
 * pass from the indicator to PageChangeListener, which saves the position to shared preferences
 * and updates the title and counter using headerCount. The weather fields and context are static,
 * so all instances share the values set by the most recently built one.
 */
package com.galvovex.product.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.bean.Weather;
import com.galvovex.product.home.ui.SwitchLocationActivity;
import com.galvovex.product.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 地方栏目顶部标题视图
 */
public class LocHeaderView extends LinearLayout {
	/**
	 * Width divided by height. initView replaces it with the headrviewAspectRatio string resource
	 * when that parses, so setRatio only sticks when called after construction.
	 */
	private float aspectRatio = 1.7778F;// 宽高比 默认16:9
	private View rootView;
	public ViewPager viewPager;
	private ImagePagerAdapter adapter;
	private UnderlinePageIndicator indicator;
	private LinearLayout changeCityLayout;// 切换城市的布局

	private TextView titleView, pageCountView;
	private LocHeaderView headerView = null;
	private int currentPage;
	public String[] pageTitles;
	public List<ImageView> imageViews;
	public Activity activity = null;
	private static boolean isDay;
	private int columnId = 0;// 当前栏目id
	private Column currentColumn;
	/**
	 * Number of real pages, set through setHeaderCounter. onPageSelected wraps positions by it and
	 * skips the title and counter while it is zero.
	 */
	private int headerCount = 0;
	/**
	 * Static, so it holds the context of the last header built; getWeatherIconUrl and the
	 * preference writes read it.
	 */
	public static Context context;

	LayoutInflater inflater;
	private int pendingPage = 0;// 等待切换到的页面
	/**
	 * Any message sent here moves the pager to pendingPage; the Handler is bound to the looper of
	 * the thread that builds this view.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(pendingPage);
		}
	};

	public List<ImageView> getImageViews() {
		return imageViews;
	}
	
	public void setImageViews(List<ImageView> imageViews) {
		this.imageViews = imageViews;
	}

	public String[] getPagetitles() {
		return pageTitles;
	}

	public void setPagetitles(String[] pagetitles) {
		this.pageTitles = pagetitles;
	}

	public LocHeaderView(Context context, int columnId, String pageTitles, String sources, Column newCurrentColumn,
			ReaderApplication app, boolean isDay, Weather weather) {
		super(context);
		this.headerView = this;
		this.context = context;
		// The context must be an Activity or this cast throws ClassCastException; the activity is
		// used to open the city switch screen.
		this.activity = (Activity) context;
		this.columnId = columnId;
		currentColumn = newCurrentColumn;
		LogUtil.logInfo("LocHeaderView", "currentColumn===" + currentColumn);
		this.isDay = isDay;
		this.weather = weather;
		imageViews = new ArrayList<ImageView>();
		ImageView pagesImage = new ImageView(this.context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		pagesImage.setLayoutParams(layoutParams);
		// Prefers the pad icon and falls back to the phone icon; when both are blank the default
		// drawable is shown.
		String strImageUrl = currentColumn.getPadIcon();
		if (StringUtils.isBlank(strImageUrl)) {
			strImageUrl = currentColumn.getPhoneIcon();
		}

		if (!StringUtils.isBlank(strImageUrl)) {
			// With restricted loading, the image loads only when canLoadImages is set; otherwise
			// the default drawable is shown.
			if (app.appConfig.restrictImageLoading) {
				if (app.appConfig.canLoadImages) {
					DrawableTypeRequest<String> request = Glide.with(LocHeaderView.context).load(strImageUrl);
					request.crossFade();
					request.centerCrop();
					request.into(pagesImage);
				} else {
					pagesImage.setImageResource(R.drawable.list_image_default);
				}
			} else {
				DrawableTypeRequest<String> request = Glide.with(LocHeaderView.context).load(strImageUrl);
				request.crossFade();
				request.centerCrop();
				request.into(pagesImage);
			}
		} else {
			pagesImage.setImageResource(R.drawable.list_image_default);
		}

		pagesImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageViews.add(pagesImage);
		this.initView(context, this.imageViews, this.pageTitles);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 执行我们自己的测量算法
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int expectWidth = widthSpecSize;
		// Height follows from width and ratio, and the incoming height spec is ignored. Example:
		// width 1080 at 1.7778 gives about 607.5, truncated to 607.
		int expectHeight = (int) (expectWidth / aspectRatio);

		setMeasuredDimension(expectWidth, expectHeight);
		final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(expectWidth, MeasureSpec.EXACTLY);
		final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(expectHeight, MeasureSpec.EXACTLY);
		// Children get exact specs of the computed size so the pager fills the whole header.
		measureChildren(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	public void setHeaderCounter(int headerCount) {
		this.headerCount = headerCount;
	}
	public void setRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
	}
	/**
	 * 初始化各组件
	 */
	private void initView(Context context, List<ImageView> imageViews, String[] pageTitles) {
		this.pageTitles = pageTitles;

		inflater = LayoutInflater.from(this.context);
		// With a non-null root, inflate attaches the layout to this view and returns that root, so
		// rootView is this header itself.
		rootView = inflater.inflate(R.layout.loc_headerview_mian, headerView);
		if(rootView != null) {
			rootView.setBackgroundResource(R.drawable.list_image_default);
		}
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		titleView = (TextView) rootView.findViewById(R.id.title);
		pageCountView = (TextView) rootView.findViewById(R.id.page_count_tv);
		this.adapter = new ImagePagerAdapter(imageViews);
		viewPager.setAdapter(adapter);
		indicator = (UnderlinePageIndicator) rootView.findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		
		// The listener is set on the indicator, which is bound to the pager and passes page
		// changes on.
		indicator.setOnPageChangeListener(new PageChangeListener());
		indicator.setFades(false);

		// 设置默认初始化
		String aspectRatioStr = getResources().getString(R.string.headrviewAspectRatio);
		try {
			// If parsing fails, the previous ratio stays, 1.7778 by default.
			this.aspectRatio = Float.valueOf(aspectRatioStr);
		} catch (Exception e) {
			LogUtil.logInfo("LocHeaderView", "当前配置的默认宽高比不正确，无法转换为浮点数");
		}

		// 切换城市显示
		changeCityLayout = (LinearLayout) rootView.findViewById(R.id.loc_top_changcity);
		changeCityLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SwitchLocationActivity.class);
				Bundle bundle = new Bundle();
				// The city switch screen gets the current column id under theParentColumnId.
				bundle.putInt("theParentColumnId", columnId);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		weatherIconText = (TextView) rootView.findViewById(R.id.loc_weather_icon_text);
		temperatureView = (TextView) rootView.findViewById(R.id.loc_weather_temperature_text);
		localWeatherView = (TextView) rootView.findViewById(R.id.loc_weather_temperature_text2);

		if (weather != null) {
			weatherIcon = weather.getIcon();
			weatherText = weather.getWeather();
			temperatureText = weather.getTemperature();
		}
		if (!StringUtils.isBlank(weatherIcon)) {
			String path = getWeatherIconUrl(weatherIcon);
			if (path != null && !path.equals("")) {
			}
		}

		// The weather texts show only when the weather text is neither blank nor the literal
		// string null; the temperature also depends on this.
		if (!(StringUtils.isBlank(weatherText) || weatherText.equals("null"))) {
			if (!StringUtils.isBlank(weatherText) && weatherIconText != null) {
				weatherIconText.setText(weatherText);
			}
			if (!StringUtils.isBlank(weatherText) && localWeatherView != null) {
				localWeatherView.setText("局部" + weatherText); 
			}
			if (!StringUtils.isBlank(temperatureText)) {
				if (temperatureView != null) {
					// A value such as 20/28 becomes 20°C/28°C, and one without a slash, such as
					// 25, becomes 25°C. Only the first two parts are used.
					String temperatures[] = temperatureText.split("/");
					if (temperatures != null && temperatures.length > 1) {
						temperatureView.setText(temperatures[0] + "°C" + "/" + temperatures[1] + "°C");
					} else {
						temperatureView.setText(temperatureText + "°C");
					}
				}
			}
		}
	}

	public static String getWeatherIconUrl(String weatherId) {
		if (isDay) {
			timeOfDay = "day";
		} else {
			timeOfDay = "night";
		}
		String imageFolder = "icon/" + timeOfDay;
		String url = null;
		try {
			String cardFileNames[] = context.getAssets().list(imageFolder);
			for (int i = 0; i < cardFileNames.length; ++i) {
				if (cardFileNames[i].contains(weatherId)) {
					url = "assets://" + imageFolder + '/' + cardFileNames[i];
					break;
				}
			}
		} catch (IOException ex) {
			url = "assets://icon/day" + '/' + "undefined.png";
		}
		return url;
	}

	/**
	 * These weather fields are static, so they carry over between instances and are read by the
	 * static getWeatherIconUrl.
	 */
	private static String weatherText = "";
	private static String temperatureText = "";
	private static TextView weatherIconText, temperatureView, localWeatherView;
	private static String weatherIcon = "";
	private static String timeOfDay;
	private static Weather weather;

	/**
	 * 更新新闻领域的资源
	 * 
	 * @param imageViews
	 * @param pageTitles
	 */
	public void updatePages(List<ImageView> imageViews, String[] pageTitles) {
		// An empty title array leaves the current pages as they are.
		if (pageTitles.length == 0) {
			return;
		}
		adapter.setImages(imageViews);
		this.pageTitles = pageTitles;
		SharedPreferences spHeader = LocHeaderView.context.getSharedPreferences("readerMsg",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editorHeader = spHeader.edit();
		// The saved page position is dropped because the pager is reset to the first page below.
		editorHeader.remove("HeaderItem");
		editorHeader.commit();
		if (pageTitles.length > 0) {
			indicator.setCurrentItem(0);
			titleView.setText(pageTitles[0]);
		}
		// Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every page
		// from the new images.
		adapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();
		rootView.postInvalidate();

	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageSelected(int position) {
			LogUtil.logInfo("LocHeaderView", "onPageSelected:position:-->" + position);
			SharedPreferences prefs = LocHeaderView.context.getSharedPreferences("readerMsg",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// Saves the selected raw position under HeaderItem in the readerMsg preferences. The
			// raw position can exceed the number of real pages, because the adapter reports 200
			// pages.
			editor.remove("HeaderItem");
			editor.commit();
			editor.putInt("HeaderItem", position);
			editor.commit();
			currentPage = position;
			if (pageTitles != null && headerCount > 0) {
				// Wraps the raw position onto the real pages. Example: headerCount 3 and position
				// 7 give title index 1 and counter 2/3. pageTitles needs at least headerCount
				// entries.
				titleView.setText(pageTitles[position % headerCount]);
				pageCountView.setText((position % headerCount + 1) + "/" + headerCount);
			}
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {
		List<ImageView> images;

		public void setImages(List<ImageView> images) {
			this.images = images;
		}

		public ImagePagerAdapter(List<ImageView> images) {
			this.images = images;
		}

		/**
		 * Returns 0 for an empty list and 1 for a single image. Otherwise it returns 200 so the
		 * user can keep swiping in one direction, and instantiateItem maps each of those positions
		 * back onto the list.
		 */
		@Override
		public int getCount() {
			if (images == null || images.size() == 0) {
				return 0;
			}
			if (images.size() == 1) {
				return 1;
			}
			return 200;
		}

		public void startUpdate(View container) {

		}

		public Object instantiateItem(View container, int position) {

			// Folds the position onto the list. Java's % keeps the sign of the dividend, so a
			// negative result is shifted up. Example: 3 images and position 7 give index 1.
			position = position % images.size();
			if (position < 0) {
				position = position + images.size();
			}
			ImageView view = images.get(position);
			// One ImageView serves several positions, such as 1 and 4 with three images. It is
			// detached from its old parent before being added again, or addView would throw
			// IllegalStateException.
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			((ViewGroup) container).addView(view);
			return view;
		}

		public void finishUpdate(View container) {
		}

		// 很重要，防止缓存
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		/**
		 * Pages are not removed here; instead, instantiateItem moves a reused view out of its old
		 * parent.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}
	}

}
