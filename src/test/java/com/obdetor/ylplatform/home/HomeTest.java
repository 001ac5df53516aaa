package com.obdetor.ylplatform.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.net.Const;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
// A phone of today's size, so the first teachers show below the header.
@Config(qualifiers = "w411dp-h891dp")
public class HomeTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void homeTabShowsTheTeachersAndOneOpensItsDetails() {
        // A fresh start: no tab shown before.
        Const.lastIndex = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitForNetwork();

        List<String> texts = Screens.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("首页"));
        assertTrue(texts.toString(), texts.contains("王晓明"));
        assertTrue(texts.contains("李静"));
        assertTrue(texts.contains("心理咨询"));
        assertEquals("1", StubServer.lastRequest("api/consult/consultList").get("hot"));

        ListView list = main.findViewById(R.id.xlv_list);
        shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText("王晓明"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getStringExtra("teacherId"));
    }

    @Test
    public void tappingTheExpertsPictureBeforeTheDetailsArriveDoesNotCrash() {
        ActivityController<TeacherDetailsActivity> controller = Robolectric.buildActivity(TeacherDetailsActivity.class,
                new Intent().putExtra("teacherId", "2001")).create();
        TeacherDetailsActivity details = controller.get();
        // The details are asked for in onCreate; the tap comes before their answer.
        details.findViewById(R.id.iv_teacher_details_head).performClick();
        controller.start().resume().visible();
        Screens.waitForNetwork();
        assertTrue(Screens.visibleTexts(details).toString(), Screens.visibleTexts(details).contains("王晓明"));
    }

    @Test
    public void loadingMoreCommentsAsksForTheNextPage() {
        MoreCommentActivity more = Robolectric.buildActivity(MoreCommentActivity.class,
                new Intent().putExtra("teacherId", "2001")).setup().get();
        Screens.waitForNetwork();
        more.onLoadMore();
        Screens.waitForNetwork();
        assertEquals("2", StubServer.lastRequest("api/consult/consultComment").get("page"));
    }
}
