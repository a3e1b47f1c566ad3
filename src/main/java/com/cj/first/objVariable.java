/*
 * Declares a new java.lang.Object scripting variable named by the id attribute, visible after the
 * end tag; with no id it declares no variable.
 */
package com.cj.first;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class objVariable extends TagExtraInfo {

	@Override
	public VariableInfo[] getVariableInfo(TagData tagData) {
		String id = tagData.getAttributeString("id");
		if (id == null) {
			return null;
		}
		return new VariableInfo[] {
			new VariableInfo(id, "java.lang.Object", true, VariableInfo.AT_END)};
	}

}
