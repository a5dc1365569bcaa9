/*
 * Maps a column's numeric style index to an icon, a screen to launch and a fragment to embed.
 * openColumn picks an Activity by style, fills a Bundle with extras, and sends the user to
 * NewLoginActivity instead when a member-only style is opened while ReaderApplication.isLogin is
 * false. For some styles it builds synthetic child columns and passes them under "columns" to
 * ColumnFragmentActivity. createColumnFragment then turns a column, such as each of those tabs,
 * into a Fragment according to its own style. findColumnByStyle and getColumnIcon are plain
 * lookups over the same style numbers, and the methods share no state beyond static fields of
 * ReaderApplication.
 */
package com.galvovex.product.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.askgov.ui.AskGovListFragment;
import com.galvovex.product.bean.Column;
import com.galvovex.product.campaign.ui.SideNewsActivityFragment;
import com.galvovex.product.digital.epaper.ui.EpapaerActivity;
import com.galvovex.product.digital.epaper.ui.EpaperFragment;
import com.galvovex.product.discovery.ui.NewsDiscoveryDetailActivity;
import com.galvovex.product.discovery.ui.NewsDiscoveryFragment;
import com.galvovex.product.home.ui.ColumnFragmentActivity;
import com.galvovex.product.home.ui.HomeBaoliaoFragment;
import com.galvovex.product.home.ui.HomeServiceFragment;
import com.galvovex.product.home.ui.HomeServiceWebViewActivity;
import com.galvovex.product.home.ui.newsFragments.InteractionListFragment;
import com.galvovex.product.home.ui.newsFragments.NewsColumnListFragment;
import com.galvovex.product.home.ui.newsFragments.NewsSubscribeFragment;
import com.galvovex.product.home.ui.newsFragments.NewsVideoColumnListFragment;
import com.galvovex.product.home.ui.newsFragments.NewsViewPagerFragment;
import com.galvovex.product.home.ui.newsFragments.NewsWebViewFragment;
import com.galvovex.product.home.ui.newsFragments.TabViewPagerFargment;
import com.galvovex.product.home.ui.HomeSSOWebViewFragment;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.memberCenter.ui.AboutActivity;
import com.galvovex.product.memberCenter.ui.FeedBackActivity;
import com.galvovex.product.memberCenter.ui.MyMemberCenterActivity;
import com.galvovex.product.memberCenter.ui.NewLoginActivity;
import com.galvovex.product.memberCenter.ui.SettingActivity;
import com.galvovex.product.memberCenter.ui.fragments.MemberCenterFragment;
import com.galvovex.product.memberCenter.ui.fragments.MyActivityFragment;
import com.galvovex.product.memberCenter.ui.fragments.MyAskGovFragment;
import com.galvovex.product.memberCenter.ui.fragments.MyCollectionFragment;
import com.galvovex.product.memberCenter.ui.fragments.MyCommentListFragment;
import com.galvovex.product.memberCenter.ui.fragments.MyFocusFragment;
import com.galvovex.product.memberCenter.ui.fragments.MyReadRecordListFragment;
import com.galvovex.product.memberCenter.ui.fragments.OfflineDownloadFragment;
import com.galvovex.product.memberCenter.ui.fragments.ReplyToMeListFragment;
import com.galvovex.product.memberCenter.ui.fragments.SysMsgListFragment;
import com.galvovex.product.newsdetail.LinkWebViewActivity;
import com.galvovex.product.question.ui.QuestionColumnListFragment;
import com.galvovex.product.question.ui.QuestionMyAskFragment;
import com.galvovex.product.question.ui.QuestionMyFollowFragment;
import com.galvovex.product.question.ui.QuestionTopicFragment;
import com.galvovex.product.search.ui.SearchNewsActivity;
import com.galvovex.product.zxing.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

public class ColumnUtils {

    /**
     * Linear scan that returns the first column whose style index equals columnStyle. Later
     * columns with the same style are never reached, and null comes back when nothing matches, so
     * callers must check the result. A null list throws NullPointerException from the for-each.
     */
    public static Column findColumnByStyle(List<Column> columns, int columnStyle) {
        for (Column column : columns) {
            if (columnStyle == column.getColumnStyleIndex()) {
                return column;
            }
        }
        return null;
    }

