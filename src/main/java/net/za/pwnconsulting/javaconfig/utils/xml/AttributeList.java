package net.za.pwnconsulting.javaconfig.utils.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * The attributes of an element written by the <code>HugeXMLWriter</code>, in order.
 */
public class AttributeList {

    private List mAttributes = new ArrayList();

    /**
     * One attribute: a name and a value.
     */
    public static class Attribute {

        private String mName;
        private String mValue;

        /**
         * Constructor
         * @param pName The name of the attribute
         * @param pValue The value of the attribute
         */
        public Attribute(final String pName, final String pValue) {
            mName = pName;
            mValue = pValue;
        }

        /**
         * @return The name of the attribute
         */
        public String getName() {
            return mName;
        }

        /**
         * @return The value of the attribute
         */
        public String getValue() {
            return mValue;
        }
    }

    /**
     * Adds an attribute after those added before
     * @param pName The name of the attribute
     * @param pValue The value of the attribute
     */
    public void addAttribute(final String pName, final String pValue) {
        mAttributes.add(new Attribute(pName, pValue));
    }

    /**
     * @return The List of Attribute objects, in the order they were added
     */
    public List getAttributes() {
        return mAttributes;
    }
}
