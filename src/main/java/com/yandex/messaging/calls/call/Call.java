/*
 * Contract for a single call: accessors for its audio device, statistics, camera controller and
 * transports, plus start, accept, setMuted and hangUp, and a getter and setters for its details.
 * The nested Direction and Status enums classify a call, and CallDetails bundles them with the
 * call guid, chat request, start time and CallParams into an immutable value with field-by-field
 * equality.
 */
package com.yandex.messaging.calls.call;

import audio.AudioDevice;

import calltransport.CallTransport2;

import com.yandex.messaging.ChatRequest;
import com.yandex.messaging.internal.entities.message.calls.CallParams;

import java.util.Date;

import media.CallStatistics;
import media.CameraController;

import kotlin.jvm.internal.Intrinsics;

public interface Call {
    AudioDevice getAudioDevice();

    CallStatistics getStatistics();

    CameraController getCameraController();

    CallTransport2 getTransport();

    CallTransport2 getVideoTrack();

    void setPendingDetails(CallDetails callDetails);

    void start();

    void setMuted(boolean muted);

    void accept();

    CallDetails getDetails();

    void hangUp();

    void setDetails(CallDetails callDetails);

    /**
     * Whether the call was received or placed by this side.
     */
    public enum Direction {
        INCOMING,
        OUTGOING
    }

    /**
     * The call stages from NEW to ENDED.
     */
    public enum Status {
        NEW,
        DIALING,
        RINGING,
        ACCEPTING,
        CONNECTING,
        CONNECTED,
        ENDED
    }

    /**
     * Immutable snapshot of a call, since every field is final and assigned once in the
     * constructor.
     */
    public static final class CallDetails {
        public final ChatRequest chatRequest;
        public final Direction direction;
        /**
         * Unlike the other constructor arguments, date is not passed to Intrinsics.checkNotNullParameter; equals, hashCode
         * and toString all handle a null value.
         */
        public final Date startDatetime;
        public final Status status;
        public final String guid;
        public final CallParams params;

        /**
         * Every argument except date is checked for null before any field is assigned, so a
         * constructed instance has non-null guid, chatRequest, direction, status and params.
         */
        public CallDetails(String guid, ChatRequest chatRequest, Direction direction, Date date, Status status, CallParams callParams) {
            Intrinsics.checkNotNullParameter(guid, "guid");
            Intrinsics.checkNotNullParameter(chatRequest, "chatRequest");
            Intrinsics.checkNotNullParameter(direction, "direction");
            Intrinsics.checkNotNullParameter(status, "status");
            Intrinsics.checkNotNullParameter(callParams, "params");
            this.guid = guid;
            this.chatRequest = chatRequest;
            this.direction = direction;
            this.startDatetime = date;
            this.status = status;
            this.params = callParams;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CallDetails)) {
                return false;
            }
            CallDetails callDetails = (CallDetails) o;
            if (!Intrinsics.areEqual(this.guid, callDetails.guid)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.chatRequest, callDetails.chatRequest)) {
                return false;
            }
            // Direction and Status are enums, so != is an exact identity comparison.
            if (this.direction != callDetails.direction) {
                return false;
            }
            if (!Intrinsics.areEqual(this.startDatetime, callDetails.startDatetime)) {
                return false;
            }
            if (this.status != callDetails.status) {
                return false;
            }
            return Intrinsics.areEqual(this.params, callDetails.params);
        }

        @Override
        public final int hashCode() {
            int result = this.guid.hashCode() * 31;
            result = (this.chatRequest.hashCode() + result) * 31;
            result = (this.direction.hashCode() + result) * 31;
            result = (result + (this.startDatetime == null ? 0 : this.startDatetime.hashCode())) * 31;
            result = (this.status.hashCode() + result) * 31;
            return this.params.hashCode() + result;
        }

        @Override
        public final String toString() {
            // The output is labelled "Details(" rather than with the class name.
            return "Details(guid=" + this.guid + ", chatRequest=" + this.chatRequest + ", direction=" + this.direction
                    + ", startDatetime=" + this.startDatetime + ", status=" + this.status + ", params=" + this.params + ")";
        }
    }
}
