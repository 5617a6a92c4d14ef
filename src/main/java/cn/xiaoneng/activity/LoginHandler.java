/*
 * Only what 99 is acted on, and other codes are ignored. Its obj must be a String error code,
 * which ErrorMessages maps to the text shown in a dialog on LoginActivity.instance. App resources
 * are closed and the loading dialog dismissed before the dialog appears.
 */
package cn.xiaoneng.activity;

import android.os.Handler;
import android.os.Message;

import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.uiview.NormalDialog;
import cn.xiaoneng.util2.ErrorMessages;

/**
 * 登录出错时关闭加载框，并弹出错误提示框
 * */
class LoginHandler extends Handler { 

	@Override
	public void handleMessage(final Message msg) {
		switch(msg.what) {
			case 99: {
				AppUtil.closeAppResources();
				AppUtil.dismissLoadingDialog();

				String errorcode = (String) msg.obj;
				String reason = ErrorMessages.getInstance().getMessage(errorcode);

				NormalDialog.show(LoginActivity.instance, 2131296271,
					reason, "确定", "取消", null).show();
				}
				break;

			default:
				break;
			}
		}
}
