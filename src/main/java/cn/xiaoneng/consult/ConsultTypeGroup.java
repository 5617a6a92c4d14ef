/*
 * Serializable consult type group holding an id, a name, a level and two untyped lists, groups and
 * subGroups, each null or -1 until set.
 */
package cn.xiaoneng.consult;

import java.io.Serializable;
import java.util.ArrayList;

public class ConsultTypeGroup implements Serializable {
    private ArrayList groups = null;
    private ArrayList subGroups = null;
    /**
     * groupID and level have setters only and are read back just through toString.
     */
    private String groupID = null;
    private String groupName = null;
    /**
     * Stays -1 until setLevel is called.
     */
    private int level = -1;

    public String getGroupName() {
        return this.groupName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setGroups(ArrayList groups) {
        this.groups = groups;
    }

    public ArrayList getGroups() {
        return this.groups;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSubGroups(ArrayList subGroups) {
        this.subGroups = subGroups;
    }

    public ArrayList getSubGroups() {
        return this.subGroups;
    }

    public String toString() {
        return "<< ConsultTypeGroup groupID: " + this.groupID + "; groupName: " + this.groupName + "; level: " + this.level + " >>; ";
    }
}
