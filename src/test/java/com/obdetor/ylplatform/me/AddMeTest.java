/*
 * Opens MainActivity straight on the me tab through the isMe extra. It finds the 开通特权 entry in the
 * function grid by its item text, clicks it, and builds AddMeActivity from the intent that click
 * started. It then checks that all three role names appear and that the union-master row starts
 * ApplyUnionMasterActivity.
 */
package com.obdetor.ylplatform.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.tools.MyPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.StubServer;

/** 我的 → 开通特权: the three roles to apply for, each row opening its application. */
@RunWith(RobolectricTestRunner.class)
public class AddMeTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void theUnionMasterRowOpensItsApplication() {
        MyPreferences preferences = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setShowRule(true);
        preferences.setToken("token-1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isMe", true)).setup().get();
        Screens.waitForNetwork();

        AdapterView<?> entries = main.findViewById(R.id.mgv_me_func);
        // The entry is found by its text rather than a fixed index, so the grid's order does not
        // matter; if no item matches, nothing is clicked and no intent is queued.
        for (int i = 0; i < entries.getCount(); i++) {
            if ("开通特权".equals(entries.getItemAtPosition(i))) {
                entries.performItemClick(entries.getChildAt(i), i, i);
            }
        }
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The intent the grid click queued is used as is, so the screen sees the extras
        // MainActivity put on it.
        AddMeActivity screen = Robolectric.buildActivity(AddMeActivity.class, opened).setup().get();
        Screens.waitForNetwork();
        List<String> texts = Screens.visibleTexts(screen);
        assertTrue(texts.toString(), texts.containsAll(List.of("联盟盟主", "新媒体授课老师", "新媒体合伙人")));

        screen.findViewById(R.id.layout_add_lmmz).performClick();
        // Only the started intent's class is checked; the application screen itself is not built.
        assertEquals(ApplyUnionMasterActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
