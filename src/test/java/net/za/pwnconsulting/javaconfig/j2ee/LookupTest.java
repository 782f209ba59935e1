/*
 * Covers the JNDI helpers, BLL lookup through BLLLookupFactory, the contexts handed to the BLL
 * base classes, and a proxy over an MBean, all with the Shop configuration loaded as a J2EE
 * application before each test. CartBean and Home let the test act as the container: a home bound
 * in JNDI returns from create() the object it was built with, so a lookup by home name should
 * yield that object. PlainBLL and CartBean only widen protected accessors so the test can compare
 * what they return. Counter is a standard MBean registered with the platform MBean server for the
 * proxy test.
 */
package net.za.pwnconsulting.javaconfig.j2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;

import javax.ejb.EJBLocalHome;
import javax.ejb.SessionContext;
import javax.management.ObjectName;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;

import net.za.pwnconsulting.javaconfig.TestConfig;
import net.za.pwnconsulting.javaconfig.bll.AbstractBasicBLL;
import net.za.pwnconsulting.javaconfig.bll.AbstractSLSBBLL;
import net.za.pwnconsulting.javaconfig.bll.BLLLookupFactory;
import net.za.pwnconsulting.javaconfig.bll.BasicBLL;
import net.za.pwnconsulting.javaconfig.exceptions.BLLException;
import net.za.pwnconsulting.javaconfig.exceptions.RuntimeFailureException;
import net.za.pwnconsulting.javaconfig.j2ee.jmx.MBeanOperationException;
import net.za.pwnconsulting.javaconfig.j2ee.jmx.MBeanServerProxy;
import net.za.pwnconsulting.javaconfig.j2ee.jndi.CachedJNDISupport;
import net.za.pwnconsulting.javaconfig.j2ee.jndi.JNDISupport;
import net.za.pwnconsulting.javaconfig.support.ApplicationContext;

import org.junit.Before;
import org.junit.Test;

public class LookupTest
{
	public interface Cart extends BasicBLL
	{
	}

	/** A stateless session bean, driven by the test as a container would */
	public static class CartBean extends AbstractSLSBBLL implements Cart
	{
		public void ejbCreate()
		{
		}

		/**
		 * Widens the protected getSessionContext so the test can compare it with the context it
		 * set.
		 */
		SessionContext context()
		{
			return getSessionContext();
		}

		ApplicationContext applicationContext()
		{
			return getApplicationContext();
		}
	}

	/** A local home whose create() returns the bean it was given */
	public static class Home implements EJBLocalHome
	{
		/**
		 * create() returns this object as is; it may be any object, which the WrongHome binding
		 * uses to make the cast to Cart fail.
		 */
		private Object mBean;

		public Home(Object pBean)
		{
			mBean = pBean;
		}

		public Object create()
		{
			return mBean;
		}

		public void remove(Object pPrimaryKey)
		{
		}
	}

	/** A plain BLL */
	public static class PlainBLL extends AbstractBasicBLL
	{
		ApplicationContext applicationContext()
		{
			return getApplicationContext();
		}

		/**
		 * handleException is expected to throw a BLLException whose message is the text, then ':
		 * ', then the cause's message, giving Could not check out: out of stock.
		 */
		void fail(Exception pException)
		{
			handleException("Could not check out", pException);
		}
	}

	/**
	 * Under the JMX standard MBean rules, the getter and setter pair exposes the attribute Count,
	 * and add becomes an operation.
	 */
	public interface CounterMBean
	{
		int getCount();

		void setCount(int pCount);

		int add(int pAmount);
	}

	public static class Counter implements CounterMBean
	{
		private int mCount;

		public int getCount()
		{
			return mCount;
		}

		public void setCount(int pCount)
		{
			mCount = pCount;
		}

		public int add(int pAmount)
		{
			// Adds to the stored count and returns the new total: 5 + 2 gives 7.
			return mCount += pAmount;
		}
	}

	private ApplicationContext mAC;

	@Before
	public void setUp()
	{
		mAC = TestConfig.load("J2EE_APP");
	}

