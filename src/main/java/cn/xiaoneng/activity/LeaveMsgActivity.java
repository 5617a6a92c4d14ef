/*
 * Leave-message form for the current chat session. All four inputs start hidden, and
 * fillFormFromData shows each one that the session's form fields mark visible or required. It also
 * records, per field, whether that field is marked visible. Helpers check phone and email formats
 * and strip unwanted characters, and copyUserInfo copies the session user into a request. The
 * background, back and finish controls get listeners built with this activity, and message 22 is
 * sent for the current chat when the form opens.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.xiaoneng.R;
import cn.xiaoneng.core.ChatControllerImpl;
import cn.xiaoneng.core.ChatSession;
import cn.xiaoneng.api.FormField;
import cn.xiaoneng.api.ItemData;
import cn.xiaoneng.api.MessageSender;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LeaveMsgActivity extends Activity {
	/**
	 * Set on each onCreate and not cleared in this class.
	 */
	public static LeaveMsgActivity instance = null;
	public static Dialog loadingDialog;

	private RelativeLayout backLayout;
	private TextView finishButton;
	private RelativeLayout rootLayout;

	/**
	 * Each flag becomes true only when its field's visible value is 1; a field shown only because
	 * it is required leaves its flag false.
	 */
	boolean leaveMsgValid = false;
	boolean nameValid = false;
	boolean phoneValid = false;
	boolean emailValid = false;

	InputMethodManager inputMethodManager;
	EditText nameInput;
	EditText phoneInput;
	EditText leaveMsgInput;
	EditText emailInput;
	TextWatcher leaveMsgWatcher = new LeaveMsgTextWatcher(this);

	Toast toast;

	private WindowManager windowManager;
	int screenHeight;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_leavemsgpage);

		instance = this;

		backLayout = (RelativeLayout) findViewById(R.id.sdt_chat_back);
		rootLayout = (RelativeLayout) findViewById(R.id.re_father);
		finishButton = (TextView) findViewById(R.id.sdk_leave_finish);

		leaveMsgInput = (EditText) findViewById(R.id.tv_leavemsg);
		nameInput = (EditText) findViewById(R.id.tv_name);
		phoneInput = (EditText) findViewById(R.id.tv_phone);
		emailInput = (EditText) findViewById(R.id.tv_email);

		leaveMsgInput.setVisibility(View.GONE);
		nameInput.setVisibility(View.GONE);
		phoneInput.setVisibility(View.GONE);
		emailInput.setVisibility(View.GONE);

		leaveMsgInput.addTextChangedListener(leaveMsgWatcher);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// The phone input class brings up a dial keypad.
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		// 33 is the text class with the email address variation.
		emailInput.setInputType(33);

		windowManager = (WindowManager) getApplicationContext().getSystemService("window");
		screenHeight = windowManager.getDefaultDisplay().getHeight();

		ChatSession session = ChatControllerImpl.getInstance().getCurrentSession();
		fillFormFromData(session);

		rootLayout.setOnClickListener(new LeaveMsgHideKeyboardListener(this));
		backLayout.setOnClickListener(new LeaveMsgCloseListener(this));
		finishButton.setOnClickListener(new LeaveMsgSubmitListener(this));

		MessageSender.getInstance().send(ChatControllerImpl.getInstance().getCurrentChatId(), 22);
	}

	/**
	 * Either flag being 1 makes the field visible. Nothing here hides a field again.
	 */
	private void setFieldVisibility(EditText field, int visiable, int required) {
		if (field == null)
			return;
		if ((visiable == 1) || (required == 1))
			field.setVisibility(View.VISIBLE);
	}

	private void fillFormFromData(ChatSession session) {
		// With no session or no form fields, every input stays hidden and every flag stays false.
		if ((session == null) || (session.formFields == null) || (session.formFields.size() == 0)) {
			return;
		}

		// Fields are matched by exact name, and names matching none of the four are ignored. A
		// repeated name sets its flag from its last entry.
		for (int i = 0; i < session.formFields.size(); i++) {
			if ("留言".equals(((FormField) session.formFields.get(i)).name)) {
				leaveMsgValid = isFlagSet(((FormField) session.formFields.get(i)).visible);
				setFieldVisibility(leaveMsgInput, ((FormField) session.formFields.get(i)).visible,
						((FormField) session.formFields.get(i)).required);
			} else if ("姓名".equals(((FormField) session.formFields.get(i)).name)) {
				nameValid = isFlagSet(((FormField) session.formFields.get(i)).visible);
				setFieldVisibility(nameInput, ((FormField) session.formFields.get(i)).visible,
						((FormField) session.formFields.get(i)).required);
			} else if ("电话".equals(((FormField) session.formFields.get(i)).name)) {
				phoneValid = isFlagSet(((FormField) session.formFields.get(i)).visible);
				setFieldVisibility(phoneInput, ((FormField) session.formFields.get(i)).visible,
						((FormField) session.formFields.get(i)).required);
			} else if ("邮箱".equals(((FormField) session.formFields.get(i)).name)) {
				emailValid = isFlagSet(((FormField) session.formFields.get(i)).visible);
				setFieldVisibility(emailInput, ((FormField) session.formFields.get(i)).visible,
						((FormField) session.formFields.get(i)).required);
			}
		}
	}

	void copyUserInfo(ChatSession session, ItemData requestBody) {
		// Copies only when both the id and the name are non-blank; otherwise requestBody is left
		// untouched.
		if ((session == null) || (session.userInfo == null) || (session.userInfo.userId == null)
				|| (session.userInfo.userId.trim().length() == 0) || (session.userInfo.userName == null)
				|| (session.userInfo.userName.trim().length() == 0)) {
			return;
		}

		requestBody.userId = session.userInfo.userId;
		requestBody.userName = session.userInfo.userName;
	}

	public void showTip(String msg) {
		toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);

		// An offset of half the screen height places the toast near the middle, for example 960 on
		// a screen 1920 high.
		toast.setGravity(Gravity.TOP, 0, screenHeight / 2);

		toast.show();
	}

	private boolean isFlagSet(int status) {
		if (status == 1) {
			return true;
		}
		return false;
	}

	final boolean isValidPhone(String number) {
		// Eleven digits: a 1, then 3, 5, 7 or 8, then nine digits, as in 13812345678. matches
		// tests the whole string, so spaces or a leading plus sign fail.
		String regularExpression = "[1][3578]\\d{9}";
		return number.matches(regularExpression);
	}

	final boolean isValidEmail(String address) {
		String regularExpression = "\\w+@\\w+\\.\\w+";
		return address.matches(regularExpression);
	}

	final String filterText(String input) {
		// The class is negated, so any character outside the listed set is removed. The set is
		// ASCII letters and digits, CJK ideographs from 一 to 龥, whitespace, the asterisk and the
		// listed full-width punctuation. For example, "a#b!" becomes "ab" because only the
		// full-width exclamation mark is kept.
		String regex = "[^a-zA-Z0-9一-龥\\s* fnrtv，,。？：；‘’！“”—……、]";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(input);

		return m.replaceAll("");
	}

	/**
	 * Builds the dialog but does not show it: the animation starts on the image and the message is
	 * set before the non-cancelable dialog takes dialog_view as its content. The result goes to
	 * the caller; the static loadingDialog is not assigned here.
	 */
	public Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);

		ImageView loadingImage = (ImageView) v.findViewById(R.id.img);

		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);

		Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);

		loadingImage.startAnimation(rotateAnimation);
		tipTextView.setText(msg);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		return loadingDialog;
	}
}
