package displaychat

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import androidx.annotation.DimenRes
import chatinfo.ChatInfoUseCase
import com.yandex.messaging.ChatRequest
import disposable.Disposable
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Hands a chat's name, and an avatar of the given size, to a view each time the chat's info comes,
 * until the subscription is closed. The avatar is a circle in a colour of the chat's own.
 */
class AvatarLoader(private val context: Context, private val chatInfoUseCase: ChatInfoUseCase) {

    fun subscribe(chatRequest: ChatRequest, @DimenRes size: Int, view: ChatItemView): Disposable {
        val scope = MainScope()
        val pixels = context.resources.getDimensionPixelSize(size)
        chatInfoUseCase(chatRequest).onEach { info ->
            val avatar = ShapeDrawable(OvalShape()).apply {
                intrinsicWidth = pixels
                intrinsicHeight = pixels
                paint.color = AVATAR_COLORS[Math.floorMod(info.chatId.hashCode(), AVATAR_COLORS.size)]
            }
            view.setNameAndAvatar(info.name ?: info.chatId, avatar)
        }.launchIn(scope)
        return Disposable { scope.cancel() }
    }

    private companion object {
        val AVATAR_COLORS = intArrayOf(0xFF3D7BF7.toInt(), 0xFF2EB872.toInt(), 0xFFF7A23D.toInt(), 0xFFB05CE0.toInt())
    }
}
