package net.za.pwnconsulting.javaconfig.concurrent;

/**
 * <P>A counting semaphore built on the object monitor
 *    (<code>wait</code> / <code>notify</code>).</P>
 */
public class Semaphore implements Sync {

   protected long mPermits;
   protected long mOriginalPermits;
   
   /**
    * <P>Create a new semaphore with a certain number of permits.</P>
    *
    * @param pPermits The number of permits for the semaphore. The maximum will
    *                 be this number when needed, too.
    */
   public Semaphore(long pPermits) {
      super();
      mPermits = pPermits;
      mOriginalPermits = pPermits;
   }
   
   /**
    * <P>Release a permit. If releasing would exceed the original number of
    * permits, then throw the <code>IllegalStateException</code>.</P>
    */
   public synchronized void release() {
      // mOriginalPermits is the ceiling. With one permit, releasing while the count is already 1
      // throws instead of raising it to 2.
      if (mPermits + 1 > mOriginalPermits) {
         throw new IllegalStateException("Cannot release a semaphore more times than it was acquired");
      }
      mPermits++;
      // One permit was added, so waking one waiter is enough.
      notify();
   }
   
   /**
    * <P>Acquire a permit. If one is not free, the thread will
    * wait until a permit is available.</P>
    * 
    * @throws InterruptedException If the thread is interrupted while 
    * 			waiting for a permit.
    */
   public void acquire() throws InterruptedException {
      // An already-interrupted thread throws here even when a permit is free, before it takes the
      // monitor.
      if (Thread.interrupted()) {
         throw new InterruptedException();
      }
      
      synchronized(this) {
         try {
            // This is a loop, not an if. A woken thread must recheck the count, because another
            // thread may have taken the permit first or the wakeup may be spurious.
            while (mPermits <= 0) {
               wait();
            }
            mPermits--;
         }
         catch(InterruptedException ex) {
            // This thread may have consumed a notify meant for a released permit. Passing it on
            // keeps that permit from sitting free while others wait.
            notify();
            throw ex; 
         }
      }
   }
   
   /**
    * <P>Wait the stated number of milliseconds for either a permit
    * to come free or until the wait times out.</P>
    *
    * @param pMilliseconds How many milliseconds to wait for a permit to
    *                      be free
    * @return              Whether a permit came free or not.
    * @throws              InterruptedException If the blocked thread was interrupted.
    */
   public boolean attempt(long pMilliseconds) throws InterruptedException {
      if (Thread.interrupted()) {
         throw new InterruptedException();
      }
      
      synchronized (this) {
         if (mPermits > 0) {
            mPermits--;
            return true;
         }
         else if (pMilliseconds <= 0) {
            return false;
         }
         else {
            try {
               long vStartTime = System.currentTimeMillis();
               long vWaitTime  = pMilliseconds;
               for(;;) {
                  this.wait(vWaitTime);
                  if (mPermits > 0) {
                     mPermits--;
                     return true;
                  }
                  else {
                     long vNow = System.currentTimeMillis();
                     // Remaining time is measured from the first wait, not reset on each wakeup.
                     // For example, with 1000 ms asked and a wakeup at 400 ms with no permit, the
                     // next wait is 600 ms.
                     vWaitTime = pMilliseconds - (vNow - vStartTime);
                     if (vWaitTime <= 0) {
                        return false;
                     }
                  }
               }
            }
            catch(InterruptedException ex) {
               // The same hand-on of a possibly consumed notify as in acquire.
               notify();
               throw ex;
            }
         }
      }
   }

   /**
    * <P>Whether there are any permits held by threads
    * using this Semaphore.</P>
    */
   public synchronized boolean isActive() {
      return (mPermits < mOriginalPermits);
   }
   
}
