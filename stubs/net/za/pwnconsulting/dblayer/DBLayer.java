/*
 * Stand-in for DBLayer, the maker's separate database product, which is not part of JavaConfig.
 * A small replacement over JDBC: one connection for each pool of the DBLayer configuration file,
 * opened when first used, handing the work to the database the pool's URL names.
 */
package net.za.pwnconsulting.dblayer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.za.pwnconsulting.dblayer.trans.SQLBatch;
import net.za.pwnconsulting.dblayer.trans.SQLStatement;
import net.za.pwnconsulting.dblayer.trans.TransactionResult;

/**
 * Runs queries and transactions against the pools of the DBLayer configuration.
 */
public class DBLayer
{
	// Pool name -> String[] { url, user, password }
	private Map mPools;

	// Pool name -> the open Connection
	private Map mConnections = new HashMap();

	/**
	 * Constructor
	 *
	 * @param pPools The pools: name to String[] { url, user, password }
	 */
	public DBLayer(Map pPools)
	{
		mPools = pPools;
	}

	/**
	 * Runs a query.
	 *
	 * @param pSQL The SQL, with ? for each parameter
	 * @param pParams The parameters, in order; null for none
	 * @param pPool The pool to run it on
	 * @return A List with one Map per row, column name (matched without regard to case) to value
	 * @throws DBLayerException If the query failed
	 */
	public synchronized List queryDatabase(String pSQL, Object[] pParams, String pPool)
	{
		try
		{
			PreparedStatement vStatement = prepare(getConnection(pPool), pSQL, pParams);
			ResultSet vResultSet = vStatement.executeQuery();
			ResultSetMetaData vMetaData = vResultSet.getMetaData();
			List vRows = new ArrayList();

			while (vResultSet.next())
			{
				Map vRow = new TreeMap(String.CASE_INSENSITIVE_ORDER);

				for (int i = 1; i <= vMetaData.getColumnCount(); i++)
				{
					vRow.put(vMetaData.getColumnLabel(i), vResultSet.getObject(i));
				}

				vRows.add(vRow);
			}

			vStatement.close();

			return vRows;
		}
		catch (SQLException e)
		{
			throw new DBLayerException("Could not query pool [" + pPool + "]: " + e.getMessage(), e);
		}
	}

	/**
	 * Runs the statements of a batch in order, in one transaction on the batch's pool.
	 *
	 * @param pBatch The batch
	 * @return The update count of each statement
	 * @throws DBLayerException If a statement failed; the transaction is then rolled back
	 */
	public synchronized TransactionResult submitTransaction(SQLBatch pBatch)
	{
		Connection vConnection = getConnection(pBatch.getPoolName());
		List vStatements = pBatch.getSQLStatements();
		int[] vUpdateCounts = new int[vStatements.size()];

		try
		{
			vConnection.setAutoCommit(false);

			for (int i = 0; i < vStatements.size(); i++)
			{
				SQLStatement vSQLStatement = (SQLStatement) vStatements.get(i);
				PreparedStatement vStatement = prepare(vConnection, vSQLStatement.getSQL(), vSQLStatement.getParams());

				vUpdateCounts[i] = vStatement.executeUpdate();
				vStatement.close();
			}

			vConnection.commit();

			return new TransactionResult(vUpdateCounts);
		}
		catch (SQLException e)
		{
			try
			{
				vConnection.rollback();
			}
			catch (SQLException e2)
			{
				// The transaction is lost with the connection
			}

			throw new DBLayerException("Transaction on pool [" + pBatch.getPoolName() + "] rolled back: " +
				e.getMessage(), e);
		}
	}

	/**
	 * Runs one statement in a transaction of its own.
	 *
	 * @param pStatement The statement
	 * @param pPool The pool to run it on
	 * @return The update count of the statement
	 * @throws DBLayerException If the statement failed
	 */
	public TransactionResult submitTransaction(SQLStatement pStatement, String pPool)
	{
		SQLBatch vBatch = new SQLBatch(true, pPool);

		vBatch.addSQLStatement(pStatement);

		return submitTransaction(vBatch);
	}

	/**
	 * Closes the connections that were opened.
	 */
	public synchronized void shutdown()
	{
		Iterator vI = mConnections.values().iterator();

		while (vI.hasNext())
		{
			try
			{
				((Connection) vI.next()).close();
			}
			catch (SQLException e)
			{
				// Closing anyway
			}
		}

		mConnections.clear();
	}

	private Connection getConnection(String pPool)
	{
		Connection vConnection = (Connection) mConnections.get(pPool);

		if (vConnection == null)
		{
			String[] vPool = (String[]) mPools.get(pPool);

			if (vPool == null)
			{
				throw new DBLayerException("The pool [" + pPool + "] is not configured", null);
			}

			try
			{
				vConnection = DriverManager.getConnection(vPool[0], vPool[1], vPool[2]);
			}
			catch (SQLException e)
			{
				throw new DBLayerException("Could not connect to pool [" + pPool + "]: " + e.getMessage(), e);
			}

			mConnections.put(pPool, vConnection);
		}

		return vConnection;
	}

	private PreparedStatement prepare(Connection pConnection, String pSQL, Object[] pParams) throws SQLException
	{
		PreparedStatement vStatement = pConnection.prepareStatement(pSQL);

		for (int i = 0; pParams != null && i < pParams.length; i++)
		{
			if (pParams[i] instanceof byte[])
			{
				vStatement.setBytes(i + 1, (byte[]) pParams[i]);
			}
			else
			{
				vStatement.setObject(i + 1, pParams[i]);
			}
		}

		return vStatement;
	}
}
