/*
 * Receives SNMP traps through the SNMPTrapListener callbacks and prints each one to standard
 * output between dashed separators. For v1 PDUs it prints the enterprise OID raw and as converted
 * by SNMPUtils.OidToString, then the agent address, the generic and specific codes, the time stamp
 * and the whole varbind list. For v2 PDUs it prints the sender address, up time and OID, then the
 * id and value of each varbind.
 */
package com.belvalin.security.scmutils;

/**
 * Description:  snmp接收器
 */
class snmpTrapListener implements com.belvalin.security.snmp.SNMPTrapListener {

   public void processTrap (String ipAddress, com.belvalin.security.snmp.SNMPTrapPDU trapPDU) {
     System.out.println("-----------------------------");
       System.out.println(trapPDU.getEnterpriseOID().toString() );
       String oid =  com.belvalin.security.snmp.SNMPUtils.OidToString( trapPDU.getEnterpriseOID().getValue() );
       // The address comes from the PDU itself. This method never prints the ipAddress argument.
       String ip =  trapPDU.getAgentAddress().toString() ;

       System.out.println(oid );
       System.out.println( ip );
       System.out.println( trapPDU.getGenericTrap() );
       System.out.println( trapPDU.getSpecificTrap() );
       // A v1 trap's time stamp is the agent's up time in hundredths of a second, not a date.
       System.out.println( "SysUptime=" + trapPDU.getTimestamp() );
       com.belvalin.security.snmp.SNMPSequence pair = trapPDU.getVarBindList();
       System.out.println(pair.toString());
       System.out.println("-----------------------------");
       System.out.println("");
   }

   public void processTrapV2(String ipAddress, com.belvalin.security.snmp.SNMPTrapPDUv2 trapPDU) {
     com.belvalin.security.snmp.SNMPSequence pair = trapPDU.getVarBindList();
     System.out.println("-----------------------------");
     System.out.println("ip="+ ipAddress);
     System.out.println("SysUptime=" +trapPDU.getSysUpTime());
     System.out.println("OID=" + trapPDU.getOID());

     System.out.println("******************************");
     for(int i=0; i<pair.size(); i++) {
       // Each varbind is read as a two-element sequence, with the id at element 0 and the value at
       // element 1. An entry that is not an SNMPSequence fails the cast.
       com.belvalin.security.snmp.SNMPSequence p = (com.belvalin.security.snmp.SNMPSequence )pair.getSNMPObjectAt(i);
       String id = p.getSNMPObjectAt(0).toString();
       String val = p.getSNMPObjectAt(1).toString();
       System.out.println("id="+id);
       System.out.println("val="+val);
     }
     System.out.println("-----------------------------");
   }
}
