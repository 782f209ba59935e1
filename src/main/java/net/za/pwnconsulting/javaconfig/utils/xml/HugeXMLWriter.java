package net.za.pwnconsulting.javaconfig.utils.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import net.za.pwnconsulting.javaconfig.utils.StringUtils;

/**
 * Writes rather large XML files without having to construct a large DOM tree
 * in memory. It has a state machine that will ensure that the elements are
 * written in sequence. Text fields which have to be added to the XML are XML
 * escaped before they are written to disk. The class will perform rudimentary
 * pretty-printing of the document if enabled.
 *
 */
public class HugeXMLWriter {

    // Holds the pretty-print configuration
    private boolean mPrettyPrint = false;
    // How deeply in the structure we are - used to determine padding
    private int mNestedLevel = 0;
    // The stream which we're writing to
    private PrintWriter mOutputFile;
    // Path to the file that is being output to
    private File mOutputFilePath;
    // The prolog for this XML document
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    // The prolog for an XML document specifying the DOCTYPE DTD
    private static final String XML_DOCTYPE = "<!DOCTYPE root_element SYSTEM \"dtd_name\" >";
    // The name of the root XML element
    private String mRootElement;
    // How many spaces do we nest per element
    private int mIndentStep = 2;
    // Has text been added to this node
    private boolean mTextAdded;

    // Current state of the writer
    private int mState;
    // No document has been started yet
    private static final int STATE_UNINITIALIZED = 0;
    // The document has been started, but no root element has been set
    private static final int STATE_STARTED_NO_ROOT = 1;
    // The document has been ended
    private static final int STATE_ENDED_DOCUMENT = 2;
    // A root element has been set
    private static final int STATE_STARTED_HAVE_ROOT = 3;
    /**
     * Set after an element is opened. Text can be added only in this state.
     */
    private static final int STATE_STARTED_ELEMENT = 4;
    /**
     * Set after a close tag or an empty element. Further elements may follow, but text may not.
     */
    private static final int STATE_ENDED_ELEMENT = 5;

    /**
     * Create an instance of this class.
     */
    public HugeXMLWriter() {
        this.mRootElement = null;
        // No file is open yet, so every writing call fails its state check until startDocument
        // runs.
        this.mState = HugeXMLWriter.STATE_UNINITIALIZED;
        this.mTextAdded = false;
    }

    /**
     * Start an XML document, this will create the underlying file and write the
     * XML prolog.
     * 
     * @param pOutputFile The file to be written to
     * @throws FileNotFoundException Raised when a file cannot be created
     */
    public void startDocument(final File pOutputFile) throws FileNotFoundException {
        // The stream is encoded as UTF-8 to match the encoding declared in the prolog.
        this.mOutputFile = new PrintWriter(new OutputStreamWriter(new FileOutputStream(pOutputFile), StandardCharsets.UTF_8));
        this.mOutputFile.println(HugeXMLWriter.XML_HEAD);
        this.mOutputFilePath = pOutputFile;
        this.mState = HugeXMLWriter.STATE_STARTED_NO_ROOT;
    }

    /**
     * Set the root element.
     * 
     * @param pRootElement The name of the root element
     * @throws InvalidStateException Raised when a document has not yet been
     * started
     */
    public void setRootElement(final String pRootElement) throws InvalidStateException {
        // The root name can be set only once. It writes nothing and is used only to fill in the
        // DOCTYPE.
        if (this.mState != HugeXMLWriter.STATE_STARTED_NO_ROOT)
            throw new InvalidStateException("Invalid state - the document has not yet been started");
        this.mRootElement = pRootElement;
        this.mState = HugeXMLWriter.STATE_STARTED_HAVE_ROOT;
    }

    /**
     * Write the XML DOCTYPE.
     * 
     * @param pDTDName The name of the DTD for the XML document
     * @throws InvalidStateException Raised when the root element has not been
     * specified
     */
    public void setDOCTYPE(final String pDTDName) throws InvalidStateException {
        // Allowed only before the first element, since starting or writing an element leaves this
        // state.
        if (this.mState != HugeXMLWriter.STATE_STARTED_HAVE_ROOT)
            throw new InvalidStateException("Invalid state - we do not yet have the root element");
        String vDTD = HugeXMLWriter.XML_DOCTYPE;
        // For example, root "config" and DTD "config.dtd" give <!DOCTYPE config SYSTEM
        // "config.dtd" >.
        vDTD = StringUtils.replaceAll(vDTD, "root_element", this.mRootElement);
        vDTD = StringUtils.replaceAll(vDTD, "dtd_name", pDTDName);
        this.mOutputFile.println(vDTD);
    }

