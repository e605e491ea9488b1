/*
 * Drives an app launch under Robolectric and supplies the helpers the other test classes reuse.
 * run() first clears the app's static singletons with newProcess. It then opens the launcher
 * activity, and follow polls the main looper until that activity starts another, opens it and runs
 * the services queued so far. Last, it idles, prints the tab titles, home rows and drawer entries,
 * and renders both screens to PNG. newProcess has to run before any launch, or singletons left by
 * an earlier test would be reused. idle, await, texts and items are called from the other tests as
 * well.
 */
package bd.quantum.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import bd.quantum.video.analytics.Analytics;
import bd.quantum.video.core.VideoGroupBuilder;
import bd.quantum.video.core.VideoInfoCache;
import bd.quantum.video.db.CorePref;
import bd.quantum.video.db.VideoDatabase;
import bd.quantum.video.websync.VideoApi;

import com.google.android.material.navigation.NavigationView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does, under Robolectric: a new process with VideoApplication, the
 * launcher intent's activity, then each activity it starts opened and each service it starts run,
 * until MainActivity shows. Prints what MainActivity shows and saves target/splash.png and
 * target/main.png. Run with the stand-in servers: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class Start {

    @Test
    public void run() throws Exception {
        // Clearing comes first so that the launcher below starts against empty singletons and a
        // new event bus.
        newProcess();
        Activity launcher = launch();
        // follow hands back the activity the launcher started, which is the screen every line
        // below reads.
        Activity main = follow(launcher);
        // The launcher is drawn only after follow, so the image shows the state it had reached
        // when it started the next activity.
        save(launcher, "target/splash.png");
        // Two seconds of real sleep plus looper time let background loading post its results
        // before any view is read.
        idle(Duration.ofSeconds(2));
        System.out.println("== " + main.getClass().getSimpleName());
        SmartTabLayout tabs = main.findViewById(R.id.viewpagertab);
        // The tab count comes from the pager's adapter, and each tab view is cast to TextView, so
        // a tab of another view type would throw ClassCastException.
        int tabCount = ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            System.out.println("tab: " + ((TextView) tabs.getTabAt(i)).getText());
        }
        // This takes the pager's first child as the home list. Only rows that are laid out are
        // children, so only the visible rows get printed.
        RecyclerView home = (RecyclerView) ((ViewGroup) ((ViewPager) main.findViewById(R.id.viewpager)).getChildAt(0));
        for (int i = 0; i < home.getChildCount(); i++) {
            View row = home.getChildAt(i);
            // For each row this prints its label, then every item_video_title text nested anywhere
            // inside it, collected by texts.
            System.out.println("home row: " + ((TextView) row.findViewById(R.id.label)).getText()
                    + " -> " + texts(row, R.id.item_video_title));
        }
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // items flattens submenus, so entries held in drawer groups are printed too.
        for (MenuItem item : items(drawer)) {
            System.out.println("drawer: " + item.getTitle());
        }
        save(main, "target/main.png");
    }

    /** A new process: the app's static singletons start empty and VideoApplication is created. */
    public static void newProcess() throws Exception {
        // Every listed class must declare a static field named instance; getDeclaredField throws
        // NoSuchFieldException otherwise, which fails the test.
        for (Class<?> c : new Class<?>[]{VideoDatabase.class, CorePref.class, VideoApi.class,
                VideoInfoCache.class, VideoGroupBuilder.class, Analytics.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Nulling the default instance makes EventBus.getDefault() build a new bus, so subscribers
        // registered in earlier tests are not reached.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Robolectric has already created the application and run onCreate before the fields were
        // cleared, so it is called again here to redo app setup on the emptied singletons.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Opens the launcher intent's activity. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's main launcher activity. A null result
        // would fail inside open.
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Runs the main looper until the activity has started another one, opens that one, then runs
     * the services started meanwhile.
     */
    public static Activity follow(Activity from) throws Exception {
        // The deadline is sixty seconds of wall-clock time, and each pass idles 50 ms.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            idle(Duration.ofMillis(50));
            // getNextStartedActivity removes the intent from Robolectric's queue, so each started
            // activity is followed once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Activity activity = open(next);
                Intent service;
                // Services are drained only after the next activity is set up, so services started
                // by either activity get run. Each one is created and given a single start with
                // flags 0 and start id 1, and is never destroyed.
                while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                    Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                    Robolectric.buildService(cls, service).create().startCommand(0, 1);
                }
                return activity;
            }
        }
        // This is reached only when no activity was started before the deadline.
        throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
    }

    /**
     * Resolves the intent's explicit component class and runs the activity through create, start,
     * resume and visible. An intent with no component would throw NullPointerException.
     */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets background threads post to the main thread and runs what they posted. */
    public static void idle(Duration duration) throws InterruptedException {
        // The sleep gives real background threads time to post. idleFor then advances the paused
        // main looper by the same span and runs every message due within it.
        Thread.sleep(duration.toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Polls up to 30 s; a failing check (e.g. a sync thread closed the database) counts as not yet. */
    public static void await(Callable<Boolean> done) throws Exception {
        // Up to 300 checks are made, with a 100 ms idle after each failed one, so 300 × 100 ms =
        // 30 s. The idle sits in the update clause, so the first check runs without waiting.
        for (int i = 0; i < 300; i++, idle(Duration.ofMillis(100))) {
            try {
                if (done.call()) return;
            } catch (Exception e) {
                // not yet
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Order is depth-first: each item is followed by its submenu's items before the next top-level
     * item.
     */
    static List<MenuItem> items(Menu menu) {
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            items.add(item);
            if (item.hasSubMenu()) items.addAll(items(item.getSubMenu()));
        }
        return items;
    }

    /**
     * The view itself is tested before its children, in child order. A view that has the id but is
     * not a TextView throws ClassCastException.
     */
    static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        if (view.getId() == id) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }

    static void save(Activity activity, String file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The bitmap uses the decor view's laid-out size. A width or height of zero makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
