/*
 * Copies an RTM payload from JSON onto a typed builder. Subclasses create the builder in
 * createBuilder and add their own fields in fillCustomFields. fill sets the common fields found in
 * the JSON and calls fillCustomFields last, so a subclass can override any of them.
 */
package io.appmetrica.analytics.rtm.service;

import android.text.TextUtils;

import com.yandex.browser.rtm.RtmBaseBuilder;

import rtmlib.RtmLib;

import org.json.JSONObject;

public abstract class BuilderFiller<T extends RtmBaseBuilder> {
    public final JSONObject json;

    public BuilderFiller(JSONObject json) {
        this.json = json;
    }

    public abstract T createBuilder(RtmLib rtmLib);
    public abstract void fillCustomFields(T builder);

    public void fill(T builder) {
        // Version is set only when non-empty, whereas each field below is copied whenever its key
        // is present, even as an empty string.
        String version = json.optString("version", null);
        if (!TextUtils.isEmpty(version)) {
            builder.setVersion(version);
        }
        String versionFlavor = json.optString("versionFlavor", null);
        if (versionFlavor != null) {
            builder.versionFlavor = versionFlavor;
        }
        String service = json.optString("service", null);
        if (service != null) {
            // Service and page are stored as the values their suppliers produce, while source is
            // handed over as the supplier itself.
            builder.service = new ServiceSupplier(service).getValue();
        }
        String source = json.optString("source", null);
        if (source != null) {
            builder.setSource(new SourceSupplier(source));
        }
        String referrer = json.optString("referrer", null);
        if (referrer != null) {
            builder.referrer = referrer;
        }
        String additional = json.optString("additional", null);
        if (additional != null) {
            builder.additional = additional;
        }
        String page = json.optString("page", null);
        if (page != null) {
            builder.page = new PageSupplier(page).getValue();
        }
        fillCustomFields(builder);
    }

}
