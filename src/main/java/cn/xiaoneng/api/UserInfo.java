/*
 * Fields start as null and zero until the caller fills them.
 */
package cn.xiaoneng.api;

/**
 * A recorded voice clip to send: its file and its length in seconds.
 */
public class UserInfo {
	public String fileName = null;
	public int duration = 0;
}
