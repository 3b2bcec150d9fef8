/*
 * Forwards each call unchanged to the matching static RtmLib method, so callers can reach builder
 * creation and upload through an object instance.
 */
package io.appmetrica.analytics.rtm.service;

import com.yandex.browser.rtm.RTMUploadResult;

import rtmlib.RtmLib;
import rtmlib.TaskExecutor;

public class RtmLibBuilderWrapper {

    public RtmLib.RtmLibBuilder newBuilder(String builderName, String clientName, TaskExecutor taskExecutor) {
        return RtmLib.newBuilder(builderName, clientName, taskExecutor);
    }

    public RTMUploadResult uploadEventAndWaitResult(String builderName) {
        return RtmLib.uploadEventAndWaitResult(builderName);
    }

}
