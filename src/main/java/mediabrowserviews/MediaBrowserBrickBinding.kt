package mediabrowserviews

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.yandex.bricks.BrickSlotView
import com.yandex.dsl.views.XmlUi
import ru.yandex.mobile.gasstations.R

/** The media browser's views: its tabs' row, the search row with its input and clear button, and the slot of the tab's list. */
class MediaBrowserBrickBinding(activity: Activity) : XmlUi<View>(activity, R.layout.msg_b_media_browser) {
    val tabs = viewFinder.find(R.id.media_browser_tabs) as LinearLayout
    val searchRow = viewFinder.find(R.id.media_browser_search)
    val inputField = viewFinder.find(R.id.media_browser_input) as EditText
    val clearButton = viewFinder.find(R.id.media_browser_clear)
    val content = viewFinder.find(R.id.media_browser_content) as BrickSlotView
}
