/*
 * Stand-in for the outside SNMP library that scmutils.snmpTrapListener uses (see README, stubs/):
 * only the members that class calls, plus what a caller needs to build a trap. Each value prints
 * what it holds.
 */
package com.belvalin.security.snmp;

/** A value in an SNMP message. */
public abstract class SNMPObject {
}
