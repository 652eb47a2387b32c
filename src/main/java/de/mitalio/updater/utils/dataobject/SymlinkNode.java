/*
 * A node that also reports a target link string.
 */
package de.mitalio.updater.utils.dataobject;

public interface SymlinkNode extends Node
{
    String getTargetLink();
}
