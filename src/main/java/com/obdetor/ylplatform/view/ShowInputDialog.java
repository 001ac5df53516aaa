/*
 * Shows a one-line text prompt, fills its title, label, hint and starting text from the
 * constructor, and hands the trimmed result to an optional OnInputDoneListener. The input type is
 * chosen from the type string in onCreate, so it must be given before the dialog is shown; any
 * other value keeps the field's type from the layout.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdetor.ylplatform.R;

/**
 * Asks for one line of text: a title, the field (starting with text, showing hint), the label (a
 * unit) after it, and cancel / confirm. type is "", "number", "number_d" (with a decimal point)
 * or "phone". Confirm reports the trimmed text.
 */
public class ShowInputDialog extends Dialog implements View.OnClickListener {
    private final String title, text, label, type, hint;
    private EditText etInput;
    private OnInputDoneListener onInputDoneListener;

    public ShowInputDialog(Context context, String title, String text, String label, String type, String hint) {
        super(context, R.style.ShareDialog);
        this.title = title;
        this.text = text;
        this.label = label;
        this.type = type;
        this.hint = hint;
    }

    public void setOnInputDoneListener(OnInputDoneListener onInputDoneListener) {
        this.onInputDoneListener = onInputDoneListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_show_input);
        ((TextView) findViewById(R.id.tv_show_input_title)).setText(title);
        ((TextView) findViewById(R.id.tv_show_input_label)).setText(label);
        etInput = findViewById(R.id.et_show_input);
        etInput.setHint(hint);
        if ("number".equals(type)) {
            etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("number_d".equals(type)) {
            // number_d adds the decimal flag to the number class, so the keyboard offers a decimal
            // point; plain number allows digits only.
            etInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if ("phone".equals(type)) {
            etInput.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        etInput.setText(text);
        // Puts the cursor after the starting text, so typing adds to it rather than coming before
        // it.
        etInput.setSelection(etInput.getText().length());
        findViewById(R.id.tv_show_input_cancel).setOnClickListener(this);
        findViewById(R.id.tv_show_input_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog first; only confirm then reports, and nothing is reported
        // when no listener was set.
        dismiss();
        if (v.getId() == R.id.tv_show_input_ok && onInputDoneListener != null) {
            // The text is read after dismiss; the EditText keeps its content, so the value is
            // still there.
            onInputDoneListener.onInputDone(etInput.getText().toString().trim());
        }
    }

    public interface OnInputDoneListener {
        void onInputDone(String str);
    }
}
