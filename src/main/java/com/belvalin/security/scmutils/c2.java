package com.belvalin.security.scmutils;

class c2 extends c1{
	/**
	 * This hides c1.k. Read through a c1 reference, a c2 still gives 3.
	 */
	public int k=4;
}