    /**
     * Start a new element, this will make the document go one nesting level
     * deeper and will determine the padding for the element and any text or
     * elements inside of it.
     * 
     * @param pElementName The name of the element that is being started
     * @param pAttribList The list of attributes which belong to the element
     * @throws InvalidStateException Raised when we do not have the root element
     */
    public void startElement(final String pElementName, final AttributeList pAttribList) throws InvalidStateException {
        // This check relies on the order of the state constants: states 3 to 5 pass, while an
        // ended document (2) is rejected.
        if (this.mState < HugeXMLWriter.STATE_STARTED_HAVE_ROOT)
            throw new InvalidStateException("Invalid state - we do not yet have the root element");
        // Each attribute ends with a space, so the tag looks like <a x="1"  >, or <a  > when there
        // are no attributes.
        String vLine = "<" + pElementName + " ";
        vLine += addAttributes(pAttribList);
        vLine += " >";
        this.mOutputFile.print(getPadding() + vLine);
        // No newline is written if text has been added, so the output
        // continues on the same line
        if (!this.mTextAdded)
            this.mOutputFile.println();
        // This is set to false because we've just added new element
        this.mTextAdded = false;
        this.mState = HugeXMLWriter.STATE_STARTED_ELEMENT;
        // Raised after printing so the tag itself keeps the parent's padding and its content sits
        // one step deeper.
        ++this.mNestedLevel;
    }

    /**
     * Add text to the element, the text will be padded and XML escaped before
     * it is written to the stream
     * 
     * @param pText The text for this element
     * @throws InvalidStateException Raised when no elements have been started
     * yet
     */
    public void addTextToElement(final String pText) throws InvalidStateException {
        // Text directly after a closed child element is rejected, because the state is then
        // STATE_ENDED_ELEMENT.
        if (this.mState != HugeXMLWriter.STATE_STARTED_ELEMENT)
            throw new InvalidStateException("Invalid state - no element had been started yet");
        this.mOutputFile.print(getPadding() + escapeXMLValue(pText, false));
        this.mTextAdded = true;
    }

    /**
     * Add text to the element as CDATA
     * 
     * @param pText The text for this element
     * @throws InvalidStateException Raised when no elements have been started
     * yet
     */
    public void addCDataTextToElement(final String pText) throws InvalidStateException {
        if (this.mState != HugeXMLWriter.STATE_STARTED_ELEMENT)
            throw new InvalidStateException("Invalid state - no element had been started yet");
        // A "]]>" inside the text would end the section early, so it is split across two sections:
        // "a]]>b" becomes <![CDATA[a]]]]><![CDATA[>b]]>.
        this.mOutputFile.print(getPadding() + "<![CDATA[" + StringUtils.replaceAll(pText, "]]>", "]]]]><![CDATA[>") + "]]>");
        this.mTextAdded = true;
    }

    /**
     * End the element with the specified name.
     * 
     * @param pElementName The name of the element
     * @throws InvalidStateException Raised when no elements have been started
     * yet
     */
    public void endElement(final String pElementName) throws InvalidStateException {
        if ((this.mState != HugeXMLWriter.STATE_STARTED_ELEMENT) && (this.mState != HugeXMLWriter.STATE_ENDED_ELEMENT))
            throw new InvalidStateException("Invalid state - no element had been started yet");
        // Lowered before the padding is taken so that the close tag lines up with its open tag.
        --this.mNestedLevel;
        // After text, the close tag follows it on the same line without padding, e.g. "hello</a>".
        this.mOutputFile.println((this.mTextAdded ? "" : getPadding()) + "</" + pElementName + ">");
        this.mState = HugeXMLWriter.STATE_ENDED_ELEMENT;
        // Since we have just ended an element, any new elements start on a
        // new line
        this.mTextAdded = false;
    }

