/*
 * Collects a code typed into a single text field and hands it back to the starting activity when
 * Enter is pressed, as the string extra "QuickAccessCode" with RESULT_OK. The field gets focus and
 * this activity as its key listener during onCreate. Back and the Up button finish without setting
 * a result, so the caller sees a cancelled result.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

public class ExhibitsQuickAccessActivity extends BaseActivity implements View.OnKeyListener {

    public ModuleConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Set up page
        setContentView(R.layout.exhibit_quick_access);
        AppConfig.load(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Exhibit Code");

        setup();
    }

    //initialize any elements on screen
    private void setup() {

        //text
        TextView codeTextView = (TextView) findViewById(R.id.quickAccessCode);
        codeTextView.requestFocus();
        codeTextView.setOnKeyListener(this);

    }

    public void onBackPressed () {
        finish();
    }

    private void returnQuickAccessCode(){
        TextView code = (TextView) findViewById(R.id.quickAccessCode);
        Intent result = new Intent();
        result.putExtra("QuickAccessCode", code.getText().toString());
        // The result has to be set before finish so that it reaches the caller.
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of Enter triggers, so one press returns the code once. Other keys
        // return false and reach the field as typing.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            returnQuickAccessCode();
            return true;
        }
        return false;
    }

}
