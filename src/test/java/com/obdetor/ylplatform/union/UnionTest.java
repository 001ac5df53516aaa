/*
 * Runs four union screens against StubServer with a token stored before each test: the me tab's
 * info entry, sharing a course, paging the news and moving an ad. Each test builds the activity
 * through Robolectric and waits out the network with Screens.waitForNetwork. It then checks the
 * next started activity, the finishing flag, or the last request StubServer recorded for an
 * endpoint.
 */
package com.obdetor.ylplatform.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.me.MyInfoNoActivity;
import com.obdetor.ylplatform.tools.MyPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import server.StubServer;

/** The union screens: its me tab and a union course. */
@RunWith(RobolectricTestRunner.class)
public class UnionTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Runs before every test, and Robolectric gives each test a fresh application, so every screen
     * starts logged in.
     */
    @Before
    public void loggedIn() {
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setToken("token-1001");
    }

    @Test
    public void theInfoEntryWaitsForTheUserInfo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnionMainActivity.class).putExtra("unionId", "1");
        UnionMainActivity main = Robolectric.buildActivity(UnionMainActivity.class, intent).setup().get();
        main.findViewById(R.id.rb_union_main_me).performClick();
        // The tab opens without running the main looper, so the user info can't have come back yet.
        main.getSupportFragmentManager().executePendingTransactions();

        // Tapped before the user info has come back: nothing opens, and the screen stays.
        main.findViewById(R.id.tv_union_me_info_info).performClick();
        // getNextStartedActivity returns null when no activity has been started since it was last
        // read, so the early tap must have started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        Screens.waitForNetwork();
        main.findViewById(R.id.tv_union_me_info_info).performClick();
        // Once the info has come back, the same tap must open MyInfoNoActivity.
        assertEquals(MyInfoNoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharingACourseBeforeItLoadsDoesNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnionCourseDetailsActivity.class).putExtra("id", "1");
        // The details are asked for on resume, after the user info; sharing is tapped at once,
        // before they have come back.
        UnionCourseDetailsActivity screen = Robolectric.buildActivity(UnionCourseDetailsActivity.class, intent)
                .create().start().postCreate(null).resume().get();
        // Opens the title menu's share dialog, which ShadowDialog.getLatestDialog then returns so
        // that its link option can be tapped.
        screen.findViewById(R.id.tv_view_title_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_share_type_link).performClick();
        Screens.waitForNetwork();

        // Passing means the early share neither threw nor closed the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void loadingMoreNewsAsksForTheNextPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnionNewsActivity.class).putExtra("unionId", "1");
        UnionNewsActivity news = Robolectric.buildActivity(UnionNewsActivity.class, intent).setup().get();
        Screens.waitForNetwork();

        // Called directly, as the list's footer would, once the first page has loaded.
        news.onLoadMore();
        Screens.waitForNetwork();

        // StubServer.lastRequest gives the parameters of the latest call to that path, so after
        // one load-more the page must read "2".
        assertEquals("2", StubServer.lastRequest("api/union/unionNewsList").get("page"));
    }

    @Test
    public void anAdsNewPictureIsNotSentWhenAnotherAdMoves() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnionAdActivity.class).putExtra("unionId", "1");
        UnionAdActivity ads = Robolectric.buildActivity(UnionAdActivity.class, intent).setup().get();
        Screens.waitForNetwork();
        ListView list = ads.findViewById(R.id.xlv_union_news_list);
        // Adapter positions count the list's header views first, so the first ad sits at index
        // first and the second at first + 1.
        int first = list.getHeaderViewsCount();

        // A new picture for the first ad, from the album.
        File picture = new File(ads.getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Screens.pickPhoto feeds the saved PNG in through the first ad's change button, and the
        // update request that follows must carry a cover.
        Screens.pickPhoto(ads, list.getAdapter().getView(first, null, list).findViewById(R.id.btn_adapter_union_ad_change), picture);
        assertNotNull(StubServer.lastRequest("api/union/updateUnionBanner").get("cover"));

        // Then the second ad moves down: its own picture stays.
        list.getAdapter().getView(first + 1, null, list).findViewById(R.id.btn_adapter_union_ad_down).performClick();
        Screens.waitForNetwork();
        assertEquals("92", StubServer.lastRequest("api/union/updateUnionBanner").get("id"));
        // With no cover on the move's request, the first ad's new picture has not been carried
        // into the second ad's update.
        assertNull(StubServer.lastRequest("api/union/updateUnionBanner").get("cover"));
    }
}
