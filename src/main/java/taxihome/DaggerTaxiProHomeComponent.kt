package taxihome

import ru.elranor.android.sdk.navigator.di.components.home.taximeter.TaxiProHomeComponent
import taxihomemodule.TaxiProHomeModule

/** Builds the taxi driver's home graph (TaxiProHomeComponent), written by hand, from its module. */
internal object DaggerTaxiProHomeComponent {

    fun builder() = Builder()

    class Builder {
        private var module: TaxiProHomeModule? = null

        fun module(module: TaxiProHomeModule) = apply { this.module = module }

        fun build() = TaxiProHomeComponent(checkNotNull(module))
    }
}
