package de.mitalio.updater.application.main.suitebundles;

import javax.annotation.Nullable;

/**
 * Read-only view of one suite bundle entry. Getters marked Nullable may return null when the value
 * was absent; isDisabled and isEnabled are expected to be opposites. Elements are comparable so
 * that they can be sorted into their configured order.
 */
public interface SuiteBundleElement extends Comparable<SuiteBundleElement> {

    @Nullable
    String getIdentification();

    @Nullable
    String getIdentifier();

    @Nullable
    Integer getVersion();

    @Nullable
    String getLabel();

    @Nullable
    String getDescription();

    boolean isDisabled();

    boolean isEnabled();

    boolean isUpdateCheck();

    boolean isSendBack();

    boolean isRemoteSourceAllowed();

    @Nullable
    String getDisableDescription();

    @Nullable
    Integer getOrder();

    boolean isPassive();

    @Override
    int compareTo(SuiteBundleElement other);
}
