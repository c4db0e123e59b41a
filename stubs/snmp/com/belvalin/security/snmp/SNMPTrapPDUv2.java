/*
 * Stand-in for the outside SNMP library that scmutils.snmpTrapListener uses (see README, stubs/):
 * only the members that class calls, plus what a caller needs to build a trap. Each value prints
 * what it holds.
 */
package com.belvalin.security.snmp;

/** An SNMP v2 trap: the sender's up time, the trap's identifier and its var binds. */
public class SNMPTrapPDUv2 extends SNMPObject {
	private final long sysUpTime;
	private final SNMPObjectIdentifier oid;
	private final SNMPSequence varBindList;

	public SNMPTrapPDUv2(long sysUpTime, SNMPObjectIdentifier oid, SNMPSequence varBindList) {
		this.sysUpTime = sysUpTime;
		this.oid = oid;
		this.varBindList = varBindList;
	}

	public long getSysUpTime() {
		return sysUpTime;
	}

	public SNMPObjectIdentifier getOID() {
		return oid;
	}

	public SNMPSequence getVarBindList() {
		return varBindList;
	}
}
