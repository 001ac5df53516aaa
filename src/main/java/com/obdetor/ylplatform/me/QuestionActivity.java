/*
 * Loads the qualification questions for the classify passed in the intent, shows each with an
 * answer box, and submits the answers one request at a time. getQuestion parses the returned JSON
 * array into list and inflates one question view per item, giving each answer box the question's
 * index as its view id. The submit button runs checkAnswers, which reads the boxes back by those
 * ids into answerList. When all boxes are filled, it starts submit at index 0, and each success
 * advances to the next answer until the last opens CheckingActivity. A RESULT_OK from that screen
 * finishes this one with RESULT_OK.
 */
package com.obdetor.ylplatform.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.QuestionResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 资格认证
 */
public class QuestionActivity extends BaseActivity {

	private LinearLayout layoutQuestion;
	private LoadDataLayout loadDataLayout;
	// 题目列表
	private List<QuestionResponse> list;
	// 答案列表
	private List<String> answerList;
	// 考试种类
	private String classify;
	// 当前提交的题目下标
	private int index = 0;
	// 是否正在逐题提交
	private boolean submitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_qusetion);
		initViews();
		// Questions are requested right after initViews, because getQuestion posts the classify
		// read there.
		getQuestion();
	}

	/**
	 * 设置从布局对象
	 */
	private void initViews() {
		setTitles("资格认证");
		list = new ArrayList<QuestionResponse>();
		answerList = new ArrayList<String>();
		// This intent extra is sent with the question request and with every answer submission.
		classify = this.getIntent().getStringExtra("classify");
		layoutQuestion = (LinearLayout) findViewById(R.id.layout_question);

		findViewById(R.id.btn_question_submit).setOnClickListener(this);

		loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {

			@Override
			public void onReload(View v, int status) {
				getQuestion();
			}

		});
	}

	/**
	 * 获取题目
	 */
	private void getQuestion() {
		loadDataLayout.setStatus(LoadDataLayout.LOADING);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("classify", classify);

		AsynHttpRequest
				.httpPostMAP(
						this,
						"https://app.example/api/user/answer",
						map,
						JSONArray.class,
						new JsonHttpRepSuccessListener<JSONArray>() {

							@Override
							public void onRequestSuccess(JSONArray obj,
									String describe) {
								try {
									loadDataLayout
											.setStatus(LoadDataLayout.SUCCESS);
									list.clear();
									// Each element is turned back into JSON text and parsed by
									// Gson into a QuestionResponse. Titles are numbered from 1, so
									// element 0 shows "1." followed by its content.
									for (int i = 0, len = obj.length(); i < len; i++) {
										QuestionResponse question = new Gson()
												.fromJson(obj.getJSONObject(i)
														.toString(),
														QuestionResponse.class);
										list.add(question);

										View view = getLayoutInflater().inflate(
												R.layout.view_question, null);
										((TextView) view
												.findViewById(R.id.tv_view_question_title))
												.setText((i + 1) + "."
														+ question.content);
										ImageView ivImage = ((ImageView) view
												.findViewById(R.id.iv_view_question_image));
										// The image view is shown only when img is non-empty.
										// Otherwise it is set to GONE so it takes no space.
										if (!Utils
												.isEmpty(question.img)) {
											ivImage.setVisibility(View.VISIBLE);
											Utils.showImage(QuestionActivity.this,
													question.img,
													R.drawable.no_banner,
													ivImage);
										} else {
											ivImage.setVisibility(View.GONE);
										}
										// 答案输入框以题目下标作为 id，提交时据此查找
										((EditText) view
												.findViewById(R.id.et_view_question_answer))
												.setId(i);
										layoutQuestion.addView(view);
									}
								} catch (Exception ex) {
									// A parse failure ends the loop. Questions added before it
									// are removed and the error status is shown.
									ex.printStackTrace();
									list.clear();
									layoutQuestion.removeAllViews();
									loadDataLayout.setStatus(LoadDataLayout.ERROR);
								}
							}

							@Override
							public void onRequestFail(int code, Object data,
									String describe) {
								loadDataLayout
										.setStatus(LoadDataLayout.ERROR);
								loadDataLayout.setErrorText(describe);
							}

						}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
	}

	/**
	 * 检查答案
	 */
	private void checkAnswers() {
		answerList.clear();
		// Answers are read in question order. The first empty one shows a toast and stops the
		// loop, leaving answerList shorter than list. With three questions and the second blank,
		// answerList holds one answer and nothing is sent.
		for (int i = 0, len = list.size(); i < len; i++) {
			// For i = 2 this looks up the answer box given id 2 when the third question was
			// inflated.
			EditText editAnswer = (EditText) findViewById(i);
			String answer = editAnswer.getText().toString().trim();
			if (Utils.isEmpty(answer)) {
				Utils.showToast(this, "请输入题目答案");
				break;
			} else {
				answerList.add(answer);
			}
		}
		// Sending starts only when every question has an answer, no chain is running and there is
		// at least one question. index is reset to 0, so a retry after a failure resends from the
		// first answer.
		if (!submitting && !list.isEmpty() && answerList.size() == list.size()) {
			submitting = true;
			index = 0;
			submit(list.get(index).id, answerList.get(index));
		}
	}

	/**
	 * 提交答案，逐题依次提交
	 */
	private void submit(String answerId, String answerStr) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("classify", classify);
		map.put("answer_id", answerId);
		map.put("user_content_answer", answerStr);

		AsynHttpRequest
				.httpPostMAP(
						this,
						"https://app.example/api/user/answerSubmit",
						map,
						Object.class,
						new JsonHttpRepSuccessListener<Object>() {

							@Override
							public void onRequestSuccess(Object obj,
									String describe) {
								// With three questions: success at index 0 (0 < 2) sends index 1,
								// success at index 1 (1 < 2) sends index 2, and success at index 2
								// fails the test, so submitting clears and the checking screen
								// opens.
								int flag = index;
								if (flag < list.size() - 1) {
									index++;
									submit(list.get(index).id,
											answerList.get(index));
								} else {
									submitting = false;
									// Request code 0 is the one onActivityResult checks.
									QuestionActivity.this.startActivityForResult(new Intent(
													QuestionActivity.this,
													CheckingActivity.class),
											0);
								}
							}

							@Override
							public void onRequestFail(int code, Object data,
									String describe) {
								// A failure stops the chain and clears the flag, so the next tap
								// on submit starts again from the first answer.
								submitting = false;
								Utils.showToast(QuestionActivity.this, describe);
							}

						}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
							submitting = false;
							Utils.showToast(QuestionActivity.this, "网络开小差啦");
						});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as leaving the checking screen without RESULT_OK, keeps this
		// screen open with its answers.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				this.setResult(Activity.RESULT_OK);
				this.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_question_submit:
			checkAnswers();
			break;
		default:
			break;
		}
	}

}
