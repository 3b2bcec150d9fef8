package viewcontainer

import android.view.View
import com.yandex.plus.home.webview.container.PlusWebViewContainer
import modal.ModalContainer
import webviewpaddings.WebViewPaddings

/** Takes a dismissed sheet off the container's stack. */
internal class ModalViewCallback(
    private val container: PlusWebViewContainer,
    private val holder: ModalContainer,
) : modallisteners.ModalViewCallback {
    override fun onDismiss(isFullHeight: Boolean) = container.handleContainerHidden(holder)
}

/** Takes a hidden full-screen holder off the container's stack. */
internal class SimpleViewCallback(
    private val holder: ModalContainer,
    private val container: PlusWebViewContainer,
) : () -> Unit {
    override fun invoke() = container.handleContainerHidden(holder)
}

/** Shows a holder once it is laid out and puts it on the container's stack. */
internal class ShowOnLayoutListener(
    private val holder: ModalContainer,
    private val container: PlusWebViewContainer,
    private val tag: String,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        v.removeOnLayoutChangeListener(this)
        holder.show()
        container.containers.add(ViewEntry(holder, tag))
    }
}

/** Hands the presenter the system bars' insets that the container's pages keep free. */
internal class InsetsPaddingsCallback(private val container: PlusWebViewContainer) : (WebViewPaddings) -> Unit {
    override fun invoke(paddings: WebViewPaddings) = container.presenter.updatePaddings(paddings)
}

/** Closes the topmost holder, the story's, when its page asks to close the stories. */
internal open class ModalHolder(private val container: PlusWebViewContainer) : stories.StoryEventListener {
    override fun onCloseStories() {
        container.containers.lastOrNull()?.view?.hide()
    }
}

/** Closes the stories list's holder when one of its pages asks to close the stories. */
internal class StoriesListHolder(container: PlusWebViewContainer) : ModalHolder(container)
