package screens

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import com.github.terrakok.cicerone.androidx.FragmentScreen
import ru.elranor.android.sdk.navigator.models.data.BusinessAccount
import ru.elranor.android.sdk.navigator.view.views.businessaccount.ScreenSource

/** A business account screen: its fragment, named by class, with [args]. */
open class BusinessAccountFragmentScreen(private val name: String, private val args: Bundle = Bundle()) : FragmentScreen {
    override fun createFragment(factory: FragmentFactory): Fragment =
        factory.instantiate(javaClass.classLoader!!, "ru.elranor.android.sdk.navigator.view.views.businessaccount.$name")
            .apply { arguments = args }
}

/** The account's users, from its users row or its settings' limits ([source]). */
class ParticipantsScreen(title: String, source: ScreenSource) :
    BusinessAccountFragmentScreen("users.BusinessAccountUsersFragment", bundleOf("KEY_TITLE" to title, "KEY_FROM" to source))

typealias MoneyLimitClickEvent = ParticipantsScreen

/** The account's email for reports, with the present one. */
class EmailScreen(email: String?) : BusinessAccountFragmentScreen("email.BusinessAccountEmailFragment", bundleOf("KEY_EMAIL" to email))

typealias EmailClickEvent = EmailScreen

/** The account's settings. */
class CommunicationFullScreenInfoBinding : BusinessAccountFragmentScreen("settings.BusinessAccountSettingsFragment")

/** The refuelling history of the account's users. */
class RefuelingHistoryScreen : BusinessAccountFragmentScreen("history.BusinessAccountHistoryFragment")

/** One of the account's users: name and limits, and removal. */
class UserEditScreen(user: BusinessAccount.User) : BusinessAccountFragmentScreen("useredit.BusinessAccountUserEditFragment", bundleOf("KEY_USER" to user))
