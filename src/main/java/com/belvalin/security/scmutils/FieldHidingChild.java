/*
 * Subclass that declares a second int field named k, initialised to 4.
 */
package com.belvalin.security.scmutils;

class FieldHidingChild extends FieldHidingBase{
	/**
	 * This hides FieldHidingBase.k. Read through a FieldHidingBase reference, a FieldHidingChild
	 * still gives 3.
	 */
	public int k=4;
}
