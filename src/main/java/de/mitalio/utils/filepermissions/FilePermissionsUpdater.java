/*
 * Contract for reading permission definitions from a file and applying them, either recursively
 * under a root or to a given list of paths. Each apply method has overloads for varargs and
 * Iterable definitions.
 */
package de.mitalio.utils.filepermissions;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.configuration.ConfigurationException;

public interface FilePermissionsUpdater {

  /**
   * Parsing problems are reported as Apache Commons Configuration exceptions.
   */
  Iterable<FilePermissionDefinition> parseDefinitionFile(Path path) throws ConfigurationException;

  boolean applyRecursive(Path root,  Iterable<FilePermissionDefinition> filePermissionDefinitions) throws IOException;

  boolean applyRecursive(Path root, FilePermissionDefinition... filePermissionDefinitions) throws IOException;

  boolean applyToPathList(Path root, Iterable<Path> pathList, FilePermissionDefinition... filePermissionDefinitions) throws IOException;

  boolean applyToPathList(Path root, final Iterable<Path> pathList, final Iterable<FilePermissionDefinition> filePermissionDefinitions)
      throws IOException;
}
