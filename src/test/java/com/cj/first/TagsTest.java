/*
 * Tests the JSP tag handlers that print or store the first, last, a random element or the size of
 * a collection, by driving each through setPageContext, attribute setters, doStartTag and doEndTag
 * against a fresh MockPageContext. The helper run captures only the text a single tag adds to the
 * response, so tests can compare outputs one by one. Sources are passed directly or looked up by
 * name in a scope. The tests also cover the declared scripting variables, error messages, each
 * accepted source type and reuse of one handler instance.
 */
package com.cj.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

/**
 * Drives the tag handlers as the JSP container does, over a mock page context.
 */
public class TagsTest {
	/**
	 * Shared fixture; it is never modified, so each test reads the same three elements.
	 */
	private static final List<String> ABC = Arrays.asList("a", "b", "c");

	private MockPageContext pc;

	@Before
	public void setUp() {
		pc = new MockPageContext();
	}

	// what the page holds so far
	private String page() throws Exception {
		// The page writer buffers, so without this flush the response string could miss what the
		// last tag wrote.
		pc.getOut().flush();
		return ((MockHttpServletResponse) pc.getResponse()).getContentAsString();
	}

	// sets the given attributes, runs the tag and returns what it wrote to the page
	private String run(Tag tag, String name, Object source, String id) throws Exception {
		// Snapshot before the tag runs, so the substring below is only this tag's output, even
		// after earlier runs on the same page.
		String before = page();
		tag.setPageContext(pc);
		tag.setParent(null);
		if (name != null) {
			// The Tag interface has no attribute setters, so they are found by reflection; a
			// handler without a public setter of this exact signature throws
			// NoSuchMethodException.
			tag.getClass().getMethod("setName", String.class).invoke(tag, name);
		}
		if (source != null) {
			tag.getClass().getMethod("setSource", Object.class).invoke(tag, source);
		}
		if (id != null) {
			tag.getClass().getMethod("setId", String.class).invoke(tag, id);
		}
		// Each handler must skip its body and let the rest of the page run; any other return value
		// fails here.
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
		return page().substring(before.length());
	}

	// the same three elements as each supported source type, then an unsupported and an empty one
	private static List<Object> sources() {
		// Built anew on every call because the enumeration and iterator can be walked only once.
		// Indices 0 to 4 hold a, b, c; index 5 is a StringBuilder and index 6 is empty.
		return Arrays.asList(new Vector<String>(ABC), Collections.enumeration(ABC), ABC.iterator(),
				new LinkedHashSet<String>(ABC), ABC.toArray(), new StringBuilder("abc"),
				new ArrayList<String>());
	}

	private static Tag[] tags() {
		return new Tag[] {new getFirstTag(), new getLastTag(), new getRandomTag(), new getSizeTag()};
	}

	@Test
	public void getFirstWritesAndStores() throws Exception {
		assertEquals("a", run(new getFirstTag(), null, ABC, null));
		// With an id the tag prints nothing and stores the value as a page attribute instead.
		assertEquals("", run(new getFirstTag(), null, ABC, "first"));
		assertEquals("a", pc.getAttribute("first"));
	}

	@Test
	public void getLastWritesAndStores() throws Exception {
		assertEquals("c", run(new getLastTag(), null, ABC, null));
		assertEquals("", run(new getLastTag(), null, ABC, "last"));
		assertEquals("c", pc.getAttribute("last"));
	}

	@Test
	public void getRandomWritesAndStores() throws Exception {
		assertEquals(true, ABC.contains(run(new getRandomTag(), null, ABC, null)));
		assertEquals("", run(new getRandomTag(), null, ABC, "any"));
		assertEquals(true, ABC.contains(pc.getAttribute("any")));
	}

	@Test
	public void getSizeWritesAndStoresInteger() throws Exception {
		assertEquals("3", run(new getSizeTag(), null, ABC, null));
		assertEquals("", run(new getSizeTag(), null, ABC, "size"));
		// The size is stored as an Integer, not as the printed text "3".
		assertEquals(Integer.valueOf(3), pc.getAttribute("size"));
	}

