/*
 * Tests the publish screens against the stub server. The free-deal form is filled through its
 * picture upload, popup theme list, date and time pickers, input dialogs and a place lookup. The
 * love form resends its saved data, the label screen saves an interest, and an unreadable free
 * deal reports an error. A Geocoder shadow that resolves one place name supplies the coordinates
 * the form sends. The input and pickTime helpers act on whatever dialog is newest, so they must be
 * called right after the row click that opens it.
 */
package com.obdetor.ylplatform.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.publish.map.LocationDemo;
import com.obdetor.ylplatform.tools.MyPreferences;
import com.obdetor.ylplatform.view.LineBreakLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.StubServer;

/**
 * Registering the shadow here swaps it in for Geocoder in every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PublishTest.PlaceGeocoder.class)
public class PublishTest {

    /** The phone's geocoder: it knows one place. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Geocoder.isPresent reports a geocoder, so code that checks it first goes on to look
            // up names.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Only names containing 朝阳公园 resolve. Anything else gives an empty list rather than
            // null.
            if (!name.contains("朝阳公园")) {
                return Collections.emptyList();
            }
            Address place = new Address(Locale.CHINA);
            // These coordinates are later expected in the submitted form as the strings "116.48"
            // and "39.94".
            place.setLongitude(116.48);
            place.setLatitude(39.94);
            return Collections.singletonList(place);
        }
    }

    @Before
    public void signIn() {
        StubServer.start();
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setToken("token-1001");
    }

    /** Types into the input dialog that a row opened. */
    private static void input(String text) {
        // The dialog is taken as the latest one shown, so this must follow the click that opened
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_show_input)).setText(text);
        dialog.findViewById(R.id.tv_show_input_ok).performClick();
    }

    /** Accepts the date picker, then the time picker, that a row opened. */
    private static void pickTime() {
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after each button lets the time picker, shown once the date is accepted, become
        // the latest dialog before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void publishFreeUploadsThePictureAndSendsTheForm() throws IOException {
        PublishFreeActivity form = Robolectric.buildActivity(PublishFreeActivity.class).setup().get();

        // A picture comes back from the picker: it is compressed and uploaded.
        File picture = new File(form.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40x30 PNG is written so that the compress-and-upload path has a readable
            // image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getAbsolutePath());
        // Request code 1001 and the key_back_pictures list are fed straight into the form's result
        // handler, as the picture picker would send them.
        form.onActivityResult(1001, Activity.RESULT_OK, new Intent().putStringArrayListExtra("key_back_pictures", picked));
        Screens.waitForNetwork();
        // The stored URL is rebuilt from the file name the upload request carried, so it must
        // equal the form's picture URLs and later the image field.
        String stored = "https://www.platform.example/" + StubServer.lastRequest("mapi/index.php/upload/image").get("file");
        assertEquals(stored, form.getUrls());
        assertEquals(1, form.listShow.size());

        ((EditText) form.findViewById(R.id.et_publish_free_title)).setText("周末免费试吃");
        ((EditText) form.findViewById(R.id.et_publish_free_content)).setText("新店开业，免费试吃");

        form.findViewById(R.id.tv_publish_free_type).performClick();
        Screens.waitForNetwork();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView themes = popup.getContentView().findViewById(R.id.lv_view_publish_type_item);
        // Three themes are expected. Picking position 0 sets 免费试吃, which is sent as cate_id 11.
        assertEquals(3, themes.getAdapter().getCount());
        themes.performItemClick(null, 0, 0);
        assertEquals("免费试吃", ((TextView) form.findViewById(R.id.tv_publish_free_type)).getText().toString());

        form.findViewById(R.id.layout_publish_free_start).performClick();
        pickTime();
        form.findViewById(R.id.layout_publish_free_end).performClick();
        pickTime();
        form.findViewById(R.id.layout_publish_free_num).performClick();
        input("20");
        form.findViewById(R.id.layout_publish_free_tel).performClick();
        input("13800138000");

        // The place: typed on the place screen, whose answer comes back to the form.
        form.findViewById(R.id.layout_publish_free_address).performClick();
        Intent placeIntent = shadowOf(form).getNextStartedActivity();
        assertEquals(LocationDemo.class.getName(), placeIntent.getComponent().getClassName());
        LocationDemo place = Robolectric.buildActivity(LocationDemo.class, placeIntent).setup().get();
        ((EditText) place.findViewById(R.id.et_location_demo_address)).setText("北京朝阳公园");
        place.findViewById(R.id.tv_view_title_menu).performClick();
        Screens.waitForNetwork();
        assertTrue(place.isFinishing());
        // Robolectric does not hand a finished activity's result back by itself, so the place
        // screen's result code and intent are passed to the form here.
        shadowOf(form).receiveResult(placeIntent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        assertEquals("北京朝阳公园", ((TextView) form.findViewById(R.id.tv_publish_free_address)).getText().toString());

        form.findViewById(R.id.btn_publish_free_submit).performClick();
        Screens.waitForNetwork();

        Map<String, String> sent = StubServer.lastRequest("mapi/index.php/project_add/deal_free");
        assertNotNull(sent);
        assertEquals("周末免费试吃", sent.get("name"));
        assertEquals("11", sent.get("cate_id"));
        assertEquals(stored, sent.get("image"));
        // Longitude and latitude come from the geocoder shadow resolving the typed place name.
        assertEquals("116.48", sent.get("longitude"));
        assertEquals("39.94", sent.get("latitude"));
        assertEquals("北京朝阳公园", sent.get("api_address"));
        assertEquals("20", sent.get("free_num"));
        assertEquals("13800138000", sent.get("mobile"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void loveFormShowsTheSavedDataAndSendsItAgain() {
        PublishLoveActivity form = Robolectric.buildActivity(PublishLoveActivity.class).setup().get();
        // The love form is expected to load the saved record, so its name and sign are shown
        // before any input.
        Screens.waitForNetwork();
        List<String> texts = Screens.visibleTexts(form);
        assertTrue(texts.toString(), texts.contains("小林"));
        assertTrue(texts.toString(), texts.contains("双子座"));

        form.findViewById(R.id.layout_publish_love_age).performClick();
        input("27");
        form.findViewById(R.id.btn_publish_love_submit).performClick();
        Screens.waitForNetwork();

        Map<String, String> sent = StubServer.lastRequest("mapi/index.php/project_add/blind");
        assertNotNull(sent);
        // Only the age is changed. The id, sex, labels and image are expected to be sent back as
        // loaded.
        assertEquals("801", sent.get("id"));
        assertEquals("27", sent.get("age"));
        assertEquals("1", sent.get("sex"));
        assertEquals("旅行,摄影", sent.get("label"));
        assertEquals("./uploads/avatar.png", sent.get("image"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void labelScreenSavesTheChosenInterest() {
        // The updateLabel flag opens the label screen in the mode that saves the choice to the
        // server.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LabelActivity.class).putExtra("flag", "updateLabel");
        LabelActivity labels = Robolectric.buildActivity(LabelActivity.class, open).setup().get();
        Screens.waitForNetwork();

        LineBreakLayout choices = labels.findViewById(R.id.lbl_label_select);
        TextView chosen = null;
        // The loop keeps the last label with this text, and the assert below fails if none is
        // found.
        for (int i = 0; i < choices.getChildCount(); i++) {
            TextView label = (TextView) choices.getChildAt(i);
            if ("桌游聚会".equals(label.getText().toString())) {
                chosen = label;
            }
        }
        assertNotNull(chosen);
        chosen.performClick();
        labels.findViewById(R.id.btn_label_submit).performClick();
        Screens.waitForNetwork();

        Map<String, String> sent = StubServer.lastRequest("mapi/index.php/uc_settings/edit_like");
        assertNotNull(sent);
        assertEquals("桌游聚会", sent.get("content"));
        // Besides saving, the screen is expected to return the chosen label to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(labels).getResultCode());
        assertEquals("桌游聚会", shadowOf(labels).getResultIntent().getStringExtra("labels"));
    }

    @Test
    public void aFreeDealWhoseDetailsCantBeReadSaysSo() {
        // Its times are missing, so the form can't be filled.
        Robolectric.buildActivity(EditFreeActivity.class, new Intent().putExtra("mid", "302")).setup();
        Screens.waitForNetwork();
        assertEquals("请求失败或解析数据错误", ShadowToast.getTextOfLatestToast());
    }
}
