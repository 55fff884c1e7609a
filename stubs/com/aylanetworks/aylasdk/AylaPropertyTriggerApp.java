// Stand-in for the Ayla Networks SDK's AylaPropertyTriggerApp: the notification app of a stand-in
// cloud property trigger.
package com.aylanetworks.aylasdk;

public class AylaPropertyTriggerApp extends AylaServiceApp {
}
