/*
 * Plain holder of user and session fields that CustomerUser and ChatConfig extend. Some setter
 * pairs write one field: setHost and setUserId both write userId, setDisplayName and setUserName
 * both write userName, and setAvatarUrl and setUserIcon both write userIcon, so the last write
 * through either name wins. The fields are protected, so subclasses read and write them directly
 * and bypass these setters; sessionId alone is private.
 */
package cn.xiaoneng.model.entity;

public class BaseInfo {
	
	private String sessionId = null;
	
	protected String userId = null;

	protected String userName = null;

	protected String protocol = null;

	/**
	 * port, timeout, maxCount, age and sex start at -1; status, level and timestamp start at 0.
	 */
	protected int port = -1;

	protected int timeout = -1;

	protected String remark = null;

	protected String appKey = null;

	protected String language = null;

	protected int status = 0;

	protected int maxCount = -1;

	protected long timestamp = 0L;

	protected String userIcon = null;

	protected int level = 0;
	
	protected String name = null;

	protected int age = -1;

	/**
	 * No getter here; ChatConfig reads and writes it as gender.
	 */
	protected int sex = -1;

	/**
	 * The JSON text the user was parsed from.
	 */
	protected String rawJson = null;

	/**
	 * name is separate from userName; ChatConfig exposes it as the nickname.
	 */
	public String getName() {
	    return this.name;
	}
	
	public void setPort(int port){
		this.port = port;
	}
	
	public void setTimestamp(long timestamp){
		this.timestamp = timestamp;
	}
	
	public void setName(String name){
	    this.name = name;
	}

    /**
     * sessionId is private, so subclasses reach it only through this getter and setSessionId.
     */
    public String getSessionId() {
        return sessionId;
    }
    
	public void setTimeout(int timeout){
		this.timeout = timeout;
	}

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    
	public String getHost() {
		return userId;
	}
	
    public void setStatus(int status) {
        this.status = status;
    }
    
    /**
     * Writes userId, so getUserId and getHost both return the value given here.
     */
    public void setHost(String host) {
        this.userId = host;
    }

    public String getDisplayName() {
        return userName;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
    
    /**
     * ChatConfig overrides getDisplayName, so the getter may return a value other than the one
     * stored here.
     */
    public void setDisplayName(String displayName) {
        this.userName = displayName;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setLevel(int level) {
        this.level = level;
    }
    
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
    
    public int getPort() {
        return port;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Writes userIcon, the same field setUserIcon writes; the last call wins.
     */
    public void setAvatarUrl(String avatarUrl) {
        this.userIcon = avatarUrl;
    }
    
    public int getStatus() {
        return status;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getLevel() {
        return level;
    }

    public String getAvatarUrl() {
        return userIcon;
    }

    /**
     * getHost, getDisplayName and getAvatarUrl read the same user id, user name and icon URL as
     * getUserId, getUserName and getUserIcon.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Stores the text as given; ChatConfig returns it from getGuestUserInfo and CustomerUser from
     * toInfoString.
     */
    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }
}
