/*
 * Shows the coin rows matched by a search and lets the user edit them in place, with every change
 * written straight back to the local database. onCreate reads the settings and starts create_base,
 * which fills thirteen parallel lists on a background thread and then binds them to myAdapter.
 * Tapping a row's count, quality, comment or pen icon opens another screen with the row position
 * as request code, or saves a count of 1 directly. onActivityResult puts the returned value into
 * the lists and starts a small background task that updates one column and refreshes the list. The
 * same callback also writes all rows to an .xls file the user picks.
 */
package an.osintsev.region;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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
 * State is split between preference flags read once in onCreate and the parallel lists that
 * fillData builds. Every list is indexed by the same row position, so all of them must keep the
 * same length and order. That position is also the request code passed to startActivityForResult
 * for per-row edits.
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * The order matters: settings and flags are read before create_base runs, because the adapter
     * it builds reads them on every bind and never re-reads them.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.monet);

        // NAME holds a column name, not display text; fillData reads the coin name from the column
        // it names, so the resource must match a real column in the query result.
        NAME=getResources().getString(R.string.name);

        // Two preference stores are used: mSettings (the named private file) holds unlock state,
        // the database path and the exchange rate, while sp (the default preferences) holds the
        // display switches.
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        // Getting a preference value
        mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
        // mega_mozg keeps only the saved flag and decides whether the banner is loaded. mozg may
        // also become true below for the current day only, and it gates export, comment editing
        // and quality editing.
        mega_mozg=mozg; //если да, то никакой реклы не будет

        //если не полная версия, то проверяем, не открыта ли она на сегодня
        if (!mozg) {
            int adsday = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
            int adsmonth = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
            Calendar c = Calendar.getInstance();
            Integer woy;
            Integer day;
            woy = c.get(Calendar.WEEK_OF_YEAR);
            day = c.get(Calendar.DAY_OF_MONTH);
            // Both stored numbers must match the current week of year and day of month. For
            // example, stored 12 and 20 unlock only while the calendar reports week 12 and day 20;
            // any other day leaves mozg false.
            if ((woy == adsmonth) && (day == adsday)) {
                mozg = true;
            }
        }
        // With the default of -1, or any value other than 0, the three-argument
        // ExternalDbOpenHelper constructor is used; only 0 selects the two-argument one. fillData,
        // fillcount and every Set... method repeat this choice.
        path=mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);


        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Getting a preference value
        b_typelist = sp.getBoolean(getString(R.string.APP_PREFERENCES_TYPELIST), true);

        // Ads are skipped only for the saved unlock, not for the one-day unlock, so a one-day user
        // still sees the banner.
        if (!mega_mozg) {
            try {
                // Any failure while setting up the banner, including a missing view, is caught and
                // ignored, so the screen still opens without ads.
                final BannerAdView mAdViewyandex = findViewById(R.id.banner_view);
                // ADs
                mAdViewyandex.setAdUnitId(getString(R.string.banner_ads));
                // The ad size comes from the current screen metrics. See getAdSize for how width
                // and height are worked out.
                mAdViewyandex.setAdSize(getAdSize());
                AdRequest adRequest = new AdRequest.Builder().build();

                mAdViewyandex.loadAd(adRequest);
                // The banner is shown only after a successful load and is removed from layout on
                // failure, so a failed request leaves no empty space.
                mAdViewyandex.setBannerAdEventListener(new BannerAdEventListener() {
                    @Override
                    public void onAdLoaded() {
                        // Called when an ad is loaded.
                        mAdViewyandex.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(AdRequestError adRequestError) {
                        // Called when an ad request failed.
                        mAdViewyandex.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                    }

                    @Override
                    public void onLeftApplication() {
                        // Called when the user is about to leave the application. For example, the user might be redirected to a browser after clicking on the ad.
                    }

                    @Override
                    public void onReturnedToApplication() {
                        // Called when the user returns to the application after tapping on the ad.
                    }

                    @Override
                    public void onImpression(ImpressionData impressionData) {
                        // Called when an impression is recorded for an ad.
                    }
                });
            } catch (Throwable ignored) {

            }
        }

        // The search screen passes only the tail of the SQL. Both the row query and the count
        // query append it unchanged, so it must suit both.
        sql_query = getIntent().getStringExtra("an.osintsev.region.sql_query");

        // All three conditions must hold: the pref is on, the first row layout is used, and the
        // name column resource is exactly "name_ru". Otherwise the buy icon stays invisible.
        showdollar=sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWDOLLAR), true) && b_typelist && getResources().getString(R.string.name).equals("name_ru");
        showprice=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICE), true);
        // The rate is kept as a string and parsed with Float.parseFloat only when b_pricerub is
        // set, so a text that does not parse fails at price time, not here.
        valuedollar=mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE),getString(R.string.kyrs));
        b_quality=sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY), true);

        b_comment=sp.getBoolean(getString(R.string.APP_PREFERENCES_COMMENT), true);
        b_quality=sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY), true);
        b_pricerub=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB), false);
        // Price editing also needs the first row layout. With b_typelist off, the pen is hidden
        // whatever the pref says.
        b_priceedite=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICEEDITE), false) && b_typelist;

        if (!b_pricerub) {znak="$";} else {znak="";};

        // Loading runs off the UI thread. Until its onPostExecute runs, mAdapter is null and the
        // lists may still be null.
        new create_base().execute();
    }

    /**
     * Runs the count query and the row query in the background, then builds the adapter on the UI
     * thread. It is the only place mAdapter is created.
     */
    private class create_base extends AsyncTask<Void, Void, Void> {
        ProgressDialog WaitingDialog;


        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and stays up until onPostExecute dismisses it. The final
            // true makes it indeterminate.
            WaitingDialog = ProgressDialog.show(SearchActivity.this, getResources().getString(R.string.searchhead), getResources().getString(R.string.createbody), true);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // onPostExecute runs on the UI thread after doInBackground, so the lists are complete
            // before the adapter first asks getCount.
            listview = findViewById(R.id.gvMonet);


            mAdapter =new myAdapter(SearchActivity.this);
            listview.setAdapter(mAdapter);

            // The title count comes from the separate count(*) query, not from namelist.size(). If
            // fillData failed, the title can show a number while the list stays empty.
            setTitle(getResources().getString(R.string.resfind)+Integer.toString(ncount));
            // The check guards against the dialog having been dismissed already, for example when
            // the window went away while loading.
            if (WaitingDialog != null && WaitingDialog.isShowing()) {
                WaitingDialog.dismiss();
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // fillcount and fillData each open and close their own database connection, so nothing
            // is held open between the two queries.
            ncount=fillcount();
            fillData();
           return null;

        }
    }

    //обновление данных
    private synchronized void notifyData()
    {
        // Callers run on the UI thread from onPostExecute. The null check covers the window before
        // create_base has built the adapter.
        if (mAdapter != null) {mAdapter.notifyDataSetChanged();}
    }
    /**
     * Converts the screen to density-independent units. For example, 1080 by 2340 pixels at
     * density 2.75 gives a width of round(392.7) = 393 and a height of round(850.9) = 851.
     */
    private BannerAdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = Math.round(widthPixels / density);

        // Get inline ad size (a fifth of the screen height at most) and return for setting on the ad view.

        int Height = Math.round(outMetrics.heightPixels/ density);

        // Height/5 is integer division, so the example height of 851 asks for an inline banner at
        // most 170 units tall.
        return BannerAdSize.inlineSize(this,adWidth,Height/5);

    }


    //save to excel
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The csv_menu resource supplies the export item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.csv_menu, menu);

        return true;
    }

    // Handle item selection
    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Export is a two-step flow. This branch only asks the system for a target document, and
        // the sheet is written in onActivityResult when SaveFile_REQUEST_CODE comes back with
        // RESULT_OK.
        if (id == R.id.menucsv) {

                // The export accepts either unlock, the saved one or the one for the current day.
                if (mozg){
                    Intent Intent_main = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    Intent_main.addCategory(Intent.CATEGORY_OPENABLE);
                    Intent_main.setType("application/x-excel");
                    Calendar c = Calendar.getInstance();
                    String mounth=Integer.toString(c.get(Calendar.MONTH)+1);
                    // MONTH is zero-based in Calendar, hence the +1. The suggested name is
                    // day_month_year.xls without zero padding, and the user may still change it in
                    // the picker.
                    Intent_main.putExtra(Intent.EXTRA_TITLE, c.get(Calendar.DAY_OF_MONTH)+"_"+mounth+"_"+c.get(Calendar.YEAR)
                            +".xls");//xls
                    startActivityForResult(Intent_main, MyCode.SaveFile_REQUEST_CODE);
                } else {//show alert

                    // Without an unlock, the dialog offers the purchase screen (neutral) or the
                    // one-day unlock screen (positive). Both report back through
                    // FullVersion_REQUEST_CODE.
                    new AlertDialog.Builder(SearchActivity.this, R.style.MyAlertDialog)
                            .setTitle(getResources().getString(R.string.saveexcel))
                            .setMessage(getResources().getString(R.string.msg_fullver))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setNeutralButton(getResources().getString(R.string.byionlyfull), new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int which) {
                                    GotoFullversionBuy();
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.byidayfull), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    GotoFullversionOnDay();
                                }
                            })
                            .create()
                            .show();

                }

        } else if (id == android.R.id.home) {
                // The up arrow enabled in onCreate arrives here as android.R.id.home and just goes
                // back.
                onBackPressed();



        }

        // Returns true for every item, including ones not handled above, so no other handler sees
        // them.
        return true;
    }

    //PRICE - РАСЧЕТ ЦЕНЫ
    private String GetPrice(String value_vf, String value_xf, int quality, int posit)
    {
        String outstr;
        float coeff;

        // An empty vf returns null before any other check. A row with no vf gets no price, even if
        // a user price was saved.
        if (value_vf.equals("")) { return null;}

        // A price the user entered wins over any calculation and is returned exactly as stored,
        // with no multiplier, no rounding and no $ added.
        if (!s_myprice.get(posit).equals("")){
            return s_myprice.get(posit).toString();
        }

        // coeff converts the stored price into the other currency only when b_pricerub is set.
        // Otherwise it is 1 and the value stays in the stored unit.
        if (b_pricerub){
            coeff = Float.parseFloat(valuedollar);} else {coeff=1;}
        // Quality codes 1 to 3 scale vf by 0.1, 0.25 and 0.5, code 4 is vf itself, and codes 5 and
        // 6 use xf (6 adds 25%). Code 7 is a text label, and any other code, including 0, falls
        // back to plain vf.
        switch (quality)
        {
            // Worked case: vf "30", quality 1, coeff 1 gives 30 × 0.1 = 3.0, which becomes "3.0"
            // and then "3.0$" at the end.
            case 1: outstr = Float.toString((float) (Float.parseFloat(value_vf) * 0.1*coeff));
                break;
            case 2: outstr = Float.toString((float) (Float.parseFloat(value_vf) * 0.25*coeff));
                break;
            case 3: outstr = Float.toString((float) (Float.parseFloat(value_vf) * 0.5*coeff));
                break;
            case 4: outstr = Float.toString(Float.parseFloat(value_vf)*coeff);
                break;
            case 5: outstr = Float.toString(Float.parseFloat(value_xf)*coeff);
                break;
            // Worked case: xf "200", quality 6, coeff 1 gives 200 × 1.25 = 250.0, returned as
            // "250.0$". Only codes 5 and 6 read xf, so xf must parse for them.
            case 6: outstr = Float.toString((float) (Float.parseFloat(value_xf) * coeff*1.25));
                break;
            // The label from resources is returned without rounding or $ because both steps below
            // skip quality 7.
            case 7: outstr = getString(R.string.copy);
                break;
            default: outstr = Float.toString(Float.parseFloat(value_vf)*coeff); //без качества
        }
        // The float is rounded half up to a whole number. For example, vf "30", quality 1, coeff 5
        // gives 15.000000000000002 before the cast, then 15.0, then "15".
        if (b_pricerub && quality!=7) {
            BigDecimal bd = new BigDecimal(Float.parseFloat(outstr));
            bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
            outstr="" + bd; //округляем до целого
        }
        // Only the unconverted price gets the $ sign. Converted prices are left as a bare integer.
        if (!b_pricerub && quality!=7){outstr+="$";}
        return outstr;
    }

    //получаем цену для редактирования
    private String GetPriceEdite(String value_vf, String value_xf, int quality, int posit)
    {
        String outstr;
        float coeff;

        // Follows the same rules as GetPrice, but returns a bare number with no $ and no label,
        // because the result goes into the edit screen as a starting value.
        if (value_vf.equals("")) { return null;}

        // A saved user price is returned unchanged, so reopening the editor shows what the user
        // typed last time.
        if (!s_myprice.get(posit).equals("")){
            return s_myprice.get(posit).toString();
        }

        if (b_pricerub){coeff = Float.parseFloat(valuedollar);} else {coeff=1;}
        switch (quality)
        {
            case 1: outstr = Float.toString((float) (Float.parseFloat(value_vf) * 0.1*coeff));
                break;
            case 2: outstr = Float.toString((float) (Float.parseFloat(value_vf) * 0.25*coeff));
                break;
            case 3: outstr = Float.toString((float) (Float.parseFloat(value_vf) * 0.5*coeff));
                break;
            case 4: outstr = Float.toString(Float.parseFloat(value_vf)*coeff);
                break;
            case 5: outstr = Float.toString(Float.parseFloat(value_xf)*coeff);
                break;
            case 6: outstr = Float.toString((float) (Float.parseFloat(value_xf) * coeff*1.25));
                break;
            // A copy has no calculated price, so the editor starts at "0" instead of the label
            // GetPrice shows.
            case 7: outstr = "0";
                break;
            default: outstr = Float.toString(Float.parseFloat(value_vf)*coeff); //без качества
        }

        // The rounding matches GetPrice, so the editor starts from the same whole number the row
        // shows in the converted currency.
        if (b_pricerub && quality!=7) {
            BigDecimal bd = new BigDecimal(Float.parseFloat(outstr));
            bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
            outstr="" + bd; //округляем до целого
        }
        return outstr;
    }
    //FILLDATA - ЗАГРУЗКА ДАННЫХ
    private void fillData() {
        try {

            // The helper and the connection go into fields shared with every other database
            // method. CloseDB at the end clears them again.
            if (path==0) {dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);}
                else {dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);}
            database = dbOpenHelper.openDataBase();

            // New lists replace the old ones outright, so a second call would not mix rows. All of
            // them grow together, one element per cursor row.
            namelist=new ArrayList<String>();
            dvor = new ArrayList<String>();
            year = new ArrayList<String>();
            price=new ArrayList<String>();
            price_xf=new ArrayList<String>();
            idlist=new ArrayList<Integer>();
            id_subgenerallist=new ArrayList<Integer>();
            raritet=new ArrayList<Integer>();
            nnmonet=new ArrayList<Integer>();
            nquality=new ArrayList<Integer>();
            s_comment=new ArrayList<String>();
            s_myprice=new ArrayList<String>();
            s_pic_revers=new ArrayList<String>();

            // The base query from resources plus the caller's suffix. The column names read below
            // must all be in its result.
            String Query = getResources().getString(R.string.Query) + sql_query;
            Cursor cursor = database.rawQuery(Query, null);

            // Each row adds exactly one element to every list, which keeps the lists aligned by
            // position. A failure part-way through can leave some lists one element longer than
            // others.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int nscount = cursor.getInt(cursor.getColumnIndex("value"));

                nnmonet.add(nscount);
                idlist.add(id);
                id_subgenerallist.add(cursor.getInt(cursor.getColumnIndex("id_subgeneral")));
                raritet.add(cursor.getInt(cursor.getColumnIndex("raritet")));
                // The column read depends on the NAME resource, so the row text can come from
                // different name columns.
                namelist.add(cursor.getString(cursor.getColumnIndex(NAME)));

                String ss = cursor.getString(cursor.getColumnIndex("dvor"));
                // A null dvor becomes a single space. This keeps the later toString() calls in
                // getView and the edit intents from failing on this list.
                if (ss == null) {ss = " ";}
                dvor.add(ss);

                // vf and xf stay as text. They are parsed only when GetPrice runs, and compared as
                // strings against "0" in getView.
                price.add(cursor.getString(cursor.getColumnIndex("vf")));
                price_xf.add(cursor.getString(cursor.getColumnIndex("xf")));
                year.add(cursor.getString(cursor.getColumnIndex("year")));
                nquality.add(cursor.getInt(cursor.getColumnIndex("quality")));
                s_comment.add(cursor.getString(cursor.getColumnIndex("coment")));
                s_myprice.add(cursor.getString(cursor.getColumnIndex("myprice")));
                s_pic_revers.add(cursor.getString(cursor.getColumnIndex("pic_revers")));
            }
            cursor.close();

        } catch (final Throwable e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SearchActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        // CloseDB runs whether or not the query succeeded, because it sits after the try/catch
        // rather than inside it.
        CloseDB();
    }

    //GETIMAGE - ПОЛУЧЕНИЕ КАРТИНКИ
    private Drawable GetImageDrawable(int posit) {
        Drawable imgFromAssetsFile=null;
        try
        {
            // The asset name is the pic_revers value with ".gif" appended. A null value gives
            // "null.gif", which fails to open and is reported below.
            InputStream open = this.getAssets().open(s_pic_revers.get(posit)+".gif");
            imgFromAssetsFile = Drawable.createFromStream(open, null);
            open.close();

        }
        catch (Throwable e)
        {
            // This runs from getView on the UI thread, so the toast is shown directly. Each
            // failing row shows its own toast every time it is bound.
            Toast.makeText(this, getResources().getString(R.string.errorimg) + e.toString(), Toast.LENGTH_LONG).show();
        }

        // A null return leaves the ImageView with no drawable, while the background set later in
        // getView still shows.
        return imgFromAssetsFile;
    }

    //FILLCOUNT- ПОЛУЧЕНИЕ КОЛИЧЕСТВА
    private int fillcount() {
        int ncnt=0;
        try {

            if (path==0) {dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);}
            else {dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);}
            database = dbOpenHelper.openDataBase();

            // nQuery counts rows over the same joins that the suffix expects, so the count uses
            // the same filter as the rows.
            String Query = nQuery+ sql_query;
            Cursor cursor = database.rawQuery(Query, null);


            // count(*) returns one row, so the loop keeps its single value. On error or an empty
            // result the count stays 0.
            while (cursor.moveToNext()) {
                ncnt=cursor.getInt(0);
            }
            cursor.close();

        } catch (final Throwable e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SearchActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
        return ncnt;
    }

    private  void SetCountMonet(int id, int kol)
    {

        try {
            if (path==0) {dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);}
            else {dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);}
            database = dbOpenHelper.openDataBase();

            // Both values are ints turned into text, so only digits reach the SQL string. The row
            // is matched by its _id, not by list position.
            String sql="update monets set value="+Integer.toString(kol)+" WHERE _id="+Integer.toString(id);
            database.execSQL(sql);
        } catch (final Throwable e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SearchActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
    }

    /**
     * Saves the count for one list position, given as the single parameter. The in-memory list has
     * already been changed by the caller.
     */
    private class updatemonet_base extends AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPostExecute(Void result)
        {
            if (mAdapter !=null) {SearchActivity.this.notifyData();}
        }

        @Override
        protected Void doInBackground(Integer... params)
        {
            // The id and count are read at run time, so a later change to the same position before
            // this runs is the value that gets written.
            SetCountMonet(idlist.get(params[0]),nnmonet.get(params[0]));
            // A count of zero also clears the quality, both in the database and in memory. getView
            // hides the quality icon for rows with no coins.
            if (nnmonet.get(params[0]) == 0) {
                SetQualityMonet(idlist.get(params[0]),0);
                nquality.set(params[0],0);
            }
            return null;
        }
    }
    private  void SetQualityMonet(int id, int quality) {
        try {
            if (path==0) {dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);}
            else {dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);}
            database = dbOpenHelper.openDataBase();

            // Like SetCountMonet, only ints are put into the SQL text.
            String sql = "update monets set quality=" + Integer.toString(quality) + " WHERE _id=" + Integer.toString(id);
            database.execSQL(sql);
        } catch (final Throwable e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SearchActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
    }

    private  void SetCommentMonet(int id, String comment) {
        try {

            if (path==0) {dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);}
            else {dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);}
            database = dbOpenHelper.openDataBase();

            // The comment goes in as a bound argument rather than being joined into the SQL, so
            // quotes in user text do not change the statement.
            String sql = "update monets set coment=? WHERE _id=" + Integer.toString(id);
            database.execSQL(sql, new Object[]{String.valueOf(comment)});
        } catch (final Throwable e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SearchActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
    }

    private  void SetMypriceMonet(int id, String myprice) {
        try {

            if (path==0) {dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);}
            else {dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);}
            database = dbOpenHelper.openDataBase();

            // The user price is bound the same way as the comment. The stored text is what
            // GetPrice later returns as-is.
            String sql = "update monets set myprice=? WHERE _id=" + Integer.toString(id);
            database.execSQL(sql, new Object[]{String.valueOf(myprice)});
        } catch (final Throwable e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SearchActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
    }

    /**
     * Saves nquality for one position after the quality screen returns, then refreshes the rows so
     * the new icon and price appear.
     */
    private class updatequality_base extends AsyncTask<Integer, Void, Void>
    {
        @Override
        protected void onPostExecute(Void result)
        {
            if (mAdapter !=null) {SearchActivity.this.notifyData();}
        }

        @Override
        protected Void doInBackground(Integer... params)
        {
            SetQualityMonet(idlist.get(params[0]),nquality.get(params[0]));
            return null;
        }
    }

    /**
     * Saves the comment for one position, then refreshes the rows so the notepad icon matches the
     * new text.
     */
    private class updatecomment_base extends AsyncTask<Integer, Void, Void>
    {
        @Override
        protected void onPostExecute(Void result)
        {
            if (mAdapter !=null) {SearchActivity.this.notifyData();}
        }

        @Override
        protected Void doInBackground(Integer... params)
        {
            SetCommentMonet(idlist.get(params[0]),s_comment.get(params[0]));

            return null;
        }
    }

    /**
     * Saves the user price for one position, then refreshes the rows so GetPrice picks up the new
     * override.
     */
    private class updateprice_base extends AsyncTask<Integer, Void, Void>
    {
        @Override
        protected void onPostExecute(Void result)
        {
            if (mAdapter !=null) {SearchActivity.this.notifyData();}
        }

        @Override
        protected Void doInBackground(Integer... params)
        {
            SetMypriceMonet(idlist.get(params[0]),s_myprice.get(params[0]));
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every row edit uses its list position as the request code. The branches below therefore
        // tell edits apart by result code, not by request code.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MyCode.FullVersion_REQUEST_CODE) {
            //проверка настроек на включение полной версии
            mega_mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);
            mozg=mega_mozg;
            //если не полная версия, то проверяем, не открыта ли она на сегодня
            if (!mozg) {
                int adsday = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
                int adsmonth = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
                Calendar c = Calendar.getInstance();
                Integer woy;
                Integer day;
                woy = c.get(Calendar.WEEK_OF_YEAR);
                day = c.get(Calendar.DAY_OF_MONTH);
                // The same week-of-year and day-of-month match as in onCreate, so a one-day unlock
                // granted on the other screen takes effect immediately.
                if ((woy == adsmonth) && (day == adsday)) {
                    mozg = true;
                }
            }
        } else {

            // A RESULT_OK carrying a count is treated as a count edit for position requestCode.
            // The -1 default skips results without that extra, such as the export picker.
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    int vvalue = data.getIntExtra("an.osintsev.region.kol.monet", -1);
                    if (vvalue != -1) {
                        // The list is updated before the task starts, because updatemonet_base
                        // reads the new value from nnmonet.
                        nnmonet.set(requestCode, vvalue);
                        new updatemonet_base().execute(requestCode);
                    }
                }
            }
            // Result code 10 carries a quality for the row at requestCode. A missing extra gives
            // -1 and is ignored.
            if (resultCode == 10) {
                if (null != data) {
                    int vvalue = data.getIntExtra("an.osintsev.region.quality", -1);
                    if (vvalue != -1) {
                        nquality.set(requestCode, vvalue);
                        new updatequality_base().execute(requestCode);
                    }
                }
            }
            // Result code 13 carries the comment text. Unlike the int branches, there is no
            // default here, so whatever getStringExtra returns is stored and saved.
            if (resultCode == 13) {
                if (null != data) {
                    String vvalue = data.getStringExtra("an.osintsev.region.comment");
                    s_comment.set(requestCode, vvalue);
                    new updatecomment_base().execute(requestCode);
                }
            }
            // Result code 15 carries the edited price. It becomes the row's override, which
            // GetPrice and GetPriceEdite return unchanged from then on.
            if (resultCode == 15) {
                if (null != data) {
                    String vvalue = data.getStringExtra("an.osintsev.region.edite");
                    s_myprice.set(requestCode, vvalue);
                    new updateprice_base().execute(requestCode);
                }
            }


            // The workbook is first written to a local File and then copied into the document the
            // user chose, because the library writes to a File rather than to a content stream.
            if (requestCode == MyCode.SaveFile_REQUEST_CODE && resultCode == RESULT_OK) {


                if (null != data) {
                    File tmpfilename;
                    WritableWorkbook workbook = null;
                    try {
                        tmpfilename = FileUtil.from(this, data.getData());

                        workbook = Workbook.createWorkbook(tmpfilename);
                        // One sheet holds a header in row 0 and one line per coin from row 1. The
                        // columns are name, dvor, year, quality, count and comment, in that order.
                        WritableSheet sheet1 = workbook.createSheet("Page1", 0);
                        Label cell, cell1, cell2, cell3, cell4, cell7;

                        // ip is the column cursor and advances only after a successful addCell. If
                        // a cell fails, the next value is written into that same column.
                        int ip = 0;
                        Label label = new Label(ip, 0, getResources().getString(R.string.name_monet));
                        try {
                            sheet1.addCell(label);
                            ip++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        Label label7 = new Label(ip, 0, getResources().getString(R.string.dvor));
                        try {
                            sheet1.addCell(label7);
                            ip++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        Label label1 = new Label(ip, 0, getResources().getString(R.string.year));
                        try {
                            sheet1.addCell(label1);
                            ip++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        Label label4 = new Label(ip, 0, getResources().getString(R.string.Quality));
                        try {
                            sheet1.addCell(label4);
                            ip++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        Label label5 = new Label(ip, 0, getResources().getString(R.string.Count));
                        try {
                            sheet1.addCell(label5);
                            ip++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        Label label6 = new Label(ip, 0, getResources().getString(R.string.Comment));
                        try {
                            sheet1.addCell(label6);

                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        // Rows follow the in-memory lists, including edits made on this screen, so
                        // the file matches what the list shows and not a fresh query.
                        for (int i = 0; i < idlist.size(); i++) {
                            // j = i + 1 leaves row 0 for the header. For example, list position 0
                            // is written to sheet row 1.
                            int j = i + 1;
                            ip = 0;
                            cell = new Label(ip, j, namelist.get(i).toString());
                            try {
                                sheet1.addCell(cell);
                                ip++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            // dvor already has nulls turned into a space by fillData. This check
                            // also covers lists filled any other way.
                            String sss = "";
                            if (dvor.get(i) != null) {
                                sss = dvor.get(i).toString();
                            }
                            cell7 = new Label(ip, j, sss);
                            try {
                                sheet1.addCell(cell7);
                                ip++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            cell1 = new Label(ip, j, year.get(i).toString());
                            try {
                                sheet1.addCell(cell1);
                                ip++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            String xQuality = "";
                            // Quality codes become the same grade letters the icons show. Code 0
                            // or any unknown code exports as an empty cell.
                            switch (nquality.get(i)) {
                                case 1:
                                    xQuality = "G";
                                    break;
                                case 2:
                                    xQuality = "VG";
                                    break;
                                case 3:
                                    xQuality = "F";
                                    break;
                                case 4:
                                    xQuality = "VF";
                                    break;
                                case 5:
                                    xQuality = "XF";
                                    break;
                                case 6:
                                    xQuality = "UNC";
                                    break;
                                case 7:
                                    xQuality = "Copy";
                                    break;
                                default:
                                    xQuality = "";
                            }

                            cell2 = new Label(ip, j, xQuality);
                            try {
                                sheet1.addCell(cell2);
                                ip++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            // The count is written as text through a Label, so the spreadsheet
                            // holds it as a string, not a number.
                            cell3 = new Label(ip, j, nnmonet.get(i).toString());
                            try {
                                sheet1.addCell(cell3);
                                ip++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            String sc = "";
                            if (s_comment.get(i) != null) {
                                sc = s_comment.get(i).toString();
                            }
                            cell4 = new Label(ip, j, sc);
                            try {
                                sheet1.addCell(cell4);

                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }

                        // write() and close() both have to succeed before the copy. A
                        // WriteException on close returns early, and nothing reaches the chosen
                        // document.
                        workbook.write();
                        try {
                            workbook.close();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            return;
                        }
                    } catch (IOException e) {
                        Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        try {
                            // On an IOException the workbook is closed quietly to release the temp
                            // file, and the copy is skipped.
                            if (workbook != null) workbook.close();
                        } catch (Exception closeError) {
                        }
                        return;
                    }

                    // копируем временный файл в выбранный документ
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        // The chosen URI is opened for writing through the content resolver. The
                        // bytes of the finished temp file are streamed into it.
                        out = getContentResolver().openOutputStream(data.getData());
                        in = new FileInputStream(tmpfilename);
                        // A 1024-byte buffer is used. read returns -1 at end of file, and each
                        // chunk writes only the read bytes, so the last partial chunk is not
                        // padded.
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        // The success toast appears only after every byte was copied, since any
                        // IOException jumps to the error toast instead.
                        Toast.makeText(this, getResources().getString(R.string.msg_excelsave), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                    } finally {
                        // Both streams are closed in finally even after a failed copy. Errors
                        // while closing are ignored so they cannot hide the earlier result.
                        try {
                            if (in != null) {
                                in.close();
                            }
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                        }
                    }

                }
            }
        }
    }

    /**
     * Binds the parallel lists to rows. Every tap is routed back through startActivityForResult
     * with the row position, or through a save task for the quick count change.
     */
    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        /**
         * Only the inflater is kept. All row data is read from the outer activity's lists at bind
         * time.
         */
        public myAdapter(Context context) { // context - ссылка на Activity
            mLayoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // The row count is namelist's size, so the other lists must be at least as long.
            // Otherwise getView fails for the last rows.
            return namelist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a row object. Callers that need data read
            // the outer lists by that index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * This method hides the activity's getString(int) inside the adapter, so an unqualified
         * getString(R.string...) here would index namelist. That is why getView uses
         * getResources().getString.
         */
        public String getString(int position) {
            return namelist.get(position).toString();
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int posit, View convertView, ViewGroup parent) {

            final ViewHolderMonet holder;

            // Views are recycled. Findings are cached in a ViewHolderMonet tag, so everything
            // below must set or reset every field on every bind, or a recycled row keeps old
            // values.
            if (convertView == null) {
                if (b_typelist)
                {convertView = mLayoutInflater.inflate(R.layout.item_monet, null);}
                else
                {convertView = mLayoutInflater.inflate(R.layout.item_monet2, null);}

                holder = new ViewHolderMonet();
                holder.ipen = convertView.findViewById(R.id.iconPensil);
                holder.image = convertView.findViewById(R.id.iconmonet);
                holder.imageByi = convertView.findViewById(R.id.iconbuy);
                holder.iquality = convertView.findViewById(R.id.iconQuality);
                holder.icomment = convertView.findViewById(R.id.comment);

                holder.nmonet = convertView.findViewById(R.id.namemonet);
                holder.nmon = convertView.findViewById(R.id.nmonet);
                holder.myear = convertView.findViewById(R.id.myear);
                holder.mdvor = convertView.findViewById(R.id.namedvor);
                holder.pri = convertView.findViewById(R.id.price);


                // Both layouts must define every id looked up above. A missing id leaves a null
                // field, and the bind below would then fail.
                convertView.setTag(holder);


            } else {
                holder = (ViewHolderMonet) convertView.getTag();
            }

            //редактирование
            if (raritet.get(posit)!=2 && b_priceedite){
                holder.ipen.setVisibility(View.VISIBLE);} else {holder.ipen.setVisibility(View.GONE);}
            // The listener is set even while the pen is hidden, and it captures posit, which is
            // why posit is final. The result comes back as code 15.
            holder.ipen.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String val=GetPriceEdite(price.get(posit).toString(),price_xf.get(posit).toString(),nquality.get(posit), posit);
                    Intent intent = new Intent(SearchActivity.this, EditePrice.class);
                    intent.putExtra("an.osintsev.region.edite",val);
                    intent.putExtra("an.osintsev.region.name_monet",namelist.get(posit).toString()+ " "+year.get(posit).toString()+" "+dvor.get(posit).toString());
                    // The request code is the row position, so onActivityResult knows which row to
                    // update.
                    startActivityForResult(intent,posit);
                }
            });
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // between rows.
            if (showdollar){
                holder.imageByi.setVisibility(View.VISIBLE);
            } else {
                holder.imageByi.setVisibility(View.INVISIBLE);
            }

            // The filled notepad icon marks a non-empty comment. Null and "" both get the empty
            // one.
            if (s_comment.get(posit)!=null){
                if (!s_comment.get(posit).toString().equals("")){holder.icomment.setImageResource(R.drawable.notepad);}
                else {holder.icomment.setImageResource(R.drawable.notepad_wb);}
            }
            else {
                holder.icomment.setImageResource(R.drawable.notepad_wb);
            }


            if (b_comment) {
                holder.icomment.setVisibility(View.VISIBLE);
                holder.icomment.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    public void onClick(View v) {
                        // mozg is read at tap time, so an unlock granted while the screen is open
                        // takes effect without rebuilding the rows.
                        if (mozg) {
                            String val;
                            if (s_comment.get(posit) != null) {
                                val = s_comment.get(posit).toString();
                            } else {
                                val = "";
                            }
                            Intent intent = new Intent(SearchActivity.this, AddCommentActivity.class);
                            intent.putExtra("an.osintsev.region.comment", val);
                            intent.putExtra("an.osintsev.region.name_monet", namelist.get(posit).toString() + " " + year.get(posit).toString() + " " + dvor.get(posit).toString());
                            startActivityForResult(intent, posit);
                        } else {//show alert
                            new AlertDialog.Builder(SearchActivity.this, R.style.MyAlertDialog)
                        .setTitle(getResources().getString(R.string.remarkHint))
                        .setMessage(getResources().getString(R.string.msg_fullver))
                        .setNegativeButton(android.R.string.cancel, null)
                        .setNeutralButton(getResources().getString(R.string.byionlyfull), new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                        GotoFullversionBuy();
                        }
                        })
                        .setPositiveButton(getResources().getString(R.string.byidayfull), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            GotoFullversionOnDay();
                            }
                            })
                            .create()
                            .show();
                        }
                    }
                });
            }
            else {
                holder.icomment.setVisibility(View.INVISIBLE);
            }


            // Codes 1 to 7 map to grade icons, and any other value shows the empty grade image.
            switch (nquality.get(posit)) {
                case 1:
                    holder.iquality.setImageResource(R.drawable.q_g);
                    break;
                case 2:
                    holder.iquality.setImageResource(R.drawable.q_vg);
                    break;
                case 3:
                    holder.iquality.setImageResource(R.drawable.q_f);
                    break;
                case 4:
                    holder.iquality.setImageResource(R.drawable.q_vf);
                    break;
                case 5:
                    holder.iquality.setImageResource(R.drawable.q_xf);
                    break;
                case 6:
                    holder.iquality.setImageResource(R.drawable.q_unc);
                    break;
                case 7:
                    holder.iquality.setImageResource(R.drawable.q_copy);
                    break;

                default:
                    holder.iquality.setImageResource(R.drawable.q_zero);
            }


            // The quality icon is only offered for rows with at least one coin. updatemonet_base
            // resets quality to 0 when the count drops to zero.
            if (b_quality && nnmonet.get(posit) > 0) {
                holder.iquality.setVisibility(View.VISIBLE);
                holder.iquality.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mozg) {
                            Intent intent = new Intent(SearchActivity.this, AddQualityActivity.class);
                            intent.putExtra("an.osintsev.region.quality", nquality.get(posit));
                            intent.putExtra("an.osintsev.region.name_monet", namelist.get(posit).toString() + " " + year.get(posit).toString() + " " + dvor.get(posit).toString());
                            startActivityForResult(intent, posit);
                        } else {//show alert
                            new AlertDialog.Builder(SearchActivity.this, R.style.MyAlertDialog)
                                    .setTitle(getResources().getString(R.string.Quality))
                                    .setMessage(getResources().getString(R.string.msg_fullver))
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .setNeutralButton(getResources().getString(R.string.byionlyfull), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            GotoFullversionBuy();
                                        }
                                    })

                                    .setPositiveButton(getResources().getString(R.string.byidayfull), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            GotoFullversionOnDay();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }
                });
            }
            else {
                holder.iquality.setVisibility(View.INVISIBLE);
            }


            // The full coin screen receives the database _id, not the position. It still uses the
            // position as request code, so any count or quality it returns goes to this row.
            holder.image.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(SearchActivity.this, FullMonetActivity.class);
                                                    intent.putExtra("an.osintsev.region.id_monet", idlist.get(posit));
                                                    startActivityForResult(intent, posit);
                                                }
                                            }
            );
            holder.nmon.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                public void onClick(View v) {
                    // Going from zero to one is saved at once without a dialog. Larger counts open
                    // the counter screen, whose RESULT_OK with a count updates the row.
                    if (nnmonet.get(posit) == 0){
                        nnmonet.set(posit,1);
                        new updatemonet_base().execute(posit);

                    } else {
                        Intent intent = new Intent(SearchActivity.this, AddMonetActivity.class);
                        intent.putExtra("an.osintsev.region.kol_monet", nnmonet.get(posit));
                        intent.putExtra("an.osintsev.region.name_monet", namelist.get(posit).toString()+ " "+year.get(posit).toString()+" "+dvor.get(posit).toString());
                        startActivityForResult(intent, posit);
                    }
                }
            });

            // The image is read and decoded from assets on every bind, on the UI thread, because
            // nothing caches it.
            holder.image.setImageDrawable(GetImageDrawable(posit));

            holder.nmonet.setText(namelist.get(posit).toString());
            holder.myear.setText(year.get(posit).toString());

            if (dvor.get(posit) != null) {
                holder.mdvor.setText(dvor.get(posit).toString());
            } else {
                holder.mdvor.setText("");
            }

            holder.nmon.setText(nnmonet.get(posit).toString());

            // Three backgrounds: above one, below one, and exactly one. The three checks do not
            // overlap, so exactly one of them applies.
            if (nnmonet.get(posit) > 1) {
                holder.nmon.setBackgroundResource(R.drawable.buttonedit1);
            }
            if (nnmonet.get(posit) < 1) {
                holder.nmon.setBackgroundResource(R.drawable.buttonedit2);
            }
            if (nnmonet.get(posit) == 1) {
                holder.nmon.setBackgroundResource(R.drawable.buttonedit0);
            }

            holder.imageByi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    // The link text is built when tapped, from the name, the year and the dvor
                    // text currently shown in the row.
                    intent.setData(Uri.parse(getResources().getString(R.string.buyhttp) + namelist.get(posit).toString() + " " + year.get(posit).toString() + " " + holder.mdvor.getText().toString() + "&partner=YOUR_PARTNER_ID"));
                    startActivity(intent);
            }
        });

            //заполнение поля с ценой
            switch (raritet.get(posit)) {
                // raritet 1 shows the calculated price in black on the image2 background.
                case 1:
                    holder.image.setBackgroundResource(R.drawable.image2);
                    holder.pri.setText(getResources().getString(R.string.price) + " " + GetPrice(price.get(posit).toString(), price_xf.get(posit).toString(),nquality.get(posit),posit));
                    holder.pri.setTextColor (getResources().getColor(R.color.Black));
                    break;
                // Rare rows never show a calculated price. A copy (quality 7) shows the copy label
                // in black, anything else shows the rare label in its own colour.
                case 2: //редкие
                    if (nquality.get(posit) == 7) {
                        holder.image.setBackgroundResource(R.drawable.image3);
                        holder.pri.setText(getResources().getString(R.string.price_copy));
                        holder.pri.setTextColor (getResources().getColor(R.color.Black));
                    } else {
                        holder.image.setBackgroundResource(R.drawable.image3);
                        holder.pri.setText(getResources().getString(R.string.price_rar));
                        holder.pri.setTextColor (getResources().getColor(R.color.raritet2));
                    }
                    break;
                default: //обычные
                    holder.image.setBackgroundResource(R.drawable.image1);
                    // A vf of exactly "0" shows the nominal-price label instead of calling
                    // GetPrice. The comparison is on the text, so "0.0" would not match.
                    if (!price.get(posit).equals("0")) {
                        holder.pri.setText(getResources().getString(R.string.price) + " " + GetPrice(price.get(posit).toString(), price_xf.get(posit).toString(),nquality.get(posit),posit));
                    } else {
                        holder.pri.setText(getResources().getString(R.string.price_nom));
                    }
                    holder.pri.setTextColor (getResources().getColor(R.color.Black));
            }

            // Hiding the price with INVISIBLE keeps row heights equal whatever the setting is.
            if (showprice){
                holder.pri.setVisibility(View.VISIBLE);
            } else {
                holder.pri.setVisibility(View.INVISIBLE);
            }


            return convertView;
        }
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById. It is stored with setTag
     * and read back on reuse.
     */
    static class ViewHolderMonet {
        ImageView ipen;
        ImageView image;
        ImageView imageByi;
        ImageView iquality;
        ImageView icomment;

        TextView nmonet;
        TextView nmon;
        TextView mdvor;
        TextView pri;
        TextView myear;
    }

    /**
     * Shared by every database method and by onDestroy. It closes the connection first, then the
     * helper, and nulls both so a second call does nothing.
     */
    public void CloseDB () {
        if (database != null) {
            database.close();
            database = null;
        }

        if (dbOpenHelper != null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }

    /**
     * Both unlock routes use FullVersion_REQUEST_CODE, so onActivityResult re-reads the unlock
     * flags whichever screen returns.
     */
    private void GotoFullversionOnDay() {
        Intent intent3 = new Intent(SearchActivity.this, AdsShow.class);
        startActivityForResult(intent3, MyCode.FullVersion_REQUEST_CODE);
    }
    private void GotoFullversionBuy() {
        Intent intent = new Intent(SearchActivity.this, FullVersion.class);
        startActivityForResult(intent, MyCode.FullVersion_REQUEST_CODE);
    }
    @Override
    protected void onDestroy() {
        // Closes anything a background task may still have open when the screen goes away.
        CloseDB();
        super.onDestroy();
    }

    /**
     * Created only in create_base.onPostExecute. It stays null before that, which every refresh
     * path checks.
     */
    private myAdapter mAdapter ;

    /**
     * Parallel lists, one element per query row in query order. idlist holds database _id values
     * used in every update statement, and the rest hold the shown and edited columns.
     */
    private ArrayList<Integer> idlist;
    private ArrayList<String> namelist;
    private ArrayList<String> dvor;
    private ArrayList<String> year;
    private ArrayList<String> price;
    private ArrayList<String> price_xf;
    private ArrayList<Integer> id_subgenerallist;
    private ArrayList<Integer> nnmonet;
    private ArrayList<Integer> raritet;
    private ArrayList<Integer> nquality;
    private ArrayList<String> s_comment;
    private ArrayList<String> s_myprice;
    private ArrayList<String> s_pic_revers;

    /**
     * The SQL tail received from the launching intent and appended to both the row query and the
     * count query.
     */
    String sql_query;
    /**
     * The connection and helper are reopened and released by each database method. They are
     * non-null only while one of those methods is running.
     */
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    private ListView listview;
    /**
     * Set in the background by fillcount and read in onPostExecute for the title.
     */
    int ncount;

    private SharedPreferences mSettings;
    private final String DB_NAME="region.db";
    private final String APP_PREFERENCES_TYPEMOZG="typemozg";
    private final String APP_PREFERENCES="mysettings";
    private final String APP_PREFERENCES_EXCELQUALITY="excelquality";


    private final String APP_PREFERENCES_EXCELDVOR="exceldvor";

    private final String APP_PREFERENCES_EXCELYEAR="excelyear";


    private final String APP_PREFERENCES_EXCELCOUNT="excelcount";
    private final String APP_PREFERENCES_EXCELCOMENT="excelcoment";
    private SharedPreferences sp;


    private boolean showdollar=true;
    private boolean showprice=true;
    private boolean mozg=false;
    private boolean mega_mozg=false;
    private boolean b_quality=true;
    private boolean b_comment=true;
    private boolean b_pricerub = false;
    private boolean b_priceedite=true;
    private boolean b_typelist=true;


    private String znak="";
    /**
     * Overwritten in onCreate from mSettings, with a resource default. It is parsed as a float
     * multiplier only when b_pricerub is on.
     */
    private String valuedollar="33";
    /**
     * Replaced in onCreate by the name resource. It names the column fillData reads coin names
     * from.
     */
    private String NAME="name_en";
    /**
     * Loaded in onCreate. Only the value 0 selects the two-argument ExternalDbOpenHelper
     * constructor.
     */
    private int path=-1;
    private int TypeSortMoney;
    /**
     * The base for fillcount. The caller's suffix is appended as is, so the suffix must fit after
     * these joins.
     */
    private final String nQuery="select count(*) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id";
}
