/*
 * Opens with the coin name as title and the current note taken from the name_monet and comment
 * extras. button_Click returns the edited text only for com_ok, and every button finishes the
 * screen.
 */
package an.osintsev.region;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Edits a coin's note. OK returns the text with result code 13, cancel returns nothing.
 */
public class AddCommentActivity extends Activity {
    EditText e_comment;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment);
        setTitle(getIntent().getStringExtra("an.osintsev.region.name_monet"));
        e_comment = findViewById(R.id.e_comment);
        e_comment.setText(getIntent().getStringExtra("an.osintsev.region.comment"));
    }

    /**
     * Any button other than com_ok skips setResult, so the caller gets the default canceled result
     * with no intent.
     */
    public void button_Click(View view) {
        if (view.getId() == R.id.com_ok) {
            Intent intent = new Intent();
            intent.putExtra("an.osintsev.region.comment", e_comment.getText().toString());
            setResult(13, intent);
        }
        finish();
    }
}