	@Test
	public void variablesDeclaredOnlyWithId() {
		TagExtraInfo[] teis = {new objVariable(), new intVariable()};
		String[] types = {"java.lang.Object", "java.lang.Integer"};
		for (int i = 0; i < teis.length; i++) {
			VariableInfo[] vis = teis[i].getVariableInfo(new TagData(new Object[][] {{"id", "v"}}));
			assertEquals(1, vis.length);
			assertEquals("v", vis[0].getVarName());
			assertEquals(types[i], vis[0].getClassName());
			assertEquals(true, vis[0].getDeclare());
			assertEquals(VariableInfo.AT_END, vis[0].getScope());
			// Without an id no variable is declared at all, so the result is null rather than an
			// empty array.
			assertNull(teis[i].getVariableInfo(new TagData(new Object[][] {{"name", "list"}})));
		}
	}

	// application, session, request, then page scope get a name in turn; the nearest one wins
	@Test
	public void nameLookedUpNearestScopeFirst() throws Exception {
		int[] scopes = {PageContext.APPLICATION_SCOPE, PageContext.SESSION_SCOPE,
				PageContext.REQUEST_SCOPE, PageContext.PAGE_SCOPE};
		for (int i = 0; i < scopes.length; i++) {
			// i + 1 copies of "i + 1": every tag then prints the same text
			String n = String.valueOf(i + 1);
			// For example, at i = 2 request scope gets ["3", "3", "3"], so first, last, random and
			// size all print "3"; that text shows the nearer scope hid the earlier ones.
			pc.setAttribute("list", new Vector<String>(Collections.nCopies(i + 1, n)), scopes[i]);
			for (Tag tag : tags()) {
				assertEquals(n, run(tag, "list", null, null));
			}
		}
	}

	@Test
	public void nameAndSourceMisuseFails() throws Exception {
		pc.setAttribute("list", ABC);
		// Giving neither attribute and giving both must produce this same message.
		String both = "You must provide either source or name attributes";
		for (Tag tag : tags()) {
			assertFails(both, tag, null, null);
			assertFails(both, tag, "list", ABC);
			assertFails("Could not get bean missing", tag, "missing", null);
		}
	}

	private void assertFails(String message, Tag tag, String name, Object source) throws Exception {
		try {
			run(tag, name, source, null);
			// fail throws AssertionError, which the JspException catch below lets through.
			fail("no error for " + tag.getClass().getSimpleName());
		} catch (JspException e) {
			assertEquals(message, e.getMessage());
		}
		// The same handler goes on to the next misuse case, so it is released first.
		tag.release();
	}

	@Test
	public void eachSourceType() throws Exception {
		// These arrays run parallel to sources(); the StringBuilder and the empty list both print
		// nothing and have size 0.
		String[] first = {"a", "a", "a", "a", "a", "", ""};
		String[] last = {"c", "c", "c", "c", "c", "", ""};
		String[] size = {"3", "3", "3", "3", "3", "0", "0"};
		for (int i = 0; i < first.length; i++) {
			assertEquals(first[i], run(new getFirstTag(), null, sources().get(i), null));
			assertEquals(last[i], run(new getLastTag(), null, sources().get(i), null));
			assertEquals(size[i], run(new getSizeTag(), null, sources().get(i), null));
		}
	}

	// every element of each source type can be drawn, and no index falls outside it
	@Test
	public void getRandomReachesEveryElement() throws Exception {
		for (int i = 0; i < sources().size(); i++) {
			Set<String> seen = new HashSet<String>();
			// With three equally likely elements, the chance that 100 draws miss one is about 3 ×
			// (2/3)^100, near 7 × 10^-18.
			for (int draw = 0; draw < 100; draw++) {
				seen.add(run(new getRandomTag(), null, sources().get(i), null));
			}
			Set<String> expected = new HashSet<String>(i < 5 ? ABC : Arrays.asList(""));
			assertEquals(expected, seen);
		}
	}

	// the container reuses a handler after doEndTag without unsetting its attributes
	@Test
	public void instanceReusedAfterEndTag() throws Exception {
		pc.setAttribute("list", new Vector<String>(ABC));
		for (Tag tag : tags()) {
			// run calls setters only for non-null arguments, so the second run leaves name "list"
			// and id "stored" set from this one; it must still print output instead of failing or
			// only storing.
			run(tag, "list", null, "stored");
			assertEquals(false, run(tag, null, ABC, null).isEmpty());
		}
	}

}
