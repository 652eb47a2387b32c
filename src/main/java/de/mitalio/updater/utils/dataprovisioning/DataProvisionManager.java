package de.mitalio.updater.utils.dataprovisioning;

/**
 * Interface extension for Components that provide data provisioning and allow the {@link DataProvisionLabelGenerationStrategy} to be set
 *
 */
public interface DataProvisionManager extends DOProvider {
        
    /**
     * The delegating wrappers reject a null strategy before forwarding it.
     */
    void setDataProvisionLabelGenerationStrategy(DataProvisionLabelGenerationStrategy labelGenerationStrategy); 
    
    DataProvisionLabelGenerationStrategy getDataProvisionLabelGenerationStrategy();
    
    
}
