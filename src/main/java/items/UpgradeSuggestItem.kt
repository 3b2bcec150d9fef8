package items

/** A taxpayer number the bank found for the upgrade form's data. */
internal data class UpgradeSuggestItem(val suggest: String)
