/*
 * Holds one RecyclerView row that shows nine ServiceCommonItem fields, from puid and device data
 * through versions, user agent, metrica uuid and an error message. Each field is a delegated
 * property that looks up its view by layout id through the bind helper.
 */
package com.yandex.plus.home.webview.serviceinfo.adapter

import android.view.View
import binding.ViewBindingDelegate
import androidx.recyclerview.widget.RecyclerView
import com.yandex.plus.home.webview.serviceinfo.ServiceCommonItem
import kotlin.reflect.KProperty
import ru.yandex.mobile.gasstations.R

// Lazily finds the view with the given id and casts it to the expected type.
private inline fun <reified T : View> View.bind(viewId: Int) = ViewBindingDelegate { property: KProperty<*> ->
    try {
        // Only a view of the wrong type is wrapped below; if the id is missing, the null result
        // fails this non-null cast with a different exception that passes through uncaught.
        findViewById<View>(viewId) as T
    } catch (e: ClassCastException) {
        // The message names the delegated property, so a layout mismatch points straight at the
        // field bound to the wrong view type.
        throw RuntimeException("Invalid view binding (see cause) for $property", e)
    }
}

internal class CommonItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val puidItem by view.bind<ServiceCommonItem>(R.id.puid_item)
    val deviceIdItem by view.bind<ServiceCommonItem>(R.id.device_id_item)
    val deviceModelItem by view.bind<ServiceCommonItem>(R.id.device_model_item)
    val osVersionItem by view.bind<ServiceCommonItem>(R.id.os_version_item)
    val sdkVersionItem by view.bind<ServiceCommonItem>(R.id.sdk_version_item)
    val webViewVersionItem by view.bind<ServiceCommonItem>(R.id.web_view_version_item)
    val userAgentItem by view.bind<ServiceCommonItem>(R.id.user_agent_item)
    val metricaUuidItem by view.bind<ServiceCommonItem>(R.id.metrica_uuid_item)
    val errorMessageItem by view.bind<ServiceCommonItem>(R.id.error_message_item)
}
