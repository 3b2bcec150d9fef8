// Stand-in for Huawei's location callback and result (com.huawei.hms.location).
package com.huawei.hms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {}
}
