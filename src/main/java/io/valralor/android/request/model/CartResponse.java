/*
 * Gson model for an answer that carries a message and an HTML fragment.
 */
package io.valralor.android.request.model;

public class CartResponse {
    public String message;
    public String html;
}
