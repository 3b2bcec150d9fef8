/*
 * Opens the tips recipient dialog for one station, with the station id stored as a string
 * argument.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.view.views.refuel.flow.tipsrecipient.TipsRecipientDialogFragment
import ru.elranor.navigation.DialogFragmentScreen

class TipsRecipientScreen(private val stationId: String) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        val fragment = TipsRecipientDialogFragment()
        val bundle = Bundle()
        // Because the id is held in a Bundle argument rather than a field, it stays with the
        // fragment when Android recreates it.
        bundle.putString("KEY_STATION_ID", stationId)
        fragment.arguments = bundle
        return fragment
    }

}
