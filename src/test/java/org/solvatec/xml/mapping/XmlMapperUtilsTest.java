/*
 * Covers the mapping engine from outside: typed and untyped mapping of order.xml to Maps, and list
 * element mapping. It also covers mapping files that refer to and inherit from each other,
 * reloading a changed mapping file, a cache that creates nothing, and parsing of chained
 * expressions.
 */
package org.solvatec.xml.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.solvatec.xml.AbstractCache;
import org.solvatec.xml.XmlUtils;
import org.solvatec.xml.mapping.dictate.DictateUtils;
import org.solvatec.xml.utils.ExDateUtils;
import org.solvatec.xml.utils.ResourceUtils;

public class XmlMapperUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Arguments must alternate key and value, so their count is even; LinkedHashMap keeps
	 * insertion order, though Map equality ignores it.
	 */
	private static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	@Test
	public void mapsXmlToTypedMap() throws Exception {
		String xml = ResourceUtils.content("xml/order.xml");
		String mappingXml = ResourceUtils.content("mapping/order.xml");
		MappingResult<Map<String, Object>> result = XmlMapperUtils.mapXmlToMap(xml, mappingXml);
		Map<String, Object> order = result.getResult();

		// Each value comes back converted to its declared type: 1001 as Integer, true as Boolean,
		// 3000000000 as Long because it exceeds the int range, and the date as a Date.
		assertEquals(1001, order.get("id"));
		assertEquals(true, order.get("paid"));
		assertEquals(3000000000L, order.get("total"));
		assertEquals("2024-01-02", ExDateUtils.toStdDate((Date) order.get("date")));
		assertEquals(map("name", "李雷", "tel", "139"), order.get("customer"));
		assertEquals(map("name", "李雷", "tel", "139"), order.get("contact"));
		// 未匹配到节点时texts()得到空Map
		assertEquals(Collections.emptyMap(), order.get("notes"));
		// MappingGroup与DynamicMapping平铺合并到父对象
		assertEquals("李雷", order.get("customerName"));
		assertEquals("1", order.get("a"));
		assertEquals("2", order.get("b"));
		// 转换失败的值保留原文并记录错误，其余属性照常映射
		assertEquals(Arrays.asList(map("sku", "A1", "qty", 2, "name", "苹果"), map("sku", "B2", "qty", "x", "name", "梨")), order.get("items"));
		assertEquals(1, result.getErrors().size());
		assertEquals("qty", result.getErrors().get(0).property);
		// The message joins the property, its expression and the exception text, and ends with
		// \r\n.
		assertEquals("在解析属性[qty=>value(qty)]出现错误：NumberFormatException: For input string: \"x\"\r\n", result.getErrorMessages());
		assertEquals(Arrays.asList(map("sku", "A1"), map("sku", "B2")), order.get("skus"));
		assertEquals(Arrays.asList(map("sku", "A1")), order.get("cheap"));
		// List[Map]跳过空节点
		assertEquals(Collections.emptyList(), order.get("gifts"));
		assertEquals("B2", order.get("second"));
		assertEquals("加急", order.get("memo"));

		// Naming the order mapping explicitly gives the same map as the call without a name.
		assertEquals(order, XmlMapperUtils.mapXmlToMap(xml, mappingXml, "order").getResult());
	}

	@Test
	public void simpleListElementsComeFromChildMapping() throws Exception {
		String mappingXml = "<mappings><mapping name=\"x\" type=\"Map\"><mapping property=\"qty\" expr=\"childs(item)\" type=\"List[Integer]\">"
				+ "<mapping expr=\"value(qty)\"/></mapping></mapping></mappings>";
		MappingResult<Map<String, Object>> result = XmlMapperUtils.mapXmlToMap("<r><item qty=\"2\"/><item qty=\"3\"/></r>", mappingXml);
		// Each element from childs(item) goes through the nested value(qty) and is converted to
		// Integer, giving 2 and 3.
		assertEquals(Arrays.asList(2, 3), result.getResult().get("qty"));
	}

	@Test
	public void ignoringTypesKeepsStrings() throws Exception {
		MappingResult<Map<String, Object>> result = XmlMapperUtils.mapXmlToMapIgnorPropertyType(ResourceUtils.content("xml/order.xml"),
				ResourceUtils.content("mapping/order.xml"));
		// With property types ignored, every value stays text, and the non-numeric qty no longer
		// counts as an error.
		assertEquals("1001", result.getResult().get("id"));
		assertEquals("true", result.getResult().get("paid"));
		assertEquals("2024-01-02", result.getResult().get("date"));
		assertFalse(result.hasError());
	}

	@Test
	public void mappingFilesWithRefAndInherit() throws Exception {
		Map<String, Object> expected = map("id", 1001, "buyer", map("name", "李雷"), "contact", map("name", "李雷", "tel", "139"));
		assertEquals(expected, XmlMapperUtils.mapResourceToMap("xml/order.xml", "mapping/refs.xml", "refs").getResult());

		String classesDir = new File(XmlMapperUtilsTest.class.getResource("/mapping").toURI()).getParent();
		// This mapper loads mapping/refs.xml relative to the build output directory and must give
		// the same result as the resource-based call above.
		MapXmlMapper mapper = new MapXmlMapper(classesDir);
		Mapping mapping = mapper.getMappingLoader().getMapping("mapping/refs.xml", "refs");
		assertEquals(expected, mapper.mapToObject(XmlUtils.fromResource("xml/order.xml"), mapping).getResult());
		try {
			// An unknown mapping name raises a RuntimeException whose message names it.
			mapper.getMappingLoader().getMapping("mapping/refs.xml", "nope");
			fail("未知的mapping名称应抛出异常");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("名称为[nope]的mapping节点不存在"));
		}
	}

	@Test
	public void directoryLoaderReloadsChangedFile() throws Exception {
		File file = tmp.newFile("m.xml");
		FileUtils.writeStringToFile(file, "<mappings><mapping name=\"m\" type=\"Map\"><mapping property=\"x\"/></mapping></mappings>", "UTF-8");
		CachedMappingLoader loader = new CachedMappingLoader(new CachedMappingLoader.DirectoryResourceLoader(tmp.getRoot().getPath()), 1800, 1);
		assertEquals("x", loader.getMapping("m.xml", "m").getNestMappings().get(0).getProperty());
		// After the file is rewritten and just over a second has passed, getMapping must return
		// the new content instead of the cached mapping.
		FileUtils.writeStringToFile(file, "<mappings><mapping name=\"m\" type=\"Map\"><mapping property=\"y\"/></mapping></mappings>", "UTF-8");
		Thread.sleep(1100L);
		assertEquals("y", loader.getMapping("m.xml", "m").getNestMappings().get(0).getProperty());
	}

	@Test
	public void cacheGivesNullWhenNoElementIsCreated() {
		AbstractCache<String> cache = new AbstractCache<String>(1800, 10) {
			@Override
			protected String createCachedElement(String resource) {
				return null;
			}

			@Override
			protected boolean isModified(String resource, long lastModified) {
				return false;
			}
		};
		// When createCachedElement returns null, get returns null instead of throwing.
		assertNull(cache.get("none.xml"));
	}

	@Test
	public void parsesChainedDictates() {
		List<?> dictates = DictateUtils.parseDictates("child(items)childs(item)texts()");
		// Chained calls are split into one dictate each, printed as name(argument). Brackets
		// inside an argument, as in item[2], do not split it, and null input yields an empty list.
		assertEquals("[child(items), childs(item), texts()]", dictates.toString());
		assertEquals("[find(items/item[2]), value(sku)]", DictateUtils.parseDictates("find(items/item[2])value(sku)").toString());
		assertTrue(DictateUtils.parseDictates(null).isEmpty());
	}
}
