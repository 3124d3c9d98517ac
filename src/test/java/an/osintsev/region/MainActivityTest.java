package an.osintsev.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void startAsksForStorageCopiesDatabaseAndShowsGrid() {
        MainActivity launcher = start(MainActivity.class, null);
        assertTrue(launcher.isFinishing());
        MainActivity2 main = follow(launcher, MainActivity2.class);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(1, dialog.getListView().getCount());
        assertEquals(context.getString(R.string.external), dialog.getListView().getItemAtPosition(0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(1, settings().getInt("base_path", -1));
        assertTrue(new File(context.getExternalFilesDir(null), "region.db").length() > 0);
        GridView grid = main.findViewById(R.id.gvMain);
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals(context.getString(R.string.app_name), main.getTitle());
    }
}
