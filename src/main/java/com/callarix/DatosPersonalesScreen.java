/*
 * Lets the user view and edit account details such as password, email, names, nickname, date of
 * birth, gender and country. setupXmlElements fills the fields and spinners from the cached
 * ServerCommands.USER_INFO when it is present and not an error. Send copies the current values
 * into a DoUpdateInfo task. Its background call returns field validation and a message, both sent
 * back to the UI thread through validate and showMessage. Error labels and the banner live in the
 * layout and are toggled rather than created.
 */
package com.callarix;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.async.ApiTask;
import com.callarix.comm.ServerCommands;
import com.callarix.comm.SnitchUtils;
import com.callarix.comm.UserInfo;
import com.callarix.comm.UserInfoValidation;
import com.callarix.util.MPrefs;

public class DatosPersonalesScreen extends MasterActivity {
	public static final String TAG = "DatosPersonalesScreen";
	public static final int SHOW_MESSAGE_DURATION = 5000;
	private boolean mFilled = false;


	/**
	 * Background task for the update. setParams must be called before execute, or every field is
	 * sent as an empty string.
	 */
	public class DoUpdateInfo extends ApiTask<Void, Void, Void> {
		private String password = "";
		private String password2 = "";
		private String email = "";
		private String firstname = "";
		private String lastname = "";
		private String nickname = "";
		private String dob = "";
		private String gender = "";
		private String country = "";

		public void setParams(String password, String password2, String email,
				String firstname, String lastname, String nickname, String dob,
				String gender, String country) {
			this.password = password;
			this.password2 = password2;
			this.email = email;
			this.firstname = firstname;
			this.lastname = lastname;
			this.nickname = nickname;
			this.dob = dob;
			this.gender = gender;
			this.country = country;
		}

		@Override
		protected Void doInBackground(Void... v) {
			// The first argument is true for this update call; the other values are passed through
			// unchanged from the form.
			UserInfo userInfo = ServerCommands.getInstance().userinfo(true,
					password, password2, email, firstname, lastname, nickname,
					dob, gender, country);

			validate(userInfo.getValidation()); // delegate to UI thread for
												// updating error messages
			userInfo.isError();
			// Shown whether or not the call failed; the message text comes from the response for
			// the current context.
			showMessage(userInfo.getMessage(mContext));
			return null;
		}

	}

	public static final String USER_INFO_MALE = "Male";
	public static final String USER_INFO_FEMALE = "Female";
	
	/**
	 * Maps the spinner position to the server value: 0 gives Male, 1 gives Female, and any other
	 * index, such as -1 when nothing is selected, falls back to Male.
	 */
	public static String getValidGenderFromIndex(int genderSpinnerIndex){
		return (genderSpinnerIndex == 0)
				? USER_INFO_MALE
				: (genderSpinnerIndex == 1)
					? USER_INFO_FEMALE
					: USER_INFO_MALE;
	}

	/**
	 * Reads every field at click time, so the values sent are exactly what is on screen. Country
	 * is the selected spinner item's text, not its index.
	 */
	private void doUpdateInfo() {

		int genderSelectedIndex = ((Spinner) findViewById(R.id.spinnerGender)).getSelectedItemPosition();
		
		DoUpdateInfo task = new DoUpdateInfo();
		task.setParams(((EditText) findViewById(R.id.etContrasena)).getText()
				.toString(),
				((EditText) findViewById(R.id.etContrasenaRepeti)).getText()
						.toString(), ((EditText) findViewById(R.id.etEmail))
						.getText().toString(), ((EditText) findViewById(R.id.etNombre))
				.getText().toString(), ((EditText) findViewById(R.id.etApellido))
				.getText().toString(), ((EditText) findViewById(R.id.etApodo))
				.getText().toString(), ((EditText) findViewById(R.id.etFecha))
				.getText().toString(), getValidGenderFromIndex(genderSelectedIndex),
				((Spinner) findViewById(R.id.spinnerCountry))
						.getSelectedItem().toString());
		task.setContext(this);
		task.execute();
	}

