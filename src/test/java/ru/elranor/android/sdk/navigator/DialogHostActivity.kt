package ru.elranor.android.sdk.navigator

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import navigation.RouterResumeCallback
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.navigation.Router

/** A screen of the SDK's kind for dialog-screen tests: it owns a router whose navigator is set while it is resumed. */
class DialogHostActivity : AppCompatActivity(), BaseRouterProvider {
    private val router = Router()
    override fun getRouter() = router
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        super.onCreate(savedInstanceState)
    }
    override fun onResumeFragments() {
        super.onResumeFragments()
        router.setNavigator(RouterResumeCallback(this))
    }
}
