/*
 * Defines a Thymeleaf dialect under the prefix x, which XmlTemplateUtils installs as the engine's
 * only dialect. It combines standard Thymeleaf attribute processors for iteration, switching and
 * fragments with custom processors for conditionals, text and elements, and adds an hl7 expression
 * object. getExecutionAttributes supplies the OGNL evaluator, the expression parser, the
 * conversion service and an executor, which the standard processors use to evaluate expressions.
 */
package org.solvatec.xml.template;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.solvatec.xml.template.expression.Hl7Expressions;
import org.solvatec.xml.template.processor.XmlElementProcessor;
import org.solvatec.xml.template.processor.XmlIfAttrProcessor;
import org.solvatec.xml.template.processor.XmlTextProcessor;
import org.thymeleaf.context.IProcessingContext;
import org.thymeleaf.dialect.AbstractDialect;
import org.thymeleaf.dialect.IExpressionEnhancingDialect;
import org.thymeleaf.processor.IProcessor;
import org.thymeleaf.processor.document.ProcessTextNodesDocumentProcessor;
import org.thymeleaf.standard.expression.IStandardConversionService;
import org.thymeleaf.standard.expression.IStandardExpressionParser;
import org.thymeleaf.standard.expression.IStandardVariableExpressionEvaluator;
import org.thymeleaf.standard.expression.OgnlVariableExpressionEvaluator;
import org.thymeleaf.standard.expression.StandardConversionService;
import org.thymeleaf.standard.expression.StandardExpressionExecutor;
import org.thymeleaf.standard.expression.StandardExpressionParser;
import org.thymeleaf.standard.processor.attr.StandardCaseAttrProcessor;
import org.thymeleaf.standard.processor.attr.StandardEachAttrProcessor;
import org.thymeleaf.standard.processor.attr.StandardFragmentAttrProcessor;
import org.thymeleaf.standard.processor.attr.StandardIncludeFragmentAttrProcessor;
import org.thymeleaf.standard.processor.attr.StandardReplaceFragmentAttrProcessor;
import org.thymeleaf.standard.processor.attr.StandardSwitchAttrProcessor;
import org.thymeleaf.standard.processor.attr.StandardUnlessAttrProcessor;
import org.thymeleaf.standard.processor.element.StandardBlockElementProcessor;

public class XmlDialect extends AbstractDialect implements IExpressionEnhancingDialect {

	 /**
	  * Created once per dialect and returned as-is by getAdditionalExpressionObjects, so every
	  * template run shares the same Hl7Expressions instance, reachable in expressions as #hl7.
	  */
	 protected Map<String, Object> ExpressionObjects = new HashMap<String, Object>();
	
	public XmlDialect(){
        super();
        ExpressionObjects.put("hl7", new Hl7Expressions());
    }
	
	public static final String PREFIX = "x";
	
	public static final String PREFIX_SEGMENT = PREFIX + ":";
	
	/**
	 * The evaluator, parser and conversion service are created once per dialect and shared by
	 * every execution attribute map built from it.
	 */
	private IStandardVariableExpressionEvaluator variableExpressionEvaluator = OgnlVariableExpressionEvaluator.INSTANCE;
	
	private IStandardExpressionParser expressionParser = new StandardExpressionParser();
	
	private IStandardConversionService conversionService = new StandardConversionService();
	
	
	@Override
	public String getPrefix() {
		return PREFIX;
	}

	@Override
	public boolean isLenient() {
		// Lenient lets templates carry x: attributes or elements that no registered processor
		// handles, instead of failing on them.
		return true;
	}

	@Override
	public Set<IProcessor> getProcessors() {
		// A fresh set is built on each call; HashSet order does not matter because Thymeleaf
		// applies processors by their precedence.
		final Set<IProcessor> processors = new HashSet<IProcessor>();
        processors.add(new ProcessTextNodesDocumentProcessor());
        
        // Only the listed processors are active; the if, text and element behaviour comes from the
        // Xml processors rather than standard ones.
        processors.add(new StandardEachAttrProcessor());
        processors.add(new XmlIfAttrProcessor());
        processors.add(new StandardUnlessAttrProcessor());
        processors.add(new StandardSwitchAttrProcessor());
        processors.add(new StandardCaseAttrProcessor());
        processors.add(new StandardFragmentAttrProcessor());
        processors.add(new StandardIncludeFragmentAttrProcessor());
        processors.add(new StandardReplaceFragmentAttrProcessor());
        processors.add(new XmlTextProcessor());
        processors.add(new XmlElementProcessor());
        processors.add(new StandardBlockElementProcessor());
        return processors;
	}
	
	  /*
     * Returns the objects needed to parse and evaluate expressions
     */
    @Override
    public Map<String, Object> getExecutionAttributes() {
        // Initial capacity 5 at load factor 1.0 holds the four entries below without resizing; the
        // keys are the names the standard expression code uses to look these objects up.
        final Map<String, Object> executionAttributes = new HashMap<String,Object>(5,1.0f);
        executionAttributes.put("StandardVariableExpressionEvaluator", this.variableExpressionEvaluator);
        executionAttributes.put("StandardExpressionParser", this.expressionParser);
        executionAttributes.put("StandardConversionService", this.conversionService);
        
        // A new executor is built on each call, wrapping the shared OGNL evaluator.
        final StandardExpressionExecutor executor =
                new StandardExpressionExecutor(this.variableExpressionEvaluator);
        executionAttributes.put("StandardExpressionExecutor", executor);
        return executionAttributes;
    }

	@Override
	public Map<String, Object> getAdditionalExpressionObjects(IProcessingContext processingContext) {
		return ExpressionObjects;
	}

}
