/*
 * A value that holds an empty byte array, built only through the inherited no-argument
 * constructor.
 */
package com.ixvanix.bluetooth.command;

public class RawAttributeValue extends AbstractValue {
}
