/*
 * Wraps one DetailInfo, null until setInfo; CustomerUser exposes it via getDetail.
 */
package cn.xiaoneng.model.entity;

public class UserDetail {

	private DetailInfo info;
	
	public DetailInfo getInfo() {
		return info;
	}

	public void setInfo(DetailInfo info) {
		this.info = info;
	}

}
