/*
 * Renders XML templates through one static Thymeleaf engine whose only dialect is XmlDialect. The
 * static block registers a classpath resolver and a file-system resolver before any call to
 * process can run. Both read XHTML-mode templates in UTF-8 with a five-second cache. process
 * copies the caller's variables into a new context and returns the rendered text.
 */
package org.solvatec.xml.template;

import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;
import org.thymeleaf.context.IContext;
import org.thymeleaf.templateresolver.ClassLoaderTemplateResolver;
import org.thymeleaf.templateresolver.FileTemplateResolver;
import org.thymeleaf.templateresolver.TemplateResolver;

public abstract class XmlTemplateUtils {

	private static final TemplateEngine templateEngine = new TemplateEngine();

	static {
        // Set up ClassLoader resolver, to load xml file templates from the classpath
        TemplateResolver classLoaderTemplateResolver = new ClassLoaderTemplateResolver();
        classLoaderTemplateResolver.setTemplateMode("XHTML");
        classLoaderTemplateResolver.setCharacterEncoding("UTF-8");
        classLoaderTemplateResolver.setCacheable(true);
        // 5*1000L is 5000 ms, so a cached template entry expires after five seconds and is
        // resolved again on its next use.
        classLoaderTemplateResolver.setCacheTTLMs(5*1000L);
        templateEngine.addTemplateResolver(classLoaderTemplateResolver);

        // Set up file resolver, to load xml file templates from the file system
        TemplateResolver fileTemplateResolver = new FileTemplateResolver();
        fileTemplateResolver.setTemplateMode("XHTML");
        fileTemplateResolver.setCharacterEncoding("UTF-8");
        fileTemplateResolver.setCacheable(true);
        fileTemplateResolver.setCacheTTLMs(5*1000L);
        templateEngine.addTemplateResolver(fileTemplateResolver);
        
        // Removing the default dialects leaves th: attributes unprocessed; only x: ones take
        // effect.
        templateEngine.clearDialects();
        templateEngine.addDialect(new XmlDialect());
    }

	public static String process(String templateName, Map<String, Object> params) {
		// Validate.notNull throws NullPointerException for a null name or params map.
		Validate.notNull(templateName);
		Validate.notNull(params);
		
		final IContext context = new Context();
        context.getVariables().putAll(params);
        
        return templateEngine.process(templateName, context);
	}
	
}
