/*
 * Parses an XML response byte array with DOM and flattens the element text into the caller's map,
 * keyed by element name. It reads at most three levels below the document: the single top-level
 * node, its children, and their children. It returns the same map it was given, or null for empty
 * input or an unexpected top level.
 */
package com.torsazo.icoverairload.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLUtils {

	public static ServerResponseBean g_ResponseBean = null;

	/**
	 * parseResponse 功能 : server返回的数据解析 内容 : 串service消息返回數據XML轉化成Map結構
	 * 
	 * @param -
	 *            responseData service消息返回數據
	 * @param -
	 *            map 要保存XML解析結果的Map數據結構
	 * @return - Map&lt;String, Object&gt;
	 *         service消息返回數據XML解析出來保存到Map數據結構的引用返回.
	 */
	public static Map<String, Object> parseResponse(byte[] responseData,
			Map<String, Object> map) {
		// Empty or null input returns null before the map is touched.
		if (responseData == null || responseData.length <= 0) {
			return null;
		}
		DocumentBuilderFactory docBuilderFactory = null;
		DocumentBuilder documentBuilder = null;

		try {
			docBuilderFactory = DocumentBuilderFactory.newInstance();
			// keep external entities from being resolved
			try {
				docBuilderFactory.setFeature(
						"http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature(
						"http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// feature not supported by this parser
			}
			// With this set to false, entity references stay as separate nodes instead of being
			// replaced by their text.
			docBuilderFactory.setExpandEntityReferences(false);
			documentBuilder = docBuilderFactory.newDocumentBuilder();
			ByteArrayInputStream bais = new ByteArrayInputStream(responseData);
			Document doc = documentBuilder.parse(bais);

			// 第一層<resbody>
			NodeList nodeListLv1 = doc.getChildNodes();

			// 第二層<gr1>,<gr2>,<gr3>
			if (1 == nodeListLv1.getLength()) {
				// Reached only when the document has exactly one top-level child; a comment or
				// processing instruction next to the root changes that count and leads to the null
				// return.
				Node node = nodeListLv1.item(0);
				NodeList nodeListLv2 = node.getChildNodes();

				// 第三層<srcid...>、<psize...>等
				for (int i = 0; i < nodeListLv2.getLength(); i++) {
					// Whitespace text between second-level elements has no children, so it adds
					// nothing to the map.
					Node nodeChild = nodeListLv2.item(i);
					NodeList dataListChild = nodeChild.getChildNodes();
					if (dataListChild.getLength() <= 0) {
						// no child nodes, nothing to store
					} else {
						for (int dI = 0; dI < dataListChild.getLength(); dI++) {
							Node dataNode = dataListChild.item(dI);
							String nodeNameString = dataNode.getNodeName()
									.trim();
							if ("#text".equals(nodeNameString.trim())) {
								// A text child means the second-level element holds text directly,
								// so its own name maps to its full text; for example,
								// <srcid>12</srcid> gives srcid → "12". Entries with a name
								// already in the map replace the earlier value, even when they
								// come from another group.
								map.put(nodeChild.getNodeName(), nodeChild
										.getTextContent());
							} else if (nodeNameString == null
									|| "".equals(nodeNameString.trim())) {
								// empty node name is skipped
							} else {
								// A nested element maps its name to the text of its whole subtree.
								map.put(dataNode.getNodeName(), dataNode
										.getTextContent());
							}
						}

					}

				}

			} else {
				return null;
			}

		} catch (ParserConfigurationException e) {
			// Parse failures are only printed, and control falls through to return the map. That
			// map may be partly filled, so an empty or partial map is the only sign of failure.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// parser finish
		return map;
	}
}
