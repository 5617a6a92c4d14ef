/*
 * Public fields of one transferred visitor session, with no behaviour of its own.
 */
package cn.xiaoneng.util2;

/**
 * One transferred visitor session, as T2DConnectionManager fills it from a transfer notice.
 */
public class TransferData {
    public int type;
    public String srcId;
    public String chatSessionId;
    public String guestUserId;
    public String reason;
    public String param;
}
