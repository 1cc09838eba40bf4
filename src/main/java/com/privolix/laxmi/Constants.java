/*
 * Byte widths of a Java float and a Java short, shared as constants.
 */
package com.privolix.laxmi;

public class Constants
{
    public static final int BYTES_PER_FLOAT = 4;
    public static final int BYTES_PER_SHORT = 2;
}
