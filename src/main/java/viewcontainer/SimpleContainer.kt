package viewcontainer

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import modal.ModalContainer
import modal.ModalContent

/**
 * The holder of a full-screen view of the home container (a full format inside a full display): it covers the
 * views under it, slides in from the side when its slide animation is on, and is hidden on back unless its
 * content goes back itself; once hidden, its callback tells the container.
 */
internal class SimpleContainer(context: Context) : FrameLayout(context), ModalContainer {

    private var content: ModalContent? = null
    private var callback: (() -> Unit)? = null
    private var isSlideAnimationEnabled = false

    init {
        // Invisible rather than gone, so that it is laid out: the container shows it after its first layout.
        visibility = View.INVISIBLE
        // Taps fall on the shown page, never through to the views under it.
        isClickable = true
    }

    fun setSimpleViewCallback(callback: (() -> Unit)?) {
        this.callback = callback
    }

    fun setIsSlideAnimationEnabled(isEnabled: Boolean) {
        isSlideAnimationEnabled = isEnabled
    }

    override fun setContent(content: ModalContent?) {
        removeAllViews()
        content?.let { addView(it.getView(), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        this.content = content
    }

    override fun show() {
        visibility = View.VISIBLE
        if (isSlideAnimationEnabled) {
            translationX = width.toFloat()
            animate().translationX(0f).start()
        }
        content?.onShow()
    }

    override fun onBackPressed(): Boolean {
        if (content?.onBackPressed() == true) return true
        // A holder already hidden passes the press on.
        if (visibility != View.VISIBLE) return false
        hide()
        return true
    }

    override fun hide() {
        if (visibility != View.VISIBLE) return
        content?.onHide()
        visibility = View.GONE
        callback?.invoke()
    }

    override fun reset() = hide()
}
