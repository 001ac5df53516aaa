package com.obdetor.ylplatform.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

import java.time.Duration;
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

        // The first of the base groups, 上海单身交流群, costs ¥0.
        ListView base = groups.findViewById(R.id.mlv_add_group_user_base);
        // The list is re-laid out only when the IM answers the groups' info, which the IM stand-in
        // doesn't (reported); laid out here as the next layout of the screen would.
        base.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        base.getChildAt(0).findViewById(R.id.btn_adapter_add_group_user).performClick();
        Screens.waitForNetwork();

        Map<String, String> order = StubServer.lastRequest("api/group/buyGroup");
        assertEquals("11", order.get("group_id"));
        assertEquals("1", order.get("pay_way"));
        assertEquals("11", StubServer.lastRequest("api/group/enterGroup").get("group_id"));
    }
}
