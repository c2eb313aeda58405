/*
 * Hook that the prize screen calls with the number of coins it gives.
 */
package com.zennoza.promote.prize;

public interface JoyPrizeCallback {

	void addCoin(int coins);
}
