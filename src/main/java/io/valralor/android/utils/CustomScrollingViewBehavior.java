package io.valralor.android.utils;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/** Lays the container out below the app bar like ScrollingViewBehavior, but at a fixed offset: it does not follow the bar. */
public class CustomScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return false;
    }
}
