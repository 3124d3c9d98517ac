/*
 * Main menu screen that shows a grid of section icons, after first making sure the bundled
 * database is in place. onCreate reads the purchase flag, the one-day flag and the section
 * switches from preferences. It then either asks where to keep the database (ShowSD) or starts
 * create_base directly; create_base updates the database in the background and, when done,
 * installs myAdapter and the click listener. The mBool array is shared state: myAdapter turns its
 * true entries into listRazdel, which maps grid positions back to section indexes 0–11 used by
 * mThumbIds, mName and the click handler. Results from the settings, purchase and ad screens
 * recompute mBool and refresh the grid.
 */
package an.osintsev.region;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity2 extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Icons for the twelve sections, in the same index order as mName and mBool; indexes 10 and 11
     * are the buy entry and the one-day entry.
     */
    public Integer[] mThumbIds = {
            R.drawable.liv, R.drawable.pru, R.drawable.mol,
            R.drawable.gru, R.drawable.pol, R.drawable.ruspol,
            R.drawable.fin,R.drawable.ger, R.drawable.find,
                R.drawable.table, R.drawable.fullver,
            R.drawable.admob
    };

    String[] mName = {
            "Ливонез",
            "Для Пруссии",
            "Для Молдовы",
            "Для Грузии",
            "Для Польши",
            "Русско-Польские",
            "Для Финляндии",
            "Немецкая оккупация",
            "Поиск",
            "Сводные таблицы",
            "Полная версия",
            "Полная версия на день"
    };

    /**
     * mozg is true when full features are available now, either from the saved purchase flag or
     * from a one-day grant that matches today; mega_mozg mirrors only the saved purchase flag.
     */
    boolean mozg = false;
    boolean mega_mozg = false;

    private myAdapter mAdapter;
    private final String DB_NAME = "region.db";
    private final String APP_PREFERENCES = "mysettings";
    private final String APP_PREFERENCES_TYPEMOZG = "typemozg";

    /**
     * Visibility switch per section, in the same index order as mThumbIds; its length must match
     * those arrays because myAdapter maps grid positions through it.
     */
    final boolean[] mBool = new boolean[12];
    private SharedPreferences  sp;

    private GridView gridview;

    /**
     * Indexes of the sections whose mBool entry is true, rebuilt on every getCount call, so grid
     * position p shows section listRazdel.get(p). Example: with only mBool[1] false, position 1
     * maps to section 2.
     */
    private ArrayList<Integer> listRazdel;

    static class ViewHolderMain {
        ImageView image;
    }

    float dpi = 1f;
    private SharedPreferences mSettings;

    private ExternalDbOpenHelper dbOpenHelper;
    /**
     * Database location: -1 means not chosen yet, 0 internal storage and 1 external, matching the
     * codes ShowSD stores under APP_PREFERENCES_BASE_PATH.
     */
    private int path = -1;

    boolean checksd = true; // Стоит ли раделять base_path на внешний и внутрений
    boolean checkinternal = true; // Будет ли пользователю доступна внутренняя память
    /**
     * Index shared by the dialog's label list and sdlist in ShowSD; it changes each time the user
     * taps a choice.
     */
    int TypeSelectPath = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        gridview = findViewById(R.id.gvMain);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);//объект единых sharedpreferences
        mega_mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
        mozg=mega_mozg;

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        if (mozg) {
            setTitle(getResources().getString(R.string.app_name_full));
        } else {
            setTitle(getResources().getString(R.string.app_name));
        }

        //Если стоит полная версия , то грузим сходу, если нет, то проверяем показ рекламы!
        if (mega_mozg) {
            mozg = true;
        } else {
            // Without a purchase, full mode is granted only when the saved week-of-year and
            // day-of-month values both equal today's. The default of 0 never matches, since a day
            // of month starts at 1.
            int adsDay = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
            int adsMonth = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
            Integer day, month;
            
            Calendar calendar = Calendar.getInstance();
            month = calendar.get(Calendar.WEEK_OF_YEAR);
            day = calendar.get(Calendar.DAY_OF_MONTH);

            if (month == adsMonth && day == adsDay) {
                mozg = true;
            }
        }

        mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_SPEECHES), true);
        mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRUSSIA), true);
        mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_MOLDOVA), true);
        mBool[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GEORGIA), true);
        mBool[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_POLAND), true);
        mBool[5] = sp.getBoolean(getString(R.string.APP_PREFERENCES_POLRUS), true);
        mBool[6] = sp.getBoolean(getString(R.string.APP_PREFERENCES_FINLAND), true);
        mBool[7] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GERMANY), true);
        mBool[8] = sp.getBoolean(getString(R.string.APP_PREFERENCES_FIND), true);
        mBool[9] = sp.getBoolean(getString(R.string.APP_PREFERENCES_TABLE), true);
        // The buy entry shows until a purchase is saved, and the one-day entry shows while full
        // mode is off, so during a one-day grant only the buy entry remains.
        mBool[10] = !mega_mozg;
        mBool[11] = !mozg;

        // Density factor read from a string resource; adjustGridView divides the 170 column width
        // by it, and parseFloat throws if the string is not numeric.
        dpi = Float.parseFloat(getResources().getString(R.string.dpi));

        // Если путь к базе не выбран, проверяем, есть ли база во внутренней памяти
        path=mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        // A path of 0 or -1 triggers a check for an existing database file in the app's databases
        // directory. If the file is found and no choice was saved, internal storage (0) is
        // recorded so later launches skip the dialog. A missing file or any error resets path to
        // -1.
        if (path<1)
        {
            try {
                String dbDir = String.format("//data//data//%s//databases//", getPackageName());
                String dbDirName = dbDir + DB_NAME;
                File fileDb = new File(dbDirName);
                if (fileDb.exists()) {
                    if (path==-1){
                        path=0;
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH),path);
                        editor.commit();
                    }
                } else {
                    path=-1;
                }
            } catch (Throwable t) {
                path=-1;
            }
        }

        //Дошли до того что проверим стоит SD карта или нет!
        if(path==-1) {
            // On Android 6.0 (API 23) and later with mounted external storage, the internal option
            // is dropped from the dialog, leaving only external.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    checkinternal = false;
                }
            }
            // Loading resumes from the dialog's Yes button; until a choice is made the grid stays
            // empty.
            ShowSD();
        }
        else {new create_base().execute(); }
    }

    /**
     * Builds a dialog from parallel lists: list holds the labels and sdlist the matching path
     * codes (0 internal, 1 external). The last option is preselected. Cancel finishes the
     * activity, and Yes saves the chosen code, sets path and starts create_base. With no options,
     * only a toast appears and nothing loads.
     */
    private void ShowSD() {
        final ArrayList list = new ArrayList();
        final ArrayList sdlist = new ArrayList();
        if (checkinternal) {
            list.add(getResources().getString(R.string.internal));
            sdlist.add(0);
        }
        if (checksd) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                list.add(getResources().getString(R.string.external));
                sdlist.add(1);
            }
        }
        final String[] items = (String[]) list.toArray(new String[list.size()]);
        // Preselects the last entry, e.g. external when both exist; -1 means the list is empty.
        TypeSelectPath = list.size() - 1;

        if (TypeSelectPath < 0) {
            Toast.makeText(MainActivity2.this, getResources().getString(R.string.msg_nopath), Toast.LENGTH_LONG).show();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.base_path);
            builder.setCancelable(false);
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity2.this.finish();
                }
            });
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (TypeSelectPath >= 0) {
                        SharedPreferences.Editor editor = mSettings.edit();
                        // sdlist holds boxed Integers, so the cast unboxes the path code at the
                        // chosen index.
                        editor.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH),(int) sdlist.get(TypeSelectPath));
                        editor.commit();
                        path = (int) sdlist.get(TypeSelectPath);
                    }
                    if (path != -1) {
                        new create_base().execute();
                    }
                }
            });
            builder.setSingleChoiceItems(items, TypeSelectPath, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TypeSelectPath = which;
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    /**
     * Prepares the database off the main thread while a spinner is shown, then builds the grid on
     * the main thread. path 0 uses the two-argument ExternalDbOpenHelper constructor and other
     * values the three-argument one; the helper is closed right after updateDataBase. Failures are
     * shown through runOnUiThread because doInBackground cannot touch the UI, and onPostExecute
     * still builds the grid afterwards.
     */
    private class create_base extends AsyncTask<Void, Void, Void> {
        ProgressDialog WaitingDialog;

        @Override
        protected void onPreExecute() {
            WaitingDialog = ProgressDialog.show(MainActivity2.this,
            getResources().getString(R.string.createhead),
            getResources().getString(R.string.createbody), true);
        }

        /**
         * GridView.setAdapter calls getCount, which fills listRazdel, so the click listener
         * attached afterwards always finds a mapping.
         */
        protected void onPostExecute(Void result)  {
            mAdapter = new myAdapter(MainActivity2.this);
            gridview.setAdapter(mAdapter);
            adjustGridView();
            gridview.setOnItemClickListener(gridviewOnItemClickListener);
            WaitingDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (path == 0)
                    dbOpenHelper = new ExternalDbOpenHelper(MainActivity2.this, DB_NAME);
                else
                    dbOpenHelper = new ExternalDbOpenHelper(MainActivity2.this, DB_NAME, 0);
                dbOpenHelper.updateDataBase();
                if (dbOpenHelper != null) {
                    dbOpenHelper.close();
                    dbOpenHelper = null;
                }
            } catch (final Throwable t) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MainActivity2.this, getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Grid adapter that shows only enabled sections; positions are translated through listRazdel
     * into indexes of mThumbIds and mName.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater; //Для установки разметки элемента для Base

        /**
         * Counts the true entries in mBool and rebuilds the shared listRazdel as a side effect, so
         * each getCount after notifyDataSetChanged refreshes the position mapping.
         */
        public int getCountRazdel() {
            int resul = 0;
            listRazdel = new ArrayList<Integer>();
            for (int i=0; i<mBool.length; i++){
                if (mBool[i]){
                    resul++;
                    listRazdel.add(i);
                }
            }
            return resul;
        }

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return getCountRazdel();
        }

        public Object getItem(int position) {
            return position;
        }

        /**
         * Label lookup for a position; the grid cells themselves show only images.
         */
        public String getString(int position) {
            return mName[listRazdel.get(position)];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder of a recycled view to avoid repeated findViewById; the image is set on
         * every call because a recycled cell may have shown another section.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderMain holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.general_colection, null);
                holder = new ViewHolderMain();
                holder.image = convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderMain) convertView.getTag();
            }
            convertView.setBackgroundResource(R.drawable.grid2);
            holder.image.setImageResource(mThumbIds[listRazdel.get(position)]);

            return convertView;

        }
    }

    /**
     * Opens the screen for the chosen drawer item. Only settings is started for a result, which
     * onActivityResult uses to reread the section switches. The drawer closes in every case, and
     * true marks the item as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.set) {
            Intent obj = new Intent(MainActivity2.this, SettingActivity.class);
            startActivityForResult(obj, MyCode.Setting_REQUEST);
        } else if (id == R.id.mycol) {
            Intent intent = new Intent(this,MyCollection.class);
            startActivity(intent);
        } else if (id == R.id.mhelp) {
            Intent obj = new Intent(MainActivity2.this, AboutActivity.class);
            startActivity(obj);
        } else if (id == R.id.save) {
            Intent intent = new Intent(this, SaveLoadActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After settings return, the section switches and purchase flag are reread; mozg keeps its
        // current value here, so the one-day grant is not rechecked.
        if (requestCode == MyCode.Setting_REQUEST ) {
            mega_mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
            mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_SPEECHES), true);
            mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRUSSIA), true);
            mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_MOLDOVA), true);
            mBool[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GEORGIA), true);
            mBool[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_POLAND), true);
            mBool[5] = sp.getBoolean(getString(R.string.APP_PREFERENCES_POLRUS), true);
            mBool[6] = sp.getBoolean(getString(R.string.APP_PREFERENCES_FINLAND), true);
            mBool[7] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GERMANY), true);
            mBool[8] = sp.getBoolean(getString(R.string.APP_PREFERENCES_FIND), true);
            mBool[9] = sp.getBoolean(getString(R.string.APP_PREFERENCES_TABLE), true);
            mBool[10] = !mega_mozg;
            mBool[11] = !mozg; // Если только на день - не показываем


            if (mozg) {
                setTitle(getResources().getString(R.string.app_name_full));
            } else {
                setTitle(getResources().getString(R.string.app_name));
            }

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        // After the purchase or ad screen returns, both flags are recomputed: a saved purchase
        // sets full mode, otherwise the one-day check against today's saved values may grant it.
        // mozg only ever turns true here.
        if (requestCode == MyCode.FullVersion_REQUEST_CODE) {
            if (!(mega_mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false))) {


                int adsDay = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
                int adsMonth = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
                Integer day, month;

                Calendar calendar = Calendar.getInstance();
                month = calendar.get(Calendar.WEEK_OF_YEAR);
                day = calendar.get(Calendar.DAY_OF_MONTH);

                if (month == adsMonth && day == adsDay) {
                    mozg = true;
                }
            }else {mozg = true;}
            mBool[10] = !mega_mozg;
            mBool[11] = !mozg; // Если только на день - не показываем
            adjustGridView();

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Columns use a fixed width of 170 divided by dpi, are auto-fitted and stretch to fill the
     * row; e.g. dpi 1.5 gives 113-pixel columns after truncation.
     */
    private void adjustGridView() {
        gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridview.setNumColumns(GridView.AUTO_FIT);
        gridview.setColumnWidth((int) (170 / dpi));
        gridview.setVerticalSpacing(10);
        gridview.setHorizontalSpacing(10);
    }

    /**
     * Dispatches by section index, not grid position: 0–7 open Colection with the index as an
     * extra, 8 opens search, and 9 opens summary tables only in full mode, otherwise an offer
     * dialog. Sections 10 and 11 open the purchase and ad screens for a result handled in
     * onActivityResult.
     */
    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (listRazdel.get(position) < 8) {
                Intent intent = new Intent(MainActivity2.this, Colection.class);
                intent.putExtra("an.osintsev.region.id_general", (listRazdel.get(position)));
                startActivity(intent);
            }

            if (listRazdel.get(position) == 8) {
                Intent intent1 = new Intent(MainActivity2.this, FindActivity.class);
                startActivity(intent1);
            }

            if (listRazdel.get(position) == 9) {
                if (mozg) {
                    Intent intent2 = new Intent(MainActivity2.this, TableList.class);
                    startActivity(intent2);
                } else {
                    new AlertDialog.Builder(MainActivity2.this, R.style.MyAlertDialog)
                            .setTitle(getResources().getString(R.string.name_razdel9))
                            .setMessage(getResources().getString(R.string.msg_fullver))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setNeutralButton(getResources().getString(R.string.byionlyfull),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            GotoFullversionBuy();
                                        }
                                    })
                            .setPositiveButton(getResources().getString(R.string.byidayfull),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            GotoFullversionOnDay();
                                        }
                                    }).create().show();
                }
            }

            if (listRazdel.get(position) == 10) {
                Intent intent2 = new Intent(MainActivity2.this, FullVersion.class);
                startActivityForResult(intent2, MyCode.FullVersion_REQUEST_CODE);
            }

            if (listRazdel.get(position) == 11) {
                Intent intent2 = new Intent(MainActivity2.this, AdsShow.class);
                startActivityForResult(intent2, MyCode.FullVersion_REQUEST_CODE);
            }
        }
    };

    /**
     * Same target as section 11, reused by the offer dialog's one-day button.
     */
    private void GotoFullversionOnDay() {
        Intent intent2 = new Intent(MainActivity2.this, AdsShow.class);
        startActivityForResult(intent2, MyCode.FullVersion_REQUEST_CODE);
    }

    /**
     * Same target as section 10, reused by the offer dialog's buy button.
     */
    private void GotoFullversionBuy() {
        Intent intent2 = new Intent(MainActivity2.this, FullVersion.class);
        startActivityForResult(intent2, MyCode.FullVersion_REQUEST_CODE);
    }

    /**
     * Back first closes an open drawer; only a further press leaves the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Closes and drops the helper if it is still held; create_base already does this after each
     * update, so here it covers a helper still set at destroy.
     */
    public void CloseDB(){
        if (dbOpenHelper!=null) {
            dbOpenHelper.close();
            dbOpenHelper=null;
        }
    }

    @Override
    protected void onDestroy() {
        CloseDB();
        super.onDestroy();
    }
}
