package com.admin.linkedphone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the backend stand-in, then the manifest's launcher activity under Robolectric,
 * following each activity the app starts; prints each screen's texts and saves the last one to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost.resetBackend();
        Intent launcher = AppHost.context().getPackageManager().getLaunchIntentForPackage(AppHost.context().getPackageName());
        Activity screen = AppHost.launch(launcher);
        for (Activity next = screen; next != null; next = AppHost.follow()) {
            screen = next;
            AppHost.run(500);
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + AppHost.visibleTexts(screen));
        }
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved to target/start.png");
    }
}
