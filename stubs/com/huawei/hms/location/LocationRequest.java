// Stand-in for Huawei's location request (com.huawei.hms.location): priority, interval and number of updates.
package com.huawei.hms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 1000;
    private int numUpdates = Integer.MAX_VALUE;

    public static LocationRequest create() { return new LocationRequest(); }

    public LocationRequest setPriority(int priority) { this.priority = priority; return this; }
    public LocationRequest setInterval(long interval) { this.interval = interval; return this; }
    public LocationRequest setNumUpdates(int numUpdates) { this.numUpdates = numUpdates; return this; }
    public int getPriority() { return priority; }
    public long getInterval() { return interval; }
    public int getNumUpdates() { return numUpdates; }
}
