package googlepay

import android.app.Activity
import android.content.Intent
import com.yandex.payment.sdk.core.data.PaymentKitError

/** The activity that starts Google Pay for a result ([requestCode]) and hands that result to [GooglePayResultStorage]. */
interface GooglePayActivityProvider {
    val requestCode: Int

    fun provideActivity(resultStorage: GooglePayResultStorage): Activity
}

/** Takes the result of the Google Pay activity. */
fun interface GooglePayResultStorage {
    fun onResult(resultCode: Int, data: Intent?)
}

/** The answer to a Google Pay request. */
typealias PaymentCallback<T> = result.Result2<T, PaymentKitError>
