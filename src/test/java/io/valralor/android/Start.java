package io.valralor.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;

import io.valralor.android.controllers.HomeActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The app's start (see README): SplashActivity as the launcher opens it, then what HomeActivity shows, and target/screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends Run {

    @Test
    public void start() throws Exception {
        HomeActivity home = home(System.getProperty("app", "news"));
        System.out.println("Toolbar: " + ((AppCompatActivity) home).getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.left_drawer, R.id.right_drawer}) {
            ListView list = home.findViewById(id);
            StringBuilder items = new StringBuilder(home.getResources().getResourceEntryName(id) + ":");
            for (int i = 0; i < list.getCount(); i++) {
                items.append(i == list.getCheckedItemPosition() ? " [" : " ").append(list.getItemAtPosition(i)).append(i == list.getCheckedItemPosition() ? "]" : "");
            }
            System.out.println(items);
        }
        System.out.println("Container: " + home.getSupportFragmentManager().findFragmentById(R.id.container));
        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
