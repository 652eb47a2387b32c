/*
 * JAXB adapter that wraps each string in a CDATA section when writing XML and removes that
 * wrapper, when present, when reading.
 */
package de.mitalio.utils;

import com.google.common.base.Preconditions;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public final class XMLCDATAAdapter extends XmlAdapter<String, String> {
	
	/**
	 * Lengths of the opening and closing CDATA markers, which unmarshal cuts off.
	 */
	private static final int OFFSET_CDATA = 9;
	private static final int OFFSET_BACK = 3;

	@Override
	public String marshal(String arg0) throws Exception {
		Preconditions.checkNotNull(arg0, "marshalling arg0 never should be null");
		return new StringBuilder().append("<![CDATA[").append(arg0).append("]]>").toString();
	}

	@Override
	public String unmarshal(String arg0) throws Exception {
		Preconditions.checkNotNull(arg0, "unmarshalling arg0 never should be null");
		String temp = arg0;
		if (arg0.startsWith("<![CDATA[")) {
			temp = arg0.substring(OFFSET_CDATA);
			// The closing marker is removed only after an opening one: "<![CDATA[abc]]>" gives
			// "abc", while "abc]]>" stays unchanged.
			if (temp.endsWith("]]>")) {
				temp = temp.substring(0, temp.length() - OFFSET_BACK);
			}
		} 
		return temp;
	}

}
