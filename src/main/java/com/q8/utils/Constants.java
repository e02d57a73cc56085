/*
 * Holds shared string constants; EURO is the euro sign character.
 */
package com.q8.utils;

public class Constants {

	public static final String EURO = "\u20ac";
}
