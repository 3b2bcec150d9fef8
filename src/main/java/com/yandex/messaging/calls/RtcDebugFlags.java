/*
 * Static experiment flags for tuning RTC calls: ICE transport policy, ICE server TTL, candidate
 * gathering, SDP semantics, video size and frame rate, audio constraints and recording. Each value
 * flag is paired with a BooleanFlag whose key ends in _ENABLED and defaults to false, while the
 * value flag carries its own lowercase key and default. The three nested enums give the allowed
 * choices, and their @Json names are the forms Moshi reads and writes.
 */
package com.yandex.messaging.calls;

import com.squareup.moshi.Json;
import com.yandex.alicekit.core.experiments.BooleanFlag;
import com.yandex.alicekit.core.experiments.EnumFlag;
import com.yandex.alicekit.core.experiments.LongFlag;
import com.yandex.alicekit.core.experiments.StringFlag;

public final class RtcDebugFlags {
    public static final BooleanFlag recordEnabled = new BooleanFlag("RTC_DEBUG_RECORD_ENABLED", false);
    public static final BooleanFlag record = new BooleanFlag("record", false);
    public static final BooleanFlag iceTransportPolicyEnabled = new BooleanFlag("RTC_DEBUG_ICE_TRANSPORT_POLICY_ENABLED", false);
    public static final EnumFlag<RtcIceTransportPolicy> iceTransportPolicy = new EnumFlag<>("rtc_ice_transport_policy", RtcIceTransportPolicy.class, RtcIceTransportPolicy.ALL);
    public static final BooleanFlag iceServersTtlEnabled = new BooleanFlag("RTC_DEBUG_ICE_SERVERS_TTL_ENABLED", false);
    /**
     * The TTL defaults to 0L.
     */
    public static final LongFlag iceServersTtl = new LongFlag("rtc_ice_servers_ttl", 0L);
    public static final BooleanFlag gatheringPolicyEnabled = new BooleanFlag("RTC_DEBUG_GATHERING_POLICY_ENABLED", false);
    public static final EnumFlag<RtcGatheringPolicy> gatheringPolicy = new EnumFlag<>("rtc_gathering_policy", RtcGatheringPolicy.class, RtcGatheringPolicy.ONCE);
    public static final BooleanFlag sdpSemanticsEnabled = new BooleanFlag("RTC_DEBUG_SDP_SEMANTICS_ENABLED", false);
    public static final EnumFlag<RtcSdpSemantics> sdpSemantics = new EnumFlag<>("rtc_sdp_semantics", RtcSdpSemantics.class, RtcSdpSemantics.PLAN_B);
    public static final BooleanFlag videoWidthEnabled = new BooleanFlag("RTC_DEBUG_VIDEO_WIDTH_ENABLED", false);
    /**
     * Width and height default to 640 by 480, with videoFrameRate defaulting to 30.
     */
    public static final LongFlag videoWidth = new LongFlag("video_width", 640L);
    public static final BooleanFlag videoHeightEnabled = new BooleanFlag("RTC_DEBUG_VIDEO_HEIGHT_ENABLED", false);
    public static final LongFlag videoHeight = new LongFlag("video_height", 480L);
    public static final BooleanFlag videoFrameRateEnabled = new BooleanFlag("RTC_DEBUG_VIDEO_FRAME_RATE_ENABLED", false);
    public static final LongFlag videoFrameRate = new LongFlag("video_frame_rate", 30L);
    public static final BooleanFlag audioConstraintsEnabled = new BooleanFlag("RTC_DEBUG_AUDIO_CONSTRAINTS_ENABLED", false);
    /**
     * The default holds two newline-separated lines, each a constraint name followed by a space
     * and the value true.
     */
    public static final StringFlag audioStreamConstraints = new StringFlag("audio_stream_constraints", "googEchoCancellation true\nechoCancellation true");

    /**
     * Under Moshi the string "continually" maps to CONTINUALLY and "once" to ONCE.
     */
    public enum RtcGatheringPolicy {
        @Json(name = "once")
        ONCE,
        @Json(name = "continually")
        CONTINUALLY
    }

    public enum RtcIceTransportPolicy {
        @Json(name = "relay")
        RELAY,
        @Json(name = "all")
        ALL
    }

    /**
     * The JSON forms are "plan-b" and "unified-plan"; the hyphens are why plain constant names
     * would not match.
     */
    public enum RtcSdpSemantics {
        @Json(name = "plan-b")
        PLAN_B,
        @Json(name = "unified-plan")
        UNIFIED_PLAN
    }
}
