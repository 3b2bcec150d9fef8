package com.yandex.passport.internal.interaction

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.yandex.passport.internal.ui.domik.openwith.OpenWithItem
import com.yandex.passport.legacy.lx.TaskBuilder

/** The mail applications installed, for a "link sent" screen to offer to open; the list goes to [output]. */
internal class LoadEmailClientsInteraction(
    private val context: Context,
    private val output: (List<OpenWithItem>) -> Unit,
) : Interaction() {

    /** Runs [task] (a [loadEmailClients]) and hands its list to [output]; a failure leaves the list as it was. */
    fun perform(task: TaskBuilder<List<OpenWithItem>>) {
        task.subscribe(output) { }
    }

    /** The apps that open mail, each once, with its name and icon. */
    fun loadEmailClients(): List<OpenWithItem> {
        val packageManager = context.packageManager
        val mail = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_EMAIL)
        return packageManager.queryIntentActivities(mail, 0).distinctBy { it.activityInfo.packageName }.map { info ->
            val icon = info.loadIcon(packageManager)
            val bitmap = Bitmap.createBitmap(icon.intrinsicWidth.coerceAtLeast(1), icon.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            icon.setBounds(0, 0, bitmap.width, bitmap.height)
            icon.draw(Canvas(bitmap))
            OpenWithItem(info.activityInfo.packageName, info.loadLabel(packageManager).toString(), bitmap)
        }
    }
}
