/*
 * Shows the plan services the user picked for activation or removal and lets them confirm or go
 * back. onCreate builds the views first, because handlePlanServiceItensToConfirm hides the comment
 * field and fills the row container that makeUI looks up. The list comes from the application
 * object, chosen by the operation-type extra. Confirming starts an add or remove task with this
 * activity as its listener. The success callbacks open the plan screen with the server message and
 * close this one.
 */
package com.callarix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.app.MovistarApp;
import com.callarix.async.AddPlanServicesTask;
import com.callarix.async.RemovePlanServicesTask;
import com.callarix.comm.PlanServiceItem;
import com.callarix.interfaces.CommonValidation;
import com.callarix.interfaces.OnCloseButtonPressed;
import com.callarix.interfaces.SuccessListener;
import com.callarix.interfaces.SuccessRemoveServiceListener;
import com.callarix.util.MPrefs;

import java.util.List;

public class ConfirmarServiciosOperacionScreen extends FragmentActivity implements CommonValidation, SuccessListener, SuccessRemoveServiceListener, OnCloseButtonPressed{
	/**
	 * Auto-hide delay for success messages: 8000 ms, about 8 seconds.
	 */
	private static final int SHOW_MESSAGE_DURATION = 8000;
	/**
	 * Auto-hide delay for error messages: 999999 ms, about 16.7 minutes, so errors stay up for the
	 * whole visit in practice.
	 */
	private static final int SHOW_MESSAGE_DURATION_LONG = 999999;
	
	public static final int textColorCyan = Color.rgb(0, 198, 215);
	
	private MPrefs preferences;
	
	private String operationType;
	/**
	 * List read from the application object in handlePlanServiceItensToConfirm, used both to build
	 * the rows and as the payload of the confirm task.
	 */
	private List<PlanServiceItem> itensToConfirm;
	
