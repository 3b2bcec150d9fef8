package widgets

import com.yandex.bank.core.common.domain.entities.WidgetEntity
import com.yandex.bank.sdk.screens.replenish.data.network.WidgetDto

/** The server's widget as the screen keeps it. */
internal fun WidgetDto.toWidgetEntity() = WidgetEntity(title, description, actionType, action, null, limit?.amount)
