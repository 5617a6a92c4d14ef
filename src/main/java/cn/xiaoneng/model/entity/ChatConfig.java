/*
 * Extends BaseInfo with the state of one guest conversation: paging, retry, location, site, unread
 * and flag values, plus a transfer session and an alias. Its guest-prefixed accessors delegate to
 * BaseInfo's user methods. Because getDisplayName is overridden, code that reads the display name
 * through a BaseInfo reference gets the alias when it is enabled.
 */
package cn.xiaoneng.model.entity;

import cn.xiaoneng.util2.TransferData;

public class ChatConfig extends BaseInfo {

    private int pageIndex = 0;

	// 搜索结果集大小.
	private int pageSize = 0;
	
	/**
	 * locale is the only text field with a non-null default.
	 */
	private String locale = "zh-CN";
	
	private String source = null;
	
	private String note = null;
	
	private int deviceType = 0;
	
	private int maxRetry = -1;
	
	private TransferData session = null;

    private UserTrailInfo agent = null;
    
    private FlaggedValue alias = null;

	private String province = null;

	private String city = null;

	private String userType = null;

	private String siteId = null;

	private String extraInfo = null;

	private int transferOrInvite = 0;

	private int isReport = 0;

	private int unreadCount = 0;

	private int flag = 0;

	private int mediaType = 0;

	public void setSession(TransferData session) {
		this.session = session;
	}
	
	/**
	 * When alias is present and enabled, its value replaces the stored user name, even when that
	 * value is null.
	 */
	@Override
	public String getDisplayName(){
        // FlaggedValue is enabled only for flag 1: an alias with flag 1 and value "VIP" returns
        // "VIP", while flag 0, flag 2 or a null alias returns userName.
        return alias!=null&&alias.isEnabled()?
                alias.getValue():userName;
	}
	
	public void setMaxRetry(int maxRetry) {
		this.maxRetry = maxRetry;
	}
	
	public void setPageSize(int pageSize){
		this.pageSize = pageSize;
	}
	
	/**
	 * Writes deviceType, not a separate count: setThreadCount(4) makes getDeviceType() return 4,
	 * and a later setDeviceType overwrites it.
	 */
	public void setThreadCount(int threadCount){
		this.deviceType = threadCount;
	}

	/**
	 * Writes source, so getAccountId and getSource always agree; the last of setAccountId and
	 * setSource wins.
	 */
	public void setAccountId(String accountId){
		this.source = accountId;
	}

	public int getMaxRetry() {
		return maxRetry;
	}

    public int getPageIndex() {
    	return pageIndex;
    }
    
	public int getPageSize() {
		return pageSize;
	}
	
	public int getThreadCount() {
		return deviceType;
	}

	public String getAccountId() {
		return source;
	}
	
	/*
	 * Guest record accessors. The id, name, icon, age, sex and raw JSON live in BaseInfo; the
	 * source (also getAccountId), the device type (also getThreadCount), the last message note
	 * and the recent (last message) time timestamp.
	 */
	public String getGuestUserId() {
		return getUserId();
	}

	public void setGuestUserId(String guestUserId) {
		setUserId(guestUserId);
	}

	public String getGuestUserName() {
		return getUserName();
	}

	public void setGuestUserName(String guestUserName) {
		setUserName(guestUserName);
	}

	public String getGuestUserIcon() {
		return getUserIcon();
	}

	public void setGuestUserIcon(String guestUserIcon) {
		setUserIcon(guestUserIcon);
	}

	/**
	 * Returns BaseInfo's rawJson directly; setGuestUserInfo writes it through setRawJson.
	 */
	public String getGuestUserInfo() {
		return rawJson;
	}

	public void setGuestUserInfo(String guestUserInfo) {
		setRawJson(guestUserInfo);
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * The only getter for BaseInfo's sex field, which starts at -1.
	 */
	public int getGender() {
		return sex;
	}

	public void setGender(int gender) {
		this.sex = gender;
	}

	public String getNote() {
		return note;
	}

	public String getLastMessage() {
		return note;
	}

	/**
	 * setLastMessage and setLatestMessage both write note, which getNote and getLastMessage both
	 * return.
	 */
	public void setLastMessage(String lastMessage) {
		this.note = lastMessage;
	}

	public void setLatestMessage(String latestMessage) {
		this.note = latestMessage;
	}

	public long getRecentTime() {
		return timestamp;
	}

	/**
	 * setRecentTime, setUpdateRecentTime and setLastMessageTime all write BaseInfo's timestamp:
	 * setRecentTime(100) then setLastMessageTime(200) makes getRecentTime() return 200.
	 */
	public void setRecentTime(long recentTime) {
		this.timestamp = recentTime;
	}

	public void setUpdateRecentTime(long updateRecentTime) {
		this.timestamp = updateRecentTime;
	}

	public long getLastMessageTime() {
		return timestamp;
	}

	public void setLastMessageTime(long lastMessageTime) {
		this.timestamp = lastMessageTime;
	}

	/**
	 * The CRM name, shown in brackets before the guest name in the consultation list.
	 */
	public String getNickname() {
		return name;
	}

	/**
	 * Writes BaseInfo's name, the same field getName returns.
	 */
	public void setNickname(String nickname) {
		this.name = nickname;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public int getTransferOrInvite() {
		return transferOrInvite;
	}

	public void setTransferOrInvite(int transferOrInvite) {
		this.transferOrInvite = transferOrInvite;
	}

	/**
	 * isReport, transferOrInvite, unreadCount and flag are stored as given, with no range check.
	 */
	public int getIsReport() {
		return isReport;
	}

	public void setIsReport(int isReport) {
		this.isReport = isReport;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	/**
	 * 1 marks the contact; T2DMessageHandler keeps the mark when either copy has it.
	 */
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getMediaType() {
		return mediaType;
	}
}
