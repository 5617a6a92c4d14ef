/*
 * Callback interface that reports error codes, event logs, record changes and item updates, each
 * as plain values.
 */
package cn.xiaoneng.callback;

public interface ChatStatusListener {
     void onErrorCode(int code);

     void onEventLog(String settingId, String settingName, String source, int deviceType);

     void onRecordChanged(String settingId, String settingName, int action);

     void onItemUpdate(String visitorId, int action);
}
