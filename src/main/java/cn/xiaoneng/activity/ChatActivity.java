package cn.xiaoneng.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.xiaoneng.R;
import cn.xiaoneng.core.ChatControllerImpl;

/**
 * The chat window with the visitor that ConsultationItemClickListener started the chat with.
 */
public class ChatActivity extends BaseActivity {
	TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_chat);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(ChatControllerImpl.getInstance().visitorName);
	}
}
