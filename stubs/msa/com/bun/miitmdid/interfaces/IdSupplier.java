/*
 * Stand-in for the phone maker's identifier service SDK (MSA), which no registry here serves.
 * Only what OAIDHelper calls. See README, "Stand-ins".
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
