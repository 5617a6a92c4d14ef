/*
 * Serializable consult group holding an id, a name, a key and an untyped list of items, each set
 * and read through accessors; toString shows only the id and the name.
 */
package cn.xiaoneng.consult;

import java.io.Serializable;
import java.util.ArrayList;

public class ConsultGroup implements Serializable {
    /**
     * groupID has a setter but no getter; only toString reads it.
     */
    private String groupID = null;
    private String groupName = null;
    private ArrayList items = null;
    private String key;

    public String getGroupName() {
        return this.groupName;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public ArrayList getItems() {
        return this.items;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String toString() {
        return "GroupID: " + this.groupID + "; GroupName: " + this.groupName;
    }
}
