/*
 * Holds the server's fields for one left message. The constructor fixes them all except two values
 * set later: the time, through setTime, and the agent's reply text, through setReplyContent. Being
 * Serializable, it travels whole in an Intent extra, which works because every field is a String.
 */
package cn.xiaoneng.consult;

import java.io.Serializable;

/**
 * One left message from the leave-message list; passed between screens as the "leavemsginfo" extra.
 */
public class LeaveMessage implements Serializable {
    private String msgId;
    private String phone;
    private String message;
    private String userName;
    private String email;
    private String isRead;
    /**
     * The handling type; getStatus returns it typed as a CharSequence.
     */
    private String deal;
    private String country;
    private String province;
    private String city;
    private String pageUrl;
    private String kfId;
    private String userId;
    private String handleTime;
    /**
     * Not part of the constructor, so getTimestamp returns null until setTime is called.
     */
    private String time;
    /** 处理内容, set from the reply input before sending */
    private String handleContent;

    /**
     * Takes every field except time and handleContent, which both stay null.
     */
    public LeaveMessage(String msgId, String phone, String message, String userName, String email, String isRead, String deal,
            String country, String province, String city, String pageUrl, String kfId, String userId, String handleTime) {
        this.msgId = msgId;
        this.phone = phone;
        this.message = message;
        this.userName = userName;
        this.email = email;
        this.isRead = isRead;
        this.deal = deal;
        this.country = country;
        this.province = province;
        this.city = city;
        this.pageUrl = pageUrl;
        this.kfId = kfId;
        this.userId = userId;
        this.handleTime = handleTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getIsRead() {
        return isRead;
    }

    /** 接入用户名字 */
    public String getName() {
        return userName;
    }

    /** 留言内容 */
    public String getContent() {
        return message;
    }

    /** 留言时间 */
    public String getTimestamp() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /** 处理时间 */
    public String getHandleTime() {
        return handleTime;
    }

    /** 处理类型 */
    public CharSequence getStatus() {
        return deal;
    }

    public String getHandleContent() {
        return handleContent;
    }

    /**
     * Fills handleContent, which getHandleContent returns; it stays null until this is called.
     */
    public void setReplyContent(String handleContent) {
        this.handleContent = handleContent;
    }
}
