/*
 * Adds a phone line to the user's account in the background after checking the form the screen
 * passed in. doInBackground reads the spinners and text fields, runs allFieldValidates and then
 * documentFieldValidates, and only when both pass sends the request through the shared
 * ServerCommands instance. Errors and success go back to the hosting activity through its
 * CommonValidation, FieldValidation and SuccessListener implementations; setListOfLines should be
 * called before execution so duplicate numbers can be caught.
 */
package com.callarix.async;

import android.app.Activity;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import ar.com.callarix.R;

import com.callarix.GestionaTusLineas;
import com.callarix.comm.AccountLineList;
import com.callarix.comm.ServerCommands;
import com.callarix.interfaces.CommonValidation;
import com.callarix.interfaces.FieldValidation;
import com.callarix.interfaces.SuccessListener;

import java.util.List;

public class AddLineTask extends ApiTask<Void, Void, Void> {
	
	private Activity mActivity;
	
	private ServerCommands serverCmd;
	
	private EditText 	newLineLocEditText,
	newLineNumberEditText,
	newLineNumberOtherCompany, newLineDocumentNumber;
	
	private Spinner newLineType;
	
	private CheckBox newLineIsPrimary;
	
	private boolean isNoLine;
	
	private boolean needDocument;
	
	private List<String> listOfLines;
	
	private CommonValidation validationHandler;
	private SuccessListener successHandler;
	private FieldValidation fieldValidation;
	
	private Spinner newLineDocumentType;
	
	public void setListOfLines(List<String> listOfLines){
		this.listOfLines = listOfLines;
	}
	
	/**
	 * The varargs fields must hold at least four entries in the order area code, number,
	 * other-company number, document number; fewer throws ArrayIndexOutOfBoundsException.
	 */
	public AddLineTask(Activity activity, Spinner newLineType, Spinner newLineDocumentType, boolean isNoLine,boolean needDocument, CheckBox newLineIsPrimary, EditText... newLineFields) {
		this.mActivity = activity;
		this.serverCmd = ServerCommands.getInstance();
		this.isNoLine = isNoLine;
		this.needDocument = needDocument;
		
		// Each handler stays null unless the activity implements its interface, so the activity
		// needs all three for the error and success paths to run.
		if(activity instanceof CommonValidation)
			validationHandler = (CommonValidation) activity;
		
		if(activity instanceof SuccessListener)
			successHandler = (SuccessListener) activity;
		
		if(activity instanceof FieldValidation)
			fieldValidation = (FieldValidation) activity;
		
		this.newLineType = newLineType;
		this.newLineLocEditText = newLineFields[0];
		this.newLineNumberEditText = newLineFields[1];
		this.newLineNumberOtherCompany = newLineFields[2];
		this.newLineDocumentNumber = newLineFields[3];
		this.newLineDocumentType = newLineDocumentType;
		this.newLineIsPrimary = newLineIsPrimary;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		
		// Spinner positions are zero-based while line types start at 1, so the first entry becomes
		// type 1 and the second type 2.
		int type = newLineType.getSelectedItemPosition() + 1;
		// The document spinner's position indexes the DOCUMENT_TYPE array directly, so the spinner
		// entries must follow the same order.
		String docType = GestionaTusLineas.DOCUMENT_TYPE[newLineDocumentType.getSelectedItemPosition()];
		Log.d("DOCTYPE", docType);
		String docId = newLineDocumentNumber.getText().toString();
		
		// Type 2 uses only the other-company field and leaves the area code empty; every other
		// type reads area code and number.
		String number, loc = "";
		if(type == 2)
			number = newLineNumberOtherCompany.getText().toString();
		else {
			number = newLineNumberEditText.getText().toString();
			loc = newLineLocEditText.getText().toString();
		}
		
		// The && short-circuits, so document checks and their messages appear only after the line
		// fields pass.
		if(allFieldValidates(type, number, loc) && documentFieldValidates(needDocument, docType, docId)) {
			// Document id and type are sent as empty strings when no document is needed, even if
			// the user filled them in.
			AccountLineList response = serverCmd.addLineToAccount(Integer.toString(type), loc, number, newLineIsPrimary.isChecked(), (needDocument ? docId : ""), (needDocument ? docType : ""));
			
			// Only a 400 shows the server's validation text; other failure codes produce no
			// message here.
			if(!response.getStatus()) {
				// Show the validation error returned by the server.
				if(response.getStatusCode() == 400) 
					validationHandler.showValidateErrorMessage(response.getValidationMessage());
			} else {
				successHandler.handleSucess(mActivity.getResources().getString(R.string.gestiona_tu_linea_success_message)); 
			}
			
			Log.d("__RESPONSE ADD LINE TASK", response.toString());
		}
		
		return null;
	}

