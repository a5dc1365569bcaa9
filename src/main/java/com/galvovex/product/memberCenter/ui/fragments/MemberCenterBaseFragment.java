/*
 * Base for member-center screens that load the user's columns through a ColumnsPresenter and react
 * to account changes sent over the EventBus. On first visibility it registers for events, then
 * creates and starts the presenter. refresh reloads the columns and so needs that step to have run
 * first. onDestroy unregisters from the bus.
 */
package com.galvovex.product.memberCenter.ui.fragments;

import android.os.Bundle;

import com.galvovex.product.base.BaseFragment;
import com.galvovex.product.base.BaseLazyFragment;
import com.galvovex.product.bean.Column;
import com.galvovex.product.api.UserSession;
import com.galvovex.product.membercenter.presenter.ColumnsPresenter;
import com.galvovex.product.membercenter.view.ColumnsView;
import com.galvovex.product.util.ColumnUtils;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.multiplechoicealbun.AlbumUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class MemberCenterBaseFragment extends BaseFragment implements ColumnsView{

    ColumnsPresenter presenter;
    protected List<Column> columns;
    Column column;


    @Override
    protected void parseArguments(Bundle arguments) {
        // Read with Bundle.get and cast, so the stored value must be a Column or the cast throws.
        column = (Column) arguments.get("column");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe
    public void onUserChange(UserSession.AccountBean accountBean){
        onAccountChanged(accountBean.account);
    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void  onFirstUserVisible(){
        LogUtil.logInfo(BaseLazyFragment.className,BaseLazyFragment.className+"-onFirstUserVisible-");
        EventBus.getDefault().register(this);
        presenter =new ColumnsPresenter(context,this, application,column);
        presenter.start();
    }

    @Override
    public void showColumns(ArrayList<Column> columnsList) {
        // The list is created on first use and then refilled in place, so it holds only the latest
        // columns.
        if(columns==null){
            columns =new ArrayList<Column>();
        }
        columns.clear();
        columns.addAll(columnsList);
    }
    @Subscribe
    public void  onColumnDownloadFinish(Column column){

    }

    public void refresh(){
        presenter.loadUserColumns();
    }

    protected void openColumn(Column columnBean) {

        // columns of style 315 are not opened
        if(columnBean.getColumnStyleIndex()!=315) {
            // Styles 301, 303, 310, 311, 312 and 314 are first stored with AlbumUtils and then
            // opened by ColumnUtils; any other style except 315 is opened directly.
            if(columnBean.getColumnStyleIndex()==301||columnBean.getColumnStyleIndex()==310||columnBean.getColumnStyleIndex()==311
                    ||columnBean.getColumnStyleIndex()==312 ||columnBean.getColumnStyleIndex()==303
                    ||columnBean.getColumnStyleIndex()==314) {
                AlbumUtils.setColumn(application,columnBean);
            }
            ColumnUtils.openColumn(context,columnBean,application);
        }

    }

}
