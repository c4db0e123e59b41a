/*
 * Stand-in for the outside SNMP library that scmutils.snmpTrapListener uses (see README, stubs/):
 * only the members that class calls, plus what a caller needs to build a trap. Each value prints
 * what it holds.
 */
package com.belvalin.security.snmp;

/** A four-byte IPv4 address. */
public class SNMPIPAddress extends SNMPObject {
	private final byte[] address;

	public SNMPIPAddress(byte[] address) {
		this.address = address.clone();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < address.length; i++) {
			if (i > 0)
				sb.append('.');
			sb.append(address[i] & 0xff);
		}
		return sb.toString();
	}
}
