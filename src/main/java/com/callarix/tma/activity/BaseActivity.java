/*
 * Base for screens that share a custom action bar, a navigation drawer filled from resources, and
 * a logout row. onCreate styles the action bar by API level and creates the drawer adapter. A
 * subclass must then call setMainView, which sets the shared layout, wires the drawer list, logout
 * row and toggle, inflates the subclass layout into a stub and fills the adapter. Drawer row taps
 * are routed by position to screens, each logging a tracking event. mDrawerLayout and
 * mDrawerToggle stay null until setMainView runs, so the lifecycle hooks check for null, while the
 * drawer methods require setMainView to have run first.
 */
package com.callarix.tma.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.callarix.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.teldenex.snitch.Event;
import com.callarix.SplashScreen;
import com.callarix.comm.SnitchUtils;
import com.callarix.tma.adapter.DrawerMenuItem;
import com.callarix.tma.adapter.NavigationDrawerAdapter;
import com.callarix.tma.util.PreferencesManager;

public abstract class BaseActivity extends SherlockFragmentActivity {
    /**
     * Set by setMainView; onBackPressed checks it for null because it is unset before then.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Ties the home button to the drawer; it is null until setMainView, so onPostCreate and
     * onConfigurationChanged skip it in that case.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Created in onCreate because setMainView both binds it to the drawer list and adds items to
     * it, so it must already exist then.
     */
    private NavigationDrawerAdapter mNavigationDrawerAdapter;
    /**
     * Drawer panel view that every open, close and visibility check is made against.
     */
    private RelativeLayout mLinearLayoutViewDrawer;
    private ListView mListViewDrawer;
    private TextView mLogout;
    /**
     * Set by subclasses; when true, onOpenMenu neither opens nor closes the drawer.
     */
    public boolean accessLevelPublic = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From ICE_CREAM_SANDWICH on, the home button is shown and enabled, so its tap arrives in
        // onOptionsItemSelected as android.R.id.home. Older versions hide it and use a separate
        // custom layout with the drawer icon as the bar icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
            actionBar.setTitle("");
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.telefonica_action_bar);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // A transparent icon keeps the home area without showing an app icon.
            actionBar.setIcon(android.R.color.transparent);
        } else {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle("");
            actionBar.setDisplayShowCustomEnabled(true);

            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.telefonica_action_bar_drawer);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setIcon(R.drawable.ic_drawer);

        }

        // Must exist before setMainView, which attaches it to the list and adds the menu items.
        mNavigationDrawerAdapter = new NavigationDrawerAdapter(this);
    }

	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState updates the indicator to the drawer state restored during onCreate, which is
        // why it runs in onPostCreate.
        if(mDrawerToggle!=null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes so the toggle's indicator stays consistent after
        // rotation.
        if(mDrawerToggle!=null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }

    }

    /**
     * Subclasses call this instead of setContentView; resId is their own layout, inflated inside
     * the shared drawer layout.
     */
    protected void setMainView(int resId) {
        setContentView(R.layout.activity_base);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Runs right after setContentView because it looks up views in activity_base and binds the
        // adapter to the list.
        initNavigationDrawerItems();

        // The two string resources are the accessibility descriptions for the open and closed
        // states.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // Registering the toggle as the listener keeps its indicator in step with drawer slides.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        final ViewStub viewStubMainContainer = (ViewStub) findViewById(R.id.viewStubMainContent);
        // The layout must be set before inflate, and inflate replaces the stub, so this method can
        // inflate only once per activity.
        viewStubMainContainer.setLayoutResource(resId);
        viewStubMainContainer.inflate();

        String[] mainMenu = getResources().getStringArray(R.array.main_menu_items);


        final TypedArray mainMenuIcons = getResources().obtainTypedArray(R.array.main_menu_icons);

        int i = 0;
        DrawerMenuItem menuItem;
        // One item per string in main_menu_items, taking the icon at the same index from
        // main_menu_icons, or ic_home_nav when there is no resource there; three titles with two
        // icons give the third item ic_home_nav.
        for (String item : mainMenu) {
            menuItem = new DrawerMenuItem();
            menuItem.title = item;
            menuItem.icon = mainMenuIcons.getResourceId(i, R.drawable.ic_home_nav);
            mNavigationDrawerAdapter.add(menuItem);
            i++;
        }
        // The TypedArray must be recycled once the icon IDs have been read.
        mainMenuIcons.recycle();

        final View movistarLogo = findViewById(R.id.movistar_item);
        // Tapping this view starts SplashScreen and finishes the current screen.
        movistarLogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(BaseActivity.this, SplashScreen.class);
                startActivity(intent);
                finish();
            }
        });
    }

    public void onBackPressed() {
        // Back closes the drawer first whenever it is visible, including while it is only partly
        // open; otherwise normal back handling runs.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerVisible(mLinearLayoutViewDrawer)) {
            mDrawerLayout.closeDrawer(mLinearLayoutViewDrawer);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Removes the drawer listener so the toggle stops following slides; requires setMainView to
     * have run.
     */
    public void disableNavigationDrawerClick() {
        mDrawerLayout.setDrawerListener(null);
    }

    /**
     * Looks up the views from activity_base, so it only works after setContentView.
     */
    private void initNavigationDrawerItems() {
        mLinearLayoutViewDrawer = (RelativeLayout) findViewById(R.id.linearLayoutViewDrawer);

        mListViewDrawer = (ListView) findViewById(R.id.listViewDrawer);
        mListViewDrawer.setAdapter(mNavigationDrawerAdapter);
        mListViewDrawer.setOnItemClickListener(new DrawerItemClickListener());

        mLogout = (TextView) findViewById(R.id.menurow_logout);
        mLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                logout();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer, and the event is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onOpenMenu(null);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it can also serve as a layout click handler; the home button passes null. It
     * requires setMainView to have run.
     */
    public void onOpenMenu(View v) {
        if (accessLevelPublic) {
            boolean drawerOpen = mDrawerLayout.isDrawerOpen(mLinearLayoutViewDrawer);
        } else {
            if (mDrawerLayout.isDrawerOpen(mLinearLayoutViewDrawer)) {
                mDrawerLayout.closeDrawer(mLinearLayoutViewDrawer);
            } else {
                mDrawerLayout.openDrawer(mLinearLayoutViewDrawer);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void logout() {
        // Saved preferences are wiped before the login screen is started.
        PreferencesManager manager = new PreferencesManager(this);
        manager.clearSavedData();
        Intent intent = new Intent(BaseActivity.this, LoginNewActivity.class);

        // Close navigation drawer.
        mDrawerLayout.closeDrawers();

        // Bring the login screen to the front, clearing the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);

        Toast.makeText(this, R.string.end_session_msg, Toast.LENGTH_LONG).show();
        // Logged as a SideNav click, after the toast.
        SnitchUtils.trackEvent("SideNav", "Click", "Logout", 0, Event.EventStatus.SUCCESS);
    }

    /**
     * Maps drawer rows by position, so positions must follow the order of main_menu_items. Each
     * tap logs a SideNav event, closes the drawer and starts the target with CLEAR_TOP and
     * SINGLE_TOP, so an existing instance in the task is brought forward.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> lstView, View view, int position, long id) {
            Intent intent;
            switch (position) {
                case 0:
                    intent = new Intent(BaseActivity.this, BienvenidosActivity.class);
                    SnitchUtils.trackEvent("SideNav", "Click", "Home", 0, Event.EventStatus.SUCCESS);
                    break;
                case 1:
                    // With no saved phone line, FacturacionYPagosDialog opens; otherwise
                    // FacturacionYPagosActivityNew does. BienvenidosActivity.openFacturacionYPagos
                    // uses the same rule.
                    intent = new Intent(BaseActivity.this, new PreferencesManager(BaseActivity.this).getPhoneLineNumber() == null
                            ? FacturacionYPagosDialog.class : FacturacionYPagosActivityNew.class);
                    SnitchUtils.trackEvent("SideNav", "Click", "Facturacion y Pagos", 0, Event.EventStatus.SUCCESS);
                    break;
                case 2:
                    intent = new Intent(BaseActivity.this, SoporteSwitchDialog.class);
                    SnitchUtils.trackEvent("SideNav", "Click", "Soporte Tecnico", 0, Event.EventStatus.SUCCESS);
                    break;
                case 3:
                    intent = new Intent(BaseActivity.this, LugaresDePagoActivity.class);
                    SnitchUtils.trackEvent("SideNav", "Click", "Lugares de pago", 0, Event.EventStatus.SUCCESS);
                    break;
                case 4:
                    intent = new Intent(BaseActivity.this, FAQActivity.class);
                    SnitchUtils.trackEvent("SideNav", "Click", "Preguntas frequentes", 0, Event.EventStatus.SUCCESS);
                    break;
                case 5:
                    intent = new Intent(BaseActivity.this, ForoActivity.class);
                    SnitchUtils.trackEvent("SideNav", "Click", "Foro", 0, Event.EventStatus.SUCCESS);
                    break;
                default:
                    // Any position past 5 opens MainActivity but is logged as Home.
                    intent = new Intent(BaseActivity.this, MainActivity.class);
                    SnitchUtils.trackEvent("SideNav", "Click", "Home", 0, Event.EventStatus.SUCCESS);
                    break;
            }
            // The drawer is closed before navigating, so it does not stay open when the target is
            // this same screen reused through SINGLE_TOP.
            mDrawerLayout.closeDrawers();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        }
    }

    private class CustomActionBarDrawerToggle extends ActionBarDrawerToggle {
        public CustomActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout) {
            super(activity, drawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name);

        }
    }
}
