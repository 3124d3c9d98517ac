/*
 * Shows a summary table of the coin collection, with one row for each catalogue section the user
 * has enabled and a total row. onCreate reads text size, base choice, rarity filter and price rate
 * from two preference stores, then starts create_base. Its doInBackground runs FillData, which
 * opens the SQLite base, runs five queries per section and fills parallel lists and running sums.
 * Its onPostExecute then runs CreateTable on the UI thread, which turns those lists into table
 * rows and csvlist entries. FillData must finish before CreateTable reads the lists, and the base
 * is closed through CloseDB.
 */
package an.osintsev.region;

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
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Activity whose state splits into fields set in onCreate (display and price settings) and
 * per-section lists filled by FillData; the entries at one index of those lists all describe the
 * same section.
 */
public class  MyCollection extends AppCompatActivity {
    /**
     * Running totals for the total row; FillData only adds to them, starting from these zero
     * values, once per section it reads.
     */
    private int sum_raritetlist = 0;
    private int sum_rarlist = 0;
    private int sum_valuelist = 0;
    private int sum_diffvaluelist = 0;
    private int sum_totalvaluelist = 0;
    /**
     * Kept unrounded, unlike the pricelist entries, and rounded to one decimal only when shown in
     * the total row.
     */
    private double sum_pricelist = 0;
    /**
     * Parallel lists with one entry per enabled section: idlist holds the general._id used in
     * every query and namelist its title, and the rest hold query results in the column order
     * CreateTable shows them.
     */
    private ArrayList<Integer> idlist;
    private ArrayList<Integer> raritetlist;
    private ArrayList<Integer> valuelist;
    private ArrayList<String> namelist;
    private ArrayList<Integer> rarlist;
    private ArrayList<Integer> diffvaluelist;
    private ArrayList<Integer> totalvaluelist;
    private ArrayList<String> pricelist;
    /**
     * One list of cell texts per table row, header first and total row last, filled by
     * CreateTable.
     */
    private ArrayList<ArrayList<String>> csvlist;
    TableLayout table;
    TableLayout header;
    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;
    private SharedPreferences mSettings;
    /**
     * b_pricerub turns on conversion by the rate in valuedollar; b_rar false hides monets with
     * raritet 2 from every query in FillData.
     */
    boolean b_pricerub = false;
    boolean b_rar = true;
    String znak ="";
    String valuedollar = "65";
    /**
     * Multiplier applied to catalogue prices in GetPrice; it stays 1 unless the rate preference is
     * on and its value parses.
     */
    float sena = 1;
    /**
     * Decimal places for each section's price, set in onCreate from sena.
     */
    int scale = 1;
    /**
     * Holds a preference index at first and is replaced by a text size in sp units in onCreate.
     */
    private int size_text = 3;
    int width = 0;
    /**
     * Fractions of the screen width for each of the six columns, summing to 1.0; for a width of
     * 1080 pixels the columns get 432, 216, 108, 54, 54 and 216 pixels.
     */
    private float[] columnsize = {0.4f,0.2f,0.1f,0.05f,0.05f,0.2f};
    /**
     * Base location choice read from mSettings; 0 picks the two-argument ExternalDbOpenHelper
     * constructor in FillData, and any other value, the -1 default included, picks the one with an
     * extra 0.
     */
    private int path =-1;
    SharedPreferences sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar =getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.table_general);
        // The lists are created here, before the task starts, because FillData clears and fills
        // them on the background thread.
        idlist = new ArrayList<>();
        raritetlist = new ArrayList<>();
        valuelist = new ArrayList<>();
        namelist = new ArrayList<>();
        rarlist = new ArrayList<>();
        diffvaluelist = new ArrayList<>();
        totalvaluelist =new ArrayList<>();
        pricelist = new ArrayList<>();
        csvlist = new ArrayList<>();
        table = findViewById(R.id.table_main);
        header = findViewById(R.id.table_header);
        // Header and body are separate TableLayouts, so their columns line up only through the
        // same explicit widths CreateTable gives each cell from columnsize.
        table.setStretchAllColumns(true);
        table.setShrinkAllColumns(true);
        header.setStretchAllColumns(true);
        header.setShrinkAllColumns(true);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The size preference is stored as a string index; "-1" means it was never set, and the
        // default index then comes from the size_text resource.
        String txtsize = sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT), "-1");

        size_text = Integer.parseInt(txtsize);
        if (size_text == -1)
            size_text = Integer.parseInt(getResources().getString(R.string.size_text));

        // Maps index 0 to 8 to a text size in sp, e.g. index 3 gives 10; an index outside that
        // range also falls back to 10.
        switch (size_text) {
            case 0:
                size_text = 6;
                break;
            case 1:
                size_text = 8;
                break;
            case 2:
                size_text = 9;
                break;
            case 3:
                size_text = 10;
                break;
            case 4:
                size_text = 12;
                break;
            case 5:
                size_text = 14;
                break;
            case 6:
                size_text = 16;
                break;
            case 7:
                size_text = 20;
                break;
            case 8:
                size_text = 24;
                break;
            default:
                size_text = 10;
        }
        //Загружаем настройки
        mSettings = MyCollection.this.getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        b_rar = sp.getBoolean(getString(R.string.APP_PREFERENCES_RAR), true);

        valuedollar = mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), getString(R.string.kyrs));
        b_pricerub = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB), false);
        // The rate is parsed only when the rate preference is on; any parse failure leaves sena at
        // 1.
        if (b_pricerub) {
            try {
                sena = Float.parseFloat(valuedollar);
            } catch (Throwable e) {
                sena = 1;
            }
        }
        // scale follows the rate: sena of 1 or less gives 2 decimals, above 50 gives 0, and
        // anything between keeps 1; e.g. a rate of "65" gives sena 65.0 and whole-number section
        // prices.
        if (sena <= 1) {
            scale = 2;
        }
        if (sena>50){
            scale = 0;

        }
        this.setTitle(getResources().getString(R.string.mycollection));
        // The table is filled and built by create_base, so the queries stay off the UI thread and
        // the rows appear in its onPostExecute.
        new create_base().execute();
    }

    /**
     * Runs on the background thread. For each enabled section it adds one entry to every parallel
     * list and adds to the sum fields; on any failure it trims the lists to the finished sections,
     * posts an error toast and closes the base.
     */
    public void FillData() {
        Cursor cursor1 = null;
        try {
            idlist.clear();
            namelist.clear();
            valuelist.clear();
            raritetlist.clear();
            rarlist.clear();
            diffvaluelist.clear();
            totalvaluelist.clear();
            pricelist.clear();
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            } else {
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
            }
            database = dbOpenHelper.openDataBase();
            // Eight section toggles and four metal toggles, each defaulting to true when never
            // set.
            final  boolean[] booleans_general = new boolean[8];
            final  boolean[]booleans_splav = new boolean[4];
            booleans_general[0]=sp.getBoolean(getString(R.string.APP_PREFERENCES_SPEECHES), true);
            booleans_general[1]=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRUSSIA), true);
            booleans_general[2]=sp.getBoolean(getString(R.string.APP_PREFERENCES_MOLDOVA), true);
            booleans_general[3]=sp.getBoolean(getString(R.string.APP_PREFERENCES_GEORGIA), true);
            booleans_general[4]=sp.getBoolean(getString(R.string.APP_PREFERENCES_POLAND), true);
            booleans_general[5]=sp.getBoolean(getString(R.string.APP_PREFERENCES_POLRUS), true);
            booleans_general[6]=sp.getBoolean(getString(R.string.APP_PREFERENCES_FINLAND), true);
            booleans_general[7]=sp.getBoolean(getString(R.string.APP_PREFERENCES_GERMANY), true);

            booleans_splav[0]=sp.getBoolean(getString(R.string.APP_PREFERENCES_MED), true);
            booleans_splav[1]=sp.getBoolean(getString(R.string.APP_PREFERENCES_SEREBRO), true);
            booleans_splav[2]=sp.getBoolean(getString(R.string.APP_PREFERENCES_ZOLOTO), true);
            booleans_splav[3]=sp.getBoolean(getString(R.string.APP_PREFERENCES_PLATINA), true);

            // The loop index doubles as general._id, and idlist and namelist grow together so
            // index i of both is the same section; with sections 0 and 3 off, idlist becomes [1,
            // 2, 4, 5, 6, 7].
            for (int i = 0; i<8; i++) {
                if (booleans_general[i]) {
                    idlist.add(i);
                    namelist.add(getResources().getStringArray(R.array.razdel_general)[i]);
                }
            }
            String rar = "";
            // With b_rar off, every query below excludes rows with raritet 2.
            if (!b_rar){
                rar = " and (monets.raritet!=2) ";
            }
            String splav = "";
            // The -2 term keeps the OR group valid when every metal is off, and then only rows
            // with splav_show=-2 match; with the first and third toggles on, the clause reads "
            // and (splav_show=-2 or splav_show=0 or splav_show=2)".
            splav = splav +" and (splav_show=-2";
            for (int  i =0;i<4;i++){
                if (booleans_splav[i]){
                    splav = splav + " or ";
                    splav = splav + "splav_show="+Integer.toString(i);
                }
            }
            splav = splav +")";
            // Five queries per section over the same join and filters; each aggregate query
            // returns a single row, so its while loop reads one value.
            for (int i=0;i<idlist.size();i++){
                // Counts every catalogue entry of the section with a non-null value, owned or not,
                // for the third column.
                String query = "select count(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id="+Integer.toString(idlist.get(i))+rar+splav;
                cursor1 = database.rawQuery(query,null);
                int total=0;
                while (cursor1.moveToNext()) {
                    total = cursor1.getInt(0);
                }
                totalvaluelist.add(total);
                sum_totalvaluelist +=total;
                cursor1.close();

                // Owned entries only: the sum of value is the number of copies and the count is
                // the number of distinct coins, shown later as copies(distinct), e.g. "15(9)".
                query = "select sum(monets.value),count(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id="+Integer.toString(idlist.get(i))+" and monets.value>0"+rar+splav;
                cursor1 = database.rawQuery(query,null);
                int copies =0 ;
                int distinct =0 ;
                while (cursor1.moveToNext()) {
                    copies = cursor1.getInt(0);
                    distinct = cursor1.getInt(1);
                }
                valuelist.add(copies);
                diffvaluelist.add(distinct);
                sum_valuelist +=copies;
                sum_diffvaluelist +=distinct;
                cursor1.close();
                // Copies with raritet 2 whose quality is not 7, for the fifth column; with b_rar
                // off, the rar clause excludes these same rows, so this query then matches
                // nothing.
                query = "select sum(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id="+Integer.toString(idlist.get(i))+" and monets.raritet=2 and monets.quality<>7 "+rar+splav;
                cursor1 = database.rawQuery(query,null);
                int rarcopies =0 ;
                while (cursor1.moveToNext()) {
                    rarcopies = cursor1.getInt(0);
                }
                rarlist.add(rarcopies);
                sum_rarlist +=rarcopies;
                cursor1.close();
                // Same sum for raritet 1, for the fourth column; the rar clause does not narrow
                // it.
                query = "select sum(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id="+Integer.toString(idlist.get(i))+" and monets.raritet=1 and monets.quality<>7 "+rar+splav;
                cursor1 = database.rawQuery(query,null);
                int raritetcopies =0 ;

                while (cursor1.moveToNext()) {
                    raritetcopies = cursor1.getInt(0);
                }
                raritetlist.add(raritetcopies);
                sum_raritetlist +=raritetcopies;
                cursor1.close();

                // Column 2 (monets.value, the number of copies owned) is read into count. Column
                // 6 is myprice, column 1 is vf and column 8 is xf.
                query = "select monets.nominal,monets.vf,monets.value,monets.id_subgeneral,monets.quality,monets._id,monets.myprice,monets.raritet,monets.xf from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id="+Integer.toString(idlist.get(i))+" and monets.value>0"+rar+splav;
                cursor1 = database.rawQuery(query,null);
                float count =0;
                double price = 0;
                String myprice="";
                String pricestr = "";
                int quality=0;
                String vf="";
                int raritet = 0;
                String xf = "";
                while (cursor1.moveToNext()) {
                    count =  cursor1.getInt(2);
                    vf = cursor1.getString(1);
                    quality = cursor1.getInt(4);
                    myprice = cursor1.getString(6);
                    raritet = cursor1.getInt(7);
                    xf = cursor1.getString(8);
                    // An empty myprice means the price is estimated from the catalogue through
                    // GetPrice, and a vf of "0" or "" adds nothing. A filled myprice is used as it
                    // is, without sena. For example, myprice "3.5" with value 2 adds 7.0.
                    if (myprice.equals("")){
                        if(!vf.equals("0")&&!vf.equals("")){
                            // GetPrice returns a string, which is parsed back to float; e.g. vf
                            // "20", quality 3 and sena 1 give "10.0", and two copies add 20.0.
                            price = price + count*Float.parseFloat(GetPrice(vf,xf,quality));
                        }
                    }else{
                        price = price + Float.parseFloat(myprice) * count;
                    }
                }

                // Each section's price is rounded half-up to scale decimals for display, e.g. 7.25
                // becomes "7.3" at scale 1 and "7" at scale 0, while sum_pricelist takes the
                // unrounded value.
                pricestr = new BigDecimal(price).setScale(scale,BigDecimal.ROUND_HALF_UP).toString();
                pricelist.add(pricestr);
                sum_pricelist = sum_pricelist + price;
                cursor1.close();

            }


        } catch (final Throwable e) {
            // cursor1 is still null when the failure came before the first query, such as while
            // opening the base.
            if (cursor1 != null)
                cursor1.close();
            // The sections from the one that failed on are left out, so every list CreateTable
            // reads has an entry for each row it builds.
            idlist.subList(pricelist.size(), idlist.size()).clear();
            namelist.subList(idlist.size(), namelist.size()).clear();
            // FillData runs inside doInBackground, so the error toast has to be posted to the UI
            // thread.
            try {
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MyCollection.this, getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();

                    }
                });

            }finally {
                // The base is closed even if posting the toast throws.
                CloseDB();
            }

        }

        // Reached after success and after the catch; because CloseDB nulls both fields, this
        // second call on the failure path does nothing.
        CloseDB();
    }

    /**
     * Estimates one copy's price from the catalogue columns by quality: qualities 1 to 3 take 0.1,
     * 0.25 and 0.5 of vf, quality 4 and any unlisted quality take vf, 5 takes xf, 6 takes 1.25
     * times xf and 7 is "0", each multiplied by sena; e.g. xf "40", quality 6 and sena 1 give
     * "50.0". Returns null when vf is empty.
     */
    private String GetPrice(String vf, String xf, int quality) {
        String temp = "";
        if (vf.equals(""))
            return null;
        else {
            switch (quality) {
                case 1:
                    temp = Float.toString((float) (Float.parseFloat(vf) * 0.1*sena));
                    break;
                case 2:
                    temp = Float.toString((float) (Float.parseFloat(vf) * 0.25*sena));
                    break;
                case 3:
                    temp = Float.toString((float) (Float.parseFloat(vf) * 0.5*sena));
                    break;
                case 4:
                    temp = Float.toString(Float.parseFloat(vf) * sena);
                    break;
                case 5:
                    // Qualities 5 and 6 read xf, which the caller never checked; an xf that does
                    // not parse throws, and FillData handles that in its catch like any other
                    // failure.
                    temp = Float.toString(Float.parseFloat(xf) * sena);
                    break;
                case 6:
                    temp = Float.toString((float) (Float.parseFloat(xf) * sena*1.25));
                    break;
                case 7:
                    temp = "0";
                    break;
                default:
                    temp = Float.toString(Float.parseFloat(vf) * sena);
                    break;

            }
        }
        return temp;
    }
    /**
     * Runs on the UI thread after FillData and reads its parallel lists. It builds the header row,
     * one row per enabled section and a total row. Each row's texts are also stored in csvlist in
     * the same column order.
     */
    public void CreateTable() {
        // The screen width is read once, and every cell width is this width times its columnsize
        // fraction.
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        TableRow tableRow = new TableRow(this);
        tableRow.setGravity(Gravity.CENTER);
        ArrayList<String> arrayList_item = new ArrayList<>();
        // Header titles come from the TableList array in column order; its first six entries are
        // used.
        for(int i =0;i<6;i++){
            TextView textView = new TextView(this);
            textView.setText(getResources().getStringArray(R.array.TableList)[i]);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextSize(size_text);
            textView.setBackgroundResource(R.drawable.table_main);
            // Columns 3 and 4, which hold the raritet 1 and raritet 2 counts, get their own
            // colours in the header.
            if (i==3){
                textView.setTextColor(getResources().getColor(R.color.BYellow));
            }else if (i==4){
                textView.setTextColor(getResources().getColor(R.color.raritet2));
            }else{
                textView.setTextColor(getResources().getColor(R.color.Black));
            }
            textView.setWidth((int) (width * columnsize[i]));
            tableRow.addView(textView);
            arrayList_item.add(textView.getText().toString());
        }
        // The header goes into its own layout and becomes the first csvlist entry.
        header.addView(tableRow);
        csvlist.add(arrayList_item);
        // One row per idlist index, so namelist and every result list need at least idlist.size()
        // entries, which FillData's trimming keeps after a failure.
        for(int i=0;i<idlist.size();i++) {
            TableRow tableRow1 = new TableRow(this);
            tableRow1.setGravity(Gravity.CENTER);
            TextView textView = new TextView(this);
            textView.setWidth((int) (width * columnsize[0]));
            textView.setGravity(Gravity.LEFT);
            textView.setText(namelist.get(i).toString());
            textView.setTextSize(size_text);
            textView.setBackgroundResource(R.drawable.table_bk);
            textView.setTextColor(getResources().getColor(R.color.Black));
            textView.setTypeface(Typeface.SERIF);
            tableRow1.addView(textView);
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(namelist.get(i).toString());

            TextView textView1 = new TextView(this);
            textView1.setWidth((int)(width * columnsize[1]));
            textView1.setGravity(Gravity.CENTER_HORIZONTAL);
            // Owned copies, with the distinct count in brackets.
            textView1.setText((Integer.toString(valuelist.get(i))+"("+Integer.toString(diffvaluelist.get(i))+")"));
            textView1.setTextSize(size_text);
            textView1.setBackgroundResource(R.drawable.table_bk);
            textView1.setTextColor(getResources().getColor(R.color.Black));
            textView1.setTypeface(Typeface.SERIF);
            tableRow1.addView(textView1);
            arrayList.add((Integer.toString(valuelist.get(i))+"("+Integer.toString(diffvaluelist.get(i)))+")");

            TextView textView2 = new TextView(this);
            textView2.setWidth((int)(width * columnsize[2]));
            textView2.setGravity(Gravity.CENTER_HORIZONTAL);
            textView2.setText(Integer.toString(totalvaluelist.get(i)));
            textView2.setTextSize(size_text);
            textView2.setTypeface(Typeface.SERIF);
            textView2.setBackgroundResource(R.drawable.table_bk);
            textView2.setTextColor(getResources().getColor(R.color.Black));
            tableRow1.addView(textView2);
            arrayList.add(Integer.toString(totalvaluelist.get(i)));

            TextView textView3 = new TextView(this);
            textView3.setWidth((int)(width * columnsize[3]));
            textView3.setGravity(Gravity.CENTER_HORIZONTAL);
            // Column 3 shows raritetlist and column 4 rarlist, matching the coloured header cells.
            textView3.setText(Integer.toString(raritetlist.get(i)));
            textView3.setTextSize(size_text);
            textView3.setTypeface(Typeface.SERIF);
            textView3.setBackgroundResource(R.drawable.table_bk);
            textView3.setTextColor(getResources().getColor(R.color.Black));
            tableRow1.addView(textView3);
            arrayList.add(Integer.toString(raritetlist.get(i)));



            TextView textView4 = new TextView(this);
            textView4.setWidth((int)(width * columnsize[4]));
            textView4.setGravity(Gravity.CENTER_HORIZONTAL);
            textView4.setText(Integer.toString(rarlist.get(i)));
            textView4.setTextSize(size_text);
            textView4.setTypeface(Typeface.SERIF);
            textView4.setBackgroundResource(R.drawable.table_bk);
            textView4.setTextColor(getResources().getColor(R.color.Black));
            tableRow1.addView(textView4);
            arrayList.add(Integer.toString(rarlist.get(i)));

            TextView textView5 = new TextView(this);
            textView5.setWidth((int)(width * columnsize[5]));
            textView5.setGravity(Gravity.CENTER_HORIZONTAL);
            textView5.setText(pricelist.get(i).toString());
            textView5.setTextSize(size_text);
            textView5.setTypeface(Typeface.SERIF);
            textView5.setBackgroundResource(R.drawable.table_bk);
            textView5.setTextColor(getResources().getColor(R.color.Black));
            tableRow1.addView(textView5);
            arrayList.add(pricelist.get(i).toString());

            table.addView(tableRow1);
            csvlist.add(arrayList);
        }
        // Total row built from the sum fields, using the header background and bold type.
        TableRow tableRow1 = new TableRow(this);
        tableRow1.setGravity(Gravity.CENTER);
        TextView textView = new TextView(this);
        textView.setWidth((int) (width * columnsize[0]));
        textView.setGravity(Gravity.RIGHT);
        // The cell shows the total label with a colon and spaces, while its csvlist entry holds
        // the bare label.
        textView.setText(getResources().getString(R.string.total)+":  ");
        textView.setTextSize(size_text);
        textView.setBackgroundResource(R.drawable.table_main);
        textView.setTextColor(getResources().getColor(R.color.Black));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        tableRow1.addView(textView);
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(getResources().getString(R.string.total));

        TextView textView1 = new TextView(this);
        textView1.setWidth((int)(width * columnsize[1]));
        textView1.setGravity(Gravity.CENTER_HORIZONTAL);
        textView1.setText((Integer.toString(sum_valuelist)+"("+Integer.toString(sum_diffvaluelist))+")");
        textView1.setTextSize(size_text);
        textView1.setBackgroundResource(R.drawable.table_main);
        textView1.setTextColor(getResources().getColor(R.color.Black));
        textView1.setTypeface(Typeface.DEFAULT_BOLD);
        tableRow1.addView(textView1);
        arrayList.add((Integer.toString(sum_valuelist)+"("+Integer.toString(sum_diffvaluelist))+")");

        TextView textView2 = new TextView(this);
        textView2.setWidth((int)(width * columnsize[2]));
        textView2.setGravity(Gravity.CENTER_HORIZONTAL);
        textView2.setText(Integer.toString(sum_totalvaluelist));
        textView2.setTextSize(size_text);
        textView2.setTypeface(Typeface.DEFAULT_BOLD);
        textView2.setBackgroundResource(R.drawable.table_main);
        textView2.setTextColor(getResources().getColor(R.color.Black));
        tableRow1.addView(textView2);
        arrayList.add(Integer.toString(sum_totalvaluelist));

        TextView textView3 = new TextView(this);
        textView3.setWidth((int)(width * columnsize[3]));
        textView3.setGravity(Gravity.CENTER_HORIZONTAL);
        textView3.setText(Integer.toString(sum_raritetlist));
        textView3.setTextSize(size_text);
        textView3.setTypeface(Typeface.DEFAULT_BOLD);
        textView3.setBackgroundResource(R.drawable.table_main);
        textView3.setTextColor(getResources().getColor(R.color.Black));
        tableRow1.addView(textView3);
        arrayList.add(Integer.toString(sum_raritetlist));

        TextView textView4 = new TextView(this);
        textView4.setWidth((int)(width * columnsize[4]));
        textView4.setGravity(Gravity.CENTER_HORIZONTAL);
        textView4.setText(Integer.toString(sum_rarlist));
        textView4.setTextSize(size_text);
        textView4.setTypeface(Typeface.DEFAULT_BOLD);
        textView4.setBackgroundResource(R.drawable.table_main);
        textView4.setTextColor(getResources().getColor(R.color.Black));
        tableRow1.addView(textView4);
        arrayList.add(Integer.toString(sum_rarlist));

        TextView textView5 = new TextView(this);
        textView5.setWidth((int)(width * columnsize[5]));
        textView5.setGravity(Gravity.CENTER_HORIZONTAL);
        // The total price is always rounded to one decimal, whatever scale the section prices
        // used, e.g. 12.25 shows as "12.3".
        textView5.setText(new BigDecimal(sum_pricelist).setScale(1,BigDecimal.ROUND_HALF_UP).toString());
        textView5.setTextSize(size_text);
        textView5.setTypeface(Typeface.DEFAULT_BOLD);
        textView5.setBackgroundResource(R.drawable.table_main);
        textView5.setTextColor(getResources().getColor(R.color.Black));
        tableRow1.addView(textView5);
        arrayList.add(new BigDecimal(sum_pricelist).setScale(1,BigDecimal.ROUND_HALF_UP).toString());
        table.addView(tableRow1);
        csvlist.add(arrayList);

    }
    /**
     * Closes the database before its helper and nulls each field, so a later call does nothing for
     * parts already closed.
     */
    public void CloseDB(){
        if (database!=null){
            database.close();
            database = null;
        }
        if(dbOpenHelper!=null){
            dbOpenHelper.close();
            dbOpenHelper=null;
        }
    }
    /**
     * Loads the data off the UI thread: onPreExecute shows an indeterminate progress dialog,
     * doInBackground runs FillData, and onPostExecute builds the table and then dismisses the
     * dialog.
     */
    private class create_base extends AsyncTask<Void,Void,Void>{
        ProgressDialog WaitingDialog;
        protected void onPreExecute() {
            WaitingDialog = ProgressDialog.show(MyCollection.this, getResources().getString(R.string.mycollectionhead), getResources().getString(R.string.createbody), true);
        }

        protected void onPostExecute(Void result) {
            CreateTable();
            // The dialog is dismissed only after CreateTable has added all rows, and only if it is
            // still showing.
            if (WaitingDialog!=null)
                if (WaitingDialog.isShowing()) {
                    WaitingDialog.dismiss();
                }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            FillData();
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.col_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.mCollection) {
            startActivity( new Intent(MyCollection.this,AboutCollection.class));
        } else if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

}