	@Test
	public void jndiSupportAndItsCache() throws Exception
	{
		JNDISupport vJNDI = new JNDISupport();
		vJNDI.bind("greeting", "hello");
		assertEquals("hello", vJNDI.lookup("greeting"));
		assertTrue(vJNDI.exists("greeting"));
		assertFalse(vJNDI.exists("missing"));
		vJNDI.rebind("greeting", "hi");
		assertEquals("hi", vJNDI.lookup("greeting"));
		boolean vListed = false;
		// listBindings on the empty name lists the root context; the loop only checks that
		// greeting is among the names.
		for (NamingEnumeration vE = vJNDI.listBindings(""); vE.hasMore();)
		{
			vListed |= ((NameClassPair) vE.next()).getName().equals("greeting");
		}
		assertTrue(vListed);
		vJNDI.unbind("greeting");
		assertFalse(vJNDI.exists("greeting"));

		vJNDI.bind("price", "10");
		// CachedJNDISupport keeps the first lookup result, so it still returns 10 after price has
		// been unbound.
		CachedJNDISupport vCached = new CachedJNDISupport("Shop");
		assertEquals("10", vCached.lookup("price"));
		vJNDI.unbind("price");
		assertEquals("10", vCached.lookup("price"));
	}

	@Test
	public void bllLookups() throws Exception
	{
		JNDISupport vJNDI = new JNDISupport();
		CartBean vBean = new CartBean();
		vJNDI.bind("CartHome", new Home(vBean));
		vJNDI.bind("WrongHome", new Home("not a cart"));
		vJNDI.bind("Cart3", vBean);

		// The first lookup goes through Home.create(). After CartHome is unbound, the same name
		// still yields the bean.
		assertSame(vBean, BLLLookupFactory.getBLL("CartHome", Cart.class, "Shop", false, null));
		vJNDI.unbind("CartHome");
		assertSame(vBean, BLLLookupFactory.getBLL("CartHome", Cart.class, "Shop", false, null));
		try
		{
			// This home's create() returns a String, so the cast to Cart fails with
			// ClassCastException.
			BLLLookupFactory.getBLL("WrongHome", Cart.class, "Shop", false, null);
			fail();
		}
		catch (ClassCastException e)
		{
		}
		// Cart3 binds the bean itself rather than a home, and this overload returns it directly.
		assertSame(vBean, BLLLookupFactory.getBLL("Cart3", "Shop", null));

		// A plain BLL class is instantiated on each call, so two lookups give different objects. A
		// class that is not a BLL, such as String, gives RuntimeFailureException.
		BasicBLL vPlain = BLLLookupFactory.getBLL(PlainBLL.class);
		assertNotSame(vPlain, BLLLookupFactory.getBLL(PlainBLL.class));
		try
		{
			BLLLookupFactory.getBLL(String.class);
			fail();
		}
		catch (RuntimeFailureException e)
		{
		}
	}

	@Test
	public void beansSeeTheirContexts() throws Exception
	{
		// A SessionContext proxy whose every method returns null; the bean only stores it and
		// hands it back.
		SessionContext vContext = (SessionContext) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { SessionContext.class }, (pProxy, pMethod, pArgs) -> null);
		CartBean vBean = new CartBean();
		vBean.setSessionContext(vContext);
		vBean.ejbCreate();
		assertSame(vContext, vBean.context());
		try
		{
			// Activation is refused with IllegalStateException; under EJB rules a stateless
			// session bean is never activated.
			vBean.ejbActivate();
			fail();
		}
		catch (IllegalStateException e)
		{
		}
		// Both kinds of BLL reach the same ApplicationContext that setUp loaded.
		assertSame(mAC, vBean.applicationContext());

		PlainBLL vPlain = new PlainBLL();
		assertSame(mAC, vPlain.applicationContext());
		try
		{
			vPlain.fail(new Exception("out of stock"));
			fail();
		}
		catch (BLLException e)
		{
			assertEquals("Could not check out: out of stock", e.getMessage());
		}
	}

	@Test
	public void mbeanServerProxy() throws Exception
	{
		// Registers under shop:type=Counter in the platform MBean server, which is shared by the
		// whole JVM.
		ManagementFactory.getPlatformMBeanServer().registerMBean(new Counter(), new ObjectName("shop", "type", "Counter"));
		// The proxy takes the domain, key and value of that same ObjectName.
		MBeanServerProxy vProxy = new MBeanServerProxy("shop", "type", "Counter");
		vProxy.setAttribute("Count", Integer.valueOf(5));
		assertEquals(Integer.valueOf(5), vProxy.getAttribute("Count"));
		// The signature entry int names the primitive parameter type used to pick the add
		// operation.
		assertEquals(Integer.valueOf(7), vProxy.invokeMethod("add", new Object[] { Integer.valueOf(2) }, new String[] { "int" }));
		try
		{
			// A name that was never registered fails with MBeanOperationException on first access.
			new MBeanServerProxy("shop", "type", "Missing").getAttribute("Count");
			fail();
		}
		catch (MBeanOperationException e)
		{
		}
	}
}
