/*
 * Plain node mapped to a node element; it adds no fields and is made by JAXB or from a
 * JAXBNodeBuilder that the base class checks.
 */
package de.mitalio.updater.utils.dataobject.jaxb;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.dataobject.Node;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "node")
class JAXBNode extends AbstractJAXBNode implements Node {

    protected JAXBNode() {
        // do nothing
    }

    JAXBNode(final JAXBNodeBuilder<?> builder) {
        super(Preconditions.checkNotNull(builder, "missing builder"));
    }

}
