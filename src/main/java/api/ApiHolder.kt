package api

import ru.elranor.android.sdk.navigator.TankerSdk

/** Hands the attendant shift screens the SDK's server client (ClientApi). */
class ApiHolder {
    val api: Any get() = TankerSdk.sdkComponent.clientApi
}
