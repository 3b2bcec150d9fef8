/*
 * Asks the pay API whether the user's contacts still need collecting, with a page theme that
 * follows the current UI, and caches the answer. getState returns null until updateContactsStatus
 * has succeeded once. A failed or timed-out call only logs, so any earlier state stays in place.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.data.contacts

import com.yandex.plus.pay.internal.model.PlusPayWebCollectContactsParams
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import com.yandex.plus.ui.core.theme.PlusTheme
import fx0.ContactsCollectionRepository
import fx0.ContactsCollectionState
import com.yandex.plus.pay.internal.PlusPayInternal
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import l41.s_2
import com.yandex.plus.core.analytics.logging.Logger
import rv0.ActivityBinder
import u0.isDarkTheme
import java.util.concurrent.CancellationException

internal class ContactsCollectionRepositoryImpl(
    private val plusPayInternal: PlusPayInternal,
    private val actualContextHolder: ActivityBinder,
    private val themeFlow: s_2<PlusTheme>,
    private val logger: Logger,
) : ContactsCollectionRepository {

    /**
     * The suspending update writes this field and getState may read it from another thread, so the
     * write must be visible without locking.
     */
    @Volatile
    private var state: ContactsCollectionState? = null

    override fun getState(): ContactsCollectionState? = state

    override suspend fun updateContactsStatus() {
        logger.info(PayUILogTag.TARIFFICATOR, "Contacts.Loading.Start")

        // Dark mode is resolved from the current theme value together with the current activity.
        val isDarkMode = themeFlow.value.isDarkTheme(actualContextHolder.getActivity())
        val theme = if (isDarkMode) {
            PlusPayWebCollectContactsParams.PageTheme.DARK
        } else {
            PlusPayWebCollectContactsParams.PageTheme.LIGHT
        }
        val params = PlusPayWebCollectContactsParams(
            pageTheme = theme,
        )

        // A timeout becomes a failure; any other cancellation is rethrown.
        try {
            // TimeoutCancellationException is a subclass of CancellationException, so its catch
            // must come first. Otherwise a timeout would be rethrown instead of logged.
            Result.success(
                withTimeout(API_TIMEOUT) {
                    plusPayInternal.getContactsApi().collectContacts(params)
                }
            )
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }.onSuccess { result ->
            logger.info(PayUILogTag.TARIFFICATOR, "Contacts.Loading.Success: result=$result")

            // When contacts are already collected, the url and skip text are dropped. Otherwise
            // both are kept for the collection page.
            state = if (result.alreadyCollected) {
                ContactsCollectionState.AlreadyCollected
            } else {
                ContactsCollectionState.Collect(result.url, result.skipText)
            }
        }.onFailure { throwable ->
            logger.error(PayUILogTag.TARIFFICATOR, "Contacts.Loading.Error", throwable)
        }
    }

    private companion object {
        /**
         * The value is in milliseconds, so a call that takes 1.2 s ends as a logged failure.
         */
        const val API_TIMEOUT = 1000L
    }
}
