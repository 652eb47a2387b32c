/*
 * Describes an S3 send-back target unmarshalled from XML: region, bucket, key prefix, access
 * credentials and two timeouts. createSendbackStrategy checks that each value is present and
 * valid, then passes them all to the shared send-back strategy factory. toStringHelper adds these
 * values to the parent's description but shows the two keys only as a placeholder.
 */
package de.mitalio.updater.application.main.suitebundles;

import com.amazonaws.regions.Regions;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.sendback.DefaultSendBackStrategyFactory;
import de.mitalio.updater.application.main.sendback.SendBackStrategy;
import de.mitalio.updater.application.main.sendback.SendBackStrategyFactory;

import javax.xml.bind.annotation.XmlElement;

final class S3SuiteBundleUpload extends AbstractSuiteBundleUpload implements SuiteBundleUpload {
    private static final SendBackStrategyFactory FACTORY = DefaultSendBackStrategyFactory.INSTANCE;

    @XmlElement(name = "secretKey")
    private final String secretKey = null;
    @XmlElement(name = "accessKey")
    private final String accessKey = null;
    @XmlElement(name = "bucketName")
    private final String bucketName = null;
    @XmlElement(name = "prefix")
    private final String prefix = null;
    @XmlElement(name = "region")
    private final String region = null;
    @XmlElement(name = "connectionTimeout")
    private final int connectionTimeout;
    @XmlElement(name = "socketTimeout")
    private final int socketTimeout;

    /**
     * Both timeouts start at 0 and keep that value when the XML omits them; 0 passes the
     * non-negative checks in createSendbackStrategy.
     */
    public S3SuiteBundleUpload() {
        this.connectionTimeout = 0;
        this.socketTimeout = 0;
    }

    private final Regions getRegion() {
        Preconditions.checkNotNull(region, "missing region in %s", this);
        // Regions.fromName rejects a name it does not know with an IllegalArgumentException.
        return Regions.fromName(region);
    }

    @Override
    public SendBackStrategy createSendbackStrategy() {
        // The region is checked first, so a missing region is reported before any other missing
        // value; each null check fails with a NullPointerException whose message includes this
        // object's masked description.
        Regions _region = getRegion();
        String _prefix = Preconditions.checkNotNull(prefix, "missing prefix in %s", this);
        String _bucketname = Preconditions.checkNotNull(bucketName, "missing bucketName in %s", this);
        String _accesskey = Preconditions.checkNotNull(accessKey, "missing accessKey in %s", this);
        String _secretkey = Preconditions.checkNotNull(secretKey, "missing secretKey in %s", this);
        // A negative timeout fails with an IllegalStateException instead of reaching the strategy
        // factory.
        Preconditions.checkState(connectionTimeout >= 0, "invalid connectionTimeout: %s", connectionTimeout);
        Preconditions.checkState(socketTimeout >= 0, "invalid socketTimeout: %s", socketTimeout);
        return FACTORY.newS3SendBackStrategy(_region, _bucketname, _prefix, _accesskey, _secretkey, connectionTimeout, socketTimeout);
    }

    @Override
    protected MoreObjects.ToStringHelper toStringHelper() {
        // Non-empty keys appear only as "<...>", so the error messages built from this object
        // never contain the credentials themselves.
        return super.toStringHelper().add("region", region).add("bucketName", bucketName).add("prefix", prefix)
                .add("accessKey", (null != accessKey && !accessKey.isEmpty()) ? "<...>" : null)
                .add("secretKey", (null != secretKey && !secretKey.isEmpty()) ? "<...>" : null);
    }
}
