/*
 * Robolectric tests of HomeMovementActivity's tabs and the details screens they open. The index
 * extra picks the tab: 1 official activities, 2 free deals, 3 show time, 4 love. openTab first
 * sets up MainActivity and waits for its requests, then opens the tab screen and waits again. Each
 * test checks visible texts, the class and extras of the started intent, or the fields of the last
 * request the stub server recorded for a path. The last test recreates the screen and counts how
 * many of its fragments are shown.
 */
package com.obdetor.ylplatform.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.publish.map.OverlayDemo;
import com.obdetor.ylplatform.theme.ClassicFreeActivity;
import com.obdetor.ylplatform.tools.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import androidx.fragment.app.Fragment;

import server.StubServer;

/** The activity / free / show time / love tabs and their details screens. */
@RunWith(RobolectricTestRunner.class)
public class MovementTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private HomeMovementActivity openTab(int index) {
        // MainActivity is set up and its network work has finished before the tab screen is built,
        // on every call.
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.waitForNetwork();
        HomeMovementActivity activity = Robolectric.buildActivity(HomeMovementActivity.class,
                new Intent().putExtra("index", index)).setup().get();
        Screens.waitForNetwork();
        return activity;
    }

    @Test
    public void freeTabListsTheDealsAndOneOpensItsDetails() {
        HomeMovementActivity activity = openTab(2);
        List<String> texts = Screens.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("免费咖啡一杯"));
        assertTrue(texts.contains("抢一个"));
        // The free tab asks deals/index with deal_type 2.
        assertEquals("2", StubServer.lastRequest("mapi/index.php/deals/index").get("deal_type"));

        ListView list = activity.findViewById(R.id.lv_movement_private_item);
        shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText("免费咖啡一杯"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FreeDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The started intent carries the deal's id, 401, under "mid".
        assertEquals("401", next.getStringExtra("mid"));
    }

    @Test
    public void officialTabListsTheActivitiesAndOneOpensWithItsMerchants() {
        HomeMovementActivity activity = openTab(1);
        List<String> texts = Screens.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("新年音乐会"));
        assertTrue(texts.contains("大剧院"));

        ListView list = activity.findViewById(R.id.lv_movement_private_item);
        shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText("新年音乐会"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfficialMovementDetailsActivity.class.getName(), next.getComponent().getClassName());
        // An official activity opens OfficialMovementDetailsActivity, with its id, 201, under
        // "mid".
        assertEquals("201", next.getStringExtra("mid"));
    }

    @Test
    public void showTimeTabListsThePostsAndOneOpensItsDetails() {
        HomeMovementActivity activity = openTab(3);
        List<String> texts = Screens.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("今天的晚霞真好看"));

        ListView list = activity.findViewById(R.id.lv_movement_private_item);
        shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText("今天的晚霞真好看"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowTimeDetailsActivity.class.getName(), next.getComponent().getClassName());

        // The details screen is built from the started intent. After its load the poster's name
        // "阿青" must show.
        ShowTimeDetailsActivity details = Robolectric.buildActivity(ShowTimeDetailsActivity.class, next).setup().get();
        Screens.waitForNetwork();
        assertTrue(Screens.visibleTexts(details).toString(), Screens.visibleTexts(details).contains("阿青"));
    }

    @Test
    public void freeDetailsShowTheDealAndItsParticipants() {
        FreeDetailsActivity details = Robolectric.buildActivity(FreeDetailsActivity.class,
                new Intent().putExtra("mid", "401")).setup().get();
        Screens.waitForNetwork();
        List<String> texts = Screens.visibleTexts(details);
        assertTrue(texts.toString(), texts.contains("免费咖啡一杯"));
        assertTrue(texts.contains("剩余数量：7"));
        assertTrue(texts.contains("老周"));
        // The deal detail request carries type 2 and is recorded with the https scheme.
        assertEquals("2", StubServer.lastRequest("mapi/index.php/deal_detail/index").get("type"));
        assertEquals("https", StubServer.lastRequest("mapi/index.php/deal_detail/index").get(":scheme"));
    }

    @Test
    public void merchantDetailsShowTheMerchantAndItsFreeDeals() {
        MerchantDetailsActivity details = Robolectric.buildActivity(MerchantDetailsActivity.class,
                new Intent().putExtra("mid", "301")).setup().get();
        Screens.waitForNetwork();
        List<String> texts = Screens.visibleTexts(details);
        assertTrue(texts.toString(), texts.contains("山城书店"));
        assertTrue(texts.contains("渝中区中山路1号"));
        ListView deals = details.findViewById(R.id.lv_list_item);
        // findIndexOfItemContainingText gives -1 when no row holds the text, so a value of 0 or
        // more means the deal is listed.
        assertTrue(shadowOf(deals).findIndexOfItemContainingText("免费咖啡一杯") >= 0);
    }

    @Test
    public void freeCategoryOpensTheDealsOfThatCategory() {
        HomeMovementActivity activity = openTab(2);
        GridView grid = activity.findViewById(R.id.mgvnl_home_free_head_function);
        // Clicking the "免费试吃" category starts ClassicFreeActivity. That screen must show the
        // category name and ask deals/index with cate_id 11.
        shadowOf(grid).performItemClick(shadowOf(grid).findIndexOfItemContainingText("免费试吃"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassicFreeActivity.class.getName(), next.getComponent().getClassName());

        ClassicFreeActivity classic = Robolectric.buildActivity(ClassicFreeActivity.class, next).setup().get();
        Screens.waitForNetwork();
        List<String> texts = Screens.visibleTexts(classic);
        assertTrue(texts.toString(), texts.contains("免费试吃"));
        assertTrue(texts.contains("瑜伽体验课"));
        assertEquals("11", StubServer.lastRequest("mapi/index.php/deals/index").get("cate_id"));
    }

    @Test
    public void loveTabShowsTheCards() {
        HomeMovementActivity activity = openTab(4);
        List<String> texts = Screens.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("小林"));
        assertTrue(texts.contains("双鱼座"));
    }

    @Test
    public void detailsAddressOpensTheMapScreenOfThePlace() {
        MovementDetailsActivity details = Robolectric.buildActivity(MovementDetailsActivity.class,
                new Intent().putExtra("mid", "101")).setup().get();
        Screens.waitForNetwork();
        details.findViewById(R.id.tv_movement_details_address).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        // The address click opens the OverlayDemo map screen. The place name and the coordinates
        // "29.56, 106.55" are expected there as text.
        assertEquals(OverlayDemo.class.getName(), next.getComponent().getClassName());

        OverlayDemo map = Robolectric.buildActivity(OverlayDemo.class, next).setup().get();
        List<String> texts = Screens.visibleTexts(map);
        assertTrue(texts.toString(), texts.contains("南山公园"));
        assertTrue(texts.contains("29.56, 106.55"));
    }

    @Test
    public void freeCategoriesTakeOneRowPerFive() {
        HomeMovementActivity activity = openTab(2);
        // The sample data has three categories: one row of the five-column grid.
        GridView grid = activity.findViewById(R.id.mgvnl_home_free_head_function);
        // The rows are the category count divided by 5 and rounded up, so 3 categories give 1 row.
        // The expected height is that one 70 dp row converted to pixels.
        assertEquals(Utils.dp2px(activity, 70), grid.getLayoutParams().height);
    }

    @Test
    public void afterARotationOnlyTheChosenTabShows() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.waitForNetwork();
        ActivityController<HomeMovementActivity> controller = Robolectric.buildActivity(HomeMovementActivity.class,
                new Intent().putExtra("index", 2)).setup();
        Screens.waitForNetwork();
        // recreate destroys and rebuilds the activity the way a rotation does, and the fragment
        // manager restores the fragments it held.
        controller.recreate();
        Screens.waitForNetwork();
        int shown = 0;
        // Counts the fragments in fl_home_movement that are not hidden. A restored fragment and a
        // newly added one would both be counted if both were showing.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fl_home_movement && !fragment.isHidden()) {
                shown++;
            }
        }
        assertEquals(1, shown);
    }
}
