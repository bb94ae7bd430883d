/*
 * Shows the user's profile page (id, avatar, points, bound-card count and unread-message badge)
 * and sends taps on its rows to other screens. onCreateView inflates the layout, stores this
 * instance in the static meFragment and calls initView, which fills the view fields that onResume
 * and the public setters use. Each onResume checks ContextUtil.getUserId_2(). A non-empty id
 * refreshes the page from preferences, DataUtils and HomeActivity's card list. An empty id resets
 * the page to logged-out defaults. onClick sends a logged-out user to UserLoginActivity instead of
 * the target screen, except for the message layout and the about row.
 */
package com.dalsanex.tongren.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.AboutActivity;
import com.dalsanex.tongren.activity.AdShareActivity;
import com.dalsanex.tongren.activity.BindCardListActivity;
import com.dalsanex.tongren.activity.HomeActivity;
import com.dalsanex.tongren.activity.NotifacationMsgListActivity;
import com.dalsanex.tongren.activity.PersonActivity;
import com.dalsanex.tongren.activity.PersonSelectTradingActivity;
import com.dalsanex.tongren.activity.SettingActivity;
import com.dalsanex.tongren.activity.UserLoginActivity;
import com.dalsanex.tongren.activity.WebViewActivity;
import com.dalsanex.tongren.activity.YmfMerchatActivity;
import com.dalsanex.tongren.utils.DataUtils;
import com.dalsanex.tongren.utils.SpUtils;
import com.dalsanex.tongren.view.CircleImageView;

