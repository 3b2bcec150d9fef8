package ru.yandex.mobile.gasstations.view.plus

import android.os.Bundle
import androidx.emoji2.text.f_2
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.yandex.plus.home.a_2
import com.yandex.plus.home.api.config.PlusHomeBundle
import com.yandex.plus.home.webview.SdkPlusHomeViewFactory
import com.yandex.plus.home.webview.container.PlusWebViewContainer
import javax.inject.Inject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.yandex.mobile.gasstations.di.component.buildPlusComponent
import ru.yandex.mobile.gasstations.utils.plus.PlusImageLoaderImpl

class PlusHomeActivity : BaseActivity() {

    private val screenComponent by buildPlusComponent(this)

    @Inject
    lateinit var plusSdk: a_2

    @Inject
    lateinit var plusImageLoaderImpl: PlusImageLoaderImpl
    private var webViewContainer: PlusWebViewContainer? = null

    companion object


    override fun onBackPressed() {
        // A null container counts as not consumed, so the activity finishes.
        val isConsumed = webViewContainer?.r()
        if (isConsumed == true) {
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injected before super.onCreate so the injected fields are set for anything it triggers.
        screenComponent.inject(this)
        super.onCreate(savedInstanceState)
        // This request manager is released and cleared in onDestroy, so the loader keeps no
        // reference to this activity.
        plusImageLoaderImpl.requestManager = com.bumptech.glide.c_2.b(this).e(this)
        val homeBundle = PlusHomeBundle()
        val homeView = (a_2.f(plusSdk) as SdkPlusHomeViewFactory).a(
            this,
            homeBundle,
            null,
            null,
            null,
            null,
            null,
            null
        ) as PlusWebViewContainer

        webViewContainer = homeView
        setContentView(homeView)

        // Collection runs in lifecycleScope and stops when the activity is destroyed.
        homeView.homeEvent.onEach {
            if (it is hp0.a_2.b_2) finish()
        }.launchIn(lifecycleScope)

        // Posted so it runs after onCreate has returned.
        homeView.post(f_2(this, homeView, savedInstanceState, 5))
    }

    override fun onDestroy() {
        // Released before super.onDestroy.
        plusImageLoaderImpl.requestManager?.p()
        plusImageLoaderImpl.requestManager = null
        super.onDestroy()
    }
}
