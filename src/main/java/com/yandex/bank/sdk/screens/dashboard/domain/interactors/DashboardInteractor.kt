/*
 * Builds the dashboard screen's data by fetching balance, user info, agreement, content and prizes
 * in parallel and folding them into one DashboardEntity. The common-dashboard params take a
 * shorter route that reads a server-built dashboard from DashboardRepository instead of separate
 * content calls. loadNextPage pages that same repository with a token. A separate method wraps the
 * simplified-id status polling flow. Each request opens its own coroutineScope, so no state is
 * kept between calls apart from the injected collaborators.
 */
package com.yandex.bank.sdk.screens.dashboard.domain.interactors

import agreements.Agreement
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.common.domain.entities.Product
import com.yandex.bank.feature.banners.api.FullScreenEntity
import com.yandex.bank.sdk.common.domain.GetBalanceInteractor
import com.yandex.bank.sdk.common.entities.ProductId
import com.yandex.bank.sdk.common.repositiories.agreements.AgreementsRepository
import com.yandex.bank.sdk.common.repositiories.dashboard.DashboardRepository
import com.yandex.bank.sdk.common.repositiories.user.UserInfoRepository
import com.yandex.bank.sdk.rconfig.RemoteConfig
import com.yandex.bank.sdk.rconfig.configs.ShowPrizesV2Config
import com.yandex.bank.sdk.screens.common.SimplifiedIdApplicationStatusProvider
import com.yandex.bank.sdk.screens.dashboard.presentation.DashboardScreenParams
import content.BannersInteractor
import content.FullscreenBannersInteractor
import content.NotificationsInteractor
import content.PrizesInteractor
import dashboard.DashboardEntity
import dashboard.DashboardV2Entity
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import logging.Logger
import polling.PollingResult
import results.zip

/**
 * Holds no mutable state of its own; every call goes straight to the injected interactors,
 * repositories and remote config.
 */
