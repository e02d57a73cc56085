/*
 * Two kinds of search list content: products or facilities.
 */
package com.q8.presentation.search;

public enum ESearchAdaptorType {
	Product,
	Facility
}
