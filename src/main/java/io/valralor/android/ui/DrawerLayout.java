/*
 * Fills the left and right drawer lists from the selected language's menus once the layout is
 * inflated, so App settings must be loaded before this view inflates. Left items can be selected:
 * select checks the row and reports the item, and helpers find a left item by reference, id or
 * home type. Right items only report the tap and close the drawers. Both click handlers call the
 * listener, so it has to be set before any tap.
 */
package io.valralor.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.function.Predicate;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.request.model.Language;
import io.valralor.android.request.model.MenuItem;

public class DrawerLayout extends androidx.drawerlayout.widget.DrawerLayout {
    private MenuItem[] left;
    private ListView leftList;
    /**
     * Receives left and right picks; it is set through setDrawerItemSelectedListener.
     */
    private DrawerItemSelectedListener listener;

    public interface DrawerItemSelectedListener {
        void onDrawerLeftItemSelected(MenuItem item, int position);

        void onDrawerRightItemSelected(MenuItem item);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Language language = App.INSTANCE.settings.getSelectedLanguage();
        left = language.leftMenus();
        leftList = fill(R.id.left_drawer, left);
        leftList.setOnItemClickListener((parent, view, position, id) -> select(position));
        // Right picks close the drawers but are not checked in a list.
        fill(R.id.right_drawer, language.rightMenu).setOnItemClickListener((parent, view, position, id) -> {
            listener.onDrawerRightItemSelected(language.rightMenu[position]);
            closeDrawers();
        });
    }

    private ListView fill(int id, MenuItem[] items) {
        // Searches this layout's children, so both drawer ListViews must be in its XML under these
        // ids.
        ListView list = findViewById(id);
        // The activated row layout makes the checked item show as highlighted.
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_activated_1, items));
        return list;
    }

    /** Once the activity is created, Home opens on the first left item unless one was selected by then. */
    public void setDrawerItemSelectedListener(DrawerItemSelectedListener listener) {
        this.listener = listener;
        post(() -> {
            if (leftList.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                select(0);
            }
        });
    }

    private void select(int position) {
        // indexOf gives -1 when nothing matches, and the method then ends here with no callback.
        if (position < 0) {
            return;
        }
        // The row is checked before the callback, so isLeftHomeSelected already reflects the pick
        // inside the listener.
        leftList.setItemChecked(position, true);
        listener.onDrawerLeftItemSelected(left[position], position);
        closeDrawers();
    }

    /**
     * Returns the first match, or -1 when there is none.
     */
    private int indexOf(Predicate<MenuItem> test) {
        for (int i = 0; i < left.length; i++) {
            if (test.test(left[i])) {
                return i;
            }
        }
        return -1;
    }

    public void selectedLeftItem(MenuItem item) {
        // Matches by reference, so an equal item from another parsed array is not found, and its
        // -1 clears the choice.
        selectedLeftItemWithPosition(item, indexOf(each -> each == item));
    }

    /** Marks an item without calling back; a null item or -1 marks none. */
    public void selectedLeftItemWithPosition(MenuItem item, int position) {
        if (item == null || position < 0) {
            leftList.clearChoices();
            // requestLayout makes the list redraw without the highlight.
            leftList.requestLayout();
        } else {
            leftList.setItemChecked(position, true);
        }
    }

    public void selectedLeftItemById(int id) {
        // Unlike selectedLeftItem, this calls the listener, just as a tap on that row does.
        select(indexOf(each -> each.id == id));
    }

    public void leftHomeSelect() {
        select(indexOf(each -> each.type == MenuItem.Type.home));
    }

    public boolean isLeftHomeSelected() {
        int position = leftList.getCheckedItemPosition();
        // INVALID_POSITION means no row is checked, for example after clearChoices.
        return position != ListView.INVALID_POSITION && left[position].type == MenuItem.Type.home;
    }

    public boolean isDrawerOpen() {
        return isDrawerOpen(Gravity.START) || isDrawerOpen(Gravity.END);
    }

    public void openLeft() {
        openDrawer(Gravity.START);
    }

    public void openRight() {
        openDrawer(Gravity.END);
    }
}
