package net.za.pwnconsulting.javaconfig.beans;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.za.pwnconsulting.javaconfig.core.Configuration;
import net.za.pwnconsulting.javaconfig.core.ConfigurationAware;

import org.dom4j.Element;

/**
 * Creates and holds the beans of a configuration.  A bean is known by its name and its base class
 * (see BeanWrapper.getBeanDefinition()), so one name may serve several base classes.
 * A definition in the configuration reads:
 * <pre>
 * &lt;bean name="cipher" class="...RC4Encryption" base_class="...Encryption" singleton="true"/&gt;
 * </pre>
 * base_class defaults to class, singleton to true.
 */
public class BeanFactory
{
    private Configuration mConfiguration;
    private List mBeanDefinitions;

    // Bean definition -> BeanWrapper
    private Map mBeans = new HashMap();

    // Bean definition -> the name of the class to instantiate
    private Map mClassNames = new HashMap();

    /**
     * Constructor
     * @param pConfiguration The configuration handed to ConfigurationAware beans
     * @param pBeanDefinitions The &lt;bean&gt; elements (dom4j Elements) of the configuration
     */
    public BeanFactory(Configuration pConfiguration,
                       List pBeanDefinitions)
    {
        mConfiguration = pConfiguration;
        mBeanDefinitions = pBeanDefinitions;
    }

    /**
     * Defines the beans of the configuration, and creates every singleton
     * @throws BeanFactoryException If a class cannot be loaded or created, or is not of its base class
     */
    public void init()
            throws BeanFactoryException
    {
        for (int i = 0; i < mBeanDefinitions.size(); i++)
        {
            Element vBean = (Element) mBeanDefinitions.get(i);
            String vClassName = vBean.attributeValue("class");
            String vBaseClassName = vBean.attributeValue("base_class", vClassName);

            createBean(vBean.attributeValue("name"), vClassName, loadClass(vBaseClassName),
                       !"false".equals(vBean.attributeValue("singleton")));
        }
    }

    /**
     * Returns a bean: the singleton, or a new instance on every call for a non-singleton
     * @param pBeanName String
     * @param pBeanBaseClass Class
     * @return Object
     * @throws BeanFactoryException If the bean is unknown
     */
    public Object getBean(String pBeanName,
                          Class pBeanBaseClass)
            throws BeanFactoryException
    {
        BeanWrapper vBeanWrapper = (BeanWrapper) mBeans.get(BeanWrapper.getBeanDefinition(pBeanName, pBeanBaseClass));

        if (vBeanWrapper == null)
        {
            throw new BeanFactoryException("Bean [" + pBeanName + "] of base class [" + pBeanBaseClass.getName() +
                                           "] is not defined");
        }

        if (vBeanWrapper.isSingleton())
        {
            return vBeanWrapper.getBean();
        }

        return instantiate(vBeanWrapper);
    }

    /**
     * Returns the one bean of the base class given
     * @param pBeanBaseClass Class
     * @return Object
     * @throws BeanFactoryException If there is not exactly one bean of that base class
     */
    public Object getBean(Class pBeanBaseClass)
            throws BeanFactoryException
    {
        BeanWrapper vFound = null;
        Iterator vI = mBeans.values().iterator();

        while (vI.hasNext())
        {
            BeanWrapper vBeanWrapper = (BeanWrapper) vI.next();

            if (vBeanWrapper.getBeanBaseClass().equals(pBeanBaseClass))
            {
                if (vFound != null)
                {
                    throw new BeanFactoryException("More than one bean of base class [" + pBeanBaseClass.getName() +
                                                   "] is defined");
                }

                vFound = vBeanWrapper;
            }
        }

        if (vFound == null)
        {
            throw new BeanFactoryException("No bean of base class [" + pBeanBaseClass.getName() + "] is defined");
        }

        return getBean(vFound.getBeanName(), pBeanBaseClass);
    }

    /**
     * Returns whether a bean is defined
     * @param pBeanName String
     * @param pBeanBaseClass Class
     * @param pReserved Not used: pass null
     * @return boolean
     */
    public boolean findBean(String pBeanName,
                            Class pBeanBaseClass,
                            Object pReserved)
    {
        return mBeans.containsKey(BeanWrapper.getBeanDefinition(pBeanName, pBeanBaseClass));
    }

