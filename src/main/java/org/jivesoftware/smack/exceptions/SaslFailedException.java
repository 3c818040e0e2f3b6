/*
 * Checked exception for a failed SASL step; each constructor only passes the message and cause on
 * to Exception.
 */
package org.jivesoftware.smack.exceptions;

public class SaslFailedException
	extends Exception
{	
	public SaslFailedException()
	{
        super();
	}

	public SaslFailedException(String message)
	{
        super(message);
	}

    public SaslFailedException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public SaslFailedException(Throwable cause)
    {
        super(cause);
    }
}
