package de.mitalio.updater.application.main.errors.impl;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import de.mitalio.updater.application.main.errors.ErrorCodeMessage;
import de.mitalio.updater.utils.messaging.MessageType;
import de.mitalio.utils.I18N;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Based on an arbitrary number of error codes and their arguments, this error message provides the codes, caption and
 * content of the whole error report.
 * 
 * Caption and content of each error code are looked up in the "errorcodemessage" bundle.
 * 
 */
class ErrorCodeMessageImpl implements ErrorCodeMessage {

	private static final long serialVersionUID = -1429052494232305867L;

	private static final I18N<ErrorCodeBundleKey> I18N = new I18N<ErrorCodeBundleKey>("errorcodemessage");

	/**
	 * Copied in the constructor so later changes to the caller's map do not alter this message;
	 * the argument arrays themselves are shared.
	 */
	private final Map<Integer, Object[]> argumentsMappedByErrorCode = new HashMap<Integer, Object[]>();

	/**
	 * Specifies the errors to report.
	 * 
	 * @param argumentsMappedByErrorCode
	 *            not null, not empty
	 */
	public ErrorCodeMessageImpl(Map<Integer, Object[]> argumentsMappedByErrorCode) {
		checkNotNull(argumentsMappedByErrorCode);
		// A message without codes would render nothing, so construction fails with an
		// IllegalStateException.
		checkState(!argumentsMappedByErrorCode.isEmpty(), "An " + ErrorCodeMessageImpl.class.getSimpleName()
				+ " should contain at least one error code.");
		this.argumentsMappedByErrorCode.putAll(argumentsMappedByErrorCode);
	}

	@Override
	public MessageType getType() {
		return MessageType.ERROR;
	}

	@Override
	public String getHTMLContent() {
		// For each code this renders a heading with the caption and "[code]", followed by the
		// content formatted with that code's arguments. The order follows HashMap iteration.
		StringBuilder buffer = new StringBuilder();
		for (Integer code : this.argumentsMappedByErrorCode.keySet()) {
			buffer.append("<h3>");
			buffer.append(I18N.getLocalizedString(ErrorCodeBundleKey.keyOf(code, true)));
			buffer.append(" [");
			buffer.append(code);
			buffer.append("]");
			buffer.append("</h3>");
			buffer.append("<div>");
			Object[] arguments = this.argumentsMappedByErrorCode.get(code);
			// A null arguments entry fails here rather than inside formatting; ErrorImpl always
			// supplies a non-null array.
			checkState(arguments != null);
			buffer.append(I18N.getLocalizedString(ErrorCodeBundleKey.keyOf(code, false), arguments));
			buffer.append("</div>");
		}
		return buffer.toString();
	}

	@Override
	public String getCaption() {
		// Lists the codes in set notation, e.g. "Fehler: [1000, 1200]".
		StringBuilder buffer = new StringBuilder("Fehler: ");
		buffer.append(this.argumentsMappedByErrorCode.keySet().toString());
		return buffer.toString();
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	@Override
	public Set<Integer> getCodes() {
		// A read-only view that follows the map; callers cannot change it.
		return Collections.unmodifiableSet(this.argumentsMappedByErrorCode.keySet());
	}

}
