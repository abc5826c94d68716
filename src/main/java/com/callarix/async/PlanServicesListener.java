/*
 * Callback through which GetPlanServicesTask delivers a non-null service list.
 */
package com.callarix.async;

import com.callarix.comm.PlanServiceList;

public interface PlanServicesListener {
	public void handlePlanServices(PlanServiceList list);
}
