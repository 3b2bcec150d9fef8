package interactors

import ru.elranor.android.sdk.navigator.services.client.TankerPublicClientApi

/** The map prices' requests to the station server: the price filter sheet sends its state through [api]. */
class FuelPricesInteractor(val api: TankerPublicClientApi)
