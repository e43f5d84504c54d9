/*
 * Launches MainActivity under Robolectric with this machine's available memory and disk space fed
 * into the shadowed ActivityManager and StatFs, prints every visible text and renders the window
 * into a PNG. The memory and disk figures are registered before the activity is built, so they are
 * already in place when setup() runs the activity's lifecycle. After setup, the main looper is
 * idled so queued work reaches the screen. printTexts then walks the view tree recursively, and a
 * measure, layout and draw pass at a fixed 1080 by 1920 pixels produces the image.
 */
package br.com.quasaro.booster;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import br.com.quasaro.booster.views.activities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host: this machine's free memory and disk stand in for
 * the phone's, MainActivity is launched, the texts on its screen are printed and a picture of it
 * is saved as target/main-screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // On a host without /proc/meminfo, readAllLines throws and the run fails; if the file has
        // no MemAvailable line, availMem keeps its default.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemAvailable:")) {
                // The value is in kB, and stripping every non-digit leaves only the number:
                // "MemAvailable:  8012345 kB" gives 8012345, times 1024 bytes.
                memoryInfo.availMem = Long.parseLong(line.replaceAll("\\D", "")) * 1024;
            }
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        File disk = new File(".");
        // StatFs counts 4096-byte blocks, so each byte figure is divided by 4096: a 500 GB disk
        // becomes about 122 million blocks, which fits the int cast.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (disk.getTotalSpace() / 4096),
                (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks that setup posted to the main looper, so the printed texts and the
        // picture show their effect.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);

        // EXACTLY forces 1080 by 1920 pixels, which is 360 by 640 dp at the xxhdpi factor of 3
        // from the class's qualifiers.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist under the working
        // directory.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/main-screen.png");
    }

    /**
     * Skips invisible or gone views together with their whole subtree, and prints the non-empty
     * text of any TextView subclass in depth-first order.
     */
    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
