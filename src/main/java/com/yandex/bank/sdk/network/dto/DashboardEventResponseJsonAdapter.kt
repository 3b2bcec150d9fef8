/*
 * Reads and writes DashboardEventResponse as a JSON object with Moshi. fromJson matches keys
 * against a fixed options table, hands each value to the adapter for its type, and records in a
 * bitmask which defaulted fields were present. The mask picks either the plain constructor or the
 * Kotlin defaults constructor, which is found by reflection and cached. toJson emits the four keys
 * in a fixed order, passing each field to its adapter.
 */
package com.yandex.bank.sdk.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.yandex.bank.feature.banners.api.dto.Banner
import com.yandex.bank.feature.banners.api.dto.Notification
import java.lang.reflect.Constructor

internal class DashboardEventResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DashboardEventResponse>() {
  /**
   * selectName returns the index of the matched key in this order (0 to 3) to the when in
   * fromJson, or -1 for a key not in the list.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("notification", "banner",
      "fullscreen", "layout_id")

  private val nullableNotificationAdapter: JsonAdapter<Notification?> =
      moshi.adapter<Notification?>(Notification::class.java, emptySet(), "notification")

  private val nullableBannerAdapter: JsonAdapter<Banner?> =
      moshi.adapter<Banner?>(Banner::class.java, emptySet(), "banner")

  private val nullableDashboardFullScreenResponseAdapter:
      JsonAdapter<DashboardFullScreenResponse?> =
      moshi.adapter<DashboardFullScreenResponse?>(DashboardFullScreenResponse::class.java,
      emptySet(), "fullscreen")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "layoutId")

  /**
   * The reflective lookup is cached and shared across threads; a race only repeats the lookup and
   * stores the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<DashboardEventResponse>? = null

  override fun fromJson(reader: JsonReader): DashboardEventResponse {
    var notification: Notification? = null
    var banner: Banner? = null
    var fullscreen: DashboardFullScreenResponse? = null
    var layoutId: String? = null
    // Bits 0, 1 and 2 stand for notification, banner and fullscreen; all bits start set and each
    // key read clears its bit, so a bit still set means apply the default. Example: only banner
    // and layout_id present gives 0xfffffffd, leaving bits 0 and 2 set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          notification = nullableNotificationAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          banner = nullableBannerAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          fullscreen = nullableDashboardFullScreenResponseAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        // layout_id has no mask bit because it has no default; an explicit null throws here, and
        // an absent key throws after the loop.
        3 -> layoutId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "layoutId", "layout_id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal to 0xfffffff8 only when all three optional keys were seen, even as explicit nulls, so
    // no defaults are needed.
    if (mask0 == 0xfffffff8.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return DashboardEventResponse(
        notification = notification,
        banner = banner,
        fullscreen = fullscreen,
        layoutId = layoutId ?: throw Util.missingProperty("layoutId", "layout_id", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<DashboardEventResponse> = this.constructorRef ?:
          DashboardEventResponse::class.java.getDeclaredConstructor(Notification::class.java,
              Banner::class.java, DashboardFullScreenResponse::class.java, String::class.java,
              Int::class.javaPrimitiveType!!, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The synthetic constructor uses mask0 to apply defaults for fields whose bits remain set;
      // the trailing null fills its marker parameter.
      return localConstructor.newInstance(
        notification,
        banner,
        fullscreen,
        layoutId ?: throw Util.missingProperty("layoutId", "layout_id", reader),
        mask0,
        /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: DashboardEventResponse?) {
    // This adapter handles non-null values only; callers needing null must use the nullSafe
    // wrapper, as the message says.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("notification")
    nullableNotificationAdapter.toJson(writer, value.notification)
    writer.name("banner")
    nullableBannerAdapter.toJson(writer, value.banner)
    writer.name("fullscreen")
    nullableDashboardFullScreenResponseAdapter.toJson(writer, value.fullscreen)
    writer.name("layout_id")
    stringAdapter.toJson(writer, value.layoutId)
    writer.endObject()
  }

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("DashboardEventResponse").append(')') }
}
