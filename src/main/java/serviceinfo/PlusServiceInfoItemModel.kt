package serviceinfo

/** A part of the service info screen: the identifiers, then the SDK's latest log lines. */
sealed class PlusServiceInfoItemModel {
    data class SimpleValues(
        val uuid: String,
        val appName: String,
        val deviceName: String,
        val deviceId: String,
        val installationUuid: String,
        val fbip: String,
    ) : PlusServiceInfoItemModel()

    data class PlusEvents(val events: List<String>) : PlusServiceInfoItemModel()
}
