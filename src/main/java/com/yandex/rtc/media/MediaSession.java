/*
 * Declares a media call session: its status, session id, statistics, device info, video renderer,
 * local and remote audio tracks and camera controller, plus connect, reconnect and dispose.
 */
package com.yandex.rtc.media;

import device.DeviceInfo;

import session.CallStatistics;
import session.CameraController;

import transport.CallTransport2;

import video.VideoViewDelegate;

public interface MediaSession {

    enum Status {
        CONNECTING, CONNECTED, RECONNECTING,
        DISCONNECTING, DISCONNECTED, DISPOSED
    }

    Status getStatus();

    String getSessionId();

    CallStatistics getStatsReporter();

    DeviceInfo getDeviceInfo();

    VideoViewDelegate getVideoRenderer();

    CallTransport2 getLocalAudioTrack();

    CallTransport2 getRemoteAudioTrack();

    CameraController getCameraController();

    void connect();
    void reconnect();
    void dispose();
}
