/*
 * Checks the main screen's me tab and its link to the team tab. loggedIn stores the rule flag and
 * the token before each test. openMeTab builds MainActivity with isMe set so it starts on the me
 * tab, then waits for replies. The team test clicks the me tab's team row and expects the bottom
 * radio group to move to the team button and the team data to appear.
 */
package com.obdetor.ylplatform.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioGroup;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.tools.MyPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.StubServer;

/** The me tab (MeFragment) and the team tab (TeamFragment) of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void loggedIn() {
        MyPreferences preferences = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setShowRule(true);
        preferences.setToken("token-1001");
    }

    private MainActivity openMeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isMe", true)).setup().get();
        // Waiting here lets each test read the filled-in profile right away.
        Screens.waitForNetwork();
        return main;
    }

    @Test
    public void theMeTabShowsTheUsersName() {
        MainActivity main = openMeTab();
        List<String> texts = Screens.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("李明"));
        assertTrue(texts.toString(), texts.contains("UID 1001"));
    }

    @Test
    public void theTeamEntrySwitchesToTheTeamTab() {
        MainActivity main = openMeTab();
        main.findViewById(R.id.layout_me_team).performClick();
        Screens.waitForNetwork();

        // The switch is read from the bottom radio group's checked id, and the team amount and
        // member then appear in the same activity.
        assertEquals(R.id.rb_main_team, ((RadioGroup) main.findViewById(R.id.rg_main)).getCheckedRadioButtonId());
        List<String> texts = Screens.visibleTexts(main);
        // The amount is matched as rendered, with the currency sign and two decimals.
        assertTrue(texts.toString(), texts.contains("￥268.00"));
        assertTrue(texts.toString(), texts.contains("王芳"));
    }
}
