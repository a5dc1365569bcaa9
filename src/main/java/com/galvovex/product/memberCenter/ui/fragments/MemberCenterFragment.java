/*
 * Draws the member-center page: a header with the user's name, avatar and score, and the user's
 * columns laid out as a four-wide grid plus three lists. Once the base class has created the
 * presenter on first visibility, updateUserView fills the header from the current account and,
 * when someone is logged in, reloads the columns. Columns reaching showColumns are split across
 * four group lists that the adapters read directly. Account change events repeat the header update
 * through onAccountChanged, and other EventBus events redraw the adapters. Header taps open login,
 * profile, settings or an invite web page, depending on login state.
 */
package com.galvovex.product.memberCenter.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.memberCenter.adapter.ColumnGridAdapter;
import com.galvovex.product.memberCenter.adapter.ColumnListAdapter;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.memberCenter.ui.NewLoginActivity;
import com.galvovex.product.memberCenter.ui.PersonalInfoActivity;
import com.galvovex.product.memberCenter.ui.SettingActivity;
import com.galvovex.product.api.ColumnTypeEvent;
import com.galvovex.product.api.UserSession;
import com.galvovex.product.newsdetail.LinkWebViewActivity;
import com.galvovex.product.util.ViewUtils;
import com.galvovex.product.view.NewUIRoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemberCenterFragment extends MemberCenterBaseFragment  {

    @Bind(R.id.membercenter_title)
    TextView membercenter_title;
    @Bind(R.id.membercenter_name)
    TextView name;

    //列表Group1
    List<Column> columnsGroup1;
    /**
     * The field is typed as ColumnListAdapter although group 1 gets a ColumnGridAdapter, so the
     * grid adapter must be of that type.
     */
    ColumnListAdapter adapterGroup1;
    @Bind(R.id.membercenter_group1)
    GridView vMember_group1;

    //列表Group2
    List<Column> columnsGroup2;
    ColumnListAdapter adapterGroup2;
    @Bind(R.id.membercenter_group2)
    ListView vMember_group2;

    //列表Group3
    List<Column> columnsGroup3;
    ColumnListAdapter adapterGroup3;
    @Bind(R.id.membercenter_group3)
    ListView vMember_group3;

    //列表Group4
    List<Column> columnsGroup4;
    ColumnListAdapter adapterGroup4;
    @Bind(R.id.membercenter_group4)
    ListView vMember_group4;

    @Bind(R.id.membercenter_member)
    RelativeLayout member;
    @Bind(R.id.membercenter_login)
    NewUIRoundImageView loginHeader;
    @Bind(R.id.layout_member)
    LinearLayout rootView;

    /**
     * A fresh Intent is filled on each tap; the Bundle is attached only for the settings screen,
     * where it is empty.
     */
    @OnClick({R.id.membercenter_login, R.id.membercenter_name, R.id.membercenter_member, R.id.membercenter_setting, R.id.invite})
    public void onClick(View view) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.invite: {
                //跳转邀请页面
                if (ReaderApplication.isLogin) {
                    account = application.getAccount();
                    intent.setClass(activity, LinkWebViewActivity.class);
                    intent.putExtra("URL", application.memberServerUrl + "amucsite//amuc/invite/inviteIndex.html?uid=" + account.getMember().getUserid() + "&deviceID=" + application.deviceId);
                } else {
                    intent.setClass(activity, NewLoginActivity.class);
                }
                activity.startActivity(intent);

            }
            break;
            case R.id.membercenter_login:
            case R.id.membercenter_name:
                // A tap on the avatar or the name opens the profile when ReaderApplication.isLogin
                // is set and the login screen otherwise.
                if (ReaderApplication.isLogin) {
                    intent.setClass(activity, PersonalInfoActivity.class);

                } else {
                    intent.setClass(activity, NewLoginActivity.class);
                }
                activity.startActivity(intent);
                break;
            case R.id.membercenter_setting:
                intent.setClass(activity, SettingActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                break;

            default:
                break;
        }

    }

    /**
     * Behaves the same as onAccountChanged; this one is called on first visibility with the stored
     * account.
     */
    private void updateUserView(Account account) {
        if (account != null) {
            this.name.setText(account.getMember().getNickname());
            // An avatar is requested only when image limits are off or images are allowed; with
            // limits on and images off, the default head picture is set and no request is made.
            if (application.appConfig.restrictImageLoading) {
                if (!application.appConfig.canLoadImages) {
                    loginHeader.setImageResource(R.drawable.membercenter_head);
                } else {
                    // Glide loads the head URL as a bitmap and shows the default head until it
                    // arrives.
                    BitmapTypeRequest<String> builder = Glide.with(activity).load(account.getMember().getHead()).asBitmap();
                    builder.placeholder(R.drawable.membercenter_head);
                    builder.into(loginHeader);
                }
            } else {
                BitmapTypeRequest<String> builder = Glide.with(activity).load(account.getMember().getHead()).asBitmap();
                builder.placeholder(R.drawable.membercenter_head);
                builder.into(loginHeader);
            }

            // Columns are reloaded only for a logged-in account, and this needs the presenter made
            // in the base onFirstUserVisible.
            refresh();
        } else {
            // When logged out, the header shows the login prompt texts and the default picture,
            // and the column groups are left as they were.
            membercenter_title.setText("登录后更加精彩");
            this.name.setText("登录");
            loginHeader.setImageResource(R.drawable.membercenter_head);
        }

    }

    @Override
    public void onAccountChanged(Account account) {
        // Reached from the base onUserChange event handler; the image and refresh rules match
        // updateUserView.
        if (account != null) {
            this.name.setText(account.getMember().getNickname());
            if (application.appConfig.restrictImageLoading) {
                if (!application.appConfig.canLoadImages) {
                    loginHeader.setImageResource(R.drawable.membercenter_head);
                } else {
                    BitmapTypeRequest<String> builder = Glide.with(activity).load(account.getMember().getHead()).asBitmap();
                    builder.placeholder(R.drawable.membercenter_head);
                    builder.into(loginHeader);
                }
            } else {
                BitmapTypeRequest<String> builder = Glide.with(activity).load(account.getMember().getHead()).asBitmap();
                builder.placeholder(R.drawable.membercenter_head);
                builder.into(loginHeader);
            }
            refresh();
        } else {
            membercenter_title.setText("登录后更加精彩");
            this.name.setText("登录");
            loginHeader.setImageResource(R.drawable.membercenter_head);
        }
    }

    @Override
    public void showScoreColumn(String score) {
        // A null score shows the logged-out prompt; otherwise the score text is shown with its
        // suffix.
        if (score==null) {
            membercenter_title.setText( "登录后更加精彩");
        } else {
            membercenter_title.setText(score + "积分");
        }

    }

    @Override
    protected void initViewsAndEvents() {
        // Each listener reads its own group list by position, so a tap maps to the column that the
        // matching adapter drew in that row.
        AdapterView.OnItemClickListener listener1 = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Column column = columnsGroup1.get(position);
                openColumn(column);
            }
        };
        AdapterView.OnItemClickListener listener2 = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Column column = columnsGroup2.get(position);
                openColumn(column);
            }
        };
        AdapterView.OnItemClickListener listener3 = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Column column = columnsGroup3.get(position);
                openColumn(column);
            }
        };
        AdapterView.OnItemClickListener listener4 = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Column column = columnsGroup4.get(position);
                openColumn(column);

            }
        };

        columnsGroup1 = new ArrayList<Column>();
        // Each adapter is given the list it shows, and showColumns later edits these same lists,
        // so notifyDataSetChanged alone redraws them.
        adapterGroup1 = new ColumnGridAdapter(context, columnsGroup1);
        vMember_group1.setAdapter(adapterGroup1);
        // Four grid cells match the at most four columns group 1 can hold, so the grid is a single
        // row.
        vMember_group1.setNumColumns(4);
        vMember_group1.setOnItemClickListener(listener1);

        columnsGroup2 = new ArrayList<Column>();
        adapterGroup2 = new ColumnListAdapter(context, columnsGroup2,false);
        vMember_group2.setAdapter(adapterGroup2);
        vMember_group2.setOnItemClickListener(listener2);

        columnsGroup3 = new ArrayList<Column>();
        adapterGroup3 = new ColumnListAdapter(context, columnsGroup3,false);
        vMember_group3.setAdapter(adapterGroup3);
        vMember_group3.setOnItemClickListener(listener3);

        columnsGroup4 = new ArrayList<Column>();
        adapterGroup4 = new ColumnListAdapter(context, columnsGroup4,false);
        vMember_group4.setAdapter(adapterGroup4);
        vMember_group4.setOnItemClickListener(listener4);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.membercenter;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Theme styling is applied again on each resume, so a theme mode changed while the page
        // was hidden shows on return; the check skips this while the root view is not bound.
        if (rootView != null) {
            ViewUtils.applyStyle(context, rootView, application.getThemeMode());
        }
    }

    @Override
    protected void onFirstUserVisible() {
        // The base call must run first, because it creates the presenter that refresh inside
        // updateUserView uses.
        super.onFirstUserVisible();
        updateUserView(getAccount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAdapter(ColumnTypeEvent event) {
        if (event.type == 2) {
            if (adapterGroup1 != null){
                adapterGroup1.notifyDataSetChanged();
            }
            if (adapterGroup2 != null){
                adapterGroup2.notifyDataSetChanged();
            }
            if (adapterGroup3 != null){
                adapterGroup3.notifyDataSetChanged();
            }
            if (adapterGroup4 != null){
                adapterGroup4.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void refreshRedDoc(UserSession.ResetTag reset) {
        adapterGroup1.notifyDataSetChanged();
        adapterGroup2.notifyDataSetChanged();
        adapterGroup3.notifyDataSetChanged();
        adapterGroup4.notifyDataSetChanged();
    }

    @Override
    public void showColumns(ArrayList<Column> columnsList) {
        // The base class keeps its own copy of the full list before it is split here.
        super.showColumns(columnsList);

        if (columnsList == null) {
            return;
        }
        // All groups are cleared first, so each call replaces the layout instead of adding to it.
        columnsGroup1.clear();
        columnsGroup2.clear();
        columnsGroup3.clear();
        columnsGroup4.clear();
        // first 4 columns go to the grid, the rest are split over the three lists
        for (int i = 0; i < columnsList.size(); i++) {
            // With 12 columns, indices 0-3 fill the grid, 4-6 go to group 2, 7-10 to group 3 and
            // 11 to group 4; with 5 columns, only the grid and one row of group 2 are filled.
            if(i<4){
                columnsGroup1.add(columnsList.get(i));
            }else if(i<7){
                columnsGroup2.add(columnsList.get(i));
            }else if(i<11){
                columnsGroup3.add(columnsList.get(i));
            }else {
                columnsGroup4.add(columnsList.get(i));
            }
        }
        adapterGroup1.notifyDataSetChanged();
        adapterGroup2.notifyDataSetChanged();
        adapterGroup3.notifyDataSetChanged();
        adapterGroup4.notifyDataSetChanged();
    }

    /**
     * This page shows no loading indicator, so both loading callbacks do nothing.
     */
    @Override
    public void hideLoading() {
    }

    @Override
    public void showLoading() {
    }

}
