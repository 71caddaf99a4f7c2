/*
 * Matches every DOM Element and no other node kind, so the element processor runs its attribute
 * rewrite on each element and can cast its node to Element.
 */
package org.solvatec.xml.template.processor;

import org.thymeleaf.dom.Element;
import org.thymeleaf.dom.NestableAttributeHolderNode;
import org.thymeleaf.dom.Node;
import org.thymeleaf.processor.IProcessorMatcher;
import org.thymeleaf.processor.ProcessorMatchingContext;

/**
 * 匹配器
 */
public class XmlElementMatcher implements IProcessorMatcher<NestableAttributeHolderNode> {

  @Override
  public boolean matches(Node node, ProcessorMatchingContext context) {
    if (!(node instanceof Element)) {
      return false;
    }
    // 所有节点均需执行预加工操作
    return true;
  }

  @Override
  public Class<? extends NestableAttributeHolderNode> appliesTo() {
    return NestableAttributeHolderNode.class;
  }
}
