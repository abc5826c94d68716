/*
 * Displays a service's name and description in a dialog without a title, with an underlined link
 * that opens the service URL in a viewer. getInstance packs the three strings into the fragment
 * arguments, onCreate reads them back into fields, and onCreateView binds them to the views, so
 * the dialog must be created through getInstance or with the same argument keys. Closing, whether
 * by the button or after following the link, goes through one listener chosen in onCreateView.
 */
package com.callarix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.interfaces.OnCloseButtonPressed;
import com.callarix.util.MPrefs;

public class ServiceInfoDialogFragment extends DialogFragment {

	/**
	 * Argument bundle keys shared by getInstance, which writes them, and onCreate, which reads
	 * them.
	 */
	public static final String SERVICE_NAME = "service_name";
	public static final String SERVICE_INFO = "service_info";
	public static final String SERVICE_URL = "service_url";

	/** CONTROLES */

	private Button closeButton;
	private TextView tvLeerMas;
	private TextView tvServiceName;
	private TextView tvServiceInfo;

	/** DATA */
	private String serviceName;
	private String serviceInfo;
	private String serviceLink;

	private OnCloseButtonPressed listenerCloseButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.service_info_dialog_fragment, container);

		MPrefs prefs = new MPrefs(getActivity());

		tvServiceName = (TextView) view.findViewById(R.id.tvServiceName);
		tvServiceName.setText(serviceName);
		prefs.setFont(tvServiceName, true);

		tvServiceInfo = (TextView) view.findViewById(R.id.tvServiceInfo);
		tvServiceInfo.setText(serviceInfo);
		prefs.setFont(tvServiceInfo);

		// Close events reach the host when the activity implements OnCloseButtonPressed; otherwise
		// the dialog dismisses itself. Both the close button and the link use this listener.
		if (getActivity() != null
				&& getActivity() instanceof OnCloseButtonPressed) {
			listenerCloseButton = (OnCloseButtonPressed) getActivity();
		} else {
			listenerCloseButton = new OnCloseButtonPressed() {
				public void onCloseButtonPressed() {
					dismiss();
				}
			};
		}

		closeButton = (Button) view.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listenerCloseButton.onCloseButtonPressed();
			}
		});

		// The link is hidden when the URL is empty; its label and click handler are still set, so
		// the view is configured the same way in both cases.
		tvLeerMas = (TextView) view.findViewById(R.id.tvLeerMas);
		
		// Se esconde el enlace Leer Mas si no hay link
		if (serviceLink.equals("")) {
			tvLeerMas.setVisibility(View.GONE);
		}

		String leerMasLabel = getActivity().getResources().getString(
				R.string.cambiar_mi_plan_leer_mas);
		// Wraps the label in u tags and renders it with Html.fromHtml, so it shows underlined like
		// a web link.
		tvLeerMas.setText(Html.fromHtml("<u>" + leerMasLabel + "</u>"));

		tvLeerMas.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(serviceLink));
	
					// The close listener runs after the browser intent is started, so following
					// the link also closes the dialog or notifies the host.
					ServiceInfoDialogFragment.this.startActivity(browserIntent);
	
					listenerCloseButton.onCloseButtonPressed();
				}
		});

		prefs.setFont(tvLeerMas, true);

		return view;
	}
	
	public static ServiceInfoDialogFragment getInstance(String serviceName,
			String serviceInfo, String serviceLink) {

		ServiceInfoDialogFragment sIDF = new ServiceInfoDialogFragment();
		// STYLE_NO_TITLE drops the dialog's title bar; the service name appears in the layout's
		// own text view instead.
		sIDF.setStyle(STYLE_NO_TITLE, 0);

		Bundle args = new Bundle();
		args.putString(SERVICE_NAME, serviceName);
		args.putString(SERVICE_INFO, serviceInfo);
		args.putString(SERVICE_URL, serviceLink);
		sIDF.setArguments(args);

		return sIDF;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reading from the arguments rather than from getInstance's parameters lets these values
		// return when the framework recreates the fragment, because arguments are kept with the
		// fragment.
		serviceName = getArguments().getString(SERVICE_NAME);
		serviceInfo = getArguments().getString(SERVICE_INFO);
		serviceLink = getArguments().getString(SERVICE_URL);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
