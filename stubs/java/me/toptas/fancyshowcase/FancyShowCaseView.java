// A stand-in for the FancyShowcaseView library, written from its callers.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.toptas.fancyshowcase.listener.DismissListener;

/** A dark overlay over the window with the title beside the focus; a tap dismisses it. */
public class FancyShowCaseView extends FrameLayout {
    private final TextView title;
    String id;
    View focus;
    int y, r;
    DismissListener listener;

    private FancyShowCaseView(Activity activity) {
        super(activity);
        // This stub draws only a flat translucent overlay, with no cut-out around the focus,
        // unlike the library, which draws one.
        setBackgroundColor(0xC0000000);
        title = new TextView(activity);
        title.setTextColor(0xFFFFFFFF);
        addView(title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setOnClickListener(v -> {
            ((ViewGroup) getParent()).removeView(this);
            prefs().edit().putBoolean(id, true).apply();
            listener.onDismiss(id);
        });
    }

    private android.content.SharedPreferences prefs() {
        return getContext().getSharedPreferences("FancyShowCaseViewPrefs", Context.MODE_PRIVATE);
    }

    public void show() {
        if (prefs().getBoolean(id, false)) {
            listener.onSkipped(id);
        } else {
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (focus != null) {
            int[] loc = new int[2];
            focus.getLocationInWindow(loc);
            r = focus.getHeight() / 2;
            y = loc[1] + r;
        }
        title.setY(y < getHeight() / 2 ? y + r : y - r - title.getHeight());
    }

    public static class Builder {
        private final FancyShowCaseView v;

        public Builder(Activity activity) { v = new FancyShowCaseView(activity); }

        public Builder showOnce(String id) { v.id = id; return this; }

        public Builder focusOn(View view) { v.focus = view; return this; }

        /**
         * This stub ignores the x argument, unlike the library, which centres its focus circle on
         * both x and y.
         */
        public Builder focusCircleAtPosition(int x, int y, int radius) { v.y = y; v.r = radius; return this; }

        public Builder title(String title) { v.title.setText(title); return this; }

        public Builder titleSize(int size, int unit) { v.title.setTextSize(unit, size); return this; }

        public Builder titleGravity(int gravity) { v.title.setGravity(gravity); return this; }

        public Builder dismissListener(DismissListener listener) { v.listener = listener; return this; }

        public FancyShowCaseView build() { return v; }
    }
}
