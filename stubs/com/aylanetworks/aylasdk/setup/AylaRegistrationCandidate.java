// Stand-in for the Ayla Networks SDK's AylaRegistrationCandidate: the DSN of a device that a user
// asks the stand-in cloud to register to them.
package com.aylanetworks.aylasdk.setup;

import com.aylanetworks.aylasdk.AylaDevice;

public class AylaRegistrationCandidate {
    private String dsn;
    private AylaDevice.RegistrationType registrationType;

    public String getDsn() {
        return dsn;
    }

    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    public void setRegistrationType(AylaDevice.RegistrationType registrationType) {
        this.registrationType = registrationType;
    }
}
