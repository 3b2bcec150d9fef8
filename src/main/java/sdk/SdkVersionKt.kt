/*
 * Tells whether the device runs Android 10 (API 29, Q) or later.
 */
package sdk

import android.os.Build

fun isAtLeastQ(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
