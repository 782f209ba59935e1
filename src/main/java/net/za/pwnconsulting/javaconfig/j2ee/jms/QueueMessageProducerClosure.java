/*
 * A worker thread that exercises one shared QueueMessageProducer: it first sends a persistent text
 * message outside any transaction, then begins its own transaction, sends one indexed text message
 * under that token, waits a random time and commits. Several such threads running at once overlap
 * their transactions on the same producer.
 */
package net.za.pwnconsulting.javaconfig.j2ee.jms;

import java.util.Random;

import javax.jms.DeliveryMode;

class QueueMessageProducerClosure extends Thread {

	private final int mIndex;
	private final QueueMessageProducer mProducer;
	private final Random mRandom;

	QueueMessageProducerClosure(int pIndex, QueueMessageProducer pProducer, Random pRandom) {
		mIndex = pIndex;
		mProducer = pProducer;
		mRandom = pRandom;
	}

	public void run() {
		System.out.println("Trying to start another transaction blocking in another thread [" + currentThread().toString() + "], [" + mIndex + "]...");

		// A failed non-transactional send is only printed, so the thread still goes on to its
		// transactional part.
		try {
			System.out.println("Sending text non-transactionally while potentially in a transaction...");
			mProducer.sendText("Test message of non-transactional messaging", DeliveryMode.PERSISTENT);
		} catch (Exception e) {
			System.out.println("e.getMessage() = " + e.getMessage());
		}

		// The same token must reach sendText and commitTransaction; commit removes it from the
		// producer.
		String vToken = mProducer.beginTransaction();
		System.out.println("Got token [" + vToken + "] in another thread [" + currentThread().toString() + "]");
		System.out.println("Sending some text (correct token)...  in another thread [" + currentThread().toString() + "]");
		mProducer.sendText(vToken, "Message [" + mIndex + "]", DeliveryMode.PERSISTENT);

		// Simulate it waiting a bit
		System.out.println("Committing... in another thread [" + currentThread().toString() + "]");
		try {
			// Waits 0 to 999 ms, so threads commit in varying order.
			Thread.sleep(mRandom.nextInt(1000));
		} catch (Exception e) {
			// ignore
		}
		mProducer.commitTransaction(vToken);
		System.out.println("Committed...in another thread [" + currentThread().toString() + "], [" + mIndex + "]");
	}
}
