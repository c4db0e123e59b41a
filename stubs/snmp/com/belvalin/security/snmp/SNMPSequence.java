/*
 * Stand-in for the outside SNMP library that scmutils.snmpTrapListener uses (see README, stubs/):
 * only the members that class calls, plus what a caller needs to build a trap. Each value prints
 * what it holds.
 */
package com.belvalin.security.snmp;

import java.util.ArrayList;
import java.util.List;

/** An ordered list of values; a var bind is a sequence of an identifier and its value. */
public class SNMPSequence extends SNMPObject {
	private final List<SNMPObject> items = new ArrayList<SNMPObject>();

	public SNMPSequence(SNMPObject... items) {
		for (SNMPObject item : items) {
			this.items.add(item);
		}
	}

	public int size() {
		return items.size();
	}

	public SNMPObject getSNMPObjectAt(int index) {
		return items.get(index);
	}

	public String toString() {
		return items.toString();
	}
}
