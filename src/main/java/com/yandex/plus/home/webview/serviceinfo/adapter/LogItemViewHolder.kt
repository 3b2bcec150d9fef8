/*
 * Holds a row that shows logs in a nested RecyclerView, found by the log_info id and given a
 * LogPagerAdapter when the holder is built.
 */
package com.yandex.plus.home.webview.serviceinfo.adapter

import android.view.View
import binding.ViewBindingDelegate
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KProperty
import logs.LogPagerAdapter
import ru.yandex.mobile.gasstations.R

// Lazily finds the view with the given id and casts it to the expected type.
private inline fun <reified T : View> View.bind(viewId: Int) = ViewBindingDelegate { property: KProperty<*> ->
    try {
        findViewById<View>(viewId) as T
    } catch (e: ClassCastException) {
        throw RuntimeException("Invalid view binding (see cause) for $property", e)
    }
}

internal class LogItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val logInfoItem by view.bind<RecyclerView>(R.id.log_info)
    val logPagerAdapter by lazy { LogPagerAdapter() }

    /**
     * Reading logInfoItem here resolves the view during construction, so a wrong id or type fails
     * when the holder is created, and the lazy adapter is created at this point too.
     */
    init {
        logInfoItem.adapter = logPagerAdapter
    }
}
