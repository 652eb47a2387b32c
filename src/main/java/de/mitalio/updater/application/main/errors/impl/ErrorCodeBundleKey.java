package de.mitalio.updater.application.main.errors.impl;

import com.google.common.base.Preconditions;

import de.mitalio.utils.I18N;

import java.util.HashMap;
import java.util.Map;

/**
 * Specifies bundle key specific to an error code.
 * 
 */
final class ErrorCodeBundleKey implements I18N.HasBundleKey {

	/**
	 * Example keys: "message.errorcode.1000.caption" and "message.errorcode.1000.content".
	 */
	private static final String BUNDLE_KEY_PREFIX = "message.errorcode.";
	private static final String BUNDLE_KEY_CONTENT_SUFFIX = ".content";
	private static final String BUNDLE_KEY_CAPTION_SUFFIX = ".caption";

	/**
	 * Caches one key instance per error code and caption flag. Map key is the error code, the inner map key determines
	 * whether the key addresses the caption or the content.
	 */
	private static final Map<Integer, Map<Boolean, ErrorCodeBundleKey>> KEY_INSTANCES = new HashMap<Integer, Map<Boolean, ErrorCodeBundleKey>>();

	/**
	 * Returns the same instance for the same code and flag on every call, creating it on first
	 * use. One instance exists per code for the caption and one for the content.
	 */
	public static ErrorCodeBundleKey keyOf(int code, boolean caption) {
		if (!KEY_INSTANCES.containsKey(code)) {
			synchronized (ErrorCodeBundleKey.class) {
				if (!KEY_INSTANCES.containsKey(code)) {
					KEY_INSTANCES.put(code, new HashMap<Boolean, ErrorCodeBundleKey>());
				}
			}
		}
		Preconditions.checkState(KEY_INSTANCES.containsKey(code));
		if (!KEY_INSTANCES.get(code).containsKey(caption)) {
			synchronized (ErrorCodeBundleKey.class) {
				if (!KEY_INSTANCES.get(code).containsKey(caption)) {
					KEY_INSTANCES.get(code).put(caption, new ErrorCodeBundleKey(code, caption));
				}
			}
		}
		Preconditions.checkState(KEY_INSTANCES.get(code).containsKey(caption));
		return KEY_INSTANCES.get(code).get(caption);
	}

	private final int code;
	private final boolean caption;

	private ErrorCodeBundleKey(int code, boolean caption) {
		this.code = code;
		this.caption = caption;
	}

	@Override
	public String getBundleKey() {
		// Example: code 1210 with caption false gives "message.errorcode.1210.content".
		return BUNDLE_KEY_PREFIX + this.code + (caption ? BUNDLE_KEY_CAPTION_SUFFIX : BUNDLE_KEY_CONTENT_SUFFIX);
	}

}
