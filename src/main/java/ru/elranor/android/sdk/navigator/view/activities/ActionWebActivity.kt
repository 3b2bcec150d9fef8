/*
 * Fills an activity with a NavigationView and opens it on the screen that ActionService builds
 * from the actionUrl and actionTitle extras written by createIntent. Back presses go to the view
 * first, and activity results are passed on to it.
 */
package ru.elranor.android.sdk.navigator.view.activities

import actions.ActionService
import android.content.Context
import android.content.Intent
import android.os.Bundle
import base.BaseActivity
import ru.elranor.android.sdk.navigator.view.navigation.NavigationView
import ru.yandex.mobile.gasstations.R

class ActionWebActivity : BaseActivity() {

    private val actionService by lazy { ActionService(this) }

    private val navView: NavigationView by lazy {
        NavigationView(this, null).apply {
            id = R.id.fragment_container
        }
    }


    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        navView.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // navigateBack returning false means the view had nothing to go back to, so the default
        // back behaviour closes the activity.
        if (!navView.navigateBack()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This block runs only on first creation, so a recreated activity does not push the screen
        // a second time.
        savedInstanceState ?: let {
            val screen =
                actionService.createScreen(intent?.getStringExtra("actionUrl"), intent?.getStringExtra("actionTitle"))
            if (screen != null) {
                navView.baseRouter.navigateTo(screen)
            } else {
                // If no screen can be built from the extras, the activity finishes before any
                // content is set.
                finish()
                return
            }
        }
        setContentView(navView)
        navView.onBackClick = {
            finish()
        }
    }

    companion object {
        /**
         * Either extra may be null; onCreate reads it back as null, and ActionService decides
         * whether a screen can still be made.
         */
        fun createIntent(context: Context, actionUrl: String?, actionTitle: String?): Intent {
            val intent = Intent(context, ActionWebActivity::class.java)
            intent.putExtra("actionUrl", actionUrl)
            intent.putExtra("actionTitle", actionTitle)
            return intent
        }
    }
}
