package com.obdetor.ylplatform.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import server.StubServer;

/** The qualification questions of a counsellor category: each shows with a box, and the answers are sent. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void theAnswersAreSent() {
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setToken("token-1001");
        // As ZXSAuthNewActivity opens it for a category that asks questions.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class).putExtra("classify", "3");
        QuestionActivity screen = Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
        Screens.waitForNetwork();

        ViewGroup questions = screen.findViewById(R.id.layout_question);
        assertEquals(2, questions.getChildCount());
        ((EditText) questions.getChildAt(0).findViewById(0)).setText("耐心等待并回应其感受");
        ((EditText) questions.getChildAt(1).findViewById(1)).setText("危及生命安全时");
        screen.findViewById(R.id.btn_question_submit).performClick();
        Screens.waitForNetwork();

        assertEquals("32", StubServer.lastRequest("api/user/answerSubmit").get("answer_id"));
        assertEquals("危及生命安全时", StubServer.lastRequest("api/user/answerSubmit").get("user_content_answer"));
        assertEquals("3", StubServer.lastRequest("api/user/answerSubmit").get("classify"));
        assertEquals(CheckingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
