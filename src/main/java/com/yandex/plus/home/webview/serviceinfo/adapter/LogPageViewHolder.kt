/*
 * Binds the row views of one log entry in a RecyclerView list to ten typed properties. Each
 * property's ViewBindingDelegate block looks up a child of the row view by id and casts it to
 * ServiceCommonItem. A view of another type becomes a RuntimeException that keeps the cast failure
 * as its cause. The properties share no state beyond the row view passed to the constructor.
 */
package com.yandex.plus.home.webview.serviceinfo.adapter

import android.view.View
import binding.ViewBindingDelegate
import androidx.recyclerview.widget.RecyclerView
import com.yandex.plus.home.webview.serviceinfo.ServiceCommonItem
import ru.yandex.mobile.gasstations.R

/**
 * Every lookup below searches only inside this row view, so the inflated row layout has to contain
 * each id with a ServiceCommonItem behind it.
 */
internal class LogPageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The lookup runs inside the ViewBindingDelegate block, and the block gets the property so the error message
     * can name it.
     */
    val sessionId: ServiceCommonItem by ViewBindingDelegate { property ->
        try {
            // The view is fetched as plain View so that the explicit cast, not findViewById's type
            // parameter, is where a mismatched view class fails with the ClassCastException caught
            // below.
            view.findViewById<View>(R.id.sessionId) as ServiceCommonItem
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    val timestamp: ServiceCommonItem by ViewBindingDelegate { property ->
        try {
            view.findViewById<View>(R.id.timestamp) as ServiceCommonItem
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    val tag: ServiceCommonItem by ViewBindingDelegate { property ->
        try {
            view.findViewById<View>(R.id.tag) as ServiceCommonItem
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    val level: ServiceCommonItem by ViewBindingDelegate { property ->
        try {
            view.findViewById<View>(R.id.level) as ServiceCommonItem
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    /**
     * The property name is camelCase while the resource id is snake_case (raw_level), so renaming
     * one does not rename the other.
     */
    val rawLevel: ServiceCommonItem by ViewBindingDelegate { property ->
        try {
            view.findViewById<View>(R.id.raw_level) as ServiceCommonItem
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    val location: ServiceCommonItem by ViewBindingDelegate { property ->
        try {
            view.findViewById<View>(R.id.location) as ServiceCommonItem
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    val function: ServiceCommonItem by ViewBindingDelegate { property ->
        try {
            view.findViewById<View>(R.id.function) as ServiceCommonItem
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    val thread: ServiceCommonItem by ViewBindingDelegate { property ->
        try {
            view.findViewById<View>(R.id.thread) as ServiceCommonItem
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    /**
     * The thread_sequence id follows the same snake_case mapping, here to threadSequence.
     */
    val threadSequence: ServiceCommonItem by ViewBindingDelegate { property ->
        try {
            view.findViewById<View>(R.id.thread_sequence) as ServiceCommonItem
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    val message: ServiceCommonItem by ViewBindingDelegate { property ->
        try {
            // Unlike the other nine fields, this id comes from com.yandex.passport.R rather than
            // the app's own R class, so the row layout must use that resource id for the message
            // view.
            view.findViewById<View>(com.yandex.passport.R.id.message) as ServiceCommonItem
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
}
