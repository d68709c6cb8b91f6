package com.lanbelor.xml.reader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Stand-in for the maker's XML reader, which no registry serves: parses XML into a
 * namespace-aware DOM with the JDK's parser.
 */
public class XmlReader {

	public Document read(File file) throws SAXException, IOException, ParserConfigurationException {
		return builderFactory().newDocumentBuilder().parse(file);
	}

	public Document read(InputStream in) throws SAXException, IOException, ParserConfigurationException {
		return builderFactory().newDocumentBuilder().parse(in);
	}

	public Document read(byte[] data) throws SAXException, IOException, ParserConfigurationException {
		return read(new ByteArrayInputStream(data));
	}

	private static DocumentBuilderFactory builderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory;
	}
}
