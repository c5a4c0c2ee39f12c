/*
 * Parses XML files with one shared DOM builder and extracts data in two ways. The map form
 * collects every element with a given tag and stores its named attribute's value against its text
 * content. The Selector form turns every matching item element into a StateListItem that holds the
 * drawable attribute value and the remaining attributes as StatesParam pairs. A file is read only
 * if it exists and its lowercased name ends with "xml". A parse failure yields a null root, so
 * neither form produces any entries. XmlParserBuilder replaces the default item tag and drawable
 * attribute name.
 */
package com.garlavo.theme.parser;

import com.garlavo.theme.skin.bean.Selector;
import com.garlavo.theme.skin.bean.StateListItem;
import com.garlavo.theme.skin.bean.StatesParam;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlParser {

	private static final String S_ELEMENT_NAME = "item";
	private static final String S_ATTR_NAME = "android:drawable";
	private static final String S_EXTERNAL_NAME = "xml";

	private static DocumentBuilderFactory sDocumentBuilderFactory;
	/**
	 * Created lazily by getDocumentBuilder and then reused for every parse.
	 */
	private static DocumentBuilder sDocumentBuilder;

	static {
		sDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
		sDocumentBuilderFactory.setIgnoringComments(true);
		sDocumentBuilderFactory.setIgnoringElementContentWhitespace(true);
		// Coalescing merges CDATA into adjacent text, so getTextContent returns one joined string.
		sDocumentBuilderFactory.setCoalescing(true);
		// Do not resolve external entities
		try {
			sDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
	}

	/**
	 * 传入选择器类型,和修改模块,获取匹配的修改键值名和值
	 *
	 * @param xmlFile
	 *            xml文件
	 * @param eleName
	 *            选择器类型,只有选择器下的元素才能被修改.
	 * @param changeType
	 *            修改类型,值修改的类型.
	 * @param map
	 *            修改键值名和值
	 */
	public static void parser(File xmlFile, String eleName, String changeType, HashMap<String, String> map) {
		// A rejected file or an unparsable one leaves the map untouched.
		if (checkFile(xmlFile)) {
			Element root = getRootElement(xmlFile);
			findElement(root, eleName, changeType, map);
		}
	}

	/**
	 * 传入选择器xml文件,解析选择器,获取选择器的附属项目列表
	 *
	 * @param xmlFile
	 *            选择器的xml文件
	 * @return Selector
	 */
	public static Selector parser(File xmlFile) {
		// A null provider selects the default "item" tag and "android:drawable" attribute.
		return parser(xmlFile, null);
	}

	/**
	 * 传入选择器xml文件,解析选择器,获取选择器的附属项目列表
	 *
	 * @param xmlFile
	 *            选择器的xml文件
	 * @param hintProvider
	 *            提示属性提供者
	 */
	public static Selector parser(File xmlFile, XmlParserBuilder hintProvider) {
		// A rejected file returns null, but a file that fails to parse returns a Selector whose
		// items were never set.
		if (!checkFile(xmlFile)) {
			return null;
		}
		Selector sel = new Selector();
		Element root = getRootElement(xmlFile);
		parserSelector(root, sel, hintProvider);
		return sel;
	}

	private static void parserSelector(Element elementRoot, Selector sel, XmlParserBuilder hintProvider) {
		if (elementRoot == null || sel == null) {
			return;
		}

		// getElementsByTagName matches descendants at any depth in document order, not just direct
		// children.
		NodeList elementList = elementRoot.getElementsByTagName(hintProvider == null ? S_ELEMENT_NAME : hintProvider.getElementNameLimit());
		if (elementList == null)
			return;
		int size = elementList.getLength();
		if (size <= 0) {
			return;
		}
		// Sized for all matches; an element with no attributes is skipped without advancing
		// includeSize, so unused slots stay null at the end.
		StateListItem[] items = new StateListItem[size];
		Node obj;
		for (int i = 0, includeSize = 0; i < size; i++) {
			obj = elementList.item(i);
			if (obj instanceof Element) {
				Element ele = (Element) obj;
				StateListItem item = new StateListItem();

				NamedNodeMap attrs = ele.getAttributes();
				int sizeAtt = attrs.getLength();
				if (sizeAtt <= 0) {
					continue;
				}
				// One state slot per attribute other than the drawable one; with 3 attributes and
				// a drawable there are 2 state slots.
				String attrName = hintProvider == null ? S_ATTR_NAME : hintProvider.getAttrNameLimit();
				StatesParam[] states = new StatesParam[sizeAtt - (attrName != null && ele.hasAttribute(attrName) ? 1 : 0)];
				Node att;
				String name, value;
				for (int j = 0, q = 0; j < sizeAtt; j++) {
					att = attrs.item(j);
					name = att.getNodeName();
					value = att.getNodeValue();
					// Matches the attribute's full node name including its prefix, so "drawable"
					// without "android:" does not match the default.
					if (name.equals(hintProvider == null ? S_ATTR_NAME : hintProvider.getAttrNameLimit())) {
						item.setDrawableName(value);
					} else {
						// Clamps the index to sizeAtt - 1; q stays below the length of states, so
						// the clamp never applies.
						states[q >= sizeAtt ? sizeAtt - 1 : q] = new StatesParam(name, value);
						q++;
					}
				}

				item.setStates(states);
				// includeSize never exceeds i, so the index is always below size.
				items[includeSize >= size ? size - 1 : includeSize] = item;
				includeSize++;
			}
		}
		sel.setItems(items);
	}

	private static Element getRootElement(File file) {
		Element root = null;
		if (file != null) {
			try {
				DocumentBuilder xmlBuilder = getDocumentBuilder();
				// Any I/O or parse exception is swallowed and root stays null.
				Document doc = xmlBuilder.parse(file);
				root = doc.getDocumentElement();
			} catch (Exception e) {
			}
		}
		return root;
	}

	private static DocumentBuilder getDocumentBuilder() {
		// If creation fails, the field stays null and the next call tries again.
		if (sDocumentBuilder == null) {
			try {
				sDocumentBuilder = sDocumentBuilderFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		return sDocumentBuilder;
	}

	private static boolean checkFile(File file) {
		// For example, "skin.XML" passes because the name is lowercased with Locale.ENGLISH first.
		return (file != null && file.exists() && file.getName().toLowerCase(Locale.ENGLISH).endsWith(S_EXTERNAL_NAME));
	}

	/**
	 * 获取xml中特定标签的属性名和值
	 *
	 * @param elementRoot
	 *            xml根节点
	 * @param eleName
	 *            特定的元素标签名,只有标签都会被查找.
	 * @param changeType
	 *            要替换的属性名
	 * @param map
	 *            替换的属性名及其值
	 */
	private static void findElement(Element elementRoot, String eleName, String
			changeType, HashMap<String, String> map) {
		if (map == null || elementRoot == null) {
			return;
		}
		NodeList list = elementRoot.getElementsByTagName(eleName);
		if (list == null) {
			return;
		}
		int size = list.getLength();
		if (size <= 0) {
			return;
		}
		Element ele;
		Node obj;
		for (int i = 0; i < size; i++) {
			obj = list.item(i);
			if (obj instanceof Element) {
				ele = (Element) obj;
				// getTextContent includes all descendant text, so <a k="x">1<a k="y">2</a></a>
				// with eleName "a" and changeType "k" stores x to "12" and y to "2"; a later
				// duplicate key overwrites an earlier one.
				if (check(ele, eleName, changeType)) {
					String attr = ele.getAttribute(changeType);
					String value = ele.getTextContent();
					map.put(attr, value);

					NodeList eleList = ele.getChildNodes();
					if (eleList != null && eleList.getLength() > 0) {
						// This recursion searches the element's descendants, which the outer list
						// already holds, so nested matches are put again with the same key and
						// value.
						findElement(ele, eleName, changeType, map);
					}
				}
			}
		}
	}

	/**
	 * 检测在xml内的规则和资源
	 *
	 * @param element
	 *            xml node
	 * @param changeType
	 *            标记属性值列
	 */
	private static boolean check(Element element, String eleName, String changeType) {
		// Returns true only when the tag equals a non-empty eleName, changeType is non-empty, and
		// both the attribute value and the text content are non-null.
		if (element != null && eleName != null && eleName.length() > 0) {
			String name = element.getNodeName();
			if (name.equals(eleName) && changeType != null && changeType.length() > 0) {
				String attr = element.getAttribute(changeType);
				if (attr != null) {
					String value = element.getTextContent();
					if (value != null) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Holds the tag and attribute names that parserSelector reads; the no-argument constructor
	 * uses the defaults.
	 */
	public static class XmlParserBuilder {

		private String mElementNameLimit;
		private String mAttrNameLimit;

		public XmlParserBuilder() {
			mElementNameLimit = S_ELEMENT_NAME;
			mAttrNameLimit = S_ATTR_NAME;
		}

		public XmlParserBuilder(String elementNameLimit, String attrNameLimit) {
			mElementNameLimit = elementNameLimit;
			mAttrNameLimit = attrNameLimit;
		}

		public String getElementNameLimit() {
			return mElementNameLimit;
		}

		public void setElementNameLimit(String nameHint) {
			this.mElementNameLimit = nameHint;
		}

		public String getAttrNameLimit() {
			return mAttrNameLimit;
		}

		public void setAttrNameLimit(String attrHint) {
			this.mAttrNameLimit = attrHint;
		}

	}

}
