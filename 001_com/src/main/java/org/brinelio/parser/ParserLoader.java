package org.brinelio.parser;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.brinelio.preprocessor.PreProcessor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads a parser image: the SMDRParser, and the PreProcessor if the image has one.
 * <p>
 * A file whose name ends in ".class" is a Java parser image named by its fully qualified class
 * name, e.g. "parsers/org.brinelio.javaparsers.MyPbx.class"; the class is loaded from the
 * package directories under the file's directory ("parsers/org/brinelio/javaparsers/MyPbx.class").
 * It must implement SMDRParser, have a public no-argument constructor, and may also implement
 * PreProcessor.
 * <p>
 * Any other file is an XML parser definition. Each &lt;Parser&gt; element in it (the root
 * element may itself be the Parser) is built by ParserFactory; with more than one, they are
 * tried in document order through a ChainedParser. XML images have no PreProcessor.
 * <pre>
 * &lt;Parser type="Delimited" delimiter="," lineMatch=".*"&gt;
 *   &lt;Fields&gt;
 *     &lt;dateAnswered position="0" format="yyyy-MM-dd"/&gt;
 *     &lt;timeAnswered position="1" format="HH:mm:ss"/&gt;
 *     ...
 *   &lt;/Fields&gt;
 * &lt;/Parser&gt;
 * </pre>
 */
public class ParserLoader {
  private static Logger logger = Logger.getLogger("org.brinelio.parser");

  public static final String CLASS_EXTENSION = ".class";
  public static final String PARSER_ELEMENT = "Parser";

  private SMDRParser parser = null;
  private PreProcessor processor = null;

  public ParserLoader() {
  }

  /**
   * Loads the image; on failure the image loaded before is kept.
   */
  public void loadFromFile(String fileName) throws ParserLoadFailureException {
    if (fileName.endsWith(CLASS_EXTENSION)) {
      loadClassImage(fileName);
    } else {
      loadXMLImage(fileName);
    }
    logger.info("Loaded parser image " + fileName);
  }

  public SMDRParser getParser() {
    return parser;
  }

  /**
   * @return the preprocessor of the image, or null when it has none
   */
  public PreProcessor getProcessor() {
    return processor;
  }

  private void loadXMLImage(String fileName) throws ParserLoadFailureException {
    Document doc;
    try {
      doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
    } catch (Exception e) {
      throw new ParserLoadFailureException("Cannot read parser file " + fileName + ": " + e.getMessage());
    }

    NodeList parserElts = doc.getElementsByTagName(PARSER_ELEMENT);
    if (parserElts.getLength() == 0) {
      throw new ParserLoadFailureException("No " + PARSER_ELEMENT + " element in " + fileName);
    }

    ArrayList parsers = new ArrayList();
    for (int i = 0; i < parserElts.getLength(); i++) {
      Element parserElt = (Element) parserElts.item(i);
      SMDRParser p;
      try {
        p = ParserFactory.getParser(parserElt);
      } catch (RuntimeException e) {
        // e.g. a column or position that is not a number
        throw new ParserLoadFailureException("Bad parser definition in " + fileName + ": " + e);
      }
      if (p == null) {
        throw new ParserLoadFailureException("Unrecognized parser type \"" + parserElt.getAttribute("type")
            + "\" in " + fileName);
      }
      parsers.add(p);
    }

    if (parsers.size() == 1) {
      parser = (SMDRParser) parsers.get(0);
    } else {
      parser = new ChainedParser(parsers);
    }
    processor = null;
  }

  private void loadClassImage(String fileName) throws ParserLoadFailureException {
    File file = new File(fileName).getAbsoluteFile();
    String className = file.getName().substring(0, file.getName().length() - CLASS_EXTENSION.length());
    Object image;
    try {
      URL root = file.getParentFile().toURI().toURL();
      URLClassLoader loader = new URLClassLoader(new URL[] { root }, ParserLoader.class.getClassLoader());
      Class imageClass = loader.loadClass(className);
      image = imageClass.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      throw new ParserLoadFailureException("Cannot load parser class " + className + " from " + file.getParent()
          + ": " + e);
    } catch (LinkageError e) {
      throw new ParserLoadFailureException("Cannot load parser class " + className + " from " + file.getParent()
          + ": " + e);
    }

    if (!(image instanceof SMDRParser)) {
      throw new ParserLoadFailureException(className + " is not an SMDRParser");
    }
    parser = (SMDRParser) image;
    if (image instanceof PreProcessor) {
      processor = (PreProcessor) image;
    } else {
      processor = null;
    }
  }
}
