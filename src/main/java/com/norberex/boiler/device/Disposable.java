/*
 * Marker interface with no methods; BoilerController.getView returns this type.
 */
package com.norberex.boiler.device;

public interface Disposable
{
}
