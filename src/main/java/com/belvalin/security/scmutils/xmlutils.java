/*
 * Wraps one DOM Document held in xmldoc. It can be built from a fixed empty root, from XML text,
 * from a fragment or from a file, and it offers simple element access and serialization. Each
 * reader replaces xmldoc as a whole. addElement appends a text-only child under the root, and
 * getElement reads the first text of the first element with a given tag. toXML, toXMLMOM and
 * toFile serialize xmldoc with a default Transformer, while the Document-taking methods work on
 * whatever document is passed in. Failures mostly come back as -1 or an empty string rather than
 * an exception.
 */
package com.belvalin.security.scmutils;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class xmlutils  
{
	/**
	 * Methods that use this without a null check, such as addElement, throw while it is null.
	 */
	protected Document xmldoc=null;

 /**
  * Builds an empty document whose root is com.belvalin.security. If parsing fails, xmldoc
  * stays null.
  */
 public xmlutils()
	{
		String xmlcmd="<?xml version='1.0' encoding='UTF-8'?><com.belvalin.security></com.belvalin.security>";
		StringReader reader = new StringReader(xmlcmd);
    InputSource input =new InputSource(reader);
	  try
	  {
	  	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    DocumentBuilder db = dbf.newDocumentBuilder();
	    xmldoc = db.parse(input);
	    xmldoc.normalize();
	    reader.close();
	    
	  }
	  catch(Exception e) { }
	}
	
	/**
	 * Malformed text throws IllegalArgumentException, with the parse error as its cause.
	 */
	public xmlutils(String xmlcmd)
	{
		StringReader reader = new StringReader(xmlcmd);
    InputSource input =new InputSource(reader);
	  try
	  {
	  	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	  	// do not resolve external entities or DTDs
	  	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	  	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	  	dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    DocumentBuilder db = dbf.newDocumentBuilder();
	    xmldoc = db.parse(input);
	    xmldoc.normalize();
	    reader.close();
	    
	  }
	  catch(Exception e) { throw new IllegalArgumentException(e); }
	}
	
	/**
	 * Prepends an XML declaration to the fragment. Returns 0 on success and -1 on any failure, and
	 * xmldoc keeps its old value when parsing fails.
	 */
	public int readPureXML(String pureXML)
	{
		String s="<?xml version='1.0' encoding='UTF-8'?>"+pureXML;
		StringReader reader = new StringReader(s);
		InputSource input =new InputSource(reader);
		int i=-1;
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		  DocumentBuilder db = dbf.newDocumentBuilder();
		  xmldoc = db.parse(input);
		  xmldoc.normalize();
		  reader.close();
		  
		  i=0;
		}
		catch(Exception e) { }
		return i;
	}
	
	/**
	 * Returns the serialized text between the root's first opening tag and its last closing tag.
	 * For example, a root r serialized as <r><a>1</a></r> yields <a>1</a>. A root with attributes
	 * does not match the bare <r> tag, so it yields an empty string, and so does a root with no
	 * children.
	 */
	public String getPureXML(Document doc)
	{
		String s;
		if (doc==null)
			return "";
		else
		if (doc.getDocumentElement().getChildNodes().getLength()<=0)
			return "";
		else
		{
			String tag=getRootTag(doc);
			String s1=toXML(doc);
			String sTag="<"+tag+">";
			String sTag2="</"+tag+">";
			int pos1=s1.indexOf(sTag);
			int pos2=s1.lastIndexOf(sTag2);
			if (pos1<0)
				return "";
			else
			if (pos2<0)
				return "";
			else
				s=s1.substring(pos1+sTag.length(),pos2);
			
		}
			
		return s;
	}
	
	public String toXML(Document doc)
	{
		String s;
		
		if (doc==null)
			return "";
		
		try
		{
			// Normalizes the caller's document in place, merging adjacent text nodes, before it is
			// serialized.
			doc.normalize();
			StringWriter w = new StringWriter();
			TransformerFactory tFactory =
		         TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(w);
			transformer.transform(source,result);
			s=w.toString();
			w.close();
		}
		catch (Exception e)
		{
			s="";
		}
		return s;
	}
	
	public String getRootTag(Document doc)
	{
		if (doc==null)
			return "";
		else
			return doc.getDocumentElement().getNodeName();
	}
	
	public int readXMLFile(String filename)
	{
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		  DocumentBuilder db = dbf.newDocumentBuilder();
		  // parse(String) treats the filename as a URI. On failure the message is printed, -1 is
		  // returned and xmldoc is left unchanged.
		  xmldoc = db.parse(filename);
		  xmldoc.normalize();
		  return 0;
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
		return -1;
	}
	
	public void addElement(String node,String text)
	{
		// A null text is stored as an empty text node.
		String s=(text==null?"":text);
		Element f=xmldoc.createElement(node);
		Text n=xmldoc.createTextNode(s);
		f.appendChild(n);
		xmldoc.getDocumentElement().appendChild(f);
	}
	
	public String getElement(String node)
	{
		String s="";
		try
		{
			// A missing tag or a childless element makes this chain throw, and the empty default
			// is returned. If the first child is an element, getNodeValue gives null instead.
			Node f=xmldoc.getElementsByTagName(node).item(0).getFirstChild();
			s=f.getNodeValue();
		}
		catch (Exception e) {}
		return s;
	}
	
	
	public String toXML()
	{
		String s;
		try
		{
			xmldoc.normalize();
			StringWriter w = new StringWriter();
			TransformerFactory tFactory =
		         TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			DOMSource source = new DOMSource(xmldoc);
			StreamResult result = new StreamResult(w);
			transformer.transform(source,result);
			s=w.toString();
			w.close();
		}
		catch (Exception e)
		{
			s="";
		}
		return s;
	}
	
	public String toXMLMOM()
	{
		// Passes the serialized text through StringUtils.replaceAll with "<" and "&lt;". '>' and
		// '&' are not touched.
		return StringUtils.replaceAll(toXML(),"<","&lt;");
	}
	
	/**
	 * Returns 0 after the transform writes to the file, and -1 when xmldoc is null or
	 * serialization fails.
	 */
	public int toFile(String filename)
	{
		int i;
		if (xmldoc==null)
			i=-1;
		else
		{
			i=-1;
			try
			{
				
				xmldoc.normalize();
				TransformerFactory tFactory =
			         TransformerFactory.newInstance();
				Transformer transformer = tFactory.newTransformer();
				DOMSource source = new DOMSource(xmldoc);
				StreamResult result = new StreamResult(new File(filename));
				transformer.transform(source,result);
				i=0;
			}
			catch (Exception e) {}
		}
		return i;
	}
}
