package cardcarousel

import com.yandex.bank.feature.card.api.entities.CardCarouselProductType
import com.yandex.bank.feature.settings.api.domain.SettingsItemEntity

/** The user's cards as the card screen's carousel shows them. */
internal data class CardCarouselEntity(val items: List<CardCarouselItem>)

/** A card of the carousel with the settings rows of its screen. */
internal data class CardCarouselItem(
    val title: String?,
    val subtitle: String?,
    val id: String,
    val settings: List<SettingsItemEntity>,
    val productType: CardCarouselProductType
)
