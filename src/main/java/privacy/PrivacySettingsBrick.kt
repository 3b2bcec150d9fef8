package privacy

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.yandex.bricks.Brick
import com.yandex.messaging.internal.actions.Actions
import com.yandex.messaging.ui.settings.SelectOptionDialog
import com.yandex.messaging.ui.settings.privacy.PrivacyController
import com.yandex.messaging.ui.settings.privacy.PrivacySettingItemBrick
import java.io.Closeable
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import com.yandex.messaging.ui.settings.privacy.TitleHandler
import ru.yandex.mobile.gasstations.R

/**
 * The settings screen's privacy section: a row for each privacy setting (who may write to the user, see them
 * online, find them), read from the server on attach, and the blocked users row.
 */
class PrivacySettingsBrick(
    private val activity: Activity,
    private val actions: Actions,
    private val controller: PrivacyController,
) : Brick() {

    interface Listener {
        /** The blocked users row was tapped. */
        fun openTrackedScreen()
    }

    var listener: Listener? = null

    private val rows = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    private val items = HashMap<String, PrivacySettingItemBrick>()
    private var loading: Closeable? = null

    init {
        rows.addView(TextView(activity).apply {
            setText(R.string.messaging_blocked_users)
            setPadding(PADDING, PADDING, PADDING, PADDING)
            setOnClickListener { listener?.openTrackedScreen() }
        })
    }

    override fun getView(): View = rows

    override fun onBrickAttach() {
        super.onBrickAttach()
        loading = controller.load()
        controller.settings().onEach { settings ->
            for (data in settings) {
                val item = items.getOrPut(data.key) {
                    // Only who may write to the user can be limited to contacts.
                    PrivacySettingItemBrick(activity, actions, SelectOptionDialog(activity), data.handle(TitleHandler()), data.key != PRIVATE_CHATS)
                        .also { rows.addView(it.getView(), rows.childCount - 1) }
                }
                item.bind(data)
            }
        }.launchIn(brickScope())
    }

    override fun onBrickDetach() {
        super.onBrickDetach()
        loading?.close()
        loading = null
    }

    private companion object {
        const val PADDING = 48
        const val PRIVATE_CHATS = com.yandex.messaging.internal.entities.PrivacyBucket.PRIVATE_CHATS
    }
}
