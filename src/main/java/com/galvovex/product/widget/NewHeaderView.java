/*
 * Header banner for a news column: a looping pager of featured articles, each a HashMap of string
 * fields, with an "n/total" page counter. When the column's style index is 205, initLocationView
 * shows either a static city-switching panel (when itemCount is zero) or a pager whose extra last
 * page holds the change-city button. Otherwise initView builds the pager with a right margin, page
 * margin and page transformer. setHeaderItems replaces the shared item list and pushes it into the
 * adapter, and onPageSelected records currentIndex. A tap reads the item at currentIndex and
 * routes by articleType to an image, special, live, news detail or web link screen. Every route
 * except the live page first records the click and read history and submits a browse task.
 * onMeasure derives the height from the width.
 */
package com.galvovex.product.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.download.MapUtils;
import com.galvovex.product.home.ui.SwitchLocationActivity;
import com.galvovex.product.home.ui.XHSpecialActivity;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.memberCenter.ui.NewLoginActivity;
import com.galvovex.product.newsdetail.ImageViewActivity;
import com.galvovex.product.newsdetail.LinkWebViewActivity;
import com.galvovex.product.newsdetail.LivingListItemDetailActivity;
import com.galvovex.product.newsdetail.NewsDetailService;
import com.galvovex.product.newsdetail.bean.SeeLiving;
import com.galvovex.product.util.CacheUtils;
import com.galvovex.product.util.ClickTracker;
import com.galvovex.product.util.DateUtil;
import com.galvovex.product.util.EventSubmitUtil;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.TaskSubmitUtil;
import com.galvovex.product.view.MyPageTransformer;
import com.galvovex.product.widget.RollViewPager.LoopPagerAdapter;
import com.galvovex.product.widget.RollViewPager.RollPagerView;

import java.util.ArrayList;
import java.util.HashMap;

public class NewHeaderView extends LinearLayout implements ViewPager.OnPageChangeListener {
    /**
     * Set to this in both init methods and used as the inflation root, so the inflated layout
     * becomes this view's child.
     */
    private NewHeaderView selfRef = null;
    private Context context = null;
    public Activity activity = null;
    LayoutInflater inflater;

    private HeaderPagerAdapter pagerAdapter;
    private TypefaceTextView pageNumView, pageCountView;
    /**
     * Comes from the constructor's columnStyle argument. It is the total shown in the counter and
     * the modulus in onPageSelected, and in location mode a zero selects the static panel.
     */
    private int itemCount = 0;
    /**
     * The same list is read by the click listener through currentIndex. setHeaderItems swaps in a
     * new list instance rather than filling this one.
     */
    private ArrayList<HashMap<String, String>> headerItems = new ArrayList<HashMap<String, String>>();
    private int columnId = 0;
    public RollPagerView rollPager;
    /**
     * Index of the selected page, taken modulo itemCount, that the click listener uses to pick the
     * tapped item.
     */
    private int currentIndex = 0;
    private Column column;
    private View rootView;

    private LinearLayout locHeaderView, viewPagerBg;

    public NewHeaderView(Context context, int columnId, String columnName, String columnType, int columnStyle, Column column) {
        super(context);

        this.columnId = columnId;
        String linkId = "" + column.getColumnId();

        this.itemCount = columnStyle;
        this.column = column;

        // A null column, or any style other than 205, takes the standard pager layout.
        if (this.column != null && this.column.getColumnStyleIndex() == 205) {
            initLocationView(context);
        } else {
            initView(context);
        }
    }

    /**
     * Supplies article pages to the RollPagerView. In location mode it adds one page after the
     * articles for the change-city panel.
     */
    private class HeaderPagerAdapter extends LoopPagerAdapter {
        ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

        public HeaderPagerAdapter(RollPagerView viewPager, ArrayList<HashMap<String, String>> items) {
            super(viewPager);
            this.items = items;
        }

        public void setItems(ArrayList<HashMap<String, String>> items) {
            this.items = items;

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // No list yet means no pages.
            if (items == null) {
                return 0;
            }

            // Example: 3 items give 4 pages, with positions 0 to 2 for articles and position 3 for
            // the panel.
            if (column.getColumnStyleIndex() == 205) {
                return items.size() + 1;
            } else {
                // A single item gives exactly one page. Two or more use the count from
                // LoopPagerAdapter.
                if (items.size() == 1) {
                    return items.size();
                } else {
                    return super.getCount();
                }
            }
        }

