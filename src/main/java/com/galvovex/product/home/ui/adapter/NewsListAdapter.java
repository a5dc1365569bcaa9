/*
 * Adapts a list of news rows, each a string map, into list-item views, and opens the matching
 * detail screen when a row is tapped. getItemViewType turns each row's article type, big-picture
 * flag, embedded module and column into a numeric view type. getView uses that number either to
 * build a cached module block of recommended items through buildModuleView, or to inflate a layout
 * through createItemView and fill it with a holder's bind. A tap goes through openByType to one of
 * the open* methods. Each of those records the click and read state, then starts an activity with
 * a bundle of row and column fields.
 */
package com.galvovex.product.home.ui.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.askgov.bean.AskGovBean;
import com.galvovex.product.bean.Column;
import com.galvovex.product.campaign.bean.ActivityBean;
import com.galvovex.product.download.MapUtils;
import com.galvovex.product.download.NewsReadHelper;
import com.galvovex.product.download.ReaderHelper;
import com.galvovex.product.govask.adapter.AskGovListAdapter;
import com.galvovex.product.home.bean.InsertModuleBean;
import com.galvovex.product.home.ui.XHSpecialActivity;
import com.galvovex.product.home.ui.newsFragments.NewsColumnListFragment;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.memberCenter.ui.NewLoginActivity;
import com.galvovex.product.newsdetail.DetailVideoActivity;
import com.galvovex.product.newsdetail.ImageViewActivity;
import com.galvovex.product.newsdetail.LinkWebViewActivity;
import com.galvovex.product.newsdetail.LivingListItemDetailActivity;
import com.galvovex.product.newsdetail.NewsDetailService;
import com.galvovex.product.newsdetail.bean.FocusData;
import com.galvovex.product.newsdetail.bean.SeeLiving;
import com.galvovex.product.question.bean.QuestionListBean;
import com.galvovex.product.question.presenter.QuestionListPresenter;
import com.galvovex.product.question.ui.adapter.QuestionRecommendAdapter;
import com.galvovex.product.util.CacheUtils;
import com.galvovex.product.util.ClickTracker;
import com.galvovex.product.util.ColumnUtils;
import com.galvovex.product.util.DateUtil;
import com.galvovex.product.util.EventSubmitUtil;
import com.galvovex.product.util.JsonUtil;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.StringUtil;
import com.galvovex.product.util.TaskSubmitUtil;
import com.galvovex.product.util.ViewUtils;
import com.galvovex.product.view.NewUIRoundImageView;
import com.galvovex.product.view.SelfadaptionImageView;
import com.galvovex.product.widget.TagTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The data list, column, focused file id and focus-mode state are set by the constructor and
 * setters, and read by both binding and click handling. The viewType field is shared between
 * getItemViewType and bind.
 */
public class NewsListAdapter extends ArrayAdapter<HashMap<String, String>> {
    private final NewsColumnListFragment fragment;
    /**
     * Maps a list position to its built module view. It is filled only by buildModuleView and
     * emptied whenever the data list is replaced.
     */
    private HashMap<Integer, View> viewCache;
    private LayoutInflater inflater = null;
    /**
     * The adapter reads this list directly for count, items and view types, and a detail screen
     * receives it whole when scoring is on. The list handed to the superclass is the same one
     * until a setter swaps this field.
     */
    private ArrayList<HashMap<String, String>> dataList = null;
    /**
     * Passed on as the parent column id and the column_id extra in detail bundles, and to nested
     * adapters built for modules.
     */
    private int parentColumnId = 0;
    /**
     * Holds the type from the most recent getItemViewType call. bind reads it to choose tag text
     * and the video-length badge. In getView the call for the current position comes just before
     * bind, so bind sees that row's type.
     */
    public int viewType;
    private String parentColumnName = "";  //所属栏目名称
    private ReaderApplication app = null;
    private boolean scoreEnabled;
    /**
     * The constructor extends this to "&size=" plus the size resource, then "&resolution=" plus
     * the application's resolution.
     */
    private String sizeQuery = "&size=";
    /**
     * The constructor extends this to "&columnId=" followed by the column id. The result is sent
     * as the "columnId" extra to the news, video and image detail screens.
     */
    private String columnQuery = "&columnId=";
    /**
     * Set from the row's linkID each time a special page opens, and passed on as the special node
     * id.
     */
    private String linkId;
    Context context;
    Activity activity;
    private Column column;
    /**
     * When true, openNewsDetail adds myFocusData to the bundle under "myfocusData".
     */
    private boolean myFocusMode = false;
    private FocusData myFocusData;
    /**
     * Starts at -1 and changes only through setFocusedFileId. A row whose fileId equals it shows
     * the last-position marker.
     */
    private int focusedFileId = -1;
    /**
     * Taken from the column's full node name when a column is given, otherwise from the parent
     * column name. Read records and detail bundles carry it.
     */
    private String fullNodeName;


    /**
     * Delegates with a focus file id and list type of 0, which then delegates again with no
     * fragment. Without a fragment, tapping the last-position marker does nothing.
     */
    public NewsListAdapter(Activity activity, ArrayList<HashMap<String, String>> dataList,
                           int fatherColumnId, String fatherColumnName,
                           int columnId, Column column) {

        this(activity, dataList, fatherColumnId, fatherColumnName, 0, columnId, 0, column);
    }


    /**
     * Forwards every argument and passes a null fragment.
     */
    public NewsListAdapter(Activity activity, ArrayList<HashMap<String, String>> dataList,
                           int fatherColumnId, String fatherColumnName, int focusfileId,
                           int columnId, int showListType, Column column) {
        this(activity, dataList, fatherColumnId, fatherColumnName, focusfileId, columnId, showListType, column, null);

    }


    /**
     * The full constructor, where the other two constructors end up. It stores the data list, the
     * column identity and the derived query strings.
     */
    public NewsListAdapter(Activity activity, ArrayList<HashMap<String, String>> dataList,
                           int fatherColumnId, String fatherColumnName, int focusfileId,
                           int columnId, int showListType, Column column,
                           NewsColumnListFragment fragment) {
        super(activity, 0, dataList);
        this.fragment = fragment;
        viewCache = new HashMap<>();


        boolean isImageColumn;
        if (column != null) {
            isImageColumn = column.getColumnStyle().equalsIgnoreCase("214");
        }
        isImageColumn = "NewsImagePage".equals(showListType);

        // When the activity is hosted inside a parent activity, the parent is kept so that later
        // startActivity calls go through it. context stays the activity that was passed in.
        this.activity = activity.getParent() == null ? activity : activity.getParent();
        this.context = activity;

        // The inflater comes from the passed activity, so item layouts inflate with that
        // activity's theme.
        this.inflater = LayoutInflater.from(this.context);
        this.dataList = dataList;

        // The application object supplies config flags (card mode, image loading, info types,
        // layout side), the theme mode and the task submitter.
        app = (ReaderApplication) this.activity.getApplication();
        String newsJsNodes = app.newsJsNodes;
        this.parentColumnId = fatherColumnId;
        this.parentColumnName = fatherColumnName;
        // For example, a columnId of 12 gives "&columnId=12".
        this.columnQuery = columnQuery + columnId;
        this.sizeQuery = sizeQuery + context.getString(R.string.NewsListTopImageSize) + "&resolution=" + app.resolution;
        this.column = column;
        LogUtil.logInfo("NewsAdapter", "currentColumn===" + this.column);
        // With a column, fullNodeName comes from it. Without one, the parent column name stands
        // in.
        if (column != null) {
            fullNodeName = this.column.getFullNodeName();
        } else {
            fullNodeName = this.parentColumnName;
        }
    }

