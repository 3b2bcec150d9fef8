package components

/** The taxi driver's home graph as TaxiProHomeActivity names it. */
internal typealias HomeComponent = ru.elranor.android.sdk.navigator.di.components.home.taximeter.TaxiProHomeComponent
