package status

/** The state of the SDK's cached data. */
enum class SdkStatus { DEFAULT }
