/*
 * Shows the coins of one subsection, chosen by the id_subgeneral intent extra, as a filterable
 * list and lets the user edit each coin's count, quality, comment and own price. create_base loads
 * the monets rows into parallel lists on a worker thread, and SetFilter fills listRazdel with the
 * indices that myAdapter displays. Row taps start editor screens with the list index as request
 * code. onActivityResult writes the returned value into the lists and hands the index to a small
 * AsyncTask that updates the database and refreshes the adapter. Each method that opens the
 * database closes it again through CloseDB, and a menu item exports the shown rows to an Excel
 * sheet with jxl.
 */
package an.osintsev.region;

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

public class MonetActivity extends AppCompatActivity {
    /**
     * Private preferences file holding the stored full-version flag, base path, dollar rate and
     * the stored day pair; the display options are read from the default preferences in sp
     * instead.
     */
    private static final String APP_PREFERENCES = "mysettings";
    /**
     * onActivityResult reads this flag through the APP_PREFERENCES_TYPEMOZG string resource, so
     * that resource and this constant must name the same key for the reload to see a purchase.
     */
    private static final String APP_PREFERENCES_TYPEMOZG="typemozg";
    private SharedPreferences mSettings;
    private SharedPreferences sp;

    /**
     * Parallel lists: element i of each list belongs to the same monets row, in query order. Every
     * index stored in listRazdel or passed as a request code points into all of them at once. Only
     * fillData rebuilds them, so they keep equal length.
     */
    private ArrayList<String> namelist;
    private ArrayList<String> dvor;
    private ArrayList<String> year;
    private ArrayList<String> price;
    private ArrayList<String> price_xf;
    
    private ArrayList<String> s_pic_revers;
    private ArrayList<String> s_comment;
    private ArrayList<String> s_myprice;
    /**
     * Database _id of each row; every Set*Monet update targets this id, not the list index.
     */
    private ArrayList<Integer> idlist;
    private ArrayList<Integer> raritet;
    /**
     * Owned count from the value column; it drives the filter modes, the count button colour and
     * whether the quality icon is shown.
     */
    private ArrayList<Integer> nnmonet;
    /**
     * Quality code per row: 1 to 6 are G, VG, F, VF, XF and UNC, 7 marks a copy, and any other
     * value, such as 0, means no quality set.
     */
    private ArrayList<Integer> nquality;
    
    /**
     * Indices into the parallel lists that pass the current filter; adapter position p shows row
     * listRazdel.get(p), so this list must be refilled before notifying the adapter after a count
     * change.
     */
    private ArrayList<Integer> listRazdel = new ArrayList<>();

    private ListView listview;
    private static final String DB_NAME = "region.db";
    /**
     * Static and shared by every method that opens the database: each opener overwrites both
     * fields, and CloseDB closes them and sets them back to null.
     */
    private static ExternalDbOpenHelper dbOpenHelper;
    private static SQLiteDatabase database;
    /**
     * Read from the launching intent in onCreate; -1 when the extra is missing. id_subgeneral
     * selects both the rows and the title.
     */
    public static int id_general;
    public static int id_subgeneral;
    /**
     * Filled by fillTilt on the worker thread and applied with setTitle in
     * create_base.onPostExecute.
     */
    public static String nametilt;
    private myAdapter mAdapter;
    
    /**
     * Display switches; the values here are only defaults until onCreate overwrites each one from
     * preferences.
     */
    private boolean showdollar=true;
    private boolean showprice=true;
    /**
     * mozg unlocks comment and quality editing and is also set by a matching day pair; mega_mozg
     * mirrors only the stored flag and alone decides whether the banner is set up.
     */
    private boolean mozg=false;
    private boolean mega_mozg =false;
    private boolean b_quality=true;
    private boolean b_rar=true;
    private boolean b_comment=true;
    private boolean b_pricerub=false;
    private boolean b_priceedite=true;
    private boolean b_typelist=true;
    /**
     * Index into the NameSort string array, whose entry becomes the ORDER BY clause in fillData.
     */
    int TypeSortMoney;
    /**
     * Column name for the coin name, taken from the string resource in onCreate, so the query
     * reads the column that matches the current locale's resources.
     */
    private String NAME="name_en";
    /**
     * Base location choice from settings: 0 uses the two-argument ExternalDbOpenHelper
     * constructor, any other value, including the -1 default, uses the three-argument one.
     */
    private int path=-1;
    /**
     * Sign appended to computed prices; onCreate sets it to "$" in dollar mode and to empty in
     * ruble mode.
     */
    String znak="";
    /**
     * Exchange rate as text, parsed to float only when b_pricerub is on; onCreate replaces it with
     * the stored value or the kyrs resource.
     */
    String valuedollar = "33";

    /**
     * Filter mode from 0 to 3 used by SetFilter; also the preselected item of the monet_show
     * dialog.
     */
    private int TypeSelectMoney;

