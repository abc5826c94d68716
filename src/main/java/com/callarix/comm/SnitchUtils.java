/*
 * Holds analytics profile names and screen labels, plus three static helpers that write an event
 * to the Android debug log and then forward it to the Snitch singleton. Callers pass the screen
 * constants below as the view argument. Each helper fixes the event origin itself: trackTimeEvent
 * sends SERVER and trackEvent sends UI, so callers never choose it.
 */
package com.callarix.comm;

import android.util.Log;

import com.teldenex.snitch.Event;
import com.teldenex.snitch.Snitch;

public class SnitchUtils {
	
	// Set profile according to environment
	
	public static final String SNITCH_PROFILE_MOVISTAR_QA = "YOUR_SNITCH_PROFILE_MOVISTAR_QA";
	public static final String SNITCH_PROFILE_MOVISTAR_PROD = "YOUR_SNITCH_PROFILE_MOVISTAR_PROD";
	
	
	public static final String SNITCH_PROFILE_TELEFONICA_QA = "YOUR_SNITCH_PROFILE_TELEFONICA_QA";
	public static final String SNITCH_PROFILE_TELEFONICA_PROD = "YOUR_SNITCH_PROFILE_TELEFONICA_PROD";
	
	// VIEW TRACK
	public static final String MORE_INFO_SCREEN = "Mas informacion";
	/**
	 * These labels are the exact strings passed on as view names, so editing one changes the name
	 * the screen is reported under.
	 */
	public static final String CARGAME_SALDO = "Cargame saldo";
	
        public static final String ACTIVATE_SERVICE_SCREEN = "Activar servicios";
	public static final String MY_PLAN_DETAILS = "Ver detalles de mi plan";
	public static final String BILLING_HISTORY_SCREEN = "Historial de facturacion";
	public static final String BALANCE_DETAIL_SCREEN = "Detalle de saldo";
	public static final String PAYMENT_HISTORY_SCREEN= "Historial de pagos";
	public static final String PERSONAL_INFO_SCREEN= "Datos personales";
	public static final String MY_NUMBERS_FREE_SCREEN = "Mis numeros free";
	public static final String MY_PROMOTIONS_SCREEN= "Mis Promociones";
	//MAIN MENU - HOME screen navigation
	public static final String HOME_SCREEN = "Home";
	public static final String MY_PLANS_AND_SERVICES_SCREEN = "Mi plan y servicios";
	public static final String MY_CONSUMPTION_AND_REFILLS = "Mis consumo y recargas";
	public static final String MY_CONSUMPTION = "Mis consumos";
	public static final String MY_INVOICE_OR_PAYMENTS_SCREEN = "Mis facturas y pagos";
	public static final String MY_BALANCE_REFILLS_SCREEN = "Mi saldo u recargas";
	public static final String MY_PROFILE_SCREEN = "Mi perfil";
	public static final String MANAGE_YOUR_LINES_SCREEN = "Gestiona tus lineas";
	public static final String CAMBIAR_MI_PLAN= "Cambiar mi plan";
public static final String VIEW_OR_PURCHASE_SERVICES_SCREEN = "Ver o adquirir servicios";
	
	
	// Trace user interaction events using Snitch
	public static void trackTimeEvent(String view, String action, String label, int value, Event.EventStatus status){

	   // Logged under the NETWORK tag; the origin printed here is the same SERVER origin sent
	   // below.
	   Log.d("NETWORK", "Category =" + view +", Action = "+ action +", Origin = "+Event.EventOrigin.SERVER+", val = "+value+ ", Label="+label+ ", Status="+status);
	
	   // Argument order is view, action, label, value, status, then the origin last.
	   Snitch.getInstance().trackTimeEvent(view, action, label,value, status, Event.EventOrigin.SERVER);
	}
	public static void trackEvent( String view, String action, String category, int value, Event.EventStatus status){

	    // The printed origin is the constant SERVER, while the event below is sent with origin UI;
	    // the category argument goes in the third position, where trackTimeEvent passes its label.
	    Log.d("TELEFONICA","Category =" + view +", Action = "+ action +", Origin = "+Event.EventOrigin.SERVER+", val = "+value+ ", Label="+category+ ", Status="+status);

	    Snitch.getInstance().trackEvent( view, action, category,value, status, Event.EventOrigin.UI);
	}
	public static void trackView( String view){

	    Log.d("TELEFONICA",view);

	    // Only the view name is forwarded; no action, value or status goes with a view.
	    Snitch.getInstance().trackView(view);
	}

}
