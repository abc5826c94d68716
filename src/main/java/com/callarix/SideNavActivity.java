/*
 * Base activity that wraps a screen in a left sliding menu and keeps that menu in step with the
 * current account. A subclass sets its screen with initActiveScreen. On each resume the session
 * age is checked, the menu is refilled from the account held here or in ServerCommands, and the
 * item for ACTIVE_SCREEN is highlighted. A menu click only highlights its item and records it in
 * ACTIVE_SCREEN_NEXT. It then either starts an activity directly or runs an inner ApiTask that
 * calls ServerCommands and opens the target screen when the call succeeds. A failed call shows its
 * error with the menu's retry button, which runs DoReLogin to log in again and replay the click
 * for ACTIVE_SCREEN_NEXT; picking another line in the spinner reloads the account through
 * GetAccount.
 */
package com.callarix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.async.ApiTask;
import com.callarix.comm.Account;
import com.callarix.comm.AccountInfo;
import com.callarix.comm.Login;
import com.callarix.comm.ServerCommands;
import com.callarix.comm.Topup2;
import com.callarix.util.MPrefs;
import com.slidingmenu.lib.SlidingMenu;

public class SideNavActivity extends Activity {

	public static final String TAG = "SideNavActivity";
	private static final int CLOSE_NAV_DELAY_MS = 1000;
	
	private Handler mHandler = new Handler(); // handler for delayed closeNav()
	
	/**
	 * ACTIVE_SCREEN is the screen this activity shows and changes only through initActiveScreen.
	 * ACTIVE_SCREEN_NEXT is overwritten by every setActive(screen, content) call, so after a menu
	 * click it names the screen being opened while ACTIVE_SCREEN still names this one.
	 */
	public ActiveScreen ACTIVE_SCREEN     = null;
	public ActiveScreen ACTIVE_SCREEN_NEXT = null;
	
	/**
	 * One value per menu item. setActive maps each value to its row and icon, and DoReLogin can
	 * replay the click for six of them.
	 */
	public static enum ActiveScreen { HOME,	MI_PERFIL, MI_LINEA, MIS_FACTURAS, MIS_CONSUMOS, MI_SALDO, MIS_NUMEROS_FREE, MAS_INFORMACION, AHORA_MOVISTAR, MIS_PROMOCIONES }
	
	private Button mLogout = null;

	/**
	 * Looked up from the menu layout in onStart and handed to failing tasks by
	 * apiErrorAndResetNavButtons.
	 */
	protected Button mRetryButton = null;
	protected SlidingMenu mSlidingMenu = null;
	/**
	 * Phone line of the account last read in setupXmlElements. It starts empty, and both the retry
	 * button and updateSpinnerSelected use it.
	 */
	protected String mLastValidLine = "";
	protected Context mContext = null;
	protected ImageButton mMenuBtn = null;
	/**
	 * Restored from saved state in onCreate, otherwise taken from ServerCommands.ACCOUNT the first
	 * time setupXmlElements finds it null; once non-null it is kept for the life of this instance.
	 */
	Account mAccount= null;
	
	/**
	 * Sets both fields to the same screen. A subclass needs to call this before its first
	 * onResume, because the menu rebuild reads getScreen() and logs it with toString().
	 */
	protected void initActiveScreen( ActiveScreen screen){
		ACTIVE_SCREEN = screen;
		ACTIVE_SCREEN_NEXT = screen;
	}
	
	/**
	 * Rebuilds the whole menu for this activity's own screen, both highlight and items, using the
	 * menu view owned by mSlidingMenu.
	 */
	public void setupSideNavForChild(){
		setupSideNav( getScreen(), mSlidingMenu.getMenu()  );
	}
	protected ActiveScreen getScreen() { return ACTIVE_SCREEN; }
	/**
	 * Puts the highlight back on this activity's screen after a click has moved it to the item
	 * being opened.
	 */
	public void resetNav(){ setActive( getScreen(), mSlidingMenu.getMenu() ); }
	
