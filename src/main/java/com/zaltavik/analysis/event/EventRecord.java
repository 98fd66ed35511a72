/*
 * Mutable holder for one stored event, which EventEncoder fills and turns into an insert order.
 */
package com.zaltavik.analysis.event;

public class EventRecord {
    public String eventName;
    public int level;
    public int status;
    public long time;
    public String value;
    public String deviceId;
    public int reserved;
}
