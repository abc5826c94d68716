/*
 * Fetches promotions in the background. When the reply is not null, it posts the items to the
 * Activity's PromotionItemsListener on the UI thread.
 */
package com.callarix.async;

import android.app.Activity;
import android.util.Log;

import com.callarix.comm.Promotion;
import com.callarix.comm.ServerCommands;

public class PromotionTask extends ApiTask<Void, Void, Void> {

	private ServerCommands serverCmd;
	private PromotionItemsListener handler;
	private Activity mActivity;

	public PromotionTask(Activity activity) {
		super();
		this.mActivity = activity;
		if (activity instanceof PromotionItemsListener) {
			this.handler = (PromotionItemsListener) activity;
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The ServerCommands singleton is obtained here, at execution time, not in the
		// constructor.
		serverCmd = ServerCommands.getInstance();
		
		Log.d("__START TASK PROMOTIONS", "Starting Task to Fetch Promotions");
		Promotion promo = serverCmd.getPromotions();
		// A null reply posts an empty Runnable, so no callback reaches the listener.
		if(promo == null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}else{			
			mActivity.runOnUiThread(new Runnable() {
	
				@Override
				public void run() {
					// The items are read from the static ServerCommands.PROMOTION, not from the
					// local promo, so delivery depends on getPromotions having stored its result
					// there.
					Log.d("__PROMOTIONS FROM SERVER", ServerCommands.PROMOTION.getPromotionsItens().toString());
					handler.handlePromotionItems(ServerCommands.PROMOTION.getPromotionsItens());
				}

			});
		}
		return null;
	}

}
