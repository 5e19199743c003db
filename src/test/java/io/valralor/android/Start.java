/*
 * Prints what a launch shows and saves a picture of it. The app key and bottom flag come from the
 * system properties app and bottom; they default to "news" and false, and bottom is true only for
 * the text true. The toolbar title, each drawer's items with the checked one starred, and the
 * container's fragment go to standard output. Native graphics mode lets drawing the decor view
 * produce real pixels for target/screen.png, at the window's laid-out size.
 */
package io.valralor.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;

import io.valralor.android.controllers.HomeActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: see README. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends Run {

    @Test
    public void start() throws Exception {
        HomeActivity home = home(System.getProperty("app", "news"), Boolean.getBoolean("bottom"));
        System.out.println("Toolbar: " + home.getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.left_drawer, R.id.right_drawer}) {
            ListView list = home.findViewById(id);
            System.out.print(home.getResources().getResourceEntryName(id) + ":");
            for (int i = 0; i < list.getCount(); i++) {
                System.out.print((i == list.getCheckedItemPosition() ? " *" : " ") + list.getItemAtPosition(i));
            }
            System.out.println();
        }
        System.out.println("Container: " + shown(home));
        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
        System.out.println("Screen: target/screen.png");
    }
}
