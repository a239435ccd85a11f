package com.zalreza.util;

/**
 * Whether the order list is shown after a payment (1) or not (0).
 */
public class PayState {

	public static int payState = 0;
}
