/*
 * Covers several mine-package screens, each built directly and checked against StubServer's sample
 * replies. signIn starts the stub and stores a token and user id before every test, where the
 * other classes start it once per class. The tests cover contact rows and the dial intent, message
 * rows and the chat intent, member levels and the payment intent, and the joined-people list. They
 * also cover the business form's request, the team list's header against its member rows, and that
 * MyPublishActivity keeps one MyMovementFragment after being recreated. rows() is used where
 * header and footer views would otherwise inflate list counts.
 */
package com.obdetor.ylplatform.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.friend.ChatActivity;
import com.obdetor.ylplatform.friend.FriendPageActivity;
import com.obdetor.ylplatform.tools.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Before
    public void signIn() {
        StubServer.start();
        MyPreferences preferences = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setToken("token-1001");
        preferences.setUserId("1001");
    }

    /** The rows of a list, without its header and footer views. */
    private static int rows(ListView list) {
        // A ListView's adapter also counts header and footer views; with one header, two data rows
        // and one footer this gives 4 − 1 − 1 = 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void contactUsListsTheContactsAndDialsTheServicePhone() {
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        Screens.waitForNetwork();

        List<String> texts = Screens.visibleTexts(contact);
        assertTrue(texts.toString(), texts.contains("客服电话"));
        assertTrue(texts.toString(), texts.contains("400-800-1234"));
        assertTrue(texts.toString(), texts.contains("service@platform.example"));

        ListView list = contact.findViewById(R.id.mlv_contact_us_list);
        // The first contact row queues an ACTION_DIAL intent, which opens the dialer rather than
        // placing a call.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
    }

    @Test
    public void messagesShowTheLatestSystemMessageAndOpenAChat() {
        MsgActivity msg = Robolectric.buildActivity(MsgActivity.class).setup().get();
        Screens.waitForNetwork();

        List<String> texts = Screens.visibleTexts(msg);
        assertTrue(texts.toString(), texts.contains("欢迎加入平台，完善资料可获得积分"));
        assertTrue(texts.toString(), texts.contains("周末一起去爬山吗？"));
        ListView list = msg.findViewById(R.id.lv_msg_list);
        assertEquals(2, rows(list));

        // The first conversation was sent by 阿青: the chat opens with him.
        int first = list.getHeaderViewsCount();
        list.performItemClick(null, first, first);
        Intent chat = shadowOf(msg).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the sender's id and name taken from the tapped message row.
        assertEquals("2002", chat.getStringExtra("rid"));
        assertEquals("阿青", chat.getStringExtra("rName"));
    }

    @Test
    public void memberLevelsListTheirPackagesAndBuyingOneOpensPayment() {
        PaySelectActivity select = Robolectric.buildActivity(PaySelectActivity.class).setup().get();
        Screens.waitForNetwork();

        ExpandableListView levels = select.findViewById(R.id.mlv_pay_select_levels);
        // The sample user is a merchant: the merchant level is offered too.
        assertEquals(4, levels.getExpandableListAdapter().getGroupCount());
        assertTrue(Screens.visibleTexts(select).contains("商家认证"));

        levels.expandGroup(0);
        // Idling the main looper lets the expanded children be laid out before the texts are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> texts = Screens.visibleTexts(select);
        assertTrue(texts.toString(), texts.contains("黄鱼月卡"));
        assertTrue(texts.toString(), texts.contains("30元/月"));

        // Takes the first buy button in the hierarchy, which after expanding only group 0 belongs
        // to that group's first package.
        levels.findViewById(R.id.btn_adapter_pay_select_buy).performClick();
        Intent pay = shadowOf(select).getNextStartedActivity();
        assertEquals(PayNowActivity.class.getName(), pay.getComponent().getClassName());
        // Both extras are strings: money is the amount from the 30元/月 price, and type is the
        // level's type value.
        assertEquals("30", pay.getStringExtra("money"));
        assertEquals("1", pay.getStringExtra("type"));
    }

    @Test
    public void joinedPeopleAreListedAndOpenTheirPage() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), JoinCheckActivity.class)
                .putExtra("id", "3101").putExtra("type", "1");
        JoinCheckActivity check = Robolectric.buildActivity(JoinCheckActivity.class, open).setup().get();
        Screens.waitForNetwork();

        List<String> texts = Screens.visibleTexts(check);
        assertTrue(texts.toString(), texts.contains("老周"));
        assertEquals("3101", StubServer.lastRequest("mapi/index.php/uc_index/add_list").get("id"));

        ListView list = check.findViewById(R.id.lv_msg_list);
        // The second data row, one past the header count.
        int second = list.getHeaderViewsCount() + 1;
        list.performItemClick(null, second, second);
        Intent page = shadowOf(check).getNextStartedActivity();
        assertEquals(FriendPageActivity.class.getName(), page.getComponent().getClassName());
        // The uid extra names the tapped person, not the list's first entry.
        assertEquals("2003", page.getStringExtra("uid"));
    }

    @Test
    public void myJoinedActivitiesAndFreeItemsAreListed() {
        MyJoinActivity join = Robolectric.buildActivity(MyJoinActivity.class).setup().get();
        Screens.waitForNetwork();
        List<String> texts = Screens.visibleTexts(join);
        assertTrue(texts.toString(), texts.contains("周末西湖骑行"));
        assertTrue(texts.toString(), texts.contains("官方读书分享会"));

        // Switching to the free tab replaces the list: the activity row must be gone, not shown
        // alongside the free item.
        join.findViewById(R.id.rb_my_publish_free).performClick();
        Screens.waitForNetwork();
        texts = Screens.visibleTexts(join);
        assertTrue(texts.toString(), texts.contains("免费试吃手工面包"));
        assertTrue(texts.toString(), !texts.contains("周末西湖骑行"));
    }

    @Test
    public void businessApplicationSendsTheContactPhone() {
        BusinessActivity business = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        ((EditText) business.findViewById(R.id.et_business_name)).setText("王经理");
        ((EditText) business.findViewById(R.id.et_business_city)).setText("杭州");
        ((EditText) business.findViewById(R.id.et_business_phone)).setText("13800138000");
        business.findViewById(R.id.btn_business_submit).performClick();
        Screens.waitForNetwork();

        // Only the phone parameter is checked; name and city are filled too, so the submit has a
        // complete form.
        assertEquals("13800138000", StubServer.lastRequest("mapi/index.php/uc_about/business").get("mobile"));
    }

    @Test
    public void tappingMyTeamHeaderOpensNothingAndAMemberOpensTheirTeam() {
        MyTeamActivity team = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
        Screens.waitForNetwork();
        ListView list = team.findViewById(R.id.lv_msg_list);

        // The header row (the user's own card) is no member: nothing opens.
        list.performItemClick(null, 0, 0);
        // Position 0 is the header row, so no intent is queued and the result is null.
        assertNull(shadowOf(team).getNextStartedActivity());

        int first = list.getHeaderViewsCount();
        list.performItemClick(null, first, first);
        Intent his = shadowOf(team).getNextStartedActivity();
        assertEquals(HisTeamActivity.class.getName(), his.getComponent().getClassName());
        // Building HisTeamActivity from that intent checks that it sets up without throwing using
        // the extras the member row passes.
        Robolectric.buildActivity(HisTeamActivity.class, his).setup();
    }

    @Test
    public void myPublishKeepsOneListAfterRotation() {
        ActivityController<MyPublishActivity> controller = Robolectric.buildActivity(MyPublishActivity.class).setup();
        // recreate() destroys and rebuilds the activity as a rotation does; the fragment manager
        // restores saved fragments, so a fragment added again in onCreate would give two.
        controller.recreate();
        MyPublishActivity publish = controller.get();
        // Idling lets pending fragment transactions finish before the fragments are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        int movementLists = 0;
        for (androidx.fragment.app.Fragment f : publish.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyMovementFragment) {
                movementLists++;
            }
        }
        assertEquals(1, movementLists);
    }
}
