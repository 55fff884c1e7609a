/*
 * Pairs a property trigger with its trigger apps in two public, mutable fields.
 */
package com.norberex.ayla;

import com.aylanetworks.aylasdk.AylaPropertyTrigger;
import com.aylanetworks.aylasdk.AylaPropertyTriggerApp;

public class TriggerConfig {
    public AylaPropertyTrigger trigger;
    public AylaPropertyTriggerApp[] triggerApps;
}
