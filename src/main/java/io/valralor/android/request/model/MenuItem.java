/*
 * Gson model for one menu entry; toString returns the title, which is what ArrayAdapter rows show.
 */
package io.valralor.android.request.model;

public class MenuItem {
    public int id;
    public String title;
    public String url;
    public Type type;

    @Override
    public String toString() {
        return title;
    }

    /**
     * The constant names match the server's type strings, because Gson maps enums by name; an
     * unknown string leaves type null.
     */
    public enum Type {
        home, user, my_issues, my_categories, my_content, qr_scanner, settings, privacy, about, url, podcasts, podcast_history
    }
}
