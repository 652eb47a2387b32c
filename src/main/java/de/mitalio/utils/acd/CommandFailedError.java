/*
 * An unchecked failure of an ACD command. Because it extends Error, callers need not declare it,
 * and catch (Exception) blocks do not intercept it.
 */
package de.mitalio.utils.acd;

public class CommandFailedError extends Error
{

    private static final long serialVersionUID = -2704784904686046320L;

    public CommandFailedError(Throwable cause)
    {
        super(cause);
    }

    public CommandFailedError()
    {
        super();
    }

    public CommandFailedError(String message)
    {
        super(message);
    }

    public CommandFailedError(String message, Throwable cause)
    {
        super(message, cause);
    }

}
