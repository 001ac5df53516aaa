/*
 * Goes from the message tab's join-group menu to the group list and joins a group that costs
 * nothing. The test checks that the purchase request names that group with pay_way 1 and that an
 * enterGroup request for the same group follows. The stub server is started once for the whole
 * class.
 */
package com.obdetor.ylplatform.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import server.StubServer;

/** 消息 → 加群 → a ¥0 group: the empty wallet pays for it, and the user joins. */
@RunWith(RobolectricTestRunner.class)
public class FreeJoinTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void aFreeGroupIsJoinedFromTheEmptyWallet() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_main_msg).performClick();
        Screens.waitForNetwork();
        // The menu view sits in the message tab's fragment layout, so the attached fragments are
        // searched for the MsgFragment rather than the activity.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof MsgFragment) {
                tab.getView().findViewById(R.id.tv_view_title_menu).performClick(); // 加群
            }
        }
        Screens.waitForNetwork();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddGroupUserActivity.class.getName(), next.getComponent().getClassName());
        AddGroupUserActivity groups = Robolectric.buildActivity(AddGroupUserActivity.class, next).setup().get();
        Screens.waitForNetwork();

        // The third of the base groups, 新人互助群, costs ¥0 and is not joined yet.
        ListView base = groups.findViewById(R.id.mlv_add_group_user_base);
        // getChildAt counts the laid-out rows, so index 2 is the third visible row of the base
        // list.
        base.getChildAt(2).findViewById(R.id.btn_adapter_add_group_user).performClick();
        Screens.waitForNetwork();

        Map<String, String> order = StubServer.lastRequest("api/group/buyGroup");
        // Group 14 is expected to be the third base group, and pay_way 1 is expected for the
        // wallet payment.
        assertEquals("14", order.get("group_id"));
        assertEquals("1", order.get("pay_way"));
        assertEquals("14", StubServer.lastRequest("api/group/enterGroup").get("group_id"));
    }
}
