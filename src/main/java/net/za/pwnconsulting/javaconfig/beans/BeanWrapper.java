package net.za.pwnconsulting.javaconfig.beans;

/**
 * Wrapper class for beans
 */
public class BeanWrapper
{
    private String mBeanName;
    private Object mBean;
    /**
     * Forms half of the bean definition key, so it must be non-null before getBeanDefinition or
     * toString is called.
     */
    private Class mBeanBaseClass;
    private boolean mSingleton;

    /**
     * Constructor
     * @param pBeanName String
     * @param pBean Object
     * @param pBeanBaseClass Class
     * @param pSingleton boolean
     */
    public BeanWrapper(String pBeanName,
                       Object pBean,
                       Class pBeanBaseClass,
                       boolean pSingleton)
    {
        mBeanName = pBeanName;
        mBean = pBean;
        mBeanBaseClass = pBeanBaseClass;
        mSingleton = pSingleton;
    }

    /**
     * Return the name of the bean
     * @return String
     */
    public String getBeanName()
    {
        return mBeanName;
    }

    /**
     * Return the bean
     * @return Object
     */
    public Object getBean()
    {
        return mBean;
    }

    /**
     * Get the bean base class
     * @return Class
     */
    public Class getBeanBaseClass()
    {
        return mBeanBaseClass;
    }

    /**
     * Indicated whether this is a singleton or not
     * @return boolean True if a singleton, false otherwise
     */
    public boolean isSingleton()
    {
        return mSingleton;
    }

    /**
     * Get a unique definition for this bean, made of the bean name and the base class name - allows
     * different beans with the same name and a different base class.
     * The rules for these names are:
     * <ol>
     * <li>Multiple beans with the same name but different base classes are allowed</li>
     * <li>It is not allowed to give beans mapping to the same base class, the same name.</li>
     * </ol>
     * @return String
     */
    public String getBeanDefinition()
    {
        // Key is name, underscore, fully qualified class name, e.g. name "dao" with base class
        // java.lang.String gives "dao_java.lang.String". A null name appends "null"; a null base
        // class throws NullPointerException.
        return new StringBuffer().append(mBeanName).append("_")
                                 .append(mBeanBaseClass.getName()).toString();
    }

    /**
     * Get a unique definition for the bean of specified name and bean base class, made of the bean name and
     * the base class name - allows different beans with the same name and a different base class.
     * The rules for these names are:
     * <ol>
     * <li>Multiple beans with the same name but different base classes are allowed</li>
     * <li>It is not allowed to give beans mapping to the same base class, the same name.</li>
     * </ol>
     * @param pBeanName String
     * @param pBeanBaseClass Class
     * @return String
     */
    public static String getBeanDefinition(String pBeanName,
                                           Class pBeanBaseClass)
    {
        // Must build exactly the same format as the instance method, so that a key computed from a
        // name and class matches one computed from a stored wrapper.
        return new StringBuffer().append(pBeanName).append("_")
                                 .append(pBeanBaseClass.getName()).toString();
    }

    /**
     * toString method
     * @return String
     */
    public String toString()
    {
        // Calls getBeanDefinition, so it also throws when the base class is null.
        return new StringBuffer("Bean Definition: ").append(getBeanDefinition())
                                                    .append(", Bean Name: ").append(getBeanName())
                                                    .append(", Base Class: ").append(getBeanBaseClass())
                                                    .append(", Singleton: ").append(isSingleton()).toString();
    }
}
