/*
 * Tip dialog for a new customer with unfinished information. Cancel returns RESULT_OK, and
 * never-tip first stores false under showEditTipForNewCustom in the regist_tip preferences and
 * then returns RESULT_OK. Edit opens PersonDetailEditActivity for a result and forwards that
 * result code to its own caller.
 */
package com.evdeza;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.zalreza.R;

/**
 * 待完成信息提示窗。
 */
public class EditNewCustomInfoTip extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_3);

        View ll = findViewById(R.id.newCustom);
        // Alpha 120 of 255 makes the dialog background about half transparent.
        ll.getBackground().setAlpha(120);
    }

    public void onCancel(View view) {
        setResult(RESULT_OK);
        finish();
    }

    public void neverTip(View view) {
        SharedPreferences useinfo = getSharedPreferences("regist_tip", MODE_PRIVATE);
        SharedPreferences.Editor editor = useinfo.edit();
        editor.putBoolean("showEditTipForNewCustom", false);
        editor.commit();
        setResult(RESULT_OK);
        finish();
    }

    public void editInfo(View view) {
        Intent intent = new Intent(this, PersonDetailEditActivity.class);
        startActivityForResult(intent, 100);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes and passes the editor's result code up, whatever request code arrived.
        setResult(resultCode);
        finish();
    }
}
