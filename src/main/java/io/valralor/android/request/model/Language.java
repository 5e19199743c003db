/*
 * Gson model for one language: its code and the top, left and right menus the server sends for it.
 */
package io.valralor.android.request.model;

public class Language {
    public int id;
    public String code;
    public MenuItem[] topMenus;
    public MenuItem[] leftMenu;
    public MenuItem[] rightMenu;

    public MenuItem[] leftMenus() {
        return leftMenu;
    }
}
