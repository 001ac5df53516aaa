/*
 * Collects match filters (age, height and income ranges from range sliders, plus education,
 * province, house and car from lazily built pickers) and returns them to the calling screen as a
 * serialized MatchResponse. The title menu's confirm tap does not return right away. It first
 * fetches the user's union_id, then checks the type "1" VIP tier and falls back to the type "2"
 * tier. Only a valid membership calls getMatchFilterDataBack, which builds the result and finishes
 * the activity. Otherwise a VIP-only toast is shown.
 */
package com.obdetor.ylplatform.love;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.MatchResponse;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.response.Vip1V1LevelResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.SeekBarPressure;
import com.obdetor.ylplatform.view.SelectAreaDialog;
import com.obdetor.ylplatform.view.SelectStrTypesDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 匹配
 */
public class MatchActivity extends BaseActivity implements SeekBarPressure.OnSeekBarChangeListener {
  /*===========================================常量===========================================*/

  /** 教育 */
  private final String[] educations = {"初中","高中","大专","本科","硕士","博士","博士后"};



  /*===========================================全局变量===========================================*/

  private TextView tvAgeMin; //最小年龄
  private TextView tvAgeMax; //最大年龄
  private SeekBarPressure sbpAge; //年龄选择条
  private TextView tvHeightMin; //最小身高
  private TextView tvHeightMax; //最大身高
  private SeekBarPressure sbpHeight; //身高选择条
  private TextView tvIncomeMin; //最小收入
  private TextView tvIncomeMax; //最大收入
  private SeekBarPressure sbpIncome; //收入选择条
  private TextView tvEducation; //学历
  private TextView tvCity; //城市
  private TextView tvHouse; //房子
  private TextView tvCar; //车子

  /*===========================================自定义=================================================*/

  private SelectAreaDialog selectAreaDialog; //选择地区
  /**
   * The dialog fields stay null until first use. Each is then built once and reused, with its list
   * and listener, for the life of the activity.
   */
  private SelectStrTypesDialog selectEducationDialog; //选择学历
  private SelectStrTypesDialog selectHouseDialog; //选择是否有房
  private SelectStrTypesDialog selectCarDialog; //选择是否有车

  /*===========================================方法===========================================*/

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    App.getInstance().addActivity(this);
    setContentView(R.layout.activity_match);

