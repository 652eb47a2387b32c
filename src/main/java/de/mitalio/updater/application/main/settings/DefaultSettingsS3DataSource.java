/*
 * Settings entry for an Amazon S3 data source, read from an "aws3" element. It holds the region,
 * bucket, key prefix, access and secret keys, plus optional timeouts, retry count and connection
 * lifetime. createDatasource copies these into an S3 builder under this entry's identifier and
 * lets the data source manager finish it. toString masks the keys. equals compares the keys,
 * bucket, prefix and region; hashing uses keys, bucket and prefix. canEqual limits equality to
 * other S3 entries.
 */
package de.mitalio.updater.application.main.settings;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import de.mitalio.updater.application.main.manager.UpdateManager;
import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.s3.S3DataSourceBuilder;
import de.mitalio.updater.utils.datasource.s3.S3DataSourceConstants;
import de.mitalio.updater.utils.datasource.s3.impl.DefaultS3DataSourceFactory;
import de.mitalio.utils.XMLCDATAAdapter;

import java.io.IOException;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DefaultSettingsS3DataSource extends AbstractSettingsDatasource implements SettingsS3DataSource {
	// @formatter:off
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultSettingsS3DataSource.class);
	
	@XmlElement(name="region", required=true)
	private final String region;	

	@XmlElement(name="bucketName", required=true)
	private final String bucketName;
	
	@XmlElement(name="prefix", required=true)
	private final String prefix;
	
	/**
	 * The optional elements from here on keep the constructor's defaults when they are absent from
	 * the XML.
	 */
	@XmlElement(name="socketTimeout", required=false)
	private final Integer socketTimeout;
	
	@XmlElement(name="connectionTimeout", required=false)
	private final Integer connectionTimeout;
	
	@XmlElement(name="requestTimeout", required=false)
	private final Integer requestTimeout;
	
	@XmlElement(name="executionTimeout", required=false)
	private final Integer executionTimeout;
	
	@XmlElement(name="maxRetries", required=false)
	private final Integer maxRetries;
	
	@XmlElement(name="connectionTTL", required=false)
	private final Long connectionTTL;
	
	@XmlElement(name="accessKey", required=true)
	@XmlJavaTypeAdapter(XMLCDATAAdapter.class)
	private final String accessKey;
	
	@XmlElement(name="secretKey", required=true)
	@XmlJavaTypeAdapter(XMLCDATAAdapter.class)
	private final String secretKey;
	
	/**
	 * JAXB calls this constructor and then overwrites only the fields present in the XML, so
	 * region and the client tuning values fall back to the S3DataSourceConstants defaults.
	 */
	private DefaultSettingsS3DataSource() {
		
		super();
		
		region = S3DataSourceConstants.DEFAULT_REGION_NAME;
		bucketName = null;
		prefix = null;
		accessKey = null;
		secretKey = null;
		socketTimeout = S3DataSourceConstants.DEFAULT_SOCKET_TIMEOUT;
		connectionTimeout = S3DataSourceConstants.DEFAULT_CONNECTION_TIMEOUT;
		requestTimeout = S3DataSourceConstants.DEFAULT_REQUEST_TIMEOUT;
		executionTimeout = S3DataSourceConstants.DEFAULT_EXECUTION_TIMEOUT;
		maxRetries = S3DataSourceConstants.DEFAULT_MAX_RETRIES;
		connectionTTL = S3DataSourceConstants.DEFAULT_CONNECTION_TTL;
	}
	
	@Override
	public String getBucketName() {
		return this.bucketName;
	}
	
	@Override
	public String getPrefix() {
		return this.prefix;
	}
	
	@Override
	public String getAccessKey() {
		return this.accessKey;
	}
	
	@Override
	public String getSecretKey() {
		return this.secretKey;
	}
	
	@Override
	public MoreObjects.ToStringHelper toStringHelper() {
		return super
				.toStringHelper()
				.add("bucketName", this.bucketName)
				.add("prefix", this.prefix)
				.add("accessKey", (this.accessKey == null || this.accessKey.isEmpty()) ? null : "<...>")
				.add("secretKey", (this.secretKey == null || this.secretKey.isEmpty()) ? null : "<...>")
				.add("region", region)
				.add("socketTimeout", socketTimeout)
				.add("connectionTimeout", connectionTimeout)
				.add("requestTimeout", requestTimeout)
				.add("executionTimeout", executionTimeout)
				.add("connectionTTL", connectionTTL)
				.add("maxRetries", maxRetries)
				;
				
	}

	@Override
	protected ImmutableList.Builder<Object> getHashSignficantFields() {
		// region is missing from the hash but compared in equalsSubclass. That is allowed, because
		// equal entries still agree on every hashed field and so hash alike.
		return super.getHashSignficantFields().add(this.bucketName).add(this.prefix).add(this.accessKey).add(this.secretKey);
	}
	
	@Override
	public boolean isRemote() {
		return true;
	}

	@Override
	public boolean equalsSubclass(SettingsDataSource that) {
		// Compares only the connection identity fields; the timeouts, retries and TTL do not
		// affect equality.
		if (that instanceof SettingsS3DataSource) {
			SettingsS3DataSource other = (SettingsS3DataSource) that;
			return 
				Objects.equal(this.accessKey, other.getAccessKey()) && 
				Objects.equal(this.bucketName, other.getBucketName()) && 
				Objects.equal(this.prefix, other.getPrefix()) && 
				Objects.equal(this.region, other.getRegion()) && 
				Objects.equal(this.secretKey, other.getSecretKey());
		} else {
			return false;
		}
	}
	
	@Override
	public boolean canEqual(Object other) {
		// Because base equals asks the other side's canEqual, an S3 entry and a non-S3 entry are
		// unequal whichever one equals is called on.
		return other != null && other instanceof SettingsS3DataSource;
	}
	
	@Override
	public DataSource createDatasource(UpdateManager updateManager) throws IOException {

		Preconditions.checkNotNull(updateManager, "missing update manager");
		
		final S3DataSourceBuilder builder = DefaultS3DataSourceFactory.INSTANCE.newS3DataSourceBuilder();
		// The timeout getters return Integer and are passed through as they are; maxRetries and
		// TTL are unboxed by their getters first.
		builder
			.identifier(getIdentifier())
			.region(getRegion())
			.bucketName(getBucketName())
			.prefix(getPrefix())
			.accessKey(getAccessKey())
			.secretKey(getSecretKey())
			.socketTimeout(getSocketTimeout())
			.connectionTimeout(getConnectionTimeout())
			.requestTimeout(getRequestTimeout())
			.executionTimeout(getExecutionTimeout())
			.connectionTimeToLive(getConnectionTTL())
			.maxRetries(getMaxRetries())
			;
		
		final DataSource source = updateManager.getDataSourceManager().decorateDataSourceBuilder(builder).build();
		
		LOGGER.info("Created a new amazon s3 datasource={} for {}", source, updateManager);

		return source;
	}
	
	@Override
	public String getRegion() {
		return this.region;
	}
	

	@Override
	public Integer getConnectionTimeout() {
		return connectionTimeout;
	}

	@Override
	public Integer getSocketTimeout() {
		return socketTimeout;
	}

	@Override
	public Integer getRequestTimeout() {
		return requestTimeout;
	}

	@Override
	public Integer getExecutionTimeout() {
		return executionTimeout;
	}

	@Override
	public int getMaxRetries() {
		// Unboxing throws NullPointerException if the field is null; the constructor default keeps
		// it set when the element is absent.
		return maxRetries;
	}

	@Override
	public long getConnectionTTL() {
		// Unboxed like getMaxRetries, with the same dependence on the constructor default.
		return connectionTTL;
	}
	
	// @formatter:on
}
