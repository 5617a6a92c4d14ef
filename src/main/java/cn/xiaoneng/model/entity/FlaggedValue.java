/*
 * A string with an int flag; isEnabled holds only when flag equals 1.
 */
package cn.xiaoneng.model.entity;

public class FlaggedValue {
	private int flag = 0;
    public String value =null;
    public boolean isEnabled(){
        return flag==1;
    }
	public String getValue() {
		return value;
	}
}
