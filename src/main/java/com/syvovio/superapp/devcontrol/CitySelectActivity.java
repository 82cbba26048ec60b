/*
 * Lets the user pick a city in two steps from the citys table opened through CityDBHelper. The
 * list first shows provinces; tapping one replaces the items with that province's cities, and
 * tapping a city saves it to shared preferences and returns it as the activity result. Whether
 * mProvince is null decides both what a tap means and what back does. One readable database handle
 * lives from onCreate until onDestroy.
 */
package com.syvovio.superapp.devcontrol;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.devcontrol.weather.citydb.CityDBHelper;
import com.hm.logutil.HmLogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 天气城市选择：先选省份再选城市，选中的城市保存为SELECTED_CITY，并以RETURN_CITY返回
 */
public class CitySelectActivity extends BaseActivity {
    private ListView mLvCity;
    private TextView mTvTitle;
    private final List<String> mItems = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private SQLiteDatabase mCityDb;
    // 当前所在省份，为空时显示省份列表
    private String mProvince;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);
        mTvTitle = findViewById(R.id.tv_title);
        mLvCity = findViewById(R.id.lv_city);
        findViewById(org.apache.cordova.R.id.ib_back).setOnClickListener(v -> onBackPressed());
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mItems);
        mLvCity.setAdapter(mAdapter);
        mLvCity.setOnItemClickListener((parent, view, position, id) -> {
            String name = mItems.get(position);
            if (mProvince == null) {
                showCitys(name);
            } else {
                selectCity(name);
            }
        });

        CityDBHelper helper = new CityDBHelper(this);
        try {
            // If createDataBase throws, the error is only logged and the database is still opened
            // and queried.
            helper.createDataBase();
        } catch (IOException e) {
            HmLogUtil.e(TAG, e, "createDataBase err");
        }
        mCityDb = helper.getReadableDatabase();
        showProvinces();
    }

    private void showProvinces() {
        mProvince = null;
        mTvTitle.setText(R.string.city_select_title);
        // Grouping removes duplicate names, and ordering by the smallest _id keeps each name where
        // it first appears in the table.
        query("select province_name from citys group by province_name order by min(_id)", null);
    }

    private void showCitys(String province) {
        mProvince = province;
        mTvTitle.setText(province);
        // The province is bound as a query argument, not pasted into the SQL.
        query("select city_name from citys where province_name = ? group by city_name order by min(_id)", new String[]{province});
    }

    private void query(String sql, String[] args) {
        // mItems is the adapter's backing list, so it is refilled in place and the adapter is then
        // told to redraw.
        mItems.clear();
        Cursor cursor = mCityDb.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            mItems.add(cursor.getString(0));
        }
        cursor.close();
        mAdapter.notifyDataSetChanged();
    }

    private void selectCity(String city) {
        getSharedPreferences("SHARED_PRE", Context.MODE_PRIVATE).edit().putString("SELECTED_CITY", city).apply();
        Intent intent = new Intent();
        intent.putExtra("RETURN_CITY", city);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back from the city list returns to the provinces instead of closing the page.
        if (mProvince != null) {
            showProvinces();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCityDb != null) {
            mCityDb.close();
        }
    }
}
