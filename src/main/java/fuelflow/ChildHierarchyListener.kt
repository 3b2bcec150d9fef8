package fuelflow

import android.view.View
import android.view.ViewGroup

/** Lays [host] out again whenever a screen is pushed onto or popped off its navigation stack. */
class ChildHierarchyListener(private val host: View) : ViewGroup.OnHierarchyChangeListener {

    override fun onChildViewAdded(parent: View?, child: View?) = host.requestLayout()

    override fun onChildViewRemoved(parent: View?, child: View?) = host.requestLayout()
}
