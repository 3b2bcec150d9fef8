/*
 * Converts camera override settings between JSONObject and CameraOverride. parseCameraOverride
 * reads them from a nested front-camera object and falls back to default objects for anything
 * missing, while toJson writes the same fields at the top level of a new object.
 */
package com.yandex.eye.core.device

import android.util.Range
import camera.CameraOverride
import camera.FlashOverride
import org.json.JSONException
import org.json.JSONObject

object OverrideConfigJsonAdapter {

    fun parseCameraOverride(json: JSONObject): CameraOverride {
        // A missing front-camera object yields CameraOverride(); enabled and the flash flags are
        // kept only when the JSON value is an actual Boolean, otherwise they are null.
        return json.optJSONObject(FRONT_CAMERA_CONFIG)?.let { camera ->
            CameraOverride(
                enabled = camera.opt(IS_ENABLED) as? Boolean,
                flashOverride = camera.optJSONObject(FLASH_LIGHT)?.let { flash ->
                    FlashOverride(
                        flashEnabled = flash.opt(IS_FLASH_ENABLED) as? Boolean,
                        autoFlashEnabled = flash.opt(IS_AUTO_FLASH_ENABLED) as? Boolean
                    )
                } ?: FlashOverride(),
                fpsRange = camera.optJSONObject(FRAME_RATE_RANGE)?.let { frr ->
                    val min = frr.optInt(FRAME_RATE_RANGE_MIN, -1)
                    val max = frr.optInt(FRAME_RATE_RANGE_MAX, -1)
                    // Both bounds default to -1 when absent, so a range is built only when both
                    // are present and non-negative; a min above max makes the Range constructor
                    // throw.
                    if (min >= 0 && max >= 0) {
                        Range(
                            min,
                            max
                        )
                    } else {
                        null
                    }
                }
            )
        } ?: CameraOverride()
    }

    @Throws(JSONException::class)
    fun toJson(
        camera: CameraOverride
    ): JSONObject {
        val result = JSONObject()
        // Putting a null value removes the key, so unset flags and a null fpsRange are left out of
        // the output.
        result.put(IS_ENABLED, camera.enabled)
        result.put(
            FLASH_LIGHT,
            JSONObject().apply {
                put(IS_FLASH_ENABLED, camera.flashOverride.flashEnabled)
                put(IS_AUTO_FLASH_ENABLED, camera.flashOverride.autoFlashEnabled)
            }
        )
        result.put(
            FRAME_RATE_RANGE,
            camera.fpsRange?.let { fr ->
                JSONObject().apply {
                    put(FRAME_RATE_RANGE_MIN, fr.lower)
                    put(FRAME_RATE_RANGE_MAX, fr.upper)
                }
            }
        )

        return result
    }

    // tags

    private const val BACK_CAMERA_CONFIG = "BACK_CAMERA"
    private const val IS_ENABLED = "ENABLED"
    private const val IS_ENABLED_EDITOR = "ENABLED_EDITOR"
    private const val FLASH_LIGHT = "FLASH_LIGHT"
    private const val IS_AUTO_FLASH_ENABLED = "AUTO_FLASH_ENABLED"
    private const val IS_FLASH_ENABLED = "FLASH_ENABLED"
    private const val FRAME_RATE_RANGE = "FRAME_RATE_RANGE"
    private const val FRAME_RATE_RANGE_MIN = "FRAME_RATE_RANGE_MIN"
    private const val FRAME_RATE_RANGE_MAX = "FRAME_RATE_RANGE_MAX"
    /**
     * Only this camera key is read by parseCameraOverride.
     */
    private const val FRONT_CAMERA_CONFIG = "FRONT_CAMERA"
}
