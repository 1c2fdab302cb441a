package com.briverio.gallery;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briverio.gallery.helpers.AnalyticsHelper;
import com.briverio.gallery.helpers.DataHelper;
import com.briverio.gallery.helpers.SharedPreferenceHelper;
import com.briverio.gallery.storage.DBHandler;
import com.briverio.gallery.storage.OpenHelperManager;
import com.briverio.gallery.utils.Manager;
import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/** What the host does around each test: a fresh media store, storage permission, app singletons reset. */
public final class TestSupport {

    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Writes a solid PNG for each path under external storage (e.g. "DCIM/Camera/a.png"), indexes them and grants storage. */
    public static File[] media(String... paths) throws Exception {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        File[] files = new File[paths.length];
        for (int i = 0; i < paths.length; i++) {
            files[i] = new File(root, paths[i]);
            files[i].getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(40 * i % 256, 120, 200));
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            files[i].setLastModified(1700000000000L + i * 1000L);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        MediaStoreProvider.index(app, root);
        shadowOf(app).grantPermissions(STORAGE);
        return files;
    }

    /** Starts MainActivity as the launcher does and answers its permission request. */
    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onRequestPermissionsResult(MainActivity.CODE_PERMISSIONS, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle();
        return activity;
    }

    /**
     * Lets the app's background work finish and runs what it posted to the main thread, a frame of
     * the main thread's clock at a time (so layout passes run), until all is quiet.
     */
    public static void settle() {
        ThreadPoolExecutor pool = pool();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0, quiet = 0; i < 250 && (i < 10 || quiet < 5); i++) {
            boolean idle = looper.isIdle() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            looper.idleFor(Duration.ofMillis(16));
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs step while the app's one worker is held on an earlier task (a scan, say), then lets the
     * worker go on and settles; returns what the app's threads threw meanwhile.
     */
    public static List<Throwable> whileWorkerBusy(Runnable step) {
        final CountDownLatch busy = new CountDownLatch(1);
        pool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            }
        });
        final List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                thrown.add(e);
            }
        });
        try {
            step.run();
            busy.countDown();
            settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        return thrown;
    }

    /**
     * The app's task pool, made to run one task at a time so that the order of its tasks (a load
     * queued before a move, say) is the order they were queued in.
     */
    private static ThreadPoolExecutor pool() {
        try {
            Field field = Manager.class.getDeclaredField("threadPoolExecutor");
            field.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(Manager.getManagerInstance());
            pool.setCorePoolSize(1);
            pool.setMaximumPoolSize(1);
            return pool;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The app and its libraries keep process-wide singletons; Robolectric keeps them across tests, a
     * new process would not. Glide's work from an earlier test is stopped too.
     */
    private static void reset() throws Exception {
        settle(); // an earlier test's background work would otherwise make singletons again on its context
        Glide.tearDown();
        clear(LocalBroadcastManager.class, "mInstance");
        clear(DBHandler.class, "mHandler");
        clear(SharedPreferenceHelper.class, "mSharedPreferenceHelper");
        clear(AnalyticsHelper.class, "mFirebaseHelper");
        clear(com.briverio.gallery.fragments.LibraryFragment.class, "mLibraryFragment");
        Field users = OpenHelperManager.class.getDeclaredField("mUsers");
        users.setAccessible(true);
        users.setInt(null, 0);
        DataHelper data = DataHelper.newInstance();
        data.setFavoriteList(new ArrayList<>());
        data.setSafeList(new ArrayList<>());
        data.setSectionList(new ArrayList<>());
        data.setTempList(new ArrayList<>());
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
