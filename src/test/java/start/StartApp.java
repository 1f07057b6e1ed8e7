package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albelix.home.MainActivity;
import com.albelix.testing.AppRun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.NoCastDevice;

/**
 * The start command (not a test; `mvn verify` does not run it): boots the app in Robolectric from its manifest
 * (Application, then the launcher activity) against the backend stand-in on 127.0.0.1, follows each activity the
 * app starts, and prints each screen's visible texts and saves it as a PNG under target/screens. Play services' Cast
 * is the host's stand-in (standin.NoCastDevice), so the video player opens as it does on a device without a Cast device.
 * -Dstart.from=home begins behind the app-open licence check: after the launcher start it starts the home screen
 * as the app does once that check is granted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    private int shot;

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        AppRun.backend();
        Context context = RuntimeEnvironment.getApplication();
        NoCastDevice.install(context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = show(launch);
        if ("home".equals(System.getProperty("start.from"))) {
            Intent home = new Intent(context, MainActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity = show(home);
        }
        for (int i = 0; i < 10; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            activity = show(next);
        }
    }

    @SuppressWarnings("unchecked")
    private Activity show(Intent intent) throws IOException {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        AppRun.settle(1500);
        String name = String.format("%02d-%s", ++shot, type.getSimpleName());
        System.out.println("=== screen " + name);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        save(root, name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("--- dialog");
            View dialogRoot = dialog.getWindow().getDecorView();
            printTexts(dialogRoot);
            save(dialogRoot, name + "-dialog");
        }
        return activity;
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private void save(View root, String name) throws IOException {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
