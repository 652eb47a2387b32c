/*
 * Checked exception for a missing data object that, unlike DataProvisionException, carries no
 * path. Its message and cause constructors reject null, while the no-argument one leaves the
 * message null.
 */
package de.mitalio.updater.utils.dataprovisioning;

import static com.google.common.base.Preconditions.checkNotNull;

public class NoSuchDataObjectException extends Exception {

    private static final long serialVersionUID = -5186939125536549768L;
    
    public NoSuchDataObjectException() {
        super();
    }
    
    public NoSuchDataObjectException(String message) {
        super(checkNotNull(message, "missing message"));
    }
    
    public NoSuchDataObjectException(String message, Throwable cause) {
        super(checkNotNull(message, "missing message"), checkNotNull(cause, "missing cause"));
    }
}
