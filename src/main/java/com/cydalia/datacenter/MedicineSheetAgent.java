/*
 * Specialises CommoditySheetAgent for medicines without adding or overriding any behaviour.
 */
package com.cydalia.datacenter;

public class MedicineSheetAgent extends CommoditySheetAgent {
	
}
