package chatcreation

import android.app.Activity
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import businessitems.ChatSelectionCallbacks
import chatcreationinfo.ChatCreateInfoArguments
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.bricks.Brick
import com.yandex.bricks.BrickSlot2
import com.yandex.bricks.BrickSlotView
import com.yandex.dsl.views.ViewBindings
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.navigation.Router
import kotlinx.parcelize.Parcelize
import messagingdi.ChatCreateListFactory
import metrics.Dimens
import ru.yandex.mobile.gasstations.R

/** Opens the new chat screen from [source]. */
@Parcelize
class OpenChatCreateAction(val source: MetricaEvent) : Parcelable

/** The new chat screen's offer: with [canCreateGroups], a group or channel may be made besides a private chat. */
class ChatCreateConfig(val canCreateGroups: Boolean)

/**
 * The new chat screen: [contentBrick], the users to start a private chat with, over the rows that make a group
 * (through [callbacks]' onAddClicked) or a channel (its form, through [router]).
 */
class ChatCreateBrick(
    activity: Activity,
    private val router: Router,
    listFactory: ChatCreateListFactory,
    private val callbacks: ChatSelectionCallbacks,
    permissionManager: PermissionManager,
    config: ChatCreateConfig,
    contentBrick: Brick,
) : Brick() {

    private val root = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        val slot = BrickSlotView(context)
        addView(slot, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        BrickSlot2(slot).show(contentBrick)
        if (config.canCreateGroups) {
            addView(row(R.id.chat_create_group_row, R.string.messenger_create_group) { callbacks.onAddClicked() })
            addView(row(R.id.chat_create_channel_row, R.string.messenger_create_channel) {
                router.openChatCreateInfo(ChatCreateInfoArguments(MetricaEvent.Source.newChat, channel = true))
            })
        }
    }

    private fun LinearLayout.row(id: Int, text: Int, onClick: () -> Unit) = TextView(context).apply {
        this.id = id
        setText(text)
        textSize = 16f
        setPadding(Dimens.dp(16), Dimens.dp(14), Dimens.dp(16), Dimens.dp(14))
        ViewBindings.setTextColorAttr(this, R.attr.messagingCommonAccentTextColor)
        setOnClickListener { onClick() }
    }

    override fun getView(): View = root
}