    /**
     * Only styles 107, 218, 103, 101 and the default branch look at isChecked. Styles 301, 303,
     * 302, 1000004 and 313 return the same drawable in both states. Any style not listed, for
     * example 205, gets the news icon.
     */
    public static Drawable getColumnIcon(Context context, Column column, boolean isChecked) {
        Drawable drawable = null;
        switch (column.getColumnStyleIndex()) {
            case 301:
                drawable = context.getResources().getDrawable(R.drawable.ico_column_message);
                break;
            case 303:
                // *评论图标
                drawable = context.getResources().getDrawable(R.drawable.ico_column_comment);
                break;
            case 302:
                // *收藏图标
                drawable = context.getResources().getDrawable(R.drawable.ico_column_collect);
                break;
            // 1000004 is also the style of the synthetic recent-reading tab that openColumn builds
            // for style 304.
            case 1000004:
                // *阅读图标
                drawable = context.getResources().getDrawable(R.drawable.ico_column_read);
                break;
            case 313:
                // *search图标
                drawable = context.getResources().getDrawable(R.drawable.mainview_search);
                break;
            case 107:
                drawable = (isChecked ? context.getResources().getDrawable(R.drawable.ico_column_wenba_selected)
                        : context.getResources().getDrawable(R.drawable.ico_column_wenba));
                break;
            case 218:
                // 会员中心图标
                drawable = (isChecked ? context.getResources().getDrawable(R.drawable.ico_column_membercenter_selected)
                        : context.getResources().getDrawable(R.drawable.ico_column_membercenter));
                break;
            case 103:
                // 服务图标
                drawable = (isChecked ? context.getResources().getDrawable(R.drawable.ico_column_service_selected)
                        : context.getResources().getDrawable(R.drawable.ico_column_service));
                break;
            case 101:
                // 电子报图标
                drawable = (isChecked ? context.getResources().getDrawable(R.drawable.ico_column_epaper_selected)
                        : context.getResources().getDrawable(R.drawable.ico_column_epaper));
                break;
            default:
                drawable = (isChecked ? context.getResources().getDrawable(R.drawable.ico_column_news_selected)
                        : context.getResources().getDrawable(R.drawable.ico_column_news));
                break;
        }
        return drawable;
    }

