package ru.elranor.android.sdk.radar

/** How the radar decides that the device is at a station. */
enum class TankerSdkRadarAlgorithm {
    /** Within the station's payment radius. */
    RADIUS,

    /** Within the payment radius and inside the station's polygon. */
    POLYGON,
}
