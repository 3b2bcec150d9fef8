package displaychat

import android.graphics.drawable.Drawable

/** A view that shows a chat's name and avatar. */
interface ChatItemView {
    fun setNameAndAvatar(name: String, avatar: Drawable)
}
