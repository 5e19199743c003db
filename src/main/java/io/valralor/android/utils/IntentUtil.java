/*
 * Builds the search address by appending "search" to RequestModel's API base.
 */
package io.valralor.android.utils;

import io.valralor.android.request.RequestModel;

public class IntentUtil {

    public static String getSearchIntentUrl() {
        return RequestModel.API + "search";
    }
}
