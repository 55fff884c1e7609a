/*
 * Fixes this package's log level at LogLevel.Important.
 */
package app.boiler.info;

import app.log.LogLevel;

final public class LogConfig
{
    public static final LogLevel logLevel = LogLevel.Important;
}