	private LinearLayout serviciosConfirmarSection;
	private TextView confirmarServicioTransactionHeaderCol1;
	private TextView confirmarServicioTransactionHeaderCol2;
	private EditText serviciosOperacionComment;
	private Button btnCorregir;
	private Button btnConfirmar;
	private ServiceInfoDialogFragment infoDialogFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmar_servicios_operacion);
		makeUI();
		handlePlanServiceItensToConfirm(getIntent());
	}
	
	/**
	 * Any operation type other than the two known ones leaves itensToConfirm null, so no rows are
	 * drawn and the confirm button does nothing.
	 */
	private void handlePlanServiceItensToConfirm(Intent intent){
		operationType = intent.getStringExtra(MiPlanYServiciosScreen.OPERATION_TYPE);
		Log.d("OPERATION TYPE", "Type: "+operationType);
		
		if(operationType.equals(MiPlanYServiciosScreen.OPERATION_ACTIVAR_SERVICIO)){
			MovistarApp application = (MovistarApp)getApplicationContext();
			itensToConfirm = application.getTempPlaServiceItenstoActive();
		}else if(operationType.equals(MiPlanYServiciosScreen.OPERATION_ELIMINAR_SERVICIO)){
			MovistarApp application = (MovistarApp)getApplicationContext();
			itensToConfirm = application.getTempPlanServiceItensToRemove();
			// The remove flow takes no comment, so its input field is hidden.
			serviciosOperacionComment.setVisibility(View.GONE);
		}
		
		Log.d("OPERATION DATA", "Data Size: "+Integer.toString(itensToConfirm != null?itensToConfirm.size():0));
		// Rows are built only for a non-empty list; otherwise the container keeps whatever the
		// layout defines.
		if(itensToConfirm != null && itensToConfirm.size() > 0 && operationType != null){
			populateConfirmServices(serviciosConfirmarSection, itensToConfirm);
		}
	}
	
	/**
	 * Must run before handlePlanServiceItensToConfirm, which uses serviciosConfirmarSection and
	 * serviciosOperacionComment.
	 */
	private void makeUI(){
		preferences = new MPrefs(this);
		serviciosConfirmarSection = (LinearLayout) findViewById(R.id.serviciosConfirmarSection);
		
		confirmarServicioTransactionHeaderCol1 = (TextView)findViewById(R.id.confirmarServicioTransactionHeaderCol1);
		preferences.setFont(confirmarServicioTransactionHeaderCol1, true);
		
		confirmarServicioTransactionHeaderCol2 = (TextView)findViewById(R.id.confirmarServicioTransactionHeaderCol2);
		preferences.setFont(confirmarServicioTransactionHeaderCol2, true);
		
		serviciosOperacionComment = (EditText)findViewById(R.id.serviciosOperacionComment);
		preferences.setFont(serviciosOperacionComment, true);
		
		btnCorregir = (Button)findViewById(R.id.btnCorregir);
		preferences.setFont(btnCorregir, true);
		// Going back simply closes this screen, and the caller's selection is left unchanged.
		btnCorregir.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 ConfirmarServiciosOperacionScreen.this.finish();
			}
		});
		
		btnConfirmar = (Button)findViewById(R.id.btnConfirmar);
		preferences.setFont(btnConfirmar, true);
		btnConfirmar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The comment EditText itself is handed to the task, so its text is read by the
				// task rather than captured here.
				if(operationType.equals(MiPlanYServiciosScreen.OPERATION_ELIMINAR_SERVICIO)){
					RemovePlanServicesTask removeTask = new RemovePlanServicesTask(ConfirmarServiciosOperacionScreen.this, itensToConfirm, serviciosOperacionComment);
					removeTask.setContext(ConfirmarServiciosOperacionScreen.this);
					removeTask.execute();
				}else if(operationType.equals(MiPlanYServiciosScreen.OPERATION_ACTIVAR_SERVICIO)){
					AddPlanServicesTask addTask = new AddPlanServicesTask(ConfirmarServiciosOperacionScreen.this, itensToConfirm, serviciosOperacionComment);
					addTask.setContext(ConfirmarServiciosOperacionScreen.this);
					addTask.execute();
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Clears the container and inflates one read-only row per item: the checkbox is hidden and the
	 * price is shown in cyan.
	 */
	private void populateConfirmServices(final LinearLayout serviciosConfirmarSection, final List<PlanServiceItem> servicesToConfirm){
		final MPrefs mp = new MPrefs(this);
		serviciosConfirmarSection.removeAllViews();
		for(final PlanServiceItem service: servicesToConfirm){
			// If any item's title, lower-cased, is "avisame", the comment field is hidden for the
			// whole confirmation, whatever the other items are.
			if(service.getTitle().toLowerCase().equals("avisame")){
				serviciosOperacionComment.setVisibility(View.GONE);
			}
			View row = getLayoutInflater().inflate(R.layout.mi_plan_y_servicios_activos_row, null,false);
			
			CheckBox cbChk = (CheckBox)row.findViewById(R.id.serviciosActivosCheckBox);
			cbChk.setVisibility(View.GONE);
			
			TextView tvServiciosActivosTitle = (TextView)row.findViewById(R.id.serviciosActivosTitle);
			mp.setFont(tvServiciosActivosTitle, true);
			tvServiciosActivosTitle.setText(service.getTitle());
			
			Button btnServiciosActivosInfo = (Button)row.findViewById(R.id.serviciosActivosInfo);
			// The dialog is kept in infoDialogFragment so that onCloseButtonPressed can dismiss it
			// later.
			btnServiciosActivosInfo.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					infoDialogFragment = ServiceInfoDialogFragment.getInstance(service.getTitle(), service.getInfo(), service.getTitleUrl());
					infoDialogFragment.show(getSupportFragmentManager(), "info_dialog_fragment");
				}
			});
			
			String serviceInfo = service.getInfo();
			// A null or empty info text removes the info button, so no empty dialog can be opened.
			if(serviceInfo == null || serviceInfo.equals("")){
				btnServiciosActivosInfo.setVisibility(View.GONE);
			}
			
			TextView tvServiciosActivosTaxValue = (TextView)row.findViewById(R.id.serviciosActivosTaxValue);
			mp.setFont(tvServiciosActivosTaxValue, true);
			tvServiciosActivosTaxValue.setText(service.getPrice());
			tvServiciosActivosTaxValue.setTextColor(textColorCyan);
			
			serviciosConfirmarSection.addView(row);
		}
	}
	
	/**
	 * Runs on the UI thread so that task threads can call it. It fills the banner text, shows it,
	 * and posts a hide after millis milliseconds.
	 */
	private void showMessage_h(final String message, final int millis){
		runOnUiThread(new Runnable(){
			public void run() {
				TextView success = (TextView) findViewById(R.id.tvFreeNumbersEmpty);
				success.setText(message);         
				toggleMessage(true);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						toggleMessage(false);
					}
				}, millis);
			}}
		);
	}
	
	private void toggleMessage(boolean show){
		if(show){
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.GONE);
		}
	}
	
	/**
	 * success picks the 8-second delay; false picks the long delay used for validation errors.
	 */
	private void showMessage(final String message, final boolean success) {
	   if(success){
		   showMessage_h(message, SHOW_MESSAGE_DURATION);
	   } else {
		   showMessage_h(message, SHOW_MESSAGE_DURATION_LONG);
	   }
	}
	
	@Override
	public void showValidateErrorMessage(String message) {
		showMessage(message, false);
	}
	
	/**
	 * Opens the plan screen with the message under the add-service key, then finishes so that Back
	 * does not return to a stale confirmation.
	 */
	@Override
	public void handleSucess(String message) {
		Intent backToMiPlanServiciosScreen = new Intent(this, MiPlanYServiciosWithNav.class);
		backToMiPlanServiciosScreen.putExtra(MiPlanYServiciosScreen.SUCCESS_MESSAGE_ADD_PLAN_SERVICE, message);
		startActivity(backToMiPlanServiciosScreen);
		finish();
	}
	
	/**
	 * Expects infoDialogFragment to have been set by an info-button click before the dialog's
	 * close button is pressed.
	 */
	@Override
	public void onCloseButtonPressed() {
		infoDialogFragment.dismiss();
	}
	
	/**
	 * Same as handleSucess, but the message goes under the remove-service key so the plan screen
	 * can tell the two outcomes apart.
	 */
	@Override
	public void handleRemoveServiceSucess(String message) {
		Intent backToMiPlanServiciosScreen = new Intent(this, MiPlanYServiciosWithNav.class);
		backToMiPlanServiciosScreen.putExtra(MiPlanYServiciosScreen.SUCCESS_MESSAGE_REMOVE_PLAN_SERVICE, message);
		startActivity(backToMiPlanServiciosScreen);
		finish();
	}
}
