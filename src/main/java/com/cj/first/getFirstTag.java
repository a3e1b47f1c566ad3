/*
 * Writes or stores the first element of a list-like source for a JSP page. The container sets
 * pageContext, parent and the attributes, then calls doStartTag, which skips the body. doEndTag
 * then resolves the source, picks element zero, and either puts it in page scope under id or
 * writes it to the output. It then clears the per-use fields so a reused instance starts empty.
 */
package com.cj.first;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class getFirstTag implements Tag {
	private PageContext pageContext;
	private Tag parent;
	private Object source = null;
	private String name = null;

	private String id = null;

	// set by the run time engine
	@Override
	public void setPageContext(PageContext pc) {
		pageContext = pc;
	}

	// set by the run time engine
	@Override
	public void setParent(Tag tag) {
		parent = tag;
	}

	// name of the bean holding the source
	public void setName(String value) {
		name = value;
	}

	// back ref to the parent tag
	@Override
	public Tag getParent() {
		return parent;
	}

	// name of the bean to retrieve
	public String getName() {
		return name;
	}

	// called with resolved source bean
	public void setSource(Object value) {
		source = value;
	}

	// resolved source bean
	public Object getSource() {
		return source;
	}

	// id for the bean in the page context
	public void setId(String value) {
		id = value;
	}

	// id for the bean in the page context
	public String getId() {
		return id;
	}

	// the tag body is never evaluated
	@Override
	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}
	
	@Override
	public int doEndTag() throws JspException {
		Object bean = null;
		
		// Exactly one of name and source must be set; giving neither or both fails with the same
		// message.
		if (name == null && source == null) {
			throw new JspException(
					"You must provide either source or name attributes");
		}
		if (name != null && source != null) {
			throw new JspException(
					"You must provide either source or name attributes");
		}
		if (name != null) {
			// The looked-up bean replaces source, which is known to be null here because both were
			// not allowed to be set.
			source = getValue(name);
			if (source == null) {
				throw new JspException("Could not get bean " + name);
			}
		}
		// Vector is tested before Collection so it can be read by index. An Enumeration or
		// Iterator source is advanced by one, so whoever shares it loses that element.
		if (source instanceof Vector<?>) {
			Vector<?> vector = (Vector<?>) source;
			if (vector.size() > 0) {
				bean = vector.elementAt(0);
			}
		} else if (source instanceof Enumeration<?>) {
			Enumeration<?> enumeration = (Enumeration<?>) source;
			if (enumeration.hasMoreElements()) {
				bean = enumeration.nextElement();
			}
		} else if (source instanceof Iterator<?>) {
			Iterator<?> iterator = (Iterator<?>) source;
			if (iterator.hasNext()) {
				bean = iterator.next();
			}
		} else if (source instanceof Collection<?>) {
			Collection<?> collection = (Collection<?>) source;
			Iterator<?> iterator = collection.iterator();
			if (iterator.hasNext()) {
				bean = iterator.next();
			}
		} else if (source instanceof Object[]) {
			Object[] array = (Object[]) source;
			if (array.length > 0) {
				bean = array[0];
			}
		}
		// An empty source, a source of any other type (a String, for example), or a null first
		// element all end up as the empty string.
		if (bean == null) {
			bean = "";
		}
		if (id != null) {
			pageContext.setAttribute(id, bean, PageContext.PAGE_SCOPE);
		} else {
			try {
				// The value is written through its toString; an id stores the object itself
				// instead.
				pageContext.getOut().write("" + bean);
			} catch (IOException e) {
				throw new JspException("IO Error: " + e.getMessage());
			}
		}
		// Only id, name and source are cleared; pageContext and parent stay until the container
		// sets them again.
		dropData();

		return EVAL_PAGE;
	}

	@Override
	public void release() {
		dropData();
	}

	// drop the data
	private void dropData() {
		id = null;
		name = null;
		source = null;
	}

	/**
	 * Scopes are searched page, request, session, then application, and the first non-null value
	 * wins. A page attribute therefore hides a session attribute of the same name.
	 */
	private Object getValue(String name) {
		Object bean = pageContext.getAttribute(name, PageContext.PAGE_SCOPE);
		if (bean != null) {
			return bean;
		}
		bean = pageContext.getAttribute(name, PageContext.REQUEST_SCOPE);
		if (bean != null) {
			return bean;
		}
		bean = pageContext.getAttribute(name, PageContext.SESSION_SCOPE);
		if (bean != null) {
			return bean;
		}
		bean = pageContext.getAttribute(name, PageContext.APPLICATION_SCOPE);
		if (bean != null) {
			return bean;
		}
		return null;
	}

}
