/*
 * Shows a bottom-sheet dialog with three linked wheels for choosing a three-level area, and
 * reports the choice to an OnPCDListener. Each level is fetched from the same search endpoint with
 * a parent id: the first-level reply fills the left wheel and requests the second level for its
 * first entry, and that reply in turn requests the third level. When the first or second wheel
 * stops scrolling, the same chain runs again from that level down. The three lists, the wheels and
 * the selection fields are shared state kept in step by these callbacks. The done button hands
 * over the selection that the last reply or scroll stored.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.AreaResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.wheeltime.OnWheelScrollListener;
import com.obdetor.ylplatform.view.wheeltime.WheelView;
import com.obdetor.ylplatform.view.wheeltime.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectAreaDialog extends Dialog implements View.OnClickListener {
    private final Context context;
    /**
     * Despite their names, these wheels hold the first, second and third area levels: year shows
     * listP, month shows listC and day shows listD, index for index.
     */
    private WheelView month;
    private WheelView year;
    private WheelView day;
    /**
     * Each list holds the parsed entries behind one wheel, in the same order as that wheel's
     * labels, so a wheel's current item indexes straight into its list.
     */
    private final List<AreaResponse> listP;
    private final List<AreaResponse> listC;
    private final List<AreaResponse> listD;
    /**
     * name, lid, sbID and sbName describe the current three-level choice; they stay null until a
     * third-level list with at least one entry has loaded, and are refreshed when that list loads
     * or the third wheel stops scrolling.
     */
    private String name;
    private OnPCDListener onPCDListener;
    private String lid;
    private String sbID;
    private String sbName;

    public SelectAreaDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
        listP = new ArrayList<>();
        listC = new ArrayList<>();
        listD = new ArrayList<>();
    }

    public void setOnPCDListener(OnPCDListener onPCDListener) {
        this.onPCDListener = onPCDListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_wheel_date_picker);
        findViewsInit();
        // Loading starts here and cascades; the wheels stay empty until the first reply arrives.
        getAreaP();
    }

    private void findViewsInit() {

        year = findViewById(R.id.wheel_year);
        year.setCyclic(false);
        year.addScrollingListener(scrollListener);

        month = findViewById(R.id.wheel_month);
        month.setCyclic(false);
        month.addScrollingListener(scrollListener2);

        day = findViewById(R.id.wheel_day);
        day.setCyclic(false);
        day.addScrollingListener(scrollListener3);

        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);

        findViewById(R.id.tv_wheel_date_done).setOnClickListener(this);
        findViewById(R.id.tv_wheel_date_cancel).setOnClickListener(this);
    }

    /**
     * Loads the first level; unlike the later calls, it sends no parent entry's id as add_id.
     */
    private void getAreaP() {
        Map<String, String> map = new HashMap<>();
        map.put("add_id", "");
        AsynHttpRequest.httpPostMAP(context, "https://app.example/api/user/searchAddress", map,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String describe) {
                        try {
                            // Clearing before refilling keeps listP aligned with the new label
                            // array built in the same loop.
                            listP.clear();
                            int length = obj.length();
                            String[] strings = new String[length];
                            for (int i = 0; i < length; i++) {
                                // Each JSON object is parsed with Gson into an AreaResponse, whose
                                // name becomes the label at the same index as the list entry.
                                AreaResponse areaResponse = new Gson().fromJson(obj.getJSONObject(i).toString(), AreaResponse.class);
                                strings[i] = areaResponse.name;
                                listP.add(areaResponse);
                            }
                            ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<>(context, strings);
                            arrayWheelAdapter.setTextSize(16);
                            year.setViewAdapter(arrayWheelAdapter);
                            year.setCurrentItem(0);
                            // Selecting index 0 and loading its children keeps the second wheel
                            // matched to what the first wheel shows.
                            getAreaC(listP.get(0).id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(context, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.showToast(context, "\u7f51\u7edc\u5f00\u5c0f\u5dee\u5566");
                }
        );
    }

    /**
     * Loads the second level under pid into listC and the middle wheel, then continues to the
     * third level for the first entry.
     */
    private void getAreaC(String pid) {
        Map<String, String> map = new HashMap<>();
        map.put("add_id", pid);
        AsynHttpRequest.httpPostMAP(context, "https://app.example/api/user/searchAddress", map,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String describe) {
                        try {
                            // Replies can arrive after the user has scrolled on. If the request
                            // went out for index 0's id but index 2 is now current, the ids differ
                            // and the reply is dropped, so a slow reply cannot overwrite a newer
                            // one.
                            if (!TextUtils.equals(pid, listP.get(year.getCurrentItem()).id)) {
                                return;
                            }
                            listC.clear();
                            int length = obj.length();
                            String[] strings = new String[length];
                            for (int i = 0; i < length; i++) {
                                AreaResponse areaResponse = new Gson().fromJson(obj.getJSONObject(i).toString(), AreaResponse.class);
                                strings[i] = areaResponse.name;
                                listC.add(areaResponse);
                            }
                            ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<>(context, strings);
                            arrayWheelAdapter.setTextSize(16);
                            month.setViewAdapter(arrayWheelAdapter);
                            month.setCurrentItem(0);
                            // With no second-level entries, the third wheel gets an empty adapter
                            // and listD is cleared, so no entries from the previous parent remain.
                            if (!listC.isEmpty()) {
                                getAreaD(listC.get(0).id);
                            } else {
                                listD.clear();
                                day.setViewAdapter(new ArrayWheelAdapter<>(context, new String[0]));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(context, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.showToast(context, "\u7f51\u7edc\u5f00\u5c0f\u5dee\u5566");
                }
        );
    }

    /**
     * Loads the third level under cid into listD and the right wheel, stores the full selection,
     * and sets up the window.
     */
    private void getAreaD(String cid) {
        Map<String, String> map = new HashMap<>();
        map.put("add_id", cid);
        AsynHttpRequest.httpPostMAP(context, "https://app.example/api/user/searchAddress", map,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String describe) {
                        try {
                            // The same stale-reply guard as in getAreaC, checked against the
                            // middle wheel; an empty listC also drops the reply.
                            if (listC.isEmpty() || !TextUtils.equals(cid, listC.get(month.getCurrentItem()).id)) {
                                return;
                            }
                            listD.clear();
                            int length = obj.length();
                            String[] strings = new String[length];
                            for (int i = 0; i < length; i++) {
                                AreaResponse areaResponse = new Gson().fromJson(obj.getJSONObject(i).toString(), AreaResponse.class);
                                strings[i] = areaResponse.name;
                                listD.add(areaResponse);
                            }
                            ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<>(context, strings);
                            arrayWheelAdapter.setTextSize(16);
                            day.setViewAdapter(arrayWheelAdapter);
                            day.setCurrentItem(0);
                            // The selection is stored only when there are entries. sbID joins the
                            // three ids with commas, so ids 1, 12 and 120 give "1,12,120"; sbName
                            // joins the names the same way, while name concatenates them with no
                            // separator.
                            if (!listD.isEmpty()) {
                                name = listP.get(year.getCurrentItem()).name
                                        + listC.get(month.getCurrentItem()).name
                                        + listD.get(day.getCurrentItem()).name;
                                lid = listD.get(day.getCurrentItem()).id;
                                sbID = listP.get(year.getCurrentItem()).id + "," + listC.get(month.getCurrentItem()).id + "," + listD.get(day.getCurrentItem()).id;
                                sbName = listP.get(year.getCurrentItem()).name + "," + listC.get(month.getCurrentItem()).name + "," + listD.get(day.getCurrentItem()).name;
                            }

                            // Show the dialog as a bottom sheet with a dimmed background
                            Window window = getWindow();
                            // These window settings are applied on each third-level reply that
                            // passes the guard, not in onCreate.
                            window.setGravity(Gravity.BOTTOM);
                            window.setWindowAnimations(R.style.mystyle);
                            setCanceledOnTouchOutside(true);
                            WindowManager.LayoutParams params = window.getAttributes();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                            params.dimAmount = 0.5f;
                            window.setAttributes(params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(context, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.showToast(context, "\u7f51\u7edc\u5f00\u5c0f\u5dee\u5566");
                }
        );
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog; only done reports the stored selection, whose values
        // are still null if no third-level entry has loaded.
        int id = v.getId();
        if (id == R.id.tv_wheel_date_done) {
            if (onPCDListener != null) {
                onPCDListener.onGet(name, lid, sbID, sbName);
            }
        }
        dismiss();
    }

    /**
     * When the first wheel stops, the second level is reloaded for its current entry, and that
     * reload cascades to the third; the guards in the reply handlers drop replies for entries no
     * longer shown.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            getAreaC(listP.get(year.getCurrentItem()).id);
        }
    };
    /**
     * When the middle wheel stops, only the third level is reloaded, for the middle wheel's
     * current entry.
     */
    OnWheelScrollListener scrollListener2 = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            getAreaD(listC.get(month.getCurrentItem()).id);
        }
    };
    /**
     * When the third wheel stops, the selection fields are rebuilt from all three current items in
     * the same format as in getAreaD, with no new request.
     */
    OnWheelScrollListener scrollListener3 = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            name = listP.get(year.getCurrentItem()).name
                    + listC.get(month.getCurrentItem()).name
                    + listD.get(day.getCurrentItem()).name;
            lid = listD.get(day.getCurrentItem()).id;
            sbID = listP.get(year.getCurrentItem()).id + "," + listC.get(month.getCurrentItem()).id + "," + listD.get(day.getCurrentItem()).id;
            sbName = listP.get(year.getCurrentItem()).name + "," + listC.get(month.getCurrentItem()).name + "," + listD.get(day.getCurrentItem()).name;
        }
    };

    /**
     * Receives the concatenated name, the third-level id, and the comma-joined ids and names in
     * first, second, third order.
     */
    public interface OnPCDListener {
        void onGet(String name, String lid, String sbID, String sbName);
    }
}
