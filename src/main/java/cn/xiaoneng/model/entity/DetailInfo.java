package cn.xiaoneng.model.entity;

/**
 * Contact profile. All fields start null, and the setters store values as given, including null.
 */
public class DetailInfo {
	// 姓名.
	private String name = null;

	// 邮箱.
	private String email = null;

	// 电话号码.
	private String phone = null;

	// 地址.
	private String address = null;

	// 公司名称.
	private String company = null;

	// 一句话描述.
	private String remark = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
