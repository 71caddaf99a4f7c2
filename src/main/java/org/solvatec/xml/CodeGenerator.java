/*
 * Builds Java source text that recreates a given XNode tree. The constructor walks the tree
 * depth-first and adds one statement per node to sb, and generate returns the text built so far.
 * The root's statement calls append on a variable named node, which the generated code expects to
 * exist.
 */
package org.solvatec.xml;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * XNode代码生成器
 */
public class CodeGenerator {
    StringBuffer sb = new StringBuffer();

    public CodeGenerator(XNode node) {
        gen(node, "node");
    }

    public String generate() {
        return sb.toString();
    }

    private void gen(XNode node, String varName) {
        String name = node.name();
        String content = node.text();
        Map<String, String> attrValues = node.values();

        // The variable name is the element name plus its hash code, for example "item" with hash
        // 12345 gives item_12345. It is declared only when the node has children, so leaf nodes
        // produce a bare append call that nothing refers to later.
        String childName = node.name() + "_" + node.hashCode();
        childCode(varName, childName, name, content, attrValues, node.childs().size() > 0);
        varName = childName;

        List<XNode> childs = node.childs();
        for (XNode child : childs) {
            gen(child, varName);
        }
    }

    private void childCode(String varName, String childName, String name, String content, Map<String, String> attrs, boolean hasChild) {
        if (hasChild) sb.append("XNode " + childName + " = ");
        sb.append(varName + ".append(\"" + name + "\")");
        for (Map.Entry<String, String> entry : attrs.entrySet()) {
            attrCode(entry.getKey(), entry.getValue());
        }
        if (StringUtils.isNotBlank(content)) {
            // escapeJava keeps quotes, backslashes and line breaks in the text valid inside the
            // generated string literal; blank text adds no text call.
            sb.append(".text(\"" + StringEscapeUtils.escapeJava(content) + "\")");
        }
        sb.append(";\r\n");
    }


    private void attrCode(String name, String value) {
        sb.append(".attr(\"" + name + "\",\"" + StringEscapeUtils.escapeJava(value) + "\")");
    }
}
