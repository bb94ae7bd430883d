/*
 * Shows a grid of app entries of one type, read from the local xUtils database, and opens the
 * entry the user taps. onCreateView selects the AppItem rows whose "type" column equals appType(),
 * so a subclass can override appType to show another category. The grid gets an adapter only when
 * rows were found. A tap starts the app by its name through ActivityUtil and logs it through
 * HomeActivity when that instance exists.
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

import java.util.List;

import org.xutils.ex.DbException;

public class PaymentFragment extends Fragment{
    private View view;
    private GridView gridView;
    private List<AppItem> appItemList;
    private AppAdapter appAdapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.common_layout, container, false);
        gridView=(GridView)view.findViewById(R.id.gridView);
        try {
            // A database error is only printed, which leaves appItemList null.
            appItemList = ContextUtil.getInstance().dbManager.selector(AppItem.class).where("type","=",appType()).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        // A null or empty list leaves the grid without an adapter, so it shows no items and the
        // click listener never fires.
        if(appItemList != null && appItemList.size() >0){
            Log.i("insertApp---",""+appItemList.size());
            appAdapter=new AppAdapter(getActivity(),appItemList);
            gridView.setAdapter(appAdapter);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes appItemList directly because the adapter was built from
                // this same list.
                ActivityUtil.startActivity(getActivity(),appItemList.get(position).getAppName());
                if (HomeActivity.homeActivity != null) HomeActivity.homeActivity.sendAppLog(appItemList.get(position).getAppName());
            }
        });

        return view;
    }

    /** The type of the apps this grid shows: "2" 缴费. */
    protected String appType() {
        return "2";
    }
}
