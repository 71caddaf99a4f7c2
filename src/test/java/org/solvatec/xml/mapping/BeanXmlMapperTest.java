/*
 * Maps order.xml onto the Order bean through a mapping written inline, with a nested mapping
 * building the Customer property.
 */
package org.solvatec.xml.mapping;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.solvatec.xml.XmlUtils;

public class BeanXmlMapperTest {

	public static class Customer {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public static class Order {
		private Integer id;
		private Customer customer;

		public Integer getId() {
			return id;
		}

		public void setId(Integer id) {
			this.id = id;
		}

		public Customer getCustomer() {
			return customer;
		}

		public void setCustomer(Customer customer) {
			this.customer = customer;
		}
	}

	@Test
	public void mapsXmlToBean() {
		// value(id) reads the id attribute and converts it to Integer. child(customer) selects the
		// customer element, and the nested child(name)text() is evaluated from that element. The
		// type attributes give the classes to build by their full names.
		String mappingXml = "<mappings><mapping name=\"bean\" type=\"" + Order.class.getName() + "\">"
				+ "<mapping property=\"id\" expr=\"value(id)\" type=\"Integer\"/>"
				+ "<mapping property=\"customer\" expr=\"child(customer)\" type=\"" + Customer.class.getName() + "\">"
				+ "<mapping property=\"name\" expr=\"child(name)text()\"/></mapping></mapping></mappings>";
		BeanXmlMapper mapper = new BeanXmlMapper();
		// The mapping is picked from the parsed mapping document by its name, bean.
		Mapping mapping = mapper.getMappingLoader().getMapping(XmlUtils.fromXml(mappingXml), "bean");
		Order order = (Order) mapper.mapToObject(XmlUtils.fromResource("xml/order.xml"), mapping).getResult();
		assertEquals(Integer.valueOf(1001), order.getId());
		assertEquals("李雷", order.getCustomer().getName());
	}
}
