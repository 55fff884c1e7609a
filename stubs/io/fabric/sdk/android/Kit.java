// Stand-in for Fabric's Kit: the base of the services (here only the crash-report stand-in) that
// Fabric.with starts. Nothing is sent anywhere.
package io.fabric.sdk.android;

public abstract class Kit {
}
