/*
 * Billing-address form screen. It sets the layout, keeps the soft keyboard hidden on entry and
 * applies the app font to the header and labels. Back closes it directly. The send button is
 * looked up here, but no listener is attached in this class.
 */
package com.callarix;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.util.MPrefs;

public class DomicilioFacturacionScreen extends MasterActivity{

	public static final String TAG = "DomicilioFacturaScreen";
    private Button sendFormButton;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.domicilio_factura_screen);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setupXmlElements();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	private void setupXmlElements(){
		MPrefs mp = new MPrefs(this);
		mp.setFont((TextView)findViewById(R.id.domicilioFacturaHeaderText), true);
		mp.setFont((TextView)findViewById(R.id.label1), true);
		mp.setFont((TextView)findViewById(R.id.label2), true);
		mp.setFont((TextView)findViewById(R.id.label3), true);
		mp.setFont((TextView)findViewById(R.id.label4), true);
		mp.setFont((TextView)findViewById(R.id.label5), true);
		mp.setFont((TextView)findViewById(R.id.cambiarDomicilioLabel), true);
		sendFormButton = (Button) findViewById(R.id.btnEnviar);
	}
}
