/*
 * Prints an exception and its stack trace to standard output.
 */
package com.d2002.misc;

public class Logger
{
    public static void logException(Exception e)
    {
        System.out.println("Exception: " + e);
        e.printStackTrace(System.out);
    }
}
