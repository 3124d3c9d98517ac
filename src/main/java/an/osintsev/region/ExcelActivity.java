/*
 * Asks for a file name for a report, proposes one built from a name in the Intent plus the current
 * date, and shows the fixed folder "Report" on external storage. OK returns the folder and the
 * name with ".xls" appended, with RESULT_OK; an empty name shows a toast and keeps the screen
 * open, and Cancel closes without a result.
 */
package an.osintsev.region;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class ExcelActivity extends Activity {
    final String DIR_SD="Report";
    boolean auto=false;
    EditText file;
    TextView textPath;
    private String path;
    SharedPreferences sp;
    public void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.excel);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        auto=true;
        file=findViewById(R.id.e_file);
        textPath=findViewById(R.id.textPath);
        setTitle(getResources().getString(R.string.saveexcel));
        if(auto) {
            String name=getIntent().getStringExtra("an.osintsev.region.Table.name");
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH counts from 0, hence the +1.
            String month = Integer.toString(calendar.get(Calendar.MONTH)+1);
            // For name "Tab" on day 5 with Calendar.MONTH 2 this gives "Tab5_3_" followed by the
            // year; a missing extra is joined as the text "null".
            String itog = name+calendar.get(Calendar.DATE)+"_"+month+"_"+calendar.get(Calendar.YEAR);
            file.setText(itog);
        }
        // The folder is only shown and returned, not created here; the caller receives exactly
        // this text.
        String itog = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+DIR_SD;
        textPath.setText(itog);
    }
    public void button_Click(View view)
    {
        Intent intent = new Intent();
        int id = view.getId();
        if (id == R.id.oksave) {
                if(!file.getText().toString().equals("")) {
                    intent.putExtra("an.osintsev.region.path", textPath.getText().toString());
                    // The ".xls" extension is always appended, so typing "a.xls" returns
                    // "a.xls.xls".
                    intent.putExtra("an.osintsev.region.file", file.getText().toString() + ".xls");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else{
                    Toast.makeText(this, getResources().getString(R.string.setfile), Toast.LENGTH_LONG).show();
                }
        } else if (id == R.id.cancelsave) {
                finish();
        }
    }
}
