/*
 * Maps a requested output class to the holder that produces that type, matching by exact class
 * identity.
 */
package org.solvatec.xml.xslt;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

import javax.xml.transform.dom.DOMResult;

class ResultHolderFactory {
	/**
	 * Subclasses do not match, so StringWriter.class or ByteArrayOutputStream.class fall through
	 * to null, as does any unlisted type.
	 */
	public static <T> ResultHolder<T> create(Class<T> clazz) {

		if (String.class == clazz) {
			return (ResultHolder<T>) new StringResultHolder();
		}
		else if (InputStream.class == clazz) {
			return (ResultHolder<T>) new InputStreamResultHolder();
		}
		else if (OutputStream.class == clazz) {
			return (ResultHolder<T>) new OutputStreamResultHolder();
		}
		else if (Writer.class == clazz) {
			return (ResultHolder<T>) new WriterResultHolder();
		}
		else if (DOMResult.class == clazz) {
			return (ResultHolder<T>) new DOMResultHolder();
		}
		return null;
	}

}
