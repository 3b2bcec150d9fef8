package modallisteners

import android.view.View
import com.yandex.plus.home.webview.container.modal.ModalView
import modal.ModalContent
import modal.ModalViewHeight

/** Sizes a modal sheet once its container is laid out (the size needs the container's height). */
internal class ModalLayoutChangeListener(
    private val content: ModalContent,
    private val modalView: ModalView,
    private val sizeStrategy: ModalViewHeight,
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        v.removeOnLayoutChangeListener(this)
        modalView.applySize(content, sizeStrategy)
    }
}
