/*
 * Fetches and deletes the user's debit auto-pull permissions through Transfer2Api and turns the
 * responses into domain results. Each public method wraps its network call in safeApiCall and
 * folds the Result. Failures pass through unchanged. Successes go through toBanksResult, which
 * takes a mapper from the response data to the value handed to the caller. The class keeps no
 * state besides the api.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.list.data

import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.utils.dto.DataWithStatusResponse
import com.yandex.bank.core.utils.dto.toBanksResult
import com.yandex.bank.core.utils.ext.safeApiCall
import com.yandex.bank.feature.transfer.version2.internal.network.Transfer2Api
import com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me.Me2MeDebitAutoPullRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me.Me2MeDebitGetAutoPullResultDto
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.list.domain.AutoPullPermissionEntity
import headers.toPageHeaderEntity
import images.ImageModel
import imaging.ImageParams
import permissions.EmptyListEntity
import permissions.PermissionsEntity
import results.BanksResult
import ru.yandex.mobile.gasstations.R

internal class AutoPullsListRepository(
    private val api: Transfer2Api
) {

    /**
     * The request carries only the bank id. On success, the caller's BanksResult payload is the
     * description text from the server, not the removed permission.
     */
    suspend fun deletePermission(bankId: String) = safeApiCall {
        api.me2MeDebitAutoPullPermissionDelete(
            Me2MeDebitAutoPullRequest(bankId)
        )
    }.fold(
        onSuccess = { it.toBanksResult { data -> data.description } },
        onFailure = { Result.failure(it) }
    )

    /**
     * The header, the permission items and the empty-state info all come from the same response,
     * so the list screen gets everything in one call.
     */
    suspend fun getPermissions(): Result<BanksResult<PermissionsEntity>> {
        return safeApiCall {
            api.me2MeDebitAutoPullPermissionGet()
        }.fold(
            onSuccess = { it.toPermissionsEntity() },
            onFailure = { Result.failure(it) }
        )
    }

    private suspend fun DataWithStatusResponse<Me2MeDebitGetAutoPullResultDto>.toPermissionsEntity() =
        toBanksResult { responseData ->
            val permissions = responseData.permissions.map { permissionDto ->
                // Falls back to the bank placeholder when no image can be built
                val imageModel = permissionDto.image
                    .toThemedImageUrlEntity()
                    .toImageModel { ImageModel.fromUrl(it, scale = ImageParams.Scale.FIT) }
                    ?: ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder)

                // Every freshly loaded permission starts with the DEFAULT status, whatever the
                // server sent.
                AutoPullPermissionEntity(
                    id = permissionDto.id,
                    title = permissionDto.title,
                    logo = imageModel,
                    actionDescription = permissionDto.actionDescription,
                    status = AutoPullPermissionEntity.Status.DEFAULT
                )
            }
            val header = responseData.header.toPageHeaderEntity()
            // Unlike the permission logos, the empty-state image has no placeholder fallback, so
            // it may be null. It is built as a plain Url with the default tint rather than a
            // FIT-scaled image.
            val emptyListEntity = responseData.emptyListInfo.let {
                EmptyListEntity(
                    title = it.title,
                    description = it.description,
                    image = it.image.toThemedImageUrlEntity()
                        .toImageModel { url ->
                            ImageModel.Url(url, tint = ImageParams.Tint.DEFAULT)
                        }
                )
            }
            // The empty-state info is built even when items is non-empty, so the entity always
            // carries both.
            PermissionsEntity(
                items = permissions,
                header = header,
                emptyList = emptyListEntity
            )
        }

}
