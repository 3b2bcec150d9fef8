package businessscreens

import androidx.fragment.app.FragmentFactory
import com.github.terrakok.cicerone.androidx.FragmentScreen
import ru.elranor.android.sdk.navigator.view.views.businessaccount.main.BusinessAccountMainFragment

/** The business account's first screen: the account, its users, email, settings and history. */
class BusinessAccountScreen : FragmentScreen {
    override fun createFragment(factory: FragmentFactory) = BusinessAccountMainFragment()
}
