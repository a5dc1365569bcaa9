/*
 * Fills a list of Column rows, each with a name, a description, an icon and one add-or-cancel
 * subscription button. getView inflates a fresh row on every call and takes the pad icon, falling
 * back to the phone icon. It picks the button from the application's subscribeColumns. Button taps
 * flag subscribeColumnsChanged and forward the column, together with the values from setExtraInfo,
 * to the ColumnSubscribePresenter; a row tap opens HomeColumnNewsListActivity. setColumns only
 * swaps the list, so rows refresh only when the caller notifies the adapter.
 */
package com.galvovex.product.home.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.home.ui.HomeColumnNewsListActivity;
import com.galvovex.product.newslist.ColumnSubscribePresenter;
import com.galvovex.product.util.LogUtil;

import java.util.ArrayList;

public class SearchColumnAdapter extends BaseAdapter {
	private ArrayList<Column> columns ;
	private Context context ;
	private ColumnSubscribePresenter listener ;
	private String logTag = "SearchColumnAdapter" ;
    private ReaderApplication application = null ;
    /**
     * attId, extraInfo and subInfo keep these defaults until setExtraInfo replaces them, and they
     * are sent with every subscribe or unsubscribe call.
     */
    private String attId = "-1";
    private String extraInfo = "";
    private String subInfo = "";

	public SearchColumnAdapter(ReaderApplication mainApplication, Context context, ArrayList<Column> columns) {
		super();
		this.application = mainApplication ;
		// The cast throws ClassCastException unless an Activity is passed. That Activity is later
		// used to start the news list screen.
		this.context = (Activity) context;
		this.columns = columns;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list simply shows nothing.
		return (columns == null ? 0 : columns.size());
	}

	@Override
	public Object getItem(int position) {
		return columns.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the column id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated each time, so no text, image or
		// listener from another row carries over.
		View view = View.inflate(context, R.layout.searchcolumn_listitem, null);
		final TextView columnName = (TextView) view.findViewById(R.id.searchcolumn_item_columnname);
		ImageView columnImage = (ImageView) view.findViewById(R.id.searchcolumn_item_image);
		TextView columnInfo = (TextView) view.findViewById(R.id.searchcolumn_item_info);
		ImageView right_add = (ImageView) view.findViewById(R.id.searchcolumn_right_add);
		ImageView right_cancel = (ImageView) view.findViewById(R.id.searchcolumn_right_cancel);

		final Column column = columns.get(position);
		if (column != null) {

			String columnNameStr = column.getColumnName();
			String columnInfoStr = column.getDescription();
			// A blank name or description leaves the layout's default text, since the row is
			// freshly inflated.
			if (!StringUtils.isBlank(columnNameStr)) {
				columnName.setText(columnNameStr);
			}

			if (!StringUtils.isBlank(columnInfoStr)) {
				columnInfo.setText(columnInfoStr);
			}

			String columnImageStr = column.getPadIcon();
			// The phone icon is used only when the pad icon is blank.
			if (StringUtils.isBlank(columnImageStr)){
				columnImageStr = column.getPhoneIcon() ;
			}
			
            // Images are skipped only when restrictImageLoading is on and canLoadImages is off; then
            // the nflogo drawable is shown. In every other case the icon is requested.
            if(application.appConfig.restrictImageLoading){
            	if(application.appConfig.canLoadImages){
            		DrawableTypeRequest<String> requestBuilder = Glide.with(context).load(columnImageStr);
            		requestBuilder.centerCrop();
            		requestBuilder.crossFade();
            		// ALL keeps both the original and the resized image in Glide's disk cache.
            		requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
            		requestBuilder.placeholder(R.drawable.nflogo);
                    requestBuilder.into(columnImage);
            	}else{
            		columnImage.setImageResource(R.drawable.nflogo) ;
            	}
        	}else{
        		DrawableTypeRequest<String> requestBuilder = Glide.with(context).load(columnImageStr);
        		requestBuilder.centerCrop();
        		requestBuilder.crossFade();
        		requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
        		requestBuilder.placeholder(R.drawable.nflogo);
                requestBuilder.into(columnImage);
        	}
			
			
			// Exactly one of the two buttons is visible: cancel if the column is in
			// subscribeColumns, add otherwise.
			if (application.subscribeColumns != null && application.subscribeColumns.size() > 0 && application.subscribeColumns.contains(column)) {
				right_add.setVisibility(View.GONE);
				right_cancel.setVisibility(View.VISIBLE);
			} else {
				right_add.setVisibility(View.VISIBLE);
				right_cancel.setVisibility(View.GONE);
			}

			// setListener must be called before either button is tapped, because both handlers
			// call listener without a null check. Both set subscribeColumnsChanged before calling it.
			right_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					application.subscribeColumnsChanged = true;
					final int columnId = column.getColumnId();
					String columnName = column.getColumnName() ;
					LogUtil.logInfo(logTag, "onClick: position:"
							+ position + ",columnId:" + columnId + ",columnName:"+columnName);

					// Subscribing sends attId, extraInfo and subInfo. Unsubscribing below sends
					// only attId and subInfo.
					listener.subscribeColumn(column, attId, extraInfo, subInfo);
				}
			});

			right_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					application.subscribeColumnsChanged = true;
					final int columnId = column.getColumnId();
					String columnName = column.getColumnName() ;
					LogUtil.logInfo(logTag, "onClick: position:"
							+ position + ",columnId:" + columnId + ",columnName:"+columnName);

					listener.unsubscribeColumn(column, attId, subInfo);
				}
			});

		}

		//设置点击事件
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("thisAttID", (column.getColumnId()) + "");
				bundle.putSerializable("column", column);
				bundle.putString("columnName", column.getColumnName());
				bundle.putBoolean("isFromSubscribe", true);
				intent.putExtras(bundle);
				intent.setClass(context, HomeColumnNewsListActivity.class);
				context.startActivity(intent);
			}
		});

		return view;
	}

	public void setListener(ColumnSubscribePresenter listener) {
		this.listener = listener;
	}

	/**
	 * The values are read when a button is tapped, so this call also affects rows already on
	 * screen.
	 */
	public void setExtraInfo(String attId, String extraInfo, String subInfo) {
		this.attId = attId;
		this.extraInfo = extraInfo;
		this.subInfo = subInfo;
	}

	/**
	 * Only the reference changes; getCount reflects the new list the next time the list view asks
	 * for it.
	 */
	public void setColumns(ArrayList<Column> columns) {
		this.columns = columns;
	}
}
