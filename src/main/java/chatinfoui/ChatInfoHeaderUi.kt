/*
 * Builds the chat info header as one vertical column centred horizontally: the avatar on top in a
 * fixed square, then the name, participants count, presence line and description. Each view is
 * made once from the activity and exposed for callers to fill. The presence and description lines
 * start as GONE, so they take no space until a caller shows them.
 */
package chatinfoui

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.yandex.messaging.internal.avatar.AvatarImageView
import ru.yandex.mobile.gasstations.R
import screen.ScreenUi

/** The head of chat info: the chat's avatar and name, its participants or the user's presence, and its description. */
class ChatInfoHeaderUi(activity: Activity) : ScreenUi {
    val context: Context = activity

    val avatarView = AvatarImageView(activity).apply { id = R.id.chat_info_avatar }

    val nameView = TextView(activity).apply { id = R.id.chat_info_name; textSize = 20f }

    val participantsView = TextView(activity).apply { id = R.id.chat_info_participants_count }

    val onlineStatusView = TextView(activity).apply { visibility = View.GONE }

    val descriptionView = TextView(activity).apply { visibility = View.GONE }

    override val root: View = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // Only the avatar gets explicit params, a square sized from the avatar_size_48 dimension.
        val size = resources.getDimensionPixelSize(R.dimen.avatar_size_48)
        addView(avatarView, LinearLayout.LayoutParams(size, size))
        // The list order is the on-screen order, and these views take LinearLayout's default
        // params.
        listOf(nameView, participantsView, onlineStatusView, descriptionView).forEach(::addView)
    }
}
