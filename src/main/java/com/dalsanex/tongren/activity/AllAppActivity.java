/*
 * Shows the apps stored in the local database in three grids: apps flagged as common, apps of type
 * "1" and apps of type "2". Tapping the right-hand title text flips an edit flag and rebuilds all
 * three adapters so they receive it. Outside edit mode, a tap opens the app by name through
 * ActivityUtil and passes the name to HomeActivity's sendAppLog. In edit mode, a tap in the first
 * grid clears the common flag and a tap in the other two sets it; the row is then saved, the grids
 * are reloaded and the CommonFragment instance, if one exists, reloads its data.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.adapter.AppAdapter;
import com.dalsanex.tongren.baen.AppItem;
import com.dalsanex.tongren.fragment.CommonFragment;
import com.dalsanex.tongren.utils.ActivityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.ex.DbException;

public class AllAppActivity extends Activity implements View.OnClickListener{

    private ImageView close;
    private TextView title_text;
    private TextView rigth_text;

    private GridView gridView1;
    private GridView gridView2;
    private GridView gridView3;

    private AppAdapter appAdapter1;
    private AppAdapter appAdapter2;
    private AppAdapter appAdapter3;

    /**
     * Replaced by each getDataList call. The click handlers index these lists with the grid
     * position, so they must stay in step with the adapters built from them.
     */
    private List<AppItem> appItemList1;
    private List<AppItem> appItemList2;
    private List<AppItem> appItemList3;

    /**
     * Stamps the time an app joins the common list; the pattern writes month, day and hour without
     * zero padding.
     */
    private SimpleDateFormat format;

    /**
     * Edit mode flag, false at start. It is toggled only by the right-hand text and is copied into
     * each adapter when getDataList builds it.
     */
    private boolean isEdxt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_applist);
        close = (ImageView) findViewById(R.id.close);
        title_text = (TextView) findViewById(R.id.title_text);
        rigth_text = (TextView) findViewById(R.id.ritgh_text);
        gridView1 = (GridView) findViewById(R.id.gridView1);
        gridView2 = (GridView) findViewById(R.id.gridView2);
        gridView3 = (GridView) findViewById(R.id.gridView3);

        rigth_text.setText("编辑");
        title_text.setText("全部应用") ;

        format = new SimpleDateFormat("yyyy/M/d H:mm:ss");

        rigth_text.setTextColor(Color.parseColor("#ed3a50"));
        rigth_text.setVisibility(View.VISIBLE);

        close.setOnClickListener(this);
        rigth_text.setOnClickListener(this);

        // Fills the three lists and adapters in view mode, since isEdxt starts false.
        getDataList();



        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap removes the app from the common grid, but only while that
                // grid holds more than one item. With exactly one item the toast is shown instead,
                // so this handler never empties the list.
                if(isEdxt){
                    if(appItemList1.size()>1){
                        AppItem appItem = appItemList1.get(position);
                        appItem.setCommon(false);
                        try {
                            // The row is saved before getDataList because the reload queries the
                            // database, so the item moves grid only once the write has happened.
                            ContextUtil.getInstance().dbManager.saveOrUpdate(appItem);
                            getDataList();
                            // When the static CommonFragment instance is non-null, it is told to
                            // reload so it reflects the change.
                            if(CommonFragment.commonFragment!= null){
                                CommonFragment.commonFragment.getData();
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(AllAppActivity.this,"该栏目至少有一个应用",Toast.LENGTH_SHORT).show();
                    }

                }else{
                    ActivityUtil.startActivity(AllAppActivity.this,appItemList1.get(position).getAppName());
                    HomeActivity.homeActivity.sendAppLog(appItemList1.get(position).getAppName());
                }

            }
        });

        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(isEdxt){
                    // Adding is allowed while the common list holds fewer than 8 items: with 7 the
                    // add proceeds, and with 8 the toast appears. An item that is already common
                    // is left untouched, with no message.
                    if(appItemList1.size()<8){
                        AppItem appItem = appItemList2.get(position);
                        if(!appItem.isCommon()){
                            appItem.setCommon(true);
                            appItem.setDate(format.format(new Date()));
                            try {
                                ContextUtil.getInstance().dbManager.saveOrUpdate(appItem);
                                getDataList();
                                if(CommonFragment.commonFragment!= null){
                                    CommonFragment.commonFragment.getData();
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        Toast.makeText(AllAppActivity.this,"常用列表仅能添加7个功能",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    ActivityUtil.startActivity(AllAppActivity.this,appItemList2.get(position).getAppName());
                    HomeActivity.homeActivity.sendAppLog(appItemList2.get(position).getAppName());
                }

            }
        });
        gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(isEdxt){
                    // Same add rule as the second grid; the limit is checked against the common
                    // list's size, not this grid's list.
                    if(appItemList1.size()<8){
                        AppItem appItem = appItemList3.get(position);
                        if(!appItem.isCommon()){
                            appItem.setDate(format.format(new Date()));
                            appItem.setCommon(true);
                            try {
                                ContextUtil.getInstance().dbManager.saveOrUpdate(appItem);
                                getDataList();
                                if(CommonFragment.commonFragment!= null){
                                    CommonFragment.commonFragment.getData();
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        Toast.makeText(AllAppActivity.this,"常用列表仅能添加7个功能",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    ActivityUtil.startActivity(AllAppActivity.this,appItemList3.get(position).getAppName());
                    HomeActivity.homeActivity.sendAppLog(appItemList3.get(position).getAppName());
                }

            }
        });
    }

    /**
     * Runs three separate queries: rows flagged common, and rows whose type equals "1" or "2". An
     * app can therefore appear both in the first grid and in one of the others. If a query throws,
     * the trace is printed and the lists not yet reassigned keep their previous values.
     */
    private void getDataList(){
        try {
            appItemList1 = ContextUtil.getInstance().dbManager.selector(AppItem.class).where("isCommon","=",true).findAll();
            appItemList2 = ContextUtil.getInstance().dbManager.selector(AppItem.class).where("type","=","1").findAll();
            appItemList3 = ContextUtil.getInstance().dbManager.selector(AppItem.class).where("type","=","2").findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        // A null or empty list leaves its grid's current adapter in place. Each non-empty list
        // gets a new adapter so it picks up the current isEdxt.
        if(appItemList1!=null && appItemList1.size()>0) {
            appAdapter1 = new AppAdapter(this, appItemList1, isEdxt, "0");
            gridView1.setAdapter(appAdapter1);
        }

        if(appItemList2 != null && appItemList2.size()>0) {
            appAdapter2 = new AppAdapter(this, appItemList2, isEdxt, "1");
            gridView2.setAdapter(appAdapter2);
        }

        if(appItemList3!=null && appItemList3.size()>0) {
            appAdapter3 = new AppAdapter(this, appItemList3, isEdxt, "1");
            gridView3.setAdapter(appAdapter3);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close:
                finish();
                break;
            // Toggles edit mode and swaps the label between its two texts, then reloads so every
            // adapter is rebuilt with the new flag.
            case R.id.ritgh_text:
                if(isEdxt){
                    isEdxt = false;
                    rigth_text.setText("编辑");
                }else{
                    isEdxt = true;
                    rigth_text.setText("完成");
                }

                getDataList();

                break;
        }
    }
}
