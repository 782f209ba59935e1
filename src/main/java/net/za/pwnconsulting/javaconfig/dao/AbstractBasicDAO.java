/*
 * Base class for data-access objects that persist value objects as SQL batches through a DBLayer.
 * The constructor looks up the DBLayer for the current application once and keeps it with the
 * connection pool name. save and saveExtended then create an SQLBatch for that pool, let the
 * subclass fill it in saveTransacted, and submit it as one transaction. The build methods turn an
 * ordered list of SQLField entries into parameterised insert or update SQL, appending values to a
 * caller-supplied list in placeholder order. Configuration, locator and DBLayer errors are
 * rethrown as DAOException with the original kept as root cause.
 */
package net.za.pwnconsulting.javaconfig.dao;

import java.util.List;

import net.za.pwnconsulting.dblayer.DBLayer;
import net.za.pwnconsulting.dblayer.DBLayerException;
import net.za.pwnconsulting.dblayer.locking.XLayerProperties;
import net.za.pwnconsulting.dblayer.trans.SQLBatch;
import net.za.pwnconsulting.dblayer.trans.TransactionResult;
import net.za.pwnconsulting.javaconfig.core.ConfigurationException;
import net.za.pwnconsulting.javaconfig.exceptions.DAOException;
import net.za.pwnconsulting.javaconfig.security.principal.UserACL;
import net.za.pwnconsulting.javaconfig.support.ApplicationContext;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocator;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocatorException;
import net.za.pwnconsulting.javaconfig.vo.BasicVO;

import org.apache.log4j.Logger;

public abstract class AbstractBasicDAO implements BasicDAO {

    /**
     * getClass() is resolved on the instance, so the logger is named after the concrete subclass,
     * not this abstract class.
     */
    protected final Logger mLogger = Logger.getLogger(getClass().getName());    
    protected final String mPoolName;
    /**
     * Null when the single-argument constructor is used, and unlike the other fields it is not
     * final.
     */
    protected UserACL mUserACL;
    protected final DBLayer mDBLayer;

    protected AbstractBasicDAO(String pPoolName, UserACL pUserACL) throws DAOException {
        try {
            mPoolName = pPoolName;
            mUserACL = pUserACL;
            ApplicationContextLocator vApplicationContextLocator = new ApplicationContextLocator();
            // The DBLayer is resolved once per DAO instance, keyed by the application name the
            // locator reports. Either lookup failure becomes a DAOException that keeps the cause.
            mDBLayer = vApplicationContextLocator.getApplicationContext().getDBLayer(vApplicationContextLocator.getApplicationName());
        } catch (ConfigurationException x) {
            throw new DAOException("Configuration problem getting DBLayer: " + x.getMessage(), x);
        } catch (ApplicationContextLocatorException x) {
            throw new DAOException("Could not retrieve the ApplicationContext: " + x.getMessage(), x);
        }
    }

    protected AbstractBasicDAO(String pPoolName) throws DAOException {
        this(pPoolName, null);
    }

    protected TransactionResult save(BasicVO pBasicVO, boolean pCritical) throws DAOException {
        // A fresh default XLayerProperties is used each time; call saveExtended to pass other
        // locking options.
        return saveExtended(pBasicVO, pCritical, new XLayerProperties());
    }

    protected TransactionResult saveExtended(BasicVO pBasicVO, boolean pCritical, XLayerProperties pXLayerProperties)
            throws DAOException {
        try {
            // The batch is bound to this DAO's pool. saveTransacted adds statements to it before
            // it is submitted. Only DBLayerException is wrapped here; a DAOException thrown by
            // saveTransacted passes through as it is.
            SQLBatch vBatch = new SQLBatch(pCritical, mPoolName, pXLayerProperties);
            saveTransacted(pBasicVO, vBatch);
            return mDBLayer.submitTransaction(vBatch);
        } catch (DBLayerException x) {
            throw new DAOException("Could not save the entity: " + x.getMessage(), x);
        }
    }

    /**
     * Called by saveExtended before submission; the statements added to pBatch here make up the
     * whole transaction.
     */
    protected abstract void saveTransacted(BasicVO pBasicVO, SQLBatch pBatch) throws DAOException;

    protected ApplicationContext getApplicationContext() throws DAOException {
        try {
            return new ApplicationContextLocator().getApplicationContext();
        } catch (ApplicationContextLocatorException x) {
            throw new DAOException("Could not locate the Application Context: " + x.getMessage(), x);
        }
    }

