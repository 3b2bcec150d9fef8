package com.yandex.passport.internal.ui.challenge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.dorvivex.darkside.slab.Slab
import com.dorvivex.darkside.slab.SlabSlot
import com.yandex.passport.internal.ui.common.web.WebViewSlab
import slots.SlotView
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.entities.Uid
import kotlinx.coroutines.launch

/**
 * What a challenge screen's view model gets from the SDK: the process's component and the screen's arguments; a
 * challenge that shows a web page ([webSlab]) also gets its screen.
 */
class ChallengeComponent(val global: PassportProcessGlobalComponent, val arguments: Bundle, private val activity: Activity? = null) {
    internal val webSlab by lazy { WebViewSlab(checkNotNull(activity) { "no screen for a web page" }) }
}

/** The steps of a challenge that takes more than one. */
internal interface ChallengeModel

internal abstract class ChallengeViewModel<I, R> : ViewModel() {
    lateinit var component: ChallengeComponent

    abstract suspend fun challenge(input: I): R
}

/**
 * A screen that runs one challenge on an account (log out, delete, switch) as soon as it opens,
 * and finishes with the result code and extras that the subclass makes of its outcome.
 */
internal abstract class ChallengeActivity<I, VM : ChallengeViewModel<I, *>, R> : AppCompatActivity() {

    abstract val viewModel: VM

    abstract fun createComponent(component: PassportProcessGlobalComponent, bundle: Bundle): ChallengeComponent
    abstract fun parseUid(bundle: Bundle): I
    abstract fun getUidFromBundle(bundle: Bundle): Uid?
    abstract fun toResultCode(result: R): Int
    abstract fun toResultBundle(result: R): Bundle?
    abstract suspend fun toBooleanResult(result: R, uid: Uid): Boolean

    /** The screen's one slot, which becomes its content once a challenge shows something in it. */
    private val ui by lazy { SlabSlot(SlotView(this)).also { setContentView(it.view) } }

    fun getUi() = ChallengeUi(ui)

    fun getComponent() = viewModel.component

    fun showSlab(slab: Slab<*>) = ui.insert(slab)

    class ChallengeUi(val slot: SlabSlot<SlotView>)

    /** The view model's outcome is the screen's, unless a subclass turns one into the other. */
    @Suppress("UNCHECKED_CAST")
    open suspend fun startChallenge(uid: I): R = viewModel.challenge(uid) as R

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.extras ?: Bundle()
        viewModel.component = createComponent(PassportInitialization.getComponent(), bundle)
        lifecycleScope.launch {
            val result = startChallenge(parseUid(bundle))
            getUidFromBundle(bundle)?.let { uid -> Log.d("Passport", "${javaClass.simpleName} for $uid: ${toBooleanResult(result, uid)}") }
            setResult(toResultCode(result), toResultBundle(result)?.let { Intent().putExtras(it) })
            finish()
        }
    }
}
