/*
 * Callback through which GetPlanListTask delivers plans on the UI thread.
 */
package com.callarix.async;

import com.callarix.comm.PlanItem;

import java.util.List;

public interface PlanListListener {
	
	public void handlePlanList(List<PlanItem> planList);

}