internal class DashboardInteractor(
    private val balanceInteractor: GetBalanceInteractor,
    private val getBannersInteractor: BannersInteractor,
    private val getNotificationsInteractor: NotificationsInteractor,
    private val getFullscreenInteractor: FullscreenBannersInteractor,
    private val userInfoRepository: UserInfoRepository,
    private val agreementsRepository: AgreementsRepository,
    private val simplifiedIdApplicationStatusProvider: SimplifiedIdApplicationStatusProvider,
    private val reporter: AppAnalyticsReporter,
    private val remoteConfig: RemoteConfig,
    private val prizesInteractor: PrizesInteractor,
    private val dashboardRepository: DashboardRepository
) {

    /**
     * Picks the data route from the params subtype: CommonDashboardScreenParams goes to
     * requestDataV2, and any other subtype uses the legacy multi-source load below.
     */
    suspend fun requestData(params: DashboardScreenParams): Result<DashboardEntity> {
        // The experiment is read before the branch, though only the legacy path uses it, to choose
        // between the two prize sources.
        val prizesV2Config = remoteConfig.getExperiment(ShowPrizesV2Config).data
        if (params is DashboardScreenParams.CommonDashboardScreenParams) {
            return requestDataV2(
                product = params.productId,
                agreementId = params.agreementId
            )
        }
        // Every async below is a child of this scope, so an exception thrown inside one cancels
        // its siblings and is rethrown from requestData.
        return coroutineScope {
            val balanceResultDeferred = async { balanceInteractor.request(false) }
            // This read is awaited inline because the prize requests need its id. A failed or null
            // agreement starts no prize request, and prizes stay null.
            val defaultAgreementId = agreementsRepository.getAgreement().getOrNull()?.id
            // At most one of the two prize requests runs. With isEnabled false only getPrizes
            // starts, and with true only getDivkitPrizes starts, using the configured widget
            // screen.
            val prizesDeferred = defaultAgreementId?.takeIf { !prizesV2Config.isEnabled }?.let {
                async { prizesInteractor.getPrizes(it) }
            }
            val divkitPrizesDeferred = defaultAgreementId?.takeIf { prizesV2Config.isEnabled }?.let {
                async {
                    prizesInteractor.getDivkitPrizes(
                        agreementId = it,
                        screen = prizesV2Config.widgetScreen
                    )
                }
            }
            val bannersResult = async { getBannersInteractor.getBanners() }
            val notificationsResult = async {
                // The analytics event fires when the notifications coroutine starts, before the
                // fetch finishes.
                reporter.eventReporter.reportEvent("home_screen.notification.initiated", null)
                getNotificationsInteractor.getNotifications()
            }
            val fullscreenBannersResult = async { getFullscreenInteractor.getFullscreenBanners() }
            val agreementEntity = async { agreementsRepository.getAgreement() }
            val userInfoResultDeferred = async { userInfoRepository.getUserInfo(forceUpdate = false) }

            // A banners failure is logged and becomes null banners, so it does not fail the whole
            // dashboard.
            val banners = bannersResult.await()
                .onFailure { ex ->
                    Logger.error("Exception during getOrReport() in DashboardInteractor", ex)
                }
                .getOrNull()

            val notifications = notificationsResult.await()
            // Only fullscreen banners of type DASHBOARD are kept. For example, a list with one
            // DASHBOARD banner and two of another type leaves one.
            val fullscreenBanners = fullscreenBannersResult.await()
                .filter { it.type == FullScreenEntity.Type.DASHBOARD }
            val prizes = prizesDeferred?.await()
            val divkitPrizes = divkitPrizesDeferred?.await()
            // Only balance, user info and agreement go through zip. These three results therefore
            // determine the returned Result, while banners, notifications and prizes are passed
            // along as already resolved values.
            zip(
                balanceResultDeferred.await(),
                userInfoResultDeferred.await(),
                agreementEntity.await()
            ) { balance, userInfo, agreement ->
                DashboardEntity(
                    balance = balance.balance,
                    plus = balance.plus,
                    banners = banners,
                    notifications = notifications,
                    fullscreenBanners = fullscreenBanners,
                    identificationStatus = userInfo.identificationStatus,
                    prizes = prizes,
                    prizesV2 = divkitPrizes,
                    agreement = agreement,
                    commonDashboard = null
                )
            }
        }
    }

    /**
     * Loads balance, user info and the first dashboard page (null token) concurrently. Legacy
     * content fields are left null, and the server dashboard is exposed as commonDashboard.
     */
    suspend fun requestDataV2(
        product: ProductId,
        agreementId: String
    ): Result<DashboardEntity> {
        return coroutineScope {
            val balanceResultDeferred = async { balanceInteractor.request(false) }
            val userInfoResultDeferred = async { userInfoRepository.getUserInfo(forceUpdate = false) }
            val dashboardV2 = async {
                dashboardRepository.getDashboard(
                    product = product,
                    agreementId = agreementId,
                    pageToken = null
                )
            }
            zip(
                balanceResultDeferred.await(),
                userInfoResultDeferred.await(),
                dashboardV2.await()
            ) { balance, userInfo, getDashboardEntity ->
                DashboardEntity(
                    balance = balance.balance.takeIf { !remoteConfig.primaryFeatureFlag.isEnabled },
                    plus = balance.plus.takeIf { !remoteConfig.primaryFeatureFlag.isEnabled },
                    banners = null,
                    notifications = null,
                    fullscreenBanners = getDashboardEntity.fullscreenBanners,
                    identificationStatus = userInfo.identificationStatus,
                    prizes = null,
                    prizesV2 = null,
                    agreement = getDashboardEntity.agreementId?.let { id ->
                        Agreement(
                            id = id,
                            balances = emptyList(),
                            product = when (product) {
                                // Exhaustive mapping, one ProductId to one Product. Adding a
                                // ProductId value requires a branch here.
                                ProductId.WALLET -> Product.WALLET
                                ProductId.PRO -> Product.PRO
                                ProductId.SPLIT -> Product.SPLIT
                                ProductId.CREDIT_LIMIT -> Product.CREDIT_LIMIT
                                ProductId.CREDIT_ACCOUNT -> Product.CREDIT_ACCOUNT
                            }
                        )
                    },
                    commonDashboard = getDashboardEntity
                )
            }
        }
    }

    /**
     * Fetches a further dashboard page by forwarding the caller's token unchanged. Unlike
     * requestDataV2, agreementId may be null here.
     */
    suspend fun loadNextPage(
        product: ProductId,
        agreementId: String?,
        pageToken: String?
    ): Result<DashboardV2Entity> {
        return dashboardRepository.getDashboard(
            product = product,
            agreementId = agreementId,
            pageToken = pageToken
        )
    }

    /**
     * onEach runs onStatusPolled for every emitted result before the collector receives it. The
     * provider is notified only while the returned flow is being collected.
     */
    suspend fun pollSimplifiedIdApplicationStatus(): Flow<PollingResult<*>> {
        return simplifiedIdApplicationStatusProvider.pollApplicationStatus()
            .onEach { simplifiedIdApplicationStatusProvider.onStatusPolled() }
    }
}
