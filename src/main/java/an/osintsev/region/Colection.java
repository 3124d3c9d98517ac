/*
 * Shows one grid cell per subgroup of the group whose id comes in the launching Intent, each with
 * a picture, a name and two counts from the monets table: rows with value>0 and all rows. onCreate
 * reads the settings and starts an AsyncTask whose background step fills four parallel lists plus
 * the title from the database, and the adapter then reads those lists by position. Tapping a cell
 * opens MonetActivity for that subgroup; when it returns RESULT_OK only the value>0 counts are
 * reloaded and the grid is redrawn. Every load opens its own connection through the shared
 * database and dbOpenHelper fields and closes it before returning.
 */
package an.osintsev.region;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.util.ArrayList;

public class Colection extends AppCompatActivity {
    private GridView gridview;
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    private final String DB_NAME="region.db";
    private final String ID="_id";
    private final String PIC="pic";
    /**
     * onCreate replaces this with a string resource, so the column read for names and for the
     * title comes from that resource, not from this initial value.
     */
    private String NAME="name_en";
    private final String APP_PREFERENCES_TYPEMOZG = "typemozg";
    private final String APP_PREFERENCES = "mysettings";
    private SharedPreferences mSettings;
    boolean mozg=false;
    /**
     * namelist, idlist, allmonet and countmonet are parallel lists indexed by grid position;
     * getView reads all four at one index, so each must be at least as long as namelist.
     */
    private ArrayList<String> namelist;
    private ArrayList<Integer> allmonet;
    private ArrayList<Integer> countmonet;
    private ArrayList<Integer> idlist;
    private String nametilt;
    private int id_general;
    SharedPreferences sp;
    private myAdapter mAdapter;
    boolean testing=true;
    boolean b_rar =true;
    float dpi=1.0f;
    /**
     * The -1 default comes from the missing preference; 0 selects the two-argument
     * ExternalDbOpenHelper constructor and any other value selects the three-argument one.
     */
    private int path=-1;
    /**
     * Index i enables subgroups whose splav_show equals i in fillData's filter.
     */
    final boolean[] mBool=new boolean[4];
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.colection);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        mozg= mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
        path= mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        b_rar =sp.getBoolean(getString(R.string.APP_PREFERENCES_RAR),true);
        mBool[0]=sp.getBoolean(getString(R.string.APP_PREFERENCES_MED), true);
        mBool[1]=sp.getBoolean(getString(R.string.APP_PREFERENCES_SEREBRO), true);
        mBool[2]=sp.getBoolean(getString(R.string.APP_PREFERENCES_ZOLOTO), true);
        mBool[3]=sp.getBoolean(getString(R.string.APP_PREFERENCES_PLATINA), true);
        dpi= Float.parseFloat(getResources().getString(R.string.cdpi));
        // If the extra is absent, -1 is put into the queries unchanged.
        id_general = getIntent().getIntExtra("an.osintsev.region.id_general", -1);
        NAME=getResources().getString(R.string.name);
        gridview = findViewById(R.id.gvMain);
        // The grid view must already be found here, because onPostExecute sets its adapter.
        new create_base().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private class create_base extends AsyncTask<Void, Void, Void> {

        /**
         * Shown in onPreExecute and dismissed at the end of onPostExecute, so it covers the whole
         * load.
         */
        ProgressDialog WaitingDialog;
        @Override
        protected void onPreExecute() {
            //создаем и отображаем окно ожидания
            WaitingDialog=ProgressDialog.show(Colection.this,
                    getResources().getString(R.string.mycollectionhead),
                    getResources().getString(R.string.createbody), true);
        }
        @Override
        protected Void doInBackground(final Void... args)
        {
            // fillData must come first because fillallmonet and fillcountmonet loop over the
            // idlist it builds; the calls run one after another because each one reuses and then
            // nulls the shared database fields.
            fillData();
            fillTilt();
            fillallmonet();
            fillcountmonet();
            return null;
        }
        protected void onPostExecute(Void result)
        {
            setTitle(nametilt);
            // The adapter is created only after every list is filled, so getView never sees a list
            // that is still being built.
            mAdapter = new myAdapter(Colection.this);
            gridview.setAdapter(mAdapter);
            adjustGridView();
            gridview.setOnItemClickListener(gridviewOnItemClickListener);
            //закрываем окно ожидания
            if (WaitingDialog != null && WaitingDialog.isShowing())
                WaitingDialog.dismiss();
        }
    }

    /**
     * Loads the asset picture for a subgroup id, for example id 17 reads "titul/17.gif"; any
     * failure shows a toast and returns null, which leaves the ImageView empty.
     */
    private Drawable GetImageDrawable(int id) {
        InputStream ims;
        Drawable d = null;
        try
        {
            ims = getAssets().open("titul/"+ Integer.toString(id) +".gif");
            d = Drawable.createFromStream(ims, null);
            ims.close();
        }
        catch(Throwable ex)
        {
            Toast.makeText(this, getResources().getString(R.string.errorimg) + ex.toString(), Toast.LENGTH_LONG).show();
        }
        return d;
    }
    private void fillallmonet() {
        String filtr = "";
        allmonet = new ArrayList<>();
        try {
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            } else {
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            }
            database = dbOpenHelper.openDataBase();
            // The same raritet filter is used in fillcountmonet, so both numbers in a cell count
            // the same set of rows.
            if(!b_rar){
                filtr=" and raritet!=2 ";
            }
            for(int i=0;i<idlist.size();i++) {
                // A count query without GROUP BY returns exactly one row, so each id adds one
                // total; for id 7 with rarities hidden the query is "select count(_id)from monets
                // where id_subgeneral=7 and raritet!=2 ".
                String sql = "select count(_id)from monets where id_subgeneral=" + Integer.toString(idlist.get(i)) + filtr;
                Cursor cursor = database.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    allmonet.add(cursor.getInt(0));
                }
                cursor.close();
            }
        }
        catch (final Throwable ex)
        {
            // A failed query leaves the list short: the missing totals are 0, so getView still finds
            // one entry per position.
            while (allmonet.size() < idlist.size()) allmonet.add(0);
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(Colection.this, getResources().getString(R.string.errordb) + ex.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
    }

    private void fillcountmonet() {
        String filtr = "";
        countmonet = new ArrayList<>();
        try {
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            } else {
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            }
            database = dbOpenHelper.openDataBase();
            if (!b_rar) {
                filtr = " and raritet!=2 ";
            }
            for (int i = 0; i < idlist.size(); i++) {
                // Counts only the rows with value>0 among the rows that fillallmonet counts for
                // the same id, giving the first number in "3/5".
                String sql = "select count(_id)from monets where id_subgeneral=" + Integer.toString(idlist.get(i)) + " and value>0" + filtr;
                Cursor cursor = database.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    countmonet.add(cursor.getInt(0));
                }
                cursor.close();
            }
        } catch (final Throwable ex) {
            while (countmonet.size() < idlist.size()) countmonet.add(0);
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(Colection.this, getResources().getString(R.string.errordb) + ex.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            CloseDB();
        }
    }

    private void fillData() {
        String filtr = "";
        namelist = new ArrayList<>();
        idlist = new ArrayList<>();
        try
        {
            if(path==0){
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            }else {
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            }
            database = dbOpenHelper.openDataBase();
            // Builds an OR list that always contains -2; with all four flags on it becomes " and
            // (splav_show=-2 or splav_show=0 or splav_show=1 or splav_show=2 or splav_show=3)",
            // and with all flags off only " and (splav_show=-2)" remains.
            filtr=" and (splav_show=-2";
            for(int i=0;i<4;i++) {
                if(mBool[i]) {
                    filtr = filtr +" or ";
                    filtr = filtr + "splav_show=" + Integer.toString(i);
                }
            }
            filtr=filtr +")";
            // Example with id_general 4: "select _id,<name column> from subgeneral where
            // (id_general=4) and (splav_show=-2 ...) ORDER BY _id ASC"; ascending _id fixes the
            // order of the cells.
            String sql="select _id,"+NAME+" from subgeneral where (id_general="+Integer.toString(id_general)+")"+filtr+" ORDER BY _id ASC";
            Cursor cursor=database.rawQuery(sql, null);
            while (cursor.moveToNext()){
                // Id and name are added as a pair, so the two lists stay the same length even if
                // the loop is cut short by an exception.
                idlist.add(cursor.getInt(cursor.getColumnIndex(ID)));
                namelist.add(cursor.getString(cursor.getColumnIndex(NAME)));
            };
            cursor.close();
        }
        catch (final Throwable ex)
        {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(Colection.this, getResources().getString(R.string.errordb) + ex.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
    }

    private void fillTilt() {
        try
        {
            if(path==0){
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            }else {
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            }
            database = dbOpenHelper.openDataBase();
            String sql="select "+NAME+" from general where _id="+Integer.toString(id_general);
            Cursor cursor=database.rawQuery(sql, null);
            // If several rows match, the last one wins; if none match, nametilt stays null and the
            // title is set to null.
            while (cursor.moveToNext()){
                nametilt=cursor.getString(cursor.getColumnIndex(NAME));
            };
            cursor.close();
        }
        catch (final Throwable ex)
        {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(Colection.this, getResources().getString(R.string.errordb) + ex.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
    }
    private void adjustGridView() {
        //для gridview
        gridview.setNumColumns(GridView.AUTO_FIT);
        //добавляем расстояние между сеткой
        gridview.setVerticalSpacing(15);
        gridview.setHorizontalSpacing(15);
        //задаем ширину колонки
        gridview.setColumnWidth((int)(200/dpi));
        gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    }
    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            final Intent intent = new Intent(Colection.this, MonetActivity.class);
            // Position indexes idlist in the same order that the adapter draws the cells.
            intent.putExtra("an.osintsev.region.id_subgeneral", idlist.get(position));
            intent.putExtra("an.osintsev.region.id_general", id_general);
            startActivityForResult(intent, MyCode.SHOWMONET_REQUEST_CODE);
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case MyCode.SHOWMONET_REQUEST_CODE:{
                // The request code matches startActivityForResult above. Counts are reloaded only
                // when the child screen returns RESULT_OK.
                if(resultCode == RESULT_OK){
                    new update_base().execute();
                }
                break;
            }
        }
    }
    /**
     * doInBackground does nothing, so the reload runs in onPostExecute on the UI thread.
     */
    private class update_base extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(final Void... args)
        {
            return null;
        }
        protected void onPostExecute(Void result)
        {
            // mAdapter is still null until the first load has finished; in that case nothing is
            // reloaded.
            if(mAdapter!=null) {
                fillcountmonet();
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Setting both fields to null makes repeated calls do nothing, which lets every fill method
     * and onDestroy call this without checking first.
     */
    public void CloseDB()
    {
        if (database != null)
        {
            database.close();
            database = null;
        }
        if (dbOpenHelper != null)
        {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }
    @Override
    protected void onDestroy() {
        // Releases any connection still held in the fields when the activity is destroyed.
        CloseDB();
        super.onDestroy();
    }
    //адаптер для отображения данных
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // The number of cells follows namelist, and the other lists are read at the same
            // positions.
            return namelist.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a data object.
            return position;
        }
        public String getString(int position){
            return namelist.get(position).toString();
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderCollection holder;
            // Only a new view is inflated and looked up; recycled views get their holder back from
            // the tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_colection, null);
                holder = new ViewHolderCollection();
                holder.image = convertView.findViewById(R.id.icon);
                holder.date = convertView.findViewById(R.id.date);
                holder.monet = convertView.findViewById(R.id.nnmon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderCollection) convertView.getTag();
            }
            // The picture is read again from the assets each time a cell is bound.
            holder.image.setImageDrawable(GetImageDrawable(idlist.get(position)));
            //задаем минимальную ширину
            holder.image.setMinimumWidth((int) (200 / dpi));
            holder.image.setMinimumHeight((int)(100/dpi));
            holder.date.setText(namelist.get(position).toString());
            holder.monet.setText(countmonet.get(position).toString() + "/" + allmonet.get(position).toString());
            // intValue() compares the numbers themselves, not Integer objects; 5/5 gets
            // buttonedit1, while 3/5 gets buttonedit2.
            if(countmonet.get(position).intValue()==allmonet.get(position).intValue()) {
                holder.monet.setBackgroundResource(R.drawable.buttonedit1);
            }else{
                holder.monet.setBackgroundResource(R.drawable.buttonedit2);
            }
            return convertView;
        }
    }
    /**
     * Caches the three child views of a cell so getView does not search them again.
     */
    static class ViewHolderCollection {
        TextView date;
        ImageView image;
        TextView monet;
    }
}
