/*
 * Reacts to clicks in the participants list. A user click opens the own profile when the user's
 * guid matches the stored personal guid, and opens contact info otherwise. Group and department
 * clicks open the business screen for this chat, but only when CallPermissionUtils reports the
 * feature enabled for the experiment config. The storage state behind the guid check is observed
 * from onAttach in a private scope that onDetach cancels.
 */
package com.yandex.messaging.ui.chatinfo.participants

import business.OpenBusinessAction
import chatparticipants.ParticipantsListCallbacks
import com.yandex.messaging.ExistingChatRequest
import com.yandex.messaging.internal.PersonalInfoUseCase
import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.internal.storage.ChatStorageState
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.navigation.Router
import config.ExperimentConfig
import contactinfo.ContactInfoArgs
import features.CallPermissionUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import personalinfo.observeStorage
import profile.OpenProfileAction
import scopes.CoroutineScopes

class ParticipantsListDelegate(
    scopes: CoroutineScopes,
    private val router: Router,
    private val chatRequest: ExistingChatRequest,
    private val personalInfoUseCase: PersonalInfoUseCase,
    private val experimentConfig: ExperimentConfig,
) : ParticipantsListCallbacks {

    /**
     * Owned by this delegate and cancelled in onDetach.
     */
    private val scope: CoroutineScope = scopes.createScope(true)
    /**
     * Stays null until observeStorage first emits, and while it is null every user click goes to
     * contact info.
     */
    private var storage: ChatStorageState? = null

    /**
     * Selection is ignored; only clicks trigger navigation.
     */
    override fun onItemSelected(item: BusinessItem) {
    }

    override fun onItemClick(item: BusinessItem) {
        val source = MetricaEvent.Origin.PARTICIPANTS
        when (item) {
            is BusinessItem.User -> {
                val currentStorage = storage
                // For example, a clicked guid equal to personalGuid opens the own profile instead
                // of a contact card.
                if (currentStorage != null && currentStorage.personalGuid == item.guid) {
                    router.openProfile(OpenProfileAction(source))
                } else {
                    router.openContactInfo(ContactInfoArgs(source, null, item.guid))
                }
            }

            else -> {
                // When this check fails, clicks on groups, departments or other non-user items do
                // nothing.
                if (CallPermissionUtils.isEnabled(experimentConfig)) {
                    when (item) {
                        is BusinessItem.Group -> {
                            router.openBusiness(
                                OpenBusinessAction(
                                    source,
                                    chatRequest.chatId(),
                                    item.id,
                                    item.name
                                )
                            )
                        }

                        is BusinessItem.Department -> {
                            router.openBusiness(
                                OpenBusinessAction(
                                    source,
                                    chatRequest.chatId(),
                                    item.id,
                                    item.name
                                )
                            )
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    override fun onAttach() {
        personalInfoUseCase.observeStorage()
            .onEach { storage = it }
            .launchIn(scope)
    }

    override fun onDetach() {
        // Cancels the scope's job, which stops the storage observation, so the scope is not reused
        // after detach.
        scope.coroutineContext.cancel()
    }

}
