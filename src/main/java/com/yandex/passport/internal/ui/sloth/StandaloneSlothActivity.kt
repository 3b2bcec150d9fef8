/*
 * Hosts a sloth flow in its own activity. onCreate builds a StandaloneSlothComponent from the
 * launch extras and shows its root view. Then, in one lifecycle-bound scope, it binds the view
 * model to the params and shows the slab, while two collectors route command requests and results
 * back to the activity. SlothParamsContract starts the activity from SlothParams and maps its
 * result code.
 */
package com.yandex.passport.internal.ui.sloth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import activityresult.ResultCode
import activityresult.ResultData
import com.yandex.passport.internal.di.ComponentProvider
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.ui.SlothUiData
import intents.IntentFactory
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class StandaloneSlothActivity : AppCompatActivity() {

    lateinit var component: StandaloneSlothComponent

    private val viewModel: StandaloneSlothViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val passportProcessGlobalComponent = ComponentProvider.getPassportProcessGlobalComponent()

        // Launching without extras throws IllegalStateException with this message.
        val extras = checkNotNull(intent?.extras) {
            "no extras data"
        }

        // component must be assigned before the coroutines below read its ui and params.
        component = passportProcessGlobalComponent.createStandaloneSlothComponent(
            StandaloneSlothModule(this, extras)
        )

        setContentView(component.ui.root)

        lifecycleScope.launch {
            // coroutineScope keeps the three child jobs together, and lifecycleScope cancels them
            // all when the activity is destroyed.
            coroutineScope {
                launch {
                    val slabViewForLogin = viewModel.bind(component.params)
                    component.ui.slabProvider.slab.value.show(SlothUiData(slabViewForLogin))
                }
                launch {
                    viewModel.commandRequests.collect(LoginStateCollector(this@StandaloneSlothActivity))
                }
                launch {
                    viewModel.commandResults.collect(ResultActionCollector(this@StandaloneSlothActivity))
                }
            }
        }
    }

    class SlothParamsContract :
        ActivityResultContract<SlothParams, ResultData>() {
        override fun createIntent(context: Context, input: SlothParams): Intent = IntentFactory.createIntent(
            context,
            StandaloneSlothActivity::class.java,
            Bundle().apply {
                // The params bundle is copied into a fresh Bundle passed as the intent extras.
                putAll(input.toBundle())
            }
        )

        override fun parseResult(resultCode: Int, intent: Intent?) = ResultData(
            when (resultCode) {
                Activity.RESULT_OK -> ResultCode.Ok
                Activity.RESULT_CANCELED -> ResultCode.Canceled
                else -> ResultCode.Other(resultCode)
            },
            intent
        )
    }
}
