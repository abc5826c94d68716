/*
 * Keeps process-wide state for the app's screens as a custom Application: the signed-in account,
 * pending lists of lines and plan service items to remove or activate, and a relogin flag with its
 * success message. Fields are plain and unsynchronized, set and read through getters and setters,
 * and they start null or false until a screen stores something. onCreate starts the Snitch tracker
 * once per process, and getSnitch hands that same instance out.
 */
package com.callarix.app;

import android.app.Application;

import com.teldenex.snitch.Snitch;
import com.callarix.comm.Account;
import com.callarix.comm.Invoice;
import com.callarix.comm.PlanServiceItem;

import java.util.ArrayList;

public class MovistarApp extends Application {

	/**
	 * Null until a screen stores a list; the getter returns the very list object that was set.
	 */
	private ArrayList<String> tempAccountLinesToRemove;
	private ArrayList<PlanServiceItem> tempPlanServiceItensToRemove;
	private ArrayList<PlanServiceItem> tempPlaServiceItenstoActive;
	
	private Account mAccount = null;
	
	private Invoice mInvoice = null;
	
	private boolean needToPerformRelogin = false;
	/**
	 * Starts as an empty string rather than null, so readers can call string methods on it before
	 * any setter runs.
	 */
	private String associateLineReloginSuccesMessage = "";
	
	private Snitch snitch;
	
	@Override
	public void onCreate() {
		super.onCreate();
		//Start Snitch in verbose mode.
		snitch = Snitch.start(this);
		snitch.setLogVerbose(true);
	}
	
	
	public ArrayList<String> getTempAccountLinesToRemove() {
		return tempAccountLinesToRemove;
	}

	public void setTempAccountLinesToRemove(
			ArrayList<String> tempAccountLinesToRemove) {
		this.tempAccountLinesToRemove = tempAccountLinesToRemove;
	}

	public Account getAccount() {
		return mAccount;
	}

	public void setAccount(Account mAccount) {
		this.mAccount = mAccount;
	}

	public ArrayList<PlanServiceItem> getTempPlanServiceItensToRemove() {
		return tempPlanServiceItensToRemove;
	}

	public void setTempPlanServiceItensToRemove(
			ArrayList<PlanServiceItem> tempPlanServiceItensToRemove) {
		this.tempPlanServiceItensToRemove = tempPlanServiceItensToRemove;
	}

	public ArrayList<PlanServiceItem> getTempPlaServiceItenstoActive() {
		return tempPlaServiceItenstoActive;
	}

	public void setTempPlaServiceItenstoActive(
			ArrayList<PlanServiceItem> tempPlaServiceItenstoActive) {
		this.tempPlaServiceItenstoActive = tempPlaServiceItenstoActive;
	}

	public boolean isNeedToPerformRelogin() {
		return needToPerformRelogin;
	}


	public void setNeedToPerformRelogin(boolean needToPerformRelogin) {
		this.needToPerformRelogin = needToPerformRelogin;
	}


	public String getAssociateLineReloginSuccesMessage() {
		return associateLineReloginSuccesMessage;
	}


	public void setAssociateLineReloginSuccesMessage(
			String associateLineReloginSuccesMessage) {
		this.associateLineReloginSuccesMessage = associateLineReloginSuccesMessage;
	}

	public Snitch getSnitch() {
		return snitch;
	}
	
	
}
