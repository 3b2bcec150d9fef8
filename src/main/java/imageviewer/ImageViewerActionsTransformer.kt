package imageviewer

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.viewpager.widget.ViewPager
import com.yandex.messaging.ui.imageviewer.ImageViewerMessageActions
import disposable.Disposable
import ru.yandex.mobile.gasstations.R

/**
 * Moves the image viewer's message actions with its pages: the [bar] shows the actions and the date of the message of
 * the page that most of the screen shows among [items]. Delete and reply show once the message's menu state offers them.
 */
class ImageViewerActionsTransformer(private val bar: View, private val items: () -> List<ImageViewerItem>) : ViewPager.SimpleOnPageChangeListener() {

    /** The reads of the menu state of the message shown; closed once another message is shown. */
    val pendingJobs = ArrayList<Disposable>()

    private var shown: ImageViewerItem? = null

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = updatePage(position, positionOffset)

    /** Shows the actions of the page at [position], or of the next one once it is scrolled more than halfway ([offset]). */
    fun updatePage(position: Int, offset: Float) {
        val item = items().getOrNull(if (offset > HALF) position + 1 else position)
        if (item === shown && pendingJobs.isNotEmpty()) return
        shown = item
        pendingJobs.forEach(Disposable::close)
        pendingJobs.clear()
        val actions = item?.actions
        bar.isVisible = actions != null && actions.displayMode == ImageViewerMessageActions.DisplayMode.SHOWN
        bar.findViewById<TextView>(R.id.image_viewer_date).text = item?.date
        bind(R.id.image_viewer_share, actions?.shareAction)
        bind(R.id.image_viewer_forward, actions?.forwardAction)
        bind(R.id.image_viewer_save, actions?.saveAction)
        bind(R.id.image_viewer_delete, null)
        bind(R.id.image_viewer_reply, null)
        actions ?: return
        pendingJobs += actions.menuState { state ->
            bind(R.id.image_viewer_delete, actions.deleteAction?.takeIf { state.canDelete })
            bind(R.id.image_viewer_reply, actions.replyAction?.takeIf { state.canReply })
        }
    }

    private fun bind(id: Int, action: (() -> Unit)?) = bar.findViewById<View>(id).run {
        isVisible = action != null
        setOnClickListener { action?.invoke() }
    }

    private companion object {
        const val HALF = 0.5f
    }
}
