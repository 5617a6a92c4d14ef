/*
 * Shows the feedback form: the content input gets a text watcher, the title bar a close listener
 * and the submit button a submit listener. Each of these is built with this activity, so it can
 * reach contentInput.
 */
package cn.xiaoneng.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

@SuppressLint("HandlerLeak")
public class FeedbackActivity extends BaseActivity {
	private RelativeLayout titleBar;
	private Button submitButton;
	EditText contentInput;

	/**
	 * Created along with the activity object, before onCreate, and attached to the content input
	 * in initViews.
	 */
	TextWatcher textWatcher = new FeedbackTextWatcher(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_userfeedback);
		initViews();
	}

	private void initViews() {
		titleBar = (RelativeLayout) findViewById(R.id.sdt_chat_back);
		contentInput = (EditText) findViewById(R.id.et_content);
		submitButton = (Button) findViewById(R.id.btn_submit);
		contentInput.addTextChangedListener(textWatcher);

		titleBar.setOnClickListener(new FeedbackCloseListener(this));
		submitButton.setOnClickListener(new FeedbackSubmitListener(this));
	}
}
