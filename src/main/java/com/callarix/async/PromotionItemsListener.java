/*
 * Callback through which PromotionTask delivers promotion items on the UI thread.
 */
package com.callarix.async;

import com.callarix.comm.PromotionItem;

import java.util.List;

public interface PromotionItemsListener {
	
	public void handlePromotionItems(List<PromotionItem> itens);

}
