/*
 * Tests MainActivity without starting StubServer. It checks three things: the rules dialog shown
 * at start and the getShowRule flag it sets, the "isMe" extra selecting the me tab, and that
 * recreation leaves a single visible tab fragment in layout_main. The first test builds the screen
 * three times against the same application's preferences, so the order of its steps matters.
 */
package com.obdetor.ylplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.tools.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theRulesAreAskedUntilTheUserAgrees() {
        MyPreferences preferences = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        // The rules dialog appears on each start while getShowRule is false; viewing the rules
        // only leaves the flag false.
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog rule = ShadowDialog.getLatestDialog();
        rule.findViewById(R.id.tv_rule_check_only).performClick();
        assertFalse(preferences.getShowRule());

        Robolectric.buildActivity(MainActivity.class).setup();
        // A second start shows the dialog again, and agreeing sets the flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_rule_agree).performClick();
        assertTrue(preferences.getShowRule());

        // reset clears the latest dialog, so a null after the third start proves that no dialog
        // was shown, rather than finding the one from the second start.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theMeExtraOpensTheMeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isMe", true)).setup().get();
        assertEquals(R.id.rb_main_me, ((RadioGroup) main.findViewById(R.id.rg_main)).getCheckedRadioButtonId());
    }

    @Test
    public void aRecreatedMainScreenKeepsOneFragmentPerTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate destroys and rebuilds the activity; counting fragments in layout_main
        // afterwards would show a restored fragment and a newly added one as two.
        controller.recreate();

        int tabs = 0;
        int shown = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            // Only fragments placed in layout_main are counted; any others the manager holds are
            // ignored.
            if (fragment.getId() == R.id.layout_main) {
                tabs++;
                if (!fragment.isHidden()) {
                    shown++;
                }
            }
        }
        assertEquals(1, tabs);
        assertEquals(1, shown);
    }
}
