package de.syvalio.types;

import de.syvalio.types.wufi1d.WUFI1DType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads a WUFI 1D project file (root element <code>WUFI1D</code>). DTDs and
 * external entities are not resolved.
 */
public final class WUFI1DProject {

	private WUFI1DProject() {
	}

	/**
	 * Reads a WUFI 1D project from a stream. The stream is not closed.
	 *
	 * @param input the XML of the project
	 * @return the project
	 * @throws UnsupportedOperationException if the stream holds no readable WUFI
	 *                                       1D project
	 */
	public static WUFI1DType load(InputStream input) {
		try {
			return unmarshal(input);
		} catch (JAXBException e) {
			throw new UnsupportedOperationException("not a WUFI 1D project: " + e, e);
		}
	}

	/**
	 * Reads a WUFI 1D project file.
	 *
	 * @param file the project file
	 * @return the project
	 * @throws JAXBException if the file cannot be read or holds no WUFI 1D project
	 *                       (an {@link UnmarshalException})
	 */
	public static WUFI1DType load(File file) throws JAXBException {
		try (InputStream input = Files.newInputStream(file.toPath())) {
			return unmarshal(input);
		} catch (IOException e) {
			throw new UnmarshalException(e);
		}
	}

	private static WUFI1DType unmarshal(InputStream input) throws JAXBException {
		Unmarshaller unmarshaller = JAXBContext.newInstance(WUFI1DType.class).createUnmarshaller();
		XMLInputFactory xif = XMLInputFactory.newFactory();
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		try {
			XMLStreamReader reader = xif.createXMLStreamReader(input);
			try {
				Object result = unmarshaller.unmarshal(reader);
				if (!(result instanceof WUFI1DType)) {
					throw new UnmarshalException("root element is not WUFI1D");
				}
				return (WUFI1DType) result;
			} finally {
				reader.close();
			}
		} catch (XMLStreamException e) {
			throw new UnmarshalException(e);
		}
	}
}
