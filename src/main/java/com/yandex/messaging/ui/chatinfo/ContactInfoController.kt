package com.yandex.messaging.ui.chatinfo

import android.content.Context
import com.yandex.messaging.internal.GetUserInfoUseCase
import com.yandex.messaging.internal.entities.UserInfo
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.profile.Profile
import contactinfo.ContactInfoArgs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/** The contact info screen's user, as the cache knows them, handed to the view that is attached. */
class ContactInfoController(
    val context: Context,
    val router: Router,
    val arguments: ContactInfoArgs,
    val loginProvider: Profile,
    private val getUserInfo: GetUserInfoUseCase,
) {
    /** What the screen shows of the user. */
    interface ViewContract {
        fun onUserInfo(info: UserInfo, isCurrentUser: Boolean)
    }

    var viewContract: ViewContract? = null
    var currentInfo: UserInfo? = null
    val userId: String? get() = arguments.userId

    fun attach(view: ViewContract, scope: CoroutineScope) {
        viewContract = view
        getUserInfo.getUserInfo(arguments.userId).onEach { bindView2(it) }.launchIn(scope)
    }

    fun detach() {
        viewContract = null
    }
}
