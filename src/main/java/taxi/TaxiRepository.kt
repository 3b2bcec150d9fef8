package taxi

import ru.elranor.android.sdk.navigator.models.data.Taximeter
import ru.elranor.android.sdk.navigator.services.client.TankerPublicClientApi

/** The taxi driver's home data from the server. */
class TaxiRepository(private val api: TankerPublicClientApi) {
    suspend fun getTaximeterHome(latitude: Double, longitude: Double): Taximeter.Home = api.getTaximeterHome(latitude, longitude)
}
