/*
 * Runs one pipeline end to end, each stage feeding the next. The built order is serialized and
 * mapped by mapping.xml into a Map. That Map is bound as "order" to render the receipt template.
 * The receipt is transformed by invoice.xsl, and the result is checked against the invoice
 * schemas.
 */
import java.util.Collections;
import java.util.Map;

import org.solvatec.xml.XDoc;
import org.solvatec.xml.XmlUtils;
import org.solvatec.xml.mapping.XmlMapperUtils;
import org.solvatec.xml.template.XmlTemplateUtils;
import org.solvatec.xml.validator.combined.CombinedProfileFactory;
import org.solvatec.xml.validator.combined.CombinedValidator;

/**
 * 示例：构建文档、映射为Map、渲染模板、XSLT转换，再以XSD和Schematron校验。
 */
public class Example {

	public static void main(String[] args) {
		XDoc order = XmlUtils.createXDoc("order");
		order.attr("id", 1001);
		order.append("customer").text("李雷");
		order.append("item").attr("sku", "A1").attr("qty", 2);
		order.append("item").attr("sku", "B2").attr("qty", 3);
		System.out.println("1. 文档：" + order.toXml());

		Map<String, Object> map = XmlMapperUtils.mapXmlToMap(order.toXml(), XmlUtils.content("mapping.xml")).getResult();
		System.out.println("2. 映射：" + map);

		String receipt = XmlTemplateUtils.process("receipt.xml", Collections.<String, Object>singletonMap("order", map));
		System.out.println("3. 模板：" + receipt);

		String invoice = XmlUtils.xslt(receipt, "invoice.xsl");
		System.out.println("4. XSLT：" + invoice);

		// validate throws ValidationException when a check fails, so the success line below prints
		// only when both checks pass.
		new CombinedValidator().validate(invoice, new CombinedProfileFactory("/", "/").createProfile("invoice", "invoice.xsd", "invoice.sch"));
		System.out.println("5. XSD与Schematron校验通过");
	}
}
