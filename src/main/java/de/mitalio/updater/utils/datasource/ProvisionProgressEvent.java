package de.mitalio.updater.utils.datasource;

/**
 * Bytes are the running total of the transfer, not the increment since the previous event.
 */
public interface ProvisionProgressEvent {

    /**
     * @return the provisionId
     */
    public String getProvisionId();

    /**
     * @return the label
     */
    public String getLabel();

    /**
     * @return the total amount of transfered bytes.
     */
    public long getTotalProvidedBytes();

    /**
     * @return the data source
     */
    public DataSource getDataSource();

}
