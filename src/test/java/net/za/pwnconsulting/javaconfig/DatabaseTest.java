/*
 * Tests locks, object storage, a cluster-aware cron task and a DAO under both application types:
 * TestConfig.load picks J2EE_APP or J2SE_APP, and each test first asserts which implementation
 * class the factory then returns. The lock and storage steps live in shared sequences, so both
 * implementations must pass exactly the same steps.
 */
package net.za.pwnconsulting.javaconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.za.pwnconsulting.dblayer.DBLayer;
import net.za.pwnconsulting.dblayer.trans.SQLBatch;
import net.za.pwnconsulting.dblayer.trans.SQLStatement;
import net.za.pwnconsulting.javaconfig.concurrent.locking.J2EELockLocator;
import net.za.pwnconsulting.javaconfig.concurrent.locking.J2SELockLocator;
import net.za.pwnconsulting.javaconfig.concurrent.locking.Lock;
import net.za.pwnconsulting.javaconfig.concurrent.locking.LockException;
import net.za.pwnconsulting.javaconfig.concurrent.locking.LockLocator;
import net.za.pwnconsulting.javaconfig.concurrent.locking.LockLocatorFactory;
import net.za.pwnconsulting.javaconfig.dao.AbstractBasicDAO;
import net.za.pwnconsulting.javaconfig.exceptions.NoMatchFoundException;
import net.za.pwnconsulting.javaconfig.j2ee.jndi.storage.HAJNDIStorage;
import net.za.pwnconsulting.javaconfig.j2ee.jndi.storage.JNDIStorage;
import net.za.pwnconsulting.javaconfig.j2ee.jndi.storage.JNDIStorageFactory;
import net.za.pwnconsulting.javaconfig.j2ee.jndi.storage.LAJNDIStorage;
import net.za.pwnconsulting.javaconfig.utils.time.CronTimer;
import net.za.pwnconsulting.javaconfig.utils.time.CrontabException;
import net.za.pwnconsulting.javaconfig.utils.time.HACronTimerTask;
import net.za.pwnconsulting.javaconfig.vo.BasicVO;

import org.junit.Test;

public class DatabaseTest
{
	/**
	 * Two locks by different owners, then removal by owner, single removal and removal of all,
	 * with a count checked after each step.
	 */
	private void runLockSequence(String pAppType, Class pLocatorClass)
	{
		TestConfig.load(pAppType);
		LockLocator vLocator = LockLocatorFactory.getLockLocator();
		assertEquals(pLocatorClass, vLocator.getClass());

		vLocator.saveLock(new Lock("A", "order", Lock.LOCK_TYPE_EXCLUSIVE, Lock.LOCK_GRANULARITY_FINE, "1"));
		vLocator.saveLock(new Lock("B", "order", Lock.LOCK_TYPE_SHARED, Lock.LOCK_GRANULARITY_FINE, "2"));
		assertTrue(vLocator.isLockActive("order", "1"));
		assertTrue(vLocator.isLockActive("order", "2"));
		Lock vLock = vLocator.getLock("order", "1");
		assertEquals("A", vLock.getLockOwner());
		assertEquals(Lock.LOCK_TYPE_EXCLUSIVE, vLock.getLockType());
		assertEquals(2, vLocator.retrieveAllLocks().size());

		vLocator.removeAllLocksOwnedBy("A");
		assertEquals(1, vLocator.retrieveAllLocks().size());
		assertFalse(vLocator.isLockActive("order", "1"));
		// The count stays one: lock 2 was left after owner A lost lock 1, lock 3 is added, lock 2
		// is removed.
		vLocator.saveLock(new Lock("A", "order", Lock.LOCK_TYPE_EXCLUSIVE, Lock.LOCK_GRANULARITY_FINE, "3"));
		vLocator.removeLock("order", "2");
		assertEquals(1, vLocator.retrieveAllLocks().size());
		vLocator.removeAllLocks();
		assertEquals(0, vLocator.retrieveAllLocks().size());

		try
		{
			vLocator.getLock("order", "9");
			fail();
		}
		catch (LockException e)
		{
			// Both locators must throw LockException for an absent lock; only a locator other than
			// J2SELockLocator has its message text checked.
			assertTrue(e.getMessage(), pLocatorClass == J2SELockLocator.class || e.getMessage().contains("does not exist in the lock area"));
		}
	}

