package o10

import com.yandex.bank.sdk.common.entities.ApplicationStatusEntity
import polling.PollingResult

/** An application's status as a polling result: done, refused, or still under way. */
object ApplicationStatusMapper {
    fun toPollingResult(status: ApplicationStatusEntity): PollingResult<ApplicationStatusEntity> = when (status.status) {
        ApplicationStatusEntity.Status.SUCCESS -> PollingResult.Success(status)
        ApplicationStatusEntity.Status.FAILED -> PollingResult.Failed(status.title, status.description, status.supportUrl, buttons = status.buttons)
        ApplicationStatusEntity.Status.PROCESSING, ApplicationStatusEntity.Status.UNKNOWN -> PollingResult.Idle
    }
}
