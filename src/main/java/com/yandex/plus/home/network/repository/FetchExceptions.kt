package com.yandex.plus.home.network.repository

/** The backend gave no badge for the place. */
class FetchBadgeDataException : Exception("Badge data is not loaded")

/** The backend gave no Plus state. */
class FetchSdkDataException : Exception("Sdk data is not loaded")
