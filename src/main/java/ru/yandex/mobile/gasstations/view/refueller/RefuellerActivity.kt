/*
 * A single-container activity whose screens are shown through a router. The account screen becomes
 * the root on first creation. The navigator is attached in onResumeFragments and removed in
 * onPause, so the router drives the container only while the activity is resumed. Both the back
 * button and the Up arrow go through router.back.
 */
package ru.yandex.mobile.gasstations.view.refueller

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.FrameLayout
import base.BaseActivity
import navigation.Router
import navigation.RouterResumeCallback
import routing.RouterFactory
import screens.RefuellerAccountScreen
import ru.yandex.mobile.gasstations.R

class RefuellerActivity : BaseActivity() {

    /**
     * The router is created on first use, which happens at the latest in onCreate.
     */
    val router by lazy {
        RouterFactory.create(this, Router())
    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            FrameLayout(this).apply {
                // This id must match the one given to RouterResumeCallback, because that is where
                // screens are placed.
                id = R.id.fragment_container
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        )
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()
        supportActionBar?.elevation = 0f
        setTitle("")
        // After recreation the fragment manager restores the existing screens, so the root is set
        // only once.
        if (savedInstanceState == null) {
            router.newRootScreen(RefuellerAccountScreen())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up is routed through router.back, but super's result is still returned.
            android.R.id.home -> {onBackPressed() }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        router.removeNavigator()
        super.onPause()
    }

    override fun onResumeFragments() {
        router.setNavigator(RouterResumeCallback(this, R.id.fragment_container))
        super.onResumeFragments()
    }

    /**
     * super is not called here, so the router alone decides whether back pops a screen or leaves.
     */
    override fun onBackPressed() {
        router.back()
    }
}
