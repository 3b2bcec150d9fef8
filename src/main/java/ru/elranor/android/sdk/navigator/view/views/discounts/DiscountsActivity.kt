/*
 * Hosts the discounts flow inside a single NavigationView that serves as the whole content view,
 * and opens DiscountsScreen from arguments that createBundle put into the launching intent. A back
 * press first asks the view to navigate back and closes the activity only when that fails. Every
 * finish sets RESULT_OK. When the activity is really finishing, onDestroy reports a Unit result
 * under the discounts key through the SDK's payment session factory.
 */
package ru.elranor.android.sdk.navigator.view.views.discounts

import android.app.Activity
import android.os.Build
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import base.BaseActivity
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.view.navigation.NavigationView
import ru.yandex.mobile.gasstations.R
import screens.DiscountsScreen

internal class DiscountsActivity : BaseActivity() {

    /**
     * The id lets Android save and restore this view's state along with the activity.
     */
    private val navigationView by lazy { NavigationView(this, null).apply { id = R.id.fragment_container } }
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // A false result from navigateBack means there is nothing left to go back to, so the
            // activity closes.
            if (!navigationView.navigateBack()) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(navigationView)
        // Only a fresh launch navigates to the first screen, so a recreated activity does not
        // navigate a second time.
        if (savedInstanceState == null) {
            // Android 33 added the typed getSerializableExtra, and older versions need the cast. A
            // missing or wrong-typed extra throws through the !!.
            val args = if (Build.VERSION.SDK_INT >= 33) {
                intent.getSerializableExtra("KEY_ARGUMENTS", DiscountsScreenArguments::class.java)
            } else {
                intent.getSerializableExtra("KEY_ARGUMENTS") as? DiscountsScreenArguments
            }!!
            navigationView.baseRouter.navigateTo(DiscountsScreen(args))
        }
        navigationView.onBackClick = ::finish
        onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false on a configuration-change destroy, so the result is sent only when
        // the screen actually closes.
        if (isFinishing) {
            TankerSdk.paymentSessionFactory.sendResult("KEY_DISCOUNTS_RESULT", Unit)
        }
    }

    override fun finish() {
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    companion object {

        fun createBundle(arguments: DiscountsScreenArguments) = Bundle().apply {
            putSerializable("KEY_ARGUMENTS", arguments)
        }
    }
}
