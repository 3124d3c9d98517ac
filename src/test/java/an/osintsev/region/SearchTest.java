/*
 * Runs FindActivity searches on the external database and reads the SearchActivity list as "name
 * year" strings. The tests cover the filters, the section and rarity switches, sort order, count
 * writes, background database errors and spreadsheet export. The search helper sets the four
 * spinners by position and the two text fields, clicks find and follows to the result screen. The
 * tests use spinner position 0 and empty text for filters they leave open. Settings are changed
 * before a search starts, so each search reads them afresh.
 */
package an.osintsev.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

    @Before
    public void database() {
        useExternalDatabase();
    }

    /** Fills the search form (spinner positions, texts) and runs the search. */
    private SearchActivity search(int section, int nominal, int presence, int metal, String year, String note) {
        FindActivity find = start(FindActivity.class, null);
        ((Spinner) find.findViewById(R.id.spinRazdel)).setSelection(section);
        ((Spinner) find.findViewById(R.id.spinNominal)).setSelection(nominal);
        ((Spinner) find.findViewById(R.id.spinValue)).setSelection(presence);
        ((Spinner) find.findViewById(R.id.spinSplav)).setSelection(metal);
        ((EditText) find.findViewById(R.id.editYear)).setText(year);
        ((EditText) find.findViewById(R.id.editComment)).setText(note);
        find.findViewById(R.id.butfind).performClick();
        return follow(find, SearchActivity.class);
    }

    /**
     * Each row is built through the adapter rather than taken from the screen. namemonet and myear
     * are joined with a space, giving entries like "1 марка 1864".
     */
    private static List<String> names(SearchActivity result) {
        ListView list = result.findViewById(R.id.gvMonet);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.namemonet)).getText() + " " + ((TextView) row.findViewById(R.id.myear)).getText());
        }
        return names;
    }

    @Test
    public void filtersFindExactlyTheMatchingCoins() {
        SearchActivity result = search(7, 9, 0, 0, "", "");
        // The title is resfind followed by the number of coins found, here 1 for section 7 with
        // nominal 9.
        assertEquals(context.getString(R.string.resfind) + "1", result.getTitle().toString());
        assertEquals(List.of("1 марка 1864"), names(result));

        // The year and note filters combine with presence 3. The note matches on a fragment such
        // as "деда". Metal 3 alone finds four coins across sections.
        assertEquals(List.of("5 пенни 1865"), names(search(0, 0, 3, 0, "1865", "деда")));
        assertEquals(List.of("10 марок 1878", "20 марок 1878", "20 марок 1879", "25 злотых 1816"), names(search(0, 0, 0, 3, "", "")));
    }

    @Test
    public void hiddenSectionsAndRareSwitchNarrowTheSearch() {
        // With "finland" and "rar" off, the metal-3 search finds nothing. Presence 2 still finds
        // 16 coins, including the 1816 grosz but not the 1916 kopecks.
        defaults().edit().putBoolean("finland", false).putBoolean("rar", false).commit();
        List<String> found = names(search(0, 0, 0, 3, "", ""));
        assertEquals(List.of(), found);
        found = names(search(0, 0, 2, 0, "", ""));
        assertEquals(16, found.size());
        assertTrue(found.contains("1 грош 1816"));
        assertTrue(!found.contains("3 копейки 1916"));
    }

    @Test
    public void quoteInYearFindsNothing() {
        // The quote in the year text is matched as part of the year, so nothing is found and the
        // title count is 0.
        SearchActivity result = search(0, 0, 0, 0, "1916' or '1'='1", "");
        assertEquals(context.getString(R.string.resfind) + "0", result.getTitle().toString());
        assertEquals(0, names(result).size());
    }

    @Test
    public void orderComesFromSettings() {
        // "typesortmoney" "2" puts the 1879 coin first, and "1" puts "25 злотых 1816" first for
        // the same search.
        defaults().edit().putString("typesortmoney", "2").commit();
        assertEquals(List.of("20 марок 1879", "10 марок 1878", "20 марок 1878", "25 злотых 1816"), names(search(0, 0, 0, 3, "", "")));
        defaults().edit().putString("typesortmoney", "1").commit();
        assertEquals("25 злотых 1816", names(search(0, 0, 0, 3, "", "")).get(0));
    }

    @Test
    public void rowsWriteCountsToDatabase() {
        SearchActivity result = search(8, 0, 0, 0, "", "");
        ListView list = result.findViewById(R.id.gvMonet);
        // Clicking nmonet on row 1 of section 8 writes value 1 for coin 189, and idle lets that
        // write finish before the query.
        list.getAdapter().getView(1, null, list).findViewById(R.id.nmonet).performClick();
        idle();
        assertEquals(1, queryInt("select value from monets where _id=189"));
    }

    @Test
    public void databaseErrorsInBackgroundAreShownNotCrashing() {
        // With tasks on a worker thread and monets dropped, the search shows an empty list and the
        // errordb message instead of crashing.
        tasksOnWorkerThread();
        changeDatabase("drop table monets");
        assertEquals(0, names(search(8, 0, 0, 0, "", "")).size());
        assertErrorShown(R.string.errordb);

        // After changeDatabase() the search yields rows again. Dropping monets once the list is
        // built makes the click's write fail. ShadowToast.reset clears toasts from the first
        // failure before the second check.
        changeDatabase();
        ListView list = search(8, 0, 0, 0, "", "").findViewById(R.id.gvMonet);
        changeDatabase("drop table monets");
        ShadowToast.reset();
        list.getAdapter().getView(1, null, list).findViewById(R.id.nmonet).performClick();
        idle();
        assertErrorShown(R.string.errordb);
    }

    @Test
    public void exportNeedsFullVersionThenWritesAllResults() throws Exception {
        // Without "typemozg", the export menu only shows msg_fullver. With the flag set, answering
        // the picker with a file writes a workbook whose first sheet has 6 rows for the section-8
        // results.
        SearchActivity result = search(8, 0, 0, 0, "", "");
        result.onOptionsItemSelected(new RoboMenuItem(R.id.menucsv));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.msg_fullver), shadowOf(dialog).getMessage().toString());

        settings().edit().putBoolean("typemozg", true).commit();
        result = search(8, 0, 0, 0, "", "");
        result.onOptionsItemSelected(new RoboMenuItem(R.id.menucsv));
        Intent pick = shadowOf(result).getNextStartedActivityForResult().intent;
        File document = new File(context.getExternalFilesDir(null), "search.xls");
        shadowOf(result).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        assertEquals(6, Workbook.getWorkbook(document).getSheet(0).getRows());
    }
}
