package di

import com.yandex.bank.sdk.screens.initial.InitialViewModel
import javax.inject.Provider

/** The initial screen's graph. */
internal class InitialComponent(val viewModelFactory: Provider<InitialViewModel.Factory>)