    initViews();
  }//end onCreate

  /*初始化View*/
  private void initViews() {
    setTitles("匹配");
    setRightMenu("确定");

    //年龄过滤
    tvAgeMin = (TextView) findViewById(R.id.tv_match_age_min);
    tvAgeMax = (TextView) findViewById(R.id.tv_match_age_max);
    sbpAge = (SeekBarPressure) findViewById(R.id.sbp_match_age);
    // Age slider scale is 0–70, and the selection starts at 10–70.
    sbpAge.setMax(70);
    sbpAge.setProgressHigh(70);
    sbpAge.setProgressLow(10);
    sbpAge.setOnSeekBarChangeListener(this);

    //身高过滤
    tvHeightMin = (TextView) findViewById(R.id.tv_match_height_min);
    tvHeightMax = (TextView) findViewById(R.id.tv_match_height_max);
    sbpHeight = (SeekBarPressure) findViewById(R.id.sbp_match_height);
    // Height slider scale is 0–300, and the selection starts at 100–300.
    sbpHeight.setMax(300);
    sbpHeight.setProgressHigh(300);
    sbpHeight.setProgressLow(100);
    sbpHeight.setOnSeekBarChangeListener(this);

    //年收入
    tvIncomeMin = (TextView) findViewById(R.id.tv_match_income_min);
    tvIncomeMax = (TextView) findViewById(R.id.tv_match_income_max);
    sbpIncome = (SeekBarPressure) findViewById(R.id.sbp_match_income);
    // Income slider scale is 0–300, and the selection starts at 10–300. These values feed only the
    // on-screen income labels.
    sbpIncome.setMax(300);
    sbpIncome.setProgressHigh(300);
    sbpIncome.setProgressLow(10);
    sbpIncome.setOnSeekBarChangeListener(this);

    tvEducation = (TextView) findViewById(R.id.tv_match_education); //学历
    tvCity = (TextView) findViewById(R.id.tv_match_city); //城市
    tvHouse = (TextView) findViewById(R.id.tv_match_house); //房
    tvCar = (TextView) findViewById(R.id.tv_match_car); //车

    // Empty-string tags let getMatchFilterDataBack cast them to String and send "" for any picker
    // the user never opened.
    tvCity.setTag("");
    tvHouse.setTag("");
    tvCar.setTag("");

    findViewById(R.id.layout_match_education).setOnClickListener(this);
    findViewById(R.id.layout_match_city).setOnClickListener(this);
    findViewById(R.id.layout_match_house).setOnClickListener(this);
    findViewById(R.id.layout_match_car).setOnClickListener(this);
  }//end initViews

  /*获取匹配过滤数据*/
  private void getMatchFilterDataBack() {
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    MatchResponse matchObj = new MatchResponse();
    // The range values are read back from the labels that onProgressChanged fills, so they are
    // whole numbers in text form.
    matchObj.age_max = tvAgeMax.getText().toString();
    matchObj.age_min = tvAgeMin.getText().toString();
    matchObj.stature_max = tvHeightMax.getText().toString();
    matchObj.stature_min = tvHeightMin.getText().toString();
    // Car, house and location use the ids stored as tags; education below uses the displayed name.
    matchObj.car = (String)tvCar.getTag();
    matchObj.education = tvEducation.getText().toString();
    matchObj.house = (String)tvHouse.getTag();
    // Holds the province id stored by the area dialog.
    matchObj.location = (String)tvCity.getTag();

    // The caller reads the filters under the key "match".
    bundle.putSerializable("match", matchObj);
    intent.putExtras(bundle);
    // Hands the result to the starting activity, and finish closes this screen.
    setResult(RESULT_OK, intent);
    finish();

  }//end getMatchFilterDataBack

  /*获取用户信息*/
  private void getUserInfo() {
    Map<String, String> map = new HashMap<>();

    // Used here only to get union_id for the VIP check; nothing from the response is shown.
    AsynHttpRequest.httpPostMAP(this, "https://app.example/api/user/userInfoo",
        map, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
          @Override
          public void onRequestSuccess(final UserInfoResponse obj, String describe) {
            getUserVip(obj.union_id); //获取VIP等级
          }

          @Override
          public void onRequestFail(int code, Object data, String describe) {
            Utils.showToast(MatchActivity.this, describe);
          }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
  }//end getUserInfo

  /*获取用户VIP1v1等级*/
  private void getUserVip(final String union_id) {
    Map<String, String> map = new HashMap<>();
    map.put("union_id", union_id);
    map.put("type", "1");


    // Same type "1" rule as the settings screen, but a pass returns the filters at once. A network
    // failure falls back to the type "2" query.
    AsynHttpRequest.httpPostMAP(this, "https://app.example/api/Vip/userVip",
        map, Vip1V1LevelResponse.class, new JsonHttpRepSuccessListener<Vip1V1LevelResponse>() {
          @Override
          public void onRequestSuccess(Vip1V1LevelResponse obj, String describe) {
            if (Utils.isEmpty(obj.limit_time)) {
              getUserVip2(union_id);
              return;
            }

            if (System.currentTimeMillis() < Utils.getTimeStamp(obj.limit_time)) {
              // Levels 1–3 with an unexpired limit_time qualify. For example, level 2 with a
              // future limit_time returns the filters, while level 0 tries type "2".
              if (obj.vip_level==3 || obj.vip_level==2 || obj.vip_level==1) {
                getMatchFilterDataBack();
              } else {
                getUserVip2(union_id);
              }
            } else {
              getUserVip2(union_id);
            }
          }//end onRequestSuccess

          @Override
          public void onRequestFail(int code, Object data, String describe) {
            Utils.showToast(MatchActivity.this, describe);
          }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> getUserVip2(union_id));
  }//end getUserVip

  /*获取VIP2v2*/
  private void getUserVip2(String union_id) {
    Map<String, String> map = new HashMap<>();
    map.put("union_id", union_id);
    map.put("type", "2");

    // The last chance to qualify. A network failure here shows the VIP-only toast.
    AsynHttpRequest.httpPostMAP(this, "https://app.example/api/Vip/userVip",
        map, Vip1V1LevelResponse.class, new JsonHttpRepSuccessListener<Vip1V1LevelResponse>() {
          @Override
          public void onRequestSuccess(Vip1V1LevelResponse obj, String describe) {
            try {
              // Needs a non-empty limit_time that parses to a future time. A parse exception is
              // only logged, so the screen stays open with no toast.
              if (!Utils.isEmpty(obj.limit_time) && Utils.dateToStamp(obj.limit_time)>System.currentTimeMillis()) {
                getMatchFilterDataBack();
              } else {
                Utils.showToast(MatchActivity.this, "该功能为VIP专享");
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }//end onRequestSuccess

          @Override
          public void onRequestFail(int code, Object data, String describe) {
            Utils.showToast(MatchActivity.this, describe);
          }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "该功能为VIP专享"));
  }//end getUserVip2

  /*监听*/
  @Override
  public void onClick(View v) {
    super.onClick(v);

    switch (v.getId()) {
      case R.id.layout_match_education: //学历
        showEducationDialog();
        break;
      case R.id.layout_match_city: //城市
        showAreaDialog();
        break;
      case R.id.layout_match_house: //房
        showHouseDialog();
        break;
      case R.id.layout_match_car: //车
        showCarDialog();
        break;
      // The confirm button in the title bar starts the VIP chain; the filters are returned only if
      // that chain succeeds.
      case R.id.tv_view_title_menu: //确定
        getUserInfo();
        break;
    }
  }//end onClick

  /*显示选择地区对话框*/
  private void showAreaDialog() {
    // Created on the first tap only, so later taps reopen the same dialog.
    if (selectAreaDialog == null) {
      selectAreaDialog = new SelectAreaDialog(this);
      selectAreaDialog.setOnPCDListener(new SelectAreaDialog.OnPCDListener() {
        @Override
        public void onGet(String pName, String pId, String cName, String cId) {
          // Only the province is kept; the city name and id from the callback are dropped.
          tvCity.setTag(pId);
          tvCity.setText(pName);
        }
      });
    }

    selectAreaDialog.show();
  }//end showAreaDialog

  /*显示选择学历对话框*/
  private void showEducationDialog() {
    if (selectEducationDialog == null) {
      final List<StrTypesResponse> list = new ArrayList<>();

      for (String s : educations) {
        StrTypesResponse obj = new StrTypesResponse();
        obj.name=s;
        // Ids run from 1 upward in array order, so "初中" gets "1" and "博士后" gets "7". The listener
        // below uses the name, not the id.
        obj.id=String.valueOf(list.size()+1);
        list.add(obj);
      }

      selectEducationDialog = new SelectStrTypesDialog(this, list, 0);
      selectEducationDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
        @Override
        public void onSelectDone(int position) {
          // position indexes the same list given to the dialog, so the two must stay in the same
          // order.
          StrTypesResponse obj = list.get(position);
          tvEducation.setText(obj.name);
        }
      });
    }

    selectEducationDialog.show();
  }//end showEducationDialog

  /*显示选择有无房对话框*/
  private void showHouseDialog() {
    if (selectHouseDialog == null) {
      final List<StrTypesResponse> list = new ArrayList<>();

      {
        StrTypesResponse obj = new StrTypesResponse();
        obj.name="有房";
        // Id "1" means has a house, and "2" means none. The id becomes the tag sent as the house
        // filter.
        obj.id="1";
        list.add(obj);
      }

      {
        StrTypesResponse obj = new StrTypesResponse();
        obj.name="无房";
        obj.id="2";
        list.add(obj);
      }

      selectHouseDialog = new SelectStrTypesDialog(this, list, 0);
      selectHouseDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
        @Override
        public void onSelectDone(int position) {
          StrTypesResponse obj = list.get(position);
          // The tag carries the id for the result, and the text shows the name to the user.
          tvHouse.setTag(obj.id);
          tvHouse.setText(obj.name);
        }
      });
    }

    selectHouseDialog.show();
  }//end showHouseDialog

  /*显示选择有无车对话框*/
  private void showCarDialog() {
    if (selectCarDialog == null) {
      final List<StrTypesResponse> list = new ArrayList<>();

      {
        StrTypesResponse obj = new StrTypesResponse();
        obj.name="有车";
        obj.id="1";
        list.add(obj);
      }

      {
        StrTypesResponse obj = new StrTypesResponse();
        obj.name="无车";
        obj.id="2";
        list.add(obj);
      }

      selectCarDialog = new SelectStrTypesDialog(this, list, 0);
      selectCarDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
        @Override
        public void onSelectDone(int position) {
          StrTypesResponse obj = list.get(position);
          // Same pattern as the house picker: the tag stores "1" or "2" for has a car or none.
          tvCar.setTag(obj.id);
          tvCar.setText(obj.name);
        }
      });
    }

    selectCarDialog.show();
  }//end showCarDialog

  /*-----------------------------------------自定义监听-------------------------------------*/

  @Override
  public void onProgressChanged(SeekBarPressure view, double progressLow, double progressHigh) {
    // Dispatches by object identity, because one listener serves all three sliders.
    if (view == sbpAge) {
      // The cast drops the fraction, so a low value of 25.8 is shown and later sent as "25".
      tvAgeMin.setText(String.valueOf((int)progressLow));
      tvAgeMax.setText(String.valueOf((int)progressHigh));
    } else if (view == sbpHeight) {
      tvHeightMin.setText(String.valueOf((int)progressLow));
      tvHeightMax.setText(String.valueOf((int)progressHigh));
    } else if (view == sbpIncome) {
      tvIncomeMin.setText(String.valueOf((int)progressLow));
      tvIncomeMax.setText(String.valueOf((int)progressHigh));
    }
  }//end onProgressChanged

  /**
   * Required by the slider listener interface; nothing needs to happen before a drag starts.
   */
  @Override
  public void onProgressBefore() {

  }//end onProgressBefore

  /**
   * Required by the slider listener interface; the labels are already up to date from
   * onProgressChanged.
   */
  @Override
  public void onProgressAfter() {

  }//end onProgressAfter
}
