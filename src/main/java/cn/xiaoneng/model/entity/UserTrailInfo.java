/*
 * Plain holder for a guest's province, city and source strings. Each field is null until it is
 * set, and each getter returns whatever was last set.
 */
package cn.xiaoneng.model.entity;

/**
 * A guest's "usertrail" values: where the visitor is and which source brought them.
 */
public class UserTrailInfo {
	private String province = null;

	private String city = null;

	private String source = null;

	public String getProvince() {
		return province;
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

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
