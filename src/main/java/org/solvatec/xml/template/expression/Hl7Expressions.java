/*
 * Exposes identifier and date helpers as instance methods for template expressions, each a thin
 * wrapper over IdUtils or ExDateUtils. Identifiers are strings shaped "extension@root", split at
 * the first "@". Each String overload of a date method turns blank text into "" first, then parses
 * the text with ExDateUtils.fromText before formatting. Only digitalTime(String) keeps unparseable
 * text as written; the other String overloads give "".
 */
package org.solvatec.xml.template.expression;

import java.util.Date;

import org.solvatec.xml.template.utils.IdUtils;
import org.solvatec.xml.utils.ExDateUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Hl7表达式扩张
 */
public final class Hl7Expressions {
  // --------------------------------- ID表达式

  /**
   * 根节点ID
   * 
   * @param idAsString
   * @return
   */
  public String root(String idAsString) {
    return IdUtils.root(idAsString);
  }

  /**
   * 动态属性
   * 
   * @param idAsString
   * @return
   */
  public String extension(String idAsString) {
    return IdUtils.extension(idAsString);
  }

  // --------------------------------- 时间类表达式

  /**
   * 格式化数字时间
   * 
   * @param date
   * @return
   */
  public String digitalTime(Date date) {
    return ExDateUtils.toDitigalTime(date);
  }

  /**
   * 格式化数字时间
   * 
   * @param dateAsText
   * @return
   */
  public String digitalTime(String dateAsText) {
    if (StringUtils.isBlank(dateAsText)) {
      return "";
    }
    // The blank check above means fromText never receives null here.
    Date date = ExDateUtils.fromText(dateAsText);
    if (date == null) {
      // Text that matches none of the accepted patterns is passed through unchanged.
      return dateAsText;
    }
    return ExDateUtils.toDitigalTime(date);
  }

  /**
   * 格式化数字日期
   * 
   * @param date
   * @return
   */
  public String digitalDate(Date date) {
    return ExDateUtils.toDigitalDate(date);
  }

  /**
   * 格式化数字日期
   * 
   * @param dateAsText
   * @return
   */
  public String digitalDate(String dateAsText) {
    if (StringUtils.isBlank(dateAsText)) {
      return "";
    }
    Date date = ExDateUtils.fromText(dateAsText);
    // An unparseable text yields a null date, which toDigitalDate formats as "".
    return ExDateUtils.toDigitalDate(date);
  }

  /**
   * 格式化UTC时间
   * 
   * @param date
   * @return
   */
  public String utcTime(Date date) {
    return ExDateUtils.toUtcTime(date);
  }

  /**
   * 格式化UTC时间
   * 
   * @param dateAsText
   * @return
   */
  public String utcTime(String dateAsText) {
    if (StringUtils.isBlank(dateAsText)) {
      return "";
    }
    Date date = ExDateUtils.fromText(dateAsText);
    // The instant is rewritten in UTC, so 08:00 in the Asia/Shanghai default zone is written as
    // 00:00Z.
    return ExDateUtils.toUtcTime(date);
  }

  /**
   * 格式化UTC日期
   * 
   * @param date
   * @return
   */
  public String utcDate(Date date) {
    return ExDateUtils.toUtcDate(date);
  }

  /**
   * 格式化UTC日期
   * 
   * @param dateAsText
   * @return
   */
  public String utcDate(String dateAsText) {
    if (StringUtils.isBlank(dateAsText)) {
      return "";
    }
    Date date = ExDateUtils.fromText(dateAsText);
    // The date part is taken in the JVM default zone, not UTC, and followed by a literal T.
    return ExDateUtils.toUtcDate(date);
  }
}