	private void setupXmlElements() {
		MPrefs mp = new MPrefs(this);
		mp.setFont((TextView) findViewById(R.id.tvDatosPersonales), true);
		mp.setFont((TextView) findViewById(R.id.tvDatosText1), true);

		mp.setFont((TextView) findViewById(R.id.tvFreeNumbersEmpty), false);
		mp.setFont((TextView) findViewById(R.id.btnEnviar), true);

		findViewById(R.id.btnEnviar).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doUpdateInfo();
					}
				});
		
		findViewById(R.id.btnBack).setVisibility(View.GONE);

		// Both password boxes get the stored password, so an untouched form passes the match
		// between them.
		if (ServerCommands.USER_INFO != null &&
				!ServerCommands.USER_INFO.isError()) {
			((TextView) findViewById(R.id.etContrasena)).setText(ServerCommands.USER_INFO.getUserInfoDetails().getPassword());
			((TextView) findViewById(R.id.etContrasenaRepeti)).setText(ServerCommands.USER_INFO.getUserInfoDetails().getPassword());
			((TextView) findViewById(R.id.etEmail)).setText(ServerCommands.USER_INFO.getUserInfoDetails().getEmail());
			((TextView) findViewById(R.id.etNombre)).setText(ServerCommands.USER_INFO.getUserInfoDetails().getFirstName());
			((TextView) findViewById(R.id.etApellido)).setText(ServerCommands.USER_INFO.getUserInfoDetails().getLastName());
			((TextView) findViewById(R.id.etApodo)).setText(ServerCommands.USER_INFO.getUserInfoDetails().getNickName());
			((TextView) findViewById(R.id.etFecha)).setText(ServerCommands.USER_INFO.getUserInfoDetails().getDob());
		}

		// Without user info the spinners fall back to their first item.
		boolean known = ServerCommands.USER_INFO != null && !ServerCommands.USER_INFO.isError();
		String selectedGender = known ? ServerCommands.USER_INFO.getUserInfoDetails().getGender() : "";
		setupSpinner(R.id.spinnerGender, R.array.gender_array, selectedGender);

		String selectedCountry = known ? ServerCommands.USER_INFO.getUserInfoDetails().getCountryAbbr() : "";
		setupSpinner(R.id.spinnerCountry, R.array.country_array, selectedCountry);
	}

	/**
	 * Binds the array resource to the spinner and selects the item that equals the given value,
	 * ignoring case. For example, "FEMALE" matches an item "Female". An empty or unknown value
	 * scans all items without a match.
	 */
	private void setupSpinner(int spinnerResourceId, int arrayResourceId, String firstItem){
		Spinner s = (Spinner) findViewById(spinnerResourceId);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayResourceId, R.layout.simple_spinner_item);
		

		int i = 0;
		while (i < adapter.getCount() &&
				!firstItem.toLowerCase().equals(adapter.getItem(i).toString().toLowerCase()))
			i++;
		
		if(!( i < adapter.getCount()))
			i = 0; // no match: fall back to the first item
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);
		s.setSelection(i);		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SnitchUtils.trackView("Datos personales");
		setContentView(R.layout.datos_personales_screen);

		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
		setupXmlElements();
		mFilled = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fields are filled once, from onCreate, so returning to the screen keeps unsent edits.
		if (!mFilled)
			setupXmlElements();
	}

	/**
	 * Called from the background thread, so the UI changes are posted with runOnUiThread. Each of
	 * the three fields is updated, so errors from a previous send are cleared.
	 */
	private void validate(final UserInfoValidation v) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				System.err.println("v.getPassword(): " + v.getPassword());
				System.err.println("v.getPassword2(): " + v.getPassword2());
				System.err.println("v.getEmail(): " + v.getEmail());

				setError((EditText) findViewById(R.id.etContrasena),
						(TextView) findViewById(R.id.tvContrasenaError),
						v.getPassword());
				setError((EditText) findViewById(R.id.etContrasenaRepeti),
						(TextView) findViewById(R.id.tvContrasenaRepetiError),
						v.getPassword2());
				setError((EditText) findViewById(R.id.etEmail),
						(TextView) findViewById(R.id.tvEmailError),
						v.getEmail());
			}
		});
	}

	/**
	 * A null or empty error restores the normal background and hides the label; any other text
	 * turns the box red and shows the text.
	 */
	private void setError(EditText etBox, TextView tvError, String error) {
		if (error == null || error.equals("")) {
			etBox.setBackgroundResource(R.drawable.edit_text_smallestier);
			tvError.setVisibility(View.GONE);
		} else {
			etBox.setBackgroundResource(R.drawable.rounded_corners_red_error);
			tvError.setVisibility(View.VISIBLE);
			tvError.setText(error);
		}
	}

	private void toggleMessage(boolean show) {
		if (show) {
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.GONE);
		}
	}

	/**
	 * Scrolls the form to the top so the banner is in view, shows the message, then hides it after
	 * SHOW_MESSAGE_DURATION (5 seconds). The scroll is posted to the ScrollView so it runs after
	 * any pending layout pass.
	 */
	private void showMessage(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {		
				final ScrollView sv = (ScrollView) findViewById(R.id.svDatosPersonalesFields);
				sv.post(new Runnable() {
					public void run() {
						sv.scrollTo(0, 0);
					}
				});
				
				TextView success = (TextView) findViewById(R.id.tvFreeNumbersEmpty);
				success.setText(message);         
				toggleMessage(true);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						toggleMessage(false);
					}
				}, SHOW_MESSAGE_DURATION);
			}
		});
	}
}
