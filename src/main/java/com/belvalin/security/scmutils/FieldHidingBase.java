/*
 * Holds a public int field k set to 3; the class loader test reads it by reflection.
 */
package com.belvalin.security.scmutils;

/**
 * FieldHidingChild declares its own k, which hides this field.
 */
class FieldHidingBase {
	 public int k=3;
}
