/*
 * Shows the matchmaking screen: an advertising banner, a horizontal row of recommended profiles,
 * and a stack of swipeable profile cards. Data loads as a chain of three POST requests, banner
 * then recommendations then cards, and each step starts the next only after it parses
 * successfully. The shared LoadDataLayout shows loading, success, error or no-network state for
 * the whole chain, and its reload button restarts the chain at the banner. Swiping a card right
 * opens the add-friend screen for that profile. Tapping a card or a recommended image opens the
 * profile details. When the card stack runs out, the cards are fetched again without the loading
 * overlay.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.friend.AddFriendActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.BannerResponse;
import com.obdetor.ylplatform.response.LoveDataResponse;
import com.obdetor.ylplatform.response.UserResponse;
import com.obdetor.ylplatform.tools.GlideImageLoader;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.RoundImageView;
import com.obdetor.ylplatform.view.SwipeFlingAdapterView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 相亲交友界面
 */

public class LoveFragment extends BaseFragment implements OnBannerListener
        , SwipeFlingAdapterView.onFlingListener, SwipeFlingAdapterView.OnItemClickListener {

    /**
     * Scratch list for the card request: each response clears it, refills it, then copies its
     * items into the adapter's own list.
     */
    private List<LoveDataResponse> listLove;
    /**
     * Root view, inflated once and kept, so a later onCreateView returns the same view and does
     * not reload the data.
     */
    private View view;
    private Banner banner;
    private LinearLayout layoutWeek;
    private LinearLayout.LayoutParams layoutParamsWeek;
    private SwipeFlingAdapterView swipeView;
    private InnerAdapter adapter;
    private LoadDataLayout loadDataLayout;
    /**
     * Whether getLoveData shows the LOADING overlay; it is set false once the card stack has been
     * emptied by swiping.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates, wires the views and starts the banner, recommendation and card request chain
        // only on the first call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_love, null);
            initView(view);
            getLoveBannerData();
        }
        return view;
    }

    private void initView(View view) {
        View vHead = view.findViewById(R.id.v_love_head);
        int rgHeight = 0;// HomeMovementActivity shows its tab bar above the fragment, not over it
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rgHeight);
        vHead.setLayoutParams(layoutParams);
        View vFoot = view.findViewById(R.id.v_love_foot);
        // Bottom spacer, fixed at 40dp.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dp2px(activity, 40));
        vFoot.setLayoutParams(layoutParams1);
        listLove = new ArrayList<>();
        layoutWeek = (LinearLayout) view.findViewById(R.id.layout_love_week);
        banner = (Banner) view.findViewById(R.id.b_love_banner);
        // Keeps the banner at a 200:710 height-to-width ratio using integer division; for example,
        // a 1080px-wide screen gives 1080*200/710 = 304px.
        int i = Utils.getScreenWidth(activity) * 200 / (640 + 70);
        FrameLayout.LayoutParams layoutParamsBanner = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, i);
        banner.setLayoutParams(layoutParamsBanner);
        int imgWidth = Utils.dp2px(activity, 70);
        // Square 70dp template; each recommended image copies its width and height into fresh
        // params because its margins differ from the others'.
        layoutParamsWeek = new LinearLayout.LayoutParams(imgWidth, imgWidth);

        swipeView = (SwipeFlingAdapterView) view.findViewById(R.id.swipe_view);
        // Card wiring happens only if the layout contains the swipe view; the adapter field stays
        // null otherwise.
        if (swipeView != null) {
            swipeView.setIsNeedSwipe(true);
            swipeView.setFlingListener(this);
            swipeView.setOnItemClickListener(this);
            adapter = new InnerAdapter();
            swipeView.setAdapter(adapter);
        }
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        // Reload always starts again from the banner, so the whole three-step chain reruns.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getLoveBannerData();
            }
        });
    }

    /**
     * 获取相亲Banner广告位数据
     */
    public void getLoveBannerData() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("type", "6");
        AsynHttpRequest.httpPost(false, activity, "https://www.api-host.example/mapi/index.php?act=deal_adv&act_2=index", map,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String data, String describe) {
                        try {
                            // SUCCESS is set before parsing; any exception in the parsing below
                            // switches the state to ERROR and stops the chain.
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            JSONObject json = new JSONObject(data);
                            JSONArray jsonArray = json.getJSONArray("adv_image");
                            List<String> listBanner = new ArrayList<>();
                            // Collects only the ad_image URL of each entry, in server order; an
                            // empty array gives an empty banner.
                            for (int i = 0, lengh = jsonArray.length(); i < lengh; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                BannerResponse response = new Gson().fromJson(jsonObject.toString(), BannerResponse.class);
                                listBanner.add(response.ad_image);
                            }
                            // This fragment is the click listener, but its OnBannerClick does
                            // nothing.
                            banner.setImages(listBanner)
                                    .setImageLoader(new GlideImageLoader())
                                    .setOnBannerListener(LoveFragment.this)
                                    .start();
                            // Second step of the chain, reached only after the banner parsed
                            // without error.
                            getLoveWeekData();
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        // Server-side failures show ERROR; transport failures in onError show
                        // NO_NETWORK instead.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }

                }
        );
    }

    /**
     * 获取一周一聚首推荐数据
     */
    public void getLoveWeekData() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        HashMap<String, String> maps = new HashMap<>();
        AsynHttpRequest.httpPost(false, activity, "https://www.api-host.example/mapi/index.php?act=blind&act_2=blind_recommended", maps,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String result, String describe) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Clears the row first so a reload replaces the images rather than
                            // appending to them.
                            layoutWeek.removeAllViews();
                            JSONObject json = new JSONObject(result);
                            JSONArray jsonArray = json.getJSONArray("data");
                            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Final so the click listener below opens the profile id of this
                                // entry.
                                final LoveDataResponse data = new Gson().fromJson(jsonObject.toString().trim(), LoveDataResponse.class);
                                RoundImageView iv = new RoundImageView(activity);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutParamsWeek.width, layoutParamsWeek.height);
                                params.leftMargin = Utils.dp2px(activity, 10);
                                // Every image gets a 10dp left margin and only the last also gets
                                // a 10dp right margin; with three images that gives 10dp gaps
                                // between them and 10dp at both ends.
                                if (i == length - 1) {
                                    params.rightMargin = Utils.dp2px(activity, 10);
                                }
                                iv.setLayoutParams(params);
                                iv.setAdjustViewBounds(true);//调整View的大小以保持纵横比
                                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // The first image of the profile is used; with no images, an empty
                                // URL is passed along with the no_pic placeholder.
                                Utils.showImage(activity, (data.image == null || data.image.isEmpty()) ? "" : data.image.get(0).image, R.drawable.no_pic, iv);
                                iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(activity, LoveDetailsActivity.class).putExtra("lid", data.id));
                                    }
                                });
                                layoutWeek.addView(iv);
                            }
                            // Third step of the chain: load the swipe cards.
                            getLoveData();
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }

                }
        );
    }

    /**
     * 加好友
     */
    protected void addFriend(String uid) {
        // Sends the stored token, the target user id and a fixed greeting message; the server's
        // describe text is shown as a toast on both success and failure.
        Map<String, String> map = new HashMap<>();
        map.put("token", preferences.getToken());
        map.put("friend_id", uid);
        map.put("message", "来自相亲交友列表");
        AsynHttpRequest.httpPost(true, activity,
                "https://www.api-host.example/mapi/index.php?act=friend&act_2=add_friend", map,
                new JsonHttpRepSuccessListener<String>() {

                    @Override
                    public void onRequestSuccess(String data, String describe) {
                        try {
                            Utils.showToast(activity, describe);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        Utils.showToast(activity, describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(activity, "请求失败或解析数据错误");
                    }

                }
        );
    }

    @Override
    public void onItemClicked(MotionEvent event, View v, Object dataObject) {
        // Cards hold LoveDataResponse items from InnerAdapter, so the cast matches what getItem
        // returns.
        LoveDataResponse obj = (LoveDataResponse) dataObject;
        startActivity(new Intent(activity, LoveDetailsActivity.class).putExtra("lid", obj.id));
    }

    @Override
    public void removeFirstObjectInAdapter() {
        // Drops the top card; remove ignores an out-of-range index, so an already empty adapter is
        // left unchanged.
        adapter.remove(0);
    }

    @Override
    public void onRightCardExit(Object dataObject) {
        // Right swipe copies the card's user id, name and first image (or an empty string) into a
        // UserResponse and passes it to AddFriendActivity as the serializable "data" extra.
        LoveDataResponse obj = (LoveDataResponse) dataObject;
        UserResponse userResponse = new UserResponse();
        userResponse.id = obj.user_id;
        userResponse.user_name = obj.name;
        userResponse.user_image = (obj.image == null || obj.image.isEmpty()) ? "" : obj.image.get(0).image;
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", userResponse);
        startActivity(new Intent(activity, AddFriendActivity.class).putExtras(bundle));
    }

    @Override
    public void onLeftCardExit(Object dataObject) {

    }

    @Override
    public void onScroll(float progress, float scrollXProgress) {

    }

    @Override
    public void onAdapterAboutToEmpty(int itemsInAdapter) {
        // Refetches only when the stack is fully empty; for example, with one card left this does
        // nothing. The overlay is suppressed so the refill happens quietly.
        if (itemsInAdapter == 0) {
            showLoadDataLayout = false;
            getLoveData();

        }
    }

    /**
     * Caches the item views found in a card layout; it is stored as the convertView tag so a
     * recycled card skips the findViewById calls.
     */
    private static class ViewHolder {
        public ImageView avatarImageView;
        public ImageView likeImageView;

        public ImageView dislikeImageView;

        public TextView tvName;
        public TextView tvLoginTime;
        public TextView tvAge;
        public TextView tvConstellation;
        public TextView tvAddress;
        public ImageView ivDel;
    }

    private void showReportDialog(String uid) {
        // Opens the report screen for the given user id with type "4".
        startActivity(new Intent(activity, ReportActivity.class).putExtra("id", uid).putExtra("type", "4"));
    }

    @Override
    public void OnBannerClick(int position) {
    }

    /**
     * Backing list for the swipe cards; items are appended by getLoveData and removed from the
     * front as cards leave.
     */
    private class InnerAdapter extends BaseAdapter {
        ArrayList<LoveDataResponse> objs;

        public InnerAdapter() {
            objs = new ArrayList<>();
        }

        public void addAll(Collection<LoveDataResponse> obj) {
            // Notifies only when the list was empty beforehand; appends to a non-empty list are
            // silent, and getLoveData notifies afterwards anyway.
            if (this.isEmpty()) {
                objs.addAll(obj);
                notifyDataSetChanged();
            } else {
                objs.addAll(obj);
            }
        }

        public void clear() {
            objs.clear();
            notifyDataSetChanged();
        }

        @Override
        public boolean isEmpty() {
            return objs.isEmpty();
        }

        public void remove(int index) {
            // Bounds check so index 0 on an empty list is ignored.
            if (index > -1 && index < objs.size()) {
                objs.remove(index);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return objs.size();
        }

        @Override
        public LoveDataResponse getItem(int position) {
            // Returns null on an empty list instead of calling get.
            if (objs == null || objs.size() == 0) return null;
            return objs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift as cards are removed from the front.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LoveDataResponse obj = getItem(position);
            ViewHolder holder = null;
            // Inflates and fills a holder only for a new view; a recycled view reuses the holder
            // from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.avatarImageView = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.likeImageView = (ImageView) convertView.findViewById(R.id.iv_like);
                holder.dislikeImageView = (ImageView) convertView.findViewById(R.id.iv_dislike);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvLoginTime = (TextView) convertView.findViewById(R.id.tv_login_time);
                holder.tvAge = (TextView) convertView.findViewById(R.id.tv_age);
                holder.tvConstellation = (TextView) convertView.findViewById(R.id.tv_constellation);
                holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
                holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_adapter_love_del);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Utils.showImage(activity, (obj.image == null || obj.image.isEmpty()) ? "" : obj.image.get(0).image, R.drawable.no_pic, holder.avatarImageView);
            holder.tvName.setText(obj.name);
            // Sex "0" shows ♀ and any other value shows ♂, followed by the age; for example, sex
            // "1" and age 28 give "♂ 28".
            holder.tvAge.setText((obj.sex.equals("0") ? "♀" : "♂") + " " + obj.age);
            holder.tvConstellation.setText(obj.constellation);
            holder.tvAddress.setText(obj.address);
            // The listener is reattached on every bind so a recycled card reports the user of its
            // current item.
            holder.ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReportDialog(obj.user_id);
                }
            });
            return convertView;
        }
    }

    public void getLoveData() {
        // Skipped after the stack empties by swiping, so the cards refill without covering the
        // screen.
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        HashMap<String, String> maps = new HashMap<>();
        AsynHttpRequest.httpPost(false, activity, "https://www.api-host.example/mapi/index.php?act=blind&act_2=index", maps,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String data, String describe) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            JSONObject json = new JSONObject(data);
                            JSONArray jsonArray = json.getJSONArray("data");
                            int length = jsonArray.length();
                            // Each response replaces the scratch list, but the adapter keeps its
                            // existing items and appends the new ones after them.
                            listLove.clear();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                LoveDataResponse response = new Gson().fromJson(jsonObject.toString().trim(), LoveDataResponse.class);
                                listLove.add(response);
                            }
                            adapter.addAll(listLove);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                }
        );
    }

}
