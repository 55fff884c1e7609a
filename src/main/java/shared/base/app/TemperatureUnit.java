/*
 * Lists the two temperature units the app can display values in.
 */
package shared.base.app;

/**
 * Display unit for temperatures. Celsius comes first: callers treat ordinal 0 as Celsius.
 */
public enum TemperatureUnit {
    Celsius,
    Fahrenheit
}
