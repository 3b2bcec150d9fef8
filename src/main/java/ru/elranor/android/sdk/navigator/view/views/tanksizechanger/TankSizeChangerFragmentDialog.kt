/*
 * Shows a bottom-sheet dialog where the user adjusts a tank volume with plus and minus buttons,
 * with the stepping logic left to the view model. The fragment displays the volume in litres and a
 * disclaimer, and on "done" stores a changed volume, logs it and returns it to the caller. Order
 * matters: onCreate builds the view model from the arguments and router, and attaches the LiveData
 * subscriptions once a view lifecycle owner appears. onViewCreated then assigns the button fields
 * before anything reads the lazy control lists.
 */
package ru.elranor.android.sdk.navigator.view.views.tanksizechanger

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import ru.elranor.android.sdk.navigator.analytics.Analytics
import clicks.onClick as setSafeOnClickListener
import dialogs.BaseBottomDialogFragment as BaseDialogFragment
import format.formatWithCurrency as toCurrency
import layouts.TankSizeChangerView
import livedata.subscribe
import ru.elranor.android.sdk.navigator.analytics.EventLogger.log as reportEvent
import ru.elranor.navigation.BaseRouterProvider
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.view.widgets.pump.PumpControlButton
import ru.elranor.ui.RoundButton
import ru.elranor.utils.extensions.visible
import ru.yandex.mobile.gasstations.R
import viewmodels.createViewModel as getViewModel

internal class TankSizeChangerFragmentDialog : BaseDialogFragment() {

    lateinit var viewModel: TankSizeChangerViewModel
    lateinit var plusControlNormalView: PumpControlButton
    lateinit var plusControlSmallView: PumpControlButton
    lateinit var minusControlNormalView: PumpControlButton
    lateinit var minusControlSmallView: PumpControlButton

    /**
     * Reads the "KEY_ARGUMENTS" entry, using the typed getSerializable on API 33+ and a safe cast
     * before that; the !! throws if the entry is missing or has the wrong type.
     */
    val args by lazy {
        val arguments = requireArguments()
        val serializable = if (Build.VERSION.SDK_INT >= 33) {
            arguments.getSerializable("KEY_ARGUMENTS", TankSizeChangerArguments::class.java)
        } else {
            arguments.getSerializable("KEY_ARGUMENTS") as? TankSizeChangerArguments
        }
        serializable!!
    }

    /**
     * Casts the host activity, so on first access it throws unless the activity implements
     * BaseRouterProvider.
     */
    val router by lazy {
        (requireActivity() as BaseRouterProvider).getRouter()
    }

    /**
     * Built on first read, so it must not be touched before onViewCreated assigns the lateinit
     * buttons; reading it earlier throws UninitializedPropertyAccessException.
     */
    val plusControls: List<PumpControlButton> by lazy {
        listOf(plusControlNormalView, plusControlSmallView)
    }

    val minusesControls: List<PumpControlButton> by lazy {
        listOf(minusControlNormalView, minusControlSmallView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory gets application-context wrappers rather than the fragment context, plus the
        // parsed arguments.
        viewModel = getViewModel(
            this,
            TankSizeChangerViewModel::class.java,
            TankSizeChangerViewModel.TankSizeChangerViewModelFactory(
                router,
                ContextProvider(requireContext().applicationContext),
                SettingsPreferenceStorage(requireContext().applicationContext),
                args
            )
        )
        // Bind the view model data as soon as a view lifecycle owner is available.
        viewLifecycleOwnerLiveData.observe(this) { owner: LifecycleOwner? ->
            if (owner != null) {
                // Formats the volume with toCurrency(null) into the litre string and writes it to
                // the value text of both the normal and small editors; the safe calls make a
                // missing view a no-op.
                viewModel.tankSize.subscribe(this) {
                    val litre = getString(R.string.litre, it.toCurrency(null))
                    view?.findViewById<View>(R.id.litreEditNormalView)?.findViewById<TextView>(R.id.valueTv)?.text = litre
                    view?.findViewById<View>(R.id.litreEditSmallView)?.findViewById<TextView>(R.id.valueTv)?.text = litre
                }
                viewModel.disclaimer.subscribe(this) {
                    view?.findViewById<TextView>(R.id.subtitleTv)?.text = it
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        plusControlNormalView = view.findViewById(R.id.plusControlNormalView)
        plusControlSmallView = view.findViewById(R.id.plusControlSmallView)
        minusControlNormalView = view.findViewById(R.id.minusControlNormalView)
        minusControlSmallView = view.findViewById(R.id.minusControlSmallView)

        // The normal and small variants get the same handlers, so either layout drives the same
        // view model state; release goes to the shared onUnHold for both plus and minus.
        for (control in plusControls) {
            control.onClick = viewModel::onPlusClick
            control.onHold = viewModel::onPlusHold
            control.onUnHold = viewModel::onUnHold
        }

        for (control in minusesControls) {
            control.onClick = viewModel::onMinusClick
            control.onHold = viewModel::onMinusHold
            control.onUnHold = viewModel::onUnHold
        }

        // The close button is shown only when the arguments ask for it.
        view.findViewById<FrameLayout>(R.id.closeView).visible(args.showClose)

        // With no current volume the tap does nothing and the dialog stays open. The store write
        // and the two FullTank events happen only when the volume differs from the stored size
        // (which falls back to the order's fullTank). For example, stored 40 and picked 40 skips
        // both, but the result is still sent to the router and payment session factory before
        // exiting.
        view.findViewById<RoundButton>(R.id.doneBtn).setSafeOnClickListener {
            viewModel.tankSize.value?.let { volume ->
                if (volume != viewModel.prefStorage.getFullTankSize(viewModel.args.userOrder.fullTank)) {
                    val source = viewModel.args.source
                    viewModel.prefStorage.preferences.edit().putFloat("FULL_TANK_SIZE_KEY", volume.toFloat()).apply()
                    reportEvent(Constants.EventKey.Settings.rawValue, volume.toString(), Analytics, Constants.Event.FullTank)
                    reportEvent(Constants.EventKey.ChangedSource.rawValue, source.rawValue, Analytics, Constants.Event.FullTank)
                }
                viewModel.router.sendResult("RESULT_TANK_VOLUME_CHANGED", volume)
                TankerSdk.paymentSessionFactory.sendResult("RESULT_TANK_VOLUME_CHANGED", volume)
                viewModel.router.exit()
            }
        }

        // Closing exits without sending any volume result.
        view.findViewById<FrameLayout>(R.id.closeView).setSafeOnClickListener {
            router.exit()
        }
        // Tapping either litre display opens editing through the view model.
        view.findViewById<View>(R.id.litreEditNormalView).setOnClickListener {
            viewModel.onEditClick()
        }
        view.findViewById<View>(R.id.litreEditSmallView).setOnClickListener {
            viewModel.onEditClick()
        }
    }

    /**
     * The layout is built in code instead of inflated, and the container is not used.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return TankSizeChangerView(requireContext())
    }

    companion object
}
