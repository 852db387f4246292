package at.bitservice.mobilezeiterfassung;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on its host here, Robolectric: launches the manifest's launcher activity, follows
 * the screens that it starts and prints each one's activity and the texts it shows. Not part of
 * the test suite; run it with `mvn -q test -Dtest=AppStart` (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("== " + screen.getName() + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView());
            intent = next(app);
        }
    }

    /** Waits a few seconds for the next screen, running what the app posts meanwhile. */
    private static Intent next(Application app) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null)
                return intent;
            Thread.sleep(10);
        }
        return null;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().length() > 0 ? textView.getText().toString() : String.valueOf(textView.getHint());
            if (!"null".equals(text))
                System.out.println("   " + text);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
