/*
 * Hosts one TeacherFragment tab per teacher subcategory of the category passed in the intent, plus
 * a row of sort buttons. onCreate sets up the views, resets the shared filters in TeacherFragment
 * and then requests the subcategory list. On success it builds a "全部" tab followed by one tab per
 * subcategory, giving each RadioButton an id equal to its pager position. Radio taps and pager
 * swipes drive each other through those ids, and the tab strip scrolls so the chosen tab starts at
 * the screen middle. The sort group rewrites TeacherFragment's static filters and reloads only the
 * fragment on the current page.
 */
package com.obdetor.ylplatform.home;

import android.os.Bundle;
import android.os.Handler;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragmentActivity;
import com.obdetor.ylplatform.adapter.AdapterTabFragmentPager;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HomeTypeResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 老师列表
 */

public class TeacherListActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {

    private HorizontalScrollView scrollView;
    private RadioGroup radioGroup;
    private RadioGroup rgType;
    private ViewPager viewPager;
    private AdapterTabFragmentPager adapterTabFragmentPager;
    private List<Fragment> listFragment;
    /**
     * Half the screen width in pixels, used to move the chosen tab's left edge to the screen
     * middle.
     */
    private int screenHalf;
    /**
     * The category id from the intent. It is sent as type_id and handed to the "全部" tab as
     * "typeTop".
     */
    private String pId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_teacher_list);
        initView();
        // Must run after initView, because the success callback adds to radioGroup and
        // listFragment.
        getSearchParam();
    }

    private void initView() {
        setTitles(getIntent().getStringExtra("name"));
        pId = getIntent().getStringExtra("id");
        listFragment = new ArrayList<>();
        scrollView = (HorizontalScrollView) findViewById(R.id.hsv_teacher_list);
        radioGroup = (RadioGroup) findViewById(R.id.rg_teacher_list);
        radioGroup.setOnCheckedChangeListener(this);
        rgType = (RadioGroup) findViewById(R.id.rg_teacher_list_type);
        rgType.setOnCheckedChangeListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_teacher_list);
        viewPager.addOnPageChangeListener(this);
        listFragment = new ArrayList<>();
        screenHalf = Utils.getScreenWidth(this) / 2;//获取屏幕的1/2

        // Both filters are static in TeacherFragment and keep their values between screens, so
        // each new list starts from sort "1" and no coupon filter.
        TeacherFragment.sort = "1";
        TeacherFragment.consult_coupon = "";
    }

    /**
     * 获取搜索参数
     */
    private void getSearchParam() {
        AsynHttpRequest.httpGet(this, "https://platform.example/api/common/consultCategory" + "?type_id=" + pId, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String describe) {
                        try {
                            int size = obj.length();
                            RadioButton radioButton;
                            radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.view_rb, null);
                            radioButton.setText("全部");
                            // Button ids run from 0 to size and match the pager positions. For
                            // example, the third subcategory (i = 2) gets id 3 and sits at
                            // fragment index 3, after "全部" at index 0.
                            radioButton.setId(0);
                            radioGroup.addView(radioButton);
                            TeacherFragment teacherFragment = new TeacherFragment();
                            Bundle bundle = new Bundle();
                            // Only the first tab gets "typeTop", so it lists the whole top
                            // category, and every later tab gets only its own "type".
                            bundle.putString("typeTop", pId);
                            teacherFragment.setArguments(bundle);
                            listFragment.add(teacherFragment);
                            for (int i = 0; i < size; i++) {
                                // Each array element is turned back into a JSON string and parsed
                                // with Gson into a HomeTypeResponse, whose name labels the tab and
                                // whose id filters its fragment.
                                HomeTypeResponse type = new Gson().fromJson(obj.getJSONObject(i).toString(),
                                        HomeTypeResponse.class);
                                radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.view_rb, null);
                                radioButton.setText(type.name);
                                radioButton.setId(i + 1);
                                radioGroup.addView(radioButton);

                                teacherFragment = new TeacherFragment();
                                bundle = new Bundle();
                                bundle.putString("type", type.id);
                                teacherFragment.setArguments(bundle);
                                listFragment.add(teacherFragment);
                            }
                            // The adapter is created only after every fragment has been added, so
                            // the pager receives the full list at once.
                            adapterTabFragmentPager = new AdapterTabFragmentPager(
                                    getSupportFragmentManager(), listFragment);
                            viewPager.setAdapter(adapterTabFragmentPager);
                            // After 100 ms the button with id 0 is checked. Checking it fires
                            // onCheckedChanged, which moves the pager to page 0 and scrolls the
                            // tab strip. If no view with id 0 is found, nothing happens.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    RadioButton radioButton = (RadioButton) findViewById(0);
                                    if (radioButton != null) {
                                        radioButton.setChecked(true);
                                    }
                                }
                            }, 100);
                        } catch (JSONException e) {
                            // If getJSONObject throws, the tabs added up to that point stay, but
                            // the pager adapter is never set.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(TeacherListActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(TeacherListActivity.this, "网络开小差啦"));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == radioGroup) {
            // checkedId is used directly as the page index, which relies on the ids set in
            // getSearchParam.
            viewPager.setCurrentItem(checkedId);
            int i = scrollView.getScrollX();//获取水平滚动视图向右已滚动的像素数
            RadioButton radioButton = (RadioButton) findViewById(checkedId);
            if (radioButton != null) {
                int left = radioButton.getLeft();//radioButton距左边的距离
                left = left - i;
                // Example: with scrollX 100, a button left of 700 and screenHalf 540, the button
                // sits at 600 on screen, so the strip scrolls by 60 and the button's left edge
                // lands at the middle.
                scrollView.smoothScrollBy(left - screenHalf, 0);//平滑移动的实现
            }
        } else if (group == rgType) {
            // The defaults are sort "1" and no coupon. Any button not matched below, such as the
            // first one, keeps these values.
            String sort = "1";
            String consult = "";
            switch (checkedId) {
                case R.id.rb_teacher_list_type_two:
                    sort = "2";
                    break;
                case R.id.rb_teacher_list_type_three:
                    sort = "3";
                    break;
                case R.id.rb_teacher_list_type_four:
                    sort = "";
                    consult = "2";
                    break;
            }
            // listFragment stays empty until the category request succeeds. Every entry in it is a
            // TeacherFragment, so the cast holds.
            if (listFragment.size() > 0) {
                TeacherFragment teacherFragment1 = (TeacherFragment) listFragment.get(viewPager.getCurrentItem());
                // Because these fields are static, the other tabs also use the new values on their
                // next request, but only the current tab is reloaded here.
                TeacherFragment.sort = sort;
                TeacherFragment.consult_coupon = consult;
                // Resetting the page to 1 first makes the new results replace the rows instead of
                // appending to them.
                teacherFragment1.page = 1;
                teacherFragment1.getTeacherList();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Checking the button whose id equals the page keeps the tabs in step with swipes. It also
        // fires onCheckedChanged, which sets the same page again and scrolls the strip.
        RadioButton radioButton = (RadioButton) findViewById(position);
        radioButton.setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
