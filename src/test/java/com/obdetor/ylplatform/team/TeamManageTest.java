/*
 * Drives the team-manage screen against StubServer: a stored token logs the user in, the third tab
 * is chosen, and a keyboard search runs on it. The check is that the list keeps the matching order
 * and drops another member's entry.
 */
package com.obdetor.ylplatform.team;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.tools.MyPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.StubServer;

/** 管理 (TeamManageActivity): the member and order tabs. */
@RunWith(RobolectricTestRunner.class)
public class TeamManageTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void aKeyboardSearchOnTheOrderTabKeepsTheOrders() {
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setToken("token-1001");
        TeamManageActivity screen = Robolectric.buildActivity(TeamManageActivity.class).setup().get();
        // Each network round trip has to be waited out before the next step, or the tabs and lists
        // read here would still be empty.
        Screens.waitForNetwork();
        // The sample user (role 4) has the tabs 会员, 咨询师, 订单; the tab id is its index.
        screen.findViewById(R.id.rg_team_manage).findViewById(2).performClick();
        Screens.waitForNetwork();

        EditText search = screen.findViewById(R.id.et_team_manage_input);
        search.setText("王芳");
        // The search is sent through the IME search action rather than a button, the path the test
        // is named after.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitForNetwork();

        List<String> texts = Screens.visibleTexts(screen);
        assertTrue(texts.toString(), texts.contains("王芳 咨询订单"));
        assertFalse(texts.toString(), texts.contains("张伟"));
    }
}
