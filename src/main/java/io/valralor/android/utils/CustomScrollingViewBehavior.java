package io.valralor.android.utils;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/** Keeps the container below the app bar, at a fixed offset. */
public class CustomScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return false;
    }
}
