/*
 * Checks that a group the user has already joined opens its chat from the group list and later
 * shows up in the message tab's conversation list. The main activity's controller is kept so the
 * tab can be paused while the other screens run and resumed afterwards, the way it would be when
 * the user leaves and comes back. Each test signs in again before starting.
 */
package com.obdetor.ylplatform.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.tools.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GroupJoinTest {

    @Before
    public void signIn() {
        StubServer.start();
        MyPreferences preferences = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setToken("token-1001");
        preferences.setUserId("1001");
    }

    @Test
    public void joinedGroupOpensItsChatAndStaysInTheConversationList() {
        // The controller is kept rather than just the activity, because pause and resume are
        // driven on it later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.rb_main_msg).performClick();
        Screens.waitForNetwork();
        // The menu is found by its visible text, using the shown-views-only search in MsgTest.
        MsgTest.withText(main.getWindow().getDecorView(), "加群").performClick();
        Screens.waitForNetwork();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddGroupUserActivity.class.getName(), next.getComponent().getClassName());
        // Pausing main before the group screen is built matches the activity order of leaving the
        // tab.
        controller.pause();

        AddGroupUserActivity add = Robolectric.buildActivity(AddGroupUserActivity.class, next).setup().get();
        Screens.waitForNetwork();
        List<String> texts = Screens.visibleTexts(add);
        // The basic groups show; the joined one (join_group 1) is entered.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("上海单身交流群", "周末相亲活动群", "高端婚恋群")));
        // 进入群聊 is expected to appear only on the joined group's row, and clicking it starts the
        // group chat.
        MsgTest.withText(add.getWindow().getDecorView(), "进入群聊").performClick();
        Screens.waitForNetwork();
        next = shadowOf(add).getNextStartedActivity();
        assertEquals(ChatGroupActivity.class.getName(), next.getComponent().getClassName());
        ChatGroupActivity chat = Robolectric.buildActivity(ChatGroupActivity.class, next).setup().get();
        assertTrue(Screens.visibleTexts(chat).contains("群ID: @TGS#group11"));

        // Back on the 消息 tab, the group is in the conversation list and opens again.
        controller.resume();
        // Resuming main and waiting lets the message tab reload, after which the group's id is
        // expected as a row in the conversation list.
        Screens.waitForNetwork();
        View row = MsgTest.withText(main.getWindow().getDecorView(), "@TGS#group11");
        // The cast holds only when the matched text view is itself the list row, with the ListView
        // as its direct parent.
        ListView conversations = (ListView) row.getParent();
        // The row's own position is passed so the list's item-click handling sees the same row a
        // tap would, and the id argument is 0.
        conversations.performItemClick(row, conversations.getPositionForView(row), 0);
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatGroupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("@TGS#group11", next.getStringExtra("chatId"));
    }
}
