package com.lanbelor.xml.writer;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the maker's XML writer, which no registry serves: writes a DOM node as XML with the
 * JDK's own serializer, which honours the given OutputFormat.
 */
public class XmlSerializer {

	public void serialize(Node node, OutputStream out) throws IOException {
		serialize(node, out, new OutputFormat());
	}

	public void serialize(Node node, OutputStream out, OutputFormat format) throws IOException {
		XMLSerializer serializer = new XMLSerializer(out, format);
		// Declares the namespaces of elements built with createElementNS
		serializer.setNamespaces(true);
		if (node instanceof Document) {
			serializer.serialize((Document) node);
		} else {
			serializer.serialize((Element) node);
		}
		out.flush();
	}
}
