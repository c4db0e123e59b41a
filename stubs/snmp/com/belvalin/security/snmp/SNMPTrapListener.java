/*
 * Stand-in for the outside SNMP library that scmutils.snmpTrapListener uses (see README, stubs/):
 * only the members that class calls, plus what a caller needs to build a trap. Each value prints
 * what it holds.
 */
package com.belvalin.security.snmp;

/** Receives the traps that arrive at a trap receiver. */
public interface SNMPTrapListener {
	void processTrap(String ipAddress, SNMPTrapPDU trapPDU);

	void processTrapV2(String ipAddress, SNMPTrapPDUv2 trapPDU);
}
