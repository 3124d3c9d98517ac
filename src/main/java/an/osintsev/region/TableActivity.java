/*
 * Shows one coin section as a grid of year rows against denomination columns, and exports the
 * grid's counts to an Excel sheet. onCreate reads display settings and starts create_base. Its
 * doInBackground loads one general group's coins from SQLite into parallel lists. Its
 * onPostExecute then builds the grid on the UI thread with the CreateTableForColN method that
 * id_general picks. Each cell takes a coin id from a colN matrix, copies that coin's fields into
 * scratch fields through GetValue, and draws a count image or a price text. Each built row also
 * goes into csvlist, which onActivityResult writes to a user-picked document.
 */
package an.osintsev.region;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * One instance shows one section. id_general, read from the launching intent, picks both the fill
 * method and the table builder. The two switches in create_base cover 0 to 7. Any other value,
 * including the -1 default, loads nothing and builds no rows, so an export then holds no rows
 * either.
 */
public class TableActivity extends AppCompatActivity {

    /**
     * Receives the year rows of the grid; each CreateTableForColN adds one TableRow here per year
     * label.
     */
    TableLayout table;
    /**
     * A separate layout that gets only the single row of denomination labels, built before the
     * year rows.
     */
    TableLayout header;
    /**
     * Database file name passed to ExternalDbOpenHelper in every fill method.
     */
    private final String DB_NAME = "region.db";
    /**
     * Open only while a fill method runs; CloseDB closes it and sets it back to null.
     */
    private SQLiteDatabase db;
    private ExternalDbOpenHelper dbOpenHelper;
    /**
     * Section index from the intent extra, -1 when the extra is absent; it also picks the prefix
     * of the suggested export file name.
     */
    private int id_general;

    /**
     * When false, GetIntImageOne and GetIntImageMore return their plain drawable whatever the
     * quality grade is.
     */
    boolean b_quality = true;

    private final String APP_PREFERENCES = "mysettings"; // Настройки приложения
    private final String APP_PREFERENCES_TYPEMOZG="typemozg";
    private SharedPreferences mSettings;
    /**
     * Default preferences supply the quality, price, table-price, rouble-price and text-size
     * settings, while mSettings supplies the base path and the exchange rate.
     */
    SharedPreferences sp;
    boolean mozg=false;
    boolean b_price=true;
    /**
     * When true, every cell becomes a price TextView instead of a count ImageView; it is read once
     * in onCreate.
     */
    boolean b_tableprice=false;
    /**
     * When true, GetPrice multiplies a catalogue price by valuedollar.
     */
    boolean b_pricerub=false;
    /**
     * onCreate first loads the stored preference index into this field, then replaces it with a
     * text size in sp through the switch there.
     */
    private int size_text = 10;

    // Coin ids for each year row and nominal column; -1 means no coin
    private int[][] col1 = new int[][]{
            {188,190,192},
            {189,191,193}
    };
    /**
     * Has 47 rows, one per year_col2 entry, and 3 columns, one per nominal_col2 label, read as
     * col2[i][j] for year i and denomination j. Row 17 is {-1,49,74}: year "1889" has no coin
     * under "1penni", so that cell gets the net image and an empty export value.
     */
    private int[][] col2 = new int[][]{
            {0,-1,-1},
            {1,41,69},
            {2,42,70},
            {3,43,71},
            {4,-1,-1},
            {5,44,-1},
            {6,-1,-1},
            {7,45,-1},
            {8,46,-1},
            {9,-1,-1},
            {10,47,72},
            {11,-1,73},
            {12,-1,-1},
            {13,-1,-1},
            {14,-1,-1},
            {15,-1,-1},
            {16,48,-1},
            {-1,49,74},
            {-1,-1,75},
            {17,-1,76},
            {18,50,-1},
            {19,-1,-1},
            {20,-1,-1},
            {21,-1,77},
            {-1,51,78},
            {-1,52,79},
            {22,53,80},
            {23,54,81},
            {24,-1,82},
            {25,55,-1},
            {26,-1,-1},
            {27,-1,-1},
            {28,-1,-1},
            {29,56,83},
            {30,57,-1},
            {31,58,84},
            {32,59,85},
            {33,-1,86},
            {-1,60,87},
            {34,61,88},
            {35,62,89},
            {36,63,90},
            {37,64,91},
            {38,65,92},
            {39,66,93},
            {-1,67,94},
            {40,68,95}

    };
    /**
     * Has 37 rows matching year_col3 and 4 columns matching nominal_col3. In the first row, year
     * "1864", only the "50pen" and "1mar" columns hold coins.
     */
    private int[][] col3 = new int[][]{
            {-1,125,147,-1},
            {96,126,148,160},
            {97,127,149,161},
            {98,-1,150,162},
            {99,128,-1,-1},
            {100,129,-1,-1},
            {-1,-1,151,163},
            {101,130,-1,-1},
            {102,131,152,164},
            {103,-1,-1,-1},
            {-1,132,153,165},
            {104,-1,-1,-1},
            {105,133,-1,-1},
            {106,134,-1,-1},
            {107,135,154,-1},
            {108,136,-1,-1},
            {-1,137,155,-1},
            {-1,138,156,-1},
            {109,-1,-1,-1},
            {110,-1,-1,-1},
            {111,-1,-1,-1},
            {112,-1,-1,-1},
            {113,-1,-1,-1},
            {114,-1,-1,-1},
            {-1,-1,-1,166},
            {115,-1,-1,167},
            {116,139,157,168},
            {117,140,158,169},
            {118,-1,-1,-1},
            {119,-1,-1,-1},
            {-1,141,-1,-1},
            {120,-1,-1,-1},
            {-1,142,-1,-1},
            {121,143,159,-1},
            {122,144,-1,-1},
            {123,145,-1,-1},
            {124,146,-1,-1}

    };
    /**
     * Has 13 rows matching year_col4 and 2 columns matching nominal_col4; CreateTableForCol4 reads
     * it.
     */
    private int[][] col4 = new int[][]{
            {170,177},
            {171,178},
            {-1,179},
            {172,-1},
            {173,-1},
            {-1,180},
            {-1,181},
            {174,182},
            {175,-1},
            {-1,183},
            {-1,184},
            {-1,186},
            {176,187}

    };
    /**
     * Has 7 rows matching year_col5 and 2 columns matching nominal_col5. It holds no -1, so every
     * cell of that grid gets a click listener.
     */
    private int[][] col5 = new int[][]{
            {194,201},
            {195,202},
            {196,203},
            {197,204},
            {198,205},
            {199,206},
            {200,207}

    };
    /**
     * Has 26 rows matching year_col6 and 8 columns matching nominal_col6. Rows 0 to 17 use only
     * columns 0, 1, 2, 5, 6 and 7. Rows 18 to 25 use only columns 3 and 4 ("40gr" and "50gr"), so
     * each block leaves the other block's columns empty.
     */
    private int[][] col6 = new int[][]{
            {-1,-1,220,-1,-1,-1,-1,-1},
            {-1,-1,221,-1,-1,-1,261,278},
            {-1,-1,222,-1,-1,-1,262,279},
            {-1,-1,230,-1,-1,253,270,-1},
            {-1,-1,223,-1,-1,-1,263,280},
            {-1,213,231,-1,-1,254,271,287},
            {-1,-1,224,-1,-1,-1,264,281},
            {208,214,232,-1,-1,255,272,288},
            {-1,-1,225,-1,-1,-1,265,282},
            {-1,215,233,-1,-1,256,273,289},
            {-1,-1,226,-1,-1,-1,266,283},
            {209,216,234,-1,-1,257,274,290},
            {-1,-1,227,-1,-1,-1,267,284},
            {210,217,235,-1,-1,258,275,291},
            {-1,-1,228,-1,-1,-1,268,285},
            {211,218,236,-1,-1,259,276,292},
            {-1,-1,229,-1,-1,-1,269,286},
            {212,219,237,-1,-1,260,277,293},
            {-1,-1,-1,238,245,-1,-1,-1},
            {-1,-1,-1,239,246,-1,-1,-1},
            {-1,-1,-1,240,247,-1,-1,-1},
            {-1,-1,-1,241,248,-1,-1,-1},
            {-1,-1,-1,242,249,-1,-1,-1},
            {-1,-1,-1,-1,250,-1,-1,-1},
            {-1,-1,-1,243,251,-1,-1,-1},
            {-1,-1,-1,244,252,-1,-1,-1}

    };
    /**
     * Has 25 rows matching year_col7 and 2 columns matching nominal_col7; CreateTableForCol7 reads
     * it.
     */
    private int[][] col7 = new int[][]{
            {309,-1},
            {310,330},
            {311,331},
            {312,332},
            {313,333},
            {314,-1},
            {316,-1},
            {317,-1},
            {318,-1},
            {319,-1},
            {-1,334},
            {-1,335},
            {-1,336},
            {320,337},
            {321,338},
            {322,339},
            {323,340},
            {-1,341},
            {324,342},
            {-1,343},
            {325,344},
            {326,345},
            {327,346},
            {328,347},
            {329,348}

    };
    /**
     * Has 22 rows matching year_col8 and 6 columns matching nominal_col8; CreateTableForCol8 reads
     * it.
     */
    private int[][] col8 = new int[][]{
            {349,367,-1,394,407,-1},
            {350,-1,-1,395,408,-1},
            {351,-1,380,396,409,-1},
            {352,-1,381,397,-1,-1},
            {353,368,-1,398,-1,418},
            {354,369,-1,399,-1,419},
            {355,370,382,400,-1,420},
            {356,371,383,401,-1,421},
            {357,-1,384,402,-1,422},
            {358,372,385,403,-1,423},
            {359,373,-1,404,-1,-1},
            {360,374,386,-1,-1,424},
            {361,375,-1,-1,-1,425},
            {362,376,387,405,-1,-1},
            {363,-1,388,-1,410,-1},
            {364,377,389,406,411,-1},
            {-1,378,-1,-1,412,-1},
            {365,379,390,-1,413,-1},
            {366,-1,391,-1,414,-1},
            {-1,-1,392,-1,415,-1},
            {-1,-1,-1,-1,416,-1},
            {-1,-1,393,-1,417,-1}

    };

