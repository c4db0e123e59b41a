/*
 * Stand-in for the outside SNMP library that scmutils.snmpTrapListener uses (see README, stubs/):
 * only the members that class calls, plus what a caller needs to build a trap. Each value prints
 * what it holds.
 */
package com.belvalin.security.snmp;

/** A text value. */
public class SNMPOctetString extends SNMPObject {
	private final String value;

	public SNMPOctetString(String value) {
		this.value = value;
	}

	public String toString() {
		return value;
	}
}
