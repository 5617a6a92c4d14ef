/*
 * Serializable pairing of a label id with response text; labelId can be set but only toString
 * reads it.
 */
package cn.xiaoneng.consult;

import java.io.Serializable;

public class LabelResponse implements Serializable {
    private String labelId = null;
    private String response = null;

    public String getResponse() {
        return this.response;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String toString() {
        return "LabelID: " + this.labelId + "; response: " + this.response;
    }
}
