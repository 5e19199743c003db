/*
 * A MenuPageFragment that loads the URL given to getInstance, passed through withUrl's "url"
 * argument.
 */
package io.valralor.android.controllers;

import io.valralor.android.controllers.menu.MenuPageFragment;

public class BrowserFragment extends MenuPageFragment {

    public static BrowserFragment getInstance(String url) {
        return withUrl(new BrowserFragment(), url);
    }
}
