/*
 * Robolectric tests of the home area, run on a w411dp-h891dp screen. They cover the hot-teacher
 * list on the main tab and the details it opens, a tap made before the teacher details arrive,
 * paging in the comment and teacher lists, and keeping the chosen course section across leaving
 * and coming back. Paging is checked through the "page" field of the last request the stub server
 * recorded.
 */
package com.obdetor.ylplatform.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.tools.MyPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // The main tab asks consultList with hot set to 1 and lists the teachers it gets back.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitForNetwork();

        List<String> texts = Screens.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("首页"));
        assertTrue(texts.toString(), texts.contains("王晓明"));
        assertTrue(texts.contains("李静"));
        assertTrue(texts.contains("心理咨询"));
        assertEquals("1", StubServer.lastRequest("api/consult/consultList").get("hot"));

        ListView list = main.findViewById(R.id.xlv_list);
        // The row is found by the shown name. Clicking it must start TeacherDetailsActivity with
        // that teacher's id, 2001, as teacherId.
        shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText("王晓明"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getStringExtra("teacherId"));
    }

    @Test
    public void tappingTheExpertsPictureBeforeTheDetailsArriveDoesNotCrash() {
        // Only create runs here, so the details request has been made but not yet answered when
        // the head image is tapped.
        ActivityController<TeacherDetailsActivity> controller = Robolectric.buildActivity(TeacherDetailsActivity.class,
                new Intent().putExtra("teacherId", "2001")).create();
        TeacherDetailsActivity details = controller.get();
        // The details are asked for in onCreate; the tap comes before their answer.
        details.findViewById(R.id.iv_teacher_details_head).performClick();
        // The rest of the lifecycle and the answer follow. The name must then show, which means
        // the early tap did not stop the screen.
        controller.start().resume().visible();
        Screens.waitForNetwork();
        assertTrue(Screens.visibleTexts(details).toString(), Screens.visibleTexts(details).contains("王晓明"));
    }

    @Test
    public void loadingMoreCommentsAsksForTheNextPage() {
        MoreCommentActivity more = Robolectric.buildActivity(MoreCommentActivity.class,
                new Intent().putExtra("teacherId", "2001")).setup().get();
        Screens.waitForNetwork();
        // onLoadMore is called directly once the first page has arrived, so the request it makes
        // must ask for page 2.
        more.onLoadMore();
        Screens.waitForNetwork();
        assertEquals("2", StubServer.lastRequest("api/consult/consultComment").get("page"));
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() {
        TeacherListActivity screen = Robolectric.buildActivity(TeacherListActivity.class,
                new Intent().putExtra("id", "2").putExtra("name", "情感咨询")).setup().get();
        Screens.waitForNetwork();
        // The teacher list is the first fragment in the activity's fragment manager.
        TeacherFragment teachers = (TeacherFragment) screen.getSupportFragmentManager().getFragments().get(0);
        MyPreferences preferences = MyPreferences.getInstance(RuntimeEnvironment.getApplication());

        // The backend refuses the run-out login, so page 2 fails; the next load-more asks for it again.
        preferences.setToken("expired");
        // With the expired token the request for page 2 fails. After the token is restored, the
        // next load-more must ask for page 2 again; had the page count moved on despite the
        // failure, the last request would ask for page 3.
        teachers.onLoadMore();
        Screens.waitForNetwork();
        preferences.setToken("token-1001");
        teachers.onLoadMore();
        Screens.waitForNetwork();

        assertEquals("2", StubServer.lastRequest("api/consult/consultList").get("page"));
    }

    @Test
    public void comingBackToACourseKeepsTheChosenSection() {
        ActivityController<CourseDetailsActivity> controller = Robolectric.buildActivity(CourseDetailsActivity.class,
                new Intent().putExtra("id", "332")).setup();
        CourseDetailsActivity course = controller.get();
        Screens.waitForNetwork();
        ListView sections = course.findViewById(R.id.lv_course_details);
        // Row 0 is the course header; row 2 is the second section.
        sections.performItemClick(sections, 2, 0);

        // Away to another screen and back.
        controller.pause().stop().restart().start().resume();
        Screens.waitForNetwork();

        // The player is the first child of the vv container. Its path must belong to the second
        // section, the one chosen, and not to the first section.
        VideoView player = (VideoView) ((ViewGroup) course.findViewById(R.id.vv)).getChildAt(0);
        assertEquals("https://app.example/uploads/lesson-2.mp4", shadowOf(player).getVideoPath());
    }
}
