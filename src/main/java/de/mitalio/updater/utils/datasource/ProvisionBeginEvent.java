package de.mitalio.updater.utils.datasource;

import com.google.common.base.Optional;

public interface ProvisionBeginEvent {

    /**
     * @return the provisionId
     */
    public String getProvisionId();

    /**
     * @return the label
     */
    public String getLabel();

    /**
     * @return the data source
     */
    public DataSource getDataSource();

    /**
     * May be absent, so check it before reading the expected size.
     */
    public Optional<Long> getExpectedBytes();

}
