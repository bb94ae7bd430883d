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

import java.util.List;

import org.xutils.ex.DbException;

/**
 * 出行应用的fragment：本地数据库中 type 为 "1" 的应用
 */
public class TravelFragment extends Fragment {
    private View view;
    private GridView gridView;
    private List<AppItem> appItemList;
    private AppAdapter appAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.common_layout, container, false);
        gridView = (GridView) view.findViewById(R.id.gridView);
        try {
            appItemList = ContextUtil.getInstance().dbManager.selector(AppItem.class).where("type", "=", "1").findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (appItemList != null && appItemList.size() > 0) {
            Log.i("insertApp---", "" + appItemList.size());
            appAdapter = new AppAdapter(getActivity(), appItemList);
            gridView.setAdapter(appAdapter);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityUtil.startActivity(getActivity(), appItemList.get(position).getAppName());
                if (HomeActivity.homeActivity != null) {
                    HomeActivity.homeActivity.sendAppLog(appItemList.get(position).getAppName());
                }
            }
        });

        return view;
    }
}
