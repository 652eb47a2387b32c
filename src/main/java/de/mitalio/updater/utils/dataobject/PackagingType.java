/*
 * Three packaging choices; a symlink builder accepts one or null.
 */
package de.mitalio.updater.utils.dataobject;

public enum PackagingType
{
    DIRECTORY,
    SEPARATE_ARCHIVE,
    GROUP_ARCHIVE;
}
