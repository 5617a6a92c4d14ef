/*
 * Maps error code strings to the Chinese messages shown to users, through one lazily created
 * shared instance. getMessage returns the mapped text, or returns the code itself when it has no
 * entry or contains "网站", and returns a fixed unknown-error text for null.
 */
package cn.xiaoneng.util2;

import java.util.HashMap;

public class ErrorMessages {
	/**
	 * Stays null until the first getInstance call builds the table.
	 */
	private static ErrorMessages instance = null;

	/**
	 * Fills the whole table once. Six-digit keys such as "100071" to "100079" extend a five-digit
	 * prefix. There is no "10007" or "10008" key, so those codes come back from getMessage
	 * unchanged.
	 */
	private ErrorMessages() {
		messages = new HashMap();

		messages.put("10000", "无法连接到服务器，请检查您的网络连接！");
		messages.put("10001", "当前使用的软件版本过低，请立即升级！");
		messages.put("10002", "该用户不存在！");
		messages.put("10003", "密码验证失败，可能由于未区分大小写！");
		messages.put("10004", "登录异常，请稍后重试！");
		messages.put("10005", "该用户在其他地方登录！");
		
		messages.put("10006", "该用户已经被禁用，请联系管理员！");
		
		messages.put("100071", "获取服务器地址失败(100071)");
		messages.put("100072", "获取服务器地址失败(100072)");
		messages.put("100073", "获取服务器地址失败(100073)");
		messages.put("100074", "获取服务器地址失败(100074)");
		messages.put("100075", "获取服务器地址失败(100075)");
		messages.put("100076", "获取服务器地址失败(100076)");
		messages.put("100077", "获取服务器地址失败(100077)");
		messages.put("100078", "获取服务器地址失败(100078)");
		messages.put("100079", "获取服务器地址失败，可能由于企业账号输入错误！");
		
		messages.put("100081", "连接服务器失败，参数传输错误(100081)");
		messages.put("100082", "连接服务器失败，参数传输错误(100082)");
		messages.put("100083", "连接服务器失败，参数传输错误(100083)");
		messages.put("100084", "连接服务器失败，参数传输错误(100084)");
		
		messages.put("10009", "登录超时，请重新登录！");

		messages.put("100091", "登录异常，您使用的客户端版本与后台服务不匹配。");
		messages.put("100092", "登录超时，请稍后重试！");
		
		messages.put("00000", "与服务器连接出现异常，请重新登录！");
		messages.put("00099", "正在连接服务器！");
		
		messages.put("dh_error_10000", "用户名或密码错误，请重试！");
		messages.put("dh_error_10001", "用户名错误，请重试！");
		
		messages.put("30001", "更新地址出错，请联系管理员！（30001）");
		messages.put("300021", "可能由于网络原因，加载更新文件出错！（300021）");
		messages.put("300022", "加载更新文件出错，请您联系管理员或手动更新！（300022）");
		messages.put("30003", "解析更新文件出错了，请您联系管理员！(30003)");
		messages.put("30004", "您的磁盘空间不足，请清理后再进行安装！（30004）");
		messages.put("30005", "启动安装程序失败，请手动安装！（30005）");
		messages.put("30006", "下载文件出错，请手动升级!（30006）");
		messages.put("30007", "下载文件出错，请手动升级!（30007）");
		messages.put("30008", "手动升级失败，请联系管理员！（30008）");
	}

	public static ErrorMessages getInstance() {
		// The table is built on the first call, and later calls return that same object.
		if (instance == null) {
			instance = new ErrorMessages();
		}
		return instance;
	}

	public String getMessage(final String code) {
		String message = null;
		if (code != null) {
			// The lookup is assigned inside the condition. It runs only when the code lacks "网站",
			// and a miss falls back to the code itself. For example, "10002" gives its mapped
			// text, while "99999" gives "99999".
			if (code.indexOf("网站") >= 0 || (message = (String) messages.get(code)) == null) {
				message = code;
			}
		} else {
			message = "未知错误";
		}
		return message;
	}

	/**
	 * A raw map from code string to message string, written only by the constructor.
	 */
	private HashMap messages = null;
}