    /**
     * Write an XML element that needs no End Tag
     * 
     * @param pElementName The name of the element
     * @param pAttribList The list of attributes which belong to the element
     * @throws InvalidStateException Raised when we do not have the root element
     */
    public void writeEmptyElement(final String pElementName, final AttributeList pAttribList) throws InvalidStateException {
        if (this.mState < HugeXMLWriter.STATE_STARTED_HAVE_ROOT)
            throw new InvalidStateException("Invalid state - we do not yet have the root element");
        String vLine = "<" + pElementName + " ";
        vLine += addAttributes(pAttribList);
        vLine += " />";
        this.mOutputFile.println(getPadding() + vLine);
        this.mState = HugeXMLWriter.STATE_ENDED_ELEMENT;
        this.mTextAdded = false;
    }

    /**
     * Close off the XML document. This method will flush the print writer and
     * release any resources used.
     * 
     */
    public void endDocument() {
        // From here on, startElement and writeEmptyElement fail their state checks.
        this.mState = HugeXMLWriter.STATE_ENDED_DOCUMENT;
        this.mOutputFile.flush();
        this.mOutputFile.close();
    }

    /**
     * Set the number of spaces to nest per node layer.
     * 
     * @param pIndentStep The number of spaces
     */
    public void setIndentStep(final int pIndentStep) {
        // Padding is worked out on every write, so a change only affects lines written afterwards.
        this.mIndentStep = pIndentStep;
    }

    /**
     * Define whether the XML must be pretty printed or not. If not then lines
     * will not be indented.
     * 
     * @param pPrettyPrint Whether to pretty print the XML by indenting it
     */
    public void setPrettyPrint(final boolean pPrettyPrint) {
        this.mPrettyPrint = pPrettyPrint;
    }

    /**
     * Get the path to the output file as an object.
     * 
     * @return The path to the XML file
     */
    public File getOutputFilePath() {
        return this.mOutputFilePath;
    }

    private String getPadding() {
        if (!this.mPrettyPrint)
            return "";
        // The padding is the level times the step in spaces: level 2 with step 2 gives four
        // spaces.
        final StringBuffer vPadding = new StringBuffer();
        for (int i = 0; i < this.mNestedLevel; i++)
            for (int j = 0; j < this.mIndentStep; j++)
                vPadding.append(" ");
        return vPadding.toString();
    }

    private String addAttributes(final AttributeList pAttribList) {
        final StringBuffer vRes = new StringBuffer();
        // A null list yields no attributes. Names are written as given, and only the values are
        // escaped.
        if (pAttribList != null)
            for (int i = 0; i < pAttribList.getAttributes().size(); i++) {
                final AttributeList.Attribute vAttrib = (AttributeList.Attribute)pAttribList.getAttributes().get(i);
                vRes.append(vAttrib.getName());
                vRes.append("=");
                vRes.append("\"" + escapeXMLValue(vAttrib.getValue(), true) + "\" ");
            }
        return vRes.toString();
    }

    /**
     * Escapes a String by replacing &amp; for &amp;amp;, &lt; for &amp;lt; and
     * &gt; for &amp;gt;
     * 
     * @param pValue the String to be escaped
     * @param pIsAttribute if true then '&quot;' are escaped
     * @return the escaped value
     */
    private String escapeXMLValue(final String pValue, final boolean pIsAttribute) {
        // "&" must be replaced first, otherwise the "&" of the entities added below would be
        // escaped a second time.
        String vRes = StringUtils.replaceAll(pValue, "&", "&amp;");
        vRes = StringUtils.replaceAll(vRes, "<", "&lt;");
        vRes = StringUtils.replaceAll(vRes, ">", "&gt;");
        if (pIsAttribute)
            vRes = StringUtils.replaceAll(vRes, "\"", "&quot;");
        // Now we have to replace any non-ASCII characters
        final StringBuffer vFinal = new StringBuffer();
        // Steps by code point so a surrogate pair becomes one reference. Any character above 0x7f
        // becomes a decimal reference, e.g. "é" becomes "&#233;" and U+1F600 becomes "&#128512;".
        for (int i = 0; i < vRes.length(); i += Character.charCount(vRes.codePointAt(i)))
            if (vRes.charAt(i) > 0x7f)
                vFinal.append("&#").append(Integer.toString(vRes.codePointAt(i))).append(";");
            else
                vFinal.append(vRes.charAt(i));
        return vFinal.toString();
    }
}