    /**
     * A null list counts as zero rows. The nested adapters that buildColumnItemView makes from an
     * unparsable module list depend on this.
     */
    public int getCount() {

        return dataList == null ? 0 : dataList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // 越界时沿用上一次计算出的类型
        if (position < 0 || position >= dataList.size()) {
            return viewType;
        }

        // Rows are checked in a fixed order: an embedded module first, then articleType, then the
        // bigPic upgrades, then the live-style override.
        HashMap<String, String> map = dataList.get(position);
        String articleType = MapUtils.getString(map, "articleType");
        // bigPic stays 0 unless the field is non-blank. A non-numeric value throws from parseInt.
        int bigPic = 0;
        if (!StringUtils.isBlank(MapUtils.getString(map, "bigPic"))) {
            bigPic = Integer.parseInt(MapUtils.getString(map, "bigPic"));
        }

        // 如果有 module 字段, 优先处理
        String module = map.get("module");
        if (!StringUtils.isBlank(module)) {
            // Module types 0 to 4 map to view types 13, 14, 16, 17 and 18. For example, type 2
            // becomes 16. Any other module type leaves viewType at its previous value.
            InsertModuleBean insertModuleBean = JsonUtil.fromJson(module, InsertModuleBean.class);
            if (insertModuleBean.type == 4) {
                viewType = 18;
            } else if (insertModuleBean.type == 1) {
                viewType = 14;
            } else if (insertModuleBean.type == 0) {
                viewType = 13;
            } else if (insertModuleBean.type == 2) {
                viewType = 16;
            } else if (insertModuleBean.type == 3) {
                viewType = 17;
            }
        } else if ("7".equals(articleType)) {
            viewType = 11;

        } else if ("8".equals(articleType)) {
            viewType = 9;


        } else if ("1".equals(articleType)) {
            viewType = 3;

        } else if ("3".equals(articleType)) {
            viewType = 5;  //type==3 专题

        } else if ("72".equals(articleType)) {
            viewType = 11;

        } else if ("6".equals(articleType)) {
            viewType = 7;

        } else if ("2".equals(articleType)) {
            viewType = 12;
        } else if (column != null && column.getColumnId() == 45 && "4".equals(articleType)) {
            viewType = 21;
        } else if ("4".equals(articleType)) {
            viewType = 9;
        } else {
            viewType = 1;
        }

        // A bigPic of 1 moves each small layout to its big-picture partner: 1 to 2, 3 to 4, 5 to
        // 6, 7 to 8 and 12 to 20.
        if (viewType == 1 && bigPic == 1) {
            viewType = 2;

        }
        if (viewType == 7 && bigPic == 1) {
            viewType = 8;

        }
        if (viewType == 3 && bigPic == 1) {
            viewType = 4;

        }
        if (viewType == 5 && bigPic == 1) {
            viewType = 6;

        }


        // In columns with style index 225, live rows become 19 whether or not they had a big
        // picture. For example, articleType "6" with bigPic "1" goes 7, then 8, then 19.
        if (viewType == 7 || viewType == 8) {
            if (column != null && column.getColumnStyleIndex() == 225) {
                viewType = 19;
            }
        }

        // Example: articleType "2" with bigPic "1" first gives 12, and this step turns it into 20.
        if (viewType == 12 && bigPic == 1) {


            viewType = 20;

        }


        return viewType;
    }

