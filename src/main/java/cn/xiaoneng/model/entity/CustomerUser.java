package cn.xiaoneng.model.entity;

/**
 * Customer identity parsed from stored JSON. The inherited userId carries the encoded site key that
 * LoginUser.loadFromLocal decodes.
 */
public class CustomerUser extends BaseInfo{
	
	private String groupName = null;
	
	private String customerName = null;
	
	private String externalName = null;
	
	private String ranks = null;
	
	/**
	 * detail and connectionInfo stay null until their setters are called.
	 */
	private UserDetail detail = null;
	
	private ConnectionInfo connectionInfo = null;
	

	public void setDetail(UserDetail detail){
		this.detail = detail;
	}

	public void setConnectionInfo(ConnectionInfo connection){
		this.connectionInfo = connection;
	}
	
	public void setGroupName(String groupName){
		this.groupName = groupName;
	}
	
	public void setCustomerName(String customerName){
		this.customerName = customerName;
	}
	
	public void setExternalName(String externalName){
		this.externalName = externalName;
	}
	
	public void setRanks(String ranks){
		this.ranks = ranks;
	}

	public String getCustomerName() {
		return customerName;
	}
	
    public String getExternalName() {
        return externalName;
    }
    
	public UserDetail getDetail() {
		return detail;
	}

	/**
	 * The JSON the user was parsed from, which JsonParser.parseCustomerUserInfo reads back.
	 */
	public String toInfoString() {
		return rawJson;
	}
	
}
