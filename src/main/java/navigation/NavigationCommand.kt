package navigation

import com.yandex.bank.core.utils.text.Text

/** A request for the second-factor check: the key its result comes back under, with what to show. */
data class NavigationCommand(val requestKey: String, val title: Text, val phone: String)