	@Test
	public void locksThroughTheDatabaseTable()
	{
		runLockSequence("J2EE_APP", J2EELockLocator.class);
	}

	@Test
	public void locksThroughTheDBLayerBeanFactory()
	{
		// The shared sequence ends by removing every lock, so the steps below start from an empty
		// lock area.
		runLockSequence("J2SE_APP", J2SELockLocator.class);

		// A lock saved again replaces the one before it
		LockLocator vLocator = LockLocatorFactory.getLockLocator();
		vLocator.saveLock(new Lock("alice", "invoice", Lock.LOCK_TYPE_EXCLUSIVE, Lock.LOCK_GRANULARITY_FINE, "INV-300"));
		// Same area and id as the lock before, so this save replaces it and the count stays one.
		vLocator.saveLock(new Lock("carol", "invoice", Lock.LOCK_TYPE_EXCLUSIVE, Lock.LOCK_GRANULARITY_FINE, "INV-300"));
		List vLocks = vLocator.retrieveAllLocks();
		assertEquals(1, vLocks.size());
		assertEquals("carol", ((Lock)vLocks.get(0)).getLockOwner());
		// Nothing is removed here, because the lock's owner is now the second owner.
		vLocator.removeAllLocksOwnedBy("alice");
		assertTrue(vLocator.isLockActive("invoice", "INV-300"));
		vLocator.removeAllLocks();
		assertEquals(0, vLocator.retrieveAllLocks().size());
	}

	/**
	 * Three keys are stored; only the two under "cart." are expected when enumerating that prefix,
	 * while "other" stays outside it.
	 */
	private void runStorageSequence(String pAppType, Class pStorageClass) throws Exception
	{
		TestConfig.load(pAppType);
		JNDIStorage vStorage = JNDIStorageFactory.getJNDIStorage();
		assertEquals(pStorageClass, vStorage.getClass());

		vStorage.setObject("cart.1", "apple");
		vStorage.setObject("cart.2", "pear");
		vStorage.setObject("other", "apple");
		assertTrue(vStorage.exists("cart.1"));
		// A second storage from the factory sees the value, so storages from the factory share
		// their contents.
		assertEquals("apple", JNDIStorageFactory.getJNDIStorage().getObject("cart.1"));
		assertEquals(2, vStorage.enumerateObjects("cart.").size());
		assertTrue(vStorage.existsObjectByContent("cart.", "pear"));
		assertEquals("pear", vStorage.getObjectByContent("cart.", "pear"));

		// "other" holds the same content outside the prefix and must survive; removing content
		// that is absent, "plum", must not throw.
		vStorage.removeObjectByContent("cart.", "apple");
		vStorage.removeObjectByContent("cart.", "plum");
		assertFalse(vStorage.exists("cart.1"));
		assertTrue(vStorage.exists("other"));
		vStorage.removeAllObjects("cart.");
		assertEquals(0, vStorage.enumerateObjects("cart.").size());

		try
		{
			vStorage.getObject("cart.1");
			fail();
		}
		catch (NoMatchFoundException e)
		{
		}
	}

	@Test
	public void storesObjectsInTheDatabaseTable() throws Exception
	{
		runStorageSequence("J2EE_APP", HAJNDIStorage.class);
	}

	@Test
	public void storesObjectsInMemory() throws Exception
	{
		runStorageSequence("J2SE_APP", LAJNDIStorage.class);
	}

	/** An HA task on a cluster of one node */
	public static class NightlyTask extends HACronTimerTask
	{
		/**
		 * A single node whose cluster is empty and which never sees the task running on another
		 * node, so nothing stops it from running; its work is empty.
		 */
		public NightlyTask()
		{
			super("main", "Shop", "node1");
		}

