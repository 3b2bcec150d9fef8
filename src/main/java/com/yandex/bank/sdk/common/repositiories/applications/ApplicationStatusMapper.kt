package com.yandex.bank.sdk.common.repositiories.applications

import com.yandex.bank.sdk.common.entities.ApplicationStatusEntity
import com.yandex.bank.core.utils.text.fromStringOrEmpty
import com.yandex.bank.sdk.network.dto.simplifiedid.SimplifiedIdStatusResponse
import polling.PollingResult

/** An application's status as a polling result: done, refused, or still under way. */
object ApplicationStatusMapper {
    fun toPollingResult(status: ApplicationStatusEntity): PollingResult<ApplicationStatusEntity> = when (status.status) {
        ApplicationStatusEntity.Status.SUCCESS -> PollingResult.Success(status)
        ApplicationStatusEntity.Status.FAILED -> PollingResult.Failed(status.title, status.description, status.supportUrl, buttons = status.buttons)
        ApplicationStatusEntity.Status.PROCESSING, ApplicationStatusEntity.Status.UNKNOWN -> PollingResult.Idle
    }

    /** A simplified identification's status; one the SDK does not know is UNKNOWN. */
    internal fun toEntity(response: SimplifiedIdStatusResponse) = ApplicationStatusEntity(
        ApplicationStatusEntity.Status.values().firstOrNull { it.networkStatus == response.status } ?: ApplicationStatusEntity.Status.UNKNOWN,
        response.title.fromStringOrEmpty(), response.description.fromStringOrEmpty(), response.supportUrl, null, null
    )
}
