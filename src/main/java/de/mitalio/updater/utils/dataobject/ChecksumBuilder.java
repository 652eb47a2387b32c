/*
 * Fluent Checksum builder: type and hexString chain, build yields the checksum, and done returns
 * P.
 */
package de.mitalio.updater.utils.dataobject;

public interface ChecksumBuilder<P> {

	public P done();

	public Checksum build();

	public ChecksumBuilder<P> type(ChecksumType type);

	public ChecksumBuilder<P> hexString(String hexString);

}
