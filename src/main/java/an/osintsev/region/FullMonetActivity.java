/*
 * Shows the details of one coin, picked by the id_monet intent extra, as a list of strings.
 * onCreate reads the settings and opens the bundled database through ExternalDbOpenHelper.
 * fillData then queries that monets row, loads its obverse and reverse images from assets, fills
 * listdata in label-then-value pairs and closes the database. myAdapter renders listdata, so
 * fillData must finish before the adapter is set. onClick opens the coin's web page, built from
 * the row's http column.
 */
package an.osintsev.region;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

public class FullMonetActivity extends Activity {

    /**
     * File name passed to both ExternalDbOpenHelper constructors.
     */
    private final String DB_NAME = "region.db";
    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;
    /**
     * Row id from the intent extra, or -1 if the extra is absent; it is used directly in the
     * query.
     */
    private int id_monet;
    /**
     * Flat list read by myAdapter. Even indices hold labels and odd indices hold the matching
     * values, because every add in fillData comes in pairs.
     */
    private ArrayList<String> listdata;

    private final String http = "http://www.coinclub.example/region/";
    /**
     * Full page address. It stays empty when the row's http column is null, and butFull is hidden
     * in that case.
     */
    private String adres = "";
    /**
     * True only when the user turned ruble prices on and the locale's name column is name_ru;
     * converted prices then use valuedollar.
     */
    boolean b_pricerub = false;
    private ListView listview;
    private SharedPreferences sp;
    /**
     * Column names for the localized coin name and edge. onCreate replaces both from resources
     * before any query runs.
     */
    private String NAME = "name_en";
    private String Gurt = "gurt_en";
    /**
     * Exchange rate as text, parsed with Float.parseFloat during price conversion; defaults to 33
     * when the setting is missing.
     */
    String valuedollar = "33";
    private final String APP_PREFERENCES = "mysettings";
    private SharedPreferences mSettings;
    /**
     * Database location choice. 0 selects the two-argument helper constructor; any other value,
     * including the -1 default, selects the three-argument one.
     */
    private int path = -1;
    private Button butFull;
    private String nametilt;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullinfo);

        Intent intent = getIntent();
        id_monet = intent.getIntExtra("an.osintsev.region.id_monet", -1);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // path comes from the private "mysettings" file, while b_pricerub comes from the default
        // shared preferences.
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        b_pricerub = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB), false);
        // The ruble option is honored only in the name_ru locale; elsewhere it is forced off even
        // if it is saved as on.
        if (b_pricerub) {
            if (!getResources().getString(R.string.name).equals("name_ru")) {
                b_pricerub = false;
            }
        }

        valuedollar = mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), "33");
        NAME = getResources().getString(R.string.name);
        Gurt = getResources().getString(R.string.namegyrt);

        if (path==0){
            dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
        }else {
            dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
        }

        // The database stays open only until fillData calls CloseDB.
        database = dbOpenHelper.openDataBase();
        // butFull must be looked up before fillData, which hides it when the row has no link.
        butFull = findViewById(R.id.butfull);

        // fillData fills listdata first, so the adapter sees the complete list when it is created.
        fillData();
        listview = findViewById(R.id.GridMonet);
        listview.setAdapter(new myAdapter(this));

    }



    /**
     * Turns each non-null column into a label/value pair in a fixed order: name, year, dvor,
     * tiraz, bitkin (Russian only), splav, massa, diametr, edge, vf, xf, myprice. Any Throwable,
     * such as a missing asset image or column, closes the cursor and shows a toast with the error
     * text. Pairs added before the failure stay in the list. CloseDB runs on both paths.
     */
    private void fillData() {
        listdata = new ArrayList<String>();
        ImageView iconavers = findViewById(R.id.iconavers);
        ImageView iconrevers = findViewById(R.id.iconrevers);
        Cursor cursor = null;
        try {
            String selectQuery = "select * from monets where _id="+ id_monet +" ORDER BY _id ASC";
            cursor = database.rawQuery(selectQuery, null);

            // If several rows matched, each would append its own set of pairs.
            while (cursor.moveToNext()){
                // Image columns hold an asset base name with ".gif" appended; a null value hides
                // that view instead.
                String sname = cursor.getString(cursor.getColumnIndex("pic_revers"));
                if (sname!=null){
                    AssetManager mngr = getAssets();
                    InputStream in = mngr.open(sname + ".gif");
                    Drawable image = Drawable.createFromStream(in, null);
                    in.close();
                    iconrevers .setVisibility(View.VISIBLE);
                    iconrevers.setImageDrawable(image);
                }else {
                    iconrevers.setVisibility(View.GONE);
                }
                String soname = cursor.getString(cursor.getColumnIndex("pic_avers"));
                if (soname!=null){
                    AssetManager mngr = getAssets();
                    InputStream in = mngr.open(soname + ".gif");
                    Drawable image = Drawable.createFromStream(in, null);
                    in.close();
                    iconavers.setVisibility(View.VISIBLE);
                    iconavers.setImageDrawable(image);
                }else {
                    iconavers.setVisibility(View.GONE);
                }
                String str = cursor.getString(cursor.getColumnIndex(NAME));
                if (str != null) {
                    listdata.add(getResources().getString(R.string.name_monet));
                    listdata.add(str);
                }

                str = cursor.getString(cursor.getColumnIndex("year"));
                if (str != null) {
                    listdata.add(getResources().getString(R.string.year));
                    listdata.add(str);
                }

                str = cursor.getString(cursor.getColumnIndex("dvor"));
                if (str != null) {
                    // dvor is also skipped when empty, while the other text columns are skipped
                    // only when null.
                    if (!str.equals("")) {
                        listdata.add(getResources().getString(R.string.dvor));
                        listdata.add(str);
                    }
                }

                str = cursor.getString(cursor.getColumnIndex("tiraz"));
                if (str != null) {
                    listdata.add(getResources().getString(R.string.tiraz));
                    listdata.add(str);
                }

                // Rarity appears only when the name resource is name_ru. A code of 0 or less adds
                // nothing, codes 1 to 6 map to fixed labels, and any higher code shows the unknown
                // label.
                if (getResources().getString(R.string.name).equals("name_ru")) {
                    int itt = cursor.getInt(cursor.getColumnIndex("bitkin"));
                    if (itt>0) {
                        listdata.add("Редкость по Биткину");
                        switch (itt){
                            case 1:
                                listdata.add("довольно редкая(R)");
                                break;
                            case 2:
                                listdata.add("редкая(R1)");
                                break;
                            case 3:
                                listdata.add("весьма редкая(R2)");
                                break;
                            case 4:
                                listdata.add("очень редкая(R3)");
                                break;
                            case 5:
                                listdata.add("редчайшая(R4)");
                                break;
                            case 6:
                                listdata.add("уникум(Un)");
                                break;
                            default:
                                listdata.add("неизвестно");
                        }

                    }
                }

                str = cursor.getString(cursor.getColumnIndex("splav"));
                if (str != null) {
                    listdata.add(getResources().getString(R.string.splav));
                    listdata.add(str);
                }

                str = cursor.getString(cursor.getColumnIndex("massa"));
                if (str != null) {
                    listdata.add(getResources().getString(R.string.massa));
                    listdata.add(str);
                }

                str = cursor.getString(cursor.getColumnIndex("diametr"));
                if (str != null) {
                    listdata.add(getResources().getString(R.string.diametr));
                    listdata.add(str);
                }

                str = cursor.getString(cursor.getColumnIndex(Gurt));
                if (str != null) {
                    listdata.add(getResources().getString(R.string.edge));
                    listdata.add(str);
                }

                str = cursor.getString(cursor.getColumnIndex("vf"));
                // A price of "0" means there is no price, so the pair is left out.
                if (!str.equals("0")) {
                    if (!b_pricerub) {
                        listdata.add(getResources().getString(R.string.pricevf));
                        listdata.add(str);
                    } else {
                        // Example: vf "2.5" at rate "33" gives 82.5. After Float.toString and
                        // BigDecimal, setScale(0, HALF_UP) turns it into 83, and the label
                        // switches to the ruble resource. A value of 82.4 would show as 82.
                        float fr = Float.parseFloat(valuedollar);
                        float price = Float.parseFloat(str) * fr;
                        str = Float.toString(price);
                        BigDecimal bd = new BigDecimal(Float.parseFloat(str));
                        bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
                        str = "" + bd;
                        listdata.add(getResources().getString(R.string.pricevfr));
                        listdata.add(str);
                    }


                }

                str = cursor.getString(cursor.getColumnIndex("xf"));
                if (!str.equals("0")) {
                    if (!b_pricerub) {
                        listdata.add(getResources().getString(R.string.pricexf));
                        listdata.add(str);
                    } else {
                        // Same conversion as for vf, applied to xf.
                        float fr = Float.parseFloat(valuedollar);
                        float price = Float.parseFloat(str) * fr;
                        str = Float.toString(price);
                        BigDecimal bd = new BigDecimal(Float.parseFloat(str));
                        bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
                        str = "" + bd;
                        listdata.add(getResources().getString(R.string.pricexfr));
                        listdata.add(str);
                    }

                }

                str = cursor.getString(cursor.getColumnIndex("myprice"));
                // myprice is skipped only when it is empty.
                if (!str.equals("")) {
                    listdata.add(getResources().getString(R.string.pricemy));
                    listdata.add(str);
                }

                str = cursor.getString(cursor.getColumnIndex("http"));
                if (str != null) {
                    // The link is the fixed site prefix plus the row's relative path; onClick
                    // opens it.
                    adres = http + str;
                } else {
                    butFull.setVisibility(View.GONE);
                }

            }
            cursor.close();
        } catch (Throwable ex) {
            if (cursor != null)
                cursor.close();
            Toast.makeText(this, getString(R.string.errordb)+ex.toString(), Toast.LENGTH_LONG).show();
        }

        // Runs after both success and failure, so no database handle stays open once the screen is
        // built.
        CloseDB();
    }


    /**
     * Opens adres through ACTION_VIEW. When no link was found, adres stays empty and butFull is
     * hidden.
     */
    public void onClick(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adres));
        startActivity(browserIntent);
    }

    /**
     * Closes both handles and sets them to null, which makes a second call do nothing.
     */
    public void CloseDB() {
        if (database != null) {
            database.close();
            database = null;
        }

        if (dbOpenHelper != null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }


    public void ClickClose(View view) {
        finish();
    }

    /**
     * Shows listdata one string per row. It reads the activity's list on every call rather than
     * keeping its own copy.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // какое количество
            return listdata.size();
        }

        /**
         * Returns the position itself, not the string at that position.
         */
        public Object getItem(int item) {
            // какой объект по счету
            return item;
        }

        public long getItemId(int pos) {
            // его идентификатор
            return pos;
        }


        /**
         * Returns entry i of listdata.
         */
        public String getString(int i)
        {
            return listdata.get(i).toString();
        }

        /**
         * Reuses inView when one is passed in; only the text and background change per row.
         */
        public View getView(int pos, View inView, ViewGroup parent) {
            // создаем view из разметки
            if (inView == null) {
                inView = mLayoutInflater.inflate(R.layout.fullmonet_item, null);
            }
            TextView tv = inView.findViewById(R.id.StrText);
            tv.setText(listdata.get(pos).toString());

            // Odd positions (values) get white and even positions (labels) get light gray. For
            // example, position 0 holds a label and is gray, and position 1 holds its value and is
            // white.
            if ((pos & 1) == 1) {
                inView.setBackgroundColor(Color.WHITE);
            } else {
                inView.setBackgroundColor(Color.LTGRAY);
            }

            return inView;
        }
    }
}
