package cn.xiaoneng.callback;

/**
 * Callbacks for error codes, event logs, record changes and item updates.
 */
public interface ChatStatusListener {
     void onErrorCode(int code);

     void onEventLog(String first, String second, String third, int value);

     void onRecordChanged(String first, String second, int value);

     void onItemUpdate(String item, int value);
}
