package chatcreationinfo

import android.app.Activity
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.yandex.bricks.Brick
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.ui.chatcreate.chatcreateinfo.ChatCreateInfoBrick
import keyboard.KeyboardObserver
import kotlinx.parcelize.Parcelize
import ru.yandex.mobile.gasstations.R

/** The new group's or, with [channel], channel's form, opened from [source]. */
@Parcelize
class ChatCreateInfoArguments(val source: MetricaEvent, private val channel: Boolean) : Parcelable {
    fun isChannel() = channel
}

/** Whether the form shows its toolbar, with the menu item that makes the chat as the form's button does. */
class ChatCreateInfoConfiguration(val hasToolbar: Boolean)

/** Where the form hands the request of the chat to make. */
interface ChatCreateInfoDelegate {
    fun onCreateRequest(request: ChatRequest)
}

/** The form's toolbar: back, the form's title, and [menuItem] that makes the chat. */
class ChatCreateInfoToolbarBrick(activity: Activity, router: Router, arguments: ChatCreateInfoArguments) : Brick() {
    private val toolbar = Toolbar(activity).apply {
        setTitle(if (arguments.isChannel()) R.string.messenger_create_channel else R.string.messenger_create_group)
        setNavigationIcon(R.drawable.msg_ic_back)
        setNavigationOnClickListener { router.back() }
    }

    val menuItem: MenuItem = toolbar.menu.add(R.string.btn_create_info_ready).apply {
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        isVisible = false
    }

    override fun getView(): View = toolbar
}

/** Shows the toolbar's menu item as the keyboard comes and goes. */
class KeyboardListener(private val brick: ChatCreateInfoBrick) : KeyboardObserver.Listener {
    override fun onKeyboardVisibilityChanged(shown: Boolean) = brick.updateToolbarVisibility()
}

/** Shows the toolbar's menu item for the restored name once the restore is done. */
class RestoreAvatarRunnable(private val brick: ChatCreateInfoBrick) : Runnable {
    override fun run() = brick.updateToolbarVisibility()
}