    /**
     * Reads every setting first, sets up the banner unless the stored full-version flag is on,
     * then starts create_base; the list and mAdapter exist only after that task finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.monet);

        // The full-version flag is copied to mega_mozg before the day check below, so a day unlock
        // changes mozg but never mega_mozg.
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        mozg=mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
        mega_mozg=mozg;
        // The base path key is a string resource, so the key name lives in resources rather than
        // here.
        path=mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        valuedollar=mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), getString(R.string.kyrs));

        sp= PreferenceManager.getDefaultSharedPreferences(this);

        NAME=getResources().getString(R.string.name);

        // Without the stored flag, the stored day pair can still unlock editing: ADSMONTH is
        // compared with the week of the year, not the month, and ADSDAY with the day of the month.
        // Stored 12 and 20 unlock only on a 20th that falls in week 12. The Integer values are
        // unboxed against the int settings, so the comparison is numeric.
        if(!mozg){
            int dayads= mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
            int monthads= mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
            Calendar calendar = Calendar.getInstance();
            Integer month = calendar.get(Calendar.WEEK_OF_YEAR);
            Integer day = calendar.get(Calendar.DAY_OF_MONTH);
            if(month==monthads&&day==dayads) mozg=true;
        }
        
        // Banner setup depends on mega_mozg, so a day unlock still shows ads while it allows
        // editing.
        if(!mega_mozg) {
            // Any failure while finding or configuring the banner is caught and ignored, so the
            // coin list still loads.
            try {
                BannerAdView mAdViewyandex;
                mAdViewyandex = findViewById(R.id.banner_view);
                mAdViewyandex.setAdUnitId(getString(R.string.banner_ads));
                // Inline banner sized from the screen in getAdSize.
                mAdViewyandex.setAdSize(getAdSize());

                final AdRequest adRequest = new AdRequest.Builder().build();
                // The listener below is attached after loadAd has been called.
                mAdViewyandex.loadAd(adRequest);

                mAdViewyandex.setBannerAdEventListener(new BannerAdEventListener() {
                    @Override
                    public void onAdLoaded() {
                        // The banner is made visible once an ad arrives; if the activity was
                        // already destroyed by then, the view is destroyed right after.
                        mAdViewyandex.setVisibility(View.VISIBLE);
                        if (isDestroyed()) {
                            if (mAdViewyandex != null)
                                mAdViewyandex.destroy();
                        }
                    }

                    // A failed load leaves the banner as it is; the remaining callbacks also do
                    // nothing.
                    @Override
                    public void onAdFailedToLoad(AdRequestError adRequestError) {
                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onLeftApplication() {

                    }

                    @Override
                    public void onReturnedToApplication() {

                    }

                    @Override
                    public void onImpression(ImpressionData impressionData) {

                    }
                });

            }catch (Throwable e){}
        }
        // List style: true picks item_monet, false item_monet2, and it also gates showdollar and
        // b_priceedite below.
        b_typelist=sp.getBoolean(getString(R.string.APP_PREFERENCES_TYPELIST), true);
        id_subgeneral=getIntent().getIntExtra("an.osintsev.region.id_subgeneral",-1);
        id_general=getIntent().getIntExtra("an.osintsev.region.id_general",-1);
        // Both list preferences keep their choice as a string, so it is parsed to an int here; "0"
        // is used when nothing is stored.
        TypeSelectMoney=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "0"));
        TypeSortMoney=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"));
        // The buy icon needs all three: the preference, the first list style, and the name
        // resource equal to name_ru.
        showdollar = sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWDOLLAR), true)&&b_typelist&&getResources().getString(R.string.name).equals("name_ru");
        showprice = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICE), true);
        b_rar = sp.getBoolean(getString(R.string.APP_PREFERENCES_RAR), true);
        b_comment = sp.getBoolean(getString(R.string.APP_PREFERENCES_COMMENT), true);
        b_quality = sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY), true);
        b_pricerub = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB), false);

        // Price editing defaults to off here and also needs the first list style.
        b_priceedite = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICEEDITE), false)&&b_typelist;

        // Ruble mode shows plain numbers; dollar mode appends "$" in GetPrice.
        if(!b_pricerub){
            znak="$";
        }else{
            znak="";
        }
        // Loading runs off the UI thread; until it finishes mAdapter is null, which the update
        // tasks and notifyData check for.
        new create_base().execute();
    }

    /**
     * Converts the screen size from pixels to density-independent units for the inline banner:
     * 1080 by 2340 pixels at density 2.75 gives a width of 393 and a height of 851 / 5 = 170.
     */
    private BannerAdSize getAdSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        int adWidth = Math.round(widthPixels / density);
        // The height is rounded first, then divided as an int, so the fraction is dropped: 851 / 5
        // is 170.
        int adHeight =  Math.round(displayMetrics.heightPixels / density)/5;
        return BannerAdSize.inlineSize(this, adWidth, adHeight);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the menu holding the export and filter items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.monet, menu);
        return true;
    }

    /**
     * Saves a count change for the list index in params[0]. Setting a count of zero also resets
     * quality to 0 in the database and in nquality, so the row shows the empty quality icon.
     * onPostExecute refilters because a new count can move the row in or out of modes 1 to 3.
     */
    private class updatemonet_base extends AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            if(mAdapter!=null) {
                SetFilter();
                notifyData();
            }
        }
        @Override
        protected Void doInBackground(Integer... params) {
            // Runs on the worker thread; the count was already put into nnmonet by the caller, so
            // this only writes it to the database.
            SetCountMonet(idlist.get(params[0]), nnmonet.get(params[0]));
            if(nnmonet.get(params[0])==0) {
                SetQualityMonet(idlist.get(params[0]), 0);
                nquality.set(params[0], 0);
            }
            return null;
        }
    }
    
    /**
     * Writes the nquality value already set by onActivityResult for the index in params[0], then
     * redraws the list; quality does not affect the filter, so no refilter is needed.
     */
    private class updatequality_base extends AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            if(mAdapter!=null) {
                notifyData();
            }
        }
        @Override
        protected Void doInBackground(Integer... params) {
            SetQualityMonet(idlist.get(params[0]), nquality.get(params[0]));

            return null;
        }
    }

    /**
     * Stores the comment already placed in s_comment for the given index; the redraw switches the
     * notepad icon between the filled and empty form.
     */
    private class updatecomment_base extends AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            if(mAdapter!=null) {
                notifyData();
            }
        }
        @Override
        protected Void doInBackground(Integer... params) {
            SetCommentMonet(idlist.get(params[0]), s_comment.get(params[0]));

            return null;
        }
    }
    /**
     * Stores the own price already placed in s_myprice; after the redraw GetPrice shows it in
     * place of the computed price.
     */
    private class updateprice_base extends AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            if(mAdapter!=null) {
                notifyData();
            }
        }
        @Override
        protected Void doInBackground(Integer... params) {
            SetMypriceMonet(idlist.get(params[0]), s_myprice.get(params[0]));

            return null;
        }
    }

    /**
     * Synchronized, and a no-op before create_base has built the adapter.
     */
    private synchronized void notifyData() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds listRazdel from nnmonet by mode: 0 keeps all rows, 1 rows with count 0, 2 rows with
     * count above 0, 3 rows with count above 1. Counts [0, 2, 1] give [0] in mode 1, [1, 2] in
     * mode 2 and [1] in mode 3. Any other mode leaves the list empty.
     */
    private void SetFilter(){
        listRazdel.clear();

        switch (TypeSelectMoney)
        {
            case 0:
                for(int i=0; i<nnmonet.size(); i++)
                    listRazdel.add(i);
                break;
            case 1:
                for(int i=0; i<nnmonet.size(); i++)
                    if(nnmonet.get(i)==0)
                        listRazdel.add(i);
                break;
            case 2:
                for(int i=0; i<nnmonet.size(); i++)
                    if(nnmonet.get(i)>0)
                        listRazdel.add(i);
                break;
            case 3:
                for(int i=0; i<nnmonet.size(); i++)
                    if(nnmonet.get(i)>1)
                        listRazdel.add(i);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.mexcel) {
            // The document picker asks where to save; the suggested name is day, month and year
            // joined by underscores with .xls, with MONTH moved from zero-based by adding one.
            Intent fileintent1 = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            fileintent1.addCategory(Intent.CATEGORY_OPENABLE);
            fileintent1.setType("application/x-excel");
            Calendar calendar = Calendar.getInstance();
            String mm=Integer.toString(calendar.get(Calendar.MONTH)+1);
            String namefile=calendar.get(Calendar.DAY_OF_MONTH)+"_"+mm+"_"+calendar.get(Calendar.YEAR)+".xls";
            fileintent1.putExtra(Intent.EXTRA_TITLE, namefile);
            // SaveFile_REQUEST_CODE marks the export request and is checked in onActivityResult
            // together with RESULT_OK.
            startActivityForResult(fileintent1, MyCode.SaveFile_REQUEST_CODE);
        } else if (id == R.id.mcount) {
            monet_show();
        } else if (id == android.R.id.home) {
            // Going up behaves as Back, so the caller gets RESULT_OK here as well.
            onBackPressed();
        }
        return true;
    }

    /**
     * Filter dialog. The one-element array lets the anonymous listeners share and change the
     * selection, since locals they capture must stay effectively final.
     */
    private void monet_show(){
        final int[] choice = {TypeSelectMoney};
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(R.string.Nalichie);
        ad.setNegativeButton(android.R.string.cancel, null);
        ad.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                TypeSelectMoney=choice[0];
                SharedPreferences.Editor edit = sp.edit();
                // Saved as a string to match how onCreate reads the setting; commit writes it at
                // once, before the refilter below.
                edit.putString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), Integer.toString(TypeSelectMoney));
                edit.commit();
                
                if(mAdapter!=null){
                    SetFilter();
                    notifyData();
                }
            }
        });
        // The chosen item is only kept in choice. The positive button makes it TypeSelectMoney
        // and filters; Cancel leaves the filter as it was.
        ad.setSingleChoiceItems(getResources().getStringArray(R.array.monet_style), TypeSelectMoney, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
               choice[0]=arg1;
            }
        });
        ad.create().show();
    }

    /**
     * Runs on create_base's worker thread. Opens the database for the configured path, loads every
     * row of the subsection into fresh parallel lists, so a reload does not append to old rows,
     * then closes it.
     */
    private void fillData() {
        try {
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();

            namelist = new ArrayList<>();
            dvor = new ArrayList<>();
            year = new ArrayList<>();
            price = new ArrayList<>();
            price_xf = new ArrayList<>();
            idlist = new ArrayList<>();
            raritet = new ArrayList<>();
            nnmonet = new ArrayList<>();
            nquality = new ArrayList<>();
            s_comment = new ArrayList<>();
            s_myprice = new ArrayList<>();
            s_pic_revers = new ArrayList<>();

            Cursor c;
            // When rare coins are hidden, rows with raritet 2 are left out of the query, so they
            // never reach the lists, the filter or the export.
            String where_report="";
            if(!b_rar)
                where_report=" and raritet!=2 ";

            // The query is built by concatenation from the localized name column, the subsection
            // id and the sort clause chosen by TypeSortMoney; the row order returned here becomes
            // the list index order.
            c = database.rawQuery("select _id,"+NAME+",raritet,vf,xf,year,value,dvor,quality,coment,myprice,pic_revers" +
                    " from monets where id_subgeneral=" + id_subgeneral+where_report+
                    " ORDER BY "+getResources().getStringArray(R.array.NameSort)[TypeSortMoney],
                    null);

            // Each row is appended to every list in the same step, which keeps the indices
            // aligned.
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("_id"));
                int kol = c.getInt(c.getColumnIndex("value"));
                nnmonet.add(kol);
                idlist.add(id);
                raritet.add(c.getInt(c.getColumnIndex("raritet")));
                namelist.add(c.getString(c.getColumnIndex(NAME)));
                String d_tmp=c.getString(c.getColumnIndex("dvor"));
                // A missing mint becomes a single space, so dvor holds no nulls after loading.
                if (d_tmp == null) d_tmp = " ";
                dvor.add(d_tmp);
                price.add(c.getString(c.getColumnIndex("vf")));
                price_xf.add(c.getString(c.getColumnIndex("xf")));
                year.add(c.getString(c.getColumnIndex("year")));
                nquality.add(c.getInt(c.getColumnIndex("quality")));
                // Comment, own price and picture name are kept as stored, null included.
                s_comment.add(c.getString(c.getColumnIndex("coment")));
                s_myprice.add(c.getString(c.getColumnIndex("myprice")));
                s_pic_revers.add(c.getString(c.getColumnIndex("pic_revers")));
            }
            c.close();
        } catch (final Throwable e) {
            // Runs in doInBackground: the message is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MonetActivity.this, getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        // CloseDB runs after the catch, so the database is closed whether the load worked or
        // failed.
        CloseDB();
    }
    
    /**
     * Reads the subsection name for the title. With several rows the last one wins; with none,
     * nametilt keeps whatever it held before.
     */
    private void fillTilt(){// Название раздела из базы
        try {
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();

            Cursor c;
            c = database.rawQuery("select "+NAME+" from subgeneral where _id="+id_subgeneral, null);
            while (c.moveToNext()) {// Цикл по рядам
                nametilt = c.getString(c.getColumnIndex(NAME));
            }
            c.close();
        } catch (final Throwable e) {
            // Runs in doInBackground: the message is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MonetActivity.this, getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
    }
    
    /**
     * Builds the displayed price. An empty vf gives null and a non-empty own price is returned as
     * typed. Otherwise quality picks the base: G, VG and F are 0.1, 0.25 and 0.5 of vf, VF and
     * unknown codes take vf, XF takes xf, UNC takes 1.25 times xf, and a copy gets the copy label.
     * In ruble mode the rate k multiplies it: xf "3", rate "70" and UNC give 262.5, rounded to
     * "263".
     */
    private String GetPrice(String str, String str2,int quality,int posit){
        if(str.equals(""))
            return null;
        
        // The own price overrides any calculation and gets no rate or sign.
        if(!s_myprice.get(posit).equals(""))
            return s_myprice.get(posit).toString();

        // k stays 1 in dollar mode, leaving the catalogue value unchanged.
        float k=1;
        if(b_pricerub){
            k=Float.parseFloat(valuedollar);// курс доллара
        }

        switch (quality) { // В зависимости от качества
            case 1: // G
                str = Float.toString((float)(0.1*Float.parseFloat(str)*k));
                break;
            case 2: // VG
                str = Float.toString((float)(0.25*Float.parseFloat(str)*k));
                break;
            case 3: // F
                str = Float.toString((float)(0.5*Float.parseFloat(str)*k));
                break;
            case 4: // VF
                str = Float.toString(Float.parseFloat(str)*k);
                break;
            case 5: // XF
                str = Float.toString(Float.parseFloat(str2)*k);
                break;
            case 6: // UNC
                str = Float.toString((float)(Float.parseFloat(str2)*k*1.25));
                break;
            case 7: // Копия
                str = getString(R.string.copy);
                break;
            default:
                str = Float.toString(Float.parseFloat(str)*k);
                break;
        }

        if(b_pricerub&&quality!=7){
            // ROUND_HALF_UP rounds to a whole number. In dollar mode the value keeps
            // Float.toString form, so vf "40" at VG gives "10.0$".
            str = new BigDecimal(Float.parseFloat(str)).setScale(0, BigDecimal.ROUND_HALF_UP)+"";
        }
        
        // The dollar sign is added only in dollar mode and never to the copy label.
        if(!b_pricerub&&quality!=7)
            str+=znak;
        
        return str;
    }
    
        /**
         * Same formula as GetPrice, used to prefill the price editor: no sign is added and a copy
         * gives "0", so the editor gets a plain number. In dollar mode vf "10" at F gives "5.0";
         * in ruble mode it is rounded to a whole number.
         */
        private String GetPriceEdite(String str, String str2,int quality,int posit){
        if(str.equals(""))
            return null;
        
        if(!s_myprice.get(posit).equals(""))
            return s_myprice.get(posit).toString();

        float k=1;
        if(b_pricerub){
            k=Float.parseFloat(valuedollar);
        }

        switch (quality) { // В зависимости от качества
            case 1: // G
                str = Float.toString((float)(0.1*Float.parseFloat(str)*k));
                break;
            case 2: // VG
                str = Float.toString((float)(0.25*Float.parseFloat(str)*k));
                break;
            case 3: // F
                str = Float.toString((float)(0.5*Float.parseFloat(str)*k));
                break;
            case 4: // VF
                str = Float.toString(Float.parseFloat(str)*k);
                break;
            case 5: // XF
                str = Float.toString(Float.parseFloat(str2)*k);
                break;
            case 6: // UNC
                str = Float.toString((float)(Float.parseFloat(str2)*k*1.25));
                break;
            case 7: // Копия
                str="0";
                break;
            default:
                str = Float.toString(Float.parseFloat(str)*k);
                break;
        }
        if(b_pricerub&&quality!=7){
            str = new BigDecimal(Float.parseFloat(str)).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
        }
        return str;
    }

    /**
     * Loads the coin picture from the assets folder by its pic_revers name plus ".gif". On any
     * failure it shows a toast and returns null, which clears the image in the row.
     */
    private Drawable GetImageDrawable(int posit) {
        InputStream in;
        Drawable d = null;
        try {
            in = getAssets().open(s_pic_revers.get(posit) + ".gif");
            Drawable icon = Drawable.createFromStream(in, null);
            in.close();
            d = icon;

        } catch (Throwable t) {
            Toast.makeText(this, getResources().getString(R.string.errorimg)+t.toString(), Toast.LENGTH_LONG).show();
        }
        return d;
    }

    /**
     * Binds one row per entry of listRazdel; every lookup goes through listRazdel.get(position) to
     * reach the parallel lists.
     */
    public class myAdapter extends BaseAdapter{
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts only the filtered rows, so SetFilter has to run before notifyDataSetChanged
            // after any count change.
            return listRazdel.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the adapter position, not the row index behind it.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolderMonet holder;

            if (convertView == null) {
                // b_typelist is fixed after onCreate, so a recycled view always has the layout
                // this branch would choose.
                if(b_typelist)
                    convertView = mLayoutInflater.inflate(R.layout.item_monet, null);
                else
                    convertView = mLayoutInflater.inflate(R.layout.item_monet2, null);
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
                convertView.setTag(holder);
            } else {// здесь холдер уже не создаётся, а берётся сохранённый
                holder = (ViewHolderMonet) convertView.getTag();
            }

            // The pen appears only for rows that are not rare and only when price editing is
            // enabled.
            if(raritet.get(listRazdel.get(position))!=2&&b_priceedite)
                holder.ipen.setVisibility(View.VISIBLE);
            else
                holder.ipen.setVisibility(View.GONE);

            // Opens the price editor prefilled with the computed price, or with the own price if
            // one is set; its result code 15 and the row index as request code lead back to
            // updateprice_base.
            holder.ipen.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    String s=GetPriceEdite(price.get(listRazdel.get(position)).toString(),
                            price_xf.get(listRazdel.get(position)).toString(),
                            nquality.get(listRazdel.get(position)), listRazdel.get(position));

                    Intent intent = new Intent(MonetActivity.this, EditePrice.class);
                    intent.putExtra("an.osintsev.region.edite", s);
                    intent.putExtra("an.osintsev.region.name_monet", namelist.get(listRazdel.get(position)).toString()+" "+year.get(listRazdel.get(position)).toString()+" "+dvor.get(listRazdel.get(position)).toString());
                    startActivityForResult(intent, listRazdel.get(position));
                }
            });
            
            // INVISIBLE keeps the icon's space in the row, unlike GONE used for the pen.
            if(showdollar) {
                holder.imageByi.setVisibility(View.VISIBLE);
            }else{
                holder.imageByi.setVisibility(View.INVISIBLE);
            }

            // A filled notepad marks a non-empty comment; both null and empty show the empty
            // notepad.
            if(s_comment.get(listRazdel.get(position))!=null){
                if(!s_comment.get(listRazdel.get(position)).toString().equals("")) {
                    holder.icomment.setImageResource(R.drawable.notepad);
                }else {
                    holder.icomment.setImageResource(R.drawable.notepad_wb);
                }
            }else{
                holder.icomment.setImageResource(R.drawable.notepad_wb);
            }

            if(b_comment){
                holder.icomment.setVisibility(View.VISIBLE);
                holder.icomment.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view){
                        // Editing is allowed when mozg is set, either by the stored flag or by
                        // today matching the stored day pair. Otherwise a dialog offers the two
                        // full-version routes, and both return under FullVersion_REQUEST_CODE.
                        if(mozg) {
                            String s="";
                            if(s_comment.get(listRazdel.get(position))!=null)
                                 s=s_comment.get(listRazdel.get(position)).toString();

                            Intent intent = new Intent(MonetActivity.this, AddCommentActivity.class);
                            intent.putExtra("an.osintsev.region.comment", s);
                            intent.putExtra("an.osintsev.region.name_monet", namelist.get(listRazdel.get(position)).toString()+" "+year.get(listRazdel.get(position)).toString()+" "+dvor.get(listRazdel.get(position)).toString());
                            startActivityForResult(
                                    intent,listRazdel.get(position));
                        }else{
                            new AlertDialog.Builder(MonetActivity.this, R.style.MyAlertDialog)
                                    .setTitle(getResources().getString(R.string.remarkHint))
                                    .setMessage(getResources().getString(R.string.msg_fullver))
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .setNeutralButton(getResources().getString(R.string.byionlyfull),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    GotoFullversionBuy();
                                                }
                                            })
                                    .setPositiveButton(getResources().getString(R.string.byidayfull),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    GotoFullversionOnDay();
                                                }
                                            })
                                    .create()
                                    .show();
                        }
                    }
                });

            }else{
                holder.icomment.setVisibility(View.INVISIBLE);
            }

            // Picks the quality badge; 0 and any code outside 1 to 7 show q_zero.
            switch (nquality.get(listRazdel.get(position))){
                case 1: // G
                    holder.iquality.setImageResource(R.drawable.q_g);
                    break;
                case 2: // VG
                    holder.iquality.setImageResource(R.drawable.q_vg);
                    break;
                case 3: // F
                    holder.iquality.setImageResource(R.drawable.q_f);
                    break;
                case 4: // VF
                    holder.iquality.setImageResource(R.drawable.q_vf);
                    break;
                case 5: // XF
                    holder.iquality.setImageResource(R.drawable.q_xf);
                    break;
                case 6: // UNC
                    holder.iquality.setImageResource(R.drawable.q_unc);
                    break;
                case 7: // Копия
                    holder.iquality.setImageResource(R.drawable.q_copy);
                    break;
                default:
                    holder.iquality.setImageResource(R.drawable.q_zero);
                    break;
            }

            // Quality can be set only for owned coins: with a count of zero the badge is hidden
            // and has no effect.
            if(b_quality&&nnmonet.get(listRazdel.get(position))>0) {
                holder.iquality.setVisibility(View.VISIBLE);
                holder.iquality.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if(mozg) {
                            Intent intent = new Intent(MonetActivity.this, AddQualityActivity.class);
                            intent.putExtra("an.osintsev.region.quality", nquality.get(listRazdel.get(position)));
                            intent.putExtra("an.osintsev.region.name_monet", namelist.get(listRazdel.get(position)).toString() + " " + year.get(listRazdel.get(position)).toString() + " " + dvor.get(listRazdel.get(position)).toString());

                            startActivityForResult(
                                    intent, listRazdel.get(position));
                        }else{
                            new AlertDialog.Builder(MonetActivity.this, R.style.MyAlertDialog)
                                    .setTitle(getResources().getString(R.string.Quality))
                                    .setMessage(getResources().getString(R.string.msg_fullver))
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .setNeutralButton(getResources().getString(R.string.byionlyfull),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    GotoFullversionBuy();
                                                }
                                            })
                                    .setPositiveButton(getResources().getString(R.string.byidayfull),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    GotoFullversionOnDay();
                                                }
                                            })
                                    .create()
                                    .show();
                        }
                    }
                });
            }else{
                holder.iquality.setVisibility(View.INVISIBLE);
            }

            // Opens the coin's detail screen by database id; its result returns through
            // onActivityResult with the row index as request code, like the editors.
            holder.image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(MonetActivity.this, FullMonetActivity.class);
                    intent.putExtra("an.osintsev.region.id_monet", idlist.get(listRazdel.get(position)));
                    startActivityForResult(intent, listRazdel.get(position));
                }
            });

            // With count 0 a tap marks one coin at once without a screen; with a count above 0 it
            // opens the count editor.
            holder.nmon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if(nnmonet.get(listRazdel.get(position))==0){
                        // The list is changed first so the worker task writes the new value.
                        nnmonet.set(listRazdel.get(position),1);
                        new updatemonet_base().execute(listRazdel.get(position));
                    }else {
                        Intent intent = new Intent(MonetActivity.this, AddMonetActivity.class);
                        intent.putExtra("an.osintsev.region.kol_monet", nnmonet.get(listRazdel.get(position)));
                        intent.putExtra("an.osintsev.region.name_monet", namelist.get(listRazdel.get(position)).toString() + " " + year.get(listRazdel.get(position)).toString() + " " + dvor.get(listRazdel.get(position)).toString());
                        startActivityForResult(intent, listRazdel.get(position));
                    }
                }
            });

            // The picture is read from assets on the UI thread at every bind.
            holder.image.setImageDrawable(GetImageDrawable(listRazdel.get(position)));
            holder.nmonet.setText(namelist.get(listRazdel.get(position)).toString());
            holder.myear.setText(year.get(listRazdel.get(position)).toString());

            // dvor holds no nulls after fillData, so the else branch is a fallback.
            if(dvor.get(listRazdel.get(position))!=null)
                holder.mdvor.setText(dvor.get(listRazdel.get(position)).toString());
            else
                holder.mdvor.setText("");

            // The count is shown as the button's text.
            holder.nmon.setText(nnmonet.get(listRazdel.get(position)).toString());

            // The three checks cover every int, so a recycled button always gets a fresh
            // background: above 1, below 1 and exactly 1.
            if(nnmonet.get(listRazdel.get(position)) > 1) {
                holder.nmon.setBackgroundResource(R.drawable.buttonedit1);
            }

            if( nnmonet.get(listRazdel.get(position)) < 1 ) {
                holder.nmon.setBackgroundResource(R.drawable.buttonedit2);
            }
            if( nnmonet.get(listRazdel.get(position)) == 1 ) {
                holder.nmon.setBackgroundResource(R.drawable.buttonedit0);
            }
            
            // The shop link is built from the name, year and mint texts just set in this holder,
            // so it always matches the row on screen.
            holder.imageByi.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getResources().getString(R.string.buyhttp)+holder.nmonet.getText().toString()+" "+holder.myear.getText().toString()+" "+holder.mdvor.getText().toString()+"&partner=PARTNER_ID"));
                    startActivity(i);
                }
            });

            // Rarity picks the frame and price text: 1 shows the computed price, 2 shows the copy
            // or rare label, and any other value shows the computed price, or the nominal label
            // when vf is the string "0".
            switch (raritet.get(listRazdel.get(position))){
                case 1:
                    holder.image.setBackgroundResource(R.drawable.image2);
                    holder.pri.setText(getResources().getString(R.string.price) + " " + GetPrice(price.get(listRazdel.get(position)).toString(), price_xf.get(listRazdel.get(position)).toString(), nquality.get(listRazdel.get(position)),listRazdel.get(position)));
                    holder.pri.setTextColor(getResources().getColor(R.color.Black));
                    break;
                case 2:
                    if(nquality.get(listRazdel.get(position))==7) {
                        holder.image.setBackgroundResource(R.drawable.image3);
                        holder.pri.setText(getResources().getString(R.string.price_copy));
                        holder.pri.setTextColor(getResources().getColor(R.color.Black));
                    }else {
                        holder.image.setBackgroundResource(R.drawable.image3);
                        holder.pri.setText(getResources().getString(R.string.price_rar));
                        holder.pri.setTextColor(getResources().getColor(R.color.raritet2));
                    }
                    break;
                default:
                    holder.image.setBackgroundResource(R.drawable.image1);
                    if(!price.get(listRazdel.get(position)).equals("0"))
                        
                        holder.pri.setText(getResources().getString(R.string.price) + " " + GetPrice(price.get(listRazdel.get(position)).toString(), price_xf.get(listRazdel.get(position)).toString(), nquality.get(listRazdel.get(position)),listRazdel.get(position)));
                    else
                        holder.pri.setText(getResources().getString(R.string.price_nom));
                    holder.pri.setTextColor(getResources().getColor(R.color.Black));
                    break;
            }

            // Hiding keeps the row height unchanged because INVISIBLE keeps the text view's space.
            if(showprice) {
                holder.pri.setVisibility(View.VISIBLE);
            }else{
                holder.pri.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Caches the row's views in the view tag so a recycled row skips the findViewById calls.
     */
    static class ViewHolderMonet{
        ImageView ipen;
        ImageView image;
        ImageView imageByi;
        ImageView iquality;
        ImageView icomment;
        TextView nmonet;
        TextView nmon;
        TextView myear;
        TextView mdvor;
        TextView pri;
    }

    /**
     * Loads the rows and the title behind an indeterminate progress dialog, then builds the
     * adapter on the UI thread.
     */
    private class create_base extends AsyncTask<Void, Void, Void> {
        ProgressDialog WaitingDialog;
        @Override
        protected void onPreExecute() {
            WaitingDialog = ProgressDialog.show(MonetActivity.this,
                    getResources().getString(R.string.mycollectionhead),
                    getResources().getString(R.string.createbody),
                    true);
        }

        @Override
        protected void onPostExecute(Void result) {
            // The filter is built before the adapter is attached, so the first getCount already
            // sees the filtered rows.
            SetFilter();
            listview = findViewById(R.id.gvMonet);
            mAdapter = new myAdapter(MonetActivity.this);
            listview.setAdapter(mAdapter);
            // Applies the title read by fillTilt in the background.
            setTitle(nametilt);
            // The dialog is dismissed only if it is still shown.
            if (WaitingDialog != null && WaitingDialog.isShowing())
                WaitingDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // fillData runs before fillTilt; each opens and closes the database, so they do not
            // share a connection.
            fillData();
            fillTilt();
            return null;
        }
    }

    /**
     * Sets the quality code of one row by database id; both numbers are put into the SQL as text.
     * Runs on an AsyncTask worker and reports errors through the UI thread.
     */
    private void SetQualityMonet(int id_mon, int quality) {
        try {
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();

            String query="update monets set quality="+Integer.toString(quality)+" WHERE _id="+Integer.toString(id_mon);
            database.execSQL(query);

        } catch (final Throwable e) {
            // Runs in doInBackground: the message is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MonetActivity.this, getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
    }

    /**
     * The comment is passed as a bind argument, so quotes and other characters in the text are
     * stored unchanged.
     */
    private void SetCommentMonet(int id_mon, String comment) {
        try {
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();

            String query="update monets set coment=? WHERE _id="+Integer.toString(id_mon);
            database.execSQL(query, new Object[]{comment});

        } catch (final Throwable e) {
            // Runs in doInBackground: the message is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MonetActivity.this, getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
    }
    
    /**
     * The own price is bound the same way; an empty string stored here is what GetPrice reads as
     * no own price.
     */
    private void SetMypriceMonet(int id_mon, String myprice) {
        try {
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();

            String query="update monets set myprice=? WHERE _id="+Integer.toString(id_mon);
            database.execSQL(query, new Object[]{myprice});

        } catch (final Throwable e) {
            // Runs in doInBackground: the message is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MonetActivity.this, getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
    }

    /**
     * Writes the owned count for one row; a count of zero is paired with SetQualityMonet in
     * updatemonet_base.
     */
    private void SetCountMonet(int id_mon, int kol) {
        try {
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();

            String query="update monets set value="+Integer.toString(kol)+" WHERE _id="+Integer.toString(id_mon);
            database.execSQL(query);

        } catch (final Throwable e) {
            // Runs in doInBackground: the message is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MonetActivity.this, getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes double as row indices. Every list editor is started with the index into
        // the parallel lists as its request code, so any code other than FullVersion_REQUEST_CODE
        // is read as a list index. A row whose index happens to equal FullVersion_REQUEST_CODE or
        // SaveFile_REQUEST_CODE is routed to those special branches instead.
        if(requestCode==MyCode.FullVersion_REQUEST_CODE){
            // Reloads both flags after either full-version screen, repeating the day check from
            // onCreate; the banner set up in onCreate is not changed here.
            mozg=mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);
            mega_mozg=mozg;
            if(!mozg) {
                int dayads= mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
                int monthads= mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
                Calendar calendar = Calendar.getInstance();
                Integer month = calendar.get(Calendar.WEEK_OF_YEAR);
                Integer day = calendar.get(Calendar.DAY_OF_MONTH);
                if(month==monthads&&day==dayads) mozg=true;
            }
        }else {
            // The document picker also returns RESULT_OK, but its intent carries no count extra,
            // so getIntExtra gives -1 and no count is changed.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    int kol = data.getIntExtra("an.osintsev.region.kol.monet", -1);
                    if (kol != -1) {
                        nnmonet.set(requestCode, kol);
                        new updatemonet_base().execute(requestCode);
                    }
                }
            }

            // Result code 10 carries a new quality code; -1 means the extra was missing and
            // nothing changes.
            if (resultCode == 10) {
                if (data != null) {
                    int quality = data.getIntExtra("an.osintsev.region.quality", -1);
                    if (quality != -1) {
                        nquality.set(requestCode, quality);
                        new updatequality_base().execute(requestCode);
                    }
                }
            }

            // Result code 13 carries the edited comment; it is stored even when the extra is
            // missing, which leaves null in s_comment.
            if (resultCode == 13) {
                if (data != null) {
                    String comment = data.getStringExtra("an.osintsev.region.comment");
                    s_comment.set(requestCode, comment);
                    new updatecomment_base().execute(requestCode);
                }
            }
            
            // Result code 15 carries the own price from the price editor, which replaces the
            // computed price in GetPrice.
            if (resultCode == 15) {
                if (data != null) {
                    String myprice = data.getStringExtra("an.osintsev.region.edite");
                    s_myprice.set(requestCode, myprice);
                    new updateprice_base().execute(requestCode);
                }
            }
            
            // Export writes the rows now shown, in list order, to a file and then copies it into
            // the chosen document.
            if (requestCode == MyCode.SaveFile_REQUEST_CODE && resultCode == RESULT_OK) {
                if (data != null) {
                    File oPutFile = null;
                    WritableWorkbook w = null;
                    try {
                        oPutFile=FileUtil.from(this, data.getData());
                        
                        w=Workbook.createWorkbook(oPutFile);

                        WritableSheet s=w.createSheet("Page1",0);
                        // nom is the column of the next header cell; the header fills row 0 with
                        // name, mint, year, quality, count and comment in columns 0 to 5, and nom
                        // moves on only after addCell succeeds.
                        int nom=0;
                        //Шапка
                        Label a1=new Label(0,nom,getResources().getString(R.string.name_monet));
                        try {
                            s.addCell(a1);
                            nom++;
                        } catch (jxl.write.biff.RowsExceededException e) {
                            Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        Label a12=new Label(nom,0,getResources().getString(R.string.dvor));
                        try {
                            s.addCell(a12);
                            nom++;
                        } catch (jxl.write.biff.RowsExceededException e) {
                            Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        Label a4=new Label(nom,0,getResources().getString(R.string.year));
                        try {
                            s.addCell(a4);
                            nom++;
                        } catch (jxl.write.biff.RowsExceededException e) {
                            Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        
                        Label a7=new Label(nom,0,getResources().getString(R.string.Quality));
                        try {
                            s.addCell(a7);
                            nom++;
                        } catch (jxl.write.biff.RowsExceededException e) {
                            Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        
                        Label a8=new Label(nom,0,getResources().getString(R.string.Count));
                        try {
                            s.addCell(a8);
                            nom++;
                        } catch (jxl.write.biff.RowsExceededException e) {
                            Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        
                        Label a9=new Label(nom,0,getResources().getString(R.string.Comment));
                        try {
                            s.addCell(a9);
                        } catch (jxl.write.biff.RowsExceededException e) {
                            Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        //Тело
                        for(int i=0;i<listRazdel.size();i++){
                            // Row i of the filtered list goes to sheet row i + 1, under the
                            // header; nom restarts at column 0 for each coin.
                            nom=0;
                            Label b1=new Label(nom,i+1,namelist.get(listRazdel.get(i)).toString());
                            try {
                                s.addCell(b1);
                                nom++;
                            } catch (jxl.write.biff.RowsExceededException e) {
                                Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            // A null mint is written as an empty cell.
                            String dvor_str="";
                            if (dvor.get(listRazdel.get(i)) != null)
                                dvor_str=dvor.get(listRazdel.get(i)).toString();

                            Label b12=new Label(nom,i+1,dvor_str);
                            try {
                                s.addCell(b12);
                                nom++;
                            } catch (jxl.write.biff.RowsExceededException e) {
                                Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            Label b4=new Label(nom,i+1,year.get(listRazdel.get(i)).toString());
                            try {
                                s.addCell(b4);
                                nom++;
                            } catch (jxl.write.biff.RowsExceededException e) {
                                Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            
							// Quality codes are written as letter grades, "Copy" for 7 and an
							// empty cell for anything else.
							String quality_str="";
                            switch (nquality.get(listRazdel.get(i))){
                                case 1:
                                    quality_str="G";
                                    break;
                                case 2:
                                    quality_str="VG";
                                    break;
                                case 3:
                                    quality_str="F";
                                    break;
                                case 4:
                                    quality_str="VF";
                                    break;
                                case 5:
                                   quality_str="XF";
                                    break;
                                case 6:
                                    quality_str="UNC";
                                    break;
                                case 7:
                                    quality_str="Copy";
                                    break;
                                default:
                                    quality_str="";
                                    break;
                            }
                            
                            Label bq=new Label(nom,i+1,quality_str);
                            try {
                                s.addCell(bq);
                                nom++;
                            } catch (jxl.write.biff.RowsExceededException e) {
                                Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            // The count cell holds the number as text, since Label writes strings.
                            Label bk=new Label(nom,i+1,nnmonet.get(listRazdel.get(i)).toString());
                            try {
                                s.addCell(bk);
                                nom++;
                            } catch (jxl.write.biff.RowsExceededException e) {
                                Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            // A null comment is written as an empty cell.
                            String comment_str="";
                            if (s_comment.get(listRazdel.get(i)) != null) {
                                comment_str=s_comment.get(listRazdel.get(i)).toString();
                            }

                            Label b13=new Label(nom,i+1,comment_str);
                            try {
                                s.addCell(b13);
                            } catch (jxl.write.biff.RowsExceededException e) {
                                Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }

                        // The workbook must be written and closed before the temp file is copied,
                        // or the copy would miss its content: a failed close copies nothing.
                        w.write();

                        try {
                            w.close();
                        } catch (WriteException e) {
                            Toast.makeText(MonetActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            return;
                        }

                    } catch (IOException e) {
                        Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        // When building the workbook fails, nothing is copied into the chosen
                        // document; a workbook already opened still releases its temp file.
                        try {
                            if (w != null) w.close();
                        } catch (Exception closeError) {
                        }
                        return;
                    }

                    // Copies the finished file into the document picked by the user through the
                    // content resolver, 1024 bytes at a time.
                    OutputStream out = null;
                    FileInputStream fs = null;
                    try {
                        out = getContentResolver().openOutputStream(data.getData());
                        fs = new FileInputStream(oPutFile);

                        // копирование временного файла в выбранный документ
                        byte[] buffer = new byte[1024];
                        int read;
                        // read returns -1 at the end of the file; only the bytes actually read are
                        // written.
                        while ((read = fs.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        // The success message appears only after the whole file was copied.
                        Toast.makeText(this, getResources().getString(R.string.msg_excelsave), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                    } finally {
                        // Either stream is null when opening it failed.
                        try {
                            if (fs != null)
                                fs.close();
                            if (out != null)
                                out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Both full-version routes use FullVersion_REQUEST_CODE, so a single branch in
     * onActivityResult reloads the flags.
     */
    private void GotoFullversionOnDay(){
        // Opens the screen for the one-day unlock.
        Intent intent=new Intent(this,AdsShow.class);
        startActivityForResult(intent, MyCode.FullVersion_REQUEST_CODE);
    }

    private void GotoFullversionBuy(){
        // Opens the purchase screen for the full version.
        Intent intent=new Intent(this,FullVersion.class);
        startActivityForResult(intent, MyCode.FullVersion_REQUEST_CODE);
    }
    
    /**
     * Closes and clears the shared database and helper; with both null a second call does nothing.
     * Every database method calls it at the end, and onDestroy calls it once more.
     */
    public void CloseDB(){
        if(database != null) {
            database.close();
            database = null;
        }
        if(dbOpenHelper != null){
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }
    
    @Override
    public void onBackPressed() {
        // The caller always receives RESULT_OK with an empty intent when this screen is left by
        // Back.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes any database left open by an unfinished task before the activity goes away.
        CloseDB();
        super.onDestroy();
    }
}
