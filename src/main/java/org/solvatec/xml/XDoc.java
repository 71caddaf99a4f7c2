/*
 * Declares a whole-document XNode that can be written to a stream or file and copied.
 */
package org.solvatec.xml;

import java.io.File;
import java.io.OutputStream;

public interface XDoc extends XNode {
    void toXml(OutputStream out, String charset);

    void toXml(File file, String charset);

    void toXml(File file);

    XDoc copy();
}
