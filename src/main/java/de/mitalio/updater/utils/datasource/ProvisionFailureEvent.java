package de.mitalio.updater.utils.datasource;

/**
 * Event form of ProvisionListener.failure, identified by provision id and label.
 */
public interface ProvisionFailureEvent {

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

}
