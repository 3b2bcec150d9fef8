package routing

import androidx.core.os.bundleOf
import com.github.terrakok.cicerone.androidx.FragmentScreen
import ru.elranor.android.masterpass.screens.MasterPassMode
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.masterpass.screens.cardbind.MasterPassCardBindingFragment
import ru.elranor.android.masterpass.screens.link.MasterPassLinkAccountFragment
import ru.elranor.android.masterpass.screens.verify.MasterPassVerify3dsFragment
import ru.elranor.android.masterpass.screens.verify.MasterPassVerifyFragment
import ru.elranor.android.sdk.navigator.models.data.MasterPass
import ru.elranor.navigation.Router

/**
 * The MasterPass screen's steps for [phone]'s wallet in [mode]: card form, account link, and the
 * code or 3-D Secure check. A finished flow hands its result on under [RESULT_KEY] (to the SDK's
 * result listeners, TankerSdk.addResultListener, as the screen that opened it waits there) and closes.
 */
class MasterPassRouter(private val phone: String, private val mode: MasterPassMode) : Router() {

    fun openCardBind() = navigateTo(FragmentScreen {
        MasterPassCardBindingFragment().apply { arguments = bundleOf("KEY_USER_PHONE" to phone) }
    })

    fun openLinkAccount() = navigateTo(FragmentScreen {
        MasterPassLinkAccountFragment().apply { arguments = bundleOf("KEY_USER_PHONE" to phone) }
    })

    /** 3-D Secure opens its web page; every other check asks for a code. */
    fun openVerification(type: MasterPass.VerificationType) = navigateTo(FragmentScreen {
        val args = bundleOf("PHONE_KEY" to phone, "MODE_KEY" to mode)
        if (type == MasterPass.VerificationType.Secure3D) {
            MasterPassVerify3dsFragment().apply { arguments = args }
        } else {
            MasterPassVerifyFragment().apply { arguments = args }
        }
    })

    fun finishCardBind(result: Result<Unit>) = finishWith(result)

    fun finishLinkAccount() = finishWith(Result.success(Unit))

    /** [result] holds the verified transaction's token. */
    fun finishVerification(result: Result<String>) = finishWith(result)

    fun finish() = finishChain()

    private fun finishWith(result: Result<Any>) {
        TankerSdk.paymentSessionFactory.sendResult(RESULT_KEY, result)
        finishChain()
    }

    companion object {
        const val RESULT_KEY = "RESULT_MASTER_PASS"
    }
}
