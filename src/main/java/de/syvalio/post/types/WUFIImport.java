/*
 * Reads a WUFIPostType from a file or stream with JAXB, binding only the classes the caller
 * passes. The stream is parsed through a StAX reader with DTDs and external entities turned off.
 * Read and parse failures end in null: file errors are logged as errors, and parse errors or a
 * root of another type at debug level.
 */
package de.syvalio.post.types;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WUFIImport {

	private static final Logger logger = LoggerFactory.getLogger(WUFIImport.class);

	private WUFIImport() {
	}

	public static WUFIPostType load(File wufi1dFile, Class<?>... classesToBeBound) {
		// try-with-resources closes the file; the stream overload leaves closing to its caller.
		try (FileInputStream input = new FileInputStream(wufi1dFile)) {
			return load(input, classesToBeBound);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}
	
	public static WUFIPostType load(InputStream input, Class<?>... classesToBeBound) {
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(classesToBeBound);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			// read without DTDs and external entities
			XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
			xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader reader = xmlInputFactory.createXMLStreamReader(input);
			// A root that does not bind to WUFIPostType fails this cast and, being caught, gives
			// null.
			return (WUFIPostType) unmarshaller.unmarshal(reader);
		} catch (JAXBException | XMLStreamException | ClassCastException e) {
			logger.debug("no post import file: {}", e.toString(), e);
			return null;
		}
	}
}
