/*
 * Stand-in for the outside SNMP library that scmutils.snmpTrapListener uses (see README, stubs/):
 * only the members that class calls, plus what a caller needs to build a trap. Each value prints
 * what it holds.
 */
package com.belvalin.security.snmp;

/** An object identifier such as 1.3.6.1.2.1.1.3.0. */
public class SNMPObjectIdentifier extends SNMPObject {
	private final long[] value;

	public SNMPObjectIdentifier(String dotted) {
		String[] parts = dotted.split("\\.");
		value = new long[parts.length];
		for (int i = 0; i < parts.length; i++) {
			value[i] = Long.parseLong(parts[i]);
		}
	}

	public long[] getValue() {
		return value;
	}

	public String toString() {
		return SNMPUtils.OidToString(value);
	}
}
