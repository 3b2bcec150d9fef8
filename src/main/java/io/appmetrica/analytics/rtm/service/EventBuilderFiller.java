/*
 * Fills RTM event builders from JSON. createBuilder uses eventValueType to choose an int, float or
 * string event builder and parses eventValue to match. fillCustomFields sets loggedIn only when
 * that key is present.
 */
package io.appmetrica.analytics.rtm.service;

import rtmevents.EventBuilder;

import rtmlib.RtmLib;

import org.json.JSONObject;

public class EventBuilderFiller extends BuilderFiller<EventBuilder> {
    private final String eventName;

    public EventBuilderFiller(JSONObject json, String eventName) {
        super(json);
        this.eventName = eventName;
    }

    @Override
    public EventBuilder createBuilder(RtmLib rtmLib) {
        String eventValueTypeString = json.optString("eventValueType", "STRING");
        String eventValue = json.optString("eventValue", null);

        // Type names are case-sensitive. Any other value, including the default "STRING", builds a
        // string event whose value may be null.
        switch (eventValueTypeString) {
            case "INT":
                int intValue = 0;
                try {
                    // A missing or unparsable value falls back to 0, so "12.5" for INT yields 0,
                    // not 12.
                    intValue = Integer.parseInt(eventValue);
                } catch (Throwable tr) {
                }
                return rtmLib.newIntEventBuilder(eventName, intValue);
            case "FLOAT":
                float floatValue = 0;
                try {
                    floatValue = Float.parseFloat(eventValue);
                } catch (Throwable tr) {
                }
                return rtmLib.newFloatEventBuilder(eventName, floatValue);
            default:
                return rtmLib.newStringEventBuilder(eventName, eventValue);
        }
    }

    @Override
    public void fillCustomFields(EventBuilder builder) {
        if (json.has("loggedIn")) {
            builder.loggedIn = json.optBoolean("loggedIn");
        }
    }
}
