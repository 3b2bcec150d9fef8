/*
 * Reports a view to accessibility services as a button: the node info is filled in by the default
 * setup, then its class name is replaced.
 */
package common

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/** Has accessibility services announce the view as a button. */
class ButtonAccessibilityDelegate : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Must follow super, which writes the view's own class name.
        info.className = Button::class.java.name
    }
}
