/*
 * Robolectric tests of a user's friend page and of the chat screen. The first test goes from the
 * friend page, through the intent it starts, to AddFriendActivity and its add_friend request. The
 * second shows the chat record and sends a message. Assertions read the visible texts through
 * Screens and the last request per path from the stub server.
 */
package com.obdetor.ylplatform.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.tools.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FriendTest {

    @Before
    public void signIn() {
        // Runs before every test rather than once per class, so each test starts signed in as user
        // 1001 with token-1001, even if an earlier test changed the preferences.
        StubServer.start();
        MyPreferences preferences = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setToken("token-1001");
        preferences.setUserId("1001");
    }

    @Test
    public void friendPageShowsTheUserAndSendsAFriendRequest() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FriendPageActivity.class).putExtra("uid", "5001");
        FriendPageActivity page = Robolectric.buildActivity(FriendPageActivity.class, open).setup().get();
        Screens.waitForNetwork();

        List<String> texts = Screens.visibleTexts(page);
        assertTrue(texts.toString(), texts.contains("小林"));
        assertTrue(texts.toString(), texts.contains("积分：120"));
        assertTrue(texts.toString(), texts.contains("加好友"));
        ListView movements = page.findViewById(R.id.lv_movement_private_item);
        // The adapter count includes the list's headers and footers. Subtracting both leaves only
        // the user's posts, which is 2 here.
        assertEquals(2, movements.getAdapter().getCount() - movements.getHeaderViewsCount() - movements.getFooterViewsCount());

        page.findViewById(R.id.btn_friend_page_add).performClick();
        // Takes the intent that the add button started. Building AddFriendActivity from it carries
        // the friend over, which is why "小林" shows there.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(AddFriendActivity.class.getName(), next.getComponent().getClassName());

        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, next).setup().get();
        assertTrue(Screens.visibleTexts(add).contains("小林"));
        ((EditText) add.findViewById(R.id.et_add_friend_input)).setText("一起去爬山吧");
        // On this screen the title bar's menu text is what sends the request.
        add.findViewById(R.id.tv_view_title_menu).performClick();
        Screens.waitForNetwork();

        Map<String, String> sent = StubServer.lastRequest("mapi/index.php/friend/add_friend");
        assertNotNull(sent);
        assertEquals("5001", sent.get("friend_id"));
        assertEquals("一起去爬山吧", sent.get("message"));
        // The stub server keeps the request's scheme under ":scheme", and it must be https.
        assertEquals("https", sent.get(":scheme"));
        assertTrue(add.isFinishing());
    }

    @Test
    public void chatShowsTheRecordAndSendsAMessage() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("rid", "5001").putExtra("rName", "小林");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        Screens.waitForNetwork();

        List<String> texts = Screens.visibleTexts(chat);
        assertTrue(texts.toString(), texts.contains("小林"));
        assertTrue(texts.toString(), texts.contains("你好，周末一起去爬山吗？"));
        assertTrue(texts.toString(), texts.contains("好呀，几点集合？"));

        EditText input = chat.findViewById(R.id.et_chat_content);
        input.setText("早上八点");
        chat.findViewById(R.id.btn_chat_send).performClick();
        Screens.waitForNetwork();

        Map<String, String> sent = StubServer.lastRequest("mapi/index.php/user_message/index");
        assertNotNull(sent);
        assertEquals("早上八点", sent.get("content"));
        assertEquals("5001", sent.get("receive_id"));
        // After a send, the input must be cleared to an empty string.
        assertEquals("", input.getText().toString());
    }
}
