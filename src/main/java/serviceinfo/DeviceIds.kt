package serviceinfo

/** The device's identifiers, as far as the host gives them. */
data class DeviceIds(val yandexUid: String?, val firebaseInstallationUuid: String?)
