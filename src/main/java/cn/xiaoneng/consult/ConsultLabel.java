/*
 * Serializable label with an id, consult text and a level, each null or -1 until set.
 */
package cn.xiaoneng.consult;

import java.io.Serializable;

public class ConsultLabel implements Serializable {
    private String labelId = null;
    private String consult = null;
    /**
     * Set only by setLevel and read only by toString.
     */
    private int level = -1;

    public String getLabelId() {
        return this.labelId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getConsult() {
        return this.consult;
    }

    public void setConsult(String consult) {
        this.consult = consult;
    }

    public String toString() {
        return "LabelID: " + this.labelId + "; consult: " + this.consult + "; level: " + this.level;
    }
}
