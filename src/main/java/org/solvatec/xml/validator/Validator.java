package org.solvatec.xml.validator;

/**
 * 校验器，通过传入数据和校验配置进行校验
 * 
 * @param <T>
 * 		校验数据类型
 * @param <K>
 * 		校验配置类型
 */
public interface Validator<T, K> {
	
	/**
	 * 消息校验
	 * 
	 * @param message 待校验消息
	 * @param profile 校验配置
	 * @throws ValidationException
	 * 		校验失败抛出异常
	 */
	void validate(T message, K profile);
	
}
