/*
 * Helpers for Robolectric tests that act on the activity passed in and on the main looper, with no
 * state of their own. waitForNetwork drains the main looper again and again so that answers from
 * background network threads get posted and handled. pickPhoto relies on it between steps when it
 * drives the photo dialog and the system picker. visibleTexts and screenshot read what the
 * activity's window currently shows.
 */
package com.obdetor.ylplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: wait for the stand-in server's answers, read and photograph a screen. */
public class Screens {

    /** Runs the main looper while answers arrive from the network threads. */
    public static void waitForNetwork() {
        // Thirty rounds of idle plus a 100 ms sleep give background threads about three seconds to
        // post their callbacks; idling once would only run what is already queued.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the caller can still see it; the loop carries
                // on regardless.
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void pickPhoto(Activity screen, int photo, File picture) {
        pickPhoto(screen, screen.findViewById(photo), picture);
    }

    /** Taps the photo, picks 相册 in the photo dialog and answers the system picker with the picture. */
    public static void pickPhoto(Activity screen, View photo, File picture) {
        photo.performClick();
        waitForNetwork();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_photo_group).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Answers the picker the screen started with RESULT_OK and a file URI, as a picker app
        // would, then waits so any network work the screen starts after the pick can finish.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitForNetwork();
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks every ancestor, so a hidden group drops all its children; text views
        // with empty text are skipped as well.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so the activity must already be laid
        // out; a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
