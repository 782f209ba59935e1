package net.za.pwnconsulting.javaconfig.exceptions;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This exception avoids messy stack traces because you can give it a rootcause.
 * Note that unlike the newer Throwable constructors that support nesting, you
 * can override this exception and the stack trace of the root cause will still
 * be displayed.
 */
public class NestedException extends Exception {

    /**
     * Kept separately from Throwable's cause, so getCause returns null. Read the cause through
     * getRootCause.
     */
    private Throwable mRootCause;

    public NestedException(String pMessage) {
        super(pMessage);
    }

    public NestedException(String pMessage, Throwable pRootCause) {
        super(pMessage);
        mRootCause = pRootCause;
    }

    public Throwable getRootCause() {
        return mRootCause;
    }

    public String getMessage() {
        return super.getMessage();
    }

    /**
     * With a root cause, only this exception's toString line is printed, then the root cause's
     * trace; this exception's own frames are dropped.
     */
    public void printStackTrace(PrintStream pPS) {
        if (mRootCause == null) {
            super.printStackTrace(pPS);
        } else {
            pPS.println(this);
            mRootCause.printStackTrace(pPS);
        }
    }

    public void printStackTrace(PrintWriter pPW) {
        if (mRootCause == null) {
            super.printStackTrace(pPW);
        } else {
            pPW.println(this);
            mRootCause.printStackTrace(pPW);
        }
    }

    public void printStackTrace() {
        if (mRootCause == null) {
            super.printStackTrace();
        } else {
            System.err.println(this);
            mRootCause.printStackTrace();
        }
    }
}
