/*
 * Maps XML into plain objects: a class-named property is narrowed to its node, a new instance of
 * the mapping's type is filled from the nested mappings, and that instance is set on the parent.
 */
package org.solvatec.xml.mapping;

import jodd.bean.BeanUtil;

import org.solvatec.xml.XNode;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 *
 * <p>将XML对象映射为普通的业务对象（POJO）</p>
 */
public class BeanXmlMapper extends AbstractXmlMapper<Object> {

    public BeanXmlMapper() {
        super();
    }

    @Override
    protected void createBeanProperty(Object parent, XNode context, Mapping mapping, String className, boolean isElementMode) {
        try {
            // A failed lookup is recorded the same way prientError does it, and mapping goes on
            // with the parent's context.
            context = findNode(context, mapping.getDictates());
        } catch (Exception e) {
            String property = mapping.getProperty();
            String expr = mapping.getExpr();
            String errorMessage = "在解析属性[" + property + "=>" + expr + "]出现错误：" + ExceptionUtils.getMessage(e);//$NON-NLS-2$
            MappingResult.MappingError error = new MappingResult.MappingError(property, null, errorMessage);
            result.getErrors().add(error);
            LOG.debug(errorMessage, e);
        }
        // The className argument is not used; the instance comes from mapping.getType(), and an
        // empty node sets the property to null.
        BeanUtil.silent.setProperty(parent, mapping.getProperty(), getElementAsBean(context, mapping, mapping.getType()));
    }

}
