/*
 * Fills RTM error builders from JSON. createBuilder asks the library for an error builder under
 * the stored name. fillCustomFields copies stacktrace, level, silent, url, requestId and the
 * genericVariables entries. A key that is absent or not recognised leaves that builder field as it
 * was.
 */
package io.appmetrica.analytics.rtm.service;

import com.yandex.browser.rtm.ErrorLevel;
import com.yandex.browser.rtm.Silent;
import com.yandex.browser.rtm.builder.RTMErrorBuilder;

import io.appmetrica.analytics.coreutils.internal.parsing.JsonUtils;

import rtmlib.RtmLib;

import java.util.Iterator;

import org.json.JSONObject;

public class ErrorBuilderFiller extends BuilderFiller<RTMErrorBuilder> {
    private final String builderName;

    public ErrorBuilderFiller(JSONObject json, String builderName) {
        super(json);
        this.builderName = builderName;
    }

    @Override
    public RTMErrorBuilder createBuilder(RtmLib rtmLib) {
        return rtmLib.newErrorBuilder(builderName);
    }

    @Override
    public void fillCustomFields(RTMErrorBuilder builder) {
        String stacktrace = JsonUtils.optStringOrNull(json, "stacktrace");
        if (stacktrace != null) {
            builder.stacktrace = stacktrace;
        }
        String levelName = JsonUtils.optStringOrNull(json, "level");
        ErrorLevel errorLevel;
        // Level names match only in lowercase, so "WARN" or "warning" gives null and keeps the
        // builder's level.
        if ("info".equals(levelName)) {
            errorLevel = ErrorLevel.INFO;
        } else if ("debug".equals(levelName)) {
            errorLevel = ErrorLevel.DEBUG;
        } else if ("warn".equals(levelName)) {
            errorLevel = ErrorLevel.WARN;
        } else if ("error".equals(levelName)) {
            errorLevel = ErrorLevel.ERROR;
        } else if ("fatal".equals(levelName)) {
            errorLevel = ErrorLevel.FATAL;
        } else {
            errorLevel = null;
        }
        if (errorLevel != null) {
            builder.level = errorLevel;
        }
        Silent silent;
        // Checking for the key separates "absent" from "false". A missing key keeps the builder
        // default, while a value optBoolean can't read as true, such as "yes", sets Silent.FALSE.
        if (json.has("silent")) {
            silent = json.optBoolean("silent") ? Silent.TRUE : Silent.FALSE;
        } else {
            silent = null;
        }
        if (silent != null) {
            builder.silent = silent;
        }
        String url = JsonUtils.optStringOrNull(json, "url");
        if (url != null) {
            builder.url = url;
        }
        String requestId = JsonUtils.optStringOrNull(json, "requestId");
        if (requestId != null) {
            builder.requestId = requestId;
        }
        JSONObject variablesJson = json.optJSONObject("genericVariables");
        if (variablesJson != null) {
            Iterator<String> iterator = variablesJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Number and boolean values are passed as their text, so 3 becomes "3". Each key
                // reaches the builder once, in the order the iterator yields.
                String value = variablesJson.optString(key, null);
                builder.addGenericVariable(key, value);
            }
        }
    }
}
