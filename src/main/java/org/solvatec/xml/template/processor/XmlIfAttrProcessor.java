/*
 * Decides whether an element with the if attribute stays. The attribute value is evaluated through
 * ExpressionUtils and converted with Thymeleaf's boolean rules, and the base class keeps or
 * removes the element from that answer.
 */
package org.solvatec.xml.template.processor;

import org.solvatec.xml.template.utils.ExpressionUtils;
import org.thymeleaf.Arguments;
import org.thymeleaf.Configuration;
import org.thymeleaf.dom.Element;
import org.thymeleaf.processor.attr.AbstractConditionalVisibilityAttrProcessor;
import org.thymeleaf.standard.expression.StandardExpressions;
import org.thymeleaf.util.EvaluationUtil;

/**
 * 一次加工，x:if 属性预处理。<br>
 * 主要满足x:if="{exUtils.isNotBlank(idUtils.extension('21542112d215154124'))}"
 */
public class XmlIfAttrProcessor extends AbstractConditionalVisibilityAttrProcessor {

  public static final int ATTR_PRECEDENCE = 300;
  public static final String ATTR_NAME = "if";

  public XmlIfAttrProcessor() {
    super(ATTR_NAME);
  }

  @Override
  public int getPrecedence() {
    return ATTR_PRECEDENCE;
  }

  @Override
  protected boolean isVisible(final Arguments arguments, final Element element, final String attributeName) {
    String attrValueExpr = element.getAttributeValue(attributeName);
    Configuration configuration = arguments.getConfiguration();
    StandardExpressions.getExpressionParser(configuration);

    Object value = ExpressionUtils.execute(arguments, attrValueExpr);
    // A null result counts as false, so an expression that ExpressionUtils turns into null because
    // of a null source hides the element.
    boolean visible = EvaluationUtil.evaluateAsBoolean(value);

    // A subclass that returns true from inverse() gets the opposite visibility from the same
    // expression.
    if (inverse()) {
      return !visible;
    }
    return visible;
  }

  /**
   * 是否反转
   * 
   * @return
   */
  protected boolean inverse() {
    return false;
  }
}