	public boolean allFieldValidates(int type, String number, String loc) {
		// FIRST VALIDATION SECTION =============================================
		if(type == 1) {
			if(number.length() == 0 && loc.length() == 0) {
				fieldValidation.showValidateErrorMessage(mActivity.getResources().getString(R.string.gestiona_tu_linea_campos_obligatorios), newLineNumberEditText, newLineLocEditText);	
				return false;
			}
			else
			{
				if(number.length() == 0){
					fieldValidation.showValidateErrorMessage(mActivity.getResources().getString(R.string.gestiona_tu_linea_campo_obligatorio), newLineNumberEditText);
					return false;
				} 
				else if(loc.length() == 0 ) {
					fieldValidation.showValidateErrorMessage(mActivity.getResources().getString(R.string.gestiona_tu_linea_campo_obligatorio), newLineLocEditText);	
					return false;
				} else if(number.length() + loc.length() < 10) {
	    			validationHandler.showValidateErrorMessage(mActivity.getResources().getString(R.string.gestiona_tu_linea_numero_no_existe));
	    		   	return false;
				}
				else if(number.length() + loc.length() > 10) {
	    			validationHandler.showValidateErrorMessage(mActivity.getResources().getString(R.string.gestiona_tu_linea_no_es_un_numero_valido));
	    		   	return false;
				}
			}
			
			// The duplicate check is skipped when isNoLine was set in the constructor.
			if(!isNoLine)
				if(this.numberAlreadyInLinesList(listOfLines, loc, number))
					return false;
		} else if(type == 2) {
			// Type 2 only needs a non-empty number; types other than 1 and 2 pass without checks.
			if(newLineNumberOtherCompany.getText().toString().equals("")){
				fieldValidation.showValidateErrorMessage(mActivity.getResources().getString(R.string.gestiona_tu_linea_campo_obligatorio), newLineNumberOtherCompany);
				return false;
			}
		}
		
		return true;
	}
	
	public boolean documentFieldValidates(boolean needDocument, String docType, String docId){
		if(needDocument){
			if(docId.length() == 0){
				fieldValidation.showValidateErrorMessage(mActivity.getResources().getString(R.string.gestiona_tu_linea_campo_obligatorio), newLineDocumentNumber);
				return false;
			}
			
			// Lengths count characters, not digits: a civic book id needs 6 to 8, a passport 7 to
			// 20, and any other document type only has to be non-empty.
			if(docType.equals("CIVIC_BOOK")){
				if(docId.length() < 6 || docId.length() > 8){
					fieldValidation.showValidateErrorMessage(mActivity.getResources().getString(R.string.no_lines_document_validation_digits), newLineDocumentNumber);
					return false;
				}
			} else if(docType.equals("PASSPORT")){
				if(docId.length() < 7 || docId.length() > 20){
					fieldValidation.showValidateErrorMessage(mActivity.getResources().getString(R.string.no_lines_document_validation_digits), newLineDocumentNumber);
					return false;
				}
			}
			
		}
		
		return true;
	}
	
	public boolean numberAlreadyInLinesList(List<String> listOfLines, String ...numberParts){
		String loc = numberParts[0];
		String number = numberParts[1];
		
		// The candidate is built as 54 plus area code plus number, so 11 and 12345678 become
		// 541112345678 before exact string comparison with each list entry.
		String currentLine = "54" + loc + number;
		
		// A null or empty list means no duplicate.
		if(listOfLines != null && listOfLines.size() > 0){
		
			for(String line : listOfLines){
				Log.d("__CURRENT LINE AGAINST LINE LIST", "Current: " + currentLine + " Line in list: " + line);
				if(line.equals(currentLine)){
					validationHandler.showValidateErrorMessage(mActivity.getResources().getString(R.string.gestiona_tu_linea_numero_ya_esta_registrado));
					return true;
				}
			}
		}
		
		return false;
	}
}
