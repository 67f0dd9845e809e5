/*
 * Lets the user type a verification code and hands it back to the calling fragment. Pressing Enter
 * puts the text in the VerificationCode extra with RESULT_OK and finishes. Back or the home arrow
 * finishes without setting a result, so the caller sees RESULT_CANCELED. The activity also loads
 * the CENTAMAN module config and makes it the application's current module.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.caldara.tapwrench.models.CentamanMembership;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

public class CentamanVerificationActivity extends BaseActivity implements View.OnKeyListener {
	
	public ModuleConfig config;
	public CentamanMembership membership;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.centaman_code_entry);
		
		AppConfig.load(this);
		config = AppConfig.getFirstModuleConfigFor("CENTAMAN");
		TapWrenchApplication.getInstance().setCurrentModule(config);
		
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle("Verification Code");
		
		setup();
	}
	
    // Setup
    
    private void setup() {
    	// Adjust the number field
    	TextView field = (TextView)findViewById(R.id.verificationCode);
    	// Focus goes to the code field straight away, and its key events are passed to onKey.
    	field.requestFocus();
    	field.setOnKeyListener(this);
    }
    
    // Navigation
    
    @Override
    public void onBackPressed() {
    	finish();
	}
    
    private void returnVerificationCode() {
    	TextView field = (TextView)findViewById(R.id.verificationCode);
    	Intent data = new Intent();
    	data.putExtra("VerificationCode",field.getText().toString());
    	setResult(RESULT_OK, data);
    	finish();
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	


	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the key-down of Enter acts, so the matching key-up does not return the code a
		// second time; returning true consumes the event.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			returnVerificationCode();
			result = true;
		}
		return result;
	}
	
}