    /**
     * A non-static inner class, so each instance needs an enclosing DAO, for example by being
     * created inside a subclass method. A protected field is left out by buildInsertString and
     * buildUpdateString but kept by buildInsertStringV2.
     */
    public class SQLField {

        private String mSQLFieldName;
        private Object mValue;
        private boolean mProtected;

        public SQLField(String pSQLFieldName, Object pValue) {
            this(pSQLFieldName, pValue, false);
        }

        public SQLField(String pSQLFieldName, Object pValue, boolean pProtected) {
            mSQLFieldName = pSQLFieldName;
            mValue = pValue;
            mProtected = pProtected;
        }

        public String getSQLFieldName() {
            return mSQLFieldName;
        }

        public Object getValue() {
            return mValue;
        }

        public boolean isProtected() {
            return mProtected;
        }
    }    
    
    /**
     * Example: table T with fields a=1, b (protected) and c=3 gives "insert into T (a,c) values
     * (?,?)" and appends 1 then 3 to pOutParams. Table and column names are concatenated verbatim;
     * only values are bound. With no unprotected fields, both the column list and the value list
     * are empty.
     */
    protected String buildInsertString(String pTableName, List pFields, List pOutParams) {
        StringBuffer vSQL = new StringBuffer("insert into " + pTableName + " (");
        StringBuffer vSQLValuesClause = new StringBuffer(" values (");
        int vFieldsAddedCount = 0;
        for (int i = 0; i < pFields.size(); i++) {
            SQLField vSQLField = (SQLField) pFields.get(i);
            if (!vSQLField.isProtected()) {
                if (vFieldsAddedCount > 0) {
                    vSQL.append(",");
                    vSQLValuesClause.append(",");
                }
                vSQL.append(vSQLField.getSQLFieldName());
                pOutParams.add(vSQLField.getValue());
                vSQLValuesClause.append("?");
                vFieldsAddedCount++;
            }
        }
        vSQL.append(")");
        vSQL.append(vSQLValuesClause);
        vSQL.append(")");
        return vSQL.toString();
    }
    
    /**
     * Same as buildInsertString but ignores the protected flag, so every field becomes a column
     * and a bound parameter.
     */
    protected String buildInsertStringV2(String pTableName, List pFields, List pOutParams) {
        StringBuffer vSQL = new StringBuffer("insert into " + pTableName + " (");
        StringBuffer vSQLValuesClause = new StringBuffer(" values (");
        int vFieldsAddedCount = 0;
        for (int i = 0; i < pFields.size(); i++) {
            SQLField vSQLField = (SQLField) pFields.get(i);
            if (vFieldsAddedCount > 0) {
                vSQL.append(",");
                vSQLValuesClause.append(",");
            }
            vSQL.append(vSQLField.getSQLFieldName());
            pOutParams.add(vSQLField.getValue());
            vSQLValuesClause.append("?");
            vFieldsAddedCount++;
        }
        vSQL.append(")");
        vSQL.append(vSQLValuesClause);
        vSQL.append(")");
        return vSQL.toString();
    }

    /**
     * Example: fields a=1 and b=2 with key id=7 give "update T set a = ?,b = ? where id = ?" and
     * append 1, 2, 7. The key value is appended last to match the trailing placeholder.
     */
    protected String buildUpdateString(String pTableName, List pFields, List pOutParams,
            SQLField pPrimaryKeyField) {
        StringBuffer vSQL = new StringBuffer("update " + pTableName + " set ");
        StringBuffer vSQLValuesClause = new StringBuffer(" where " + pPrimaryKeyField.getSQLFieldName() +
                " = ?");
        int vFieldsAddedCount = 0;
        for (int i = 0; i < pFields.size(); i++) {
            SQLField vSQLField = (SQLField) pFields.get(i);
            if (!vSQLField.isProtected()) {
                if (vFieldsAddedCount > 0) {
                    vSQL.append(",");
                }
                vSQL.append(vSQLField.getSQLFieldName()).append(" = ?");
                pOutParams.add(vSQLField.getValue());
                vFieldsAddedCount++;
            }
        }
        vSQL.append(vSQLValuesClause);
        pOutParams.add(pPrimaryKeyField.getValue());
        return vSQL.toString();
    }

}
