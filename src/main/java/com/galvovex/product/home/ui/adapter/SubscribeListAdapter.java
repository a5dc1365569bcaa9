/*
 * Lists the subscribed columns held on the application object, followed by inserted modules, for a
 * subscription screen. Subscribed rows (type 16) show the column image, name and a nested news
 * list taken from recommendData by column id; module rows show either a parsed news list (type 14)
 * or a horizontal strip of recommended columns (type 15). getItemViewType maps each position to
 * one of these types, and getView builds or reuses the row through view holders stored as the view
 * tag. Clicks on a row's header or more link go through openColumn, which records the visit and
 * opens the column's detail screen. Binding a type 15 row can append columns to the shared
 * subscribed list, which shifts the positions of the module rows after it.
 */
package com.galvovex.product.home.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.discovery.ui.NewsDiscoveryDetailActivity;
import com.galvovex.product.download.ReaderHelper;
import com.galvovex.product.home.bean.InsertModuleBean;
import com.galvovex.product.util.CacheUtils;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.widget.MyListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SubscribeListAdapter extends BaseAdapter {
    private String logTag = "MyScribeItemAdapter";

    private Activity activity;
    private Context context;
    private ReaderApplication app;
    /**
     * News rows to nest under each subscribed column, keyed by column id; a column with no entry
     * gets a null list.
     */
    HashMap<Integer, ArrayList<HashMap<String, String>>> recommendData = new HashMap<Integer, ArrayList<HashMap<String, String>>>();
    private ArrayList<InsertModuleBean> insertModules = new ArrayList<InsertModuleBean>();

    private LayoutInflater inflater = null;

    /**
     * Public and kept between calls: getItemViewType assigns it only in some branches, so in the
     * others it returns the value left by the previous call.
     */
    public int viewType;
    /**
     * 点击稿件所在的栏目ID
     */
    private int parentColumnId;

    /**
     * The context is cast to Activity, so it must be one; openColumn starts activities from it and
     * nested adapters receive it.
     */
    public SubscribeListAdapter(Context context, ReaderApplication app, int parentColumnId, Column column) {
        this.context = context;
        activity = (Activity) context;
        this.app = app;
        this.parentColumnId = parentColumnId;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty; subscribed columns come first and modules after them, so
        // the count is the sum of both sizes.
        if (app.subscribeColumns != null){
            if (insertModules != null){
                return app.subscribeColumns.size()+insertModules.size();
            }else {
                return app.subscribeColumns.size();
            }
        }else if (insertModules != null){
            return insertModules.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions below the subscribed count map to columns and later ones to insertModules
        // shifted back by that count; with 3 columns, position 4 is module 1. With no subscribed
        // columns, positions map straight into insertModules.
        if (app.subscribeColumns != null && app.subscribeColumns.size() > 0){
            int tempCount = app.subscribeColumns.size();
            if (insertModules != null && insertModules.size() > 0) {
                if (position >= tempCount) {
                    return insertModules.get(position - tempCount);
                }
            }
        }else if (insertModules != null && insertModules.size() > 0){
            if (position < insertModules.size()){
                return insertModules.get(position);
            }
        }
        return app.subscribeColumns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The types are 0, 14, 15 and 16, and each must be below the count. */
    @Override
    public int getViewTypeCount() {
        return 17;
    }

    /**
     * Returns 16 for a subscribed column, and for modules 14 when type is 0, 15 when type is 1 and
     * 0 (an empty row) for any other type.
     */
    @Override
    public int getItemViewType(int position) {
        // Example: with 3 subscribed columns and modules of type 1 then type 0, positions 0 to 2
        // give 16, position 3 gives 15 and position 4 gives 14.
        if (app.subscribeColumns != null && app.subscribeColumns.size() > 0){
            int tempCount = app.subscribeColumns.size();
            viewType = 16;
            if (insertModules != null && insertModules.size() > 0){
                if (position >= tempCount){
                    viewType = 0;
                    InsertModuleBean module = insertModules.get(position-tempCount);
                    if (module != null){
                        if (module.type == 0){
                            viewType = 14;
                        }else if (module.type == 1){
                            viewType = 15;
                        }
                    }
                }
            }
        }else if (insertModules != null && insertModules.size() > 0){
            if (position < insertModules.size()){
                viewType = 0;
                InsertModuleBean module = insertModules.get(position);
                if (module != null){
                    if (module.type == 0){
                        viewType = 14;
                    }else if (module.type == 1){
                        viewType = 15;
                    }
                }
            }
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Index of the first module row; module positions are offset by it in the binding steps
        // below.
        int tempCount = 0;
        if (app.subscribeColumns != null) {
            tempCount = app.subscribeColumns.size(); //普通栏目
        }
        ChoiceHolder choiceHolder = null;
        NumberHolder numberHolder = null;
        ItemHolder itemHolder = null;

        viewType = getItemViewType(position);

        // A view is reused only when it carries a holder tag; the plain view made for unknown
        // types has none, so it is always replaced. The cast to a holder relies on ListView
        // passing back a view of the same type, which the type count of 17 makes possible.
        if (convertView == null || convertView.getTag() == null) {
            switch (viewType) {
                case 14://精选
                    convertView = inflater.inflate(R.layout.subscribelist_choice, parent, false);
                    choiceHolder = new ChoiceHolder();
                    choiceHolder.columnLayout = (RelativeLayout) convertView.findViewById(R.id.subscribelist_choice_column);
                    choiceHolder.title = (TextView) convertView.findViewById(R.id.subscribelist_choice_text);
                    choiceHolder.moreView = (TextView) convertView.findViewById(R.id.subscribelist_choice_more);
                    choiceHolder.listView = (MyListView) convertView.findViewById(R.id.subscribelist_choice_LV);
                    convertView.setTag(choiceHolder);
                    break;
                case 15://号外
                    convertView = View.inflate(context, R.layout.subscribelist_number, null);
                    numberHolder = new NumberHolder();
                    RelativeLayout numberColumn = (RelativeLayout) convertView.findViewById(R.id.subscribelist_number_column);
                    numberHolder.title = (TextView) convertView.findViewById(R.id.subscribelist_number_text);
                    TextView moreView = (TextView) convertView.findViewById(R.id.subscribelist_number_more);

                    numberHolder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recommendlist_number_view);
                    convertView.setTag(numberHolder);

                    break;
                case 16://普刊
                    convertView = inflater.inflate(R.layout.subscribelist_item, parent, false);
                    itemHolder = new ItemHolder();
                    itemHolder.columnLayout = (RelativeLayout) convertView.findViewById(R.id.subscribelist_item_column);
                    itemHolder.image = (ImageView) convertView.findViewById(R.id.subscribelist_item_image);
                    itemHolder.title = (TextView) convertView.findViewById(R.id.subscribelist_item_text);
                    itemHolder.moreView = convertView.findViewById(R.id.subscribelist_item_more);
                    itemHolder.listView = (MyListView) convertView.findViewById(R.id.subscribelist_item_LV);
                    convertView.setTag(itemHolder);

                    break;
                default:
                    convertView = new View(context);
                    break;
            }
        }else{
            switch (viewType){
                case 14://精选
                    choiceHolder = (ChoiceHolder) convertView.getTag();
                    break;
                case 15://号外
                    numberHolder = (NumberHolder) convertView.getTag();
                    break;
                case 16://普刊
                    itemHolder = (ItemHolder) convertView.getTag();
                    break;
            }
        }
        switch (viewType){
            case 14:
                // Builds a Column pointing at the module's target column, so both click targets
                // open it and the nested adapter is labelled with its name, id and style.
                final InsertModuleBean choiceModule = insertModules.get(position- tempCount);
                String choiceData = choiceModule.data.list;


                final Column column = new Column();
                column.setColumnName(choiceModule.name);
                column.setColumnId(choiceModule.targetColumn.id);
                column.setColumnStyle(choiceModule.targetColumn.style);

                ArrayList<HashMap<String, String>> list = null;

                // A parse failure is printed and leaves list null, as does a blank list string;
                // the nested adapter is still set with that list.
                try {
                    if (!StringUtils.isBlank(choiceData)) {
                        list = ReaderHelper.parseJsonList(choiceData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                choiceHolder.title.setText(choiceModule.name);
                final NewsListAdapter newsListAdapter = new NewsListAdapter(activity, list, parentColumnId,
                        column.getColumnName(), 0, column.getColumnId(),column.getColumnStyleIndex(), column);
                choiceHolder.listView.setAdapter(newsListAdapter);
                choiceHolder.columnLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openColumn(column);
                    }
                });
                choiceHolder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openColumn(column);
                    }
                });
                break;
            case 15:
                // A new horizontal layout manager is set on each bind, so a reused recycler view
                // starts from a fresh layout.
                final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this.context);
                mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                numberHolder.recyclerView.setLayoutManager(mLinearLayoutManager);

                Type typeListRecommend = new TypeToken<ArrayList<Column>>() {
                }.getType();

                final InsertModuleBean numberModule = insertModules.get(position-tempCount);

                if (numberModule != null){
                    numberHolder.title.setText(numberModule.name);

                    // The module's data list is a JSON array of columns, parsed with Gson into
                    // Column objects.
                    ArrayList<Column> numberList = new Gson().fromJson(numberModule.data.list,typeListRecommend);
                    HashSet<Integer> hashSet = new HashSet<Integer>();
                    if (app.subscribeColumns != null){
                        String ids = numberModule.subIDs;

                        // 将 ids 的字符串分隔，放在 hashset 里面
                        try {
                            // subIDs is a comma-separated list of ids; "12,40" gives {12, 40}. Any
                            // failure, such as a null string or an entry like "x" that is not a
                            // number, jumps to the catch before the adding loop, so no columns are
                            // added on that bind.
                            String idsArr[] = ids.split(",");
                            for (String idStr : idsArr) {
                                int id = Integer.valueOf(idStr);
                                hashSet.add(id);
                            }

                            // Matching columns are appended to the shared app.subscribeColumns.
                            // That raises getCount and moves the first module index on the next
                            // layout.
                            for (Column subColumn : numberList) {
                                // Presence is checked with List.contains, which compares by
                                // Column.equals, so a repeat bind skips columns that compare equal
                                // to ones already subscribed.
                                if (hashSet.contains(subColumn.getColumnId()) && !app.subscribeColumns.contains(subColumn))
                                    app.subscribeColumns.add(subColumn);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // The recycler gets a new adapter over numberList and a spacing decoration
                    // sized by appConfig.itemSpacing on each bind.
                    RecommendColumnAdapter recommendAdapter = new RecommendColumnAdapter(context, numberList);
                    numberHolder.recyclerView.addItemDecoration(new RecommendColumnAdapter.SpacingDecoration(app.appConfig.itemSpacing));
                    numberHolder.recyclerView.setAdapter(recommendAdapter);
                }
                break;
            case 16:
                // For subscribed rows the position is used directly as the index into
                // app.subscribeColumns.
                final Column subscribedColumn = app.subscribeColumns.get(position);
                if (subscribedColumn != null){
                    int columnId = subscribedColumn.getColumnId();
                    String columnName = subscribedColumn.getColumnName();
                    itemHolder.title.setText(columnName);
                    String columnImage = subscribedColumn.getColumnImage();
                    // Glide loads columnImage as a center-cropped bitmap unless loading is
                    // restricted and not allowed, in which case the default image is set directly.
                    if (app.appConfig.restrictImageLoading) {
                        if (app.appConfig.canLoadImages) {
                            BitmapTypeRequest<String> requestCreator = Glide.with(this.context).load(columnImage).asBitmap();
                            requestCreator.centerCrop();
                            requestCreator.diskCacheStrategy(DiskCacheStrategy.ALL);
                            requestCreator.placeholder(R.drawable.default_image);
                            requestCreator.into(itemHolder.image);
                        } else {
                            itemHolder.image.setImageResource(R.drawable.default_image);
                        }
                    } else {
                        BitmapTypeRequest<String> requestCreator = Glide.with(this.context).load(columnImage).asBitmap();
                        requestCreator.centerCrop();
                        requestCreator.diskCacheStrategy(DiskCacheStrategy.ALL);
                        requestCreator.placeholder(R.drawable.default_image);
                        requestCreator.into(itemHolder.image);
                    }

                    // recommendData may have no entry for this id, in which case the nested
                    // adapter is given null.
                    ArrayList<HashMap<String, String>> itemList = recommendData.get(columnId);
                    NewsListAdapter sumAdapter = new NewsListAdapter(activity, itemList,
                            parentColumnId, "", 0, subscribedColumn.getColumnId(), subscribedColumn.getColumnStyleIndex(), subscribedColumn);
                    itemHolder.listView.setAdapter(sumAdapter);
                }
                // Listeners are set on every bind so a reused row opens the column it now shows.
                itemHolder.columnLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openColumn(subscribedColumn);
                    }
                });
                itemHolder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openColumn(subscribedColumn);
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Holder for type 14 rows: header area, title, more link and nested news list.
     */
    private class ChoiceHolder {
        RelativeLayout columnLayout;
        TextView title;
        TextView moreView;
        MyListView listView;
    }

    /**
     * Holder for type 15 rows: the title and the horizontal recycler of columns.
     */
    private class NumberHolder {
        TextView title;
        RecyclerView recyclerView;
    }

    /**
     * Holder for type 16 rows; moreView is kept as a plain View since only clicks are set on it.
     */
    private class ItemHolder {
        RelativeLayout columnLayout;
        ImageView image;
        TextView title;
        View moreView;
        MyListView listView;
    }

    /**
     * Replaces the whole map; getView reads it on the next bind of each subscribed row.
     */
    public void setRecommendData(HashMap<Integer, ArrayList<HashMap<String, String>>> list) {
        this.recommendData = list;
    }

    /**
     * May be null; getCount and getItemViewType treat null as no modules.
     */
    public void setInsertModules(ArrayList<InsertModuleBean> list) {
        this.insertModules = list;
    }

    /**
     * Records the visit first, then starts NewsDiscoveryDetailActivity with the column, its id as
     * a string under thisAttID, this adapter's parentColumnId, the column name and isFromSubscribe
     * set to true.
     */
    private void openColumn(Column column) {
        CacheUtils.getInstance(app).recordColumnVisit(column.getColumnId());
        Intent theColumnIntent = new Intent();
        Bundle bundle = new Bundle();
        LogUtil.logInfo(logTag, "intoColumn: column:" + column);
        bundle.putString("thisAttID", column.getColumnId() + "");
        bundle.putSerializable("column", column);
        bundle.putInt("theParentColumnID", parentColumnId);
        bundle.putString("columnName", column.getColumnName());
        bundle.putBoolean("isFromSubscribe",true);
        theColumnIntent.putExtras(bundle);
        theColumnIntent.setClass(activity, NewsDiscoveryDetailActivity.class);
        activity.startActivity(theColumnIntent);
    }
}
