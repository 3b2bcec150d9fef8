/*
 * Builds the rows of an info screen. On creation the view model asks the client API for profile
 * information. If that call throws, it emits a locally assembled UserProfileInformation built from
 * string resources instead. Either result is flattened into list rows: each group becomes a header
 * row followed by one InfoItem per entry. The rows are written into infoItems, which starts as a
 * single spacer row until the first emission replaces it. Collection runs in viewModelScope, so it
 * is cancelled when the view model is cleared.
 */
package ru.yandex.mobile.gasstations.view.info

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import logging.ILogger as Logger
import ru.elranor.android.sdk.navigator.services.client.TankerPublicClientApi as ClientApi
import ru.elranor.android.sdk.navigator.models.data.UserProfileInformation
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.utils.AppAvailabilityProvider
import ru.yandex.mobile.gasstations.services.settings.SettingsManager
import listitems.DateHeader
import models.InfoItem
import navigation.Router
import providers.ContextProvider
import recycler.ListItem
import viewholders.SpacerItem

/**
 * Only clientApi, contextProvider and settingsManager are read by the loading pipeline in init;
 * the other constructor values are exposed as public properties.
 */
class InfoViewModel(
    private val clientApi: ClientApi,
    val appAvailabilityProvider: AppAvailabilityProvider,
    val router: Router,
    private val contextProvider: ContextProvider,
    val logger: Logger,
    private val settingsManager: SettingsManager
) : BaseViewModel() {
    // Shows a loading row until the profile information arrives
    val infoItems = MutableStateFlow<List<ListItem>>(listOf(SpacerItem(type = 7)))

    /**
     * The pipeline starts as soon as the view model is constructed, so the request is made once
     * per instance and is not retried.
     */
    init {
        // A cold flow with a single emission; nothing runs until launchIn at the end subscribes
        // it.
        flow {
            // Any exception from this call reaches the catch operator below. That operator handles
            // only upstream failures, so an exception thrown later in map or onEach is not turned
            // into the fallback.
            emit(clientApi.getUserProfileInformation())
        }.catch {
            // Fall back to the locally built info sections when the request fails
            val insurance = settingsManager.userSettings?.insurance

            // The fallback has three groups with 4 or 5, 2 and 2 items. Without insurance this
            // flattens to 3 headers plus 8 items, which is 11 rows. With insurance it is 12 rows.
            // The nested children of the "about" item stay inside that single InfoItem, because
            // map iterates only group.items.
            emit(
                UserProfileInformation(
                    listOf(
                        UserProfileInformation.Group(
                            listOf(
                                UserProfileInformation.Item(
                                    "help",
                                    contextProvider.getString(R.string.gas_info_help),
                                    contextProvider.getString(R.string.gas_info_help_url),
                                    UserProfileInformation.Type.ExternalLink
                                ),
                                UserProfileInformation.Item(
                                    "faq",
                                    contextProvider.getString(R.string.gas_info_faq),
                                    contextProvider.getString(R.string.gas_info_faq_url)
                                ),
                                UserProfileInformation.Item(
                                    "refund",
                                    contextProvider.getString(R.string.gas_info_refund),
                                    contextProvider.getString(R.string.gas_info_refund_url)
                                ),
                                UserProfileInformation.Item(
                                    "partners",
                                    contextProvider.getString(R.string.gas_partner),
                                    contextProvider.getString(R.string.gas_partner_url)
                                )
                            ).toMutableList().apply {
                                // The insurance entry is appended only when userSettings and its
                                // insurance are both non-null. A null, empty or whitespace-only
                                // description makes return@let leave the lambda before add is
                                // called, so no entry is added in that case.
                                insurance?.let {
                                    add(
                                        it.run {
                                            // Inside run, description and actionUrl are read from
                                            // the insurance object. The inner it in takeIf refers
                                            // to the description string, not the insurance.
                                            // actionUrl is passed through without any check.
                                            UserProfileInformation.Item(
                                                "insurance",
                                                description?.takeIf { it.isNotBlank() } ?: return@let,
                                                actionUrl
                                            )
                                        }
                                    )
                                }
                            }
                        ),
                        UserProfileInformation.Group(
                            listOf(
                                UserProfileInformation.Item(
                                    "corp",
                                    contextProvider.getString(R.string.gas_corp_register),
                                    contextProvider.getString(R.string.gas_corp_register_url)
                                ),
                                UserProfileInformation.Item(
                                    "azs",
                                    contextProvider.getString(R.string.gas_info_azs),
                                    contextProvider.getString(R.string.gas_info_azs_url)
                                )
                            )
                        ),
                        UserProfileInformation.Group(
                            listOf(
                                UserProfileInformation.Item(
                                    "review",
                                    contextProvider.getString(R.string.gas_info_review),
                                    null,
                                    UserProfileInformation.Type.FeedbackStore
                                ),
                                UserProfileInformation.Item(
                                    "about",
                                    contextProvider.getString(R.string.gas_about),
                                    null,
                                    UserProfileInformation.Type.AboutApplication,
                                    listOf(
                                        UserProfileInformation.Item(
                                            "legal",
                                            contextProvider.getString(R.string.gas_legal),
                                            contextProvider.getString(R.string.gas_url_legal),
                                            UserProfileInformation.Type.InternalLink
                                        ),
                                        UserProfileInformation.Item(
                                            "confidential",
                                            contextProvider.getString(R.string.gas_confidential),
                                            contextProvider.getString(R.string.gas_url_confidential),
                                            UserProfileInformation.Type.InternalLink
                                        ),
                                        UserProfileInformation.Item(
                                            "apps",
                                            contextProvider.getString(R.string.gas_yandex_apps),
                                            contextProvider.getString(R.string.gas_url_confidential)
                                        )
                                    )
                                )
                            )
                        )
                    )
                )
            )
        }
            .map { information ->
                information.groups.flatMap { group ->
                    buildList<ListItem> {
                        // A header row is added before each group, so every group produces at
                        // least one row, even a group with no items.
                        add(DateHeader(type = 8))
                        // Items keep their source order within the group, and groups keep their
                        // order through flatMap. The final list therefore mirrors the order of the
                        // response or of the fallback.
                        group.items.forEach { item ->
                            add(InfoItem(item))
                        }
                    }
                }
            }
            .onEach { infoItems.value = it }
            .launchIn(viewModelScope)
    }
}
