/*
 * Binds a list of collected items, each a map of string fields, to rows of a list view. getView
 * reuses a recycled row by taking the ViewHolder stored in its tag, and otherwise inflates a new
 * row and binds its views through ButterKnife. Each row shows the map's "theTitle" text. A
 * non-blank "theIcon" is shown as a Glide image, subject to the app's image-loading settings, and
 * a blank one hides the image view.
 */
package com.galvovex.product.memberCenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.download.MapUtils;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.StringUtil;
import com.galvovex.product.view.SelfadaptionImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectAdapter extends BaseAdapter{
	private Activity activity;
	private ArrayList<HashMap<String, String>> data = new ArrayList<>();
	private Context context;
	private String tag = "CollectAdapterV1";

	public CollectAdapter(Activity activity,ArrayList<HashMap<String, String>> data){
		this.activity = activity;
		// Glide is given the application context, so image loads are tied to the application's
		// lifecycle rather than the activity's.
		this.context = activity.getApplicationContext();
		this.data = data;
	}


	/**
	 * Only swaps the list reference and does not call notifyDataSetChanged, so visible rows change
	 * only when the list is redrawn.
	 */
	public void setData(ArrayList<HashMap<String, String>> data){
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		// A recycled view with no tag cannot supply a holder, so it is inflated again like a new
		// row.
		if(view == null||view.getTag()==null){
			//布局
			view = LayoutInflater.from(activity).inflate(R.layout.mycollent_listview_item, parent, false);

			holder = new ViewHolder(view);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}

		HashMap<String,String> map = data.get(position);

		//标题
		String title = MapUtils.getString(map, "theTitle");
		// Set even when blank, so a recycled row does not keep the previous title.
		holder.tvMycollentItemTitle.setText(title);
		//图片
		String icon = MapUtils.getString(map, "theIcon");
		// A blank icon hides the image view entirely, so the row collapses to its title.
		if(!StringUtil.isBlank(icon)){
			holder.imgMycollentItemIcon.setVisibility(View.VISIBLE);
			// When image loading is limited, icons load only if canLoadImages is set. Otherwise
			// they always load.
			if (ReaderApplication.getInstance().appConfig.restrictImageLoading){
				if (ReaderApplication.getInstance().appConfig.canLoadImages){
					DrawableTypeRequest<String> request = Glide.with(context).load(icon);
					request.crossFade();
					request.centerCrop();
					request.into(holder.imgMycollentItemIcon);
				}
			}else{
				DrawableTypeRequest<String> request = Glide.with(context).load(icon);
				request.crossFade();
				request.centerCrop();
				request.into(holder.imgMycollentItemIcon);
			}

		}else{
			LogUtil.logInfo(tag, "稿件中没有图片");
			holder.imgMycollentItemIcon.setVisibility(View.GONE);
		}

		return view;
	}


	public class ViewHolder {
		@Bind(R.id.img_mycollent_item_icon)
		SelfadaptionImageView imgMycollentItemIcon;
		@Bind(R.id.tv_mycollent_item_title)
		TextView tvMycollentItemTitle;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

	}
}
