/*
 * Unchecked exception with no fields or message of its own.
 */
package com.q8.database;

public class NoStationsFoundException extends RuntimeException { }
