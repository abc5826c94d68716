/*
 * Builds the app's slide-out navigation menu as a host activity holding a list fragment. The
 * fragment highlights the current section, lets the user switch between the account's registered
 * phone lines with a spinner, and hides rows that don't apply to the account's phone number type.
 * Tapping a row runs a background task that calls the server and opens that section's screen when
 * the call succeeds, or shows a toast with the error message. Selection state lives in the static
 * ACTIVE_SCREEN and in the static ServerCommands.ACCOUNT, which must already hold a loaded account
 * when the fragment's activity is created.
 */
package com.callarix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.callarix.R;

import com.callarix.async.ApiTask;
import com.callarix.comm.ServerCommands;
import com.callarix.slideout.SlideoutHelper;
import com.callarix.util.MPrefs;
import com.callarix.util.MenuSwipeHandler;

/**
 * Hosts the menu fragment in the content container and turns swipes over that container into menu
 * gestures.
 */
public class MenuFragment extends FragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A new menu is added only when the container is empty; after a configuration change the
		// fragment manager restores the existing one, so no second copy is stacked on top.
		if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
			// Passing HOME resets the shared static ACTIVE_SCREEN each time this activity builds a
			// fresh menu.
			MenuListFragment list = new MenuListFragment(MenuListFragment.ActiveScreen.HOME);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commit();
		}
		
		View layout = findViewById(android.R.id.content);
		// Touches on the content area are fed to a detector that reports gestures to
		// MenuSwipeHandler.
		final GestureDetector gestureDetector = new GestureDetector(new MenuSwipeHandler(this));
		layout.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event)
	        {
	            // The result is inverted: an event the detector handles is reported as not
	            // consumed and reaches the view, while one it ignores is reported as consumed.
	            return !gestureDetector.onTouchEvent(event);
	        }
		});
	}
	
	/**
	 * Menu views are all looked up through getActivity() rather than through this fragment's own
	 * view, so they must be present in the host activity's hierarchy by the time they are used.
	 */
	public static class MenuListFragment extends ListFragment {

		/**
		 * Line that was current when the menu was set up; GetAccount puts the spinner back on it
		 * when switching lines fails.
		 */
		private String mLastValidLine = "";

		public enum ActiveScreen {
			HOME,
			MI_PERFIL,
			MI_LINEA,
			MIS_FACTURAS,
			MIS_CONSUMOS,
			MI_SALDO,
			MIS_NUMEROS_FREE,
			MAS_INFORMACION
		};
		
		/**
		 * Static, so every menu instance and every hosting activity shares one value for the life
		 * of the process.
		 */
		public static ActiveScreen ACTIVE_SCREEN = null;
		
		/**
		 * The framework re-creates fragments with this constructor, so it keeps the last screen
		 * and falls back to HOME only when nothing was set yet.
		 */
		public MenuListFragment() {
			if (ACTIVE_SCREEN == null)
				ACTIVE_SCREEN = ActiveScreen.HOME;
		}
		
		/**
		 * Overwrites the shared value, so the most recently built menu decides the highlight for
		 * all instances.
		 */
		public MenuListFragment(ActiveScreen activeScreen) {
			ACTIVE_SCREEN = activeScreen;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflated without a parent, so the root's layout attributes are not resolved against
			// the container.
			View v = inflater.inflate(R.layout.main_menu,null);
			System.err.println("MenuFragment inflated");
			return v;
		}
		
		/**
		 * Every row is first reset to inactive, then only the matching row is highlighted; a null
		 * screen leaves all eight inactive. MI_SALDO reuses the consumos icons.
		 */
		public void setActive(ActiveScreen screen) {
			setInactive(getActivity().findViewById(R.id.tvSelectionHome),		getActivity().findViewById(R.id.btnHome),				R.drawable.nav_home_blue);
			setInactive(getActivity().findViewById(R.id.tvSelectionMiPerfil),	getActivity().findViewById(R.id.btnMiPerfil),			R.drawable.nav_perfil_blue);
			setInactive(getActivity().findViewById(R.id.tvSelectionMiLinea),	getActivity().findViewById(R.id.btnMiLinea),			R.drawable.nav_linea_blue);
			setInactive(getActivity().findViewById(R.id.tvSelectionMisFacturas),getActivity().findViewById(R.id.btnMisFacturas),		R.drawable.nav_facturas_blue);
			setInactive(getActivity().findViewById(R.id.tvSelectionMisConsumos),getActivity().findViewById(R.id.btnMisConsumos),		R.drawable.nav_consumos_blue);
			setInactive(getActivity().findViewById(R.id.tvSelectionMiSaldo),	getActivity().findViewById(R.id.btnMiSaldo),			R.drawable.nav_consumos_blue);
			setInactive(getActivity().findViewById(R.id.tvSelectionMisNumerosFree),getActivity().findViewById(R.id.btnMisNumerosFree),R.drawable.nav_phoneletter_blue);
			setInactive(getActivity().findViewById(R.id.tvSelectionMasInformacion),getActivity().findViewById(R.id.btnMasInformacion),R.drawable.nav_ayuda_blue);
			if (screen == ActiveScreen.HOME) {
				System.err.println("**** selecting: "+ActiveScreen.HOME);
				setActive(getActivity().findViewById(R.id.tvSelectionHome),			getActivity().findViewById(R.id.btnHome),				R.drawable.nav_home_cyan);
			} else if (screen == ActiveScreen.MI_PERFIL) {
				setActive(getActivity().findViewById(R.id.tvSelectionMiPerfil),		getActivity().findViewById(R.id.btnMiPerfil),			R.drawable.nav_perfil_cyan);
			} else if (screen == ActiveScreen.MI_LINEA) {
				setActive(getActivity().findViewById(R.id.tvSelectionMiLinea),		getActivity().findViewById(R.id.btnMiLinea),			R.drawable.nav_linea_cyan);
			} else if (screen == ActiveScreen.MIS_FACTURAS) {
				setActive(getActivity().findViewById(R.id.tvSelectionMisFacturas),	getActivity().findViewById(R.id.btnMisFacturas),		R.drawable.nav_facturas_cyan);
			} else if (screen == ActiveScreen.MIS_CONSUMOS) {
				setActive(getActivity().findViewById(R.id.tvSelectionMisConsumos),	getActivity().findViewById(R.id.btnMisConsumos),		R.drawable.nav_consumos_cyan);
			} else if (screen == ActiveScreen.MI_SALDO) {
				setActive(getActivity().findViewById(R.id.tvSelectionMiSaldo),		getActivity().findViewById(R.id.btnMiSaldo),			R.drawable.nav_consumos_cyan);
			} else if (screen == ActiveScreen.MIS_NUMEROS_FREE) {
				setActive(getActivity().findViewById(R.id.tvSelectionMisNumerosFree),getActivity().findViewById(R.id.btnMisNumerosFree),	R.drawable.nav_phoneletter_cyan);
			} else if (screen == ActiveScreen.MAS_INFORMACION) {
				setActive(getActivity().findViewById(R.id.tvSelectionMasInformacion),getActivity().findViewById(R.id.btnMasInformacion),	R.drawable.nav_ayuda_cyan);
			}
		}
		/**
		 * Inactive style: plain menu_item background on the selection bar, a blue icon to the
		 * right of the text, and dark blue text rgb(0, 92, 132); btn must be a TextView or
		 * subclass.
		 */
		public void setInactive(View tv, View btn, int resourceId) {
			tv.setBackgroundResource(R.drawable.menu_item);
			((TextView)btn).setCompoundDrawablesWithIntrinsicBounds(0, 0, resourceId, 0);
			((TextView)btn).setTextColor(Color.rgb(0, 92, 132));
		}
		/**
		 * Active style: cyan bar background, cyan icon and light cyan text rgb(0, 198, 215).
		 */
		public void setActive(View tv, View btn, int resourceId) {
			tv.setBackgroundResource(R.drawable.cyan_bar);
			((TextView)btn).setCompoundDrawablesWithIntrinsicBounds(0, 0, resourceId, 0);
			((TextView)btn).setTextColor(Color.rgb(0, 198, 215));
		}
		
		/**
		 * All menu wiring happens here, once the host activity's views exist, since every lookup
		 * goes through getActivity().
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			MPrefs mp = new MPrefs(getActivity());
			
			System.err.println("ActiveScreen enum: "+ACTIVE_SCREEN.toString());

			TextView t = ((TextView)getActivity().findViewById(R.id.tvMainMenuActualization));
			mp.setFont(t, true);

			TextView t1 = ((TextView)getActivity().findViewById(R.id.tvMainMenuDate));
			mp.setFont(t1, true);
			t1.setText(ServerCommands.ACCOUNT.getAccount().getCurrentDate());
			
			String pnt = ServerCommands.ACCOUNT.getAccount().getPhoneNumberType();

			mLastValidLine = ServerCommands.ACCOUNT.getCurrentPhone();

			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			String currentLine = ServerCommands.ACCOUNT.getCurrentPhone();
			// The loop records the index of the current line; with numbers [A, B, C] and current B
			// it sets actual to 1. With no match the first entry is selected, and if a number
			// repeats the last match wins.
			int ctr = 0;
			int actual = 0;
			for (String number : ServerCommands.ACCOUNT.getAccount().getRegisteredPhoneNumbers()) {
				adapter.add(number);
				if (number.equals(currentLine)) {
					actual = ctr;
				}
				ctr++;
			}
			Spinner s = ((Spinner)getActivity().findViewById(R.id.spinnerLine));
			s.setAdapter(adapter);
			s.setSelection(actual);
			s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
						// The selected line is read back from the spinner rather than from pos;
						// both refer to the same item.
						Spinner s = ((Spinner)getActivity().findViewById(R.id.spinnerLine));
						String selected = s.getSelectedItem().toString();
						String current = ServerCommands.ACCOUNT.getCurrentPhone();
						System.err.println("getSelection: "+selected);

						// Spinner also reports a selection after its first layout; that item is
						// the current line, so this comparison turns it into a no-op and only a
						// real change triggers GetAccount.
						if (!current.equals(selected)) {
							System.err.println("they dont match: "+current+" - "+selected);
							GetAccount task = new GetAccount();
							task.setContext(getActivity());
							// The chosen number is the single argument GetAccount reads.
							task.execute(selected);
						} else {
							System.err.println("they match: "+current+" - "+selected);
						}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			// The account's phone number type picks which rows stay visible: "P" hides Mi Linea,
			// Mis Facturas and Mis Consumos; "A" hides Mi Linea and Mis Consumos; "C" hides Mi
			// Saldo and Mis Numeros Free; any other value leaves every row shown.
			if (pnt.equals("P")) {
				getActivity().findViewById(R.id.llMainMenuMiLinea).setVisibility(View.GONE);
				getActivity().findViewById(R.id.llMainMenuMisFacturas).setVisibility(View.GONE);
				getActivity().findViewById(R.id.llMainMenuMisConsumos).setVisibility(View.GONE);
			} else if (pnt.equals("A")) {
				getActivity().findViewById(R.id.llMainMenuMiLinea).setVisibility(View.GONE);
				getActivity().findViewById(R.id.llMainMenuMisConsumos).setVisibility(View.GONE);
			} else if (pnt.equals("C")) {
				getActivity().findViewById(R.id.llMainMenuMiSaldo).setVisibility(View.GONE);
				getActivity().findViewById(R.id.llMainMenuMisNumerosFree).setVisibility(View.GONE);
			}
			
			mp.setFont((TextView)getActivity().findViewById(R.id.btnHome), true);
			mp.setFont((TextView)getActivity().findViewById(R.id.btnMiPerfil), true);
			mp.setFont((TextView)getActivity().findViewById(R.id.btnMiLinea), true);
			mp.setFont((TextView)getActivity().findViewById(R.id.btnMisFacturas), true);
			mp.setFont((TextView)getActivity().findViewById(R.id.btnMiSaldo), true);
			mp.setFont((TextView)getActivity().findViewById(R.id.btnMisConsumos), true);
			mp.setFont((TextView)getActivity().findViewById(R.id.btnMisNumerosFree), true);
			mp.setFont((TextView)getActivity().findViewById(R.id.btnMasInformacion), true);
			System.err.println("MenuFragment setting font to buttons");
			
			mp.setFont((TextView)getActivity().findViewById(R.id.btnLogout), true);
			Button logout = ((Button)getActivity().findViewById(R.id.btnLogout));
			// Pads the logout label with one space on each side, so a label X becomes " X ".
			logout.setText(" "+logout.getText().toString()+" ");
			
			// Highlighting runs after fonts and visibility are set and uses the shared
			// ACTIVE_SCREEN.
			setActive(ACTIVE_SCREEN);
			getActivity().findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DoLogout task = new DoLogout();
					task.setContext(getActivity());
					task.execute();
				}
			});
			getActivity().findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTIVE_SCREEN is not changed by setActive, so it stays at the value the last
					// constructor gave it. Tapping the current screen's row only closes the
					// activity that hosts the menu, MenuActivity or MenuFragment. The same pattern
					// repeats in the handlers below.
					if (ACTIVE_SCREEN != ActiveScreen.HOME) {
						setActive(ActiveScreen.HOME);
						Intent i = new Intent(getActivity(), HomeScreen.class);
						startActivity(i);
						getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
					} else {
						new SlideoutHelper(getActivity()).close();
					}
				}
			});
			getActivity().findViewById(R.id.btnMiPerfil).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ACTIVE_SCREEN != ActiveScreen.MI_PERFIL) {
						// The new row is highlighted before the request runs and stays highlighted
						// whether or not the request succeeds.
						setActive(ActiveScreen.MI_PERFIL);
						GetUserInfo task = new GetUserInfo();
						task.setContext(getActivity());
						task.execute();
					} else {
						new SlideoutHelper(getActivity()).close();
					}
				}
			});
			getActivity().findViewById(R.id.btnMisFacturas).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ACTIVE_SCREEN != ActiveScreen.MIS_FACTURAS) {
						setActive(ActiveScreen.MIS_FACTURAS);
						GetInvoice task = new GetInvoice();
						task.setContext(getActivity());
						task.execute();
					} else {
						new SlideoutHelper(getActivity()).close();
					}
				}
			});
			getActivity().findViewById(R.id.btnMisConsumos).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ACTIVE_SCREEN != ActiveScreen.MIS_CONSUMOS) {
						setActive(ActiveScreen.MIS_CONSUMOS);
						GetUsageMisConsumos task = new GetUsageMisConsumos();
						task.setContext(getActivity());
						task.execute();
					} else {
						new SlideoutHelper(getActivity()).close();
					}
				}
			});
			getActivity().findViewById(R.id.btnMiSaldo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ACTIVE_SCREEN != ActiveScreen.MI_SALDO) {
						setActive(ActiveScreen.MI_SALDO);
						GetCredit task = new GetCredit();
						task.setContext(getActivity());
						task.execute();
					} else {
						new SlideoutHelper(getActivity()).close();
					}
				}
			});
			getActivity().findViewById(R.id.btnMiLinea).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ACTIVE_SCREEN != ActiveScreen.MI_LINEA) {
						setActive(ActiveScreen.MI_LINEA);
						// The Mi Linea row is backed by the topup2 request.
						GetTopup2 task = new GetTopup2();
						task.setContext(getActivity());
						task.execute();
					} else {
						new SlideoutHelper(getActivity()).close();
					}
					
				}
			});
			getActivity().findViewById(R.id.btnMisNumerosFree).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ACTIVE_SCREEN != ActiveScreen.MIS_NUMEROS_FREE) {
						setActive(ActiveScreen.MIS_NUMEROS_FREE);
						GetFreeNumbers task = new GetFreeNumbers();
						task.setContext(getActivity());
						task.execute();
					} else {
						new SlideoutHelper(getActivity()).close();
					}
					
				}
			});
			getActivity().findViewById(R.id.btnMasInformacion).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ACTIVE_SCREEN != ActiveScreen.MAS_INFORMACION) {
						setActive(ActiveScreen.MAS_INFORMACION);
						// Mas Informacion needs no server call, so its screen starts directly.
						Intent i = new Intent(getActivity(), MasInformacionScreen.class);
						startActivity(i);
					} else {
						new SlideoutHelper(getActivity()).close();
					}
				}
			});
			
			// An empty adapter gives the underlying list no rows; the menu entries are the
			// separate views wired above.
			setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new String[] { }));
			// A cache color hint of 0 is transparent, so the list's background shows through while
			// it scrolls.
			getListView().setCacheColorHint(0);
		}
		
		@Override public void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);
		}
	
		
		/**
		 * Logs out without a server call: it clears the static login and account, so later readers
		 * of ServerCommands.ACCOUNT see null, then opens the login screen and finishes the host
		 * activity.
		 */
		public class DoLogout extends ApiTask<Void, Void, Void> {
			@Override protected Void doInBackground(Void... v) {
				ServerCommands.LOGIN = null;
				ServerCommands.ACCOUNT = null;
	    		Intent i = new Intent(getActivity(), LoginScreen.class);
	    		startActivity(i);
	    		getActivity().finish();
				return null;
			}
		}
		/**
		 * Calls the user info request; on error it posts a toast with the message from
		 * ServerCommands.USER_INFO to the UI thread, otherwise it opens the profile screen. The
		 * other request tasks below follow the same shape.
		 */
		public class GetUserInfo extends ApiTask<Void, Void, Void> {
			@Override protected Void doInBackground(Void... v) {
				if (ServerCommands.getInstance().userinfo().isError()) {
					getActivity().runOnUiThread(new Runnable() {  public void run() {
						Toast.makeText(getActivity(), ServerCommands.USER_INFO.getMessage(mContext), Toast.LENGTH_LONG).show();
					}});
				} else {
		    		Intent i = new Intent(getActivity(), MiPerfilScreen.class);
		    		startActivity(i);
				}
				return null;
			}
		}		public class GetAccount extends ApiTask<String, Void, String[]> {
			/**
			 * Written by doInBackground and read by onPostExecute to choose between opening home
			 * and restoring the spinner.
			 */
			private boolean mSuccess = false;
			
			@Override protected String[] doInBackground(final String... phoneNumbers) {
				// With no number it returns at once, showing a toast only when SERVER_DEBUG is
				// set; mSuccess stays false, so the spinner is restored. Only the first number is
				// used and any extra ones are ignored.
				if (phoneNumbers.length <= 0) {
					System.err.println("MenuFragmentList.GetAccount() - no phoneNumbers supplied!");
					if (ServerCommands.SERVER_DEBUG) {
						((Activity) mContext).runOnUiThread(new Runnable() {  public void run() {
							Toast.makeText(mContext, "No phone number supplied! Usage: GetAccount().execute(String phoneNumber)", Toast.LENGTH_LONG).show();
						}});
					}
					return null;
				}
				String phoneNumber = phoneNumbers[0];
				if (ServerCommands.getInstance().account(phoneNumber).isError()) {
					// Through the task's activity: getActivity() is null once the menu is closed.
					((Activity) mContext).runOnUiThread(new Runnable() {  public void run() {
						Toast.makeText(mContext, ServerCommands.ACCOUNT.getMessage(mContext), Toast.LENGTH_LONG).show();
					}});
					// Both outcomes are reported to LoginScreen.trackLogin with the account's type
					// and current phone.
					LoginScreen.trackLogin("Fail", ServerCommands.ACCOUNT.pnt(), ServerCommands.ACCOUNT.getCurrentPhone());
				} else {
					LoginScreen.trackLogin("Success", ServerCommands.ACCOUNT.pnt(), ServerCommands.ACCOUNT.getCurrentPhone());
					mSuccess = true;
				}
				return null;
			}
	    	/**
	    	 * On success the home screen opens for the newly loaded line. On failure the spinner
	    	 * is moved back to the first item equal to mLastValidLine; for items [A, B, C] with
	    	 * last valid A, a failed switch to C selects index 0. If nothing matches the selection
	    	 * is left as is, and any exception during the lookup is caught and logged.
	    	 */
	    	@Override protected void onPostExecute(String[] result) {
	    		if (mSuccess) {
	    			Intent intent = new Intent(mContext, HomeScreen.class);
	    			mContext.startActivity(intent);
	    		} else {
	    			//set spinner to last valid account
	    			try {
	    				Spinner s = ((Spinner)getActivity().findViewById(R.id.spinnerLine));
	    				for (int i=0; i<s.getCount(); i++) {
	    					String val = s.getAdapter().getItem(i).toString();
	    					if (val.equals(mLastValidLine)) {
	    						s.setSelection(i);
	    						break;
	    					}
	    				}
	    			} catch (Exception e) {
	    				System.err.println("MainMenu GetAccount onPostExecute() success:"+mSuccess);
	    			}
	    		}
	    		// The base handling runs after this task's own handling.
	    		super.onPostExecute(result);
	    	}
		}
		/**
		 * Loads invoices and opens Mis Facturas on success.
		 */
		public class GetInvoice extends ApiTask<Void, Void, Void> {
			@Override protected Void doInBackground(Void... v) {
				if (ServerCommands.getInstance().invoice().isError()) {
					getActivity().runOnUiThread(new Runnable() {public void run() {
						Toast.makeText(getActivity(), ServerCommands.INVOICE.getMessage(mContext), Toast.LENGTH_LONG).show();
					}});
				} else {
					Intent i = new Intent(getActivity(), MisFacturasScreen.class);
					startActivity(i);
				}
				return null;
			}
		}
		/**
		 * Loads the credit balance and opens Mi Saldo on success.
		 */
		public class GetCredit extends ApiTask<Void, Void, Void> {
			@Override protected Void doInBackground(Void... v) {
				if (ServerCommands.getInstance().credit().isError()) {
					getActivity().runOnUiThread(new Runnable() {public void run() {
						Toast.makeText(getActivity(), ServerCommands.CREDIT.getMessage(mContext), Toast.LENGTH_LONG).show();
					}});
				} else {
					Intent i = new Intent(getActivity(), MiSaldoScreen.class);
					startActivity(i);
				}
				return null;
			}
		}
		/**
		 * Runs the usage request and opens the invoices screen on success.
		 */
		public class GetUsage extends ApiTask<Void, Void, Void> {
			@Override protected Void doInBackground(Void... v) {
				if (ServerCommands.getInstance().usage().isError()) {
					getActivity().runOnUiThread(new Runnable() {public void run() {
						Toast.makeText(getActivity(), ServerCommands.USAGE.getMessage(mContext), Toast.LENGTH_LONG).show();
					}});
				} else {
					Intent i = new Intent(getActivity(), MisFacturasScreen.class);
					startActivity(i);
				}
				return null;
			}
		}
		/**
		 * Runs the usage request and opens Mis Consumos on success; on error it shows no toast and
		 * stays on the current screen.
		 */
		public class GetUsageMisConsumos extends ApiTask<Void, Void, Void> {
			@Override protected Void doInBackground(Void... v) {
				if (!ServerCommands.getInstance().usage().isError()) {
					Intent i = new Intent(getActivity(), MisConsumosScreen.class);
					startActivity(i);
				}
				return null;
			}
		}
		/**
		 * Loads free numbers and opens Mis Numeros Free on success.
		 */
		public class GetFreeNumbers extends ApiTask<Void, Void, Void> {
			@Override protected Void doInBackground(Void... v) {
				if (ServerCommands.getInstance().freeNumbers().isError()) {
					getActivity().runOnUiThread(new Runnable() {public void run() {
						Toast.makeText(getActivity(), ServerCommands.FREE_NUMBERS.getMessage(mContext), Toast.LENGTH_LONG).show();
					}});
				} else {
					Intent i = new Intent(getActivity(), MisNumerosFreeScreen.class);
					startActivity(i);
				}
				return null;
			}
		}
		/**
		 * Runs the topup2 request and opens Mi Linea on success.
		 */
		public class GetTopup2 extends ApiTask<Void, Void, Void> {
			@Override protected Void doInBackground(Void... v) {
				if (ServerCommands.getInstance().topup2().isError()) {
					getActivity().runOnUiThread(new Runnable() {public void run() {
						Toast.makeText(getActivity(), ServerCommands.TOPUP2.getMessage(mContext), Toast.LENGTH_LONG).show();
					}});
				} else {
					Intent i = new Intent(getActivity(), MiLineaScreen.class);
					startActivity(i);
				}
				return null;
			}
		}
	}
}
