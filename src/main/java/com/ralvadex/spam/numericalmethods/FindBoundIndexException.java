/*
 * A plain class with two empty constructors; the message argument is discarded.
 */
package com.ralvadex.spam.numericalmethods;

public class FindBoundIndexException
{
    public FindBoundIndexException() { ; }
    
    public FindBoundIndexException(String message) { ; }
}
