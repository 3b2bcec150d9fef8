package ru.elranor.android.sdk.navigator.di.components.home.taximeter

import taxihome.DaggerTaxiProHomeComponent
import ru.elranor.android.sdk.navigator.di.components.home.taximeter.TaxiProHomeComponent
import taxihomemodule.TaxiProHomeModule
import ru.elranor.android.sdk.navigator.view.views.taxi.home.TaxiProHomeActivity

/**
 * Throws NullPointerException on the first read of the Lazy if the activity was started with no
 * intent extras.
 */
internal fun TaxiProHomeActivity.buildComponent(): Lazy<TaxiProHomeComponent> = lazy {
    DaggerTaxiProHomeComponent
        .builder()
        .module(
            TaxiProHomeModule(
                externalData = TaxiProHomeActivity.parseExternalData(intent.extras!!),
                activity = this,
                account = TaxiProHomeActivity.parseAccount(intent.extras!!),
            )
        )
        .build()
}
