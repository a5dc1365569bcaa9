/*
 * Loads the child columns of the location column, shows their names in a list and, on a tap,
 * records the chosen city and closes. initData fills cities and cityNames in step, so one list
 * position indexes both. chooseCity writes the choice to preferences and to
 * ReaderApplication.savedCity, then posts a sticky event before finishing.
 */
package com.galvovex.product.home.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.api.UserSession;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.bean.Column;
import com.galvovex.product.cache.manager.CacheManagerHolder;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.util.JsonUtil;
import com.galvovex.product.welcome.beans.ColumnsResponse;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Lists the cities of the location column (extra "theParentColumnId": its child columns) with
 * the city shown now marked. Choosing one stores it (prefs "readerMsg": citySelectedPos, the
 * place in this list, which the home channel reads at its next start, and savedCity) and hands
 * the city's column to the home channel (sticky UserSession.ColumnBean), which shows it in place
 * of the location column.
 */
public class SwitchLocationActivity extends BaseActivity {

    @Bind(R.id.switch_location_current)
    TextView currentCityView;
    @Bind(R.id.switch_location_list)
    ListView cityListView;

    private int parentColumnId;
    private final ArrayList<Column> cities = new ArrayList<>();
    /**
     * Kept index for index with cities; the ArrayAdapter draws these names.
     */
    private final ArrayList<String> cityNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void initExtras(Bundle extras) {
        parentColumnId = extras.getInt("theParentColumnId");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.switch_location_activity;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.switch_location_title);
    }

    @Override
    protected void initViews() {
        String city = ReaderApplication.savedCity;
        // Before any city has been chosen, the current-city line shows the "unknown" text.
        currentCityView.setText(getString(R.string.switch_location_current,
                city != null ? city : getString(R.string.switch_location_unknown)));
        adapter = new ArrayAdapter<>(this, R.layout.switch_location_item, R.id.switch_location_name, cityNames);
        cityListView.setAdapter(adapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseCity(position);
            }
        });
    }

    @Override
    protected void initData() {
        CacheManagerHolder.getInstance().loadColumns("" + ReaderApplication.siteId, "" + parentColumnId, "0",
                new ResponseCallback<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String body) {
                        ColumnsResponse response = JsonUtil.fromJson(body, ColumnsResponse.class);
                        // Both lists are cleared before they are filled, so a repeated response
                        // replaces the list rather than adding to it.
                        cities.clear();
                        cityNames.clear();
                        if (response != null && response.columns != null) {
                            for (Column column : response.columns) {
                                // The same list as the home channel's (hidden columns left out),
                                // so that citySelectedPos names the same city there.
                                if (!column.isShowcolumn()) {
                                    cities.add(column);
                                    cityNames.add(column.getColumnName());
                                }
                            }
                        }
                        // The adapter was built on cityNames, so a notify is all it needs to show
                        // the new names.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(String msg) {
                        // On failure the list keeps whatever it held, which is empty on a first
                        // load, and an error is shown.
                        showError(getString(R.string.switch_location_failed));
                    }
                });
    }

    private void chooseCity(int position) {
        // position comes from the list view, which shows cityNames, so it indexes the same city in
        // cities.
        Column city = cities.get(position);
        SharedPreferences prefs = getSharedPreferences("readerMsg", MODE_PRIVATE);
        // apply() writes in the background, so the same name also goes to
        // ReaderApplication.savedCity at once, for code that reads it before the write lands.
        prefs.edit()
                .putInt("citySelectedPos", position)
                .putString("savedCity", city.getColumnName())
                .apply();
        ReaderApplication.savedCity = city.getColumnName();
        // EventBus keeps a sticky event and also delivers it to subscribers that register after
        // this activity has finished.
        EventBus.getDefault().postSticky(new UserSession.ColumnBean(city));
        // The activity closes at once; the event and the preferences carry the choice back.
        finish();
    }
}
