/*
 * Lays six equal-width grey boxes in a row and stacks a transparent numeric EditText of the same
 * height over them. Taps therefore land on the hidden field, whose text and cursor are invisible.
 * Every text change copies each typed character into its box and blanks the rest. The length
 * filter caps input at six, and reaching six fires the finish callback. The hidden field holds the
 * real value, which getStrPassword reads.
 */
package com.obdetor.ylplatform.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.tools.Utils;

/**
 * Six boxes for a six-digit code: the digits typed fill them one by one; when the sixth is in,
 * OnPasswordInputFinish.inputFinish is told, and getStrPassword gives the code.
 */
public class PasswordView extends FrameLayout {
    private static final int LENGTH = 6;

    private final TextView[] boxes = new TextView[LENGTH];
    private final EditText etInput;
    private OnPasswordInputFinish onPasswordInputFinish;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        int size = Utils.dp2px(context, 44);
        int gap = Utils.dp2px(context, 4);
        for (int i = 0; i < LENGTH; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextSize(20);
            boxes[i].setBackgroundColor(getResources().getColor(R.color.view_line, null));
            // A width of 0 with weight 1 splits the row evenly among the six boxes; the 44 dp is
            // only their height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, size, 1);
            params.setMargins(gap, 0, gap, 0);
            row.addView(boxes[i], params);
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        etInput = new EditText(context);
        etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        etInput.setTextColor(Color.TRANSPARENT);
        etInput.setBackgroundColor(Color.TRANSPARENT);
        etInput.setCursorVisible(false);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < LENGTH; i++) {
                    // Typing "123" puts 1, 2 and 3 into boxes 0 to 2 and clears boxes 3 to 5. A
                    // deletion redraws the same way, so the boxes always mirror the field.
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                // Fires on every change that leaves six characters, so deleting a digit and typing
                // one again fires it again. With no listener set, nothing happens.
                if (s.length() == LENGTH && onPasswordInputFinish != null) {
                    onPasswordInputFinish.inputFinish();
                }
            }
        });
        // Added after the row, so in the FrameLayout it sits on top and receives the touches.
        addView(etInput, new LayoutParams(LayoutParams.MATCH_PARENT, size));
    }

    public void setOnFinishInput(OnPasswordInputFinish onPasswordInputFinish) {
        this.onPasswordInputFinish = onPasswordInputFinish;
    }

    public String getStrPassword() {
        return etInput.getText().toString();
    }

    public interface OnPasswordInputFinish {
        void inputFinish();
    }
}
