/*
 * Covers the settings screen, the rouble rate editor, backup and restore through picked documents,
 * the help screens and the two screens that ask for a report file name. backupTo and restoreFrom
 * click the screen's button, take the intent it started for a result and answer it with RESULT_OK
 * and a file Uri, the way a document picker would. A backup line holds semicolon-separated fields
 * in the order id, value, quality, coment and myprice, ending with a separator, and lines end with
 * CRLF. For example, "41;3;4;из коллекции деда;12.5;" restores coin 41 with value 3, quality 4,
 * that comment and price 12.5.
 */
package an.osintsev.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    @Before
    public void database() {
        useExternalDatabase();
    }

    @SuppressWarnings("deprecation")
    @Test
    public void settingsShowSummariesAndSectionSwitchRemovesTile() {
        // Settings are opened from the drawer, so the later RESULT_CANCELED goes to that same main
        // screen.
        MainActivity2 main = start(MainActivity2.class, null);
        main.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView)
                main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.set));
        SettingActivity settings = follow(main, SettingActivity.class);
        ListPreference sort = (ListPreference) settings.findPreference("typesortmoney");
        // The summaries show the label or size that belongs to the chosen value, not the raw
        // value. Value "3" shows "По названию", and size value "8" shows "24".
        assertEquals("По номиналу и году", sort.getSummary().toString());
        assertEquals("10", settings.findPreference("size_text").getSummary().toString());
        sort.setValue("3");
        assertEquals("По названию", sort.getSummary().toString());
        ((ListPreference) settings.findPreference("size_text")).setValue("8");
        assertEquals("24", settings.findPreference("size_text").getSummary().toString());

        ((CheckBoxPreference) settings.findPreference("poland")).setChecked(false);
        shadowOf(main).receiveResult(new Intent(main, SettingActivity.class), Activity.RESULT_CANCELED, null);
        idle();
        GridView grid = main.findViewById(R.id.gvMain);
        assertEquals(11, grid.getAdapter().getCount());

        // The pricevalue and saveload entries work through click listeners that start ValueEdit
        // and SaveLoadActivity.
        Preference rate = settings.findPreference("pricevalue");
        rate.getOnPreferenceClickListener().onPreferenceClick(rate);
        assertEquals(ValueEdit.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        Preference backup = settings.findPreference("saveload");
        backup.getOnPreferenceClickListener().onPreferenceClick(backup);
        assertEquals(SaveLoadActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateScreenStoresNumbersOnlyAndRoublePricesUseIt() {
        ValueEdit edit = start(ValueEdit.class, null);
        EditText value = edit.findViewById(R.id.e_edite);
        // The field starts at "33". Both an empty entry and a non-numeric entry keep the screen
        // open and show msg_editeprice.
        assertEquals("33", value.getText().toString());
        for (String wrong : new String[]{"", "курс"}) {
            value.setText(wrong);
            edit.findViewById(R.id.edite_ok).performClick();
            assertFalse(edit.isFinishing());
            assertEquals(context.getString(R.string.msg_editeprice), ShadowToast.getTextOfLatestToast());
        }
        value.setText("3");
        edit.findViewById(R.id.edite_ok).performClick();
        assertTrue(edit.isFinishing());
        // The accepted rate is stored as the string "3" under "pricerubvalue".
        assertEquals("3", settings().getString("pricerubvalue", ""));

        // With "pricerub" on, MonetActivity prices use the stored rate, which gives "Цена: 8" for
        // row 1 of subgeneral 14.
        defaults().edit().putBoolean("pricerub", true).commit();
        MonetActivity monet = start(MonetActivity.class, new Intent().putExtra("an.osintsev.region.id_subgeneral", 14));
        ListView list = monet.findViewById(R.id.gvMonet);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Цена: 8", ((TextView) row.findViewById(R.id.price)).getText().toString());
    }

    /**
     * The picker must be ACTION_CREATE_DOCUMENT, so a new file is named rather than an existing
     * one opened. The screen is returned so the same instance can restore.
     */
    private SaveLoadActivity backupTo(File document) {
        SaveLoadActivity screen = start(SaveLoadActivity.class, null);
        screen.findViewById(R.id.butSave).performClick();
        idle();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        return screen;
    }

    /**
     * Idling after the result lets the restore finish before the test reads the database or the
     * toasts.
     */
    private void restoreFrom(SaveLoadActivity screen, File document) {
        screen.findViewById(R.id.butLoad).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        idle();
    }

    @Test
    public void backupWritesOwnedDataAndRestoreBringsItBack() throws Exception {
        // The file name contains "region", which restore requires, as
        // fileWithoutRegionInNameIsRefused shows.
        File document = new File(context.getExternalFilesDir(null), "region_15_12_2026.bup");
        SaveLoadActivity screen = backupTo(document);
        String[] lines = new String(Files.readAllBytes(document.toPath()), StandardCharsets.UTF_8).split("\r\n");
        // The backup has 22 lines. A coin with no comment keeps the empty field, as in
        // "518;1;6;;500;".
        assertEquals(22, lines.length);
        assertTrue(java.util.Arrays.asList(lines).contains("41;3;4;из коллекции деда;12.5;"));
        assertTrue(java.util.Arrays.asList(lines).contains("518;1;6;;500;"));

        // Coins 0, 41 and 518 are altered before restoring. Afterwards every saved field is back,
        // an empty coment included, and coin 0 reads value 0 again, with the total at 30.
        changeDatabase("update monets set value=5, quality=1, coment='x', myprice='7' where _id in (0, 41, 518)");
        restoreFrom(screen, document);
        assertEquals(30, queryInt("select sum(value) from monets"));
        assertEquals(0, queryInt("select value from monets where _id=0"));
        assertEquals(1, queryInt("select count(*) from monets where _id=41 and value=3 and quality=4 and coment='из коллекции деда' and myprice='12.5'"));
        assertEquals(1, queryInt("select count(*) from monets where _id=518 and coment='' and myprice='500'"));
        assertEquals(context.getString(R.string.msg_load), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupAndRestoreFailuresAreShownAndStoreNothing() throws Exception {
        // A document in a missing directory cannot be written, so nothing is created and errorsave
        // is shown. Restoring from that document shows errorany.
        File nowhere = new File(context.getExternalFilesDir(null), "missing/region_15_12_2026.bup");
        SaveLoadActivity screen = backupTo(nowhere);
        assertFalse(nowhere.exists());
        assertErrorShown(R.string.errorsave);
        restoreFrom(screen, nowhere);
        assertErrorShown(R.string.errorany);

        File edited = new File(context.getExternalFilesDir(null), "region_edited.bup");
        // The empty middle line makes the restore fail with errorany. Coin 0 stays at 0, so not
        // even the valid first line is applied.
        Files.write(edited.toPath(), "0;9;0;;;\r\n\r\n1;5;0;;;\r\n".getBytes(StandardCharsets.UTF_8));
        restoreFrom(screen, edited);
        assertEquals(0, queryInt("select value from monets where _id=0"));
        assertErrorShown(R.string.errorany);

        Files.write(edited.toPath(), "0;9;0;;;\r\n".getBytes(StandardCharsets.UTF_8));
        // A valid file restored after monets is dropped shows errordb, not errorany, so file
        // errors and database errors get different messages.
        changeDatabase("drop table monets");
        restoreFrom(screen, edited);
        assertErrorShown(R.string.errordb);
    }

    @Test
    public void fileWithoutRegionInNameIsRefused() throws Exception {
        // The content is valid, but without "region" in the name the restore is refused with the
        // loaderrtype dialog.
        File other = new File(context.getExternalFilesDir(null), "notes.txt");
        Files.write(other.toPath(), "0;9;0;;;\r\n".getBytes(StandardCharsets.UTF_8));
        restoreFrom(start(SaveLoadActivity.class, null), other);
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(context.getString(R.string.loaderrtype), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void helpShowsVersionAndRulesClose() {
        AboutActivity about = start(AboutActivity.class, null);
        assertTrue(((TextView) about.findViewById(R.id.textVer)).getText().toString().endsWith("1.0"));
        InfoTeaching rules = start(InfoTeaching.class, null);
        rules.findViewById(R.id.close).performClick();
        assertTrue(rules.isFinishing());
    }

    @Test
    public void reportNameScreensReturnNameWithXls() {
        // ExcelActivity prefills the name from the "an.osintsev.region.Table.name" extra. An empty
        // name keeps it open, and otherwise it returns RESULT_OK with ".xls" appended.
        ExcelActivity excel = start(ExcelActivity.class, new Intent().putExtra("an.osintsev.region.Table.name", "OST"));
        EditText name = excel.findViewById(R.id.e_file);
        assertTrue(name.getText().toString().startsWith("OST"));
        name.setText("");
        excel.findViewById(R.id.oksave).performClick();
        assertFalse(excel.isFinishing());
        name.setText("coins");
        excel.findViewById(R.id.oksave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(excel).getResultCode());
        assertEquals("coins.xls", shadowOf(excel).getResultIntent().getStringExtra("an.osintsev.region.file"));

        SaveActivity save = start(SaveActivity.class, null);
        // Each box click is kept, since a freshly started SaveActivity must show that box
        // unchecked.
        for (int box : new int[]{R.id.excelDvor, R.id.excelYear, R.id.excelQuality, R.id.excelCount, R.id.excelComent}) {
            save.findViewById(box).performClick();
            assertFalse(((CheckBox) start(SaveActivity.class, null).findViewById(box)).isChecked());
        }
        ((EditText) save.findViewById(R.id.e_file)).setText("list");
        save.findViewById(R.id.oksave).performClick();
        // SaveActivity answers with result code 20, not RESULT_OK, and also appends ".xls".
        assertEquals(20, shadowOf(save).getResultCode());
        assertEquals("list.xls", shadowOf(save).getResultIntent().getStringExtra("an.osintsev.region.file"));
    }
}
