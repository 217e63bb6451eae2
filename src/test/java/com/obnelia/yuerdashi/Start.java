package com.obnelia.yuerdashi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnelia.yuerdashi.launcher.LauncherActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part. With the backend stand-in answering from stubs/server/data, starts the
 * manifest's launcher activity, follows each activity it starts, prints the texts on each screen
 * and writes a picture of the last one to target/start.png. The app is launched twice: the first
 * launch after installing shows the guide, a later launch the main screen.
 * Run it with the README's start command; the ordinary test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("== first launch");
        launch();
        System.out.println("== second launch");
        Activity last = launch();
        write(last, new File("target/start.png"));
        System.out.println("== picture of the last screen: target/start.png");
    }

    private static Activity launch() {
        // No intent, as when the launcher icon is tapped.
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        print(activity);
        Intent next;
        // Follows each started screen until one starts none. Earlier screens are not finished.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            idle();
            print(activity);
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The class comes from the intent's component name; a missing class becomes an
            // IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app's delayed work and the backend's answers arrive. */
    private static void idle() {
        // Twenty rounds of 150 ms give three seconds of looper time, enough for splash delays up
        // to that.
        for (int i = 0; i < 20; i++) {
            idle(150);
        }
    }

    private static void print(Activity activity) {
        System.out.println("-- " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false under any hidden ancestor, so hidden subtrees are skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static void write(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, which a decor view that was never laid
        // out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Makes target/ when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