    /**
     * Does nothing when column or context is null. Each case only chooses the target class and
     * fills bundle or intent extras. The shared tail after the switch attaches the bundle and
     * starts the activity, so a new case must not start the activity itself.
     */
    public static void openColumn(Context context, Column column, ReaderApplication application) {
        if (column == null || context == null) return;

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // Login-gated cases follow one pattern: when not logged in, only the class is switched to
        // NewLoginActivity and the bundle stays empty, so the login screen gets no column.
        switch (column.getColumnStyleIndex()) {
            case 102:
                intent.setClass(context, EpapaerActivity.class);
                break;
            // 106 and 206 put URL and isHasShare directly on the intent rather than in the bundle.
            // Later putExtras merges the empty bundle in without removing them. isHasShare is
            // passed as the string "false", not a boolean.
            case 106:
            case 206:
                // 取其linkUrl
                intent.setClass(context, LinkWebViewActivity.class);
                intent.putExtra("URL", column.getLinkUrl());
                intent.putExtra("isHasShare", "false");
                break;
            // Here thisAttID is an int, while case 216 sends it as a string. Each receiver reads
            // it with its own getter, so the types must stay as they are.
            case 201:
                bundle.putInt("thisAttID", column.getColumnId());
                bundle.putString("columnName", "" + column.getColumnName());
                bundle.putSerializable("column", column);
                intent.setClass(context, ColumnFragmentActivity.class);
                break;
            // Besides the column data, isFromSubscribe is set to true, and a short toast is shown
            // before the activity opens.
            case 216:
                bundle.putString("thisAttID", "" + column.getColumnId());
                bundle.putSerializable("column", column);
                bundle.putInt("theParentColumnID", column.columnId);
                bundle.putString("columnName", column.getColumnName());
                bundle.putBoolean("isFromSubscribe", true);
                intent.setClass(context, NewsDiscoveryDetailActivity.class);
                Toast.makeText(context,"自媒体",Toast.LENGTH_SHORT).show();
                break;
            case 222:
                bundle.putSerializable("column", column);
                intent.setClass(context, ColumnFragmentActivity.class);
                break;
            case 310:
                // The order in which the three tabs are added gives the tab order: follow, ask,
                // topic.
                if (ReaderApplication.isLogin) {
                    //添加关注和提问
                    ArrayList<Column> columns = new ArrayList<>();
                    Column followColumn = new Column();
                    // These synthetic tab styles, 2000001 to 2000003, must match the cases in
                    // createColumnFragment. That is how each tab gets its question fragment.
                    followColumn.setColumnStyle(2000001);
                    followColumn.setColumnName("关注");
                    Column askColumn = new Column();
                    askColumn.setColumnStyle(2000002);
                    askColumn.setColumnName("提问");
                    Column topicColumn = new Column();
                    topicColumn.setColumnStyle(2000003);
                    topicColumn.setColumnName("话题");
                    columns.add(followColumn);
                    columns.add(askColumn);
                    columns.add(topicColumn);
                    bundle.putSerializable("column", column);
                    bundle.putSerializable("columns", columns);
                    intent.setClass(context, ColumnFragmentActivity.class);
                } else {
                    intent.setClass(context, NewLoginActivity.class);
                }
                break;
            case 313:
                //搜索
                intent.putExtra("columnId", "0");
                intent.setClass(context, SearchNewsActivity.class);
                break;
            case 9999:
                // Builds the invitation page address from application.baseUrl plus the user id,
                // device id and site id as query parameters. The account and its member are used
                // without a null check, so this branch expects getAccount() to return a full
                // account whenever isLogin is true.
                if (ReaderApplication.isLogin) {
                    Account account = application.getAccount();
                    intent.setClass(context, HomeServiceWebViewActivity.class);
                    bundle.putString("url", application.baseUrl
                            + "invite/inviteIndex.html?uid="
                            + account.getMember().getUserid()
                            + "&deviceID="
                            + DeviceUtils.getDeviceId(context)
                            + "&siteID=" + ReaderApplication.siteId);
                    bundle.putString("title", "输入邀请码");
                } else {
                    intent.setClass(context, NewLoginActivity.class);
                }

                break;
            case 301:
                // The two tabs use styles 1000003 and 1000002, which createColumnFragment maps to
                // ReplyToMeListFragment and SysMsgListFragment. The parent style 301 itself maps
                // to TabViewPagerFargment there.
                if (ReaderApplication.isLogin) {
                    //添加评论我的和通知
                    ArrayList<Column> columns = new ArrayList<>();
                    Column column1 = new Column();
                    column1.setColumnStyle(1000003);
                    column1.setColumnName("评论我的");
                    Column column2 = new Column();
                    column2.setColumnStyle(1000002);
                    column2.setColumnName("通知");
                    columns.add(column1);
                    columns.add(column2);
                    bundle.putSerializable("column", column);
                    bundle.putSerializable("columns", columns);
                    intent.setClass(context, ColumnFragmentActivity.class);
                } else {
                    intent.setClass(context, NewLoginActivity.class);
                }
                break;
            case 302:
                //我的收藏
                if (ReaderApplication.isLogin) {
                    intent.setClass(context, MyMemberCenterActivity.class);
                    bundle.putInt("mctype", 4);
                } else {
                    intent.setClass(context, NewLoginActivity.class);
                }
                break;
            case 303:
                if (ReaderApplication.isLogin) {
                    bundle.putSerializable("column", column);
                    intent.setClass(context, ColumnFragmentActivity.class);
                } else {
                    intent.setClass(context, NewLoginActivity.class);
                }
                break;
            // This case has no login check. The second tab reuses style 206, so
            // createColumnFragment shows it as a NewsWebViewFragment loading the tab's linkUrl.
            // The first tab, 1000004, becomes MyReadRecordListFragment.
            case 304: {
                //最近阅读和阅读成就
                ArrayList<Column> columns = new ArrayList<>();
                Column column1 = new Column();
                column1.setColumnStyle(1000004);
                column1.setColumnName("最近阅读");
                Column column2 = new Column();
                column2.setColumnStyle(206);
                column2.setColumnName("阅读成就");
                column2.setLinkUrl("http://www.baidu.com/");
                columns.add(column1);
                columns.add(column2);
                bundle.putSerializable("column", column);
                bundle.putSerializable("columns", columns);
                intent.setClass(context, ColumnFragmentActivity.class);
                break;
            }
            case 305:
                //扫一扫
                intent.setClass(context, MipcaActivityCapture.class);
                break;
            case 306:
                intent.setClass(context, SettingActivity.class);
                break;
            case 307:
                intent.setClass(context, FeedBackActivity.class);
                break;
            // Sends a newly built column named for offline download instead of the incoming one.
            // Its style is set from the string "308", so createColumnFragment resolves it to
            // OfflineDownloadFragment.
            case 308:
                intent.setClass(context, ColumnFragmentActivity.class);
                Column offlineColumn = new Column();
                offlineColumn.setColumnName("离线下载");
                offlineColumn.setColumnStyle("308");
                bundle.putSerializable("column", offlineColumn);
                break;
            case 316:
                intent.setClass(context, AboutActivity.class);
                break;
            case 317:
                //用户协议
                intent.setClass(context, LinkWebViewActivity.class);
                bundle.putBoolean("isScore", false);
                bundle.putString("URL", application.h5Url
                        + "other/protocol.html");
                bundle.putString("title", "用户服务协议");
                bundle.putString("bottomBar", "false");
                bundle.putString("isHasShare", "false");
                intent.putExtras(bundle);
                break;
            case 318:
                intent.setClass(context, LinkWebViewActivity.class);
                bundle.putBoolean("isScore", false);
                bundle.putString("URL", ReaderApplication.getInstance().h5Url
                        + "other/privacy.html");
                bundle.putString("title", "隐私政策");
                bundle.putString("bottomBar", "false");
                bundle.putString("isHasShare", "false");
                bundle.putBoolean("isVisiTitle", true);
                intent.putExtras(bundle);
                break;
            // Styles 309, 311 and 314 need a login. The break inside the if skips the column
            // setup. All other styles, including unknown ones, open ColumnFragmentActivity with
            // the column, which then builds the page through the same style rules.
            default:
                // 关注、拜谒、活动栏目需要先登录
                if (!ReaderApplication.isLogin
                        && (column.getColumnStyleIndex() == 309
                        || column.getColumnStyleIndex() == 311
                        || column.getColumnStyleIndex() == 314)) {
                    intent.setClass(context, NewLoginActivity.class);
                    break;
                }
                bundle.putSerializable("column", column);
                intent.setClass(context, ColumnFragmentActivity.class);
                break;
        }
        // Copies every bundle entry into the intent. Extras already put directly on the intent, as
        // in cases 106, 206 and 313, stay alongside them.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Fills the arguments with the column id, stored under both thisAttID and theParentColumnID,
     * plus the name and the column itself, then picks a Fragment by style. A non-null transaction
     * marks a standalone page: some styles then add a title flag, the default branch uses the
     * pager variant, and the fragment is added to R.id.container. With a null transaction the
     * caller must attach the returned fragment. The result is never null because the default
     * branch always creates one.
     */
    public static Fragment createColumnFragment(Column column, FragmentTransaction transaction) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        bundle.putInt("thisAttID", column.getColumnId());
        bundle.putString("theParentColumnName", column.getColumnName());
        bundle.putInt("theParentColumnID", column.getColumnId());
        bundle.putSerializable("column", column);
        switch (column.getColumnStyleIndex()) {
            case 102://电子报
                fragment = new EpaperFragment();
                break;
            case 103:
                fragment = new HomeServiceFragment();
                break;
            // 106 always loads a fixed address and ignores the column's link, while 206 loads the
            // column's own linkUrl.
            case 106:
                fragment = new NewsWebViewFragment();
                bundle.putString("URL", "http://m.toutiao.com/?W2atIF=1");
                break;
            // showTitle is set only for standalone pages. The flag names differ by fragment: 107
            // and 5003 use showTitle, 225 uses showTitleBar, and 222 always sets isShowTitleBar.
            // Each must match what its fragment reads.
            case 107:// wen ba
                fragment = new QuestionColumnListFragment();
                bundle.putBoolean("isMyFollow", false);
                if (transaction != null) {
                    bundle.putBoolean("showTitle", true);
                }
                break;
            case 203:
                fragment = new NewsVideoColumnListFragment();
                break;
            case 204:
                fragment = new NewsDiscoveryFragment();
                break;
            case 205:
                fragment = new NewsColumnListFragment();
                break;
            case 206://url
                fragment = new NewsWebViewFragment();
                bundle.putString("URL", column.getLinkUrl());
                break;
            case 215://订阅
                fragment = new NewsSubscribeFragment();
                break;
            case 218://会员中心
                fragment = new MemberCenterFragment();
                break;
            case 314:
                fragment = new MyActivityFragment();
                break;
            case 221://侧栏新闻
                fragment = new SideNewsActivityFragment();
                break;
            case 222:
                fragment = new AskGovListFragment();
                bundle.putBoolean("isShowTitleBar", true);
                break;
            case 224://福利商城
                fragment = new HomeSSOWebViewFragment();
                bundle.putString("url", column.getLinkUrl());
                break;
            case 225:
                fragment = new NewsColumnListFragment();
                if (transaction != null){
                    bundle.putBoolean("showTitleBar",true);
                }
                break;
            // 301 and 310 are the tabbed parents whose tab lists openColumn builds, and they share
            // one pager fragment with 1000001.
            case 301:
            case 310:
            case 1000001:
                fragment = new TabViewPagerFargment();
                break;
            case 302:
                fragment=new MyCollectionFragment();
                break;
            case 303:
                fragment=new MyCommentListFragment();
                break;
            case 308://离线下载
                fragment = new OfflineDownloadFragment();
                break;
            case 309:
                fragment = new MyFocusFragment();
                break;
            case 311:
                fragment = new MyAskGovFragment();
                break;
            // 5001 and 5002 both go to InteractionListFragment, so any difference between them
            // comes only from the column passed in the arguments.
            case 5001://互动
            case 5002://互动
                fragment = new InteractionListFragment();
                break;
            case 5003:
                fragment = new HomeBaoliaoFragment();
                if (transaction != null) {
                    bundle.putBoolean("showTitle", true);
                }
                break;
            case 1000002:
                fragment = new SysMsgListFragment();
                break;
            case 1000003:
                fragment = new ReplyToMeListFragment();
                break;
            //阅读历史
            case 1000004:
                // This renames the caller's Column object itself, not just the arguments. The
                // bundle name is overwritten too, because theParentColumnName was already stored
                // before the switch.
                column.setColumnName("阅读历史");
                bundle.putString("theParentColumnName", "阅读历史");
                fragment = new MyReadRecordListFragment();
                break;
            // Targets of the synthetic tabs built by openColumn for style 310.
            case 2000001://关注
                fragment = new QuestionMyFollowFragment();
                break;
            case 2000002://提问
                fragment = new QuestionMyAskFragment();
                break;
            case 2000003://话题
                fragment = new QuestionTopicFragment();
                break;
            default:
                // Any unlisted style, for example 201, becomes NewsViewPagerFragment when a
                // transaction is given and NewsColumnListFragment otherwise.
                if (transaction != null) {
                    fragment = new NewsViewPagerFragment();
                } else {
                    fragment = new NewsColumnListFragment();
                }
                break;
        }
        // Arguments are set before the fragment is added to a transaction, since a Fragment's
        // arguments may only be set while it is not yet attached.
        fragment.setArguments(bundle);
        if (transaction != null) {
            // The tag is the column id as a string, so id 12 gives "12" and the fragment can be
            // found again with findFragmentByTag. Two columns with the same id get the same tag.
            // The transaction is only added to here, so the caller still has to commit it.
            transaction.add(R.id.container, fragment, "" + column.getColumnId());
        }
        return fragment;
    }
}
