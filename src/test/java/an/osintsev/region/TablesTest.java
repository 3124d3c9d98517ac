/*
 * Checks the coin tables: the full-version gate on the table tile, TableList, first-row cell
 * images for each table, price mode, background errors, spreadsheet export and the MyCollection
 * totals. The table helper starts TableActivity with a general id in
 * "an.osintsev.region.Table.id_general". The cell helper reads a child of a row of table_main,
 * where column 0 is the row label, such as "1916 A", and the later columns are coin cells. shown
 * gives the drawable a cell displays.
 */
package an.osintsev.region;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class TablesTest extends AppTest {

    @Before
    public void database() {
        useExternalDatabase();
    }

    private TableActivity table(int id) {
        return start(TableActivity.class, new Intent().putExtra("an.osintsev.region.Table.id_general", id));
    }

    private static View cell(Activity screen, int row, int column) {
        TableLayout body = screen.findViewById(R.id.table_main);
        // Rows and columns count from 0 in table_main, and no header row is counted.
        return ((TableRow) body.getChildAt(row)).getChildAt(column);
    }

    private static String text(View cell) {
        return ((TextView) cell).getText().toString();
    }

    @Test
    public void tablesTileOffersFullVersionOrListsTablesThatOpenCells() {
        // Without "typemozg", tile 9 only offers the full version through msg_fullver.
        GridView grid = start(MainActivity2.class, null).findViewById(R.id.gvMain);
        MainActivity2 main = (MainActivity2) grid.getContext();
        shadowOf(grid).performItemClick(9);
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.msg_fullver), shadowOf(offer).getMessage().toString());

        // A new main screen is started after setting the flag, so the grid is rebuilt with the
        // tables tile unlocked. TableList lists 8 tables, and table 0 takes its title from
        // ListTableFull[0].
        settings().edit().putBoolean("typemozg", true).commit();
        main = start(MainActivity2.class, null);
        grid = main.findViewById(R.id.gvMain);
        shadowOf(grid).performItemClick(9);
        TableList list = follow(main, TableList.class);
        ListView tables = list.findViewById(R.id.listTable);
        assertEquals(8, tables.getAdapter().getCount());
        shadowOf(tables).performItemClick(0);
        TableActivity table = follow(list, TableActivity.class);
        assertEquals(context.getResources().getStringArray(R.array.ListTableFull)[0], table.getTitle().toString());

        assertEquals("1916 A", text(cell(table, 0, 0)));
        assertEquals(R.drawable.valuemore_vf, shown(cell(table, 0, 1)));
        assertEquals(R.drawable.valueone_xf, shown(cell(table, 0, 2)));
        assertEquals(R.drawable.valuezero, shown(cell(table, 0, 3)));
        assertEquals(R.drawable.net, shown(cell(table, 1, 2)));
        assertEquals(R.drawable.valueone, shown(cell(table, 1, 3)));
        // Clicking a coin cell starts a card whose "an.osintsev.region.id_monet" extra is that
        // coin's id, 190 for row 0, column 2.
        cell(table, 0, 2).performClick();
        Intent card = shadowOf(table).getNextStartedActivity();
        assertEquals(190, card.getIntExtra("an.osintsev.region.id_monet", -1));
    }

    @Test
    public void everyTableShowsOwnedMissingAndAbsentCells() {
        // firstRow is indexed by table id, so firstRow[t] belongs to table(t) and lists the
        // drawables expected from column 1 onward. Row lengths differ because the tables have
        // different numbers of columns.
        int[][] firstRow = {{-1, -1, -1}, {R.drawable.valuezero, R.drawable.net, R.drawable.net},
                {R.drawable.net, R.drawable.valueone_unc, R.drawable.valuezero, R.drawable.net},
                {R.drawable.valueone_xf, R.drawable.valuezero}, {R.drawable.valueone_f, R.drawable.valuezero},
                {R.drawable.net, R.drawable.net, R.drawable.valuezero}, {R.drawable.valueone_vf, R.drawable.net},
                {R.drawable.valueone_f, R.drawable.valuezero, R.drawable.net, R.drawable.valueone_xf, R.drawable.valuezero}};
        for (int t = 1; t < 8; t++) {
            TableActivity table = table(t);
            for (int c = 0; c < firstRow[t].length; c++) {
                assertEquals("table " + t + " column " + c, firstRow[t][c], shown(cell(table, 0, c + 1)));
            }
        }
    }

    @Test
    public void priceModeShowsRoundedPricesRareAndNone() {
        // In price mode with rouble prices at rate "2.5", a cell shows a rounded price such as
        // "13". A cell with no price is empty, and a rare one reads "RAR".
        defaults().edit().putBoolean("tableprice", true).putBoolean("pricerub", true).commit();
        settings().edit().putString("pricerubvalue", "2.5").commit();
        TableActivity table = table(0);
        assertEquals("13", text(cell(table, 0, 1)));
        assertEquals("", text(cell(table, 1, 2)));
        assertEquals("RAR", text(cell(table, 1, 3)));
    }

    @Test
    public void databaseErrorInBackgroundIsShownNotCrashing() {
        // When the background load fails, the cell falls back to net and errordb is shown.
        tasksOnWorkerThread();
        changeDatabase("drop table monets");
        TableActivity table = table(0);
        assertEquals(R.drawable.net, shown(cell(table, 0, 1)));
        assertErrorShown(R.string.errordb);
    }

    @Test
    public void exportWritesTheGrid() throws Exception {
        TableActivity table = table(0);
        // jxl getCell takes column, then row. Row 0 holds nominals such as "1к", column 0 holds
        // row labels such as "1916 J", and coin cells hold counts such as "2" or stay empty.
        table.onOptionsItemSelected(new RoboMenuItem(R.id.menucsv));
        Intent pick = shadowOf(table).getNextStartedActivityForResult().intent;
        File document = new File(context.getExternalFilesDir(null), "table.xls");
        shadowOf(table).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        Sheet sheet = Workbook.getWorkbook(document).getSheet(0);
        assertEquals(3, sheet.getRows());
        assertEquals("1к", sheet.getCell(1, 0).getContents());
        assertEquals("1916 J", sheet.getCell(0, 2).getContents());
        assertEquals("2", sheet.getCell(1, 1).getContents());
        assertEquals("", sheet.getCell(2, 2).getContents());
    }

    /**
     * Each cell's text is trimmed and followed by "|", so a row reads like
     * "Ливонезы|1(1)|5|1|0|300.00|".
     */
    private static String collectionRow(MyCollection screen, int row) {
        TableRow cells = (TableRow) ((TableLayout) screen.findViewById(R.id.table_main)).getChildAt(row);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < cells.getChildCount(); i++) {
            all.append(((TextView) cells.getChildAt(i)).getText().toString().trim()).append('|');
        }
        return all.toString();
    }

    @Test
    public void myCollectionSumsSectionsAndFollowsFilters() {
        MyCollection screen = start(MyCollection.class, null);
        // Nine rows: one per section plus the "Итого:" total in row 8. Turning off "zoloto" and
        // "speeches" removes one row and lowers the Finland row from 610.00 to 110.00.
        assertEquals(9, ((TableLayout) screen.findViewById(R.id.table_main)).getChildCount());
        assertEquals("Для Финляндии|8(5)|11|0|0|610.00|", collectionRow(screen, 6));
        assertEquals("Ливонезы|1(1)|5|1|0|300.00|", collectionRow(screen, 0));
        assertEquals("Итого:|30(22)|50|2|1|2540.0|", collectionRow(screen, 8));

        defaults().edit().putBoolean("zoloto", false).putBoolean("speeches", false).commit();
        screen = start(MyCollection.class, null);
        assertEquals(8, ((TableLayout) screen.findViewById(R.id.table_main)).getChildCount());
        assertEquals("Для Финляндии|7(4)|8|0|0|110.00|", collectionRow(screen, 5));

        // The mCollection menu item starts AboutCollection.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.mCollection));
        assertEquals(AboutCollection.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myCollectionSkipsCoinWithoutPriceAndStopsAtUnreadablePrice() {
        // An empty vf for coin 1 makes that coin add nothing to the value sum, 610.00 becoming
        // 607.50, while the counts stay the same.
        changeDatabase("update monets set vf='' where _id=1");
        MyCollection screen = start(MyCollection.class, null);
        assertEquals("Для Финляндии|8(5)|11|0|0|607.50|", collectionRow(screen, 6));

        // An unreadable myprice stops the build with errordb. Seven rows remain, and sections
        // built earlier, such as Ливонезы, are still filled.
        changeDatabase("update monets set myprice='много' where _id=1");
        screen = start(MyCollection.class, null);
        assertEquals(7, ((TableLayout) screen.findViewById(R.id.table_main)).getChildCount());
        assertEquals("Ливонезы|1(1)|5|1|0|300.00|", collectionRow(screen, 0));
        assertErrorShown(R.string.errordb);
    }
}
