package nr0

/** A setting as the home page names it. */
open class BaseSettingData(open val key: String?)
