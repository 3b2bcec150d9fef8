package com.yandex.messaging.navigation

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

/** The scope of a messenger screen's fragment: its work ends when the fragment is destroyed. */
class MessengerFragmentScope(fragment: Fragment) : CoroutineScope by fragment.lifecycleScope
