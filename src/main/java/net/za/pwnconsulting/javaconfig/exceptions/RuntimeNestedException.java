/*
 * Unchecked exception that keeps an optional root cause in its own field instead of Throwable's
 * cause, so these constructors leave getCause unset and callers read the root cause through
 * getRootCause. When a root cause is set, each printStackTrace overload prints this exception's
 * toString and then the root cause's full trace, skipping this exception's own frames.
 */
package net.za.pwnconsulting.javaconfig.exceptions;

import java.io.PrintStream;
import java.io.PrintWriter;

public class RuntimeNestedException extends RuntimeException {

    private Throwable mRootCause;

    public RuntimeNestedException(String pMessage) {
        super(pMessage);
    }

    public RuntimeNestedException(String pMessage, Throwable pRootCause) {
        super(pMessage);
        mRootCause = pRootCause;
    }

    public Throwable getRootCause() {
        return mRootCause;
    }

    public String getMessage() {
        return super.getMessage();
    }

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
