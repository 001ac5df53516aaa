/*
 * Collects four independent checks on me-tab screens, each built directly after logIn stores a
 * token and a user id. The first opens the specialty picker twice. The second flips a consultant's
 * online switch on the workbench. The third submits the lecturer form before its user info has
 * loaded. The fourth reads the withdrawal record's status texts. logIn runs before each
 * buildActivity so the stored values are in place when the screen is created.
 */
package com.obdetor.ylplatform.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.tools.MyPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

/** The me tab's forms and workbench: lists, switches and submits on plain input. */
@RunWith(RobolectricTestRunner.class)
public class MeFormsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Token and user id share one suffix; the workbench test uses 2002, whose state shows 在线, and
     * the rest use 1001.
     */
    private static void logIn(String userId) {
        MyPreferences preferences = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setShowRule(true);
        preferences.setToken("token-" + userId);
        preferences.setUserId(userId);
    }

    @Test
    public void aDoubleTapOnTheSpecialtyFieldListsEachCategoryOnce() {
        logIn("1001");
        ZXSAuthNewActivity form = Robolectric.buildActivity(ZXSAuthNewActivity.class).setup().get();
        Screens.waitForNetwork();

        form.findViewById(R.id.layout_zxs_auth_well).performClick();
        // A second tap before any reply arrives: the list must still hold four categories, not
        // each one twice.
        form.findViewById(R.id.layout_zxs_auth_well).performClick();
        Screens.waitForNetwork();

        ListView categories = ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_zc_list);
        assertEquals(4, categories.getAdapter().getCount());
    }

    @Test
    public void aConsultantShownOnlineWithState3CanSwitchOffline() {
        logIn("2002");
        WorkActivity work = Robolectric.buildActivity(WorkActivity.class).setup().get();
        Screens.waitForNetwork();
        assertTrue(Screens.visibleTexts(work).contains("在线"));

        // Tapping the switch while online must send offline=2 and flip the label to 离线.
        work.findViewById(R.id.cb_manage_type).performClick();
        Screens.waitForNetwork();

        assertEquals("2", StubServer.lastRequest("api/consult/consultUpdate").get("offline"));
        assertTrue(Screens.visibleTexts(work).contains("离线"));
    }

    @Test
    public void submittingTheLecturerFormBeforeTheUserInfoArrivesDoesNotCrash() {
        logIn("1001");
        // Built without setup's later steps and without waiting, so the user info request is still
        // pending at the first tap.
        JSAuthActivity form = Robolectric.buildActivity(JSAuthActivity.class).create().start().resume().get();
        // Resumed, its user info not yet back; the user has shared (ShareActivity sets the flag)
        // and taps 提交.
        Const.isClickShare = true;
        // This first tap must not throw even though the fields filled from the user info are still
        // unset.
        form.findViewById(R.id.btn_zxs_auth_submit).performClick();
        Screens.waitForNetwork();

        // Once the user info is in, the next 提交 reaches the form's own checks.
        form.findViewById(R.id.btn_zxs_auth_submit).performClick();
        // An empty ID-number field gives this toast, so the second tap reached validation instead
        // of stopping earlier.
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCashRecordNamesAPendingAndARejectedWithdrawal() {
        logIn("1001");
        CashRecordActivity record = Robolectric.buildActivity(CashRecordActivity.class).setup().get();
        Screens.waitForNetwork();
        List<String> texts = Screens.visibleTexts(record);
        // Both statuses come from one reply; the rejected one shows its reason after 驳回：.
        assertTrue(texts.toString(), texts.contains("待审批"));
        assertTrue(texts.toString(), texts.contains("驳回：卡号有误"));
    }
}
