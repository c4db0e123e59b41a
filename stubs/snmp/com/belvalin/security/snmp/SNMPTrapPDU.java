/*
 * Stand-in for the outside SNMP library that scmutils.snmpTrapListener uses (see README, stubs/):
 * only the members that class calls, plus what a caller needs to build a trap. Each value prints
 * what it holds.
 */
package com.belvalin.security.snmp;

/** An SNMP v1 trap. */
public class SNMPTrapPDU extends SNMPObject {
	private final SNMPObjectIdentifier enterpriseOID;
	private final SNMPIPAddress agentAddress;
	private final int genericTrap;
	private final int specificTrap;
	private final long timestamp;
	private final SNMPSequence varBindList;

	public SNMPTrapPDU(SNMPObjectIdentifier enterpriseOID, SNMPIPAddress agentAddress, int genericTrap,
			int specificTrap, long timestamp, SNMPSequence varBindList) {
		this.enterpriseOID = enterpriseOID;
		this.agentAddress = agentAddress;
		this.genericTrap = genericTrap;
		this.specificTrap = specificTrap;
		this.timestamp = timestamp;
		this.varBindList = varBindList;
	}

	public SNMPObjectIdentifier getEnterpriseOID() {
		return enterpriseOID;
	}

	public SNMPIPAddress getAgentAddress() {
		return agentAddress;
	}

	public int getGenericTrap() {
		return genericTrap;
	}

	public int getSpecificTrap() {
		return specificTrap;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public SNMPSequence getVarBindList() {
		return varBindList;
	}
}
