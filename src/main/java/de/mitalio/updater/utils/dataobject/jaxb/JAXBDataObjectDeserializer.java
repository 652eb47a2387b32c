package de.mitalio.updater.utils.dataobject.jaxb;

import com.google.common.base.MoreObjects;

import de.mitalio.updater.utils.dataobject.DataObject;
import de.mitalio.updater.utils.dataobject.DataObjectDeserializer;

import java.io.FilterInputStream;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Stateless singleton, so a new JAXB context is created on every call.
 */
public enum JAXBDataObjectDeserializer implements DataObjectDeserializer {
    INSTANCE;

    /**
     * Keeps the reader from closing the caller's stream; whoever passed the stream in stays
     * responsible for closing it.
     */
    private static class CloseShieldInputStream extends FilterInputStream {

        /**
         * Creates a <code>FilterInputStream</code>
         * by assigning the  argument <code>in</code>
         * to the field <code>this.in</code> so as
         * to remember it for later use.
         *
         * @param in the underlying input stream, or <code>null</code> if
         *           this instance is to be created without an underlying stream.
         */
        public CloseShieldInputStream(final InputStream in) {
            super(in);
        }

        @Override
        public void close() {
            // do nothing
        }

    }

    @Override
    public DataObject deserialize(final InputStream source) {
        try {
            final JAXBContext jaxbContext = JAXBContext.newInstance(JAXBDataObject.class);

            final Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

            // DTDs and external entities are not resolved
            final XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

            final XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(new CloseShieldInputStream(source));

            // The cast needs the document's root element to be dataobject.
            return (JAXBDataObject) jaxbUnmarshaller.unmarshal(xmlStreamReader);
        } catch (final JAXBException | XMLStreamException e) {
            // Parse and binding failures surface as Error, so callers catching Exception will not
            // see them.
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .addValue(name())
                .toString();
    }
}
