/*
 * Wraps a news list adapter for one column and puts at most two special rows in front of its rows.
 * prepareItems splits the source rows into top items that have a picture and the rest, which the
 * inner NewsListAdapter shows, and counts the special rows in extraCount. getItemViewType picks a
 * special type for each leading position from the column style index and from the top, live and
 * sub-column data. getView builds those special rows itself and hands every later position,
 * shifted back by extraCount, to the inner adapter. notifyDataSetChanged reruns the split and
 * drops the cached header and column image.
 */
package com.galvovex.product.home.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.home.bean.LiveNotivceModel;
import com.galvovex.product.home.ui.newsFragments.NewsColumnListFragment;
import com.galvovex.product.view.DynamicHeightImageView;
import com.galvovex.product.view.LiveComingViewStyle;
import com.galvovex.product.view.ThirdColumnStyle2;
import com.galvovex.product.view.ThirdColumnStyle3;
import com.galvovex.product.widget.NewHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ColumnListAdapter extends BaseAdapter {

    /**
     * The header and the column image are each built once in getView and reused until
     * notifyDataSetChanged clears them.
     */
    private View headerView;
    private DynamicHeightImageView topImage;
    Column column;
    BaseAdapter innerAdapter;
    Activity activity;
    private ReaderApplication app;
    /**
     * Rows as given by the caller; prepareItems works on a copy, so this list is not changed here.
     */
    private ArrayList<HashMap<String, String>> sourceList = null;
    /**
     * Picture rows pulled out for the header; restItems holds every other row in its original
     * order and is the same list object the inner adapter was given, cleared and refilled in
     * place.
     */
    private ArrayList<HashMap<String, String>> topItems = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> restItems = new ArrayList<HashMap<String, String>>();

    private ArrayList<Column> thirdColumns = new ArrayList<Column>();
    private ArrayList<LiveNotivceModel> liveModels = new ArrayList<LiveNotivceModel>();

    /**
     * Type ids for the special rows, placed just after the inner adapter's own type range; they
     * are static, so each new instance's constructor resets them for all instances.
     */
    static int headerViewType;
    static int styleTwoViewType;
    static int styleThreeViewType;
    static int imageViewType;
    static int liveViewType;

    /**
     * Number of special rows before the first inner row, set by prepareItems to 0, 1 or 2.
     */
    int extraCount = 0;

    public ColumnListAdapter(Activity activity, ArrayList<HashMap<String, String>> sourceList, Column column,NewsColumnListFragment newsColumnListFragment) {
        super();
        this.app = (ReaderApplication) activity.getApplication();
        this.sourceList = sourceList;
        this.activity = activity;
        this.column = column;
        // Must run before the inner adapter is built so restItems is already filled when it is
        // passed in.
        this.prepareItems();
        innerAdapter = new NewsListAdapter(activity, restItems, this.column.columnId, this.column.getColumnName(),
                column.getColumnTopNum(), this.column.columnId,this.column.getColumnStyleIndex(),column,newsColumnListFragment);

        // With an inner type count of 6 the types become header 6, style two 7, style three 8,
        // image 9 and live 10, a range that getViewTypeCount covers by returning the inner count
        // plus 5.
        headerViewType = innerAdapter.getViewTypeCount();
        styleTwoViewType = innerAdapter.getViewTypeCount()+1;
        styleThreeViewType = innerAdapter.getViewTypeCount()+2;
        imageViewType = innerAdapter.getViewTypeCount()+3;
        liveViewType = innerAdapter.getViewTypeCount()+4;
    }

    /**
     * Takes the first non-blank of picMiddle, picBig and picSmall, and returns null when the last
     * fallback is null or empty; prepareItems uses it to decide which rows may go into the header.
     */
    private String getPicUrl(HashMap<String, String> item) {
        String result = item.get("picMiddle");
        if (StringUtils.isBlank(result)) {
            result = item.get("picBig");
        }
        if (StringUtils.isBlank(result)) {
            result = item.get("picSmall");
        }
        if (result != null && result.length() > 0) {
            return result;
        }
        return null;
    }

    /**
     * Works on a copy so rows can be removed while iterating without touching sourceList; a null
     * sourceList leaves the previous split and extraCount as they were.
     */
    private void prepareItems() {
        if (sourceList == null) {
            return;
        }
        ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        items.addAll(sourceList);
        topItems.clear();
        restItems.clear();
        // Example: 5 rows, top number 3, pictures on rows 0, 2 and 4: the loop takes 0, 2 and 4
        // and stops, leaving 1 and 3 for restItems. With a picture only on row 1, topItems holds
        // just that row, and any rows after the limit is reached stay in order in restItems.
        int topNewsCount = Math.min(items.size(), column.getColumnTopNum());
        Iterator<HashMap<String, String>> iterator = items.iterator();
        while (iterator.hasNext() && topItems.size() < topNewsCount) {
            HashMap<String, String> item = iterator.next();
            if (!StringUtils.isBlank(getPicUrl(item))) {
                topItems.add(item);
                iterator.remove();
            }
        }
        restItems.addAll(items);

        //处理要返回的个数
        extraCount = 0;
        // One row for the header when any top item was found; each style then adds its own rows,
        // giving 227 header plus style two row, 216 image plus header, 205 always two, and 225
        // header plus live row.
        if (topItems.size() > 0) {
            extraCount++;
        }
        if (column.getColumnStyleIndex() == 227) {
            extraCount++;
        }
        if (column.getColumnStyleIndex() == 216) {
            extraCount++;
        }
        // For 205 the two checks together give 2 whether or not there were top items, matching the
        // header and sub-column rows getItemViewType puts at positions 0 and 1.
        if (column.getColumnStyleIndex() == 205 && extraCount == 0) {
            extraCount++;
        }
        if (column.getColumnStyleIndex() == 205) {
            extraCount++;
        }
        // 处理直播
        if (column.getColumnStyleIndex() == 225){
            // liveModels is only counted here, so after setLiveModels the live row appears once
            // notifyDataSetChanged reruns this method.
            if (liveModels != null && liveModels.size() > 0){
                extraCount++;
            }
        }
    }

    @Override
    public int getCount() {
        return innerAdapter.getCount() + extraCount;
    }

    @Override
    public Object getItem(int position) {
        // The special rows come first and hold no news item; the rest are shifted as in getView.
        return position < extraCount ? null : innerAdapter.getItem(position - extraCount);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The inner type is looked up only when the shifted position falls inside restItems;
        // otherwise it stays 0.
        int innerViewType = 0;
        if (restItems.size() > position - extraCount && position - extraCount >= 0) {
            innerViewType = innerAdapter.getItemViewType(position - extraCount);
        }

        // Each case must give exactly extraCount special types at the leading positions so that
        // getView's shift by extraCount lines up. Style 227: with top items, 0 is the header and 1
        // the sub-column row; without them, 0 is the sub-column row.
        switch (column.getColumnStyleIndex()) {
            case 227:
                if (position == 0) {
                    return topItems.size() > 0 ?  headerViewType:styleTwoViewType;
                } else if (position == 1){
                    return topItems.size() > 0 ? styleTwoViewType:innerViewType;
                }
                return innerViewType;
            case 216:
                // The column image comes first, then the header when there are top items; both
                // count in extraCount.
                if (position == 0) {
                    return imageViewType;
                } else if (position == 1 && topItems.size() > 0) {
                    return headerViewType;
                }
                return innerViewType;
            case 205:
                if (position == 0) {
                    return headerViewType;
                } else if (position == 1) {
                    // Two or fewer sub-columns use the style three row; more than two, or a null
                    // list, use style two.
                    return thirdColumns != null && thirdColumns.size() <= 2 ? styleThreeViewType : styleTwoViewType;
                }
                return innerViewType;
            case 225:
                if (position == 0){
                    // Example: with top items and live models, 0 is the header and 1 the live row;
                    // with live models only, 0 is the live row; with neither, every position takes
                    // the inner type.
                    return topItems.size() > 0 ? headerViewType:(liveModels != null && liveModels.size() > 0 ? liveViewType:innerViewType);
                }else if (position == 1){
                    return topItems.size() > 0 ? (liveModels != null && liveModels.size() > 0 ? liveViewType:innerViewType):innerViewType;
                }

                return innerViewType;
            default:
                if (position == 0 && topItems.size() > 0) {
                    return headerViewType;
                }
                return innerViewType;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        // Each special type is tested before falling through, since any other value is one of the
        // inner adapter's types.
        if (viewType == imageViewType) {
            // The image row is built once and kept; Glide loads the column's pad icon when image
            // loading is not restricted or is restricted but allowed, and otherwise the default
            // logo is shown.
            if (topImage == null) {
                topImage = new DynamicHeightImageView(activity);
                topImage.setHeightRatio(0.4531);
                topImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (app.appConfig.restrictImageLoading) {
                    if (app.appConfig.canLoadImages) {
                        DrawableTypeRequest<String> requestCreator = Glide.with(activity).load(column.getPadIcon());
                        requestCreator.centerCrop();
                        requestCreator.crossFade();
                        requestCreator.diskCacheStrategy(DiskCacheStrategy.ALL);
                        requestCreator.placeholder(R.drawable.list_image_default_logo);
                        requestCreator.into(topImage);

                    } else {
                        topImage.setImageResource(R.drawable.list_image_default_logo);
                    }
                } else {
                    DrawableTypeRequest<String> requestCreator = Glide.with(activity).load(column.getPadIcon());
                    requestCreator.centerCrop();
                    requestCreator.crossFade();
                    requestCreator.diskCacheStrategy(DiskCacheStrategy.ALL);
                    requestCreator.placeholder(R.drawable.list_image_default_logo);
                    requestCreator.into(topImage);
                }

            }
            return topImage;
        } else if (viewType == headerViewType) {
            // Built from the topItems current at first use; notifyDataSetChanged clears it so new
            // top items get a fresh header.
            if (headerView == null) {
                int topNum = topItems.size();
                NewHeaderView header = new NewHeaderView(activity, this.column.columnId, this.column.getColumnName(), column.columnId + "", topNum, this.column);
                header.setHeaderItems(topItems);
                headerView = header;
            }
            return headerView;
        } else if (viewType == styleTwoViewType) {
            // These rows are created anew on every call from the current thirdColumns or
            // liveModels, and convertView is not reused for them.
            return new ThirdColumnStyle2(activity,thirdColumns);
        }else if (viewType == liveViewType){
            return new LiveComingViewStyle(activity,liveModels);
        }else if (viewType == styleThreeViewType){
            return new ThirdColumnStyle3(activity,thirdColumns);
        }
        // Inner rows are shifted back past the special rows; with extraCount 2, position 5 is
        // inner row 3.
        return innerAdapter.getView(position - extraCount, convertView, parent);

    }

    @Override
    public int getViewTypeCount() {
        //总共的类型,包括header
        if (innerAdapter != null) {
            // Five extra types, header through live, sit after the inner ones.
            return innerAdapter.getViewTypeCount() + 5;
        }
        return 1;
    }

    @Override
    public void notifyDataSetChanged() {
        // Cached rows are dropped before the split is redone so they are rebuilt from the new
        // topItems and column data; this adapter is notified before the inner one.
        topImage = null;
        headerView = null;
        prepareItems();
        super.notifyDataSetChanged();
        innerAdapter.notifyDataSetChanged();
    }

    public BaseAdapter getInnerAdapter() {
        return innerAdapter;
    }

    /**
     * Read by prepareItems and getView; call notifyDataSetChanged afterwards so the live row is
     * counted.
     */
    public void setLiveModels(ArrayList<LiveNotivceModel> models){
        this.liveModels = models;
    }

    /**
     * Read at position 1 for style 205, both to choose between the two sub-column row styles and
     * to build them.
     */
    public void setThirdColumns(ArrayList<Column> models){
        this.thirdColumns = models;
    }
}
