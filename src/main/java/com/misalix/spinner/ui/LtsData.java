/*
 * One configured sale entry: level gate, cool-down, spinner, coin count and a price in cents.
 */
package com.misalix.spinner.ui;

import v1.ConfigField;

public class LtsData {
    @ConfigField(name = "B")
    int lv_min;
    @ConfigField(name = "C")
    int cooling_time_hour;
    @ConfigField(name = "D")
    int spinner_id;
    @ConfigField(name = "E")
    int coins;
    @ConfigField(name = "F")
    int price;	// cents

    public int getPrice() {
    	return price;
    }

    public int getSpinnerLogicId() {
        return spinner_id;
    }

    public int getCoinNumber() {
        return coins;
    }

    public long getCoolingTime() {
        // Converts hours to milliseconds; 2 hours gives 7,200,000.
        return cooling_time_hour * 3600 * 1000;
    }
    
    String formatPrice() {
    	int p = price;
    	int cents = p % 100;
		// Cents as dollars with two decimals: 199 gives $1.99, and 5 gives $0.05.
		return "$" + p / 100 + "." + (cents < 10 ? "0" : "") + cents;
	}
}
