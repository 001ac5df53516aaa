/*
 * Renders the user's orders and runs the action button on each one. getView labels the category
 * and status, then picks the button from pay_status and from whether the signed-in user is the
 * order's consultant: it may send a server request, enter a room, reopen the consultant's page,
 * open evaluation or reporting, or be hidden. Entering a room posts getRoom, makes sure a TUILogin
 * session exists through loginTRTC, and then doOperation starts a video or audio call or opens
 * ChatActivity. After a successful cancelDetail request, the registered OnCancelListener is
 * notified.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.home.TeacherDetailsActivity;
import com.obdetor.ylplatform.me.EvaluateActivity;
import com.obdetor.ylplatform.me.ReportActivity;
import com.obdetor.ylplatform.msg.ChatActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.OrderResponse;
import com.obdetor.ylplatform.tools.MyPreferences;
import com.obdetor.ylplatform.tools.Utils;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuikit.tuicallengine.TUICallDefine;
import com.tencent.qcloud.tuikit.tuicallkit.TUICallKit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterOrder extends BaseAdapter {
	// SDKAppID placeholder
	private static final int SDK_APP_ID = 0;

	private final List<OrderResponse.Order> list;
	private final LayoutInflater inflater;
	private final Context context;
	/**
	 * Optional; cancelOrder checks it for null before calling it.
	 */
	private OnCancelListener onCancelListener;

	public void setOnCancelListener(OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	public AdapterOrder(Context context, List<OrderResponse.Order> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public OrderResponse.Order getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_order, null);
			viewHolder = new ViewHolder();
			viewHolder.tvType = convertView.findViewById(R.id.tv_adapter_order_type);
			viewHolder.tvStatus = convertView.findViewById(R.id.tv_adapter_order_status);
			viewHolder.tvClassic = convertView.findViewById(R.id.tv_adapter_order_classic);
			viewHolder.tvHour = convertView.findViewById(R.id.tv_adapter_order_hour);
			viewHolder.tvAmount = convertView.findViewById(R.id.tv_adapter_order_amount);
			viewHolder.btnEnter = convertView.findViewById(R.id.btn_adapter_order_enter);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		OrderResponse.Order data = getItem(position);

		viewHolder.tvType.setText("类型：" + getTypeStr(data.cate));
		viewHolder.tvClassic.setText("咨询内容：" + data.class_two_name);
		viewHolder.tvHour.setText("咨询时长：" + data.duration + "分钟");
		viewHolder.tvStatus.setText(getStatusStr(data.pay_status));
		viewHolder.tvAmount.setText("订单费用：￥" + data.total_price);
		// Clears any listener left on a recycled row, because the 等待中 and 待支付 branches set none
		// and would otherwise run the previous order's action.
		viewHolder.btnEnter.setOnClickListener(null);

		//当前用户是否为该订单的咨询师
		if (data.consult_user_id.equals(MyPreferences.getInstance(context).getUserId())) {
			// Consultant side: status 1 offers 开始服务, status 5 offers entering the room, and every
			// other status hides the button.
			if (data.pay_status == 1) {
				viewHolder.btnEnter.setVisibility(View.VISIBLE);
				viewHolder.btnEnter.setText("开始服务");
				viewHolder.btnEnter.setBackgroundResource(R.drawable.theme_20);
				viewHolder.btnEnter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 开始服务 sends the cancelDetail request with type "2"; cancelOrder reports
						// the result.
						cancelOrder(data, "2");
					}
				});
			} else if (data.pay_status == 5) {
				viewHolder.btnEnter.setVisibility(View.VISIBLE);
				viewHolder.btnEnter.setText("进入房间");
				viewHolder.btnEnter.setBackgroundResource(R.drawable.theme_20);
				viewHolder.btnEnter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						enterRoom(data);
					}
				});
			} else {
				viewHolder.btnEnter.setVisibility(View.GONE);
			}
		} else {
			// Client side: statuses 1 and 2 show a label with no click action, 3 reopens the
			// consultant's details, 4 and 9 open evaluation, 5 enters the room, 6 opens reporting,
			// and any other status hides the button.
			if (data.pay_status == 1) {
				viewHolder.btnEnter.setVisibility(View.VISIBLE);
				viewHolder.btnEnter.setText("等待中");
				viewHolder.btnEnter.setBackgroundResource(R.drawable.gray_20);
			} else if (data.pay_status == 2) {
				viewHolder.btnEnter.setVisibility(View.VISIBLE);
				viewHolder.btnEnter.setText("待支付");
				viewHolder.btnEnter.setBackgroundResource(R.drawable.theme_20);
			} else if (data.pay_status == 3) {
				viewHolder.btnEnter.setVisibility(View.VISIBLE);
				viewHolder.btnEnter.setText("再次服务");
				viewHolder.btnEnter.setBackgroundResource(R.drawable.theme_20);
				viewHolder.btnEnter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context, TeacherDetailsActivity.class).putExtra("teacherId", data.consult_user_id));
					}
				});
			} else if (data.pay_status == 4 || data.pay_status == 9) {
				viewHolder.btnEnter.setVisibility(View.VISIBLE);
				viewHolder.btnEnter.setText("去评价");
				viewHolder.btnEnter.setBackgroundResource(R.drawable.theme_20);
				viewHolder.btnEnter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context, EvaluateActivity.class).putExtra("orderId", data.id));
					}
				});
			} else if (data.pay_status == 5) {
				viewHolder.btnEnter.setVisibility(View.VISIBLE);
				viewHolder.btnEnter.setText("进入房间");
				viewHolder.btnEnter.setBackgroundResource(R.drawable.theme_20);
				viewHolder.btnEnter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						enterRoom(data);
					}
				});
			} else if (data.pay_status == 6) {
				viewHolder.btnEnter.setVisibility(View.VISIBLE);
				viewHolder.btnEnter.setText("去投诉");
				viewHolder.btnEnter.setBackgroundResource(R.drawable.theme_20);
				viewHolder.btnEnter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ReportActivity receives the order id as targetId together with type "1".
						context.startActivity(new Intent(context, ReportActivity.class).putExtra("targetId", data.id).putExtra("type", "1"));
					}
				});
			} else {
				viewHolder.btnEnter.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Posts order_id and the given type. On success it shows a toast and notifies
	 * onCancelListener; a server failure shows its describe text, and a network error shows a
	 * generic message. The list itself is not changed here.
	 */
	private void cancelOrder(OrderResponse.Order data, String type) {
		Map map = new HashMap<>();
		map.put("order_id", data.id);
		map.put("type", type);
		AsynHttpRequest.httpPostMAP(context, "https://app-server.example/api/Order/cancelDetail", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
			@Override
			public void onRequestSuccess(Object obj, String describe) {
				Utils.showToast(context, "操作成功");
				if (onCancelListener != null) {
					onCancelListener.onCancelDone();
				}
			}

			@Override
			public void onRequestFail(int code, Object data, String describe) {
				Utils.showToast(context, describe);
			}
		}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
	}

	private void enterRoom(OrderResponse.Order data) {
		Map map = new HashMap<>();
		map.put("user_id", data.user_id);
		map.put("order_id", data.id);
		// The order id is sent as both order_id and room_id.
		map.put("room_id", data.id);
		AsynHttpRequest.httpPostMAP(context, "https://app-server.example/api/Order/getRoom", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
			@Override
			public void onRequestSuccess(Object obj, String describe) {
				if (!TUILogin.isUserLogined()) {
					loginTRTC(data);
				} else {
					doOperation(data);
				}
			}

			@Override
			public void onRequestFail(int code, Object data, String describe) {
				Utils.showToast(context, describe);
			}
		}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
	}

	/**
	 * Logs in with the stored user id and userSig. doOperation runs only from onSuccess, while
	 * onError logs the code and shows the message.
	 */
	private void loginTRTC(OrderResponse.Order data) {
		String userSig = MyPreferences.getInstance(context).getUserSig();
		TUILogin.login(context, SDK_APP_ID, MyPreferences.getInstance(context).getUserId(), userSig,
								new TUICallback() {
									@Override
									public void onSuccess() {
										Utils.loge("login success");
										doOperation(data);
									}

									@Override
									public void onError(int errorCode, String errorMessage) {
										Utils.loge("login failed, errorCode: " + errorCode + " msg:" + errorMessage);
										Utils.showToast(context, errorMessage);
									}
								});
	}

	/**
	 * Picks the other party: a client reaches the consultant and a consultant reaches the client.
	 * If the stored id matches neither party, targetId and targetName are left empty.
	 */
	private void doOperation(OrderResponse.Order data) {
		String targetId = "";
		String targetName = "";

		String userId = MyPreferences.getInstance(context).getUserId();
		if (userId.equals(data.user_id)) {
			targetId = data.consult_user_id;
			targetName = data.consult_name;
		} else if (userId.equals(data.consult_user_id)) {
			targetId = data.user_id;
			targetName = data.username;
		}
		// cate 1 starts a video call, 2 starts an audio call, 3 or 4 open a one-to-one chat
		// without gifts, and any other cate does nothing.
		if (data.cate == 1) {
			TUICallKit.createInstance(context).call(targetId, TUICallDefine.MediaType.Video);
		} else if (data.cate == 2) {
			TUICallKit.createInstance(context).call(targetId, TUICallDefine.MediaType.Audio);
		} else if (data.cate == 3 || data.cate == 4) {
			Bundle bundle = new Bundle();
			bundle.putString("chatId", targetId);
			bundle.putString("chatName", targetName);
			// 1: 单聊
			bundle.putInt("chatType", 1);
			bundle.putBoolean("showGift", false);
			context.startActivity(new Intent(context, ChatActivity.class).putExtras(bundle));
		}
	}

	/**
	 * Maps statuses 1 to 8 to labels; any other value, such as 9, gets the same 已完成 label as 4.
	 */
	private String getStatusStr(int status) {
		if (status == 1) {
			return "已支付";
		}
		if (status == 2) {
			return "待支付";
		}
		if (status == 3) {
			return "已取消";
		}
		if (status == 4) {
			return "已完成";
		}
		if (status == 5) {
			return "进行中";
		}
		if (status == 6) {
			return "已评价";
		}
		if (status == 7) {
			return "申诉中";
		}
		if (status == 8) {
			return "已退款";
		}
		return "已完成";
	}

	/**
	 * Categories 3 and 4 share the text-consultation label; an unknown category gives an empty
	 * string, so the row reads just "类型：".
	 */
	private String getTypeStr(int cate) {
		if (cate == 1) {
			return "视频咨询";
		}
		if (cate == 2) {
			return "语音咨询";
		}
		if (cate == 3 || cate == 4) {
			return "文字咨询";
		}
		return "";
	}

	class ViewHolder {
		TextView tvType;
		TextView tvStatus;
		TextView tvClassic;
		TextView tvHour;
		TextView tvAmount;
		Button btnEnter;
	}

	/**
	 * Called once for each successful cancelOrder response.
	 */
	public interface OnCancelListener {
		void onCancelDone();
	}
}
