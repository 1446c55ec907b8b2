package com.selvilia.japanesekanalibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start under Robolectric (not one of the tests):
 * mvn -B -ntp -q test -Dtest=Launcher [-Dtab=N] [-Dscreen=tablet]
 * opens the main activity and writes the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        RuntimeEnvironment.setQualifiers("tablet".equals(System.getProperty("screen"))
                ? "w800dp-h1280dp-xhdpi" : "w360dp-h640dp-xhdpi");
        MainActivity activity = Host.start(Integer.parseInt(System.getProperty("tab", "-1")));
        Host.idle(2000);
        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start.png");
    }
}
