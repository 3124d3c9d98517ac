/*
 * Builds a simple text list from the ListTable string array. On a tap it starts TableActivity with
 * the tapped position in the Table.id_general extra, and the action bar's home arrow acts like
 * back.
 */
package an.osintsev.region;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the summary tables; item i opens TableActivity for table i.
 */
public class TableList extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used without a null check, so the theme must provide an action bar or onCreate throws.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.table_colection);
        setTitle(getResources().getString(R.string.name_table));
        ListView list = findViewById(R.id.listTable);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.ListTable)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TableList.this, TableActivity.class);
                // The position is the table number, so the order of ListTable must match what
                // TableActivity expects for each id.
                intent.putExtra("an.osintsev.region.Table.id_general", position);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home is routed to back; returning true stops any further handling of the item.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
