/*
 * Shows the Love settings screen, whose one switch hides or shows the user's Love profile, and
 * lets only VIP users flip it. onCreate loads the user info, which sets the switch icon and then
 * starts a VIP check: the type "1" tier is queried first, and the type "2" tier is queried when
 * the first gives no valid membership. A click on the switch row reads the isVip flag set by that
 * chain. After a toggle succeeds, the whole chain runs again to redraw the icon.
 */
package com.obdetor.ylplatform.love;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.response.Vip1V1LevelResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.HashMap;
import java.util.Map;

/*
 * Love设置
 */
public class LoveSetActivity extends BaseActivity {
  /*===========================================全局变量===========================================*/

  private ImageView ivModel; //模式切换

  /*===========================================参数===========================================*/

  private boolean isVip = false; //是否是VIP
  /**
   * Latest user info from getUserInfo. setModel reads is_conceal from it. isVip turns true only
   * after this field has been assigned, so the VIP-gated click never reaches setModel while it is
   * null.
   */
  private UserInfoResponse obj; //用户信息

  /*===========================================方法===========================================*/

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    App.getInstance().addActivity(this);
    setContentView(R.layout.activity_love_set);

    initViews();
    // Runs after initViews because its success callback writes to ivModel.
    getUserInfo();//获取用户信息
  }//end onCreate

  /*初始化View*/
  private void initViews() {
    setTitles("设置");

    ivModel = (ImageView) findViewById(R.id.iv_love_set_model);

    // The activity itself receives this click in onClick, which applies the VIP gate.
    findViewById(R.id.layout_love_set_model).setOnClickListener(this);
  }//end initViews

  /*获取用户信息*/
  private void getUserInfo() {
    Map<String, String> map = new HashMap<>();

    // Sends no parameters, so the server must identify the user from the request itself. This call
    // starts the chain that ends in the VIP check.
    AsynHttpRequest.httpPostMAP(this, "https://app.example/api/user/userInfoo",
        map, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
          @Override
          public void onRequestSuccess(final UserInfoResponse obj, String describe) {
            LoveSetActivity.this.obj = obj;

            // is_conceal == 1 draws the switch as off; any other value draws it as on.
            ivModel.setImageResource(obj.is_conceal==1 ? R.drawable.switch_off : R.drawable.switch_on);

            // Chained here because the VIP query needs union_id from this response.
            getUserVip(obj.union_id); //获取VIP等级
          }

          @Override
          public void onRequestFail(int code, Object data, String describe) {
            Utils.showToast(LoveSetActivity.this, describe);
          }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
  }//end getUserInfo

  /*获取用户VIP1v1等级*/
  private void getUserVip(final String union_id) {
    Map<String, String> map = new HashMap<>();
    map.put("union_id", union_id);
    map.put("type", "1");


    // Type "1" query. An empty or expired limit_time, or a vip_level outside 1–3, falls through to
    // the type "2" query. A network failure also falls through to the type "2" query instead of
    // showing an error.
    AsynHttpRequest.httpPostMAP(this, "https://app.example/api/Vip/userVip",
        map, Vip1V1LevelResponse.class, new JsonHttpRepSuccessListener<Vip1V1LevelResponse>() {
          @Override
          public void onRequestSuccess(Vip1V1LevelResponse obj, String describe) {
            if (Utils.isEmpty(obj.limit_time)) {
              getUserVip2(union_id);
              return;
            }

            // VIP only if now is before the expiry time and vip_level is 1, 2 or 3. For example, a
            // future limit_time with level 0 still moves on to type "2".
            if (System.currentTimeMillis() < Utils.getTimeStamp(obj.limit_time)) {
              if (obj.vip_level!=3 && obj.vip_level!=2 && obj.vip_level!=1) {
                getUserVip2(union_id);
              } else {
                isVip = true;
              }
            } else {
              getUserVip2(union_id);
            }
          }//end onRequestSuccess

          @Override
          public void onRequestFail(int code, Object data, String describe) {
            Utils.showToast(LoveSetActivity.this, describe);
          }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> getUserVip2(union_id));
  }//end getUserVip

  /*获取VIP2v2*/
  private void getUserVip2(String union_id) {
    Map<String, String> map = new HashMap<>();
    map.put("union_id", union_id);
    map.put("type", "2");

    // Type "2" query. A network failure here is ignored, and a parse exception is only logged. In
    // both cases isVip keeps its previous value.
    AsynHttpRequest.httpPostMAP(this, "https://app.example/api/Vip/userVip",
        map, Vip1V1LevelResponse.class, new JsonHttpRepSuccessListener<Vip1V1LevelResponse>() {
          @Override
          public void onRequestSuccess(Vip1V1LevelResponse obj, String describe) {
            try {
              if (!Utils.isEmpty(obj.limit_time) && Utils.dateToStamp(obj.limit_time)>System.currentTimeMillis()) {
                isVip = true;
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }//end onRequestSuccess

          @Override
          public void onRequestFail(int code, Object data, String describe) {
            Utils.showToast(LoveSetActivity.this, describe);
          }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {});
  }//end getUserVip2

  /*模式切换*/
  private void setModel() {
    Map<String, String> map = new HashMap<>();
    // Asks for the opposite state: currently 1 sends "2", and any other value sends "1".
    map.put("type", obj.is_conceal==1 ? "2" : "1");

    AsynHttpRequest.httpPostMAP(this, "https://app.example/api/love/LoveShowHide",
        map, Object.class, new JsonHttpRepSuccessListener<Object>() {
          @Override
          public void onRequestSuccess(Object obj, String describe) {
            // Reloads user info so that the icon follows the new is_conceal. This also reruns the
            // VIP chain.
            getUserInfo();//刷新界面
          }

          @Override
          public void onRequestFail(int code, Object data, String describe) {
            Utils.showToast(LoveSetActivity.this, describe);
          }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
  }//end setModel

  /*监听*/
  @Override
  public void onClick(View v) {
    super.onClick(v);

    switch (v.getId()) {
      case R.id.layout_love_set_model: //模式切换
        // isVip stays false until the asynchronous chain finishes. A tap made before then shows
        // the VIP-only toast, even for a VIP user.
        if (isVip) {
          setModel();
        } else {
          Utils.showToast(this, "该功能为VIP专享");
        }
        break;
    }
  }//end onClick



}
