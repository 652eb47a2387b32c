/*
 * Checked exception that carries the DOI path as an array of segments alongside the usual message
 * and cause. Constructors accept either a DOI, whose getPartsAsArray result is stored, or a ready
 * segment array; a null for either throws NullPointerException. getMessage and toString join the
 * segments with '/' so that each report names the path.
 */
package de.mitalio.updater.utils.dataprovisioning;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;

import de.mitalio.updater.utils.dataobject.DOI;

public class DataProvisionException extends Exception {

    private static final long serialVersionUID = 8650927590690739805L;
    
    private final String[] pathSegments;

    public DataProvisionException(DOI doi, String message) {
        super(message);
        this.pathSegments = checkNotNull(doi, "missing doi").getPartsAsArray();
    }

    public DataProvisionException(DOI doi) {
        this.pathSegments = checkNotNull(doi, "missing doi").getPartsAsArray();
    }

    public DataProvisionException(DOI doi, String message, Throwable cause) {
        super(message, cause);
        this.pathSegments = checkNotNull(doi, "missing doi").getPartsAsArray();
    }

    public DataProvisionException(DOI doi, Throwable cause) {
        super(cause);
        this.pathSegments = checkNotNull(doi, "missing doi").getPartsAsArray();
    }

    /**
     * Stores the given array itself rather than a copy; the null check reports 'missing doi' here
     * as well.
     */
    public DataProvisionException(String[] pathSegments, String message) {
        super(message);
        this.pathSegments = checkNotNull(pathSegments, "missing doi");
    }

    public DataProvisionException(String[] pathSegments) {
        this.pathSegments = checkNotNull(pathSegments, "missing doi");
    }

    public DataProvisionException(String[] pathSegments, String message, Throwable cause) {
        super(message, cause);
        this.pathSegments = checkNotNull(pathSegments, "missing doi");
    }

    public DataProvisionException(String[] pathSegments, Throwable cause) {
        super(cause);
        this.pathSegments = checkNotNull(pathSegments, "missing doi");
    }
    
    /**
     * Joins segments with '/', for example {"content","img"} gives "content/img"; a null element
     * inside the array makes Joiner throw NullPointerException.
     */
    private final String buildPathString() {
        if (this.pathSegments != null) {
            return Joiner.on("/").join(this.pathSegments);   
        } else {
            return "<NULL>";
        }        
    }

    @Override
    public final String toString() {
        // Uses the class's simple name with path and message fields; getLocalizedMessage goes
        // through getMessage by default, so the message field includes the path suffix.
        ToStringHelper helper = MoreObjects.toStringHelper(this);
        if (this.pathSegments != null) {
            helper.add("path", this.buildPathString());  
        }
        
        final String message = this.getLocalizedMessage();
        if (message != null) {
            helper.add("message", message);  
        }     

        return helper.toString();
    }    
    
    @Override
    public final String getMessage() {
        // Appends the path after a tab: message "bad hash" with segments {"a","b"} yields "bad
        // hash", a tab, then "[ProvisionPath: 'a/b']". It is final, so subclasses keep this
        // format.
        return super.getMessage()+"\t[ProvisionPath: '"+this.buildPathString()+"']";
    }    

}
