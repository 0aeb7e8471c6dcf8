/*
 * Lets the user pick an area over one or two levels. It first loads the top-level list, and each
 * tap either returns the pick or loads that area's children. mCurrentLeavel is the level on
 * screen. mSelectedLeavel comes from the intent extra "selectedLeavel" (default 1) and is the
 * level at which a tap finishes. mFirstArea holds the parent picked on the way down and is sent
 * back with the final pick. Every successful reply builds a new AreaAdapter that replaces the
 * list.
 */
package com.project.dlcat.utils.area;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.pull.PullToRefreshBase;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 区域选择
 */

public class AreaSelectActivity extends BaseActivity implements AreaAdapter.OnItemClickListener {

    @ViewInject(R.id.pull_to_refresh_list)
    private PullToRefreshListView mListView;
    private AreaAdapter mAreaAdapter;
    private int mSelectedLeavel;//选择层级（省、市）
    private int mCurrentLeavel;//当前层级
    private AreaBean mFirstArea;//已经保存的省

    @Override
    public int getContentView() {
        return R.layout.layout_list;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle("选择区域");
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // With the default of 1, the first tap ends the pick and firstBean is null. With 2, a
        // province tap first loads that province's cities.
        mSelectedLeavel = getIntent().getIntExtra("selectedLeavel", 1);
        mCurrentLeavel = 1;
        getArea(null);

    }


    /**
     * 获得区域信息
     *
     * @param areaId
     */
    private void getArea(final String areaId) {
        // Posts areas_id (null for the top level) and reads data.areas_list into AreaBeans.
        // optJSONObject gives null when a key is missing, so a reply without that path throws
        // inside the try and reaches the catch.
        showProgress(false);
        RequestParams params = new RequestParams();
        params.put("areas_id", areaId);
        HttpUtil.getInstance().post(this, "https://api.app.example/phone/common/getProvinceCity", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                try {
                    List<AreaBean> list = new Gson().fromJson(response.optJSONObject("data").optJSONArray("areas_list").toString(), new TypeToken<List<AreaBean>>() {
                    }.getType());
                    mAreaAdapter = new AreaAdapter(mContext, mListView.getRefreshableView(), list);
                    mAreaAdapter.setOnItemListener(AreaSelectActivity.this);
                    mListView.setAdapter(mAreaAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The child list did not come: the top-level list stays, and so does its level.
                    if (areaId != null) {
                        mCurrentLeavel--;
                        mFirstArea = null;
                    }
                }

            }

            @Override
            public void onFailed(int errorCode, Throwable e, JSONObject errorResponse) {
                closeProgress();
            }
        });
    }


    @Override
    public void onItemClick(int position, AreaBean bean) {
        // Example with level 2: a tap at level 1 stores the province, moves to level 2 and loads
        // its children. The next tap returns firstBean as that province and secondBean as the
        // tapped city.
        if (mCurrentLeavel == mSelectedLeavel) {
            Intent data = new Intent();
            data.putExtra("firstBean", mFirstArea);
            data.putExtra("secondBean", bean);
            setResult(Activity.RESULT_OK, data);
            finish();
            return;
        }
        mFirstArea = bean;
        mCurrentLeavel++;
        getArea(bean.id);
    }


    @Override
    public boolean titleLeftListener() {
        // At the child level, back reloads the top list and returns true to show it handled back
        // itself. At the top level it returns false and leaves back to the caller.
        if (mFirstArea != null) {
            mCurrentLeavel--;
            getArea(null);
            mFirstArea = null;
            return true;
        }
        return false;
    }
}
