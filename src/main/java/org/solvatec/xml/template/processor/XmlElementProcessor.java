/*
 * Rewrites the attributes of every element. Each attribute carrying the dialect prefix, unless its
 * name is reserved, has its value run as an expression, and the result is stored under the name
 * without the prefix. Other attributes are copied as they are. The element's attribute set is then
 * replaced by the rebuilt map.
 */
package org.solvatec.xml.template.processor;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import org.solvatec.xml.template.XmlDialect;
import org.solvatec.xml.template.utils.ExpressionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.thymeleaf.Arguments;
import org.thymeleaf.dom.Attribute;
import org.thymeleaf.dom.Element;
import org.thymeleaf.dom.Node;
import org.thymeleaf.processor.AbstractProcessor;
import org.thymeleaf.processor.IProcessorMatcher;
import org.thymeleaf.processor.ProcessorMatchingContext;
import org.thymeleaf.processor.ProcessorResult;

/**
 * 节点处理程序。<br>
 * 
 * <pre>
 * 主要处理Element节点以x开头的属性。如x:root =‘’｛{idUtils.root('2154215412d515')｝’’
 * </pre>
 */
public class XmlElementProcessor extends AbstractProcessor {

  /**
   * 预留处理字段
   */
  private static final Set<String> RESERVED_WORDS = new HashSet<String>();
  static {
    // The names are compared after the prefix is removed, so the entry "if" covers the prefixed if
    // attribute.
    RESERVED_WORDS.add("if");
    RESERVED_WORDS.add("unless");
    RESERVED_WORDS.add("each");
    RESERVED_WORDS.add("switch");
    RESERVED_WORDS.add("case");
    RESERVED_WORDS.add("fragment");
    RESERVED_WORDS.add("include");
    RESERVED_WORDS.add("replace");
  }

  private XmlElementMatcher matcher = new XmlElementMatcher();

  @Override
  public IProcessorMatcher<? extends Node> getMatcher() {
    return matcher;
  }

  @Override
  public int getPrecedence() {
    // In Thymeleaf lower values run first, so the x:if processor (300) acts on an element before
    // this rewrite.
    return 10000;
  }

  @Override
  protected ProcessorResult doProcess(Arguments arguments, ProcessorMatchingContext processorMatchingContext, Node node) {
    // The cast holds because the matcher accepts only Element nodes.
    Element element = (Element) node;
    Attribute[] attrs = element.unsafeGetAttributes();
    // Keeps document order, and a repeated name keeps its first position: root="a" followed by an
    // x:root that evaluates to "b" leaves a single root="b" where root="a" stood.
    LinkedHashMap<String, String> attrMap = new LinkedHashMap<>();

    // 1. 处理属性值
    if (attrs != null) {
      for (Attribute attr : attrs) {
        if (attr != null) {
          String attrName = attr.getOriginalName();
          String attrValue = attr.getValue();
          // 1.1 处理非常规属性
          if (StringUtils.startsWith(attrName, XmlDialect.PREFIX_SEGMENT)) {
            attrName = StringUtils.removeStart(attrName, XmlDialect.PREFIX_SEGMENT);
            // 1.2 不处理预留字段
            if (RESERVED_WORDS.contains(attrName)) {
              // Reserved attributes are neither evaluated nor put into the map, so the reset below
              // removes them from the element.
              continue;
            }

            String attrValueExpr = attr.getValue();
            Object attrObjectValue = ExpressionUtils.execute(arguments, attrValueExpr);
            // A null result becomes "" and is then dropped by the blank check, so the attribute
            // disappears and any plain attribute of the same name keeps its value.
            attrValue = ObjectUtils.toString(attrObjectValue);
            // 1.2 空属性不处理
            if (StringUtils.isNotBlank(attrValue)) {
              attrMap.put(attrName, attrValue);
            }

          } else {
            attrMap.put(attrName, attrValue);
          }
        }
      }
    }

    // 2. 属性重新计算
    element.clearAttributes();
    // Setting the map after clearing is what removes reserved and blank-valued prefixed
    // attributes.
    element.setAttributes(attrMap);
    return ProcessorResult.OK;
  }
}