		public List getClusterNodeNames()
		{
			return new ArrayList();
		}

		protected boolean isTaskRunningOnNode(Comparable pNodeName, Comparable pOwnNodeName, String pTaskName)
		{
			return false;
		}

		protected void safeExecute()
		{
		}
	}

	@Test
	public void haCronTaskKeepsItsStateInTheTable()
	{
		DBLayer vDBLayer = TestConfig.load("J2EE_APP").getDBLayer("Shop");
		CronTimer vTimer = new CronTimer();
		NightlyTask vTask = new NightlyTask();
		// A task name must be set before scheduling; the state rows read below are keyed by it.
		vTask.init("nightly");
		vTimer.schedule(vTask, "0 0 1 * *");
		vTask.run();
		vTimer.shutdown();

		// In SQL LIKE the "_" matches any one character, so this picks up every key ending in any
		// character followed by "nightly"; three such rows are expected.
		List vRows = vDBLayer.queryDatabase("select * from javaconfig_state where state_key like ?", new Object[] { "%_nightly" }, "main");
		assertEquals(3, vRows.size());

		// A new task given the same name must load the stored state: the same next date and a set
		// last run date.
		NightlyTask vAgain = new NightlyTask();
		vAgain.init("nightly");
		assertEquals(vTask.getNextScheduledDate().getTime(), vAgain.getNextScheduledDate().getTime());
		assertNotNull(vAgain.getLastRunDate());

		try
		{
			// A second init on the same instance must throw CrontabException.
			vAgain.init("nightly");
			fail();
		}
		catch (CrontabException e)
		{
			assertTrue(e.getMessage().contains("already initialized"));
		}
	}

	/** A DAO of the orders table */
	public static class OrderDAO extends AbstractBasicDAO
	{
		/**
		 * Set by saveOrder just before save, and read back inside saveTransacted.
		 */
		private boolean mUpdate;
		private String mStatus;

		public OrderDAO()
		{
			super("main");
		}

		protected void saveTransacted(BasicVO pBasicVO, SQLBatch pBatch)
		{
			// The third field is built with an extra true flag; daoSavesThroughDBLayer expects no
			// value under the key "secret" when the row is read back.
			List vFields = new ArrayList();
			vFields.add(new SQLField("id", new Integer(1)));
			vFields.add(new SQLField("status", mStatus));
			vFields.add(new SQLField("secret", "hidden", true));
			List vParams = new ArrayList();
			// An update uses id 1 as its where field; an insert writes all three fields.
			String vSQL = mUpdate ? buildUpdateString("orders", vFields, vParams, new SQLField("id", new Integer(1)))
				: buildInsertString("orders", vFields, vParams);
			pBatch.addSQLStatement(new SQLStatement(vSQL, vParams.toArray(), false));
		}

		void saveOrder(String pStatus, boolean pUpdate)
		{
			mStatus = pStatus;
			mUpdate = pUpdate;
			// No value object is passed, because saveTransacted takes its values from the fields
			// above.
			save(null, true);
		}
	}

	@Test
	public void daoSavesThroughDBLayer()
	{
		DBLayer vDBLayer = TestConfig.load("J2EE_APP").getDBLayer("Shop");
		// The orders table has to exist before the DAO's first insert.
		vDBLayer.submitTransaction(new SQLStatement("create table orders (id integer primary key, status varchar(20), secret varchar(20))", null, false), "main");

		OrderDAO vDAO = new OrderDAO();
		// An insert of id 1 and then an update of the same row leave one row whose status is
		// "paid".
		vDAO.saveOrder("new", false);
		vDAO.saveOrder("paid", true);

		List vRows = vDBLayer.queryDatabase("select * from orders", null, "main");
		assertEquals(1, vRows.size());
		assertEquals("paid", ((Map) vRows.get(0)).get("STATUS"));
		assertEquals(null, ((Map) vRows.get(0)).get("secret"));
	}
}
