<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/first.tld" prefix="f" %>
<%
	java.util.Vector<String> fruits = new java.util.Vector<String>();
	fruits.add("apple");
	fruits.add("banana");
	fruits.add("cherry");
	request.setAttribute("fruits", fruits);
	String[] colours = {"red", "green", "blue", "yellow"};
%>
<html>
<body>
<p>First fruit: <f:getFirst name="fruits"/></p>
<p>Last fruit: <f:getLast name="fruits"/></p>
<p>Random fruit: <f:getRandom name="fruits"/></p>
<p>Number of fruits: <f:getSize name="fruits"/></p>
<f:getSize source="<%= colours %>" id="colourCount"/>
<p>Number of colours plus one: <%= colourCount + 1 %></p>
<f:getLast source="<%= colours %>" id="lastColour"/>
<p>Last colour: <%= lastColour %></p>
</body>
</html>
