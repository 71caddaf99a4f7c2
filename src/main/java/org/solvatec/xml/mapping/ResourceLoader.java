/*
 * Contract for loading mapping documents by name and checking a resource against a modification
 * time.
 */
package org.solvatec.xml.mapping;

import org.solvatec.xml.XDoc;

public interface ResourceLoader {

	public abstract XDoc load(String name);

	public abstract boolean isModified(String resource, long lastModified);

}
