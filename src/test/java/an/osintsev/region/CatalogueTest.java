/*
 * Robolectric tests that walk the coin catalogue screens against the external region.db: the
 * sub-group grid, the coin list, the count, grade, note and price editors, the coin card and the
 * workbook export. Each test starts screens with start or follow, builds rows straight from the
 * adapters, and passes results back with giveResult. It then checks both the shown text and the
 * stored rows through queryInt. Preferences written before a screen starts choose filters, price
 * display and the full version.
 */
package an.osintsev.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends AppTest {

    /**
     * Runs after the base class setup, so every test here uses the external database.
     */
    @Before
    public void database() {
        useExternalDatabase();
    }

    /**
     * Opens the sub-group grid for section id, passed as the id_general extra.
     */
    private Colection section(int id) {
        return start(Colection.class, new Intent().putExtra("an.osintsev.region.id_general", id));
    }

    /**
     * Coin list for one sub-group, always inside section 6.
     */
    private MonetActivity coins(int subGroup) {
        return start(MonetActivity.class, new Intent()
                .putExtra("an.osintsev.region.id_subgeneral", subGroup)
                .putExtra("an.osintsev.region.id_general", 6));
    }

    private static View row(MonetActivity monet, int position) {
        ListView list = monet.findViewById(R.id.gvMonet);
        // Builds the row fresh with no recycled view, so it reflects the current data after each
        // change.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String counter(GridView grid, int position) {
        // The counter text shown on one grid cell, such as 2/4.
        return text(grid.getAdapter().getView(position, null, grid), R.id.nnmon);
    }

    @Test
    public void sectionShowsSubGroupsWithCounters() {
        // Section 6 has three sub-groups; the first counter reads 2/4, and setting a zero count to
        // 1 later turns it into 3/4.
        Colection colection = section(6);
        GridView grid = colection.findViewById(R.id.gvMain);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Финляндия: медь", text(grid.getAdapter().getView(0, null, grid), R.id.date));
        assertEquals("2/4", counter(grid, 0));
        assertEquals("Для Финляндии", colection.getTitle().toString());
    }

    @Test
    public void metalAndRareSwitchesDropSubGroupsAndCoins() {
        // With the zoloto and rar switches off, the grid has two cells and the second shows 2/3.
        defaults().edit().putBoolean("zoloto", false).putBoolean("rar", false).commit();
        GridView grid = section(6).findViewById(R.id.gvMain);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("2/3", counter(grid, 1));
    }

    @Test
    public void databaseErrorsInBackgroundAreShownNotCrashing() {
        // Worker threads make a database failure happen in a background task; the test passes only
        // if the screens catch it and show errordb.
        tasksOnWorkerThread();
        // With the section tables dropped, the grid is empty and the error toast appears.
        changeDatabase("drop table general", "drop table subgeneral");
        assertEquals(0, ((GridView) section(6).findViewById(R.id.gvMain)).getAdapter().getCount());
        assertErrorShown(R.string.errordb);

        // With monets dropped, the counters fall back to 0/0 and opening the coin list also
        // reports the error.
        changeDatabase("drop table monets");
        assertEquals("0/0", counter(section(6).findViewById(R.id.gvMain), 0));
        assertErrorShown(R.string.errordb);
        coins(14);
        assertErrorShown(R.string.errordb);

        // A restored database lets the list load; dropping monets afterwards makes the next count
        // tap fail.
        changeDatabase();
        MonetActivity monet = coins(14);
        changeDatabase("drop table monets");
        row(monet, 0).findViewById(R.id.nmonet).performClick();
        idle();
        assertErrorShown(R.string.errordb);
    }

    @Test
    public void countTapStoresOneAndBackRefreshesCounter() {
        Colection colection = section(6);
        GridView grid = colection.findViewById(R.id.gvMain);
        // Tapping a cell queues MonetActivity, and follow replays that intent.
        shadowOf(grid).performItemClick(0);
        MonetActivity monet = follow(colection, MonetActivity.class);
        assertEquals(4, ((ListView) monet.findViewById(R.id.gvMonet)).getAdapter().getCount());
        View first = row(monet, 0);
        assertEquals("1 пенни", text(first, R.id.namemonet));
        assertEquals("1864", text(first, R.id.myear));
        assertEquals("S", text(first, R.id.namedvor));
        // By default, prices show with one decimal and a dollar sign.
        assertEquals("Цена: 20.0$", text(first, R.id.price));
        assertEquals("0", text(first, R.id.nmonet));

        // A tap on a zero count stores 1 directly instead of opening the editor; both the row and
        // the monets table change.
        first.findViewById(R.id.nmonet).performClick();
        idle();
        assertEquals("1", text(row(monet, 0), R.id.nmonet));
        assertEquals(1, queryInt("select value from monets where _id=0"));

        // Back finishes the coin list, and delivering its result makes the section recount,
        // turning 2/4 into 3/4.
        monet.onBackPressed();
        giveResult(colection, monet);
        assertEquals("3/4", counter(grid, 0));
    }

    @Test
    public void otherCountOpensEditorAndStoresChoice() {
        MonetActivity monet = coins(14);
        // Coin 1 already has count 1, so the tap opens AddMonetActivity instead of adding one.
        row(monet, 1).findViewById(R.id.nmonet).performClick();
        AddMonetActivity editor = follow(monet, AddMonetActivity.class);
        assertEquals("1 пенни 1865 S", editor.getActionBar().getTitle().toString());
        assertEquals("1", ((TextView) editor.findViewById(R.id.kolmonet)).getText().toString());
        // Two left taps from 1 stop at 0; three right taps then make 3.
        editor.findViewById(R.id.left).performClick();
        editor.findViewById(R.id.left).performClick();
        assertEquals("0", ((TextView) editor.findViewById(R.id.kolmonet)).getText().toString());
        for (int i = 0; i < 3; i++) editor.findViewById(R.id.right).performClick();
        editor.findViewById(R.id.ok).performClick();
        giveResult(monet, editor);
        assertEquals("3", text(row(monet, 1), R.id.nmonet));
        assertEquals(3, queryInt("select value from monets where _id=1"));
    }

    @Test
    public void presenceFilterNarrowsListAndIsRemembered() {
        MonetActivity monet = coins(14);
        // Menu item mcount opens a single-choice dialog. Choice 2 keeps two of the four coins and
        // is saved as the string 2 under typeselectmoney, so a newly opened list is already
        // filtered.
        monet.onOptionsItemSelected(new RoboMenuItem(R.id.mcount));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ListView list = monet.findViewById(R.id.gvMonet);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2", defaults().getString("typeselectmoney", "0"));
        assertEquals(2, ((ListView) coins(14).findViewById(R.id.gvMonet)).getAdapter().getCount());
    }

    @Test
    public void gradeAndNoteNeedFullVersion() {
        MonetActivity monet = coins(14);
        // Without typemozg, the grade icon shows the msg_fullver dialog and its neutral button
        // leads to FullVersion. The note dialog's positive button leads to AdsShow.
        row(monet, 1).findViewById(R.id.iconQuality).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.msg_fullver), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(FullVersion.class.getName(), shadowOf(monet).getNextStartedActivity().getComponent().getClassName());

        row(monet, 1).findViewById(R.id.comment).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AdsShow.class.getName(), shadowOf(monet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fullVersionStoresGradeAndNoteAndZeroCountClearsGrade() {
        // With typemozg true, the grade and note taps open their editors instead of the dialogs.
        settings().edit().putBoolean("typemozg", true).commit();
        MonetActivity monet = coins(14);
        row(monet, 1).findViewById(R.id.iconQuality).performClick();
        AddQualityActivity quality = follow(monet, AddQualityActivity.class);
        ListView grades = quality.findViewById(android.R.id.list);
        // Eight grades, 0 to 7, as AddQualityActivity lists them.
        assertEquals(8, grades.getAdapter().getCount());
        // Position 5 is stored as quality 5 and shown with the q_xf icon.
        shadowOf(grades).performItemClick(5);
        giveResult(monet, quality);
        assertEquals(5, queryInt("select quality from monets where _id=1"));
        assertEquals(R.drawable.q_xf, shown(row(monet, 1).findViewById(R.id.iconQuality)));

        row(monet, 1).findViewById(R.id.comment).performClick();
        AddCommentActivity note = follow(monet, AddCommentActivity.class);
        ((EditText) note.findViewById(R.id.e_comment)).setText("с ярмарки");
        note.findViewById(R.id.com_ok).performClick();
        giveResult(monet, note);
        // A non-empty note turns the comment icon into notepad.
        assertEquals(R.drawable.notepad, shown(row(monet, 1).findViewById(R.id.comment)));

        row(monet, 1).findViewById(R.id.nmonet).performClick();
        AddMonetActivity count = follow(monet, AddMonetActivity.class);
        // Lowering the count from 1 to 0 also resets the grade to 0, while the note stays.
        count.findViewById(R.id.left).performClick();
        count.findViewById(R.id.ok).performClick();
        giveResult(monet, count);
        assertEquals(0, queryInt("select quality from monets where _id=1"));
        assertEquals(1, queryInt("select count(*) from monets where _id=1 and coment='с ярмарки'"));
    }

    @Test
    public void ownPriceTakesNumbersOnlyAndWinsOverCatalogue() {
        // priceedite shows the pencil icon, which opens EditePrice prefilled with the catalogue
        // price 20.0.
        defaults().edit().putBoolean("priceedite", true).commit();
        MonetActivity monet = coins(14);
        View pencil = row(monet, 0).findViewById(R.id.iconPensil);
        assertEquals(View.VISIBLE, pencil.getVisibility());
        pencil.performClick();
        EditePrice editor = follow(monet, EditePrice.class);
        EditText value = editor.findViewById(R.id.e_edite);
        assertEquals("20.0", value.getText().toString());
        // Non-numeric text keeps the editor open and shows msg_editeprice followed by a space and
        // a dot.
        value.setText("дорого");
        editor.findViewById(R.id.edite_ok).performClick();
        assertFalse(editor.isFinishing());
        assertEquals(context.getString(R.string.msg_editeprice) + " .", ShadowToast.getTextOfLatestToast());
        value.setText("42");
        editor.findViewById(R.id.edite_ok).performClick();
        giveResult(monet, editor);
        // The own price 42 replaces the catalogue price, shown without decimals or dollar sign,
        // and is stored as text in myprice.
        assertEquals("Цена: 42", text(row(monet, 0), R.id.price));
        assertEquals(1, queryInt("select count(*) from monets where _id=0 and myprice='42'"));
    }

    @Test
    public void priceFollowsGradeRarityAndCurrency() {
        // In sub-group 15 each coin shows its own dollar price, and the fourth coin shows the
        // price_rar text instead of a number.
        MonetActivity monet = coins(15);
        assertEquals("Цена: 10.0$", text(row(monet, 0), R.id.price));
        assertEquals("Цена: 50.0$", text(row(monet, 1), R.id.price));
        assertEquals("Цена: 30.0$", text(row(monet, 2), R.id.price));
        assertEquals(context.getString(R.string.price_rar), text(row(monet, 3), R.id.price));
        // Coin 1 of sub-group 14 shows 2.5, keeping its decimal.
        assertEquals("Цена: 2.5$", text(row(coins(14), 1), R.id.price));

        // With pricerub on and a rate of 3, the 50 dollar coin shows 150, that is 50 times 3, with
        // no decimals or sign.
        defaults().edit().putBoolean("pricerub", true).commit();
        settings().edit().putString("pricerubvalue", "3").commit();
        assertEquals("Цена: 150", text(row(coins(15), 1), R.id.price));
    }

    @Test
    public void pictureOpensCardWithPricesInDollarsOrRoubles() {
        MonetActivity monet = coins(14);
        row(monet, 0).findViewById(R.id.iconmonet).performClick();
        FullMonetActivity card = follow(monet, FullMonetActivity.class);
        String data = cardText(card);
        assertTrue(data, data.contains("1 пенни|Год|1864|Монетный двор|S|"));
        assertTrue(data, data.contains("Цена VF, $|20|Цена XF, $|60"));

        defaults().edit().putBoolean("pricerub", true).commit();
        // With no stored rate, 660 is the 20 dollar coin at the default rate. With rate 2.5, the
        // card shows 50 and 150, which are 20 and 60 times 2.5.
        assertEquals("Цена: 660", text(row(coins(14), 0), R.id.price));
        data = cardText(start(FullMonetActivity.class, new Intent().putExtra("an.osintsev.region.id_monet", 0)));
        assertTrue(data, data.contains("Цена VF, руб.|660|"));
        settings().edit().putString("pricerubvalue", "2.5").commit();
        data = cardText(start(FullMonetActivity.class, new Intent().putExtra("an.osintsev.region.id_monet", 0)));
        assertTrue(data, data.contains("Цена VF, руб.|50|Цена XF, руб.|150"));
    }

    private static String cardText(FullMonetActivity card) {
        // Joins each card row's text with a bar so that one contains check can match a label
        // followed by its value.
        ListView list = card.findViewById(R.id.GridMonet);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append('|');
        }
        return all.toString();
    }

    @Test
    public void exportWritesListedCoinsToWorkbook() throws Exception {
        MonetActivity monet = coins(14);
        monet.onOptionsItemSelected(new RoboMenuItem(R.id.mexcel));
        // mexcel asks the system picker for a new document with ACTION_CREATE_DOCUMENT, started
        // for a result.
        Intent pick = shadowOf(monet).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        File document = new File(context.getExternalFilesDir(null), "coins.xls");
        // Answering the picker with a file Uri in the app's folder makes the export write the
        // workbook to that file.
        shadowOf(monet).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        Sheet sheet = Workbook.getWorkbook(document).getSheet(0);
        // A header row plus the four listed coins; column 3 holds the grade name, column 4 the
        // count and column 5 the note.
        assertEquals(5, sheet.getRows());
        assertEquals(context.getString(R.string.name_monet), sheet.getCell(0, 0).getContents());
        assertEquals(context.getString(R.string.Comment), sheet.getCell(5, 0).getContents());
        assertEquals("5 пенни", sheet.getCell(0, 3).getContents());
        assertEquals("VF", sheet.getCell(3, 3).getContents());
        assertEquals("3", sheet.getCell(4, 3).getContents());
        assertEquals("из коллекции деда", sheet.getCell(5, 3).getContents());

        // A path whose folder does not exist makes the write fail, so the success toast
        // msg_excelsave must not appear.
        File nowhere = new File(context.getExternalFilesDir(null), "missing/coins.xls");
        shadowOf(monet).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(nowhere)));
        assertNotEquals(context.getString(R.string.msg_excelsave), ShadowToast.getTextOfLatestToast());
    }
}
