/*
 * Checks the launcher and the main grid. On first start the user is asked where the database
 * should live, the choice decides where region.db is copied, and the tiles then follow the section
 * switches, the full-version flag and today's ad unlock. The grid helper calls useExternalDatabase
 * before opening MainActivity2. The two storage tests do not, because they exercise the storage
 * dialog itself. The tile helper reads the drawable of a tile's icon by building that tile's view
 * through the adapter.
 */
package an.osintsev.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.GridView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void startAsksForStorageCopiesDatabaseAndShowsGrid() {
        MainActivity launcher = start(MainActivity.class, null);
        // MainActivity finishes straight away and hands over to MainActivity2.
        assertTrue(launcher.isFinishing());
        MainActivity2 main = follow(launcher, MainActivity2.class);

        // The storage dialog offers exactly one choice, the external storage item.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(1, dialog.getListView().getCount());
        assertEquals(context.getString(R.string.external), dialog.getListView().getItemAtPosition(0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Confirming stores 1 in "base_path" and copies a non-empty region.db into the external
        // files directory. The copy has 8 rows in general, and all 12 tiles are shown.
        assertEquals(1, settings().getInt("base_path", -1));
        assertTrue(new File(context.getExternalFilesDir(null), "region.db").length() > 0);
        assertEquals(8, queryInt("select count(*) from general"));
        GridView grid = main.findViewById(R.id.gvMain);
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals(context.getString(R.string.app_name), main.getTitle());
    }

    @Test
    public void cancelInStorageDialogClosesScreen() {
        MainActivity2 main = start(MainActivity2.class, null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        assertEquals(-1, settings().getInt("base_path", -1));
    }

    private GridView grid() {
        useExternalDatabase();
        return start(MainActivity2.class, null).findViewById(R.id.gvMain);
    }

    private static int tile(GridView grid, int position) {
        return shown(grid.getAdapter().getView(position, null, grid).findViewById(R.id.icon));
    }

    @Test
    public void tilesFollowSectionSwitchesAndUnlocks() {
        // Turning "georgia" off removes one tile and shifts the later ones: position 3 becomes pol
        // and position 10 becomes admob.
        defaults().edit().putBoolean("georgia", false).commit();
        GridView grid = grid();
        assertEquals(11, grid.getAdapter().getCount());
        assertEquals(R.drawable.pol, tile(grid, 3));
        assertEquals(R.drawable.admob, tile(grid, 10));
    }

    @Test
    public void fullVersionHidesBothUnlockTiles() {
        // With "typemozg" set, both unlock tiles go, tile 9 is the table tile and the title
        // switches to app_name_full.
        settings().edit().putBoolean("typemozg", true).commit();
        GridView grid = grid();
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(R.drawable.table, tile(grid, 9));
        assertEquals(context.getString(R.string.app_name_full), ((MainActivity2) grid.getContext()).getTitle());
    }

    @Test
    public void todayUnlockedHidesOnlyDayTile() {
        // The day unlock needs both stored values to match today. With both set, only the day tile
        // goes and position 10 shows fullver.
        Calendar today = Calendar.getInstance();
        settings().edit().putInt("adsday", today.get(Calendar.DAY_OF_MONTH))
                .putInt("adsmonth", today.get(Calendar.WEEK_OF_YEAR)).commit();
        GridView grid = grid();
        assertEquals(11, grid.getAdapter().getCount());
        assertEquals(R.drawable.fullver, tile(grid, 10));

        // day % 28 + 1 always differs from today's day and stays within 1 to 28: day 5 gives 6,
        // and day 28 gives 1. Changing only the day is therefore enough to bring all 12 tiles
        // back.
        settings().edit().putInt("adsday", today.get(Calendar.DAY_OF_MONTH) % 28 + 1).commit();
        assertEquals(12, grid().getAdapter().getCount());
    }

    @Test
    public void drawerItemsStartTheirScreens() {
        useExternalDatabase();
        MainActivity2 main = start(MainActivity2.class, null);
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // items and screens are paired by index, so each drawer item must start the screen at the
        // same position.
        int[] items = {R.id.set, R.id.mycol, R.id.mhelp, R.id.save};
        Class<?>[] screens = {SettingActivity.class, MyCollection.class, AboutActivity.class, SaveLoadActivity.class};
        for (int i = 0; i < items.length; i++) {
            MenuItem item = navigation.getMenu().findItem(items[i]);
            main.onNavigationItemSelected(item);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
