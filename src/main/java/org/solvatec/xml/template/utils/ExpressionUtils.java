/*
 * Wraps Thymeleaf's standard expression parser so callers can run one expression string against
 * the current template arguments. Null or blank input, and a parser that returns no expression,
 * both give back the input text. A runtime failure whose message begins "source is null" becomes a
 * null result, and any other failure is rethrown.
 */
package org.solvatec.xml.template.utils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.thymeleaf.Arguments;
import org.thymeleaf.Configuration;
import org.thymeleaf.standard.expression.IStandardExpression;
import org.thymeleaf.standard.expression.IStandardExpressionParser;
import org.thymeleaf.standard.expression.StandardExpressions;

/**
 * 表达式执行器的封装
 */
public class ExpressionUtils {

  protected static final Logger LOG = LoggerFactory.getLogger(ExpressionUtils.class);

  /**
   * 执行表达式
   * 
   * @param arguments
   * @param input
   * @return
   */
  public static Object execute(Arguments arguments, String input) {
    // Starting from the input means blank text comes back unchanged, not null.
    Object value = input;
    if (input != null && StringUtils.isNotBlank(input)) {
      try {
        Configuration configuration = arguments.getConfiguration();
        IStandardExpressionParser parser = StandardExpressions.getExpressionParser(configuration);
        IStandardExpression expr = parser.parseExpression(configuration, arguments, input);
        if (expr != null) {
          value = expr.execute(configuration, arguments);
        }
      } catch (RuntimeException e) {// 针对null值引起的异常进行过滤
        value = null;
        Throwable cause = e.getCause();
        // The cause's message is checked first, because the parser's exception can wrap the
        // null-source error.
        String message = cause != null ? cause.getMessage() : e.getMessage();
        if (StringUtils.startsWith(message, "source is null")) {
          return null;
        } else {
          throw e;
        }
      }
    }
    return value;
  }
}