public class MeFragment extends Fragment implements View.OnClickListener {
    private View view;
    /**
     * Set again on every onCreateView, so it points at the fragment whose view was created last.
     */
    public static MeFragment meFragment;
    private FrameLayout messgeLayout;
    public CircleImageView mine_avatar;
    public   TextView mine_useid,bankNum,score,notifiNubmer;
    private ImageView setting;
    private LinearLayout bindCard;
    private RelativeLayout layout1,layout2,layout3,layout4,layout5;
    /**
     * Shared ImageLoader singleton, used only to load the avatar from its URL in setUserLog.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.me_layout, container, false);
        meFragment=this;
        // Must run before the view is returned, because onResume and the public setters
        // dereference the fields it fills.
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty or null user id counts as logged out and chooses the reset branch below.
        if(!TextUtils.isEmpty(ContextUtil.getUserId_2())){
            mine_useid.setText(ContextUtil.getUserId_2());
            // setUserLog writes the user id again and also loads the avatar and points.
            setUserLog();
            setMsgNum();
            // If there is no HomeActivity or its card list is null, the previous count text stays;
            // three cards show as "3张".
            if(HomeActivity.homeActivity!=null&&HomeActivity.homeActivity.cardArrayList!=null){
                bankNum.setText(HomeActivity.homeActivity.cardArrayList.size()+"张");
            }
        }else {
            // Logged-out defaults: the built-in icon, 0 points, the "登录/注册" prompt and "0张" cards,
            // so no data from a previous login stays on screen.
            mine_avatar.setImageResource(R.mipmap.mine_midicon);
            score.setText("0");
            mine_useid.setText("登录/注册");
            bankNum.setText("0张");
        }
    }

    /**
     * Shows the unread count from DataUtils on the badge, for example 5 shows "5". A zero or
     * negative count hides the badge with GONE so it takes no space.
     */
    public void setMsgNum(){
        int number=DataUtils.getMsgNumber();
        Log.i("number--------",""+number);
        if(number>0){
            notifiNubmer.setText(number+"");
            notifiNubmer.setVisibility(View.VISIBLE);
        }else {
            notifiNubmer.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the avatar URL ("userlog") and the points (file "login_config", key "score", where
     * GztInteractJs.saveGztUserId saves them) with "" as the default. An empty avatar falls back to the built-in icon.
     */
    public void setUserLog(){
        String header= SpUtils.getInstance().getString(getActivity(),"userlog","");
        String integer=com.dalsanex.buscard.utlis.AppSpUtils.getInstance().getString(getActivity(),"login_config","score","");
        if(!TextUtils.isEmpty(header)){
            imageLoader.displayImage(header, mine_avatar);
        }else {
            mine_avatar.setImageResource(R.mipmap.mine_midicon);
        }

        // An empty points value leaves the TextView as it was, so an earlier value such as "0"
        // from the logged-out branch stays.
        if(!TextUtils.isEmpty(integer)){
            score.setText(integer);
        }

        if(!TextUtils.isEmpty(ContextUtil.getUserId_2())){
            mine_useid.setText(ContextUtil.getUserId_2());
        }
    }
    /**
     * Looks up every view by id in the inflated layout and registers this fragment as the click
     * listener of each clickable one, so onClick can dispatch on the view id.
     */
    private void initView(){
        mine_useid=(TextView)view.findViewById(R.id.mine_useid);
        bankNum=(TextView)view.findViewById(R.id.bankNum);
        score=(TextView)view.findViewById(R.id.score);
        notifiNubmer=(TextView)view.findViewById(R.id.notifiNubmer);
        mine_avatar=(CircleImageView)view.findViewById(R.id.mine_avatar);
        messgeLayout=(FrameLayout)view.findViewById(R.id.messgeLayout);
        setting=(ImageView)view.findViewById(R.id.setting);
        bindCard=(LinearLayout)view.findViewById(R.id.bindCard);
        layout1=(RelativeLayout) view.findViewById(R.id.layout1);
        layout2=(RelativeLayout) view.findViewById(R.id.layout2);
        layout3=(RelativeLayout) view.findViewById(R.id.layout3);
        layout4=(RelativeLayout) view.findViewById(R.id.layout4);
        layout5=(RelativeLayout) view.findViewById(R.id.layout5);
        setting.setOnClickListener(this);
        bindCard.setOnClickListener(this);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
        layout5.setOnClickListener(this);
        messgeLayout.setOnClickListener(this);
        mine_useid.setOnClickListener(this);
        mine_avatar.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the layout1 and layout3 branches use this shared intent; the other branches build
        // their own.
        Intent intent=new Intent();
        switch (v.getId()){
            // The message list opens without a login check. A view with id 1018 falls through to
            // the same branch.
            case R.id.messgeLayout:
            case 1018:
                Intent i=new Intent(getActivity(), NotifacationMsgListActivity.class);
                // With CLEAR_TOP, if the message list is already in the task, the activities above
                // it are closed instead of a new copy being stacked on top.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            // The avatar and the user id text behave the same way: login screen when logged out,
            // otherwise PersonActivity.
            case R.id.mine_avatar:
                if(TextUtils.isEmpty(ContextUtil.getUserId_2())){
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), PersonActivity.class));
                }
                break;
            case R.id.layout1:
                if(TextUtils.isEmpty(ContextUtil.getUserId_2())){
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }else {
                    intent.setClass(getActivity(), YmfMerchatActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.layout2:
                if(TextUtils.isEmpty(ContextUtil.getUserId_2())){
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), PersonSelectTradingActivity.class));
                }
                break;
            case R.id.layout3:
                if(TextUtils.isEmpty(ContextUtil.getUserId_2())){
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }else {
                    // The web page gets its title and address through the "title" and "url"
                    // extras.
                    intent.setClass(getActivity(), WebViewActivity.class);
                    intent.putExtra("title","客服吧");
                    intent.putExtra("url","https://front.payment.example/service/index/serviceBar.html?channel=zunyi");
                    startActivity(intent);
                }
                break;
            case R.id.setting:
                if(TextUtils.isEmpty(ContextUtil.getUserId_2())){
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                }
                break;
            case R.id.mine_useid:
                if(TextUtils.isEmpty(ContextUtil.getUserId_2())){
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), PersonActivity.class));
                }
                break;
            case R.id.bindCard:
                if(TextUtils.isEmpty(ContextUtil.getUserId_2())){
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), BindCardListActivity.class));
                }
                break;
            case R.id.layout4:
                if(TextUtils.isEmpty(ContextUtil.getUserId_2())){
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), AdShareActivity.class));
                }
                break;
            // The about page is the only row that opens without any login check.
            case R.id.layout5:
                startActivity(new Intent(getActivity(),AboutActivity.class));
                break;
        }
    }
}
