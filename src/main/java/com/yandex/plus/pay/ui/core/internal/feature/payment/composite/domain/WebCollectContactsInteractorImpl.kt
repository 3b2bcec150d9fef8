/*
 * Fetches the web contacts-collection result in the background and hands it to the caller later.
 * prepare() picks a dark or light page theme and starts the fetch as a Deferred in its own scope.
 * getCollectContacts() waits for that Deferred for a bounded time and turns a timeout, a failure
 * or an already-collected result into null. prepare() must run before getCollectContacts(), and
 * release() cancels every fetch still running.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain

import com.yandex.plus.pay.internal.model.PlusPayWebCollectContactsParams
import com.yandex.plus.pay.internal.model.PlusPayWebCollectContactsResult
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import com.yandex.plus.ui.core.theme.PlusTheme
import com.yandex.plus.pay.internal.PlusPayInternal
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withTimeoutOrNull
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.ui.core.internal.navigation.ActivityBinder
import com.yandex.plus.ui.core.theme.isDarkTheme

internal class WebCollectContactsInteractorImpl(
    private val plusPayInternal: PlusPayInternal,
    private val actualContextHolder: ActivityBinder,
    private val themeFlow: StateFlow<PlusTheme>,
    private val logger: Logger,
    ioDispatcher: CoroutineDispatcher,
) : CollectContactsInteractor {

    /**
     * Holds the fetch started by the latest prepare(); it stays null until then, and
     * getCollectContacts() rejects that state.
     */
    private var job: Deferred<PlusPayWebCollectContactsResult>? = null

    /**
     * The SupervisorJob stops one failed fetch from cancelling the scope, so a later prepare() can
     * still launch a new one.
     */
    private val scope = CoroutineScope(ioDispatcher + SupervisorJob())

    override fun prepare() {
        logger.info(PayUILogTag.CONTACTS, "Start getting collect contacts url")
        // The theme is read once here, so a theme change after prepare() does not reach the
        // requested page.
        val pageTheme = if (themeFlow.value.isDarkTheme(actualContextHolder.context)) {
            PlusPayWebCollectContactsParams.PageTheme.DARK
        } else {
            PlusPayWebCollectContactsParams.PageTheme.LIGHT
        }
        val params = PlusPayWebCollectContactsParams(pageTheme)
        // Calling prepare() again replaces job without cancelling the earlier fetch, which keeps
        // running in scope until it ends or release() is called.
        this.job = scope.async {
            plusPayInternal.collectContactsService.getWebCollectContacts(params)
        }.also { deferred ->
            deferred.invokeOnCompletion { throwable ->
                if (throwable != null) {
                    logger.error(PayUILogTag.CONTACTS, "Getting collect contacts url is finished", throwable)
                } else {
                    logger.info(PayUILogTag.CONTACTS, "Getting collect contacts url is finished")
                }
            }
        }
    }

    override suspend fun getCollectContacts(): PlusPayWebCollectContactsResult? {
        // Throws IllegalArgumentException when prepare() was never called.
        require(job != null) { "Need to call prepare() before getting collect contacts url" }
        // A timeout counts as a failure, any other cancellation is rethrown.
        val result = try {
            Result.success(
                withTimeoutOrNull(1000) {
                    job?.await()?.takeIf { !it.alreadyCollected }
                }
            )
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Result.failure(t)
        }
        return result.getOrNull()
    }

    override fun release() {
        scope.cancel()
    }
}
