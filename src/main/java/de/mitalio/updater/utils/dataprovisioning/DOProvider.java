package de.mitalio.updater.utils.dataprovisioning;

import static com.google.common.base.Preconditions.checkNotNull;

import de.mitalio.updater.utils.dataobject.DOI;
import de.mitalio.updater.utils.dataobject.DataObject;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

/**
 * Interface for all classes to implement, that are able to provide data.
 *
 */
public interface DOProvider extends Closeable {

    /**
     * Checks if the specified provideable exists, 
     * 
     * @param doi providable to check. May not be <code>null</code>.
     * @return <code>true</code> if the doi can be provided.
     * @throws IOException 
     * @throws DataProvisionException 
     * @see #provide(DOI)
     */
    boolean checkIfProvidable(DOI doi) throws IOException, DataProvisionException;
    
    /**
     * Provides the specified doi. <br/>
     * 
     * If no provideable could be found, an empty Optional is returned.
     * 
     * @param doi providable to provide. May not be <code>null</code>.
     * @return an Optional with the Path to the extracted data root directory. Never <code>null</code>.
     * @see #provide(DOI)
     */    
    default Optional<Path> provideUnchecked(DOI doi) {
        // Checked outside the try, so a null doi throws instead of giving an empty Optional.
        checkNotNull(doi, "missing doi");
        try {
            return Optional.of(provide(doi));
        } catch (IOException|DataProvisionException|NoSuchDataObjectException e) {
            return Optional.empty();
        }
    }
    
    /**
     * Provides the specified doi.
     * 
     * 
     * @param doi providable to provide. May not be <code>null</code>.
     * @return a Path to the extracted data root directory. Never <code>null</code>.
     * @throws DataProvisionException in case an error occured during data provisioning. 
     * @throws NoSuchDataObjectException if the specified path could not be found.
     * @throws IOException
     */
    Path provide(DOI doi) throws DataProvisionException, NoSuchDataObjectException, IOException;

    
    /**
     * Returns the dataobject found at the specified doi.
     * If no dataobject could be loaded, an empty Optional is returned.
     * 
     * @param doi providable to load. May not be <code>null</code>.
     * @return an Optional with the loaded data object. Never <code>null</code>.
     * @see #loadDataObject(DOI)
     */    
    default Optional<DataObject> loadDataObjectUnchecked(DOI doi) throws IOException {
        // A null doi throws a NullPointerException here rather than returning empty.
        checkNotNull(doi, "missing doi");
        try {
            return Optional.of(loadDataObject(doi));
        } catch (NoSuchDataObjectException | DataProvisionException dnf) {
            return Optional.empty();
        }
    }
    
    /**
     * Loads the data object found at the specified path.
     * 
     * 
     * @param doi providable to load. May not be <code>null</code>.
     * @return the loaded data object.
     * @throws DataProvisionException in case an error occured during data provisioning. 
     * @throws NoSuchDataObjectException if the specified path could not be found.
     * @throws IOException
     */
    DataObject loadDataObject(DOI doi) throws IOException, DataProvisionException, NoSuchDataObjectException;    
    
}
