/*
 * Empty marker type for setup steps; it declares no methods.
 */
package com.norberex.ui.setup;

public interface SetupStep {
}
