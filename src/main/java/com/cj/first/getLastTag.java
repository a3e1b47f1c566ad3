/*
 * Works like the first-element tag but yields the last element of the source. That element is
 * stored in page scope under id, or written to the output when there is no id. As with that tag,
 * exactly one of name or source must be given, the body is never run, and doEndTag clears id, name
 * and source before returning EVAL_PAGE.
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

public class getLastTag implements Tag {
	private PageContext pageContext;
	private Tag parent;
	private Object source = null;
	private String id = null;
	private String name = null;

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

		// Both attributes missing or both present are rejected alike, so the lookup below never
		// overwrites a given source.
		if (name == null && source == null) {
			throw new JspException(
					"You must provide either source or name attributes");
		}
		if (name != null && source != null) {
			throw new JspException(
					"You must provide either source or name attributes");
		}
		if (name != null) {
			source = getValue(name);
			if (source == null) {
				throw new JspException("Could not get bean " + name);
			}
		}
		// Vector and array are read directly at size minus one, so [a, b, c] gives c. Enumeration,
		// Iterator and Collection are walked to the end, keeping the last value seen. This drains
		// a shared Enumeration or Iterator, and a Collection's "last" follows its own iteration
		// order.
		if (source instanceof Vector<?>) {
			Vector<?> vector = (Vector<?>) source;
			if (vector.size() > 0) {
				bean = vector.elementAt(vector.size() - 1);
			}
		} else if (source instanceof Enumeration<?>) {
			Enumeration<?> enumeration = (Enumeration<?>) source;
			while (enumeration.hasMoreElements()) {
				bean = enumeration.nextElement();
			}
		} else if (source instanceof Iterator<?>) {
			Iterator<?> iterator = (Iterator<?>) source;
			while (iterator.hasNext()) {
				bean = iterator.next();
			}
		} else if (source instanceof Collection<?>) {
			Collection<?> collection = (Collection<?>) source;
			Iterator<?> iterator = collection.iterator();
			while (iterator.hasNext()) {
				bean = iterator.next();
			}
		} else if (source instanceof Object[]) {
			Object[] array = (Object[]) source;
			if (array.length > 0) {
				bean = array[array.length - 1];
			}
		}

		// A null last element, an empty source or an unsupported type all become the empty string.
		if (bean == null) {
			bean = "";
		}

		if (id != null) {
			pageContext.setAttribute(id, bean, PageContext.PAGE_SCOPE);
		} else {
			try {
				pageContext.getOut().write("" + bean);
			} catch (IOException e) {
				throw new JspException("IO Error: " + e.getMessage());
			}
		}
		// Clearing here means the next use of this instance must set name or source again.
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
		source = null;
		name = null;
	}

	/**
	 * Returns the first non-null attribute in page, request, session and application order, or
	 * null if none holds the name.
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
