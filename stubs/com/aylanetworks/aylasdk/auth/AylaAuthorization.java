// Stand-in for the Ayla Networks SDK's AylaAuthorization: what a successful stand-in sign-in or
// refresh delivers. The project reads nothing from it.
package com.aylanetworks.aylasdk.auth;

public class AylaAuthorization {
}
