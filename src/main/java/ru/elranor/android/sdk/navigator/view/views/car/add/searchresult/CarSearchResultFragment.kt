/*
 * Shows a car found by a search and lets the user add it. The car (a serialized CarInfoModel) and
 * its license number come from the fragment arguments; together with the sync client, API service
 * and router they feed the view model factory in onCreate. onViewCreated fills a card with the
 * car's details and builds a license line whose tail acts as a link. A checkbox toggles the add
 * button, and a click hands off to the view model. The view model's loading and error LiveData are
 * observed once per view lifecycle to toggle a loading view and show toasts.
 */
package ru.elranor.android.sdk.navigator.view.views.car.add.searchresult

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import ru.elranor.android.sdk.navigator.view.views.car.add.CarCreatorRouter
import colors.resolveColor
import com.yandex.passport.R.id as Ids
import providers.ContextProvider
import licenselink.LicenseLinkSpan
import livedata.subscribe
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.android.sdk.navigator.data.network.carinfo.CarInfoApiService
import ru.elranor.android.sdk.navigator.data.network.carinfo.CarInfoModel
import ru.elranor.android.sdk.navigator.data.network.datasync.DataSyncManager
import ru.elranor.android.sdk.navigator.view.views.car.CarNumberFormatter
import ru.elranor.utils.extensions.applyElevation
import ru.elranor.utils.extensions.showIf
import ru.yandex.mobile.gasstations.R
import viewmodels.getViewModel

internal class CarSearchResultFragment : Fragment() {

    companion object {

        /**
         * Argument keys: KEY_CAR_INFO must hold a serializable CarInfoModel and KEY_CAR_NUMBER a
         * string, or the lazy reads below throw.
         */
        const val KEY_CAR_INFO = "KEY_CAR_INFO"
        const val KEY_CAR_NUMBER = "KEY_CAR_NUMBER"
    }

    /**
     * Cast on first access, which happens in onCreate; the host activity must implement
     * BaseRouterProvider with a CarCreatorRouter, otherwise a ClassCastException is thrown.
     */
    private val router: CarCreatorRouter by lazy {
        (activity as BaseRouterProvider).router as CarCreatorRouter
    }
    private val carInfo by lazy {
        requireArguments().getSerializable(KEY_CAR_INFO) as CarInfoModel
    }
    private val licenseNumber by lazy {
        // The !! throws if the number argument is missing.
        requireArguments().getString(KEY_CAR_NUMBER)!!
    }

    lateinit var viewModel: CarSearchResultViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory's arguments are used only the first time a view model is created for this
        // owner; a retained instance keeps the car and number it was built with.
        viewModel = getViewModel(
            this,
            CarSearchResultViewModel::class.java,
            CarSearchResultViewModel.Factory(
                DataSyncManager.getCarClient(),
                CarInfoApiService(),
                router,
                getString(R.string.tanker_car_info_search_result_license_link),
                carInfo,
                licenseNumber,
                ContextProvider(requireContext().applicationContext)
            )
        )
        // Subscribe only while the fragment has a view
        viewLifecycleOwnerLiveData.observe(this) {
            // Null after onDestroyView; observing with the view lifecycle owner removes these
            // observers with the view, and a recreated view subscribes again.
            if (it != null) {
                viewModel.loadingState.subscribe(it) { isLoading -> requireView().findViewById<View>(R.id.tankerLoadingView).showIf(isLoading) }
                viewModel.errorMessage.subscribe(it) { message -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ConstraintLayout>(R.id.infoFrame).applyElevation(R.dimen.tanker_card_elevation)
        requireView().findViewById<TextView>(R.id.tankerToolbarTitleTv).setText(R.string.tanker_car_info_search_result_title)
        requireView().findViewById<Toolbar>(R.id.tankerToolbar).setNavigationOnClickListener { requireActivity().onBackPressed() }

        requireView().findViewById<TextView>(R.id.licenseTv).apply {
            // Without a LinkMovementMethod, taps never reach the click span set below.
            movementMethod = LinkMovementMethod.getInstance()
            val linkName = getString(R.string.tanker_car_info_search_result_license_link_text)
            val wholeString = getString(R.string.tanker_car_info_search_result_license_format)
            // The link name is substituted into the format, so the formatted text is longer than
            // the format itself.
            val licenseText = String.format(wholeString, linkName)
            text = SpannableString(licenseText).apply {
                // The span starts at the format's length minus 3 and runs to the end of the
                // formatted text. It covers exactly the link name only when a three-character
                // placeholder ends the format: for example, a 20-character format and a
                // 5-character name give length 22 and span 17..22.
                setSpan(
                    ForegroundColorSpan(requireContext().resolveColor(R.color.tanker_textColorAccent)),
                    wholeString.length - 3,
                    this.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Same range as the color span, so the accented text is also the clickable part.
                setSpan(
                    LicenseLinkSpan(this@CarSearchResultFragment),
                    wholeString.length - 3,
                    this.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        // Reads the lazy property once for the assignments below.
        val carInfo = carInfo
        requireView().findViewById<TextView>(R.id.titleTv).text = carInfo.title
        requireView().findViewById<TextView>(R.id.vinTv).text = carInfo.vinMask
        requireView().findViewById<TextView>(R.id.yearTv).text = carInfo.year.toString()
        requireView().findViewById<TextView>(R.id.engineTv).text = carInfo.engine
        requireView().findViewById<TextView>(R.id.colorTv).text = carInfo.color
        // When parsing yields null, the number and region views keep whatever text the layout
        // gives them.
        CarNumberFormatter.parseNumber(licenseNumber)?.let { (number, region) ->
            requireView().findViewById<TextView>(R.id.tankerNumberTv).text = number
            requireView().findViewById<TextView>(R.id.tankerRegionTv).text = region
        }

        // The id comes from the passport library's resources. The add button's enabled state
        // follows the checkbox, so adding needs the box checked.
        requireView().findViewById<CheckBox>(Ids.checkbox).setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<AppCompatButton>(R.id.addBtn).isEnabled = isChecked
        }
        requireView().findViewById<AppCompatButton>(R.id.addBtn).setOnClickListener { viewModel.onAddClick() }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tanker_car_info_view, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
