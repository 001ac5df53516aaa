/*
 * Robolectric test of the service settings screen of 我的收益. A lone "." typed as the voice price
 * must be refused with a notice asking the user to set that price.
 */
package com.obdetor.ylplatform.love;

import static org.junit.Assert.assertEquals;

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
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The service settings screen of 我的收益: prices typed by the user. */
@RunWith(RobolectricTestRunner.class)
public class LoveIncomeEditTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void aPriceThatIsNoNumberIsRefusedWithANotice() {
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setToken("token-1001");
        LoveIncomeEditActivity screen = Robolectric.buildActivity(LoveIncomeEditActivity.class).setup().get();
        Screens.waitForNetwork();

        ((EditText) screen.findViewById(R.id.et_love_income_edit_voice)).setText(".");
        // No network wait follows the click, so the notice is expected at once.
        screen.findViewById(R.id.btn_love_income_edit_submit).performClick();

        assertEquals("请设置语音服务价格", ShadowToast.getTextOfLatestToast());
    }
}
