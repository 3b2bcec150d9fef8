/*
 * On first creation, fetches a constructor dialog from the SDK client API and opens it through a
 * retained router inside an empty full-screen frame. The router uses a navigator built on this
 * activity only between onResumeFragments and onPause. A failed request finishes the activity, and
 * so does closing a dialog when no DialogFragment remains.
 */
package ru.elranor.android.sdk.navigator.view.activities

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import base.BaseActivity as BaseTankerActivity
import resources.ColorResolver
import ru.elranor.android.sdk.navigator.di.SdkComponent
import dialog.DialogHost
import extensions.retainRouter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import ru.elranor.navigation.BaseRouterProvider
import navigation.DefaultRouterFactory
import ru.elranor.navigation.Router
import navigation.RouterResumeCallback
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewData
import ru.elranor.android.sdk.navigator.view.navigation.ConstructorDialogScreen
import ru.yandex.mobile.gasstations.R

class ConstructorDialogDebugActivity : BaseTankerActivity(), BaseRouterProvider, DialogHost {

    private val router by lazy {
        retainRouter(DefaultRouterFactory())
    }

    override fun getRouter(): Router = router

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragmentContainerView = FrameLayout(this).apply {
            id = R.id.fragment_container
            background = null
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        setContentView(fragmentContainerView)

        // This runs only on first creation, so recreation neither repeats the request nor opens a
        // second dialog.
        if (savedInstanceState == null) {
            lifecycleScope.launch {
                // The cast sits inside runCatching, so a sdkComponent that is not an SdkComponent
                // fails like a request error and finishes the activity.
                runCatching {
                    (TankerSdk.sdkComponent as SdkComponent).clientApi
                        .getConstructorDialog()
                }.onSuccess { response ->
                    val dialogData: ConstructorViewData? = response.body()
                    // A successful call with a null body opens nothing and leaves the empty
                    // activity open.
                    if (dialogData != null) {
                        router.navigateTo(ConstructorDialogScreen(dialogData, null, null))
                    }
                }.onFailure { error ->
                    if (error is CancellationException) throw error
                    // Cancellation is rethrown above, so a cancelled lifecycle scope does not
                    // finish the activity; any other error closes it.
                    finish()
                }
            }
        }
    }

    override fun onDialogClosed() {
        val fDialog =
            supportFragmentManager.fragments.find { it is DialogFragment }
        // A DialogFragment still attached, such as one opened on top, keeps the activity open;
        // once none is left, the activity closes.
        if (fDialog == null) {
            finish()
        }
    }

    override fun onResumeFragments() {
        // The navigator is set before fragments resume and removed in onPause, so the router acts
        // on this activity only while it is resumed.
        router.setNavigator(RouterResumeCallback(this))
        super.onResumeFragments()
    }

    override fun onPause() {
        router.removeNavigator()
        super.onPause()
    }

    fun showSnackbarAsToast(): Boolean {
        // Returns true for a light theme or on a tablet, and false only for a dark theme on a
        // phone.
        return ColorResolver.isLightTheme(this) || resources.getBoolean(R.bool.tanker_is_tablet)
    }

    companion object {
        const val DEFAULT_ID = 0
    }
}
