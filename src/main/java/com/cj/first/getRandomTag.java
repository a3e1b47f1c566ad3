/*
 * Picks one element of the source at random and stores it in page scope under id, or writes it to
 * the output when there is no id. The source is given directly or looked up by name across scopes.
 * Sources that can only be read once are first copied into a list so one index can be chosen from
 * a known size. After the choice, doEndTag clears id, name and source.
 */
package com.cj.first;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class getRandomTag implements Tag {
	private PageContext pageContext;
	private Tag parent;
	private Object source = null;
	private String name = null;

	private String id = null;
	/**
	 * One static generator is shared by every instance of the tag.
	 */
	private static Random rand = new Random();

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
		
		// Exactly one of name and source must be present.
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
		if (source instanceof Vector<?>) {
			Vector<?> vector = (Vector<?>) source;
			// Vectors and arrays are indexed directly with an index from 0 to size minus one.
			if (vector.size() > 0) {
				bean = vector.elementAt(getRandom(0, vector.size() - 1));
			}
		} else if (source instanceof Enumeration<?>) {
			Enumeration<?> enumeration = (Enumeration<?>) source;
			// An Enumeration has no size, so it is drained into a list first. This consumes it
			// entirely, even though only one element is kept.
			List<Object> list = new ArrayList<Object>();
			while (enumeration.hasMoreElements()) {
				list.add(enumeration.nextElement());
			}
			if (list.size() > 0) {
				bean = list.get(getRandom(0, list.size() - 1));
			}
		} else if (source instanceof Iterator<?>) {
			Iterator<?> iterator = (Iterator<?>) source;
			List<Object> list = new ArrayList<Object>();
			while (iterator.hasNext()) {
				list.add(iterator.next());
			}
			if (list.size() > 0) {
				bean = list.get(getRandom(0, list.size() - 1));
			}
		} else if (source instanceof Collection<?>) {
			Collection<?> collection = (Collection<?>) source;
			// The index comes from size(), and then the iterator is walked to that position. For a
			// size of 3 and index 2, bean is reset to null after elements 0 and 1 and kept at
			// element 2.
			int objectCount = collection.size();
			if (objectCount > 0) {
				int objectIndex = getRandom(0, objectCount - 1);
				int i = 0;
				Iterator<?> iterator = collection.iterator();
				while (iterator.hasNext()) {
					bean = iterator.next();
					if (i == objectIndex) {
						break;
					}
					// Resetting here means that if the iterator yields fewer elements than size()
					// reported, bean stays null and becomes the empty string.
					bean = null;
					i++;
				}
			}
		} else if (source instanceof Object[]) {
			Object[] array = (Object[]) source;
			if (array.length > 0) {
				bean = array[getRandom(0, array.length - 1)];
			}
		}
		// Empty sources, unsupported types and null elements all produce the empty string.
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
	 * Searches page, request, session and application scope in that order, returning null if the
	 * name is in none of them.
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

	// random value between min and max, both inclusive
	private int getRandom(int min, int max) {
		return (int) (min + (max - min + 1) * rand.nextDouble());
	}

}
