package entities

/**
 * A row of the About list: its title and the link opened by a tap.
 */
data class AboutItem(val title: String, val action: String)
