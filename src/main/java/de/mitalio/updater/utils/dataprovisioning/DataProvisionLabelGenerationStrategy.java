/*
 * Builds a label from the provided path segments and the resulting local path; the second form
 * also takes a build label, which may be null.
 */
package de.mitalio.updater.utils.dataprovisioning;

import java.nio.file.Path;

import javax.annotation.Nullable;

public interface DataProvisionLabelGenerationStrategy {
    public String generateLabelForProvisionOf(String[] providablePathSegments, Path providedPath);
    public String generateLabelForProvisionOf(String[] providablePathSegments, Path providedPath, @Nullable String buildLabel);
}
