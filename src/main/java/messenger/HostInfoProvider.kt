package messenger

import android.content.Context

/** The host application as the messenger server is told of it: its package and version. */
class HostInfoProvider(private val context: Context) {
    val packageName: String get() = context.packageName

    val versionName: String?
        get() = context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
