/*
 * Turns a string that is either a complete HTML page or a body fragment into one well-formed XHTML
 * string with a fixed stylesheet, and separately strips tags from markup.
 * embeddTextOrHTMLInHTMLBody drives the pipeline. parseOrCreateFrom first tries parseFrom, which
 * accepts only input whose root is html with a head and a body. Otherwise it falls back to
 * createWithBody, which wraps the input as children of a new body. injectCSS then leaves exactly
 * one style element, and renderToHTMLString serializes the tree with the XML output method; the
 * factory built per call is passed down so both parses share its entity settings.
 */
package de.mitalio.updater.utils;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;

import java.io.ByteArrayInputStream;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.text.translate.AggregateTranslator;
import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.EntityArrays;
import org.apache.commons.lang3.text.translate.LookupTranslator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class HTMLUtils {

	/**
	 * Every method logs its input or output at trace level only, so content reaches the log only
	 * when trace is enabled for this class.
	 */
	public static final Logger LOGGER = LoggerFactory.getLogger(HTMLUtils.class);

	/**
	 * Ignores every warning and error report so the parser stays quiet; input that cannot be
	 * parsed still makes parse throw a SAXException, which parseFrom turns into an empty result.
	 */
	private static final ErrorHandler NOP_ERROR_HANDLER = new ErrorHandler() {

		@Override
		public void warning(final SAXParseException exception) throws SAXException {
			// nop
		}

		@Override
		public void fatalError(final SAXParseException exception) throws SAXException {
			// nop
		}

		@Override
		public void error(final SAXParseException exception) throws SAXException {
			// nop
		}
	};

	/**
	 * Ignores every report from the transformer factory; failures during the transform itself
	 * still arrive as a TransformerException in renderToHTMLString.
	 */
	private static final ErrorListener NOP_ERROR_LISTENER = new ErrorListener() {

		@Override
		public void warning(final TransformerException exception) throws TransformerException {
			// nop
		}

		@Override
		public void fatalError(final TransformerException exception) throws TransformerException {
			// nop
		}

		@Override
		public void error(final TransformerException exception) throws TransformerException {
			// nop
		}
	};

	/**
	 * Memoized, so the stylesheet text is computed once and later calls return the same string.
	 */
	private static final Supplier<String> STYLE_SUPPLIER = Suppliers.memoize(new Supplier<String>() {

		@Override
		public String get() {
			return "body{ background-color:#FFFFFF; color:#1A171B; margin:0; padding:0; font: 14pt Helvetica; } .font_charly_blue{color:#5292C9;}";
		}
	});

	/**
	 * Decodes the named entities that HTML knows and XML does not, e.g. "&auml;". The entities XML knows
	 * ("&amp;", "&lt;", "&gt;", "&quot;") and numeric references are left to the parser, so they stay text.
	 */
	private static final CharSequenceTranslator UNESCAPE_HTML_ONLY_ENTITIES = new AggregateTranslator(
			new LookupTranslator(EntityArrays.ISO8859_1_UNESCAPE()), new LookupTranslator(EntityArrays.HTML40_EXTENDED_UNESCAPE()));

	/**
	 * No instances; every member is static.
	 */
	private HTMLUtils() {
		super();
	}

	/**
	 * Removes all html tags
	 */
	public static String stripHtml(String htmlString) {
		// Works with regular expressions, not a parser. The head block is removed only when the
		// exact lowercase tag "<head>" occurs; the non-greedy, dot-all pattern then cuts from
		// "<head" to the nearest following "head>", so
		// "<head><title>T</title></head><body>Hi</body>" becomes "<body>Hi</body>". A null input
		// throws a NullPointerException here.
		String nohtml = htmlString;
		if (nohtml.contains("<head>")) {
			// remove head tag including content
			nohtml = nohtml.replaceAll("(?s)<head.*?head>", "");
		}
		// Removes every span from "<" to the nearest ">", so "<p>a</p>" becomes "a"; '.' does not
		// match line breaks here, so a tag split across lines stays, and entities such as "&amp;"
		// are not decoded.
		nohtml = nohtml.replaceAll("<.*?>", "");
		LOGGER.trace("Remove all html tags from string: '{} ' -> '{}'", htmlString, nohtml);
		return nohtml;
	}

	/**
	 * Embeds the given plainContent into a valid HTML document with a
	 * stylesheet. HTML entities in plainContent get unescaped before.
	 * 
	 * @see {@link #renderTextInValidHtml(String, boolean)}
	 */
	public static String renderTextInValidHtml(String plainContent) {
		return renderTextInValidHtml(plainContent, true);
	}

	/**
	 * Embeds the given plainContent into a valid HTML document with a
	 * stylesheet. If unescapeHTML is true, HTML entities in plainContent get
	 * unescaped before. <br>
	 * If it is false the raw plainContent is embedded.
	 */
	public static String renderTextInValidHtml(String plainContent, boolean unescapeHTML) {
		Preconditions.checkNotNull(plainContent, "plainContent must not be null");
		if (unescapeHTML) {
			// Only the entities XML does not know are decoded before parsing, so "&lt;b&gt;" stays
			// the text "<b>" and "&amp;" a text "&".
			String normalizedPlainContent = UNESCAPE_HTML_ONLY_ENTITIES.translate(plainContent);
			// Example: "Gr&uuml;&szlig;e &amp; mehr" becomes "Grüße &amp; mehr"; it is no HTML
			// page, so it ends up as the body text "Grüße & mehr" and is written back as "Grüße
			// &amp; mehr".
			return embeddTextOrHTMLInHTMLBody(normalizedPlainContent);
		} else {
			// A named HTML entity such as "&auml;" is undefined in XML, so raw content containing
			// one makes the fragment parse in createWithBody fail with an Error.
			return embeddTextOrHTMLInHTMLBody(plainContent);
		}
	}

	/**
	 * Input that does not parse, or whose root element is not html in any letter case, yields an
	 * empty Optional so the caller wraps it instead; "<p>Hi</p>" parses but has root p, so it is
	 * empty too. An html root with no head or body element below it throws an
	 * IllegalArgumentException that is not caught anywhere here.
	 */
	private static Optional<Document> parseFrom(String source, DocumentBuilderFactory df) {
		Preconditions.checkNotNull(source);
		Preconditions.checkNotNull(df);
		// getBytes with a charset name declares UnsupportedEncodingException, an IOException,
		// which is rethrown as an IOError.
		try (final InputStream stream = new ByteArrayInputStream(source.getBytes("UTF-8"))) {
			final DocumentBuilder builder = df.newDocumentBuilder();
			builder.setErrorHandler(NOP_ERROR_HANDLER);
			LOGGER.trace("Original content='{}'", source);
			final Document document = builder.parse(stream);
			if (document.getDocumentElement().getTagName().equalsIgnoreCase("html")) {
				if (document.getDocumentElement().getElementsByTagName("head").getLength() == 0) {
					throw new IllegalArgumentException("Missing HTML head");
				} else if (document.getDocumentElement().getElementsByTagName("body").getLength() == 0) {
					throw new IllegalArgumentException("Missing HTML body");
				}
				return Optional.ofNullable(document);
			}
			return Optional.empty();
		} catch (IOException e) {
			throw new IOError(e);
		} catch (ParserConfigurationException e) {
			throw new Error("failed to create document from string:\n" + source, e);
		} catch (SAXException e) {
			return Optional.empty();
		}
	}

	/**
	 * The synthetic fragment root makes text and several sibling elements one well-formed
	 * document: "a<b>x</b>c" yields the text a, the element b and the text c under body. Content
	 * that is still not well-formed, such as "1 < 2", is not recovered; its SAXException becomes
	 * an Error.
	 */
	private static Document createWithBody(String bodyContent, DocumentBuilderFactory df) {
		Preconditions.checkNotNull(bodyContent);
		Preconditions.checkNotNull(df);
		String bodyFragment = "<fragment>" + bodyContent + "</fragment>";
		LOGGER.trace("Fragment string of body content: {}", bodyFragment);
		try (final InputStream is = new ByteArrayInputStream(bodyFragment.getBytes(StandardCharsets.UTF_8))) {
			final DocumentBuilder builder = df.newDocumentBuilder();
			final Document document = builder.newDocument();
			final Node html = document.createElement("html");
			final Node head = document.createElement("head");
			final Node body = document.createElement("body");
			html.appendChild(head);
			html.appendChild(body);
			// The fragment is parsed into a separate document, so it is deep-copied into this one
			// with importNode before its nodes can be appended here.
			final Node fragment = document.importNode(builder.parse(is).getDocumentElement(), true);
			final NodeList fragmentContent = fragment.getChildNodes();
			// The child list is live: each append to body removes that node from fragment, so
			// walking the list directly would skip every second node; the snapshot keeps all of
			// them.
			final ImmutableList.Builder<Node> nodes2import = ImmutableList.builder();
			for (int i = 0; i < fragmentContent.getLength(); ++i) {
				nodes2import.add(fragmentContent.item(i));
			}
			for (final Node fragmentContentPart : nodes2import.build()) {
				// move the nodes from <fragment>... into the new <html><head/><body>...
				body.appendChild(fragmentContentPart);
			}
			document.appendChild(html);
			return document;
		} catch (ParserConfigurationException e) {
			throw new Error("failed to create document with given body from string:\n" + bodyContent, e);
		} catch (SAXException e) {
			throw new Error("failed to parse body content from string:\n" + bodyContent, e);
		} catch (DOMException e) {
			throw new Error("failed to inject body content into document:\n" + bodyContent, e);
		} catch (IOException e) {
			throw new IOError(e);
		}
	}

	private static Document parseOrCreateFrom(String plainContent, DocumentBuilderFactory df) {
		Preconditions.checkNotNull(plainContent);
		Preconditions.checkNotNull(df);
		// orElseGet runs createWithBody only when parseFrom found no complete HTML page, so the
		// content is parsed a second time only in that case.
		return parseFrom(plainContent, df).orElseGet(() -> createWithBody(plainContent, df));
	}

	private static void injectCSS(Document document) {
		Preconditions.checkNotNull(document);
		// The first style element in document order, wherever it sits, gets its text replaced and
		// any others are removed. If there is none, a new one goes into the single head, and two
		// or more heads raise an IllegalStateException.
		final NodeList styleElements = document.getElementsByTagName("style");
		if (styleElements.getLength() > 0) {
			final Node firstStyleElement = styleElements.item(0);
			firstStyleElement.setTextContent(STYLE_SUPPLIER.get());
			// Removal targets are collected first because the list from getElementsByTagName is
			// live and would shrink while nodes are removed.
			final ImmutableList.Builder<Node> nodes2delete = ImmutableList.builder();
			// delete leftover elements
			for (int i = 1; i < styleElements.getLength(); ++i) {
				nodes2delete.add(styleElements.item(i));
			}
			for (final Node node2delete : nodes2delete.build()) {
				node2delete.getParentNode().removeChild(node2delete);
			}
		} else {
			final Node style = document.createElement("style");
			style.setTextContent(STYLE_SUPPLIER.get());
			final NodeList headElements = document.getElementsByTagName("head");
			if (headElements.getLength() > 0) {
				if (headElements.getLength() > 1) {
					throw new IllegalStateException("Found more than one head in html");
				}
				final Node firstHeadElement = headElements.item(0);
				firstHeadElement.appendChild(style);
			} else {
				// Might not occur because created documents always create a head element
				final Node newHead = document.createElement("head");
				newHead.appendChild(style);
				// The new head is appended after the root's existing children, e.g. after body.
				document.getDocumentElement().appendChild(newHead);
			}
		}
		// Merges adjacent text nodes, such as those left side by side when a style element between
		// them was removed.
		document.getDocumentElement().normalize();
	}

	/**
	 * With no declaration and no indentation, wrapped "Hi" comes out as
	 * "<html><head><style>…</style></head><body>Hi</body></html>", with "&" and "<" in text
	 * written as "&amp;" and "&lt;". A TransformerException becomes an Error.
	 */
	private static String renderToHTMLString(Document document) {
		Preconditions.checkNotNull(document);
		DOMSource domSource = new DOMSource(document);
		try (StringWriter writer = new StringWriter()) {
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			tf.setErrorListener(NOP_ERROR_LISTENER);
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "no");
			transformer.setOutputProperty(OutputKeys.MEDIA_TYPE, "xhtml+xml");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.transform(domSource, result);
			final String resultString = writer.toString();
			LOGGER.trace("HTML String: {}", resultString);
			return resultString;
		} catch (TransformerException e) {
			throw new Error("failed to render document as html string", e);
		} catch (IOException e) {
			throw new IOError(e);
		}
	}

	public static String embeddTextOrHTMLInHTMLBody(String plainContent) {
		Preconditions.checkNotNull(plainContent, "plainContent must not be null");
		// A fresh factory per call carries the entity settings below; if the parser rejects one of
		// them, only a warning is logged and parsing goes on without it. injectCSS needs the
		// finished tree, and rendering comes last.
		final DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
		// do not resolve external entities of the given content
		try {
			df.setFeature("http://xml.org/sax/features/external-general-entities", false);
			df.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			df.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			LOGGER.warn("Could not disable external entities", e);
		}
		final Document document = parseOrCreateFrom(plainContent, df);
		injectCSS(document);
		return renderToHTMLString(document);
	}

}
