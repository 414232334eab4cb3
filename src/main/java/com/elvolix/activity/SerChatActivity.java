/*
 * One-to-one text chat with the user named by the "userId" intent extra. A listener is registered
 * with EMChatManager in onCreate and removed in onDestroy. It turns incoming text messages from
 * that user into left-side rows. The send button sends the typed text and adds it as a right-side
 * row. Both paths append to one in-memory list that MyAdapter renders, so the conversation holds
 * only messages from this screen's lifetime.
 */
package com.elvolix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.telbeto.ui.R;
import com.elvolix.javabean.MsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服聊天：与"userId"指定的用户单聊
 */
public class SerChatActivity extends Activity implements View.OnClickListener {
	private LinearLayout backLayout;
	private ListView listView;
	private EditText contentEt;
	private Button sendButton;
	private String userId;
	private List<MsgBean> list = new ArrayList<MsgBean>();
	private MyAdapter adapter = new MyAdapter();

	// 只接收来自userId的文字消息
	private EMEventListener listener = new EMEventListener() {
		public void onEvent(EMNotifierEvent event) {
			if (event.getEvent() != EMNotifierEvent.Event.EventNewMessage) {
				return;
			}
			EMMessage message = (EMMessage) event.getData();
			if (userId.equals(message.getFrom()) && message.getBody() instanceof TextMessageBody) {
				// "L" marks a left-side row labelled 客服, with the third argument left null and the
				// received text last.
				final MsgBean msg = new MsgBean("L", "客服", null, ((TextMessageBody) message.getBody()).getMessage());
				// Appending through runOnUiThread keeps every list change on the UI thread, where
				// the adapter reads it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						list.add(msg);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ser_chat_layout);
		userId = getIntent().getStringExtra("userId");
		backLayout = (LinearLayout) findViewById(R.id.ser_chat_back_layout);
		backLayout.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.ser_chat_listview);
		listView.setAdapter(adapter);
		contentEt = (EditText) findViewById(R.id.ser_chat_content_et);
		sendButton = (Button) findViewById(R.id.ser_chat_send_button);
		sendButton.setOnClickListener(this);
		// Registered here and removed in onDestroy; without the removal, the chat manager would
		// keep calling into a finished activity.
		EMChatManager.getInstance().registerEventListener(listener);
	}

	@Override
	protected void onDestroy() {
		EMChatManager.getInstance().unregisterEventListener(listener);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ser_chat_back_layout:
			finish();
			break;
		case R.id.ser_chat_send_button:
			String text = contentEt.getText().toString();
			// Empty input sends nothing; whitespace-only text is still sent.
			if (!text.isEmpty()) {
				// The send callback is null, so the row is added at once and does not reflect
				// whether delivery succeeded.
				EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(text, userId), null);
				list.add(new MsgBean("R", "我", null, text));
				adapter.notifyDataSetChanged();
				contentEt.setText("");
			}
			break;
		default:
			break;
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MsgBean msg = list.get(position);
			View v;
			// "R" picks the right-hand layout; any other value, including "L", uses the left one.
			if (msg.getPosition().equals("R")) {
				v = View.inflate(getApplicationContext(), R.layout.chat_right_layout, null);
				((TextView) v.findViewById(R.id.chat_right_name_tv)).setText(msg.getPersonName());
				((TextView) v.findViewById(R.id.chat_right_content_tv)).setText(msg.getMessage());
			} else {
				v = View.inflate(getApplicationContext(), R.layout.chat_left_layout, null);
				((TextView) v.findViewById(R.id.chat_left_name_tv)).setText(msg.getPersonName());
				((TextView) v.findViewById(R.id.chat_left_content_tv)).setText(msg.getMessage());
			}
			return v;
		}
	}
}
