package de.mitalio.updater.utils.datasource;

/**
 * Event form of ProvisionListener.done, identified by provision id and label.
 */
public interface ProvisionCompletedEvent {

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