    /**
     * Module rows return their cached view and skip the recycled view. All other rows reuse a
     * tagged convertView when one is offered and rebind it through the holder stored in its tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder mViewHolder = null;
        // The theme is applied to the recycled view before any binding. On a first call the view
        // is still null here.
        ViewUtils.applyStyle(context, convertView, app.getThemeMode());
        int mCurrentItemViewType = getItemViewType(position);
        // For module rows, the module JSON is parsed again here, even though getItemViewType
        // parsed it already, because only the number was kept.
        if (isModuleViewType(mCurrentItemViewType)) {
            LogUtil.logInfo("AAA", "AAA-city-currentID:" + position);
            LogUtil.logInfo("AAA", "AAA-city-dataListsize:" + dataList.size());

            HashMap<String, String> map = dataList.get(position);
            String module = map.get("module");

            InsertModuleBean insertModuleBean = JsonUtil.fromJson(module, InsertModuleBean.class);


            return buildModuleView(position, insertModuleBean, mCurrentItemViewType);
        }

        // Module views never get a tag. If one reaches this point as convertView, a fresh item
        // view is inflated in its place.
        if (convertView == null || convertView.getTag() == null) {

            convertView = createItemView(mCurrentItemViewType, convertView, parent);
        }


        // The holder must match the layout for this type. The list hands back a convertView of the
        // same view type, which keeps the cast and the view lookups valid.
        mViewHolder = (NewsViewHolder) convertView.getTag();
        LogUtil.logInfo("AAA", "AAA-city-dataListsize:" + dataList.size());
        mViewHolder.bind(dataList.get(position), context, convertView, app, mCurrentItemViewType);
        return convertView;
    }


    // 插入模块（推荐文章、推荐栏目、问答、问政、活动）的类型
    private static boolean isModuleViewType(int mCurrentItemViewType) {
        // Every one of these types is built by buildModuleView, and none goes through
        // createItemView.
        return mCurrentItemViewType == 13
                || mCurrentItemViewType == 14
                || mCurrentItemViewType == 16
                || mCurrentItemViewType == 17
                || mCurrentItemViewType == 18;
    }

    /**
     * Builds a module block once per position and then returns the cached view. Only the top
     * divider is recomputed on each call, because it depends on the row above.
     */
    private View buildModuleView(int position, final InsertModuleBean insertModuleBean, int mCurrentItemViewType) {

        // Module views are cached by position alone and reused without rebinding. setDataList and
        // setDataAndColumn clear this cache, so new data gets module views built for it.
        View contentView = viewCache.get(position);

        // Looking at the row above resets the shared viewType field, which is fine because module
        // rows skip bind. At position 0, index -1 is out of range, so the type just computed for
        // position 0 comes back: a module there counts as following a module, and its top divider
        // is hidden.
        boolean lastCellIsModuleInsertContent = isModuleViewType(getItemViewType(position - 1));

        // Title, tag, more-button and icon are set only on first build, so a cached view keeps
        // whatever the first module at this position showed.
        if (contentView == null) {

            contentView = buildColumnItemView(insertModuleBean, mCurrentItemViewType);

            TextView titleView = (TextView) contentView.findViewById(R.id.news_item_title);
            if (titleView != null) {
                titleView.setText(insertModuleBean.name);
            }

            TextView mTagTextView = (TextView) contentView.findViewById(R.id.tv_newsitem_tag);
            if (mTagTextView != null) {
                mTagTextView.setText(insertModuleBean.mark);
            }

            View moreView = contentView.findViewById(R.id.show_more);


            // The more link depends on the module's showMore. Its click opens the module's target
            // through openModuleColumn.
            if (insertModuleBean.showMore()) {
                moreView.setVisibility(View.VISIBLE);
            } else {
                moreView.setVisibility(View.GONE);
            }
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openModuleColumn(insertModuleBean);
                }
            });

            // The icon is loaded only when the target column has style 216 and a non-blank icon.
            // Otherwise the default image is shown. With no target column, neither view's
            // visibility changes.
            ImageView imageView = (NewUIRoundImageView) contentView.findViewById(R.id.news_item_image);
            View defaultImgView = contentView.findViewById(R.id.news_item_image_default);
            InsertModuleBean.TargetColumn targetColumn = insertModuleBean.targetColumn;
            if (targetColumn != null) {
                String icon = targetColumn.icon;
                int style = targetColumn.style;
                if (216 == style && !StringUtils.isBlank(icon)) {
                    defaultImgView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    BitmapTypeRequest<String> requestBuilder = Glide.with(context).load(icon).asBitmap();
                    requestBuilder.centerCrop();
                    requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                    requestBuilder.placeholder(R.drawable.nflogo);
                    requestBuilder.into(imageView);

                } else {
                    defaultImgView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                }
            }


            viewCache.put(position, contentView);
        }
        // Dividers are hidden between two module blocks in a row and shown after ordinary rows.
        final View topLineView = contentView.findViewById(R.id.item_top_divider);
        if (lastCellIsModuleInsertContent) {

            if (topLineView != null) {
                topLineView.setVisibility(View.GONE);
            }
        } else {

            if (topLineView != null) {
                topLineView.setVisibility(View.VISIBLE);
            }
        }

        return contentView;
    }

    /**
     * Inflates the body for each module type and fills it with its own adapter over the module's
     * list JSON: columns for 14, questions for 16, activities for 18, ask-gov items for 17, and
     * news rows for any other type.
     */
    private View buildColumnItemView(InsertModuleBean insertModuleBean, int mCurrentItemViewType) {
        View view = null;
        switch (mCurrentItemViewType) {
            case 14: {
                view = View.inflate(context, R.layout.newslistview_item_recommend_columns, null);

                final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recommend_list_view);


                // Recommended columns scroll in a horizontal strip. Item spacing comes from the
                // app config.
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);
                TypeToken<?> typeToken = new TypeToken<ArrayList<Column>>() {
                };
                Type type = typeToken.getType();
                Gson gson = new Gson();
                // Gson turns the list JSON into Column objects through the TypeToken, which keeps
                // the generic element type.
                final ArrayList<Column> columns = gson.fromJson(insertModuleBean.data.list, type);

                Set<Integer> recommendColumnIds = new HashSet<>();
                if (app.subscribeColumns != null) {
                    // Only when app.subscribeColumns exists are recommended columns whose ids
                    // appear in the comma-separated subIDs appended to it, each once. A blank or non-numeric id stops
                    // the loop through the caught exception, so ids after it are not added.
                    String ids = insertModuleBean.subIDs;

                    try {
                        String[] idArray = ids.split(",");
                        for (String s : idArray) {
                            recommendColumnIds.add(Integer.valueOf(s));
                        }

                        for (Column mColumn : columns) {
                            if (recommendColumnIds.contains(mColumn.getColumnId()) && !app.subscribeColumns.contains(mColumn)) {
                                app.subscribeColumns.add(mColumn);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                RecommendColumnAdapter mAdapter = new RecommendColumnAdapter(context, columns);
                recyclerView.addItemDecoration(new RecommendColumnAdapter.SpacingDecoration(app.appConfig.itemSpacing));

                recyclerView.setAdapter(mAdapter);


            }
            break;


            case 16: {
                // Followed ids are loaded before the question adapter is built, and only when the
                // id string is non-blank.
                String idString = insertModuleBean.subIDs;
                if (!StringUtils.isBlank(idString))
                    QuestionListPresenter.loadFollowedIds(idString);


                view = View.inflate(context, R.layout.newslistview_item_recommend_articlecolumn, null);
                final ListView listView = (ListView) view.findViewById(R.id.recommend_list_view);
                // A divider height of 0 removes the ListView's own separators between the embedded
                // items. The activity and ask-gov cases do the same.
                listView.setDividerHeight(0);
                TypeToken<?> typeToken = new TypeToken<ArrayList<QuestionListBean>>() {
                };
                Type type = typeToken.getType();
                Gson gson = new Gson();
                final ArrayList<QuestionListBean> questions = gson.fromJson(insertModuleBean.data.list, type);
                QuestionRecommendAdapter mAdapter = new QuestionRecommendAdapter(activity, questions);
                listView.setAdapter(mAdapter);
            }
            break;

            case 18: {
                view = View.inflate(context, R.layout.newslistview_item_recommend_articlecolumn, null);
                final ListView listView = (ListView) view.findViewById(R.id.recommend_list_view);

                TypeToken<?> typeToken = new TypeToken<ArrayList<ActivityBean>>() {
                };
                Type type = typeToken.getType();
                // JsonUtil.parseWithType returns a raw list, which is cast to the activity element
                // type.
                final ArrayList<ActivityBean> activityLists = (ArrayList<ActivityBean>) JsonUtil.parseWithType(insertModuleBean.data.list, type);
                listView.setDividerHeight(0);
                ActivityRecommendAdapter mAdapter = new ActivityRecommendAdapter(activity, activityLists);
                listView.setAdapter(mAdapter);
            }
            break;

            case 17: {
                // A synthetic column with style 222 goes to the ask-gov adapter. The same style is
                // used when the module's more link opens the ask-gov column.
                Column askGov = new Column();
                askGov.setColumnStyle(222);

                view = View.inflate(context, R.layout.newslistview_item_recommend_articlecolumn, null);
                final ListView listView = (ListView) view.findViewById(R.id.recommend_list_view);
                listView.setDividerHeight(0);
                final ArrayList<AskGovBean> askGovBeanList = JsonUtil.parseAskGovBeans(insertModuleBean.data.list);
                AskGovListAdapter mAdapter = new AskGovListAdapter(activity, askGovBeanList, askGov);
                listView.setAdapter(mAdapter);

            }
            break;

            default: {

                // newsItems stays null if the list JSON is blank or parsing throws. The nested
                // adapter then reports zero rows, because getCount treats a null list as empty.
                ArrayList<HashMap<String, String>> newsItems = null;

                String listJson = insertModuleBean.data.list;


                view = View.inflate(context, R.layout.newslistview_item_recommend_articlecolumn, null);
                final ListView listView = (ListView) view.findViewById(R.id.recommend_list_view);
                listView.setDividerHeight(0);

                try {
                    if (!StringUtils.isBlank(listJson)) {
                        newsItems = ReaderHelper.parseJsonList(listJson);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The nested adapter reuses this adapter's column, and passes the column's style
                // index where the list type goes. It gets no fragment, so its last-position marker
                // has no refresh action.
                NewsListAdapter mAdapter = new NewsListAdapter(
                        activity, newsItems,
                        parentColumnId, this.column.getColumnName(), 0,
                        this.column.getColumnId(), this.column.getColumnStyleIndex(), column);
                listView.setAdapter(mAdapter);


            }
            break;
        }

        return view;
    }

    /**
     * Builds a bare Column from the module and opens it with a style chosen by module type: the
     * target's own style for 0, 215 for 1, 107 for 2, 222 for 3 and 221 for 4.
     */
    private void openModuleColumn(InsertModuleBean insertModuleBean) {
        Column moduleColumn = new Column();
        switch (insertModuleBean.type) {
            // Type 0 opens only when a target column is present. Type 1 reads targetColumn.id
            // without that check.
            case 0:
                if (insertModuleBean.targetColumn != null) {
                    moduleColumn.setColumnName(insertModuleBean.name);
                    moduleColumn.setColumnStyle(insertModuleBean.targetColumn.style);
                    moduleColumn.setColumnId(insertModuleBean.targetColumn.id);
                    ColumnUtils.openColumn(context, moduleColumn, app);
                }
                break;
            case 1:
                moduleColumn.setColumnName(insertModuleBean.name);
                moduleColumn.setColumnId(insertModuleBean.targetColumn.id);
                moduleColumn.setColumnStyle(215);
                ColumnUtils.openColumn(context, moduleColumn, app);
                break;
            case 2:
                moduleColumn.setColumnName(insertModuleBean.name);
                moduleColumn.setColumnStyle(107);
                ColumnUtils.openColumn(context, moduleColumn, app);
                break;
            case 3:
                moduleColumn.setColumnName(insertModuleBean.name);
                moduleColumn.setColumnStyle(222);
                ColumnUtils.openColumn(context, moduleColumn, app);
                break;
            case 4:
                moduleColumn.setColumnName(insertModuleBean.name);
                moduleColumn.setColumnStyle(221);
                ColumnUtils.openColumn(context, moduleColumn, app);
                break;
        }
    }

    /**
     * Prefers picMiddle, then picBig, then picSmall, taking the first non-blank one. For example,
     * a row with only picSmall gives picSmall.
     */
    public static String getMiddlePicUrl(HashMap<String, String> thisMap) {
        String thePicUrl = MapUtils.getString(thisMap, "picMiddle");
        if (StringUtils.isBlank(thePicUrl)) {
            thePicUrl = MapUtils.getString(thisMap, "picBig");
        }
        if (StringUtils.isBlank(thePicUrl)) {
            thePicUrl = MapUtils.getString(thisMap, "picSmall");
        }
        return thePicUrl;
    }

    /**
     * The reverse order of getMiddlePicUrl: picSmall first, then picMiddle, then picBig.
     */
    public static String getSmallPicUrl(HashMap<String, String> thisMap) {
        String thePicUrl = MapUtils.getString(thisMap, "picSmall");

        if (StringUtils.isBlank(thePicUrl)) {
            thePicUrl = MapUtils.getString(thisMap, "picMiddle");
        }
        if (StringUtils.isBlank(thePicUrl)) {
            thePicUrl = MapUtils.getString(thisMap, "picBig");
        }
        return thePicUrl;
    }

    /**
     * Opens a special-topic page for rows of view type 5 or 6. The row's small picture URL becomes
     * the page image.
     */
    protected void openSpecialPage(HashMap<String, String> thisMap) {
        // The static pageUrl is set before recordClick. Each open* method follows the same order:
        // click event, read record, browse task, then launch.
        EventSubmitUtil.pageUrl = MapUtils.getString(thisMap, "contentUrl");
        EventSubmitUtil.getInstance(app).recordClick(MapUtils.getString(thisMap, "fileId"), MapUtils.getString(thisMap, "colName"), false);
        CacheUtils.getInstance(app).saveReadRecord(MapUtils.getString(thisMap, "fileId"), fullNodeName);

        app.taskSubmitUtil.submitTask(context, TaskSubmitUtil.TaskType.BROWSE_NEWS_CONTENT);
        linkId = MapUtils.getString(thisMap, "linkID");

        Intent specialIntent = new Intent(activity, XHSpecialActivity.class);//专题详情页

        Bundle bundle = new Bundle();
        bundle.putString("specialnodeid", linkId);
        bundle.putString("title", MapUtils.getString(thisMap, "title"));  //标题
        bundle.putString("imageUrl", getSmallPicUrl(thisMap));
        bundle.putString("fullNodeName", fullNodeName);
        bundle.putSerializable("column", column);
        bundle.putInt("newsid", MapUtils.getInt(thisMap, "fileId"));

        specialIntent.putExtras(bundle);

        activity.startActivity(specialIntent);
    }

    /**
     * Reads from the current data list, not from the superclass copy, so the results follow
     * setDataList.
     */
    public HashMap<String, String> getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    /**
     * View types range from 1 to 21. The count must be larger than the largest type, because a
     * list view only accepts types below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 22;
    }

    /**
     * A marker subclass: activity rows need only the base holder's fields.
     */
    final class ActivityViewHolder extends NewsViewHolder {


    }

    /**
     * Adds the spacer between picture and title. bind shows or hides it together with the picture.
     */
    final class NewsItemViewHolder extends NewsViewHolder {

        View imageTitleSpace;

    }

    /**
     * Holds the three-picture row. The base bind hides the main picture for view type 3, and this
     * bind then shows one view per available picture.
     */
    private final class ImageListViewHolder extends NewsViewHolder {
        ImageView picView2 = null;
        ImageView picView3 = null;

        @Override
        public void bind(HashMap<String, String> thisMap, final Context context, final View convertView, ReaderApplication app, int rowCode) {
            super.bind(thisMap, context, convertView, app, rowCode);
            ArrayList<String> picUrlArray = new ArrayList<>();
            ArrayList<ImageView> imageViewArray = new ArrayList<>();

            imageViewArray.add(this.picView);
            imageViewArray.add(this.picView2);
            imageViewArray.add(this.picView3);


            // pic0, pic1 and pic2 are read in order, skipping blanks, so the picture list is
            // packed from the start. For example, with pic0 blank and pic1 set, pic1 goes into the
            // first view.
            String picUrl = MapUtils.getString(thisMap, "pic0");
            if (!StringUtils.isBlank(picUrl)) {
                picUrlArray.add(picUrl + ".0");
            }

            picUrl = MapUtils.getString(thisMap, "pic1");
            if (!StringUtils.isBlank(picUrl)) {
                picUrlArray.add(picUrl + ".0");
            }

            picUrl = MapUtils.getString(thisMap, "pic2");
            if (!StringUtils.isBlank(picUrl)) {
                picUrlArray.add(picUrl + ".0");
            }
            // Every picture with a URL is shown and reset to the placeholder before loading. The
            // same image-saving rules as the base bind apply.
            if (picUrlArray.size() > 0) {
                for (int i = 0; i < picUrlArray.size(); i++) {

                    imageViewArray.get(i).setImageResource(R.drawable.nflogo);
                    final String imageUrl = picUrlArray.get(i);
                    if (imageUrl.equals("")) {
                        imageViewArray.get(i).setVisibility(View.INVISIBLE);
                    } else {
                        imageViewArray.get(i).setVisibility(View.VISIBLE);
                        if (app.appConfig.restrictImageLoading) {
                            if (app.appConfig.canLoadImages) {
                                DrawableTypeRequest<String> requestBuilder = Glide.with(NewsListAdapter.this.activity).load(imageUrl);
                                requestBuilder.centerCrop();
                                requestBuilder.crossFade();
                                requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                                requestBuilder.placeholder(R.drawable.nflogo);
                                requestBuilder.into(imageViewArray.get(i));
                            } else {
                                imageViewArray.get(i).setImageResource(R.drawable.nflogo);
                            }
                        } else {
                            DrawableTypeRequest<String> requestBuilder = Glide.with(NewsListAdapter.this.activity).load(imageUrl);
                            requestBuilder.centerCrop();
                            requestBuilder.crossFade();
                            requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                            requestBuilder.placeholder(R.drawable.nflogo);
                            requestBuilder.into(imageViewArray.get(i));
                        }
                    }
                }
            }
            // Views past this row's pictures are hidden, so a recycled row keeps none of its old ones.
            for (int i = Math.max(1, picUrlArray.size()); i < imageViewArray.size(); i++) {
                // Example: with two pictures, only the third view is hidden. With none, the second
                // and third are hidden and the first stays hidden from the base bind.
                imageViewArray.get(i).setVisibility(View.INVISIBLE);
            }
        }


    }

    /**
     * Base holder for every non-module layout. Fields left null by a layout are skipped by the
     * null checks in bind.
     */
    private class NewsViewHolder {
        TextView titleView = null;
        ImageView picView = null;
        TextView abstractView = null;
        TextView detailView0 = null;
        TextView detailView1 = null;
        TextView detailView2 = null;
        TextView detailView3 = null;
        TagTextView tagView = null;
        LinearLayout cardLayout = null;
        View lastPositionView = null;
        ImageView mediaIconView;
        TextView picCountView;
        TextView videoLengthView;
        ImageView videoIconView;

        /**
         * Sends a tap to the detail screen for the row's view type, after ClickTracker has
         * recorded the row. The rowCode is the view type this row was bound with.
         */
        public final void openByType(
                final TextView titleView,
                final TextView infoView,
                final HashMap<String, String> thisMap,
                String imageUrl,//缩略图
                int rowCode) {
            ClickTracker.track(thisMap);
            // Types 3 and 4 open images, 5 and 6 special pages, 7, 8 and 19 live detail, 9 and 21
            // ad items, and 12 and 20 video detail.
            switch (rowCode) {
                case 3:
                case 4:
                    openImageView(titleView, infoView, thisMap);
                    break;
                case 5:
                case 6:

                    openSpecialPage(thisMap);
                    break;
                case 7:
                case 8:
                case 19:
                    openLiveDetail(thisMap);
                    break;
                case 9:
                case 21:

                    openAdItem(titleView, infoView, thisMap);
                    break;
                case 12:
                case 20:
                    openVideoDetail(titleView, infoView, thisMap, imageUrl);
                    break;
                default:
                    // Any other type (1, 2, 11) opens as an ad item when articleType is 4 or 12,
                    // and as a news detail otherwise.
                    if (MapUtils.getInt(thisMap, "articleType") == 4
                            || MapUtils.getInt(thisMap, "articleType") == 12) {
                        openAdItem(titleView, infoView, thisMap);
                    } else {
                        openNewsDetail(titleView, infoView, thisMap, imageUrl);
                    }


                    break;
            }

        }

        /**
         * Fills one info slot from its type code: 0 is the formatted publish time, 1 the comment
         * count, 2 the click count, and 3 the source, falling back to the app name. An unknown
         * code leaves the text empty, and the view is hidden.
         */
        public void setInfoText(TextView infoTV, int infoType, HashMap<String, String> thisMap) {
            String infoStr = null;
            switch (infoType) {
                case 0:
                    infoStr = MapUtils.getString(thisMap, "publishtime");
                    infoStr = DateUtil.formatTime(infoStr);
                    break;
                case 1:
                    infoStr = MapUtils.getString(thisMap, "countDiscuss");
                    infoStr += "人评论";
                    break;
                case 2:
                    String tempNum = MapUtils.getString(thisMap, "countClick");

                    // Columns with style index 225 label the click count as participants. All
                    // other columns label it as readers.
                    if (column != null && column.getColumnStyleIndex() == 225) {
                        tempNum += "人参与";
                    } else {
                        tempNum += "人阅读";
                    }

                    infoStr = tempNum;
                    break;
                case 3:
                    infoStr = MapUtils.getString(thisMap, "source");
                    if (StringUtils.isBlank(infoStr)) {
                        infoStr = context.getResources().getString(R.string.app_name);
                    }

                    break;


            }
            if (infoTV != null) {
                if (!StringUtils.isBlank(infoStr)) {
                    infoTV.setText(infoStr);
                    infoTV.setVisibility(View.VISIBLE);

                } else {
                    infoTV.setVisibility(View.GONE);
                }

            }
        }

        /**
         * Binds one row: title (linkTitle, falling back to title), tag, picture, media and video
         * badges, info slots, picture count, click target and last-position marker. Each is set or
         * hidden on every call, so a recycled view keeps nothing from its previous row.
         */
        public void bind(final HashMap<String, String> thisMap, final Context context, final View convertView, ReaderApplication app, int rowCode) {
            String thisTitle = MapUtils.getString(thisMap, "linkTitle");
            if (StringUtil.isEmpty(thisTitle)) {
                thisTitle = MapUtils.getString(thisMap, "title");
            }
            String thisTag = MapUtils.getString(thisMap, "mark");
            final String thisVideoUrl = MapUtils.getString(thisMap, "videoUrl");
            titleView.setText(thisTitle);
            String imageUrl = null;
            // The tag style depends on the shared viewType. Special-topic and live rows get fixed
            // labels; other types show the row's mark only when it is non-blank.
            if (null != tagView) {
                LogUtil.logInfo("NewsAdapter", "tag===" + thisTag);
                if (viewType == 9) {
                    if (!StringUtils.isBlank(thisTag)) {
                        tagView.setText(thisTag);
                        tagView.setVisibility(View.VISIBLE);
                        tagView.setType(101);
                    } else {
                        tagView.setVisibility(View.GONE);
                    }
                } else if (viewType == 5 || viewType == 6) {
                    //专题

                    tagView.setText("专题");
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setType(200);
                    // Big special-topic rows (type 6) hide the title. Only the fixed label and the
                    // picture remain.
                    if (viewType == 6)
                        titleView.setVisibility(View.GONE);


                } else if (viewType == 7 || viewType == 8) {
                    //直播

                    tagView.setText("直播");
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setType(200);
                } else if (viewType == 19) {
                    if (!StringUtils.isBlank(thisTag)) {
                        tagView.setType(104);
                        tagView.setText(thisTag);
                        tagView.setVisibility(View.VISIBLE);
                    } else {
                        tagView.setVisibility(View.GONE);
                    }
                } else {
                    if (!StringUtils.isBlank(thisTag)) {
                        tagView.setText(thisTag);
                        tagView.setVisibility(View.VISIBLE);
                        tagView.setType(200);
                    } else {
                        tagView.setVisibility(View.GONE);
                    }
                }
            }
            // The picture URL and aspect ratio are chosen by rowCode. Special, ad and big-picture
            // rows use the middle picture with their configured ratio. Type 19 uses the middle
            // picture with no ratio change. All other types use the small picture with the small
            // ratio.
            switch (rowCode) {
                case 3:
                    // 多图布局的图片由子类加载
                    imageUrl = null;
                    break;
                case 6: {
                    imageUrl = getMiddlePicUrl(thisMap);
                    if (this.picView != null && this.picView instanceof SelfadaptionImageView) {
                        ((SelfadaptionImageView) this.picView).setRatio(app.appConfig.specialImageRatio);
                    }
                }
                break;
                case 9: {
                    imageUrl = getMiddlePicUrl(thisMap);
                    if (this.picView != null && this.picView instanceof SelfadaptionImageView) {
                        ((SelfadaptionImageView) this.picView).setRatio(app.appConfig.adImageRatio);
                    }
                }
                break;
                case 19: {
                    imageUrl = getMiddlePicUrl(thisMap);

                }
                break;
                case 2:
                case 4:
                case 8:
                case 20: {
                    imageUrl = getMiddlePicUrl(thisMap);
                    if (this.picView != null && this.picView instanceof SelfadaptionImageView) {
                        ((SelfadaptionImageView) this.picView).setRatio(app.appConfig.bigImageRatio);
                    }
                }
                break;

                default: {


                    if (this.picView != null && this.picView instanceof SelfadaptionImageView) {
                        ((SelfadaptionImageView) this.picView).setRatio(app.appConfig.smallImageRatio);
                    }
                    imageUrl = getSmallPicUrl(thisMap);
                }
                break;

            }
            // With a URL and a picture view, the placeholder shows first and Glide replaces it.
            // Without either, the picture, its spacer and the media icon are hidden.
            if (!StringUtils.isBlank(imageUrl) && this.picView != null) {

                if (this instanceof NewsItemViewHolder) {
                    View spaceView = ((NewsItemViewHolder) this).imageTitleSpace;
                    if (spaceView != null) spaceView.setVisibility(View.VISIBLE);
                }
                this.picView.setVisibility(View.VISIBLE);
                this.picView.setImageResource(R.drawable.nflogo);
                if (!StringUtils.isBlank(imageUrl)) {
                    LogUtil.logVerbose("ImageLoad", "NewsAdapter imageUrl == " + imageUrl);
                    // With image-save mode on, pictures load only when canLoadImages is also
                    // set; otherwise the placeholder stays. With save mode off, pictures always
                    // load.
                    if (app.appConfig.restrictImageLoading) {
                        if (app.appConfig.canLoadImages) {
                            DrawableTypeRequest<String> requestBuilder = Glide.with(context).load(imageUrl);
                            requestBuilder.centerCrop();
                            requestBuilder.crossFade();
                            requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                            requestBuilder.placeholder(R.drawable.nflogo);
                            requestBuilder.into(this.picView);
                        } else {
                            this.picView.setImageResource(R.drawable.nflogo);
                        }
                    } else {
                        DrawableTypeRequest<String> requestBuilder = Glide.with(context).load(imageUrl);
                        requestBuilder.centerCrop();
                        requestBuilder.crossFade();
                        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                        requestBuilder.placeholder(R.drawable.nflogo);
                        requestBuilder.into(this.picView);
                    }
                }
                // Rows with a video URL show a media icon. URLs ending in ".mp3" get the audio
                // icon instead.
                if (!StringUtils.isBlank(thisVideoUrl)) {
                    if (mediaIconView != null) {
                        if (thisVideoUrl.endsWith(".mp3")) {
                            mediaIconView.setImageResource(R.drawable.media_icon_mp3);
                        } else {
                            mediaIconView.setImageResource(R.drawable.media_icon);
                        }
                        mediaIconView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mediaIconView != null) {
                        mediaIconView.setVisibility(View.INVISIBLE);
                    }
                }

            } else {
                if (this.picView != null) {
                    if (this instanceof NewsItemViewHolder) {
                        View spaceView = ((NewsItemViewHolder) this).imageTitleSpace;
                        if (spaceView != null) spaceView.setVisibility(View.GONE);
                    }

                    this.picView.setVisibility(View.GONE);
                    if (mediaIconView != null) mediaIconView.setVisibility(View.INVISIBLE);
                }
            }

            // 判断是否显示视频时长
            if (viewType == 20) {
                // The video length is taken from linkName. Strings longer than 5 characters have
                // "00:00" collapsed to "00". For example, "00:00:45" becomes "00:45".
                String videoLength = MapUtils.getString(thisMap, "linkName");
                if (!TextUtils.isEmpty(videoLength)) {
                    if (videoLength.length() > 5) {
                        videoLength = videoLength.replace("00:00", "00");
                    }
                }
                videoLengthView.setText(videoLength);
                videoLengthView.setVisibility(View.VISIBLE);
                videoIconView.setVisibility(View.VISIBLE);
            } else {
                if (videoLengthView != null && videoIconView != null) {
                    videoLengthView.setVisibility(View.GONE);
                    videoIconView.setVisibility(View.GONE);
                }
            }

            List<Integer> infoTypes = null;

            // Style-225 columns show only the click count. Other columns show the configured list
            // of info types. Slot n gets entry n, and slots beyond the list's size are hidden.
            if (column != null && column.getColumnStyleIndex() == 225) {
                infoTypes = getDefaultDisplayTypes();
            } else {
                infoTypes = app.appConfig.infoTypes;
            }

            // A null or empty list leaves all four detail views as they were.
            if (infoTypes != null && infoTypes.size() > 0) {
                if (infoTypes.size() > 0)
                    setInfoText(detailView0, infoTypes.get(0), thisMap);
                if (infoTypes.size() > 1)
                    setInfoText(detailView1, infoTypes.get(1), thisMap);
                else
                    detailView1.setVisibility(View.GONE);
                if (infoTypes.size() > 2)
                    setInfoText(detailView2, infoTypes.get(2), thisMap);
                else
                    detailView2.setVisibility(View.GONE);
                if (infoTypes.size() > 3)
                    setInfoText(detailView3, infoTypes.get(3), thisMap);
                else
                    detailView3.setVisibility(View.GONE);
            }
            String picCount = MapUtils.getString(thisMap, "picCount");


            // A missing or non-numeric picCount makes parsing throw. The error is caught and the
            // count stays 0, which hides the badge.
            int picNum = 0;
            try {
                picNum = Integer.valueOf(picCount).intValue();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (this.picCountView != null) {
                if (picNum > 0) {
                    this.picCountView.setText(picNum + "");
                    this.picCountView.setVisibility(View.VISIBLE);
                } else {
                    this.picCountView.setVisibility(View.GONE);
                }
            }


            // The listener captures this row's map, picture URL and rowCode, so a recycled view is
            // given a new listener on each bind.
            final String finalImageUrl = imageUrl;//缩略图
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openByType(titleView, abstractView, thisMap, finalImageUrl, rowCode);
                }
            });
            NewsReadHelper.isAvailable(context);
            // fileId is parsed as an integer and compared with focusedFileId. The matching row
            // shows the last-position marker, and tapping it asks the fragment to refresh.
            int currentID = Integer.valueOf(thisMap.get("fileId"));
            if (focusedFileId == currentID) {
                lastPositionView.setVisibility(View.VISIBLE);
                lastPositionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != fragment) {
                            fragment.refresh();
                        }
                    }
                });
            } else {
                lastPositionView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Opens the video detail screen with the row's ids, counts and column. The thumbnail URL is
     * sent as both imageUrl and leftImageUrl.
     */
    protected void openVideoDetail(final TextView titleView,
                                   final TextView infoView, HashMap<String, String> thisMap, String
                                                url) {
        EventSubmitUtil.pageUrl = MapUtils.getString(thisMap, "contentUrl");
        EventSubmitUtil.getInstance(app).recordClick(MapUtils.getString(thisMap, "fileId"), MapUtils.getString(thisMap, "colName"), false);
        CacheUtils.getInstance(app).saveReadRecord(MapUtils.getString(thisMap, "fileId"), fullNodeName);
        app.taskSubmitUtil.submitTask(context, TaskSubmitUtil.TaskType.BROWSE_NEWS_CONTENT);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", url);
        bundle.putString("columnId", columnQuery);

        // The scoreEnabled field is recomputed on every open: it is true only when extproperty
        // contains "integral". When it is true, the whole data list goes into the bundle.
        String extProperty = MapUtils.getString(thisMap, "extproperty");
        if (extProperty != null && !StringUtils.isBlank(extProperty)) {
            scoreEnabled = extProperty.contains("integral");
        } else {
            scoreEnabled = false;
        }
        bundle.putBoolean("isScore", scoreEnabled);
        if (scoreEnabled) {
            bundle.putSerializable("dataList", dataList);
        }
        // totalCounter is the size of the whole list at tap time, not the row's index.
        bundle.putInt("totalCounter", dataList.size());
        bundle.putInt("theNewsID", MapUtils.getInt(thisMap, "fileId"));
        bundle.putInt("thisParentColumnId", parentColumnId);
        bundle.putInt("countPraise", MapUtils.getInt(thisMap, "countPraise"));
        bundle.putString("thisParentColumnName", parentColumnName);
        bundle.putString("fullNodeName", fullNodeName);
        bundle.putInt("news_id", MapUtils.getInt(thisMap, "fileId"));
        bundle.putInt("column_id", parentColumnId);
        bundle.putString("leftImageUrl", url);
        bundle.putSerializable("column", column);
        intent.putExtras(bundle);
        intent.setClass(activity, DetailVideoActivity.class);
        activity.startActivity(intent);
    }


    /**
     * Opens the image viewer. The row's fileId is sent both as a string and as the integer
     * news_id.
     */
    protected void openImageView(final TextView titleView,
                                 final TextView infoView, final HashMap<String, String> thisMap) {
        EventSubmitUtil.pageUrl = MapUtils.getString(thisMap, "contentUrl");
        EventSubmitUtil.getInstance(app).recordClick(MapUtils.getString(thisMap, "fileId"), MapUtils.getString(thisMap, "colName"), false);
        CacheUtils.getInstance(app).saveReadRecord(MapUtils.getString(thisMap, "fileId"), fullNodeName);
        app.taskSubmitUtil.submitTask(context, TaskSubmitUtil.TaskType.BROWSE_NEWS_CONTENT);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        LogUtil.logInfo("NewsAdapter", "点击查看某一个图片");
        bundle.putString("shareUrl", MapUtils.getString(thisMap, "shareUrl"));
        bundle.putString("theContentUrl", MapUtils.getString(thisMap, "contentUrl"));
        bundle.putBoolean("isCollect", false);
        bundle.putString("fileId", MapUtils.getString(thisMap, "fileId"));
        bundle.putString("columnId", columnQuery);
        bundle.putInt("theParentColumnId", parentColumnId);
        bundle.putInt("countPraise", MapUtils.getInt(thisMap, "countPraise"));
        bundle.putString("theParentColumnName", parentColumnName);
        bundle.putString("version", MapUtils.getString(thisMap, "version"));
        bundle.putString("title", MapUtils.getString(thisMap, "title"));
        bundle.putString("articleType", MapUtils.getString(thisMap, "articleType"));

        // The full node name here comes from the column itself. It is omitted when there is no
        // column, while the other open* methods send the fullNodeName field.
        if (column != null) {
            bundle.putString("fullNodeName", column.getFullNodeName());
        }
        bundle.putInt("news_id", MapUtils.getInt(thisMap, "fileId"));
        bundle.putInt("column_id", parentColumnId);
        bundle.putSerializable("column", column);
        intent.putExtras(bundle);
        intent.setClass(context, ImageViewActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens the news detail activity. This is the only open* method that also passes focus mode
     * and focus data, along with the title.
     */
    protected void openNewsDetail(final TextView titleView,
                                  final TextView infoView, final HashMap<String, String> thisMap,
                                  String url//缩略图
    ) {

        EventSubmitUtil.pageUrl = MapUtils.getString(thisMap, "contentUrl");
        EventSubmitUtil.getInstance(app).recordClick(MapUtils.getString(thisMap, "fileId"), MapUtils.getString(thisMap, "colName"), false);
        CacheUtils.getInstance(app).saveReadRecord(MapUtils.getString(thisMap, "fileId"), fullNodeName);
        app.taskSubmitUtil.submitTask(context, TaskSubmitUtil.TaskType.BROWSE_NEWS_CONTENT);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", url);
        bundle.putString("columnId", columnQuery);

        // Same scoring rule as openVideoDetail: the extproperty must contain "integral".
        String extProperty = MapUtils.getString(thisMap, "extproperty");
        if (extProperty != null && !StringUtils.isBlank(extProperty)) {

            scoreEnabled = extProperty.contains("integral");

        } else {
            scoreEnabled = false;
        }
        bundle.putBoolean("isScore", scoreEnabled);
        if (scoreEnabled) {
            bundle.putSerializable("dataList", dataList);
        }
        bundle.putBoolean("isMyFocus", myFocusMode);
        if (myFocusMode) {
            bundle.putSerializable("myfocusData", myFocusData);
        }
        bundle.putInt("totalCounter", dataList.size());
        bundle.putInt("theNewsID", MapUtils.getInt(thisMap, "fileId"));
        bundle.putInt("thisParentColumnId", parentColumnId);
        bundle.putInt("countPraise", MapUtils.getInt(thisMap, "countPraise"));
        bundle.putString("thisParentColumnName", parentColumnName);
        bundle.putString("fullNodeName", fullNodeName);
        bundle.putInt("news_id", MapUtils.getInt(thisMap, "fileId"));
        bundle.putInt("column_id", parentColumnId);
        bundle.putString("leftImageUrl", url);
        bundle.putSerializable("column", column);
        bundle.putString("theTitle", MapUtils.getString(thisMap, "title"));
        intent.putExtras(bundle);
        intent.setClass(activity, NewsDetailService.NewsDetailActivity.class);

        activity.startActivity(intent);
    }

    /**
     * Packs the live row into a SeeLiving object: its fileId comes from linkID, while the integer
     * news id comes from fileId.
     */
    protected void openLiveDetail(HashMap<String, String> thisMap) {
        EventSubmitUtil.pageUrl = MapUtils.getString(thisMap, "contentUrl");
        EventSubmitUtil.getInstance(app).recordClick(MapUtils.getString(thisMap, "fileId"), MapUtils.getString(thisMap, "colName"), false);
        CacheUtils.getInstance(app).saveReadRecord(MapUtils.getString(thisMap, "fileId"), fullNodeName);
        app.taskSubmitUtil.submitTask(context, TaskSubmitUtil.TaskType.BROWSE_NEWS_CONTENT);

        SeeLiving seeLiving = new SeeLiving();
        LogUtil.logInfo("NewsAdapter", "NewsAdapter-dealLive-thisMap-" + thisMap.toString());
        seeLiving.countPraise = MapUtils.getInt(thisMap, "countPraise");
        seeLiving.fileId = MapUtils.getString(thisMap, "linkID");
        seeLiving.title = MapUtils.getString(thisMap, "title");
        seeLiving.publishtime = MapUtils.getString(thisMap, "publishtime");

        seeLiving.content = MapUtils.getString(thisMap, "attAbstract");
        seeLiving.url = MapUtils.getString(thisMap, "url");
        seeLiving.multimediaLink = MapUtils.getString(thisMap, "multimediaLink");
        Intent intent = new Intent(activity, LivingListItemDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("seeLiving", seeLiving);
        bundle.putString("sourceType", "1");
        // Integer.valueOf throws on a missing or non-numeric fileId, so such a row cannot open.
        bundle.putInt("newsid", Integer.valueOf(MapUtils.getString(thisMap, "fileId")));
        bundle.putString("fullNodeName", fullNodeName);
        bundle.putString("titleImageUrl", MapUtils.getString(thisMap, "picMiddle"));
        bundle.putSerializable("column", column);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Plays an attached video in an external player when the row has a videoUrl. Otherwise it
     * opens contentUrl in the in-app web view, and a vote page needs a logged-in user first.
     */
    protected void openAdItem(final TextView titleView,
                              final TextView infoView, HashMap<String, String> thisMap
    ) {
        EventSubmitUtil.pageUrl = MapUtils.getString(thisMap, "contentUrl");
        EventSubmitUtil.getInstance(app).recordClick(MapUtils.getString(thisMap, "fileId"), MapUtils.getString(thisMap, "colName"), false);
        CacheUtils.getInstance(app).saveReadRecord(MapUtils.getString(thisMap, "fileId"), fullNodeName);
        app.taskSubmitUtil.submitTask(context, TaskSubmitUtil.TaskType.BROWSE_NEWS_CONTENT);

        String contentUrl = MapUtils.getString(thisMap, "contentUrl");
        String videoUrl = MapUtils.getString(thisMap, "videoUrl");//视频资源地址
        LogUtil.logInfo("NewsAdapter", "要播放的url====" + videoUrl);
        // The video path checks the network first. If it is down, a toast appears and nothing is
        // launched.
        if (videoUrl != null && !videoUrl.equals("")) {//判断广告中是否带有视频资源,如果有就播放视频
            LogUtil.logInfo("NewsAdapter", "广告稿件中有视频资源");
            if (InfoHelper.checkNetWork(context)) {
                LogUtil.logInfo("NewsAdapter", "开始播放视频了");
                Uri uri = Uri.parse(videoUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setType("video/*");
                intent.setDataAndType(uri, "video/*");
                // When no app can play the video, a toast is shown instead of the launch failing.
                try {
                    activity.startActivityForResult(intent, 202);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "该视频无法播放", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            LogUtil.logInfo("NewsAdapter", "广告稿件中没有视频资源");
            if (contentUrl.startsWith("HTTP://")) {
                contentUrl = "http" + contentUrl.substring(4);//将http://转为小写
            } else if (contentUrl.startsWith("HTTPS://")) {
                contentUrl = "https" + contentUrl.substring(5);//将https://转为小写
            }
            LogUtil.logInfo("NewsAdapter", "NewsAdapter-dealAdItemClick-thisMap:" + thisMap.toString());
            Intent intent = new Intent(activity, LinkWebViewActivity.class);
            intent.putExtra("URL", contentUrl);
            Bundle bundle = new Bundle();
            if (contentUrl.contains("vote.html?")) {
                // The vote type is the text between the last "vType=" and the last "&uid". For
                // example, "...vote.html?vType=0&uid=5" gives "0".
                String vType = contentUrl.substring(contentUrl.lastIndexOf("vType=") + 6, contentUrl.lastIndexOf("&uid"));
                LogUtil.logInfo("NewsAdapter", "NewsAdapter--vType--" + vType);
                // Vote type 0 needs a login. A logged-out user is sent to the login screen and the
                // page is not opened. A logged-in user's id is passed as "uid".
                if (vType != null && vType.equals("0")) {
                    if (!ReaderApplication.isLogin) {//判断是否登录
                        Toast.makeText(context, "请登录后再进行投票", Toast.LENGTH_SHORT).show();
                        //登录
                        activity.startActivity(new Intent(activity, NewLoginActivity.class));
                        return;
                    } else {
                        Account account = ReaderApplication.getInstance().getAccount();
                        if (account != null && account.getMember() != null) {
                            bundle.putString("uid", account.getMember().getUserid());
                        }
                    }
                }
            }

            // The share URL is the original contentUrl from the map, before the scheme case
            // change.
            bundle.putString("shareUrl", MapUtils.getString(thisMap, "contentUrl"));
            bundle.putInt("theNewsID", MapUtils.getInt(thisMap, "fileId"));
            bundle.putString("title", MapUtils.getString(thisMap, "title"));
            bundle.putString("imageUrl", MapUtils.getString(thisMap, "picSmall"));
            bundle.putString("title", MapUtils.getString(thisMap, "title"));
            bundle.putString("fullNodeName", fullNodeName);
            bundle.putSerializable("column", column);
            bundle.putString("isHasShare", "true");
            intent.putExtras(bundle);
            // If no activity can show the web view intent, the failure is logged and nothing else
            // happens.
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.logError("NewsAdapter", "Nothing available to handle " + intent);
            }
        }

    }

    /**
     * Takes effect at the next bind of each row. Visible rows keep their marker until they are
     * rebound.
     */
    public void setFocusedFileId(int newsID) {
        this.focusedFileId = newsID;
    }

    /**
     * Clearing the cache makes module rows rebuild for the new data. This does not notify the
     * list, so the caller must still trigger a refresh.
     */
    public void setDataList(ArrayList<HashMap<String, String>> mNewsItems) {
        this.dataList = mNewsItems;
        viewCache.clear();
    }

    public void setMyFocusMode(boolean isMyFocusMode) {
        this.myFocusMode = isMyFocusMode;
    }

    public void setMyFocusData(FocusData data) {
        this.myFocusData = data;
    }

    /**
     * Type code 2 alone, so style-225 columns show only the click count.
     */
    private ArrayList<Integer> getDefaultDisplayTypes() {
        ArrayList<Integer> types = new ArrayList<>();
        types.add(2);

        return types;
    }

    /**
     * Replaces the column and the data together. Later type choices, labels and bundles use the
     * new column, and the module cache is cleared as in setDataList.
     */
    public void setDataAndColumn(ArrayList<HashMap<String, String>> mNewsItems, Column mColumn) {

        this.column = mColumn;
        this.dataList = mNewsItems;
        viewCache.clear();
    }

    /**
     * In card mode, a holder's card layout gets the configured margin on the left, top and right,
     * with 0 at the bottom. Any exception is caught and only printed.
     */
    private void applyCardMargin(NewsViewHolder holder) {

        try {

            if (app.appConfig.cardMode) {
                if (holder.cardLayout != null) {
                    int margin = app.appConfig.cardMargin;
                    LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(holder.cardLayout.getLayoutParams());
                    tmpParams.setMargins(margin, margin, margin, 0);
                    holder.cardLayout.setLayoutParams(tmpParams);
                } else {
                    LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(holder.cardLayout.getLayoutParams());
                    tmpParams.setMargins(0, 0, 0, 0);
                    holder.cardLayout.setLayoutParams(tmpParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the layout for a view type and stores a holder with its views in the view's tag.
     * getView and bind rely on that tag. Types with no case return convertView unchanged.
     */
    private View createItemView(int itemViewType, View convertView, ViewGroup parent) {
        View contentView = convertView;
        switch (itemViewType) {
            // Big-picture, ad and big-video types share one layout. Its holder sets the video
            // views but no media icon or spacer.
            case 2:
            case 4:
            case 6:
            case 8:
            case 9:
            case 20: {
                contentView = inflater.inflate(R.layout.store_ad_item, parent, false);
                NewsViewHolder holder = new NewsItemViewHolder();
                holder.cardLayout = (LinearLayout) contentView.findViewById(R.id.news_item_cardview);
                holder.lastPositionView = contentView.findViewById(R.id.lastposition);
                holder.titleView = (TextView) contentView.findViewById(R.id.imagelist_tv);
                holder.picView = (SelfadaptionImageView) contentView.findViewById(R.id.iamgelist_iv1);
                holder.tagView = (TagTextView) contentView.findViewById(R.id.tv_newsitem_tag);
                holder.detailView0 = (TextView) contentView.findViewById(R.id.detail0);
                holder.detailView1 = (TextView) contentView.findViewById(R.id.detail1);
                holder.detailView2 = (TextView) contentView.findViewById(R.id.detail2);
                holder.detailView3 = (TextView) contentView.findViewById(R.id.detail3);
                holder.picCountView = (TextView) contentView.findViewById(R.id.image_count);
                // 视频
                holder.videoIconView = (ImageView) contentView.findViewById(R.id.video_icon);
                holder.videoLengthView = (TextView) contentView.findViewById(R.id.video_length);
                applyCardMargin(holder);
                contentView.setTag(holder);
            }

            break;
            // Small-picture rows put the picture on the left or the right, depending on the config
            // flag imageLeftLayout.
            case 1:
            case 5:
            case 7:
            case 12:
            case 21: {
                contentView = inflater.inflate(app.appConfig.imageLeftLayout ? R.layout.newslistview_item : R.layout.newslistview_image_right_item, parent, false);
                NewsItemViewHolder holder = new NewsItemViewHolder();
                holder.cardLayout = (LinearLayout) contentView.findViewById(R.id.news_item_cardview);
                holder.mediaIconView = (ImageView) contentView.findViewById(R.id.news_item_mediaicon);    //多媒体图标
                holder.lastPositionView = contentView.findViewById(R.id.lastposition);
                holder.titleView = (TextView) contentView.findViewById(R.id.news_item_title);
                holder.abstractView = (TextView) contentView.findViewById(R.id.news_item_abstract);

                holder.picView = (ImageView) contentView.findViewById(R.id.news_item_image);
                holder.detailView0 = (TextView) contentView.findViewById(R.id.detail0);
                holder.detailView1 = (TextView) contentView.findViewById(R.id.detail1);
                holder.detailView2 = (TextView) contentView.findViewById(R.id.detail2);
                holder.detailView3 = (TextView) contentView.findViewById(R.id.detail3);
                holder.tagView = (TagTextView) contentView.findViewById(R.id.tv_newsitem_tag);
                holder.imageTitleSpace = contentView.findViewById(R.id.news_item_image_title_space);

                applyCardMargin(holder);


                contentView.setTag(holder);
            }
            break;

            // The three-picture layout is filled by ImageListViewHolder, which binds its second
            // and third pictures.
            case 3: {
                contentView = inflater.inflate(R.layout.imagelistview_item, parent, false);
                ImageListViewHolder holder = new ImageListViewHolder();
                holder.cardLayout = (LinearLayout) contentView.findViewById(R.id.news_item_cardview);
                holder.lastPositionView = contentView.findViewById(R.id.lastposition);
                holder.titleView = (TextView) contentView.findViewById(R.id.imagelist_tv);
                holder.picView = (ImageView) contentView.findViewById(R.id.iamgelist_iv1);
                holder.picView2 = (ImageView) contentView.findViewById(R.id.iamgelist_iv2);
                holder.picView3 = (ImageView) contentView.findViewById(R.id.iamgelist_iv3);
                holder.tagView = (TagTextView) contentView.findViewById(R.id.tv_newsitem_tag);
                holder.detailView0 = (TextView) contentView.findViewById(R.id.detail0);
                holder.detailView1 = (TextView) contentView.findViewById(R.id.detail1);
                holder.detailView2 = (TextView) contentView.findViewById(R.id.detail2);
                holder.detailView3 = (TextView) contentView.findViewById(R.id.detail3);
                holder.picCountView = (TextView) contentView.findViewById(R.id.image_count);
                applyCardMargin(holder);
                contentView.setTag(holder);
            }
            break;

            // Live rows in style-225 columns use their own layout, with the same fields as the
            // small-picture holder.
            case 19: {
                contentView = inflater.inflate(R.layout.newslistview_live_item, parent, false);
                NewsItemViewHolder holder = new NewsItemViewHolder();
                holder.cardLayout = (LinearLayout) contentView.findViewById(R.id.news_item_cardview);
                holder.mediaIconView = (ImageView) contentView.findViewById(R.id.news_item_mediaicon);    //多媒体图标
                holder.lastPositionView = contentView.findViewById(R.id.lastposition);
                holder.titleView = (TextView) contentView.findViewById(R.id.news_item_title);
                holder.abstractView = (TextView) contentView.findViewById(R.id.news_item_abstract);
                holder.picView = (ImageView) contentView.findViewById(R.id.news_item_image);
                holder.detailView0 = (TextView) contentView.findViewById(R.id.detail0);
                holder.detailView1 = (TextView) contentView.findViewById(R.id.detail1);
                holder.detailView2 = (TextView) contentView.findViewById(R.id.detail2);
                holder.detailView3 = (TextView) contentView.findViewById(R.id.detail3);
                holder.tagView = (TagTextView) contentView.findViewById(R.id.tv_newsitem_tag);
                holder.imageTitleSpace = contentView.findViewById(R.id.news_item_image_title_space);
                applyCardMargin(holder);
                contentView.setTag(holder);
            }
            break;

            // Activity rows get a picture, a title, the info line and the last-read marker that
            // bind fills in every row. The remaining text views in this layout are looked up but
            // not stored in the holder.
            case 11: {

                contentView = inflater.inflate(R.layout.activitylist_item, parent, false);
                NewsViewHolder holder = new ActivityViewHolder();
                holder.picView = (ImageView) contentView.findViewById(R.id.imageView_top);
                holder.titleView = (TextView) contentView.findViewById(R.id.news_item_title);
                holder.lastPositionView = contentView.findViewById(R.id.lastposition);
                holder.detailView0 = (TextView) contentView.findViewById(R.id.detail0);
                holder.detailView1 = (TextView) contentView.findViewById(R.id.detail1);
                holder.detailView2 = (TextView) contentView.findViewById(R.id.detail2);
                holder.detailView3 = (TextView) contentView.findViewById(R.id.detail3);
                TextView timeTextView = (TextView) contentView.findViewById(R.id.activity_start_end_time);
                TextView endLineTextView = (TextView) contentView.findViewById(R.id.end_line);
                TextView endAssistTextView = (TextView) contentView.findViewById(R.id.end_assist);
                TextView timeTextStatus = (TextView) contentView.findViewById(R.id.activity_status);
                contentView.setTag(holder);
            }
            break;
        }
        // For the cases above, the returned view carries its holder as its tag.
        return contentView;
    }

}
