/*
 * Tests the message tab and the chat screens against the stub server. The cases cover the newest
 * notice on the tab, one-to-one and group chats opened with the same extras the tab passes, group
 * creation, paying for a chat service, and sending gifts. withText is the shared view finder, and
 * MsgTest's sibling tests call it too. open builds any screen from a Bundle and waits for its
 * first network calls before returning.
 */
package com.obdetor.ylplatform.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.love.LoveServiceActivity;
import com.obdetor.ylplatform.me.MsgActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MsgTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** The shown view under root whose text is exactly this. */
    static View withText(View root, String text) {
        // The search is depth-first in child order and returns the first exact match. A root that
        // is not shown cuts off its whole subtree, so hidden copies of the same text are never
        // returned.
        if (!root.isShown()) {
            return null;
        }
        // Matching is on the full text, so a view whose text only contains the string is skipped.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends Activity> T open(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
        // setup runs the activity through create, start and resume. The wait afterwards lets the
        // requests fired while it opened finish before the caller reads the screen.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Screens.waitForNetwork();
        return activity;
    }

    /** A one-to-one conversation with 王芳 (2002), opened with the extras that the message tab gives it. */
    private static ChatActivity openChatWithWangFang() {
        Bundle extras = new Bundle();
        extras.putString("chatId", "2002");
        extras.putString("chatName", "王芳");
        // chatType 1 marks a one-to-one chat, while the group test passes 2. showGift true is what
        // makes the 礼物 button expected here.
        extras.putInt("chatType", 1);
        extras.putBoolean("showGift", true);
        return open(ChatActivity.class, extras);
    }

    @Test
    public void messageTabShowsTheNewestNoticeAndAConversationOpens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_main_msg).performClick();
        Screens.waitForNetwork();

        List<String> texts = Screens.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("消息"));
        // The notice row is expected to show the newest notice's text, while the conversation list
        // is still empty.
        assertEquals("您已成功加入婚恋联盟交流群", ((TextView) main.findViewById(R.id.tv_msg_content)).getText().toString());
        assertTrue(texts.contains("暂无会话"));
        main.findViewById(R.id.layout_msg_notice).performClick();
        assertEquals(MsgActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ChatActivity chat = openChatWithWangFang();

        texts = Screens.visibleTexts(chat);
        assertTrue(texts.toString(), texts.contains("王芳"));
        assertTrue(texts.contains("ID: 2002"));
        assertTrue(texts.contains("礼物"));
        // The peer offers calls (loveSetInfo: offline, voice and video prices), so the service
        // button shows.
        assertTrue(texts.contains("服务"));
        // The service button depends on the peer's settings, which are expected to be fetched with
        // the peer's id, 2002.
        assertEquals("2002", StubServer.lastRequest("api/love/loveSetInfo").get("user_id"));
    }

    @Test
    public void groupChatShowsTheGroupItWasOpenedFor() {
        Bundle extras = new Bundle();
        extras.putString("chatId", "@TGS#group11");
        extras.putString("chatName", "上海单身交流群");
        extras.putInt("chatType", 2);
        extras.putBoolean("showGift", false);
        // The same extras as a one-to-one chat, but with chatType 2 and showGift false, so no gift
        // button is expected.
        ChatGroupActivity chat = open(ChatGroupActivity.class, extras);

        List<String> texts = Screens.visibleTexts(chat);
        assertTrue(texts.toString(), texts.contains("上海单身交流群"));
        assertTrue(texts.contains("群ID: @TGS#group11"));
        // Only a matchmaker (role 17) may change the group's price; this user has role 4.
        assertFalse(texts.contains("加群价格"));
        assertFalse(texts.contains("礼物"));
    }

    @Test
    public void createGroupNeedsANameThenSendsTheGroup() {
        CreateGroupActivity create = open(CreateGroupActivity.class, new Bundle());
        // The last recorded request is kept so that assertSame can later show no new add request
        // was sent when the name was empty.
        Map<String, String> before = StubServer.lastRequest("api/group/add");

        create.findViewById(R.id.btn_create_group_submit).performClick();
        Screens.waitForNetwork();
        assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
        // The same map object means the empty-name submit stopped at the toast without reaching
        // the server.
        assertSame(before, StubServer.lastRequest("api/group/add"));

        ((EditText) create.findViewById(R.id.et_create_group_name)).setText("周末徒步交友群");
        ((EditText) create.findViewById(R.id.et_create_group_price)).setText("5");
        // Ticking this box is expected to send classify as 2.
        create.findViewById(R.id.cb_create_group_high).performClick();
        ((EditText) create.findViewById(R.id.et_create_group_desc)).setText("爱好户外");
        create.findViewById(R.id.btn_create_group_submit).performClick();
        Screens.waitForNetwork();

        Map<String, String> sent = StubServer.lastRequest("api/group/add");
        assertEquals("周末徒步交友群", sent.get("name"));
        assertEquals("5", sent.get("price"));
        assertEquals("2", sent.get("classify"));
        assertEquals("爱好户外", sent.get("explain"));
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        // After a successful create the name field is expected to be cleared for the next group.
        assertEquals("", ((EditText) create.findViewById(R.id.et_create_group_name)).getText().toString());
    }

    /** Clicks the pay row (view_layout_pay) that holds this view. */
    private static void clickPayRow(View view) {
        // findViewById also checks the view itself, so the loop stops at the nearest ancestor
        // holding the pay selector. The view passed in must sit inside such a row.
        while (view.findViewById(R.id.cb_pay_selector) == null) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void chatServicePaidByAlipayIsNotPaid() {
        ChatActivity chat = openChatWithWangFang();
        withText(chat.getWindow().getDecorView(), "服务").performClick();
        // The peer's only order is unpaid, so the service button offers a new one.
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(LoveServiceActivity.class.getName(), next.getComponent().getClassName());
        LoveServiceActivity service = Robolectric.buildActivity(LoveServiceActivity.class, next).setup().get();
        Screens.waitForNetwork();
        assertEquals("王芳", ((TextView) service.findViewById(R.id.tv_love_service_name)).getText().toString());

        service.findViewById(R.id.layout_love_service_way).performClick();
        Dialog way = ShadowDialog.getLatestDialog();
        // The way dialog is submitted without picking, so its default choice is used, and cate 1
        // is expected below.
        way.findViewById(R.id.btn_select_type_submit).performClick();
        service.findViewById(R.id.layout_love_service_hour).performClick();
        Dialog hour = ShadowDialog.getLatestDialog();
        withText(hour.getWindow().getDecorView(), "30分钟").performClick();
        hour.findViewById(R.id.btn_select_type_submit).performClick();
        // Thirty minutes at 2.0 per minute gives 60.0, so both the total and the per-minute price
        // are expected in the money text.
        assertEquals("￥60.0（￥2.0/分钟）", ((TextView) service.findViewById(R.id.tv_love_service_money)).getText().toString());

        clickPayRow(withText(service.getWindow().getDecorView(), "支付宝支付"));
        service.findViewById(R.id.btn_love_service_pay).performClick();
        Screens.waitForNetwork();

        Map<String, String> order = StubServer.lastRequest("api/love/onlineAdd");
        assertEquals("2002", order.get("love_gift_id"));
        assertEquals("1", order.get("cate"));
        assertEquals("30", order.get("duration"));
        // payment 3 is expected for the Alipay row, with duration as the picked minute count.
        assertEquals("3", order.get("payment"));
        // The Alipay stand-in answers cancelled: the order is not paid and the screen stays.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // A failed payment keeps the screen open so the user can try again.
        assertFalse(service.isFinishing());
    }

    @Test
    public void aGiftPickedOnTheSecondOpeningIsSentOnce() throws JSONException {
        ChatActivity chat = openChatWithWangFang();
        withText(chat.getWindow().getDecorView(), "礼物").performClick();
        Screens.waitForNetwork();
        Dialog gifts = ShadowDialog.getLatestDialog();
        // Opening the gift dialog once and closing it sets up the second opening. The test keeps
        // this same Dialog object and expects the second click to reuse it.
        gifts.findViewById(R.id.iv_gift_close).performClick();

        withText(chat.getWindow().getDecorView(), "礼物").performClick();
        Screens.waitForNetwork();
        ViewGroup list = gifts.findViewById(R.id.layout_gift_list);
        // Only the first gift is picked, once, before submitting.
        list.getChildAt(0).findViewById(R.id.tv_gift_add).performClick();
        gifts.findViewById(R.id.btn_gift_submit).performClick();
        Screens.waitForNetwork();

        // loveGift offers three gifts: each is sent once, the first one picked once.
        JSONArray sent = new JSONArray(StubServer.lastRequest("api/love/getOrderPayGift").get("gift"));
        // All three offered gifts are expected in the request even though one was picked, with the
        // picked one at index 0 carrying num 1.
        assertEquals(3, sent.length());
        assertEquals("1", sent.getJSONObject(0).getString("gift_id"));
        assertEquals(1, sent.getJSONObject(0).getInt("num"));
    }
}
