/*
 * Walks the consultant certification from the me tab to the question sheet, building each next
 * screen from the intent the previous one queued. The form is filled step by step. First come the
 * job type and the area, through SetAreaActivity, whose result is fed back with receiveResult.
 * Then two ID photos through pick, a specialty category and kind, and a time. The first 提交 opens
 * ShareActivity. After a link share, the second 提交 sends consultDredgeNew, whose photo URLs and
 * class_id are checked, and then opens QuestionActivity. Answers typed into its two generated rows
 * are sent by answerSubmit, and CheckingActivity is started for a result.
 */
package com.obdetor.ylplatform.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.team.ShareActivity;
import com.obdetor.ylplatform.tools.MyPreferences;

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
import java.util.Map;

import server.StubServer;

/** 我的 → 咨询师认证 → 咨询师认证 form for a category that asks questions: the answers are sent. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Builds a screen from an intent and waits for its start-up requests, so each step sees loaded
     * data.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        Screens.waitForNetwork();
        return screen;
    }

    /** Picks a picture of this width for the photo through the picker; returns its stored URL. */
    private static String pick(Activity form, int photo, int width) throws IOException {
        // The width goes into both the file name and the bitmap, so the two photos are distinct
        // files and each upload names its own.
        File picture = new File(form.getCacheDir(), "id" + width + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 30-pixel-high ARGB bitmap written as PNG; PNG is lossless, so the quality argument
            // of 100 has no effect.
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Screens.pickPhoto(form, photo, picture);
        // The URL is built from the file name the stub recorded for the last upload, which must be
        // the one this pick caused; it is compared later with what the form sends.
        return "https://platform.example/" + StubServer.lastRequest("api/common/upload").get("file");
    }

    @Test
    public void theFormLeadsToTheQuestionsAndTheAnswersAreSent() throws IOException {
        // Granted up front so the photo picker path does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyPreferences preferences = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setShowRule(true);
        preferences.setToken("token-1001");
        preferences.setUserId("1001");
        MainActivity main = open(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isMe", true));
        AdapterView<?> entries = main.findViewById(R.id.mgv_me_func);
        for (int i = 0; i < entries.getCount(); i++) {
            // Matched by text, so the grid's order does not matter.
            if ("咨询师认证".equals(entries.getItemAtPosition(i))) {
                entries.performItemClick(entries.getChildAt(i), i, i);
            }
        }
        AuthActivity auth = open(AuthActivity.class, shadowOf(main).getNextStartedActivity());
        auth.findViewById(R.id.layout_auth_zx).performClick();
        // Name, sex and phone come from the user's consultant profile.
        ZXSAuthNewActivity form = open(ZXSAuthNewActivity.class, shadowOf(auth).getNextStartedActivityForResult().intent);

        form.findViewById(R.id.layout_add_zxs_job).performClick();
        Screens.waitForNetwork();
        // Accepts the job-type dialog with its first offered choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_type_submit).performClick();

        form.findViewById(R.id.layout_add_zxs_area).performClick();
        // The area screen is started for a result, and the same intent is kept to hand its result
        // back below.
        Intent areaIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        SetAreaActivity area = open(SetAreaActivity.class, areaIntent);
        area.findViewById(R.id.tv_set_area).performClick();
        Screens.waitForNetwork();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wheel_date_done).performClick();
        ((EditText) area.findViewById(R.id.et_set_area)).setText("人民路1号");
        area.findViewById(R.id.btn_set_area).performClick();
        // Robolectric does not route results between built activities; receiveResult delivers the
        // area screen's result code and intent to the form as onActivityResult would.
        shadowOf(form).receiveResult(areaIntent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());

        String front = pick(form, R.id.iv_zxs_auth_front, 40);
        String behind = pick(form, R.id.iv_zxs_auth_behind, 50);

        // 专长方向: 情感咨询, whose questions follow, and one of its kinds.
        form.findViewById(R.id.layout_zxs_auth_well).performClick();
        Screens.waitForNetwork();
        Dialog wells = ShadowDialog.getLatestDialog();
        ListView categories = wells.findViewById(R.id.lv_select_zc_list);
        // Position 1 is the second category; clicking it loads its kinds, hence the wait.
        categories.performItemClick(null, 1, 1);
        Screens.waitForNetwork();
        // The kinds list sits inside the expanded category row, so it is found through that row's
        // view.
        ListView kinds = categories.getChildAt(1).findViewById(R.id.mlv_adapter_zc);
        kinds.performItemClick(null, 0, 0);
        // Picking kind 0 and then submitting closes the specialty choice with both values set.
        wells.findViewById(R.id.btn_select_zc_submit).performClick();

        form.findViewById(R.id.layout_zxs_auth_time).performClick();
        // The wheel's done button accepts its default time.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wheel_date_done).performClick();

        // The first 提交 asks for a share first.
        form.findViewById(R.id.btn_zxs_auth_submit).performClick();
        // ShareActivity is started plainly, not for a result.
        ShareActivity share = open(ShareActivity.class, shadowOf(form).getNextStartedActivity());
        share.findViewById(R.id.layout_share_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_share_type_link).performClick();
        // After the link share, the same form instance is tapped again; it is not rebuilt.
        form.findViewById(R.id.btn_zxs_auth_submit).performClick();
        Screens.waitForNetwork();

        Map<String, String> sent = StubServer.lastRequest("api/consult/consultDredgeNew");
        assertEquals(front, sent.get("card_f_img"));
        assertEquals(behind, sent.get("card_b_img"));
        // The category picked at position 1 is sent as class_id "2", the same value answerSubmit
        // later sends as classify.
        assertEquals("2", sent.get("class_id"));
        QuestionActivity screen = open(QuestionActivity.class, shadowOf(form).getNextStartedActivityForResult().intent);

        ViewGroup questions = screen.findViewById(R.id.layout_question);
        // One row per question of the chosen category; two are expected.
        assertEquals(2, questions.getChildCount());
        ((EditText) questions.getChildAt(0).findViewById(0)).setText("耐心等待并回应其感受");
        ((EditText) questions.getChildAt(1).findViewById(1)).setText("危及生命安全时");
        // The fields above are found by view ids 0 and 1, their row's index, so each row's field
        // uses its position as its id.
        screen.findViewById(R.id.btn_question_submit).performClick();
        Screens.waitForNetwork();

        // answer_id and user_content_answer match the second row's answer, so only the final
        // request's values are checked.
        assertEquals("32", StubServer.lastRequest("api/user/answerSubmit").get("answer_id"));
        assertEquals("危及生命安全时", StubServer.lastRequest("api/user/answerSubmit").get("user_content_answer"));
        assertEquals("2", StubServer.lastRequest("api/user/answerSubmit").get("classify"));
        // The check screen is started for a result once the answers are sent.
        assertEquals(CheckingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
