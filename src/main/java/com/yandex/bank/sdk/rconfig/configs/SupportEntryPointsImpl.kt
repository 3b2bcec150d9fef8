/*
 * Holds one string per support entry point, each read from the JSON key named in its @Json
 * annotation, through a Moshi-generated adapter. All seven properties are non-nullable without
 * defaults, so every key must be present and non-null.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class SupportEntryPointsImpl(
  @Json(name = "negative-app-feedback") public val negativeAppFeedback: String,
  @Json(name = "change-phone_processing") public val changePhoneProcessing: String,
  @Json(name = "change-phone_confirmation") public val changePhoneConfirmation: String,
  @Json(name = "change-phone_failed-error") public val changePhoneFailed: String,
  @Json(name = "simplified-identification_widget") public val simplifiedIdentificationWidget:
      String,
  @Json(name = "account-authorization_confirmation")
      public val accountAuthorizationConfirmation: String,
  @Json(name = "change-phone_confirmation-no-attempts-left")
      public val changePhoneConfirmationNoAttemptsLeft: String
)
