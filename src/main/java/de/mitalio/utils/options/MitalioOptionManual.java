package de.mitalio.utils.options;

import com.google.common.io.CharSink;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Helper class used for creation of {@link String} representations of the given
 * manual, which may be helpful for displaying the syntax of command line
 * parameters etc.
 * 
 */
public interface MitalioOptionManual {

  /**
   * Renders the given option parser manual.
   * <p>
   * With using a {@link StringBuilderMitalioOptionManual} the method may return
   * a representation like (col 1 shows the "required" flag, col 2 shows a
   * command line parameter (required or not) and col 3 shows the description):
   * 
   * <pre>
   * [optional] l [i]       : Log level (1-5), output to console
   *            f [file]    : Log level (1-5), output to this logging file
   *                          ...
   *          r            : Indicates recursive operation
   *            input [#]   : Input systems
   *            from          domain name input source, as valid IP and/or host
   *                          name
   *            to            domain name output target, as valid IP and/or host
   *                          name
   *      [optional]             : Interactive mode
   *      [optional]         help : Print this help
   * </pre>
   * 
   * @param parser
   *          the parser to render.
   * @return a String representation of the given option parser manual.
   * @throws NullPointerException
   *           in case <code>null</code> is given as parser.
   */
  public String render(final MitalioOptionParser parser);
  
  /**
   * Renders the given option parser manual {@link #render(MitalioOptionParser)}
   * and writes it to the given output stream.
   * <p>
   * Note, that the stream will be flushed but not closed.
   * 
   * @param parser
   *          the parser to render.
   * @param out
   *          the stream to write the rendered .
   * @throws NullPointerException
   *           in case <code>null</code> is given as parser.
   * @throws IOException
   *           in case an I/O error occurred.
   */
  public void render(MitalioOptionParser parser, OutputStream out) throws IOException;
  
  /**
   * Renders the given option parser manual {@link #render(MitalioOptionParser)}
   * and writes it to the given character sink.
   * 
   * @param parser
   *          the parser to render.
   * @param out
   *          the sink to write the rendered representation to.
   * @throws NullPointerException
   *           in case <code>null</code> is given as parser.
   * @throws IOException
   *           in case an I/O error occurred.
   */
  public void render(MitalioOptionParser parser, CharSink out) throws IOException;
}
