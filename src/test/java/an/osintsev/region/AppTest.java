/*
 * Base class whose @Before setup fixes the Robolectric environment shared by every subclass test:
 * the application context, mounted external storage, an inline AsyncTask executor, and reset
 * billing and ad state. The helpers read the same external region.db, rebuild it with changes, and
 * drive screens. start runs setup and drains the main looper, follow starts whatever intent an
 * activity queued, and giveResult delivers a finished child's result to its parent. A test calls
 * tasksOnWorkerThread before starting screens to swap in a thread-per-task executor.
 */
package an.osintsev.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Common ground of the tests: a phone with mounted storage, AsyncTasks run in order on the test
 * thread, and helpers to start screens the way the app does.
 */
public abstract class AppTest {
    protected Context context;

    @Before
    public void setUpPhone() {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runnable::run executes each AsyncTask body synchronously on the test thread, so results
        // are ready once idle drains the callbacks they post.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the stand-ins keep state in static fields: a store with nothing owned, no ad served
        BillingClient.setOwnedPurchases();
        BillingClient.queuePurchase(null);
        RewardedAdLoader.provide(null);
    }

    /**
     * Tests write here to set keys such as base_path, typemozg and pricerubvalue before a screen
     * starts.
     */
    protected SharedPreferences settings() {
        return context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
    }

    protected SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The database kept in the external files folder, as chosen on the first start. */
    protected void useExternalDatabase() {
        // queryInt and changeDatabase use region.db under getExternalFilesDir, so tests that call
        // them need this setting to point the app at the same file.
        settings().edit().putInt("base_path", 1).commit();
    }

    /** Reads one number from the app's database. */
    protected int queryInt(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                new File(context.getExternalFilesDir(null), "region.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            // Assumes the query returns a row; with none, getInt throws and the test fails.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            db.close();
        }
    }

    /** A fresh copy of the app's database, changed as a damaged or hand-edited file would be. */
    protected void changeDatabase(String... statements) {
        File file = new File(context.getExternalFilesDir(null), "region.db");
        // Deleting first makes ExternalDbOpenHelper lay down a fresh copy, so writes from earlier
        // steps are gone.
        file.delete();
        new ExternalDbOpenHelper(context, "region.db", 0).close();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // With no statements, the call only resets the database to the fresh copy.
            for (String sql : statements) db.execSQL(sql);
        }
    }

    /** AsyncTasks run on a worker thread, as on a phone; what a task throws there fails the test. */
    protected static void tasksOnWorkerThread() {
        // Each task gets its own new thread, but the caller waits on join. Code is exercised off
        // the main thread while the steps still run in a fixed order.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Throwable[] thrown = new Throwable[1];
            Thread worker = new Thread(() -> {
                try {
                    task.run();
                } catch (Throwable t) {
                    // Kept here because a throwable on the worker thread would not otherwise reach
                    // the test thread; it is rethrown after join.
                    thrown[0] = t;
                }
            });
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (thrown[0] != null) throw new AssertionError("a background task failed", thrown[0]);
        });
    }

    /** The latest toast is the given error message, followed by the error. */
    protected void assertErrorShown(int message) {
        String toast = ShadowToast.getTextOfLatestToast();
        // The full toast text is the assertion message, so a mismatch shows what was actually
        // displayed.
        assertTrue(toast, toast.startsWith(context.getString(message)));
    }

    /** The drawable resource an ImageView shows. */
    protected static int shown(View image) {
        // Reads the resource id the shadow recorded when the drawable was created, so it works
        // only for images set from a resource id.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    protected static void idle() {
        // Runs every task posted to the main looper, including AsyncTask results and work posted
        // by click handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, post-create, resume and visible; idle
        // then runs what those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    protected static void giveResult(Activity parent, Activity child) {
        // The child must already have called finish, or there is no result to deliver.
        assertTrue(child.isFinishing());
        // The child's own start intent serves as the request, which receiveResult matches against
        // the parent's started-for-result intents.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Starts the activity that the given one asked for, with that intent. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Pops the next started intent, so each call consumes one start; a second follow needs a
        // second start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }
}
