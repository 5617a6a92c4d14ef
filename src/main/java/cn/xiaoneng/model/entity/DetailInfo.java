/*
 * Groups six URL strings for one site; UserDetail holds an instance through getInfo, and
 * CustomerUser reaches that UserDetail through getDetail.
 */
package cn.xiaoneng.model.entity;

/**
 * The system URLs of the agent's site (the login reply's enterinfo.system_url). All fields start
 * null, and the setters store values as given, including null.
 */
public class DetailInfo {
	// get_untreated_leavemsg_num.
	private String untreatedLeaveMsgNumUrl = null;

	// get_chat_summary.
	private String chatSummaryUrl = null;

	// submit_chat_summary.
	private String submitChatSummaryUrl = null;

	// custom_smile.
	private String customSmileUrl = null;

	// get_fast_reply.
	private String fastReplyUrl = null;

	// get_visitor_source.
	private String visitorSourceUrl = null;

	/**
	 * Each getter and setter pair maps to exactly one field, with no parsing, trimming or checking
	 * of the URL text.
	 */
	public String getUntreatedLeaveMsgNumUrl() {
		return untreatedLeaveMsgNumUrl;
	}

	public void setUntreatedLeaveMsgNumUrl(String untreatedLeaveMsgNumUrl) {
		this.untreatedLeaveMsgNumUrl = untreatedLeaveMsgNumUrl;
	}

	public String getChatSummaryUrl() {
		return chatSummaryUrl;
	}

	public void setChatSummaryUrl(String chatSummaryUrl) {
		this.chatSummaryUrl = chatSummaryUrl;
	}

	public String getSubmitChatSummaryUrl() {
		return submitChatSummaryUrl;
	}

	public void setSubmitChatSummaryUrl(String submitChatSummaryUrl) {
		this.submitChatSummaryUrl = submitChatSummaryUrl;
	}

	public String getCustomSmileUrl() {
		return customSmileUrl;
	}

	public void setCustomSmileUrl(String customSmileUrl) {
		this.customSmileUrl = customSmileUrl;
	}

	/**
	 * Setting one URL leaves the other five unchanged; there is no bulk setter or reset.
	 */
	public String getFastReplyUrl() {
		return fastReplyUrl;
	}

	public void setFastReplyUrl(String fastReplyUrl) {
		this.fastReplyUrl = fastReplyUrl;
	}

	public String getVisitorSourceUrl() {
		return visitorSourceUrl;
	}

	public void setVisitorSourceUrl(String visitorSourceUrl) {
		this.visitorSourceUrl = visitorSourceUrl;
	}
}
