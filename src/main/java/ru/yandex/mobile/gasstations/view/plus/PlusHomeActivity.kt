/*
 * An activity that hosts the home web view. It injects its dependencies and gives the image loader
 * a Glide request manager for the activity's lifetime. It then shows the home view and finishes
 * when that view reports it has closed. The back button goes to the web container first and
 * finishes the activity only if the container does not handle it.
 */
package ru.yandex.mobile.gasstations.view.plus

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.bumptech.glide.Glide
import com.yandex.plus.home.PlusSdkComponentInternal
import com.yandex.plus.home.api.config.PlusHomeBundle
import com.yandex.plus.home.webview.container.PlusWebViewContainer
import com.yandex.plus.home.webview.createHomeView
import homeevent.HomeEvent
import javax.inject.Inject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.yandex.mobile.gasstations.di.component.buildPlusComponent
import ru.yandex.mobile.gasstations.utils.plus.PlusImageLoaderImpl

class PlusHomeActivity : BaseActivity() {

    /**
     * The component is built by a delegate and used once, in onCreate, to fill the injected
     * fields.
     */
    private val screenComponent by buildPlusComponent()

    @Inject
    internal lateinit var plusSdk: PlusSdkComponentInternal

    @Inject
    internal lateinit var plusImageLoaderImpl: PlusImageLoaderImpl
    /**
     * This reference is kept only so the back button can be forwarded to the container.
     */
    private var webViewContainer: PlusWebViewContainer? = null

    /**
     * A true result means the web view handled back. A null or false result finishes the activity.
     */
    override fun onBackPressed() {
        val isConsumed = webViewContainer?.onBackPressed()
        if (isConsumed == true) {
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the fields are set before any base-class code
        // in onCreate runs.
        screenComponent.inject(this)
        super.onCreate(savedInstanceState)
        // Glide releases this request manager with the activity's lifecycle; onDestroy clears it, so the loader
        // keeps no reference to this activity.
        plusImageLoaderImpl.requestManager = Glide.with(this)
        val homeBundle = PlusHomeBundle()
        val homeView = plusSdk.createHomeView(this, homeBundle)

        webViewContainer = homeView
        setContentView(homeView)

        // The events are collected in lifecycleScope, so collection stops when the activity is
        // destroyed.
        homeView.homeEvent.onEach {
            if (it is HomeEvent.Closed) finish()
        }.launchIn(lifecycleScope)

        // Posted so it runs after onCreate has returned: the intent's link opens its page, else the home.
        homeView.post {
            val link = intent.dataString
            if (link != null) homeView.openDeeplink(link, null) else homeView.openStandalone(null, null)
        }
    }

    override fun onDestroy() {
        plusImageLoaderImpl.requestManager = null
        super.onDestroy()
    }
}
