package notificationitems

import bannersapi.NotificationItem
import com.yandex.bank.feature.banners.impl.domain.entities.NotificationEntity

/** A server notification shown as the row at [position]. */
internal data class NotificationItemImpl(val entity: NotificationEntity, val position: Int) : NotificationItem
