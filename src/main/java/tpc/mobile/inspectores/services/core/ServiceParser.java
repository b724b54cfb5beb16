/*
 * Base SAX handler that builds one ServiceResult subtype from an XML document. startDocument
 * creates a fresh result by reflection, and each element is then routed by its local name.
 * Elements listed in getTagsValues are text nodes: their characters are buffered and handed to
 * loadTextNode when the element closes. All other elements are entity nodes, reported to
 * initEntityNode on open and to loadEntityNode on close. Subclasses fill the result from those
 * hooks, and callers read it with getResult after parsing.
 */
package tpc.mobile.inspectores.services.core;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class ServiceParser<R extends ServiceResult> extends DefaultHandler {
	
	protected static final String TAG_ROOT = "root";
	
	/**
	 * True only between the start and end of a text-node element; characters outside that window
	 * are dropped.
	 */
	protected boolean buffering;
	/**
	 * Null until startDocument runs, and replaced at the start of each new document.
	 */
	protected R result;
	protected StringBuilder builder;
	
	private final Class<R> clazz;
	
	public ServiceParser(Class<R> clazz) {
		this.clazz = clazz;
	}
	
	public R getResult() {
		return result;
	}
	
	@Override
	public final void startDocument() throws SAXException {
		try {
			// R needs an accessible no-argument constructor; otherwise parsing stops with a
			// SAXException that wraps the cause.
			result = clazz.newInstance();
		} catch (IllegalAccessException e) {
			throw new SAXException(e);
		} catch (InstantiationException e) {
			throw new SAXException(e);
		}
		builder = new StringBuilder();
		buffering = false;
	}
	
	@Override
	public final void endDocument() throws SAXException {
		buffering = false;
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		// SAX may split one text value across several calls, so chunks are appended until the
		// element ends.
		if (buffering) {
			this.builder.append(new String(ch, start, length));
		}
	}	

	protected abstract void initEntityNode(String name);
	
	protected abstract List<String> getTagsValues();
	
	@Override
	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Example: with tags [name], <item><name>abc</name></item> calls initEntityNode(item),
		// buffers abc, then calls loadTextNode(name, abc) and loadEntityNode(item). A null or
		// empty tag list makes every element an entity node.
		List<String> tags = getTagsValues();
		if (tags != null && !tags.isEmpty() && tags.contains(localName)) {
			buffering = true;
		} else {
			initEntityNode(localName);
		}	
	}	

	protected abstract void loadEntityNode(String name);
	protected abstract void loadTextNode(String name, String value);

	@Override
	public final void endElement(String namespaceURI, String localName, String qName) throws SAXException {
	
		if (!buffering) {
			loadEntityNode(localName);
		} else {

			String value = builder.toString();
			// Empty text, as in <name></name>, is passed on as null rather than as an empty
			// string.
			if (value != null && value.equals("")) {
				value = null;
			}

			loadTextNode(localName, value);
			buffering = false;
			// A fresh builder, so the next text node starts empty.
			builder = new StringBuilder();
		}
	}
	
}
