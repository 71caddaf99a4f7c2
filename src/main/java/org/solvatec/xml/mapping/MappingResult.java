/*
 * Carries the outcome of a mapping run: the produced result plus a list of MappingError entries,
 * which starts as an empty list.
 */
package org.solvatec.xml.mapping;

import java.util.ArrayList;
import java.util.List;

public class MappingResult<R> {
	
	private R result;
	private List<MappingError> errors;
	
	public R getResult() {
		return result;
	}

	public void setResult(R result) {
		this.result = result;
	}

	public void setErrors(List<MappingError> errors) {
		this.errors = errors;
	}

	public MappingResult(){
		errors = new ArrayList<>();
	};
	
	public List<MappingError> getErrors(){
		return errors;
	}
	
	/**
	 * setErrors may replace the list with null, so both checks treat null the same as an empty
	 * list.
	 */
	public boolean hasError(){
		return errors != null && errors.size() > 0;
	}
	
	public String getErrorMessages(){
		// Each message is followed by CRLF, including the last: errors "a" and "b" give
		// "a\r\nb\r\n", and no errors give an empty string.
		if(errors != null && errors.size() > 0){
			StringBuilder sb = new StringBuilder();
			for(MappingError error:errors){
				sb.append(error.errorMessage);
				sb.append("\r\n");
			}
			return sb.toString();
		}
		else{
			return "";
		}
	}
	
	public static class MappingError{
		
		public String property;
		public String value;
		public String errorMessage;
		
		public MappingError(String property, String propertyValue, String errorMessage){
			this.property = property;
			this.value = propertyValue;
			this.errorMessage = errorMessage;
		}
	}

}
