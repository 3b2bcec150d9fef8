package uimodecore

import android.content.Context
import android.util.AttributeSet

/**
 * One themed attribute of a view: the resource id it was given ([resId], 0 for none) and how to
 * apply it. Applying again after a day/night switch resolves the resource for the new mode.
 */
open class UiModeResource(val attr: Int, private val action: (Int) -> Unit) {

    var resId: Int = 0

    fun applyResource(res: Int) {
        resId = res
        if (res != 0) action(res)
    }

    fun update() {
        if (resId != 0) action(resId)
    }
}

/**
 * Keeps a view's themed resources in step with the day/night mode: [readAttributes] records the
 * resource ids given in XML, [update] applies them again and then runs [onUpdate].
 */
class UiModeController(
    private val context: Context,
    private vararg val resources: UiModeResource,
    private val onUpdate: () -> Unit = {},
) {

    fun readAttributes(attrs: AttributeSet?) {
        if (attrs == null) return
        resources.forEach { resource ->
            val array = context.obtainStyledAttributes(attrs, intArrayOf(resource.attr))
            try {
                resource.resId = array.getResourceId(0, 0)
            } finally {
                array.recycle()
            }
        }
    }

    fun update() {
        resources.forEach { it.update() }
        onUpdate()
    }
}
