/*
 * Builds one category page of a tabbed home screen. newInstance packs a category id and the
 * category's app list into the fragment arguments, and onCreateView reads them back and fills a
 * GridView through the inner adapter. A tap opens the app whose appName matches. Each app entry is
 * read only through field, which turns non-Map entries and missing keys into an empty string.
 */
package com.dalsanex.tongren.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.utils.ActivityUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 首页（HomeFragmentTwo）一个应用分类的页：该分类的应用排成网格，点按按应用名打开（ActivityUtil）
 * 应用项是服务端 1002 应答 datas[].appList 里的对象（JsonUitl 解析为 Map），
 * 取 appName（名称）和 appIcon（图标地址）
 */
public class HomeTabFragment extends Fragment {

    private static final String ARG_CATEGORY_ID = "categoryId";
    private static final String ARG_APPS = "apps";

    private String categoryId;
    private ArrayList apps;

    public static HomeTabFragment newInstance(String categoryId, ArrayList apps) {
        HomeTabFragment fragment = new HomeTabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        // A null list is stored as an empty list, so the adapter's size and get calls never meet
        // null. The list goes in as a Serializable, so its elements must be serializable too when
        // the arguments are saved.
        args.putSerializable(ARG_APPS, apps == null ? new ArrayList() : (Serializable) apps);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_layout, container, false);
        categoryId = getArguments().getString(ARG_CATEGORY_ID);
        apps = (ArrayList) getArguments().getSerializable(ARG_APPS);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setAdapter(new TabAppAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same apps list the adapter shows, so the tapped cell and
                // the launched name always match.
                ActivityUtil.startActivity(getActivity(), field(apps.get(position), "appName"));
            }
        });
        return view;
    }

    /**
     * Returns "" rather than null for a non-Map entry, a missing key or a null value, so setText
     * and Glide always get a string.
     */
    private static String field(Object app, String name) {
        if (app instanceof Map) {
            Object value = ((Map) app).get(name);
            return value == null ? "" : value.toString();
        }
        return "";
    }

    private class TabAppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when the grid supplies one; only a fresh cell is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.app_grid_items, parent, false);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.grid_item_icon);
            TextView name = (TextView) convertView.findViewById(R.id.grid_item_text);
            // The shared cell layout has a selection mark that this page never uses, so it is
            // hidden on every bind.
            convertView.findViewById(R.id.selectIcon).setVisibility(View.GONE);
            Object app = apps.get(position);
            name.setText(field(app, "appName"));
            Glide.with(getActivity())
                    .load(field(app, "appIcon"))
                    .placeholder(R.mipmap.home_proicon05)
                    .error(R.mipmap.home_proicon05)
                    .into(icon);
            return convertView;
        }
    }
}
