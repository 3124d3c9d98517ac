/*
 * Shows one list row per grade name from the ListQuality array, pairs row i with icons[i], and
 * highlights the row equal to the quality extra. Tapping a row sends its position back as the
 * grade with result code 10 and closes; backing out sends nothing.
 */
package an.osintsev.region;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the grades 0 (none) to 6 (UNC) and 7 (copy); the current one is marked. A chosen grade
 * returns result code 10 with the grade.
 */
public class AddQualityActivity extends Activity {
    /**
     * Indexed by grade, 0 to 7. getView reads icons[position] for every entry in names, so
     * ListQuality must not have more entries than this array.
     */
    private final int[] icons = {R.drawable.q_zero, R.drawable.q_g, R.drawable.q_vg, R.drawable.q_f,
            R.drawable.q_vf, R.drawable.q_xf, R.drawable.q_unc, R.drawable.q_copy};
    private String[] names;
    private int quality;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addquality);
        quality = getIntent().getIntExtra("an.osintsev.region.quality", 0);
        setTitle(getIntent().getStringExtra("an.osintsev.region.name_monet"));
        // Must be loaded before the adapter is set, because getCount reads names.length.
        names = getResources().getStringArray(R.array.ListQuality);
        ListView list = findViewById(android.R.id.list);
        list.setAdapter(new myAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The row position is the grade itself: for example, the row at position 5 with
                // the q_xf icon returns 5.
                intent.putExtra("an.osintsev.region.quality", position);
                setResult(10, intent);
                finish();
            }
        });
    }

    public class myAdapter extends BaseAdapter {
        private final LayoutInflater mLayoutInflater = LayoutInflater.from(AddQualityActivity.this);

        public int getCount() {
            return names.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row may be passed in, so the background is set in both branches below
            // rather than only on new rows.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.quality_item, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.qicon)).setImageResource(icons[position]);
            ((TextView) convertView.findViewById(R.id.qtext)).setText(names[position]);
            if (position == quality) {
                convertView.setBackgroundResource(R.drawable.buttoneditzero);
            } else {
                // Clears any highlight a recycled row still carries from the selected position.
                convertView.setBackgroundResource(0);
            }
            return convertView;
        }
    }
}
