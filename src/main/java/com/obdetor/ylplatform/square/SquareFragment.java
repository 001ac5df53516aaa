/*
 * Builds a horizontally scrolling row of radio-button tabs and keeps the checked tab scrolled
 * toward the middle of the screen. onCreateView inflates the layout, initViews sets this fragment
 * as the RadioGroup's listener and records half the screen width, and getSearchParam then requests
 * the category list. On success the tabs are added with ids in order: three fixed labels first,
 * then one for each server category. A delayed post then checks id 0, which fires onCheckedChanged
 * and its scroll.
 */
package com.obdetor.ylplatform.square;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HomeTypeResponse;
import com.obdetor.ylplatform.tools.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class SquareFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{
    private View baseView;
    private HorizontalScrollView scrollView;
    private RadioGroup radioGroup;
    /**
     * Half of Utils.getScreenWidth(activity) by integer division, so 1081 becomes 540. It is the x
     * position within the visible area where the checked tab's left edge should land.
     */
    private int screenHalf;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.square_fragment, container, false);
        initViews(baseView);
        getSearchParam();
        return baseView;
    }
    private void initViews(View baseView) {
        setStatusBarHeight(baseView);
        scrollView = baseView.findViewById(R.id.hsv_square_type);
        radioGroup = baseView.findViewById(R.id.rg_square);
        radioGroup.setOnCheckedChangeListener(this);
        screenHalf = Utils.getScreenWidth(activity)/2;
    }
    @SuppressWarnings("deprecation")
    private void getSearchParam() {
        AsynHttpRequest.httpGet(activity, "https://platform.example/api/common/consultCategory", JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int length = obj.length();
                    RadioButton radioButton = (RadioButton)getLayoutInflater().inflate(R.layout.view_rb, null);
                    radioButton.setText("关注");
                    // Ids follow position: the fixed tabs take 0, 1 and 2, and server categories
                    // take 3 onward. This lets onCheckedChanged and the delayed check find a tab
                    // by id through baseView.
                    radioButton.setId(0);
                    radioGroup.addView(radioButton);
                    radioButton = (RadioButton)getLayoutInflater().inflate(R.layout.view_rb, null);
                    radioButton.setText("推荐");
                    radioButton.setId(1);
                    radioGroup.addView(radioButton);
                    radioButton = (RadioButton)getLayoutInflater().inflate(R.layout.view_rb, null);
                    radioButton.setText("悬赏");
                    radioButton.setId(2);
                    radioGroup.addView(radioButton);
                    // With an empty array only the three fixed tabs appear. If an element is not a
                    // JSON object, getJSONObject throws, the catch below logs it, and the tabs
                    // added before it stay.
                    for(int i = 0; i < length; i++){
                        HomeTypeResponse response = new Gson().fromJson(obj.getJSONObject(i).toString(),
                                HomeTypeResponse.class);
                        radioButton = (RadioButton)getLayoutInflater().inflate(R.layout.view_rb, null);
                        radioButton.setText(response.name);
                        // Category i gets id i+3, so the first category (i = 0) gets 3.
                        radioButton.setId(i+3);
                        radioGroup.addView(radioButton);
                    }
                    // Runs after 100 ms on the looper of the thread running this callback.
                    // Checking id 0 fires onCheckedChanged, and if no view with id 0 is found,
                    // nothing is checked.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RadioButton radioButton = baseView.findViewById(0);
                            if(null != radioButton) {
                                radioButton.setChecked(true);
                            }
                        }
                    },100);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int scrollX = scrollView.getScrollX();
        RadioButton rb2 = baseView.findViewById(checkedId);
        if(null != rb2){
            int leftToParent = rb2.getLeft();
            // Gives the tab's left edge relative to the visible part of the scroll view. For
            // example, left 900 with scrollX 200 gives 700; with screenHalf 540 the view scrolls
            // by 160, to scrollX 360, which puts that edge 540 px in. A negative difference
            // scrolls left.
            int rateL = leftToParent - scrollX;
            // scroll so the checked button moves toward the middle of the screen
            scrollView.smoothScrollBy(rateL - screenHalf, 0);
        }
    }
}
