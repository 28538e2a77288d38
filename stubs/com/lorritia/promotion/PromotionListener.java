// Stand-in for the cross-promotion service (not in this tree): told when promotions change.
package com.lorritia.promotion;

public interface PromotionListener {
	void onUpdated();
}