        @Override
        public View getView(ViewGroup container, int position) {

            // The position is used directly as the index into items.
            int realPosition = position;
            View view = null;

            if (column.getColumnStyleIndex() == 205) {
                // The position one past the last article is the panel page.
                if (realPosition == items.size()) {
                    view = LayoutInflater.from(context).inflate(R.layout.news_loc_header_view, container, false);
                    view.findViewById(R.id.news_loc_header_changecity).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // With no location column set, the button does nothing.
                            if (ReaderApplication.getInstance().locationColumn != null) {
                                Intent intent = new Intent(activity, SwitchLocationActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("theParentColumnId", ReaderApplication.getInstance().locationColumn.getColumnId());
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }
                        }
                    });
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.top_new_viewpager_item, container, false);
                    ViewHolder viewHolder = new ViewHolder(view);
                    view.setTag(viewHolder);
                    HashMap<String, String> item = items.get(realPosition);
                    // First non-blank of picBig, picMiddle and picSmall. Example: a blank picBig
                    // and a picMiddle of "m.jpg" give "m.jpg".
                    String picBig = MapUtils.getString(item, "picBig");
                    if (StringUtils.isBlank(picBig))
                        picBig = MapUtils.getString(item, "picMiddle");
                    if (StringUtils.isBlank(picBig))
                        picBig = MapUtils.getString(item, "picSmall");
                    String date = DateUtil.formatPublishTime(MapUtils.getString(item, "publishtime"));
                    String tag = null;
                    int rateType = 0;
                    // A blank isRel counts as 0. A non-numeric value makes parseInt throw
                    // NumberFormatException.
                    if (!StringUtils.isBlank(MapUtils.getString(item, "isRel")))
                        rateType = Integer.parseInt(MapUtils.getString(item, "isRel"));
                    // Type 0 takes the tag from "mark", and type 1 takes the text after the last
                    // "~" in colName. For example "News~Sports" gives "Sports", and a name with no
                    // "~" is kept whole because lastIndexOf returns -1. Any other type leaves the
                    // tag null.
                    if (rateType == 0)
                        tag = MapUtils.getString(item, "mark");
                    else if (rateType == 1) {
                        String relName = MapUtils.getString(item, "colName");
                        tag = relName.substring(relName.lastIndexOf("~") + 1);
                    }
                    //mark
                    if (StringUtils.isBlank(tag)) {
                        viewHolder.tagView.setVisibility (View.INVISIBLE);
                    } else {
                        viewHolder.tagView.setVisibility (View.INVISIBLE);
                        viewHolder.tagView.setText(tag);
                    }
                    // When image loading is restricted, the image loads only if canLoadImages
                    // allows it; otherwise the default drawable is shown. When not restricted, the
                    // image always loads through Glide.
                    if (ReaderApplication.getInstance().appConfig.restrictImageLoading) {
                        if (ReaderApplication.getInstance().appConfig.canLoadImages) {
                            DrawableTypeRequest<String> request = Glide.with(context).load(picBig);
                            request.centerCrop();
                            request.placeholder(R.drawable.list_image_default_big);
                            request.crossFade();
                            request.into(viewHolder.imageView);
                        } else {
                            viewHolder.imageView.setImageResource(R.drawable.list_image_default_big);
                        }
                    } else {
                        DrawableTypeRequest<String> request = Glide.with(context).load(picBig);
                        request.centerCrop();
                        request.placeholder(R.drawable.list_image_default_big);
                        request.crossFade();
                        request.into(viewHolder.imageView);
                    }
                    viewHolder.titleView.setText(item.get("title"));
                    viewHolder.timeView.setText(date);
                    viewHolder.readCountView.setText(item.get("countClick") + "人阅读");
                    // The listener does not hold this page's item; it reads headerItems at
                    // currentIndex when tapped.
                    view.setOnClickListener(new HeaderItemClickListener());
                }
            } else {
                // Outside location mode every position is an article page, bound in the same way
                // as the article branch above.
                view = LayoutInflater.from(context).inflate(R.layout.top_new_viewpager_item, container, false);
                ViewHolder viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
                HashMap<String, String> item = items.get(realPosition);
                String picBig = MapUtils.getString(item, "picBig");
                if (StringUtils.isBlank(picBig))
                    picBig = MapUtils.getString(item, "picMiddle");
                if (StringUtils.isBlank(picBig))
                    picBig = MapUtils.getString(item, "picSmall");
                String date = DateUtil.formatPublishTime(MapUtils.getString(item, "publishtime"));
                String tag = null;
                int rateType = 0;
                if (!StringUtils.isBlank(MapUtils.getString(item, "isRel")))
                    rateType = Integer.parseInt(MapUtils.getString(item, "isRel"));
                if (rateType == 0)
                    tag = MapUtils.getString(item, "mark");
                else if (rateType == 1) {
                    String relName = MapUtils.getString(item, "colName");
                    tag = relName.substring(relName.lastIndexOf("~") + 1);
                }
                //mark
                if (StringUtils.isBlank(tag)) {
                    viewHolder.tagView.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.tagView.setVisibility(View.INVISIBLE);
                    viewHolder.tagView.setText(tag);
                }
                if (ReaderApplication.getInstance().appConfig.restrictImageLoading) {
                    if (ReaderApplication.getInstance().appConfig.canLoadImages) {
                        DrawableTypeRequest<String> request = Glide.with(context).load(picBig);
                        request.centerCrop();
                        request.placeholder(R.drawable.list_image_default_big);
                        request.crossFade();
                        request.into(viewHolder.imageView);
                    } else {
                        viewHolder.imageView.setImageResource(R.drawable.list_image_default_big);
                    }
                } else {
                    DrawableTypeRequest<String> request = Glide.with(context).load(picBig);
                    request.centerCrop();
                    request.placeholder(R.drawable.list_image_default_big);
                    request.crossFade();
                    request.into(viewHolder.imageView);
                }
                viewHolder.titleView.setText(item.get("title"));
                viewHolder.timeView.setText(date);
                viewHolder.readCountView.setText(item.get("countClick") + "人阅读");
                view.setOnClickListener(new HeaderItemClickListener());
            }

            return view;
        }

        @Override
        public int getRealCount() {
            // Mirrors getCount's location-mode rule: the articles plus the panel page.
            if (column.getColumnStyleIndex() == 205) { // 定位模式
                return items.size() + 1;
            } else {
                return items.size();
            }
        }
    }

    /**
     * Kept as each page view's tag. The cast casts require the layout's header_tag to be a
     * TypefaceTextViewInCircle, and read_count and time to be TypefaceTextView, or a
     * ClassCastException follows.
     */
    static class ViewHolder {
        TextView titleView;
        ImageView imageView;
        TextView tagView;
        TextView readCountView;
        TextView timeView;

        ViewHolder(View v) {
            titleView = (TextView) v.findViewById(R.id.title);
            imageView = (ImageView) v.findViewById(R.id.img_top_news_image);
            tagView = (TypefaceTextViewInCircle) v.findViewById(R.id.header_tag);
            readCountView = (TypefaceTextView) v.findViewById(R.id.read_count);
            timeView = (TypefaceTextView) v.findViewById(R.id.time);
        }
    }

    private class HeaderItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            HashMap<String, String> item = null;

            // The item comes from the last selected page, not from the view that was tapped.
            item = headerItems.get(currentIndex);
            ClickTracker.track(item);
            LogUtil.logInfo("NewHeaderViewForNew", "NewHeaderViewForNewonClick: " + item.toString());
            // "1" opens the image viewer, "3" the special page, "6" the live detail and "8" the
            // web link. Any other type opens news detail when contentUrl contains
            // "getArticleContent", and otherwise the web link.
            String articleType = MapUtils.getString(item, "articleType");
            if (articleType.equalsIgnoreCase("1")) {
                openImagePage(item);
            } else if (articleType.equalsIgnoreCase("3")) {
                openSpecialPage(item);
            } else if (articleType.equalsIgnoreCase("6")) {
                openLivingDetail(item);
            } else if (articleType.equalsIgnoreCase("8")) {
                openLinkPage(item);
            } else if (MapUtils.getString(item, "contentUrl").contains("getArticleContent")) {
                openNewsDetailPage(item);
            } else {
                openLinkPage(item);
            }

        }

    }

    /**
     * Before starting the activity it sets the static pageUrl, records the click under the
     * column's full node name, saves a read record and submits a browse task. The special, news
     * detail and link routes do the same.
     */
    private void openImagePage(HashMap<String, String> item) {
        EventSubmitUtil.pageUrl = MapUtils.getString(item, "contentUrl");
        EventSubmitUtil.getInstance(ReaderApplication.getInstance()).recordClick(MapUtils.getString(item, "fileId"), column.getFullNodeName(), false);
        CacheUtils.getInstance(ReaderApplication.getInstance()).saveReadRecord(MapUtils.getString(item, "fileId"), column.getFullNodeName());
        ReaderApplication.getInstance().taskSubmitUtil.submitTask(context, TaskSubmitUtil.TaskType.BROWSE_NEWS_CONTENT);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putSerializable("column", this.column);
        bundle.putInt("news_id", MapUtils.getInt(item, "fileId"));
        bundle.putInt("column_id", columnId);
        bundle.putInt("countPraise", MapUtils.getInt(item, "countPraise"));
        intent.putExtras(bundle);
        intent.setClass(this.activity, ImageViewActivity.class);
        this.activity.startActivity(intent);

    }

    private void openNewsDetailPage(HashMap<String, String> item) {
        EventSubmitUtil.pageUrl = MapUtils.getString(item, "contentUrl");
        EventSubmitUtil.getInstance(ReaderApplication.getInstance()).recordClick(MapUtils.getString(item, "fileId"), column.getFullNodeName(), false);
        CacheUtils.getInstance(ReaderApplication.getInstance()).saveReadRecord(MapUtils.getString(item, "fileId"), column.getFullNodeName());
        ReaderApplication.getInstance().taskSubmitUtil.submitTask(context, TaskSubmitUtil.TaskType.BROWSE_NEWS_CONTENT);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("countPraise", MapUtils.getInt(item, "countPraise"));
        bundle.putSerializable("column", this.column);
        bundle.putInt("news_id", MapUtils.getInt(item, "fileId"));
        bundle.putInt("column_id", columnId);
        bundle.putString("theTitle", MapUtils.getString(item, "title"));
        bundle.putString("articleType", MapUtils.getString(item, "articleType"));
        intent.putExtras(bundle);
        intent.setClass(this.activity, NewsDetailService.NewsDetailActivity.class);
        this.activity.startActivity(intent);


    }

    /**
     * Unlike the other routes, this one records no click or read history. linkID becomes the
     * SeeLiving fileId, and "newsid" is parsed from fileId, which throws NumberFormatException if
     * that field is not numeric.
     */
    private void openLivingDetail(HashMap<String, String> item) {
        SeeLiving seeLiving = new SeeLiving();
        seeLiving.countPraise = MapUtils.getInt(item, "countPraise");
        seeLiving.fileId = MapUtils.getString(item, "linkID");
        seeLiving.title = MapUtils.getString(item, "title");
        seeLiving.publishtime = MapUtils.getString(item, "publishtime");
        seeLiving.url = MapUtils.getString(item, "url");
        seeLiving.multimediaLink = MapUtils.getString(item, "multimediaLink");

        Intent intent = new Intent(activity, LivingListItemDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("seeLiving", seeLiving);
        bundle.putInt("newsid", Integer.valueOf(MapUtils.getString(item, "fileId")));
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Opens contentUrl in LinkWebViewActivity with share data. Vote links may require login first.
     */
    private void openLinkPage(HashMap<String, String> item) {
        EventSubmitUtil.pageUrl = MapUtils.getString(item, "contentUrl");
        EventSubmitUtil.getInstance(ReaderApplication.getInstance()).recordClick(MapUtils.getString(item, "fileId"), column.getFullNodeName(), false);
        CacheUtils.getInstance(ReaderApplication.getInstance()).saveReadRecord(MapUtils.getString(item, "fileId"), column.getFullNodeName());
        ReaderApplication.getInstance().taskSubmitUtil.submitTask(context, TaskSubmitUtil.TaskType.BROWSE_NEWS_CONTENT);
        String link = MapUtils.getString(item, "contentUrl");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("URL", link);
        //投票需要uid
        if (link.contains("vote.html?")) {
            // E.g. "vote.html?id=9&vType=0&uid=" gives "0"; a link without vType gives null.
            String vType = Uri.parse(link).getQueryParameter("vType");
            LogUtil.logInfo("NewHeaderViewForNew", "NewHeaderViewForNew--vType--" + vType);
            if (vType != null && vType.equals("0")) {
                if (!ReaderApplication.isLogin) {
                    Toast.makeText(context, "请登录后再进行投票", Toast.LENGTH_SHORT).show();
                    activity.startActivity(new Intent(activity, NewLoginActivity.class));
                    return;
                }
                Account account = ReaderApplication.getInstance().getAccount();
                if (account != null && account.getMember() != null) {
                    bundle.putString("uid", account.getMember().getUserid());
                }
            }
        }
        // The share URL is the same contentUrl. The image uses picSmall directly, without
        // getImageUrl's fallback.
        bundle.putString("shareUrl", MapUtils.getString(item, "contentUrl"));
        bundle.putInt("fileId", MapUtils.getInt(item, "fileId"));
        bundle.putString("title", MapUtils.getString(item, "title"));
        bundle.putString("imageUrl", MapUtils.getString(item, "picSmall"));
        bundle.putString("title", MapUtils.getString(item, "title"));
        bundle.putSerializable("column", this.column);
        bundle.putString("fullNodeName", column.getFullNodeName());
        bundle.putString("isHasShare", "true");
        intent.putExtras(bundle);
        intent.setClass(this.activity, LinkWebViewActivity.class);
        this.activity.startActivity(intent);

    }

    private void openSpecialPage(HashMap<String, String> item) {
        EventSubmitUtil.pageUrl = MapUtils.getString(item, "contentUrl");
        EventSubmitUtil.getInstance(ReaderApplication.getInstance()).recordClick(MapUtils.getString(item, "fileId"), column.getFullNodeName(), false);
        CacheUtils.getInstance(ReaderApplication.getInstance()).saveReadRecord(MapUtils.getString(item, "fileId"), column.getFullNodeName());
        ReaderApplication.getInstance().taskSubmitUtil.submitTask(context, TaskSubmitUtil.TaskType.BROWSE_NEWS_CONTENT);
        // The linkID field serves as the special page's node id, and the image URL comes from
        // getImageUrl.
        String specialNodeId = MapUtils.getString(item, "linkID");
        Intent intent = new Intent(activity, XHSpecialActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("specialnodeid", specialNodeId);
        bundle.putString("title", MapUtils.getString(item, "title"));
        bundle.putString("imageUrl", getImageUrl(item));
        bundle.putString("fullNodeName", column.getFullNodeName());
        bundle.putSerializable("column", this.column);
        bundle.putInt("newsid", MapUtils.getInt(item, "fileId"));
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    /**
     * pagerAdapter is null in location mode when itemCount is zero, and then only headerItems
     * changes.
     */
    public void setHeaderItems(ArrayList<HashMap<String, String>> hItems) {
        LogUtil.logInfo("NewHeaderViewForNew", "NewHeaderViewForNew-initHeaderInfo-" + hItems.toString());
        headerItems = hItems;
        if (pagerAdapter != null) {

            pagerAdapter.setItems(headerItems);
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int selectedPage) {
        // Example: itemCount 5 and selectedPage 7 give num 2, so the counter shows "3".
        int num = selectedPage % itemCount;
        currentIndex = num;
        if (pageNumView != null)
            pageNumView.setText(String.valueOf(num + 1));
        if (column.getColumnStyleIndex() == 205) {  //定位模式时 滚动到最后一页隐藏页码
            // In location mode, when itemCount equals the article count, page itemCount is the
            // panel page. For example, itemCount 3 and page 3 hide both counter views.
            if (selectedPage == itemCount) {
                pageNumView.setVisibility(View.GONE);
                pageCountView.setVisibility(View.GONE);
            } else {
                pageNumView.setVisibility(View.VISIBLE);
                pageCountView.setVisibility(View.VISIBLE);
            }
        } else {
            pageNumView.setVisibility(View.VISIBLE);
            pageCountView.setVisibility(View.VISIBLE);
        }
    }

    public void setRatio(double ratio) {

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only the width is taken from the spec, whatever its mode, and LinearLayout's own
        // measuring is not used. Example: width 1080 gives height (int)(1080 / 2.1333...) = 506.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // 高度按固定宽高比由宽度算出
        int height = (int) (width / 2.1333333333333333);


        setMeasuredDimension(width, height);

        // Every child is then measured to exactly this view's width and height.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        measureChildren(widthMeasureSpec, heightMeasureSpec);

    }

    private void initLocationView(final Context context) {

        this.selfRef = this;
        this.context = context;
        // The cast needs an Activity context, or the constructor throws ClassCastException.
        this.activity = (Activity) (context);

        inflater = LayoutInflater.from(this.context);
        rootView = inflater.inflate(R.layout.new_loc_headerview, selfRef);

        locHeaderView = (LinearLayout) rootView.findViewById(R.id.news_loc_header);
        viewPagerBg = (LinearLayout) rootView.findViewById(R.id.news_loc_viewpager_bg);

        // In this case rollPager, pagerAdapter and the counter views stay null.
        if (itemCount == 0) { //如果 图片新闻个数为0 则显示默认页面
            locHeaderView.setVisibility(View.VISIBLE);
            viewPagerBg.setVisibility(View.GONE);
            ImageView changeCityButton = (ImageView) rootView.findViewById(R.id.news_loc_header_changecity);
            changeCityButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                if (ReaderApplication.getInstance().locationColumn != null) {
                    Intent intent = new Intent(activity, SwitchLocationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("theParentColumnId", ReaderApplication.getInstance().locationColumn.getColumnId());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
            });
        } else {
            locHeaderView.setVisibility(View.GONE);
            viewPagerBg.setVisibility(View.VISIBLE);
            rollPager = (RollPagerView) rootView.findViewById(R.id.viewpager);
            // The adapter starts with the current headerItems instance, and later lists arrive
            // through setHeaderItems.
            pagerAdapter = new HeaderPagerAdapter(rollPager, headerItems);
            rollPager.setAdapter(pagerAdapter);
            rollPager.getViewPager().addOnPageChangeListener(this);
            pageNumView = (TypefaceTextView) rootView.findViewById(R.id.header_chosetag_firstnum);
            pageCountView = (TypefaceTextView) rootView.findViewById(R.id.header_chosetag_secondtnum);
            pageNumView.setText("1");
            // Example: an itemCount of 5 shows "1" and "/5".
            pageCountView.setText("/" + itemCount);
        }
    }

    private void initView(final Context context) {

        this.selfRef = this;
        this.context = context;
        this.activity = (Activity) (context);

        inflater = LayoutInflater.from(this.context);
        rootView = inflater.inflate(R.layout.new_headerview, selfRef);

        rollPager = (RollPagerView) rootView.findViewById(R.id.viewpager);
        // The cast requires the pager's parent in new_headerview to be a FrameLayout.
        FrameLayout.LayoutParams pagerParams = (FrameLayout.LayoutParams) rollPager.getLayoutParams();

        // The right margin is a sixth of the screen width, e.g. 1080 gives 180 px. The page margin
        // is 20 px, and up to 3 pages on each side of the current one stay built.
        pagerParams.setMargins(0, 0, activity.getWindowManager().getDefaultDisplay().getWidth() / 6, 0);
        rollPager.setLayoutParams(pagerParams);
        rollPager.getViewPager().setPageMargin(20);
        rollPager.getViewPager().setOffscreenPageLimit(3);
        rollPager.getViewPager().setPageTransformer(true,new MyPageTransformer());
        pagerAdapter = new HeaderPagerAdapter(rollPager, headerItems);

        rollPager.setAdapter(pagerAdapter);
        rollPager.getViewPager().addOnPageChangeListener(this);

        pageNumView = (TypefaceTextView) rootView.findViewById(R.id.header_chosetag_firstnum);
        pageCountView = (TypefaceTextView) rootView.findViewById(R.id.header_chosetag_secondtnum);
        pageNumView.setText("1");
        pageCountView.setText("/" + itemCount);
    }

    /**
     * The fallback order is the reverse of the pager's: picSmall, then picMiddle, then picBig,
     * taking the first non-blank value.
     */
    String getImageUrl(HashMap<String, String> item) {
        String imageUrl = MapUtils.getString(item, "picSmall");
        if (StringUtils.isBlank(imageUrl))
            imageUrl = MapUtils.getString(item, "picMiddle");
        if (StringUtils.isBlank(imageUrl))
            imageUrl = MapUtils.getString(item, "picBig");

        return imageUrl;
    }
}
