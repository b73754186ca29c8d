/*
 * A queued server operation on a device, ordered by ascending requestId so the oldest stored
 * request sorts first.
 */
package com.lanlafen.core.device;

import java.io.Serializable;

public class DeviceRequest implements Serializable, Comparable {
    public int requestId;
    public String requestData;
    public int operate;

    @Override
    public int compareTo(Object another) {
        DeviceRequest ar = (DeviceRequest) another;
        if (ar.requestId > requestId)
            return -1;
        if (ar.requestId < requestId)
            return 1;
        return 0;
    }
}
