package net.za.pwnconsulting.javaconfig.concurrent;

/**
 * <P>Common interface of the synchronisation primitives in
 *    <code>net.za.pwnconsulting.javaconfig.concurrent</code>.</P>
 */
public interface Sync {
   public void release();
   public void acquire() throws InterruptedException;
   /**
    * Returns false if no permit came free in time; zero or a negative wait does not block.
    */
   public boolean attempt(long pMilliseconds) throws InterruptedException;
}
