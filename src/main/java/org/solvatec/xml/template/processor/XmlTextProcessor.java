/*
 * Evaluates text nodes whose content contains "${". The whole content is passed to ExpressionUtils
 * as one expression, and the node's content is replaced by the string form of the result.
 */
package org.solvatec.xml.template.processor;

import org.solvatec.xml.template.utils.ExpressionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.thymeleaf.Arguments;
import org.thymeleaf.dom.AbstractTextNode;
import org.thymeleaf.processor.ProcessorResult;
import org.thymeleaf.processor.TextNodeProcessorMatcher;
import org.thymeleaf.processor.text.AbstractTextNodeProcessor;

/**
 * 一次加工，处理文本节点的内容。<br>
 * 如果含有${...}表达式，需解析
 */
public class XmlTextProcessor extends AbstractTextNodeProcessor {

  public XmlTextProcessor() {
    super(new TextNodeProcessorMatcher());
  }

  @Override
  protected ProcessorResult processTextNode(Arguments arguments, AbstractTextNode textNode) {
    String contentExpr = textNode.getContent();
    // Only text containing ${...} is run as an expression, and a null result becomes "". Other
    // text is left as is.
    if (StringUtils.contains(contentExpr, "${")) {
      Object value = ExpressionUtils.execute(arguments, contentExpr);
      textNode.setContent(ObjectUtils.toString(value));
    }
    return ProcessorResult.OK;
  }

  @Override
  public int getPrecedence() {
    // This text processor is ordered at 9000, between the if processor (300) and the element
    // attribute processor (10000).
    return 9000;
  }
}
