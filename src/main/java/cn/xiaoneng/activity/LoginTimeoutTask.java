/*
 * Runnable that, while AppUtil's loading dialog is showing, sends LoginActivity.handler a what 99
 * message whose obj is a fixed error code string. If the dialog is null or hidden, it sends
 * nothing.
 */
package cn.xiaoneng.activity;

import android.os.Message;

import cn.xiaoneng.leavemsg.AppUtil;

// 加载框仍在显示时，按超时错误处理
class LoginTimeoutTask implements Runnable {
	final LoginActivity owner;

	LoginTimeoutTask(final LoginActivity owner) { 
		this.owner = owner; 
	}

	@Override 
	public void run() {
		if(AppUtil.loadingDialog != null && AppUtil.loadingDialog.isShowing()) {
			final Message m = Message.obtain();
			m.what = 99;
			m.obj  = "100092"; 

			LoginActivity.handler.sendMessage(m);
		}
	}
}
