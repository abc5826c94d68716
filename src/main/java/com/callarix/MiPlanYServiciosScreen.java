/*
 * Activity that shows the user's active and available plan services in two tabs and collects which
 * ones to remove or activate. On every resume it clears both selection lists and starts a
 * GetPlanServicesTask. The result comes back through handlePlanServices, which rebuilds the row
 * views on the UI thread. Ticking rows fills eliminarItensToConfirm or activarItensToConfirm. The
 * Eliminar and Activar buttons hand those lists to the application object and open
 * ConfirmarServiciosOperacionScreen with the operation type as an extra. Info buttons open a
 * ServiceInfoDialogFragment, which onCloseButtonPressed later dismisses.
 */
package com.callarix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.app.MovistarApp;
import com.callarix.async.GetPlanServicesTask;
import com.callarix.async.PlanServicesListener;
import com.callarix.comm.PlanServiceItem;
import com.callarix.comm.PlanServiceList;
import com.callarix.comm.SnitchUtils;
import com.callarix.interfaces.OnCloseButtonPressed;
import com.callarix.util.MPrefs;
import com.callarix.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MiPlanYServiciosScreen extends FragmentActivity implements PlanServicesListener, OnCloseButtonPressed {
	/**
	 * Intent extra key; the two button handlers put OPERATION_ELIMINAR_SERVICIO or
	 * OPERATION_ACTIVAR_SERVICIO under it so the confirmation screen receives the operation type.
	 */
	public static final String OPERATION_TYPE = "operation_type";
	public static final String OPERATION_ACTIVAR_SERVICIO = "activar";
	public static final String OPERATION_ELIMINAR_SERVICIO = "eliminar";
	public static final String OPERATION_ACTIVAR_DATA = "operation_activar_data";
	public static final String OPERATION_ELIMINAR_DATA = "operation_eliminar_data";

	public static final String SUCCESS_MESSAGE_REMOVE_PLAN_SERVICE = "success_remove_plan_service_message";
	public static final String SUCCESS_MESSAGE_ADD_PLAN_SERVICE = "success_add_plan_service_message";
	public static final String FAILURE_MESSAGE_PLAN_SERVICE = "success_plan_service_message";

	/**
	 * Available-row checkboxes are looked up by this tag when a new available service is ticked,
	 * so the others can be unchecked.
	 */
	public static final String CHKBOX_SERVICE_STATUS_TAG = "CHKBOX_SERVICE_STATUS";

	public static final String PLAN_SERVICES = "planServices";
	private PlanServiceList planServices;
	public static final String ACTIVE_ITENS = "activeItens";
	public static final String AVAILABLE_ITENS = "availableItens";
	private LinearLayout misActivosSection;
	private LinearLayout misAvailableSection;
	private LinearLayout misDisponiblesSectionList;
	private LinearLayout misActivosSectionList;

	/**
	 * Last fetched active list. It is saved to and restored from instance state, but rows are
	 * drawn only from a fresh fetch in handlePlanServices.
	 */
	private ArrayList<PlanServiceItem> activeItens;

	public static final int textColorBlueDark = Color.rgb(0, 92, 132);
	public static final int textColorWhite = Color.rgb(255, 255, 255);
	public static final int tabButtonColorLightGray = Color.rgb(121, 121, 123);
	public static final int textColorCyan = Color.rgb(0, 198, 215);

	private ArrayList<PlanServiceItem> availableItens;
	private GetPlanServicesTask mTask;

	private Button tab1, tab2, btnActivar, btnEliminar;
	private TextView tvClarifications, tvTaxNote;
	private MPrefs preferences;

	/**
	 * Active services ticked for removal; they are handed to the application object when
	 * btnEliminar is tapped and cleared on every resume.
	 */
	private ArrayList<PlanServiceItem> eliminarItensToConfirm;
	/**
	 * Available service ticked for activation; the available-row handler keeps at most one item in
	 * it after a new tick.
	 */
	private ArrayList<PlanServiceItem> activarItensToConfirm;

	private ServiceInfoDialogFragment infoDialogFragment;
	/**
	 * 999999 ms is about 16.7 minutes; showMessage uses it when success is false.
	 */
	private static final int SHOW_MESSAGE_DURATION_LONG = 999999;
	/**
	 * 8000 ms, or 8 seconds; showMessage uses it when success is true, which includes the 502
	 * path.
	 */
	private static final int SHOW_MESSAGE_DURATION = 8000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SnitchUtils.trackView("Ver o adquirir servicios");
		setContentView(R.layout.mis_plan_servicios_screen);
		// Must be created before makeUI, which uses it to set fonts on every button and text view.
		preferences = new MPrefs(this);

		// Both lists must exist before makeUI, because the click handlers built there refer to
		// them, and before onResume, which clears them.
		eliminarItensToConfirm = new ArrayList<PlanServiceItem>();
		activarItensToConfirm = new ArrayList<PlanServiceItem>();

		makeUI();

		// A key is present only when its list was non-null at save time, because
		// onSaveInstanceState skips null lists.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(ACTIVE_ITENS))
				activeItens = (ArrayList<PlanServiceItem>) savedInstanceState.getSerializable(ACTIVE_ITENS);

			if (savedInstanceState.containsKey(AVAILABLE_ITENS))
				availableItens = (ArrayList<PlanServiceItem>) savedInstanceState.getSerializable(AVAILABLE_ITENS);
		}
	}

	private void makeUI() {

		// The sections must be found before makeButtonTabs, whose final performClick already
		// toggles their visibility.
		misActivosSection = (LinearLayout) findViewById(R.id.misActivosSection);
		misAvailableSection = (LinearLayout) findViewById(R.id.misDisponiblesSection);
		misDisponiblesSectionList = (LinearLayout) findViewById(R.id.misDisponiblesSectionList);
		misActivosSectionList = (LinearLayout) findViewById(R.id.misActivosSectionList);

		makeButtonTabs(preferences);

		btnEliminar = (Button) findViewById(R.id.btnEliminar);
		preferences.setFont(btnEliminar, true);

		btnEliminar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent eliminarIntent = new Intent(MiPlanYServiciosScreen.this, ConfirmarServiciosOperacionScreen.class);
				eliminarIntent.putExtra(OPERATION_TYPE, OPERATION_ELIMINAR_SERVICIO);

				MovistarApp application = (MovistarApp) getApplicationContext();
				// The list is handed over even when it is empty, but the confirmation screen only
				// opens when at least one service is ticked.
				application.setTempPlanServiceItensToRemove(eliminarItensToConfirm);

				if (eliminarItensToConfirm.size() > 0)
					startActivity(eliminarIntent);

			}
		});
		btnActivar = (Button) findViewById(R.id.btnActivar);
		preferences.setFont(btnActivar, true);
		btnActivar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent activarIntent = new Intent(MiPlanYServiciosScreen.this, ConfirmarServiciosOperacionScreen.class);
				activarIntent.putExtra(OPERATION_TYPE, OPERATION_ACTIVAR_SERVICIO);

				MovistarApp application = (MovistarApp) getApplicationContext();
				// Same as removal: handed over regardless, and the screen opens only for a
				// non-empty selection.
				application.setTempPlaServiceItenstoActive(activarItensToConfirm);

				if (activarItensToConfirm.size() > 0)
					startActivity(activarIntent);
			}
		});

		tvClarifications = (TextView) findViewById(R.id.tvClarifications);
		preferences.setFont(tvClarifications, true);
		tvTaxNote = (TextView) findViewById(R.id.tvTaxNote);
		preferences.setFont(tvTaxNote);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Selections are reset on every resume, including the return from the confirmation screen,
		// because the rows are rebuilt after the new fetch. With nothing ticked, removal is offered
		// again.
		activarItensToConfirm.clear();
		eliminarItensToConfirm.clear();
		// With the removal selection now empty, the rule in the active-row handler (visible at one
		// selected item or fewer) calls for the button to be shown.
		btnEliminar.setVisibility(View.VISIBLE);

		// A new task is built on each resume. This screen is passed in as the listener, so the
		// result returns through handlePlanServices.
		mTask = new GetPlanServicesTask(this);
		mTask.setContext(this);
		mTask.execute();
	}

	/**
	 * The selected tab gets dark blue text on white, and the other gets white text on gray.
	 * Margins are adjusted so the two tabs look joined or separated, and the matching section is
	 * shown while the other is hidden.
	 */
	private void makeButtonTabs(final MPrefs mp) {
		tab1 = (Button) findViewById(R.id.btnTabLeft);
		mp.setFont(tab1, true);
		tab1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tab1.setTextColor(textColorBlueDark);
				mp.setFont(tab1, true);
				tab1.setBackgroundColor(textColorWhite);

				LayoutParams params = (LayoutParams) tab1.getLayoutParams();
				params.setMargins(10, 10, 0, 0);
				tab1.setLayoutParams(params);

				tab2.setTextColor(textColorWhite);
				mp.setFont(tab2, true);
				tab2.setBackgroundColor(tabButtonColorLightGray);

				LayoutParams params2 = (LayoutParams) tab2.getLayoutParams();
				params2.setMargins(10, 10, 10, 10);
				tab2.setLayoutParams(params2);

				misActivosSection.setVisibility(View.VISIBLE);
				misAvailableSection.setVisibility(View.GONE);
			}
		});
		tab2 = (Button) findViewById(R.id.btnTabRight);
		mp.setFont(tab2, true);
		tab2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tab2.setTextColor(textColorBlueDark);
				mp.setFont(tab1, true);
				tab2.setBackgroundColor(textColorWhite);

				LayoutParams params2 = (LayoutParams) tab2.getLayoutParams();
				params2.setMargins(10, 10, 10, 0);
				tab2.setLayoutParams(params2);

				tab1.setTextColor(textColorWhite);
				mp.setFont(tab2, true);
				tab1.setBackgroundColor(tabButtonColorLightGray);

				LayoutParams params = (LayoutParams) tab1.getLayoutParams();
				params.setMargins(10, 10, 0, 10);
				tab1.setLayoutParams(params);

				misActivosSection.setVisibility(View.GONE);
				misAvailableSection.setVisibility(View.VISIBLE);
			}
		});

		// Simulates a tap so the screen starts on the left tab with the active section visible.
		tab1.performClick();
	}

	/**
	 * Rebuilds the active list from scratch, skipping hidden items. Each row holds a removal
	 * checkbox, the title, an info button and the price in cyan.
	 */
	private void populateActiveServices(LinearLayout misActivosSectionList, List<PlanServiceItem> activeServices) {
		final MPrefs mp = new MPrefs(this);
		misActivosSectionList.removeAllViews();

		for (final PlanServiceItem service : activeServices) {
			if (service.isHidden()) {
				continue;
			}
			final View row = getLayoutInflater().inflate(R.layout.mi_plan_y_servicios_activos_row, null, false);

			final CheckBox checkBoxActiveStatus = (CheckBox) row.findViewById(R.id.serviciosActivosCheckBox);
			// The checkbox stays enabled only when the title is null or contains "avisame" in any
			// case. For example, "Avisame Plus" stays selectable, while "Roaming" is disabled.
			if (!((service.getTitle() == null) || (service.getTitle().toLowerCase().contains("avisame")))) {
				checkBoxActiveStatus.setEnabled(false);
			}

			// Toggles this service in the removal list; contains and remove rely on
			// PlanServiceItem equality. For example, ticking A then B gives size 2 and hides
			// btnEliminar, and unticking B brings the size to 1 and shows it again.
			checkBoxActiveStatus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// add the selected service to the confirm list
					if (!eliminarItensToConfirm.contains(service)) {
						eliminarItensToConfirm.add(service);

						Log.d("__ADD SERVICE TO CONFIRM ELIMINATE LIST", "Added: " + service + " Eliminate Confirm List Size: " + eliminarItensToConfirm.size());

						if (eliminarItensToConfirm.size() > 1) {
							MiPlanYServiciosScreen.this.btnEliminar.setVisibility(View.GONE);
						}

						// remove the selected service from the confirm list
					} else {
						// The log runs before the removal, so it reports the size from before the
						// item leaves the list.
						Log.d("__REMOVE SERVICE TO CONFIRM ELIMINATE LIST", "Removed: " + service + " Eliminate Confirm List Size: " + eliminarItensToConfirm.size());
						eliminarItensToConfirm.remove(service);

						if (eliminarItensToConfirm.size() <= 1) {
							MiPlanYServiciosScreen.this.btnEliminar.setVisibility(View.VISIBLE);
						}
					}
				}
			});

			TextView tvServiciosActivosTitle = (TextView) row.findViewById(R.id.serviciosActivosTitle);
			mp.setFont(tvServiciosActivosTitle, true);
			tvServiciosActivosTitle.setText(service.getTitle());

			Button btnServiciosActivosInfo = (Button) row.findViewById(R.id.serviciosActivosInfo);
			btnServiciosActivosInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The dialog is kept in a field so onCloseButtonPressed can dismiss it.
					infoDialogFragment = ServiceInfoDialogFragment.getInstance(service.getTitle(), service.getInfo(), service.getTitleUrl());
					infoDialogFragment.show(getSupportFragmentManager(), "info_dialog_fragment");
				}
			});

			// Rows without info text show no info button.
			String serviceInfo = service.getInfo();
			if ((serviceInfo == null) || serviceInfo.equals("")) {
				btnServiciosActivosInfo.setVisibility(View.GONE);
			}

			TextView tvServiciosActivosTaxValue = (TextView) row.findViewById(R.id.serviciosActivosTaxValue);
			mp.setFont(tvServiciosActivosTaxValue, true);
			tvServiciosActivosTaxValue.setText(service.getPrice());
			tvServiciosActivosTaxValue.setTextColor(textColorCyan);

			misActivosSectionList.addView(row);
		}

	}

	/**
	 * Rebuilds the available list the same way as the active list, but its checkboxes act as a
	 * single choice.
	 */
	private void populateAvailableServices(final LinearLayout misDisponiblesSectionList, List<PlanServiceItem> availableServices) {
		final MPrefs mp = new MPrefs(this);
		misDisponiblesSectionList.removeAllViews();

		for (final PlanServiceItem service : availableServices) {
			if (service.isHidden()) {
				continue;
			}
			final View row = getLayoutInflater().inflate(R.layout.mi_plan_y_servicios_disponibles_row, null, false);

			final CheckBox checkBoxAvailableStatus = (CheckBox) row.findViewById(R.id.serviciosDisponiblesCheckBox);

			// only one available service can be activated at a time
			checkBoxAvailableStatus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// A service not yet selected replaces any earlier choice, so the list then
					// holds only this service.
					if (!activarItensToConfirm.contains(service)) {

						activarItensToConfirm.clear(); // clear the list first

						// Every tagged checkbox in the section is unchecked first. The clicked box
						// is then re-checked, in case it carried the tag and was unchecked along
						// with the rest.
						ArrayList<View> chkboxesToUncheck = Util.getViewsByTag(misDisponiblesSectionList, CHKBOX_SERVICE_STATUS_TAG);
						for (View chkBox : chkboxesToUncheck) {
							if (chkBox instanceof CheckBox)
								((CheckBox) chkBox).setChecked(false);
						}

						if (view instanceof CheckBox)
							((CheckBox) view).setChecked(true);

						activarItensToConfirm.add(service);

						Log.d("__ADD SERVICE TO CONFIRM ACTIVATE LIST", "Added: " + service + " Activate Confirm List Size: " + activarItensToConfirm.size());

						if (activarItensToConfirm.size() > 1) {
							MiPlanYServiciosScreen.this.btnActivar.setVisibility(View.GONE);
						}

					} else {
						// Unticking the chosen service empties the list.
						activarItensToConfirm.remove(service);

						Log.d("_REMOVE SERVICE TO CONFIRM ACTIVATE LIST", "Removed: " + service + " Activate Confirm List Size: " + activarItensToConfirm.size());

						if (activarItensToConfirm.size() == 1) {
							MiPlanYServiciosScreen.this.btnActivar.setVisibility(View.VISIBLE);

						}
					}
				}
			});

			TextView tvServiciosAvailableTitle = (TextView) row.findViewById(R.id.serviciosDisponiblesTitle);
			mp.setFont(tvServiciosAvailableTitle, true);
			tvServiciosAvailableTitle.setText(service.getTitle());

			Button btnServiciosAvailableInfo = (Button) row.findViewById(R.id.serviciosDisponiblesInfo);
			btnServiciosAvailableInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					infoDialogFragment = ServiceInfoDialogFragment.getInstance(service.getTitle(), service.getInfo(), service.getTitleUrl());
					infoDialogFragment.show(getSupportFragmentManager(), "info_dialog_fragment");
				}
			});

			String serviceInfo = service.getInfo();
			if ((serviceInfo == null) || serviceInfo.equals("")) {
				btnServiciosAvailableInfo.setVisibility(View.GONE);
			}

			TextView tvServiciosAvailableTaxValue = (TextView) row.findViewById(R.id.serviciosDisponiblesTaxValue);
			mp.setFont(tvServiciosAvailableTaxValue, true);
			tvServiciosAvailableTaxValue.setText(service.getPrice());
			tvServiciosAvailableTaxValue.setTextColor(textColorCyan);

			misDisponiblesSectionList.addView(row);
		}

	}

	@Override
	public void handlePlanServices(final PlanServiceList services) {

		planServices = services;
		runOnUiThread(new Runnable() {
			public void run() {
				if (services != null) {
					// With status 502, the rows from an earlier fetch stay as they are and only
					// the message is shown.
					if (services.getStatusCode() == 502) {
						String message = services.getMessage(getBaseContext());
						MiPlanYServiciosScreen.this.showMessage((message != null) && (!message.equals("")) ? message : "", true);
					} else {
						// The casts require the returned lists to be ArrayLists, which are also
						// what onSaveInstanceState stores.
						activeItens = (ArrayList<PlanServiceItem>) services.getActiveServices();
						availableItens = (ArrayList<PlanServiceItem>) services.getDisponibleServices();

						// Rows are redrawn only when both lists are present. An empty available
						// list leaves the earlier available rows and the empty notice untouched.
						if ((activeItens != null) && (availableItens != null)) {
							populateActiveServices(misActivosSectionList, activeItens);
							if (availableItens.size() > 0) {
								// show the empty notice when the list holds
								// only 1 item titled avisame and it is hidden
								if ((availableItens.size() == 1) && (availableItens.get(0).getTitle().toLowerCase().contains("avisame")) && (availableItens.get(0).isHidden())) {
									findViewById(R.id.llAvailableServicesEmptyNotif).setVisibility(View.VISIBLE);
									misDisponiblesSectionList.removeAllViews();
									return;
								}

								findViewById(R.id.llAvailableServicesEmptyNotif).setVisibility(View.GONE);
								populateAvailableServices(misDisponiblesSectionList, availableItens);
							}
						}
					}
				}
			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Only non-null lists are stored, which is why onCreate checks each key before reading it.
		if (activeItens != null)
			outState.putSerializable(ACTIVE_ITENS, activeItens);
		if (availableItens != null)
			outState.putSerializable(AVAILABLE_ITENS, availableItens);

		super.onSaveInstanceState(outState);

	}

	@Override
	public void onCloseButtonPressed() {
		// This dismisses the fragment from the last info-button tap. A dialog restored with a
		// recreated screen is found by its tag.
		if (infoDialogFragment == null)
			infoDialogFragment = (ServiceInfoDialogFragment) getSupportFragmentManager().findFragmentByTag("info_dialog_fragment");
		infoDialogFragment.dismiss();
	}

	/**
	 * Sets the text, shows the message container, and hides it after millis. Each call posts its
	 * own hide, so a hide from an earlier call still runs at its own time.
	 */
	private void showMessage_h(final String message, final int millis) {
		runOnUiThread(new Runnable() {
			public void run() {
				((TextView) findViewById(R.id.tvFreeNumbersEmpty)).setText(message);
				toggleMessage(true);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						toggleMessage(false);
					}
				}, millis);
			}
		});
	}

	private void toggleMessage(boolean show) {
		if (show) {
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.GONE);
		}
	}

	/**
	 * A true success flag gives the 8-second display; false keeps the message up for about 16.7
	 * minutes.
	 */
	private void showMessage(String message, boolean success) {
		if (success) {
			showMessage_h(message, SHOW_MESSAGE_DURATION);
		} else
			showMessage_h(message, SHOW_MESSAGE_DURATION_LONG);
	}
}
