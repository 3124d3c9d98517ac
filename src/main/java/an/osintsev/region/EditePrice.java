/*
 * Shows a value from the Intent in an editable field under the coin name as the title, and returns
 * the edited text. OK accepts an empty field or any text that Float.parseFloat can read, returns
 * it under the same extra key with result code 15 and closes; other text shows a toast and keeps
 * the screen open. Cancel closes without setting a result, so the caller gets RESULT_CANCELED.
 */
package an.osintsev.region;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class EditePrice extends Activity {
    private String nametilt; //название монеты
    private String text_edite; //значение
    TextView t_info;
    TextView t_edite;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.priceedite);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        t_edite=findViewById(R.id.e_edite);
        text_edite=getIntent().getStringExtra("an.osintsev.region.edite");
        nametilt=getIntent().getStringExtra("an.osintsev.region.name_monet");
        t_info=findViewById(R.id.textInfoEdite);
        t_info.setText(getResources().getString(R.string.editeprice));
        t_edite.setText(text_edite);
        setTitle(nametilt);
    }
    public void button_Click(View view){
        Intent intent=new Intent();
        int id = view.getId();
        if (id == R.id.edite_ok) {
                try {
                    if(!t_edite.getText().toString().equals("")) {
                        // The parse is only a check: "12.5" passes, while "12,5" throws and goes
                        // to the catch, so nothing is returned.
                        float value = Float.parseFloat(t_edite.getText().toString());
                    }
                    intent.putExtra("an.osintsev.region.edite",t_edite.getText().toString());
                    // The caller must test for 15, not RESULT_OK, to pick up the text.
                    setResult(15,intent);
                    finish();
                }catch (final Throwable ex)
                {
                    Toast.makeText(this, getResources().getString(R.string.msg_editeprice)+" .", Toast.LENGTH_LONG).show();
                }
        } else if (id == R.id.edite_cancel) {
                finish();
        }
    }
}
