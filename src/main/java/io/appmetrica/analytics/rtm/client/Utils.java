/*
 * Exposes Router's stacktrace shrinking as a static call and passes on anything it throws.
 */
package io.appmetrica.analytics.rtm.client;

import rtmlib.Router;

public class Utils {

    public static String getShrunkStacktrace(Throwable t) throws Throwable {
        return Router.shrinkStacktrace(t);
    }

}