	protected void setScreenNext( ActiveScreen nextScreen ){ ACTIVE_SCREEN_NEXT = nextScreen; }
	protected ActiveScreen getScreenNext(){ return ACTIVE_SCREEN_NEXT; }

	
	/**
	 * The SlidingMenu is built on the first onStart only, so a restarted activity keeps one menu
	 * and not one wrapped in another. The retry relogs in for mLastValidLine using the saved
	 * credentials.
	 */
	@Override
	  public void onStart() {
	    super.onStart();
	    
	    if( mSlidingMenu == null )
	    	initMenu();
		
	    // Fetched on every start so that the button exists before any task receives it through
	    // apiErrorAndResetNavButtons.
	    mRetryButton = (Button)mSlidingMenu.getMenu().findViewById(R.id.btnRetry);
		mRetryButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Credentials are read from MPrefs at click time. The task logs in, reloads the
				// account for mLastValidLine, then replays the click for getScreenNext().
				MPrefs mp = new MPrefs(mContext);
				DoReLogin task = new DoReLogin();
				task.setContext(mContext);
				task.setParams(mp.getReLoginUsername(), mp.getReLoginPassword());
				task.execute( mLastValidLine );
			}
		});		
	}
	
    /**
     * Opens LoginScreen with the session extra and finishes this activity when MPrefs reports the
     * stored login as too old; otherwise it does nothing.
     */
    protected void checkLogin(){
    	MPrefs mp  = new MPrefs(this);
    	// if >10min, then need to login again
    	if( mp.hasBeenTen() ){
    		Intent i = new Intent(SideNavActivity.this, LoginScreen.class);
    		i.putExtra(LoginScreen.SESSION_EXTRA, "session");
    		startActivity(i);
    		finish();
    	}
    }
	
	
    /**
     * Stores mAccount under the Account class name, the same key onCreate reads back. A recreated
     * activity can then fill its menu without relying on ServerCommands.ACCOUNT.
     */
    @Override
	protected void onSaveInstanceState(Bundle outState) {
	    Log.v(TAG, "Saving Parcelables");
	    super.onSaveInstanceState(outState);
	    outState.putParcelable(Account.class.getName(), mAccount);
	}
    
	/**
	 * onResume -- check if login timestamp has expired and send to login if so
	 */
	public void onResume() {
		super.onResume();
		System.err.println("SideNavActivityonResume()");
		
		MPrefs mp  = new MPrefs(SideNavActivity.this);
		// Used only for the log line below; the expiry decision itself is made by checkLogin.
		long loggedInSecondsAgo = mp.getTimestampDelta();
		System.err.println( "loggedInSecondsAgo: "+Long.toString(loggedInSecondsAgo) );

		// The order matters. checkLogin may start LoginScreen and finish, yet the rest still runs
		// on this instance. showContent hides a menu left open, then the menu is refilled, which
		// updates mLastValidLine, and only after that is the spinner moved to that line.
		checkLogin();
		setupMenuBtn();
		mSlidingMenu.showContent();
		setupSideNavForChild();
		
		updateSpinnerSelected();
	}
	
	
	@Override
	public void onPause(){
		super.onPause();
		System.err.println("SideNavActivityonPause()");

		// close nav bar for the next time it's open, delayed so that active screen looks right immediately
        mHandler.postDelayed( new Runnable() {
			@Override
			public void run() {
				System.err.println("delayed toggle() to ensure sidenav closed for active screen");
		        // Only an open menu is toggled, since toggle on a closed one would open it.
		        // resetNav then restores this screen's highlight, in case a click had moved it to
		        // the screen being opened.
		        if( mSlidingMenu.isMenuShowing() ){
					mSlidingMenu.toggle();
					resetNav();
		        }
			}
        }, CLOSE_NAV_DELAY_MS );
	}
	
	
	// back closes the nav if it is showing
    @Override
    public void onBackPressed() { 
    	System.err.println("SideNavActivityonBackPressed()");
    	// Closing the menu consumes the press, so the user needs a second back to leave a non-home
    	// screen.
    	if( mSlidingMenu.isMenuShowing() ) {
    		System.err.println("menu is showing. close it");
    		mSlidingMenu.toggle();
    	} else {
    	
	    	// on Main Menu, back does nothing
	    	if( getScreen() != ActiveScreen.HOME ) {
	        	System.err.println("if - getScreen() before finish(): "+getScreen().toString());
	    		
		        finish();
	    	} else {
	        	System.err.println("else - getScreen() before finish(): "+getScreen().toString());
	    	}
    	}
    }
	
    
	/**
	 * The menu button lives in the content view that SlidingMenu wraps, so it is found through
	 * getContent() rather than the menu view.
	 */
	private void setupMenuBtn(){
		mMenuBtn = (ImageButton)mSlidingMenu.getContent().findViewById(R.id.btnMenu);
		mMenuBtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				mSlidingMenu.toggle();
			}
		});
	}
	
	
	/**
	 * Highlights first and then refills. setupXmlElements highlights again for getScreen() once
	 * the items are built, so the final highlight follows getScreen() rather than activeScreen
	 * unless the account could not be read.
	 */
	public void setupSideNav( ActiveScreen activeScreen , View v ){
		setActive( activeScreen, v );
		setupXmlElements( activeScreen, v, SideNavActivity.this );
	}
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the listeners and inner tasks, which need a Context after onCreate has
		// returned.
		mContext = this;

		setTitle(R.string.attach);
		overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
		
		Log.v(TAG, "In OnCreate Account");
		// Only a recreated activity carries a saved account. A fresh one leaves mAccount null for
		// setupXmlElements to fill from ServerCommands.ACCOUNT.
		if(savedInstanceState != null) {
			Log.v(TAG, "Unmarsalling Account");
			mAccount = savedInstanceState.getParcelable(Account.class.getName());
			if(mAccount != null)
				Log.v(TAG, "Unmarsalled Account successfuly");
			else
				Log.v(TAG, "Failed to unmarsall Account");
		}			
	}
	
	
	/**
	 * Wraps this activity's content in a left-side SlidingMenu with a shadow and a behind offset
	 * taken from resources, and inflates main_menu as the menu view that the rest of this class
	 * searches.
	 */
	public void initMenu(){
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeEnabled(false);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mSlidingMenu.setMenu(R.layout.main_menu);
	}

	
	/**
	 * setupXmlElements -- fills the side nav with the account data and wires up its buttons
	 */
	public void setupXmlElements( ActiveScreen screen, final View content, final Context context ){
		MPrefs mp  = new MPrefs(context);
		AccountInfo accountInfo;
		String currentDate;
		String phoneNumberType;
		String currentLine;
		
		// Everything that can fail is read up front. A null account makes mAccount.getAccount()
		// throw, and any exception logs out and returns before a single view is touched, leaving
		// the menu as it was.
		try {
			if(mAccount == null) {
				mAccount = ServerCommands.ACCOUNT;
				if(mAccount == null)
					Log.e(TAG, "static account variable is null");
			}
			accountInfo = mAccount.getAccount();				
			// Refreshed on every rebuild, so the retry button and updateSpinnerSelected use the
			// line of the account shown.
			mLastValidLine = mAccount.getCurrentPhone();
	
			currentDate =  accountInfo.getCurrentDate();
			phoneNumberType = accountInfo.getPhoneNumberType();	
			currentLine = mAccount.getCurrentPhone();
		} catch (Exception e) {
			Log.e(TAG, "Exception retrieving account", e);
			// log out to prompt new login instead of crash 
			DoLogout task = new DoLogout(context);
			// Built with the one-argument constructor, since there is no click to call setContext
			// from; its doInBackground clears the cached session and opens LoginScreen.
			task.execute();
			
			return;
		}
		
		
    	// hide drop shadow
    	content.findViewById( R.id.rlDropShadow  ).setVisibility(View.GONE);	

    	System.err.println( "getScreen() enum: "+getScreen().toString());


		// spinner
   		TextView t = ((TextView)content.findViewById(R.id.tvMainMenuActualization) );
   		// Both header labels get the MPrefs font, but only the date label gets text, taken from
   		// the account info.
   		mp.setFont(t,true);
   		t = ((TextView)content.findViewById(R.id.tvMainMenuDate) );
		mp.setFont(t,true);
		t.setText( currentDate );

		// Closed items use the app's own simple_spinner_item layout, while the drop-down uses the
		// platform one.
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// actual becomes the index of currentLine in the registered list and defaults to 0. For
		// example, lines [X, Y, Z] with currentLine Y give actual 1. A line not in the list leaves
		// the first entry selected, and a line listed twice ends on its last index.
		int ctr=0, actual=ctr;
		
		for( String number : accountInfo.getRegisteredPhoneNumbers() ){
			adapter.add( number );
			
			if(number.equals(currentLine))
				actual = ctr;
			ctr++;
		}

		
		final Spinner s = ((Spinner)content.findViewById(R.id.spinnerLine));
		s.setAdapter(adapter);
		s.setSelection(actual);				
		// Captured at build time. Any selection callback for the line already shown compares equal
		// and starts nothing.
		final String currentNumber = currentLine;
		
		s.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id ){				
				Spinner s = ((Spinner)content.findViewById(R.id.spinnerLine));
				String selectedNumber = s.getSelectedItem().toString();
				System.err.println( "getSelection: "+selectedNumber );
				
				// Only a change of line reloads the account. GetAccount opens the home screen on
				// success, or puts the spinner back on mLastValidLine on failure.
				if( !currentNumber.equals(selectedNumber) ) {
					System.err.println( "they dont match: "+currentNumber+" - "+selectedNumber );

					GetAccount task = new GetAccount();
					task.setContext(context); // this needs to be set in the onClickListener not inside doInBackground()
					task.execute(selectedNumber);
				}	else {
					System.err.println( "they match: "+currentNumber+" - "+selectedNumber );
				}
			}
			
			public void onNothingSelected( AdapterView<?> parent ){}
		});


   	   	// Every row is made visible first because the same menu view is refilled on each resume,
   	   	// and the account's type may differ from the pass that hid some rows.
   	   	content.findViewById( R.id.llMainMenuMiLinea ).setVisibility(View.VISIBLE);
   	   	content.findViewById( R.id.llMainMenuMisFacturas ).setVisibility(View.VISIBLE);
   	   	content.findViewById( R.id.llMainMenuMisConsumos ).setVisibility(View.VISIBLE);
		
   	   	content.findViewById( R.id.llMainMenuMiLinea ).setVisibility(View.VISIBLE);
		content.findViewById( R.id.llMainMenuMisConsumos ).setVisibility(View.VISIBLE);
		content.findViewById( R.id.llMainMenuMiSaldo ).setVisibility(View.VISIBLE);
   	   	content.findViewById( R.id.llMainMenuMisNumerosFree ).setVisibility(View.VISIBLE);
   	   	content.findViewById( R.id.llMainMenuPromociones ).setVisibility(View.VISIBLE);
   	   	content.findViewById( R.id.llMainMenuAhorraMovistar ).setVisibility(View.VISIBLE);
		
		// hide the menu items not available for the phone number type
		if( phoneNumberType.equals("P") ){
			content.findViewById( R.id.llMainMenuMisFacturas ).setVisibility(View.GONE);
			content.findViewById( R.id.llMainMenuMisConsumos ).setVisibility(View.GONE);			
	
			content.findViewById( R.id.llMainMenuPromociones ).setVisibility(View.GONE);
			content.findViewById( R.id.llMainMenuMisNumerosFree ).setVisibility(View.GONE);
			content.findViewById( R.id.llMainMenuAhorraMovistar ).setVisibility(View.GONE);

		} else if( phoneNumberType.equals("A") ){
			content.findViewById( R.id.llMainMenuMisNumerosFree ).setVisibility(View.GONE);
		
			content.findViewById( R.id.llMainMenuMisConsumos ).setVisibility(View.GONE);
			content.findViewById( R.id.llMainMenuPromociones ).setVisibility(View.GONE);
			content.findViewById( R.id.llMainMenuAhorraMovistar ).setVisibility(View.GONE);
		} else if( phoneNumberType.equals("C") ){
			content.findViewById( R.id.llMainMenuMiSaldo ).setVisibility(View.GONE);
			content.findViewById( R.id.llMainMenuMisNumerosFree ).setVisibility(View.GONE);
			content.findViewById( R.id.llMainMenuAhorraMovistar ).setVisibility(View.GONE);
			content.findViewById( R.id.llMainMenuPromociones ).setVisibility(View.GONE);
		}
		    	   	
		// Each item label gets the MPrefs font. The casts work because these items are Buttons,
		// which extend TextView.
		mp.setFont((TextView)content.findViewById(R.id.btnHome), true );
		mp.setFont((TextView)content.findViewById(R.id.btnMiPerfil), true );
		mp.setFont((TextView)content.findViewById(R.id.btnMiLinea), true );
   	   	mp.setFont((TextView)content.findViewById(R.id.btnMisFacturas), true );
   	   	mp.setFont((TextView)content.findViewById(R.id.btnMiSaldo), true );
   	   	mp.setFont((TextView)content.findViewById(R.id.btnMisConsumos), true );
   	   	mp.setFont((TextView)content.findViewById(R.id.btnMisNumerosFree), true );
   	   	mp.setFont((TextView)content.findViewById(R.id.btnMasInformacion), true );
   	   	mp.setFont((TextView)content.findViewById(R.id.btnAhorraMovistar), true );
   	   	mp.setFont((TextView)content.findViewById(R.id.btnMisPromociones), true );
		
		mLogout = (Button)content.findViewById(R.id.btnLogout);
		mp.setFont((TextView)content.findViewById(R.id.btnLogout), true );
		

		// do this after the content is setup
		setActive( getScreen(), content );

	
		content.findViewById( R.id.btnLogout ).setOnClickListener( new View.OnClickListener() {
			@Override // main menu
			public void onClick( View v ) {
				DoLogout task = new DoLogout();
				task.setContext(context); // this needs to be set in the onClickListener not inside doInBackground()
				task.execute();	    		
			}
		});

		
		// Every item listener below follows one pattern. If the item is not this activity's
		// screen, it is highlighted, recorded as ACTIVE_SCREEN_NEXT and its screen opened,
		// directly or through a task; if it is, the click only toggles the menu. Clicks never
		// change ACTIVE_SCREEN, so repeated or replayed clicks still take the first branch.
		content.findViewById( R.id.btnHome ).setOnClickListener( new View.OnClickListener() {
			@Override // main menu
			public void onClick( View v ) {
				if( getScreen() != ActiveScreen.HOME ) {
					setActive( ActiveScreen.HOME, content );

					Intent i = new Intent( mContext, HomeScreenWithNav.class );
					startActivity(i);
				} else {
					mSlidingMenu.toggle();
				}
			}
		});

		
		content.findViewById( R.id.btnMiPerfil ).setOnClickListener( new View.OnClickListener() {
			@Override // main menu
			public void onClick( View v ) {
				if( getScreen() != ActiveScreen.MI_PERFIL ) {
					setActive( ActiveScreen.MI_PERFIL, content );

					// The profile screen is started only after the userinfo call in GetUserInfo
					// succeeds.
					GetUserInfo task = new GetUserInfo();
					task.setContext(mContext); // this needs to be set in the onClickListener not inside doInBackground()
					task.execute();
				} else {
					mSlidingMenu.toggle();
				}
			}
		});

		
		content.findViewById( R.id.btnMisFacturas ).setOnClickListener( new View.OnClickListener() {
			@Override // main menu
			public void onClick( View v ) {
				if( getScreen() != ActiveScreen.MIS_FACTURAS ) {
					setActive( ActiveScreen.MIS_FACTURAS, content );

					GetInvoice task = new GetInvoice();
					task.setContext(mContext); // this needs to be set in the onClickListener not inside doInBackground()
					task.execute();
				} else {
					mSlidingMenu.toggle();
				}
			}
		});


		content.findViewById( R.id.btnMisConsumos ).setOnClickListener( new View.OnClickListener() {
			@Override // main menu
			public void onClick( View v ) {
				// This item starts its screen with no server call, so a DoReLogin replay of
				// MIS_CONSUMOS simply starts the activity again.
				if( getScreen() != ActiveScreen.MIS_CONSUMOS ) {
					setActive( ActiveScreen.MIS_CONSUMOS, content );

					Intent i = new Intent( SideNavActivity.this, MisConsumosYRecargasScreen.class);
					startActivity(i);
					
				} else {
					mSlidingMenu.toggle();
				}
			}
		});
	


		content.findViewById( R.id.btnMiSaldo ).setOnClickListener( new View.OnClickListener() {
			@Override // main menu
			public void onClick( View v ) {
				if( getScreen() != ActiveScreen.MI_SALDO ) {
					setActive( ActiveScreen.MI_SALDO, content );

					GetCredit task = new GetCredit();
					task.setContext(mContext); // this needs to be set in the onClickListener not inside doInBackground()
					task.execute();
				} else {
					mSlidingMenu.toggle();
				}
			}
		});


		content.findViewById( R.id.btnMiLinea ).setOnClickListener( new View.OnClickListener() {
			@Override // main menu
			public void onClick( View v ) {
				if( getScreen() != ActiveScreen.MI_LINEA ) {
					setActive( ActiveScreen.MI_LINEA, content );
					
		    		// For lines of type P, GetTopup2 opens the screen even when the topup2 call
		    		// reports an error.
		    		GetTopup2 task = new GetTopup2();
		    		
		    		task.setContext(mContext);
		    		task.execute();
					
				} else {
					mSlidingMenu.toggle();
				}
			}
		});


		content.findViewById( R.id.btnMisNumerosFree ).setOnClickListener( new View.OnClickListener() {
			@Override // main menu
			public void onClick( View v ) {
				if( getScreen() != ActiveScreen.MIS_NUMEROS_FREE ) {
					setActive( ActiveScreen.MIS_NUMEROS_FREE, content );

					GetFreeNumbers task = new GetFreeNumbers();
					task.setContext(mContext); // this needs to be set in the onClickListener not inside doInBackground()
					task.execute();
				} else {
					mSlidingMenu.toggle();
				}
			}
		});

	
		
		content.findViewById( R.id.btnAhorraMovistar ).setOnClickListener( new View.OnClickListener() {
			@Override // main menu
			public void onClick( View v ) {
				if( getScreen() != ActiveScreen.AHORA_MOVISTAR ) {
		    		setActive( ActiveScreen.AHORA_MOVISTAR, content );
				
					// Started directly with the slide-in transition, as are the two items below;
					// none of these three is replayed by DoReLogin.
					Intent i = new Intent( mContext, AhorraMovistarScreenWithNav.class );
					startActivity(i);
					overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
				} else
					mSlidingMenu.toggle();
			}
		});
				

		
	content.findViewById( R.id.btnMisPromociones ).setOnClickListener( new View.OnClickListener() {

		
		@Override // main menu
		public void onClick( View v ) {
			if( getScreen() != ActiveScreen.MIS_PROMOCIONES ) {
				setActive( ActiveScreen.MIS_PROMOCIONES, content );
				Intent i = new Intent( mContext, MisPromociones.class );
				startActivity(i);
				overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
			} else
				mSlidingMenu.toggle();
		}
	});
		
	
	content.findViewById( R.id.btnMasInformacion ).setOnClickListener( new View.OnClickListener() {
			@Override // main menu
			public void onClick( View v ) {
				if( getScreen() != ActiveScreen.MAS_INFORMACION ) {
					setActive( ActiveScreen.MAS_INFORMACION, content );
			
					Intent i = new Intent( mContext, MasInformacionWithNav.class );
					startActivity(i);
					overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
				} else
					mSlidingMenu.toggle();
			}
		});

	}
	
	
	/**
	 * Records screen as ACTIVE_SCREEN_NEXT, resets all ten items to the inactive look, then gives
	 * the matching item the active look. Every enum value has a branch, so only a null screen
	 * leaves all items inactive.
	 */
	public void setActive( ActiveScreen screen , View content ){
		ACTIVE_SCREEN_NEXT = screen;
		
    	// undo active on previously selected nav item
		setInactive( content.findViewById( R.id.tvSelectionHome )
				   , content.findViewById( R.id.btnHome ),  content.findViewById(R.id.tvSpacerHome), R.drawable.nav_home_blue );

		setInactive( content.findViewById( R.id.tvSelectionMiPerfil )
				   , content.findViewById( R.id.btnMiPerfil ), content.findViewById(R.id.tvSpacerPerfil), R.drawable.nav_perfil_blue );

		setInactive( content.findViewById( R.id.tvSelectionMiLinea )
				   , content.findViewById( R.id.btnMiLinea ), content.findViewById(R.id.tvSpacerLinea), R.drawable.ic_plan_y_servicios_blue );
	
		setInactive( content.findViewById( R.id.tvSelectionMisFacturas )
				   , content.findViewById( R.id.btnMisFacturas ), content.findViewById(R.id.tvSpacerFaturas), R.drawable.nav_facturas_blue );

		setInactive( content.findViewById( R.id.tvSelectionMisConsumos )
				   , content.findViewById( R.id.btnMisConsumos ), content.findViewById(R.id.tvSpacerConsumos), R.drawable.nav_consumos_blue );
		

		setInactive( content.findViewById( R.id.tvSelectionMiSaldo )
				   , content.findViewById( R.id.btnMiSaldo ), content.findViewById(R.id.tvSpacerSaldo), R.drawable.nav_consumos_blue );
		

		setInactive( content.findViewById( R.id.tvSelectionMisNumerosFree )
				   , content.findViewById( R.id.btnMisNumerosFree ), content.findViewById(R.id.tvSpacerNumerosFree), R.drawable.nav_phoneletter_blue );
		
		// These two rows have no spacer view and no inactive icon; resource 0 removes the
		// right-hand drawable.
		setInactive( content.findViewById( R.id.tvSelectionMisPromociones )
				   , content.findViewById( R.id.btnMisPromociones ), 0 );
		
		setInactive( content.findViewById( R.id.tvSelectionAhorraMovistar )
				   , content.findViewById( R.id.btnAhorraMovistar ), 0 );
		
		
		setInactive( content.findViewById( R.id.tvSelectionMasInformacion )
				   , content.findViewById( R.id.btnMasInformacion ), content.findViewById(R.id.tvSpacerInformacion), R.drawable.nav_ayuda_blue );

		
		
		if( screen == ActiveScreen.HOME ){
			System.err.println( "**** selecting: "+ActiveScreen.HOME );
			setActive( content.findViewById( R.id.tvSelectionHome )
					   , content.findViewById( R.id.btnHome ),  content.findViewById(R.id.tvSpacerHome), R.drawable.ic_home_white );	
		} else if( screen == ActiveScreen.MI_PERFIL ){
			setActive( content.findViewById( R.id.tvSelectionMiPerfil )
					   , content.findViewById( R.id.btnMiPerfil ), content.findViewById(R.id.tvSpacerPerfil), R.drawable.ic_mi_perfil_white );	
		} else if( screen == ActiveScreen.MI_LINEA ){
			setActive( content.findViewById( R.id.tvSelectionMiLinea )
					   , content.findViewById( R.id.btnMiLinea ), content.findViewById(R.id.tvSpacerLinea), R.drawable.ic_plan_y_servicios_white );
		} else if( screen == ActiveScreen.MIS_FACTURAS ){
			setActive( content.findViewById( R.id.tvSelectionMisFacturas )
					   , content.findViewById( R.id.btnMisFacturas ), content.findViewById(R.id.tvSpacerFaturas), R.drawable.ic_facturas_y_pagos_white );
		} else if( screen == ActiveScreen.MIS_CONSUMOS ){
			setActive( content.findViewById( R.id.tvSelectionMisConsumos )
					   , content.findViewById( R.id.btnMisConsumos ), content.findViewById(R.id.tvSpacerConsumos), R.drawable.ic_consumos_saldo_white );
			
		} else if( screen == ActiveScreen.MI_SALDO ){
			setActive( content.findViewById( R.id.tvSelectionMiSaldo )
					   , content.findViewById( R.id.btnMiSaldo ), content.findViewById(R.id.tvSpacerSaldo), R.drawable.ic_consumos_saldo_white );			

		} else if( screen == ActiveScreen.MIS_NUMEROS_FREE ){
			setActive( content.findViewById( R.id.tvSelectionMisNumerosFree )
					   , content.findViewById( R.id.btnMisNumerosFree ), content.findViewById(R.id.tvSpacerNumerosFree), R.drawable.nav_phoneletter_cyan );
		} else if( screen == ActiveScreen.MAS_INFORMACION ){
			setActive( content.findViewById( R.id.tvSelectionMasInformacion )
					   , content.findViewById( R.id.btnMasInformacion ), content.findViewById(R.id.tvSpacerInformacion), R.drawable.ic_mas_info_white );
		
		} else if( screen == ActiveScreen.MIS_PROMOCIONES ){
			setActive( content.findViewById( R.id.tvSelectionMisPromociones )
					   , content.findViewById( R.id.btnMisPromociones ), R.drawable.ic_promo_cyan );
		} else if( screen == ActiveScreen.AHORA_MOVISTAR ){
			setActive( content.findViewById( R.id.tvSelectionAhorraMovistar )
					   , content.findViewById( R.id.btnAhorraMovistar ), R.drawable.ic_clock_cyan );
		}
	}
	
	
	/**
	 * Inactive look: menu_item background on the selection strip and the button, the given icon to
	 * the right of the label, and text in rgb(0, 92, 132).
	 */
	public void setInactive( View tv, View btn, int resourceId ){
		tv.setBackgroundResource(R.drawable.menu_item);
		((TextView) btn).setCompoundDrawablesWithIntrinsicBounds( 0, 0, resourceId, 0 );
		btn.setBackgroundResource(R.drawable.menu_item);
		((TextView) btn).setTextColor( Color.rgb(0, 92, 132) );
	}
	
	
	/**
	 * Same as the three-argument form, plus the spacer view to the right of the button.
	 */
	public void setInactive( View tv, View btn, View rightSpacer, int resourceId ){
		setInactive( tv, btn, resourceId );
		rightSpacer.setBackgroundResource(R.drawable.menu_item);
		((TextView) btn).setTextColor( Color.rgb(0, 92, 132) );
	}
	
	
	/**
	 * Active look: cyan_bar on the strip, button and spacer, the given right icon and white text.
	 * The three-argument form below does the same for rows without a spacer.
	 */
	public void setActive( View tv, View btn, View rightSpacer, int resourceId ){
		tv.setBackgroundResource(R.drawable.cyan_bar);
		((TextView) btn).setCompoundDrawablesWithIntrinsicBounds( 0, 0, resourceId, 0 );
		btn.setBackgroundResource(R.drawable.cyan_bar);
		rightSpacer.setBackgroundResource(R.drawable.cyan_bar);
		
		((TextView) btn).setTextColor( Color.rgb(255, 255, 255) );
	}

	public void setActive( View tv, View btn, int resourceId ){
		tv.setBackgroundResource(R.drawable.cyan_bar);
		((TextView) btn).setCompoundDrawablesWithIntrinsicBounds( 0, 0, resourceId, 0 );
		btn.setBackgroundResource(R.drawable.cyan_bar);
		
		((TextView) btn).setTextColor( Color.rgb(255, 255, 255) );
	}
	
	
	/**
	 * TODO can refactor this to ApiTask and StyledActivity for non-menu classes
	 */
	public void apiErrorAndResetNavButtons( final String errorMsg, final ApiTask apiTask ){
			// Gives the task the menu's retry button and has it show errorMsg in its connection
			// error dialog. The nav highlight itself is not touched here.
			apiTask.setRetryButton( mRetryButton, null );
			
			apiTask.doShowErrorDialog(true);
			apiTask.showConnectionError(errorMsg);
	}
	
	
	/**
	 * Searches the activity's view tree for the spinner and selects the first entry equal to
	 * mLastValidLine. With no match, or no entries, the selection stays where it was.
	 */
	public void updateSpinnerSelected(){
		final Spinner s = ((Spinner)findViewById(R.id.spinnerLine));
		
		for( int i = 0; i < s.getCount(); i++ ){
			String line = s.getAdapter().getItem(i).toString();                                                       
			System.err.println("GetAccount(sidenav) comparing line["+line+"] with mLastValidLine["+mLastValidLine+"]");
			
			if( line.equals(mLastValidLine) ) { 
				// break keeps the first match when a line appears twice.
				s.setSelection(i, true);
				break;
			}
		}		
	}
	
	/**
	 * Logs out on the server and drops the cached LOGIN and ACCOUNT, so a later menu rebuild
	 * cannot fall back to them. It then opens LoginScreen with the session extra and finishes this
	 * activity.
	 */
	public class DoLogout extends ApiTask<Void, Void, Void> {
		
		public DoLogout(){}
		
		public DoLogout( Context ctx ){
			mContext = ctx;
		}
		
		@Override
		protected Void doInBackground( Void ... v ) {
			ServerCommands.getInstance().logout();
						
			// clear the cached session data
			ServerCommands.LOGIN = null;
			ServerCommands.ACCOUNT = null;
			
			Intent i = new Intent( SideNavActivity.this, LoginScreen.class );
			i.putExtra(LoginScreen.SESSION_EXTRA, "session");
			startActivity(i);
			finish();
			

			return null;
		}
	}
	

	/**
	 * Shared shape of the request tasks below. Each runs one ServerCommands call; on error it
	 * passes that call's message to apiErrorAndResetNavButtons, and on success it saves a new
	 * MPrefs timestamp and starts the screen for the result.
	 */
	public class GetInvoice extends ApiTask<Void,Void,Void> {
		@Override
		protected Void doInBackground( Void ... v ) {
			if( ServerCommands.getInstance().invoice().isError() ){
				apiErrorAndResetNavButtons( ServerCommands.INVOICE.getMessage(mContext), this );
			} else {
    			MPrefs mp  = new MPrefs(mContext);
    			mp.saveTimestamp();
			
				Intent i = new Intent( SideNavActivity.this, MisFacturasWithNav.class );
				startActivity(i);
			}
		    
            return null;
		}
	}
	
	/**
	 * Free-numbers call; success opens MisNumerosFreeWithNav.
	 */
	public class GetFreeNumbers extends ApiTask<Void,Void,Void> {
		@Override
		protected Void doInBackground( Void ... v ) {
			if( ServerCommands.getInstance().freeNumbers().isError() ){
				apiErrorAndResetNavButtons( ServerCommands.FREE_NUMBERS.getMessage(mContext), this );
			} else {
    			MPrefs mp  = new MPrefs(mContext);
    			mp.saveTimestamp();
    			
				Intent i = new Intent( SideNavActivity.this, MisNumerosFreeWithNav.class );
				startActivity(i);
			}
		    
            return null;
		}
	}
	
	/**
	 * Credit call; success opens MiSaldoWithNav.
	 */
	public class GetCredit extends ApiTask<Void,Void,Void> {
		@Override
		protected Void doInBackground( Void ... v ) {
			if( ServerCommands.getInstance().credit().isError() ){
				apiErrorAndResetNavButtons( ServerCommands.CREDIT.getMessage(mContext), this );
			} else {
    			MPrefs mp  = new MPrefs(mContext);
    			mp.saveTimestamp();
				
				Intent i = new Intent( SideNavActivity.this, MiSaldoWithNav.class );
				startActivity(i);
			}
		    
            return null;
		}
	}
	
	/**
	 * Unlike the other tasks, whether an error stops navigation depends on the line type.
	 */
	public class GetTopup2 extends ApiTask<Void,Void,Void> {		
		private ServerCommands serverCmd = ServerCommands.getInstance();
		private Topup2 topup2;
		private String phoneNumberType;
		/**
		 * This field shadows the activity's mAccount and starts null on each new task, so every
		 * run reads the type from ServerCommands.ACCOUNT.
		 */
		private Account mAccount;
		
		@Override
		protected Void doInBackground( Void ... v ) {
			// The line type is read from the shared account. If that account is null or throws,
			// the exception is swallowed and phoneNumberType stays null, which is not "P".
			try {
				if(mAccount == null) {
					mAccount = ServerCommands.ACCOUNT;
					if(mAccount != null)
						phoneNumberType = mAccount.getAccount().getPhoneNumberType();
				}
			} catch(Exception e) {
			}
			topup2	= serverCmd.topup2();
			// Error handling applies only to lines not of type P. Trace: type P with a failed call
			// still saves the timestamp and opens MiPlanYServiciosWithNav; type A with a failed
			// call shows the error; any type with a successful call opens the screen.
			if( !"P".equals(phoneNumberType) && topup2.isError() ){
				if( topup2.isError() )
					apiErrorAndResetNavButtons( ServerCommands.TOPUP2.getMessage(mContext), this );
			} else {
    			MPrefs mp  = new MPrefs(mContext);
    			mp.saveTimestamp();
    			
				Intent i = new Intent( SideNavActivity.this, MiPlanYServiciosWithNav.class );
				startActivity(i);
				overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
			}
		    
            return null;
		}
	}
	
	
	/**
	 * Usage call; success opens MisConsumosWithNav.
	 */
	public class GetUsageMisConsumos extends ApiTask<Void,Void,Void> {
		@Override
		protected Void doInBackground( Void ... v ) {
			if( ServerCommands.getInstance().usage().isError() ){
				apiErrorAndResetNavButtons( ServerCommands.USAGE.getMessage(mContext), this );
			} else {
    			MPrefs mp  = new MPrefs(mContext);
    			mp.saveTimestamp();
    			
				Intent i = new Intent( SideNavActivity.this, MisConsumosWithNav.class );
				startActivity(i);
				
			}
		    
            return null;
		}
	}

	/**
	 * Same usage call as GetUsageMisConsumos, but success opens MisFacturasWithNav.
	 */
	public class GetUsage extends ApiTask<Void,Void,Void> {
		@Override
		protected Void doInBackground( Void ... v ) {
			if( ServerCommands.getInstance().usage().isError() ){
				apiErrorAndResetNavButtons( ServerCommands.USAGE.getMessage(mContext), this );
			} else {
    			MPrefs mp  = new MPrefs(mContext);
    			mp.saveTimestamp();
    			
				Intent i = new Intent( SideNavActivity.this, MisFacturasWithNav.class );
				startActivity(i);
				
			}
		    
            return null;
		}
	}
	
	
	public class GetUserInfo extends ApiTask<Void, Void, Void> {
		@Override
		protected Void doInBackground( Void ... v ) {
			if( ServerCommands.getInstance().userinfo().isError() ){
				apiErrorAndResetNavButtons( ServerCommands.USER_INFO.getMessage(mContext), this );
			} else {
    			MPrefs mp  = new MPrefs(mContext);
    			mp.saveTimestamp();
    			
				Intent i = new Intent( SideNavActivity.this, MiPerfilWithNav.class );
				startActivity(i);
			}
			
            return null;
		}
	}
	
	
	/**
	 * Loads the account for the line chosen in the spinner. doInBackground returns null, so the
	 * outcome is carried to onPostExecute in mSuccess.
	 */
	public class GetAccount extends ApiTask<String, Void, String[]> {
		
		private boolean mSuccess = false;
		
		public GetAccount(){}

	    @Override
	    protected String[] doInBackground( String... phoneNumbers ) {
	    	// Cancelling the task's dialog also dismisses it and requests cancellation of this
	    	// task.
	    	mDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel( DialogInterface dialog ) {
	            	if( dialog != null ) {
		            	dialog.cancel();
		            	dialog.dismiss();
		            	GetAccount.this.cancel(false);
	            	}
	            }
	    	});
    	
	    	// Only the first number is used. With none, mSuccess stays false and onPostExecute
	    	// resets the spinner.
	    	if( phoneNumbers.length <= 0 ) {
	    		System.err.println( "MenuFragmentList.GetAccount() - no phoneNumbers supplied!" );
	    	} else {
	            // Both branches report to LoginScreen.trackLogin with the values read from
	            // ServerCommands.ACCOUNT; only success marks mSuccess and saves a new timestamp.
	            if( ServerCommands.getInstance().account( phoneNumbers[0] ).isError() ){
	            	apiErrorAndResetNavButtons( ServerCommands.ACCOUNT.getMessage(mContext), this );
	            	LoginScreen.trackLogin("Fail", ServerCommands.ACCOUNT.pnt(), ServerCommands.ACCOUNT.getCurrentPhone());

	            } else {
	            	LoginScreen.trackLogin("Success", ServerCommands.ACCOUNT.pnt(), ServerCommands.ACCOUNT.getCurrentPhone());
	    			mSuccess = true;
	    			MPrefs mp  = new MPrefs(mContext);
	    			mp.saveTimestamp();
	            }
	    	}

            return null;
	    }


	    @Override
	    protected void onPostExecute( String[] result ) {

    		// Success starts a fresh home screen built on the new account. Failure moves the
    		// spinner back to mLastValidLine, and any exception from that is only logged.
    		if( mSuccess ) {
	    		Intent i = new Intent( mContext, HomeScreenWithNav.class );
	    		mContext.startActivity(i);
    		} else {    			
    			// put the spinner back on the last valid line
    			try {
    				updateSpinnerSelected();
    			} catch( Exception e ){
    				System.err.println( "MainMenu GetAccount onPostExecute() success:" + mSuccess );
    			}
    		}
    		
	    	super.onPostExecute(result);
	    }
	}
	
	
	/**
	 * setParams must be called before execute, because the login call reads mUsername and
	 * mPassword.
	 */
	public class DoReLogin extends ApiTask<String, Void, String[]> {
		
		private Dialog mDialog = null;
		private Login mLogin = null;
		private String mUsername = null;
		private String mPassword = null;

		public DoReLogin(){}
		
		public void setParams( String username, String password ){
			mUsername = username;
			mPassword = password;
		}
		
		@Override
	    protected String[] doInBackground( String... phoneNumbers ) {

			
	    	if( phoneNumbers.length <= 0 ) {
	    		System.err.println( "DoReLogin task - no phoneNumbers supplied!" );
	    		System.err.println( "DoReLogin task - no phoneNumbers supplied!" );
	    		System.err.println( "DoReLogin task - no phoneNumbers supplied!" );
	    	} else {
    			MPrefs mp  = new MPrefs(mContext);

	            // account() runs only after login succeeds, and the timestamp is saved only when
	            // both calls succeed.
	            if( ServerCommands.getInstance().login( mUsername, mPassword ).isError() ){
	            	System.err.println("Retry login() failed!");
	    			System.err.println("Retry login() failed!");
	    			System.err.println("Retry login() failed!");
	            	
	            } else if( ServerCommands.getInstance().account( phoneNumbers[0] ).isError() ){
	            	System.err.println("Retry account() failed!");
	    			System.err.println("Retry account() failed!");
	    			System.err.println("Retry account() failed!");
	            	
	            } else {
	    			mp.saveTimestamp();
	    			
	    			System.err.println("DoReLogin success!");
	    			System.err.println("DoReLogin success!");
	    			System.err.println("DoReLogin success!");
	            }
	    	}

            return null;
	    }


	    @Override
	    protected void onPostExecute( String[] result ) {
	    	// The click is replayed whatever the outcome of the relogin. Six items can be
	    	// replayed; for HOME, MAS_INFORMACION, MIS_PROMOCIONES, the remaining screen or null,
	    	// b stays null and nothing is clicked.
	    	super.onPostExecute(result);
	    	
	    	// repeat the click on the nav button of the pending "next screen"
	    	Button b = null;
    		if( getScreenNext() == SideNavActivity.ActiveScreen.MI_PERFIL ) {
				b = (Button)mSlidingMenu.getMenu().findViewById(R.id.btnMiPerfil);
			} else if( getScreenNext() == SideNavActivity.ActiveScreen.MIS_FACTURAS ) {
				b = (Button)mSlidingMenu.getMenu().findViewById(R.id.btnMisFacturas);
			} else if( getScreenNext() == SideNavActivity.ActiveScreen.MIS_CONSUMOS ) {
				b = (Button)mSlidingMenu.getMenu().findViewById(R.id.btnMisConsumos);
			} else if( getScreenNext() == SideNavActivity.ActiveScreen.MI_SALDO ) {
				b = (Button)mSlidingMenu.getMenu().findViewById(R.id.btnMiSaldo);
			} else if( getScreenNext() == SideNavActivity.ActiveScreen.MI_LINEA ) {
				b = (Button)mSlidingMenu.getMenu().findViewById(R.id.btnMiLinea);
			} else if( getScreenNext() == SideNavActivity.ActiveScreen.MIS_NUMEROS_FREE ) {
				b = (Button)mSlidingMenu.getMenu().findViewById(R.id.btnMisNumerosFree);
			}
    			
			if( b != null )
				b.performClick();
	    }
		
	}
	
}
