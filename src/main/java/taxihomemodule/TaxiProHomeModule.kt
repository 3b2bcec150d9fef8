package taxihomemodule

import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.models.data.ExternalEnvironmentData
import ru.elranor.android.sdk.navigator.view.views.taxi.home.TaxiProHomeActivity

/** What the taxi driver's home graph is built from: the activity and the account and environment its intent carries. */
internal class TaxiProHomeModule(
    val externalData: ExternalEnvironmentData,
    val activity: TaxiProHomeActivity,
    val account: TankerSdkAccount,
)
