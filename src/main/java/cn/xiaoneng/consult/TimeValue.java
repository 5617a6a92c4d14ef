/*
 * Serializable holder of one long timestamp; with no setter, it reads 0.
 */
package cn.xiaoneng.consult;

import java.io.Serializable;

public class TimeValue implements Serializable {
    private long timestamp;

    public long getTimestamp() {
        return this.timestamp;
    }
}
