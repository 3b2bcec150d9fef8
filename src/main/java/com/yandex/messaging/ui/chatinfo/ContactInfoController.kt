package com.yandex.messaging.ui.chatinfo

import android.content.Context
import chatinfo.ChatInfoUseCase
import com.yandex.messaging.AvatarUrls
import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.internal.GetUserInfoUseCase
import com.yandex.messaging.internal.UserBlocker
import com.yandex.messaging.internal.authorized.userInfo
import com.yandex.messaging.internal.entities.UserInfo
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.profile.Profile
import contactinfo.ContactInfoArgs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/** The contact info screen's user, as the cache knows them, handed to the view that is attached. */
class ContactInfoController(
    val context: Context,
    val router: Router,
    val arguments: ContactInfoArgs,
    val loginProvider: Profile,
    private val getUserInfo: GetUserInfoUseCase,
    private val getChatInfo: ChatInfoUseCase,
    val userBlocker: UserBlocker,
) {
    /** What the screen shows of the user. */
    interface ViewContract {
        fun onUserInfo(info: UserInfo, isCurrentUser: Boolean)

        /** The private chat with the user, once the server has it. */
        fun onChatInfo(info: ChatInfo)
    }

    var viewContract: ViewContract? = null
    var currentInfo: UserInfo? = null
    val userId: String? get() = arguments.userId

    fun attach(view: ViewContract, scope: CoroutineScope) {
        viewContract = view
        // A user whom the cache has not named yet is named by the server.
        getUserInfo.getUserInfo(arguments.userId).onEach { cached ->
            bindView2(cached)
            if (cached.displayName == cached.guid) serverUserInfo(cached.guid)?.let { bindView2(it) }
        }.launchIn(scope)
        // The private chat with the user, asked for by the request the write action opens (the server knows its id).
        getChatInfo.execute(AvatarUrls.privateChatRequest(arguments.userId)).onEach { bindView1(it) }.launchIn(scope)
    }

    /** The user as the server names them, asked as the signed-in user once one is. */
    private suspend fun serverUserInfo(guid: String): UserInfo? = loginProvider.userComponentHolder.components().first().userInfo(guid)

    fun detach() {
        viewContract = null
    }
}
