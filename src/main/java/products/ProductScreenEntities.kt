package products

import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.banners.api.FullScreenEntity
import com.yandex.bank.feature.main.internal.domain.entities.ProductOnboardingType
import com.yandex.bank.feature.main.internal.domain.entities.ProductTooltipType
import divdata.BankDivData
import images.ImageModel
import interactors.Prize

/** The products screen as the server gave it: the user's products, the div items below them, and what opens over them. */
internal data class ProductScreenItemsResult(
    val products: List<ProductItemEntity>,
    val screenItems: List<ProductScreenItemEntity>,
    val offersRequestId: String?,
    val fullScreens: List<FullScreenEntity>?,
    val tooltips: List<ProductTooltipEntity>?,
    val onboardings: List<ProductOnboardingEntity>?,
)

/** One product's card: what it shows, its colours, and the link it opens. */
internal data class ProductItemEntity(
    val id: String,
    val action: String?,
    val icon: ImageModel?,
    val title: Text,
    val collapsedTitle: Text,
    val titleColor: ColorModel,
    val subtitle: Text,
    val subtitleColor: ColorModel,
    val backgroundColor: ColorModel,
    val spoilerColor: ColorModel,
    val isCollapsed: Boolean,
    val isVisible: Boolean,
    val agreementId: String?,
    val button: ProductButtonEntity?,
    val collapsedSubtitle: Text?,
    val image: ImageModel?,
    val prizes: List<Prize?>? = null,
    /** Whether the product's card state is loaded and shown with it. */
    val needCardsState: Boolean = false,
)

internal data class ProductButtonEntity(
    val action: String?,
    val text: Text?,
    val textColor: ColorModel?,
    val backgroundColor: ColorModel?,
)

internal data class ProductScreenItemEntity(val data: BankDivData, val itemType: String?)

internal data class ProductTooltipEntity(val text: String, val type: ProductTooltipType?)

internal data class ProductOnboardingEntity(val data: BankDivData, val type: ProductOnboardingType?)
