package banners

import android.os.Bundle
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.yandex.bank.feature.banners.api.PromoBannerEntity
import layouts.LayoutEventEntity
import models.ListItem

/** The rows of banners that screens show: notifications, offers and promos, with their clicks. */
interface BannersFeature {

    fun notificationBannersDelegate(
        onClose: (LayoutEventEntity) -> Unit,
        onAction: (PromoBannerEntity) -> Unit,
    ): AdapterDelegate<List<ListItem>>

    /** A carousel of offers; [innerStates] keeps each carousel's scroll. */
    fun offersCarouselDelegate(
        innerStates: () -> Bundle,
        onAction: (PromoBannerEntity) -> Unit,
        onFormalize: (PromoBannerEntity) -> Unit,
        onClose: (PromoBannerEntity) -> Unit,
    ): AdapterDelegate<List<ListItem>>

    fun offerBannerDelegate(
        onAction: (PromoBannerEntity) -> Unit,
        onFormalize: (PromoBannerEntity) -> Unit,
        onClose: (PromoBannerEntity) -> Unit,
    ): AdapterDelegate<List<ListItem>>

    fun promoBannerDelegate(
        onAction: (PromoBannerEntity) -> Unit,
        onButton: (PromoBannerEntity) -> Unit,
        onFormalize: (PromoBannerEntity) -> Unit,
        onClose: (PromoBannerEntity) -> Unit,
    ): AdapterDelegate<List<ListItem>>

    fun promoBannerSmallDelegate(
        onAction: (PromoBannerEntity) -> Unit,
        onButton: (PromoBannerEntity) -> Unit,
        onFormalize: (PromoBannerEntity) -> Unit,
        onClose: (PromoBannerEntity) -> Unit,
    ): AdapterDelegate<List<ListItem>>

    /** Whether a change of [item] can be drawn from a payload instead of a full rebind. */
    fun supportsPayload(item: ListItem): Boolean

    fun getPayload(oldItem: ListItem, newItem: ListItem): Any?
}
