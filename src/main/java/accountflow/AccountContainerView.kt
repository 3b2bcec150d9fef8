package accountflow

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import ru.elranor.android.sdk.navigator.view.navigation.NavigationView
import ru.yandex.mobile.gasstations.R

/**
 * The MasterPass account screen's stack: its steps (account check, phone input, wallet) lie over one
 * another under a [CheckAccountRouter]; going back from the last step closes the activity.
 */
@SuppressLint("ViewConstructor")
class AccountContainerView(context: Context) : NavigationView(context, CheckAccountRouter()) {

    init {
        id = R.id.fragment_container
        onBackClick = { (context as? Activity)?.finish() }
    }
}
