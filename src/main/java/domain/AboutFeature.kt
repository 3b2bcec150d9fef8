package domain

import androidx.annotation.DrawableRes
import com.yandex.bank.sdk.rconfig.MenuAboutConfig

/** Opens the link of an About row. */
interface AboutFeatureDeeplinkResolver {
    fun handle(action: String)
}

/** The analytics id of this installation, if there is one. */
interface AboutFeatureUuidProvider {
    fun getUuid(): String?
}

/** The rows of the About list and its image. */
interface AboutFeatureMenuDataProvider {
    @get:DrawableRes
    val iconResId: Int

    fun get(): List<MenuAboutConfig.AboutItem>
}
