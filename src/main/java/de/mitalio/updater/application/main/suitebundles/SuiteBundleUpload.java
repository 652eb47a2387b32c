package de.mitalio.updater.application.main.suitebundles;

import de.mitalio.updater.application.main.sendback.SendBackStrategy;

/**
 * Upload target that sorts by getOrder and creates the send-back strategy used for it.
 */
public interface SuiteBundleUpload extends Comparable<SuiteBundleUpload> {
    int getOrder();
    SendBackStrategy createSendbackStrategy();
}
