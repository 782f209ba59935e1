package net.za.pwnconsulting.javaconfig.concurrent;

/**
 * <P>This class is a version of <code>Semaphore</code> where the
 *    count is limited to 1.</P>
 *
 * @see Sync
 * @see Semaphore
 */
public class Mutex implements Sync {
   
   private Semaphore mSemaphore;

   public Mutex() {
      super();
      // The single permit is also the ceiling, so a second release without a matching acquire
      // throws IllegalStateException instead of letting two threads hold the mutex.
      mSemaphore = new Semaphore(1);
   }
   
   /**
    * <P>Release a lock count; error will be thrown if the count is
    * already unlocked. (The lock count cannot exceed one.)</P>
    */
   public void release() {
      mSemaphore.release();
   }

   /**
    * <P>Acquire the lock count; or wait for another thread to release
    * its lock count once if none is free.</P>
    *
    * @throws InterruptedException If the thread was interrupted.
    */
   public void acquire() throws InterruptedException {
      mSemaphore.acquire();
   }

   /**
    * <P>Whether this mutex is currently locked.</P>
    */
   public boolean isActive() {
      return mSemaphore.isActive();
   }

   /**
    * Waits for one of the locks of a mutex to become available. Returns true if 
    * one does.
    * 
    * @param pMilliseconds the number of milliseconds to wait for. 
    * @return false if the mutex is still locked after this time, true otherwise.
    */
   public boolean attempt(long pMilliseconds) throws InterruptedException {
      // A wait of zero or less returns at once: true only if the mutex is free at that moment.
      return mSemaphore.attempt(pMilliseconds);
   }

}
