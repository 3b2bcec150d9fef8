/*
 * Hand-written view binding for the navigation layout: inflate inflates it into parent and looks
 * up the navigation container by id, which then serves both as the binding's root and as
 * fragmentContainer.
 */
package com.yandex.bank.sdk.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import ru.yandex.mobile.gasstations.R

/**
 * The views of layout/bank_sdk_navigation_fragment.
 */
class NavigationFragmentBinding private constructor(
    private val rootView: FrameLayout,
    val fragmentContainer: FrameLayout
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): NavigationFragmentBinding {
            val root = inflater.inflate(R.layout.bank_sdk_navigation_fragment, parent, attachToParent)
            val container = root.findViewById<FrameLayout>(R.id.bank_sdk_navigation_container)
            // The container fills both slots, so getRoot and fragmentContainer return one view.
            return NavigationFragmentBinding(container, container)
        }
    }
}
