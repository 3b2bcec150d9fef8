/*
 * Drives the screens shown after a successful payment. Starting the flow first prefetches upsale,
 * family invitation and contacts data for the features the configuration enables, then opens the
 * first available screen, or closes the router if none is available. A screen is available when
 * its repository holds a non-null value; the success screen is available unless the configuration
 * skips it. The fixed order upsale, family invitation, contacts, success sets the sequence. Each
 * time a screen closes, the list is rebuilt and the next screen after it is opened, or the router
 * closes after the last.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.domain.success

import com.yandex.plus.pay.ui.core.api.ScreenToSkip
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import contacts.ContactsCollectionRepository
import familyinvitation.FamilyInvitationRepository
import flowcontext.FlowContextRepository
import com.yandex.plus.core.analytics.logging.Logger
import router.Router
import successflow.PlusPayUiRepository
import upsale.UpsaleRepository

internal class SuccessFlowInteractorImpl(
    private val flowContextRepository: FlowContextRepository,
    private val upsaleRepository: UpsaleRepository,
    private val contactsCollectionRepository: ContactsCollectionRepository,
    private val familyInvitationRepository: FamilyInvitationRepository,
    private val router: Router,
    private val logger: Logger,
) : PlusPayUiRepository {

    override suspend fun prefetchDataAndStartSuccessFlow() {
        val configuration = flowContextRepository.context.configuration
        // Prefetching is awaited before filtering because the filter reads the repositories'
        // current values.
        prefetchSuccessFlowData(configuration)
        val availableScreens = filterAvailableScreens(configuration)

        if (availableScreens.isNotEmpty()) {
            openScreen(availableScreens.first())
        } else {
            router.close()
        }
    }

    override fun onScreenClosed(currentScreen: SuccessFlowScreen) {
        // The list is rebuilt on every close, so a repository value that changed mid-flow shifts
        // the next step. Example: available [UPSALE, SUCCESS]; closing UPSALE (index 0) opens
        // SUCCESS, and closing SUCCESS (index 1, the lastIndex) closes the router.
        val availableScreens = filterAvailableScreens(flowContextRepository.context.configuration)
        val currentScreenIndex = availableScreens.indexOf(currentScreen)
        when {
            // indexOf returns -1 when the closed screen is no longer in the current list; this is
            // logged and the flow ends.
            currentScreenIndex < 0 -> {
                logger.log(PayUILogTag.TARIFFICATOR, "Unexpected tarifficator screen: $currentScreen")
                router.close()
            }
            currentScreenIndex == availableScreens.lastIndex -> {
                router.close()
            }
            else -> {
                openScreen(availableScreens[currentScreenIndex + 1])
            }
        }
    }

    @Suppress("Deprecation")
    private fun filterAvailableScreens(configuration: PlusPayUIPaymentConfiguration): List<SuccessFlowScreen> {
        // filter keeps the companion list's order, which becomes the display order.
        return screens.filter { screen ->
            when (screen) {
                SuccessFlowScreen.UPSALE -> {
                    upsaleRepository.upsale != null
                }
                SuccessFlowScreen.FAMILY_INVITATION -> {
                    familyInvitationRepository.familyInvitation != null
                }
                SuccessFlowScreen.CONTACTS -> {
                    contactsCollectionRepository.contacts != null
                }
                SuccessFlowScreen.SUCCESS -> {
                    // Only the success screen depends on configuration alone; the others depend on
                    // fetched data.
                    ScreenToSkip.SUCCESS !in configuration.screensToSkip
                }
            }
        }
    }

    private fun openScreen(screen: SuccessFlowScreen) {
        when (screen) {
            SuccessFlowScreen.UPSALE -> router.openUpsale()
            SuccessFlowScreen.FAMILY_INVITATION -> router.openFamilyInvitation()
            SuccessFlowScreen.CONTACTS -> router.openContacts()
            SuccessFlowScreen.SUCCESS -> router.openSuccess()
        }
    }

    private suspend fun prefetchSuccessFlowData(configuration: PlusPayUIPaymentConfiguration) {
        // Fetches run one after another. Disabled features are not fetched, so their repositories
        // keep any value they already held, and that value still counts in the filter.
        if (configuration.upsalesEnabled) {
            upsaleRepository.prefetchUpsale()
        }
        if (configuration.familyInviteEnabled) {
            familyInvitationRepository.prefetchFamilyInvitation()
        }
        if (configuration.collectContactsEnabled) {
            contactsCollectionRepository.prefetchContacts()
        }
    }

    companion object {
        /**
         * The order of this list is the order in which the screens are shown.
         */
        @Deprecated("Will be refactored after in menu upsales")
        private val screens = listOf(
            SuccessFlowScreen.UPSALE,
            SuccessFlowScreen.FAMILY_INVITATION,
            SuccessFlowScreen.CONTACTS,
            SuccessFlowScreen.SUCCESS,
        )
    }
}
