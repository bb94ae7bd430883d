/*
 * Shows the apps stored with isCommon true in a grid, sorted with ComparatorDate and followed by
 * one extra "全部" item. Tapping an entry starts it through ActivityUtil by its app name and, when
 * HomeActivity has published its static instance, logs the tap there. The static commonFragment
 * lets other code call getData again to refresh the grid.
 */
package com.dalsanex.tongren.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.HomeActivity;
import com.dalsanex.tongren.adapter.AppAdapter;
import com.dalsanex.tongren.baen.AppItem;
import com.dalsanex.tongren.utils.ActivityUtil;
import com.dalsanex.tongren.utils.ComparatorDate;

import java.util.Collections;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 常用应用的fragment
 */
public class CommonFragment extends Fragment {
    private List<AppItem> appItemList;
    private AppAdapter appAdapter;
    private GridView gridView;
    private View view;

    /**
     * Set to the newest instance in onCreateView and never cleared here.
     */
    public static CommonFragment commonFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.common_layout, container, false);
        gridView = (GridView) view.findViewById(R.id.gridView);
        commonFragment = this;
        getData();
        // Positions map straight onto appItemList, so the last position is the appended "全部"
        // entry, whose name goes to ActivityUtil like any other.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityUtil.startActivity(getActivity(), appItemList.get(position).getAppName());
                if (HomeActivity.homeActivity != null) HomeActivity.homeActivity.sendAppLog(appItemList.get(position).getAppName());
            }
        });
        return view;
    }

    /**
     * 从数据库获取常用应用并显示
     */
    public void getData() {
        try {
            // On DbException the error is only printed and appItemList keeps its earlier value,
            // which is null on the first call.
            appItemList = ContextUtil.getInstance().dbManager.selector(AppItem.class).where("isCommon", "=", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // When the query finds nothing the adapter is not replaced, so the grid keeps whatever it
        // showed before.
        if (appItemList != null && appItemList.size() > 0) {   // 有常用的app
            ComparatorDate c = new ComparatorDate();
            // Sorting happens before the extra entry is added, so that entry always stays last.
            Collections.sort(appItemList, c);
            Log.i("insertApp---", "" + appItemList.size());
            appItemList.add(new AppItem("全部", R.mipmap.home_proicon05, "0", true));
            appAdapter = new AppAdapter(getActivity(), appItemList);
            gridView.setAdapter(appAdapter);
        }
    }
}