    /**
     * Header labels for each section. Each array's length equals the column count of its colN
     * matrix and the header loop bound in its builder. The labels also form the first export row,
     * after an empty corner cell.
     */
    private String[] nominal_col1 ={"1к","2к","3к"};
    private String[] nominal_col2 ={"1penni","5pennia","10pennia"};
    private String[] nominal_col3 ={"25pen","50pen","1mar","2mar"};
    private String[] nominal_col4 ={"10mar","20mar"};
    private String[] nominal_col5 ={"1gr","3gr"};
    private String[] nominal_col6 ={"5gr","10gr","1zl","40gr","50gr","2zl","5zl","10zl"};
    private String[] nominal_col7 ={"1gr","3gr"};
    private String[] nominal_col8 ={"5gr","10gr","1zl","2zl","5zl","10zl"};

    /**
     * Row labels for each section. Each array's length equals the row count of its colN matrix and
     * the year loop bound in its builder, since both are indexed by the same i.
     */
    private String[] year_col1 ={"1916 A","1916 J"};
    private String[] year_col2 ={"1864","1865","1866","1867","1869","1870","1871","1872","1873","1874","1875","1876","1881","1882","1883","1884","1888","1889","1890","1891","1892","1893","1894","1895","1896","1897","1898","1899","1900","1901","1902","1903","1904","1905","1906","1907","1908","1909","1910","1911","1912","1913","1914","1915","1916","1917","1917*"};
    private String[] year_col3 ={"1864","1865","1866","1867","1868","1869","1870","1871","1872","1873","1874","1875","1876","1889","1890","1891","1892","1893","1894","1897","1898","1899","1901","1902","1905","1906","1907","1908","1909","1910","1911","1913","1914","1915","1916","1917","1917*"};
    private String[] year_col4 ={"1878","1879","1880","1881","1882","1891","1903","1904","1905","1910","1911","1912","1913"};
    private String[] year_col5 ={"1835","1836","1837","1838","1839","1840","1841"};
    private String[] year_col6 ={"1832 НГ","1833 НГ","1834 НГ","1834 MW","1835 НГ","1835 MW","1836 НГ","1836 MW","1837 НГ","1837 MW","1838 НГ","1838 MW","1839 НГ","1839 MW","1840 НГ","1840 MW","1841 НГ","1841 MW","1842 MW","1843 MW","1844 MW","1845 MW","1846 MW","1847 MW","1848 MW","1850 MW"};
    private String[] year_col7 ={"1816 IB","1817 IB","1818 IB","1819 IB","1820 IB","1821 IB","1822 IB","1823 IB","1824 IB","1825 IB","1826 IB","1827 IB","1827 FH","1828 FH","1829 FH","1830 FH","1830 KG","1831 FH","1831 KG","1832 FH","1832 KG","1833 KG","1834 KG","1834 IP","1835 IP"};
    private String[] year_col8 ={"1816 IB","1817 IB","1818 IB","1819 IB","1820 IB","1821 IB","1822 IB","1823 IB","1824 IB","1825 IB","1826 IB","1827 IB","1827 FH","1828 FH","1829 FH","1830 FH","1830 KG","1831 KG","1832 KG","1833 KG","1834 KG","1834 IP"};

    /**
     * A fill method fills these parallel lists in one loop, one entry per query row. An index
     * found in idlist therefore addresses the same coin in raritetlist, valuelist, qualitylist,
     * pricelist and myprice.
     */
    private ArrayList<Integer> idlist;
    private ArrayList<String> namelist;
    private ArrayList<String> pricelist;
    private ArrayList<String> pricexf;
    private ArrayList<String> dvorlist;
    private ArrayList<String> yearlist;
    private ArrayList<Integer> raritetlist;
    private ArrayList<Integer> valuelist;
    private ArrayList<Integer> qualitylist;
    private ArrayList<String> myprice;

    /**
     * Scratch values for one cell. Every GetValue call overwrites them, and the table builders
     * read them right after; -1 and "-1" mark a cell with no coin.
     */
    private int raritet=0;
    private int val=0;
    private int quality=0;
    private String price="";
    private String smy_price="";

    /**
     * Exchange rate as text. onCreate replaces it with the stored setting or, failing that, the
     * kyrs resource. GetPrice parses it only when b_pricerub is true.
     */
    String valuedollar="33";
    /**
     * Display width in pixels, set by each table builder; every cell width is a fraction of it.
     */
    int width = 0;

    /**
     * Export rows in grid order: the header row first, then one row per year holding a count or an
     * empty string for each column. onActivityResult writes it cell by cell.
     */
    private ArrayList<ArrayList<String>> csvlist;

