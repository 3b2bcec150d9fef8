/*
 * Shows a screen where the user types a car registration number and submits it. In onCreate the
 * fragment builds a CarSearchViewModel from the source in its arguments, a car info API service,
 * the activity's router and a car creator interactor. For each view it creates, it ties a loading
 * overlay and an error toast to the view model's LiveData. In onViewCreated it sets up the toolbar
 * and the number field, which is upper-cased, filtered and enables the add button only while the
 * text matches CarNumberFormatter. Pressing add hands the typed number to the view model; the
 * source decides which view model call is made.
 */
package ru.elranor.android.sdk.navigator.view.views.car.add.search

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import filters.CarNumberInputFilter
import keyboard.hideKeyboard
import clicks.onClick
import livedata.subscribe
import ru.elranor.android.sdk.navigator.data.network.carinfo.CarInfoApiService
import ru.elranor.android.sdk.navigator.data.network.datasync.DataSyncManager
import ru.elranor.android.sdk.navigator.view.views.car.CarNumberFormatter
import ru.elranor.android.sdk.navigator.view.views.car.add.CarCreatorInteractor
import ru.elranor.android.sdk.navigator.view.views.car.add.CarCreatorRouter
import ru.elranor.android.sdk.navigator.view.views.car.add.CarCreatorSource
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.utils.extensions.setElevationRes
import ru.elranor.utils.extensions.showIf
import ru.yandex.mobile.gasstations.R
import viewmodels.createViewModel

internal class CarSearchFragment : Fragment() {

    //region - Fields
    private val router by lazy {
        (activity as BaseRouterProvider).router as CarCreatorRouter
    }

    private lateinit var viewModel: CarSearchViewModel
    //endregion

    //region - LifeCycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must hold a CarCreatorSource under KEY_SOURCE; requireArguments throws
        // when there are none, and the cast fails on a wrong value.
        viewModel = createViewModel(
            this,
            CarSearchViewModel::class.java,
            CarSearchViewModel.Factory(
                CarInfoApiService(), router, requireArguments().getSerializable(KEY_SOURCE) as CarCreatorSource,
                CarCreatorInteractor(DataSyncManager.getCarClient())
            )
        )

        // Subscriptions use the view's lifecycle, so they end with each view and are made again
        // for the next one; the null emitted after the view is gone is skipped.
        viewLifecycleOwnerLiveData.observe(this) {
            it?.let {
                viewModel.loading.subscribe(it) {
                    requireView().findViewById<View>(R.id.tankerLoadingView).showIf(it)
                }
                viewModel.errors.subscribe(it) {
                    // The error is cleared before showing the toast, since LiveData replays its
                    // latest value to new observers and a recreated view would otherwise toast the
                    // same error again.
                    viewModel.errors.value = null
                    Toast.makeText(context, R.string.tanker_car_info_search_generic_error_text, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FrameLayout>(R.id.tankerEditTextWrapper)
            .setElevationRes(R.dimen.tanker_card_elevation)

        requireView().findViewById<TextView>(R.id.tankerToolbarTitleTv)
            .setText(R.string.tanker_car_info_details_card_title)

        requireView().findViewById<Toolbar>(R.id.tankerToolbar).setNavigationOnClickListener {
            requireActivity().finishAfterTransition()
        }

        requireView().findViewById<AppCompatButton>(R.id.tankerAddBtn).onClick {
            context?.hideKeyboard(view)
            val carNumber = requireView().findViewById<EditText>(R.id.tankerNumberEditText).text.toString()
            // For Opet the number is saved straight away; every other source goes through
            // onAddButtonClick.
            when (viewModel.source) {
                CarCreatorSource.Opet -> {
                    viewModel.saveCar(carNumber)
                }

                else -> {
                    viewModel.onAddButtonClick(carNumber)
                }
            }
        }

        requireView().findViewById<EditText>(R.id.tankerNumberEditText).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    requireView().findViewById<AppCompatButton>(R.id.tankerAddBtn).apply {
                        // Disabled for null, blank, or text that matchNumber returns null for; for
                        // example, clearing the field disables the button.
                        isEnabled = !(s.isNullOrBlank() || CarNumberFormatter.matchNumber(s.toString()) == null)
                    }
                }
            }
        )

        // AllCaps runs first, so CarNumberInputFilter receives upper-cased characters.
        requireView().findViewById<EditText>(R.id.tankerNumberEditText).filters = arrayOf(
            InputFilter.AllCaps(),
            CarNumberInputFilter
        )

        // Tapping anywhere on the root layout hides the keyboard.
        requireView().findViewById<ConstraintLayout>(R.id.tankerRootView).onClick {
            context?.hideKeyboard(view)
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.tanker_view_car_search, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }
    //endregion

    companion object {

        /**
         * Argument key that holds the CarCreatorSource read in onCreate.
         */
        private const val KEY_SOURCE = "KEY_SOURCE"
    }
}
