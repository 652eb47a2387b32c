/*
 * The constructor starts an S3-compatible server over an in-memory jclouds blob store. Tests seed
 * data with upload or put and inspect it with keys and get, all working directly on the store the
 * proxy serves. Objects the program writes through S3 therefore show up in keys and get. Use it
 * with try-with-resources so close removes the endpoint property and stops the server.
 */
package de.mitalio.updater;

import de.mitalio.updater.utils.datasource.s3.S3DataSourceConstants;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.blobstore.domain.StorageMetadata;
import org.jclouds.blobstore.options.ListContainerOptions;

/**
 * Test helper: s3proxy with an in-memory store on a free loopback port, without authorization. The
 * program's S3 clients are pointed at it through the endpoint system property until close().
 */
public final class LocalS3 implements AutoCloseable {

    /**
     * The transient provider keeps blobs in memory, so nothing outlives close.
     */
    private final BlobStoreContext context = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class);
    private final S3Proxy proxy;

    public LocalS3() throws Exception {
        // Port 0 lets the operating system choose a free port. getPort below reads the port that
        // was chosen.
        proxy = S3Proxy.builder().blobStore(context.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0")).build();
        proxy.start();
        // Polls every 10 ms, with no timeout, so the endpoint property is published only for a
        // started proxy.
        while (!"STARTED".equals(proxy.getState())) {
            Thread.sleep(10);
        }
        System.setProperty(S3DataSourceConstants.ENDPOINT_PROPERTY, "http://127.0.0.1:" + proxy.getPort());
    }

    public BlobStore store() {
        return context.getBlobStore();
    }

    /** Creates the bucket and puts every file below dir under prefix + its relative path. */
    public void upload(final String bucket, final String prefix, final Path dir) throws IOException {
        store().createContainerInLocation(null, bucket);
        try (Stream<Path> files = Files.walk(dir)) {
            // Adapting the stream to an Iterable lets the loop body throw the IOException of
            // readAllBytes, which a lambda could not.
            for (final Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                put(bucket, prefix + dir.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
            }
        }
    }

    public void put(final String bucket, final String key, final byte[] content) {
        store().putBlob(bucket, store().blobBuilder(key).payload(content).build());
    }

    public List<String> keys(final String bucket) {
        // Sorted, so tests can compare against a fixed list whatever order the store uses.
        return store().list(bucket, ListContainerOptions.Builder.recursive()).stream().map(StorageMetadata::getName)
                .sorted().collect(Collectors.toList());
    }

    public byte[] get(final String bucket, final String key) throws IOException {
        try (InputStream in = store().getBlob(bucket, key).getPayload().openStream()) {
            return in.readAllBytes();
        }
    }

    @Override
    public void close() throws Exception {
        // Cleared before the proxy stops, so clients created afterwards no longer point at its
        // port.
        System.clearProperty(S3DataSourceConstants.ENDPOINT_PROPERTY);
        proxy.stop();
        context.close();
    }
}
