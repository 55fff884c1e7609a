/*
 * A checked exception that carries no message, fields or cause of its own.
 */
package com.norberex.ayla;

public class InvalidDeviceTemplateException extends Exception {
}
