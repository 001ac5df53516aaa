/*
 * Checks the picture viewer. It is opened the way the picture lists open it: three URLs in the
 * static list Const.listPics and the extra "index" set to 1. It must show the second picture, load
 * that picture's URL from StubServer and keep the title in step with the page. It must also empty
 * the shared list when destroyed.
 */
package com.obdetor.ylplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.net.Const;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageCheckActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void showsTheTappedPictureAndPagesThroughTheOthers() {
        // As the picture lists open it: the pictures in Const.listPics, the tapped one as "index".
        Const.listPics.add("https://app.example/uploads/avatar.png");
        Const.listPics.add("https://app.example/uploads/qrcode.png");
        Const.listPics.add("https://app.example/uploads/sign.png");
        // setup runs create, start and resume, so the pager is filled before the wait lets the
        // picture load.
        ActivityController<ImageCheckActivity> controller = Robolectric.buildActivity(ImageCheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageCheckActivity.class).putExtra("index", 1)).setup();
        Screens.waitForNetwork();
        ImageCheckActivity check = controller.get();
        TextView title = check.findViewById(R.id.tv_view_title);
        ViewPager pager = check.findViewById(R.id.vp_image_check_viewpager);

        // The title is one-based: index 1 of 3 shows "2/3".
        assertEquals("2/3", title.getText().toString());
        assertEquals(1, pager.getCurrentItem());
        // A recorded request for the tapped picture's path shows that the viewer fetched it during
        // the wait.
        assertNotNull(StubServer.lastRequest("uploads/qrcode.png"));

        // Changing the page updates the title at once, with no looper idle in between.
        pager.setCurrentItem(2);
        assertEquals("3/3", title.getText().toString());

        // Const.listPics is static, so it must be empty after destroy; otherwise later tests that
        // fill it would also see these three entries.
        controller.pause().stop().destroy();
        assertTrue(Const.listPics.isEmpty());
    }
}
