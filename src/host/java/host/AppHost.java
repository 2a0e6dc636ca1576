package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.MainActivity;
import com.belroto.partnerajdapekkanofficial.utils.API;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start. Android is the app's host, and here that host is Robolectric: this class does
 * the host's part only. It starts the backend replacement, points the app's API base at it, launches
 * MainActivity as a launcher would, lets the start chain run until the channel's tabs show, prints
 * what the screen shows and saves a picture of the window as target/screen.png.
 * Run by build/start.sh (see README); it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 8080));
        API.BASE = server.getBaseUrl();
        prepareDevice("host0device0id01");

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline && videoTitles(pager).isEmpty()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println("Channel: " + ((TextView) activity.findViewById(R.id.txtChannelName)).getText());
        LinearLayout tabs = (LinearLayout) ((PagerSlidingTabStrip) activity.findViewById(R.id.tabs)).getChildAt(0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
            titles.append(i == 0 ? "" : " | ").append(((TextView) tabs.getChildAt(i)).getText());
        }
        System.out.println("Tabs: " + titles);
        System.out.println("First tab's videos: " + videoTitles(pager));

        // The first frame starts the splash's fade-out; the picture is of the frame after it ends.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        drawFrame(root, bitmap);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawFrame(root, bitmap);
        File out = new File("target/screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen saved: " + out.getAbsolutePath());
        server.stop();
    }

    /**
     * The device's part, as a real one has it: a device id, a font scale setting, the installed
     * package's signature, and no Play services to bind (the Facebook SDK's advertising-id lookup).
     * The tests start from the same device.
     */
    public static void prepareDevice(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
        Settings.System.putFloat(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.FONT_SCALE, 1.0f);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{new Signature("0102030405")};
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** Draws one frame at the clock's time, as the window's frame timing would. */
    private static void drawFrame(View root, Bitmap bitmap) throws Exception {
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(root);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
        bitmap.eraseColor(Color.TRANSPARENT);
        root.draw(new Canvas(bitmap));
    }

    /** The video titles that the first tab's list shows. */
    private static String videoTitles(ViewPager pager) {
        StringBuilder titles = new StringBuilder();
        View page = pager.getAdapter() == null ? null : pager.getChildAt(0);
        ListView list = page == null ? null : (ListView) page.findViewById(R.id.list_view);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.txtVideoTitle);
            if (title != null) {
                titles.append(titles.length() == 0 ? "" : " | ").append(((TextView) title).getText());
            }
        }
        return titles.toString();
    }
}
