/*
 * Tip dialog for an existing customer that shows the discountValue string passed in its intent.
 * Cancel just closes, and never-tip stores false under showEditTipForOldCustom in the regist_tip
 * preferences. Edit starts PersonDetailEditActivity and closes without waiting for it, so no
 * result is returned to the caller.
 */
package com.evdeza;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalreza.R;

public class EditOldCustomInfoTip extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_4);

        View ll = findViewById(R.id.oldCustom);
        ll.getBackground().setAlpha(120);
        TextView discountView = (TextView) findViewById(R.id.discountValue);
        // A missing extra gives null, which the TextView shows as empty text.
        discountView.setText(getIntent().getStringExtra("discountValue"));
    }

    public void onCancel(View view) {
        finish();
    }
    
    public void neverTip(View view) {
        SharedPreferences useinfo = getSharedPreferences("regist_tip", MODE_PRIVATE);
        SharedPreferences.Editor editor = useinfo.edit();
        editor.putBoolean("showEditTipForOldCustom", false);
        editor.commit();
        finish();
    }
    public void editInfo(View view) {
        Intent intent = new Intent(this, PersonDetailEditActivity.class);
        startActivity(intent);
        finish();
    }
}
