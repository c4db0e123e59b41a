package com.belvalin.security.scmutils;

/**
 * c2 declares its own k, which hides this field.
 */
class c1 {
	 public int k=3;
}
