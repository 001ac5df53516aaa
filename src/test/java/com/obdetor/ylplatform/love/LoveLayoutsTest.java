/*
 * Drives the love section end to end under Robolectric against StubServer. The home tab's third
 * banner launches LoveMainActivity, and the love screen is built from that started intent. The
 * single test then walks three parts in turn. On the 活动 tab it checks that load-more asks for page
 * 2. On the 我的 tab it checks the shown user ID. In the album, the grid must hold two photos. Each
 * step builds the next screen from the intent the previous click queued, so the steps must run in
 * this order.
 */
package com.obdetor.ylplatform.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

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

/** The love section, reached from the home banner: its 活动 and 我的 tabs, and the album. */
@RunWith(RobolectricTestRunner.class)
public class LoveLayoutsTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class; every test here talks to the same stub.
        StubServer.start();
    }

    @Test
    public void theActivityAndMeTabsAndTheAlbumOpen() {
        MyPreferences preferences = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Both values are stored before MainActivity is built, so they are in place when the
        // screen is created; the token's suffix matches the UID 1001 the 我的 tab is later expected
        // to show.
        preferences.setShowRule(true);
        preferences.setToken("token-1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_main_home).performClick();
        Screens.waitForNetwork();

        // The third banner is the love one.
        ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(2).performClick();
        // Robolectric does not launch activities itself; getNextStartedActivity returns the intent
        // the click queued, and building with it gives the love screen the same extras.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LoveMainActivity.class.getName(), opened.getComponent().getClassName());
        LoveMainActivity love = Robolectric.buildActivity(LoveMainActivity.class, opened).setup().get();
        Screens.waitForNetwork();

        love.findViewById(R.id.rb_love_main_activity).performClick();
        Screens.waitForNetwork();
        assertTrue(Screens.visibleTexts(love).contains("活动"));
        // Load-more is called directly on the fragment instead of by scrolling; the loop calls it
        // on each LoveActListFragment found, so a single such fragment gives one call.
        for (androidx.fragment.app.Fragment fragment : love.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoveActListFragment) {
                ((LoveActListFragment) fragment).onLoadMore();
            }
        }
        Screens.waitForNetwork();
        // After the first page, one load-more must ask for page 2; a counter that did not advance
        // would send 1 again.
        assertEquals("2", StubServer.lastRequest("api/love/activityList").get("page"));

        love.findViewById(R.id.rb_love_main_me).performClick();
        Screens.waitForNetwork();
        List<String> texts = Screens.visibleTexts(love);
        assertTrue(texts.toString(), texts.contains("UID 1001"));

        ListView entries = love.findViewById(R.id.mlv_love_me_func);
        assertEquals("我的相册", entries.getItemAtPosition(0));
        // Clicks position 0, the 我的相册 row checked just above; the intent it queues is then used to
        // build PhotoActivity.
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        opened = shadowOf(love).getNextStartedActivity();
        PhotoActivity album = Robolectric.buildActivity(PhotoActivity.class, opened).setup().get();
        Screens.waitForNetwork();
        GridView photos = album.findViewById(R.id.gv_photo);
        // Counts laid-out grid children, so two means both album photos from the stub were
        // rendered.
        assertEquals(2, photos.getChildCount());
    }
}
