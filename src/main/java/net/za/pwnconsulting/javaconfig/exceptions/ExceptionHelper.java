/*
 * Renders an exception and its chain of causes into one string. Reflection checks each throwable's
 * public methods for getNextException, getRootCause, getLinkedException or getCause, in that order
 * of preference. The first one found is called with no arguments to step to the next link.
 * getFullStackTrace repeats this until a link is null, while getParentCause takes a single step.
 * The private supports and get helpers share this lookup.
 */
package net.za.pwnconsulting.javaconfig.exceptions;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This helper builds stack traces.
 */
public class ExceptionHelper {

    private ExceptionHelper() {
    }

    /**
     * A null argument returns a fixed message. Any Exception raised while printing or reflecting
     * is caught and turned into a short error text in place of the trace.
     */
    public static String getFullStackTrace(Throwable pException) {
        if (pException == null) {
            return "No exception object specified to produce a stack trace for";
        }
        try {
            // Everything is printed into an in-memory buffer; toString at the end decodes it with
            // the platform default charset.
            ByteArrayOutputStream vB = new ByteArrayOutputStream();
            PrintStream vPS = new PrintStream(vB);
            pException.printStackTrace(vPS);
            boolean vSupportsRootCause = supportsGetRootCause(pException.getClass());
            boolean vSupportsCause = supportsGetCause(pException.getClass());
            boolean vSupportsGetNextException = supportsGetNextException(pException.getClass());
            boolean vSupportsGetLinkedException = supportsGetLinkedException(pException.getClass());
            if (vSupportsRootCause || vSupportsCause || vSupportsGetNextException ||
                    vSupportsGetLinkedException) {
                // The accessor is chosen per link. For a java.sql.SQLException, which has both
                // getNextException and getCause, getNextException wins, so the walk follows the
                // SQL exception chain.
                Throwable vRootCause = vSupportsGetNextException
                        ? getNextException(pException)
                        : (vSupportsRootCause ? getRootCause(pException) :
                                (vSupportsGetLinkedException
                                ? getLinkedException(pException)
                                : getCause(pException)));
                while (true) {
                    if (vRootCause != null) {
                        // The flags still describe the previous link here, so the label names the
                        // accessor that produced this one, for example "Root Cause: " after
                        // getRootCause on a RuntimeNestedException.
                        vPS.println((vSupportsGetNextException
                                ? "Next Exception: "
                                : (vSupportsRootCause
                                ? "Root Cause: "
                                : (vSupportsGetLinkedException
                                ? "Linked Exception: "
                                : "Cause: ")))
                                + vRootCause.getMessage());
                        vRootCause.printStackTrace(vPS);
                        // Flags are re-evaluated for the new link's class, so one chain can mix
                        // accessors, such as a nested exception whose root cause is an
                        // SQLException.
                        vSupportsRootCause = supportsGetRootCause(vRootCause.getClass());
                        vSupportsCause = supportsGetCause(vRootCause.getClass());
                        vSupportsGetNextException = supportsGetNextException(vRootCause.getClass());
                        vSupportsGetLinkedException = supportsGetLinkedException(vRootCause.getClass());
                        if (vSupportsRootCause || vSupportsCause || vSupportsGetNextException ||
                                vSupportsGetLinkedException) {
                            vRootCause = vSupportsGetNextException
                                    ? getNextException(vRootCause)
                                    : (vSupportsRootCause ? getRootCause(vRootCause) :
                                            (vSupportsGetLinkedException
                                            ? getLinkedException(vRootCause)
                                            : getCause(vRootCause)));
                        } else {
                            // No way to reach a further cause from this one.
                            vRootCause = null;
                        }
                    } else {
                        // Reached once an accessor returns null or the last link has no accessor.
                        break;
                    }
                }
            }
            return vB.toString();
        } catch (Exception x) {
            return "Problem generating stack trace: " + x.getMessage();
        }
    }

    /**
     * Returns only the next link, chosen with the same preference order as getFullStackTrace, or
     * null when no accessor is found. Reflection failures propagate to the caller, and a null
     * pException fails with a NullPointerException.
     */
    public static Throwable getParentCause(Throwable pException)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        boolean vSupportsRootCause = supportsGetRootCause(pException.getClass());
        boolean vSupportsCause = supportsGetCause(pException.getClass());
        boolean vSupportsGetNextException = supportsGetNextException(pException.getClass());
        boolean vSupportsGetLinkedException = supportsGetLinkedException(pException.getClass());
        if (vSupportsRootCause || vSupportsCause || vSupportsGetNextException ||
                vSupportsGetLinkedException) {
            Throwable vRootCause = vSupportsGetNextException
                    ? getNextException(pException)
                    : (vSupportsRootCause ? getRootCause(pException) :
                            (vSupportsGetLinkedException
                            ? getLinkedException(pException)
                            : getCause(pException)));
            return vRootCause;
        }
        return null;
    }

    private static Throwable getRootCause(Throwable pException)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // Passing null as the parameter types selects the no-argument method. getMethod finds only
        // public methods, including inherited ones, just as the supports check scans them.
        Method vMethod = pException.getClass().getMethod("getRootCause", null);
        return (Throwable) vMethod.invoke(pException, null);
    }

    private static Throwable getNextException(Throwable pException)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method vMethod = pException.getClass().getMethod("getNextException", null);
        return (Throwable) vMethod.invoke(pException, null);
    }

    private static Throwable getLinkedException(Throwable pException)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method vMethod = pException.getClass().getMethod("getLinkedException", null);
        return (Throwable) vMethod.invoke(pException, null);
    }

    private static Throwable getCause(Throwable pException)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method vMethod = pException.getClass().getMethod("getCause", null);
        return (Throwable) vMethod.invoke(pException, null);
    }

    /**
     * Scans public methods, inherited ones included, and matches by name only.
     */
    private static boolean supportsGetRootCause(Class pClass) {
        Method[] vMethods = pClass.getMethods();
        for (int i = 0; i < vMethods.length; i++) {
            if (vMethods[i].getName().equals("getRootCause")) {
                return true;
            }
        }
        return false;
    }

    private static boolean supportsGetCause(Class pClass) {
        Method[] vMethods = pClass.getMethods();
        for (int i = 0; i < vMethods.length; i++) {
            if (vMethods[i].getName().equals("getCause")) {
                return true;
            }
        }
        return false;
    }

    private static boolean supportsGetNextException(Class pClass) {
        Method[] vMethods = pClass.getMethods();
        for (int i = 0; i < vMethods.length; i++) {
            if (vMethods[i].getName().equals("getNextException")) {
                return true;
            }
        }
        return false;
    }

    private static boolean supportsGetLinkedException(Class pClass) {
        Method[] vMethods = pClass.getMethods();
        for (int i = 0; i < vMethods.length; i++) {
            if (vMethods[i].getName().equals("getLinkedException")) {
                return true;
            }
        }
        return false;
    }
}
