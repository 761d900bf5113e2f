/*
 * Runs the app end to end under Robolectric with native graphics and checks nothing. It prepares
 * the servers and launches the splash. It registers only when an email property is given, then
 * feeds three GPS fixes built from system properties. Finally it prints the visible text and
 * writes target/screen.png. show lays the screen out at 720×1280, dims it and stacks each showing
 * dialog below the last. print collects the text of visible views depth-first.
 */
package com.fennenia.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way its host does: mvn -q test -Dtest=StartApp [-Demail=me@example.com]
 * [-Dlat=40.4168 -Dlng=-3.7038 -Dspeed=13.9 -Dbearing=90]. Launches the splash screen, follows the
 * screens and services that the app starts, gives GPS fixes, then prints the text on the screen and
 * writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.prepare();
        // setup() takes the activity through create, start and resume, so its wait begins at once.
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash waits 5 seconds before it opens the registration screen.
        screen = Host.next(screen);
        String email = System.getProperty("email", "");
        // Without an email property, or when the next screen is not registration, the current
        // screen is kept as it is.
        if (screen instanceof RegistrationActivity && !email.isEmpty()) {
            ((EditText) screen.findViewById(R.id.reg_email)).setText(email);
            screen.findViewById(R.id.register_button).performClick();
            screen = Host.next(screen);
        }
        // The defaults match the tests: central coordinates, 13.9 m/s and heading east.
        double lat = Double.parseDouble(System.getProperty("lat", "40.4168"));
        double lng = Double.parseDouble(System.getProperty("lng", "-3.7038"));
        float speed = Float.parseFloat(System.getProperty("speed", "13.9"));
        float bearing = Float.parseFloat(System.getProperty("bearing", "90"));
        for (int i = 0; i < 3; i++) {
            // One fix a second along the heading.
            Host.fix(lat + i * speed * Math.cos(Math.toRadians(bearing)) / 111320.0,
                    lng + i * speed * Math.sin(Math.toRadians(bearing)) / (111320.0 * Math.cos(Math.toRadians(lat))), speed, bearing);
            Host.run(1000);
        }
        show(screen);
    }

    private static void print(View view, StringBuilder out) {
        // Views that are invisible or gone are skipped together with all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // The root is measured and laid out at exactly this size before it is drawn.
        int width = 720, height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        StringBuilder text = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\n");
        print(root, text);
        // Alpha 0x66 is about 40% black. It dims the drawn screen after its text has been read and
        // before the dialogs go on top.
        canvas.drawColor(0x66000000);
        // The dialogs that show, oldest first, one under the other.
        float y = 300;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            View top = dialog.getWindow().getDecorView();
            // Dialogs get exactly 640 px of width and at most the full 1280 px of height.
            top.measure(View.MeasureSpec.makeMeasureSpec(width - 80, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            canvas.save();
            // A 40 px left inset centres the 640 px dialog in the 720 px frame.
            canvas.translate(40, y);
            top.draw(canvas);
            canvas.restore();
            y += top.getMeasuredHeight() + 20;
            text.append("Dialog on top:\n");
            print(top, text);
        }
        System.out.println(text);
        new File("target").mkdirs();
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screenshot: target/screen.png");
        // Runs any tasks still queued on the main looper before the test ends.
        shadowOf(screen.getMainLooper()).idle();
    }
}
