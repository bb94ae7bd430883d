/*
 * Builds the home screen: a top image banner, up to three bottom ad tiles in a three-column grid,
 * a two-line-per-page news marquee, a row of shortcut buttons, a draggable floating card button
 * and a tabbed pager of app categories. initView wires click handling and fills the banner, tiles
 * and marquee from the local database cache. It then fires three presenter requests and starts
 * location, and the news request follows once location succeeds or fails. Every presenter answer
 * comes back through returnData, which posts it to handlerH keyed by request code (1001 banner,
 * 1003 tiles, 1002 app tabs, 1004 news). There it is parsed, shown and, for the ad codes, written
 * back to the cache.
 */
package com.dalsanex.tongren.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.Unbinder;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.android.xsjshopping.util.JsonUitl;
import com.android.xsjshopping.util.LocationClientUtils;
import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;
import com.draledor.entity.CloudCardConfig;
import com.draledor.entity.MyCloudCardMsg;
import com.draledor.util.CloudCardUtils;
import com.lanbetia.realtimebs.ui.RealTimeHomeActivity;
import com.dalsanex.buscard.utlis.AppSpUtils;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.Utils;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.AllAppActivity;
import com.dalsanex.tongren.activity.HomeActivity;
import com.dalsanex.tongren.activity.UserLoginActivity;
import com.dalsanex.tongren.adapter.AdvBottomAdapter;
import com.dalsanex.tongren.baen.AdvlistResponse;
import com.dalsanex.tongren.base.BaseActivity;
import com.dalsanex.tongren.base.BaseNewFragment;
import com.dalsanex.tongren.bean.ConsultationBean;
import com.dalsanex.tongren.bean.HomeAppBean;
import com.dalsanex.tongren.config.UrlSum;
import com.dalsanex.tongren.db.XutilsDataDao;
import com.dalsanex.tongren.entry.AdvList;
import com.dalsanex.tongren.utils.ActivityUtil;
import com.dalsanex.tongren.utils.AppUIHelper;
import com.dalsanex.tongren.utils.AppUtils;
import com.dalsanex.tongren.utils.CornerTransform;
import com.dalsanex.tongren.utils.LocationUtils;
import com.dalsanex.tongren.view.DragFrameLayout;
import com.dalsanex.tongren.view.PagerSlidingTabStrip;
import com.dalsanex.tongren.view.UPMarqueeView;
import com.dalsanex.tsm.constract.RealtConstract;
import com.dalsanex.tsm.persenter.BasePersenter;
import com.dalsanex.tsm.recycleview.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragmentTwo extends BaseNewFragment implements RealtConstract.View, View.OnClickListener, LocationClientUtils.LocationOcalback {
    /**
     * Public static handle set to the latest instance each time getLayoutId runs.
     */
    public static HomeFragmentTwo homeFragmentTwo;
    @BindView(R.id.localCity)
    TextView localCity;
    @BindView(R.id.search)
    TextView search;
    @BindView(R.id.msgIcon)
    ImageView msgIcon;
    Unbinder unbinder;
    @BindView(R.id.advLb)
    UPMarqueeView advLb;
    @BindView(R.id.advRecycler)
    RecyclerView advRecycler;
    @BindView(R.id.xxLayout)
    LinearLayout xxLayout;

    /**
     * Sends every request; each answer returns through returnData carrying the request code that
     * was passed to loadData.
     */
    RealtConstract.Presenter presenter;
    private JSONObject actionJson;
    /**
     * Backing list of the bottom grid adapter, refilled in place with clear and addAll so the
     * adapter keeps the same list reference; the click handlers read tiles from it by position.
     */
    private List<AdvList> advLists;
    /**
     * News items shown in the marquee, two per page, filled from the cache at start and replaced
     * by the 1004 answer.
     */
    private List<ConsultationBean> consultationBeans;
    private XutilsDataDao dataDao;

    @BindView(R.id.mbgabanner)
    BGABanner mbgabanner;
    @BindView(R.id.image1)
    TextView image1;
    @BindView(R.id.image2)
    TextView image2;
    @BindView(R.id.image3)
    TextView image3;
    @BindView(R.id.image4)
    TextView image4;
    @BindView(R.id.image5)
    TextView image5;
    @BindView(R.id.becausefloat)
    DragFrameLayout becausefloat;
    @BindView(R.id.tab_layout)
    PagerSlidingTabStrip mStrip;
    @BindView(R.id.view_pager)
    ViewPager mPager;
    @BindView(R.id.dragImg)
    ImageView dragImg;

    /**
     * Cached ad rows read once in getCacheData for positions 0 and 5; the handler deletes exactly
     * these rows before writing fresh results.
     */
    List<AdvList> topAdv, bottomAdv;
    /**
     * Marquee pages, cleared and rebuilt on each setView call.
     */
    List<View> views = new ArrayList<>();
    private AdvBottomAdapter bottomAdapter;
    private MyPagerAdapter mAdapter;
    /**
     * One tab fragment per category, index-aligned with homeAppBeanList, which supplies the tab
     * titles; MyPagerAdapter reads both.
     */
    private ArrayList<Fragment> fragmentList;
    List<HomeAppBean> homeAppBeanList;
    private boolean zgAdvClick = false;

    @Override
    protected int getLayoutId() {
        // Records this instance in the static field as a side effect of supplying the layout.
        homeFragmentTwo = this;
        return R.layout.home_fragment_two;
    }

    @Override
    protected void initView() {
        // Lists are created here because the adapters and the cache load below use them.
        dataDao = XutilsDataDao.getInstance(getActivity());
        presenter = new BasePersenter(this, getActivity());
        advLists = new ArrayList<>();
        consultationBeans = new ArrayList<>();
        homeAppBeanList = new ArrayList<>();
        fragmentList = new ArrayList<>();

        xxLayout.setOnClickListener(this);
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        image4.setOnClickListener(this);
        image5.setOnClickListener(this);
        msgIcon.setOnClickListener(this);
        search.setOnClickListener(this);
        localCity.setOnClickListener(this);

        // The child fragment manager is used because the tab fragments are nested inside this
        // fragment.
        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);

        // Three columns, matching the cap of three tiles applied in the 1003 branch of handlerH.
        advRecycler.setLayoutManager(new GridLayoutManager(getActivity(),3));
        bottomAdapter=new AdvBottomAdapter(advLists,getActivity());
        advRecycler.setAdapter(bottomAdapter);

        // A tile reacts only when its link is non-empty and contains "http". The click is reported
        // through setActivityClick, then the link opens in the shop view, is skipped, or opens
        // through setOpenAdvUrl, depending on its host.
        bottomAdapter.setOnItemClickLitener(new AdvBottomAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, BaseViewHolder vh) {
                if (Utils.noNull(advLists.get(position).getActivityRef())) {
                    if (advLists.get(position).getActivityRef().contains("http")) {
                        setActivityClick(advLists.get(position).getActivityId());
                        if (advLists.get(position).getActivityRef() != null && advLists.get(position).getActivityRef().contains("h5.youzan.com")) {
                            // The last argument is true only when the tile's reference type is the
                            // string "1".
                            AppUIHelper.openYouZanHtml(getActivity(), advLists.get(position).getActivityRef(), advLists.get(position).getActivityName(), "1".equals(advLists.get(position).getActivityrefType()));
                        } else {
                            if (advLists.get(position).getActivityRef() != null && advLists.get(position).getActivityRef().contains("game.play521.com")) {
                                // game links are not opened from here
                            } else {
                                AppUIHelper.setOpenAdvUrl(getActivity(), advLists.get(position));
                            }
                        }

                    }
                }
            }
        });
        // Cached content is shown first; the network requests that follow overwrite it when their
        // answers arrive.
        getCacheData();
        getAdv();
        getAdvBottom();
        getLoacation();
        getHomeList();
        // The floating button needs a logged-in user. getCard marks the card matching the current
        // city as default, and whether one matched chooses screen code 1003 or 1001. If the card
        // lookup throws, the exception is swallowed and nothing opens.
        becausefloat.setDragImageListener(new DragFrameLayout.DragImageClickListener() {
            @Override
            public void onClick() {
                if (TextUtils.isEmpty(ContextUtil.getUserId_2())) {
                    startActivity(UserLoginActivity.class);
                    return;
                }
                try {
                    if (getCard()) {
                        AppUIHelper.setActivity(getActivity(), 1003);
                    } else {
                        AppUIHelper.setActivity(getActivity(), 1001);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    private void getCacheData() {

        // Position values "0" (banner) and "5" (tiles) match the activityPos sent by getAdv and
        // getAdvBottom.
        topAdv = dataDao.query("activityPos", "0", AdvList.class);
        bottomAdv = dataDao.query("activityPos", "5", AdvList.class);

        // A null or empty cache result leaves the matching view as it was.
        if (bottomAdv != null && bottomAdv.size() > 0) {
            advLists.clear();
            advLists.addAll(bottomAdv);
        }
        if (topAdv != null && topAdv.size() > 0) {
            setBanner(topAdv);
        }
        // Cached news rows are appended to the list, which initView has just created empty.
        List<ConsultationBean> list = dataDao.queryAll(ConsultationBean.class);
        if (list != null && list.size() > 0) {
            consultationBeans.addAll(list);
            setView();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the label on each resume from the static city name, which the location
        // callbacks set.
        if (!TextUtils.isEmpty(LocationUtils.CITY_NAME)) {
            localCity.setText(LocationUtils.CITY_NAME + "");
        }
    }

    private void getLoacation() {
        // Location starts before this fragment registers as the callback; the result arrives in
        // getLoactionInfo or loactionFail.
        LocationClientUtils.getLocationIns().startLocation(getActivity());
        LocationClientUtils.getLocationIns().setLocationOcalback(this);
    }

    /**
     * The app-category request uses code 1002, which routes its answer to the tab-building branch
     * of handlerH.
     */
    private void getHomeList() {
        JSONObject object = new JSONObject();
        try {
            object.put("ostype", "0");
            object.put("areaCode", LocationUtils.cityCode);
            object.put("organCode", AppUtils.organCode);
            Log.e("getHomeList---",object.toString());
            presenter.loadData(object.toString(), "", UrlSum.GET_HOME_LIST, 1002);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void returnData(String userInfo, int status) {

        // An empty answer shows a toast and never reaches the handler, so the content for that
        // code stays as it was.
        if (TextUtils.isEmpty(userInfo)) {
            showToast("没有找到数据");
            return;
        }
        // Posts to handlerH with the request code as what and the raw JSON as obj. That Handler is
        // bound to the looper of the thread that constructed the fragment, so parsing and view
        // updates run there.
        handlerH.obtainMessage(status, userInfo).sendToTarget();
    }

    /**
     * Banner request: position "0", area taken from organCode, code 1001.
     */
    private void getAdv() {
        JSONObject object = new JSONObject();
        try {
            object.put("ostype", "0");
            object.put("activityPos", "0");
            object.put("activityAreaCode", AppUtils.organCode);
            presenter.loadData(object.toString(), "", UrlSum.GET_ADV_LIST, 1001);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Load errors are ignored, so cached or earlier content stays on screen.
     */
    @Override
    public void LoadError(String tag, int what) {

    }

    /**
     * Dispatches on msg.what, the code given to loadData. A code with no case, such as 1 from
     * setActivityClick, is ignored.
     */
    private Handler handlerH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int status = msg.what;
            String userInfo = (String) msg.obj;
            if (TextUtils.isEmpty(userInfo)) {
                return;
            }
            switch (status) {
                case 1001:
                    try {
                        AdvlistResponse result = (AdvlistResponse) JsonUitl.stringToObject(userInfo, AdvlistResponse.class);
                        // Only responseCode "00" counts as success. Any parse error or missing
                        // field is swallowed by the catch, so the banner keeps its current
                        // content.
                        if (result.getResponseCode().equals("00")) {
                            List<AdvList> allList = result.getActs();
                            if (allList != null && allList.size() > 0) {
                                setBanner(allList);
                                // The rows read at start-up are deleted before the new list is
                                // written, so only rows from this answer replace them.
                                if (topAdv != null) {
                                    dataDao.delete(topAdv);
                                }
                                dataDao.update(allList);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 1003:
                    try {
                        AdvlistResponse result = (AdvlistResponse) JsonUitl.stringToObject(userInfo, AdvlistResponse.class);
                        if (result.getResponseCode().equals("00")) {
                            List<AdvList> acts = result.getActs();
                            if (acts != null && acts.size() > 0) {
                                advLists.clear();
                                // Keeps at most three tiles: with five items, subList(0, 3) keeps
                                // indexes 0 to 2.
                                if (acts.size() > 3) {
                                    advLists.addAll(acts.subList(0, 3));
                                } else {
                                    advLists.addAll(acts);
                                }
                                bottomAdapter.notifyDataSetChanged();
                                if (bottomAdv != null) {
                                    dataDao.delete(bottomAdv);
                                }
                                // advLists, not acts, is cached, so the cache holds only the
                                // trimmed set.
                                dataDao.update(advLists);
                                Log.e("底部广告","AAAAAAAAAAAAAAAA");
                            } else {

                                // An empty list clears both the tiles and the cached rows, unlike
                                // the banner branch, which keeps old content.
                                if (bottomAdv != null) {
                                    dataDao.delete(bottomAdv);
                                }
                                advLists.clear();
                                bottomAdapter.notifyDataSetChanged();

                            }
                        } else {

                            // A response code other than "00" also clears the tiles and their
                            // cache.
                            if (bottomAdv != null) {
                                dataDao.delete(bottomAdv);
                            }
                            advLists.clear();
                            bottomAdapter.notifyDataSetChanged();

                        }
                    } catch (Exception e) {
                        // Parse failures here show a toast, unlike the banner branch, which stays
                        // silent.
                        showToast("获取底部数据异常");

                    }
                    break;
                case 1002:
                    try {
                        JSONObject obj = new JSONObject(userInfo);
                        // This answer signals success with subCode "0", not the responseCode field
                        // used by the ad answers.
                        if (obj.getString("subCode").toString().equals("0")) {
                            // Both lists are emptied and the adapter notified before refilling, so
                            // the pager never reports more pages than the lists hold.
                            homeAppBeanList.clear();
                            fragmentList.clear();
                            mAdapter.notifyDataSetChanged();
                            List<HomeAppBean> list = JsonUitl.stringToList(obj.getString("datas").toString(), HomeAppBean.class);
                            if (list != null) {
                                homeAppBeanList.addAll(list);
                            }
                            for (int i = 0; i < homeAppBeanList.size(); i++) {
                                // Each tab fragment gets its category id and app list; the titles
                                // come from homeAppBeanList through getPageTitle.
                                fragmentList.add(HomeTabFragment.newInstance(list.get(i).getCategoryId(), (ArrayList) homeAppBeanList.get(i).getAppList()));
                            }
                            mAdapter.notifyDataSetChanged();
                            // Grey tab text with white selected text and a fully transparent
                            // indicator (alpha 00). setViewPager then binds the strip once the
                            // adapter holds the new fragments.
                            mStrip.setTabTextColor(Color.parseColor("#808080"));
                            mStrip.setIsSelectBold(true);
                            mStrip.setTabBackground(R.drawable.white_bg);
                            mStrip.setIndicatorColor(Color.parseColor("#00FFFFFF"));
                            mStrip.setDividerColor(Color.WHITE);
                            mStrip.setSelectedTabTextColor(Color.parseColor("#ffffff"));
                            mStrip.setViewPager(mPager);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1004:
                    try {
                        JSONObject jsonObject = new JSONObject(userInfo);
                        if (jsonObject.getString("subCode").toString().equals("0")) {
                            // News items sit under data.informationList, unlike the datas key in
                            // the 1002 answer.
                            List<ConsultationBean> dataList = JsonUitl.stringToList(jsonObject.getJSONObject("data").getString("informationList").toString(), ConsultationBean.class);
                            if (dataList != null && dataList.size() > 0) {
                                consultationBeans.clear();
                                consultationBeans.addAll(dataList);
                                setView();
                            } else {
                                // No items, or a failed code, empties both the list and the
                                // marquee.
                                consultationBeans.clear();
                                advLb.cleanView();
                            }
                        } else {
                            consultationBeans.clear();
                            advLb.cleanView();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {

        // Routes clicks by view id. Several cases open screens by numeric code through
        // AppUIHelper.setActivity.
        switch (v.getId()) {

            case R.id.bottomAdv:
                if (advLists == null || advLists.size() <= 0) {
                    return;
                }
                // Opens the first tile using the same link rules as the grid click, but without
                // the skipped-host case.
                if (Utils.noNull(advLists.get(0).getActivityRef()) && advLists.get(0).getActivityRef().contains("http")) {
                    setActivityClick(advLists.get(0).getActivityId());
                    if (advLists.get(0).getActivityRef() != null && advLists.get(0).getActivityRef().contains("h5.youzan.com")) {
                        AppUIHelper.openYouZanHtml(getActivity(), advLists.get(0).getActivityRef(), advLists.get(0).getActivityName(), "1".equals(advLists.get(0).getActivityrefType()));
                        return;
                    }
                    AppUIHelper.setOpenAdvUrl(getActivity(), advLists.get(0));
                }
                break;
            case R.id.image1:
                AppUIHelper.setActivity(getActivity(), 1001);
                break;
            case R.id.image2:
                // The host activity asks for location permission first, and the real-time screen
                // opens only from the no-argument onGranted. When the static activity handle is
                // null, nothing happens.
                if (HomeActivity.homeActivity != null)
                    HomeActivity.homeActivity
                            .getLocationJurisdiction(new BaseActivity.PermissionListener() {
                                @Override
                                public void onGranted() {
                                    getSsgj();
                                }

                                @Override
                                public void onGranted(List<String> grantedPermission) {
                                }

                                @Override
                                public void onDenied(List<String> deniedPermission) {
                                    showToast("请打开位置权限");
                                }
                            });
                break;
            case R.id.image3: //公交路线查询
                ActivityUtil.startActivity(getActivity(), "公交路线查询");
                break;
            case R.id.image4: //客车车票
                ActivityUtil.startActivity(getActivity(), "客车车票");
                break;
            case R.id.image5:
                // Requires a login and then opens the full app list, the same as the search field.
                if (TextUtils.isEmpty(ContextUtil.getUserId_2())) {
                    startActivity(UserLoginActivity.class);
                    return;
                }
                startActivity(AllAppActivity.class);
                break;
            case R.id.xxLayout:
                // Sends the organ and city codes as a query string.
                AppUIHelper.setOpenUrlTow(getActivity(), UrlSum.GET_XX_LIST, "organCode=" + AppUtils.organCode + "&cityCode=" + LocationUtils.cityCode);
                break;
            case R.id.search:
                if (TextUtils.isEmpty(ContextUtil.getUserId_2())) {
                    startActivity(UserLoginActivity.class);
                    return;
                }
                startActivity(AllAppActivity.class);
                break;

            case R.id.localCity:
                AppUIHelper.setActivity(getActivity(), 1002);
                break;

            case R.id.msgIcon:
                AppUIHelper.setActivity(getActivity(), 1004);
                break;
        }
    }

    /**
     * Matches cloud cards to the located city by substring in either direction; for example, the
     * city name "Abc City" matches the area code "Abc". For each match it initialises request
     * data, demotes every card with isDefault "1" to "2", then marks the match "1". With several
     * matches, the last one ends up as default. Returns whether any card matched.
     */
    private boolean getCard() {
        List<MyCloudCardMsg> blist = CloudCardUtils.getInstance().getCardsInfo();
        System.out.println("blist----" + blist);
        boolean found = false;
        if (blist != null && blist.size() > 0) {
            for (MyCloudCardMsg myCloudCardMsg : blist) {
                Log.e("本地CITY_NAME---", LocationUtils.CITY_NAME);
                if (LocationUtils.CITY_NAME.contains(myCloudCardMsg.getCloudcardAreacode()) || myCloudCardMsg.getCloudcardAreacode().contains(LocationUtils.CITY_NAME)) {
                    CloudCardUtils.getInstance().initRequestDatas(myCloudCardMsg.getCloudcardId());
                    Log.e("myCloudCardMsggetC()", myCloudCardMsg.getCloudcardAreacode());
                    found = true;
                    List<CloudCardConfig> cards = CloudCardUtils.getInstance().searCards("isDefault", "1");
                    // The demotion runs before the match is promoted, so exactly one card is left
                    // with isDefault "1" after each match.
                    for (CloudCardConfig ucc : cards) {
                        CloudCardUtils.getInstance().freshData("cloudcardId", ucc.getCloudcardId(), "isDefault", "2");
                    }
                    CloudCardUtils.getInstance().freshData("cloudcardId", myCloudCardMsg.getCloudcardId(), "isDefault", "1");
                    Log.e("myCloudCardMsggetC()", myCloudCardMsg.getCloudcardAreacode());
                }
            }
        }
         return found;
    }

    @Override
    public void getLoactionInfo(String error, BDLocation location) {
        Log.e("getLoactionInfo---", error + "");
        // Location details go into static LocationUtils fields that other screens read, and the
        // label shows the located city.
        LocationUtils.PROVINCE_NAME = location.getProvince();
        LocationUtils.cityDistrict = location.getDistrict();
        LocationUtils.lon = location.getLongitude();
        LocationUtils.lat = location.getLatitude();
        LocationUtils.CITY_NAME = location.getCity();
        // Persists the city under key "city"; because of the string concatenation, a null city is
        // saved as the text "null".
        AppSpUtils.getInstance().save(getActivity(), "city", location.getCity() + "");
        // Stops updates after the first result, so this callback runs once per start.
        LocationClientUtils.getLocationIns().stopLocation();
        localCity.setText(LocationUtils.CITY_NAME + "");
        try {
            // The news request is sent only after a location result arrives.
            selectCity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loactionFail() {
        // Falls back to a fixed city name so the label and getCard still have a city to match,
        // then requests news as the success path does.
        LocationUtils.CITY_NAME = "铜仁市";
        localCity.setText(LocationUtils.CITY_NAME);
        try {
            selectCity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry point that reloads the news list. It is declared to throw, so the callers here
     * wrap it.
     */
    public void selectCity() throws Exception {

        getConsultationList();

    }

    /**
     * Installs a new adapter, click delegate and data on every call, so the server list replaces
     * the cached banner shown earlier. The delegate reads items from the list captured at that
     * call.
     */
    private void setBanner(final List<AdvList> allList) {

        if (allList == null) {
            return;
        }

        mbgabanner.setAdapter(new BGABanner.Adapter<ImageView, AdvList>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, AdvList model, int position) {

                // 10 dp radius on all four corners, since no corner is exempted.
                CornerTransform cornerTransform = new CornerTransform(getActivity(), Utils.dp2px(getActivity(), 10));
                cornerTransform.setExceptCorner(false, false, false, false); //设置单独不受影响的圆角位置
                // The memory cache is skipped, so each banner image is loaded again from disk or
                // network.
                Glide.with(getActivity())
                        .load(model.getActivityUrl())
                        .asBitmap()
                        .skipMemoryCache(true)
                        .placeholder(R.mipmap.adv_default)
                        .error(R.mipmap.adv_default)
                        .centerCrop()
                        .dontAnimate()
                        .transform(cornerTransform)
                        .into(itemView);
            }
        });
        mbgabanner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, Object model, int position) {
                AdvList advList = allList.get(position);
                // Every banner click is reported before the link checks, unlike tiles, which
                // report only http links.
                setActivityClick(advList.getActivityId());
                if (Utils.noNull(advList.getActivityRef())) {
                    if (advList.getActivityRef().contains("http")) {
                        if (advList.getActivityRef().contains("h5.youzan.com")) {
                            // Banner shop links always pass true, unlike tiles, which derive the
                            // flag from the reference type.
                            AppUIHelper.openYouZanHtml(getActivity(),advList.getActivityRef(),advList.getActivityName(),true);
                        } else if (advList.getActivityRef() != null && advList.getActivityRef().contains("game.play521.com")) {
                            // game links are not opened from here
                        } else {
                            // Items whose status is -1 are reported but not opened.
                            if (advList.getActivityStatus() != -1) {
                                AppUIHelper.setOpenAdvUrl(getActivity(), advList);
                            }
                        }
                    }
                }
            }
        });
        mbgabanner.setData(allList, null);
    }

    /**
     * Builds one marquee page per pair of news items. For five items, i takes 0, 2 and 4, giving
     * three pages, and the last page hides its second line.
     */
    private void setView() {

        views.clear();
        for (int i = 0; i < consultationBeans.size(); i += 2) {

            LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.home_adv_up_item, null);

            TextView oneline = (TextView) layout.findViewById(R.id.oneline);
            TextView twoline = (TextView) layout.findViewById(R.id.twoline);

            // Each line is prefixed with two spaces.
            oneline.setText("  " + consultationBeans.get(i).getInformationAbstract() + "");
            if (consultationBeans.size() > (i + 1)) {
                twoline.setText("  " + consultationBeans.get(i + 1).getInformationAbstract() + "");
            } else {
                twoline.setVisibility(View.GONE);
            }
            views.add(layout);
        }
        advLb.setViews(views);

    }

    /**
     * Reports an ad click only for logged-in users. The answer uses code 1, which handlerH
     * ignores.
     */
    private void setActivityClick(String activityId) {
        if (TextUtils.isEmpty(ContextUtil.getUserId_2())) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("activityId", activityId + "");
            object.put("organCode", AppUtils.organCode);
            object.put("username", ContextUtil.getUserId_2() + "");
            presenter.loadData(object.toString(), "", UrlSum.GET_ACTIVITY_CLICK, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取资讯信息
     */
    private void getConsultationList() {
        // Requests the first page of six items, enough for three marquee pages.
        JSONObject object = new JSONObject();
        try {
            object.put("ostype", "0");
            object.put("cityCode", LocationUtils.cityCode);
            object.put("organCode", AppUtils.organCode);
            object.put("informationPos", "0");
            object.put("pageNum", "1");
            object.put("pageSize", "6");
            presenter.loadData(object.toString(), "", UrlSum.GET_CONSULTATION_LIST, 1004);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as getAdv, but with position "5" and code 1003.
     */
    private void getAdvBottom() {
        JSONObject object = new JSONObject();
        try {
            object.put("ostype", "0");
            object.put("activityPos", "5");
            object.put("activityAreaCode", AppUtils.organCode);
            presenter.loadData(object.toString(), "", UrlSum.GET_ADV_LIST, 1003);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the floating button position from the "xyCode" preference, stored as "x,y"; for
     * example, "120.5,300" gives x 120.5 and y 300. An empty or unparsable value resets it to (0,
     * 0). A value that splits into other than two parts leaves the position unchanged.
     */
    public void setHomeCode() {
        String saveStart = AppSpUtils.getInstance().getString(getActivity(), "xyCode", "");
        try {
            if (TextUtils.isEmpty(saveStart)) {
                becausefloat.setVies(0, 0);
            } else {
                String[] xyCodes = saveStart.split(",");
                if (xyCodes != null && xyCodes.length == 2) {
                    becausefloat.setVies(Float.parseFloat(xyCodes[0]), Float.parseFloat(xyCodes[1]));
                }
            }
        } catch (Exception e) {
            becausefloat.setVies(0, 0);
        }
    }


    /**
     * Serves tab fragments and titles from the two index-aligned lists; the page count follows
     * fragmentList.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return homeAppBeanList.get(position).getCname();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    /**
     * Without a login, opens the login screen with a url extra. Otherwise opens
     * RealTimeHomeActivity with the current city name.
     */
    private void getSsgj() {
        Intent intent = new Intent();
        if (TextUtils.isEmpty(ContextUtil.getUserId_2())) {
            intent.setClass(getActivity(), UserLoginActivity.class);
            intent.putExtra("url", "https://front.transit.example/account/login/theLogin.html");
            startActivity(intent);
            return;
        }
        intent.setClass(getActivity(), RealTimeHomeActivity.class);
        intent.putExtra("city", LocationUtils.CITY_NAME);
        startActivity(intent);
    }
}
