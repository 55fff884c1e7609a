// Stand-in for the Ayla Networks SDK's AylaGrant: what a share recipient may do with a stand-in
// cloud device ("read" or "write").
package com.aylanetworks.aylasdk;

public class AylaGrant {
    public String operation;

    AylaGrant(String operation) {
        this.operation = operation;
    }
}
