/*
 * Builds a bottom-anchored comment box and posts its text as a comment on the given item. onCreate
 * sets up the window and wires the send button; a tap reaches send(), which checks the text,
 * builds the form with the stored login token and posts it. Only a success clears the field and
 * closes the dialog. A rejected answer or a network error just shows a toast and leaves the text
 * in place, so the user can send again.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.MovementDetailsResponse;
import com.obdetor.ylplatform.tools.MyPreferences;
import com.obdetor.ylplatform.tools.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Bottom-sheet comment input for an activity or free offer. Send posts the text to
 * deal_comment/add with the item's id (as id and pid) and the caller's type ("0" official,
 * "1" activity, "2" free), as ShowTimeDetailsActivity posts its comments; on success the field is
 * cleared and the dialog closes.
 */
public class ShowDiscussDialog extends Dialog implements View.OnClickListener {

	private final Context context;
	private final MovementDetailsResponse data;
	private final String type;
	private ContainsEmojiEditText etContent;

	public ShowDiscussDialog(Context context, MovementDetailsResponse data, String type) {
		super(context, R.style.ShareDialog);
		this.context = context;
		this.data = data;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_show_discuss);
		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Assigning flags replaces every flag on the window with dim-behind alone; dimAmount 0.5
		// darkens the content behind to half.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		window.setAttributes(params);

		// etContent only exists once onCreate has run; send() reads it, and send() is reached only
		// from a click on the shown dialog.
		etContent = (ContainsEmojiEditText) findViewById(R.id.et_show_discuss_content);
		findViewById(R.id.tv_show_discuss_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_show_discuss_send) {
			send();
		}
	}

	private void send() {
		// The text is trimmed before the check, so a comment of only spaces counts as empty and
		// nothing is posted.
		String content = etContent.getText().toString().trim();
		if (Utils.isEmpty(content)) {
			Utils.showToast(context, "请输入评论内容");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		// The token comes from the app's preferences at send time, so it is the current login, not
		// the one active when the dialog was made.
		params.put("token", MyPreferences.getInstance(context).getToken());
		params.put("id", data.id);
		params.put("reply_id", "");
		// Both id and pid carry the same item id here.
		params.put("pid", data.id);
		params.put("content", content);
		params.put("type", type);
		AsynHttpRequest.httpPost(true, context,
				"https://www.app.example/mapi/index.php?act=deal_comment&act_2=add", params,
				new JsonHttpRepSuccessListener<String>() {
					@Override
					public void onRequestSuccess(String s, String describe) {
						Utils.showToast(context, describe);
						// Clearing before dismiss means that if this same instance is shown again,
						// the field starts empty.
						etContent.setText("");
						dismiss();
					}

					@Override
					public void onRequestFail(String data, String describe) {
						Utils.showToast(context, describe);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(context, "请求失败或解析数据错误");
					}
				});
	}
}
