package de.mitalio.updater.utils.datasource;

import com.google.common.base.Predicate;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Path;

/**
 * A data source is the fundamental abstraction for accessing files in the supported mechanisms.
 * <p>
 * Not only file will be accessed through such an data source but also additional data might be provided where the
 * availability depends on the underlying system. Because of this the supported functionality might differ between
 * different implementations of the data source interface.
 * </p>
 * 
 * <b>ATTENTION: At least the methods {@link DataSource#isAvailable()}, {@link DataSource#isProvidable(String[])} and
 * {@link DataSource#provide(String[], Path)} must be implemented thread-safe! (Must be locked)</b>
 * <p>
 * Other methods must be locked if those accesses to same internal data based on the identifier, label or transferId
 * also.
 * 
 */
public interface DataSource extends Closeable {

    /**
     * Returns the unique identifier of the data source.
     * 
     * @return The unique identifier. The identifier should be readable.
     */
    public String getIdentifier();

    /**
     * Check if the data source is available for accessing the files managed by the data source.
     * <p>
     * The data source considered as available when all that is needed for accessing the managed files exist and is
     * accessible without errors. This may include other data sources that are required by the data source.
     * </p>
     * 
     * @return
     *         <code>true</code> if the data source is available, <code>false</code> otherwise.
     * @throws IOException
     *             In case of an error while checking the availability.
     */
    public boolean isAvailable() throws IOException;

    /**
     * Not every implementation answers this; DataSourceSequence always throws
     * UnsupportedOperationException.
     */
    public boolean isRemote();

    /**
     * AbstractDataSource implements this by selecting every file and using the target's file name
     * as the label. This falls under the thread-safety rule above.
     */
    public void provide(final String[] pathSegments, final Path target) throws IOException;

    /**
     * Provide the file accessed with path segments into the given target.
     * 
     * @param pathSegments
     *            The path segments of the file to provide.
     * @param target
     *            The target file to provide into.
     * @param label
     *            The label of the provision that is used in log and exception messages.
     * @throws IOException
     *             In case of an error.
     * 
     * @see DataSource#isAvailable()
     */
    public void provide(final String[] pathSegments, final Path target, final String label) throws IOException;

    /**
     * In AbstractDataSource the label defaults to the target's file name. This overload is not
     * synchronized there, so locking is left to the four-argument method it calls.
     */
    public void provide(final String[] pathSegments, final Path target,
            final Predicate<? super String[]> selector) throws IOException;

    /**
     * Provide the file accessed with path segments into the given target while only files selected via the selector
     * should be provided.
     * 
     * @param pathSegments
     *            The path segments of the file to provide.
     * @param target
     *            The target file to provide into.
     * @param selector
     *            The selector to select the files that should be provided.
     * @param label
     *            The label of the provision that is used in log and exception messages.
     * @throws IOException
     *             In case of an error.
     * 
     * @see DataSource#isAvailable()
     */
    public void provide(final String[] pathSegments, final Path target,
            final Predicate<? super String[]> selector, final String label) throws IOException;

    /**
     * Checks if the provision of the file accessed with path segments is possible.
     * 
     * <br>
     * <br>
     * <b>Hint:</b> Even when this method returns true, called {@link #provide(String[], Path, Predicate, String)}
     * may fail.
     * 
     * @param pathSegments
     *            The path segments of the file to provide.
     * @return <code>true</code> if a provision is possible, otherwise <code>false</code>.
     * @throws IOException
     *             In case of any error while checking if the source can be provided.
     * 
     * @see #provide(String[], Path, Predicate, String)
     */
    public boolean isProvidable(final String[] pathSegments) throws IOException;

    /**
     * In AbstractDataSource, adding the same listener again has no effect. DataSourceSequence adds
     * the listener to every child instead of to itself.
     */
    public void addProvisionListener(final ProvisionListener listener2add);

    /**
     * In AbstractDataSource, removing a listener that was never added is ignored.
     * DataSourceSequence removes it from every child.
     */
    public void removeProvisionListener(final ProvisionListener listener2remove);
}