    /**
     * Defines a bean and returns an instance of it.  When a singleton of that name and base class
     * exists already, that same instance is returned.
     * @param pBeanName String
     * @param pClassName The class to instantiate (public no-argument constructor)
     * @param pBeanBaseClass Class
     * @param pSingleton boolean
     * @return Object
     * @throws BeanFactoryException If the class cannot be loaded or created, or is not of its base class
     */
    public Object createBean(String pBeanName,
                             String pClassName,
                             Class pBeanBaseClass,
                             boolean pSingleton)
            throws BeanFactoryException
    {
        String vDefinition = BeanWrapper.getBeanDefinition(pBeanName, pBeanBaseClass);
        BeanWrapper vBeanWrapper = (BeanWrapper) mBeans.get(vDefinition);

        if (pSingleton && vBeanWrapper != null && vBeanWrapper.isSingleton())
        {
            return vBeanWrapper.getBean();
        }

        mClassNames.put(vDefinition, pClassName);
        Object vBean = instantiate(new BeanWrapper(pBeanName, null, pBeanBaseClass, pSingleton));
        mBeans.put(vDefinition, new BeanWrapper(pBeanName, pSingleton ? vBean : null, pBeanBaseClass, pSingleton));

        return vBean;
    }

    /**
     * Registers an object made elsewhere as a bean
     * @param pBeanName String
     * @param pBean Object
     * @param pBeanBaseClass Class
     * @param pSingleton boolean
     */
    public void addExistingBean(String pBeanName,
                                Object pBean,
                                Class pBeanBaseClass,
                                boolean pSingleton)
    {
        BeanWrapper vBeanWrapper = new BeanWrapper(pBeanName, pBean, pBeanBaseClass, pSingleton);

        mClassNames.put(vBeanWrapper.getBeanDefinition(), pBean.getClass().getName());
        mBeans.put(vBeanWrapper.getBeanDefinition(), vBeanWrapper);
    }

    /**
     * Removes a bean
     * @param pBeanName String
     * @param pBeanBaseClass Class
     * @throws BeanFactoryException If the bean is unknown
     */
    public void removeBean(String pBeanName,
                           Class pBeanBaseClass)
            throws BeanFactoryException
    {
        String vDefinition = BeanWrapper.getBeanDefinition(pBeanName, pBeanBaseClass);

        if (mBeans.remove(vDefinition) == null)
        {
            throw new BeanFactoryException("Bean [" + pBeanName + "] of base class [" + pBeanBaseClass.getName() +
                                           "] is not defined");
        }

        mClassNames.remove(vDefinition);
    }

    // Creates an instance of the bean, names it and hands it the configuration
    private Object instantiate(BeanWrapper pBeanWrapper)
            throws BeanFactoryException
    {
        String vClassName = (String) mClassNames.get(pBeanWrapper.getBeanDefinition());
        Object vBean;

        try
        {
            vBean = loadClass(vClassName).getConstructor().newInstance();
        }
        catch (BeanFactoryException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new BeanFactoryException("Could not create bean [" + pBeanWrapper.getBeanName() + "] of class [" +
                                           vClassName + "]: " + e, e);
        }

        if (!pBeanWrapper.getBeanBaseClass().isInstance(vBean))
        {
            throw new BeanFactoryException("Bean [" + pBeanWrapper.getBeanName() + "] of class [" + vClassName +
                                           "] is not of its base class [" + pBeanWrapper.getBeanBaseClass().getName() + "]");
        }

        if (vBean instanceof ReflectionBean)
        {
            ((ReflectionBean) vBean).setName(pBeanWrapper.getBeanName());
        }

        if (vBean instanceof ConfigurationAware)
        {
            ((ConfigurationAware) vBean).setConfiguration(mConfiguration);
        }

        return vBean;
    }

    private static Class loadClass(String pClassName)
            throws BeanFactoryException
    {
        try
        {
            return Class.forName(pClassName);
        }
        catch (ClassNotFoundException e)
        {
            throw new BeanFactoryException("Could not load class [" + pClassName + "]", e);
        }
    }
}