    /**
     * Base location setting. 0 selects the two-argument ExternalDbOpenHelper constructor; any
     * other value, including the -1 default, selects the three-argument one.
     */
    private int path = -1;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.table_general);
        // The lists are created here, before the task starts, because doInBackground adds to them.
        idlist = new ArrayList<>();
        namelist = new ArrayList<>();
        pricelist = new ArrayList<>();
        pricexf = new ArrayList<>();
        dvorlist = new ArrayList<>();
        yearlist = new ArrayList<>();
        raritetlist = new ArrayList<>();
        valuelist = new ArrayList<>();
        qualitylist = new ArrayList<>();
        myprice = new ArrayList<>();
        csvlist = new ArrayList<>();
        table = findViewById(R.id.table_main);
        header = findViewById(R.id.table_header);
        // Stretch and shrink make the columns fill and fit the screen width, together with the
        // explicit widths each builder sets per cell.
        table.setStretchAllColumns(true);
        table.setShrinkAllColumns(true);
        header.setStretchAllColumns(true);
        header.setShrinkAllColumns(true);

        id_general = getIntent().getIntExtra("an.osintsev.region.Table.id_general",-1);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG,false);
        // Read before the task starts, because the fill methods use it to pick the helper
        // constructor.
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);
        valuedollar=mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE),getString(R.string.kyrs));
        b_quality = sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY),true);
        b_price = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICE),true);
        b_tableprice = sp.getBoolean(getString(R.string.APP_PREFERENCES_TABLEPRICE),false);
        b_pricerub = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB),false);

        // The setting is stored as a string index. The "-1" default means no choice was saved, and
        // the size_text resource then supplies the index.
        size_text = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT),"-1"));
        if (size_text==-1)
            size_text=Integer.parseInt(getResources().getString(R.string.size_text));
        // Maps indexes 0 to 8 onto text sizes 6, 8, 9, 10, 12, 14, 16, 20 and 24; a stored "4",
        // for example, gives 12. Any other index falls back to 10.
        switch (size_text){
            case 0:
                size_text=6;
                break;
            case 1:
                size_text=8;
                break;
            case 2:
                size_text=9;
                break;
            case 3:
                size_text=10;
                break;
            case 4:
                size_text=12;
                break;
            case 5:
                size_text=14;
                break;
            case 6:
                size_text=16;
                break;
            case 7:
                size_text=20;
                break;
            case 8:
                size_text=24;
                break;
            default:
                size_text = 10;
                break;
        }
        // Loading runs off the UI thread; the grid is built only in onPostExecute, once the lists
        // are filled.
        new create_base().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.csv_menu, menu);
        return true;
    }

    /**
     * Handles the export item and the up button. The file name prefix is chosen first so it is
     * ready for the export intent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String name = "";
        // Prefix of the suggested file name. An id_general outside 0 to 7 leaves it empty, so the
        // name then starts with an underscore.
        switch (id_general){
            case 0:
                name = "OST";
                break;
            case 1:
                name = "Finland_Cu";
                break;
            case 2:
                name = "Finland_Ag";
                break;
            case 3:
                name = "Finland_Au";
                break;
            case 4:
                name = "RusPol_Cu";
                break;
            case 5:
                name = "RusPol_Ag";
                break;
            case 6:
                name = "Poland_Cu";
                break;
            case 7:
                name = "Poland_Au";
                break;
        }
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.menucsv) {
                // Lets the user pick where to create the .xls document; the result comes back to
                // onActivityResult, which writes csvlist there.
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/x-excel");
                Calendar c = Calendar.getInstance();
                // Calendar.MONTH counts from 0, so 1 is added. For example, section 1 on day 5 of
                // month index 2 suggests "Finland_Cu_5_3_" followed by the year and ".xls".
                String month = Integer.toString(c.get(Calendar.MONTH)+1);
                intent.putExtra(Intent.EXTRA_TITLE, name+  "_"+c.get(Calendar.DAY_OF_MONTH)+"_"+month+"_"+c.get(Calendar.YEAR)+".xls");
                // The request code must match the check in onActivityResult.
                startActivityForResult(intent, MyCode.REQUEST_CODE_SAVETABLEEXEL);
                return true;

        } else if (id == android.R.id.home) {
                // The up button acts like back and closes this screen.
                onBackPressed();
                return true;

        } else {
                // Other items are reported as handled without any action.
                return true;
        }
    }

    /**
     * Writes csvlist to the document chosen through the export intent. The sheet is built in a
     * local File first, closed, and then copied byte by byte into the picked Uri. Any other
     * request code, or a cancelled picker, does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (requestCode == MyCode.REQUEST_CODE_SAVETABLEEXEL
                && resultCode == Activity.RESULT_OK) {
            // A result without data leaves no Uri to write to, so nothing happens then.
            if (resultData != null) {
                WritableWorkbook workbook = null;
                try {
                    // FileUtil.from supplies the local File for the picked Uri; jxl writes the
                    // workbook into it, and its bytes are copied to the Uri later.
                    File file =FileUtil.from(this,resultData.getData());
                    workbook = Workbook.createWorkbook(file);
                    // One sheet at index 0 receives the whole grid.
                    WritableSheet sheet  = workbook.createSheet("Page1", 0);
                    // Row i of csvlist becomes sheet row i and item j becomes column j, so the
                    // header lands in row 0 and year row k in row k+1. For example, in section 0
                    // the value for "1916 A" under "2к" goes to column 2, row 1.
                    for(int i=0;i<csvlist.size();i++){
                        for(int j=0;j<csvlist.get(i).size();j++){
                            // jxl's Label takes the column first, then the row, then the text.
                            Label label = new Label (j ,i,csvlist.get(i).get(j).toString());
                            // Errors are caught per cell, so a failing cell shows a toast and the
                            // loop goes on with the rest.
                            try {
                                sheet.addCell(label);
                            } catch (RowsExceededException e) {
                                Toast.makeText(this,getResources().getString(R.string.errorany)+e.toString(),Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this,getResources().getString(R.string.errorany)+e.toString(),Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    }
                    // Puts every added cell into the local file.
                    workbook.write();
                    try {
                        workbook.close();
                    } catch (WriteException e) {
                        Toast.makeText(this,getResources().getString(R.string.errorany)+e.toString(),Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        // An unfinished workbook is not copied.
                        return;
                    }
                    // Declared outside the try so the finally block can close whichever stream was
                    // opened.
                    OutputStream out = null;
                    FileInputStream in = null;
                    try {

                        // The picked Uri is opened for writing through the content resolver; the
                        // local file is the source.
                        out = getContentResolver().openOutputStream(resultData.getData());
                        in = new FileInputStream(file);

                        // Copies in 1024-byte chunks. read returns -1 at the end of the file, and
                        // the last chunk may be shorter, so only the bytes actually read are
                        // written.
                        byte[] buffer = new byte[1024];
                        int read;
                        while((read = in.read(buffer)) != -1){

                            // write contents of the file
                            out.write(buffer, 0, read);
                        }
                        // Shown only after the whole copy finished without an IOException.
                        Toast.makeText(this,getResources().getString(R.string.msg_excelsave),Toast.LENGTH_LONG).show();
                    }
                    catch (IOException error){
                        Toast.makeText(this,getResources().getString(R.string.errorany)+error.toString(),Toast.LENGTH_LONG).show();
                    }
                    finally {
                        // Each stream is closed only if it was opened; a failure while closing is
                        // ignored.
                        try{
                            if (in != null)
                                in.close();
                            if (out != null)
                                out.close();
                        }
                        catch (IOException exception){}
                    }
                } catch (IOException e) {
                    // Reached when building the local file or the workbook fails. Nothing is
                    // copied then, and a workbook already opened still releases its temp file.
                    Toast.makeText(this,getResources().getString(R.string.errorany)+e.toString(),Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    try {
                        if (workbook != null) workbook.close();
                    } catch (Exception closeError) {
                    }
                }

            }
        }
    }

    /**
     * Runs the load and the build as one task. A progress dialog shows while doInBackground fills
     * the lists; onPostExecute then builds the grid and dismisses the dialog. Both steps switch on
     * id_general, so one value picks one fill method and one builder.
     */
    private class create_base extends AsyncTask<Void, Void, Void>{
        /**
         * Created in onPreExecute and checked before dismissal, since it may no longer be showing.
         */
        ProgressDialog WaitingDialog;

        @Override
        protected void onPreExecute(){
            // An indeterminate dialog, opened on the UI thread before the background work starts.
            WaitingDialog = ProgressDialog.show(TableActivity.this,getResources().getString(R.string.tablehead),getResources().getString(R.string.createbody),true);
        }

        @Override
        protected void onPostExecute(Void result){

            // Each value from 0 to 7 picks the builder whose colN, nominal and year arrays
            // describe that section; other values build nothing.
            switch (id_general){
                case 0:
                    CreateTableForCol1();
                    break;
                case 1:
                    CreateTableForCol2();
                    break;
                case 2:
                    CreateTableForCol3();
                    break;
                case 3:
                    CreateTableForCol4();
                    break;
                case 4:
                    CreateTableForCol5();
                    break;
                case 5:
                    CreateTableForCol6();
                    break;
                case 6:
                    CreateTableForCol7();
                    break;
                case 7:
                    CreateTableForCol8();
                    break;
            }
            // Dismissed only if it is still showing, after the grid is built.
            if(WaitingDialog != null && WaitingDialog.isShowing())
            {
                WaitingDialog.dismiss();
            }
        }

        @Override
        protected Void doInBackground(Void... params){
            switch (id_general){
                case 0:
                    FillData();
                    break;
                case 1:
                    FillData2();
                    break;
                case 2:
                    FillData2();
                    break;
                case 3:
                    FillData2();
                    break;
                case 4:
                    FillData3();
                    break;
                case 5:
                    FillData3();
                    break;
                case 6:
                    FillData4();
                    break;
                case 7:
                    FillData4();
                    break;
            }
            // The task is Void, so nothing is passed on to onPostExecute.
            return null;

        }

    }

    /**
     * Loads every coin of general 7 for section 0. FillData2, FillData3 and FillData4 repeat this
     * code and differ only in the general id.
     */
    public void FillData(){
        try {
            idlist.clear();
            valuelist.clear();
            pricelist.clear();
            raritetlist.clear();
            qualitylist.clear();
            // path picks which ExternalDbOpenHelper constructor is used; see the path field.
            if(path==0)
                dbOpenHelper=new ExternalDbOpenHelper(this,DB_NAME);
            else
                dbOpenHelper=new ExternalDbOpenHelper(this,DB_NAME,0);
            // Any failure from here through the query ends in the catch below, which reports it
            // through a toast.
            db = dbOpenHelper.openDataBase();
            // Columns come back as id, raritet, value, quality, vf, xf and myprice, in that order.
            // The loop reads them by position 0 to 6, so changing the select list means changing
            // those indexes. The joins keep only coins whose subgeneral belongs to general 7.
            Cursor cp = db.rawQuery("select monets._id,monets.raritet,monets.value,monets.quality,monets.vf,monets.xf, monets.myprice from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where (general._id=7)",null);
            // One pass over the cursor appends one entry per coin to each of the seven lists,
            // which keeps them index-aligned for GetValue.
            while(cp.moveToNext()){
                idlist.add(cp.getInt(0));
                raritetlist.add(cp.getInt(1));
                valuelist.add(cp.getInt(2));
                qualitylist.add(cp.getInt(3));
                pricelist.add(cp.getString(4));
                pricexf.add(cp.getString(5));
                myprice.add(cp.getString(6));
            }
            cp.close();
        }
        catch (final Throwable ex){
            // Runs in doInBackground, so the message is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(TableActivity.this,getString(R.string.errordb)+ex.toString(),Toast.LENGTH_LONG).show();
                }
            });
        }
        // Runs after both the normal path and the catch, so the database and helper are released
        // either way.
        CloseDB();
    }

    /**
     * Performs the same load as FillData but for general 6. create_base uses it for sections 1, 2
     * and 3, whose matrices pick ids 0 to 95, 96 to 169 and 170 to 187 from this one result set.
     */
    public void FillData2(){
        try {
            idlist.clear();
            valuelist.clear();
            pricelist.clear();
            raritetlist.clear();
            qualitylist.clear();
            if(path==0)
                dbOpenHelper=new ExternalDbOpenHelper(this,DB_NAME);
            else
                dbOpenHelper=new ExternalDbOpenHelper(this,DB_NAME,0);
            db = dbOpenHelper.openDataBase();
            // Selects by general id 6 with the same column order as FillData, which the loop below
            // depends on.
            Cursor cp = db.rawQuery("select monets._id,monets.raritet,monets.value,monets.quality,monets.vf,monets.xf, monets.myprice from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where (general._id=6)",null);
            while(cp.moveToNext()){
                idlist.add(cp.getInt(0));
                raritetlist.add(cp.getInt(1));
                valuelist.add(cp.getInt(2));
                qualitylist.add(cp.getInt(3));
                pricelist.add(cp.getString(4));
                pricexf.add(cp.getString(5));
                myprice.add(cp.getString(6));
            }
            cp.close();
        }
        catch (final Throwable ex){
            // Runs in doInBackground, so the message is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(TableActivity.this,getString(R.string.errordb)+ex.toString(),Toast.LENGTH_LONG).show();
                }
            });
        }
        // Releases the database whether or not the load succeeded.
        CloseDB();
    }

    /**
     * Performs the same load for general 5, used for sections 4 and 5; col5 ids run from 194 to
     * 207 and col6 ids from 208 to 293.
     */
    public void FillData3(){
        try {
            idlist.clear();
            valuelist.clear();
            pricelist.clear();
            raritetlist.clear();
            qualitylist.clear();
            if(path==0)
                dbOpenHelper=new ExternalDbOpenHelper(this,DB_NAME);
            else
                dbOpenHelper=new ExternalDbOpenHelper(this,DB_NAME,0);
            db = dbOpenHelper.openDataBase();
            // Selects by general id 5; the column positions read below are the same as in the
            // other fill methods.
            Cursor cp = db.rawQuery("select monets._id,monets.raritet,monets.value,monets.quality,monets.vf,monets.xf, monets.myprice from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where (general._id=5)",null);
            while(cp.moveToNext()){
                idlist.add(cp.getInt(0));
                raritetlist.add(cp.getInt(1));
                valuelist.add(cp.getInt(2));
                qualitylist.add(cp.getInt(3));
                pricelist.add(cp.getString(4));
                pricexf.add(cp.getString(5));
                myprice.add(cp.getString(6));
            }
            cp.close();
        }
        catch (final Throwable ex){
            // Runs in doInBackground, so the message is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(TableActivity.this,getString(R.string.errordb)+ex.toString(),Toast.LENGTH_LONG).show();
                }
            });
        }
        // Releases the database and helper after success or failure alike.
        CloseDB();
    }

    /**
     * Performs the same load for general 4, used for sections 6 and 7; col7 ids run from 309 to
     * 348 and col8 ids from 349 to 425.
     */
    public void FillData4(){
        try {
            idlist.clear();
            valuelist.clear();
            pricelist.clear();
            raritetlist.clear();
            qualitylist.clear();
            if(path==0)
                dbOpenHelper=new ExternalDbOpenHelper(this,DB_NAME);
            else
                dbOpenHelper=new ExternalDbOpenHelper(this,DB_NAME,0);
            db = dbOpenHelper.openDataBase();
            // Selects by general id 4 with the shared column order.
            Cursor cp = db.rawQuery("select monets._id,monets.raritet,monets.value,monets.quality,monets.vf,monets.xf, monets.myprice from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where (general._id=4)",null);
            while(cp.moveToNext()){
                idlist.add(cp.getInt(0));
                raritetlist.add(cp.getInt(1));
                valuelist.add(cp.getInt(2));
                qualitylist.add(cp.getInt(3));
                pricelist.add(cp.getString(4));
                pricexf.add(cp.getString(5));
                myprice.add(cp.getString(6));
            }
            cp.close();
        }
        catch (final Throwable ex){
            // Runs in doInBackground, so the message is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(TableActivity.this,getString(R.string.errordb)+ex.toString(),Toast.LENGTH_LONG).show();
                }
            });
        }
        // Closes what this load opened, as the other fill methods do.
        CloseDB();
    }

    /**
     * Returns the text for a price cell. An own price in myprice wins and is returned unchanged.
     * Otherwise the catalogue price is parsed, multiplied by the exchange rate when b_pricerub is
     * true, and rounded half up to a whole number. For example, "12.5" gives "13"; with rate "33"
     * it becomes 412.5, which rounds to "413".
     */
    private String GetPrice(String price,String myprice){
        // An empty own price means none was set, so the catalogue price is used.
        if (myprice.equals("")){
            float t=1;
            if (b_pricerub)
                t=Float.parseFloat(valuedollar);
            // Both values are parsed as float; the product is widened to double before BigDecimal
            // rounds it to scale 0.
            double newprice = Float.parseFloat(price)*t;
            return new BigDecimal(newprice).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
        }
        else return myprice.toString();
    }

    /**
     * Copies one coin's fields into raritet, val, quality, price and smy_price, which the caller
     * reads next. Both id -1 (an empty matrix cell) and an id missing from idlist set every field
     * to -1 or "-1", so the caller draws an empty cell. It runs on the UI thread from the
     * builders, so it shows its error toast directly.
     */
    public void GetValue(int id){
        try {
            if (id==-1){
                raritet = -1;
                val = -1;
                quality =-1;
                price = "-1";
                smy_price = "-1";
            }
            else{
                // A linear search of the loaded ids; the position found indexes all the parallel
                // lists.
                int index = idlist.indexOf(id);
                if (index == -1){
                    raritet = -1;
                    val = -1;
                    quality =-1;
                    price = "-1";
                    smy_price = "-1";
                }
                else{
                    raritet = raritetlist.get(index);
                    val = valuelist.get(index);
                    quality=qualitylist.get(index);
                    price = pricelist.get(index);
                    smy_price = myprice.get(index);
                }
            }
        }
        catch (Throwable ex){
            Toast.makeText(this,getString(R.string.errordb)+ex.toString(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks the image for a coin owned more than once. With b_quality on, grades 1 to 7 map to
     * their own drawables, and any other grade, including 0, maps to the plain valuemore image.
     * With b_quality off, the plain image is returned at once.
     */
    public int GetIntImageMore(int quality) {
        int imageid=0;
        if (b_quality==false)
            return R.drawable.valuemore;
        try {
            switch (quality) {
                case 1:
                    imageid=R.drawable.valuemore_g;
                    break;
                case 2:
                    imageid=R.drawable.valuemore_vg;
                    break;
                case 3:
                    imageid=R.drawable.valuemore_f;
                    break;
                case 4:
                    imageid=R.drawable.valuemore_vf;
                    break;
                case 5:
                    imageid=R.drawable.valuemore_xf;
                    break;
                case 6:
                    imageid=R.drawable.valuemore_unc;
                    break;
                case 7:
                    imageid=R.drawable.valuemore_copy;
                    break;
                default:
                    imageid=R.drawable.valuemore;
                    break;
            }
        }
        catch (Throwable ex) {
            Toast.makeText(this,getString(R.string.errordb)+ex.toString(),Toast.LENGTH_LONG).show();
        }
        return imageid;
    }

    /**
     * Uses the same mapping as GetIntImageMore for a coin owned exactly once, with the valueone
     * drawables; grade 5, for example, gives valueone_xf.
     */
    public int GetIntImageOne(int quality) {
        int imageid=0;
        if (b_quality==false)
            return R.drawable.valueone;
        try {
            switch (quality) {
                case 1:
                    imageid=R.drawable.valueone_g;
                    break;
                case 2:
                    imageid=R.drawable.valueone_vg;
                    break;
                case 3:
                    imageid=R.drawable.valueone_f;
                    break;
                case 4:
                    imageid=R.drawable.valueone_vf;
                    break;
                case 5:
                    imageid=R.drawable.valueone_xf;
                    break;
                case 6:
                    imageid=R.drawable.valueone_unc;
                    break;
                case 7:
                    imageid=R.drawable.valueone_copy;
                    break;
                default:
                    imageid=R.drawable.valueone;
                    break;
            }
        }
        catch (Throwable ex) {
            Toast.makeText(this,getString(R.string.errordb)+ex.toString(),Toast.LENGTH_LONG).show();
        }
        return imageid;
    }

    /**
     * Builds section 0: a header row of three denomination labels, then two year rows, each cell
     * filled from col1 through GetValue. Each row built here is also appended to csvlist in screen
     * order, so the export matches the grid.
     */
    public void CreateTableForCol1(){
        // Four columns of 0.25 width each, one label column plus three coin columns, take the
        // whole screen width.
        width = getWindowManager().getDefaultDisplay().getWidth();
        TableRow header1 = new TableRow(this);
        header1.setGravity(Gravity.CENTER);
        TextView nul = new TextView(this);
        nul.setText("");
        nul.setWidth((int)(width*0.25));
        header1.addView(nul);

        // The title comes from entry 0 of the ListTableFull array; each builder uses its own
        // index.
        setTitle(getResources().getStringArray(R.array.ListTableFull)[0]);
        ArrayList<String> headerlist = new ArrayList<>();
        // An empty corner cell, matching the blank TextView above the year labels.
        headerlist.add("");
        for(int i=0;i<3;i++){
            TextView text2 = new TextView(this);
            text2.setText(nominal_col1[i]);

            text2.setTypeface(Typeface.SERIF, Typeface.BOLD);
            text2.setGravity(Gravity.CENTER_HORIZONTAL);
            text2.setTextSize(size_text);

            text2.setBackgroundResource(R.drawable.buttoneditzero);
            text2.setWidth((int)(width*0.25));
            header1.addView(text2);
            headerlist.add(text2.getText().toString());
        }
        header.addView(header1);
        csvlist.add(headerlist);
        // Two rows: the length of both year_col1 and col1.
        for(int i=0;i<2;i++){
            TableRow table1 = new TableRow(this);
            table1.setGravity(Gravity.CENTER);
            TextView text = new TextView(this);
            text.setWidth((int)(width*0.25));
            text.setGravity(Gravity.RIGHT);
            text.setText(year_col1[i]);
            text.setTextSize(size_text);
            text.setTypeface(Typeface.DEFAULT_BOLD);
            table1.addView(text);
            ArrayList<String> rowlist = new ArrayList<>();
            rowlist.add(year_col1[i].toString());
            for (int j=0;j<3;j++){
                // Final so that the click listener below can capture this coin id.
                final int position = col1[i][j];
                // Sets the scratch fields that the rest of this iteration reads; no other GetValue
                // call may run between this call and their use.
                GetValue(position);
                // The export gets the count even in price mode; a missing coin exports as an empty
                // string.
                if (val!=-1)
                    rowlist.add(Integer.toString(val));
                else rowlist.add("");
                // Image mode shows the owned count; the else branch shows a price text instead.
                if (b_tableprice==false){
                    final ImageView image = new ImageView(this);
                    image.setMinimumWidth((int)(width*0.25));
                    // A count of 0 shows valuezero, 1 shows the single-copy image, and anything
                    // above 1 shows the multi-copy image; the last two are graded by quality.
                    if(val!=-1){
                        switch (val){
                            case 0:
                                image.setImageResource(R.drawable.valuezero);
                                break;
                            case 1:
                                image.setImageResource(GetIntImageOne(quality));
                                break;
                            default:
                                image.setImageResource(GetIntImageMore(quality));
                                break;
                        }
                    }
                    else
                        image.setImageResource(R.drawable.net);
                    // Rarity 1 and rarity 2 get their own frames and any other rarity gets the
                    // plain one; cells with no coin get no frame.
                    if(val!=-1)
                        switch (raritet){
                            case 1:
                                image.setBackgroundResource(R.drawable.image2);
                                break;
                            case 2:
                                image.setBackgroundResource(R.drawable.image3);
                                break;
                            default:
                                image.setBackgroundResource(R.drawable.image1);
                                break;
                        }
                    // Only real ids open FullMonetActivity, so an empty matrix cell stays
                    // unclickable. An id absent from the loaded lists still gets the listener.
                    if(position!=-1){
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(TableActivity.this,FullMonetActivity.class);
                                intent.putExtra("an.osintsev.region.id_monet",position);

                                startActivity(intent);
                            }
                        });
                    }
                    table1.addView(image);
                }
                else {
                    TextView pricetext = new TextView(this);
                    pricetext.setTextSize(size_text);
                    pricetext.setWidth((int)(width*0.25));
                    pricetext.setGravity(Gravity.CENTER_HORIZONTAL);
                    // The background encodes the count as in image mode: 0, exactly 1, or more.
                    if(val!=-1){
                        switch (val){
                            case 0:
                                pricetext.setBackgroundResource(R.drawable.image1);
                                break;
                            case 1:
                                pricetext.setBackgroundResource(R.drawable.buttonedit0);
                                break;
                            default:
                                pricetext.setBackgroundResource(R.drawable.buttonedit1);
                                break;
                        }
                    }
                    // A catalogue price of "0" shows "RAR" for rarity 2 and "Н" otherwise. This
                    // check comes before GetPrice, so an own price is not shown for such a coin.
                    // "-1" comes from GetValue for an empty cell and shows nothing.
                    if (price.equals("0")){
                        if (raritet==2){
                            pricetext.setText("RAR");
                        }
                        else pricetext.setText("Н");
                    }
                    else if(price.equals("-1")){
                        pricetext.setText("");
                    }
                    else{
                        pricetext.setText(GetPrice(price,smy_price));
                    }
                    table1.addView(pricetext);

                }

            }
            table.addView(table1);
            // Added after the row's cells, so csvlist keeps one entry per year row in screen
            // order.
            csvlist.add(rowlist);

        }

    }

    /**
     * Builds section 1 the same way as CreateTableForCol1: a header of the three nominal_col2
     * labels, then 47 year rows from col2, each also appended to csvlist. The widths again give
     * four columns of 0.25 screen width.
     */
    public void CreateTableForCol2(){
        width = getWindowManager().getDefaultDisplay().getWidth();
        // The title comes from ListTableFull entry 1.
        setTitle(getResources().getStringArray(R.array.ListTableFull)[1]);
        TableRow header1 = new TableRow(this);
        header1.setGravity(Gravity.CENTER);
        TextView nul = new TextView(this);
        nul.setText("");
        nul.setWidth((int)(width*0.25));
        header1.addView(nul);

        ArrayList<String> headerlist = new ArrayList<>();
        headerlist.add("");
        for(int i=0;i<3;i++){
            TextView text2 = new TextView(this);
            text2.setText(nominal_col2[i]);
            text2.setTypeface(Typeface.SERIF, Typeface.BOLD);
            text2.setGravity(Gravity.CENTER_HORIZONTAL);
            text2.setTextSize(size_text);
            text2.setBackgroundResource(R.drawable.buttoneditzero);
            text2.setWidth((int) (width * 0.25));
            header1.addView(text2);
            headerlist.add(text2.getText().toString());
        }
        header.addView(header1);
        csvlist.add(headerlist);
        // 47 is the length of both year_col2 and col2.
        for(int i=0;i<47;i++){
            TableRow table1 = new TableRow(this);
            table1.setGravity(Gravity.CENTER);
            TextView text = new TextView(this);
            text.setGravity(Gravity.RIGHT);
            text.setText(year_col2[i]);
            text.setTextSize(size_text);
            text.setWidth((int)(width*0.25));
            text.setTypeface(Typeface.DEFAULT_BOLD);

            table1.addView(text);
            ArrayList<String> rowlist = new ArrayList<>();
            rowlist.add(year_col2[i].toString());
            for (int j=0;j<3;j++){
                // For year "1889" (i = 17) and j = 0 this is -1, so GetValue sets every scratch
                // field to -1 and the cell shows the net image with no listener.
                final int position = col2[i][j];
                GetValue(position);
                // Export values are counts here too, whatever display mode is chosen.
                if (val!=-1)
                    rowlist.add(Integer.toString(val));
                else rowlist.add("");
                if (b_tableprice==false){
                    final ImageView image = new ImageView(this);
                    image.setMinimumWidth((int)(width*0.25));
                    if(val!=-1){
                        switch (val){
                            case 0:
                                image.setImageResource(R.drawable.valuezero);
                                break;
                            case 1:
                                image.setImageResource(GetIntImageOne(quality));
                                break;
                            default:
                                image.setImageResource(GetIntImageMore(quality));
                                break;
                        }
                    }
                    else
                        image.setImageResource(R.drawable.net);
                    // The frame depends on rarity and is skipped for cells without a coin.
                    if(val!=-1)
                        switch (raritet){
                            case 1:
                                image.setBackgroundResource(R.drawable.image2);
                                break;
                            case 2:
                                image.setBackgroundResource(R.drawable.image3);
                                break;
                            default:
                                image.setBackgroundResource(R.drawable.image1);
                                break;
                        }
                    if(position!=-1){
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(TableActivity.this,FullMonetActivity.class);
                                intent.putExtra("an.osintsev.region.id_monet",position);

                                startActivity(intent);
                            }
                        });
                    }
                    table1.addView(image);
                }
                else{
                    TextView pricetext = new TextView(this);
                    pricetext.setTextSize(size_text);
                    pricetext.setWidth((int)(width*0.25));
                    pricetext.setGravity(Gravity.CENTER_HORIZONTAL);
                    if(val!=-1){
                        switch (val){
                            case 0:
                                pricetext.setBackgroundResource(R.drawable.image1);
                                break;
                            case 1:
                                pricetext.setBackgroundResource(R.drawable.buttonedit0);
                                break;
                            default:
                                pricetext.setBackgroundResource(R.drawable.buttonedit1);
                                break;
                        }
                    }
                    // Same price rules as in CreateTableForCol1: zero price gives a marker, "-1"
                    // gives an empty cell, and anything else goes through GetPrice.
                    if (price.equals("0")){
                        if (raritet==2){
                            pricetext.setText("RAR");
                        }
                        else pricetext.setText("Н");
                    }
                    else if(price.equals("-1")){
                        pricetext.setText("");
                    }
                    else{
                        pricetext.setText(GetPrice(price,smy_price));
                    }
                    table1.addView(pricetext);
                }
            }
            // The year row goes on screen and into csvlist together, keeping the two in the same
            // order.
            table.addView(table1);
            csvlist.add(rowlist);
        }
    }

    /**
     * Builds section 2 with four denomination columns, so every column, including the year labels,
     * is 0.2 of the screen width: 5 × 0.2 = 1.0.
     */
    public void CreateTableForCol3(){
        width = getWindowManager().getDefaultDisplay().getWidth();
        TableRow header1 = new TableRow(this);
        header1.setGravity(Gravity.CENTER);
        TextView nul = new TextView(this);
        nul.setText("");
        nul.setWidth((int)(width*0.2));
        header1.addView(nul);
        // The title comes from ListTableFull entry 2.
        setTitle(getResources().getStringArray(R.array.ListTableFull)[2]);
        ArrayList<String> headerlist = new ArrayList<>();
        headerlist.add("");
        for(int i=0;i<4;i++){
            TextView text = new TextView(this);
            text.setText(nominal_col3[i]);

            text.setTypeface(Typeface.SERIF, Typeface.BOLD);
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            text.setTextSize(size_text);
            text.setBackgroundResource(R.drawable.buttoneditzero);
            text.setWidth((int) (width * 0.2));
            header1.addView(text);
            headerlist.add(text.getText().toString());
        }
        header.addView(header1);
        csvlist.add(headerlist);
        // 37 rows, from year_col3 and col3.
        for(int i=0;i<37;i++){
            TableRow table1 = new TableRow(this);
            table1.setGravity(Gravity.CENTER);
            TextView text = new TextView(this);
            text.setWidth((int)(width*0.2));
            text.setGravity(Gravity.RIGHT);
            text.setText(year_col3[i]);
            text.setTextSize(size_text);
            text.setTypeface(Typeface.DEFAULT_BOLD);
            table1.addView(text);
            ArrayList<String> rowlist = new ArrayList<>();
            rowlist.add(year_col3[i].toString());
            for (int j=0;j<4;j++){
                // For the first row, year "1864", j = 0 and j = 3 give -1, so only "50pen" and
                // "1mar" hold coins.
                final int position = col3[i][j];
                GetValue(position);
                if (val!=-1)
                    rowlist.add(Integer.toString(val));
                else rowlist.add("");
                if (b_tableprice==false){
                    final ImageView image = new ImageView(this);
                    image.setMinimumWidth((int)(width*0.2));
                    if(val!=-1){
                        switch (val){
                            case 0:
                                image.setImageResource(R.drawable.valuezero);
                                break;
                            case 1:
                                image.setImageResource(GetIntImageOne(quality));
                                break;
                            default:
                                image.setImageResource(GetIntImageMore(quality));
                                break;
                        }
                    }
                    else
                        image.setImageResource(R.drawable.net);
                    // Rarity frame, drawn only for cells that hold a coin.
                    if(val!=-1)
                        switch (raritet){
                            case 1:
                                image.setBackgroundResource(R.drawable.image2);
                                break;
                            case 2:
                                image.setBackgroundResource(R.drawable.image3);
                                break;
                            default:
                                image.setBackgroundResource(R.drawable.image1);
                                break;
                        }
                    if(position!=-1){
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(TableActivity.this,FullMonetActivity.class);
                                intent.putExtra("an.osintsev.region.id_monet",position);

                                startActivity(intent);
                            }
                        });
                    }
                    table1.addView(image);
                }
                else{
                    TextView pricetext = new TextView(this);
                    pricetext.setTextSize(size_text);
                    pricetext.setWidth((int)(width*0.2));
                    pricetext.setGravity(Gravity.CENTER_HORIZONTAL);
                    if(val!=-1){
                        switch (val){
                            case 0:
                                pricetext.setBackgroundResource(R.drawable.image1);
                                break;
                            case 1:
                                pricetext.setBackgroundResource(R.drawable.buttonedit0);
                                break;
                            default:
                                pricetext.setBackgroundResource(R.drawable.buttonedit1);
                                break;
                        }
                    }
                    // A zero catalogue price is checked before any own price is looked at.
                    if (price.equals("0")){
                        if (raritet==2){
                            pricetext.setText("RAR");
                        }
                        else pricetext.setText("Н");
                    }
                    else if(price.equals("-1")){
                        pricetext.setText("");
                    }
                    else{
                        pricetext.setText(GetPrice(price,smy_price));
                    }
                    table1.addView(pricetext);
                }
            }
            table.addView(table1);
            // Each finished year row is exported in the same position it has on screen.
            csvlist.add(rowlist);
        }
    }

    /**
     * Builds section 3 with two denomination columns. The year column takes 0.3 of the width and
     * each coin column 0.35, so 0.3 + 2 × 0.35 = 1.0.
     */
    public void CreateTableForCol4(){
        width = getWindowManager().getDefaultDisplay().getWidth();
        TableRow header1 = new TableRow(this);
        header1.setGravity(Gravity.CENTER);
        TextView nul = new TextView(this);
        nul.setText("");
        nul.setWidth((int)(width*0.3));
        header1.addView(nul);
        setTitle(getResources().getStringArray(R.array.ListTableFull)[3]);
        ArrayList<String> headerlist = new ArrayList<>();
        headerlist.add("");
        for(int i=0;i<2;i++){
            TextView text = new TextView(this);
            text.setText(nominal_col4[i]);

            text.setTypeface(Typeface.SERIF, Typeface.BOLD);
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            text.setTextSize(size_text);
            text.setBackgroundResource(R.drawable.buttoneditzero);
            // Header cells use the same 0.35 as the coin cells below, so the columns line up.
            text.setWidth((int) (width * 0.35));
            header1.addView(text);
            headerlist.add(text.getText().toString());
        }
        header.addView(header1);
        csvlist.add(headerlist);
        // 13 rows, from year_col4 and col4.
        for(int i=0;i<13;i++){
            TableRow table1 = new TableRow(this);
            table1.setGravity(Gravity.CENTER);
            TextView text = new TextView(this);
            text.setWidth((int)(width*0.3));
            text.setGravity(Gravity.RIGHT);
            text.setText(year_col4[i]);
            text.setTextSize(size_text);
            text.setTypeface(Typeface.DEFAULT_BOLD);
            table1.addView(text);
            ArrayList<String> rowlist = new ArrayList<>();
            rowlist.add(year_col4[i].toString());
            for (int j=0;j<2;j++){
                // For year "1880" (i = 2) this gives -1 under "10mar" and 179 under "20mar".
                final int position = col4[i][j];
                GetValue(position);
                if (val!=-1)
                    rowlist.add(Integer.toString(val));
                else rowlist.add("");
                // Image cells here get a minimum width of 0.35 of the screen, matching the header.
                if (b_tableprice==false){
                    final ImageView image = new ImageView(this);
                    image.setMinimumWidth((int)(width*0.35));
                    if(val!=-1){
                        switch (val){
                            case 0:
                                image.setImageResource(R.drawable.valuezero);
                                break;
                            case 1:
                                image.setImageResource(GetIntImageOne(quality));
                                break;
                            default:
                                image.setImageResource(GetIntImageMore(quality));
                                break;
                        }
                    }
                    else
                        image.setImageResource(R.drawable.net);
                    // Rarity 1 gives image2, rarity 2 gives image3, and other rarities give
                    // image1.
                    if(val!=-1)
                        switch (raritet){
                            case 1:
                                image.setBackgroundResource(R.drawable.image2);
                                break;
                            case 2:
                                image.setBackgroundResource(R.drawable.image3);
                                break;
                            default:
                                image.setBackgroundResource(R.drawable.image1);
                                break;
                        }
                    if(position!=-1){
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(TableActivity.this,FullMonetActivity.class);
                                intent.putExtra("an.osintsev.region.id_monet",position);

                                startActivity(intent);
                            }
                        });
                    }
                    table1.addView(image);
                }
                else{
                    TextView pricetext = new TextView(this);
                    pricetext.setTextSize(size_text);
                    pricetext.setWidth((int)(width*0.35));
                    pricetext.setGravity(Gravity.CENTER_HORIZONTAL);
                    if(val!=-1){
                        switch (val){
                            case 0:
                                pricetext.setBackgroundResource(R.drawable.image1);
                                break;
                            case 1:
                                pricetext.setBackgroundResource(R.drawable.buttonedit0);
                                break;
                            default:
                                pricetext.setBackgroundResource(R.drawable.buttonedit1);
                                break;
                        }
                    }
                    // A zero price becomes a text marker, and an empty cell's "-1" becomes blank
                    // text.
                    if (price.equals("0")){
                        if (raritet==2){
                            pricetext.setText("RAR");
                        }
                        else pricetext.setText("Н");
                    }
                    else if(price.equals("-1")){
                        pricetext.setText("");
                    }
                    else{
                        pricetext.setText(GetPrice(price,smy_price));
                    }
                    table1.addView(pricetext);
                }
            }
            table.addView(table1);
            csvlist.add(rowlist);
        }
    }

    /**
     * Builds section 4 with the same 0.3 / 0.35 layout as CreateTableForCol4; its 7 × 2 matrix has
     * no empty cell.
     */
    public void CreateTableForCol5(){
        width = getWindowManager().getDefaultDisplay().getWidth();
        TableRow header1 = new TableRow(this);
        header1.setGravity(Gravity.CENTER);
        TextView nul = new TextView(this);
        nul.setText("");
        nul.setWidth((int)(width*0.3));
        header1.addView(nul);
        setTitle(getResources().getStringArray(R.array.ListTableFull)[4]);
        ArrayList<String> headerlist = new ArrayList<>();
        headerlist.add("");
        for(int i=0;i<2;i++){
            TextView text = new TextView(this);
            text.setText(nominal_col5[i]);

            text.setTypeface(Typeface.SERIF, Typeface.BOLD);
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            text.setTextSize(size_text);
            text.setBackgroundResource(R.drawable.buttoneditzero);
            text.setWidth((int) (width * 0.35));
            header1.addView(text);
            headerlist.add(text.getText().toString());
        }
        header.addView(header1);
        csvlist.add(headerlist);
        // 7 rows, from year_col5 and col5.
        for(int i=0;i<7;i++){
            TableRow table1 = new TableRow(this);
            table1.setGravity(Gravity.CENTER);
            TextView text = new TextView(this);
            text.setWidth((int)(width*0.3));
            text.setGravity(Gravity.RIGHT);
            text.setText(year_col5[i]);
            text.setTextSize(size_text);
            text.setTypeface(Typeface.DEFAULT_BOLD);
            table1.addView(text);
            ArrayList<String> rowlist = new ArrayList<>();
            rowlist.add(year_col5[i].toString());
            for (int j=0;j<2;j++){
                final int position = col5[i][j];
                GetValue(position);
                if (val!=-1)
                    rowlist.add(Integer.toString(val));
                else rowlist.add("");
                // The display mode is chosen per cell but comes from one setting, so the whole
                // grid uses one mode.
                if (b_tableprice==false){
                    final ImageView image = new ImageView(this);
                    image.setMinimumWidth((int)(width*0.35));
                    if(val!=-1){
                        switch (val){
                            case 0:
                                image.setImageResource(R.drawable.valuezero);
                                break;
                            case 1:
                                image.setImageResource(GetIntImageOne(quality));
                                break;
                            default:
                                image.setImageResource(GetIntImageMore(quality));
                                break;
                        }
                    }
                    else
                        image.setImageResource(R.drawable.net);
                    if(val!=-1)
                        switch (raritet){
                            case 1:
                                image.setBackgroundResource(R.drawable.image2);
                                break;
                            case 2:
                                image.setBackgroundResource(R.drawable.image3);
                                break;
                            default:
                                image.setBackgroundResource(R.drawable.image1);
                                break;
                        }
                    // col5 holds no -1, so every image in this grid gets a listener.
                    if(position!=-1){
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(TableActivity.this,FullMonetActivity.class);
                                intent.putExtra("an.osintsev.region.id_monet",position);

                                startActivity(intent);
                            }
                        });
                    }
                    table1.addView(image);
                }
                else{
                    TextView pricetext = new TextView(this);
                    pricetext.setTextSize(size_text);
                    pricetext.setWidth((int)(width*0.35));
                    pricetext.setGravity(Gravity.CENTER_HORIZONTAL);
                    if(val!=-1){
                        switch (val){
                            case 0:
                                pricetext.setBackgroundResource(R.drawable.image1);
                                break;
                            case 1:
                                pricetext.setBackgroundResource(R.drawable.buttonedit0);
                                break;
                            default:
                                pricetext.setBackgroundResource(R.drawable.buttonedit1);
                                break;
                        }
                    }
                    // Same price rules as the other builders.
                    if (price.equals("0")){
                        if (raritet==2){
                            pricetext.setText("RAR");
                        }
                        else pricetext.setText("Н");
                    }
                    else if(price.equals("-1")){
                        pricetext.setText("");
                    }
                    else{
                        pricetext.setText(GetPrice(price,smy_price));
                    }
                    table1.addView(pricetext);
                }
            }
            table.addView(table1);
            csvlist.add(rowlist);
        }
    }

    /**
     * Builds section 5, the widest grid: a 0.12 year column and eight 0.11 coin columns, 0.12 + 8
     * × 0.11 = 1.0.
     */
    public void CreateTableForCol6(){
        width = getWindowManager().getDefaultDisplay().getWidth();
        TableRow header1 = new TableRow(this);
        header1.setGravity(Gravity.CENTER);
        TextView nul = new TextView(this);
        nul.setText("");
        nul.setWidth((int)(width*0.12));
        header1.addView(nul);
        setTitle(getResources().getStringArray(R.array.ListTableFull)[5]);
        ArrayList<String> headerlist = new ArrayList<>();
        headerlist.add("");
        for(int i=0;i<8;i++){
            TextView text2 = new TextView(this);
            text2.setText(nominal_col6[i]);

            text2.setTypeface(Typeface.SERIF, Typeface.BOLD);
            text2.setGravity(Gravity.CENTER_HORIZONTAL);
            text2.setTextSize(size_text);
            text2.setBackgroundResource(R.drawable.buttoneditzero);
            text2.setWidth((int) (width * 0.11));
            header1.addView(text2);
            headerlist.add(text2.getText().toString());
        }
        header.addView(header1);
        csvlist.add(headerlist);
        // 26 rows, from year_col6 and col6.
        for(int i=0;i<26;i++){
            TableRow table1 = new TableRow(this);
            table1.setGravity(Gravity.CENTER);

            TextView text = new TextView(this);
            text.setWidth((int)(width*0.12));
            text.setGravity(Gravity.RIGHT);
            text.setText(year_col6[i]);
            text.setTextSize(size_text);
            text.setTypeface(Typeface.DEFAULT_BOLD);
            table1.addView(text);
            ArrayList<String> rowlist = new ArrayList<>();
            rowlist.add(year_col6[i].toString());
            for (int j=0;j<8;j++){
                // For row 0, "1832 НГ", only j = 2 ("1zl") holds an id, 220; the other seven cells
                // come out empty.
                final int position = col6[i][j];
                GetValue(position);
                if (val!=-1)
                    rowlist.add(Integer.toString(val));
                else rowlist.add("");
                // With eight narrow columns, image cells get 0.11 of the width as a minimum.
                if (b_tableprice==false){
                    final ImageView image = new ImageView(this);
                    image.setMinimumWidth((int)(width*0.11));
                    if(val!=-1){
                        switch (val){
                            case 0:
                                image.setImageResource(R.drawable.valuezero);
                                break;
                            case 1:
                                image.setImageResource(GetIntImageOne(quality));
                                break;
                            default:
                                image.setImageResource(GetIntImageMore(quality));
                                break;
                        }
                    }
                    else
                        image.setImageResource(R.drawable.net);
                    if(val!=-1)
                        switch (raritet){
                            case 1:
                                image.setBackgroundResource(R.drawable.image2);
                                break;
                            case 2:
                                image.setBackgroundResource(R.drawable.image3);
                                break;
                            default:
                                image.setBackgroundResource(R.drawable.image1);
                                break;
                        }
                    if(position!=-1){
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(TableActivity.this,FullMonetActivity.class);
                                intent.putExtra("an.osintsev.region.id_monet",position);

                                startActivity(intent);
                            }
                        });
                    }
                    table1.addView(image);
                }
                else{
                    TextView pricetext = new TextView(this);
                    pricetext.setTextSize(size_text);
                    // The price text width matches the 0.11 header width.
                    pricetext.setWidth((int)(width*0.11));
                    pricetext.setGravity(Gravity.CENTER_HORIZONTAL);
                    if(val!=-1){
                        switch (val){
                            case 0:
                                pricetext.setBackgroundResource(R.drawable.image1);
                                break;
                            case 1:
                                pricetext.setBackgroundResource(R.drawable.buttonedit0);
                                break;
                            default:
                                pricetext.setBackgroundResource(R.drawable.buttonedit1);
                                break;
                        }
                    }
                    // Zero-price and empty-cell handling are the same as in the other sections.
                    if (price.equals("0")){
                        if (raritet==2){
                            pricetext.setText("RAR");
                        }
                        else pricetext.setText("Н");
                    }
                    else if(price.equals("-1")){
                        pricetext.setText("");
                    }
                    else{
                        pricetext.setText(GetPrice(price,smy_price));
                    }
                    table1.addView(pricetext);
                }
            }
            table.addView(table1);
            csvlist.add(rowlist);
        }
    }

    /**
     * Builds section 6 with the 0.3 / 0.35 two-column layout.
     */
    public void CreateTableForCol7(){
        width = getWindowManager().getDefaultDisplay().getWidth();
        TableRow header1 = new TableRow(this);
        header1.setGravity(Gravity.CENTER);
        TextView nul = new TextView(this);
        nul.setText("");
        nul.setWidth((int)(width*0.3));
        header1.addView(nul);
        setTitle(getResources().getStringArray(R.array.ListTableFull)[6]);
        ArrayList<String> headerlist = new ArrayList<>();
        headerlist.add("");
        for(int i=0;i<2;i++){
            TextView text = new TextView(this);
            text.setText(nominal_col7[i]);

            text.setTypeface(Typeface.SERIF, Typeface.BOLD);
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            text.setTextSize(size_text);
            text.setBackgroundResource(R.drawable.buttoneditzero);
            text.setWidth((int) (width * 0.35));
            header1.addView(text);
            headerlist.add(text.getText().toString());
        }
        header.addView(header1);
        csvlist.add(headerlist);
        // 25 rows, from year_col7 and col7.
        for(int i=0;i<25;i++){
            TableRow table1 = new TableRow(this);
            table1.setGravity(Gravity.CENTER);
            TextView text = new TextView(this);
            text.setWidth((int)(width*0.3));
            text.setGravity(Gravity.RIGHT);
            text.setText(year_col7[i]);
            text.setTextSize(size_text);
            text.setTypeface(Typeface.DEFAULT_BOLD);
            table1.addView(text);
            ArrayList<String> rowlist = new ArrayList<>();
            rowlist.add(year_col7[i].toString());
            for (int j=0;j<2;j++){
                // For year "1826 IB" (i = 10), the first column is -1 and the second is 334.
                final int position = col7[i][j];
                GetValue(position);
                if (val!=-1)
                    rowlist.add(Integer.toString(val));
                else rowlist.add("");
                // Image mode unless the table-price setting is on.
                if (b_tableprice==false){
                    final ImageView image = new ImageView(this);
                    image.setMinimumWidth((int)(width*0.35));
                    if(val!=-1){
                        switch (val){
                            case 0:
                                image.setImageResource(R.drawable.valuezero);
                                break;
                            case 1:
                                image.setImageResource(GetIntImageOne(quality));
                                break;
                            default:
                                image.setImageResource(GetIntImageMore(quality));
                                break;
                        }
                    }
                    else
                        image.setImageResource(R.drawable.net);
                    if(val!=-1)
                        switch (raritet){
                            case 1:
                                image.setBackgroundResource(R.drawable.image2);
                                break;
                            case 2:
                                image.setBackgroundResource(R.drawable.image3);
                                break;
                            default:
                                image.setBackgroundResource(R.drawable.image1);
                                break;
                        }
                    // The listener passes the captured id to FullMonetActivity.
                    if(position!=-1){
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(TableActivity.this,FullMonetActivity.class);
                                intent.putExtra("an.osintsev.region.id_monet",position);

                                startActivity(intent);
                            }
                        });
                    }
                    table1.addView(image);
                }
                else{
                    TextView pricetext = new TextView(this);
                    pricetext.setTextSize(size_text);
                    pricetext.setWidth((int)(width*0.35));
                    pricetext.setGravity(Gravity.CENTER_HORIZONTAL);
                    if(val!=-1){
                        switch (val){
                            case 0:
                                pricetext.setBackgroundResource(R.drawable.image1);
                                break;
                            case 1:
                                pricetext.setBackgroundResource(R.drawable.buttonedit0);
                                break;
                            default:
                                pricetext.setBackgroundResource(R.drawable.buttonedit1);
                                break;
                        }
                    }
                    // Zero-price markers come before GetPrice, as elsewhere.
                    if (price.equals("0")){
                        if (raritet==2){
                            pricetext.setText("RAR");
                        }
                        else pricetext.setText("Н");
                    }
                    else if(price.equals("-1")){
                        pricetext.setText("");
                    }
                    else{
                        pricetext.setText(GetPrice(price,smy_price));
                    }
                    table1.addView(pricetext);
                }
            }
            table.addView(table1);
            csvlist.add(rowlist);
        }
    }

    /**
     * Builds section 7: a 0.16 year column and six 0.14 coin columns, 0.16 + 6 × 0.14 = 1.0.
     */
    public void CreateTableForCol8(){
        width = getWindowManager().getDefaultDisplay().getWidth();
        TableRow header1 = new TableRow(this);
        header1.setGravity(Gravity.CENTER);
        TextView nul = new TextView(this);
        nul.setText("");
        nul.setWidth((int)(width*0.16));
        header1.addView(nul);
        setTitle(getResources().getStringArray(R.array.ListTableFull)[7]);
        ArrayList<String> headerlist = new ArrayList<>();
        headerlist.add("");
        for(int i=0;i<6;i++){
            TextView text2 = new TextView(this);
            text2.setText(nominal_col8[i]);

            text2.setTypeface(Typeface.SERIF, Typeface.BOLD);
            text2.setGravity(Gravity.CENTER_HORIZONTAL);
            text2.setTextSize(size_text);
            text2.setBackgroundResource(R.drawable.buttoneditzero);
            text2.setWidth((int) (width * 0.14));
            header1.addView(text2);
            headerlist.add(text2.getText().toString());
        }
        header.addView(header1);
        csvlist.add(headerlist);
        // 22 rows, from year_col8 and col8.
        for(int i=0;i<22;i++){
            TableRow table1 = new TableRow(this);
            table1.setGravity(Gravity.CENTER);
            TextView text = new TextView(this);
            text.setWidth((int)(width*0.16));
            text.setGravity(Gravity.RIGHT);
            text.setText(year_col8[i]);
            text.setTextSize(size_text);
            text.setTypeface(Typeface.DEFAULT_BOLD);
            table1.addView(text);
            ArrayList<String> rowlist = new ArrayList<>();
            rowlist.add(year_col8[i].toString());
            for (int j=0;j<6;j++){
                // For row 0, "1816 IB", the "1zl" and "10zl" cells give -1 and the other four hold
                // ids 349, 367, 394 and 407.
                final int position = col8[i][j];
                GetValue(position);
                if (val!=-1)
                    rowlist.add(Integer.toString(val));
                else rowlist.add("");
                // Image mode unless the table-price setting is on; the export gets counts either
                // way.
                if(b_tableprice==false){
                    final ImageView image = new ImageView(this);
                    image.setMinimumWidth((int)(width*0.14));
                    if(val!=-1){
                        switch (val){
                            case 0:
                                image.setImageResource(R.drawable.valuezero);
                                break;
                            case 1:
                                image.setImageResource(GetIntImageOne(quality));
                                break;
                            default:
                                image.setImageResource(GetIntImageMore(quality));
                                break;
                        }
                    }
                    else
                        image.setImageResource(R.drawable.net);
                    if(val!=-1)
                        switch (raritet){
                            case 1:
                                image.setBackgroundResource(R.drawable.image2);
                                break;
                            case 2:
                                image.setBackgroundResource(R.drawable.image3);
                                break;
                            default:
                                image.setBackgroundResource(R.drawable.image1);
                                break;
                        }
                    // Only cells with an id from col8 become clickable.
                    if(position!=-1){
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(TableActivity.this,FullMonetActivity.class);
                                intent.putExtra("an.osintsev.region.id_monet",position);

                                startActivity(intent);
                            }
                        });
                    }
                    table1.addView(image);
                }
                else{
                    TextView pricetext = new TextView(this);
                    pricetext.setTextSize(size_text);
                    pricetext.setWidth((int)(width*0.14));
                    pricetext.setGravity(Gravity.CENTER_HORIZONTAL);
                    if(val!=-1){
                        switch (val){
                            case 0:
                                pricetext.setBackgroundResource(R.drawable.image1);
                                break;
                            case 1:
                                pricetext.setBackgroundResource(R.drawable.buttonedit0);
                                break;
                            default:
                                pricetext.setBackgroundResource(R.drawable.buttonedit1);
                                break;
                        }
                    }
                    // A zero price shows "RAR" for rarity 2 and "Н" otherwise; an empty cell shows
                    // nothing.
                    if (price.equals("0")){
                        if (raritet==2){
                            pricetext.setText("RAR");
                        }
                        else pricetext.setText("Н");
                    }
                    else if(price.equals("-1")){
                        pricetext.setText("");
                    }
                    else{
                        pricetext.setText(GetPrice(price,smy_price));
                    }
                    table1.addView(pricetext);
                }
            }
            // The last year row is added on screen and to csvlist, ready for export.
            table.addView(table1);
            csvlist.add(rowlist);
        }
    }

    /**
     * Closes the database, then its helper, and sets both to null, so a second call does nothing.
     * It runs at the end of each fill method and again in onDestroy.
     */
    public void CloseDB() {
        if(db != null) {
            db.close();
            db = null;
        }
        if(dbOpenHelper != null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }

    // Вызывается, когда объект уничтожен
    @Override
    protected void onDestroy() {
        // Releases anything a fill method left open before the activity goes away.
        CloseDB();
        super.onDestroy();
    }
}
