/*
 * Walks the partner authentication form against StubServer. It grants camera and storage, stores a
 * token and user id, picks the same PNG for both ID photos, fills the ID number and a date,
 * chooses the second pay way and submits. The checks read StubServer's last requests and the
 * latest toast: the pay request goes out, payment reports failure, and no opening request follows.
 */
package com.obdetor.ylplatform.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.tools.MyPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import server.StubServer;

/** 联盟合伙人认证: both ID photos are uploaded, and the order goes out and stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void theIdPhotosAreUploadedAndTheOrderStaysUnpaid() throws IOException {
        // Granted before the screen is built, so any permission check made while picking the
        // photos already passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setToken("token-1001");
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setUserId("1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnionSQZFHAuthActivity.class).putExtra("unionId", "1");
        UnionSQZFHAuthActivity screen = Robolectric.buildActivity(UnionSQZFHAuthActivity.class, intent).setup().get();
        Screens.waitForNetwork();

        File picture = new File(screen.getCacheDir(), "id.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Both image views are given the one file, each through its own pick.
        Screens.pickPhoto(screen, R.id.iv_zxs_auth_front, picture);
        Screens.pickPhoto(screen, R.id.iv_zxs_auth_behind, picture);

        // Name, sex, phone and email come from the user's consultant profile.
        ((EditText) screen.findViewById(R.id.et_zxs_auth_id)).setText("110101199001011234");
        // The date row opens a wheel dialog, and tapping done accepts its preset date without
        // turning any wheel.
        screen.findViewById(R.id.layout_zxs_auth_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wheel_date_done).performClick();
        // The pay ways: WeChat, then Alipay, whose stand-in leaves the order unpaid.
        ((ViewGroup) screen.findViewById(R.id.rg_zxs_auth_pay)).getChildAt(1).performClick();
        screen.findViewById(R.id.btn_zxs_auth_submit).performClick();
        Screens.waitForNetwork();

        // The second pay radio is expected to send pay_way "5" in the pay request.
        assertEquals("5", StubServer.lastRequest("api/union/getOrderPayLeader").get("pay_way"));
        // PayTask.payV2 answers resultStatus "6001" unless testResultStatus is set, and this test
        // leaves it unset, so the screen shows its failure toast.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // A null last request means api/consult/openZfh was never called after the unpaid order.
        assertNull(StubServer.lastRequest("api/consult/openZfh"));
    }
}
