package paybutton

/** The native pay button as the page's view shows it: the offer's text. */
data class NativePayButtonConfig(val text: String) : PayButtonConfig
