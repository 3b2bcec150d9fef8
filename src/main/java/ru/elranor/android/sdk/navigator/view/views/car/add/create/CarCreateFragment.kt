/*
 * Shows the form for adding a car whose number comes from the fragment arguments, with a model
 * text field, a color row and an add button. onCreate builds the view model, then binds its
 * number, color, loading and error LiveData to each new view lifecycle owner. onViewCreated wires
 * the toolbar, the color row that opens the color chooser through the view model's router, and the
 * model field. The add button is enabled only while both the model text and the color label are
 * non-blank, and a click hands the model text to the view model.
 */
package ru.elranor.android.sdk.navigator.view.views.car.add.create

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import clicks.onClick

import dimens.getDimension

import drawables.CircleDrawable

import livedata.subscribe

import providers.ContextProvider

import ru.elranor.android.sdk.navigator.data.network.datasync.DataSyncManager
import ru.elranor.android.sdk.navigator.data.network.datasync.api.DataSyncError
import ru.elranor.android.sdk.navigator.view.views.car.add.CarCreatorInteractor
import ru.elranor.android.sdk.navigator.view.views.car.add.CarCreatorRouter
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.utils.extensions.setElevationRes
import ru.elranor.utils.extensions.setVisible

import screens.ColorChooserScreen

import viewmodels.createViewModel

import ru.yandex.mobile.gasstations.R

class CarCreateFragment : Fragment() {

    /**
     * The host activity must implement BaseRouterProvider and hold a CarCreatorRouter, otherwise
     * the first access throws ClassCastException; onCreate reads it first, when the factory is
     * built.
     */
    private val router: CarCreatorRouter by lazy {
        (activity as BaseRouterProvider).router as CarCreatorRouter
    }

    private val circleSize: Int by lazy {
        // Side length in pixels of the color circle beside the color label, truncated to Int; it
        // is lazy because the context exists only once the fragment is attached.
        requireContext().getDimension(R.dimen.tanker_24_dp).toInt()
    }

    private lateinit var viewModel: CarCreateViewModel

    /**
     * The last error that a toast was shown for, so a re-attached view does not show it again.
     */
    private var shownError: Any? = Any()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val interactor = CarCreatorInteractor(DataSyncManager.getCarClient())
        // The arguments must hold a string under KEY_CAR_NUMBER, otherwise this throws.
        val carNumber = requireArguments().getString(KEY_CAR_NUMBER)!!
        viewModel = createViewModel(
            this,
            CarCreateViewModel::class.java,
            CarCreateViewModel.Factory(
                interactor,
                carNumber,
                router,
                ContextProvider(requireContext().applicationContext)
            )
        )

        // The view can be destroyed and recreated while this fragment lives, so the observers are
        // attached again for each view lifecycle owner; a null owner means there is no view and
        // nothing is bound.
        viewLifecycleOwnerLiveData.observe(this) { lifecycleOwner ->
            lifecycleOwner ?: return@observe
            viewModel.numberAndRegion.subscribe(lifecycleOwner) { numberAndRegion ->
                numberAndRegion ?: return@subscribe
                val (carNumber, carRegion) = numberAndRegion
                requireView().findViewById<TextView>(R.id.tankerNumberTv).text = carNumber
                requireView().findViewById<TextView>(R.id.tankerRegionTv).text = carRegion
            }
            viewModel.selectedColor.observe(lifecycleOwner) { selectedColor ->
                selectedColor ?: return@observe
                val textView = requireView().findViewById<TextView>(R.id.tankerColorTv)
                textView.setText(selectedColor.title)
                val circle = CircleDrawable(requireContext(), selectedColor.color, true)
                // setCompoundDrawables draws with the drawable's existing bounds, so they are set
                // here; the circle goes in the end slot of the label.
                circle.setBounds(0, 0, circleSize, circleSize)
                requireView().findViewById<TextView>(R.id.tankerColorTv).setCompoundDrawables(null, null, circle, null)
                // The color label just changed, so the add button's enabled state is checked
                // again.
                updateAddButtonState()
            }
            viewModel.loading.observe(lifecycleOwner) { loading ->
                requireView().findViewById<View>(R.id.tankerLoadingView).setVisible(loading ?: false)
            }
            // This is reset for each new view. LiveData redelivers its latest value to a new
            // observer, so that first delivery is skipped when it is the same error object already
            // toasted. The initial fresh Any() in shownError matches no Throwable, so the first
            // real error is shown.
            var firstDelivery = true
            viewModel.error.observe(lifecycleOwner) { error ->
                val redelivered = firstDelivery && error === shownError
                firstDelivery = false
                if (redelivered) return@observe
                shownError = error
                // CarAlreadyAdded gets its own message; every other Throwable uses the generic
                // text.
                val messgaeRes = when (error) {
                    is DataSyncError.CarAlreadyAdded -> R.string.tanker_car_info_search_result_car_already_added_text
                    else -> R.string.tanker_car_info_search_result_generic_error_text
                }
                Toast.makeText(context, messgaeRes, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tankerToolbarTitleTv).setText(R.string.tanker_car_info_search_title)
        view.findViewById<Toolbar>(R.id.tankerToolbar)
            .setNavigationOnClickListener {
                requireActivity().onBackPressed()
            }

        view.findViewById<View>(R.id.carNumberView).setElevationRes(R.dimen.tanker_card_elevation)
        view.findViewById<FrameLayout>(R.id.tankerEditTextWrapper).setElevationRes(R.dimen.tanker_card_elevation)
        view.findViewById<TextView>(R.id.tankerColorTv).apply {
            setElevationRes(R.dimen.tanker_card_elevation)
            onClick {
                // The listener is registered again before each navigation so that the chooser's
                // result reaches selectedColor; registering replaces the previous subscription.
                viewModel.registerColorResultListener()
                viewModel.router.navigateTo(ColorChooserScreen())
            }
        }

        view.findViewById<EditText>(R.id.tankerModelEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateAddButtonState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        view.findViewById<AppCompatButton>(R.id.tankerAddBtn).setOnClickListener {
            // The model text is read when the button is clicked, and the button can only be
            // clicked while updateAddButtonState has it enabled.
            val model = requireView().findViewById<EditText>(R.id.tankerModelEditText).text.toString()
            viewModel.onAddCarClick(model)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.tanker_view_car_create, container, false)

    /**
     * This calls requireView, so it must only run while a view exists; both callers are listeners
     * on that view or observers tied to its lifecycle.
     */
    private fun updateAddButtonState() {
        requireView().findViewById<AppCompatButton>(R.id.tankerAddBtn).isEnabled =
            !requireView().findViewById<EditText>(R.id.tankerModelEditText).text.isNullOrBlank()
                    && !requireView().findViewById<TextView>(R.id.tankerColorTv).text.isNullOrBlank()

    }

    companion object {
        private const val KEY_CAR_NUMBER = "KEY_CAR_NUMBER"
    }
}
