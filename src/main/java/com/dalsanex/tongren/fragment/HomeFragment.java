/*
 * Builds a home screen with a three-tab pager under a sliding cursor, shortcut entries that open
 * feature or login screens, a weather readout and a rotating ad banner. The ad request runs on a
 * plain thread and the weather request runs through OkGo, and both hand their raw bodies to the
 * Handler `handl` as messages 1 and 2, so parsing and view updates happen on that handler's
 * looper. Message 1 fills `advList`, builds the banner views and then starts a scheduler whose
 * ticks post message 121 to advance the banner. The tab pager and the cursor share `currIndex`,
 * which `setCS` reads as the animation's start slot before overwriting it. The scheduler is shut
 * down in onDestroyView.
 */
package com.dalsanex.tongren.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.AdShareActivity;
import com.dalsanex.tongren.activity.HomeActivity;
import com.dalsanex.tongren.activity.OhterWebActivity;
import com.dalsanex.tongren.activity.QRCodeActivity;
import com.dalsanex.tongren.activity.UserLoginActivity;
import com.dalsanex.tongren.activity.WebViewActivity;
import com.dalsanex.tongren.adapter.MFragmentPagerAdapter;
import com.dalsanex.tongren.baen.AdvlistResponse;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.dalsanex.tongren.cpf.httputils.Utils;
import com.dalsanex.tongren.entry.AdvList;
import com.dalsanex.tongren.utils.ActivityUtil;
import com.dalsanex.tongren.utils.SpUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HomeFragment extends Fragment implements View.OnClickListener {


    /**
     * `view` is the inflated root that every findViewById lookup goes through, and dot0 to dot9
     * are the ten banner indicator views.
     */
    private View view, dot0, dot1, dot2, dot3, dot4, dot5, dot6, dot7, dot8, dot9;
    private TextView commonTab, travelTab, paymentTab, temperature, climate, week;
    private ViewPager mViewPager;
    private ArrayList<Fragment> fragmentArrayList;
    private FragmentManager fragmentManager;
    /**
     * position_one and position_two are the pixel x offsets of the second and third tab slots,
     * currIndex is the selected tab from 0 to 2, and offset stays 0 as the first slot's x.
     */
    private int position_one, position_two, currIndex, bmpW, offset;
    private ImageView cursor, rigthIcon, weatherPc;
    private LinearLayout layout1, layout2, layout3, layout11, layout22, layout33, layout44;
    private List<ImageView> imageViews; // 滑动的图片集合
    private List<View> dots; // 图片标题正文的那些点
    /**
     * dots always holds all ten indicator views, while dotList gets only the ones made visible for
     * loaded ads.
     */
    private List<View> dotList;
    /**
     * Written by ScrollTask on the scheduler thread and by MyPageChangeListener on swipes, then
     * read by handler case 121.
     */
    private int currentItem = 0; // 当前图片的索引号
    private ImageOptions imageOptions;
    // 定时任务
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Filled only by handler case 1 with the ads whose status is 0, sorted by sequence, and read
     * by MyAdapter for the page count and click targets.
     */
    List<AdvList> advList;
    private ViewPager adViewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run after this, since all its lookups go through view.
        view = inflater.inflate(R.layout.home_fragment, container, false);
        initView();
        // Created before the request thread starts so that handler case 1 has a list to append to.
        advList = new ArrayList<>();
        getWeter();
        //获取广告图
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject map = new JSONObject();
                try {
                    map.put("ostype", "0");
                    map.put("activityPos", "0");
                    map.put("activityAreaCode", "2014000000554300");
                    String string = new HttpsPostHandler(getActivity()).HttpsPost(map.toString(), "https://www.pay.example:65067/appserver/ActivitySub/list");

                    // The string is posted even when empty or null, and handler case 1 checks it
                    // with Utils.IsNull before parsing.
                    handl.obtainMessage(1, string).sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return view;
    }

    private void setWeek() {
        Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so each case maps one value to its
        // weekday label.
        int i = cal.get(Calendar.DAY_OF_WEEK);
        switch (i) {
            case 1:
                week.setText("星期日");
                break;
            case 2:
                week.setText("星期一");
                break;
            case 3:
                week.setText("星期二");
                break;
            case 4:
                week.setText("星期三");
                break;
            case 5:
                week.setText("星期四");
                break;
            case 6:
                week.setText("星期五");
                break;
            case 7:
                week.setText("星期六");
                break;
        }
    }

    private void initView() {
        commonTab = (TextView) view.findViewById(R.id.commonTab);
        travelTab = (TextView) view.findViewById(R.id.travelTab);
        paymentTab = (TextView) view.findViewById(R.id.paymentTab);
        temperature = (TextView) view.findViewById(R.id.temperature);
        climate = (TextView) view.findViewById(R.id.climate);
        week = (TextView) view.findViewById(R.id.week);
        layout1 = (LinearLayout) view.findViewById(R.id.layout1);
        layout2 = (LinearLayout) view.findViewById(R.id.layout2);
        layout3 = (LinearLayout) view.findViewById(R.id.layout3);
        rigthIcon = (ImageView) view.findViewById(R.id.ritgh_icon);
        weatherPc = (ImageView) view.findViewById(R.id.weatherPc);
        layout11 = (LinearLayout) view.findViewById(R.id.layout11);
        layout22 = (LinearLayout) view.findViewById(R.id.layout22);
        layout33 = (LinearLayout) view.findViewById(R.id.layout33);
        layout44 = (LinearLayout) view.findViewById(R.id.layout44);
        commonTab.setOnClickListener(this);
        travelTab.setOnClickListener(this);
        paymentTab.setOnClickListener(this);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout11.setOnClickListener(this);
        layout22.setOnClickListener(this);
        layout33.setOnClickListener(this);
        layout44.setOnClickListener(this);
        rigthIcon.setOnClickListener(this);
        // The icon has its click listener wired up but starts hidden, so the share screen opens
        // only once something makes it visible.
        rigthIcon.setVisibility(View.GONE);
        mViewPager = (ViewPager) view.findViewById(R.id.vPager);
        setWeek();
        InitImageView();
        fragmentArrayList = new ArrayList<Fragment>();
        fragmentArrayList.add(new CommonFragment());
        fragmentArrayList.add(new TravelFragment());
        fragmentArrayList.add(new PaymentFragment());
        fragmentManager = getActivity().getSupportFragmentManager();
        mViewPager.setAdapter(new MFragmentPagerAdapter(fragmentManager, fragmentArrayList));
        // A limit of 2 keeps all three tab pages alive, so switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setCurrentItem(0);//默认第1页
        // The page listener is attached only after this, so the initial tab is highlighted here
        // directly.
        resetTextViewTextColor();
        commonTab.setTextColor(getResources().getColor(R.color.main_top_color));
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void InitImageView() {
        cursor = (ImageView) view.findViewById(R.id.cursor);
        DisplayMetrics dm = new DisplayMetrics();
        // The cursor is one third of the screen width wide, one slot per tab.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        bmpW = screenW / 3;
        setBmpW(cursor, bmpW);
        offset = 0;
        // For example, a 1080 px screen gives bmpW 360, position_one 360 and position_two 720, and
        // a 1000 px screen gives 333, 333 and 666.
        position_one = (int) (screenW / 3.0);
        position_two = position_one * 2;
    }

    /**
     * The cursor's layout position stays at slot 0, so each animation runs from the old slot's x
     * to the new slot's x, and setFillAfter keeps it drawn at the end. For example, currIndex 0
     * and postid 2 animate from 0 to 720 on a 1080 px screen. Each branch also clears all tab
     * colors and then highlights the target tab.
     */
    private void setCS(int postid) {
        Animation animation = null;
        if (postid == 0) {
            if (currIndex == 1) {
                animation = new TranslateAnimation(position_one, 0, 0, 0);
                resetTextViewTextColor();
                commonTab.setTextColor(getResources().getColor(R.color.main_top_color));
            } else if (currIndex == 2) {
                animation = new TranslateAnimation(position_two, 0, 0, 0);
                resetTextViewTextColor();
                commonTab.setTextColor(getResources().getColor(R.color.main_top_color));
            }
        } else if (postid == 1) {
            if (currIndex == 0) {
                animation = new TranslateAnimation(offset, position_one, 0, 0);
                resetTextViewTextColor();
                travelTab.setTextColor(getResources().getColor(R.color.main_top_color));
            } else if (currIndex == 2) {
                animation = new TranslateAnimation(position_two, position_one, 0, 0);
                resetTextViewTextColor();
                travelTab.setTextColor(getResources().getColor(R.color.main_top_color));
            }
        } else if (postid == 2) {
            if (currIndex == 0) {
                animation = new TranslateAnimation(offset, position_two, 0, 0);
                resetTextViewTextColor();
                paymentTab.setTextColor(getResources().getColor(R.color.main_top_color));
            } else if (currIndex == 1) {
                animation = new TranslateAnimation(position_one, position_two, 0, 0);
                resetTextViewTextColor();
                paymentTab.setTextColor(getResources().getColor(R.color.main_top_color));
            }
        }
        // Updated before the animation starts, so the next call starts from this tab's slot.
        currIndex = postid;
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursor.startAnimation(animation);
    }

    private void setBmpW(ImageView imageView, int mWidth) {
        // This edits the ImageView's existing layout params, so the view must already have params
        // from the inflated layout.
        ViewGroup.LayoutParams para = imageView.getLayoutParams();
        para.width = mWidth;
        imageView.setLayoutParams(para);
    }

    private void resetTextViewTextColor() {
        commonTab.setTextColor(getResources().getColor(R.color.main_top_tab_color));
        travelTab.setTextColor(getResources().getColor(R.color.main_top_tab_color));
        paymentTab.setTextColor(getResources().getColor(R.color.main_top_tab_color));
    }

    private void setAdvImg() {
        // Called from handler case 1 only after advList holds at least one active ad, and it
        // rebuilds the image and dot lists on each call.
        imageViews = new ArrayList<>();
        // 初始化加点
        dots = new ArrayList<View>();
        dotList = new ArrayList<>();
        dot0 = view.findViewById(R.id.v_dot0);
        dot1 = view.findViewById(R.id.v_dot1);
        dot2 = view.findViewById(R.id.v_dot2);
        dot3 = view.findViewById(R.id.v_dot3);
        dot4 = view.findViewById(R.id.v_dot4);
        dot5 = view.findViewById(R.id.v_dot5);
        dot6 = view.findViewById(R.id.v_dot6);
        dot7 = view.findViewById(R.id.v_dot7);
        dot8 = view.findViewById(R.id.v_dot8);
        dot9 = view.findViewById(R.id.v_dot9);
        dots.add(dot0);
        dots.add(dot1);
        dots.add(dot2);
        dots.add(dot3);
        dots.add(dot4);
        dots.add(dot5);
        dots.add(dot6);
        dots.add(dot7);
        dots.add(dot8);
        dots.add(dot9);
        // This must run before the adapter is set, because MyAdapter.instantiateItem reads
        // imageViews by position.
        addDynamicView();
        adViewPager = (ViewPager) view.findViewById(R.id.vp);
        adViewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
        // Keeps the focused dot and currentItem in step with both swipes and timed scrolls.
        adViewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

    private void addDynamicView() {
        //显示图片的配置
        imageOptions = new ImageOptions.Builder()
                .setFailureDrawableId(R.mipmap.adv_loading_fail)//加载失败的图片
                .setLoadingDrawableId(R.mipmap.adv_loading)//加载过程中的图片
                .setIgnoreGif(false)//不忽略gif
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();
        // dots holds exactly ten views, so ads beyond the tenth are dropped. Each shown ad makes
        // its matching dot visible, in the same order.
        while (advList.size() > dots.size()) {
            advList.remove(advList.size() - 1);
        }
        for (int i = 0; i < advList.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            // xUtils loads the URL in the background and shows the loading drawable, then the
            // image or the failure drawable.
            x.image().bind(imageView, advList.get(i).getActivityUrl(), imageOptions);
            // The scale type is set after binding, on top of the FIT_XY given in the options.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);

            // Dot i is shown for ad i, so the number of visible dots equals the number of ads.
            dots.get(i).setVisibility(View.VISIBLE);
            dotList.add(dots.get(i));
        }

    }

    private void startAd() {
        // The first tick comes after 1 second and then one every 3 seconds, and because ScrollTask
        // runs on this scheduler's thread it only computes the index and posts message 121.
        scheduledExecutorService = Executors
                .newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3,
                TimeUnit.SECONDS);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field stays null when no ads were loaded, and shutdownNow stops any further ticks
        // once the views are gone.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout1:
                //信用

                if (TextUtils.isEmpty(ContextUtil.getUserId_2())) {
                    getActivity().startActivity(new Intent(getActivity(), UserLoginActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), OhterWebActivity.class);
                    intent.putExtra("title", "信用");
                    // The URL carries the city, user id, the device id from Utils.getImei, the
                    // stored token (empty by default) and fixed platform and channel values.
                    intent.putExtra("url", "https://front.pay.example/gzt/index/indexSecond/credit.html?city=" + com.dalsanex.buscard.utlis.Utils.city + "&username=" + ContextUtil.getUserId_2() + "&udid=" + Utils.getImei(getActivity()) + "&Gtoken=" + SpUtils.getInstance().getString(getActivity(), "token", "") + "&platform=android&channel=zunyi");
                    startActivity(intent);
                    // This logs the click through HomeActivity's static instance, so that activity
                    // must already exist.
                    HomeActivity.homeActivity.sendAppLog("信用");
                }
                break;
            case R.id.layout2:
                //扫码
                if (TextUtils.isEmpty(ContextUtil.getUserId_2())) {
                    getActivity().startActivity(new Intent(getActivity(), UserLoginActivity.class));
                } else {
                    Intent intents = new Intent(getActivity(), QRCodeActivity.class);
                    startActivity(intents);
                }
                break;
            case R.id.layout3:
                if (TextUtils.isEmpty(ContextUtil.getUserId_2())) {
                    getActivity().startActivity(new Intent(getActivity(), UserLoginActivity.class));
                } else {
                    Intent intents = new Intent(getActivity(), WebViewActivity.class);
                    intents.putExtra("url", "https://front.pay.example/CloudCard/zhengka/view/index.html?platform=android&username=" + ContextUtil.getUserId_2());
                    startActivity(intents);
                }
                break;
            case R.id.layout11:
                //公交云卡

                ActivityUtil.startActivity(getActivity(), "公交云卡");
                break;
            case R.id.layout22:
                //客车车票

                ActivityUtil.startActivity(getActivity(), "客车车票");
                break;
            case R.id.layout33:
                //公交路线查询
                ActivityUtil.startActivity(getActivity(), "公交路线查询");
                break;
            case R.id.layout44:
                //机票车票

                ActivityUtil.startActivity(getActivity(), "机票车票");
                break;
            case R.id.commonTab:
                // A tap only changes the pager page, and the tab highlight and cursor move follow
                // from MyOnPageChangeListener.
                if (currIndex != 0) {
                    mViewPager.setCurrentItem(0);
                }
                break;
            case R.id.travelTab:
                if (currIndex != 1) {
                    mViewPager.setCurrentItem(1);
                }
                break;
            case R.id.paymentTab:
                if (currIndex != 2) {
                    mViewPager.setCurrentItem(2);
                }
                break;
            case R.id.ritgh_icon:
                startActivity(new Intent(getActivity(), AdShareActivity.class));
                break;
            default:
                break;
        }
    }

    //获取天气
    private void getWeter() {

       // The body is forwarded as message 2, so weatherJSON runs on handl's looper.
       OkGo.get("https://api.map.baidu.com/telematics/v3/weather?location=铜仁&output=json&ak=YOUR_BAIDU_AK")//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("天气----", "onSuccess: "+response.body() );
                        String info = response.body();
                        handl.obtainMessage(2, info).sendToTarget();
                    }


                    @Override
                    public void onError(Response<String> response) {
                        // Failures are only logged, so the weather views keep whatever text the
                        // layout gives them.
                        Log.e("天气----", "onError: "+response.body() );
                    }
                });
    }

    /**
     * Reads results[0].weather_data[0] and shows its temperature, its wind value in the climate
     * view, and its dayPictureUrl image. Any missing key throws JSONException, which is printed,
     * and fields already set stay set. For example, a missing "wind" key leaves the temperature
     * shown but the climate text unchanged.
     */
    private void weatherJSON(String json) {
        System.out.println("json--" + json);
        try {
            JSONObject object = new JSONObject(json);
            String status = object.getString("status");
            if (!TextUtils.isEmpty(status) && status.equals("success")) {
                JSONArray jsonArray = object.getJSONArray("results");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONArray jsonArray1 = jsonArray.getJSONObject(0).getJSONArray("weather_data");
                    if (jsonArray1 != null && jsonArray1.length() > 0) {
                        temperature.setText(jsonArray1.getJSONObject(0).getString("temperature"));
                        climate.setText(jsonArray1.getJSONObject(0).getString("wind"));
                        x.image().bind(weatherPc, jsonArray1.getJSONObject(0).getString("dayPictureUrl"), imageOptions);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 广告图的适配器
    private class MyAdapter extends PagerAdapter {

        // 销毁arg1位置的界面  
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        // 获得当前界面数  
        @Override
        public int getCount() {
            return advList.size();
        }

        // 初始化arg1位置的界面
        @Override
        public Object instantiateItem(android.view.ViewGroup arg0, final int position) {
            // position runs from 0 to getCount() - 1 and picks the cached view built for the ad at
            // the same index.
            ImageView iv = imageViews.get(position);// 根据位置获得View  

            arg0.addView(iv);
            // The listener is attached again each time the page is instantiated, replacing the
            // earlier one.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // This check uses Utils.USERNAME, and an ad opens the web screen only if its
                    // reference is non-empty and contains "http", so clicks on other ads do
                    // nothing.
                    if (!TextUtils.isEmpty(Utils.USERNAME)) {
                        if (Utils.noNull(advList.get(position).getActivityRef()) && advList.get(position).getActivityRef().contains("http")) {
                            intent.setClass(getActivity(), WebViewActivity.class);
                            Bundle bundle = new Bundle();
                            // The whole ad object is passed as a Serializable extra, along with
                            // the "isadv" flag set to "1".
                            bundle.putSerializable("adv", advList.get(position));
                            intent.putExtras(bundle);
                            intent.putExtra("isadv", "1");
                            startActivity(intent);
                        }
                    } else {
                        startActivity(new Intent(HomeFragment.this.getActivity(), UserLoginActivity.class));
                    }
                }
            });
            return iv;
        }

        // 判断是否由对象生成界面  
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // This works because instantiateItem returns the view itself as the page key.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means no adapter state is kept across restores.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }

    /**
     * Created with the default constructor, so it binds to the looper of the thread that
     * constructs the fragment. Message 1 carries the ad response, message 2 the weather body, and
     * message 121 advances the banner.
     */
    private Handler handl = new Handler() {
        public void handleMessage(Message msg)

        {
            super.handleMessage(msg);
            switch (msg.what) {
                //获取广告
                case 1:
                    String response = (String) msg.obj;
                    if (Utils.IsNull(response)) {
                        Toast.makeText(getActivity(), "获取广告失败！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // "01" is a body the code reports as a connection error rather than parsing
                    // it.
                    if (response.equals("01")) {
                        Toast.makeText(getActivity(), "广告连接错误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Gson gson = new Gson();
                    AdvlistResponse advlist;
                    try {
                        // A malformed body ends here quietly, with only a printed stack trace.
                        advlist = gson.fromJson(response, AdvlistResponse.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Only response code "00" is processed, and other codes return with no message
                    // to the user.
                    if (advlist != null && "00".equals(advlist.getResponseCode())) {
                        List<AdvList> allList = advlist.getActs();
                        if (allList == null || allList.size() <= 0) {
                            return;
                        }
                        for (int i = 0; i < allList.size(); i++) {
                            // Only ads with activityStatus 0 are kept, so statuses [0, 1, 0] keep
                            // the first and third ads.
                            if (allList.get(i).getActivityStatus() == 0) {
                                advList.add(allList.get(i));
                            }
                        }
                        if (advList.size() <= 0) {
                            return;
                        }
                        // Sorts ascending by activitySeq in its type's natural order, and because
                        // Collections.sort is stable, ads with equal sequence keep the server's
                        // order.
                        Collections.sort(advList, new Comparator<AdvList>() {
                            @Override
                            public int compare(AdvList arg0, AdvList arg1) {
                                return arg0.getActivitySeq().compareTo(arg1.getActivitySeq());
                            }
                        });
                        //解析成功后---自定义图层以及广告
                        setAdvImg();
                        // 开始轮播效果
                        startAd();
                    }
                    break;
                // 广告轮播
                case 121:
                    // 热点图轮播
                    adViewPager.setCurrentItem(currentItem);
                    break;
                case 2:
                    weatherJSON((String) msg.obj);
                    break;
            }
        }
    };


    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            synchronized (adViewPager) {
                // The modulo wraps the banner around, so with 3 ads the index goes 0, 1, 2, 0.
                currentItem = (currentItem + 1) % imageViews.size();
                handl.sendEmptyMessage(121);
            }
        }

    }

    // 广告页切换时更新指示点
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Remembers the last focused dot so that only one dot shows the focused drawable at a
         * time.
         */
        private int oldPosition = 0;

        // 表示新的page被选中了
        @Override
        public void onPageSelected(int position) {
            currentItem = position;
            dots.get(oldPosition).setBackgroundResource(
                    R.drawable.dot_normal);
            dots.get(position).setBackgroundResource(
                    R.drawable.dot_focused);
            oldPosition = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Pages 0 to 2 map to the cursor slot of the same index, and any other position is
         * ignored.
         */
        public void onPageSelected(int postion) {
            System.out.println("position----" + postion);
            switch (postion) {
                case 0:
                    setCS(0);
                    break;
                case 1:
                    setCS(1);
                    break;
                case 2:
                    setCS(2);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

}
