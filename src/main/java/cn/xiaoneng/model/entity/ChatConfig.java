package cn.xiaoneng.model.entity;

import cn.xiaoneng.util2.ChatListener;

/**
 * Chat settings layered on BaseInfo. Locale defaults to "zh-CN" and maxRetry to -1 until set.
 */
public class ChatConfig extends BaseInfo {

    private int pageIndex = 0;

	// 搜索结果集大小.
	private int pageSize = 0;
	
	private String locale = "zh-CN";
	
	private String accountId = null;
	
	private String note = null;
	
	private int threadCount = 0;
	
	private int maxRetry = -1;
	
	private ChatListener session = null;

    private UserTrailInfo agent = null;
    
    private FlaggedValue alias = null;

	public void setSession(ChatListener session) {
		this.session = session;
	}
	
	/**
	 * When alias is present and enabled, its value replaces the stored backup host, even when that
	 * value is null.
	 */
	@Override
	public String getBackupHost(){
        String backupHostString =  alias!=null&&alias.isEnabled()?
                alias.getValue():backupHost;
        return backupHostString;
	}
	
	public void setMaxRetry(int maxRetry) {
		this.maxRetry = maxRetry;
	}
	
	public void setPageSize(int pageSize){
		this.pageSize = pageSize;
	}
	
	public void setThreadCount(int threadCount){
		this.threadCount = threadCount;
	}

	public void setAccountId(String accountId){
		this.accountId = accountId;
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
		return threadCount;
	}

	public String getAccountId() {
		return accountId;
	}
	
}
