package mainpermissions

import android.Manifest

/** The runtime permission that notifications need. */
fun notificationsPermission(): String = Manifest.permission.POST_NOTIFICATIONS
