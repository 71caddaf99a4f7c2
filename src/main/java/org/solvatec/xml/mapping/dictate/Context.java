/*
 * Declares an empty public class with no fields and no methods beyond the implicit default
 * constructor.
 */
package org.solvatec.xml.mapping.dictate;

public class Context {
}
