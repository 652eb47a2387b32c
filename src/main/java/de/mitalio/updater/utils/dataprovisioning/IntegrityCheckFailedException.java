/*
 * A DataProvisionException whose message and cause, when given, must be non-null. Being a
 * subclass, it is caught wherever DataProvisionException is, such as in DOProvider's
 * provideUnchecked, which then returns an empty Optional.
 */
package de.mitalio.updater.utils.dataprovisioning;

import static com.google.common.base.Preconditions.checkNotNull;

import de.mitalio.updater.utils.dataobject.DOI;

public class IntegrityCheckFailedException extends DataProvisionException {

    private static final long serialVersionUID = 7778533389016895347L;

    public IntegrityCheckFailedException(DOI doi, String message) {
        super(checkNotNull(doi, "missing doi"), checkNotNull(message, "missing message"));
    }

    public IntegrityCheckFailedException(DOI doi, String message, Throwable cause) {
        super(checkNotNull(doi, "missing doi"), checkNotNull(message, "missing message"), checkNotNull(cause, "missing cause"));
    }

}
