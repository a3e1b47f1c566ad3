/*
 * Declares a new java.lang.Integer scripting variable named by the id attribute, visible after the
 * end tag; with no id it declares no variable.
 */
package com.cj.first;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class intVariable extends TagExtraInfo {

	@Override
	public VariableInfo[] getVariableInfo(TagData tagData) {
		String id = tagData.getAttributeString("id");
		if (id == null) {
			return null;
		}
		return new VariableInfo[] {
			new VariableInfo(id, "java.lang.Integer", true, VariableInfo.AT_END)};
	}

}
