// A stand-in for the FancyShowcaseView library, written from its callers.
package me.toptas.fancyshowcase.listener;

public interface DismissListener {
    void onDismiss(String id);

    void onSkipped(String id);
}
